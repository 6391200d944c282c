/*
 * Keeps a static stack of live activities. addActivity pushes each one, and on the first call it
 * registers lifecycle callbacks with that activity's Application so that each destroyed activity
 * is removed again.
 */
package com.dalnorel.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理
 */
public class AppManager {

	private static Stack<Activity> activityStack;
	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		// The null stack doubles as the first-call flag, so the lifecycle callback is registered
		// only once while the static field lives.
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
			activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				@Override
				public void onActivityCreated(Activity a, Bundle savedInstanceState) {
				}

				@Override
				public void onActivityStarted(Activity a) {
				}

				@Override
				public void onActivityResumed(Activity a) {
				}

				@Override
				public void onActivityPaused(Activity a) {
				}

				@Override
				public void onActivityStopped(Activity a) {
				}

				@Override
				public void onActivitySaveInstanceState(Activity a, Bundle outState) {
				}

				@Override
				public void onActivityDestroyed(Activity a) {
					// An activity that was never passed to addActivity is not in the stack, so
					// removing it changes nothing.
					activityStack.remove(a);
				}
			});
		}
		activityStack.add(activity);
	}
}
