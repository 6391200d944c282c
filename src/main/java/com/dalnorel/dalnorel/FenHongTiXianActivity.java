/*
 * Lets the user request a withdrawal for a sub-account passed in as the "user_info" extra, to
 * either a bank card or the second payment type. The account fields are pre-filled from that
 * object. The submit button is enabled only when the whole-number balance reaches the site
 * minimum. Choosing a row in the type list sets nowTiXianType and switches which form is visible.
 * Submitting checks only the active form's fields, then sends all five fields with the type to the
 * server on a background thread. The handler closes the loading dialog and reports the result.
 */
package com.dalnorel.dalnorel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnorel.adapter.TiXianTypeListAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.FenHongUserInfo;
import com.dalnorel.model.PayType;
import com.dalnorel.net.ApiService;
import com.dalnorel.ui.MyListView;
import com.dalnorel.util.StringUtil;

import java.util.ArrayList;

public class FenHongTiXianActivity extends SmallLoadingActivity {
	private AppContext app;
	private Handler handler;
	private TiXianTypeListAdapter payTypeAdapter;
	private ArrayList<PayType> payTypeList;
	private Button tixianButton;
	private MyListView payListView;
	private LinearLayout bankView;
	private LinearLayout zhifubaoView;
	private EditText zhifubaoName;
	private EditText zhifubaoNum;
	private EditText bankName;
	private EditText bankUserName;
	private EditText bankNum;
	private TextView tixianDesc;
	private FenHongUserInfo fenhongUserInfo;
	private int nowTiXianType = 1; 	// 提现类型1银行卡；2支付宝
	private TextView noTiXianDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.fenhong_tixian);
		app = (AppContext) getApplication();
		// Required: initView calls getters on this object at once, so the screen cannot open
		// without the extra.
		fenhongUserInfo = (FenHongUserInfo) getIntent().getSerializableExtra("user_info");
		initView();
		initListener();
		initHandler();
	}

	private void initView() {
		((TextView) super.findViewById(R.id.header_com_name)).setText("账号提现");
		tixianButton = (Button) super.findViewById(R.id.com_pay_button_but);
		payListView = (MyListView) super.findViewById(R.id.cz_pay_list_view);
		payTypeList = new ArrayList<PayType>();
		PayType payType = new PayType();
		payType.setPayImage("1");
		payType.setActive(true);
		payType.setPayName("银行卡");
		PayType payType2 = new PayType();
		payType2.setPayImage("2");
		payType2.setActive(true);
		payType2.setPayName("支付宝");
		payTypeList.add(payType);
		payTypeList.add(payType2);
		payTypeAdapter = new TiXianTypeListAdapter(FenHongTiXianActivity.this, payTypeList);
		payListView.setAdapter(payTypeAdapter);
		// Row 0 is checked to match the default nowTiXianType of 1, so the highlighted row and the
		// visible form agree on start.
		payListView.setItemChecked(0, true);
		zhifubaoView = (LinearLayout) super.findViewById(R.id.zhifubao_view);
		bankView = (LinearLayout) super.findViewById(R.id.bank_view);
		zhifubaoName = (EditText)super.findViewById(R.id.zhifubao_name);
		zhifubaoNum = (EditText)super.findViewById(R.id.zhifubao_num);
		bankName = (EditText)super.findViewById(R.id.bank_name);
		bankUserName = (EditText)super.findViewById(R.id.bank_user_name);
		bankNum = (EditText)super.findViewById(R.id.bank_num);
		tixianDesc = (TextView) super.findViewById(R.id.tixian_desc);
		noTiXianDesc = (TextView) super.findViewById(R.id.no_tixian_desc);
		setView();
		zhifubaoName.setText(fenhongUserInfo.getZhifubaoName());
		zhifubaoNum.setText(fenhongUserInfo.getZhifubaoPhone());
		bankName.setText(fenhongUserInfo.getBankName());
		bankUserName.setText(fenhongUserInfo.getBankUserName());
		bankNum.setText(fenhongUserInfo.getBankNum());
		// Both the balance and the minimum are truncated toward zero. For example, a balance of
		// "123.75" shows 123; with a minimum of 100 the button is enabled, and with a minimum of
		// 150 it is greyed out and the shortfall message is shown.
		float hasMoneyT = Float.parseFloat(fenhongUserInfo.getNowMoney());
		int hasMoney = (int) hasMoneyT;
		int minTiXian = (int) app.getSiteInfo().getMinTixianNum();
		tixianDesc.setText("可提现金额" + hasMoney + "元");
		if (minTiXian > hasMoney) {
			tixianButton.setEnabled(false);
			tixianButton.setBackgroundResource(R.color.deep_gray);
			noTiXianDesc.setText("最低提现金额" + minTiXian + "元，无法提现");
		} else {
			tixianButton.setEnabled(true);
			tixianButton.setBackgroundResource(R.color.main_menu);
			noTiXianDesc.setText("");
		}
	}

	private void setView() {
		// Values other than 1 or 2 leave both forms as they were.
		if (nowTiXianType == 1) {
			bankView.setVisibility(View.VISIBLE);
			zhifubaoView.setVisibility(View.GONE);
		} else if (nowTiXianType == 2) {
			bankView.setVisibility(View.GONE);
			zhifubaoView.setVisibility(View.VISIBLE);
		}
	}

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				FenHongTiXianActivity.this.closeLoadingDialog();
				if (msg.arg1 == 1) {
					showToast("您的提现申请已经提交，我们会尽快处理");
					// After a successful request the button is disabled and greyed, matching the
					// below-minimum look, so the same request cannot be sent twice from this
					// screen.
					tixianButton.setEnabled(false);
					tixianButton.setBackgroundResource(R.color.deep_gray);
				} else {
					showToast("提现失败，请稍后重试");
				}
			}
		};
	}

	private void loadData() {

	}

	private void initListener() {
		tixianButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final String zhifubaoNameText = zhifubaoName.getText().toString();
				final String zhifubaoNumText = zhifubaoNum.getText().toString();
				final String bankNameText = bankName.getText().toString();
				final String bankUserNameText = bankUserName.getText().toString();
				final String bankNumText = bankNum.getText().toString();
				// Only the visible form is validated, but the fields of both forms are still sent
				// below.
				if (nowTiXianType == 1) {
					if (StringUtil.isEmpty(bankNameText) || StringUtil.isEmpty(bankUserNameText)
							|| StringUtil.isEmpty(bankNumText)) {
						showToast("请输入银行账号信息");
						return;
					}
				} else {
					if (StringUtil.isEmpty(zhifubaoNameText) || StringUtil.isEmpty(zhifubaoNumText)) {
						showToast("请输入支付宝账号信息");
						return;
					}
				}
				showLoadingDialog();
				new Thread() {
					public void run() {
						Message message = new Message();
						try {
							// nowTiXianType is read when the thread runs, not when the button was
							// pressed.
							boolean result = ApiService.fenHongTiXian(app, nowTiXianType, zhifubaoNameText, zhifubaoNumText, 
									bankNameText, bankUserNameText, bankNumText, fenhongUserInfo.getShareUserId());
							if (result) {
								message.arg1 = 1;
							} else {
								message.arg1 = 0;
							}
						} catch (Exception e) {
							// An exception is treated the same as a false result, so both give the
							// same failure toast.
							message.arg1 = 0;
						} finally {
							handler.sendMessage(message);
						}
					}
				}.start();
			}
		});
		
		payListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The type is chosen by matching the row label, so these strings must stay
				// identical to the names set in initView.
				PayType payType = payTypeList.get(position);
				String payName = payType.getPayName();
				
				if ("银行卡".equals(payName)) {
					nowTiXianType = 1;
				} else if ("支付宝".equals(payName)) {
					nowTiXianType = 2;
				}
				setView();
			}
		});
	}

	private void startWeiXinPay() {
		showLoadingDialog();
		new Thread() {
			public void run() {
				// The empty Message has arg1 0 by default, so the handler closes the loading
				// dialog and shows the failure toast.
				Message message = new Message();
				handler.sendMessage(message);
			}
		}.start();
	}
}
