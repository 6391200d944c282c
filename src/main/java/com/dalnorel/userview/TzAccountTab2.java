/*
 * Fetches notifications from ApiService.getUserNotify with argument 2 on a background thread when
 * the activity is created. It shows them in a list, or an empty view when none come back. The
 * worker reports through a Handler on the UI thread. arg1 1 carries the new list; any other value,
 * including a login timeout, since every exception is caught alike, only shows a failure toast.
 */
package com.dalnorel.userview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.dalnorel.adapter.AccountNotifyAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.dalnorel.SmallLoadingActivity;
import com.dalnorel.model.UserNotify;
import com.dalnorel.net.ApiService;
import com.dalnorel.util.UIHelper;

import java.util.ArrayList;

public class TzAccountTab2 extends SmallLoadingActivity {

    private ListView notifyListView;
    private View emptyView;
    
    private AccountNotifyAdapter notifyAdapter;
    private ArrayList<UserNotify> notifyList;
    
    private Handler handler;
    private AppContext app;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.tz_account_tab2);
        initView();
        // The handler must exist before loadData starts the thread that posts to it.
        initHandler();
        loadData();
    }
    
    private void initView(){
        app = (AppContext)getApplication();
        notifyListView = (ListView) super.findViewById(R.id.notify_list2);
        notifyList = new ArrayList<UserNotify>();
        // The adapter reads notifyList directly, so the handler edits that list and then notifies
        // the adapter.
        notifyAdapter = new AccountNotifyAdapter(this, notifyList);
        notifyListView.setAdapter(notifyAdapter);
        emptyView = super.findViewById(R.id.tz_tab2_empty);
    }
    
    private void initHandler(){
        // Built during onCreate on the UI thread, so handleMessage may update views.
        handler = new Handler(){
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg){
                // The loading dialog opened by loadData is closed on every outcome.
                TzAccountTab2.this.closeLoadingDialog();
                if(msg.arg1 == 1){
                    ArrayList<UserNotify> temp = (ArrayList<UserNotify>)msg.obj;
                    // Replaced rather than appended, so the list shows only this fetch.
                    notifyList.clear();
                    notifyList.addAll(temp);
                    notifyAdapter.notifyDataSetChanged();
                    if(notifyList.size() == 0){
                        notifyListView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        notifyListView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                } else{
                    // Reached when arg1 is 0, which is set for any exception in loadData.
                    UIHelper.showToast(TzAccountTab2.this, "数据加载失败.");
                }
            }
        };
    }
    
    private void loadData(){
        super.showLoadingDialog();
        new Thread(){
            public void run(){
                // what is never set here; the handler decides only on arg1.
                Message message = new Message();
                try{
                    ArrayList<UserNotify> temp = 
                            ApiService.getUserNotify(app, app.getUserId_2(), app.getUserToken(), 2);
                    message.obj = temp;
                    message.arg1 = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    message.arg1 = 0;
                } finally {
                    // Posting from finally means the dialog is closed even when the fetch throws.
                    handler.sendMessage(message);
                }
            }
        }.start();
    }
}
