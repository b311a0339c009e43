/*
 * Feeds a grid of the pictures attached to one class circle post, building each cell as a plain
 * ImageView in code. Images load through the shared ImageLoader, with one placeholder for loading,
 * missing URL and failure, and are cached in memory and on disk.
 */
package net.torritor.aiyoutong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.info.CirclePicBean;

/**
 * 班级圈说说的图片网格
 */
public class ClassCircleGridAdapter extends BaseAdapter {

	private Context context;
	private List<CirclePicBean> mList;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.all_before_image_bg)
			.showImageForEmptyUri(R.mipmap.all_before_image_bg)
			.showImageOnFail(R.mipmap.all_before_image_bg)
			.cacheInMemory(true).cacheOnDisk(true).build();

	public ClassCircleGridAdapter(Context context, List<CirclePicBean> list) {
		this.context = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		// A new cell is built only when there is none to reuse; a reused cell keeps the size and
		// scale type set here.
		if (image == null) {
			image = new ImageView(context);
			// Height is 90 dp converted to pixels, for example 270 px at density 3.0, while the
			// width fills the column.
			int size = (int) (context.getResources().getDisplayMetrics().density * 90);
			image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Runs for new and reused cells alike, so a reused cell gets the new picture.
		ImageLoader.getInstance().displayImage(mList.get(position).getFtpimage(), image, options);
		return image;
	}
}
