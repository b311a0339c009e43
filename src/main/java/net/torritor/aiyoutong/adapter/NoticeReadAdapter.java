/*
 * Lists users, each row showing a circular avatar, the real name and a role label derived from the
 * user's type code. getView reuses recycled rows through a Holder kept in the row's tag. Because
 * rows are recycled, every bind overwrites the name, role and avatar it shows.
 */
package net.torritor.aiyoutong.adapter;

import android.content.Context;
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
import net.torritor.aiyoutong.info.UserBean;
import net.torritor.aiyoutong.tool.CircleBitmapDisplayer;

public class NoticeReadAdapter extends BaseAdapter {

    private Context context;
    private List<UserBean> mList;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    public NoticeReadAdapter(Context context,List<UserBean> list){
        this.context=context;
        mList=list;
        imageLoader=ImageLoader.getInstance();
        // Caches in memory and on disk and draws avatars through CircleBitmapDisplayer; no
        // placeholder images are configured.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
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
        Holder holder;
        // On a row's first bind, inflate it and look up its three views once, then keep them in
        // the tag for later reuse.
        if(convertView==null){
            holder=new Holder();
            // Inflation uses the parent's context, while the string resources below come from the
            // context passed to the constructor.
            convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice_read_list,parent,false);
            holder.mHead= (ImageView) convertView.findViewById(R.id.notice_read_people_head);
            holder.mName= (TextView) convertView.findViewById(R.id.notice_read_people_name);
            holder.mIdentify= (TextView) convertView.findViewById(R.id.notice_read_people_identify);
            convertView.setTag(holder);
        }else {
            // Only the branch above sets a tag on these rows, so a recycled row always holds a
            // Holder here.
            holder=(Holder)convertView.getTag();
        }

        holder.mName.setText(mList.get(position).getRealName());

        // Switching on a String throws NullPointerException when type is null. Codes "1" to "5"
        // map to the five certification role strings. Any other code clears the label, so a
        // recycled row keeps no earlier role.
        String type=mList.get(position).getType();
        switch (type){
            case "1":
                holder.mIdentify.setText(context.getResources().getString(R.string.activity_entoll_certification_institution));
                break;
            case "2":
                holder.mIdentify.setText(context.getResources().getString(R.string.activity_entoll_certification_kindergarten_leader));
                break;
            case "3":
                holder.mIdentify.setText(context.getResources().getString(R.string.activity_entoll_certification_kindergarten_manager));
                break;
            case "4":
                holder.mIdentify.setText(context.getResources().getString(R.string.activity_entoll_certification_kindergarten_teacher));
                break;
            case "5":
                holder.mIdentify.setText(context.getResources().getString(R.string.activity_entoll_certification_kindergarten_parent));
                break;
            default:
                holder.mIdentify.setText("");
                break;
        }

        String url=mList.get(position).getFtpimage();
        // displayImage runs on every bind, so a recycled avatar view is pointed at this row's
        // image.
        imageLoader.displayImage(url,holder.mHead,options);
        holder.mHead.setTag(url);

        return convertView;
    }
    /**
     * Holds the three child views of one row, so findViewById runs only when the row is first
     * inflated.
     */
    static class Holder{
        ImageView mHead;
        TextView mName;
        TextView mIdentify;
    }


}
