/*
 * Application that initialises the image loader at startup and holds shared state. That state
 * includes a static list of open activities that can be finished together, a lazily created video
 * JNI interface, and the video server login ids. Each instance also holds the user, school and id
 * lists.
 */
package net.torritor.aiyoutong.data;

import android.app.Activity;
import android.app.Application;

import com.huamaitel.api.HMJniInterface;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import net.torritor.aiyoutong.info.SchoolBean;
import net.torritor.aiyoutong.info.UserBean;

/**
 * 应用程序：保存登录用户、园所列表、单位列表和打开的界面
 */
public class LoveBabyApp extends Application {

	/**
	 * Activities added here stay referenced until finishActivity clears the list.
	 */
	private static List<Activity> activityList = new ArrayList<Activity>();
	private static HMJniInterface jni;
	//视频服务器登录后的编号和设备树
	public static int serverId = -1;
	public static int treeId;

	private UserBean userBean = new UserBean();
	private List<SchoolBean> schoolBean = new ArrayList<SchoolBean>();
	private List<String> tid = new ArrayList<String>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before any ImageLoader.displayImage call, such as the one in ResListAdapter.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 退出程序：关闭所有界面
	 */
	public static void finishActivity() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}

	/**
	 * Creates the interface on the first call and returns that same instance afterwards; getJni
	 * simply delegates here.
	 */
	public static HMJniInterface getJniInit() {
		if (jni == null) {
			jni = new HMJniInterface();
		}
		return jni;
	}

	public static HMJniInterface getJni() {
		return getJniInit();
	}

	public UserBean getUserBean() {
		return userBean;
	}

	public void setUserBean(UserBean userBean) {
		this.userBean = userBean;
	}

	public List<SchoolBean> getSchoolBean() {
		return schoolBean;
	}

	public void setSchoolBean(List<SchoolBean> schoolBean) {
		this.schoolBean = schoolBean;
	}

	public List<String> getTid() {
		return tid;
	}

	public void setTid(List<String> tid) {
		this.tid = tid;
	}
}
