/*
 * Lists the ECG records of one chat group's patient, a page at a time. onCreate resolves the group
 * from the "groupId" extra, keeps its user id, and loads page 0 on a worker thread. A pull-up on
 * the SwipyRefreshLayout calls onLoad, which fetches the page index it is given unless the static
 * mState rules out more pages. Both workers post their list to mUIHandler, which replaces or
 * appends the adapter rows and sets mState from the page size of 10. onRefresh ignores pull-down.
 */
package com.selbetor.doctorvip.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.doctorvip.BaseActivity;
import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.adapter.ECGDataListAdapater;
import com.selbetor.doctorvip.dao.HeartChatGroupDao;
import com.selbetor.doctorvip.util.NetWorkService;
import com.selbetor.doctorvip.util.ToastUtil;
import com.selbetor.doctorvip.widget.SwipyRefreshLayout;
import com.selbetor.shared.datamodel.AuthToken;
import com.selbetor.shared.datamodel.ECGDataPassHelper;
import com.selbetor.shared.datamodel.HeartChatGroup;
import com.selbetor.ui.common.util.CommonUtils;
import com.selbetor.ui.common.wheel.LoadingDialog;
import com.selbetor.ws.client.ecgdata.SelbeTorECGData;

import java.util.List;

public class SearchECGDataActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener{
    /**
     * Message codes: first page replaces the rows, a later page appends to them.
     */
    private static final int WHAT_DID_REFRESH = 100;
    private static final int WHAT_DID_MORE = 101;
    private SwipyRefreshLayout swipyRefreshLayout;
    private LinearLayout nodata;//没有记录
    private ListView mListView;
    private ECGDataListAdapater adapter;

