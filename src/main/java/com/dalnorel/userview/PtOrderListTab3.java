/*
 * Shows category 3 orders from ApiService.getUserPtOrder in a ListView that fetches the next page
 * when the user reaches the bottom. onCreate sets up the views and scroll listener, creates the
 * Handler, and then starts the first fetch behind a loading dialog. Worker threads never touch the
 * UI; they put the result or an error code in a Message, and handleMessage replaces or extends
 * orderList, updates pageNow and hasMore, and shows or removes the footer. A login timeout on
 * either path leads to UserLoginActivity.
 */
package com.dalnorel.userview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalnorel.adapter.PtAccountGoodsOrderAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.LoginTimeOutException;
import com.dalnorel.app.R;
import com.dalnorel.dalnorel.SmallLoadingActivity;
import com.dalnorel.dalnorel.UserLoginActivity;
import com.dalnorel.model.GoodsOrder;
import com.dalnorel.net.ApiService;
import com.dalnorel.util.UIHelper;

import java.util.ArrayList;

/**
 * State is kept in fields shared by the Handler and the scroll listener; the worker threads only
 * read app and pageNow.
 */
public class PtOrderListTab3  extends SmallLoadingActivity  {

    private Handler handler;
    private AppContext app;

    private ListView orderListView;                 // 订单列表视图
    private ArrayList<GoodsOrder> orderList;        // 订单列表
    private View emptyView;                            // 订单为空时的提示视图
    private View loadMoreFooter;                    // 加载更多页脚视图
    private PtAccountGoodsOrderAdapter orderAdapter;    // 订单列表适配器

