/*
 * Binds a caller-owned list of CommentInfo records to compact rows, each a colored speaker prefix
 * followed by the comment text. getView builds every row from the item at that position. It picks
 * a plain "name:" prefix when the state is "0" and a "speaker 回复 target:" prefix for any other
 * state. The list is read directly on each call, so the caller must call notifyDataSetChanged
 * after changing it.
 */
package net.torritor.aiyoutong.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.info.CommentInfo;

public class ClassCircleCommentAdapter extends BaseAdapter {

    private Context context;
    private List<CommentInfo> mList;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public ClassCircleCommentAdapter(Context context, List<CommentInfo> list) {
        this.context = context;
        mList = list;

        imageLoader = ImageLoader.getInstance();

        // Shows one placeholder drawable while loading, for an empty URI and on failure, and
        // caches decoded images both in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.all_before_image_bg) // resource or drawable
                .showImageForEmptyUri(R.mipmap.all_before_image_bg) // resource or drawable
                .showImageOnFail(R.mipmap.all_before_image_bg) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    @Override
    public int getCount() {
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
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is never reused, so no text or span
        // from an earlier item can carry over into this one.
        View view = LayoutInflater.from(context).inflate(R.layout.item_class_circle_comment_list, parent, false);

        TextView mName = (TextView) view.findViewById(R.id.class_circle_reply_people_name);
        TextView mContent = (TextView) view.findViewById(R.id.class_circle_reply_people_content);

        CommentInfo info = mList.get(position);
        // TextUtils.equals accepts null, so a null state falls through to the reply branch.
        if (TextUtils.equals(info.getState(), "0")) {
            String name = info.getMname() + ":";
            SpannableStringBuilder style = new SpannableStringBuilder(name);
            // The color span covers the whole prefix including the colon; SPAN_EXCLUSIVE_INCLUSIVE
            // lets text inserted at its end inherit the color.
            style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.theme_bg)), 0, name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            mName.setText(style);
            mContent.setText(info.getContent());
        } else {
            // srcName must not be null, because its length fixes every span offset below.
            String srcName = info.getMname();
            String dstName = info.getToname();
            // Example: srcName "Li" and dstName "Wang" give "Li回复Wang:", length 9, so the three
            // spans below cover 0–2, 2–4 and 4–9.
            String name = srcName + "回复" + dstName + ":";
            SpannableStringBuilder style = new SpannableStringBuilder(name);
            style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.theme_bg)), 0, srcName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // The +2 is the length of the two-character 回复; AbsoluteSizeSpan with a single
            // argument sets that word to 20 pixels.
            style.setSpan(new AbsoluteSizeSpan(20), srcName.length(), srcName.length() + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.theme_bg)), srcName.length() + 2, name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            mName.setText(style);
            mContent.setText(info.getContent());
        }
        return view;
    }

}
