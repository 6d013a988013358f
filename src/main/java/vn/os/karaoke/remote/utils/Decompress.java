/*
 * Extracts one file from a zip archive in the app's assets. It opens fileName plus ".zip" and
 * walks the entries in order. The first non-directory entry whose name contains fileName is copied
 * to loc/temp.db, and the result tells whether such a copy was made.
 */
package vn.os.karaoke.remote.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import vn.os.karaoke.remote.vn.sm.lib.XLog;

public class Decompress {

    private String fileName;
    private String loc;
    private static final String TAG = Decompress.class.getSimpleName();

    private final Context mContext;

    public Decompress(Context context, String fileName, String loc) {
        this.mContext = context;
        this.fileName = fileName;
        this.loc = loc;
    }

    /**
     * Returns true only once a matching entry has been written out. An exception thrown before
     * that point, such as a missing asset or a folder under loc that can't be written, is logged
     * and leaves the result false.
     */
    public boolean unzip() {
        boolean isFileZipReal = false;
        try {
            InputStream mInput = mContext.getAssets().open(fileName + ".zip");
            ZipInputStream zin = new ZipInputStream(mInput);
            ZipEntry ze = null;

            while ((ze = zin.getNextEntry()) != null) {
                XLog.d(TAG, "zip name = " + ze.getName() + "ze.isDirectory() = " + ze.isDirectory());
                // The match is a substring test, so fileName "songs" also picks an entry named
                // "data/songs.db". The output name is temp.db whatever the entry is called.
                if (!ze.isDirectory() && ze.getName().contains(fileName)) {
                    XLog.d("Decompress", "Unzipping " + loc + "/" + "temp.db");
                    FileOutputStream fout = new FileOutputStream(loc + "/"
                            + "temp.db");
                    byte[] buff = new byte[2048];
                    int length = 0;
                    // ZipInputStream.read returns -1 at the end of the current entry, so this loop
                    // copies just that entry's bytes in 2048-byte chunks.
                    while (((length = zin.read(buff)) > 0)) {
                        fout.write(buff, 0, length);
                    }
                    fout.flush();
                    fout.close();
                    zin.closeEntry();
                    isFileZipReal = true;
                    // Stopping here means only the first matching entry is extracted, even when
                    // later entries would also match.
                    break;
                }
            }
            zin.close();
        } catch (Exception e) {
            XLog.e("Decompress", e.getMessage());
            e.printStackTrace();
        }

        return isFileZipReal;

    }

    private void dirChecker(String dir) {
        File f = new File(loc + dir);
        if (!f.isDirectory())
            f.mkdirs();
    }
}
