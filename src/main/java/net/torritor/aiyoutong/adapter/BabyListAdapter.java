/*
 * Lists babies by name, one row each, relying on ArrayAdapter's own row reuse.
 */
package net.torritor.aiyoutong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.info.BabyBean;

/**
 * 宝宝管理列表：宝宝姓名
 */
public class BabyListAdapter extends ArrayAdapter<BabyBean> {

	public BabyListAdapter(Context context, List<BabyBean> list) {
		super(context, R.layout.item_baby_list, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass inflates or reuses the item_baby_list row, which must itself be a
		// TextView; its text is then replaced with the baby name instead of the bean's toString.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).getBabyName());
		return view;
	}
}
