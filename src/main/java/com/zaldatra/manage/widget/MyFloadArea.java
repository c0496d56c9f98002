/*
 * Shows a small overlay badge whose TextView holds a number, visible only when that number is
 * positive. It can be inflated from XML, or built in code at an x, y position and added to a
 * FrameLayout.
 */
package com.zaldatra.manage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldatra.manage.R;

public class MyFloadArea extends LinearLayout {

	private View view;
	private TextView text;

	public MyFloadArea(Context context, AttributeSet attrs) {
		super(context, attrs);
		view = LayoutInflater.from(context).inflate(R.layout.fload_area, this);
		text = (TextView) view.findViewById(R.id.text);
	}

	/**
	 * inflate with a root attaches the layout and returns that root, so view is this layout
	 * itself; it is placed in fl at x, y and stays invisible until setText gets a positive count.
	 */
	public MyFloadArea(Context context, float x, float y, FrameLayout fl) {
		super(context, null);
		view = LayoutInflater.from(context).inflate(R.layout.fload_area, this);
		view.setVisibility(INVISIBLE);
		text = (TextView) view.findViewById(R.id.text);
		setLocation(x, y);
		fl.addView(view);
	}

	public void setLocation(float x, float y) {
		view.setX(x);
		view.setY(y);
	}

	public void setText(int sum) {
		text.setText("" + sum);
		// Zero and negative counts hide the badge but keep its space, unlike setVisibility(false),
		// which uses GONE.
		if (sum <= 0) {
			view.setVisibility(INVISIBLE);
		} else {
			view.setVisibility(VISIBLE);
		}
	}

	public void setText(String str) {
		text.setText(str);
	}

	public void setVisibility(boolean show) {
		view.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setSizeView(int width, int height) {
		// Resizes only the TextView, whose layout params come from the inflated layout.
		ViewGroup.LayoutParams lp = text.getLayoutParams();
		lp.width = width;
		lp.height = height;
		text.setLayoutParams(lp);
	}
}
