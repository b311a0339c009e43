/*
 * Shows the signed-in user's chat contacts as an expandable list, and opens a RongIM private chat
 * when a contact is tapped. onCreate reads the user id and type from the application and picks an
 * organisation id. It posts them to the friends-list service, then builds the list and its
 * adapter. The response fills one of two lists, chosen by user type: type "1" gets organisations
 * with their members in jiGouInfo, and every other type gets labelled groups in mList. A handler
 * message then flattens the list in use into UserList, registers the activity as RongIM's user
 * info provider and refreshes the adapter; every adapter method and the click listener branch on
 * the same userType check.
 */
package net.torritor.aiyoutong.rongyun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.activity.SearchActivity;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.info.ClassFriendBean;
import net.torritor.aiyoutong.info.ContactBean;
import net.torritor.aiyoutong.info.JigouInfo;
import net.torritor.aiyoutong.info.Members;
import net.torritor.aiyoutong.info.UserBean;
import net.torritor.aiyoutong.tool.CircleBitmapDisplayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：融云互动平台界面
 */
public class InteractivePlatformActivity extends Activity implements RongIM.UserInfoProvider {

    /**
     * Stays null when the application holds no UserBean. The same goes for userType, which then
     * takes the non-"1" path everywhere.
     */
    private String userId;
    /**
     * Decides which of the two contact lists is read: "1" selects jiGouInfo, and anything else,
     * null included, selects mList.
     */
    private String userType;
    /**
     * Organisation id sent to the service as "tid".
     */
    private String tId;
    /**
     * Filled only when userType is "1". Each entry becomes one list group, and its members become
     * that group's children.
     */
    private List<JigouInfo> jiGouInfo = new ArrayList<>();
    /**
     * Filled for every other user type, one ContactBean per group, in this order: the classes
     * first, then the school staff, the teachers and the organisation.
     */
    private List<ContactBean> mList = new ArrayList<>();
    /**
     * Message code that the response callback sends and MyHandler matches. No other code is sent.
     */
    private final int REQUEST_SUCCESS = 4625;

    /**
     * Built while the activity is constructed on the main thread, so the handler is bound to that
     * thread's looper and handleMessage runs there.
     */
    private MyHandler mHandler = new MyHandler();

    private MyExpandableListViewAdapter adapter;
    private ExpandableListView expandableListView;
    /**
     * Flat list of every contact that getUserInfo searches. It stays null until the first success
     * message reaches initUserInfo.
     */
    private List<Friend> UserList = null;

