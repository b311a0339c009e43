/*
 * Shows a scrollable feed of circle posts for the logged-in user, fetched in pages over HTTP POST,
 * with a header showing the user's name and avatar and a title bar that fades in as the list
 * scrolls. Network callbacks change mCircleList and then send a message to mHandler, which tells
 * the adapter what to redraw. Praise toggles, comments and replies each patch a single entry in
 * the list instead of reloading the feed. Returning from the detail screen re-fetches one post,
 * and returning from the publish screen reloads the feed from the first page. A bottom comment bar
 * is shown or hidden by item clicks, taps on the background and size changes of the root
 * ResizeLayout.
 */
package net.torritor.aiyoutong.activity.circle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.adapter.ClassCircleAdapter;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.info.CirclePraiseBean;
import net.torritor.aiyoutong.info.ClassCircleInfo;
import net.torritor.aiyoutong.info.CommentInfo;
import net.torritor.aiyoutong.info.UserBean;
import net.torritor.aiyoutong.tool.CircleBitmapDisplayer;
import net.torritor.aiyoutong.tool.FullSreenTool;
import net.torritor.aiyoutong.view.ResizeLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that the back, publish, send and background views all share the
 * single onClick switch.
 */
public class HomeCircleActivity extends Activity implements View.OnClickListener{

