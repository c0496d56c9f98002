/*
 * Edits up to three time ranges, encoded as "start-end" pairs joined by ";". initData splits such
 * a string into six TextViews. Tapping any of them opens a StoreTimeSelectDialog seeded with that
 * view's text, and the picked time is written back as zero-padded HH:mm. On confirm, the dialog
 * dismisses and passes every slot whose start and end are both set, re-joined in the same format,
 * to the listener.
 */
package com.zaldatra.manage.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaldatra.manage.R;
import com.zaldatra.manage.util.StringUtils;

public class EditTimeSlotDialog extends MyDialog {
	
	private TextView timeStart_1, timeEnd_1, timeStart_2, timeEnd_2, timeStart_3, timeEnd_3;
	private OnTimeSlotSelectCompleteListener onTimeSlotSelectCompleteListener;
	
	public EditTimeSlotDialog(Context context) {
		super(context, LayoutInflater.from(context).inflate(R.layout.edit_timeslot_view, null), "编辑时间");
		setCanceledOnTouchOutside(false);
		initView();
		initListener();
	}
	
	/**
	 * Builds the views first and then fills them from value, using the same format that confirm
	 * produces.
	 */
	public EditTimeSlotDialog(Context context, String value) {
		this(context);
		initData(value);
	}

	private void initListener() {
		timeStart_1.setOnClickListener(timeOnclickListener);
		timeStart_2.setOnClickListener(timeOnclickListener);
		timeStart_3.setOnClickListener(timeOnclickListener);
		timeEnd_1.setOnClickListener(timeOnclickListener);
		timeEnd_2.setOnClickListener(timeOnclickListener);
		timeEnd_3.setOnClickListener(timeOnclickListener);
		
		// confirm is inherited from MyDialog, so it is available once super has returned.
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if(onTimeSlotSelectCompleteListener != null) {
					StringBuilder sb = new StringBuilder();
					// Example: slot 1 holds 09:00 and 11:30, slot 2 is blank, and slot 3 holds
					// 14:00 and 18:00. The builder then contains ";09:00-11:30;14:00-18:00", which
					// is reported as "09:00-11:30;14:00-18:00".
					addTimeSlot(sb, timeStart_1.getText().toString(), timeEnd_1.getText().toString());
					addTimeSlot(sb, timeStart_2.getText().toString(), timeEnd_2.getText().toString());
					addTimeSlot(sb, timeStart_3.getText().toString(), timeEnd_3.getText().toString());
					// drop the leading ";" separator
					onTimeSlotSelectCompleteListener.onTimeSlotResult(sb.length() > 0 ? sb.substring(1) : "");
				}
			}
		});
	}
	
	/**
	 * A slot is written only when both ends are non-empty, so a half-filled slot is left out.
	 * Every written slot starts with ";", which is why the caller strips exactly one leading
	 * character.
	 */
	private void addTimeSlot(StringBuilder sb, String timeS, String timeE) {
		if(!StringUtils.isEmpty(timeS) && !StringUtils.isEmpty(timeE)) {
			sb.append(";");
			sb.append(timeS);
			sb.append("-");
			sb.append(timeE);
		}
	}

	/**
	 * One listener is shared by all six time views. The tapped view is cast to TextView, and the
	 * final reference lets the callback write the picked time back into it.
	 */
	private View.OnClickListener timeOnclickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final TextView editText = (TextView) v;
			StoreTimeSelectDialog storeTimeSelectDialog = new StoreTimeSelectDialog(context, editText.getText().toString());
			storeTimeSelectDialog.show();
			storeTimeSelectDialog.setOnTimeSelectedListener(new StoreTimeSelectDialog.OnTimeSelectedListener() {
				@Override
				public void onTimeSelected(int hours, int minute) {
					// Hours and minutes are padded to two digits, so 9 and 5 become "09:05".
					editText.setText(String.format("%02d", hours) + ":" + String.format("%02d", minute));
				}
			});
		}
	};

	/**
	 * Slot i fills row i. Slots after the third are ignored because initTimeSlot has no case for
	 * them.
	 */
	public void initData(String value) {
		if(!StringUtils.isEmpty(value)) {
			String[] timeSlot = value.split(";");
			for (int i = 0; i < timeSlot.length; i++) {
				initTimeSlot(timeSlot[i], i);
			}
		}
	}

	/**
	 * Expects each slot to contain "-", with the start before it and the end after it.
	 */
	private void initTimeSlot(String slot, int index) {
		String[] time = slot.split("-");
		switch (index) {
		case 0:
			timeStart_1.setText(time[0]);
			timeEnd_1.setText(time[1]);
			break;
		case 1:
			timeStart_2.setText(time[0]);
			timeEnd_2.setText(time[1]);
			break;
		case 2:
			timeStart_3.setText(time[0]);
			timeEnd_3.setText(time[1]);
			break;
		}
	}

	private void initView() {
		timeStart_1 = (TextView) findViewById(R.id.edit_timeslot_timeStart_1);
		timeEnd_1 = (TextView) findViewById(R.id.edit_timeslot_timeEnd_1);
		timeStart_2 = (TextView) findViewById(R.id.edit_timeslot_timeStart_2);
		timeEnd_2 = (TextView) findViewById(R.id.edit_timeslot_timeEnd_2);
		timeStart_3 = (TextView) findViewById(R.id.edit_timeslot_timeStart_3);
		timeEnd_3 = (TextView) findViewById(R.id.edit_timeslot_timeEnd_3);
	}

	public void setOnTimeSlotSelectCompleteListener(OnTimeSlotSelectCompleteListener onTimeSlotSelectCompleteListener) {
		this.onTimeSlotSelectCompleteListener = onTimeSlotSelectCompleteListener;
	}

	public static interface OnTimeSlotSelectCompleteListener {
		public void onTimeSlotResult(String result);
	}
}