    /************************  搜索好友名字   **********************/
    private TextView mSearch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interactive_platform);

        // The application may hold no user yet, so the ids are read only when a bean is present.
        UserBean userBean = ((LoveBabyApp) (getApplication())).getUserBean();

        if (userBean != null) {
            userId = userBean.getId();
            userType = userBean.getType();
        }

        // userType "1" takes the first id from the app's tid list, and an empty list leaves tId
        // null. Every other type reads the id saved under "schoolId", which is "" when none was saved.
        if (TextUtils.equals(userType, "1")) {
            List<String> danwei = ((LoveBabyApp) (getApplication())).getTid();
            if (danwei.size() > 0) {
                tId = danwei.get(0);
            }

        } else {
            SharedPreferences schoolId = getSharedPreferences("schoolId", MODE_PRIVATE);
            tId = schoolId.getString("schoolId", "");
        }


        // Only starts the request. Parsed data arrives later through the callback and the handler,
        // so the adapter set up in setData first shows no groups because both lists are still
        // empty.
        obtainFriend();

        setData();
    }

    private void obtainFriend() {

        // Keys match the service's form fields. Any of the three values may be null if the user
        // bean or tid list was missing.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("tid", tId);
        params.put("uid", userId);
        params.put("type", userType);

        OkHttpUtils
                .post()
                .url("http://app.example/lovebaby1.0/chart/getFriendsList.jhtml")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    // Network errors leave the lists as they are and show the failure toast.
                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(InteractivePlatformActivity.this, getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d("friend", "response = " + response);
                        try {
                            JSONObject resultJO = new JSONObject(response);
                            // A missing "flag" key throws JSONException, which lands in the catch
                            // below rather than the failure branch.
                            String flag = resultJO.getString("flag");

                            if (TextUtils.equals(flag, "1")) {

                                // Organisation users receive a single "result" array whose entries
                                // each carry a school name and a member list.
                                if (TextUtils.equals(userType, "1")) {
                                    JSONArray result = resultJO.getJSONArray("result");

                                    Type t = new TypeToken<ArrayList<JigouInfo>>() {
                                    }.getType();
                                    List<JigouInfo> jigouInfos = new Gson().fromJson(result.toString(), t);
                                    // Appends to the field rather than replacing it. Nothing
                                    // clears the list, so each successful response adds its
                                    // organisations after any already held.
                                    jiGouInfo.addAll(jigouInfos);

                                    // Sends a message rather than refreshing directly, so
                                    // initUserInfo and the adapter refresh run on the handler's
                                    // thread.
                                    Message msg = new Message();
                                    msg.what = REQUEST_SUCCESS;
                                    mHandler.sendMessage(msg);
                                } else {
                                    // Each of the four keys is optional, and a missing key simply
                                    // adds no group. For example, a response with two classes and
                                    // "teachermembers" yields three groups: the first class, the
                                    // second class, and "老师".
                                    if (resultJO.has("classes")) {
                                        JSONArray classes = resultJO.getJSONArray("classes");

                                        Type type = new TypeToken<ArrayList<ClassFriendBean>>() {
                                        }.getType();
                                        ArrayList<ClassFriendBean> classFriendBeanList =
                                                new Gson().fromJson(classes.toString(), type);

                                        for (int i = 0; i < classFriendBeanList.size(); i++) {
                                            // Each class becomes one group, labelled with its
                                            // class name and holding that class's members.
                                            ContactBean contactBean = new ContactBean(classFriendBeanList.get(i).getMembers(), classFriendBeanList.get(i).getClassName());
                                            mList.add(contactBean);
                                        }
                                    }

                                    if (resultJO.has("schoolmembers")) {
                                        JSONArray schoolmembers = resultJO.getJSONArray("schoolmembers");

                                        Type t = new TypeToken<ArrayList<Members>>() {
                                        }.getType();
                                        ArrayList<Members> members = new Gson().fromJson(schoolmembers.toString(), t);
                                        // The school's leader and administration members share one
                                        // group with this fixed label.
                                        ContactBean contactBean = new ContactBean(members, "园长、园务");
                                        mList.add(contactBean);
                                    }

                                    if (resultJO.has("teachermembers")) {
                                        JSONArray teachermembers = resultJO.getJSONArray("teachermembers");

                                        Type t = new TypeToken<ArrayList<Members>>() {
                                        }.getType();
                                        ArrayList<Members> members = new Gson().fromJson(teachermembers.toString(), t);
                                        ContactBean contactBean = new ContactBean(members, "老师");
                                        mList.add(contactBean);
                                    }

                                    if (resultJO.has("org")) {
                                        JSONObject orgObject = resultJO.getJSONObject("org");

                                        // An "org" object without "orgmembers" throws
                                        // JSONException and goes to the catch, which keeps the
                                        // groups added before this point.
                                        JSONArray orgmembers = orgObject.getJSONArray("orgmembers");

                                        Type t = new TypeToken<ArrayList<Members>>() {
                                        }.getType();

                                        ArrayList<Members> members = new Gson().fromJson(orgmembers.toString(), t);
                                        ContactBean contactBean = new ContactBean(members, "机构");
                                        mList.add(contactBean);

                                    }


                                    // One success message covers all four keys, so the list
                                    // redraws once per response.
                                    Message msg = new Message();
                                    msg.what = REQUEST_SUCCESS;
                                    mHandler.sendMessage(msg);

                                }


                            } else {
                                // Any flag other than "1" adds nothing and only shows the failure
                                // toast.
                                Toast.makeText(InteractivePlatformActivity.this, getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            // A malformed response keeps whatever was parsed before the exception;
                            // the adapter is told of it and the failure toast shows.
                            e.printStackTrace();
                            adapter.notifyDataSetChanged();
                            Toast.makeText(InteractivePlatformActivity.this, getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }


    /**
     * Closes this screen without touching the contact lists or the RongIM provider.
     */
    public void onIPReturn(View v) {
        finish();
    }


    /**
     * Rebuilds UserList from scratch on each call by walking every group and every member in list
     * order. A member who appears in two groups gets two Friend entries, and lookups return the
     * first one.
     */
    private void initUserInfo() {

        UserList = new ArrayList<>();

        if (TextUtils.equals(userType, "1")) {
            for (int i = 0; i < jiGouInfo.size(); i++) {
                JigouInfo jigouInfo = jiGouInfo.get(i);

                List<Members> members = jigouInfo.getMembers();

                for (int j = 0; j < members.size(); j++) {
                    // A Friend holds the member id, the real name and the ftpimage value, which
                    // getUserInfo later parses as the portrait URI.
                    UserList.add(new Friend(members.get(j).getId(), members.get(j).getRealName(), members.get(j).getFtpimage()));
                }

            }
        } else {
            for (int i = 0; i < mList.size(); i++) {
                ContactBean contactBean = mList.get(i);

                List<Members> classes = contactBean.getClasses();
                for (int j = 0; j < classes.size(); j++) {
                    UserList.add(new Friend(classes.get(j).getId(), classes.get(j).getRealName(), classes.get(j).getFtpimage()));
                }

            }

        }


        //每次更新都需要调用此方法，重新请求方法。
        RongIM.setUserInfoProvider(this, true);
    }

    /**
     * 根据用户 id 提供用户信息
     */
    @Override
    public UserInfo getUserInfo(String id) {

        // RongIM calls this only after initUserInfo has registered the activity, and by then
        // UserList holds a list. The scan is linear: the first Friend whose id equals the
        // requested id is returned, and an unknown id gives null.
        for (Friend friend : UserList) {
            if (friend.getUserId().equals(id))
                return new UserInfo(friend.getUserId(), friend.getUserName(), Uri.parse(friend.getPortraitUrl()));
        }
        return null;

    }

    /**
     * 设置数据
     */
    private void setData() {
        // Runs right after the request starts. This wires the views and the adapter while both
        // lists are still empty.
        mSearch = (TextView) findViewById(R.id.et_search_name);
        expandableListView = (ExpandableListView) findViewById(R.id.Expand_listView);

        //去掉指示器
        expandableListView.setGroupIndicator(null);
        //设置OnChildClickListener事件监听
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            // Group and child positions index the same list the adapter displays, so the tapped
            // row maps to the member shown. The chat title is built from that member's real name.
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Skips the chat entirely when RongIM has no instance, leaving the tap without
                // effect.
                if (RongIM.getInstance() != null) {

                    if (TextUtils.equals(userType, "1")) {
                        RongIM.getInstance().startPrivateChat(InteractivePlatformActivity.this,
                                jiGouInfo.get(groupPosition).getMembers().get(childPosition).getId(),
                                "与" + jiGouInfo.get(groupPosition).getMembers().get(childPosition).getRealName() + "聊天中");
                    } else {
                        RongIM.getInstance().startPrivateChat(InteractivePlatformActivity.this,
                                mList.get(groupPosition).getClasses().get(childPosition).getId(),
                                "与" + mList.get(groupPosition).getClasses().get(childPosition).getRealName() + "聊天中");
                    }

                }
                // Returning false leaves the click unconsumed, as the listener's contract reads a
                // true result as "handled".
                return false;
            }
        });


        // Created once. Later data changes reach it only through notifyDataSetChanged, called from
        // the handler or the JSON error path.
        adapter = new MyExpandableListViewAdapter(InteractivePlatformActivity.this);
        //设置适配器
        expandableListView.setAdapter(adapter);

        // Opens the search screen with no extras. Nothing from this screen's lists is passed
        // along.
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InteractivePlatformActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Serves either organisations with members or labelled groups with members, depending on
     * userType. Each method re-checks the type, so a change of userType would change which list is
     * read.
     */
    class MyExpandableListViewAdapter extends BaseExpandableListAdapter {

        private Context context;
        private ImageLoader imageLoader;
        private DisplayImageOptions options;

        public MyExpandableListViewAdapter(Context context) {
            this.context = context;
            imageLoader = ImageLoader.getInstance();
            // The bundled head image shows while loading, for an empty URI and on failure. Loaded
            // images are cached in memory and on disk, then drawn in a circle.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.head)
                    .showImageForEmptyUri(R.mipmap.head)
                    .showImageOnFail(R.mipmap.head)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .displayer(new CircleBitmapDisplayer())
                    .build();
        }

        @Override
        public int getGroupCount() {

            // One group per organisation for type "1", otherwise one group per ContactBean.
            return TextUtils.equals(userType, "1") ? jiGouInfo.size() : mList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            // Child count is the size of the matching member list. The group must exist at this
            // position.
            return TextUtils.equals(userType, "1") ? jiGouInfo.get(groupPosition).getMembers().size() :
                    mList.get(groupPosition).getClasses().size();
        }

        @Override
        public Object getGroup(int groupPosition) {

            return TextUtils.equals(userType, "1") ? jiGouInfo.get(groupPosition) : mList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            return TextUtils.equals(userType, "1") ? jiGouInfo.get(groupPosition).getMembers().get(childPosition) :
                    mList.get(groupPosition).getClasses().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions. A child id is only its position within its group, so
            // children in different groups share ids even though hasStableIds reports true.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            final GroupHolder groupHolder;
            if (convertView == null) {
                // Inflated without a parent. The holder stored in the tag lets a recycled view
                // skip the findViewById lookups.
                convertView = LayoutInflater.from(context).inflate(R.layout.expendlist_group, null);
                groupHolder = new GroupHolder();
                groupHolder.txt = (TextView) convertView.findViewById(R.id.txt);
                groupHolder.number = (TextView) convertView.findViewById(R.id.contact_number);
                groupHolder.img = (ImageView) convertView.findViewById(R.id.img);
                convertView.setTag(groupHolder);

            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }

            // The icon tracks expansion state on each bind, because a recycled view may carry the
            // other state.
            if (!isExpanded) {
                groupHolder.img.setBackgroundResource(R.mipmap.normal);
            } else {
                groupHolder.img.setBackgroundResource(R.mipmap.expand);
            }

            if (TextUtils.equals(userType, "1")) {
                groupHolder.txt.setText(jiGouInfo.get(groupPosition).getSchoolName());
                // The badge shows the group's member count as text. For example, a school with 12
                // members shows "12".
                groupHolder.number.setText(jiGouInfo.get(groupPosition).getMembers().size() + "");

            } else {
                // The label passed to ContactBean: a class name for class groups, otherwise one of
                // the fixed labels set in the response callback.
                groupHolder.txt.setText(mList.get(groupPosition).getType());
                groupHolder.number.setText(mList.get(groupPosition).getClasses().size() + "");
            }


            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            final ItemHolder itemHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.expendlist_item, null);
                itemHolder = new ItemHolder();
                itemHolder.name = (TextView) convertView.findViewById(R.id.friend_name);
                itemHolder.identify = (TextView) convertView.findViewById(R.id.friend_identify);
                itemHolder.head = (ImageView) convertView.findViewById(R.id.friend_head);
                convertView.setTag(itemHolder);

            } else {
                itemHolder = (ItemHolder) convertView.getTag();
            }

            if (TextUtils.equals(userType, "1")) {
                itemHolder.name.setText(jiGouInfo.get(groupPosition).getMembers().get(childPosition).getRealName());
                String type = jiGouInfo.get(groupPosition).getMembers().get(childPosition).getType();
                // Member types "1" to "5" map to the role labels for organisation, kindergarten
                // leader, manager, teacher and parent. Any other value sets no label.
                switch (type) {
                    case "1":
                        itemHolder.identify.setText(getResources().getString(R.string.activity_entoll_certification_institution));
                        break;
                    case "2":
                        itemHolder.identify.setText(getResources().getString(R.string.activity_entoll_certification_kindergarten_leader));
                        break;

                    case "3":
                        itemHolder.identify.setText(getResources().getString(R.string.activity_entoll_certification_kindergarten_manager));

                        break;
                    case "4":
                        itemHolder.identify.setText(getResources().getString(R.string.activity_entoll_certification_kindergarten_teacher));

                        break;
                    case "5":
                        itemHolder.identify.setText(getResources().getString(R.string.activity_entoll_certification_kindergarten_parent));
                        break;

                }


                // Loads the member's ftpimage into the round head view with the adapter's shared
                // display options.
                imageLoader.displayImage(jiGouInfo.get(groupPosition).getMembers().get(childPosition).getFtpimage(), itemHolder.head, options);

            } else {

                itemHolder.name.setText(mList.get(groupPosition).getClasses().get(childPosition).getRealName());
                // The same image loading as the organisation branch, here applied to a member of
                // an mList group.
                imageLoader.displayImage(mList.get(groupPosition).getClasses().get(childPosition).getFtpimage(), itemHolder.head, options);
                String type = mList.get(groupPosition).getClasses().get(childPosition).getType();
                switch (type) {
                    case "1":
                        itemHolder.identify.setText(getResources().getString(R.string.activity_entoll_certification_institution));
                        break;
                    case "2":
                        itemHolder.identify.setText(getResources().getString(R.string.activity_entoll_certification_kindergarten_leader));
                        break;

                    case "3":
                        itemHolder.identify.setText(getResources().getString(R.string.activity_entoll_certification_kindergarten_manager));

                        break;
                    case "4":
                        itemHolder.identify.setText(getResources().getString(R.string.activity_entoll_certification_kindergarten_teacher));

                        break;
                    case "5":
                        itemHolder.identify.setText(getResources().getString(R.string.activity_entoll_certification_kindergarten_parent));
                        break;

                }
            }


            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * View references for one contact row, stored as the row's tag so a reused row keeps them.
     */
    class ItemHolder {
        public TextView name;
        public TextView identify;
        public ImageView head;
    }

    /**
     * View references for one group header: its label, member count and expand icon.
     */
    class GroupHolder {
        public TextView txt;
        public TextView number;
        public ImageView img;
    }


    /**
     * Handles only REQUEST_SUCCESS. Any other message code is ignored after the base call.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REQUEST_SUCCESS:

                    // Rebuilds the lookup list and registers the provider first, then redraws the
                    // rows from jiGouInfo or mList. Both calls see the same newly parsed data.
                    initUserInfo();
                    adapter.notifyDataSetChanged();

                    break;

            }
        }
    }


}
