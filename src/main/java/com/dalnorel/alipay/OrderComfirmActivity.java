/*
 * Order confirmation screen for one package (tc) of a deal (tg), opened with the extras tg_name,
 * tg_id and tc_id. onCreate wires the views, listeners and handler, then initData fetches the
 * package info on a background thread through ApiService.getTcInfo. The result is posted as an
 * initData message to a main-thread Handler, which stores the TcInfo and fills the screen through
 * showView. The quantity buttons keep nowNum between 1 and the smaller of the package's two
 * limits, and showTotal recomputes price × quantity. Two checkboxes show or hide the extra rows
 * for deduction and balance.
 */
package com.dalnorel.alipay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.dalnorel.SmallLoadingActivity;
import com.dalnorel.model.TcInfo;
import com.dalnorel.model.User;
import com.dalnorel.net.ApiService;
import com.dalnorel.util.UIHelper;

public class OrderComfirmActivity extends SmallLoadingActivity {

    /**
     * Message.what codes told apart by the handler; initData marks the result of the package-info
     * load.
     */
    private static final int initData = 291;
    private static final int refData = 292;
    private static final int subOrder = 293;

    private AppContext app;

    private View diyongView1;
    private View diyongView2;
    private View yueView1;
    private View yueView2;

    private CheckBox diyongBox;
    private CheckBox yueBox;

    private TextView unameTextView;
    private TextView tgNameTextView;
    private TextView sinPriceTextView;
    private TextView numShowTextView;
    private Button numAddButton;
    private Button numSubButton;
    private EditText inputPhoneEdit;

    private TextView allPriceTextView;

    private EditText inputDiyongEdit;

    private TextView nowHasDyText;
    private TextView sinDyText;

    private TextView hasYueView;

    private TextView useDyText;
    private TextView useYueText;
    private TextView usePayText;

    private Button orderSubmitButton;

    private TextView isDiyongText;

    private String tgName;
    private String tgId;
    private String tcId;
    /**
     * Stays null until the load succeeds, which is why the add button and showTotal check it
     * first.
     */
    private TcInfo tcObj;
    /**
     * Selected quantity; it starts at 1 and the minus button never takes it below 1.
     */
    private int nowNum = 1;

