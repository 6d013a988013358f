/*
 * Holds process-wide mutable state in static fields read and written by the activities, such as
 * the box connection flag, the last known volume and the song and download queues.
 */
package vn.os.karaoke.remote.main;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import vn.os.karaoke.remote.model.DownloadSong;
import vn.os.karaoke.remote.model.Song;
import vn.os.karaoke.remote.model.SongPlay;
import vn.os.karaoke.remote.model.SongState;

public class Global {
	public static boolean isAppForegrounded = false;
	public static int dbSongCount = 0;
	public static int dbSingerCount = 0;
	public static ArrayList<SongPlay> playQueue = new ArrayList<SongPlay>();
	public static ArrayList<Song> usbSongQueue = new ArrayList<Song>();
	/**
	 * Starts as null, unlike the other lists, so any reader must check for null before using it.
	 */
	public static ArrayList<Integer> favoriteSongs = null;
	/**
	 * The starting level before the box reports one; DownloadingSongActivity keeps it between 0
	 * and 100 and changes it in steps of 10.
	 */
	public static int volume = 50;
	public static ArrayList<SongState> downloadedSongs = new ArrayList<SongState>();
	public static LinkedHashMap<Integer, Integer> downloadQueue = new LinkedHashMap<Integer, Integer>();
	public static ArrayList<DownloadSong> downloadSongs = new ArrayList<DownloadSong>();
	public static int versionCodeKaraBox = 0;
	public static int volumeStep = 5;
	public static boolean disconnectByUser = false;
	public static String mac = "";
	public static String karaBoxSource = "";
	public static String publicIP = "";
	public static boolean isAndroidBox = false;
	public static boolean isConnectedKaraBox = false;
	
}
