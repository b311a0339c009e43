/*
 * Feeds a grid of babies' check-in states. Each cell shows the baby's name and a round avatar
 * loaded by the shared ImageLoader, with the head image as placeholder, plus a red or grey flower
 * chosen by the check state. The list passed to the constructor is kept by reference, and
 * getCount, getItem and getView all read from it.
 */
package net.torritor.aiyoutong.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.info.AttendanceManagementBean;
import net.torritor.aiyoutong.tool.CircleBitmapDisplayer;

/**
 * 考勤管理中宝宝的签到状态列表
 */
public class AttendanceManagementAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater = null;
    private String mTitleArr[] = null;
    private int mImgIdArr[] = null;
    /**
     * The constructor replaces this empty list with its argument, which must be non-null because
     * getCount calls size() on it.
     */
    private List<AttendanceManagementBean> mList = new ArrayList<AttendanceManagementBean>();
    /**
     * Holds the holder of the row currently being bound and is reassigned on every getView call.
     */
    ViewHolder holder;

    public AttendanceManagementAdapter(Context context,
                                       List<AttendanceManagementBean> mList) {
        inflater = LayoutInflater.from(context);
        this.mList = mList;
    }

    // 返回item的总条数
    public int getCount() {
        return mList.size();
    }

    // 返回指定position对应的Item数据集
    public Object getItem(int position) {
        return mList.get(position);
    }

    // 返回指定position对应的item的ID，与position一致
    public long getItemId(int position) {
        return position;
    }

    // 构建每一项的view对象
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are inflated and looked up only for a new cell; a recycled convertView carries its
        // ViewHolder in its tag, which skips the findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.attendance_management_gridview_item, null);
            holder = new ViewHolder();
            holder.attendance_gridview_item_baby_name = (TextView) convertView
                    .findViewById(R.id.attendance_gridview_item_baby_name);
            holder.AM_gridview_item_img = (ImageView) convertView
                    .findViewById(R.id.AM_gridview_item_img);
            holder.attendance_gridview_flower = (ImageView) convertView.findViewById(R.id.attendance_gridview_flower);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AttendanceManagementBean attendanceManagementBean = mList.get(position);
        holder.attendance_gridview_item_baby_name.setText(attendanceManagementBean.getBabyName());
        // The head image stands in while loading, on failure and for an empty URI.
        // CircleBitmapDisplayer draws the avatar round, and the memory and disk caches avoid
        // refetching when cells are recycled.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.head)
                .showImageOnFail(R.mipmap.head)
                .showImageOnLoading(R.mipmap.head)
                .displayer(new CircleBitmapDisplayer()).cacheInMemory(true).cacheOnDisk(true)
                .build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(attendanceManagementBean.getFtpimage(), holder.AM_gridview_item_img,
                options);
        String state = "1";//state=="1"表示已签到,签到用红花; state=="0"表示未签到,未签到用灰花
        String NO_State = "0";
        if (TextUtils.equals(attendanceManagementBean.getCheckstate(), state)) {
            holder.attendance_gridview_flower.setBackgroundResource(R.mipmap.attendance_red_flower);
        } else if (TextUtils.equals(attendanceManagementBean.getCheckstate(),NO_State)){
            holder.attendance_gridview_flower.setBackgroundResource(R.mipmap.attendance_grey_flower);
        }


        return convertView;
    }

    // 嵌套类ViewHolder，只负责存储每一项的控件
    private class ViewHolder {
        TextView attendance_gridview_item_baby_name;
        ImageView AM_gridview_item_img;
        ImageView attendance_gridview_flower;
    }

}
