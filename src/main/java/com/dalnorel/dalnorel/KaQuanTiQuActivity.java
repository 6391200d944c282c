/*
 * Redeems a card coupon from a pickup code and password entered by the user. The login button
 * checks that both fields are non-empty and shows a loading dialog. It then calls
 * ApiService.kaQuanTiQu on a worker thread with the user's id and token and posts the outcome to
 * handler under loadBaseInfo. The handler closes the dialog and shows the server's message or the
 * error text. handler is assigned in onCreate, before any click can start a thread that posts to
 * it.
 */
package com.dalnorel.dalnorel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.BoolMessage;
import com.dalnorel.net.ApiService;
import com.dalnorel.util.StringUtil;
import com.dalnorel.util.UIHelper;

/**
 * 卡券提取页面
 */
public class KaQuanTiQuActivity extends SmallLoadingActivity
{

	private Handler handler;

	private static final int loadBaseInfo = 291;

	private static final int loadBaseInfoWx = 74565;

	private AppContext app;

	private Button loginButton;

	private TextView usernameEdit;

	private TextView passEdit;

	private Button resetPassButton;

	private Button wxLoginButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.kaquantiqu);

		app = (AppContext) getApplication();

		initView();
		initListener();
		initHandler();
	}

	/**
	 * 初始化控件
	 */
	private void initView()
	{
		loginButton = (Button) super.findViewById(R.id.login_but);
		usernameEdit = (TextView) super.findViewById(R.id.username_edit);
		passEdit = (TextView) super.findViewById(R.id.password_edit);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * 初始化监听器
	 */
	private void initListener()
	{
		loginButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				final String inputName = usernameEdit.getText().toString();
				final String inputPass = passEdit.getText().toString();

				if (!StringUtil.isEmpty(inputName) && !StringUtil.isEmpty(inputPass))
				{
					KaQuanTiQuActivity.super.changeShowText("正在提取...");
					KaQuanTiQuActivity.super.showLoadingDialog();
					new Thread()
					{
						// The Message is created with the thread object, and the finally block
						// sets its what and sends it, so each click posts exactly one message
						// whether or not the call throws.
						Message message = new Message();

						public void run()
						{
							try
							{
								BoolMessage bm = ApiService.kaQuanTiQu(app, app.getUserId_2(),
										app.getUserToken(), inputName, inputPass);
								message.arg1 = 1;
								message.obj = bm;
							}
							catch (Exception e)
							{
								e.printStackTrace();
								message.arg1 = 0;
								message.obj = e.getMessage();
							}
							finally
							{
								message.what = loadBaseInfo;
								handler.sendMessage(message);
							}
						}
					}.start();
				}
				else
				{
					UIHelper.showToast(KaQuanTiQuActivity.this, "请输入提取码/提取密码");
				}
			}
		});
	}

	/**
	 * 初始化Handler
	 */
	private void initHandler()
	{
		handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				if (msg.what == loadBaseInfo)
				{
					if (msg.arg1 == 1)
					{
						BoolMessage bm = (BoolMessage) msg.obj;
						KaQuanTiQuActivity.super.closeLoadingDialog();
						// When arg1 is 1, the toast shows bm's message. When arg1 is 0, a fixed
						// failure toast is followed by the exception message carried in msg.obj.
						UIHelper.showToast(KaQuanTiQuActivity.this, bm.getMessage());
					}
					else if (msg.arg1 == 0)
					{
						UIHelper.showToast(KaQuanTiQuActivity.this, "提取失败");
						KaQuanTiQuActivity.super.closeLoadingDialog();
						UIHelper.showToast(KaQuanTiQuActivity.this, (String) msg.obj);
					}
				}
			}
		};
	}

	@Override
	public void navBack(View view)
	{
		onBackPressed();
	}

}
