/*
 * Shows one notice in full. The NoticeBean passed in the intent supplies the notice id and the
 * publisher name, and a POST with that id and the current user id fetches the title, date,
 * content, read count, publisher role and picture URLs. The network callback stores these in
 * fields and appends the URLs to picList, then posts a message whose handler copies the fields
 * into the views and refreshes the image grid, whose adapter wraps the same picList. Tapping the
 * read count opens the list of readers for this notice.
 */
package net.torritor.aiyoutong.activity.notice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.info.NoticeBean;
import net.torritor.aiyoutong.view.GridViewForScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * notice detail activity
 */
public class NoticeDetailActivity extends Activity implements View.OnClickListener{

    private TextView mUpdate;
    private TextView mTitle;
    private TextView mPublisher;
    private TextView mIdentify;
    private TextView mTime;
    private TextView mReadNum;
    private TextView mContent;
    private GridViewForScrollView mGridiew;
    private LinearLayout mBack;

    private String title;
    private String publisher;
    private String number;
    private String content;
    private String time;
    private String userType;
    private String fromType;
    private String uId;
    /**
     * Picture URLs from the response, shared by reference with mAdapter, so entries appended here
     * appear once the adapter is notified.
     */
    private List<String> picList=new ArrayList<>();
    private GridAdapter mAdapter;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Message code that request() posts after a successful parse and that mHandler matches to fill
     * the views.
     */
    private final int REQUEST_SUCCESS = 74565;
    private String nId;
    /**
     * Notice passed in under the "noticeBean" extra; it gives the id sent to the server and the
     * publisher name shown, which is not taken from the response.
     */
    private NoticeBean bean;


    /**
     * Reads the current user's type and id from the application's user bean, then takes the notice
     * from the intent, so the activity must be started with a "noticeBean" extra. initView runs
     * before initData because initData attaches listeners to the views it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);
        userType = ((LoveBabyApp)getApplication()).getUserBean().getType();
        uId=((LoveBabyApp)getApplication()).getUserBean().getId();
        bean = (NoticeBean) getIntent().getSerializableExtra("noticeBean");
        nId=bean.getId();
        initView();
        initData();
    }

    private void initView() {
        mUpdate = (TextView) findViewById(R.id.notice_detail_update);   //update
        mTitle = (TextView) findViewById(R.id.notice_detail_title); //title
        mPublisher = (TextView) findViewById(R.id.notice_detail_publisher); //publisher
        mIdentify= (TextView) findViewById(R.id.notice_detail_identify);    //publisher identify
        mTime = (TextView) findViewById(R.id.notice_detail_time);   //send time
        mReadNum = (TextView) findViewById(R.id.notice_detail_read_people); //how many people had read
        mContent = (TextView) findViewById(R.id.notice_detail_text); //content
        mGridiew= (GridViewForScrollView) findViewById(R.id.notice_detail_img); //gridview
        mBack= (LinearLayout) findViewById(R.id.notice_detail_back);    //back button
    }

    /**
     * request() is started before the adapter is built. The adapter is handed the same picList the
     * callback fills, so the grid shows pictures as soon as mHandler calls notifyDataSetChanged.
     */
    private void initData() {
        mUpdate.setOnClickListener(this);

        mBack.setOnClickListener(this);
        mReadNum.setOnClickListener(this);

        request();

        mAdapter = new GridAdapter(picList);

        mGridiew.setAdapter(mAdapter);
    }

