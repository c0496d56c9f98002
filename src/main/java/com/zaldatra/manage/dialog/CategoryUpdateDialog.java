/*
 * Offers a choice between deleting and modifying a category with a radio group, and reports the
 * choice through a two-method listener. The name and order fields sit in a panel that starts
 * hidden and is shown, with an expand animation, only when modify is checked. Confirm reads the
 * checked button. Delete reports at once. Modify validates the input and writes the name and order
 * into the given bean. With nothing checked, the dialog just closes.
 */
package com.zaldatra.manage.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.CategoryInfoBean;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;

public class CategoryUpdateDialog extends MyDialog {
	private CategoryInfoBean categoryInfo;
	private RadioGroup radioGroup;
	private View categoryInfoView;
	private EditText categoryName;// 分类名称
	private EditText categoryNum;// 分类序号
	private OnConfirmResultListener onConfirmResultListener;

	public CategoryUpdateDialog(Context context, CategoryInfoBean categoryInfo) {
		super(context, LayoutInflater.from(context).inflate(
				R.layout.category_update_view, null), context
				.getString(R.string.update_category_title));
		this.categoryInfo = categoryInfo;
		initView();
		initListener();
		this.setCanceledOnTouchOutside(false);
	}

	private void initListener() {
		this.radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.category_operate_delete:
							// Hiding the panel on delete keeps its fields out of that path;
							// confirm ignores them for delete.
							categoryInfoView.setVisibility(View.GONE);
							break;
						case R.id.category_operate_modify:
							categoryInfoView
									.startAnimation(AnimationUtils
											.loadAnimation(
													getContext(),
													R.anim.vertical_expand_show));
							categoryInfoView.setVisibility(View.VISIBLE);
							break;
						}
					}
				});

		this.confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// getCheckedRadioButtonId returns -1 when no button is checked, which falls to
				// default and closes without any callback.
				switch (radioGroup.getCheckedRadioButtonId()) {
				case R.id.category_operate_delete:
					if (onConfirmResultListener != null) {
						onConfirmResultListener.onDelete(categoryInfo);
					}
					dismiss();
					break;
				case R.id.category_operate_modify:
					String name = categoryName.getText().toString();
					if (StringUtils.isEmpty(name)) {
						UIHelper.ToastMessageCenter(getContext(),
								R.string.category_add_name_empty_tip);
					} else {
						try {
							// A non-numeric or out-of-range number throws before setOrder, so the
							// bean is unchanged and the dialog stays open. An empty field gives 0.
							categoryInfo.setOrder(getInputCatNum());
						} catch (NumberFormatException e) {
							UIHelper.ToastMessageCenter(getContext(),
									R.string.category_add_num_error_tip);
							return;
						}
						categoryInfo.setName(name);
						if (onConfirmResultListener != null) {
							onConfirmResultListener.onModify(categoryInfo);
						}
						dismiss();
					}
					break;
				default:
					dismiss();
					break;
				}
			}
		});
	}

	public int getInputCatNum() {
		String str = categoryNum.getText().toString();
		int num = 0;
		if (!StringUtils.isEmpty(str)) {
			num = Integer.valueOf(str);
		}
		return num;
	}

	private void initView() {
		radioGroup = (RadioGroup) this
				.findViewById(R.id.category_operate_group);
		categoryInfoView = this.findViewById(R.id.category_operate_info);
		// Starts hidden so the panel appears only after modify is picked. The fields are still
		// pre-filled here from the bean.
		categoryInfoView.setVisibility(View.GONE);
		categoryName = (EditText) this.findViewById(R.id.add_category_name);
		categoryNum = (EditText) this.findViewById(R.id.add_category_num);
		categoryName.setText(categoryInfo.getName());
		categoryNum.setText(categoryInfo.getOrder() + "");
	}

	public void setOnConfirmResultListener(
			OnConfirmResultListener onConfirmResultListener) {
		this.onConfirmResultListener = onConfirmResultListener;
	}

	public interface OnConfirmResultListener {
		public void onModify(CategoryInfoBean categoryInfo);

		public void onDelete(CategoryInfoBean categoryInfo);
	}
}
