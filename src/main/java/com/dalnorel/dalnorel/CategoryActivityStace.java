package com.dalnorel.dalnorel;

import android.app.Activity;

import java.util.Stack;

/**
 * 商品分类与商品列表界面的Activity栈：各列表界面在onCreate中加入
 */
public class CategoryActivityStace {

	private static CategoryActivityStace categoryStace;
	private Stack<Activity> activityStack = new Stack<Activity>();

	private CategoryActivityStace() {
	}

	public static CategoryActivityStace getCategoryStace() {
		if (categoryStace == null) {
			categoryStace = new CategoryActivityStace();
		}
		return categoryStace;
	}

	/**
	 * 加入一个分类/列表界面。Screens that have already finished are dropped first, so the stack
	 * only holds live ones.
	 */
	public void addActivity(Activity activity) {
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			if (activityStack.get(i).isFinishing()) {
				activityStack.remove(i);
			}
		}
		activityStack.add(activity);
	}
}
