/*
 * Shows one class-circle post, fetched from the backend by the id in the launching Intent, and
 * lets the logged-in user like or unlike it, comment on it, or reply to a comment. onCreate reads
 * the user from the application object and starts the detail request; init then binds the views
 * and listeners. Every successful network callback updates classCircleInfo and posts a message to
 * MyHandler, whose handler calls initData to redraw the header, liker names, the flattened comment
 * list and the picture grid. The shared clickType field decides whether the send button posts a
 * comment or a reply to InfoForReply. Leaving by the back view or the back key returns the list
 * position with result code 1365.
 */
package net.torritor.aiyoutong.activity.circle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.adapter.ClassCircleDetailCommentAdapter;
import net.torritor.aiyoutong.adapter.ClassCircleGridAdapter;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.info.CircleCommentBean;
import net.torritor.aiyoutong.info.CirclePicBean;
import net.torritor.aiyoutong.info.CirclePraiseBean;
import net.torritor.aiyoutong.info.CircleReplyBean;
import net.torritor.aiyoutong.info.ClassCircleInfo;
import net.torritor.aiyoutong.info.CommentInfo;
import net.torritor.aiyoutong.info.UserBean;
import net.torritor.aiyoutong.tool.CircleBitmapDisplayer;
import net.torritor.aiyoutong.tool.FullSreenTool;
import net.torritor.aiyoutong.tool.ShowTimeString;
import net.torritor.aiyoutong.view.GridViewForScrollView;
import net.torritor.aiyoutong.view.ListviewForScrollview;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassCircleDetailActivity extends Activity implements View.OnClickListener {
    private ImageView               mPraise;
    private ImageView               mComment;
    private ImageView               mUserHead;
    private TextView        mUserIdtentify;
    private TextView        mUserName;
    private TextView        mPublishTime;
    private TextView        mContent;
    private TextView        mPraiseList;
    private ListviewForScrollview mListView;
    private GridViewForScrollView mGridView;
    private ClassCircleGridAdapter gridViewAdapter;
    private LinearLayout mLinear;
    private Button      mSend;//发表评论
    private EditText    mSendMsg;//评论内容

    private String userImage;//头像
    private String userName;//用户姓名
    /**
     * Message code meaning classCircleInfo has just been replaced by a full post from the server
     * and the whole screen must be redrawn.
     */
    private static  final  int CIRCLE_ONE_SUCCESS=290;
    private ImageLoader mImageLoader;// 初始化ImageLoader
    private DisplayImageOptions options1;//显示图片选项
    private List<CirclePraiseBean> praiseList;//点赞集合
    private List<CircleCommentBean> commentList;//评论集合
    private List<CommentInfo> mCommentList;//评论列表
    private List<CirclePicBean> picList;//图片列表
    /**
     * Row chosen by tapping the comment list; replyMethod reads the target's tid, mid and mname
     * from it, so it must be set before a reply is sent.
     */
    private CommentInfo InfoForReply;
    private String id;//主题id
    private Dialog dg;
    private MyHandler mHandler=new MyHandler();
    /**
     * Message code meaning only the local like state and liker list were changed.
     */
    private static  final  int MSG_PRAISE=289;
    private ClassCircleInfo classCircleInfo;
    private String userId;//用户id
    private String loginUserType;//用户类型
    private String userType;//用户类型
    /**
     * Like state of the current post as read in initData; "1" means the user has already liked it.
     */
    private String state;
    /**
     * Position of this post in the calling list, defaulting to 0, returned in the result Intent.
     */
    private int classPosition;//班级动态的item 的position
    private String content;//评论内容
    private UserBean bean;//用户信息
    /**
     * Kept in step with the input box by the TextWatcher, so it holds the text at the moment send
     * is pressed.
     */
    private String sendContent;//发送的评论内容
    /**
     * Set to "reply" by a list tap and to "comment" by the comment icon; any value other than
     * "reply", including null before either tap, makes send post a plain comment.
     */
    private String clickType;//用户记录发送的时评论还是回复
    /**
     * The position indexes mCommentList, the flattened list, so the tapped row may be a reply as
     * well as a top-level comment; either becomes the reply target.
     */
    private  ClassCircleDetailCommentAdapter.MyClickListener mListener = new ClassCircleDetailCommentAdapter.MyClickListener() {
        @Override
        public void myOnClick(int position,View v) {
            clickType="reply";
            InfoForReply=mCommentList.get(position);
            mSendMsg.setHint("回复"+mCommentList.get(position).getMname()+":");
            mSendMsg.requestFocus();
            ((InputMethodManager)mSendMsg.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            Toast.makeText(ClassCircleDetailActivity.this, mCommentList.get(position).getMname(), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_circle_detail);
        //初始化图片加载框架
        dg= FullSreenTool.createFrameLoadingDialog(this);
        mImageLoader = ImageLoader.getInstance();
        //UIL的选项配置
        options1 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.head)// 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.head)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.head)// 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .displayer(new CircleBitmapDisplayer())
                .build();// 构建完成
        // The user must already be stored in the application; its id, type, name and image are
        // cached here for request parameters and for building a local liker entry.
        bean=((LoveBabyApp)getApplication()).getUserBean();
        userId=bean.getId();
        loginUserType=bean.getType();
        userName=bean.getRealName();
        userImage=bean.getFtpimage();
        getData();
        init();
    }

    /**
     * 获取传过来的id
     */
    private void getData(){
        // The post id is required by every request; a missing "position" extra falls back to 0.
        Intent i=getIntent();
         id=i.getStringExtra("id");
        classPosition=i.getIntExtra("position",0);
        // Only starts the request; the response arrives as a message on the main thread, so
        // initData cannot run before onCreate finishes and init has bound the views.
        requestDetail();
    }

    /**
     * 初始化控件
     * */
    private void init() {
        mPraise=(ImageView)findViewById(R.id.item_class_detail_main_praise);
        mComment=(ImageView)findViewById(R.id.item_class_detail_main_comment);
        mUserHead=(ImageView)findViewById(R.id.class_circle_detail_publisher_head);
        mUserIdtentify=(TextView)findViewById(R.id.item_class_main_detail_publish_identify);
        mUserName=(TextView)findViewById(R.id.item_class_main_detail_publish_name);
        mPublishTime=(TextView)findViewById(R.id.item_class_detail_main_publish_time);
        mContent=(TextView)findViewById(R.id.item_class_main_detail_publish_content);
        mPraiseList=(TextView)findViewById(R.id.class_circle_detail_praise_people_list);// 点赞人的名单
        mSend=(Button)findViewById(R.id.class_circle_detail_send);
        mSendMsg=(EditText)findViewById(R.id.item_class_detail_main_edit);
        mListView=(ListviewForScrollview)findViewById(R.id.class_circle_detail_main_comment_listview);
        mGridView=(GridViewForScrollView)findViewById(R.id.item_class_detail_main_gridView);//存放图片
        mLinear=(LinearLayout)findViewById(R.id.class_circle_praise_people_detail_linear);//点赞的linearlayout
        /**
         * 添加监听事件
         * */
        mSendMsg.clearFocus();
        findViewById(R.id.class_circle_detail_back).setOnClickListener(this);
        findViewById(R.id.all_linear_class_detail).setOnClickListener(this);
        mPraise.setOnClickListener(this);//给赞按钮添加点击事件
        mComment.setOnClickListener(this);//给评论按钮添加点击事件
        mSend.setOnClickListener(this);//添加发出按钮的点击事件
        // Send starts disabled and is enabled only by the TextWatcher once the box has text.
        mSend.setEnabled(false);//将发送按钮置为不可用
        TextWatcher mTextWatcher=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the setText("") after a successful send, so
                // clearing the box also greys out and disables the button again.
                sendContent=mSendMsg.getText().toString();
                if(!TextUtils.isEmpty(sendContent)){
                    mSend.setBackgroundResource(R.drawable.button_login_blue);
                    mSend.setEnabled(true);
                }else{
                    mSend.setBackgroundResource(R.drawable.button_login_grey);
                    mSend.setEnabled(false);
                }
            }
        };
        mSendMsg.addTextChangedListener(mTextWatcher);
    }

    /**
     * 设置每个item上控件的监听事件
     * */
    @Override
    public void onClick(View v) {
        // Back returns the position, the background tap dismisses input, and the other three cases
        // drive liking, commenting and sending.
        switch (v.getId()){
            case R.id.class_circle_detail_back:
                Intent intent = new Intent();
                intent.putExtra("position",classPosition);
                // Result code 1365 with the position lets the caller find the item this screen was
                // opened for.
                setResult(1365, intent);
                this.finish();
                break;
            case R.id.all_linear_class_detail:
                // Clearing the draft also disables send through the TextWatcher.
                mSendMsg.setText("");
                InputMethodManager inputManager = (InputMethodManager) this.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(mSendMsg.getWindowToken(), 0);
                break;
            case R.id.item_class_detail_main_praise:
                //添加点赞的逻辑
                if(classCircleInfo!=null)
                    praiseMethod(classCircleInfo.getId(),classCircleInfo.getState());
                break;
            case R.id.item_class_detail_main_comment:
                //弹出输入框进行评论
                mSendMsg.requestFocus();
                mSendMsg.setHint("说点什么吧。。。");
                clickType="comment";
                ((InputMethodManager)mSendMsg.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                break;
            case R.id.class_circle_detail_send:
                InputMethodManager imm = (InputMethodManager) this.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSendMsg.getWindowToken(), 0);
                // Shown before the request; each success, failure and parse-error path of both
                // send callbacks cancels it.
                dg.show();
                // Only an explicit "reply" goes to replyMethod; everything else is sent as a new
                // comment on the post.
                if(TextUtils.equals(clickType,"reply")){
                    replyMethod();
                }else{
                    commentMeth();//评论
                }
                break;
        }
    }

    /**
     * 对班级动态进行评论
     * */
    private void commentMeth() {
        //设置请求地址
        String url="http://backend.example/lovebaby1.0/friendsCircle/addComment.jhtml";
        //将评论的内容传给后台
        Map<String,String>params=new HashMap<>();
        // mid is the sender, tid the post, and username the sender's real name.
        params.put("mid",userId);
        params.put("content",sendContent);
        params.put("tid",id);
        params.put("username", userName);
        //创建请求对象
        OkHttpUtils.post().url(url)
                .params(params)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                dg.cancel();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.d("some", "[[[[[[]]]]] "+response);
                    JSONObject obj=new JSONObject(response);
                    // A flag of "1" means success; the result object is the whole updated post,
                    // which replaces classCircleInfo so the new comment shows once initData
                    // rebuilds the list.
                    if(TextUtils.equals(obj.getString("flag"),"1")){
                        JSONObject result=obj.getJSONObject("result");
                        new TypeToken<ArrayList<ClassCircleInfo>>(){}.getType();
                        Gson gson=new Gson();
                        classCircleInfo=gson.fromJson(result.toString(),ClassCircleInfo.class);
                        // Emptying the box disables send through the TextWatcher and restores the
                        // plain comment hint.
                        mSendMsg.setText("");
                        mSendMsg.setHint("说点什么吧。。。");
                        Message msg=new Message();
                        msg.what=CIRCLE_ONE_SUCCESS;
                        mHandler.sendMessage(msg);
                    }else{
                        Toast.makeText(ClassCircleDetailActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                    }
                    dg.cancel();
                } catch (JSONException e) {
                    e.printStackTrace();
                    dg.cancel();
                }
            }
        });
    }

    /**
     * 对评论进行回复
     * */
    private void replyMethod() {
        //设置请求地址
        String url="http://backend.example/lovebaby1.0/friendsCircle/addReply.jhtml";
        //将回复的内容传给后台
        Map<String,String>map=new HashMap<>();
        // tid comes from the target row, fromid and fromname are the current user, and toid and
        // toname identify the author of the row being answered; username also carries the target's
        // name.
        map.put("tid",InfoForReply.getTid());//主题id
        map.put("fromid",userId);//自己的id
        map.put("toid",InfoForReply.getMid());//被回复者的id
        map.put("content",sendContent);//回复的内容
        map.put("fromname",userName);
        map.put("toname",InfoForReply.getMname());
        map.put("username",InfoForReply.getMname());//被回复的人的名字
        //创建请求对象
        OkHttpUtils.post().url(url)
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dg.cancel();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d("some", "[[[[[[]]]]] "+response);
                            JSONObject obj=new JSONObject(response);
                            if(TextUtils.equals(obj.getString("flag"),"1")){
                                JSONObject result=obj.getJSONObject("result");
                                new TypeToken<ArrayList<ClassCircleInfo>>(){}.getType();
                                Gson gson=new Gson();
                                classCircleInfo=gson.fromJson(result.toString(),ClassCircleInfo.class);
                                mSendMsg.setText("");
                                mSendMsg.setHint("说点什么吧。。。");
                                // Reset only on success; after a failure clickType stays "reply",
                                // so sending again goes to the same target.
                                clickType="";
                                Message msg=new Message();
                                msg.what=CIRCLE_ONE_SUCCESS;
                                mHandler.sendMessage(msg);
                            }else{
                                Toast.makeText(ClassCircleDetailActivity.this, "回复失败", Toast.LENGTH_SHORT).show();
                            }
                            dg.cancel();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dg.cancel();
                        }
                    }
                });
    }

    /**
     * 初始化ui控件上的数据
     * */
    private void initData()
    {
        // Reads everything from classCircleInfo and rebuilds all views, so a call after any change
        // redraws the screen from that one object; praise, comment and picture lists must be
        // non-null for the size checks below.
        state=classCircleInfo.getState();
        userType=classCircleInfo.getType();
        praiseList=classCircleInfo.getPraise();
        commentList=classCircleInfo.getComment();
        picList=classCircleInfo.getPics();
        // Rebuilt on every redraw so that list positions passed to mListener match the adapter
        // created below.
        mCommentList=flattenComments(commentList);
        mImageLoader.displayImage(classCircleInfo.getFtpimage(),mUserHead,options1);
        mUserName.setText(classCircleInfo.getRealName());
        mPublishTime.setText(ShowTimeString.ShowTime(classCircleInfo.getPublishDate()));
        mContent.setText(classCircleInfo.getContent());
        // Only "1" shows the liked icon; "0", null or any other value shows the unliked one.
        if(TextUtils.equals(state,"1")){
            mPraise.setImageResource(R.mipmap.class_circle_did_praise);
        }else{
            mPraise.setImageResource(R.mipmap.class_circle_did_not_praise);
        }
        // Codes "1" to "5" add a role label after the publisher's name; any other code leaves the
        // label as it was.
        switch(userType){
            case"1":
                mUserIdtentify.setText("(机构)");
                break;
            case"2":
                mUserIdtentify.setText("(园长)");
                break;
            case "3":
                mUserIdtentify.setText("(园务)");
                break;
            case "4":
                mUserIdtentify.setText("(老师)");
                break;
            case "5":
                mUserIdtentify.setText("(家长)");
                break;
        }
        //没有赞过那么点赞的人的名单就不显示名单的list
        if(praiseList.size()!=0){
             mLinear.setVisibility(View.VISIBLE);
            String name="";
            int praiseNumber=praiseList.size();
            for(int i=0;i<praiseNumber;i++){
                name=name+praiseList.get(i).getRealName()+"、";
            }
            name=name.substring(0, name.length() - 1);
            String text=name+" "+getResources().getString(R.string.consider_good);
            SpannableStringBuilder spannable = new SpannableStringBuilder(text);
            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.theme_bg));
            spannable.setSpan(span,0,name.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mPraiseList.setText(spannable);
        }else{
            mLinear.setVisibility(View.GONE);
        }
        //如果没有评论的话就把评论的list给隐藏掉
        if(commentList.size()!=0){
            // A new adapter is made on each redraw, bound to the freshly built mCommentList and
            // the shared click listener.
            mListView.setVisibility(View.VISIBLE);
            // 设置适配器，填充评论内容
            ClassCircleDetailCommentAdapter commentAdapter=new ClassCircleDetailCommentAdapter(ClassCircleDetailActivity.this,mCommentList,mListener);
            mListView.setAdapter(commentAdapter);
        }else{
            mListView.setVisibility(View.GONE);
        }
        //如果没有图片那么就把这个存放图片的gridview给影藏掉
        if(picList.size()!=0){
            mGridView.setVisibility(View.VISIBLE);
            gridViewAdapter=new ClassCircleGridAdapter(ClassCircleDetailActivity.this,picList);
            mGridView.setAdapter(gridViewAdapter);
        }else{
            mGridView.setVisibility(View.GONE);
        }
    }

    /**
     * 点赞请求
     * */
    private void praiseMethod(String id,final String state) {
        // A state of "0" sends an add request with the user's name; any other state sends a delete
        // request. On success the local model is edited instead of reloading the post.
        Map<String,String>params=new HashMap<>();
        //1表示已赞  0表示未赞
        String url;
        if(TextUtils.equals(state,"0")){
            url="http://backend.example/lovebaby1.0/friendsCircle/addPraise.jhtml";
            params.put("mid",userId);
            params.put("tid",id);
            params.put("username", userName);
        }else{
            url="http://backend.example/lovebaby1.0/friendsCircle/deletePraise.jhtml";
            params.put("mid",userId);
            params.put("tid",id);
        }
        OkHttpUtils.post().url(url)
                .params(params)
                .build().execute(new StringCallback() {
            // No dialog is shown for liking, so a failed request leaves both the screen and
            // classCircleInfo unchanged.
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj=new JSONObject(response);
                    if(TextUtils.equals(obj.getString("flag"),"1")){
                        // Unliking removes only the first liker whose real name equals the user's
                        // name; the list is matched by displayed name, not by id.
                        if(! TextUtils.equals("0", state)){
                            //取消点赞数据与界面的处理
                            classCircleInfo.setState("0");
                            List<CirclePraiseBean> praisers=classCircleInfo.getPraise();
                            for(int i=0;i<praisers.size();i++){
                                if(TextUtils.equals(userName,praisers.get(i).getRealName())){
                                    praisers.remove(i);
                                    break;
                                }
                            }
                        }else{
                            //点赞数据与界面处理方式
                            classCircleInfo.setState("1");//设置为已赞
                            // The new liker entry carries only the user's name and type, which is
                            // all initData reads when listing names.
                            CirclePraiseBean bean=new CirclePraiseBean();
                            bean.setRealName(userName);
                            bean.setType(loginUserType);
                            classCircleInfo.getPraise().add(bean);
                        }
                        // MSG_PRAISE makes the handler redraw, so the name list and icon follow
                        // the new state.
                        Message msg=new Message();
                        msg.what=MSG_PRAISE;
                        mHandler.sendMessage(msg);
                    }else{
                        Toast.makeText(ClassCircleDetailActivity.this,getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 发出网络请求详情
     * */
    private void requestDetail(){
        // Loads the full post; the dialog is cancelled on every response path.
        dg.show();
        //设置请求地址
        String url="http://backend.example/lovebaby1.0/friendsCircle/getSpeechContent.jhtml";
        Map<String,String> map=new HashMap<>();
        // uid is the logged-in user and id the post id taken from the Intent.
        map.put("uid",userId);
        map.put("id",id);
        //创建请求对象
        OkHttpUtils.post().url(url)
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dg.cancel();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d("some", "[[[[[[]]]]] "+response);
                            JSONObject obj=new JSONObject(response);
                            if(TextUtils.equals(obj.getString("flag"),"1")){
                                JSONObject result=obj.getJSONObject("result");
                                new TypeToken<ArrayList<ClassCircleInfo>>(){}.getType();
                                Gson gson=new Gson();
                                classCircleInfo=gson.fromJson(result.toString(),ClassCircleInfo.class);
                                Message msg=new Message();
                                msg.what=CIRCLE_ONE_SUCCESS;
                                mHandler.sendMessage(msg);
                            }else{
                                Toast.makeText(ClassCircleDetailActivity.this, getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
                            }
                            dg.cancel();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dg.cancel();
                        }
                    }
                });
    }

    /**
     * Created as an activity field, so it is bound to the main thread's looper and every redraw it
     * triggers runs on the UI thread.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CIRCLE_ONE_SUCCESS:
                    initData();
                    break;
                case MSG_PRAISE:
                    // initData redraws the liker names and also sets the icon from the updated
                    // state.
                    initData();//点赞人的名单随之刷新
                    if(TextUtils.equals(classCircleInfo.getState(),"1")){
                        mPraise.setImageResource(R.mipmap.class_circle_did_praise);
                    }else{
                        mPraise.setImageResource(R.mipmap.class_circle_did_not_praise);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 将评论及其回复展开为一个列表
     * */
    private  List<CommentInfo> flattenComments(List<CircleCommentBean> list){
        // Each top-level comment is followed directly by its replies, so comments C1 (replies R1,
        // R2) and C2 give [C1, R1, R2, C2]. Comment rows are built with "0" and their own id, and
        // reply rows with "1", the reply's tid and its target's id and name. Every comment's reply
        // list must be non-null.
        List<CommentInfo>comment=new ArrayList<>();
        for(int i=0;i<list.size();i++){
            CircleCommentBean bean=list.get(i);
            CommentInfo info=new CommentInfo(bean.getContent(),
                    bean.getPublishDate(),bean.getFtpimage(),
                    bean.getMid(),bean.getUsername(),"0",
                    bean.getId(),"","");
            comment.add(info);
            for(int j=0;j<bean.getReply().size();j++){
                CircleReplyBean rBean=bean.getReply().get(j);
                CommentInfo infoR=new CommentInfo(rBean.getContent(),
                        rBean.getDate(),rBean.getFtpimage(),
                        rBean.getFromid(),rBean.getFromname(),"1"
                        ,rBean.getTid(),rBean.getToid(),rBean.getToname());
                comment.add(infoR);
            }
        }
        return comment;
    }
    /**
     * 按下返回键时带回item的position
     * */
    @Override
    public void onBackPressed(){
        System.out.println("按下了back键   onBackPressed()");

        // Same result as the on-screen back view; setResult runs before super.onBackPressed so the
        // result is set when the activity finishes.
        Intent intent = new Intent();
        intent.putExtra("position",classPosition);
        setResult(1365, intent);
        super.onBackPressed();

    }
}
