/*
 * Binds a list of dishes to item views that show each dish's name and picture. The public
 * constructor uses the grid item layout, and the package-private one takes another layout, as
 * MyDishListAdapter does for its rows. Any layout passed in must contain views with the ids
 * dish_name and item_main_recipe_img.
 */
package net.torritor.aiyoutong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.info.DishBean;

/**
 * 菜品格子：图片和菜名
 */
public class GridDishAdapter extends BaseAdapter {

	private Context context;
	private List<DishBean> list;
	private int layout;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.all_before_image_bg)
			.showImageForEmptyUri(R.mipmap.all_before_image_bg)
			.showImageOnFail(R.mipmap.all_before_image_bg)
			.cacheInMemory(true).cacheOnDisk(true).build();

	public GridDishAdapter(Context context, List<DishBean> list) {
		this(context, list, R.layout.item_main_recipe_layout);
	}

	// 同样的内容换一种每项的布局
	GridDishAdapter(Context context, List<DishBean> list, int layout) {
		this.context = context;
		this.list = list;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated once and then reused; name and image are set on every call, so a
		// reused row shows the current dish.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		DishBean dish = list.get(position);
		((TextView) convertView.findViewById(R.id.dish_name)).setText(dish.getName());
		// A dish without a picture URL shows the placeholder.
		ImageLoader.getInstance().displayImage(dish.getFtpimage(),
				(ImageView) convertView.findViewById(R.id.item_main_recipe_img), options);
		return convertView;
	}
}
