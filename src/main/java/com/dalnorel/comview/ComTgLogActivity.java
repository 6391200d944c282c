/*
 * Lists the verification records for one group-buy entry and its target package, loading further
 * pages as the user scrolls to the end. The ids arrive as "tgId" and "tcId" extras; initData
 * fetches page 1 on a worker thread, and handler replaces the list on the UI thread. When the last
 * row becomes visible in a list longer than the screen, MyOnScrollListener shows a footer and
 * fetches the next page on another worker. loadMoreHandler then appends the rows or rolls back the
 * page counter. The isLoading, isHasMore and nextPage fields are shared between the UI thread and
 * these workers.
 */
package com.dalnorel.comview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.dalnorel.SmallLoadingActivity;
import com.dalnorel.model.BusTgValiLog;
import com.dalnorel.model.VBusiness;
import com.dalnorel.net.ComApiService;
import com.dalnorel.util.UIHelper;

import java.util.ArrayList;

public class ComTgLogActivity extends SmallLoadingActivity {

    private ListView logListView;

    private Handler handler;

    private LogAdapter logAdapter;
    private ArrayList<BusTgValiLog> logArrayList;

    private String tgId;
    private String tcId;

    private AppContext app;

    private VBusiness loginBus;

    private View loadMoreFooter;

