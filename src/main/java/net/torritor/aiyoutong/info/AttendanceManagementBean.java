/*
 * Adds one day's check-in state to the id, name and image inherited from BabyListBean.
 */
package net.torritor.aiyoutong.info;

/**
 * 出勤管理中宝宝某天的签到状态(checkstate: 1已签到, 0未签到)
 */
public class AttendanceManagementBean extends BabyListBean {

	private String checkstate;

	public String getCheckstate() {
		return checkstate;
	}

	public void setCheckstate(String checkstate) {
		this.checkstate = checkstate;
	}
}
