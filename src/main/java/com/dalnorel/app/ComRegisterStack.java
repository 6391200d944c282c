/*
 * Holds the activities of one registration flow in a lazily created singleton stack, so that they
 * can be finished together, most recent first.
 */
package com.dalnorel.app;

import android.app.Activity;

import java.util.Stack;

/**
 * 商户注册流程的Activity栈：注册成功后一次关闭流程中的全部界面
 */
public class ComRegisterStack {

	private static ComRegisterStack instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	private ComRegisterStack() {
	}

	public static ComRegisterStack getInstance() {
		if (instance == null) {
			instance = new ComRegisterStack();
		}
		return instance;
	}

	/**
	 * 加入注册流程的Activity
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 结束并移出最后加入的Activity
	 */
	public void finishActivity() {
		if (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			// An activity that is already finishing is popped without a second finish call.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 结束注册流程中的全部Activity
	 */
	public void finishAllActivity() {
		while (!activityStack.isEmpty()) {
			finishActivity();
		}
	}
}
