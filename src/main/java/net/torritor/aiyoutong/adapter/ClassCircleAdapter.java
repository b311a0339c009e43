/*
 * Binds class-circle posts to RecyclerView rows: the author's name, role label and avatar, the
 * text and relative time, a praise icon, a coloured line of praising names, a nested comment list
 * and a picture grid. Each bind flattens the post's comments and their replies into one
 * CommentInfo list. That list feeds the comment adapter and is stored as the ListView tag, so a
 * click on a comment line can be resolved later. Clicks on the praise, comment and edit views and
 * on comment lines go to OnItemViewClickListener, and other row clicks go to MyItemClickListener.
 */
package net.torritor.aiyoutong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.info.CircleCommentBean;
import net.torritor.aiyoutong.info.CirclePicBean;
import net.torritor.aiyoutong.info.CirclePraiseBean;
import net.torritor.aiyoutong.info.CircleReplyBean;
import net.torritor.aiyoutong.info.ClassCircleInfo;
import net.torritor.aiyoutong.info.CommentInfo;
import net.torritor.aiyoutong.tool.CircleBitmapDisplayer;
import net.torritor.aiyoutong.tool.ShowTimeString;
import net.torritor.aiyoutong.view.ListviewForScrollview;

public class ClassCircleAdapter extends RecyclerView.Adapter<ClassCircleAdapter.ViewHolder> {

