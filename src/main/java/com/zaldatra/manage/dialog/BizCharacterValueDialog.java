/*
 * Lets the user step through up to four character names from the business info and edit each
 * name's list of values in a grid, then returns every list joined back into a comma string.
 * initValue splits the incoming name-to-string map into lists and initData collects the names.
 * showItem swaps which list the grid adapter shows, and the left and right arrows move curIndex by
 * one. Confirm dismisses and passes format(itemValues) to the listener, so the result has one
 * entry per key of the input map.
 */
package com.zaldatra.manage.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.adapter.BizCharterValueGridAdapter;
import com.zaldatra.manage.bean.BusinessInfoBean;
import com.zaldatra.manage.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BizCharacterValueDialog extends MyDialog {

	private List<String> characterItems;
	private Map<String, List<String>> itemValues;

	private View switchLeft;// 上一个
	private View switchRight;// 下一个
	private View characterValueAdd;// 自定义添加属性值
	private TextView characterName;// 属性名称
	private EditText characterValueInput;
	private GridView characterValueGrid;
	private Map<String, List<String>> normalcharacterItems;
	private OnModifyConfirmListener onModifyConfirmListener;
	private int curIndex;
	private BizCharterValueGridAdapter adapter;

	/**
	 * Each value is copied into an ArrayList because Arrays.asList is fixed-size and the list must
	 * be able to grow. For example, "red,blue" becomes [red, blue]; an empty value maps to an
	 * empty list, so every input key is kept.
	 */
	private Map<String, List<String>> initValue(Map<String, String> map) {
		Map<String, List<String>> items = new HashMap<String, List<String>>();
		for (String key : map.keySet()) {
			String str = map.get(key);
			if (!StringUtils.isEmpty(str)) {
				List<String> values = new ArrayList<String>();
				values.addAll(Arrays.asList(str.split(",")));
				items.put(key, values);
			} else {
				items.put(key, new ArrayList<String>());
			}
		}
		return items;
	}

	public BizCharacterValueDialog(Context context,
			Map<String, String> characterItemValue) {
		super(context, LayoutInflater.from(context).inflate(
				R.layout.modify_product_character_value_view, null));
		itemValues = initValue(characterItemValue);
		initView();
		initData();
		initListener();
		// Must follow initView and initData, since showItem reads the views and characterItems.
		// With no character names it does nothing and no adapter is created.
		showItem(0);
	}

	private void initListener() {
		switchLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showItem(curIndex - 1);
			}
		});
		switchRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showItem(curIndex + 1);
			}
		});
		characterValueAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String str = characterValueInput.getText().toString();
				// Blank input and values already in the list are skipped, but the input box is
				// cleared in every case.
				if (!StringUtils.isEmpty(str)) {
					if (!adapter.getData().contains(str)) {
						adapter.getData().add(str);
						adapter.notifyDataSetChanged();
						characterValueGrid
								.smoothScrollToPosition(adapter.getCount() - 1);
					}
				}
				characterValueInput.setText("");
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (onModifyConfirmListener != null) {
					onModifyConfirmListener.onModifyConfirm(format(itemValues));
				}
			}
		});
	}

	private Map<String, String> format(Map<String, List<String>> map) {
		Map<String, String> values = new HashMap<String, String>();
		for (String key : map.keySet()) {
			List<String> strs = map.get(key);
			StringBuilder sb = new StringBuilder();
			for (String str : strs) {
				sb.append(",");
				sb.append(str);
			}
			// A comma goes before each value and the first character is dropped. For example, [a,
			// b] builds ",a,b" and stores "a,b"; an empty list stores "".
			values.put(key, sb.length() > 0 ? sb.substring(1) : "");
		}
		return values;
	}

	private void showItem(int index) {
		// Out-of-range requests are ignored, which is how pressing left at 0 or right at the last
		// item does nothing.
		if (index >= 0 && index < characterItems.size()) {
			curIndex = index;
			String showCharacterItem = characterItems.get(index);
			characterName.setText(showCharacterItem);
			// The adapter is created on the first shown item; after that only its data is swapped.
			if (adapter == null) {
				adapter = new BizCharterValueGridAdapter(context,
						itemValues.get(showCharacterItem));
				characterValueGrid.setAdapter(adapter);
			} else {
				adapter.setData(itemValues.get(showCharacterItem));
				adapter.notifyDataSetChanged();
			}
			// With a single name, index 0 is also the last, but this branch wins, so right stays
			// enabled. Its click asks for index 1, which the range check ignores.
			if (curIndex == 0) {
				switchLeft.setEnabled(false);
				switchRight.setEnabled(true);
			} else if (curIndex == characterItems.size() - 1) {
				switchRight.setEnabled(false);
				switchLeft.setEnabled(true);
			} else {
				switchLeft.setEnabled(true);
				switchRight.setEnabled(true);
			}
		}
	}

	private void initData() {
		characterItems = new ArrayList<String>();
		// Names come from the user info held by the application context. Each of the four slots is
		// added only when not empty, in slot order.
		AppContext ac = (AppContext) getContext().getApplicationContext();
		BusinessInfoBean busInfo = ac.getUserinfo().getBib();
		checkCharacterItem(busInfo.getCharacterOne());
		checkCharacterItem(busInfo.getCharacterTwo());
		checkCharacterItem(busInfo.getCharacterThr());
		checkCharacterItem(busInfo.getCharacterFou());
	}

	private void checkCharacterItem(String characterItem) {
		if (!StringUtils.isEmpty(characterItem)) {
			characterItems.add(characterItem);
		}
	}

	private void initView() {
		switchLeft = this.findViewById(R.id.modify_character_value_switch_left);
		switchRight = this
				.findViewById(R.id.modify_character_value_switch_right);
		characterName = (TextView) this
				.findViewById(R.id.modify_character_value_title);
		characterValueGrid = (GridView) this
				.findViewById(R.id.modify_character_value_grid);
		characterValueInput = (EditText) this
				.findViewById(R.id.modify_character_value_input);
		characterValueAdd = this.findViewById(R.id.modify_character_value_add);
	}

	public void setOnModifyConfirmListener(
			OnModifyConfirmListener onModifyConfirmListener) {
		this.onModifyConfirmListener = onModifyConfirmListener;
	}

	public static interface OnModifyConfirmListener {
		public void onModifyConfirm(Map<String, String> itemValue);
	}
}
