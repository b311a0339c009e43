/*
 * Composes and publishes a notice with a title, content, audience type, a pin flag and optional
 * photos. Photo paths are collected in the shared static Bimp.selectString list, either from a
 * camera shot saved under a timestamp name or from SelectPhotoActivity. The grid shows that list,
 * and a bottom popup offers the two sources. Publishing sends a multipart POST with the files
 * through OkHttpUtils when photos exist, and a plain upload through HttpUp on a background thread
 * when none do; a flag of "1" returns result 0x666 with "data"="success" and finishes. The
 * activity registers in ActivityList, and Bimp.selectString is cleared when it is destroyed.
 */
package net.torritor.aiyoutong.activity.notice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.photo.ActivityList;
import net.torritor.aiyoutong.photo.GridAdapter;
import net.torritor.aiyoutong.photo.SelectPhotoActivity;
import net.torritor.aiyoutong.tool.FullSreenTool;
import net.torritor.aiyoutong.tool.HttpUp;
import net.torritor.aiyoutong.util.Bimp;
import net.torritor.aiyoutong.util.FileUtil;

import org.json.JSONObject;

/**
 * 发布公告
 */
public class NoticeEditActivity extends Activity implements View.OnClickListener {
    private GridView noScrollgridview;
    private GridAdapter adapter;
    private View parentView;
    private PopupWindow pop = null;
    private LinearLayout ll_popup;
    /**
     * Request codes told apart in onActivityResult.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private static final int IDENTIFY_REQUEST=3;
    /**
     * imagename and path hold the camera target between the capture request and onActivityResult,
     * which rebuilds the file path as path+imagename.
     */
    private String imagename;
    private String path;
    private File dir;
    private EditText mTItle;
    private EditText mContent;
    private TextView mSend;
    private LinearLayout mLinear;
    /**
     * Audience sent as "to_type". It starts as "0" and is replaced by the "sendType" returned from
     * ChoiceIdentifyActivity.
     */
    private String noticeType="0";
    private String title;
    private String content;
    private HashMap<String, String> params;
    private Dialog dg;
    private TextView mTopOrNot;
    /**
     * Toggled between "1" and "0" by each tap on mTopOrNot.
     */
    private String toTop="1";   //置顶参数


    /**
     * The layout is inflated into parentView, not set by id, because parentView is the anchor for
     * pop.showAtLocation. The activity also adds itself to ActivityList so onKeyDown can finish it
     * with the others.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentView = getLayoutInflater().inflate(R.layout.activity_notice_edit, null);
        setContentView(parentView);
        dg = FullSreenTool.createFrameLoadingDialog(this);
        ActivityList.activityList.add(this);
        initPopupWindow();
        initView();
        initData();
    }

    private void initView() {
        mLinear= (LinearLayout) findViewById(R.id.notice_edit_identify);

        mSend= (TextView) findViewById(R.id.text_send);
        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        mTItle= (EditText) findViewById(R.id.notice_publish_title);
        mContent= (EditText) findViewById(R.id.notice_publish_content);
        mTopOrNot= (TextView) findViewById(R.id.notice_publish_top_or_not);    //置顶设置

    }

    /**
     * 当activity销毁时，清空已选图片
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("edit", "des");
        Bimp.selectString.clear();
        ActivityList.activityList.remove(this);
    }

    /**
     * The popup fills the width. A non-null background together with focus and outside-touchable
     * lets a touch outside it dismiss it. Taps on its root, camera, gallery and cancel items all
     * go to this activity's onClick.
     */
    private void initPopupWindow() {
        // 获取弹窗布局的视图
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        pop = new PopupWindow(this);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        view.findViewById(R.id.parent).setOnClickListener(this);
        view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(this);
        view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(this);
        view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(this);
    }

