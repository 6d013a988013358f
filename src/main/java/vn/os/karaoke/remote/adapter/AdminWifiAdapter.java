/*
 * Renders a list of WifiAdmin networks, each row numbered from 1 and showing the SSID, a status
 * text and a signal icon. The first matching condition among connected, saved, open and secured
 * sets the status. That same choice picks one of three icon families, and signal quality divided
 * by 25 picks the level within it. Tapping anywhere on a row passes its WifiAdmin to the click
 * listener, which is read at click time and ignored while unset.
 */
package vn.os.karaoke.remote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.model.WifiAdmin;

public class AdminWifiAdapter extends BaseAdapter {

    private static final String TAG = AdminWifiAdapter.class.getSimpleName();

    private Context mContext;

    private List<WifiAdmin> listData;

    /**
     * The list is kept by reference, so changes made to it show up once the caller notifies the
     * adapter.
     */
    public AdminWifiAdapter(Context context, List<WifiAdmin> objects) {
        this.mContext = context;
        this.listData = objects;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final WifiAdmin data = listData.get(position);
        ViewHolder mvHolder = null;
        if (convertView == null) {
            mvHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_admin_wifi,
                    null);

            mvHolder.tvName = (TextView) convertView
                    .findViewById(R.id.tv_wifi_name);
            mvHolder.tvSecurity = (TextView) convertView
                    .findViewById(R.id.tv_wifi_state);
            mvHolder.imvSignalStrength=(ImageView) convertView.findViewById(R.id.imv_wifi_state);


            convertView.setTag(mvHolder);

        } else {
            mvHolder = (ViewHolder) convertView.getTag();
        }

        // state priority: connected, saved, open, secured; signal quality is mapped to 4 icon levels
        mvHolder.tvName.setText((position + 1) + ". " + data.getSsid());
        // Only a value of exactly 1 counts as connected, and likewise for saved; any other value
        // falls through to the next test.
        if (data.getConnected() == 1) {
            //connected
            mvHolder.tvSecurity.setText(mContext.getString(R.string.connected));
            // Integer division turns quality into a level. For example, 60 / 25 = 2 picks the
            // third icon, and 100 / 25 = 4 falls to the default, the strongest icon.
            showIconConnectedWifi(mvHolder.imvSignalStrength, data.getSignal_quality() / 25);
        } else if (data.getSaved() == 1) {
            //saved wifi
            mvHolder.tvSecurity.setText(mContext.getString(R.string.wifi_state_saved));
            // Saved networks share the locked icon set with secured ones, so only the status text
            // tells them apart.
            showIconPrivateWifi(mvHolder.imvSignalStrength, data.getSignal_quality() / 25);
        } else if (data.getEncryption() == 0) {
            // An encryption value of 0 is treated as open; any other value reaches the secured
            // branch.
            mvHolder.tvSecurity.setText(mContext.getString(R.string.wifi_state_open));
            showIconOpenWifi(mvHolder.imvSignalStrength, data.getSignal_quality() / 25);
        } else {
            mvHolder.tvSecurity.setText(mContext.getString(R.string.wifi_state_secure));
            showIconPrivateWifi(mvHolder.imvSignalStrength, data.getSignal_quality() / 25);
        }

        // Attached to the whole row and replaced on each bind, so a recycled row reports the
        // network at its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnWifiClickListener != null) {
                    mOnWifiClickListener.OnWifiClick(data);
                }
            }
        });

        return convertView;
    }

    /**
     * Levels 0 to 3 pick icons 1 to 4. Any other value, such as 4 from a quality of 100, shows the
     * level 4 icon.
     */
    private void showIconConnectedWifi(ImageView imvSignalStrength, int value) {
        switch (value) {
            case 0: {
                imvSignalStrength.setBackgroundResource(R.drawable.ic_signal_connected_1);
            }
            break;
            case 1: {
                imvSignalStrength.setBackgroundResource(R.drawable.ic_signal_connected_2);
            }
            break;
            case 2: {
                imvSignalStrength.setBackgroundResource(R.drawable.ic_signal_connected_3);
            }
            break;
            case 3: {
                imvSignalStrength.setBackgroundResource(R.drawable.ic_signal_connected_4);
            }
            break;
            default: {
                imvSignalStrength.setBackgroundResource(R.drawable.ic_signal_connected_4);
            }
        }
    }

    /**
     * Same level-to-icon mapping with the locked icons; used for both saved and secured networks.
     */
    private void showIconPrivateWifi(ImageView imvSignalStrength, int value) {
        switch (value) {
            case 0: {
                imvSignalStrength.setBackgroundResource(R.drawable.ic_signal_locked_1);
            }
            break;
            case 1: {
                imvSignalStrength.setBackgroundResource(R.drawable.ic_signal_locked_2);
            }
            break;
            case 2: {
                imvSignalStrength.setBackgroundResource(R.drawable.ic_signal_locked_3);
            }
            break;
            case 3: {
                imvSignalStrength.setBackgroundResource(R.drawable.ic_signal_locked_4);
            }
            break;
            default: {
                imvSignalStrength.setBackgroundResource(R.drawable.ic_signal_locked_4);
            }
        }
    }

    /**
     * Same level-to-icon mapping with the open icons; used only for unencrypted networks that are
     * neither connected nor saved.
     */
    private void showIconOpenWifi(ImageView imvSignalStrength, int value) {
        switch (value) {
            case 0: {
                imvSignalStrength.setBackgroundResource(R.drawable.ic_signal_open_1);
            }
            break;
            case 1: {
                imvSignalStrength.setBackgroundResource(R.drawable.ic_signal_open_2);
            }
            break;
            case 2: {
                imvSignalStrength.setBackgroundResource(R.drawable.ic_signal_open_3);
            }
            break;
            case 3: {
                imvSignalStrength.setBackgroundResource(R.drawable.ic_signal_open_4);
            }
            break;
            default: {
                imvSignalStrength.setBackgroundResource(R.drawable.ic_signal_open_4);
            }
        }
    }

    private class ViewHolder {
        TextView tvName;
        TextView tvSecurity;
        ImageView imvSignalStrength;
    }

    /**
     * Null until setOnWifiClickListener is called.
     */
    OnWifiClickListener mOnWifiClickListener;

    public void setOnWifiClickListener(OnWifiClickListener l) {
        mOnWifiClickListener = l;
    }

    public interface OnWifiClickListener {
        void OnWifiClick(WifiAdmin wifi);
    }
}
