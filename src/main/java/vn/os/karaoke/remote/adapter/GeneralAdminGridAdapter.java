/*
 * Fills a grid with GeneralConfigItem cells, reusing recycled cell views through a holder. Each
 * bind sets the title, loads the item's icon resource when its id is non-zero, and attaches a
 * click handler that forwards the item. Items reach callers only through that handler, since
 * getItem yields null and getItemId yields 0 for every position.
 */
package vn.os.karaoke.remote.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.model.GeneralConfigItem;

/**
 * Grid of GeneralConfigItem cells, each showing a title and an optional icon. Taps pass the item
 * to the listener set through setOnIconClickListener.
 */
public class GeneralAdminGridAdapter extends BaseAdapter {

    private Context mContext;

    private ArrayList<GeneralConfigItem> items;

    public GeneralAdminGridAdapter(Context context, ArrayList<GeneralConfigItem> listData) {
        this.mContext = context;
        this.items = listData;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GeneralConfigItem data = items.get(position);
        ViewHolder mvHolder = null;
        if (convertView == null) {
            mvHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_general_admin_adapter,
                    null);
            mvHolder.tvTitle = (TextView) convertView
                    .findViewById(R.id.tv_title);
            mvHolder.imvIcon = (ImageView) convertView
                    .findViewById(R.id.imv_icon);
            convertView.setTag(mvHolder);

        } else {
            mvHolder = (ViewHolder) convertView.getTag();
        }

        mvHolder.tvTitle.setText(data.getTitle());
        
        // An icon id of 0 means no icon. INVISIBLE rather than GONE keeps the icon's layout space
        // in the cell.
        if (data.getIcon() != 0) {
        	Drawable iconDrawable = null;
        	// From Lollipop on, the theme-aware overload resolves themed attributes in the
        	// drawable against the context's theme; older levels use the single-argument form.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        		iconDrawable = mContext.getResources().getDrawable(data.getIcon(), mContext.getTheme());
    	    } else {
    	    	iconDrawable = mContext.getResources().getDrawable(data.getIcon());
    	    }
            // If no drawable comes back, the ImageView keeps whatever image the recycled cell last
            // showed.
            if (iconDrawable != null) {
                mvHolder.imvIcon.setImageDrawable(iconDrawable);
            }
            mvHolder.imvIcon.setVisibility(View.VISIBLE);
        } else {
            mvHolder.imvIcon.setVisibility(View.INVISIBLE);
        }


        // Replaced on each bind so a recycled cell forwards its current item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnIconClickListener != null) {
                    mOnIconClickListener.onIconClick(data);
                }

            }
        });

        return convertView;
    }

    private class ViewHolder {
        TextView tvTitle;
        ImageView imvIcon;
    }

    /**
     * Read at click time; taps are ignored while it is null.
     */
    private OnIconClickListener mOnIconClickListener;

    public void setOnIconClickListener(OnIconClickListener l) {
        mOnIconClickListener = l;
    }

    public interface OnIconClickListener {
        void onIconClick(GeneralConfigItem item);
    }
}
