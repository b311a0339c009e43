/*
 * Binds a list of notice beans to RecyclerView rows that show title, publisher and publish date,
 * and reports row taps to an optional listener. Each ViewHolder is its own row's click handler and
 * reads the adapter's listener at tap time, so a listener set after binding still receives clicks.
 * Fields are protected so NoticeManagerAdapter and NoticeSchoolAdapter reuse the same list and
 * listener.
 */
package net.torritor.aiyoutong.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.info.NoticeBean;

/**
 * 公告列表适配器：标题、发布人、时间
 */
public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.ViewHolder> {

	protected Context mContext;
	/**
	 * The adapter keeps the caller's list reference, so a caller that changes the list must notify
	 * the adapter.
	 */
	protected List<NoticeBean> mList;
	protected MyItemClickListener mItemClickListener;

	public NoticeAdapter(Context context, List<NoticeBean> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating with attachToRoot false lets RecyclerView attach the row itself while the
		// parent still supplies layout params.
		return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_notice, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		NoticeBean bean = mList.get(position);
		holder.mTitle.setText(bean.getTitle());
		holder.mName.setText(bean.getRealName());
		holder.mTime.setText(bean.getPublishDate());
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
	 * Non-static so onClick can read the adapter's current listener.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		TextView mTitle;
		TextView mName;
		TextView mTime;

		public ViewHolder(View view) {
			super(view);
			mTitle = (TextView) view.findViewById(R.id.item_notice_title);
			mName = (TextView) view.findViewById(R.id.item_notice_name);
			mTime = (TextView) view.findViewById(R.id.item_notice_time);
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
