/*
 * Binds a list of Song objects to rows showing song name and singer. Rows whose song the user-song
 * database already reports as present get the active background, a visible selection marker and
 * black text. Each tap on a row hands its Song to the listener, which is read at click time, so it
 * may be set after rows are bound.
 */
package vn.os.karaoke.remote.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.database.DbConnectionUserSong;
import vn.os.karaoke.remote.model.Song;

public class AddFavoriteAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<Song> listSong;

	public static interface IAddFavoriteAdapterListener {
		public void onClickSong(Song song);
	}
	

	/**
	 * Optional; while it is null, taps on rows do nothing.
	 */
	IAddFavoriteAdapterListener iAddFavoriteAdapterListener;
	public void setiAddFavoriteAdapterListener(
			IAddFavoriteAdapterListener iAddFavoriteAdapterListener) {
		this.iAddFavoriteAdapterListener = iAddFavoriteAdapterListener;
	}

	public AddFavoriteAdapter(Context mContext, ArrayList<Song> listSong) {
		super();
		this.mContext = mContext;
		this.listSong = listSong;
	}

	@Override
	public int getCount() {
		return listSong.size();
	}

	@Override
	public Object getItem(int position) {
		return listSong.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_add_favorite, null);
			vh = new ViewHolder();
			vh.llItemSong = (LinearLayout) convertView
					.findViewById(R.id.ll_item_song);
			vh.tvSongName = (TextView) convertView
					.findViewById(R.id.tv_song_name);
			vh.tvSingerName = (TextView) convertView
					.findViewById(R.id.tv_singer_name);
			vh.llSelected = (LinearLayout) convertView
					.findViewById(R.id.ll_selected);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final Song song = listSong.get(position);
		vh.tvSongName.setText(song.getName());
		vh.tvSingerName.setText(song.getSingerName());
		// Defaults are reapplied on every bind because a recycled row may still carry the active
		// styling of the song it showed before.
		vh.llItemSong.setBackgroundResource(R.drawable.bg_song_normal);
		vh.llSelected.setVisibility(View.GONE);
		vh.tvSongName.setTextColor(Color.WHITE);
		vh.tvSingerName.setTextColor(Color.WHITE);
		// Favorite state is queried on each bind, so a row only reflects a change once it is bound
		// again, for example after notifyDataSetChanged.
		DbConnectionUserSong db = new DbConnectionUserSong(mContext);
		if (db.checkExitSong(song)) {
			vh.llItemSong.setBackgroundResource(R.drawable.bg_song_active);
			vh.llSelected.setVisibility(View.VISIBLE);
			vh.tvSongName.setTextColor(Color.BLACK);
			vh.tvSingerName.setTextColor(Color.BLACK);
		}
		// The listener goes on the inner row layout rather than convertView. It is replaced on
		// each bind so the captured song always matches the current position.
		vh.llItemSong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (iAddFavoriteAdapterListener != null) {
					iAddFavoriteAdapterListener.onClickSong(song);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		public LinearLayout llItemSong;
		public TextView tvSongName;
		public TextView tvSingerName;
		public LinearLayout llSelected;
	}

}
