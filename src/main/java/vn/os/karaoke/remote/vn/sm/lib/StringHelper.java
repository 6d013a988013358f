package vn.os.karaoke.remote.vn.sm.lib;

import java.text.Normalizer;

public class StringHelper {

    /**
     * Strips Vietnamese diacritics and keeps the case, e.g. "Đường Tình" gives "Duong Tinh".
     * Everything else, quotes and spaces included, stays as it is.
     */
    public static String convertVnToAscii(String s) {
        String decomposed = Normalizer.normalize(s, Normalizer.Form.NFD);
        String stripped = decomposed.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        return stripped.replace('đ', 'd').replace('Đ', 'D');
    }
}
