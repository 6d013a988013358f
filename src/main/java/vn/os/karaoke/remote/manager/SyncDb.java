/*
 * Downloads the song database from the Karaoke Box and swaps it in, reporting through a system
 * notification and an optional callback. syncData is the entry point. It declines a second run
 * while isDownloading is set, requires more than 50 MiB free in the cache directory, then hands a
 * listener to Tools.downloadSongDatabase. That listener clears isDownloading on completion, error
 * or missing ip, and replaces the local database on completion. One instance is shared through
 * getInstance, and its single notification builder is reused for every update.
 */
package vn.os.karaoke.remote.manager;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.database.DbConnection;
import vn.os.karaoke.remote.database.DbConnectionSongBook;
import vn.os.karaoke.remote.downloadmanger.IOnDownloadSongListener;
import vn.os.karaoke.remote.downloadmanger.Tools;
import vn.os.karaoke.remote.main.App;
import vn.os.karaoke.remote.vn.sm.lib.XLog;

/**
 * Manager Synchronizing database from Karaoke Box
 */
public class SyncDb {
    /**
     * Every update uses this id, so each notification replaces the previous one rather than
     * stacking.
     */
    private static final int ID_NOTIFICATION = 12345;
    private static SyncDb instance;
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    private Context context;
    private SyncDbCallBack syncDbCallBack;
    /**
     * Set before a download starts and cleared by onDownloaded, onDownloadError and onNoIp;
     * progress updates leave it set. While it is set, syncData only reports onDownloading.
     */
    private boolean isDownloading;

    public SyncDbCallBack getSyncDbCallBack() {
        return syncDbCallBack;
    }

    public void setSyncDbCallBack(SyncDbCallBack syncDbCallBack) {
        this.syncDbCallBack = syncDbCallBack;
    }

    /**
     * retrieve instance of this manager
     *
     * @return SyncDb
     */
    public static SyncDb getInstance() {
        if (instance == null) {
            instance = new SyncDb();
        }
        return instance;
    }

    /**
     * Needs the App instance to exist already. The builder gets its title, initial text and icon
     * once here; showNotification later changes only the text and progress.
     */
    public SyncDb() {
        context = App.getInstance().getApplicationContext();
        this.mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(context.getString(R.string.sync_data))
                .setContentText(context.getString(R.string.downloading))
                .setSmallIcon(R.drawable.ic_launcher);
    }

    /**
     * synchronize data from Karaoke Box
     */
    public void syncData() {
        if (isDownloading) {
            if (syncDbCallBack != null) {
                syncDbCallBack.onDownloading();
            }
        } else {
            // When storage is short, nothing is downloaded and only onStorageNotEnough is
            // reported.
            if (checkFreeStorage()) {
                isDownloading = true;
                Tools.downloadSongDatabase(context, new IOnDownloadSongListener() {

                    @Override
                    public void onDownloaded() {
                        // Cleared before the database replace, so a new sync can start whether or
                        // not the replace succeeds.
                        isDownloading = false;
                        DbConnection dbConnection = new DbConnectionSongBook(context);

                        String internalPath = context.getCacheDir().getAbsolutePath();
                        // Only a successful replace resets the first-open flag and reports
                        // success. A failed replace is reported as a failed sync.
                        boolean isSuccees = dbConnection.replaceDataBase(internalPath + "/temp.db");
                        if (isSuccees) {
                            App.getInstance().setIsFirstTimeOpenApp(0);
                            showNotification(context.getString(R.string.sync_success), 100, 100);
                            if (syncDbCallBack != null) {
                                syncDbCallBack.onDownloadedDb();
                            }
                        } else {
                            showNotification(context.getString(R.string.sync_fail), 100, 0);
                            if (syncDbCallBack != null) {
                                syncDbCallBack.onDownloadDbError();
                            }
                        }
                    }

                    @Override
                    public void onDownloadError() {
                        isDownloading = false;
                        showNotification(context.getString(R.string.sync_fail), 100, 0);
                        if (syncDbCallBack != null) {
                            syncDbCallBack.onDownloadDbError();
                        }
                    }

                    @Override
                    public void OnUpdateProgress(int progress) {
                        // Progress is passed straight through as current against a max of 100, so
                        // a value of 40 shows "[40%]" and a 40% bar.
                        showNotification(context.getString(R.string.dialog_download_text), 100, progress);
                        if (syncDbCallBack != null) {
                            syncDbCallBack.onUpdateProgressDb(progress);
                        }
                    }

                    @Override
                    public void onNoIp() {
                        // No notification is shown here; only the callback learns that no ip was
                        // available.
                        isDownloading = false;
                        if (syncDbCallBack != null) {
                            syncDbCallBack.onNoIpDb();
                        }
                    }
                });
            } else {
                if (syncDbCallBack != null) {
                    syncDbCallBack.onStorageNotEnough();
                }
            }
        }
    }

    /**
     * show notification status of synchronize for user
     *
     * @param message body of notification
     * @param max     maximum progress
     * @param current current progress
     */
    private void showNotification(String message, int max, int current) {
        // The text is the message followed by the percent in brackets; a failed sync shows the
        // fail string with " [0%]" and an empty bar.
        mBuilder.setContentText(message + " [" + current + "%]");
        mBuilder.setProgress(max, current, false);
        mNotifyManager.notify(ID_NOTIFICATION, mBuilder.build());
    }

    /**
     * check remaining storage whether it is enough for downloading db
     *
     * @return true if downloadable, otherwise false
     */
    private boolean checkFreeStorage() {
        // 50 MiB is 52,428,800 bytes, and free space must be strictly greater than this.
        long fileSize = 50 * 1024 * 1024;
        final StatFs stat = new StatFs(context.getCacheDir().getAbsolutePath());
        long availableSpace = 0;
        // The long getters exist from API 18. The older branch casts the block size to long before
        // multiplying so a large free space cannot overflow int. For example, 4096-byte blocks ×
        // 12,800 free blocks = 52,428,800, which equals fileSize, so the check fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableSpace = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        } else {
            availableSpace = (long) stat.getBlockSize() * stat.getAvailableBlocks();
        }
        XLog.d("SyncData", "File size: " + fileSize + " - Free: " + availableSpace);
        return fileSize < availableSpace;
    }

    /**
     * Each outcome of syncData maps to one method: busy gives onDownloading, short storage gives
     * onStorageNotEnough, no ip gives onNoIpDb, a download or replace failure gives
     * onDownloadDbError, and success gives onDownloadedDb.
     */
    public interface SyncDbCallBack {
        void onDownloadedDb();

        void onUpdateProgressDb(int progress);

        void onDownloadDbError();

        void onNoIpDb();

        void onStorageNotEnough();

        void onDownloading();
    }
}
