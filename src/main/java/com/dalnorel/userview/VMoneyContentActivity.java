/*
 * Shows the daily sign-in screen: the coin balance, the streak, today's status and a log of coin
 * changes. Shaking the phone signs the user in for the day. Network calls run on short-lived
 * background threads that post a Message to handler, which updates the views on the main thread.
 * In that Message, arg1 is 1 for success, -2 for a login timeout and 0 for other failures. The
 * accelerometer listener is registered in onResume and removed in onPause, and it posts to
 * sensorHandler. A shake starts a sign-in only after a load has filled vmMainObj, and both load
 * and sign-in results end in showData.
 */
package com.dalnorel.userview;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.LoginTimeOutException;
import com.dalnorel.app.R;
import com.dalnorel.dalnorel.MainActivity;
import com.dalnorel.dalnorel.SmallLoadingActivity;
import com.dalnorel.dalnorel.UserLoginActivity;
import com.dalnorel.model.StatusMessage;
import com.dalnorel.model.VMoneyLog;
import com.dalnorel.model.VMoneyOper;
import com.dalnorel.net.ApiService;
import com.dalnorel.net.MyImageLoadTask3;
import com.dalnorel.ui.CircleImageView;
import com.dalnorel.ui.MyListView;
import com.dalnorel.util.UIHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class VMoneyContentActivity extends SmallLoadingActivity
{
	private CircleImageView userImageView;
	private View imageTemp;
	
	private ImageView qiandaoStatusImage;
	private TextView statusTextView;
	private TextView unameTextView;
	private TextView uvmoneyTextView;
	private TextView lianxuTextView;
	
	private TextView emptyLogText;
	private LogAdaper logAdapter;
	private MyListView logsListView;
	/**
	 * Backing list for logAdapter; it is replaced only inside handler on the main thread, and each
	 * replacement is followed by notifyDataSetChanged.
	 */
	private ArrayList<VMoneyLog> logs;
	
	private View loadSuccessView;//加载成功时显示的View
	private View loadErrorView;//加载失败时显示的View
	private View loadErrorClickView;//加载失败，点击重新加载按钮
	private View loadErrorLoadingView;//加载失败，点击重新加载时显示
	
	private Button wenhaoBut;
	private AlertDialog.Builder wenhaoDialog;
	
	/**
	 * Message.what codes for handler: the first load, a reload after tapping the error view, and
	 * the sign-in result; the first two are handled alike.
	 */
	private final int initData = 344;
	private final int refData = 345;
	private final int qiandao = 352;
	private Handler handler;
	
	
	private AppContext app;
	/**
	 * Stays null until a load parses successfully; shake handling ignores events while it is null.
	 */
	private VMoneyOper vmMainObj;//签到界面主体对象
	
	private SensorManager sensorManager;
	private Vibrator vibrator;
	private SensorEventListener sensorEventListener;
    private static final int SENSOR_SHAKE = 10;
	/**
	 * Set in userQiandao and cleared when the sign-in result reaches handler, so repeated shake
	 * events during a request start no second request.
	 */
	private boolean isLoading = false;//是否正在签到
	private Handler sensorHandler;
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		super.setContentView(R.layout.mei_ri_qian_dao);
		
		app = (AppContext)getApplication();
		
		// initHandler must run before initData, whose thread posts to handler; initView must run
		// before initListener, which attaches listeners to views that initView finds.
		initHandler();
		initView();
		initListener();
		initData();
	}
	
	@Override  
	protected void onResume() {  
		super.onResume();
		updateView();
		// Registering here also restores shake detection after sensorHandler removed the listener
		// because today's sign-in was already done.
		if (sensorManager != null) 
		{
			sensorManager.registerListener(sensorEventListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
	    }
	} 
	@Override 
	protected void onPause() { 
		super.onPause(); 
		
		// Removing the listener while paused stops shake events, and so sign-in requests, while
		// the screen is not in the foreground.
		if (sensorManager != null) 
		{ 
			sensorManager.unregisterListener(sensorEventListener); 
		} 
	}
	private void updateView()
	{
	}
	
	private void initView()
	{	
		
		// Tapping this view closes the screen and then triggers the click handler of
		// MainActivity.comBut.
		imageTemp = super.findViewById(R.id.jinbi_image_temp);
		imageTemp.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				VMoneyContentActivity.this.finish();
				MainActivity.comBut.performClick();
			}
		});
		userImageView = (CircleImageView)super.findViewById(R.id.jinbi_user_image);//用户头像
		// A bitmap cached in app is used directly; otherwise the image URL is stored as the view's
		// tag and the view is handed to MyImageLoadTask3.
		if (app.getUserImage() != null)
		{
			userImageView.setImageBitmap(app.getUserImage());
		}
		else
		{
			String imagePath = app.getLoginUser().getUserImageUrl();
			userImageView.setTag(imagePath);
			new MyImageLoadTask3(VMoneyContentActivity.this, false).execute(userImageView);
		}
		
		qiandaoStatusImage = (ImageView)super.findViewById(R.id.qiandao_status_image);//签到状态图片
		
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE); //摇晃手机的
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		
		logs = new ArrayList<VMoneyLog>();
		
		unameTextView = (TextView)super.findViewById(R.id.show_uname_text);//用户名称
		uvmoneyTextView = (TextView)super.findViewById(R.id.show_uvmoney_text);//用户得金币数
		lianxuTextView = (TextView)super.findViewById(R.id.show_user_lianxu);//用户连续签到天数和连续签（间断签）信息
		statusTextView = (TextView)super.findViewById(R.id.qiandao_status_text);//签到状态描述
		
		loadSuccessView = (View)super.findViewById(R.id.qiandao_main);//加载成功后显示的View
		loadErrorView = (View)findViewById(R.id.qiandao_load_error_view);//加载失败时显示的View
		loadErrorClickView = (View)findViewById(R.id.load_error_click_view);//加载失败，点击重新加载按钮
		loadErrorLoadingView = (View)findViewById(R.id.load_error_loading_view);//加载失败，点击重新加载时显示
		
		logsListView = (MyListView)findViewById(R.id.vlog_list);
		logAdapter = new LogAdaper();
		logsListView.setAdapter(logAdapter);
		
		emptyLogText = (TextView)super.findViewById(R.id.vlog_empty_text);
		wenhaoBut = (Button)super.findViewById(R.id.qiandao_wenhao);
		// Rules dialog shown by wenhaoBut; it lists the coin amount for each streak day, which
		// this class only displays and never computes.
		wenhaoDialog = new AlertDialog.Builder(this).setTitle("签到规则说明")
				.setMessage("金币可用于抵用支付\n规则如下：\n签到第1天可获得5金币\n连续签到2天可获得10金币\n连续签到3天可获得15金币\n连续签到4天可获得20金币\n连续签到5天可获得25金币\n连续签到6天或以上可获得30金币\n中断签到则从第一天算起\n");
		wenhaoDialog.setPositiveButton("我知道了", null);
	}
	private void initHandler()
	{
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{	
				if (msg.what == initData || msg.what == refData)
				{
					VMoneyContentActivity.this.closeLoadingDialog();
					if (msg.arg1 == 1)
					{
						JSONObject jsonObj = (JSONObject)msg.obj;
						// Success shows the content and hides every error view, including the
						// retry spinner shown after tapping the error view.
						loadSuccessView.setVisibility(View.VISIBLE);
						loadErrorView.setVisibility(View.GONE);
						loadErrorClickView.setVisibility(View.GONE);
						loadErrorLoadingView.setVisibility(View.GONE);
						try
						{
							// Cleared first so that, if parsing throws, vmMainObj stays null and
							// shakes are ignored until a later load succeeds.
							vmMainObj = null;
							vmMainObj = ApiService.getUserQiandaoMain(jsonObj);
							
							logs.clear();
							logs.addAll(ApiService.getUserQiandaoLog(jsonObj));
							logAdapter.notifyDataSetChanged();
							// An empty log swaps the list for the empty-text view.
							if (logs.size() == 0)
							{
								emptyLogText.setVisibility(View.VISIBLE);
								logsListView.setVisibility(View.GONE);
							}
							else
							{
								emptyLogText.setVisibility(View.GONE);
								logsListView.setVisibility(View.VISIBLE);
							}
							showData();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else if (msg.arg1 == -2)
					{
						UIHelper.showToast(VMoneyContentActivity.this, "登录超时，请重新登录..");
						app.userLoginTimeOut();
						Intent intent = new Intent(VMoneyContentActivity.this, UserLoginActivity.class);
		    			startActivity(intent);
					}
					else
					{
						// Any other failure (arg1 0) hides the content and shows the retry view
						// whose click is handled in initListener.
						UIHelper.showToast(VMoneyContentActivity.this, "网络连接失败，点击屏幕重试");
						loadSuccessView.setVisibility(View.GONE);
						loadErrorView.setVisibility(View.VISIBLE);
						loadErrorClickView.setVisibility(View.VISIBLE);
						loadErrorLoadingView.setVisibility(View.GONE);
					}
				}
				
				else if (msg.what == qiandao)
				{
					VMoneyContentActivity.this.closeLoadingDialog();
					// Cleared before the result is checked, so a failed sign-in lets the next
					// shake try again.
					isLoading = false;
					if (msg.arg1 == 1)
					{
						JSONObject jsonObj = (JSONObject)msg.obj;
						try
						{
							// The sign-in response reuses StatusMessage fields: message holds the
							// new streak as an integer string, otherMessage the balance and
							// subMessage tomorrow's amount. If message is not numeric, parseInt
							// throws before vmMainObj is touched, and the catch shows the failure
							// toast.
							StatusMessage sm = ApiService.getQiandaoOperResult(jsonObj);
							vmMainObj.setLianxu(Integer.parseInt(sm.getMessage()));
							vmMainObj.setQiandao(true);//已签到
							vmMainObj.setUserMoney(sm.getOtherMessage());
							vmMainObj.setTomorrow(sm.getSubMessage());
							vmMainObj.setJianduan(false);
							logs.clear();
							// The same response also carries the updated log list.
							logs.addAll(ApiService.getUserQiandaoLog(jsonObj));
							logAdapter.notifyDataSetChanged();
							// the log now holds today's line, so it replaces an empty-log text
							emptyLogText.setVisibility(View.GONE);
							logsListView.setVisibility(View.VISIBLE);
							showData();
						}
						catch (Exception e)
						{
							e.printStackTrace();
							UIHelper.showToast(VMoneyContentActivity.this, "网络连接失败..");
						}
					}
					else
					{
						UIHelper.showToast(VMoneyContentActivity.this, "网络连接失败..");
					}
				}
			}
		};
		
		sensorHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
				case SENSOR_SHAKE:
					// Shakes are dropped while a request is running or before the first successful
					// load.
					if (!isLoading && vmMainObj != null)
					{
						// Once the user is signed in, further shakes are not needed, so the
						// listener is removed until the next onResume.
						if (vmMainObj.isQiandao())
						{
							if (sensorManager != null)
							{ 
								sensorManager.unregisterListener(sensorEventListener); 
							}
						}
						else
						{
				        	// A 500 ms vibration confirms the shake before the request starts.
				        	vibrator.vibrate(500);
							userQiandao();
						}
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	private void initListener()
	{
		loadErrorClickView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				loadErrorClickView.setVisibility(View.GONE);
				loadErrorLoadingView.setVisibility(View.VISIBLE);
				// The reload runs the same request as initData but posts refData and opens no
				// loading dialog; the loading view stays until handler swaps the views.
				new Thread()
				{
					public void run()
					{
						Message message = new Message();
						message.what = refData;
						try
						{
							message.obj = ApiService.getUserQiandao(app, app.getUserId_2(), app.getUserToken());
							message.arg1 = 1;
						}
						catch (LoginTimeOutException e)
						{
							e.printStackTrace();
							message.arg1 = -2;
						}
						catch (Exception e)
						{
							e.printStackTrace();
							message.arg1 = 0;
						}
						finally
						{
							handler.sendMessage(message);
						}
					}
				}.start();
			}
		});
		
		wenhaoBut.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				wenhaoDialog.show();
			}
		});
		
		sensorEventListener = new SensorEventListener()
		{
			@Override
			public void onSensorChanged(SensorEvent event)
			{
				// Accelerometer values are in m/s² per axis. A phone at rest reads about 9.8 on
				// the axis facing down, which is under the threshold of 18, so only a sharp
				// movement posts SENSOR_SHAKE. One shake can post several messages; sensorHandler
				// drops the later ones through isLoading.
				float[] values = event.values;
				float x = values[0];
				float y = values[1];
				float z = values[2];
				int medumValue = 18;// 摇晃触发阈值
				if (Math.abs(x) > medumValue || Math.abs(y) > medumValue
						|| Math.abs(z) > medumValue)
				{
					Message msg = new Message();
					msg.what = SENSOR_SHAKE;
					sensorHandler.sendMessage(msg);

				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy)
			{

			}
		};
		
	}
	
	private void initData()
	{
		showLoadingDialog();
		// The content stays hidden until handler receives a result, so no empty values show during
		// the first load.
		loadSuccessView.setVisibility(View.GONE);
		new Thread()
		{
			public void run()
			{
				Message message = new Message();
				message.what = initData;
				try
				{
					message.obj = ApiService.getUserQiandao(app, app.getUserId_2(), app.getUserToken());
					message.arg1 = 1;
				}
				catch (LoginTimeOutException e)
				{
					e.printStackTrace();
					message.arg1 = -2;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					message.arg1 = 0;
				}
				finally
				{
					handler.sendMessage(message);
				}
			}
		}.start();
	
	}
	

	/**
	 *显示数据
	 */
	private void showData()
	{
		// realName falls back to the login name when it is null, empty or a single space; for
		// example, "" shows app.getUserName() instead.
		String realName = app.getLoginUser().getUserName();
		String loginName = app.getUserName();
		if (realName == null || realName.equals("") || realName.equals(" "))
		{
			realName = loginName;
		}
		unameTextView.setText(realName);
		uvmoneyTextView.setText("您已拥有" + vmMainObj.getUserMoney() + "金币");
		// A broken streak replaces the day count with a fixed message.
		if (vmMainObj.isJianduan())
		{
			lianxuTextView.setText("您已间断签到");
		}
		else
		{
			lianxuTextView.setText("连续签到" + vmMainObj.getLianxu() + "天");
		}
		// The signed-in state shows the streak and tomorrow's amount; otherwise it shows today's
		// amount from getPlusNum and a prompt to shake.
		if (vmMainObj.isQiandao())
		{
			qiandaoStatusImage.setBackgroundResource(R.drawable.qiandao_yes);
			statusTextView.setText("您已经连续签到" + vmMainObj.getLianxu() + "天\n明日可领" + (vmMainObj.getTomorrow()) + "金币");
		}
		else
		{
			qiandaoStatusImage.setBackgroundResource(R.drawable.qiandao_no);
			statusTextView.setText("今日可领" + vmMainObj.getPlusNum() + "金币\n请摇晃手机进行签到哦～");
		}
	}
	
	/**
	 * 用户进行签到
	 */
	private void userQiandao()
	{
		// Called on the main thread from sensorHandler; isLoading is set before the thread starts,
		// so shake messages already queued see it and are dropped.
		changeShowText("正在进行签到...");
		showLoadingDialog();
		isLoading = true;
		new Thread()
		{
			public void run()
			{
				Message message = new Message();
				message.what = qiandao;
				JSONObject jsonObj;
				try
				{
					jsonObj = ApiService.userQiandaoOper(app, app.getUserId_2(), app.getUserToken());
					message.obj = jsonObj;
					message.arg1 = 1;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// Any exception from the request posts arg1 0, which handler reports with a
					// network-failure toast.
					message.arg1 = 0;
				}
				finally
				{
					handler.sendMessage(message);
				}
			}
		}.start();
	}
	
	@Override
	public void navBack(View view) 
	{
		onBackPressed();
	}
	
	/**
	 * 签到Log数据Adapter
	 */
	private class LogAdaper extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return logs.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position itself rather than the log entry.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2)
		{
			// A new row is inflated on every call; the recycled view in arg1 is not reused.
			View view = View.inflate(VMoneyContentActivity.this, R.layout.account_qiandao_log, null);
			TextView yueText = (TextView)view.findViewById(R.id.vmoney_yue);
			TextView timeText = (TextView)view.findViewById(R.id.vmoney_time);
			TextView descText = (TextView)view.findViewById(R.id.vmoney_desc);
			
			VMoneyLog log = logs.get(position);
			yueText.setText(log.getNowNum() + "金币");
			timeText.setText(log.getPutTime());
			descText.setText(log.getDesc());
			
			return view;
		}
	}
}
