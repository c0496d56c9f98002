/*
 * Provides a shared dialog frame with a title, a body that is either plain text or a custom view,
 * a loading animation, and cancel and confirm buttons. Each constructor calls initView, which
 * inflates the frame and wires the buttons, then fills either the text body or the custom-view
 * container. Button clicks close the dialog when autoDismiss is set, then report the current body
 * view to the registered listener. Subclasses use cancel, confirm and context directly, and may
 * replace the confirm handler. dismiss also hides the soft keyboard.
 */
package com.zaldatra.manage.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldatra.manage.R;

/**
 * 自定义 Dialog
 * 
 * 
 */
public class MyDialog extends Dialog {
	/**
	 * Container for a custom body; its first child is treated as the body by getContentView.
	 */
	private RelativeLayout contentView;
	private TextView title;
	protected Button cancel;
	protected Button confirm;
	private TextView contentText;
	private View buttonView, loading;
	private View dividerBtn, dividerTitle, dividerButtonView;

	/**
	 * When true, the cancel and confirm buttons dismiss the dialog before calling their listeners.
	 * When false, the dialog stays open unless a listener closes it.
	 */
	private boolean autoDismiss = true;
	/**
	 * These use this class's own listener interfaces, not Dialog's, and receive the body view.
	 */
	private OnCancelListener onCancelListener;
	private OnConfirmListener onConfirmListener;

	private WindowManager.LayoutParams lp;
	private AnimationDrawable loadingAnim;
	protected Context context;

	private View rootView;
	private InputMethodManager imm;

	public MyDialog(Context context, int res, String title) {
		super(context, R.style.Dialog);
		initView(context, title);
		contentText.setText(context.getResources().getString(res));
		contentText.setVisibility(View.VISIBLE);
	}

	public MyDialog(Context context, View content, String title) {
		super(context, R.style.Dialog);
		initView(context, title);
		contentView.addView(content);
		contentView.setVisibility(View.VISIBLE);
	}

	public MyDialog(Context context, String content, String title) {
		super(context, R.style.Dialog);
		initView(context, title);
		contentText.setText(content);
		contentText.setVisibility(View.VISIBLE);
	}

	public MyDialog(Context context, String content) {
		super(context, R.style.Dialog);
		initView(context, "");
		hiddenTitle();
		contentText.setText(content);
		contentText.setVisibility(View.VISIBLE);
	}

	public MyDialog(Context context, int res) {
		super(context, R.style.Dialog);
		initView(context, "");
		hiddenTitle();
		contentText.setText(context.getResources().getString(res));
		contentText.setVisibility(View.VISIBLE);
	}

	public MyDialog(Context context, View content) {
		super(context, R.style.Dialog);
		initView(context, "");
		hiddenTitle();
		contentView.addView(content);
		contentView.setVisibility(View.VISIBLE);
	}

