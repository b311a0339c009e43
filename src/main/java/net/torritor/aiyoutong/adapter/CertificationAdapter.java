/*
 * Lists certification organisations with one fixed extra row on top: position 0 is a "无" choice
 * with a hint text, and any later position k shows mList.get(k - 1). Each ViewHolder reports
 * clicks to the listener set with setOnItemClickListener, using a position that counts the extra
 * row.
 */
package net.torritor.aiyoutong.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.info.CertificationBean;

public class CertificationAdapter  extends RecyclerView.Adapter<CertificationAdapter.ViewHolder> {

    private ArrayList<CertificationBean> mList;

    private MyItemClickListener mItemClickListener;

    public CertificationAdapter(ArrayList<CertificationBean> mList) {
        this.mList = mList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //将创建的View注册点击事件
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_certification_list,parent,false);
        // The listener is captured when the holder is made, so setOnItemClickListener must run
        // before holders are created.
        ViewHolder vh = new ViewHolder(view,mItemClickListener);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //数据的绑定
        if(position == 0){
        holder.mName.setText("无");
        holder.mArea.setText("若您为独立园或以下没有您所在的机构，请选择此项");
        }else{
        holder.mName.setText(mList.get(position - 1).getName());
        holder.mArea.setText(mList.get(position - 1).getArea());
        }
    }

    @Override
    public int getItemCount() {
        // One extra for the fixed top row, so an empty list still shows one row.
        return mList.size() +1 ;
    }

    public void setOnItemClickListener(MyItemClickListener listener) {
        mItemClickListener = listener;
    }

    public interface MyItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private MyItemClickListener mListener;

        private TextView mName,mArea;
        public ViewHolder(View view,MyItemClickListener listener) {
            super(view);
            mListener = listener;
            mName = (TextView) view.findViewById(R.id.name);
            mArea = (TextView) view.findViewById(R.id.address);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A holder made with no listener ignores clicks.
            if (mListener != null) {
                mListener.onItemClick(v, getPosition());
            }
        }
    }
}
