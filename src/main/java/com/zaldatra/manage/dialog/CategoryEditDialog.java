/*
 * Edits an existing category in place. The fields start with the bean's name and order, and
 * confirm writes the entered values back into that same bean before passing it to the listener and
 * closing. Invalid input shows a tip and keeps the dialog open.
 */
package com.zaldatra.manage.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.CategoryInfoBean;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;

public class CategoryEditDialog extends MyDialog {
	private EditText categoryName;
	private EditText categoryNum;
	private CategoryInfoBean categoryInfo;
	private OnEditResultListener onEditResultListener;

	public CategoryEditDialog(Context context, CategoryInfoBean info) {
		super(context, LayoutInflater.from(context).inflate(
				R.layout.category_edit_view, null), "编辑分类");
		this.categoryInfo = info;
		this.setCanceledOnTouchOutside(false);
		initView();

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = categoryName.getText().toString();
				if (StringUtils.isEmpty(name)) {
					UIHelper.ToastMessageCenter(getContext(),
							R.string.category_add_name_empty_tip);
				} else {
					try {
						// getInputCatNum throws before setOrder runs, so a bad number leaves the
						// bean's order untouched. An empty field sets order 0.
						categoryInfo.setOrder(getInputCatNum());
					} catch (NumberFormatException e) {
						UIHelper.ToastMessageCenter(getContext(),
								R.string.category_add_num_error_tip);
						return;
					}
					// The name is set only after the number parsed, so a rejected entry changes
					// neither field of the bean.
					categoryInfo.setName(name);
					if (onEditResultListener != null) {
						onEditResultListener.onEdit(categoryInfo);
					}
					dismiss();
				}
			}

		});
	}

	private void initView() {
		categoryName = (EditText) this.findViewById(R.id.add_category_name);
		categoryNum = (EditText) this.findViewById(R.id.add_category_num);
		categoryName.setText(categoryInfo.getName());
		// The order int is shown as text; for example, 3 becomes "3".
		categoryNum.setText(categoryInfo.getOrder() + "");
	}

	public int getInputCatNum() {
		String str = categoryNum.getText().toString();
		int num = 0;
		if (!StringUtils.isEmpty(str)) {
			num = Integer.valueOf(str);
		}
		return num;
	}

	public void setOnEditResultListener(OnEditResultListener onEditResultListener) {
		this.onEditResultListener = onEditResultListener;
	}

	public interface OnEditResultListener {
		void onEdit(CategoryInfoBean info);
	}
}
