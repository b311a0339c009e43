/*
 * Lists certification types fetched from the server with searchType "o" and lets the user pick one
 * to continue enrolment. onCreate builds the list view, a search header that opens UnitActivity
 * with from "1", and a loading dialog, then calls initData. initData sends one POST whose typed
 * callback appends the result to mList and refreshes the adapter. Tapping a row starts
 * EntollCertificationActivity with type "2" and the id of the chosen certification.
 */
package net.torritor.aiyoutong.activity.entoll;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.activity.UnitActivity;
import net.torritor.aiyoutong.adapter.CertificationAdapter;
import net.torritor.aiyoutong.callback.CertificationListCallBack;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.info.CertificationBean;
import net.torritor.aiyoutong.info.CertificationInfo;
import net.torritor.aiyoutong.tool.DividerItemDecoration;
import net.torritor.aiyoutong.tool.FullSreenTool;

public class SelectCertificationActivity extends Activity implements View.OnClickListener{
    private XRecyclerView mRecyclerView;
    /**
     * Sent as page_num and page_size; neither value changes here, so this screen only ever
     * requests the first page.
     */
    private String pageNum = "0";
    private String pageSize = "10";
    private LinearLayout mBack;
    private Dialog dg;
    private CertificationAdapter mAdapter = null;
    private ArrayList<CertificationBean> mList = null;
    private int choiceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_certification);
        LoveBabyApp.addActivity(this);

        mRecyclerView = (XRecyclerView) findViewById(R.id.recyclerView_certification);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(0);
        mRecyclerView.setLaodingMoreProgressStyle(7);
        mRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this,LinearLayoutManager.VERTICAL));
        View header = LayoutInflater.from(this).inflate(R.layout.search_title_layout,(ViewGroup) findViewById(android.R.id.content),false);
         mRecyclerView.addHeaderView(header);
        mBack = (LinearLayout)findViewById(R.id.entoll_choice_certification_back);
        // Shown in initData before the request and cancelled in both the error and the success
        // callback, so it stays up until that one request ends.
        dg= FullSreenTool.createLoadingDialog(SelectCertificationActivity.this);
        header.findViewById(R.id.et_search_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SelectCertificationActivity.this, UnitActivity.class);
                // This screen sends from "1"; the school list sends "2" together with its
                // choiceType.
                intent.putExtra("from","1");
                startActivity(intent);
            }
        });
        initData();
    }

    private void initData() {
        mBack.setOnClickListener(this);
        dg.show();
        Map<String,String> params = new HashMap<>();
        params.put("searchType","o");
        params.put("page_num",pageNum);
        params.put("page_size",pageSize);
        // CertificationListCallBack parses the body into CertificationInfo, and only its
        // getResult() list is used here.
        OkHttpUtils.post().url("http://app.example/lovebaby1.0/appApplyRole/getTypeList.jhtml").params(params).build().execute(new CertificationListCallBack() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(SelectCertificationActivity.this,"失败",Toast.LENGTH_SHORT).show();
                dg.cancel();
            }

            @Override
            public void onResponse(CertificationInfo response) {
                mList.addAll(response.getResult());
                mAdapter.notifyDataSetChanged();
                dg.cancel();
            }
        });

        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
            }
        });
        mList = new ArrayList<>();
        mAdapter = new CertificationAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new CertificationAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                intent.putExtra("type","2");
                // Position 2 is sent as certificationId "0". Any other position reads mList at
                // position minus 3, so position 3 gives the first bean and position 5 the third.
                if(position == 2){
                    intent.putExtra("certificationId","0");
                }else {
                    intent.putExtra("certificationId",mList.get(position - 3).getId());
                }
                intent.setClass(SelectCertificationActivity.this,EntollCertificationActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back bar is registered with this listener, in initData, and it closes the
        // screen.
        switch (v.getId()){
            case R.id.entoll_choice_certification_back:
                finish();
                break;
            default:
                break;
        }
    }
}
