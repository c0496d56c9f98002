/*
 * Base for the app's activities. On create it registers each instance with AppManager, caches the
 * application as ac and starts listening for the app's online-status broadcast. On destroy it
 * stops listening and asks AppManager to finish the activity. It also reports resume and pause to
 * the analytics agent. Subclasses get a no-op hook for connectivity changes, spinner adapter
 * builders, keyboard helpers and logging that prints only in test builds.
 */
package com.zaldatra.manage.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;

import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.AppManager;
import com.zaldatra.manage.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * App Activity SuperClass
 *
 */
public class BaseActivity extends Activity {
	protected AppContext ac;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		ac = (AppContext)this.getApplication();
		// Paired with unregisterReceiver in onDestroy. The receiver field is already set here
		// because field initializers run before onCreate.
		registerReceiver(onLineStatusReceiver,new IntentFilter("com.zaldatra.manage.online.status.change.action"));
	}
	
	private BroadcastReceiver onLineStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the current state from ac rather than from the intent, then passes it to the
			// overridable hook.
			if(intent.getAction().equals("com.zaldatra.manage.online.status.change.action")){
				onLineStatusChange(ac.isOnline());
			}
		}
	};
	
	/**
	 * Empty by default; subclasses override it to react when the online state changes.
	 */
	protected void onLineStatusChange(boolean isOnLine){
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(onLineStatusReceiver);
		AppManager.getAppManager().finishActivity(this);
	}
	
	/**
	 * 隐藏输入法
	 */
	protected void hiddenInputKey(){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Without a focused view there is no window token to pass, so the keyboard is left as it
		// is.
		if(getCurrentFocus() != null){
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	/**
	 * 显示输入法
	 */
	protected void showInputKey(){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if(getCurrentFocus() != null)
		imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
	}
	
	/**
	 * 获取Spinner适配器 - List
	 * @param listItems
	 * @return
	 */
	protected <T> ArrayAdapter<T> getArrayAdapter(List<T> listItems){
		// Both overloads use the same item and drop-down layouts, so every spinner built here
		// looks alike.
		ArrayAdapter<T> arrayAdapter = new ArrayAdapter<T>(this, R.layout.spinner_choose_item_view,listItems); 
		arrayAdapter.setDropDownViewResource(R.layout.spinner_drop_item_view);
		return arrayAdapter;
	}
	
	/**
	 * 获取Spinner适配器 - Array
	 * @param objects
	 * @return
	 */
	public <T> ArrayAdapter<T> getArrayAdapter(T[] objects){
		ArrayAdapter<T> arrayAdapter = new ArrayAdapter<T>(this, R.layout.spinner_choose_item_view,objects); 
		arrayAdapter.setDropDownViewResource(R.layout.spinner_drop_item_view);
		return arrayAdapter;
	}
	
	/**
	 * 控制台打印Error日志
	 * @param c
	 * @param str
	 */
	protected void consoleError(Object c,String str){
		// Logs only in test versions and skips null messages. The tag is the simple class name of
		// c, not of this activity.
		if(ac.isTestVersion() && str!=null){
			Log.e(c.getClass().getSimpleName(), str);
		}
	}
	
	/**
	 * 控制台打印Info日志
	 * @param c
	 * @param str
	 */
	protected void consoleInfo(Object c,String str){
		if(ac.isTestVersion() && str!=null){
			Log.i(c.getClass().getSimpleName(), str);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent can measure the time each activity spends in
		// front.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
