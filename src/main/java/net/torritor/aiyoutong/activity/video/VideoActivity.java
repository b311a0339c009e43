/*
 * Lets the user log in to the video server with the video account held in the application's
 * UserBean, then opens DeviceActivity. A click on the video button shows a loading dialog and
 * starts a worker thread. That thread connects through the shared JNI object and reports one
 * connect event to a main-thread Handler through sendEmptyMessage. The handler closes the dialog
 * on every message. After a connect success it fetches the device list, user info and tree for the
 * static LoveBabyApp.serverId, then posts a login success or failure to itself. A failed login
 * disconnects that server id.
 */
package net.torritor.aiyoutong.activity.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.huamaitel.api.HMDefines;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.info.UserBean;
import net.torritor.aiyoutong.tool.FullSreenTool;

public class VideoActivity  extends Activity implements View.OnClickListener{

    private static final String TAG = "LoginDemo";
    private Button mButton_confirm;
    private static final short SERVER_PORT = 80;
    private static final String SERVER_ADDR = "video.example";
    /**
     * The loading dialog shown while connecting; closeWaitDoalog nulls it after cancelling, so one
     * dialog is cancelled at most once.
     */
    private Dialog dg;
    // 在登录华麦服务器时，参数在LoginServerInfo变量中指定，网络连接需要在独立的线程中完成。
    private Thread mServerThread = null;
    private HMDefines.LoginServerInfo info = null;
    /**
     * The main-thread Handler made in registerHander; onDestroy sets it to null, and
     * sendEmptyMessage treats null as the screen being gone.
     */
    private Handler handler;

    // 登录服务器消息，成功或失败
    private static final int EVENT_CONNECT_SUCCESS = 1;
    private static final int EVENT_CONNECT_FAIL = 2;

    /**
     * Only the handler posts these two events, to itself, after a connect success; the worker
     * thread posts only the connect events.
     */
    private static final int EVENT_LOGIN_SUCCESS = 3;
    private static final int EVENT_LOGIN_FAIL = 4;

