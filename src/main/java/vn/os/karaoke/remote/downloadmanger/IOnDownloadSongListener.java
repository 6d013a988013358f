/*
 * Callbacks for the progress, completion, failure or missing host address of a song database
 * download.
 */
package vn.os.karaoke.remote.downloadmanger;

public interface IOnDownloadSongListener {

	public void OnUpdateProgress(int percent);
	
	public void onDownloaded();
	
	public void onDownloadError();
	
	public void onNoIp();
}
