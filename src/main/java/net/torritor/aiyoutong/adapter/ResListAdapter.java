/*
 * Binds resource items to RecyclerView rows that show a title and an image loaded asynchronously
 * by Universal Image Loader, and forwards row taps to an optional listener. Image loading needs
 * the loader singleton to be initialised, which LoveBabyApp.onCreate does. Each ViewHolder is its
 * row's click handler and reads the adapter's listener when the row is tapped.
 */
package net.torritor.aiyoutong.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.info.ResItemBean;

/**
 * 资源列表适配器：图片和标题
 */
public class ResListAdapter extends RecyclerView.Adapter<ResListAdapter.ViewHolder> {

	private Context mContext;
	private List<ResItemBean> mList;
	private MyItemClickListener mItemClickListener;
	/**
	 * One shared options object: the same default picture appears while loading, for a null or
	 * empty URL and on failure, and results are cached in memory and on disk so scrolling back
	 * does not refetch them.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.res_default)
			.showImageForEmptyUri(R.mipmap.res_default)
			.showImageOnFail(R.mipmap.res_default)
			.cacheInMemory(true).cacheOnDisk(true).build();

	public ResListAdapter(Context context, List<ResItemBean> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_res_list, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		ResItemBean bean = mList.get(position);
		holder.mTitle.setText(bean.getTitle());
		// A recycled row shows the loading picture until this item's image arrives.
		ImageLoader.getInstance().displayImage(bean.getFtpimage(), holder.mImage, options);
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	public void setOnItemClickListener(MyItemClickListener listener) {
		mItemClickListener = listener;
	}

	public interface MyItemClickListener {
		void onItemClick(View view, int position);
	}

	/**
	 * Non-static so onClick reads the adapter's listener at tap time.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private ImageView mImage;
		private TextView mTitle;

		public ViewHolder(View view) {
			super(view);
			mImage = (ImageView) view.findViewById(R.id.item_res_img);
			mTitle = (TextView) view.findViewById(R.id.item_res_title);
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (mItemClickListener != null) {
				// 列表位置(含下拉刷新头)
				mItemClickListener.onItemClick(v, getLayoutPosition());
			}
		}
	}
}
