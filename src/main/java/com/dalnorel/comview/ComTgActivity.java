/*
 * Shows the logged-in merchant's group-buy entries in a list with pull-to-refresh. onCreate builds
 * the views, creates both handlers and then starts a worker thread that calls
 * ComApiService.getTgInfoList. The worker posts a Message whose arg1 is 1 with the fetched list,
 * or 0 with an error text, and handler replaces tgArrayList on the UI thread and notifies
 * TgAdapter. A pull gesture repeats the same fetch but routes the result to refreshHandler, which
 * also ends the pull animation. In each row, the name area opens the entry's detail screen and the
 * consumed-count area opens its verification log.
 */
package com.dalnorel.comview;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.dalnorel.SmallLoadingActivity;
import com.dalnorel.dalnorel.TGinfoActivity;
import com.dalnorel.model.BusReadTg;
import com.dalnorel.model.VBusiness;
import com.dalnorel.net.ComApiService;
import com.dalnorel.ui.NLPullRefreshView;
import com.dalnorel.util.UIHelper;

import java.util.ArrayList;

public class ComTgActivity extends SmallLoadingActivity implements NLPullRefreshView.RefreshListener{

    /**
     * Read by TgAdapter and changed only inside the two handlers, so every change happens on the
     * UI thread before notifyDataSetChanged.
     */
    private ArrayList<BusReadTg> tgArrayList;   // TG列表
    private TgAdapter adapter;
    private ListView busTgList;

    private AppContext app;

    private Handler handler;

    /**
     * Read once in initView; its id and token are sent with every list request.
     */
    private VBusiness loginBus;     // 登录的商家

    private NLPullRefreshView refreshView;

