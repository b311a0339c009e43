/*
 * Generic base for the certification pickers: each row shows a name and a description, both taken
 * from the item by subclass-supplied name and info methods. The click listener is attached once
 * per created holder and reports the holder's layout position at tap time, so recycled rows need
 * no rebinding. Binding calls both abstract methods on the element at the given position.
 */
package net.torritor.aiyoutong.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.torritor.aiyoutong.R;

/**
 * 认证时选园所、选班级的列表：每行名称和说明两行文字
 */
public abstract class SelectAdapter<T> extends RecyclerView.Adapter<SelectAdapter.ViewHolder> {

	private List<T> mList;
	private MyItemClickListener mItemClickListener;

	/**
	 * Package-private, like name and info, so only subclasses in this package can create one.
	 */
	SelectAdapter(List<T> list) {
		this.mList = list;
	}

	/** 行的名称 */
	abstract String name(T item);

	/** 行的说明 */
	abstract String info(T item);

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_certification_list, parent, false));
		// Registered at creation rather than in onBindViewHolder; the final holder is captured so
		// its position is looked up when clicked.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					// 列表位置(含XRecyclerView的头)
					mItemClickListener.onItemClick(v, holder.getLayoutPosition());
				}
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.mName.setText(name(mList.get(position)));
		holder.mInfo.setText(info(mList.get(position)));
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

	public static class ViewHolder extends RecyclerView.ViewHolder {

		private TextView mName, mInfo;

		ViewHolder(View view) {
			super(view);
			mName = (TextView) view.findViewById(R.id.name);
			// The second line goes into the view with id address and shows whatever info returns.
			mInfo = (TextView) view.findViewById(R.id.address);
		}
	}
}
