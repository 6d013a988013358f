/*
 * Lists Singer entries with their names and photos. Universal Image Loader fetches the photos over
 * HTTP from a host whose address comes from the App singleton. On each bind the adapter builds
 * display options, initializes the shared ImageLoader with a configuration sized to the device's
 * memory class, then requests the URL built by getUrl. When no address is known the URL is null,
 * and the default singer drawable is shown, just as while loading or on failure.
 */
package vn.os.karaoke.remote.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.util.ArrayList;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.main.App;
import vn.os.karaoke.remote.main.Constant;
import vn.os.karaoke.remote.model.Singer;

public class ListSingerAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Singer> listSinger = new ArrayList<Singer>();

	public ListSingerAdapter(Context context, ArrayList<Singer> listSinger) {
		this.listSinger = listSinger;
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return listSinger.size();
	}

	@Override
	public Object getItem(int position) {
		return listSinger.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Singer singer = listSinger.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_singer, null);
			holder = new ViewHolder();
			holder.tvSingerName = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.ivSinger = (ImageView) convertView
					.findViewById(R.id.iv_singer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvSingerName.setText(singer.getName());
		// RGB_565 uses half the bitmap memory of ARGB_8888 and drops alpha. EXACTLY decodes the
		// image down to the target view's size.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.bg_default_singer)
		.showImageForEmptyUri(R.drawable.bg_default_singer)
		.showImageOnFail(R.drawable.bg_default_singer)
		.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY).build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton. The library applies only the first init call
		// and ignores later ones, so this configuration takes effect once.
		imageLoader.init(getConfig(context));
		imageLoader.displayImage(getUrl(singer), holder.ivSinger, options);
		
		return convertView;
	}

	class ViewHolder {
		TextView tvSingerName;
		ImageView ivSinger;
	}

	private ImageLoaderConfiguration getConfig(Context mContext) {
		StorageUtils.getCacheDirectory(mContext);
		int memoryCacheSize;
		// The memory cache is one eighth of the app's memory class, in megabytes. For example, a
		// class of 64 gives 8 MB, and integer division makes a class of 100 give 12 MB.
		if (Build.VERSION.SDK_INT >= 5) {

			ActivityManager am = ((ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE));
			int memoryClass = am.getMemoryClass();
			memoryCacheSize = ((memoryClass / 8) * 1024 * 1024);
		} else {
			// Fixed 2 MB fallback for API levels below 5.
			memoryCacheSize = 2 * 1024 * 1024;
		}

		return new ImageLoaderConfiguration.Builder(
				mContext)
				.threadPoolSize(5)
				.memoryCache(new WeakMemoryCache())
				.memoryCacheSize(memoryCacheSize).build();
	}

	public static String getUrl(Singer singer) {
		String urlStr = null;
		if (App.getInstance().getIp() != null && App.getInstance().getIp().length() > 0) {
			String strId = String.valueOf(singer.getLocationId() * 1000000 + singer.getId());
			String hostName = App.getInstance().getIp();
			if (Constant.HOST_PORT_SINGER_IMAGE > 0 && Constant.HOST_PORT_SINGER_IMAGE != 80) {
				urlStr = "http://" + hostName + ":" + Constant.HOST_PORT_SINGER_IMAGE + "/singer/" + strId + ".jpg";
			} else {
				urlStr = "http://" + hostName + "/singer/" + strId + ".jpg";
			}
		}
		return urlStr;
	}
}