	/**
	 * Dismisses first, then calls the listener with getContentView(), which is the custom view or,
	 * failing that, the text view.
	 */
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (isAutoDismiss()) {
				dismiss();
			}
			if (onCancelListener != null) {
				onCancelListener.onCancel(getContentView());
			}
		}
	};
	private View.OnClickListener confirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View paramView) {
			if (isAutoDismiss()) {
				dismiss();
			}
			if (onConfirmListener != null) {
				onConfirmListener.onConfirm(getContentView());
			}
		}
	};
	/**
	 * Runs for system cancels such as a touch outside the dialog. Unlike the button path, it
	 * passes null instead of the text view when there is no custom body.
	 */
	private DialogInterface.OnCancelListener onDialogCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			if (onCancelListener != null) {
				onCancelListener.onCancel(contentView.getChildCount() > 0 ? contentView
						.getChildAt(0) : null);
			}
		}
	};

	private void initView(Context context, String title) {
		rootView = LayoutInflater.from(context).inflate(R.layout.mydialog, null);
		// super.setContentView is needed because this class's own setContentView writes into
		// contentView, which has not been found yet and would be null.
		super.setContentView(rootView);
		this.context = context;
		// The keyboard is kept hidden when the dialog opens, and touches outside the dialog cancel
		// it.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setCanceledOnTouchOutside(true);
		lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);

		contentView = (RelativeLayout) findViewById(R.id.dialog_view);
		this.title = (TextView) findViewById(R.id.dialog_title);
		loading = findViewById(R.id.dialog_loading_icon);
		dividerTitle = findViewById(R.id.divider_line_title);
		dividerButtonView = findViewById(R.id.divider_line_button);
		dividerBtn = findViewById(R.id.dialog_button_divider);
		buttonView = findViewById(R.id.dialog_button_view);
		cancel = (Button) findViewById(R.id.dialog_cancel);
		confirm = (Button) findViewById(R.id.dialog_sure);
		contentText = (TextView) findViewById(R.id.dialog_content_text);
		this.title.setText(title);

		// The loading view's background must be an AnimationDrawable, or this cast fails.
		loadingAnim = (AnimationDrawable) loading.getBackground();
		cancel.setOnClickListener(cancelListener);
		confirm.setOnClickListener(confirmListener);
		// super is called because the setOnCancelListener overloads below take this class's
		// interface and only store it.
		super.setOnCancelListener(onDialogCancelListener);
	}

	public void setTitleColor(int color) {
		title.setTextColor(color);
	}

	public void setTitleTextSize(float size) {
		title.setTextSize(size);
	}

	public void showLoadingIcon() {
		loadingAnim.start();
		loading.setVisibility(View.VISIBLE);
	}

	/**
	 * The black style sets the background dim to 0 and uses white text. The white style dims what
	 * is behind to 0.5 and uses dark text.
	 */
	public void showBlackStyle(boolean isShowBlackStyle) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = isShowBlackStyle ? 0 : 0.5f;
		getWindow().setAttributes(lp);
		rootView.setBackgroundResource(isShowBlackStyle ? R.drawable.dialog_bg_black
				: R.drawable.dialog_bg_white);
		contentText
				.setTextColor(context.getResources().getColor(
						isShowBlackStyle ? R.color.white : R.color.black_light));
		title.setTextColor(context.getResources().getColor(
				isShowBlackStyle ? R.color.white : R.color.black_light));
	}

	public void hiddenLoadingIcon() {
		loadingAnim.stop();
		loading.setVisibility(View.GONE);
	}

	/**
	 * The divider between the two buttons is hidden whenever either button is hidden, since it
	 * only separates the pair.
	 */
	public void hiddenCancelButton() {
		cancel.setVisibility(View.GONE);
		dividerBtn.setVisibility(View.GONE);
	}

	public void hiddenConfirmButton() {
		confirm.setVisibility(View.GONE);
		dividerBtn.setVisibility(View.GONE);
	}

	public void showCancelButtonOnly() {
		hiddenConfirmButton();
		cancel.setVisibility(View.VISIBLE);
		showButtonView();
	}

	public void showConfirmButtonOnly() {
		hiddenCancelButton();
		confirm.setVisibility(View.VISIBLE);
		showButtonView();
	}

	@Override
	public void show() {
		// An empty text body is hidden at show time, so a dialog with a custom view does not keep
		// a blank text area.
		String content = contentText.getText().toString();
		if (content == null || content.equals("")) {
			contentText.setVisibility(View.GONE);
		}
		super.show();
	}

	/**
	 * Overrides Dialog's method so that only the body is replaced, keeping the title and buttons;
	 * any previous body view is removed.
	 */
	@Override
	public void setContentView(View view) {
		contentView.removeAllViews();
		contentView.addView(view);
		if (contentView.getVisibility() != View.VISIBLE)
			contentView.setVisibility(View.VISIBLE);
	}

	/**
	 * Falls back to the text view when no custom body has been set.
	 */
	public View getContentView() {
		return contentView.getChildCount() > 0 ? contentView.getChildAt(0)
				: contentText;
	}

	public void hiddenButtonView() {
		buttonView.setVisibility(View.GONE);
		dividerButtonView.setVisibility(View.GONE);
	}

	public void setTextGravity(int gravity) {
		contentText.setGravity(gravity);
	}

	public void setTextColor(int color) {
		contentText.setTextColor(color);
	}

	public void showButtonView() {
		buttonView.setVisibility(View.VISIBLE);
		dividerButtonView.setVisibility(View.VISIBLE);
		// The expand animation plays again on every call.
		buttonView
				.startAnimation(AnimationUtils.loadAnimation(context,
						R.anim.vertical_expand_show));
	}

	public void hiddenTitle() {
		title.setVisibility(View.GONE);
		dividerTitle.setVisibility(View.GONE);
	}

	public void showTitle() {
		title.setVisibility(View.VISIBLE);
		dividerTitle.setVisibility(View.VISIBLE);
	}

	public void setTitle(String title) {
		this.title.setText(title);
	}

	public void setContentText(CharSequence contentText) {
		this.contentText.setText(contentText);
		if (this.contentText.getVisibility() != View.VISIBLE) {
			this.contentText.setVisibility(View.VISIBLE);
		}
	}

	public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
		this.onConfirmListener = onConfirmListener;
	}

	public void setOnCancelListener(OnCancelListener onCancelListener) {
		this.onCancelListener = onCancelListener;
	}

	public void setOnConfirmListener(String confirmText,
			OnConfirmListener onConfirmListener) {
		confirm.setText(confirmText);
		setOnConfirmListener(onConfirmListener);
	}

	public void setOnCancelListener(String cancelText,
			OnCancelListener onCancelListener) {
		cancel.setText(cancelText);
		setOnCancelListener(onCancelListener);
	}

	public void setConfirmButtonText(String confirm) {
		this.confirm.setText(confirm);
	}

	public String getConfirmButtonText() {
		return confirm.getText().toString();
	}

	public void setConfirmEnabled(boolean enable) {
		confirm.setEnabled(enable);
	}

	public void setCancelButtonText(String cancel) {
		this.cancel.setText(cancel);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void dismiss() {
		// The keyboard is hidden using the focused view's window token before the dialog closes;
		// when no view has focus, nothing is hidden.
		imm= (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(getCurrentFocus()!=null){
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		super.dismiss();
	}

	public interface OnConfirmListener {
		void onConfirm(View content);
	}

	public interface OnCancelListener {
		void onCancel(View content);
	}

	public boolean isAutoDismiss() {
		return autoDismiss;
	}

	public void setAutoDismiss(boolean autoDismiss) {
		this.autoDismiss = autoDismiss;
	}

}
