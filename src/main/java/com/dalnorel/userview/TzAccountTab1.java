/*
 * Loads notifications from ApiService.getUserNotify with argument 1 once on create and lists them,
 * or shows an empty view when none come back. On pause, if the first entry is unread, it asks the
 * server to mark the user's notifications read and, on a true reply, sets every loaded entry's
 * read flag. Both calls run on background threads and report to one Handler, told apart by the
 * what codes initData and setRead. arg1 carries success (1), a login timeout (-2, initial load
 * only) or failure (0).
 */
package com.dalnorel.userview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.dalnorel.adapter.AccountNotifyAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.LoginTimeOutException;
import com.dalnorel.app.R;
import com.dalnorel.dalnorel.SmallLoadingActivity;
import com.dalnorel.dalnorel.UserLoginActivity;
import com.dalnorel.model.UserNotify;
import com.dalnorel.net.ApiService;
import com.dalnorel.util.UIHelper;

import java.util.ArrayList;

public class TzAccountTab1 extends SmallLoadingActivity {

    private ListView notifyListView;
    private View emptyView;
    
    private AccountNotifyAdapter notifyAdapter;
    private ArrayList<UserNotify> notifyList;
    
    private Handler handler;
    private AppContext app;
    
    /**
     * Message what codes that tell the initial fetch reply from the mark-read reply.
     */
    private static final int initData = 18;
    private static final int setRead = 19;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.tz_account_tab1);
        initView();
        initHandler();
        loadData();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Only the first entry's flag decides; an empty list or an already-read first entry sends
        // no request.
        if(notifyList.size() > 0 && notifyList.get(0).isRead() == false){
            new Thread(){
                public void run(){
                    Message message = new Message();
                    message.what = setRead;
                    try{
                        boolean res = ApiService.setUserNotifyHasRead(app, app.getUserId_2(), app.getUserToken());
                        message.arg1 = 1;
                        // arg1 only says the call did not throw; arg2 carries the server's boolean
                        // answer.
                        message.arg2 = res ? 1 : 0;
                    } catch(Exception e){
                        e.printStackTrace();
                        // With arg1 0 the handler's setRead branch changes nothing.
                        message.arg1 = 0;
                    } finally{
                        handler.sendMessage(message);
                    }
                }
            }.start();
        }
    }
    
    private void initView(){
        app = (AppContext)getApplication();
        notifyListView = (ListView) super.findViewById(R.id.notify_list1);
        notifyList = new ArrayList<UserNotify>();
        notifyAdapter = new AccountNotifyAdapter(this, notifyList);
        notifyListView.setAdapter(notifyAdapter);
        emptyView = super.findViewById(R.id.tz_tab1_empty);
    }
    
    /**
     * Must run before loadData and before any onPause, since both worker threads post to handler.
     */
    private void initHandler(){
        handler = new Handler(){
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg){
                // Runs for every message, including setRead replies that arrive after the initial
                // load has already closed the dialog.
                TzAccountTab1.this.closeLoadingDialog();
                if(msg.what == initData){
                    if(msg.arg1 == 1){
                        ArrayList<UserNotify> temp = (ArrayList<UserNotify>)msg.obj;
                        // Cleared first so the list holds exactly the fetched entries.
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
                    } else if(msg.arg1 == -2){
                        // Only the initial load can report -2; the mark-read call folds every
                        // exception into arg1 0.
                        UIHelper.showToast(TzAccountTab1.this, "登录超时，请重新登录..");
                        app.userLoginTimeOut();
                        Intent intent = new Intent(TzAccountTab1.this, UserLoginActivity.class);
                        startActivity(intent);
                    } else {
                        UIHelper.showToast(TzAccountTab1.this, "数据加载失败.");
                    }
                } else if(msg.what == setRead){
                    // Flags change only when the call succeeded and the server returned true, so a
                    // later onPause with the same list sends no new request.
                    if(msg.arg1 == 1 && msg.arg2 == 1){
                        for(int i=0; i<notifyList.size(); i++){
                            UserNotify notify = notifyList.get(i);
                            notify.setRead(true);
                        }
                    }
                }
            }
        };
    }
    
    private void loadData(){
        // The handler closes this dialog when the reply arrives.
        super.showLoadingDialog();
        new Thread(){
            public void run(){
                Message message = new Message();
                message.what = initData;
                try{
                    ArrayList<UserNotify> temp = 
                            ApiService.getUserNotify(app, app.getUserId_2(), app.getUserToken(), 1);
                    message.obj = temp;
                    message.arg1 = 1;
                } catch(LoginTimeOutException e){
                    e.printStackTrace();
                    message.arg1 = -2;
                } catch (Exception e) {
                    e.printStackTrace();
                    message.arg1 = 0;
                } finally {
                    // Sent in finally so a reply always reaches the handler, closing the dialog
                    // even on failure.
                    handler.sendMessage(message);
                }
            }
        }.start();
    }
}
