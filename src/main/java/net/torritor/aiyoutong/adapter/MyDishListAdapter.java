/*
 * Shows the same dish data as GridDishAdapter in one-per-row form, changing only the item layout
 * to item_my_dish_list.
 */
package net.torritor.aiyoutong.adapter;

import android.content.Context;

import java.util.List;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.info.DishBean;

/**
 * 菜品列表：一行一个菜品(自己的菜品、一餐的菜品)
 */
public class MyDishListAdapter extends GridDishAdapter {

	public MyDishListAdapter(Context context, List<DishBean> list) {
		super(context, list, R.layout.item_my_dish_list);
	}
}
