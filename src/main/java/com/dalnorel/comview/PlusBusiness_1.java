/*
 * Collects the first step of a merchant sign-up: a region picked from the app's city map, a mobile
 * number, a password typed twice and an SMS code. The two buttons that reach the server each start
 * a worker thread. That thread calls ComApiService and posts a Message tagged sendMessageTag or
 * submitRegisterTag to handler. handler runs on the main thread, closes the loading dialog and
 * reacts to the returned StatusMessage. A successful SMS send starts a countdown thread that feeds
 * timerHandler and keeps the send button disabled, and a successful registration opens
 * PlusBusiness_2 with the phone number and closes this screen.
 */
package com.dalnorel.comview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.AppTools;
import com.dalnorel.app.R;
import com.dalnorel.dalnorel.SmallLoadingActivity;
import com.dalnorel.model.City;
import com.dalnorel.model.StatusMessage;
import com.dalnorel.net.ComApiService;
import com.dalnorel.util.StringUtil;
import com.dalnorel.util.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PlusBusiness_1 extends SmallLoadingActivity {
    private AppContext app;
    private TextView phoneEditView; // 手机号码填写框
    private TextView passEditView; // 密码
    private TextView passEditViewConfirm; // 确认密码
    private TextView smsCodeEditView; // 验证码
    private Button nextStepButton; // 下一步按钮
    private Button setCityBut; // 设置城市信息

    private Handler handler; // 多线程处理Handler
    private Handler timerHandler;
    private Button sendSmsButton;
    /**
     * Seconds left before another code may be requested; it is overwritten with sendNum * 60
     * before each countdown, so the initial 60 is only a default.
     */
    private int daojishi = 60; // 发送验证码倒计时
    /**
     * Counts the SMS requests the server accepted on this screen; it scales the next wait.
     */
    private int sendNum = 0;
    private AlertDialog.Builder cityListDialog; // 所属区域更改的选择列表
    private ArrayList<String> cityNameArray; // 储存市级名称的数组
    private ArrayList<String> cityIdArray; // 储存市级ID的数组
    /**
     * Stays null until the user taps an item in the region dialog, so submission is refused even
     * though the first item appears preselected.
     */
    private String targetCityIds; // 商户所属级别对应的ID
    private String targetCityNames; // 商户所属级别对应的名称
    /**
     * The number the code was sent to; once set, submission uses it instead of the phone field.
     */
    private String targetUserPhone; // 商家管理员的电话
    /**
     * The two tags share one handler, and message.what tells it which request finished.
     */
    private final int sendMessageTag = 1; // 标志
    private final int submitRegisterTag = 2; // 标志

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.add_business);
        app = (AppContext) getApplication();
        initView();
        initDialog();
        // Handlers created here with no Looper argument bind to the main thread, so results posted
        // from worker threads are handled where views may be changed.
        initHandler();
        initListener();
    }

    // 初始化更改所属区域时的AlertDialog
    private void initDialog() {
        // Both lists are filled in the same key order, so one dialog position indexes both the
        // name shown and the id picked. HashMap has no fixed order, so the list order can differ
        // between runs, and an empty map gives an empty choice list.
        cityNameArray = new ArrayList<String>();
        cityIdArray = new ArrayList<String>();
        final HashMap<String, City> cityMap = app.getCityMap(); // 全部城市信息

        Iterator<String> cityIt = cityMap.keySet().iterator();
        while (cityIt.hasNext()) {
            String cityId = cityIt.next();
            City city = cityMap.get(cityId);
            cityIdArray.add(cityId);
            cityNameArray.add(city.getCityName());
        }
        String[] cityStringArray = new String[cityNameArray.size()];
        for (int i = 0; i < cityNameArray.size(); i++) {
            cityStringArray[i] = cityNameArray.get(i);
        }
        // Built once, so the choices reflect the city map as it was when the screen was created.
        cityListDialog = new AlertDialog.Builder(this)
                .setTitle("选择地区")
                .setSingleChoiceItems(cityStringArray, 0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int position) {
                        // Index 0 of the returned list is taken as the ids and index 1 as the
                        // names; both are sent on submission.
                        ArrayList<String> arrayList = AppTools.getTargetCityString(cityMap, cityIdArray.get(position));
                        targetCityIds = arrayList.get(0);
                        targetCityNames = arrayList.get(1);
                        setCityBut.setText(cityNameArray.get(position));
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    // 初始化注册界面含有的控件
    private void initView() {
        phoneEditView = (TextView) super.findViewById(R.id.com_register_phone_edit);
        passEditView = (TextView) super.findViewById(R.id.com_register_password_edit);
        passEditViewConfirm = (TextView) super.findViewById(R.id.com_register_password_edit_confirm);
        smsCodeEditView = (TextView) super.findViewById(R.id.com_register_check_code_edit);
        nextStepButton = (Button) super.findViewById(R.id.next_step_but);
        setCityBut = (Button) super.findViewById(R.id.set_city_but);
        sendSmsButton = (Button) super.findViewById(R.id.com_register_sms_button);
    }

    // 初始化控件需要监听的事件
    private void initListener() {
        // 设置商家所属区域
        setCityBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cityListDialog.show();
            }
        });

        // 发送短信
        sendSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String inputPhone = phoneEditView.getText().toString();
                // Numbers that fail these checks never reach the server. A valid number is stored
                // before the request, so the submit step reuses it.
                if (StringUtil.isEmpty(inputPhone) || !StringUtil.isMobileNumber(inputPhone)) {
                    UIHelper.showToast(PlusBusiness_1.this, "请输入合法的手机格式");
                } else {
                    targetUserPhone = inputPhone;
                    showLoadingDialog();
                    // 手机号码填写没有问题，就发送验证码
                    new Thread() {
                        public void run() {
                            // arg1 is 1 when the call returned and 0 when it threw. Sending from
                            // finally makes sure the loading dialog is closed either way.
                            Message message = new Message();
                            message.what = sendMessageTag;
                            try {
                                StatusMessage sm = ComApiService.sendComRegisterSms(app, targetUserPhone);
                                message.obj = sm;
                                message.arg1 = 1;
                            } catch (Exception e) {
                                message.arg1 = 0;
                                e.printStackTrace();
                            } finally {
                                handler.sendMessage(message);
                            }
                        }
                    }.start();
                }
            }
        });

        // 下一步，将所有信息填写上去，提交
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userPhone;
                // 设置targetUserPhone
                if (targetUserPhone != null && !targetUserPhone.equals("")) {
                    userPhone = targetUserPhone;
                    targetUserPhone = userPhone;
                } else {
                    userPhone = phoneEditView.getText().toString();
                    targetUserPhone = userPhone;
                }
                final String userPass = passEditView.getText().toString();
                String userPassConfirm = passEditViewConfirm.getText().toString();
                final String smsCode = smsCodeEditView.getText().toString();

                // 判断所属区域是否设置
                if (targetCityIds == null || targetCityIds.equals("")) {
                    UIHelper.showToast(PlusBusiness_1.this, "请设置所在区域。");
                } else if (StringUtil.isEmpty(userPhone) || StringUtil.isEmpty(userPass) ||
                        StringUtil.isEmpty(userPassConfirm) || StringUtil.isEmpty(smsCode)) {
                    UIHelper.showToast(PlusBusiness_1.this, "输入不能为空");
                } else if (!userPass.equals(userPassConfirm)) {
                    UIHelper.showToast(PlusBusiness_1.this, "两次密码不一样，请检查");
                } else {
                    // 进行注册
                    showLoadingDialog();
                    new Thread() {
                        public void run() {
                            Message message = new Message();
                            message.what = submitRegisterTag;
                            try {
                                // userPass and smsCode are final so the thread can capture them,
                                // while the phone and city values are read from the fields when
                                // the thread runs.
                                StatusMessage sm = ComApiService.comRegister(app, targetUserPhone, userPass, smsCode, targetCityIds, targetCityNames);
                                message.obj = sm;
                                message.arg1 = 1;
                            } catch (Exception e) {
                                message.arg1 = 0;
                                e.printStackTrace();
                            } finally {
                                handler.sendMessage(message);
                            }
                        }
                    }.start();
                }
            }
        });
    }

    // 初始化Handler，用于多线程处理
    private void initHandler() {
        timerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // arg1 1 carries the remaining seconds in arg2 and keeps the button disabled; arg1
                // 0 ends the countdown and enables it again.
                if (msg.arg1 == 1) {
                    sendSmsButton.setText("重新获取(" + msg.arg2 + ")秒");
                    sendSmsButton.setEnabled(false);
                } else if (msg.arg1 == 0) {
                    sendSmsButton.setText("重新获取");
                    sendSmsButton.setEnabled(true);
                }
            }
        };

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Closed for every result before the tag is checked, since each request opened it.
                closeLoadingDialog();
                if (msg.what == sendMessageTag) {
                    if (msg.arg1 == 1) {
                        // Its text is shown whatever its status. Only a sent SMS starts the
                        // wait; a refused one can be asked for again.
                        StatusMessage sm = (StatusMessage) msg.obj;
                        UIHelper.showToastLong(PlusBusiness_1.this, sm.getMessage());
                        if (sm.isStatus()) {
                            sendNum++;
                            // 获取验证码成功，倒计时开始。
                            daojishi = sendNum * 60;
                            startTimeHandler();
                        }
                    } else if (msg.arg1 == 0) {
                        UIHelper.showToast(PlusBusiness_1.this, "服务器连接失败,请确保您的网络状态");
                    }
                } else if (msg.what == submitRegisterTag) {
                    if (msg.arg1 == 1) {
                        StatusMessage sm = (StatusMessage) msg.obj;
                        // On success the number goes to the next step as the userPhone extra, and
                        // this screen is finished.
                        if (sm.isStatus()) {
                            Intent intent = new Intent(PlusBusiness_1.this, PlusBusiness_2.class);
                            intent.putExtra("userPhone", targetUserPhone);
                            startActivity(intent);
                            finish(); // 关闭当前页面(跳转到PlusBusiness_2页面)
                        } else {
                            UIHelper.showToastLong(PlusBusiness_1.this, sm.getMessage());
                        }
                    } else if (msg.arg1 == 0) {
                        UIHelper.showToastLong(PlusBusiness_1.this, "服务器连接失败,请确保您的网络状态");
                    }
                }
            }
        };
    }

    // 重写onKeyDown事件来监听后退键 退出前弹出提示框 询问
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The key only opens the confirmation; the screen closes only through its confirm
            // button.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("").setMessage("确认要离开商家入驻?");
            alertDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
        return false;
    }

    @Override
    public void navBack(View view) {
        // Sends the toolbar back action through the same confirmation as the hardware key.
        onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    // 设置定时线程，显示发送短信剩余的等待时间
    private void startTimeHandler() {
        // Disabled at once, before the first tick arrives a second later.
        sendSmsButton.setEnabled(false);
        new Thread() {
            public void run() {
                // Each pass sleeps a second, decrements and posts the count. Starting from 60 this
                // posts 59 down to 0, then one arg1 0 message that re-enables the button.
                while (daojishi > 0) {
                    SystemClock.sleep(1000);
                    daojishi--;
                    Message message = new Message();
                    message.arg1 = 1;
                    message.arg2 = daojishi;
                    timerHandler.sendMessage(message);
                }
                Message message = new Message();
                message.arg1 = 0;
                timerHandler.sendMessage(message);
            }
        }.start();
    }

}