    /**
     * registerHander runs here on the main thread, so the no-argument Handler binds to the main
     * looper before any click can start the worker thread.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("----------44");
        setContentView(R.layout.activity_video);
        initViews();
        registerHander();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        mButton_confirm = (Button) findViewById(R.id.button_video);
        mButton_confirm.setOnClickListener(this);
        findViewById(R.id.home_video_back_linear).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_video_back_linear:
                finish();
                overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
                break;
            case R.id.button_video: {
                showWaitDialog("连接中...");
                // The account name and password are read on the main thread and captured as finals
                // so the worker thread can use them.
                final UserBean userBean = ((LoveBabyApp)getApplication()).getUserBean();
                final String name = userBean.getVideoUser();
                final String password = userBean.getVideoPwd();
                // The network connect runs off the main thread; the thread ends after posting
                // exactly one connect event.
                mServerThread = new Thread() {
                    @Override
                    public void run() {

                        info = new HMDefines.LoginServerInfo();
                        // 设置服务器的连接ip与端口号
                        info.ip = SERVER_ADDR;
                        info.port = SERVER_PORT;
                        // 输入服务器的登录用户名与密码
                        info.user = name;
                        info.password = password;
                        // 获取设备型号与系统版本
                        info.model = Build.MODEL;
                        info.version = Build.VERSION.RELEASE;

                        // 连接登录服务器
                        // A non-null result is the failure reason text, which travels as msg.obj.
                        // Null means the server is connected.
                        String err = jni_connectServer();
                        if (err != null) {
                            Log.e(TAG, "Connect server fail.");
                            sendEmptyMessage(EVENT_CONNECT_FAIL, err);
                            return;
                        }
                        Log.i(TAG, "Connect server success.");
                        sendEmptyMessage(EVENT_CONNECT_SUCCESS);
                    }
                };
                mServerThread.start();
            }
            break;
        }
    }

    private void showWaitDialog(String message) {
        dg = FullSreenTool.createLoadingDialog(this);
        dg.show();
    }

    // 接收并验证登录服务器消息，完成动作跳转
    private void registerHander() {
        handler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                closeWaitDoalog();
                switch (msg.what) {
                    case EVENT_CONNECT_FAIL: {
                        Toast.makeText(VideoActivity.this, "绑定账号错误", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    case EVENT_CONNECT_SUCCESS: {
                        // 验证用户登录
                        int retcode = LoveBabyApp.getJni().getDeviceList(
                                LoveBabyApp.serverId);
                        // These JNI calls run on the main thread. A non-zero getDeviceList result
                        // counts as a login failure, and the EVENT_LOGIN_FAIL message then
                        // disconnects serverId.
                        if (retcode != 0) {
                            sendEmptyMessage(EVENT_LOGIN_FAIL);
                            Log.d("-------", "------1");
                            break;
                        }
                        HMDefines.UserInfo userInfo = LoveBabyApp.getJni()
                                .getUserInfo(LoveBabyApp.serverId);
                        if (userInfo == null) {
                            sendEmptyMessage(EVENT_LOGIN_FAIL);
                            Log.d("-------","------2");
                            break;
                        }
                        // Kept in the static LoveBabyApp.treeId so it outlives this activity.
                        LoveBabyApp.treeId = LoveBabyApp.getJni().getTree(LoveBabyApp.serverId);
                        // 登录成功
                        sendEmptyMessage(EVENT_LOGIN_SUCCESS);
                        break;
                    }
                    case EVENT_LOGIN_SUCCESS: {
                        // 登录成功
                        // 跳转到设备列表Activity
                        Intent intent = new Intent();
                        intent.setClass(VideoActivity.this,DeviceActivity.class);
                        VideoActivity.this.startActivity(intent);
                        VideoActivity.this.finish();
                        Log.i(TAG, "login success");
                        break;
                    }
                    case EVENT_LOGIN_FAIL: {
                        // 登录失败，断开与服务器连接
                        LoveBabyApp.getJni().disconnectServer(
                                LoveBabyApp.serverId);
                        Toast.makeText(VideoActivity.this, "login fail", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    default:break;
                }
            }
        };
    }

    protected void onDestroy() {
        super.onDestroy();
        Log.d("sf","onde");
        // Once handler is null, sendEmptyMessage drops any result the still-running thread posts
        // after destroy and disconnects a connection that result leaves open. The thread itself is
        // not stopped; only the reference is released.
        if (handler != null) {
            handler = null;
        }
        if (mServerThread != null) {
            mServerThread = null;
        }
    }

    /**
     * 发送消息
     */
    private void sendEmptyMessage(int event) {
        sendEmptyMessage(event, null);
    }

    /**
     * When handler is null (the screen is gone) it sends nothing and only disconnects the server,
     * unless the connect failed. failReason is only non-null for EVENT_CONNECT_FAIL.
     */
    private void sendEmptyMessage(int event, String failReason) {
        if (handler != null) {
            Message msg = new Message();
            msg.what = event;
            msg.obj = failReason;
            // sendMessage only queues msg for the main thread, so handleMessage runs later and not
            // inside this call.
            handler.sendMessage(msg);
        } else if (event != EVENT_CONNECT_FAIL) {
            LoveBabyApp.getJni().disconnectServer(LoveBabyApp.serverId);
        }
    }

    /**
     * 关闭等待
     */
    private void closeWaitDoalog() {
        // dg is nulled after cancel, so a later message in the same login, such as the login
        // success that follows a connect success, finds nothing to cancel.
        if (dg != null) {
            dg.cancel();
            dg=null;
        }
    }

	/**
	 * Runs on the worker thread after run() has filled info. It stores the returned id in the
	 * static LoveBabyApp.serverId, which every later JNI call here uses. An id of -1 means
	 * failure, and the text the library wrote into failreason is returned; any other id returns
	 * null.
	 */
	public String jni_connectServer() {
		StringBuilder failreason = new StringBuilder();
		LoveBabyApp.serverId = LoveBabyApp.getJni().connectServer(info, failreason);
		if(LoveBabyApp.serverId == -1){
			return failreason.toString();
		}else
			return null;
	}
}
