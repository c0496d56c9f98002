/*
 * Shows a list of spec units to pick from, with a field for proposing a new unit. The add button
 * only forwards the typed name to a listener. The list and the input change only when updateView
 * or setUnitData is called. Confirm closes the dialog and passes the adapter's checked units to
 * the confirm listener. The empty-list tip is recomputed after each data change.
 */
package com.zaldatra.manage.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zaldatra.manage.R;
import com.zaldatra.manage.adapter.UnitListAdapter;
import com.zaldatra.manage.bean.UnitInfoBean;
import com.zaldatra.manage.util.StringUtils;

import java.util.List;

/**
 * 添加规格单位
 * 
 * 
 */
public class ModifyUnitDialog extends MyDialog {
	private EditText unitInput;// 输入单位名称
	private View addUnit;// 添加单位按钮
	private ListView unitList;// 单位展示列表
	private List<UnitInfoBean> unitData;
	private UnitListAdapter adapter;
	private OnUnitAddListener unitAddListener;
	private OnUnitSelectConfirmListener unitSelectConfirmListener;// 确定选择商家单位中间件
	/**
	 * Shown while the adapter has no rows and hidden otherwise; recomputed in initView, updateView
	 * and setUnitData.
	 */
	private View add_unit_tip;// 单位列表为空的时候显示

	public interface OnUnitSelectConfirmListener {
		void onConfirm(List<UnitInfoBean> checkedUnit);
	}

	public interface OnUnitAddListener {
		void onUnitAdd(String unit);
	}

	public ModifyUnitDialog(Context context, List<UnitInfoBean> unitData) {
		super(context, LayoutInflater.from(context).inflate(
				R.layout.modify_product_unit_view, null), "选择规格");
		this.unitData = unitData;
		initView();
		initListener();
	}

	private void initListener() {
		// 添加回调
		addUnit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = unitInput.getText().toString();
				// Empty text is ignored. The input is not cleared here, so the typed name stays
				// until updateView runs.
				if (!StringUtils.isEmpty(str)) {
					if (unitAddListener != null) {
						unitAddListener.onUnitAdd(str);
					}
				}
			}
		});
		// 确定选择规格
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replaces the base confirm handler; the dialog is dismissed before the checked
				// units are delivered.
				dismiss();
				if (unitSelectConfirmListener != null) {
					unitSelectConfirmListener.onConfirm(adapter
							.getCheckedItems());
				}
			}
		});
	}

	private void initView() {
		add_unit_tip = findViewById(R.id.modify_unit_tip);
		unitList = (ListView) findViewById(R.id.modify_unit_list);
		addUnit = findViewById(R.id.modify_unit_add);
		unitInput = (EditText) findViewById(R.id.modify_unit_input);
		adapter = new UnitListAdapter(context, unitData);
		unitList.setAdapter(adapter);
		add_unit_tip.setVisibility(adapter.getCount() > 0 ? View.GONE
				: View.VISIBLE);
	}

	public void setUnitAddListener(OnUnitAddListener unitAddListener) {
		this.unitAddListener = unitAddListener;
	}

	public void setUnitSelectConfirmListener(
			OnUnitSelectConfirmListener unitSelectConfirmListener) {
		this.unitSelectConfirmListener = unitSelectConfirmListener;
	}

	/**
	 * Redraws after the adapter's list has been changed in place, scrolls to the last row and
	 * clears the input.
	 */
	public void updateView() {
		adapter.notifyDataSetChanged();
		unitList.smoothScrollToPosition(adapter.getCount() - 1);
		unitInput.setText("");
		add_unit_tip.setVisibility(adapter.getCount() > 0 ? View.GONE
				: View.VISIBLE);
	}

	public void setCheckedUnit(List<UnitInfoBean> checkedUnit) {
		adapter.setCheckedItems(checkedUnit);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Swaps the backing list in both the dialog and the adapter, then redraws and updates the
	 * empty tip.
	 */
	public void setUnitData(List<UnitInfoBean> unitData) {
		this.unitData = unitData;
		adapter.setData(unitData);
		adapter.notifyDataSetChanged();
		add_unit_tip.setVisibility(adapter.getCount() > 0 ? View.GONE
				: View.VISIBLE);
	}
}
