/*
 * Plain holder for one class record. Every value is a String, including counts such as comenum,
 * teacher, absentnum and sum, so callers must parse numbers themselves. Any field that was never
 * set is null, so callers must handle that too.
 */
package net.torritor.aiyoutong.info;

public class MonthlyReportBean {




	/**
	 * The fields are package-private, so other classes in net.torritor.aiyoutong.info can read and
	 * write them without the accessors.
	 */
	String id;

	/*班级ID*/
	String classid;
	/*图片路径*/
	String pic;
	/*班级记录数*/
	String comenum;
	/*教师个数*/
	String teacher;
	/*缺勤总数*/
	String absentnum;
	/*班级人数*/
	String sum;
	/*记录日期*/
	String checkdate;
	/*图片网址*/
	String ftpimage;


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getComenum() {
		return comenum;
	}

	public void setComenum(String comenum) {
		this.comenum = comenum;
	}

	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public String getAbsentnum() {
		return absentnum;
	}

	public void setAbsentnum(String absentnum) {
		this.absentnum = absentnum;
	}

	public String getSum() {
		return sum;
	}

	public void setSum(String sum) {
		this.sum = sum;
	}

	public String getCheckdate() {
		return checkdate;
	}

	public void setCheckdate(String checkdate) {
		this.checkdate = checkdate;
	}

	public String getFtpimage() {
		return ftpimage;
	}

	public void setFtpimage(String ftpimage) {
		this.ftpimage = ftpimage;
	}
}
