#!/bin/sh
# Builds the app's databases from the SQL beside this script, and the stand-in box's song book
# (the same SQL plus stubs/box/data/extra.sql) with the list of its songs that the stand-in reads.
# Needs the sqlite3 command. Run from anywhere: sh db/make.sh
set -e
cd "$(dirname "$0")/.."

# Filled in after the rows: each song gets its singers' names, aliases and gender; qindex1/2
# index the singers' aliases so a search by singer name finds the song. DatabaseHelper opens
# every file as version 1.
FILL="
UPDATE songs SET
  singer_name = (SELECT name FROM singers WHERE singers.id = songs.singer_id),
  singer_alias = (SELECT name_alias FROM singers WHERE singers.id = songs.singer_id),
  gender = (SELECT gender FROM singers WHERE singers.id = songs.singer_id);
UPDATE songs SET
  singer_name2 = (SELECT name FROM singers WHERE singers.id = songs.singer_id2),
  singer_alias2 = (SELECT name_alias FROM singers WHERE singers.id = songs.singer_id2)
  WHERE singer_id2 > 0;
UPDATE songs SET qindex1 = singer_alias, qindex2 = singer_alias2;
UPDATE singers SET song_count = (SELECT COUNT(1) FROM songs
  WHERE songs.singer_id = singers.id OR songs.singer_id2 = singers.id);
"

build() {
	out=$1; shift
	rm -f "$out"
	{ cat "$@"; echo "$FILL"; echo "PRAGMA user_version = 1; VACUUM;"; } | sqlite3 -batch -bail "$out"
}

build src/main/assets/data54.db db/data54.sql
rm -f src/main/assets/song.sqlite
{ cat db/song.sql; echo "PRAGMA user_version = 1;"; } | sqlite3 -batch -bail src/main/assets/song.sqlite

build stubs/box/data/data.db db/data54.sql stubs/box/data/extra.sql
# The stand-in cannot read SQLite with the JDK alone: it reads this list (data version, then
# id, name, singers, local) instead.
{ echo "# The stand-in box's songs, made from data.db by db/make.sh: data version, then id, name, singers, local"
sqlite3 -batch -separator "$(printf '\t')" stubs/box/data/data.db \
	"SELECT '#db', id FROM database_info;
	 SELECT id, name, singer_name || CASE WHEN singer_name2 <> '' THEN ' & ' || singer_name2 ELSE '' END, local
	 FROM songs ORDER BY id;"; } > stubs/box/data/songs.tsv
