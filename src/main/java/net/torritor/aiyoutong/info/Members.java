package net.torritor.aiyoutong.info;

/**
 * 通讯录中的联系人：编号、名字、头像、身份，与用户信息同样的字段
 */
public class Members extends UserBean {
}
