package vn.os.karaoke.remote.model;

/**
 * A song the box is downloading. Progress itself is kept in Global.downloadQueue.
 */
public class DownloadSong extends BaseModel {
}
