package com.zaldatra.manage;

import android.widget.AbsListView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric runs the frames of its choreographer at one instant, so a smooth scroll whose list
 * cannot move posts frames for ever; in the tests and the start command a list jumps to the position.
 */
@Implements(className = "android.widget.AbsListView$PositionScroller", isInAndroidSdk = false)
public class InstantScrollShadow {
	@RealObject
	private Object scroller;

	@Implementation
	protected void start(int position) {
		list().setSelection(position);
	}

	@Implementation
	protected void startWithOffset(int position, int offset, int duration) {
		list().setSelectionFromTop(position, offset);
	}

	private AbsListView list() {
		// The synthetic this$0 field of the inner PositionScroller holds the AbsListView that owns
		// it.
		return ReflectionHelpers.getField(scroller, "this$0");
	}
}
