/*
 * Photo picker that recursively lists JPEG and PNG files under the public Pictures and DCIM
 * folders in a three-column grid and lets the user tick them. On finish it writes the ticked paths
 * into the static Bimp.selectString and returns RESULT_OK. Scanning waits for the read-images
 * permission when it has to be requested, and paths already in Bimp.selectString start ticked.
 * mPaths holds the scanned files and mTicked the ticked subset, and every tick change redraws the
 * grid.
 */
package net.torritor.aiyoutong.photo;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.util.Bimp;

/**
 * 相册选图：列出图片目录和相机目录里的图片，可勾选多张，完成后把路径放入Bimp.selectString
 * EXTRA_MAX传1时只选一张(如菜品)
 */
public class SelectPhotoActivity extends Activity implements View.OnClickListener {

	/** 传1时只选一张 */
	public static final String EXTRA_MAX = "max";

	private BaseAdapter mAdapter;
	private List<String> mPaths = new ArrayList<String>();// 扫描到的图片
	private List<String> mTicked = new ArrayList<String>();// 勾选的图片
	/**
	 * Any value other than 1, including the default 0 when the extra is absent, allows several
	 * picks.
	 */
	private int max;
	private int itemSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_photo);
		max = getIntent().getIntExtra(EXTRA_MAX, 0);
		// For example, a 1080-pixel-wide screen gives 360-pixel square cells.
		itemSize = getResources().getDisplayMetrics().widthPixels / 3;// 每行三张
		findViewById(R.id.select_photo_back_linear).setOnClickListener(this);
		findViewById(R.id.select_photo_finish).setOnClickListener(this);
		GridView grid = (GridView) findViewById(R.id.select_photo_grid);
		mAdapter = new PhotoAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tick(mPaths.get(position));
			}
		});
		// 6.0以上要先申请读取图片的权限
		String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
		// From TIRAMISU on the app asks for READ_MEDIA_IMAGES, and before that
		// READ_EXTERNAL_STORAGE. Below M, or when the permission is already granted, the scan runs
		// at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { permission }, 1);
		} else {
			scan();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Scans whatever the outcome; directories that cannot be listed give null from listFiles
		// and are skipped.
		scan();
	}

	// 扫描图片目录和相机目录，勾上已选的图片
	private void scan() {
		scanDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		scanDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		// Only previously chosen paths that the scan found start ticked; the rest stay in
		// Bimp.selectString.
		for (String path : Bimp.selectString) {
			if (mPaths.contains(path)) {
				mTicked.add(path);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	private void scanDir(File dir) {
		File[] files = dir.listFiles();
		// listFiles returns null for a missing or unreadable directory.
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Lower-cased so .JPG and .Png match as well.
			String name = file.getName().toLowerCase();
			if (name.startsWith(".")) {
				continue;// 跳过缩略图目录
			}
			if (file.isDirectory()) {
				scanDir(file);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				mPaths.add(file.getAbsolutePath());
			}
		}
	}

	// 勾选或取消勾选，只选一张时换成新点的
	private void tick(String path) {
		if (mTicked.contains(path)) {
			mTicked.remove(path);
		} else {
			// With max 1, ticking B while A is ticked leaves only B, and tapping B again leaves
			// none.
			if (max == 1) {
				mTicked.clear();
			}
			mTicked.add(path);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_photo_back_linear:
			finish();
			break;
		case R.id.select_photo_finish:
			// 留下不在列表中的(如拍照的)，再加上勾选的；只选一张时只留勾选的
			if (max == 1 && !mTicked.isEmpty()) {
				// With max 1 and a tick, the list becomes just that photo.
				Bimp.selectString.clear();
			} else {
				// Otherwise scanned paths are dropped and unscanned ones kept: [A, X] with A
				// scanned, then ticks on A and B, gives [X, A, B]. With max 1 and nothing ticked,
				// only unscanned paths remain.
				Bimp.selectString.removeAll(mPaths);
			}
			Bimp.selectString.addAll(mTicked);
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Inner adapter over mPaths that reads mTicked to choose each cell's tick icon.
	 */
	class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return mPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_select_photo, parent, false);
				// The size is set only when a cell is first inflated, and reused cells keep it.
				convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
			}
			// Thumbnails are requested at cell size.
			String path = mPaths.get(position);
			((ImageView) convertView.findViewById(R.id.item_select_photo_image)).setImageBitmap(Bimp.getThumbnail(path, itemSize));
			((ImageView) convertView.findViewById(R.id.item_select_photo_tick)).setImageResource(mTicked.contains(path) ? R.mipmap.photo_tick_checked : R.mipmap.photo_tick_unchecked);
			return convertView;
		}
	}
}
