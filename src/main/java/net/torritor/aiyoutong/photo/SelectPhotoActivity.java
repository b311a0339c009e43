package net.torritor.aiyoutong.photo;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.util.Bimp;

/**
 * 相册选图：列出手机里的图片，可勾选多张，完成后把路径放入Bimp.selectString
 * 可用EXTRA_MAX限制已选图片总数(如菜品只要一张图传1)，不传则不限
 */
public class SelectPhotoActivity extends Activity implements View.OnClickListener {

	/** 已选图片最多几张(int)，0或不传为不限 */
	public static final String EXTRA_MAX = "max";

	private static final int REQUEST_PERMISSION = 1;
	private static final int COLUMNS = 3;
	private static final int MAX_DEPTH = 6;// 扫描目录的最大层数

	private GridView mGrid;
	private TextView mFinish;
	private TextView mEmpty;
	private PhotoAdapter mAdapter;
	private List<File> mPhotos = new ArrayList<File>();// 扫描到的图片
	private List<String> mTicked = new ArrayList<String>();// 勾选的图片
	private List<String> mOutside = new ArrayList<String>();// 已选但不在列表中的图片(如拍照的)
	private int max;
	private int itemSize;
	private LruCache<String, Bitmap> mCache;
	private ExecutorService mExecutor = Executors.newFixedThreadPool(2);
	private boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_photo);
		max = getIntent().getIntExtra(EXTRA_MAX, 0);
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		initView();
		if (needPermission()) {
			requestPermissions(permissions(), REQUEST_PERMISSION);
		} else {
			scan();
		}
	}

	private void initView() {
		findViewById(R.id.select_photo_back_linear).setOnClickListener(this);
		mFinish = (TextView) findViewById(R.id.select_photo_finish);
		mFinish.setOnClickListener(this);
		mEmpty = (TextView) findViewById(R.id.select_photo_empty);
		mGrid = (GridView) findViewById(R.id.select_photo_grid);
		int spacing = getResources().getDimensionPixelSize(R.dimen.photo_grid_spacing);
		itemSize = (getResources().getDisplayMetrics().widthPixels - spacing * (COLUMNS - 1)) / COLUMNS;
		mGrid.setNumColumns(COLUMNS);
		mAdapter = new PhotoAdapter();
		mGrid.setAdapter(mAdapter);
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tick(mPhotos.get(position).getAbsolutePath());
			}
		});
		mEmpty.setText(R.string.photo_loading);
		mEmpty.setVisibility(View.VISIBLE);
		updateFinish();
	}

	// 6.0以上要先申请读取图片的权限
	private boolean needPermission() {
		if (Build.VERSION.SDK_INT < 23) {
			return false;
		}
		for (String permission : permissions()) {
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		}
		return false;
	}

	private String[] permissions() {
		if (Build.VERSION.SDK_INT >= 33) {
			return new String[] { "android.permission.READ_MEDIA_IMAGES" };
		}
		return new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_PERMISSION) {
			return;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, R.string.photo_no_permission, Toast.LENGTH_SHORT).show();
				break;
			}
		}
		scan();
	}

	// 在子线程扫描图片目录和相机目录
	private void scan() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<File> files = new ArrayList<File>();
				Set<String> seen = new HashSet<String>();
				scanDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files, seen, 0);
				scanDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files, seen, 0);
				// 新的在前
				final Map<File, Long> times = new HashMap<File, Long>();
				for (File file : files) {
					times.put(file, file.lastModified());
				}
				Collections.sort(files, new Comparator<File>() {
					@Override
					public int compare(File a, File b) {
						long ta = times.get(a);
						long tb = times.get(b);
						return ta < tb ? 1 : (ta > tb ? -1 : 0);
					}
				});
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (destroyed) {
							return;
						}
						showPhotos(files);
					}
				});
			}
		}).start();
	}

	private static void scanDir(File dir, List<File> files, Set<String> seen, int depth) {
		if (dir == null || depth > MAX_DEPTH) {
			return;
		}
		File[] list = dir.listFiles();
		if (list == null) {
			return;
		}
		for (File file : list) {
			String name = file.getName();
			if (name.startsWith(".")) {
				continue;// 跳过隐藏文件和缩略图目录
			}
			if (file.isDirectory()) {
				scanDir(file, files, seen, depth + 1);
			} else if (isImage(name) && file.length() > 0 && seen.add(file.getAbsolutePath())) {
				files.add(file);
			}
		}
	}

	private static boolean isImage(String name) {
		String lower = name.toLowerCase();
		return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png");
	}

	// 显示扫描结果，并勾上已选的图片
	private void showPhotos(List<File> files) {
		mPhotos.clear();
		mPhotos.addAll(files);
		Set<String> paths = new HashSet<String>();
		for (File file : files) {
			paths.add(file.getAbsolutePath());
		}
		mTicked.clear();
		mOutside.clear();
		for (String path : Bimp.selectString) {
			if (paths.contains(path)) {
				if (!mTicked.contains(path)) {
					mTicked.add(path);
				}
			} else {
				mOutside.add(path);
			}
		}
		if (mPhotos.isEmpty()) {
			mEmpty.setText(R.string.photo_empty);
			mEmpty.setVisibility(View.VISIBLE);
		} else {
			mEmpty.setVisibility(View.GONE);
		}
		mAdapter.notifyDataSetChanged();
		updateFinish();
	}

	// 勾选或取消勾选
	private void tick(String path) {
		if (mTicked.contains(path)) {
			mTicked.remove(path);
		} else if (max == 1) {
			// 只要一张时直接换成新点的
			mTicked.clear();
			mTicked.add(path);
		} else {
			mTicked.add(path);
		}
		mAdapter.notifyDataSetChanged();
		updateFinish();
	}

	// 已选总数
	private int selectedCount() {
		if (max == 1 && !mTicked.isEmpty()) {
			return 1;
		}
		return mOutside.size() + mTicked.size();
	}

	private void updateFinish() {
		int count = selectedCount();
		if (count == 0) {
			mFinish.setText(R.string.photo_finish);
		} else {
			mFinish.setText(getString(R.string.photo_finish_count, count));
		}
	}

	// 确定：把勾选结果放入Bimp.selectString
	private void finishSelect() {
		List<String> result = new ArrayList<String>();
		if (max == 1 && !mTicked.isEmpty()) {
			result.add(mTicked.get(0));
		} else {
			// 保留原来的顺序，新勾的放在后面
			for (String path : Bimp.selectString) {
				if ((mOutside.contains(path) || mTicked.contains(path)) && !result.contains(path)) {
					result.add(path);
				}
			}
			for (String path : mTicked) {
				if (!result.contains(path)) {
					result.add(path);
				}
			}
		}
		Bimp.selectString.clear();
		Bimp.selectString.addAll(result);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_photo_back_linear:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.select_photo_finish:
			finishSelect();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		mExecutor.shutdownNow();
		mCache.evictAll();
	}

	// 在子线程读取缩略图，读好后若格子还显示这张图就设置上去
	private void loadThumb(final String path, final ImageView imageView) {
		Bitmap bitmap = mCache.get(path);
		imageView.setTag(path);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageDrawable(null);
		if (mExecutor.isShutdown()) {
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (!path.equals(imageView.getTag())) {
					return;// 格子已被复用
				}
				final Bitmap thumb = Bimp.getThumbnail(path, itemSize);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (destroyed || thumb == null) {
							return;
						}
						mCache.put(path, thumb);
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(thumb);
						}
					}
				});
			}
		});
	}

	class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPhotos.size();
		}

		@Override
		public Object getItem(int position) {
			return mPhotos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_select_photo, parent, false);
				convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_select_photo_image);
				holder.tick = (ImageView) convertView.findViewById(R.id.item_select_photo_tick);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String path = mPhotos.get(position).getAbsolutePath();
			loadThumb(path, holder.image);
			holder.tick.setImageResource(mTicked.contains(path) ? R.mipmap.photo_tick_checked : R.mipmap.photo_tick_unchecked);
			return convertView;
		}
	}

	static class ViewHolder {
		ImageView image;
		ImageView tick;
	}
}
