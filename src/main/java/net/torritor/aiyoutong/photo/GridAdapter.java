/*
 * Grid of chosen photos read directly from the static Bimp.selectString, plus a trailing add cell.
 * It keeps no copy, so the owner must refresh it after the list changes; update asks for that
 * through a handler.
 */
package net.torritor.aiyoutong.photo;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.util.Bimp;

/**
 * 发布页面的已选图片网格：Bimp.selectString中的图片，最后一格(位置为size())是"添加"
 */
public class GridAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private int thumbSize;

	public GridAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// 80 dp in pixels; at density 2.0 that is 160.
		thumbSize = (int) (context.getResources().getDisplayMetrics().density * 80);
	}

	/**
	 * 给发布页面的handler发what=1的消息，由它刷新网格
	 */
	public void update(Handler handler) {
		handler.sendEmptyMessage(1);
	}

	@Override
	public int getCount() {
		// Three selected photos give four cells, with position 3 as the add cell.
		return Bimp.selectString.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no item, so it returns null.
		return position < Bimp.selectString.size() ? Bimp.selectString.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_photo_grid, parent, false);
		}
		// Both branches set the image, so a recycled cell never keeps a stale picture.
		ImageView image = (ImageView) convertView.findViewById(R.id.item_photo_grid_image);
		if (position == Bimp.selectString.size()) {
			// 添加按钮
			image.setImageResource(R.mipmap.photo_grid_add);
		} else {
			image.setImageBitmap(Bimp.getThumbnail(Bimp.selectString.get(position), thumbSize));
		}
		return convertView;
	}
}
