package vn.os.karaoke.remote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.model.KaraRoom;

/**
 * Lists the karaoke boxes found on the Wi-Fi, one numbered row with name and IP per box. A tap on
 * a row passes its box to the listener.
 */
public class IpAdressAdapter extends BaseAdapter {
	private Context mContext;
	private List<KaraRoom> listDatas;
	onClickWifiItem mOnClickWifiItem;

	/**
	 * The list is kept by reference: the owner refills it and calls notifyDataSetChanged().
	 */
	public IpAdressAdapter(Context context, List<KaraRoom> objects) {
		this.mContext = context;
		this.listDatas = objects;
	}

	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final KaraRoom data = listDatas.get(position);
		ViewHolder mvHolder;
		if (convertView == null) {
			mvHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ip_address, null);
			mvHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			mvHolder.tvIp = (TextView) convertView.findViewById(R.id.tv_ip);
			convertView.setTag(mvHolder);
		} else {
			mvHolder = (ViewHolder) convertView.getTag();
		}
		// The position starts at 0, so the first row reads "1. name".
		mvHolder.tvName.setText(position + 1 + ". " + data.getName());
		mvHolder.tvIp.setText(data.getIp());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnClickWifiItem != null) {
					mOnClickWifiItem.onConnectWifi(data);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView tvName;
		TextView tvIp;
	}

	public void setOnClickWifiItem(onClickWifiItem onClickWifiItem) {
		this.mOnClickWifiItem = onClickWifiItem;
	}

	public interface onClickWifiItem {
		void onConnectWifi(KaraRoom item);
	}
}
