package net.torritor.aiyoutong.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.util.Bimp;

/**
 * 发布页面的已选图片网格：Bimp.selectString中的图片，最后一格(位置为size())是"添加"
 */
public class GridAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Handler handler;// 发布页面的handler，缩略图读好后发what=1
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private Map<String, Bitmap> thumbs = new HashMap<String, Bitmap>();// 已读好的缩略图
	private Set<String> failed = new HashSet<String>();// 读取失败的路径，不再重复读取
	private boolean loading = false;
	private boolean pending = false;
	private int thumbSize;

	public GridAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		thumbSize = (int) (context.getResources().getDisplayMetrics().density * 80);
	}

	/**
	 * 设置刷新用的handler并开始读取缩略图，读好后给handler发what=1的消息
	 */
	public void update(Handler handler) {
		this.handler = handler;
		loading();
	}

	@Override
	public int getCount() {
		return Bimp.selectString.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < Bimp.selectString.size() ? Bimp.selectString.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_photo_grid, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.item_photo_grid_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position == Bimp.selectString.size()) {
			// 添加按钮
			holder.image.setImageResource(R.mipmap.photo_grid_add);
		} else {
			String path = Bimp.selectString.get(position);
			Bitmap bitmap = thumbs.get(path);
			if (bitmap != null) {
				holder.image.setImageBitmap(bitmap);
			} else {
				holder.image.setImageDrawable(null);
				if (!failed.contains(path)) {
					loading();
				}
			}
		}
		return convertView;
	}

	// 在子线程读取还没有缩略图的已选图片
	private void loading() {
		if (loading) {
			pending = true;
			return;
		}
		final List<String> paths = new ArrayList<String>();
		for (String path : Bimp.selectString) {
			if (!thumbs.containsKey(path) && !failed.contains(path) && !paths.contains(path)) {
				paths.add(path);
			}
		}
		if (paths.isEmpty()) {
			return;
		}
		loading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Map<String, Bitmap> result = new HashMap<String, Bitmap>();
				for (String path : paths) {
					result.put(path, Bimp.getThumbnail(path, thumbSize));
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						for (Map.Entry<String, Bitmap> entry : result.entrySet()) {
							if (entry.getValue() != null) {
								thumbs.put(entry.getKey(), entry.getValue());
							} else {
								failed.add(entry.getKey());
							}
						}
						// 去掉已删除图片的缩略图和失败记录
						Iterator<String> it = thumbs.keySet().iterator();
						while (it.hasNext()) {
							if (!Bimp.selectString.contains(it.next())) {
								it.remove();
							}
						}
						failed.retainAll(Bimp.selectString);
						loading = false;
						if (handler != null) {
							handler.sendEmptyMessage(1);
						} else {
							notifyDataSetChanged();
						}
						if (pending) {
							pending = false;
							loading();
						}
					}
				});
			}
		}).start();
	}

	static class ViewHolder {
		ImageView image;
	}
}