    private void initData() {
        findViewById(R.id.notice_edit_back_linear).setOnClickListener(this);
        findViewById(R.id.notice_edit_publish).setOnClickListener(this);
        mTopOrNot.setOnClickListener(this);
        mLinear.setOnClickListener(this);
        adapter = new GridAdapter(this);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Hands the handler to the photo grid adapter; the handler refreshes the grid on message
        // code 1.
        adapter.update(handler);
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap at the index equal to the number of selected paths opens the source popup;
                // a tap on any lower index removes that photo. remove(Object) drops the first
                // equal path, so with duplicate paths the earliest copy goes.
                if (position == Bimp.selectString.size()) {
                    Log.i("ddddddd", "----------");
                    ll_popup.startAnimation(AnimationUtils.loadAnimation(NoticeEditActivity.this, R.anim.activity_translate_in));
                    pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                } else {
                    Bimp.selectString.remove(Bimp.selectString.get(position));
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 图片添加成功后刷新适配器显示
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    adapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_edit_back_linear:
                finish();
                break;

            // Title and content are trimmed first, so input made only of spaces counts as empty
            // and shows the prompt instead of publishing.
            case R.id.notice_edit_publish:
                title=mTItle.getEditableText().toString().trim();
                content=mContent.getEditableText().toString().trim();
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)){
                    Toast.makeText(this,getResources().getString(R.string.please_complete_message),Toast.LENGTH_SHORT).show();
                }else {
                    upLoad();
                }
                break;
            case R.id.notice_publish_top_or_not:    //置顶点击事件
                // The label is chosen from the current value and then the value flips. Starting
                // from "1", one tap shows the notice_manager_top text and stores "0"; the next tap
                // shows notice_manager_top_not and stores "1".
                mTopOrNot.setText(TextUtils.equals(toTop,"1")?getResources().getString(R.string.notice_manager_top):getResources().getString(R.string.notice_manager_top_not));
                toTop=TextUtils.equals(toTop,"1")?"0":"1";
                break;

            case R.id.notice_edit_identify:
                Intent intent=new Intent();
                intent.setClass(this,ChoiceIdentifyActivity.class);
                startActivityForResult(intent, IDENTIFY_REQUEST);

