/*
 * Lists the years for the school history screen, marking the one whose sign is "1" as activated so
 * its layout can draw it highlighted.
 */
package net.torritor.aiyoutong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.info.YearInfo;

/**
 * 校园历史的年份列表,选中的年份高亮
 */
public class HistoryYearAdapter extends BaseAdapter {
	private Context context;
	private List<YearInfo> mList;

	public HistoryYearAdapter(Context context, List<YearInfo> mList) {
		this.context = context;
		this.mList = mList;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.item_history_year, parent, false);
		YearInfo info = mList.get(position);
		view.setText(info.getYear());
		// Only sign "1" activates a row; any other value, including null, clears the state.
		view.setActivated("1".equals(info.getSign()));
		return view;
	}
}
