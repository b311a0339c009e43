/*
 * Launch screen that decides where the user goes next. With a network and a saved state of "2", it
 * sends the stored phone and password to the login endpoint. On flag "1" it stores the user, the
 * schools and the tid list in the application object, registers this activity as RongIM's user
 * info and location provider, connects with the returned chat token and opens MainActivity; an
 * error, any other flag or bad JSON opens LoginActivity. Any other saved state opens LoginActivity
 * after one second, and with no network the screen only shows a toast.
 */
package net.torritor.aiyoutong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.info.SchoolBean;
import net.torritor.aiyoutong.info.UserBean;
import net.torritor.aiyoutong.rongyun.DemoContext;
import net.torritor.aiyoutong.rongyun.Friend;
import net.torritor.aiyoutong.rongyun.SOSOLocationActivity;
import net.torritor.aiyoutong.tool.NetworkTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪屏处理界面，主要用来检测是否需要登录
 */
public class SplashActivity extends Activity implements RongIM.UserInfoProvider,RongIM.LocationProvider {

    private String userName,userPass,userState,deviceID;
    /**
     * Filled by initUserInfo with just the signed-in user; getUserInfo searches it.
     */
    private List<Friend> UserList = null;
    private String TAG = "SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        SharedPreferences spUser = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userState= spUser.getString("userState","");
        Boolean isNetAvailable = NetworkTool.isNetAvailable(SplashActivity.this);
        if (isNetAvailable) {
            // State "2" marks stored credentials for auto-login; any other value, including the
            // empty default, goes to the login screen.
            if (TextUtils.equals(userState,"2")) {
                userName = spUser.getString("userPhone", "");
                userPass= spUser.getString("userPass","");
                TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                // The device id is sent as the token parameter of the login request.
                deviceID = tm.getDeviceId();
                login();
            }else{
                jump();
            }
        }else{
            Toast.makeText(this,"请检查你的网络",Toast.LENGTH_SHORT).show();
        }
    }

    //用户自动登录
    private void login() {
        Map<String, String> params = new HashMap<>();
        params.put("telephone", userName);
        params.put("password", userPass);
        params.put("phonetype", "android");
        params.put("token", deviceID);
        params.put("loginarea", "shanghai");
        OkHttpUtils.post()
                .url("http://server.example/lovebaby1.0/applogin/check.jhtml")
                .params(params)
                .build()
                .connTimeOut(1000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("444445544", "login error", e);
                        Intent intent=new Intent(SplashActivity.this,LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d("------", "response received");
                        try {
                            JSONObject jobj = new JSONObject(response);
                            String flag = jobj.getString("flag");
                            if (TextUtils.equals(flag, "1")) {//成功登录
                                JSONObject user = jobj.getJSONObject("result");
                                JSONArray schoolArray = jobj.getJSONArray("schools");//幼儿园列表
                                JSONArray danweiArray = jobj.getJSONArray("danwei");//所属机构tid列表
                                Type listType = new TypeToken<ArrayList<SchoolBean>>() {
                                }.getType();
                                UserBean userBean = new Gson().fromJson(user.toString(), UserBean.class);
                                List<SchoolBean> schoolList = new Gson().fromJson(schoolArray.toString(), listType);
                                List<String> mTidList = new ArrayList<>();
                                // Each danwei entry is an object and only its tid is kept:
                                // [{"tid":"a"},{"tid":"b"}] becomes ["a","b"], the list
                                // SearchActivity reads for type "1" users.
                                for (int i = 0; i < danweiArray.length(); i++) {
                                    JSONObject jobjArr = (JSONObject) danweiArray.get(i);
                                    mTidList.add(jobjArr.getString("tid"));
                                }
                                ((LoveBabyApp) getApplication()).setUserBean(userBean);
                                ((LoveBabyApp) getApplication()).setSchoolBean(schoolList);
                                ((LoveBabyApp) getApplication()).setTid(mTidList);
                                // The value is discarded, but a missing recordStatus throws
                                // JSONException and sends the user to the login screen.
                                jobj.getString("recordStatus");
                                //作为融云能聊天 进行融云的初始化工作
                                initUserInfo(userBean);

                                connectRongServer(userBean.getChartToken());//连接融云服务器
                                // MainActivity opens at once without waiting for the connect
                                // result, whose callbacks only log or turn on the message icons.
                                Intent intent=new Intent(SplashActivity.this,MainActivity.class);
                                startActivity(intent);
                                finish();
                            } else {//登录失败
                                // The server's msg is shown only when the reply carries one; the
                                // login screen opens either way.
                                if (jobj.has("msg")) {
                                    String msg = jobj.getString("msg");
                                    Toast.makeText(SplashActivity.this,msg,Toast.LENGTH_SHORT).show();
                                }
                                Intent intent=new Intent(SplashActivity.this,LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Intent intent=new Intent(SplashActivity.this,LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }

                });
    }

    private void jump(){
        // The Timer fires its task on its own thread after 1000 ms.
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Intent intent=new Intent(SplashActivity.this,LoginActivity.class);
                startActivity(intent);
                finish();
            }
        };
        timer.schedule(timerTask,1000 );
    }
    
    private void initUserInfo(UserBean bean) {
        UserList = new ArrayList<Friend>();
        UserList.add((new Friend(bean.getId(), bean.getRealName(), bean.getFtpimage())));
        RongIM.setUserInfoProvider(SplashActivity.this, true); //设置用户信息提供者。
        RongIM.setLocationProvider(this); //设置地理位置提供者
    }

    /**
     * 连接融云服务器。
     *
     * @param token    从服务端获取的用户身份令牌（Token）。
     */
    private void connectRongServer(String token) {
        RongIM.connect(token, new RongIMClient.ConnectCallback() {

            /**
             * Token 错误。
             */
            @Override
            public void onTokenIncorrect() {
                Log.e(TAG, "请检查token 和 appkey ");
            }

            /**
             * 连接融云成功
             */
            @Override
            public void onSuccess(String userId) {
                RongIM.getInstance().enableNewComingMessageIcon(true);//显示新消息提醒
                RongIM.getInstance().enableUnreadMessageIcon(true);//显示未读消息数目
            }

            /**
             * 连接融云失败
             * @param errorCode 错误码
             */
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.e(TAG, "onError " + errorCode.getValue());
            }
        });
    }
    /**
     * 接口的实现，返回一个UserInfo实例
     * @param userid 用户ID
     * @return 找到的用户信息，没有则为 null
     */
    @Override
    public UserInfo getUserInfo(String userid) {
        UserInfo userInfo = null;
        // A linear search over UserList; any id other than the signed-in user's returns null.
        for (Friend friend : UserList) {
            if (friend.getUserId().equals(userid)){
                // The stored portrait URL string is parsed into the Uri that UserInfo takes.
                userInfo = new UserInfo(friend.getUserId(), friend.getUserName(), Uri.parse(friend.getPortraitUrl()));
                break;
            }
        }
        return userInfo;
    }
    /**
     * 位置信息提供者的实现
     * @param context 上下文
     * @param locationCallback 位置选择完成后的回调
     */
    @Override
    public void onStartLocation(Context context, LocationCallback locationCallback) {
        // The callback is kept in DemoContext because an Intent cannot carry it to the location
        // screen.
        DemoContext.getInstance().setLastLocationCallback(locationCallback);
        Intent intent = new Intent();
        intent.setClass(context, SOSOLocationActivity.class);
        //context 可能不是 Activity，需要新任务栈
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
