/*
 * Holds five app-only boolean preferences, each with a getter and setter and no other logic. The
 * three display and search flags start true, while download-without-confirm and auto-run start
 * false.
 */
package vn.os.karaoke.remote.manager;

/**
 * class for storing customize settings in this app only, not general for Karaoke Box
 *
 */
public class InternalConfig {
	/**
	 * Left at the Java default of false, like isAutoRun below.
	 */
	boolean isDownloadWithoutConfirm;
	boolean isAutoRun;
	/**
	 * This and the next two default to true, so undownloaded and HDD songs are shown and HDD
	 * search is on until a setter turns them off.
	 */
	boolean isShowUndownloadedSongs = true;
	boolean isShowHddSongs = true;
	boolean enableSearchHddSongs = true;
	
	public boolean isDownloadWithoutConfirm() {
		return isDownloadWithoutConfirm;
	}
	public void setDownloadWithoutConfirm(boolean isDownloadWithoutConfirm) {
		this.isDownloadWithoutConfirm = isDownloadWithoutConfirm;
	}
	public boolean isShowUndownloadedSongs() {
		return isShowUndownloadedSongs;
	}
	public void setShowUndownloadedSongs(boolean isShowUndownloadedSongs) {
		this.isShowUndownloadedSongs = isShowUndownloadedSongs;
	}
	public boolean isShowHddSongs() {
		return isShowHddSongs;
	}
	public void setShowHddSongs(boolean isShowHddSongs) {
		this.isShowHddSongs = isShowHddSongs;
	}
	public boolean isAutoRun() {
		return isAutoRun;
	}
	public void setAutoRun(boolean isAutoRun) {
		this.isAutoRun = isAutoRun;
	}
	public boolean isEnableSearchHddSongs() {
		return enableSearchHddSongs;
	}
	public void setEnableSearchHddSongs(boolean enableSearchHddSongs) {
		this.enableSearchHddSongs = enableSearchHddSongs;
	}

	/**
	 * Lists only the download-confirm, undownloaded and HDD display flags; isAutoRun and
	 * enableSearchHddSongs do not appear.
	 */
	@Override
	public String toString() {
		return "InternalConfig [isDownloadWithoutConfirm=" + isDownloadWithoutConfirm
				+ ", isShowUndownloadedSongs=" + isShowUndownloadedSongs
				+ ", isShowHddSongs=" + isShowHddSongs + "]";
	}
}
