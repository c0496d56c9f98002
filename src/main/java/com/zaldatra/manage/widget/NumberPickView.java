/*
 * Shows a number between a minus and a plus button that step it by 1, clamped between minValue and
 * maxValue. Every change passes through limit and then updateView. updateView rewrites the text,
 * through the optional formatter or the default number format, and disables a button once its end
 * of the range is reached. Only button clicks go through changeValue and notify the listener. The
 * setters clamp without notifying it.
 */
package com.zaldatra.manage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldatra.manage.R;
import com.zaldatra.manage.util.StringUtils;

/**
 * 数量选择控件: 减号 / 数值 / 加号, 每次加减1, 取值在[最小值, 最大值]之间
 */
public class NumberPickView extends LinearLayout {

	private View reduce;
	private TextView num;
	private View add;
	/**
	 * setNumber can store a fraction here even though the buttons step by whole units. getIntValue
	 * truncates it toward zero, so 2.7 reads as 2.
	 */
	private double value;
	private int minValue = 0;
	private int maxValue = Integer.MAX_VALUE;
	private Formater formater;
	private OnValueChangeListener valueChangeListener;

	public NumberPickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.number_pick_view, this, true);
		reduce = findViewById(R.id.number_pick_reduce);
		num = (TextView) findViewById(R.id.number_pick_num);
		add = findViewById(R.id.number_pick_add);
		reduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeValue(value - 1);
			}
		});
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeValue(value + 1);
			}
		});
		updateView();
	}

	/**
	 * With min 0 and max 5, -1 becomes 0, 7 becomes 5 and 3 stays 3.
	 */
	private double limit(double number) {
		if (number < minValue) {
			return minValue;
		}
		if (number > maxValue) {
			return maxValue;
		}
		return number;
	}

	private void changeValue(double newValue) {
		double oldValue = value;
		value = limit(newValue);
		updateView();
		// Compares after clamping, so pressing minus at the minimum leaves the value equal and
		// fires no event.
		if (oldValue != value && valueChangeListener != null) {
			valueChangeListener.onValueChange(this, oldValue, value);
		}
	}

	private void updateView() {
		num.setText(formater != null ? formater.formater(value) : StringUtils.formatNum(value));
		reduce.setEnabled(value > minValue);
		add.setEnabled(value < maxValue);
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
		// A narrower range re-clamps the current value, for example 8 with a new max of 5 becomes
		// 5, without telling the listener.
		value = limit(value);
		updateView();
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		value = limit(value);
		updateView();
	}

	public void setNumber(double number) {
		value = limit(number);
		updateView();
	}

	public int getIntValue() {
		return (int) value;
	}

	public void setFormater(Formater formater) {
		this.formater = formater;
		updateView();
	}

	public void setValueChangeListener(OnValueChangeListener valueChangeListener) {
		this.valueChangeListener = valueChangeListener;
	}

	public interface OnValueChangeListener {
		void onValueChange(NumberPickView view, double oldVal, double newVal);
	}

	public interface Formater {
		String formater(double value);
	}
}