    /**
     * Stops a second page fetch from starting while one is running; only loadMoreHandler clears
     * it.
     */
    private boolean isLoading = false;
    /**
     * Set from the size of the last page: exactly 10 rows means another page may exist.
     */
    private boolean isHasMore = true;
    /**
     * The last page requested: initData resets it to 1, each load-more increments it before
     * fetching, and a failed load-more decrements it.
     */
    private int nextPage = 1;
    private Handler loadMoreHandler;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.com_tglog);

        initView();
        initHandler();
        initData();
    }

    public void navBack(View view){
        finish();
    }

    private void initView(){
        logArrayList = new ArrayList<BusTgValiLog>();

        logListView = (ListView)super.findViewById(R.id.bus_tglog_list);

        logAdapter = new LogAdapter();

        loadMoreFooter = View.inflate(this,R.layout.load_more_footer,null);

        logListView.setOnScrollListener(new MyOnScrollListener());
        // On older Android releases ListView takes later footers only if one was present when
        // setAdapter ran, so one is added and then removed at once, staying hidden until a
        // load-more begins.
        logListView.addFooterView(loadMoreFooter);
        logListView.setAdapter(logAdapter);
        logListView.removeFooterView(loadMoreFooter);

        app = (AppContext) getApplication();
        loginBus = app.getLoginCom();

        Intent intent = getIntent();
        // Missing extras give null, which is passed to the API as-is.
        tgId = intent.getStringExtra("tgId");
        tcId = intent.getStringExtra("tcId");
    }

    private void initData(){

        super.showLoadingDialog();

        new Thread() {

            public void run() {

                Message message = new Message();
                try {
                    // Reset here so that later load-mores continue from page 2.
                    nextPage = 1;

                    message.obj = ComApiService.getTgValiLog(app, loginBus.getuId(), loginBus.getuToken(), tgId, tcId, nextPage);

                    message.arg1 = 1; // 成功获取数据

                } catch (Exception e) {
                    e.printStackTrace();
                    message.arg1 = 0; // 获取数据失败
                    // getMessage can be null, so toString is used to give the failure toast in
                    // handler some text.
                    message.obj = e.getMessage() != null ? e.getMessage() : e.toString();

                } finally {
                    handler.sendMessage(message);

                }
            }

        }.start();
    }

    private void initHandler(){
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                // 关闭正在加载中

                ComTgLogActivity.super.closeLoadingDialog();

                // Success replaces every row, dropping any pages loaded earlier.
                if (msg.arg1 == 1) {

                    // 初始化成功
                    logArrayList.clear();
                    logArrayList.addAll((ArrayList<BusTgValiLog>) msg.obj);
                    logAdapter.notifyDataSetChanged();

                } else {
                    UIHelper.showToast(ComTgLogActivity.this, msg.obj.toString());
                }
            }

        };
        loadMoreHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                if (msg.arg1 == 1)// 成功加载更多
                {
                    // Clearing the flag lets the next end-of-list scroll start another page.
                    isLoading = false;
                    if (logListView.getFooterViewsCount() > 0) {
                        logListView.removeFooterView(loadMoreFooter);
                    }

                    ArrayList<BusTgValiLog> tempList = (ArrayList<BusTgValiLog>) msg.obj;
                    // Appends the page after the rows already shown, keeping earlier pages.
                    logArrayList.addAll(tempList);

                    // 通知适配器更新
                    logAdapter.notifyDataSetChanged();

                } else
                {
                    isLoading = false;
                    // Undoes the worker's increment so the same page is asked for again next time.
                    nextPage--;
                    if (logListView.getFooterViewsCount() > 0) {
                        logListView.removeFooterView(loadMoreFooter);
                    }

                    UIHelper.showToast(ComTgLogActivity.this, "加载失败");
                }
            }
        };
    }

    private class LogAdapter extends BaseAdapter{

        public int getCount() {
            return logArrayList.size();
        }

        public Object getItem(int position) {
            return logArrayList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View contentView,ViewGroup parent) {

            // Inflates a new row on every call and ignores contentView.
            View view = View.inflate(ComTgLogActivity.this, R.layout.com_tglog_list_cell, null);

            BusTgValiLog log = logArrayList.get(position);

            TextView valiTime = (TextView)view.findViewById(R.id.log_vali_time);
            TextView valiMan = (TextView)view.findViewById(R.id.log_vali_man);
            TextView valiDesc = (TextView)view.findViewById(R.id.log_vali_desc);
            TextView valiOrder = (TextView)view.findViewById(R.id.log_vali_order);
            TextView valiUname = (TextView)view.findViewById(R.id.log_vali_uname);
            TextView valiUPhone = (TextView)view.findViewById(R.id.log_vali_uphone);
            TextView valiPayNum = (TextView)view.findViewById(R.id.log_vali_paynum);

            valiTime.setText(log.getValiTime());
            valiMan.setText(log.getValiName());
            valiDesc.setText(log.getValiDesc());
            valiOrder.setText(log.getValiOrder());
            valiUname.setText(log.getUserName());
            valiUPhone.setText(log.getUserPhone());
            valiPayNum.setText(log.getPayNum());

            return view;
        }
    }

    private final class MyOnScrollListener implements AbsListView.OnScrollListener{

        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Does nothing when every row fits on screen; totalItemCount includes the footer while
            // it is attached.
            if(visibleItemCount != totalItemCount){
                // For example, first 5, visible 6, total 11: 5 + 6 = 11, so the last row is
                // showing and a load may start.
                if(totalItemCount == firstVisibleItem + visibleItemCount){
                    if(!isLoading){
                        // Set before the isHasMore check, so once no more pages exist this flag
                        // stays set and later end-of-list scrolls do nothing.
                        isLoading = true;

                        if(isHasMore){
                            logListView.addFooterView(loadMoreFooter);
                            new Thread(){
                                public void run() {
                                    Message message = new Message();
                                    try {
                                        // Preset to 1 so only the catch block needs to mark
                                        // failure.
                                        message.arg1 = 1;

                                        nextPage ++;
                                        ArrayList<BusTgValiLog> tempList = ComApiService.getTgValiLog(app, loginBus.getuId(), loginBus.getuToken(), tgId, tcId, nextPage);
                                        // A full page is 10 rows; for example, a page of 7 sets
                                        // isHasMore to false and stops further requests.
                                        if(tempList.size() == 10){
                                            isHasMore = true;
                                        }else{
                                            isHasMore = false;
                                        }

                                        message.obj = tempList;
                                    } catch (Exception e) {
                                        message.arg1 = 0;
                                        e.printStackTrace();
                                    }finally{
                                        // Sent in every case so loadMoreHandler always clears
                                        // isLoading and removes the footer.
                                        loadMoreHandler.sendMessage(message);
                                    }
                                }
                            }.start();
                        }
                    }
                }
            }
        }

        /**
         * Left empty; all paging work is triggered from onScroll.
         */
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }
}
