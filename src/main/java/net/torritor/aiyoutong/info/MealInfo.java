/*
 * Serializable meal with id, type code, date and dish list; its dishes must stay Serializable too
 * for the whole object to serialize.
 */
package net.torritor.aiyoutong.info;

import java.io.Serializable;
import java.util.List;

/**
 * 一餐食谱：类型(1早餐 2午餐 3加餐 其它)、日期和菜品
 */
public class MealInfo implements Serializable {

	private String id;
	private String type;
	private String recipeDate;
	private List<DishBean> menu;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getRecipeDate() {
		return recipeDate;
	}

	public List<DishBean> getMenu() {
		return menu;
	}
}
