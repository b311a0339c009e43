package net.torritor.aiyoutong.info;

/**
 * 班级里的宝宝
 */
public class BabyBean {

	private String id;
	private String babyName;

	public String getId() {
		return id;
	}

	public String getBabyName() {
		return babyName;
	}
}