    /**
     * Kept apart from handler so refresh results also stop the pull animation and show the refresh
     * toast instead of closing the loading dialog.
     */
    private Handler refreshHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.com_tg);

        // Order matters: initData's worker sends to handler, so initHandler must run first, and
        // both handlers use the adapter and list that initView creates.
        initView();
        initHandler();
        initData();
        initListener();
    }

    /**
     * Closes the screen; the public (View) signature is the form a layout onClick attribute can
     * call.
     */
    public void navBack(View view){
        finish();
    }

    private void initView(){
        tgArrayList = new ArrayList<BusReadTg>();

        busTgList = (ListView)super.findViewById(R.id.bus_tg_list);

        adapter = new TgAdapter();
        busTgList.setAdapter(adapter);

        app = (AppContext) getApplication();
        loginBus = app.getLoginCom();

        refreshView = (NLPullRefreshView)super.findViewById(R.id.bus_tg_refresh_view);
        refreshView.setRefreshListener(this);
    }

    private void initHandler(){
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                // 关闭正在加载中

                ComTgActivity.super.closeLoadingDialog();

                // arg1 1 means obj holds the list; otherwise obj holds the exception message,
                // which can be null, hence the fallback text.
                if (msg.arg1 == 1) {

                    // 初始化成功
                    tgArrayList.clear();
                    // The unchecked cast holds because the worker sets arg1 to 1 only after
                    // putting the fetched ArrayList into obj.
                    tgArrayList.addAll((ArrayList<BusReadTg>) msg.obj);
                    adapter.notifyDataSetChanged();

                } else {
                    UIHelper.showToast(ComTgActivity.this, msg.obj != null ? msg.obj.toString() : "加载失败");
                }
            }

        };

        refreshHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Called before the branch so the pull view resets on both success and failure.
                refreshView.finishRefresh();
                if (msg.arg1 == 1) {
                    // 刷新成功
                    tgArrayList.clear();
                    tgArrayList.addAll((ArrayList<BusReadTg>) msg.obj);
                    adapter.notifyDataSetChanged();
                    UIHelper.showToast(ComTgActivity.this, "刷新成功");
                } else {
                    UIHelper.showToast(ComTgActivity.this, "刷新失败");
                }
            }
        };
    }

    private void initData(){

        // Closed in handler whatever the outcome, because the worker always sends a message.
        super.showLoadingDialog(); // 开始加载中

        new Thread() {

            public void run() {

                // The finally block guarantees one message per fetch, so the dialog never stays
                // open after an exception.
                Message message = new Message();
                try {
                    // The fetched entries are handed to handler, which replaces the list on the
                    // UI thread.
                    message.obj = ComApiService.getTgInfoList(app, loginBus.getuId(), loginBus.getuToken());

                    message.arg1 = 1; // 成功获取数据

                } catch (Exception e) {
                    e.printStackTrace();
                    message.arg1 = 0; // 获取数据失败
                    message.obj = e.getMessage();

                } finally {
                    handler.sendMessage(message);

                }
            }

        }.start();
    }

    private void initListener(){

    }

    /**
     * Called by NLPullRefreshView after a pull; no loading dialog is shown, and on failure the
     * error text is dropped because refreshHandler shows a fixed message.
     */
    public void onRefresh(NLPullRefreshView view)
    {
        new Thread()
        {
            public void run()
            {
                Message message = new Message();
                try
                {
                    message.obj = ComApiService.getTgInfoList(app, loginBus.getuId(), loginBus.getuToken());

                    message.arg1 = 1;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    message.arg1 = 0;
                    message.obj = e.getMessage();
                }
                finally
                {
                    refreshHandler.sendMessage(message);
                }
            }
        }
                .start();
    }

    /**
     * Reads tgArrayList directly, so callers must change the list before calling
     * notifyDataSetChanged.
     */
    private class TgAdapter extends BaseAdapter{

        public int getCount() {
            return tgArrayList.size();
        }

        public Object getItem(int position) {
            return tgArrayList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View contentView,ViewGroup parent) {

            // A fresh row is inflated on every call and contentView is ignored, so listeners and
            // paint flags are set on a new view each time.
            View view = View.inflate(ComTgActivity.this, R.layout.com_tg_list_cell, null);

            // Button
            RelativeLayout tgNameBut = (RelativeLayout)view.findViewById(R.id.tg_cell_tgname_but);
            RelativeLayout tgTcBut = (RelativeLayout)view.findViewById(R.id.tg_cell_tgtc_but);
            RelativeLayout tgYmcBut = (RelativeLayout)view.findViewById(R.id.tg_cell_tgymc_but);
            RelativeLayout tgYxfBut = (RelativeLayout)view.findViewById(R.id.tg_cell_tgyxf_but);
            RelativeLayout tgMfkBut = (RelativeLayout)view.findViewById(R.id.tg_cell_tgwfk_but);

            // Each listener keeps only the position and looks the entry up when clicked, so it
            // acts on whatever entry sits at that index then.
            tgNameBut.setOnClickListener(new ButClickListener(position));

            // onClick has cases only for the name and consumed ids, so clicks on these other three
            // areas fall through the switch with no effect.
            tgTcBut.setOnClickListener(new ButClickListener(position));
            tgYmcBut.setOnClickListener(new ButClickListener(position));
            tgYxfBut.setOnClickListener(new ButClickListener(position));
            tgMfkBut.setOnClickListener(new ButClickListener(position));

            // ------------------------------------------------------------------------
            // TextView
            TextView tgnameValue = (TextView)view.findViewById(R.id.tg_cell_tgname_value);

            TextView tgtcValue = (TextView)view.findViewById(R.id.tg_cell_tgtc_value);
            TextView tgtcOldPriceValue = (TextView)view.findViewById(R.id.tg_cell_tgtc_oldvalue);
            TextView tgtcNewPricecValue = (TextView)view.findViewById(R.id.tg_cell_tgtc_newvalue);

            TextView tgYmcValue = (TextView)view.findViewById(R.id.tg_cell_tgymc_value);

            TextView tgYxfBdValue = (TextView)view.findViewById(R.id.tg_cell_tgyxf_edvalue);
            TextView tgYxfAllValue = (TextView)view.findViewById(R.id.tg_cell_tgyxf_allvalue);

            TextView tgWfkValue = (TextView)view.findViewById(R.id.tg_cell_tgwfk_value);

            // -----------------------------------------------------------------------
            // 设置显示
            BusReadTg tg = tgArrayList.get(position);
            tgnameValue.setText(tg.getTgTitle());

            tgtcValue.setText(tg.getTargetTcName());
            tgtcOldPriceValue.setText("￥" + tg.getTcOldPrice());
            // 中间划线
            tgtcOldPriceValue.getPaint().setFlags(tgtcOldPriceValue.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            tgtcNewPricecValue.setText("￥" + tg.getTcNewPrice());

            tgYmcValue.setText(tg.getYmcNum() + "份");

            // For example, 3 verified here out of 10 shows "本店3份" and "(共10份)".
            tgYxfBdValue.setText("本店" + tg.getBdValiNum() + "份");
            tgYxfAllValue.setText("(共" + tg.getAllValiNum() + "份)");

            tgWfkValue.setText(tg.getWfkNum() + "份");

            return view;
        }

        // 里面的按钮的点击事件
        private class ButClickListener implements View.OnClickListener{
            private int position;
            public ButClickListener(int position){
                this.position = position;
            }

            public void onClick(View view) {

                final BusReadTg tg = tgArrayList.get(position);

                switch (view.getId()){
                    // 团购名称按钮：进入团购详情页面
                    case R.id.tg_cell_tgname_but:
                        Intent intent = new Intent(ComTgActivity.this,TGinfoActivity.class);
                        // The detail screen gets the entry id under the "tgId" key.
                        intent.putExtra("tgId",tg.getTgId());
                        startActivity(intent);
                        break;
                    // 团购已消费按钮：进入消费验证记录页面
                    case R.id.tg_cell_tgyxf_but:
                        // ComTgLogActivity reads these "tgId" and "tcId" extras in its initView.
                        Intent intent1 = new Intent(ComTgActivity.this, ComTgLogActivity.class);
                        intent1.putExtra("tgId", tg.getTgId());
                        intent1.putExtra("tcId", tg.getTargetTcId());
                        startActivity(intent1);
                        break;
                }
            }
        }
    }

}
