/*
 * Renders SoundCloud tracks as rows of title and uploader username, highlighting a row as playing
 * when Global.playQueue holds a matching entry: the right icon hides, the selected indicator and
 * background show, and the text turns black. Taps go to the OnSongClickListener if one was set and
 * are ignored otherwise.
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

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.main.Global;
import vn.os.karaoke.remote.model.SongPlay;
import vn.os.karaoke.remote.model.SoundCloud;

public class SoundCloudAdapter extends BaseAdapter {
    /**
     * Holds the caller's list directly, so getCount and getView follow changes made to it
     * elsewhere.
     */
    ArrayList<SoundCloud> listSong;
    Context context;
    private LayoutInflater inflater;
    OnSongClickListener mOnSongClickListener;
    public SoundCloudAdapter(Context context, ArrayList<SoundCloud> listSong) {
        this.context = context;
        this.listSong = listSong;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        final SoundCloud song = listSong.get(i);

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
        viewHolder.tvName.setText(song.getTitle());
        viewHolder.tvSinger.setText(song.getUser().getUsername());
        // Every bind first restores the not-playing look, since a recycled row could otherwise
        // keep the highlight of an earlier track.
        viewHolder.imvRight.setVisibility(View.VISIBLE);
        viewHolder.llSelectedRight.setVisibility(View.INVISIBLE);
        viewHolder.llItemSong.setBackgroundResource(R.drawable.selector_bg_song_normal);
        viewHolder.tvName.setTextColor(Color.WHITE);
        viewHolder.tvSinger.setTextColor(Color.WHITE);
        // check if this song is playing
        if(Global.playQueue != null && Global.playQueue.size() > 0) {
            for(SongPlay songPlay : Global.playQueue) {

                // Only entries of type 2 are compared, against the track's numeric id turned into
                // text: id 123 matches a getId2 of "123" but not "0123".
                if(songPlay.getType() == 2 && String.valueOf(song.getId()).equals(songPlay.getId2())) {
                    viewHolder.imvRight.setVisibility(View.INVISIBLE);
                    viewHolder.llSelectedRight.setVisibility(View.VISIBLE);
                    viewHolder.llItemSong.setBackgroundResource(R.drawable.selector_bg_song_selected);
                    viewHolder.tvName.setTextColor(Color.BLACK);
                    viewHolder.tvSinger.setTextColor(Color.BLACK);
                }
            }
        }

        // The listener is looked up when the row is tapped, so calling setOnSongClickListener
        // after rows exist still works; the callback gets the track bound at that row's last
        // getView.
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
     * View references kept in the row's tag so findViewById runs once per inflated row.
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
        void onSongClick(SoundCloud song);
    }
}
