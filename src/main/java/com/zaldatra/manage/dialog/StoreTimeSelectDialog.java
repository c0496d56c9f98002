/*
 * Lets the user pick an hour from 0 to 23 and a minute of 00 or 30, then reports the choice to a
 * listener on confirm. The minute picker holds an index, 0 or 1, that is shown as "00" or "30". It
 * becomes minutes only when the choice is reported.
 */
package com.zaldatra.manage.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.zaldatra.manage.R;
import com.zaldatra.manage.util.StringUtils;

public class StoreTimeSelectDialog extends MyDialog {

    private NumberPicker hour;
    private NumberPicker minute;

    private OnTimeSelectedListener onTimeSelectedListener;


    public StoreTimeSelectDialog(Context context,String time){
        // This call runs first so the pickers have their ranges and labels before setTime writes
        // values into them.
        this(context);

        setTime(time);
    }

    // time is "HH:mm"; any minute above zero selects the half-hour slot
    public void setTime(String time){
        if(!StringUtils.isEmpty(time)){
            String[] val = time.split(":");
            // Both parts are parsed as integers, so "14:45" selects hour 14 and minute index 1,
            // which is later reported as 30.
            hour.setValue(Integer.valueOf(val[0]));
            minute.setValue(Integer.valueOf(val[1])<=0?0:1);
        }
    }

    public StoreTimeSelectDialog(Context context) {
        super(context, LayoutInflater.from(context).inflate(R.layout.store_time_select_view,null),"时间选择");
        setCanceledOnTouchOutside(false);
        initView();
        initListener();
    }

    private void initListener(){
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if(onTimeSelectedListener != null){
                    // Index 0 is reported as 0 minutes and index 1 as 30, matching the displayed
                    // labels.
                    onTimeSelectedListener.onTimeSelected(hour.getValue(),minute.getValue() == 0 ? 0 : 30);
                }
            }
        });
    }
    private void initView(){
        hour = (NumberPicker)findViewById(R.id.number_pick_hour);
        minute = (NumberPicker)findViewById(R.id.number_pick_minute);

        hour.setMinValue(0);
        hour.setMaxValue(23);
        // Hour 9 is what the picker shows when no time is given.
        hour.setValue(9);

        minute.setMinValue(0);
        minute.setMaxValue(1);
        minute.setWrapSelectorWheel(false);
        // There is one label per index in the 0 to 1 range. With wrapping off, the wheel stops at
        // each end.
        minute.setDisplayedValues(new String[]{"00","30"});

        hour.setDescendantFocusability(
                NumberPicker.FOCUS_BLOCK_DESCENDANTS);//处理数字键盘弹出问题

        minute.setDescendantFocusability(
                NumberPicker.FOCUS_BLOCK_DESCENDANTS);//处理数字键盘弹出问题
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener onTimeSelectedListener) {
        this.onTimeSelectedListener = onTimeSelectedListener;
    }

    public interface OnTimeSelectedListener{
        void onTimeSelected(int hour,int minute);
    }

}
