/*
 * Dish with id, name and image; it is Serializable so a MealInfo holding it can serialize.
 */
package net.torritor.aiyoutong.info;

import java.io.Serializable;

/**
 * 菜品：名称和图片
 */
public class DishBean implements Serializable {

	private String id;
	private String name;
	private String ftpimage;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getFtpimage() {
		return ftpimage;
	}
}
