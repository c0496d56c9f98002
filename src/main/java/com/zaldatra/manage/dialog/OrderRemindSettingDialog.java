/*
 * Lets the user pick up to two reminder times counted back from a fixed base timestamp: an order
 * reminder in 5-minute steps and an arrive-at-shop reminder in 1-minute steps. The constructor
 * looks up the views, wires the check boxes and pickers, then fills the time labels. Each picker
 * change rewrites its label as the base minus the chosen offset, formatted as hours. On confirm,
 * each reminder that is both shown and checked becomes an absolute timestamp and the other becomes
 * 0. Both go to the listener and the dialog closes, and callers can hide either section beforehand
 * so its value is 0.
 */
package com.zaldatra.manage.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zaldatra.manage.R;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.widget.NumberPickView;

public class OrderRemindSettingDialog extends MyDialog {

	/**
	 * initView must run before initListener, the confirm handler and the label setup, because all
	 * of them dereference the view fields. baseTimeStamp is assigned after the picker listeners
	 * are attached, which works because those listeners read the field only when they fire.
	 */
	public OrderRemindSettingDialog(Context context, long baseTimeStamp) {
		super(context, LayoutInflater.from(context).inflate(R.layout.order_remind_setting_view, null), "提醒设置");
		setCanceledOnTouchOutside(false);
		initView();
		initListener();
		setCancelButtonText("不提醒");
		this.baseTimeStamp = baseTimeStamp;
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onConfirmRemindListener != null){
					long remindOrderStamp = 0;
					// isShown also checks the view's ancestors, so a section hidden by
					// hiddenOrderRemindSetting yields 0 even if its box is checked. Example: a
					// base of 18:00 with picker value 3 gives 3*5 = 15 minutes, so the stamp is
					// base - 900000 ms, which is 17:45.
					if(orderRemindView.isShown() && orderRemindCheck.isChecked()){
						// order reminder steps are 5 minutes each
						remindOrderStamp = OrderRemindSettingDialog.this.baseTimeStamp - orderRemindTimeNumber.getIntValue() * 5 * 60 * 1000;
					}
					long remindArriveTimeStamp = 0;
					if(arriveShopRemindView.isShown() && arriveShopRemindCheck.isChecked()){
						// Arrive-shop steps are whole minutes, so picker value 20 gives base -
						// 1200000 ms.
						remindArriveTimeStamp = OrderRemindSettingDialog.this.baseTimeStamp - arriveShopRemindTimeNumber.getIntValue() * 60 * 1000;
					}
					onConfirmRemindListener.onRemind(remindOrderStamp, remindArriveTimeStamp);
				}
				dismiss();
			}
		});
		// The labels are filled here from the pickers' current values so they show a time before
		// the user changes anything.
		orderRemindTime.setText(String.format("%s提醒", StringUtils.dateFormaterHours.format(baseTimeStamp
				- orderRemindTimeNumber.getIntValue()
				* 5 * 60 * 1000)));
		arriveShopRemindTime.setText(String.format("%s提醒", StringUtils.dateFormaterHours.format(baseTimeStamp
				- arriveShopRemindTimeNumber.getIntValue()
				* 60 * 1000)));
	}
	
	private void initListener(){
		orderRemindCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateOrderRemindView(isChecked ? View.VISIBLE : View.GONE);
			}
		});
		arriveShopRemindCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateArriveShopRemindView(isChecked ? View.VISIBLE : View.GONE);
			}
		});
		
		orderRemindTimeNumber.setValueChangeListener(new NumberPickView.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPickView picker, double oldVal,double newVal) {
				// Same offset as the confirm handler but computed in double arithmetic: newVal 12
				// gives 5*12 = 60 minutes, so the label shows the base minus one hour.
				orderRemindTime.setText(String.format("%s提醒", StringUtils.dateFormaterHours.format(baseTimeStamp - 5.0 * newVal
						* 60.0 * 1000.0)));
			}
		});
		arriveShopRemindTimeNumber.setValueChangeListener(new NumberPickView.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPickView picker, double oldVal,double newVal) {
				arriveShopRemindTime.setText(String.format("%s提醒", StringUtils.dateFormaterHours.format(baseTimeStamp - 60.0 * newVal
						* 1000.0)));
			}
		});
	}
	
	/**
	 * Unchecking removes the picker entirely but only makes the time label INVISIBLE, so the label
	 * keeps its space in the row.
	 */
	private void updateArriveShopRemindView(int visiable){
		arriveShopRemindTimeNumber.setVisibility(visiable);
		arriveShopRemindTime.setVisibility(visiable == View.GONE ? View.INVISIBLE : visiable);
	}
	
	/**
	 * Same visibility rule as updateArriveShopRemindView, applied to the order reminder row.
	 */
	private void updateOrderRemindView(int visiable){
		orderRemindTimeNumber.setVisibility(visiable);
		orderRemindTime.setVisibility(visiable == View.GONE ? View.INVISIBLE : visiable);
	}
	
	private void initView(){
		orderRemindView = findViewById(R.id.remind_order_view);
		arriveShopRemindView = findViewById(R.id.remind_arrive_shop_view);
		orderRemindCheck = (CheckBox) findViewById(R.id.remind_order_checkbox);
		arriveShopRemindCheck = (CheckBox) findViewById(R.id.remind_arrive_shop_checkbox);
		orderRemindTimeNumber = (NumberPickView) findViewById(R.id.remind_order_time_num);
		orderRemindTime = (TextView) findViewById(R.id.remind_order_time_txt);
		
		// The range is 1..12 in 5-minute steps, so the formatter shows 5 to 60 minutes before the
		// base.
		orderRemindTimeNumber.setMinValue(1);
		orderRemindTimeNumber.setMaxValue(12);
		orderRemindTimeNumber.setFormater(new NumberPickView.Formater() {
			
			@Override
			public String formater(double value) {
				return String.format("%s分钟前", StringUtils.formatNum(5.0 * value));
			}
		});
		
		arriveShopRemindTimeNumber = (NumberPickView) findViewById(R.id.remind_arrive_shop_time_num);
		arriveShopRemindTime = (TextView) findViewById(R.id.remind_arrive_shop_time_txt);
		// The arrive-shop range is 1..60 whole minutes and is shown unscaled.
		arriveShopRemindTimeNumber.setMinValue(1);
		arriveShopRemindTimeNumber.setMaxValue(60);
		arriveShopRemindTimeNumber.setFormater(new NumberPickView.Formater() {
			
			@Override
			public String formater(double value) {
				return String.format("%s分钟前", StringUtils.formatNum(value));
			}
		});
	}
	
	/**
	 * Call this before confirm; a GONE section makes isShown false, so its timestamp is reported
	 * as 0.
	 */
	public void hiddenOrderRemindSetting(){
		orderRemindView.setVisibility(View.GONE);
	}
	
	public void hiddenArriveShopRemindSetting(){
		arriveShopRemindView.setVisibility(View.GONE);
	}
	
	public void setOnConfirmRemindListener(OnConfirmRemindListener onConfirmRemindListener){
		this.onConfirmRemindListener = onConfirmRemindListener;
	}
	
	private View orderRemindView;
	private View arriveShopRemindView;
	private long baseTimeStamp;
	private CheckBox orderRemindCheck;
	private CheckBox arriveShopRemindCheck;
	private NumberPickView orderRemindTimeNumber;
	private NumberPickView arriveShopRemindTimeNumber;
	private TextView orderRemindTime;
	private TextView arriveShopRemindTime;
	private OnConfirmRemindListener onConfirmRemindListener;
	
	
	/**
	 * Each argument is an absolute millisecond time on the same scale as baseTimeStamp, or 0 when
	 * that reminder was not chosen.
	 */
	public interface OnConfirmRemindListener{
		public abstract void onRemind(long orderRemindStamp, long arriveShopRemindStamp);
	}

}