	private XRecyclerView xRecyclerView;
	private ClassCircleAdapter mAdapter;
	private List<ClassCircleInfo> mCircleList;
	private RelativeLayout mRelate;
	/**
	 * These what-codes (360, 289, 290, 1) are all different, so handleMessage can tell them apart;
	 * BIG and SMALL are only used as arg1 values of MSG_RESIZE.
	 */
	private final int CIRCLE_SUCCESS = 360;
	private static final int MSG_PRAISE = 289;
	private static final int CIRCLE_ONE_SUCCESS = 290;
	private ImageView mHead;
	private TextView mName;
	private Dialog dg;
	private ResizeLayout parent;
	private EditText mLowEdit;
	private Button mLowButton;
	private LinearLayout mEditLinear;
	private TextWatcher mTextWatcher;
	private String sendContent;
	private FrameLayout mFrameLayout;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private String userName, userId, userType, userImage;
	private UserBean bean;
	private String CircleId;
	private static final int MSG_RESIZE = 1;
	private static final int BIG= 1;
	private static final int SMALL= 2;
	/**
	 * clickType is "comment" or "reply" and decides which request the send button makes; CircleId
	 * is the id of the post that was last commented on or opened.
	 */
	private String clickType;
	private CommentInfo InfoForReply;
	/**
	 * Holds the adapter position of the targeted item minus 1, so list index is circlrPosition - 1
	 * and the adapter row to refresh is circlrPosition + 1.
	 */
	private int circlrPosition;
	private float disY = 0;
	/**
	 * pageNum is an item offset sent as page_num and grows by pageSize; totalNum is the server's
	 * "count" string and limits further loads.
	 */
	private int pageNum = 0;
	private String pageSize = "10";
	private String commentPeople,totalNum = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_circle);

		dg = FullSreenTool.createFrameLoadingDialog(HomeCircleActivity.this);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.head) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.mipmap.head) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.mipmap.head) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.displayer(new CircleBitmapDisplayer()) // 设置成圆形图片
				.build();
		// The user fields must be read before initData, because circleMethod sends userId and
		// userType with its first request.
		bean = ((LoveBabyApp)getApplication()).getUserBean();
		userId = bean.getId();
		userType = bean.getType();
		userName = bean.getRealName();
		userImage = bean.getFtpimage();
		initView();
		// initRecyclerView must run before initData, which fills mName and mHead from the header
		// inflated there; dg must also exist by then because circleMethod shows it.
		initRecyclerView();
		initData();
	}

	private void initView() {
		xRecyclerView = (XRecyclerView) findViewById(R.id.class_circle_recyclerview);
		mRelate = (RelativeLayout) findViewById(R.id.class_circle_relate_layout);
		mEditLinear = (LinearLayout) findViewById(R.id.class_circle_comment_view);
		parent = (ResizeLayout) findViewById(R.id.class_circle_parent);
		mLowEdit = (EditText) findViewById(R.id.class_circle_edit);
		mLowButton = (Button) findViewById(R.id.class_circle_submit);
		mFrameLayout = (FrameLayout) findViewById(R.id.edit_parent);
		findViewById(R.id.class_circle_back).setOnClickListener(this);
		findViewById(R.id.class_circle_publish).setOnClickListener(this);
		parent.setOnClickListener(this);
		mFrameLayout.setOnClickListener(this);
		mLowButton.setOnClickListener(this);
		// The send button stays disabled until the text watcher sees non-empty input.
		mLowButton.setEnabled(false);
		mTextWatcher = new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so the button's colour and enabled state always follow
				// whether the field is empty; clearing the text turns it grey and disables it
				// again.
				sendContent = mLowEdit.getText().toString();
				if(!TextUtils.isEmpty(sendContent)){
					mLowButton.setBackgroundResource(R.drawable.button_login_blue);
					mLowButton.setEnabled(true);
				}else{
					mLowButton.setBackgroundResource(R.drawable.button_login_grey);
					mLowButton.setEnabled(false);
				}
			}
		};
		mLowEdit.addTextChangedListener(mTextWatcher);
	}

	private void initRecyclerView() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		xRecyclerView.setLayoutManager(layoutManager);
		xRecyclerView.setRefreshProgressStyle(0);
		xRecyclerView.setLaodingMoreProgressStyle(7);
		//设置Arrow下拉箭头
		xRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
		// The header is inflated against the content view with attachToRoot false, so its layout
		// params are resolved without adding it there; XRecyclerView then owns it.
		View header = LayoutInflater.from(this).inflate(R.layout.class_circle_head_layout, (ViewGroup) findViewById(android.R.id.content), false);
		xRecyclerView.addHeaderView(header);
		mHead = (ImageView) header.findViewById(R.id.class_circle_mine_head);
		mName = (TextView) header.findViewById(R.id.class_circle_head_name);
		// The title bar background starts fully transparent and becomes opaque in the scroll
		// listener below.
		mRelate.getBackground().setAlpha(0);
		// fade in the title bar background as the list scrolls down
		xRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// disY sums every scroll delta to track the total scroll offset; with disY 66 the
				// alpha is 66/165*255 = 102, and at 165 or more it is 255.
				int lHeight = 165;
				disY = disY + dy;
				Log.d("---------------", ">>>>>>>>> disY = " + disY);
				if(disY <= lHeight){
					Log.d("---------------", ">>>>>>>>> t = " + dy);
					// Clamping to 0 stops an overscroll upward from giving a negative alpha or
					// letting the running total drift below the top.
					if(disY < 0)
						disY = 0;
					int progress = (int)(disY/lHeight*255);
					mRelate.getBackground().setAlpha(progress);
				}else{
					mRelate.getBackground().setAlpha(255);
				}
			}
		});
	}

	private void initData() {
		mCircleList = new ArrayList<ClassCircleInfo>();
		// The request is sent before the adapter exists, but the adapter gets the same mCircleList
		// instance, so the rows added by the callback show once CIRCLE_SUCCESS calls
		// notifyDataSetChanged.
		circleMethod("" + pageNum, pageSize, "refresh");
		mName.setText(userName);
		imageLoader.displayImage(userImage, mHead, options);
		mAdapter = new ClassCircleAdapter(HomeCircleActivity.this, mCircleList);
		xRecyclerView.setAdapter(mAdapter);
		xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

			@Override
			public void onRefresh() {
				// After a 1-second delay, clears the list and redraws right away so no stale rows
				// remain, then reloads from offset 0.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// 下拉刷新
						mCircleList.clear();
						mAdapter.notifyDataSetChanged();
						pageNum = 0;
						circleMethod("" + pageNum, pageSize, "refresh");
						// The refresh spinner stops as soon as the request is queued, not when its
						// response comes back.
						xRecyclerView.refreshComplete();

					}
				}, 1000);            //refresh data here
			}

			@Override
			public void onLoadMore() {
				Log.d("---------" , "------------" + pageNum + "--------" + Integer.parseInt(totalNum));
				// pageNum is compared with the server count before it is increased; with count 25,
				// loads go out at offsets 10, 20 and 30, and after that pageNum 30 takes the else
				// branch.
				if(pageNum < Integer.parseInt(totalNum)) {
					Log.d("--------1-" , "------------");
					new Handler().postDelayed(new Runnable() {
						public void run() {//加载更多
							pageNum = pageNum + Integer.parseInt(pageSize);
							circleMethod("" + pageNum, pageSize, "more");

							xRecyclerView.loadMoreComplete();
						}
					}, 1000);
				}else {
					// When no more items are expected, the loading footer is still closed after
					// the same delay so it does not keep spinning.
					new Handler().postDelayed(new Runnable() {
						public void run() {//加载更多
							Log.d("------2---" , "------------");
							mAdapter.notifyDataSetChanged();
							xRecyclerView.loadMoreComplete();
						}
					}, 1000);
				}
			}
		});

		mAdapter.setOnItemClickListener(new ClassCircleAdapter.MyItemClickListener() {
			@Override
			public void onItemClick(View view, ClassCircleInfo circleInfo, int position) {
				CircleId = circleInfo.getId();
				Intent intent = new Intent();
				intent.setClass(HomeCircleActivity.this, ClassCircleDetailActivity.class);
				intent.putExtra("id", circleInfo.getId());
				intent.putExtra("position", position);
				// Request code 2 is matched in onActivityResult, where result code 1365 makes only
				// this post be fetched again.
				startActivityForResult(intent, 2);
			}
		});

		mAdapter.setOnItemViewClickListener(new ClassCircleAdapter.OnItemViewClickListener() {
			@Override
			public void onPraiseClick(ClassCircleInfo circleInfo, int position) {
				// The post's current state decides whether praiseMethod adds or removes the
				// praise; the raw adapter position is passed through to it.
				praiseMethod(circleInfo.getId(), circleInfo.getState(), position);
			}

			@Override
			public void onCommentClick(ClassCircleInfo circleInfo, int position) {
				mEditLinear.setVisibility(View.VISIBLE);
				// Focus is made possible again here because a tap on the background sets the edit
				// field to not focusable.
				mLowEdit.setFocusableInTouchMode(true);
				mLowEdit.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) mLowEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
				CircleId = circleInfo.getId();
				// Stored as position - 1; the comment response then writes list index position - 2
				// and refreshes adapter row position.
				circlrPosition = position - 1;
				clickType = "comment";
			}

			@Override
			public void onReplyClick(ClassCircleInfo circleInfo, int position) {

			}

			@Override
			public void onListItemClick(View v, CommentInfo commentInfo, String commentUser, int position) {
				mEditLinear.setVisibility(View.VISIBLE);
				mLowEdit.setFocusableInTouchMode(true);
				mLowEdit.requestFocus();
				// The hint names the person being replied to; the reply itself gets its target ids
				// from the CommentInfo saved below.
				mLowEdit.setHint("回复" + commentInfo.getMname()+ ":");

				InputMethodManager inputManager = (InputMethodManager) mLowEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
				clickType = "reply";
				InfoForReply = commentInfo;
				circlrPosition = position - 1;
				// commentUser comes from the adapter and is sent as the "username" parameter of
				// the reply.
				commentPeople = commentUser;
			}
		});
		parent.setOnResizeListener(new ResizeLayout.OnResizeListener() {

			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				Log.d("OnResize", "OnResize  h = " + h + " oldh = " + oldh);
				// A drop in height marks the layout as SMALL and any other change as BIG; the
				// message lets the view changes run on the handler after this callback returns.
				int change = BIG;
				if(h < oldh){
					change = SMALL;
				}
				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				mHandler.sendMessage(msg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// A tap on the background hides the comment bar and takes focus away from the field, while
		// a tap on the edit frame only hides the bar.
		switch(v.getId()){
			case R.id.class_circle_parent:
				Log.d("111111", "11111111111");
				mEditLinear.setVisibility(View.GONE);
				mLowEdit.clearFocus();
				mLowEdit.setFocusable(false);
				break;
			case R.id.edit_parent:
				Log.d("111111", "1111112232111");
				mEditLinear.setVisibility(View.GONE);
				break;
			case R.id.class_circle_back:
				finish();
				break;
			case R.id.class_circle_publish:
				Intent intent = new Intent();
				intent.setClass(HomeCircleActivity.this, ClassCirclePublishActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.class_circle_submit:
				// The keyboard and comment bar are hidden and the loading dialog shown before the
				// request; each callback of commentMeth and replyMethod cancels the dialog.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mLowEdit.getWindowToken(), 0);
				mEditLinear.setVisibility(View.GONE);
				dg.show();
				// Any clickType other than "comment" goes to replyMethod, which reads InfoForReply
				// and commentPeople saved by onListItemClick.
				if(TextUtils.equals(clickType, "comment")){
					commentMeth();
				}else{
					replyMethod();
				}
				break;
		}
	}

	private void replyMethod() {
		/**
		 *
		 参数						名称
		 tid						该条说说的ID
		 fromid					回复人的ID
		 toid					被回复人的ID
		 content					回复的内容
		 fromname				回复人的姓名
		 toname					被回复人的姓名
		 */
		Map<String,String> map = new HashMap<String, String>();
		// The post id and the target's id and name all come from the tapped comment, while the
		// sender is the logged-in user.
		map.put("tid", InfoForReply.getTid());
		map.put("fromid", userId);
		map.put("toid", InfoForReply.getMid());
		map.put("content", sendContent);
		map.put("fromname", userName);
		map.put("toname", InfoForReply.getMname());
		map.put("username", commentPeople);
		OkHttpUtils.post()
				.url("http://circle.example/lovebaby1.0/friendsCircle/addReply.jhtml")
				.params(map).build().execute(new StringCallback() {
			@Override
			public void onError(Request request, Exception e) {
				dg.cancel();
			}

			@Override
			public void onResponse(String response) {
				try {
					Log.d("some", "[[[[[[]]]]] " + response);
					JSONObject obj = new JSONObject(response);
					// On flag "1" the server sends the whole updated post as "result", which
					// replaces the cached entry so the new reply shows without a reload.
					if (TextUtils.equals(obj.getString("flag"), "1")) {
						JSONObject result = obj.getJSONObject("result");
						Type listType = new TypeToken<ArrayList<ClassCircleInfo>>() {}.getType();
						Gson gson = new Gson();
						ClassCircleInfo info = gson.fromJson(result.toString(), ClassCircleInfo.class );
						// circlrPosition - 1 is the list index, e.g. adapter position 3 gives
						// circlrPosition 2 and list index 1.
						mCircleList.set(circlrPosition - 1, info);

						Message msg = new Message();
						msg.what = CIRCLE_ONE_SUCCESS;
						mHandler.sendMessage(msg);

					}else {
						Toast.makeText(HomeCircleActivity.this, "回复失败", Toast.LENGTH_SHORT).show();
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
	 * Posts a new comment on post CircleId as the current user and, on success, replaces that
	 * post's list entry with the post returned by the server.
	 */
	private void commentMeth() {
		/**
		 *
		 参数			名称
		 mid			评论人的ID
		 content		评论的内容
		 tid			该条说说的ID
		 */
		Map<String, String> params = new HashMap<String, String>();
		params.put("mid", userId);
		params.put("content", sendContent);
		params.put("tid", CircleId);
		params.put("username", userName);

		OkHttpUtils.post()
				.url("http://circle.example/lovebaby1.0/friendsCircle/addComment.jhtml")
				.params(params).build().execute(new StringCallback() {
			@Override
			public void onError(Request request, Exception e) {
				dg.cancel();
			}

			@Override
			public void onResponse(String response) {
				try {
					Log.d("some", "[[[[[[]]]]] " + response);
					JSONObject obj = new JSONObject(response);
					if (TextUtils.equals(obj.getString("flag"), "1")) {
						JSONObject result = obj.getJSONObject("result");
						Type listType = new TypeToken<ArrayList<ClassCircleInfo>>() {}.getType();
						Gson gson = new Gson();
						ClassCircleInfo info = gson.fromJson(result.toString(), ClassCircleInfo.class );
						// The index rule is the same as in replyMethod; CIRCLE_ONE_SUCCESS then
						// refreshes adapter row circlrPosition + 1.
						mCircleList.set(circlrPosition - 1, info);

						Message msg = new Message();
						msg.what = CIRCLE_ONE_SUCCESS;
						mHandler.sendMessage(msg);
					}else {
						Toast.makeText(HomeCircleActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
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
	 * Toggles the current user's praise on one post and, on success, changes the cached post
	 * itself (state and praiser list) instead of fetching it again; this request shows no loading
	 * dialog.
	 */
	private void praiseMethod(String id, final String state, final int position) {

		/**
		 *
		 赞(取消赞): 未赞时用addPraise.jhtml，已赞时用deletePraise.jhtml

		 参数		名称
		 mid		当前用户ID
		 tid		该条说说的ID
		*/
		String url;
		Map<String, String> params = new HashMap<String, String>();
		// State "0" means not yet praised, so it goes to addPraise with the user name; any other
		// state goes to deletePraise with only the two ids.
		if(TextUtils.equals(state, "0")) {
			url = "http://circle.example/lovebaby1.0/friendsCircle/addPraise.jhtml";
			params.put("mid", userId);
			params.put("tid", id);
			params.put("username", userName);
		}else {
			url = "http://circle.example/lovebaby1.0/friendsCircle/deletePraise.jhtml";
			params.put("mid", userId);
			params.put("tid", id);
		}
		OkHttpUtils.post()
				.url(url)
				.params(params).build().execute(new StringCallback() {
			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject object = new JSONObject(response);
					if(TextUtils.equals(object.getString("flag"), "1")){
						// The branch tests the state captured when the click happened, not the
						// entry's current state, so it matches the request that was actually sent.
						if(!TextUtils.equals("0", state)){
							mCircleList.get(position - 2).setState("0");
							List<CirclePraiseBean> praisers = mCircleList.get(position - 2).getPraise();
							// Removes only the first praiser whose real name equals the user's
							// name; if none match, the list is left as it is while the state still
							// becomes "0".
							for(int i = 0; i < praisers.size(); i++){
								if(TextUtils.equals(userName, praisers.get(i).getRealName())){
									praisers.remove(i);
									break;
								}
							}
						}else {
							// The new praiser entry holds only the name and type, which is all
							// this screen sets for it.
							mCircleList.get(position - 2).setState("1");
							CirclePraiseBean bean = new CirclePraiseBean();
							bean.setRealName(userName);
							bean.setType(userType);
							mCircleList.get(position - 2).getPraise().add(bean);
						}
						Message message = new Message();
						message.what = MSG_PRAISE;
						// arg1 keeps the raw adapter position, so the handler refreshes exactly
						// the row that was clicked while the list index used above is position -
						// 2.
						message.arg1 = position;
						mHandler.sendMessage(message);
					}else{
						Toast.makeText(HomeCircleActivity.this, getResources().getString
								(R.string.request_fail), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Fetches one page of posts starting at item offset num and appends them to mCircleList; mode
	 * "refresh" clears the list first so the page replaces the feed.
	 */
	private void circleMethod(String num, String size, final String mode) {
		dg.show();
		// The list is cleared when the request starts, not when it succeeds, so a failed refresh
		// leaves the feed empty.
		if(TextUtils.equals(mode, "refresh"))
		mCircleList.clear();
		String url = "http://circle.example/lovebaby1.0/friendsCircle/getFriendsCircle.jhtml";
		Map<String,String> params = new HashMap<String, String>();
		params.put("id", userId);
		params.put("type", userType);
		// page_num and page_size are sent as strings, taken from pageNum and pageSize or from
		// literals in onActivityResult.
		params.put("page_num", num);
		params.put("page_size", size);
		OkHttpUtils.post()
				.url(url)
				.params(params)
				.build().execute(new StringCallback() {
			@Override
			public void onError(Request request, Exception e) {
				dg.cancel();
			}

			@Override
			public void onResponse(String response) {
				Log.d("HomeCIrcleActivity", "response = " + response);
				try {
					JSONObject jobj = new JSONObject(response);

					if (TextUtils.equals(jobj.getString("flag"), "1")) {
						JSONArray array = jobj.getJSONArray("result");
						// totalNum is updated on every successful page and is what onLoadMore
						// compares pageNum against.
						totalNum = jobj.getString("count");
						Type listTyep = new TypeToken<ArrayList<ClassCircleInfo>>() {}.getType();
						Gson gson = new Gson();
						List<ClassCircleInfo> list = gson.fromJson(array.toString(), listTyep);
						// Results are appended in server order; the adapter is told only through
						// the CIRCLE_SUCCESS message.
						mCircleList.addAll(list);
						Message msg = new Message();
						msg.what = CIRCLE_SUCCESS;
						mHandler.sendMessage(msg);
					} else {
						Toast.makeText(HomeCircleActivity.this, getResources().getString
								(R.string.request_fail), Toast.LENGTH_SHORT).show();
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
	 * Fetches the single post CircleId again for the current user and replaces its entry at list
	 * index circlrPosition - 1.
	 */
	private void requestOneMethod(){
		dg.show();
		Map<String,String> map = new HashMap<String, String>();
		map.put("uid", userId);
		// CircleId was set by the item click that opened the detail screen, so this reloads the
		// post that was viewed.
		map.put("id", CircleId);
		OkHttpUtils.post()
				.url("http://circle.example/lovebaby1.0/friendsCircle/getSpeechContent.jhtml")
				.params(map).build().execute(new StringCallback() {
			@Override
			public void onError(Request request, Exception e) {
				dg.cancel();
			}

			@Override
			public void onResponse(String response) {
				try {
					Log.d("some", "[[[[[[]]]]] " + response);
					JSONObject obj = new JSONObject(response);
					if (TextUtils.equals(obj.getString("flag"), "1")) {
						JSONObject result = obj.getJSONObject("result");
						Type listType = new TypeToken<ArrayList<ClassCircleInfo>>() {}.getType();
						Gson gson = new Gson();
						ClassCircleInfo info = gson.fromJson(result.toString(), ClassCircleInfo.class );
						// With circlrPosition set by onActivityResult to returned position - 1,
						// the entry replaced is returned position - 2.
						mCircleList.set(circlrPosition - 1, info);

						Message msg = new Message();
						msg.what = CIRCLE_ONE_SUCCESS;
						mHandler.sendMessage(msg);
					}else {
						Toast.makeText(HomeCircleActivity.this, getResources().getString
								(R.string.request_fail), Toast.LENGTH_SHORT).show();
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
	 * Created when the activity is constructed, so the no-arg Handler binds to the main thread's
	 * looper and handleMessage runs on the UI thread.
	 */
	private InputHandler mHandler = new InputHandler();

	/**
	 * Every list change made in a network callback is followed by a message here, which picks
	 * between a full redraw and a single-row refresh.
	 */
	class InputHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case CIRCLE_SUCCESS:
					mAdapter.notifyDataSetChanged();
					break;
				case MSG_RESIZE:
					// A taller layout clears the draft and hides the bar; a shorter one shows the
					// bar and makes the field focusable again.
					if(msg.arg1 == BIG){
						mLowEdit.setText("");
						mEditLinear.setVisibility(View.GONE);
					}else{
						mLowEdit.setFocusable(true);
						mEditLinear.setVisibility(View.VISIBLE);
					}
					break;
				case MSG_PRAISE:
					mAdapter.notifyItemChanged(msg.arg1);
					break;
				case CIRCLE_ONE_SUCCESS:
					// circlrPosition + 1 turns the saved value back into the adapter position that
					// was clicked.
					mAdapter.notifyItemChanged(circlrPosition + 1);
					break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("activity", "resultCode = " + resultCode);
		// Request code 2 is the detail screen and 1 is the publish screen; each acts only on its
		// own result code.
		switch(requestCode){
			case 2:
				if(resultCode == 1365){
					// The default of 0 is used when the extra is missing, and the list index is
					// then computed from it like any other position.
					circlrPosition = data.getIntExtra("position", 0) - 1;
					requestOneMethod();
				}
				break;
			case 1:
				if(resultCode == 1638) {
					Log.d("activity", "resultCodedd = " + resultCode);
					pageNum = 0;
					// After a new post, the feed is reloaded from offset 0 with page size 10, and
					// pageNum is reset first so load-more starts counting from the top.
					circleMethod("0", "10", "refresh");
				}
				break;
		}
	}
}
