/*
 * Binds a list of BoxYoutubeVideo entries to list rows, showing each video's title and thumbnail
 * and marking videos already in Global.playQueue. Rows are recycled through a ViewHolder kept in
 * the view's tag. A tap on a row is passed to the IYoutubeVideoAdapterCallBack, but only once one
 * has been set through the setter.
 */
package vn.os.karaoke.remote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.main.Global;
import vn.os.karaoke.remote.model.BoxYoutubeVideo;
import vn.os.karaoke.remote.model.SongPlay;

public class YoutubeVideoAdapter extends BaseAdapter {

    Context context;
    /**
     * Held by reference, so changes the owner makes to this list show up after
     * notifyDataSetChanged.
     */
    ArrayList<BoxYoutubeVideo> listVideo;
    private LayoutInflater inflater;
    IYoutubeVideoAdapterCallBack iYoutubeVideoAdapterCallBack;

    public YoutubeVideoAdapter(Context context, ArrayList<BoxYoutubeVideo> listVideo) {
        super();
        this.context = context;
        this.listVideo = listVideo;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listVideo.size();
    }

    @Override
    public Object getItem(int position) {
        return listVideo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever entries are inserted into or
        // removed from listVideo.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BoxYoutubeVideo song = listVideo.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_youtube, null);
            holder = new ViewHolder();
            holder.imvAvatar = (ImageView) convertView.findViewById(R.id.imv_avatar);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.imvSelected = (ImageView) convertView.findViewById(R.id.imv_selected);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvTitle.setText(song.getTitle());

        String thumbUrl = song.getThumb();
        // An empty thumb skips Picasso and sets the placeholder directly; on a recycled row this
        // also replaces the image left from the previous video.
        if (!thumbUrl.isEmpty()) {
            Picasso.get()
                    .load(thumbUrl)
                    .placeholder(R.drawable.bg_youtube_place_holder)
                    .error(R.drawable.bg_youtube_place_holder)
                    .into(holder.imvAvatar);
        } else {
            holder.imvAvatar.setImageResource(R.drawable.bg_youtube_place_holder);
        }
        // Reset first because a recycled row may still carry the mark from an earlier video; it is
        // turned on only if some queue entry has type 2 and an id2 equal to this videoId.
        holder.imvSelected.setVisibility(View.GONE);
        if(Global.playQueue != null && Global.playQueue.size() > 0){
            for (SongPlay songPlay : Global.playQueue){
                if(songPlay.getType() == 2 && songPlay.getId2().equals(song.getVideoId())){
                    holder.imvSelected.setVisibility(View.VISIBLE);
                }
            }
        }

        // Set again on every bind so the listener captures this position's song rather than the
        // one the recycled row held before; taps are ignored while no callback is set.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iYoutubeVideoAdapterCallBack != null) {
                    iYoutubeVideoAdapterCallBack.onClickVideo(song);
                }
            }
        });

        return convertView;
    }

    public void setiYoutubeVideoAdapterCallBack(IYoutubeVideoAdapterCallBack iYoutubeVideoAdapterCallBack) {
        this.iYoutubeVideoAdapterCallBack = iYoutubeVideoAdapterCallBack;
    }

    class ViewHolder {
        ImageView imvAvatar;
        TextView tvTitle;
        ImageView imvSelected;
    }

    public interface IYoutubeVideoAdapterCallBack {
        void onClickVideo(BoxYoutubeVideo boxYoutubeVideo);
    }
}
