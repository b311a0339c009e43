/*
 * Builds the home screen: a title naming the current school, an ad banner, a three-row resource
 * list and eight shortcut tiles that open other activities. onCreate reads the saved school id and
 * starts the ad request before any view exists. onCreateView inflates the layout, sets the title,
 * fills the list, wires the tiles and finds the banner views. The ad response fills adList and
 * posts AD_LOAD_SUCCESS to mHandler, whose handleMessage calls initBanner to bind adList to the
 * ViewFlow. That binding uses mViewFlow and mFlowIndicator, so it needs onCreateView to have run
 * before the message is handled.
 */
package net.torritor.aiyoutong.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.activity.BabyWhereActivity;
import net.torritor.aiyoutong.activity.attendance.SelectClass;
import net.torritor.aiyoutong.activity.circle.HomeCircleActivity;
import net.torritor.aiyoutong.activity.history.HistoryActivity;
import net.torritor.aiyoutong.activity.notice.NoticeActivity;
import net.torritor.aiyoutong.activity.recipe.HomeRecipeActivity;
import net.torritor.aiyoutong.activity.res.ResListActivity;
import net.torritor.aiyoutong.activity.video.VideoActivity;
import net.torritor.aiyoutong.adapter.ImagePagerAdapter;
import net.torritor.aiyoutong.adapter.ResGroupAdapter;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.info.AdInfo;
import net.torritor.aiyoutong.info.ResBean;
import net.torritor.aiyoutong.info.SchoolBean;
import net.torritor.aiyoutong.info.UserBean;
import net.torritor.aiyoutong.rongyun.InteractivePlatformActivity;
import net.torritor.aiyoutong.view.ListviewForScrollview;
import net.torritor.aiyoutong.view.ReboundScrollView;
import net.torritor.aiyoutong.view.banner.CircleFlowIndicator;
import net.torritor.aiyoutong.view.banner.ViewFlow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页界面
 */
public class Main_Fragment_Home extends Fragment implements View.OnClickListener {

    private String TAG = Main_Fragment_Home.class.getName();
    private ReboundScrollView mScroolView;
    private ListviewForScrollview mList;
    /**
     * School id from the "schoolId" preferences, empty when none is saved. currentSchool matches
     * school beans against it.
     */
    private String schoolId;
    private TextView homeTitle;
    private CircleFlowIndicator mFlowIndicator;
    private ViewFlow mViewFlow;
    private String schoolName;

    /**
     * Filled by the ad response and passed to ImagePagerAdapter in initBanner. adBanner clears it
     * first, so a repeated response replaces the ads instead of adding to them.
     */
    private List<AdInfo> adList = new ArrayList<>();
    /**
     * Message codes sent to mHandler once a response has been parsed.
     */
    private static final int AD_LOAD_SUCCESS = 0x1240;
    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * constructs this fragment.
     */
    private MyHandler mHandler = new MyHandler();

    private ResGroupAdapter mGroupAdapter;
    /**
     * Target of the resource groups parsed in resMethed, which appends to it with addAll.
     */
    private List<ResBean> resBeanList;
    private static final int RES_LOAD_SUCCESS = 0x1241;

    /**
     * Schools held by LoveBabyApp and read in schoolMethod. A null or empty list yields the
     * default title.
     */
    private List<SchoolBean> schoolBeanList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The id is read here and again in schoolMethod, so onCreateView picks up a school id
        // saved after onCreate.
        schoolId = getActivity().getSharedPreferences("schoolId", Context.MODE_PRIVATE).getString("schoolId", "");

        Log.d("on", "on");
        // The ad request starts before onCreateView, and its result is applied only through
        // mHandler.
        adBanner();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        System.out.println("onCreateVIew方法");

        View rootView = inflater.inflate(R.layout.fragment_home_layout,
                container, false);

        homeTitle = (TextView) rootView.findViewById(R.id.home_title_school);
        // homeTitle must be assigned first, because schoolMethod writes the title into it.
        schoolMethod();

        mList = (ListviewForScrollview) rootView.findViewById(R.id.home_listview);
        mScroolView = (ReboundScrollView) rootView.findViewById(R.id.notifying_scrollview);

