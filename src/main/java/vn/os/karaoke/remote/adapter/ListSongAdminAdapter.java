/*
 * Binds songs to the rows of an admin song list; each row shows the name and singer and offers an
 * autoplay control and a delete-file control. Text is dark grey when the song counts as local and
 * light grey otherwise. The matching SongState in Global.downloadedSongs decides first, then the
 * song's own local flag. Row taps pass the Song object to a callback set through
 * setListSongAdminAdapterCallBack.
 */
package vn.os.karaoke.remote.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.database.DbConnectionSongBook;
import vn.os.karaoke.remote.main.Global;
import vn.os.karaoke.remote.model.Song;
import vn.os.karaoke.remote.model.SongState;

public class ListSongAdminAdapter extends BaseAdapter {

    private ArrayList<Song> listSong = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Stays null until the setter is called; taps made before then are ignored.
     */
    private ListSongAdminAdapterCallBack listSongAdminAdapterCallBack;

    /**
     * The list is kept by reference, so the caller's later edits show after notifyDataSetChanged.
     */
    public ListSongAdminAdapter(Context context, ArrayList<Song> listSong) {
        this.listSong = listSong;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListSongAdminAdapterCallBack(ListSongAdminAdapterCallBack listSongAdminAdapterCallBack) {
        this.listSongAdminAdapterCallBack = listSongAdminAdapterCallBack;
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
        // Ids are row positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Song song = listSong.get(position);
        // Child views are looked up once per inflated row and cached in the ViewHolder tag; text
        // and colours are set on every call because rows are recycled.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_admin_song_manager, null);
            holder = new ViewHolder();
            holder.tvSongName = (TextView) convertView.findViewById(R.id.tv_song_name);
            holder.tvSingerName = (TextView) convertView.findViewById(R.id.tv_singer_name);
            holder.rlAutoPlay = (RelativeLayout) convertView.findViewById(R.id.rl_autoplay);
            holder.rlDeleteFile = (RelativeLayout) convertView.findViewById(R.id.rl_delete_file);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvSongName.setText(song.getName());
        holder.tvSingerName.setText(song.getSingerName());
        // Check stages of song
        if (Global.downloadedSongs != null && Global.downloadedSongs.size() > 0) {
            SongState mSongState = null;
            // Linear search over downloadedSongs; the first entry with this song's id is used.
            for (SongState songState : Global.downloadedSongs) {
                if (songState.getId() == song.getId()) {
                    mSongState = songState;
                    break;
                }
            }
            if (mSongState != null) {
                // State 1 gives dark grey text (51, 51, 51); any other state gives lighter grey
                // (144, 144, 144) and overrides the song's local flag.
                if (mSongState.getState() == 1) {
                    holder.tvSongName.setTextColor(Color.argb(255, 51, 51, 51));
                    holder.tvSingerName.setTextColor(Color.argb(255, 51, 51, 51));
                } else {
                    holder.tvSongName.setTextColor(Color.argb(255, 144, 144, 144));
                    holder.tvSingerName.setTextColor(Color.argb(255, 144, 144, 144));
                }
            } else {
                // With no matching SongState, or with downloadedSongs null or empty, local == 1
                // chooses between the same two colours.
                if (song.getLocal() == 1) {
                    holder.tvSongName.setTextColor(Color.argb(255, 51, 51, 51));
                    holder.tvSingerName.setTextColor(Color.argb(255, 51, 51, 51));
                } else {
                    holder.tvSongName.setTextColor(Color.argb(255, 144, 144, 144));
                    holder.tvSingerName.setTextColor(Color.argb(255, 144, 144, 144));
                }
            }
        } else {
            if (song.getLocal() == 1) {
                holder.tvSongName.setTextColor(Color.argb(255, 51, 51, 51));
                holder.tvSingerName.setTextColor(Color.argb(255, 51, 51, 51));
            } else {
                holder.tvSongName.setTextColor(Color.argb(255, 144, 144, 144));
                holder.tvSingerName.setTextColor(Color.argb(255, 144, 144, 144));
            }
        }

        // Both listeners capture this bind's Song, not the position, and are replaced on every
        // bind so a recycled row reports its current song.
        holder.rlAutoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listSongAdminAdapterCallBack != null) {
                    listSongAdminAdapterCallBack.onAutoplay(song);
                }
            }
        });
        holder.rlDeleteFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listSongAdminAdapterCallBack != null) {
                    listSongAdminAdapterCallBack.onDeleteFile(song);
                }
            }
        });

        return convertView;
    }

    // Interface
    public interface ListSongAdminAdapterCallBack {
        void onAutoplay(Song song);

        void onDeleteFile(Song song);
    }

    class ViewHolder {
        TextView tvSongName;
        TextView tvSingerName;
        RelativeLayout rlAutoPlay;
        RelativeLayout rlDeleteFile;
    }

    /**
     * Returns true when the song is already local. Otherwise it returns false and writes local=1
     * for the song's id to the database without touching the Song object.
     */
    private Boolean checkSongIsLocal(Song item) {
        Boolean isLocal = false;
        if (item.getLocal() == 1) {
            isLocal = true;
        } else {
            DbConnectionSongBook dbConnectionSongBook = new DbConnectionSongBook(context);
            dbConnectionSongBook.updateSongLocal(item.getId(), 1);
        }

        return isLocal;
    }
}
