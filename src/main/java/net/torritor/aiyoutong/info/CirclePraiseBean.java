/*
 * Liker of a class-circle post; name and type both have setters, but only the name can be read
 * back.
 */
package net.torritor.aiyoutong.info;

/**
 * 班级圈点赞的人
 */
public class CirclePraiseBean {

	private String realName;
	private String type;

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setType(String type) {
		this.type = type;
	}
}
