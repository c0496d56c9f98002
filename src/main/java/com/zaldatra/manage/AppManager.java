/*
 * Tracks open activities in one process-wide stack so that the current activity can be found, and
 * so that all of them can be finished before the process is killed on exit. Every read and write
 * of the stack happens under the instance lock.
 */
package com.zaldatra.manage;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 应用程序Activity管理类: 用于Activity管理和应用程序退出
 */
public class AppManager {

	private static AppManager instance;

	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public synchronized void addActivity(Activity activity) {
		// Removing the activity first means each one appears at most once. An activity that is
		// added again moves to the top, and currentActivity then returns it.
		activityStack.remove(activity);
		activityStack.add(activity);
	}

	/**
	 * 获取当前Activity(堆栈中最后一个压入的), 没有则为null
	 */
	public synchronized Activity currentActivity() {
		if (activityStack.isEmpty()) {
			return null;
		}
		return activityStack.lastElement();
	}

	/**
	 * 结束指定的Activity并移出堆栈
	 */
	public synchronized void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {
		List<Activity> activities;
		// The stack is copied and cleared under the lock, and finish is called outside it. The
		// loop therefore walks a snapshot that later add or finish calls cannot change
		// mid-iteration.
		synchronized (this) {
			activities = new ArrayList<Activity>(activityStack);
			activityStack.clear();
		}
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 退出应用程序
	 */
	public void AppExit(Context context) {
		finishAllActivity();
		// Activities get finish() first, then the process is killed.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
