/*
 * Screen that runs the same split download of the server database as DownloadDB, but with
 * one-based part indexes and per-part progress shown in six text views plus a status log. Pressing
 * the start button resets the part count and starts a thread that reads the file size, then one
 * thread per byte range. Each part writes split.db<index> in the cache directory and reports its
 * own percent and status on the UI thread. The part that completes the count joins the split files
 * into temp.db, deletes them and hands temp.db to the song-book database connection to replace the
 * database. On success it shows a toast and sends a reload_data event; background threads touch
 * views only through runOnUiThread.
 */
package vn.os.karaoke.remote.updatedb;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.database.DbConnection;
import vn.os.karaoke.remote.database.DbConnectionSongBook;
import vn.os.karaoke.remote.main.App;
import vn.os.karaoke.remote.main.BaseActivity;
import vn.os.karaoke.remote.main.Constant;
import vn.os.karaoke.remote.vn.sm.lib.XUtil;

public class UpdateDBActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * tvFile1 to tvFile6 show the percent or status of parts 1 to 6; tvStatus collects a running
	 * log.
	 */
	TextView tvFile1, tvFile2, tvFile3, tvFile4, tvFile5, tvFile6, tvStatus;
	/**
	 * Content-Length read from the server and written by the size thread.
	 */
	long fileSize = 0;
	/**
	 * Parts in this run: 5, or 6 after the leftover part is added; reset by onClick.
	 */
	int totalFile = 5;
	/**
	 * Parts finished; reset by onClick and compared with totalFile in checkDownloadSplit.
	 */
	int currentComplete = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_db);
		findView();
	}
	
	void findView(){
		findViewById(R.id.btn_start).setOnClickListener(this);
		tvFile1 = (TextView)findViewById(R.id.tv_file_1);
		tvFile2 = (TextView)findViewById(R.id.tv_file_2);
		tvFile3 = (TextView)findViewById(R.id.tv_file_3);
		tvFile4 = (TextView)findViewById(R.id.tv_file_4);
		tvFile5 = (TextView)findViewById(R.id.tv_file_5);
		tvFile6 = (TextView)findViewById(R.id.tv_file_6);
		tvStatus = (TextView)findViewById(R.id.tv_status);
	}
	
	/**
	 * Without an IP this returns silently, unlike downloadSplitFile; if fileSize is not positive,
	 * no part starts and only the size is logged.
	 */
	private void getFileSize(final Context context){
		new Thread(new Runnable() {		
			@Override
			public void run() {
				if (App.getInstance().getIp() == null || App.getInstance().getIp().length() <= 0) {
					return;
				}

				final String hostName = App.getInstance().getIp();
				final String urlStr = "http://" + hostName + ":" + Constant.HOST_PORT_SINGER_IMAGE + "/database/data.db";
				try {			
					HttpURLConnection conn = (HttpURLConnection)new URL(urlStr).openConnection();
					conn.setConnectTimeout(20000);
					fileSize = conn.getContentLength();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							tvStatus.append("File size server: " + String.valueOf(fileSize) + "\n");
						}
					});
					conn.disconnect();
					// No part is counted as complete until every part has started and
					// totalFile holds the number of parts.
					synchronized (UpdateDBActivity.this) {
						if(fileSize > 0){
							for(int i = 1; i <= totalFile; i++){
								// With i counting from 1, part i covers (i-1)*size/5 through
								// i*size/5-1; for fileSize 1003 that is 0-199 for part 1 and
								// 800-999 for part 5.
								final long begin =  fileSize/totalFile * (i - 1);
								final long end = fileSize/totalFile * i - 1;
								final int finalI = i;
								runOnUiThread(new Runnable() {
								
									@Override
									public void run() {
										tvStatus.append("File " + finalI + ": begin=" + String.valueOf(begin) + " - end=" + String.valueOf(end) + "\n" );
									}
								});
				                downloadSplitFile(context, i, begin, end);
							}
						
							// remaining bytes not covered by the equal parts go into one extra part
							if(fileSize%totalFile > 0){
								// The leftover bytes, 1000-1003 for fileSize 1003, become part 6,
								// which matches the sixth text view and the fixed "File 6" log
								// line.
								final long begin =  fileSize - fileSize%totalFile;
								final long end = fileSize;
								runOnUiThread(new Runnable() {
								
									@Override
									public void run() {
										tvStatus.append("File 6: begin=" + String.valueOf(begin) + " - end=" + String.valueOf(end) + "\n" );
									}
								});
								downloadSplitFile(context, 1 + totalFile, begin, end);
								// Raised inside the same lock that checkDownloadSplit needs, so
								// the join waits for six parts.
								totalFile++;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							tvStatus.append("Get file size error\n");
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Downloads bytes from..to into split.db<index> with a Range header; its percent uses this
	 * part's own span rather than the whole file, and the view for index shows "No ip",
	 * "Downloaded" or "Download error".
	 */
	private void downloadSplitFile(final Context context, final int index, final long from, final long to){
		new Thread(new Runnable() {		
			@Override
			public void run() {
				if (App.getInstance().getIp() == null || App.getInstance().getIp().length() <= 0) {
					updateStatus(index, "No ip");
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
					long totalSize = to - from;
					long counter = 0;
					int percent = 0;
					final File file = new File(path +"/"+ fileName);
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
		                counter += length;
		                // Integer percent of to-from; updatePercent is posted only when it rises,
		                // so each whole value is sent at most once.
		                int temPercent = (int)(100* counter / totalSize);
		    			if(temPercent > percent){
		    				percent = temPercent;
		    				updatePercent(index, percent);
		    			}
		            }
		            out.flush();
		            runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							tvStatus.append("File " + index + ": downloaded - " + String.valueOf(file.length()) + "\n");
						}
					});
		            // "Downloaded" replaces the percent text in the same view once the part is
		            // written.
		            updateStatus(index, "Downloaded");
		            // A failed part never reaches here, so currentComplete never reaches totalFile
		            // and the join does not run.
		            checkDownloadSplit(context);
				} catch (Exception e) {
					e.printStackTrace();
					updateStatus(index, "Download error");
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
	 * Maps index 1 to 6 onto tvFile1 to tvFile6; any other index is ignored.
	 */
	private void updatePercent(final int index, final int percent){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				switch (index) {
				case 1:
					tvFile1.setText(percent+"%");
					break;
				case 2:
					tvFile2.setText(percent+"%");
					break;
				case 3:
					tvFile3.setText(percent+"%");
					break;
				case 4:
					tvFile4.setText(percent+"%");
					break;
				case 5:
					tvFile5.setText(percent+"%");
					break;
				case 6:
					tvFile6.setText(percent+"%");
					break;

				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Uses the same mapping as updatePercent, but writes a status text.
	 */
	private void updateStatus(final int index, final String status){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				switch (index) {
				case 1:
					tvFile1.setText(status);
					break;
				case 2:
					tvFile2.setText(status);
					break;
				case 3:
					tvFile3.setText(status);
					break;
				case 4:
					tvFile4.setText(status);
					break;
				case 5:
					tvFile5.setText(status);
					break;
				case 6:
					tvFile6.setText(status);
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Synchronized on the activity, the same monitor the size thread holds while starting parts,
	 * so the count is compared against the final totalFile; only the call that brings
	 * currentComplete to totalFile does the join.
	 */
	private synchronized void checkDownloadSplit(Context context){
		currentComplete++;
		if(currentComplete == totalFile){
			String path = context.getCacheDir().getAbsolutePath();;
			String fileName = "temp.db";
			final File file = new File(path +"/"+ fileName);
			if (file.exists()) {
				file.delete();
			}
			
			try {
				file.createNewFile();
				OutputStream out = new FileOutputStream(file);
				// Appends split.db1 to split.db<totalFile> in index order, which follows their
				// byte ranges.
				for(int i = 1; i <= totalFile; i++){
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
					final int finalI = i;
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							tvStatus.append("Join file " + finalI + " success\n");
						}
					});
				}
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						tvStatus.append(String.valueOf(file.length()) + "\n");
					}
				});
				out.close();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						tvStatus.append("Delete file split\n");
					}
				});
				deleteFileSplit(context);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						tvStatus.append("Replace file\n");
					}
				});
				// The database is replaced only after the split files are deleted, and the
				// connection is given the full path of temp.db.
				DbConnection dbConnection = new DbConnectionSongBook(
						UpdateDBActivity.this);
				String internalPath = getCacheDir().getAbsolutePath();
				boolean isSuccees = dbConnection.replaceDataBase(internalPath + "/" + "temp.db");
				// On false nothing is shown; the toast and reload_data event come only on success.
				if(isSuccees){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(UpdateDBActivity.this,
									getString(R.string.sync_success), Toast.LENGTH_SHORT).show();
							XUtil.sendEvent(UpdateDBActivity.this,
									"reload_data");
						}
					});
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							tvStatus.append("Hoàn tất\n");
						}
					});
				}
			} catch (IOException e) {
				// An IOException during the join only prints the trace; no view is updated.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Deletes split.db1 to split.db<totalFile>, skipping any that do not exist.
	 */
	private void deleteFileSplit(Context context){
		String path = context.getCacheDir().getAbsolutePath();;
		for(int i = 1; i <= totalFile; i++){
			String fileInputName = "split.db" + i;
			String pathInPutName = path +"/"+ fileInputName; 
			File file = new File(pathInPutName);
			if (file.exists()) {
				file.delete();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start:
			// Resets the counters, since a previous run may have left totalFile at 6 and
			// currentComplete at its final value; the application context is passed to the worker
			// threads.
			totalFile = 5;
			currentComplete = 0;
			getFileSize(getApplicationContext());
			break;
		default:
			break;
		}
	}

}
