package net.torritor.aiyoutong.info;

/**
 * 班级里的宝宝：与考勤中的BabyListBean相同
 */
public class BabyBean extends BabyListBean {
}
