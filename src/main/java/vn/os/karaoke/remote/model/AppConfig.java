/*
 * Carries application settings as plain fields: search API entries per source, update flags and
 * message, version data, URL strings, karaoke and singer details, and a nested Tags object with
 * tag lists and a default for each source. Nothing is computed here; each getter returns the
 * stored value or reference and each setter replaces it. The only derived output is toString,
 * which joins a subset of the fields into one line.
 */
package vn.os.karaoke.remote.model;

import java.util.ArrayList;

public class AppConfig {
	/**
	 * Named value 1 for the update flag; update itself is a plain int, and this class applies no
	 * check against it.
	 */
	public static final int IS_UPDATE = 1;

	private ArrayList<String> soundcloudSearchApi;
	/**
	 * The SoundCloud and Mixcloud search API entries are lists, but the YouTube one is kept as a
	 * single string.
	 */
	String youtubeSearchApi;
	private ArrayList<String> mixcloudSearchApi;
	private int update;
	private String updateMessage;
	private String updateLink;
	private int force_update;
	private ArrayList<String> youtube_keys;
	private Tags tags;

	/**
	 * Fields from here to karaokeSingerid have package access, so other classes in this package
	 * can read or change them directly as well as through the accessors.
	 */
	int versionCode;
	String versionName;
	int irv;
	String wapUrl;
	String helpUrl;
	String tosUrl;
	String paymentUrl;
	String accountUrl;
	int karaokeEnable;
	String karaokeId;
	String singerName;
	String singerAvatar;
	String karaokeSingerid;

	/**
	 * Tags is a non-static inner class, so each instance is tied to an enclosing AppConfig and
	 * must be created through one, as in config.new Tags(youtube, soundcloud).
	 */
	public class Tags {
		private ArrayList<String> youtube;
		private ArrayList<String> soundcloud;
		private String soundcloudDefault;
		private String youtubeDefault;
		private ArrayList<String> mixcloud;
		private String mixcloud_default;

		/**
		 * Only the YouTube and SoundCloud lists are set here; the Mixcloud list and all three
		 * defaults stay null until their setters run.
		 */
		public Tags(ArrayList<String> youtube, ArrayList<String> soundcloud) {
			this.youtube = youtube;
			this.soundcloud = soundcloud;
		}

		/**
		 * Returns the stored list itself, so changes the caller makes to it show up in this Tags
		 * object.
		 */
		public ArrayList<String> getYoutube() {
			return youtube;
		}

		public void setYoutube(ArrayList<String> youtube) {
			this.youtube = youtube;
		}

		public ArrayList<String> getSoundcloud() {
			return soundcloud;
		}

		public void setSoundcloud(ArrayList<String> soundcloud) {
			this.soundcloud = soundcloud;
		}

		public String getSoundcloudDefault() {
			return soundcloudDefault;
		}

		public void setSoundcloudDefault(String soundcloudDefault) {
			this.soundcloudDefault = soundcloudDefault;
		}

		public String getYoutubeDefault() {
			return youtubeDefault;
		}

		public void setYoutubeDefault(String youtubeDefault) {
			this.youtubeDefault = youtubeDefault;
		}

		public ArrayList<String> getMixcloud() {
			return mixcloud;
		}

		public void setMixcloud(ArrayList<String> mixcloud) {
			this.mixcloud = mixcloud;
		}

		public String getMixcloud_default() {
			return mixcloud_default;
		}

		public void setMixcloud_default(String mixcloud_default) {
			this.mixcloud_default = mixcloud_default;
		}
	}

	public ArrayList<String> getSoundcloudSearchApi() {
		return soundcloudSearchApi;
	}

	public void setSoundcloudSearchApi(ArrayList<String> soundcloudSearchApi) {
		this.soundcloudSearchApi = soundcloudSearchApi;
	}

	public String getYoutubeSearchApi() {
		return youtubeSearchApi;
	}

	public void setYoutubeSearchApi(String youtubeSearchApi) {
		this.youtubeSearchApi = youtubeSearchApi;
	}

