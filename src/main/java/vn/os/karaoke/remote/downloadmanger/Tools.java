/*
 * Downloads the song database from the host at the app's stored IP on a background thread. It
 * streams the file into temp.db in the cache directory and reports progress and the outcome
 * through IOnDownloadSongListener. It also hex-encodes a string's bytes and offers a read helper
 * that pauses between bursts. The download resets the static timestamp that the read helper also
 * uses.
 */
package vn.os.karaoke.remote.downloadmanger;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import vn.os.karaoke.remote.main.App;
import vn.os.karaoke.remote.main.Constant;
import vn.os.karaoke.remote.vn.sm.lib.XLog;

public class Tools {
    private static final String TAG = Tools.class.getSimpleName();

    /**
     * Converts the bytes of a string to an uppercase hex string.
     */
    public static String encode(String value) {
        String hex = "0123456789ABCDEF";

        // getBytes uses the platform default charset, so the hex text depends on it; "A" becomes
        // byte 0x41 and encodes to "41".
        byte[] byteValue = value.getBytes();
        StringBuilder sb = new StringBuilder(byteValue.length * 2);
        for (int i = 0; i < byteValue.length; i++) {
            // The mask keeps the index between 0 and 15 even for negative bytes: byte -1
            // sign-extends, but -1 & 0xF0 is 0xF0, and shifting right by 4 gives 15, which is 'F'.
            sb.append(hex.charAt((byteValue[i] & 0xF0) >> 4));
            sb.append(hex.charAt((byteValue[i] & 0x0F) >> 0));
        }
        return sb.toString();
    }

    /**
     * Returns at once; every listener callback runs on the new worker thread, not on the caller's
     * thread.
     */
    public static void downloadSongDatabase(final Context context, final IOnDownloadSongListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null or empty IP ends the thread with onNoIp before any network work.
                if (App.getInstance().getIp() == null || App.getInstance().getIp().length() <= 0) {
                    if (listener != null) {
                        listener.onNoIp();
                    }
                    return;
                }
                String hostName = App.getInstance().getIp();
                String url = "http://" + hostName + ":" + Constant.HOST_PORT_SINGER_IMAGE + "/database/data.db";
                String destinationFilePath = context.getCacheDir().getAbsolutePath();
                String destinationFileName = "temp.db";
                InputStream input = null;
                OutputStream output = null;
                HttpURLConnection connection = null;
                try {
                    XLog.d("--------------> downloadSongDatabase " + url);
                    java.net.URL targetUrl = new URL(url);
                    connection = (HttpURLConnection) targetUrl.openConnection();
                    connection.setConnectTimeout(20000);
                    // This is -1 when the server sends no length; then the percentage below is
                    // negative, never exceeds percent, and no progress callback is sent.
                    long totalSize = connection.getContentLength();
                    long downloadedSize = 0;
                    int percent = 0;
                    String outPath = destinationFilePath + "/" + destinationFileName;
                    File destinationFile = new File(outPath);

                    // The stream is opened before the old file is deleted, so a failed connection
                    // leaves any earlier temp.db in place.
                    input = connection.getInputStream();
                    if (destinationFile.exists())
                        destinationFile.delete();
                    destinationFile.createNewFile();
                    output = new FileOutputStream(destinationFile);
                    byte data[] = new byte[1024];
                    // Resets the static timestamp that read() compares against, although this loop
                    // calls input.read directly.
                    timestamp = System.currentTimeMillis();
                    int count;
                    while (true) {
                        count = input.read(data);
                        if (count == -1) {
                            break;
                        }
                        output.write(data, 0, count);
                        downloadedSize += count;
                        // With totalSize 2000 and 1024 bytes written this gives 51; a callback
                        // fires only when the whole-number percent rises.
                        final int temp = (int) (100 * downloadedSize / totalSize);
                        if (temp > percent) {
                            percent = temp;
                            if (listener != null) {
                                listener.OnUpdateProgress(percent);
                            }
                        }
                    }
                    output.flush();
                    // onDownloaded runs before the finally block closes the streams.
                    if (listener != null) {
                        listener.onDownloaded();
                    }
                } catch (Exception ex) {
                    XLog.d("---------------> handle timeout");
                    ex.printStackTrace();
                    if (listener != null) {
                        listener.onDownloadError();
                    }
                } finally {
                    XLog.d("------------> close conecttion");
                    try {
                        if (output != null) {
                            output.close();
                        }
                        if (input != null) {
                            input.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The connection is released whether the download succeeded or failed.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Throttle state for read(): counter holds the bytes read since the last pause, LIMIT is the
     * byte threshold and INTERVAL is the minimum gap in milliseconds.
     */
    private static int INTERVAL = 10;// ms
    private static long timestamp;
    private static int counter = 0;
    private static int LIMIT = 1750;

    /**
     * Reads into the buffer, pausing briefly once more than LIMIT bytes were read since the last pause.
     */
    public static int read(InputStream input, byte[] data) {
        int numsRead = 0;
        if (counter > LIMIT) {
            long finished = System.currentTimeMillis();
            // With timestamp 1000 and now 1004, this sleeps 6 ms; at exactly 1010 it sleeps 0 ms,
            // and after that it does not sleep.
            if (timestamp + INTERVAL >= finished) {
                try {
                    Thread.sleep(timestamp + INTERVAL - finished);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The timestamp is taken before the sleep, so the next window is measured from that
            // moment rather than from the wake-up.
            timestamp = finished;
            counter = 0;
        }
        try {
            numsRead = input.read(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The -1 returned at end of stream is not added to the counter.
        if (numsRead >= 0) {
            counter += numsRead;
        }
        return numsRead;
    }
}
