/*
 * Displays a paged list of GoodsOrder records from ApiService.getUserPtOrder with a type argument
 * of 5. It fetches page one when created and fetches later pages when the user scrolls to the
 * bottom. Every fetch runs on its own thread and posts a Message to a UI-thread Handler. In that
 * Message, what 10 marks the first load and other values mark scroll loads. arg1 is 1 for success,
 * -2 for a login timeout and 0 for any other failure. The handler is the only place that changes
 * orderList, pageNow and hasMore, and it also clears isLoading after a successful or failed scroll
 * load.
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

public class PtOrderListTab5 extends SmallLoadingActivity {

    private ListView orderListView;
    private View emptyView;
    private View loadMoreFooter;
    
    private PtAccountGoodsOrderAdapter orderAdapter;
    private ArrayList<GoodsOrder> orderList;
    /**
     * Guards against overlapping scroll fetches: onScroll sets it and the handler clears it after
     * a scroll load.
     */
    private boolean isLoading = false;
    /**
     * Cleared once a page comes back shorter than pageSize, which stops further scroll fetches.
     */
    private boolean hasMore = true;
    /**
     * A page of exactly 20 items leaves more to fetch, while a page of 12 marks the end.
     */
    private int pageSize = 20;
    /**
     * Page number for the next request. It begins at 1 and is incremented by the handler only on
     * success, so a failed fetch asks for the same page again.
     */
    private int pageNow = 1;
    
    private Handler handler;
    private AppContext app;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.tg_account_tab1);
        initView();
        // Must come before loadData, whose thread sends its Message to handler.
        initHandler();
        loadData();
    }
    
    private void initView(){
        app = (AppContext)getApplication();
        orderListView = (ListView) super.findViewById(R.id.order_list1);
        orderList = new ArrayList<GoodsOrder>();
        // The adapter reads orderList directly, so the handler edits that list and then calls
        // notifyDataSetChanged.
        orderAdapter = new PtAccountGoodsOrderAdapter(this, orderList);
        orderListView.setAdapter(orderAdapter);
        emptyView = super.findViewById(R.id.tg_tab1_empty);
        // One footer view, added while a scroll fetch is running and removed when its reply
        // arrives.
        loadMoreFooter = View.inflate(this, R.layout.load_more_footer, null);
        MyOnScrollListener myOnScrollListener = new MyOnScrollListener();
        orderListView.setOnScrollListener(myOnScrollListener);
    }
    
    private void initHandler(){
        // Built during onCreate on the UI thread, so replies from worker threads are applied
        // there.
        handler = new Handler(){
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg){
                if(msg.arg1 == 1){
                    ArrayList<GoodsOrder> temp = (ArrayList<GoodsOrder>)msg.obj;
                    // Incremented for every successful reply, first load included, so the first
                    // scroll requests page 2.
                    pageNow++;
                    if(temp.size() < pageSize){
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }
                    // The first load replaces the list and shows the empty view instead of the
                    // list when nothing came back.
                    if(msg.what == 10){
                        closeLoadingDialog();
                        orderList.clear();
                        orderList.addAll(temp);
                        if(orderList.size() == 0){
                            orderListView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            orderListView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
                        orderAdapter.notifyDataSetChanged();
                    } else {
                        // A scroll reply appends to the list, releases the isLoading guard and
                        // removes the footer if it is attached.
                        isLoading = false;
                        orderList.addAll(temp);
                        if(orderListView.getFooterViewsCount() > 0){
                            orderListView.removeFooterView(loadMoreFooter);
                        }
                        orderAdapter.notifyDataSetChanged();
                    }
                } else if(msg.arg1 == -2){
                    // On login timeout the matching indicator is closed, userLoginTimeOut is
                    // called on the application and UserLoginActivity is started.
                    if(msg.what == 10){
                        closeLoadingDialog();
                    } else if(orderListView.getFooterViewsCount() > 0){
                        orderListView.removeFooterView(loadMoreFooter);
                    }
                    UIHelper.showToast(PtOrderListTab5.this, "登录超时，请重新登录..");
                    app.userLoginTimeOut();
                    Intent intent = new Intent(PtOrderListTab5.this, UserLoginActivity.class);
                    startActivity(intent);
                } else {
                    // For other failures pageNow is not advanced. For a scroll load isLoading is
                    // also cleared so a later scroll can try again.
                    if(msg.what == 10){
                        closeLoadingDialog();
                    } else {
                        isLoading = false;
                        if(orderListView.getFooterViewsCount() > 0){
                            orderListView.removeFooterView(loadMoreFooter);
                        }
                    }
                    UIHelper.showToast(PtOrderListTab5.this, "数据加载失败.");
                }
            }
        };
    }
    
    private void loadData(){
        // Closed by the handler whichever way the first fetch ends.
        super.showLoadingDialog();
        new Thread(){
            public void run(){
                Message message = new Message();
                message.what = 10;
                try{
                    // Executes on the worker thread, reading pageNow as the handler last set it.
                    ArrayList<GoodsOrder> temp = 
                            ApiService.getUserPtOrder(app, app.getUserId_2(), app.getUserToken(), 5, pageNow);
                    message.obj = temp;
                    message.arg1 = 1;
                } catch(LoginTimeOutException e){
                    e.printStackTrace();
                    message.arg1 = -2;
                } catch (Exception e) {
                    e.printStackTrace();
                    message.arg1 = 0;
                } finally {
                    // Posting from finally guarantees a reply for every fetch, successful or not.
                    handler.sendMessage(message);
                }
            }
        }.start();
    }
    private final class MyOnScrollListener implements AbsListView.OnScrollListener{

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // Fires when the final row is on screen, for example totalItemCount 40 with
            // firstVisibleItem 33 and visibleItemCount 7. An empty orderList never triggers a
            // fetch here.
            if(totalItemCount == firstVisibleItem + visibleItemCount
                    && isLoading == false && orderList.size() > 0){
                // Raised before the hasMore test, so after the last page arrives this block does
                // nothing on later scrolls.
                isLoading = true;
                if(hasMore == true){
                    if(orderListView.getFooterViewsCount() == 0){
                        orderListView.addFooterView(loadMoreFooter);
                    }
                    new Thread(){
                        public void run(){
                            Message message = new Message();
                            try {
                                ArrayList<GoodsOrder> temp = 
                                        ApiService.getUserPtOrder(app, app.getUserId_2(), app.getUserToken(), 5, pageNow);
                                message.obj = temp;
                                message.what = 20;
                                message.arg1 = 1;
                            } catch(LoginTimeOutException e){
                                e.printStackTrace();
                                message.arg1 = -2;
                            } catch(Exception e){
                                e.printStackTrace();
                                // Marks the failure as a scroll load. The timeout branch leaves
                                // what at 0, which the handler also treats as a scroll load
                                // because it only tests for 10.
                                message.what = 20;
                                message.arg1 = 0;
                            } finally {
                                handler.sendMessage(message);
                            }
                        }
                    }.start();
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
        
    }
}