        // SimpleAdapter puts each getData map's "img" and "title" values into home_res_img and
        // home_res_name, pairing the two arrays by order.
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), getData(), R.layout.item_home_res,
                new String[]{"img", "title"}, new int[]{R.id.home_res_img, R.id.home_res_name});
        mList.setAdapter(adapter);


        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(getActivity(), position + "", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.setClass(getActivity(), ResListActivity.class);
                // The resource list id is the row position plus one, so the first row sends "1"
                // and the third sends "3".
                intent.putExtra("id", (position + 1) + "");
                startActivity(intent);
            }
        });


        mScroolView.smoothScrollTo(0, 0);

        // Keeps the nested list from taking focus when it is laid out, so the scroll view stays at
        // the top position set just above.
        mList.setFocusable(false);


        rootView.findViewById(R.id.main_gonggao_fg).setOnClickListener(this);
        rootView.findViewById(R.id.main_shipu_fg).setOnClickListener(this);
        rootView.findViewById(R.id.main_shipin_fg).setOnClickListener(this);
        rootView.findViewById(R.id.main_chat_fg).setOnClickListener(this);
        rootView.findViewById(R.id.main_attence_fg).setOnClickListener(this);
        rootView.findViewById(R.id.main_class_fg).setOnClickListener(this);
        rootView.findViewById(R.id.main_school_history_fg).setOnClickListener(this);
        rootView.findViewById(R.id.main_where_baby_fg).setOnClickListener(this);
        // The display size is read twice, through getWidth and getSize. Only the height h from
        // getSize feeds the layout, and the rest is only logged.
        WindowManager manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int width = manager.getDefaultDisplay().getWidth();
        Point point = new Point();
        Display display = manager.getDefaultDisplay();
        display.getSize(point);
        int w = point.x;
        int h = point.y;
        Log.d(">>>>>>>>", ">>>>>>>>" + w + ">>>>>>>width " + width + ">>>>>>>"
                + h);
        FrameLayout framelayout = (FrameLayout) rootView.findViewById(R.id.framelayout);
        // The banner height is a fifth of the display height, so 1920 px gives 384 px. The width
        // fills the parent and the weight is 0.
        framelayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h / 5, 0));

        // These views are used later by initBanner, when the ad response arrives.
        mViewFlow = (ViewFlow) rootView.findViewById(R.id.viewflow);
        mFlowIndicator = (CircleFlowIndicator) rootView
                .findViewById(R.id.viewflowindic);

        return rootView;
    }

    /**
     * Sets the home title to the current school's name. If the app has no school list, or the
     * matching school has an empty name, the title falls back to "我的园所".
     */
    private void schoolMethod() {
        schoolId = getActivity().getSharedPreferences("schoolId", Context.MODE_PRIVATE).getString("schoolId", "");

        schoolBeanList = ((LoveBabyApp) getActivity().getApplication()).getSchoolBean();

        Log.d("-------", "------------3");
        if (schoolBeanList != null && schoolBeanList.size() != 0) {//设置园所标题，有园所信息的情况下设置名字为当前
            Log.d("-------", "------------4");
            SchoolBean schoolBean = currentSchool();
            schoolName = TextUtils.isEmpty(schoolBean.getSchoolName()) ? "我的园所" : schoolBean.getSchoolName();
        } else {//无园所信息的情况下，默认名字为“我的园所”
            Log.d("-------", "------------5");
            schoolName = "我的园所";
        }
        homeTitle.setText(schoolName);
    }

    /**
     * Scans the whole list, so if several schools share schoolId, the last one wins. If none
     * matches, a new SchoolBean is returned instead of null, so the caller can read its name
     * without a null check.
     */
    private SchoolBean currentSchool() {
        SchoolBean schoolBean = new SchoolBean();
        for (int i = 0; i < schoolBeanList.size(); i++) {
            if (TextUtils.equals(schoolBeanList.get(i).getId(), schoolId)) {
                schoolBean = schoolBeanList.get(i);
            }
        }

        return schoolBean;
    }

    /**
     * Builds three fixed rows in display order: teaching, story, music. The order matters because
     * a click sends position + 1 as the resource id.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("title", getResources().getString(R.string.fragment_home_child_teach));
        map.put("img", R.mipmap.main_teachbaby_icon);
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("title", getResources().getString(R.string.fragment_home_child_story));
        map.put("img", R.mipmap.main_sleepstory_icon);
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("title", getResources().getString(R.string.fragment_home_child_music));
        map.put("img", R.mipmap.main_music_icon);
        list.add(map);

        return list;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each tile opens its activity with an explicit Intent. Only the video tile has a
        // precondition.
        switch (v.getId()) {
            case R.id.main_gonggao_fg://公告
                intent = new Intent();
                intent.setClass(getActivity(), NoticeActivity.class);
                startActivity(intent);

                break;
            case R.id.main_shipu_fg://食谱
                intent = new Intent();
                intent.setClass(getActivity(), HomeRecipeActivity.class);
                startActivity(intent);
                break;
            case R.id.main_shipin_fg://视频

                // Called before the account check, so it runs even when no video account is bound.
                LoveBabyApp.getJniInit();
                //判断是否有视频账号，无则提示绑定账号

                UserBean userBean = ((LoveBabyApp) getActivity().getApplication()).getUserBean();
                String videoName = userBean.getVideoUser();
                String videoPwd = userBean.getVideoPwd();
                // The video user and password must both be non-empty. If either is missing, a long
                // toast is shown and the screen stays put.
                if (TextUtils.isEmpty(videoName) || TextUtils.isEmpty(videoPwd)) {
                    Toast.makeText(getActivity(), "对不起，您尚未绑定视频账号", Toast.LENGTH_LONG).show();
                } else {
                    intent = new Intent();
                    intent.setClass(getActivity(), VideoActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.main_where_baby_fg://baby在哪儿
                Intent resWhere = new Intent();
                resWhere.setClass(getActivity(), BabyWhereActivity.class);
                startActivity(resWhere);
                break;
            case R.id.main_chat_fg://聊天

                intent = new Intent();
                intent.setClass(getActivity(), InteractivePlatformActivity.class);
                startActivity(intent);


                break;
            case R.id.main_attence_fg://老师考勤
                intent = new Intent();
                intent.setClass(getActivity(), SelectClass.class);
                startActivity(intent);
                break;

            case R.id.main_class_fg:
                intent = new Intent();
                intent.setClass(getActivity(), HomeCircleActivity.class);
                startActivity(intent);
                break;

            case R.id.main_school_history_fg:
                Intent intentHistory = new Intent();
                intentHistory.setClass(getActivity(), HistoryActivity.class);
                startActivity(intentHistory);
                break;

            default:
                break;
        }
    }

    /**
     * Binds adList to the ViewFlow and starts auto play. Only MyHandler calls it, after adList has
     * been filled.
     */
    private void initBanner() {
        ImagePagerAdapter adapter = new ImagePagerAdapter(getActivity(), adList);

        adapter.setInfiniteLoop(true);
        mViewFlow.setAdapter(adapter);
        mViewFlow.setmSideBuffer(adList.size()); // 实际图片张数
        mViewFlow.setFlowIndicator(mFlowIndicator);
        mViewFlow.setTimeSpan(4500);
        // The start position is a multiple of the ad count: 4 ads give 4 × 1000 = 4000, and no ads
        // give 0.
        mViewFlow.setSelection(adList.size() * 1000); // 设置初始位置
        mViewFlow.startAutoFlowTimer(); // 启动自动播放

    }

    /**
     * Posts to the resource group endpoint with no parameters. On flag "1" the result array is
     * parsed into ResBean, appended to resBeanList and RES_LOAD_SUCCESS is sent. Network errors
     * and other flags are ignored.
     */
    private void resMethed() {
        OkHttpUtils
                .post()
                .url("http://app-server.example/lovebaby1.0/resource/getResouceGroup.jhtml")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d("-----------", "-----" + response);
                        JSONObject jobj;
                        try {
                            jobj = new JSONObject(response);
                            String flagString = jobj.getString("flag");
                            if (TextUtils.equals(flagString, "1")) {

                                JSONArray array = jobj.getJSONArray("result");

                                Type type = new TypeToken<ArrayList<ResBean>>() {
                                }.getType();
                                List<ResBean> res = new Gson().fromJson(array.toString(), type);

                                resBeanList.addAll(res);
                                Message msg = new Message();
                                msg.what = RES_LOAD_SUCCESS;
                                mHandler.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });

    }

    /**
     * Fetches banner ads with an empty POST. On flag "1" the ads go into adList and the handler is
     * told. Any other flag shows the request_fail toast. A network error does nothing, so the
     * banner is never bound.
     */
    private void adBanner() {


        OkHttpUtils
                .post()
                .url("http://app-server.example/lovebaby1.0/resource/getAdvertisements.jhtml")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        // Clearing before parsing means that a non-"1" flag or a JSON error still
                        // leaves adList empty.
                        adList.clear();
                        Log.d("ad", "adaddad" + response);
                        JSONObject jsonObj;
                        try {
                            jsonObj = new JSONObject(response);
                            String ad_flag = jsonObj.getString("flag");
                            if (TextUtils.equals(ad_flag, "1")) {
                                JSONArray array = jsonObj.getJSONArray("result");
                                Type type = new TypeToken<ArrayList<AdInfo>>() {
                                }.getType();
                                List<AdInfo> info = new Gson().fromJson(array.toString(), type);

                                adList.addAll(info);

                                Message msg = new Message();
                                msg.what = AD_LOAD_SUCCESS;
                                // The banner is built by the handler, not in this callback, so the
                                // view setup runs in handleMessage.
                                mHandler.sendMessage(msg);

                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Routes parsed-data messages to the view setup for this fragment.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {


            // Only AD_LOAD_SUCCESS is acted on. Any other code, RES_LOAD_SUCCESS included, falls
            // to the default branch.
            switch (msg.what) {
                case AD_LOAD_SUCCESS:
                    initBanner();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

    }
}