    private List<ClassCircleInfo> mList;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private MyItemClickListener mItemClickListener;
    private OnItemViewClickListener mItemViewClickListener;
    /**
     * Overwritten on every bind with that row's flattened comments; the copy that stays with a row
     * is the one in its ListView tag.
     */
    private List<CommentInfo> mCommentList;
    public ClassCircleAdapter(Context context, List<ClassCircleInfo> mList) {
        this.context = context;
        this.mList = mList;
        imageLoader =  ImageLoader.getInstance();
        // Built once and shared by all rows: head placeholder for loading, failure and empty URI,
        // circular display, memory and disk cache, power-of-two downsampling.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.head)
                .showImageForEmptyUri(R.mipmap.head)
                .showImageOnFail(R.mipmap.head)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new CircleBitmapDisplayer())
                .build();

    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //将创建的View注册点击事件
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_circle_main_layout,parent,false);
        // Both listeners are read here, so both setters must run before the first holder is made.
        ViewHolder vh = new ViewHolder(view,mItemClickListener,mItemViewClickListener);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //数据的绑定
        Log.d("0000000",""+ "11111" + position);

        ClassCircleInfo classCircleInfo = mList.get(position);
        List<CirclePraiseBean> praiseList = classCircleInfo.getPraise();//点赞的列表
        List<CircleCommentBean>  commentList = classCircleInfo.getComment();//评论的列表
        List<CirclePicBean> picList = classCircleInfo.getPics();
        mCommentList =  flattenComments(commentList);
        String userType = classCircleInfo.getType();
        String state = classCircleInfo.getState();
        holder.mName.setText(classCircleInfo.getRealName());
        holder.mContent.setText(classCircleInfo.getContent());
        holder.mTime.setText(ShowTimeString.ShowTime(classCircleInfo.getPublishDate()));
        //需要标记点赞评论View是那一条数据的标志,在Click时候有用
        holder.mPraise.setTag(classCircleInfo);
        // The click handlers read the post back from mPraise's tag, so it must be set on every
        // bind.
        holder.mComment.setTag(classCircleInfo);
        imageLoader.displayImage(classCircleInfo.getFtpimage(), holder.mHeadImg,options);

        //==1说明已经点过赞,==0说明没有点赞
        if (TextUtils.equals(state,"1")) {
            holder.mPraise.setImageResource(R.mipmap.class_circle_did_praise);
        } else {
            holder.mPraise.setImageResource(R.mipmap.class_circle_did_not_praise);
        }
        // The type must be non-null, since a switch on a null String throws NullPointerException.
        // A type outside "1" to "5" leaves mIdentify with the label a recycled holder showed
        // before.
        switch (userType) {
            case "1" :
                holder.mIdentify.setText("(机构)");
                break;
            case "2" :
                holder.mIdentify.setText("(园长)");
                break;
            case "3" :
                holder.mIdentify.setText("(园务)");
                break;
            case "4" :
                holder.mIdentify.setText("(老师)");
                break;
            case "5" :
                holder.mIdentify.setText("(家长)");
                break;
        }

        if (praiseList.size() != 0) {
            holder.mLinear.setVisibility(View.VISIBLE);
            String text = "";
            int praiseNumber = praiseList.size();
            for (int i = 0 ; i< praiseNumber; i++) {
                text = text + praiseList.get(i).getRealName() + "、";
            }
            // Drops the trailing separator; praiseList is non-empty here, so text has at least one
            // character to cut.
            text = text.substring(0,text.length() - 1);

            text = text + " " +context.getResources().getString(R.string.consider_good);
            Spannable spannable = new SpannableStringBuilder(text);

            // 点赞人名部分着色
            ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.theme_bg));
            // The span end is the length of the names alone. Example: names "A、B" (3 chars) and a
            // 2-char suffix give text "A、B xx" of length 6, so the end is 6 - 1 - 2 = 3, which
            // colours the names but not the space or the suffix.
            spannable.setSpan(span, 0, text.length() - 1 - context.getResources().getString(R.string.consider_good).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.mPraiseList.setText(spannable);
        } else {
            holder.mLinear.setVisibility(View.GONE);
        }
        if (commentList.size() != 0) {
            holder.mListView.setVisibility(View.VISIBLE);
            // The tag is the same list object the comment adapter shows, so a clicked ListView
            // position indexes it directly.
            holder.mListView.setTag(mCommentList);
            ClassCircleCommentAdapter commentAdapter = new ClassCircleCommentAdapter(context,mCommentList);
            holder.mListView.setAdapter(commentAdapter);
        } else {
            holder.mListView.setVisibility(View.GONE);
        }

        if (picList.size() != 0) {
            holder.mGridView.setVisibility(View.VISIBLE);
            // A new grid adapter is built on each bind over the post's pictures.
            ClassCircleGridAdapter gridViewAdapter = new ClassCircleGridAdapter(context,picList);
            holder.mGridView.setAdapter(gridViewAdapter);
        } else {
            holder.mGridView.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the default type, so every row uses the single item layout.
        return super.getItemViewType(position);
    }

    public void setOnItemClickListener(MyItemClickListener listener) {
        mItemClickListener = listener;
    }
    public void setOnItemViewClickListener(OnItemViewClickListener itemListener) {
        mItemViewClickListener = itemListener;
    }

    public interface MyItemClickListener {
        void onItemClick(View view, ClassCircleInfo classCircleInfo, int position);
    }
    public interface OnItemViewClickListener {
        void onPraiseClick(ClassCircleInfo classCircleInfo, int position);
        void onCommentClick(ClassCircleInfo classCircleInfo, int position);
        void onReplyClick(ClassCircleInfo classCircleInfo, int position);
        void onListItemClick(View view, CommentInfo commentInfo,String mname, int position);
    }

    /**
     * Receives both row and view clicks and comment-list item clicks, using the listeners captured
     * at construction.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,AdapterView.OnItemClickListener {

        private MyItemClickListener mListener;
        private OnItemViewClickListener viewListener;
        private TextView mName;
        private TextView mIdentify;
        private TextView mContent;
        private TextView mTime;
        private TextView mCommentText;
        private ImageView mPraise;
        private ImageView mHeadImg;
        private ImageView mComment;
        private ListviewForScrollview mListView;
        private GridView mGridView;
        private LinearLayout mLinear;
        private TextView mPraiseList;

        public ViewHolder(View view, MyItemClickListener listener,OnItemViewClickListener viewListener) {
            super(view);
            mListener = listener;
            this.viewListener = viewListener;
            mName = (TextView) view.findViewById(R.id.item_class_main_publish_name);
            mIdentify = (TextView) view.findViewById(R.id.item_class_main_publish_identify);
            mContent = (TextView) view.findViewById(R.id.item_class_main_publish_content);
            mTime = (TextView) view.findViewById(R.id.item_class_main_publish_time);
            mCommentText = (TextView) view.findViewById(R.id.item_class_main_edit);
            mPraise = (ImageView) view.findViewById(R.id.item_class_main_praise);
            mHeadImg = (ImageView) view.findViewById(R.id.item_class_main_head);
            mComment = (ImageView) view.findViewById(R.id.item_class_main_comment);
            mListView = (ListviewForScrollview) view.findViewById(R.id.class_circle_main_comment_listview);
            mGridView = (GridView) view.findViewById(R.id.item_class_main_gridView);
            mLinear = (LinearLayout) view.findViewById(R.id.class_circle_praise_people_linear);
            mPraiseList = (TextView) view.findViewById(R.id.class_circle_praise_people_list);
            // The row itself, the praise and comment icons and the edit text share onClick, which
            // tells them apart by view id.
            view.setOnClickListener(this);
            mPraise.setOnClickListener(this);
            mComment.setOnClickListener(this);
            mCommentText.setOnClickListener(this);

            mListView.setOnItemClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Nothing is dispatched unless a MyItemClickListener was set, even for the icons
            // routed to viewListener, and viewListener must then be non-null.
            if (mListener != null) {
                switch (v.getId()) {
                    case R.id.item_class_main_praise :
                        // The post comes from mPraise's tag set in onBindViewHolder; the position
                        // is the layout position at click time.
                        viewListener.onPraiseClick((ClassCircleInfo) mPraise.getTag(),getLayoutPosition());
                        break;
                    case R.id.item_class_main_comment :
                        viewListener.onCommentClick((ClassCircleInfo) mPraise.getTag(),getLayoutPosition());
                        break;
                    // The edit text triggers the same comment action as the comment icon.
                    case R.id.item_class_main_edit :
                        viewListener.onCommentClick((ClassCircleInfo) mPraise.getTag(),getLayoutPosition());
                        break;
                    default :
                        mListener.onItemClick(v, (ClassCircleInfo) mPraise.getTag(), getLayoutPosition());
                        break;
                }
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //mListView的Tag为整个ListView所有的评论,包括回复
                Log.d("000000", "00000 = " + position + "-------longId  = " + id);
                // position indexes the flattened list in the tag. The third argument is the mname
                // of the top-level comment (state "0") that starts the clicked line's thread; entry
                // 0 is always one, and the list is non-empty because the ListView is only shown
                // when comments exist.
                int top = position;
                while (!TextUtils.equals(((List<CommentInfo>) mListView.getTag()).get(top).getState(), "0")) top--;
                // Example: a flattened list [C0, r, r, C1, r] and a click on position 2 walk back
                // to 0, so C0's getMname is passed along with the clicked reply.
                viewListener.onListItemClick(view,((List<CommentInfo>) mListView.getTag()).get(position),
                        ((List<CommentInfo>) mListView.getTag()).get(top).getMname(),getLayoutPosition());

        }
    }

    /**
     * Adds each top-level comment as a CommentInfo with state "0" and empty last two fields, built
     * from its content, image, mid, username and id. Right after it come its replies with state
     * "1", built from their content, image, from id and name, tid, and to id and name. Example:
     * comments A (replies a1, a2) and B give [A, a1, a2, B]. onItemClick relies on this order when
     * it walks back to the nearest state "0" entry.
     */
    private List<CommentInfo> flattenComments(List<CircleCommentBean> list) {
        List<CommentInfo> comment = new ArrayList<CommentInfo>();
        for (int i = 0; i < list.size(); i++ ) {
            CircleCommentBean bean = list.get(i);
            CommentInfo info = new CommentInfo(bean.getContent(), bean.getFtpimage(),bean.getMid(),
                    bean.getUsername(),"0",bean.getId(),"","");
            comment.add(info);
            // getReply must be non-null for each comment; an empty reply list adds only the
            // comment itself.
            for (int j = 0; j < bean.getReply().size(); j++) {
               CircleReplyBean rBean = bean.getReply().get(j);
               CommentInfo infoR = new CommentInfo(rBean.getContent(),rBean.getFtpimage(),
                        rBean.getFromid(),rBean.getFromname(), "1",rBean.getTid(),rBean.getToid(),rBean.getToname());
                comment.add(infoR);
            }
        }
        return comment;
    }
}