	public int getUpdate() {
		return update;
	}

	public void setUpdate(int update) {
		this.update = update;
	}

	public String getUpdateMessage() {
		return updateMessage;
	}

	public void setUpdateMessage(String updateMessage) {
		this.updateMessage = updateMessage;
	}

	public String getUpdateLink() {
		return updateLink;
	}

	public void setUpdateLink(String updateLink) {
		this.updateLink = updateLink;
	}

	public String getAccountUrl() {
		return accountUrl;
	}

	public void setAccountUrl(String accountUrl) {
		this.accountUrl = accountUrl;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getPaymentUrl() {
		return paymentUrl;
	}

	public void setPaymentUrl(String paymentUrl) {
		this.paymentUrl = paymentUrl;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getIrv() {
		return irv;
	}

	public void setIrv(int irv) {
		this.irv = irv;
	}

	public String getWapUrl() {
		return wapUrl;
	}

	public void setWapUrl(String wapUrl) {
		this.wapUrl = wapUrl;
	}

	public String getHelpUrl() {
		return helpUrl;
	}

	public void setHelpUrl(String helpUrl) {
		this.helpUrl = helpUrl;
	}

	public String getTosUrl() {
		return tosUrl;
	}

	public void setTosUrl(String tosUrl) {
		this.tosUrl = tosUrl;
	}

	public int getKaraokeEnable() {
		return karaokeEnable;
	}

	public void setKaraokeEnable(int karaokeEnable) {
		this.karaokeEnable = karaokeEnable;
	}

	public String getKaraokeId() {
		return karaokeId;
	}

	public void setKaraokeId(String karaokeId) {
		this.karaokeId = karaokeId;
	}

	public String getSingerName() {
		return singerName;
	}

	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}

	public String getSingerAvatar() {
		return singerAvatar;
	}

	public void setSingerAvatar(String singerAvatar) {
		this.singerAvatar = singerAvatar;
	}

	public String getKaraokeSingerid() {
		return karaokeSingerid;
	}

	public void setKaraokeSingerid(String karaokeSingerid) {
		this.karaokeSingerid = karaokeSingerid;
	}

	public int getForce_update() {
		return force_update;
	}

	public void setForce_update(int force_update) {
		this.force_update = force_update;
	}

	/**
	 * Returns the stored list reference, as the other list getters here do, so callers share it
	 * with this config.
	 */
	public ArrayList<String> getYoutube_keys() {
		return youtube_keys;
	}

	public void setYoutube_keys(ArrayList<String> youtube_keys) {
		this.youtube_keys = youtube_keys;
	}

	public ArrayList<String> getMixcloudSearchApi() {
		return mixcloudSearchApi;
	}

	public void setMixcloudSearchApi(ArrayList<String> mixcloudSearchApi) {
		this.mixcloudSearchApi = mixcloudSearchApi;
	}

	@Override
	public String toString() {
		// The string covers version, URL, update and karaoke fields; the search API lists,
		// youtube_keys, force_update and tags are not part of it.
		return "AppConfig [versionCode=" + versionCode + ", versionName="
				+ versionName + ", irv=" + irv + ", wapUrl=" + wapUrl
				+ ", helpUrl=" + helpUrl + ", tosUrl=" + tosUrl
				+ ", paymentUrl=" + paymentUrl + ", accountUrl=" + accountUrl
				+ ", update=" + update + ", updateMessage=" + updateMessage
				+ ", updateLink=" + updateLink + ", karaokeEnable="
				+ karaokeEnable + ", karaokeId=" + karaokeId + ", singerName="
				+ singerName + ", singerAvatar=" + singerAvatar
				+ ", karaokeSingerid=" + karaokeSingerid + "]";
	}

	public Tags getTags() {
		return tags;
	}

	/**
	 * Replaces the whole Tags object, so this config no longer refers to the previous one.
	 */
	public void setTags(Tags tags) {
		this.tags = tags;
	}
}