    private TextView title;
    private LoadingDialog loaDialog;
    /**
     * The group's user id, sent to the ECG API as the id card number.
     */
    private String idCardNo;
    /**
     * Paging states. mState is static; onCreate sets it back to STATE_NONE, so a new instance of
     * this screen loads no further page until its own first page arrives.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_LOADMORE = 2;
    public static final int STATE_NOMORE = 3;
    public static int mState = STATE_NONE;// 上拉刷新状态
    @SuppressLint("HandlerLeak")
    private Handler mUIHandler = new Handler() {
        public void handleMessage(Message msg) {
            List<ECGDataPassHelper> ecgList;
            switch (msg.what) {
            // The first page replaces the adapter contents. A null list, which also happens when
            // there is no auth token or the request fails, only shows the "no data" toast.
            case WHAT_DID_REFRESH://始次获取的数据
                if (!isFinishing() && loaDialog != null) {
                    loaDialog.dismiss();
                }
                
                ecgList = (List<ECGDataPassHelper>) msg.obj;
                if (ecgList != null && !ecgList.isEmpty()) {
                    nodata.setVisibility(View.GONE);
                    swipyRefreshLayout.setVisibility(View.VISIBLE);
                    // Fewer than 10 rows, the page size requested, marks the last page: 7 rows
                    // give STATE_NOMORE, exactly 10 give STATE_LOADMORE even when nothing follows.
                    if(ecgList.size()<10){
                        mState = STATE_NOMORE;
                    }else {
                        mState = STATE_LOADMORE;
                    }
                    adapter.setEcgDataList(ecgList);
                } else {
                    Toast.makeText(SearchECGDataActivity.this, "暂无心电数据", Toast.LENGTH_SHORT).show();
                }
                break;
             case WHAT_DID_MORE://上拉刷新数据
                 if (!isFinishing() && loaDialog != null) {
                     loaDialog.dismiss();
                 }
                
                 // The list is made visible even when the extra page turns out empty.
                 nodata.setVisibility(View.GONE);
                 swipyRefreshLayout.setVisibility(View.VISIBLE);
                 ecgList = (List<ECGDataPassHelper>) msg.obj;
                 if (ecgList != null && !ecgList.isEmpty()) {
                     if(ecgList.size()<10){
                         mState = STATE_NOMORE;
                     }else {
                         mState = STATE_LOADMORE;
                     }
                     adapter.addEcgDataList(ecgList);
                 } else {
                     if (!isFinishing()) {
                         Toast.makeText(SearchECGDataActivity.this, "没有更多心电数据了", Toast.LENGTH_LONG).show();
                     }
                     // After an empty extra page the state drops to STATE_NONE, which onLoad
                     // treats the same as STATE_NOMORE.
                     mState = STATE_NONE;
                 }

                 // Ends the pull-up spinner for every later-page result; the first-page case
                 // leaves it alone.
                 swipyRefreshLayout.setRefreshing(false);
                 break;
            default:
                break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_ecg_data);
        mState = STATE_NONE;
        initView();
        Intent intent = getIntent();
        if(intent != null){
            String groupId = intent.getStringExtra("groupId");
            if(groupId != null){
                HeartChatGroup hcg = HeartChatGroupDao.getIntance().getHCGbyGroupId(groupId);
                if(hcg != null){
                    // Loading starts only when the group exists; otherwise the list stays empty
                    // and mState stays STATE_NONE.
                    idCardNo = hcg.getUserId();
                    getECGDataByPatient();
                }
            }
        }
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title_name);
        title.setText("心电档案");
        swipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.search_ecg_srl);
        mListView = (ListView) findViewById(R.id.search_ecg_list);
        nodata = (LinearLayout) findViewById(R.id.list_no_data);
        swipyRefreshLayout.setFirstIndex(0);
        swipyRefreshLayout.setOnRefreshListener(this);
        
        // Cannot be closed by touching outside, so it stays until the handler dismisses it.
        loaDialog = new LoadingDialog(this);
        loaDialog.setCanceledOnTouchOutside(false);
        loaDialog.setLoadText("正在获取心电数据...");
        adapter = new ECGDataListAdapater(this);
        mListView.setAdapter(adapter);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("onResume");
    }
    
    /**
     * 从网络上获取心电数据
     */
    private void getECGDataByPatient(){
        if(!CommonUtils.isNetWorkConnected(this)){
            ToastUtil.showShort(this, "网络不可用");
        }else {
            if (loaDialog != null) {
                loaDialog.show();
            }
            new Thread(new Runnable() {
                public void run() {
                    // Page 0; a null result reaches the handler as "no data".
                    List<ECGDataPassHelper> ecgList = getECGDataList(idCardNo, 0);
                    Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
                    msg.obj = ecgList;
                    mUIHandler.sendMessage(msg);
                }
            }).start();
        }
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onRefresh(int direction) {
        
    }

    @Override
    public void onLoad(final int index) {
        if (!CommonUtils.isNetWorkConnected(this)) {
            ToastUtil.showShort(this, "网络不可用");
            swipyRefreshLayout.setRefreshing(false);
        } else {
            // A request is sent only in STATE_LOADMORE, so pulling up before the first full page
            // arrives just shows the toast.
            if (mState == STATE_NONE || mState == STATE_NOMORE) {
                Toast.makeText(this, "没有更多心电数据了", Toast.LENGTH_LONG).show();
                swipyRefreshLayout.setRefreshing(false);
            } else {
                if (loaDialog != null) {
                    loaDialog.show();
                }
                
                new Thread(new Runnable() {
                    public void run() {
                        // The index from the refresh layout is used directly as the page number.
                        List<ECGDataPassHelper> ecgList = getECGDataList(idCardNo, index);
                        Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
                        msg.obj = ecgList;
                        mUIHandler.sendMessage(msg);
                    }
                }).start();
            }
        }
    }
    
    @SuppressWarnings("unchecked")
    private List<ECGDataPassHelper> getECGDataList(String idNo, final int page) {
        // Without a token the method returns null, which both handler cases treat as an empty
        // page.
        AuthToken token = NetWorkService.getAuthToken();
        if (token == null)
            return null;
        
        List<ECGDataPassHelper> ecgList = null;
        try {
            // Asks for 10 rows per page, the same size the handler compares against to decide
            // whether more pages exist.
            ecgList = NetWorkService.createApi(SelbeTorECGData.class).getECGDataByIdCard("Bearer " + token.getAccess_token(), idNo, -1L, -1L, page, 10);
        } catch (Exception e) {
            // Any exception leaves ecgList null, so callers cannot tell a failed request from an
            // empty one.
            e.printStackTrace();
        }
        return ecgList;
    }

}