    /**
     * True from the moment a scroll fetch starts until its result is handled; it blocks
     * overlapping scroll requests.
     */
    private boolean isLoading = false;
    private boolean hasMore = true;
    private int pageSize =20;
    /**
     * The page number sent to the server; it changes only in handleMessage after a successful
     * fetch.
     */
    private int pageNow =1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tab1 layout provides the list, the empty view and their ids for this tab too.
        super.setContentView(R.layout.tg_account_tab1);
        initView();
        initHandler();
        // Must run last, since the thread it starts posts to handler, which initHandler creates.
        loadData();
    }

    private void initView(){
        app = (AppContext) getApplication();
        orderListView = (ListView) super.findViewById(R.id.order_list1);
        // Created before the adapter, which keeps a reference to this same list object.
        orderList = new ArrayList<GoodsOrder>();
        orderAdapter = new PtAccountGoodsOrderAdapter(this,orderList);
        orderListView.setAdapter(orderAdapter);
        emptyView = super.findViewById(R.id.tg_tab1_empty);
        // Not attached yet; onScroll attaches it only while a further page is being fetched.
        loadMoreFooter = View.inflate(this, R.layout.load_more_footer, null);
        MyOnScrollListener myOnScrollListener = new MyOnScrollListener(); // 滚动条监听器
        orderListView.setOnScrollListener(myOnScrollListener);
    }


    private void initHandler() {

        // Bound to the UI thread's looper because it is created in onCreate.
        handler = new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                if (msg.arg1 == 1) {    // 加载成功
                    ArrayList<GoodsOrder> temp = (ArrayList<GoodsOrder>) msg.obj;
                    pageNow++;
                    // Example: with pageSize 20, a result of 20 orders allows another fetch, while
                    // a result of 0 to 19 ends paging.
                    if (temp.size() < pageSize) hasMore = false;
                    else hasMore = true;

                    if(msg.what == 10){
                        closeLoadingDialog();
                        orderList.clear();
                        orderList.addAll(temp);
                        // An empty first page hides the list and shows emptyView; otherwise the
                        // reverse.
                        if(orderList.size() == 0){
                            orderListView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        else{
                            orderListView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
                        orderAdapter.notifyDataSetChanged();
                    }
                    else{   // 滚动加载功能
                        isLoading = false;
                        // Appends after the existing rows, so rows already on screen keep their
                        // positions.
                        orderList.addAll(temp);
                        if (orderListView.getFooterViewsCount() > 0) {// 移除页脚
                            orderListView.removeFooterView(loadMoreFooter);
                        }
                        orderAdapter.notifyDataSetChanged();
                    }
                }
                else if (msg.arg1 == -2) {        // 登陆超时
                    // Chooses the clean-up by what: dialog for the first load, footer for a scroll
                    // load.
                    if(msg.what == 10) closeLoadingDialog();
                    else if (orderListView.getFooterViewsCount() > 0) {// 移除页脚
                        orderListView.removeFooterView(loadMoreFooter);
                    }
                    UIHelper.showToast(PtOrderListTab3.this, "登录超时，请重新登录..");
                    app.userLoginTimeOut();
                    Intent intent = new Intent(PtOrderListTab3.this,UserLoginActivity.class);
                    startActivity(intent);

                }
                else{
                    // Covers arg1 == 0 and any other value; the user only sees a short failure
                    // toast.
                    if(msg.what == 10) closeLoadingDialog();
                    else {
                        isLoading = false;
                        if (orderListView.getFooterViewsCount() > 0) {// 移除页脚
                            orderListView.removeFooterView(loadMoreFooter);
                        }
                    }
                    UIHelper.showToast(PtOrderListTab3.this, "数据加载失败.");
                }
            }
        };
    }

    private void loadData(){
        super.showLoadingDialog();
        new Thread() {
            public void run() {
                Message message = new Message();
                // Marks every outcome of this thread as the first load.
                message.what = 10;
                try {
                    // Category 3, starting from the current pageNow.
                    ArrayList<GoodsOrder> temp = ApiService.getUserPtOrder(app,app.getUserId_2(),app.getUserToken(),3,pageNow);
                    message.obj = temp;
                    message.arg1 = 1;
                }
                catch (LoginTimeOutException e1) {
                    e1.printStackTrace();
                    message.arg1 = -2;
                }
                catch (Exception e2) {
                    e2.printStackTrace();
                    message.arg1 = 0;
                }
                // Always reached, whether the fetch succeeded or threw.
                handler.sendMessage(message);
            };
        }.start();
    }


    // 定义滚动条监听器类
    private final class MyOnScrollListener implements AbsListView.OnScrollListener {

        /**
         * Paging is driven by onScroll alone.
         */
        public void onScrollStateChanged(AbsListView view, int scrollState) {}

        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Example: firstVisibleItem 5 and visibleItemCount 15 with totalItemCount 20 means the
            // bottom is reached and a fetch may start.
            if (totalItemCount == (firstVisibleItem + visibleItemCount)&& !isLoading && orderList.size() > 0) {
                isLoading = true;
                // Without more pages nothing is fetched, and isLoading stays true from the
                // previous line.
                if (hasMore) {
                    if (orderListView.getFooterViewsCount() == 0)// 添加页脚
                        orderListView.addFooterView(loadMoreFooter);
                    new Thread() {// 开线程加载
                        public void run() {
                            Message message = new Message();
                            try {
                                // Requests pageNow, which the last successful result has already
                                // advanced past the rows on screen.
                                ArrayList<GoodsOrder> temp = ApiService.getUserPtOrder(app,app.getUserId_2(),app.getUserToken(),3,pageNow);
                                message.obj = temp;
                                // Success marks the message as a scroll load; a failure leaves
                                // what at 0.
                                message.what=20;
                                message.arg1 = 1;
                            }
                            catch (LoginTimeOutException e1) {
                                e1.printStackTrace();
                                message.arg1 = -2;
                            }
                            catch (Exception e2) {
                                e2.printStackTrace();
                                message.arg1 = 0;
                            }
                            // The worker thread touches no views; all list and footer updates
                            // happen in handleMessage.
                            handler.sendMessage(message);
                        };
                    }.start();
                }
            }
        }
    }


}
