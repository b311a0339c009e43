/*
 * Adds per-row pin and delete buttons to the notice list and uses its own row layout. Binding
 * first fills the shared title, publisher and time views through the parent. It then labels the
 * pin button from the notice's pin date and wires both buttons to the wider listener interface,
 * passing the bean and the row's current layout position.
 */
package net.torritor.aiyoutong.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.info.NoticeBean;

/**
 * 公告管理列表适配器：公告行加置顶/取消置顶、删除按钮
 */
public class NoticeManagerAdapter extends NoticeAdapter {

	public NoticeManagerAdapter(Context context, List<NoticeBean> list) {
		super(context, list);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_notice_manager, parent, false));
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		final NoticeBean bean = mList.get(position);
		TextView top = (TextView) holder.itemView.findViewById(R.id.item_notice_manager_top);
		// A null or empty pin date counts as unpinned, so the button offers pinning; any other
		// value offers unpinning.
		top.setText(TextUtils.isEmpty(bean.getToTopDate()) ? R.string.notice_manager_top : R.string.notice_manager_top_not);
		// Handlers are replaced on every bind, so a recycled row reports the bean it now shows.
		top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MyItemClickListener) mItemClickListener).onTopChange(bean, holder.getLayoutPosition());
			}
		});
		holder.itemView.findViewById(R.id.item_notice_manager_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MyItemClickListener) mItemClickListener).onItemDelete(bean, holder.getLayoutPosition());
			}
		});
	}

	/**
	 * Button clicks cast the registered listener to this interface, so the listener passed to
	 * setOnItemClickListener must implement it.
	 */
	public interface MyItemClickListener extends NoticeAdapter.MyItemClickListener {
		void onItemDelete(NoticeBean bean, int position);

		void onTopChange(NoticeBean bean, int position);
	}
}
