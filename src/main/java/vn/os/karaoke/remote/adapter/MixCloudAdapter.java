/*
 * Shows MixCloudSong items as rows of title and user name and marks any song found in
 * Global.playQueue as playing: the right icon gives way to the selected indicator, the background
 * switches to the selected one and the text turns black. A row tap hands the bound song to the
 * listener set through setOnSongClickListener; with no listener set, taps do nothing.
 */
package vn.os.karaoke.remote.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.main.Global;
import vn.os.karaoke.remote.model.MixCloudSong;
import vn.os.karaoke.remote.model.SongPlay;

public class MixCloudAdapter extends BaseAdapter {
    Context context;
    private LayoutInflater inflater;
    /**
     * The constructor replaces this empty list with the caller's list itself, so later changes to
     * that list show up on the next redraw.
     */
    private List<MixCloudSong> mListSong = new ArrayList<>();
    OnSongClickListener mOnSongClickListener;
    public MixCloudAdapter(Context context, ArrayList<MixCloudSong> listSong) {
        this.context = context;
        mListSong = listSong;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mListSong.size();
    }

    @Override
    public Object getItem(int i) {
        return mListSong.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        final MixCloudSong song = mListSong.get(i);

        if(view == null) {
            view = inflater.inflate(R.layout.item_sound_cloud, null);
            viewHolder = new ViewHolder();

            viewHolder.llItemSong = (LinearLayout)view.findViewById(R.id.ll_item_song);
            viewHolder.tvName = (TextView)view.findViewById(R.id.tv_song_name);
            viewHolder.tvSinger = (TextView)view.findViewById(R.id.tv_title);
            viewHolder.imvRight = (ImageView)view.findViewById(R.id.iv_right);
            viewHolder.llSelectedRight = (LinearLayout)view.findViewById(R.id.ll_selected_right);

            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder)view.getTag();
        }
        viewHolder.tvName.setText(song.getName());
        viewHolder.tvSinger.setText(song.getUser().getName());
        // These defaults are written on every bind because a recycled row may still show the
        // playing state of the song it held before.
        viewHolder.imvRight.setVisibility(View.VISIBLE);
        viewHolder.llSelectedRight.setVisibility(View.INVISIBLE);
        viewHolder.llItemSong.setBackgroundResource(R.drawable.selector_bg_song_normal);
        viewHolder.tvName.setTextColor(Color.WHITE);
        viewHolder.tvSinger.setTextColor(Color.WHITE);
        // check if this song is playing
        if(Global.playQueue != null && Global.playQueue.size() > 0) {
            for(SongPlay songPlay : Global.playQueue) {

                // A queue entry matches when its type is 8 and its getId2 string equals the song's
                // URL; the loop does not stop at the first match, so a duplicate entry just
                // applies the same look again.
                if(songPlay.getType() == 8 && song.getUrl().equals(songPlay.getId2())) {
                    viewHolder.imvRight.setVisibility(View.INVISIBLE);
                    viewHolder.llSelectedRight.setVisibility(View.VISIBLE);
                    viewHolder.llItemSong.setBackgroundResource(R.drawable.selector_bg_song_selected);
                    viewHolder.tvName.setTextColor(Color.BLACK);
                    viewHolder.tvSinger.setTextColor(Color.BLACK);
                }
            }
        }

        // The listener field is read at tap time, not at bind time, so a listener set after the
        // list was drawn still receives taps.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if(mOnSongClickListener != null) {
                   mOnSongClickListener.onSongClick(song);
               }
            }
        });
        return view;
    }

    /**
     * Caches the row's child views in the view tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        LinearLayout llItemSong;
        TextView tvName;
        TextView tvSinger;
        ImageView imvRight;
        LinearLayout llSelectedRight;
    }

    public void setOnSongClickListener(OnSongClickListener onSongClickListener) {
        this.mOnSongClickListener = onSongClickListener;
    }
    public interface OnSongClickListener {
        void onSongClick(MixCloudSong song);
    }
}
