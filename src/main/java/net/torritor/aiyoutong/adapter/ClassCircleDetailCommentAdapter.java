/*
 * Renders the comments of one post as a list that mixes two row kinds, chosen per item by
 * getItemViewType from the state field. State "0" rows show a circular avatar, name, formatted
 * time, text and a reply control. Every other state is drawn as a "speaker 回复 target:" line
 * followed by its text. The reply control carries its row position as a tag. The shared
 * MyClickListener turns a click into myOnClick(position, view), so the owner can look up the
 * CommentInfo being answered.
 */
package net.torritor.aiyoutong.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.info.CommentInfo;
import net.torritor.aiyoutong.tool.CircleBitmapDisplayer;
import net.torritor.aiyoutong.tool.ShowTimeString;

public class ClassCircleDetailCommentAdapter extends BaseAdapter {

    private Context context;
    private List<CommentInfo> mList;
    private MyClickListener mListener;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * Row-kind codes returned by getItemViewType and matched in the switch in getView.
     */
    private final int TYPE_ONE = 1;
    private final int TYPE_TWO = 2;

    public ClassCircleDetailCommentAdapter(Context context, List<CommentInfo> list, MyClickListener listener) {
        this.context = context;
        mList = list;
        mListener = listener;

        imageLoader = ImageLoader.getInstance();

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.head) // resource or drawable
                .showImageForEmptyUri(R.mipmap.head) // resource or drawable
                .showImageOnFail(R.mipmap.head) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
    }

    @Override
    public int getCount() {
        Log.d("hello", "getCount: " + mList.size());
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // TextUtils.equals is null-safe, so a null state yields TYPE_TWO.
        if (TextUtils.equals(mList.get(position).getState(), "0")) {
            type = TYPE_ONE;
        } else {
            type = TYPE_TWO;
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        final CommentInfo info = mList.get(position);
        switch (type) {
            case TYPE_ONE:
                // Both branches inflate a fresh row and overwrite convertView, so a recycled view
                // is never rebound with stale content.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_class_circle_detail_one_comment, parent, false);
                ImageView mHead = (ImageView) convertView.findViewById(R.id.circle_detail_comment_one_img);
                TextView mCommentName = (TextView) convertView.findViewById(R.id.circle_detail_comment_one_name);
                TextView mCommentTime = (TextView) convertView.findViewById(R.id.circle_detail_comment_one_time);
                TextView mCommentContent = (TextView) convertView.findViewById(R.id.circle_detail_comment_one_content);
                TextView mCommentReply = (TextView) convertView.findViewById(R.id.reply);
                // The head placeholder is shown while loading, for an empty URI or on failure, and
                // CircleBitmapDisplayer draws the loaded image.
                imageLoader.displayImage(info.getFtpimage(), mHead, options);
                mCommentName.setText(info.getMname());
                mCommentTime.setText(ShowTimeString.ShowTime(info.getDate()));
                mCommentContent.setText(info.getContent());
                // The position is autoboxed into the tag and MyClickListener unboxes it, so this
                // tag has to stay an Integer.
                mCommentReply.setTag(position);
                mCommentReply.setOnClickListener(mListener);
                break;
            case TYPE_TWO:
                convertView = LayoutInflater.from(context).inflate(R.layout.item_class_circle_detail_two_comment, parent, false);
                TextView mName = (TextView) convertView.findViewById(R.id.class_circle_detail_reply_people_name);
                TextView mContent = (TextView) convertView.findViewById(R.id.class_circle_detail_reply_people_content);

                String srcName = info.getMname();
                String dstName = info.getToname();
                // Example: "Li" replying to "Wang" gives "Li回复Wang:"; the spans then cover 0–2 in
                // the theme color, 2–4 (回复) at 20 px, and 4–9 in the theme color.
                String name = srcName + "回复" + dstName + ":";
                SpannableStringBuilder style = new SpannableStringBuilder(name);
                style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.theme_bg)), 0, srcName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                style.setSpan(new AbsoluteSizeSpan(20), srcName.length(), srcName.length() + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.theme_bg)), srcName.length() + 2, name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                mName.setText(style);
                mContent.setText(info.getContent());
                break;
        }
        return convertView;
    }

    /**
     * Base click handler shared by every reply control: onClick reads the view's Integer tag and
     * passes it with the view to myOnClick. A view with no tag makes the unboxing throw
     * NullPointerException.
     */
    public abstract static class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            myOnClick((Integer) v.getTag(), v);
        }

        public abstract void myOnClick(int position, View v);
    }

}
