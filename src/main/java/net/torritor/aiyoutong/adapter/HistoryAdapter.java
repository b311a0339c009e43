/*
 * Shows history items as an expandable list of month groups. groupList and childList are parallel
 * lists, where childList.get(i) holds the HistoryBean items of group i. Group headers and children
 * alternate their look by group parity: even groups use the "first" layouts and odd groups the
 * "second" ones. A header's text is the month of its first child. Every view is inflated afresh,
 * so callers only need to keep both lists in step and call notifyDataSetChanged after changing
 * them.
 */
package net.torritor.aiyoutong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.info.HistoryBean;

public class HistoryAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<Integer> groupList;
    private List<List< HistoryBean>> childList;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * TYPE_1 and TYPE_2 are the child view types; TYPE_3 and TYPE_4 are the group view types.
     */
    private final int VALUE_TYPE = 4;
    private final int TYPE_1 = 0;
    private final int TYPE_2 = 1;
    private final int TYPE_3 = 2;
    private final int TYPE_4 = 3;


    public HistoryAdapter(Context context, List<Integer> groupList, List<List<HistoryBean>> childList) {
        this.context = context;
        this.groupList = groupList;
        this.childList = childList;
        imageLoader = ImageLoader.getInstance();

        // One placeholder covers loading, empty URI and failure, with memory and disk caching; the
        // remaining settings restate the library defaults.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.all_before_image_bg) // resource or drawable
                .showImageForEmptyUri(R.mipmap.all_before_image_bg) // resource or drawable
                .showImageOnFail(R.mipmap.all_before_image_bg) // resource or drawable
                .resetViewBeforeLoading(false)  // default
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false) // default
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // default
                .bitmapConfig(Bitmap.Config.ARGB_8888) // default
                .displayer(new SimpleBitmapDisplayer()) // default
                .build();
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // childList needs an entry for every group index, or this throws
        // IndexOutOfBoundsException.
        return childList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in each group, and hasStableIds returning false tells the list
        // not to rely on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        int type;
        // Only the group's parity matters: group 0 gives TYPE_1 and group 3 gives TYPE_2, for
        // every child in the group.
        if (groupPosition % 2 == 0) {
            type = TYPE_1;
        } else {
            type = TYPE_2;
        }
        return type;
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public int getGroupType(int groupPosition) {
        int type;
        // This uses the same parity rule as getChildType, so an even group's header and its
        // children share the "first" styling.
        if (groupPosition % 2 == 0) {
            type = TYPE_3;
        } else {
            type = TYPE_4;
        }
        return type;
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        int gType = getGroupType(groupPosition);

        // mChild is fetched only when childList has entries; both header branches below call
        // mChild.size(), so they need a non-empty childList.
        List<HistoryBean> mChild = null;
        if (childList.size() != 0) {
            mChild = childList.get(groupPosition);
        }
        switch (gType) {
            case TYPE_3:
                // Inflating with a null root ignores the XML layout params of the layout's root
                // and always yields a new view.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_histroy_first_title_layout, null);
                TextView mBlueMonth = (TextView) convertView.findViewById(R.id.history_blue_month);
                // A group with no children keeps the layout's default month text.
                if (mChild.size() > 0) {
                    mBlueMonth.setText(mChild.get(0).getMonth());
                }
                break;
            case TYPE_4:
                convertView = LayoutInflater.from(context).inflate(R.layout.item_histroy_second_title_layout, null);
                TextView mRedMonth = (TextView) convertView.findViewById(R.id.history_red_month);
                if (mChild.size() > 0) {
                    mRedMonth.setText(mChild.get(0).getMonth());
                }
                break;
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        int childType = getChildType(groupPosition, childPosition);
        HistoryBean bean = null;
        if (childList != null) {
            // Both positions come from the expandable list, which sizes each group from
            // getChildrenCount, so they index within childList.
            bean = childList.get(groupPosition).get(childPosition);
        }
        switch (childType) {
            case TYPE_1:
                convertView = LayoutInflater.from(context).inflate(R.layout.item_histroy_first_content_layout, null);
                ImageView mFirstImg = (ImageView) convertView.findViewById(R.id.history_first_content_img);
                TextView mFirstTitle = (TextView) convertView.findViewById(R.id.history_first_content_title);
                // A null bean leaves the row with the layout's default image and title.
                if (bean != null) {
                    imageLoader.displayImage(bean.getFtpimage(), mFirstImg, options);
                    mFirstTitle.setText(bean.getTitle());
                }
                break;
            case TYPE_2:
                convertView = LayoutInflater.from(context).inflate(R.layout.item_histroy_second_content_layout, null);
                ImageView mSecondImg = (ImageView) convertView.findViewById(R.id.history_second_content_img);
                TextView mSecondTitle = (TextView) convertView.findViewById(R.id.history_second_content_title);
                if (bean != null) {
                    imageLoader.displayImage(bean.getFtpimage(), mSecondImg, options);
                    mSecondTitle.setText(bean.getTitle());
                }
                break;
        }
        return convertView;
    }

    /**
     * Every child can be selected, so child click listeners on the list receive clicks.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
