/*
 * Lists scanned Wi-Fi networks as numbered rows, each with a security or connection-state label
 * and a signal icon from the open, locked or connected sets. For each row, getView looks up a
 * saved WifiConfiguration for the scan result. With none, or when the network is neither marked
 * CURRENT nor matched by the active connection's SSID and BSSID, the row shows its security text
 * and an open or locked icon. The current network instead shows the supplicant's detailed state,
 * and when connected it also sends an "ip_changed" event through XUtil if a network connection
 * exists.
 */
package vn.os.karaoke.remote.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.model.WifiObject;
import vn.os.karaoke.remote.scan.wifi.Wifi;
import vn.os.karaoke.remote.vn.sm.lib.XUtil;

public class WifiAdapter extends ArrayAdapter<WifiObject> {
    private Context mContext;
    private WifiManager wifiManager;
    /**
     * The same list handed to ArrayAdapter, read directly by position in getView.
     */
    private List<WifiObject> listDatas;
    private Typeface mFont;
    private Typeface mFontText;
    private int mCornerRadius;
    private int mMargin;
    OnWifiClickListener mOnWifiClickListener;
    /**
     * getView inflates item_wifi_adapter itself, so resource only reaches the superclass.
     */
    public WifiAdapter(Context context, int resource, List<WifiObject> objects) {
        super(context, resource, objects);
        this.mContext = context;
        this.listDatas = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final WifiObject data = listDatas.get(position);
        ViewHolder mvHolder;
        if(convertView == null) {
            mvHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_wifi_adapter, null);
            mvHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            mvHolder.tvSecurity = (TextView) convertView.findViewById(R.id.tv_security);
            mvHolder.imvSignalStrength = (ImageView) convertView.findViewById(R.id.imv_singal_strength);
            convertView.setTag(mvHolder);
        } else {
            mvHolder = (ViewHolder)convertView.getTag();
        }
        // Black is restored first because the connected branch recolours the name, and a recycled
        // row would otherwise keep that colour.
        mvHolder.tvName.setTextColor(Color.BLACK);
        String security = Wifi.ConfigSec.getScanResultSecurity(data.getScanResult());
        WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
        // The saved configuration is looked up from the scan result together with its computed
        // security type; a null result is shown like an unsaved network.
        WifiConfiguration config = Wifi.getWifiConfiguration(wifiManager, data.getScanResult(), security);

