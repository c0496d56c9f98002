/*
 * Lets a merchant edit the values of each of their characteristics, one characteristic at a time.
 * The constructor splits the comma-joined strings of the chosen and default maps into lists. It
 * builds the ordered list of characteristic names from the current user's business info, then
 * shows the requested name. showItem fills the grid with the chosen values plus the defaults, and
 * the left and right buttons step through the names. Confirm joins every list back into a
 * comma-separated string for the listener.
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
import com.zaldatra.manage.adapter.CharacterValueGridAdapter;
import com.zaldatra.manage.bean.BusinessInfoBean;
import com.zaldatra.manage.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商家性格修改
 * 
 * 
 */
public class ModifyCharacterValueDialog extends MyDialog {
	private View switchLeft, switchRight;// 左右切换按钮
	private TextView characterName;// 特性名
	private GridView characterValueGrid;// 特性值选择列表
	private EditText characterValueInput;// 新增特性值内容
	private View characterValueAdd;// 新增特性值按钮

	private List<String> characterItems;// 商家填写的特性 列表
	/**
	 * Working copy of characterItemValue as lists, keyed by characteristic name. showItem passes
	 * these same list objects to the adapter as its selections, and format reads them on confirm.
	 */
	private Map<String, List<String>> itemValues;
	private Map<String, String> characterItemValue;// 商家指定的特性
	private Map<String, List<String>> normalcharacterItems;// 默认特性项，每个特性项都对应一套特性值

	private int curIndex;// 当前商家特性所在索引
	private CharacterValueGridAdapter adapter;// 特性值选择的MAdapter
	private OnModifyConfirmListener onModifyConfirmListener;// 特性值编辑的中间件

	public interface OnModifyConfirmListener {
		void onModifyConfirm(Map<String, String> characterItemValue);
	}

	public ModifyCharacterValueDialog(Context context,
			String showCharacterItem, Map<String, String> characterItemValue,
			Map<String, String> normalcharacterItems) {
		super(context, LayoutInflater.from(context).inflate(
				R.layout.modify_product_character_value_view, null));
		// Order matters here. The maps are built first, initView finds the widgets that showItem
		// writes to, and initData fills characterItems before indexOf searches it. If
		// showCharacterItem is not in that list, indexOf gives -1 and showItem draws nothing.
		this.characterItemValue = characterItemValue;
		this.normalcharacterItems = initValue(normalcharacterItems);
		this.itemValues = initValue(characterItemValue);
		initView();
		initData();
		initListener();
		showItem(characterItems.indexOf(showCharacterItem));
	}

	private Map<String, List<String>> initValue(
			Map<String, String> characterItemValue) {
		Map<String, List<String>> items = new HashMap<String, List<String>>();
		for (String key : characterItemValue.keySet()) {
			String str = characterItemValue.get(key);
			if (!StringUtils.isEmpty(str)) {
				List<String> values = new ArrayList<String>();
				// Copied into an ArrayList because the list from Arrays.asList has a fixed size,
				// and the later add calls would throw on it; for example "a,b" becomes [a, b].
				values.addAll(Arrays.asList(str.split(",")));
				items.put(key, values);
			} else {
				items.put(key, new ArrayList<String>());
			}
		}
		return items;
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
		// 添加自定义特性
		characterValueAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = characterValueInput.getText().toString();
				// Empty input and values already selected are ignored. A value already listed in
				// the grid is selected without being added to the grid a second time. The input is
				// cleared in every case.
				if (!StringUtils.isEmpty(str)
						&& !adapter.getSelectData().contains(str)) {
					adapter.getSelectData().add(str);
					if (!adapter.getData().contains(str)) {
						adapter.getData().add(str);
					}
					adapter.notifyDataSetChanged();
					characterValueGrid.smoothScrollToPosition(adapter
							.getCount() - 1);
				}
				characterValueInput.setText("");
			}
		});
		// 确定保存修改
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This replaces MyDialog's own confirm handler, so a listener set with
				// setOnConfirmListener is not called. The dialog is dismissed before the joined
				// values are handed on.
				dismiss();
				if (onModifyConfirmListener != null) {
					onModifyConfirmListener.onModifyConfirm(format(itemValues));
				}
			}
		});
	}

	// 数据转换为String数据
	private Map<String, String> format(Map<String, List<String>> itemValues) {
		Map<String, String> values = new HashMap<String, String>();
		for (String key : itemValues.keySet()) {
			List<String> strs = itemValues.get(key);
			StringBuilder sb = new StringBuilder();
			for (String str : strs) {
				// Each value is prefixed with a comma and the first character is dropped
				// afterwards: [a, b] gives ",a,b" and then "a,b", and an empty list gives "".
				sb.append(",").append(str);
			}
			values.put(key, sb.length() > 0 ? sb.substring(1) : "");
		}
		return values;
	}

	/**
	 * An index out of range is ignored, and the characteristic already on screen stays shown; this
	 * is what stops the left and right buttons at the ends of the list.
	 */
	private void showItem(int index) {
		if (index >= 0 && index < characterItems.size()) {
			this.curIndex = index;
			String showCharacterItem = characterItems.get(index);
			characterName.setText(showCharacterItem);
			List<String> newStr = itemValues.get(showCharacterItem);
			// When defaults exist, the grid shows a copy of the chosen values followed by each
			// default not yet chosen. For example, chosen [x] and defaults [y, x] give [x, y].
			// With no defaults, the chosen list itself is shown.
			if (normalcharacterItems.get(showCharacterItem) != null
					&& normalcharacterItems.get(showCharacterItem).size() > 0) {
				newStr = new ArrayList<String>(
						itemValues.get(showCharacterItem));
				for (String str : normalcharacterItems.get(showCharacterItem)) {
					if (!newStr.contains(str)) {
						newStr.add(str);
					}
				}
			}
			if (adapter == null) {
				adapter = new CharacterValueGridAdapter(context, newStr,
						itemValues.get(showCharacterItem));
				characterValueGrid.setAdapter(adapter);
			} else {
				adapter.setData(newStr);
				adapter.setSelectData(itemValues.get(showCharacterItem));
				adapter.notifyDataSetChanged();
			}
			// The first item disables left and the last disables right. With a single item only
			// left is disabled, and a right click is then dropped by the range check.
			if (this.curIndex == 0) {
				switchLeft.setEnabled(false);
				switchRight.setEnabled(true);
			} else {
				if (this.curIndex == characterItems.size() - 1) {
					switchRight.setEnabled(false);
					switchLeft.setEnabled(true);
				} else {
					switchLeft.setEnabled(true);
					switchRight.setEnabled(true);
				}
			}
		}
	}

	private void initData() {
		this.characterItems = new ArrayList<String>();
		// Characteristic names come from the business info of the app's current user: up to four,
		// in a fixed order, with empty ones skipped.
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
		switchLeft = findViewById(R.id.modify_character_value_switch_left);
		switchRight = findViewById(R.id.modify_character_value_switch_right);
		characterName = (TextView) findViewById(R.id.modify_character_value_title);
		characterValueGrid = (GridView) findViewById(R.id.modify_character_value_grid);

		characterValueInput = (EditText) findViewById(R.id.modify_character_value_input);
		characterValueAdd = findViewById(R.id.modify_character_value_add);
	}

	public void setOnModifyConfirmListener(
			OnModifyConfirmListener onModifyConfirmListener) {
		this.onModifyConfirmListener = onModifyConfirmListener;
	}
}