    /**
     * Receives the background thread's result; it must exist before initData starts that thread.
     */
    private Handler hanlder;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.order_comfirm_main_old);
        app = (AppContext) this.getApplication();

        Intent intent = getIntent();
        tgName = intent.getStringExtra("tg_name");
        tgId = intent.getStringExtra("tg_id");
        tcId = intent.getStringExtra("tc_id");

        // initHandler must run before initData, because the thread sends to hanlder when it
        // finishes.
        initView();
        initListener();
        initHandler();
        initData();
    }

    private void initView() {
        this.diyongView1 = super.findViewById(R.id.o_dy_view1);
        this.diyongView2 = super.findViewById(R.id.o_dy_view2);
        this.yueView1 = super.findViewById(R.id.o_yue_view1);
        this.yueView2 = super.findViewById(R.id.o_yue_view2);

        diyongBox = (CheckBox) super.findViewById(R.id.o_diyong_box);
        yueBox = (CheckBox) super.findViewById(R.id.o_yue_box);

        this.unameTextView = (TextView) super.findViewById(R.id.o_uname);
        this.tgNameTextView = (TextView) super.findViewById(R.id.o_tgname);
        this.sinPriceTextView = (TextView) super.findViewById(R.id.o_sin_price);
        this.numShowTextView = (TextView) super.findViewById(R.id.o_num_show);
        this.numAddButton = (Button) super.findViewById(R.id.o_num_add);
        this.numSubButton = (Button) super.findViewById(R.id.o_num_sub);
        this.inputPhoneEdit = (EditText) super.findViewById(R.id.o_input_phone);
        this.allPriceTextView = (TextView) super.findViewById(R.id.o_price_all);
        this.inputDiyongEdit = (EditText) super
                .findViewById(R.id.o_input_diyong);
        this.nowHasDyText = (TextView) super.findViewById(R.id.o_now_has_dy);
        this.sinDyText = (TextView) super.findViewById(R.id.o_sin_diyong);
        this.hasYueView = (TextView) super.findViewById(R.id.o_has_yue);
        this.useDyText = (TextView) super.findViewById(R.id.o_use_diyong);
        this.useYueText = (TextView) super.findViewById(R.id.o_use_yue);
        this.usePayText = (TextView) super.findViewById(R.id.o_use_pay);

        this.orderSubmitButton = (Button) super
                .findViewById(R.id.o_submit_but);

        this.isDiyongText = (TextView) super.findViewById(R.id.is_diyong_text);
    }

    private void initListener() {
        // Each checkbox shows or hides its own pair of rows; unchecked removes them from the
        // layout with GONE.
        diyongBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
                if (isCheck) {
                    diyongView1.setVisibility(View.VISIBLE);
                    diyongView2.setVisibility(View.VISIBLE);
                } else {
                    diyongView1.setVisibility(View.GONE);
                    diyongView2.setVisibility(View.GONE);
                }
            }
        });

        yueBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
                if (isCheck) {
                    yueView1.setVisibility(View.VISIBLE);
                    yueView2.setVisibility(View.VISIBLE);
                } else {
                    yueView1.setVisibility(View.GONE);
                    yueView2.setVisibility(View.GONE);
                }
            }
        });

        numAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // tcObj stays null until the package info has loaded
                if (tcObj != null && nowNum < tcObj.getTcBuyMax()
                        && nowNum < tcObj.getTcMaxNum()) {
                    // Increments only while below both getTcBuyMax and getTcMaxNum, so the smaller
                    // one is the ceiling: with 5 and 3 the count stops at 3.
                    nowNum++;
                }
                // The display and total refresh even when the count did not change.
                numShowTextView.setText(nowNum + "");
                showTotal();
            }
        });
        numSubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A count of 1 stays 1, so the total can never drop to zero.
                if (nowNum > 1) {
                    nowNum--;
                }
                numShowTextView.setText(nowNum + "");
                showTotal();
            }
        });

    }

    /**
     * Building the BigDecimal from the price's string form avoids binary rounding: a price of 19.9
     * with quantity 3 gives exactly 59.7, where double arithmetic would give 59.699999999999996.
     * The same text goes to both the order total and the amount to pay.
     */
    private void showTotal() {
        // Before the package info has loaded there is no price, so the views are left as they are.
        if (tcObj == null) {
            return;
        }
        String total = "￥" + new BigDecimal(tcObj.getTcNowPrice() + "")
                .multiply(BigDecimal.valueOf(nowNum)).toPlainString();
        allPriceTextView.setText(total);
        usePayText.setText(total);
    }

    private void initHandler() {
        // Created on the main thread in onCreate, so handleMessage runs there and may update
        // views.
        hanlder = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == initData) {
                    // Closes the dialog that initData opened, for both success and failure.
                    closeLoadingDialog();
                    // arg1 1 means obj holds the loaded TcInfo; anything else shows a retry toast
                    // and tcObj stays as it was.
                    if (msg.arg1 == 1) {
                        tcObj = null;
                        tcObj = (TcInfo) msg.obj;
                        showView();
                    } else {
                        UIHelper.showToast(OrderComfirmActivity.this,
                                "服务器连接失败，点击屏幕重试..");
                    }
                } else if (msg.what == refData) {
                    int result = msg.arg1;
                } else if (msg.what == subOrder) {
                    int result = msg.arg1;
                }
            }
        };
    }

    /**
     * Needs a non-null tcObj and a logged-in user from the application; it resets the display to
     * quantity 1 and a single price.
     */
    private void showView() {
        User tempUser = app.getLoginUser();
        tgNameTextView.setText(tgName + "-" + tcObj.getTcName());
        String tempUName = tempUser.getLoginName();
        String uName = tempUser.getUserName();
        // Shows "login name / user name" when a user name exists; a null or empty one shows only
        // the login name.
        if (uName != null && !uName.equals("")) {
            unameTextView.setText(tempUName + " / " + uName);
        } else {
            unameTextView.setText(tempUName);
        }
        sinPriceTextView.setText("￥" + tcObj.getTcNowPrice());

        allPriceTextView.setText("￥" + tcObj.getTcNowPrice());
        numShowTextView.setText("1");

        nowHasDyText.setText(tempUser.getUserDyMoney());
        sinDyText.setText(tcObj.getDyNum() + "");

        hasYueView.setText(tempUser.getUserHdMoney());

        // No deduction or balance is applied at first, so the amount to pay equals one unit's
        // price.
        useDyText.setText("-0.00");
        useYueText.setText("-0.00");
        usePayText.setText("￥" + tcObj.getTcNowPrice());

        // A package that allows deduction enables the deduction checkbox and hides the notice;
        // otherwise the checkbox is disabled and the notice is shown.
        if (tcObj.isDy()) {
            isDiyongText.setVisibility(View.GONE);
            diyongBox.setEnabled(true);
        } else {
            isDiyongText.setVisibility(View.VISIBLE);
            diyongBox.setEnabled(false);
        }
    }

    private void initData() {
        showLoadingDialog();
        // The network call runs off the main thread; its outcome is passed back only through the
        // message.
        new Thread() {
            public void run() {
                Message message = new Message();
                message.what = initData;
                try {
                    TcInfo tc = ApiService.getTcInfo(app, app.getUserId_2(), app.getUserToken(), tgId, tcId);
                    // arg1 and obj are set only when the call returns. Any exception leaves arg1 0
                    // and obj null.
                    message.arg1 = 1;
                    message.obj = tc;
                } catch (Exception e) {
                    e.printStackTrace();
                    message.arg1 = 0;
                } finally {
                    // Sending in finally guarantees the handler hears back on success or failure,
                    // so the loading dialog always closes.
                    hanlder.sendMessage(message);
                }
            }
        }.start();
    }
}
