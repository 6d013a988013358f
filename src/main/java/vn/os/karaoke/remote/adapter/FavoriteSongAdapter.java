package vn.os.karaoke.remote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.model.Song;

/**
 * Lists the favourite songs by name and singer. The delete control of a row passes its song to
 * the listener.
 */
public class FavoriteSongAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<Song> listSong;

	public static interface IFavoriteSongAdapterListener {
		public void onDelete(Song song);
	}

	IFavoriteSongAdapterListener iFavoriteSongAdapterListener;
	public void setiFavoriteSongAdapterListener(
			IFavoriteSongAdapterListener iFavoriteSongAdapterListener) {
		this.iFavoriteSongAdapterListener = iFavoriteSongAdapterListener;
	}

	/**
	 * The list is kept by reference: the owner refills it and calls notifyDataSetChanged().
	 */
	public FavoriteSongAdapter(Context mContext, ArrayList<Song> listSong) {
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
					R.layout.item_favorite_song, null);
			vh = new ViewHolder();
			vh.tvSongName = (TextView) convertView
					.findViewById(R.id.tv_song_name);
			vh.tvSingerName = (TextView) convertView
					.findViewById(R.id.tv_singer_name);
			vh.imvDeleteSong = (ImageView) convertView
					.findViewById(R.id.imv_delete_song);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final Song song = listSong.get(position);
		vh.tvSongName.setText(song.getName());
		vh.tvSingerName.setText(song.getSingerName());
		// Set again on each bind so a recycled row deletes the song it now shows.
		vh.imvDeleteSong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (iFavoriteSongAdapterListener != null) {
					iFavoriteSongAdapterListener.onDelete(song);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		public TextView tvSongName;
		public TextView tvSingerName;
		public ImageView imvDeleteSong;
	}

}
