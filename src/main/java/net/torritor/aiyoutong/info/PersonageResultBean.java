package net.torritor.aiyoutong.info;

/**
 * 宝宝月考勤记录中的一天(checkdate, state)
 */
public class PersonageResultBean {
}