                break;
            case R.id.item_popupwindows_cancel:
            case R.id.parent:
                pop.dismiss();
                ll_popup.clearAnimation();
                break;
            // Creates the photo folder if needed and names the shot with the current time. The
            // capture is only launched when external storage is mounted. The popup is dismissed in
            // both branches.
            case R.id.item_popupwindows_camera:
                path = FileUtil.TCSLOVEBABY + "/photo/";
                dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                imagename = getTimeName(System.currentTimeMillis()) + ".jpg";
                if (android.os.Environment.getExternalStorageState().equals(
                        android.os.Environment.MEDIA_MOUNTED)) {
                    Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File f = new File(dir, imagename);
                    Uri u = Uri.fromFile(f);
                    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());// 允许把file://地址交给相机(Android 7+)
                    intent2.putExtra("orientation", 0);
                    intent2.putExtra(MediaStore.EXTRA_OUTPUT, u);
                    startActivityForResult(intent2, PHOTO_REQUEST_CAMERA);
                    Log.e("888888", "-------------0-------------------");
                } else {
                    Log.e("888888", "------------请插入SD卡-------------------");
                    Toast.makeText(this, "请插入SD卡", Toast.LENGTH_SHORT).show();
                }
                pop.dismiss();
                ll_popup.clearAnimation();
                break;
            case R.id.item_popupwindows_Photo:
                Intent intentp = new Intent(this, SelectPhotoActivity.class);
                startActivityForResult(intentp, PHOTO_REQUEST_GALLERY);
                pop.dismiss();
                ll_popup.clearAnimation();
                break;
            default:
                break;
        }
    }

    /**
     * postFormBuilder上传图片
     */
    private void upLoad(){
        // from_id is the first entry of the application's tid list, or an empty string when that
        // list is null. from_type and uid come from the logged-in user bean.
        params=new HashMap<>();
        LoveBabyApp mApp=(LoveBabyApp)getApplication();
        List<String> mTid=mApp.getTid();
        String from_id="";
        if(mTid!=null){
            from_id=mTid.get(0);
        }
        String from_type=mApp.getUserBean().getType();
        String uid=mApp.getUserBean().getId();

        String url = "http://app.example/lovebaby1.0/appnotice/addnotice.jhtml";
        params.put("from_id", from_id);
        params.put("from_type", from_type);
        params.put("title", title);
        params.put("content", content);
        params.put("contentType", "0");
        params.put("to_type", noticeType);
        params.put("uid", uid);
        params.put("toTop",toTop);

        PostFormBuilder p = OkHttpUtils.post();

        // With photos selected, every path must exist; the first missing file shows a toast and
        // returns before anything is sent. Each file is added under the form field "file" with a
        // name built from the current milliseconds.
        if (Bimp.selectString.size() != 0) {
            for (int i = 0; i < Bimp.selectString.size(); i++) {
                File file = new File(Bimp.selectString.get(i));
                if (!file.exists()) {
                    Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
                    return;
                }
                p.addFile("file", String.valueOf(System.currentTimeMillis()) + ".jpg",file);
            }
            p.url(url).params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(NoticeEditActivity.this, getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d("NoticeEditActivity", "response = " + response);
                        try {
                            // Only a flag of "1" counts as success. A body that is not JSON is
                            // caught and only logged, so the user sees no toast.
                            if (TextUtils.equals(new JSONObject(response).getString("flag"), "1")) {
                                setResult(0x666, new Intent().putExtra("data", "success"));
                                finish();
                            } else {
                                Toast.makeText(NoticeEditActivity.this, getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        } else {
            // The no-photo path runs HttpUp.uploadFile2 off the main thread because the call
            // returns its result directly.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = HttpUp.uploadFile2(params, "http://app.example/lovebaby1.0/appnotice/addnotice.jhtml");
                    try{
                        Log.d("1111", "dddddddd" + result);
                        // 网络错误时result为null, 与服务器拒绝一样提示
                        if (result != null && TextUtils.equals(new JSONObject(result).getString("flag"),"1")){
                            Intent intent=new Intent();
                            intent.putExtra("data","success");
                            setResult(0x666,intent);
                            finish();
                        }else {
                            // Toast 需在主线程显示
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(NoticeEditActivity.this,getResources().getString(R.string.request_fail),Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }).start();
        }
    }

    /**
     * 用当前时间给取得的图片命名
     */
    public static String getTimeName(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(time);
        return formatter.format(date);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("888888", "-------------1-------------------");
        switch (requestCode) {
            // Only RESULT_OK adds the path, but the toast showing the path and the grid refresh
            // also run on cancel.
            case PHOTO_REQUEST_CAMERA:// 当选择拍照时调用
                Log.e("888888", "-------------2-------------------");
                if (resultCode == RESULT_OK)
                    Bimp.selectString.add(path+imagename);
                Toast.makeText(this, path+imagename, Toast.LENGTH_SHORT).show();
                adapter.notifyDataSetChanged();
                break;
            // No path is added here; the grid is only refreshed so it redraws from
            // Bimp.selectString.
            case PHOTO_REQUEST_GALLERY:// 当选择从本地获取图片时
                adapter.notifyDataSetChanged();
                break;
            case IDENTIFY_REQUEST:  //选择身份后获得身份键值
                if (resultCode != RESULT_OK) break;// 返回时没有选择
                // A "sendType" of "0" labels the audience as all; any other value shows the
                // teacher label.
                noticeType=data.getStringExtra("sendType");
                mSend.setText(TextUtils.equals(noticeType,"0")?getResources().getString(R.string.notice_all):getResources().getString(R.string.notice_teacher));
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * On the back key, finishes every non-null activity registered in ActivityList, this one
     * included, and then lets the default handling run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            for (int i = 0; i < ActivityList.activityList.size(); i++) {
                if (null != ActivityList.activityList.get(i)) {
                    ActivityList.activityList.get(i).finish();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