    /**
     * Sends the notice id as "nid" and the user id as "id". A flag of "0" shows the failure toast
     * and leaves the views empty; any other flag reads the "result" object. A missing key or a
     * wrong type throws JSONException, which also ends in the failure toast.
     */
    private void  request(){
        Map<String,String> params=new HashMap<>();
        params.put("nid",nId);
        params.put("id",uId);

        OkHttpUtils
                .post()
                .url("http://app.example/lovebaby1.0/appnotice/read.jhtml")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(NoticeDetailActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d("------", response);
                        try{
                            JSONObject jobj = new JSONObject(response);
                            if(TextUtils.equals(jobj.getString("flag"),"0")){
                                Toast.makeText(NoticeDetailActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                            }else {
                                JSONObject object = jobj.getJSONObject("result");
                                title=object.getString("title");
                                time=object.getString("publishDate");
                                content=object.getString("content");
                                number=object.getString("times");
                                fromType=object.getString("from_type");

                                JSONArray array = object.getJSONArray("pics");

                                // Each element of "pics" must be an object with an "ftpimage"
                                // string. The URLs are appended without clearing picList, and
                                // request runs once per onCreate.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = (JSONObject) array.get(i);
                                    picList.add(obj.getString("ftpimage"));
                                }

                                // The views are not touched here; the handler does that when it
                                // receives REQUEST_SUCCESS.
                                Message msg=new Message();
                                msg.what=REQUEST_SUCCESS;
                                mHandler.sendMessage(msg);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            Toast.makeText(NoticeDetailActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * Copies the fields filled by request() into the views. The publisher line always uses the
     * bean's real name.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case REQUEST_SUCCESS:
                    mTitle.setText(title);
                    mPublisher.setText(bean.getRealName());
                    mTime.setText(time);
                    mReadNum.setText(number);
                    mContent.setText(content);
                    mAdapter.notifyDataSetChanged();

                    // Maps the sender role to a label in parentheses, for example fromType "2"
                    // gives "(" plus the kindergarten leader string plus ")". Values other than
                    // "1", "2" and "3" leave mIdentify unchanged.
                    switch (fromType){
                        case "1":
                            mIdentify.setText("("+getResources().getString(R.string.activity_entoll_certification_institution)+")");
                            break;
                        case "2":
                            mIdentify.setText("("+getResources().getString(R.string.activity_entoll_certification_kindergarten_leader)+")");
                            break;
                        case "3":
                            mIdentify.setText("("+getResources().getString(R.string.activity_entoll_certification_kindergarten_manager)+")");
                            break;
                    }

                    break;
            }
        }
    };

    /**
     * Back closes the screen. The read count opens NoticeReadListActivity with the notice id under
     * "id".
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.notice_detail_back:
                finish();
                break;
            case R.id.notice_detail_read_people:
                Intent intent=new Intent();
                intent.setClass(this, NoticeReadListActivity.class);
                intent.putExtra("id",bean.getId());
                startActivity(intent);
                break;
        }
    }

    /**
     * Grid adapter over picture URLs. Each cell loads its URL through the shared ImageLoader.
     */
    class GridAdapter extends BaseAdapter{
        private List<String> list;
        private ImageLoader imageLoader;
        private DisplayImageOptions options;


        public GridAdapter(List<String> list){
            this.list = list;
            imageLoader = ImageLoader.getInstance();
            // Shows distinct placeholders while loading, for an empty URI and on failure. It
            // caches in memory and on disk and downsamples by powers of two to reduce memory use.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_launcher)// 设置图片下载期间显示的图片
                    .showImageForEmptyUri(R.mipmap.ic_delete)// 设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.mipmap.ic_welcome)// 设置图片加载/解码过程中错误时候显示的图片
                    .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                    .considerExifParams(false) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)// 设置图片以如何的编码方式显示
                    .bitmapConfig(Bitmap.Config.ARGB_8888)// 设置图片的解码类型
                    .displayer(new SimpleBitmapDisplayer())
                    .build();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        /**
         * The position itself serves as the id, since the URLs carry no other key.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new cell on every call without reusing convertView, and starts a displayImage
         * request for the URL at this position each time.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view= LayoutInflater.from(NoticeDetailActivity.this).inflate(R.layout.item_notice_detail_gridview,parent,false);
            ImageView mImg= (ImageView) view.findViewById(R.id.notice_detail_grid_image);
            imageLoader.displayImage(list.get(position),mImg,options);
            return view;
        }
    }
}
