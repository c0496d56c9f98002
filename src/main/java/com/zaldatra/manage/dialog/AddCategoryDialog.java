/*
 * Collects a new category's name and sequence number and hands both to a registered listener when
 * the dialog's confirm fires. The constructor inflates the layout and looks up the two fields,
 * then installs the confirm handler, which checks the name before parsing the number. The second
 * constructor also pre-fills the number.
 */
package com.zaldatra.manage.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.zaldatra.manage.R;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;

public class AddCategoryDialog extends MyDialog {
	private EditText categoryName;// 分类名称
	private EditText categoryNum;// 分类序号
	private OnCatConfirmListenr confirmListenr;

	public AddCategoryDialog(Context context) {
		super(context, LayoutInflater.from(context).inflate(
				R.layout.category_add_view, null), context
				.getString(R.string.add_category_title));
		initView();
		initListener();
		this.setCanceledOnTouchOutside(false);
	}

	private void initListener() {
		setOnConfirmListener(new OnConfirmListener() {
			@Override
			public void onConfirm(View contentView) {
				String name = categoryName.getText().toString();
				if (StringUtils.isEmpty(name)) {
					UIHelper.ToastMessageCenter(getContext(),
							R.string.category_add_name_empty_tip);
					return;
				}
				int num;
				try {
					// An empty number field yields 0. Text such as "abc", or a value beyond int
					// range, makes Integer.valueOf throw; that is shown as a tip and the listener
					// is not called.
					num = getInputCatNum();
				} catch (NumberFormatException e) {
					UIHelper.ToastMessageCenter(getContext(),
							R.string.category_add_num_error_tip);
					return;
				}
				if (confirmListenr != null) {
					confirmListenr.confirm(name, num);
				}
			}
		});
	}

	public AddCategoryDialog(Context context, int defaultNum) {
		// Delegates first so that initView has already found categoryNum before it is filled; for
		// example, defaultNum 5 shows "5".
		this(context);
		categoryNum.setText(defaultNum + "");
	}

	private void initView() {
		categoryName = (EditText) this.findViewById(R.id.add_category_name);
		categoryNum = (EditText) this.findViewById(R.id.add_category_num);
	}

	public int getInputCatNum() {
		String str = categoryNum.getText().toString();
		int num = 0;
		if (!StringUtils.isEmpty(str)) {
			num = Integer.valueOf(str);
		}
		return num;
	}

	public void setConfirmListenr(OnCatConfirmListenr confirmListenr) {
		this.confirmListenr = confirmListenr;
	}

	// 点击confirm触发的事件
	public interface OnCatConfirmListenr {
		void confirm(String categoryStr, int catnum);
	}
}
