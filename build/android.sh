#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied into $1/aar, puts their
# classes on the class path ($1/classes; test-only ones in $1/test-classes), and makes R and the resource
# apk ($1/resources.ap_) from the app's res, manifest and assets and the AARs' res with Debian's aapt.
set -euo pipefail
out=$1
root=$(cd "$(dirname "$0")/.." && pwd)
x=$out/aar-x
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r"
res=(); pkgs=()
for a in $(cd "$out/aar" && find . -name '*.aar' | sort); do
  d=$x/${a%.aar}
  dest=$out/classes
  case $a in ./androidx/test/*) dest=$out/test-classes;; esac
  if [ ! -f "$d/.unpacked" ] || [ ! -f "$dest/.aar-$(basename "$a")" ]; then
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "$out/aar/$a")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$dest" && jar xf "$j")
    done
    touch "$d/.unpacked" "$dest/.aar-$(basename "$a")"
  fi
  [ "$dest" = "$out/classes" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$out/generated-sources/r" -F "$out/resources.ap_"
