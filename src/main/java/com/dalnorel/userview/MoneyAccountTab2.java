/*
 * Loads CaiWuLog pages from ApiService.getUserMoneyLog into a ListView that starts with page 1 and
 * grows as the user scrolls down. Each request runs on its own background thread and wraps the
 * result or error in a Message. The Handler created in initHandler runs on the main thread and
 * applies that message, clearing the list for a first page and appending for a later one. The
 * shared fields pageNow, hasMore and isLoading carry paging state between the scroll listener,
 * which decides when to fetch, and the handler, which records the outcome.
 */
package com.dalnorel.userview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalnorel.adapter.AccountCaiwuAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.LoginTimeOutException;
import com.dalnorel.app.R;
import com.dalnorel.dalnorel.SmallLoadingActivity;
import com.dalnorel.dalnorel.UserLoginActivity;
import com.dalnorel.model.CaiWuLog;
import com.dalnorel.net.ApiService;
import com.dalnorel.util.UIHelper;

import java.util.ArrayList;

public class MoneyAccountTab2 extends SmallLoadingActivity {
    private Handler handler;
    private AppContext app;

    private ArrayList<CaiWuLog> caiwuList;
    private AccountCaiwuAdapter caiwuAdapter;
    private ListView caiwuListView;
    private View loadMoreFooter;
    private View emptyView;

    /**
     * True from the moment a next-page fetch is triggered until the handler sees its success or
     * ordinary failure.
     */
    private boolean isLoading = false;
    private boolean hasMore = true;
    private int pageSize = 20;
    /**
     * Starts at 1 and goes up by one for each successful page, first or next.
     */
    private int pageNow = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.caiwu_account_tab2);
        initView();
        // Creating handler before loadData gives the worker thread a target for its message.
        initHandler();
        loadData();
    }

    private void initView() {
        app = (AppContext) this.getApplication();
        caiwuListView = (ListView) super.findViewById(R.id.caiwu_list2);
        caiwuList = new ArrayList<CaiWuLog>();
        caiwuAdapter = new AccountCaiwuAdapter(this, caiwuList);
        caiwuListView.setAdapter(caiwuAdapter);

        emptyView = super.findViewById(R.id.caiwu_tab2_empty);
        // Inflated without a parent, so it can be passed to addFooterView and removed again later.
        loadMoreFooter = View.inflate(this, R.layout.load_more_footer, null);

        MyOnScrollListener myOnScrollListener = new MyOnScrollListener();
        caiwuListView.setOnScrollListener(myOnScrollListener);
    }

    private void initHandler() {
        // Created on the main thread in onCreate, so the no-argument constructor ties it to the
        // main looper and handleMessage may update views.
        handler = new Handler() {
            // what 10: first page, 20: next page; arg1 1: ok, -2: login timed out, otherwise failed
            public void handleMessage(Message msg) {
                if (msg.arg1 == 1) {
                    ArrayList<CaiWuLog> temp = (ArrayList<CaiWuLog>) msg.obj;
                    pageNow ++;
                    // A page of 20 keeps hasMore true and a page of 12 sets it false; only the
                    // scroll listener reads it.
                    if (temp.size() < pageSize) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }
                    if (msg.what == 10) {
                        closeLoadingDialog();
                        // The first-page branch replaces the list contents instead of appending to
                        // them.
                        caiwuList.clear();
                        caiwuList.addAll(temp);
                        caiwuAdapter.notifyDataSetChanged();
                        if (caiwuList.size() == 0) {
                            caiwuListView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            caiwuListView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
                    } else {
                        // Cleared before the rows are added, so the next scroll to the end can
                        // request another page.
                        isLoading = false;
                        caiwuList.addAll(temp);
                        if (caiwuListView.getFooterViewsCount() > 0) {
                            caiwuListView.removeFooterView(loadMoreFooter);
                        }
                        caiwuAdapter.notifyDataSetChanged();
                    }
                } else if (msg.arg1 == -2) {
                    if (msg.what == 10) {
                        closeLoadingDialog();
                    } else {
                        if (caiwuListView.getFooterViewsCount() > 0) {
                            caiwuListView.removeFooterView(loadMoreFooter);
                        }
                    }
                    UIHelper.showToast(MoneyAccountTab2.this, "登录超时，请重新登录..");
                    // Session state is reset through AppContext before the login screen starts.
                    app.userLoginTimeOut();
                    Intent intent = new Intent(MoneyAccountTab2.this, UserLoginActivity.class);
                    startActivity(intent);
                } else {
                    // Messages from the scroll listener's catch blocks carry what 0, so they fall
                    // to this else branch and drop the footer.
                    if (msg.what == 10) {
                        closeLoadingDialog();
                    } else {
                        isLoading = false;
                        if (caiwuListView.getFooterViewsCount() > 0) {
                            caiwuListView.removeFooterView(loadMoreFooter);
                        }
                    }
                    UIHelper.showToast(MoneyAccountTab2.this, "数据加载失败.");
                } 
            }
        };
    }

    /**
     * Opens the loading dialog and fetches pageNow on a background thread. Every branch marks the
     * message as what 10, so the handler closes the dialog whatever the outcome.
     */
    private void loadData() {
        super.showLoadingDialog();
        new Thread() {
            public void run() {
                Message message = new Message();
                try {
                    ArrayList<CaiWuLog> temp = ApiService.getUserMoneyLog(app, app.getUserId_2(), app.getUserToken(), 2, pageNow);
                    message.obj = temp;
                    message.what = 10;
                    message.arg1 = 1;
                } catch (LoginTimeOutException e) {
                    e.printStackTrace();
                    message.what = 10;
                    message.arg1 = -2;
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = 10;
                    message.arg1 = 0;
                } finally {
                    // Sending from finally means exactly one message per fetch reaches the
                    // handler.
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    private final class MyOnScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // True when the last item is visible, for example 10 + 10 == 20. Requiring a non-empty
            // list keeps it from starting before page 1 has loaded.
            if (totalItemCount == firstVisibleItem + visibleItemCount
                    && !isLoading && caiwuList.size() > 0) {
                // Set even when hasMore is false; since no fetch then starts, nothing clears it
                // and the listener stays idle from then on.
                isLoading = true;
                if (hasMore == true) {
                    // The guard stops the footer from being added again on repeated onScroll calls
                    // at the bottom.
                    if (caiwuListView.getFooterViewsCount() == 0) {
                        caiwuListView.addFooterView(loadMoreFooter);
                    }
                    new Thread() {
                        public void run() {
                            Message message = new Message();
                            try {
                                ArrayList<CaiWuLog> temp = ApiService.getUserMoneyLog(app, app.getUserId_2(), app.getUserToken(), 2, pageNow);
                                message.obj = temp;
                                // Only success sets what to 20; on failure what stays 0, which the
                                // handler treats as a next-page outcome.
                                message.what = 20;
                                message.arg1 = 1;
                            } catch (LoginTimeOutException e) {
                                e.printStackTrace();
                                message.arg1 = -2;
                            } catch (Exception e) {
                                e.printStackTrace();
                                message.arg1 = 0;
                            } finally {
                                handler.sendMessage(message);
                            }
                        }
                    }.start();
                }
            }
        }

        /**
         * Unused; paging depends only on the positions passed to onScroll.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) { }
    }
}
