/*
 * Edits a seat area's name and display order, writing the changes into a SeatCategoryBean that is
 * created on confirm if none was supplied. Confirm requires a non-empty name and a parseable
 * order; on either failure it shows a toast and stays open. Otherwise it updates the bean in
 * place, notifies the listener and dismisses. setEditDialog reuses one dialog for adding or
 * updating by switching the title and refilling both fields.
 */
package com.zaldatra.manage.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.SeatCategoryBean;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;

public class SeatCategoryEditDialog extends MyDialog {

	public SeatCategoryEditDialog(Context context, SeatCategoryBean seatCategory) {
		super(context, LayoutInflater.from(context).inflate(R.layout.category_edit_view, null), "编辑营业位");
		setCanceledOnTouchOutside(false);
		this.seatCategory = seatCategory;
		initView();
		categoryName.setHint("区域名称");
		categoryNum.setHint("区域顺序");
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(SeatCategoryEditDialog.this.seatCategory ==null){
					SeatCategoryEditDialog.this.seatCategory = new SeatCategoryBean();
				}
				String name = categoryName.getText().toString();
				if (StringUtils.isEmpty(name)) {
					UIHelper.ToastMessageCenter(getContext(), R.string.seat_category_add_name_empty_tip);
				} else {
					try {
						// The order is parsed before the name is written, so a bad number leaves
						// the bean's fields unchanged. An empty field counts as 0, while text like
						// 12a or a value beyond int range throws and is caught here.
						SeatCategoryEditDialog.this.seatCategory.setOrder(getInputCatNum());
					} catch (NumberFormatException e) {
						UIHelper.ToastMessageCenter(getContext(), R.string.seat_category_add_num_error_tip);
						return;
					}
					SeatCategoryEditDialog.this.seatCategory.setName(name);
					if (onEditResultListener != null) {
						// The listener receives the same instance that was passed in, now modified
						// in place.
						onEditResultListener.onEdit(SeatCategoryEditDialog.this.seatCategory);
					}
					dismiss();
				}
			}
		});
	}
	
	/**
	 * seatCategory must be non-null here because its name and order are read at once. Values other
	 * than NEW or UPDATE keep the current title.
	 */
	public void setEditDialog(int operation,SeatCategoryBean seatCategory){
		this.operation =operation;
		this.seatCategory =seatCategory;
		if (operation==SeatCategoryEditDialog.NEW) {
			setTitle("新增区域");
		} else if (operation==SeatCategoryEditDialog.UPDATE) {
			setTitle("修改区域");
		}
		categoryName.setText(seatCategory.getName());
		categoryNum.setText(seatCategory.getOrder()+"");
	}

	// 判断新增还是修改
	public static final int NEW =0;
	public static final int UPDATE =1;
	private EditText categoryName;
	private EditText categoryNum;
	private OnEditResultListener onEditResultListener;

	private SeatCategoryBean seatCategory;
	private int operation;

	private void initView() {
		categoryName = (EditText) findViewById(R.id.add_category_name);
		categoryNum = (EditText) findViewById(R.id.add_category_num);
		// With a null bean the fields start empty, and confirm builds a new bean.
		if (seatCategory != null) {
			categoryName.setText(seatCategory.getName());
			categoryNum.setText(seatCategory.getOrder()+"");
		}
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

	public int getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}

	public SeatCategoryBean getSeatCategory() {
		return seatCategory;
	}

	public void setSeatCategory(SeatCategoryBean seatCategory) {
		this.seatCategory = seatCategory;
	}

	public interface OnEditResultListener {
		public abstract void onEdit( SeatCategoryBean seatCategory);
	}
}
