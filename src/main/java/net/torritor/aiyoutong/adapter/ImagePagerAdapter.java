/*
 * Supplies the home page ad images, one ImageView each, with an option to present the list as
 * endless. With the loop on and at least one ad, the count becomes Integer.MAX_VALUE. Each
 * position then wraps onto the list by modulo in getItem.
 */
package net.torritor.aiyoutong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.info.AdInfo;

/**
 * 首页广告轮播适配器，可无限循环
 */
public class ImagePagerAdapter extends BaseAdapter {

	private Context mContext;
	private List<AdInfo> mList;
	private boolean isInfiniteLoop;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.res_default)
			.showImageForEmptyUri(R.mipmap.res_default)
			.showImageOnFail(R.mipmap.res_default)
			.cacheInMemory(true).cacheOnDisk(true).build();

	public ImagePagerAdapter(Context context, List<AdInfo> list) {
		this.mContext = context;
		this.mList = list;
	}

	/**
	 * Returns this so it can be chained after the constructor.
	 */
	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	@Override
	public int getCount() {
		// An empty list keeps a count of 0 even with the loop on, so paging never reaches the
		// modulo in getItem with a size of zero.
		return isInfiniteLoop && !mList.isEmpty() ? Integer.MAX_VALUE : mList.size();
	}

	@Override
	public AdInfo getItem(int position) {
		// Example: with 3 ads, position 7 shows ad 1; when the loop is off, positions stay below
		// the size and map to themselves.
		return mList.get(position % mList.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = convertView == null ? new ImageView(mContext) : (ImageView) convertView;
		// Set on reused views too, not only on new ones.
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		AdInfo ad = getItem(position);
		ImageLoader.getInstance().displayImage(ad.getFtpimage(), image, options);
		return image;
	}
}
