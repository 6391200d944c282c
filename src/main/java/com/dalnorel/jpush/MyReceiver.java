/*
 * Handles JPush broadcasts for the app. Every intent is first logged with its extras through
 * printBundle, then branched on its action. Custom messages are relayed as a local broadcast while
 * HomeActivity is in the foreground. When a notification is opened, message_type and target_id
 * from its extra JSON decide the response. If the app process is not alive, the launcher activity
 * is started and the details are stored in AppContext; otherwise a dialog or a target activity is
 * shown at once. Any exception in the handling is caught and logged.
 */
package com.dalnorel.jpush;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.dalnorel.app.AppContext;
import com.dalnorel.dalnorel.AdActivity;
import com.dalnorel.dalnorel.ComInfoActivity;
import com.dalnorel.dalnorel.FenHongCenterActivity;
import com.dalnorel.dalnorel.GoodsInfoActivity;
import com.dalnorel.dalnorel.HomeActivity;
import com.dalnorel.util.StringUtils;
import com.dalnorel.util.SystemUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    @Override
    @SuppressLint("NewApi")
    public void onReceive(Context context, Intent intent) {
        // The application context is cast to AppContext, which holds the pending-notification
        // fields and the login state used below.
        AppContext app = (AppContext)context.getApplicationContext();
        // Every exception below is caught and logged, including missing or malformed extra JSON, so a
        // bad push does nothing beyond the log entry.
        try {
            Bundle bundle = intent.getExtras();
            // Runs before the action branch, so every broadcast, including unhandled ones, gets
            // its extras logged.
            Logger.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                Logger.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

      } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
       Logger.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
       processCustomMessage(context, bundle);
            
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 用户点击打开了通知");
            		
                // target_id is read by message_type: a company id for 1, a goods id for 2 and a
                // URL for 4; types 0, 3 and 5 ignore it. For example, message_type "2" parses to 2
                // and opens GoodsInfoActivity.
                JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                String message_type=json.getString("message_type");
                String target_id=json.getString("target_id");
                //获取参数类型
                int message_type_int=Integer.parseInt(message_type);
                //如果应用未启动
                if(!SystemUtil.isAppAlive(context, "com.dalnorel.app")){
                	Intent launchIntent = context.getPackageManager()  
                	.getLaunchIntentForPackage("com.dalnorel.app");  
                	// FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an
                	// Activity.
                	launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);  
                	context.startActivity(launchIntent);  
                	app.setNeedShowNotify(true);
                	app.setNotifyType(message_type_int);
                	app.setNotifyTitle(bundle.getString(JPushInterface.EXTRA_MESSAGE));
                	app.setNotifyTargetId(target_id);
                }else{
	                // Types 0 and 3 show the same dialog; a value outside 0 to 5 matches no
	                // branch, so nothing happens beyond the earlier logging.
	                if(message_type_int==0){
	                	System.out.println("进入0");
	                	AlertDialog.Builder builder = new AlertDialog.Builder(context);
	                	builder.setTitle("接收到新的通知")
	            		.setMessage(bundle.getString(JPushInterface.EXTRA_MESSAGE))
                		.setPositiveButton("确定",null);
	                	AlertDialog dialog=builder.create();
	                	// TYPE_SYSTEM_ALERT gives the dialog its own window, since a receiver
	                	// context has no activity window to attach it to.
	                	dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	                	dialog.show();
	                }else if(message_type_int==1){
	                	Intent i = new Intent(context, ComInfoActivity.class);  
		                i.putExtra("comId", target_id);
		                // CLEAR_TOP removes activities above an existing instance in the task
		                // before delivering the new comId.
		                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                context.startActivity(i); 
	                }else if(message_type_int==2){
	                	System.out.println("进入2");
	                	Intent i = new Intent(context, GoodsInfoActivity.class);  
		                i.putExtra("goods_id", target_id);
		                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                context.startActivity(i); 
	                }else if(message_type_int==3){
	                	
	                	AlertDialog dialog = new AlertDialog.Builder(context)
	                	.setTitle("接收到新的通知")
	            		.setMessage(bundle.getString(JPushInterface.EXTRA_MESSAGE))
                		.setPositiveButton("确定",null).create();
	                	dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	                	dialog.show();
	                	
	                }else if(message_type_int==4){
	                	System.out.println("进入4");
	                	Intent i = new Intent(context, AdActivity.class);  
		                // For type 4 the target id is passed on as the "url" extra.
		                i.putExtra("url", target_id);
		                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                context.startActivity(i); 
	                }else if(message_type_int==5){
	                	System.out.println("进入5");
	                	//如果已经登录
	                	if(app.isUserLogin()){
	                		Intent i = new Intent(context, FenHongCenterActivity.class);  
			                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			                context.startActivity(i);	
	                	}else{
	                		AlertDialog dialog = new AlertDialog.Builder(context)
		                	.setTitle("接收到新的通知")
		            		.setMessage(bundle.getString(JPushInterface.EXTRA_MESSAGE))
	                		.setPositiveButton("确定",null).create();
	                		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	                		dialog.show();
	                	}
	                }
                }

            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

            } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            	// Read from the intent with a default of false, so a missing extra is logged as
            	// disconnected.
            	boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                Logger.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
            } else {
                Logger.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e){
            Logger.e(TAG, "[MyReceiver] handle intent error: " + e.toString());
        }

    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // Each key is read with the getter for its known type: int for the notification id,
        // boolean for the connection change, and getString otherwise. The extra JSON is expanded
        // to one line per key, in JSONObject key order. An empty extra is skipped with an info
        // log; malformed extra JSON logs an error while the remaining keys are still printed.
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    Logger.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it =  json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    private void processCustomMessage(Context context, Bundle bundle) {
        // Custom messages are relayed only while HomeActivity.isForeground is true; otherwise they
        // are only logged.
        if (HomeActivity.isForeground) {
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Intent msgIntent = new Intent("com.dalnorel.app.MESSAGE_RECEIVED_ACTION");
            msgIntent.putExtra("message", message);
            // Extras are attached only when they are non-empty and parse to a JSON object with at
            // least one key, so "{}" or malformed text sends the message alone.
            if (!StringUtils.isEmpty(extras)) {
                try {
                    JSONObject extraJson = new JSONObject(extras);
                    if (extraJson.length() > 0) {
                        msgIntent.putExtra("extras", extras);
                    }
                } catch (JSONException e) {

                }

            }
            // LocalBroadcastManager delivers the intent only to receivers registered inside this
            // app process.
            LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
        }
    }
}
