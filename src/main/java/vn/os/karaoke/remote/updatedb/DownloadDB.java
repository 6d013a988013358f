/*
 * Downloads a database file from the server at the app's stored IP as parallel byte ranges, joins
 * them into temp.db in the cache directory, and reports through one listener. download resets the
 * shared static state and starts a thread that reads the file size, then starts one thread per
 * range. Each range thread writes its own split file, adds to a shared byte counter for progress,
 * and bumps a completion count when it finishes. The part that brings the count to the total
 * concatenates the split files in index order, deletes them and calls onDownloaded. All state is
 * static and is reset by each download call.
 */
package vn.os.karaoke.remote.updatedb;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import vn.os.karaoke.remote.main.App;
import vn.os.karaoke.remote.main.Constant;

public class DownloadDB {

	/**
	 * Listener for the current run; it is replaced on each download call and is called from worker
	 * threads, not the main thread.
	 */
	private static IDownloadDBListener iDownloadDBListener;
	/**
	 * Total bytes from the server's Content-Length; the divisor for overall progress.
	 */
	static  long fileSize = 0;
	/**
	 * Number of parts: starts at 5 and becomes 6 when the size does not divide evenly.
	 */
	static int totalFile = 5;
	/**
	 * Parts finished so far; the join starts when this reaches totalFile.
	 */
	static int currentComplete = 0;
	/**
	 * This flag and isNoIp are set after the first report, so the listener hears of each at most
	 * once per run.
	 */
	static boolean isDownloadError = false;
	static boolean isNoIp = false;
	
	/**
	 * Bytes received across all parts, used for progress.
	 */
	static long counter = 0;
	static int percent = 0;
	
	/**
	 * Returns at once; the work and every callback happen on background threads.
	 */
	public static void download(Context context, IDownloadDBListener listener){
		iDownloadDBListener = listener;
		fileSize = 0;
		totalFile = 5; currentComplete = 0;
		counter = 0; percent = 0; isDownloadError = false; isNoIp = false;
		getFileSize(context);
	}
	
