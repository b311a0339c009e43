/*
 * Shows the signed-in user's "me" screen with role-dependent menu entries. onCreate copies type,
 * real name and head image from the application's UserBean and builds the avatar image options
 * once. onCreateView inflates the layout, initViews looks up the widgets, and initData hides
 * entries by user type, routes their taps to onClick and loads the avatar. The lifecycle runs
 * onCreate before onCreateView, so the copied fields are set before initData reads them. onClick
 * opens one activity per entry.
 */
package net.torritor.aiyoutong.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.activity.mine.BindingAccountActivity;
import net.torritor.aiyoutong.activity.mine.ClassListActivity;
import net.torritor.aiyoutong.activity.mine.FeedbackActivity;
import net.torritor.aiyoutong.activity.mine.MeSettingActivity;
import net.torritor.aiyoutong.activity.mine.MineEditActivity;
import net.torritor.aiyoutong.activity.mine.SchoolManagerActivity;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.info.UserBean;
import net.torritor.aiyoutong.tool.CircleBitmapDisplayer;

/**
 * 我的
 */
public class Main_Fragment_Me extends Fragment implements View.OnClickListener {
	// 定义控件
	private LinearLayout mLinear;
	/**
	 * The six menu entries; initData hides some of them according to userType, and each one sends
	 * taps to onClick.
	 */
	private TextView mBabyManager, mClassManager, mSchoolManager,
			mBindVideo, mSetting, mFeedBack;
	private View mView;

	private ImageLoader imageLoader;
	// 显示图片的配置
	private DisplayImageOptions options;

	/**
	 * userType, userName and headImage are read once in onCreate, so later changes to the UserBean
	 * show only after the fragment is created again.
	 */
	private String userType;
	private ImageView mHeadImage;
	private TextView mName;

	private String userName;
	private String headImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = ImageLoader.getInstance();
		// The head placeholder is shown while loading, for an empty URI and on failure; results
		// are cached in memory and on disk and drawn through CircleBitmapDisplayer.
		options = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.mipmap.head)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.mipmap.head)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.mipmap.head)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				// 设置图片以如何的编码方式显示
				.displayer(new CircleBitmapDisplayer()).build();// 构建完成

		// The cast requires the host activity's application to be a LoveBabyApp, otherwise a
		// ClassCastException is thrown.
		UserBean userBean = ((LoveBabyApp) getActivity().getApplication())
				.getUserBean();
		userType = userBean.getType();
		userName = userBean.getRealName();
		headImage = userBean.getFtpimage();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mView = inflater.inflate(R.layout.fragment_mine_layout, container, false);
		// initViews must run first because initData uses every widget field it sets.
		initViews();
		initData();
		return mView;
	}

	private void initViews() {
		mLinear = (LinearLayout) mView.findViewById(R.id.mine_main_linear);
		mBabyManager = (TextView) mView.findViewById(R.id.mine_baby_manager);
		mClassManager = (TextView) mView.findViewById(R.id.mine_class_manager);
		mSchoolManager = (TextView) mView
				.findViewById(R.id.mine_school_manager);
		mBindVideo = (TextView) mView
				.findViewById(R.id.mine_bind_video_manager);
		mSetting = (TextView) mView.findViewById(R.id.mine_setting_manager);
		mFeedBack = (TextView) mView.findViewById(R.id.mine_feedback_manager);
		mHeadImage = (ImageView) mView.findViewById(R.id.mine_setting_head);
		mName = (TextView) mView.findViewById(R.id.mine_setting_name);

	}

	private void initData() {

		// Type "1" hides the baby and class entries; "2", "3" or "4" hides only the school entry;
		// "5" hides all three; any other value, null included (TextUtils.equals accepts null),
		// hides the whole mLinear block. For example, userType "3" leaves baby and class visible.
		if (TextUtils.equals(userType, "1")) {
			mBabyManager.setVisibility(View.GONE);
			mClassManager.setVisibility(View.GONE);
		} else if (TextUtils.equals(userType, "2") || TextUtils.equals(userType, "3") || TextUtils.equals(userType, "4")) {
			mSchoolManager.setVisibility(View.GONE);
		} else if (TextUtils.equals(userType, "5")) {
			mBabyManager.setVisibility(View.GONE);
			mClassManager.setVisibility(View.GONE);
			mSchoolManager.setVisibility(View.GONE);
		}
		else {
			mLinear.setVisibility(View.GONE);

		}

		// Listeners are set on hidden entries too; a GONE view cannot be tapped, so this is
		// harmless.
		mBabyManager.setOnClickListener(this);
		mClassManager.setOnClickListener(this);
		mSchoolManager.setOnClickListener(this);
		mBindVideo.setOnClickListener(this);
		mSetting.setOnClickListener(this);
		mFeedBack.setOnClickListener(this);
		mHeadImage.setOnClickListener(this);
		// A null or empty headImage falls back to R.mipmap.head through showImageForEmptyUri.
		imageLoader.displayImage(headImage, mHeadImage, options);
		mName.setText(userName);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// The baby and class entries open the same ClassListActivity and differ only in the
		// "intent" extra, "baby" or "class".
		switch (v.getId()) {
		case R.id.mine_setting_head:
			Intent editIntent = new Intent(getActivity(),
					MineEditActivity.class);
			// Request code 7 comes back to onActivityResult, which only logs it.
			startActivityForResult(editIntent, 7);
			break;
		case R.id.mine_baby_manager:
			Intent intentBaby = new Intent();
			intentBaby.setClass(getActivity(), ClassListActivity.class);
			intentBaby.putExtra("intent", "baby");
			startActivity(intentBaby);
			break;
		case R.id.mine_class_manager:

			Intent classIntent = new Intent(getActivity(),
					ClassListActivity.class);
			classIntent.putExtra("intent", "class");
			startActivity(classIntent);
			break;
		case R.id.mine_school_manager:

			Intent intentSchool = new Intent();
			intentSchool.setClass(getActivity(), SchoolManagerActivity.class);
			startActivity(intentSchool);
			break;
		case R.id.mine_bind_video_manager:
			intent = new Intent();
			intent.setClass(getActivity(), BindingAccountActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_setting_manager:
			Intent intentSetting = new Intent();
			intentSetting.setClass(getActivity(), MeSettingActivity.class);
			startActivity(intentSetting);
			break;
		case R.id.mine_feedback_manager:
			Intent intentFeedback = new Intent();
			intentFeedback.setClass(getActivity(),
					FeedbackActivity.class);
			startActivity(intentFeedback);
			break;

		default:
			break;
		}
	}

	/**
	 * 回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every request code, 7 included, falls to default and returns after logging.
		Log.d("Main_Fragment_Me", "requestCode = " + requestCode);
		switch (requestCode) {
		default:
			return;
		}
	}

}
