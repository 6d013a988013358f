/*
 * Binds a list of Song objects to the rows of a song list. Each row shows the song's name and
 * singer, its download progress, whether it is available locally, and whether it sits in the play
 * queue. getView reads three shared static collections on Global: downloadQueue for progress,
 * downloadedSongs for per-song state and playQueue for selection, so a row reflects changes to
 * them only when the list is redrawn. For queued type-1 songs it also records the song as local,
 * in the Song object and through DbConnectionSongBook. Taps on a row's right-side controls go back
 * to the fragment through ListSongAdapterCallBack with the row position.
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
import vn.os.karaoke.remote.database.DbConnectionSongBook;
import vn.os.karaoke.remote.main.Global;
import vn.os.karaoke.remote.model.Song;
import vn.os.karaoke.remote.model.SongPlay;
import vn.os.karaoke.remote.model.SongState;
import vn.os.karaoke.remote.view.ProgressWheel;

public class ListSongAdapter extends BaseAdapter {

    /**
     * The list is held by reference, so the caller's later edits show after notifyDataSetChanged;
     * both constructors replace this initial empty list.
     */
    private ArrayList<Song> listSong = new ArrayList<Song>();
    private Context context;
    private LayoutInflater inflater;
    private ListSongAdapterCallBack listSongAdapterCallBack;
    /**
     * When non-null, rows whose singer differs from this name get an "ft " prefix; both
     * constructors overwrite this default, and the three-argument one sets it to null.
     */
    private String singer_name = "";

    /**
     * The fragment must implement ListSongAdapterCallBack or the cast throws ClassCastException; a
     * null fragment leaves the callback null, which both click handlers check for. With
     * singer_name null, singer lines show without a prefix.
     */
    public ListSongAdapter(Context context, ArrayList<Song> listSong, Fragment fragment) {
        this.listSong = listSong;
        this.context = context;
        singer_name = null;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listSongAdapterCallBack = (ListSongAdapterCallBack) fragment;
    }

    /**
     * Keeps singer_name, so with "A" a song sung by "B" shows "ft B", while one by "A" shows just
     * "A".
     */
    public ListSongAdapter(Context context, ArrayList<Song> listSong, Fragment fragment, String singer_name) {
        this.listSong = listSong;
        this.context = context;
        this.singer_name = singer_name;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listSongAdapterCallBack = (ListSongAdapterCallBack) fragment;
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
        // Ids are positions, so they stay stable only while the list order does not change.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Song song = listSong.get(position);
        // Check is local
        Boolean isLocal = true;
        // isDownloading stays true only when the song's downloadQueue entry is positive, -2 or -1;
        // it decides whether the arrow is shown again below.
        Boolean isDownloading = true;
        // Child views are looked up once per inflated row; recycled rows reuse the ViewHolder from
        // the tag, so every visible property below must be set on each call, not only on inflate.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_song, null);
            holder = new ViewHolder();
            holder.llItemSong = (LinearLayout) convertView.findViewById(R.id.ll_item_song);
            holder.tvSongName = (TextView) convertView.findViewById(R.id.tv_song_name);
            holder.tvSingerName = (TextView) convertView.findViewById(R.id.tv_title);
            holder.ivRight = (ImageView) convertView.findViewById(R.id.iv_right);
            holder.progressWheel = (ProgressWheel) convertView.findViewById(R.id.progress_bar);
            holder.llSelectedRight = (LinearLayout) convertView.findViewById(R.id.ll_selected_right);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvSongName.setText(song.getName());
        // If file is downloading show progress download song
        if (Global.downloadQueue != null && Global.downloadQueue.size() > 0) {
            // The queue is looked up by song id; a null result means the song is not in it.
            Integer download = Global.downloadQueue.get(song.getId());
            if (download == null) {
                isDownloading = false;
                holder.progressWheel.setVisibility(View.GONE);
                holder.ivRight.setVisibility(View.VISIBLE);
            } else if (download > 0) {
                holder.tvSongName.setText(song.getName());
                holder.progressWheel.setVisibility(View.VISIBLE);
                holder.ivRight.setVisibility(View.GONE);
                holder.progressWheel.setText(download + "");
                // A percentage becomes degrees of the wheel: 50 gives 50 / 100 * 360 = 180, and
                // 100 gives a full 360.
                holder.progressWheel.setProgress((int) (download / 100.0f * 360.0f));
            } else if (download == -2) {
                holder.tvSongName.setText(song.getName());
                holder.progressWheel.setVisibility(View.VISIBLE);
                holder.ivRight.setVisibility(View.GONE);
                holder.progressWheel.setText("0");
                holder.progressWheel.setProgress(0);
            } else if (download == -1) {
                holder.tvSongName.setText("[" + context.getString(R.string.wait_download) + "] " + song.getName());
                holder.progressWheel.setVisibility(View.VISIBLE);
                holder.ivRight.setVisibility(View.GONE);
                holder.progressWheel.setText("0");
                holder.progressWheel.setProgress(0);
            } else {
                isDownloading = false;
                holder.progressWheel.setVisibility(View.GONE);
                holder.ivRight.setVisibility(View.VISIBLE);
            }
        } else {
            isDownloading = false;
            holder.progressWheel.setVisibility(View.GONE);
            holder.ivRight.setVisibility(View.VISIBLE);
        }

        // If singer_name equal null not need add ft singer_name before name.
        if(singer_name != null && !singer_name.equals(song.getSingerName()))
            holder.tvSingerName.setText("ft " + song.getSingerName());
        else
            holder.tvSingerName.setText(song.getSingerName());
        // Kiem tra co bai hat khong o thu vien thi copy tu ram len database.
        if(Global.playQueue != null && Global.playQueue.size() > 0){
            // For each type-1 entry matching this type-1 song, checkSongIsLocal writes local=1 to
            // the database when the song is not yet local, and the Song is then updated too. The
            // colouring below therefore sees it as local.
            for(SongPlay songPlay : Global.playQueue){
                if(songPlay.getType() == 1 && songPlay.getId() == song.getId()){
                    if(song.getType() == 1) {
                        if (checkSongIsLocal(song) == false)
                            song.setLocal(1);
                    }
                }
            }
        }
        if (song.getType() == 2) {
            holder.tvSongName.setTextColor(Color.WHITE);
        } else if (song.getType() == 3) {
            holder.tvSongName.setTextColor(Color.WHITE);
        } else if (song.getType() == 8) {
            holder.tvSongName.setTextColor(Color.WHITE);
        } else {
            // Check stages of song
            if (Global.downloadedSongs != null && Global.downloadedSongs.size() > 0) {
                // The first SongState with this id wins: state 1 gives white text and any other
                // state grey. Only when none matches does the song's own local flag decide.
                SongState mSongState = null;
                for (SongState songState : Global.downloadedSongs) {
                    if (songState.getId() == song.getId()) {
                        mSongState = songState;
                        break;
                    }
                }
                if (mSongState != null) {
                    if (mSongState.getState() == 1) {
                        isLocal = true;
                        holder.tvSongName.setTextColor(Color.WHITE);
                        holder.tvSingerName.setTextColor(Color.WHITE);
                    } else {
                        isLocal = false;
                        holder.tvSongName.setTextColor(Color.GRAY);
                        holder.tvSingerName.setTextColor(Color.GRAY);
                    }
                } else {
                    if (song.getLocal() == 1) {
                        isLocal = true;
                        holder.tvSongName.setTextColor(Color.WHITE);
                        holder.tvSingerName.setTextColor(Color.WHITE);
                    } else {
                        isLocal = false;
                        holder.tvSongName.setTextColor(Color.GRAY);
                        holder.tvSingerName.setTextColor(Color.GRAY);
                    }
                }
            } else {
                if (song.getLocal() == 1) {
                    isLocal = true;
                    holder.tvSongName.setTextColor(Color.WHITE);
                    holder.tvSingerName.setTextColor(Color.WHITE);
                } else {
                    isLocal = false;
                    holder.tvSongName.setTextColor(Color.GRAY);
                    holder.tvSingerName.setTextColor(Color.GRAY);
                }
            }
        }
        // Background and arrow drawables are reset to the normal look on every bind, because a
        // recycled row may still carry the selected look.
        holder.ivRight.setBackgroundResource(R.drawable.ic_arrow_right_normal);
        holder.llItemSong.setBackgroundResource(R.drawable.selector_bg_song_normal);
        // Shows the arrow again for rows without visible progress; rows with progress keep it
        // hidden behind the wheel.
        if (!isDownloading) {
            holder.ivRight.setVisibility(View.VISIBLE);
        }
        // Local songs end up white even if an earlier step made them grey.
        if (isLocal) {
            holder.tvSongName.setTextColor(Color.WHITE);
            holder.tvSingerName.setTextColor(Color.WHITE);
        }
        // The selected panel is hidden and the singer shown by default; only a matching
        // play-queue entry below changes them.
        holder.llSelectedRight.setVisibility(View.GONE);
        holder.tvSingerName.setVisibility(View.VISIBLE);
        // Check will play song off list.
        if (Global.playQueue != null && Global.playQueue.size() > 0) {
            // The loop does not stop at the first match, so every matching entry is applied. All
            // three cases give the selected background, hide the arrow, show the selected panel
            // and switch the text to black.
            for (SongPlay songPlay : Global.playQueue) {
                if (songPlay.getType() == 1 && songPlay.getId() == song.getId()) {
                    if (song.getType() == 1) {
                        holder.llItemSong.setBackgroundResource(R.drawable.selector_bg_song_selected);
                        holder.tvSingerName.setVisibility(View.VISIBLE);
                        holder.ivRight.setBackgroundResource(R.drawable.item_selected_song);
                        if (checkSongIsLocal(song) == false) {
                            song.setLocal(1);
                        }
                        holder.ivRight.setVisibility(View.GONE);
                        holder.llSelectedRight.setVisibility(View.VISIBLE);
                        holder.tvSongName.setTextColor(Color.BLACK);
                        holder.tvSingerName.setTextColor(Color.BLACK);
                    }
                } else if (songPlay.getType() == 3 && song.getType() == 3) {
                    // Type-3 entries match only type-3 songs with the same id; the singer line
                    // becomes INVISIBLE, so it keeps its space but is hidden.
                    if (song.getId() == songPlay.getId()) {
                        holder.tvSingerName.setVisibility(View.INVISIBLE);
                        holder.llItemSong.setBackgroundResource(R.drawable.selector_bg_song_selected);
                        holder.ivRight.setBackgroundResource(R.drawable.item_selected_song);
                        holder.ivRight.setVisibility(View.GONE);
                        holder.llSelectedRight.setVisibility(View.VISIBLE);
                        holder.tvSongName.setTextColor(Color.BLACK);
                        holder.tvSingerName.setTextColor(Color.BLACK);
                    }
                } else if (songPlay.getType() == 2 || songPlay.getType() == 8) {
                    // Type-2 and type-8 entries match on getId2 with equals, whatever this song's
                    // own type is.
                    if (songPlay.getId2().equals(song.getId2())) {
                        holder.llItemSong.setBackgroundResource(R.drawable.selector_bg_song_selected);
                        holder.ivRight.setBackgroundResource(R.drawable.item_selected_song);
                        holder.ivRight.setVisibility(View.GONE);
                        holder.llSelectedRight.setVisibility(View.VISIBLE);
                        holder.tvSongName.setTextColor(Color.BLACK);
                        holder.tvSingerName.setTextColor(Color.BLACK);
                    }
                }
            }
        }
        // Listeners are set on every bind so a recycled row reports its current position, not the
        // one it was created for.
        holder.ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listSongAdapterCallBack != null){
                    listSongAdapterCallBack.onImgRightClick(position);
                }
            }
        });
        // For queued songs the selected panel takes the arrow's place, so it reports the same
        // onImgRightClick call.
        holder.llSelectedRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listSongAdapterCallBack != null) {
                    listSongAdapterCallBack.onImgRightClick(position);
                }
            }
        });
        return convertView;
    }

    // Interface
    public interface ListSongAdapterCallBack {
        /**
         * Receives the adapter position, so the implementer looks up the song in the same list the
         * adapter holds.
         */
        void onImgRightClick(int position);
    }

    class ViewHolder {
        TextView tvSongName;
        TextView tvSingerName;
        ImageView ivRight;
        ProgressWheel progressWheel;
        LinearLayout llSelectedRight;
        LinearLayout llItemSong;
    }

    /**
     * Returns true only when the song is already flagged local. Otherwise it returns false and
     * marks the song local in the database without changing the Song object, which is left to the
     * caller.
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
