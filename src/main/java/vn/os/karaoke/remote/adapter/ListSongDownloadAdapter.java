/*
 * Binds Song items to rows showing name, singer, a progress wheel for any queued download, a white
 * or gray text colour for availability, and a selected background when the song is in the play
 * queue. Every getView call reads Global.downloadQueue, Global.downloadedSongs and
 * Global.playQueue, so changes to them appear only when rows are bound again, for example after
 * notifyDataSetChanged. Taps on a row's delete icon reach the constructor's fragment through
 * ListSongAdapterCallBack.
 */
package vn.os.karaoke.remote.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.main.Global;
import vn.os.karaoke.remote.model.Song;
import vn.os.karaoke.remote.model.SongPlay;
import vn.os.karaoke.remote.model.SongState;
import vn.os.karaoke.remote.view.ProgressWheel;

public class ListSongDownloadAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this empty list with the caller's own list, so changes made to that
	 * list elsewhere show up in getCount and getView.
	 */
	private ArrayList<Song> listSong = new ArrayList<>();
	private LayoutInflater inflater;
	private Context context;
	private ListSongAdapterCallBack listSongAdapterCallBack;

	/**
	 * The target fragment must implement ListSongAdapterCallBack; otherwise the cast below throws
	 * ClassCastException while the adapter is built.
	 */
	public ListSongDownloadAdapter(Context context, ArrayList<Song> listSong, Fragment targetFragment) {
		this.listSong = listSong;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listSongAdapterCallBack = (ListSongAdapterCallBack) targetFragment;
	}

	@Override
	public int getCount() {
		return listSong.size();
	}

	@Override
	public Object getItem(int i) {
		return listSong.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position serves as the id, so ids shift whenever the list changes.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		final Song song = listSong.get(i);

		ViewHolder holder;

		if (view == null) {
			view = inflater.inflate(R.layout.item_song_download, null);
			holder = new ViewHolder();

			holder.llItemSong = (LinearLayout) view.findViewById(R.id.ll_item_song);
			holder.tvSongName = (TextView) view.findViewById(R.id.tv_song_name);
			holder.tvSingerName = (TextView) view.findViewById(R.id.tv_title);
			holder.imvDeleteSong = (ImageView) view.findViewById(R.id.imv_delete_song);
			holder.progressWheel = (ProgressWheel) view.findViewById(R.id.progress_bar);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.tvSongName.setText(song.getName());
		holder.tvSingerName.setText(song.getSingerName());

		// downloadQueue maps song id to a value: a positive value is a percent, and -1 and -2 are
		// handled separately. Any other row shows an empty wheel.
		holder.progressWheel.setText("0");
		holder.progressWheel.setProgress(0);
		if (Global.downloadQueue != null && Global.downloadQueue.size() > 0) {
			Integer currentPercent = (Global.downloadQueue.get(song.getId()));
			if (currentPercent != null) {
				if (currentPercent > 0) {
					holder.tvSongName.setText(song.getName());
					holder.progressWheel.setText(currentPercent + "");
					// The wheel takes degrees of a full circle: 50 percent gives (50 / 100f) *
					// 360f = 180, and 100 percent gives 360.
					holder.progressWheel.setProgress((int) ((currentPercent / 100f) * 360f));
				} else if (currentPercent == -2) {
					holder.tvSongName.setText(song.getName());
					holder.progressWheel.setText("0");
					holder.progressWheel.setProgress(0);
				} else if (currentPercent == -1) {
					// A song waiting in the queue keeps an empty wheel, and its name gets the
					// wait_download text in square brackets in front.
					holder.tvSongName.setText("[" + context.getString(R.string.wait_download) + "] " + song.getName());
					holder.progressWheel.setText("0");
					holder.progressWheel.setProgress(0);
				}
			}
		}

		// Type 3 rows get a white name and skip the downloaded-state lookup.
		if (song.getType() == 3) {
			holder.tvSongName.setTextColor(Color.WHITE);
		} else {
			if (Global.downloadedSongs != null && Global.downloadedSongs.size() > 0) {
				SongState mSongState = null;
				// Linear search by id; the first matching SongState wins and any later entry with
				// the same id is ignored.
				for (SongState songState : Global.downloadedSongs) {
					if (songState.getId() == song.getId()) {
						mSongState = songState;
						break;
					}
				}
				if (mSongState != null) {
					// When a SongState exists, state 1 shows white and any other state gray,
					// whatever the song's local flag says.
					if (mSongState.getState() == 1) {
						holder.tvSongName.setTextColor(Color.WHITE);
						holder.tvSingerName.setTextColor(Color.WHITE);
					} else {
						holder.tvSongName.setTextColor(Color.GRAY);
						holder.tvSingerName.setTextColor(Color.GRAY);
					}
				} else {
					// With no SongState for this id, the song's local flag decides: 1 shows white,
					// anything else gray. The same rule applies below when downloadedSongs is null
					// or empty.
					if (song.getLocal() == 1) {
						// da luu ve may
						holder.tvSongName.setTextColor(Color.WHITE);
						holder.tvSingerName.setTextColor(Color.WHITE);
					} else {
						holder.tvSongName.setTextColor(Color.GRAY);
						holder.tvSingerName.setTextColor(Color.GRAY);
					}
				}
			} else {
				if (song.getLocal() == 1) {
					// da luu ve may
					holder.tvSongName.setTextColor(Color.WHITE);
					holder.tvSingerName.setTextColor(Color.WHITE);
				} else {
					holder.tvSongName.setTextColor(Color.GRAY);
					holder.tvSingerName.setTextColor(Color.GRAY);
				}
			}
		}

		// The background and the singer line are reset before the queue check because a recycled
		// row may still show them as selected.
		holder.llItemSong.setBackgroundResource(R.drawable.selector_bg_song_normal);
		holder.tvSingerName.setVisibility(View.VISIBLE);
		if (Global.playQueue != null && Global.playQueue.size() > 0) {
			for (SongPlay songPlay : Global.playQueue) {
				// Every entry is checked without stopping, and a match needs the same id and the
				// same type on both sides: a type 1 song matches only a type 1 entry, and a type 3
				// song only a type 3 entry, which also hides the singer line.
				if (songPlay.getType() == 1 && songPlay.getId() == song.getId()
						&& song.getType() == 1) {
					holder.llItemSong.setBackgroundResource(R.drawable.selector_bg_song_selected);
					holder.tvSingerName.setVisibility(View.VISIBLE);
				} else if (songPlay.getType() == 3
						&& song.getType() == 3 && song.getId() == songPlay.getId()) {
					holder.tvSingerName.setVisibility(View.INVISIBLE);
					holder.llItemSong.setBackgroundResource(R.drawable.selector_bg_song_selected);
				}
			}
		}

		// A new listener is attached on each bind so a recycled row deletes the song it currently
		// shows, not the one it was first built for.
		holder.imvDeleteSong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listSongAdapterCallBack.onDeleteSongClick(song);
			}
		});
		return view;
	}

	class ViewHolder {
		LinearLayout llItemSong;
		TextView tvSongName;
		TextView tvSingerName;
		ImageView imvDeleteSong;
		ProgressWheel progressWheel;
	}

	/**
	 * onDeleteSongClick receives the Song bound to the row whose delete icon was tapped.
	 */
	public interface ListSongAdapterCallBack {
		void onDeleteSongClick(Song song);
	}
}