        if(config != null)
        {

            // A network counts as current if either its saved configuration is marked CURRENT or
            // the live connection info names the same SSID and BSSID.
            boolean isCurrentNetworkConfigurationStatus = config.status == WifiConfiguration.Status.CURRENT;

            WifiInfo info = wifiManager.getConnectionInfo();

            String ssid = info.getSSID();
            // getSSID can return the name wrapped in double quotes, so both forms are compared: a
            // scan SSID of Home matches Home or the quoted "Home".
            boolean isEqualSSID = ssid.equals(data.getScanResult().SSID) || ssid.equals("\"" + data.getScanResult().SSID + "\"");

            // The BSSID must also match, so two access points sharing one SSID are told apart.
            boolean isCurrentNetworkWifiInfo = (info != null && isEqualSSID && TextUtils.equals(info.getBSSID(), data.getScanResult().BSSID));

            if(!isCurrentNetworkConfigurationStatus && !isCurrentNetworkWifiInfo) {
                mvHolder.tvSecurity.setText(""+data.getSecurity());
                int signalStrength = data.getSignalStrength();
                // The icon set is chosen by comparing the security label with the wifi_state_open
                // string.
                if(data.getSecurity().equals(mContext.getString(R.string.wifi_state_open))) {
                    showIconOpenWifi(mvHolder.imvSignalStrength, signalStrength);
                } else {
                    showIconPrivateWifi(mvHolder.imvSignalStrength, signalStrength);
                }
            } else {

                final SupplicantState s = wifiManager.getConnectionInfo().getSupplicantState();
                // The detailed state comes from the supplicant state of the active connection, not
                // from this scan result.
                final NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(s);

                // CONNECTED and OBTAINING_IPADDR both count as connected. Because this branch runs
                // on every bind of that row, the ip_changed event can be sent many times while
                // scrolling or refreshing.
                if(state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {

                    mvHolder.tvSecurity.setText(mContext.getString(R.string.wifi_state_connected));
                    if(XUtil.hasNetworkConnection(mContext)) {
                        XUtil.sendEvent(mContext, "ip_changed");
                    }
                    mvHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.text_wifi_name));
                    int signalStrength = data.getSignalStrength();
                    showIconConnectedWifi(mvHolder.imvSignalStrength, signalStrength);
                } else if(state == NetworkInfo.DetailedState.CONNECTING) {
                    mvHolder.tvSecurity.setText(mContext.getString(R.string.connecting));
                } else if(state == NetworkInfo.DetailedState.DISCONNECTED) {
                    mvHolder.tvSecurity.setText(mContext.getString(R.string.wifi_state_auth_wrong));
                } else if(state == NetworkInfo.DetailedState.AUTHENTICATING) {
                    mvHolder.tvSecurity.setText(mContext.getString(R.string.wifi_state_auth));
                }
            }

        } else {
            mvHolder.tvSecurity.setText(""+data.getSecurity());
            int signalStrength = data.getSignalStrength();
            if (data.getSecurity().equals(mContext.getString(R.string.wifi_state_open))) {
                showIconOpenWifi(mvHolder.imvSignalStrength, signalStrength);
            } else {
                showIconPrivateWifi(mvHolder.imvSignalStrength, signalStrength);
            }
        }
        // Rows are numbered from 1: position 0 shows "1. " before the network name.
        mvHolder.tvName.setText(position+1+". " + data.getName());
        // The handler is rebuilt on each bind so it captures this row's WifiObject; the listener
        // field is read on tap, so it may be set later.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnWifiClickListener != null)
                    mOnWifiClickListener.OnWifiClick(data);
            }
        });
        return convertView;
    }

    /**
     * Maps signal levels 0 to 3 to connected icons 1 to 4; any other level leaves the current
     * background, which on a recycled row belongs to an earlier network.
     */
    private void showIconConnectedWifi(ImageView imvSignalStrength, int signalStrength) {
        switch (signalStrength) {
            case 0:
                imvSignalStrength.setBackgroundResource(R.drawable.ic_signal_connected_1);
                break;
            case 1:
                imvSignalStrength.setBackgroundResource(R.drawable.ic_signal_connected_2);
                break;
            case 2:
                imvSignalStrength.setBackgroundResource(R.drawable.ic_signal_connected_3);
                break;
            case 3:
                imvSignalStrength.setBackgroundResource(R.drawable.ic_signal_connected_4);
                break;
        }
    }

    /**
     * Same 0-to-3 mapping onto the locked icon set, used when the label is not the open string.
     */
    private void showIconPrivateWifi(ImageView imvSignalStrength, int signalStrength) {
        switch (signalStrength) {
            case 0:
                imvSignalStrength.setBackgroundResource(R.drawable.ic_signal_locked_1);
                break;
            case 1:
                imvSignalStrength.setBackgroundResource(R.drawable.ic_signal_locked_2);
                break;
            case 2:
                imvSignalStrength.setBackgroundResource(R.drawable.ic_signal_locked_3);
                break;
            case 3:
                imvSignalStrength.setBackgroundResource(R.drawable.ic_signal_locked_4);
                break;
        }
    }

    /**
     * Same mapping onto the open icon set.
     */
    private void showIconOpenWifi(ImageView imvSignalStrength, int signalStrength) {
        switch (signalStrength) {
            case 0:
                imvSignalStrength.setBackgroundResource(R.drawable.ic_signal_open_1);
                break;
            case 1:
                imvSignalStrength.setBackgroundResource(R.drawable.ic_signal_open_2);
                break;
            case 2:
                imvSignalStrength.setBackgroundResource(R.drawable.ic_signal_open_3);
                break;
            case 3:
                imvSignalStrength.setBackgroundResource(R.drawable.ic_signal_open_4);
                break;
        }
    }

    private class ViewHolder{
        TextView tvName;
        TextView tvSecurity;
        ImageView imvSignalStrength;
    }
    public void setOnWifiClickListener(OnWifiClickListener onWifiClickListener) {
        this.mOnWifiClickListener = onWifiClickListener;
    }
    public interface OnWifiClickListener {
        public void OnWifiClick(WifiObject wifiObject);
    }
}
