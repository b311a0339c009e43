/*
 * Signs a user in by phone number and password and sends them to the next screen according to
 * their enrollment status. The fields are prefilled from the "userInfo" preferences, and the login
 * button is enabled only while both fields are non-empty. A click posts the credentials and the
 * device ID to the login endpoint. On a "flag" of "1", the response's user, school list and
 * "danwei" tids are stored on the LoveBabyApp application. The user is then registered with
 * RongIM, the chat connection is opened with the user's chart token, and "recordStatus" picks the
 * next screen. The activity also serves as RongIM's user-info and location provider, answering
 * lookups from the UserList built at login.
 */
package net.torritor.aiyoutong.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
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

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.activity.entoll.EntollActivity;
import net.torritor.aiyoutong.activity.entoll.SelectIdentityActivity;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.info.SchoolBean;
import net.torritor.aiyoutong.info.UserBean;
import net.torritor.aiyoutong.rongyun.DemoContext;
import net.torritor.aiyoutong.rongyun.Friend;
import net.torritor.aiyoutong.rongyun.SOSOLocationActivity;
import net.torritor.aiyoutong.tool.FullSreenTool;
import net.torritor.aiyoutong.tool.NetworkTool;
import net.torritor.aiyoutong.view.ClearEditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener,RongIM.UserInfoProvider,RongIM.LocationProvider {

    private TextView mRegister; // 注册
    private TextView mForgetPass; // 忘記密碼
    private ClearEditText mPhoneNumber; // 手机号
    private ClearEditText mPassWord; // 密码
    private Button mLogin; // 登陆
    /**
     * One watcher is shared by both fields, so an edit in either field re-checks both values.
     */
    private TextWatcher mTextWatcher;
    /**
     * Refreshed by the watcher on every edit and read again in userLogin just before sending, so
     * the request uses what is on screen at click time.
     */
    private String phoneNumber = null;
    private String phonePass = null;
    /**
     * Read once in initData during onCreate and sent to the server as the "token" form parameter.
     */
    private String deviceID;
    /**
     * Opened in onCreate before initView runs, because initView reads the saved phone and password
     * from it.
     */
    private SharedPreferences spd = null;
    /**
     * Rebuilt by initUserInfo after each successful login to hold only the logged-in user;
     * getUserInfo searches it.
     */
    private List<Friend> UserList = null;
    private RongIM.LocationProvider.LocationCallback mLastLocationCallback;
    private static final String TAG = "MainActivity";
    /**
     * Created once in onCreate and reused for every login: shown when a request starts, and
     * cancelled in both the error and the response callbacks.
     */
    private Dialog dg; //加载进度框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_layout);
        LoveBabyApp.addActivity(this);
        // Must come before initView, which dereferences spd to prefill the fields.
        spd=getSharedPreferences("userInfo", MODE_PRIVATE);
        dg= FullSreenTool.createFrameLoadingDialog ( this );
        initView ();
        initData ();
    }

    private void initView() {
        mRegister = (TextView) findViewById(R.id.textView_entoll);
        mForgetPass = (TextView) findViewById(R.id.entoll_forget_password);
        mRegister.setOnClickListener(this);
        mForgetPass.setOnClickListener(this);
        mPhoneNumber = (ClearEditText) findViewById(R.id.editphone);
        mPassWord = (ClearEditText) findViewById(R.id.editpass);
        mLogin = (Button) findViewById(R.id.button_Enter);
        mLogin.setOnClickListener(this);
        // Starts disabled; it becomes enabled only through the prefill check below or through the
        // watcher.
        mLogin.setEnabled(false);
        /*
        * 自动填入上次保存的手机号和密码
        * */
        if(spd!=null){
            // The "" defaults mean a first launch leaves both fields empty, so the button stays
            // grey and disabled.
            mPhoneNumber.setText(spd.getString("userPhone", ""));
            mPassWord.setText(spd.getString("userPass", ""));

            // Needed because setText runs before the watcher is attached below, so the prefilled
            // values never reach afterTextChanged and the button has to be enabled here.
            if (!TextUtils.isEmpty(mPhoneNumber.getText().toString()) && !TextUtils.isEmpty(mPassWord.getText().toString())) {
                mLogin.setBackgroundResource(R.drawable.button_login_blue);
                mLogin.setEnabled(true);
            }
        }


        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields are read instead of s, since s is only the field that changed and
                // the button depends on both.
                phoneNumber = mPhoneNumber.getText().toString();
                phonePass = mPassWord.getText().toString();
                // For example, phone "abc" with an empty password takes the else branch, giving a
                // grey, disabled button; typing one password character enables it.
                if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(phonePass)) {
                    mLogin.setBackgroundResource(R.drawable.button_login_blue);
                    mLogin.setEnabled(true);
                } else {
                    mLogin.setBackgroundResource(R.drawable.button_login_grey);
                    mLogin.setEnabled(false);
                }
            }
        };
        mPhoneNumber.addTextChangedListener(mTextWatcher);
        mPassWord.addTextChangedListener(mTextWatcher);
    }

    /*
    * 获取唯一的设备号
    *
    * */
    private void initData() {
        // The ID is taken from the telephony service once per activity creation and is kept for
        // every later login attempt.
        TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        deviceID = tm.getDeviceId();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Registration and forgotten password open the same EntollActivity, told apart only by
            // the "type" extra, "register" or "forget".
            case R.id.textView_entoll:
                Intent intent = new Intent(LoginActivity.this, EntollActivity.class);
                intent.putExtra("type", "register");
                startActivity(intent);
                break;
            case R.id.entoll_forget_password:
                Intent intentF = new Intent();
                intentF.setClass(this, EntollActivity.class);
                intentF.putExtra("type", "forget");
                startActivity(intentF);
                break;
            case R.id.button_Enter:
                // The network is checked before the dialog is shown, so when offline only a toast
                // appears and no request is made.
                Boolean isNetAvailable=   NetworkTool.isNetAvailable(this);
                if(isNetAvailable){
                    dg.show ();
                    userLogin();
                }else{
                    Toast.makeText(this,"请检查网络",Toast.LENGTH_SHORT).show();
                }
                break;

        }

    }

    /*
    * 手机号码和密码验证
    *
    * */
    private void userLogin(){

        // Re-read here so that the values sent and saved are what the fields hold at click time.
        phoneNumber=mPhoneNumber.getText().toString();
        phonePass=mPassWord.getText().toString();

        // Credentials are written before the request is sent, so they are kept even when the login
        // fails, and the next onCreate prefills them.
        SharedPreferences sp=getSharedPreferences("userInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor= sp.edit();
        editor.putString("userPhone", phoneNumber);
        editor.putString("userPass", phonePass);
        editor.commit();
       // Form fields of the login post: "token" carries the device ID, while "phonetype" and
       // "loginarea" are fixed values.
       Map<String,String> params = new HashMap<String, String>();
        params.put ( "telephone", phoneNumber );
        params.put ( "password", phonePass );
        params.put ( "phonetype", "android" );
        params.put ( "token", deviceID );
        params.put ( "loginarea", "shanghai" );
       Log.d("1111111111",phoneNumber+"-----"+deviceID);//输出判断是否为空
       // Asynchronous post; the result arrives only through one of the two callbacks below, and
       // both start by closing the loading dialog.
       OkHttpUtils.post()
               .url("http://login.example/lovebaby1.0/applogin/check.jhtml")
               .params(params)
               .build()
               .execute(new StringCallback() {
                   @Override
                   public void onError(Request request, Exception e) {
                       dg.cancel();
                       Toast.makeText(LoginActivity.this,R.string.request_fail,Toast.LENGTH_SHORT).show();
                   }

                   @Override
                   public void onResponse(String response) {
                       dg.cancel ();
                       Log.d("------","response = "+response);
                       try {
                           // getJSONObject, getJSONArray and getString throw JSONException when a
                           // key is missing, so a success reply lacking "result", "schools",
                           // "danwei" or "recordStatus" ends in the catch below and shows
                           // request_fail.
                           JSONObject jobj=new JSONObject (response);
                           String flag=jobj.getString ("flag");
                           if(TextUtils.equals ( flag, "1" )){
                              JSONObject user=jobj.getJSONObject ("result");
                              JSONArray schoolArray =jobj.getJSONArray ("schools");
                              JSONArray danweiArray =jobj.getJSONArray ("danwei");
                              // The TypeToken keeps the generic type ArrayList<SchoolBean>, so
                              // Gson builds SchoolBean elements instead of generic maps.
                              Type listType = new TypeToken<ArrayList< SchoolBean >> (){}.getType();
                              UserBean userBean = new Gson ().fromJson ( user.toString (), UserBean.class );
                              List<SchoolBean> schoolList = new Gson ().fromJson ( schoolArray.toString (), listType);
                               List<String> mTidList = new ArrayList<String>();
                               // Collects each "danwei" entry's "tid" string in array order; an
                               // empty array yields an empty list.
                               for (int i = 0; i < danweiArray.length(); i++) {
                                   JSONObject jobjArr = (JSONObject) danweiArray.get(i);
                                   mTidList.add(jobjArr.getString("tid"));
                               }
                              //把用户信息存起来
                              ((LoveBabyApp) getApplication()).setUserBean ( userBean );
                              ((LoveBabyApp) getApplication()).setSchoolBean ( schoolList );
                              ((LoveBabyApp) getApplication()).setTid(mTidList);
                              // Read before the RongIM setup, so a missing "recordStatus" throws
                              // here and neither initUserInfo nor connectRongServer runs.
                              String state = jobj.getString ( "recordStatus" );
                              //初始化用户融云信息
                              initUserInfo(userBean);
                              //要登录融云
                               connectRongServer ( userBean.getChartToken () );
                               SharedPreferences spUser=getSharedPreferences("userInfo", MODE_PRIVATE);
                               SharedPreferences.Editor editorUser=spUser.edit();

                               // "0" (not enrolled) and "3" (rejected) open SelectIdentityActivity
                               // with from=Login; "1" (under review) and "2" (approved) open
                               // MainActivity. Any other value opens nothing and writes no
                               // userState, though the commit below still runs.
                               switch (state){
                                   case "0":
                                       Toast.makeText(LoginActivity.this,"您尚未完成入园认证",Toast.LENGTH_SHORT).show();
                                       // userState is stored in the same "userInfo" file as the
                                       // saved credentials.
                                       editorUser.putString("userState","0");
                                       Intent intent=new Intent();
                                       intent.putExtra("from", "Login");
                                       intent.setClass(LoginActivity.this, SelectIdentityActivity.class);
                                       startActivity(intent);
                                       break;
                                   case "1":
                                       Toast.makeText(LoginActivity.this,"您的身份在认证中",Toast.LENGTH_SHORT).show();
                                       editorUser.putString("userState","1");
                                       Intent intentS=new Intent(LoginActivity.this,MainActivity.class);
                                       startActivity(intentS);
                                       break;
                                   case "2":
                                       Log.d("LoginActivity","userBean"+userBean+"schoolList"+schoolList);
                                       editorUser.putString("userState","2");
                                       //记录默认学校
                                       if(schoolList.size ()>0){
                                           SharedPreferences sp=getSharedPreferences("schoolId", MODE_PRIVATE);
                                           SharedPreferences.Editor schoolEditor=sp.edit();
                                           schoolEditor.putString("schoolId",schoolList.get ( 0 ).getId ());
                                           schoolEditor.putString("schoolName", schoolList.get(0).getSchoolName());
                                           schoolEditor.commit();
                                       }
                                       Intent intentM=new Intent(LoginActivity.this,MainActivity.class);
                                       startActivity(intentM);

                                       break;

                                   case "3":
                                       Toast.makeText(LoginActivity.this,"您的认证被拒，请从新提交",Toast.LENGTH_SHORT).show();
                                       editorUser.putString("userState","3");
                                       Intent intentR=new Intent();
                                       intentR.setClass(LoginActivity.this,SelectIdentityActivity.class);
                                       intentR.putExtra("from", "Login");
                                       startActivity(intentR);
                                       break;
                               }
                               // A single commit after the switch writes whichever userState the
                               // chosen case put in the editor.
                               editorUser.commit();
                           }else{
                           // When flag is not "1", the server's "msg" is shown if present; without
                           // one, only the dialog closes.
                           if(jobj.has ( "msg" )){
                               String msg=jobj.getString ("msg");
                               Toast.makeText(LoginActivity.this,msg,Toast.LENGTH_SHORT).show();
                           }
                       }
                       } catch ( JSONException e ) {
                           e.printStackTrace ();
                           Toast.makeText(LoginActivity.this,R.string.request_fail,Toast.LENGTH_SHORT).show();
                       }
                   }
               });

    }

    /**
     * 初始化 融云中的用户信息
     *
     */
    private void initUserInfo(UserBean bean) {


        // A new list replaces any earlier one, holding just the current user's id, real name and
        // ftpimage URL as the portrait.
        UserList = new ArrayList<>();

        UserList.add(new Friend (bean.getId(),bean.getRealName(),bean.getFtpimage()));
        //设置用户信息的内容
        RongIM.setUserInfoProvider(this,true);
        RongIM.setLocationProvider(this);
    }


    @Override
    public UserInfo getUserInfo(String userId) {
        // Linear search by user id. Any id not in UserList returns null, so with one entry, only
        // the logged-in user gets a name and portrait.
        UserInfo info = null;
        for(Friend friend:UserList){
            if(friend.getUserId().equals(userId)){
                // The portrait string is turned into a Uri with Uri.parse for RongIM's UserInfo.
                info = new UserInfo(friend.getUserId(),friend.getUserName(),Uri.parse(friend.getPortraitUrl()));
                break;
            }
        }

        return info;
    }
    /**
     * 连接融云 sdk的 服务器;
     * @param token 服务器传递过来的 token
     */
    private void connectRongServer(String token){
        // The callbacks only log or adjust message indicators; they do not affect the login flow
        // already running.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                // Called when RongIM rejects the chart token, which is only logged.
                Log.e(TAG, "请检查token 和 appkey ");
            }

            @Override
            public void onSuccess(String userId) {
                // The new-message and unread-count indicators are turned on only after a
                // successful connection.
                RongIM.getInstance().enableNewComingMessageIcon(true);//显示新消息提醒
                RongIM.getInstance().enableUnreadMessageIcon(true);   //显示未读消息数目

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // Connection failures are only logged with the RongIM error code; the user gets no
                // toast.
                Log.e(TAG,"onError "+errorCode.getValue());
            }
        });
    }


    @Override
    public void onStartLocation(Context context, LocationCallback locationCallback) {
        // The callback cannot go into Intent extras, so it is stored on the DemoContext instance
        // before the location screen starts.
        DemoContext.getInstance().setLastLocationCallback(locationCallback);
        Intent intent = new Intent();
        intent.setClass(context, SOSOLocationActivity.class);
        // NEW_TASK is required because the context passed in by RongIM is not guaranteed to be an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
