package com.zaldatra.manage.pullView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldatra.manage.R;

/**
 * 下拉刷新控件基类: 头部(pull_to_refresh_header)在可刷新视图之上, 位于可见区域外,
 * 可刷新视图滚动到顶部后继续下拉显示头部, 拉过头部高度松开即刷新.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	static final int PULL_TO_REFRESH = 0x0;
	static final int RELEASE_TO_REFRESH = 0x1;
	static final int REFRESHING = 0x2;

	static final float FRICTION = 2.0f;

	private int touchSlop;
	private float initialMotionY;
	private float lastMotionX;
	private float lastMotionY;
	private boolean isBeingDragged = false;

	private int state = PULL_TO_REFRESH;
	private boolean disableScrollingWhileRefreshing = true;

	private View headerLayout;
	private ImageView headerImage;
	private ProgressBar headerProgress;
	private TextView headerText;
	private int headerHeight;

	protected T refreshableView;
	protected OnRefreshListener onRefreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// 头部
		headerLayout = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		headerImage = (ImageView) headerLayout.findViewById(R.id.pull_to_refresh_image);
		headerProgress = (ProgressBar) headerLayout.findViewById(R.id.pull_to_refresh_progress);
		headerText = (TextView) headerLayout.findViewById(R.id.pull_to_refresh_text);
		addView(headerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// 可刷新视图
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

		// 头部隐藏在可见区域之上
		measureView(headerLayout);
		headerHeight = headerLayout.getMeasuredHeight();
		setPadding(getPaddingLeft(), -headerHeight, getPaddingRight(), getPaddingBottom());
		resetHeader();
	}

	/**
	 * 生成可刷新的视图(如 ListView)
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 可刷新视图已滚到顶部, 可以开始下拉
	 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final boolean isRefreshing() {
		return state == REFRESHING;
	}

	/**
	 * 刷新结束, 隐藏头部
	 */
	public final void onRefreshComplete() {
		if (state != PULL_TO_REFRESH) {
			resetHeader();
		}
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/**
	 * 刷新时是否禁止滚动可刷新视图
	 */
	public final void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing) {
		this.disableScrollingWhileRefreshing = disableScrollingWhileRefreshing;
	}

	private void resetHeader() {
		state = PULL_TO_REFRESH;
		isBeingDragged = false;
		headerText.setText(R.string.pull_to_refresh_pull_label);
		headerImage.setVisibility(View.VISIBLE);
		headerImage.setRotation(0);
		headerProgress.setVisibility(View.GONE);
		scrollTo(0, 0);
	}

	private void setRefreshingInternal() {
		state = REFRESHING;
		headerText.setText(R.string.pull_to_refresh_refreshing_label);
		headerImage.setVisibility(View.INVISIBLE);
		headerProgress.setVisibility(View.VISIBLE);
		scrollTo(0, -headerHeight);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (isRefreshing() && disableScrollingWhileRefreshing) {
			return true;
		}
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			isBeingDragged = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
			return true;
		}
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (isReadyForPull()) {
					lastMotionY = initialMotionY = event.getY();
					lastMotionX = event.getX();
					isBeingDragged = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isRefreshing() && isReadyForPull()) {
					final float y = event.getY();
					final float dy = y - lastMotionY;
					final float xDiff = Math.abs(event.getX() - lastMotionX);
					if (dy > touchSlop && dy > xDiff) {
						lastMotionY = y;
						isBeingDragged = true;
					}
				}
				break;
		}
		return isBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (isRefreshing() && disableScrollingWhileRefreshing) {
			return true;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if (isReadyForPull()) {
					lastMotionY = initialMotionY = event.getY();
					lastMotionX = event.getX();
					isBeingDragged = false;
					return true;
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				if (!isBeingDragged && !isRefreshing() && isReadyForPull()) {
					// 未经子视图拦截(子视图没有处理按下事件)时在这里判断开始下拉
					final float dy = event.getY() - lastMotionY;
					final float xDiff = Math.abs(event.getX() - lastMotionX);
					if (dy > touchSlop && dy > xDiff) {
						isBeingDragged = true;
					}
				}
				if (isBeingDragged) {
					lastMotionY = event.getY();
					pullEvent();
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isBeingDragged) {
					isBeingDragged = false;
					if (state == RELEASE_TO_REFRESH) {
						setRefreshingInternal();
						if (onRefreshListener != null) {
							onRefreshListener.onRefresh();
						}
					} else {
						resetHeader();
					}
					return true;
				}
				break;
		}
		return false;
	}

	/**
	 * 下拉: 显示头部, 超过头部高度则提示松开刷新
	 */
	private void pullEvent() {
		final int distance = Math.round(Math.max(lastMotionY - initialMotionY, 0) / FRICTION);
		scrollTo(0, -distance);
		if (state == PULL_TO_REFRESH && distance >= headerHeight) {
			state = RELEASE_TO_REFRESH;
			headerText.setText(R.string.pull_to_refresh_release_label);
			headerImage.setRotation(180);
		} else if (state == RELEASE_TO_REFRESH && distance < headerHeight) {
			state = PULL_TO_REFRESH;
			headerText.setText(R.string.pull_to_refresh_pull_label);
			headerImage.setRotation(0);
		}
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public static interface OnRefreshListener {
		/**
		 * 下拉刷新
		 */
		public void onRefresh();

		/**
		 * 滚到底部加载更多
		 */
		public void onLoading();
	}
}
