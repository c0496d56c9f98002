/*
 * Lets the user pick a report year and month, defaulting to the current ones, and reports the
 * choice on confirm. Years run from 2013 to the current year.
 */
package com.zaldatra.manage.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.zaldatra.manage.R;

import java.util.Calendar;

public class ReportDateChooseDialog extends MyDialog {

	public ReportDateChooseDialog(Context context) {
		super(context, LayoutInflater.from(context).inflate(R.layout.date_picker_view, null), "日期选择");
		year.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
		year.setMinValue(2013);
		year.setValue(Calendar.getInstance().get(Calendar.YEAR));
		month.setMaxValue(12);
		month.setMinValue(1);
		// Calendar.MONTH is zero-based, so January (0) becomes 1 to fit the picker's 1..12 range.
		month.setValue(Calendar.getInstance().get(Calendar.MONTH) + 1);
		month.setDisplayedValues(new String[] { "1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月" });
		setCanceledOnTouchOutside(false);
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismisses before notifying; the listener receives a 1-based month.
				dismiss();
				if(dateChooseListener != null){
					dateChooseListener.onDateChoose(year.getValue(), month.getValue());
				}
			}
		});
	}
	
	public void setDateChooseListener(OnDateChooseListener dateChooseListener){
		this.dateChooseListener = dateChooseListener;
	}
	
	/**
	 * Field initializers run right after super(...) returns, so these lookups search the layout
	 * given to the base constructor before the constructor body uses the pickers.
	 */
	private NumberPicker year = (NumberPicker) findViewById(R.id.number_pick_year);
	private NumberPicker month = (NumberPicker) findViewById(R.id.number_pick_month);
	private OnDateChooseListener dateChooseListener;
	
	public interface OnDateChooseListener{
		public abstract void onDateChoose(int year, int month);
	}

}