	private static void getFileSize(final Context context){
		new Thread(new Runnable() {		
			@Override
			public void run() {
				// A missing or empty IP ends the run with onNoIp before any request is made.
				if (App.getInstance().getIp() == null || App.getInstance().getIp().length() <= 0) {
					noIp();
					return;
				}
				final String hostName = App.getInstance().getIp();
				final String urlStr = "http://" + hostName + ":" + Constant.HOST_PORT_SINGER_IMAGE + "/database/data.db";
				try {			
					URL url = new URL(urlStr);
					HttpURLConnection conn = (HttpURLConnection)url.openConnection();
					conn.setConnectTimeout(20000);
					// getContentLength gives -1 when the length is unknown, which leads to the
					// error branch below.
					fileSize = conn.getContentLength();
					conn.disconnect();
					// No part is counted as complete until every part has started and
					// totalFile holds the number of parts.
					synchronized (DownloadDB.class) {
						if(fileSize > 0){
							for(int i = 0; i < totalFile; i++){
								// Each part gets fileSize/totalFile bytes with inclusive ends; for
								// example, fileSize 1003 gives 0-199, 200-399 and so on up to
								// 800-999 for i from 0 to 4.
								final long from =  fileSize/totalFile * (i);
								final long to = fileSize/totalFile * (i + 1) - 1;
				                downloadSplitFile(context, i, from, to);
							}
						
							// remaining bytes not covered by the equal parts go into one extra part
							if(fileSize%totalFile > 0){
								// With fileSize 1003 the leftover 3 bytes start at 1000; this part
								// takes index 5, and totalFile becomes 6 so the join waits for it.
								final long from =  fileSize - fileSize%totalFile;
								final long to = fileSize;
								downloadSplitFile(context, totalFile, from, to);
								totalFile++;
							}
						} else {
							// No size means the request failed.
							downloadError();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					downloadError();
				}
			}
		}).start();
	}
	
	/**
	 * Fetches bytes from..to of the same file with an HTTP Range header into split.db<index> in
	 * the cache directory, replacing any old copy.
	 */
	private static void downloadSplitFile(final Context context, final int index, final long from, final long to){
		new Thread(new Runnable() {		
			@Override
			public void run() {
				if (App.getInstance().getIp() == null || App.getInstance().getIp().length() <= 0) {
					noIp();
					return;
				}
				final String hostName = App.getInstance().getIp();
				final String urlStr = "http://" + hostName + ":" + Constant.HOST_PORT_SINGER_IMAGE + "/database/data.db";
				String path = context.getCacheDir().getAbsolutePath();;
				String fileName = "split.db" + index;
				OutputStream out = null;
				try {			
					URL url = new URL(urlStr);
					HttpURLConnection conn = (HttpURLConnection)url.openConnection();
					conn.setConnectTimeout(20000);
					conn.setRequestProperty("Range", "bytes=" + from + "-" + to);
					File file = new File(path +"/"+ fileName);
					InputStream in = conn.getInputStream();
					if (file.exists()) {
						file.delete();
					}
					file.createNewFile();
					out = new FileOutputStream(file);
					byte[] bytes = new byte[1024];
					int length;
		            while ((length = in.read(bytes)) != -1) {
		                out.write(bytes, 0, length);
		                // Progress counts bytes as they are written, before the part is known to
		                // be complete.
		                updatePercent(length);
		            }
		            out.flush();
		            // Reached only after the whole body is written; a failure goes to
		            // downloadError and this part is never counted, so the join does not run.
		            checkDownloadSplit(context);
				} catch (Exception e) {
					e.printStackTrace();
					downloadError();
				}finally{
		            try {
		            	if(out != null){
		            		out.close();
		            	}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
		            
		        }
			}
		}).start();
	}
	
	/**
	 * Notifies the listener once per run; later errors from other parts are dropped.
	 */
	private static void downloadError(){
		if(!isDownloadError){
			isDownloadError = true;
			iDownloadDBListener.onDownloadError();
		}
	}
	
	private static void noIp(){
		if(!isNoIp){
			isNoIp = true;
			iDownloadDBListener.onNoIp();
		}
	}

	/**
	 * Every part thread calls this, so synchronized keeps counter and percent consistent; the
	 * listener sees only rising whole percentages, e.g. fileSize 1000 and counter 15 report 1.
	 */
	private static synchronized void updatePercent(long lenght){
		counter += lenght;
		int temPercent = (int)(100* counter / fileSize);
		if(temPercent > percent){
			percent = temPercent;
			iDownloadDBListener.OnUpdateProgress(percent);
		}
	}
	
	/**
	 * Static synchronized uses the DownloadDB.class lock, the same one held in getFileSize while
	 * the parts start, so a part that finishes early cannot see a totalFile that is still about to
	 * grow.
	 */
	private static synchronized void checkDownloadSplit(Context context){
		currentComplete++;
		if(currentComplete == totalFile){
			String path = context.getCacheDir().getAbsolutePath();;
			String fileName = "temp.db";
			File file = new File(path +"/"+ fileName);
			if (file.exists()) {
				file.delete();
			}
			
			try {
				file.createNewFile();
				OutputStream out = new FileOutputStream(file);
				// Parts are appended in index order, which matches their byte ranges, to rebuild
				// the file.
				for(int i = 0; i < totalFile; i++){
					String fileInputName = "split.db" + i;
					String pathInPutName = path +"/"+ fileInputName; 
					File fileInput = new File(pathInPutName);
					InputStream in = new FileInputStream(fileInput);  
					byte[] buf = new byte[1024];
					int len;  
					while ((len = in.read(buf)) > 0) {  
						out.write(buf, 0, len);  
					}  
					in.close(); 
				}
				out.close();
				deleteFileSplit(context);
				iDownloadDBListener.onDownloaded();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Removes split.db0 up to split.db<totalFile-1>; missing files are skipped.
	 */
	private static void deleteFileSplit(Context context){
		String path = context.getCacheDir().getAbsolutePath();;
		for(int i = 0; i < totalFile; i++){
			String fileInputName = "split.db" + i;
			String pathInPutName = path +"/"+ fileInputName; 
			File file = new File(pathInPutName);
			if (file.exists()) {
				file.delete();
			}
		}
	}
}
