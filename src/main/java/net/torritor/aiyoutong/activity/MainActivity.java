/*
 * Hosts three pages, home, message and me, as fragments swapped into one container by radio
 * buttons, and asks for confirmation before back exits the app. The fragments are created once in
 * onCreate and reused. Each button's check listener replaces the container's content with its
 * fragment when that fragment is not already added. The message and me buttons first check the
 * network and uncheck themselves when offline. onCreate's order matters: the manager and fragments
 * must exist and the buttons must be found before initViews attaches listeners and checks home,
 * which loads the first page.
 */
package net.torritor.aiyoutong.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.fragment.Main_Fragment_Home;
import net.torritor.aiyoutong.fragment.Main_Fragment_Me;
import net.torritor.aiyoutong.fragment.Main_Fragment_Message;
import net.torritor.aiyoutong.tool.NetworkTool;

public class MainActivity extends FragmentActivity {
    private RadioButton mRadioButton_Home, mRadioButton_Message, mRadioButton_Me;
    /**
     * Set in onCreate, so it points to the most recently created MainActivity and lets other
     * classes reach it.
     */
    public static MainActivity instance;




    /*
    * 使用Fragment 的时候要设置 FrameLayout
    * 首先就需要先声明对象
    * 然后加入到Fragment中
    * 同时Fragment加入到Activity中
    * 要找Fragment的control就需要用到FragmentManage
    *
    * */
    private Fragment mFragment_Home, mFragment_Main_Message, mFragment_Me;
    private FragmentManager mFragmentManager;
    /**
     * A new transaction is begun on each tab switch, because a committed transaction cannot be
     * reused.
     */
    private FragmentTransaction mFragmentTransaction;


    /**
     * Message 0 is matched but does nothing, and other values are ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    break;
            }
        }
    };

    /**
     * Shows s as a short toast on this activity.
     */
    public void toastLog(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the layout and fragments are set up, so the static reference exists for
        // the whole of onCreate.
        instance = this;
        setContentView(R.layout.activity_main);
        // Registered with LoveBabyApp, as LoginActivity also does, so that
        // LoveBabyApp.finishActivity in the exit dialog acts on it.
        LoveBabyApp.addActivity(this);
        initFragment();
        initRadioButton();
        initViews();

    }

    private void initFragment() {
        mFragmentManager = getSupportFragmentManager();/*得到的是Fragment的管理器*/
        mFragment_Home = new Main_Fragment_Home();
        mFragment_Main_Message = new Main_Fragment_Message();
        mFragment_Me = new Main_Fragment_Me();
    }


    private void initRadioButton() {
        mRadioButton_Home = (RadioButton) findViewById(R.id.main_home);
        mRadioButton_Message = (RadioButton) findViewById(R.id.main_message);
        mRadioButton_Me = (RadioButton) findViewById(R.id.main_me);
    }

    private void initViews() {

        mRadioButton_Home.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener also fires with isChecked false when the button is unchecked; only
                // the checked case changes the page.
                if (isChecked) {
                    mFragmentTransaction = mFragmentManager.beginTransaction();/*获得Fragment 操作对象*/
                    // The isAdded guard skips replacing a fragment that is already in the
                    // container, so checking home again while home is shown does nothing.
                    if (!mFragment_Home.isAdded()) {/*当前Fragment页是否处于被添加的状态*/
                        mFragmentTransaction.replace(R.id.linearLayout_main,mFragment_Home);

                        mFragmentTransaction.commit();/*提交Fragment的事务管理*/

                    }
                }
            }
        });

        mRadioButton_Message.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The network check runs on every state change of the button, before isChecked is
                // examined.
                Boolean isNetAvailable=   NetworkTool.isNetAvailable(MainActivity.this);
                if(isNetAvailable){
                    if (isChecked) {
                        mFragmentTransaction = mFragmentManager.beginTransaction();
                        if (mFragment_Main_Message.isInLayout()) {

                        }
                        if (!mFragment_Main_Message.isAdded()) {
                            mFragmentTransaction.replace(R.id.linearLayout_main, mFragment_Main_Message);
                            mFragmentTransaction.commit();
                        }
                    }
                }else{
                    Toast.makeText(MainActivity.this,"请检查网络",Toast.LENGTH_SHORT).show();
                    // Unchecking keeps the message tab from looking selected while the container
                    // still shows the previous page.
                    mRadioButton_Message.setChecked(false);
                }

            }
        });
        mRadioButton_Me.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Boolean isNetAvailable=   NetworkTool.isNetAvailable(MainActivity.this);
                if(isNetAvailable){
                    if (isChecked) {
                        mFragmentTransaction = mFragmentManager.beginTransaction();
                        // Same guard as the home tab: the me fragment is swapped in only if it is
                        // not already added.
                        if (!mFragment_Me.isAdded()) {
                            mFragmentTransaction.replace(R.id.linearLayout_main, mFragment_Me);
                            mFragmentTransaction.commit();
                        }
                    }
                }else{
                    Toast.makeText(MainActivity.this,"请检查网络",Toast.LENGTH_SHORT).show();
                    mRadioButton_Me.setChecked(false);
                }

            }
        });
        // Checking home fires its listener above, which loads the home fragment as the first page.
        mRadioButton_Home.setChecked(true);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press opens the dialog; repeated events go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(this);
            alertbBuilder.setTitle("系统提示").setMessage("你确定要退出吗?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming hands the exit to LoveBabyApp.finishActivity rather than
                            // just finishing this activity.
                            LoveBabyApp.finishActivity();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();//取消
                        }
                    }).create();
            alertbBuilder.show();
            // 返回键由确认对话框处理，不再交给系统关闭页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only forwards to FragmentActivity, which also passes results on to fragments that
        // started requests.
        super.onActivityResult(requestCode, resultCode, data);

    }

}
