/*
 * Collects a reason for an operation: an optional choice from a slide-down list of preset reasons,
 * plus free-text remarks and an optional print flag. initValues resets the dialog for each use and
 * decides whether the list is offered. Tapping the reason text toggles the animated list, and
 * picking an item stores a numeric type and shows its text. Confirm validates according to the
 * mode and hands the type, reason text, remarks and print flag to the submit listener. The adapter
 * reads the reasons field directly, so rows reflect whatever array the field holds when the list
 * redraws.
 */
package com.zaldatra.manage.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldatra.manage.R;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;

public class ReasonOperationDialog extends MyDialog {

	public OnSubmitListener getOnSubmitListener() {
		return onSubmitListener;
	}

	public void setOnSubmitListener(OnSubmitListener onSubmitListener) {
		this.onSubmitListener = onSubmitListener;
	}

	private OnSubmitListener onSubmitListener;
	private TextView title_tv, reason_tv;
	private LinearLayout reasonselect_lay;
	private EditText other_et;
	private CheckBox print_chBoox;
	private String[] reasons;
	private ListView reason_list;
	private MyAdapter adapter;
	private Animation animation_show, animation_hidden;
	private String reason_select_tip;
	/**
	 * Chooses the validation rule on confirm: with the list, either a picked reason or remarks is
	 * enough; without it, remarks are required.
	 */
	private boolean isShowSelectList;
	/**
	 * Holds -1 when the list is hidden, 0 when nothing has been picked yet, position + 1 for a
	 * pick, and 99 for the last entry.
	 */
	private int selectType;

	public ReasonOperationDialog(Context context) {
		super(context, LayoutInflater.from(context).inflate(R.layout.reason_operation_layout, null), "");
		hiddenTitle();
		setCanceledOnTouchOutside(false);
		confirm.setOnClickListener(confirmListener);
		initViewList();
	}

	/**
	 * Call before each show: it clears the remarks, unchecks printing and restores the hint.
	 * reasons is replaced only when the list is shown, so with isShowSelectList false the previous
	 * array stays in place.
	 */
	public void initValues( String title,  String[] reasons,
			String reason_select_tip, boolean needPrinter, boolean isShowSelectList) {
		title_tv.setText(title);
		this.reason_select_tip = reason_select_tip;
		reason_tv.setText(reason_select_tip);
		reason_tv.setTextColor(getContext().getResources().getColor(R.color.black_gray));
		this.isShowSelectList = isShowSelectList;
		if (this.isShowSelectList) {
			this.reasons = reasons;
			// Notifying after swapping the array makes the adapter rebuild its rows from the new
			// field value.
			adapter.notifyDataSetChanged();
			reasonselect_lay.setVisibility(View.VISIBLE);
			reason_list.setVisibility(View.GONE);
			this.selectType=0;
		} else{
			reasonselect_lay.setVisibility(View.GONE);
			reason_list.setVisibility(View.GONE);
			this.selectType=-1;
		}
		other_et.setHint(R.string.reason_enter_remarks_tip);
		other_et.setCursorVisible(false);
		other_et.setText("");
		print_chBoox.setChecked(false);
		print_chBoox.setVisibility(needPrinter ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * 初始化原因
	 */
	public void initReason(int selectType,String other){
		this.selectType=selectType;
		// Maps the stored type back to an array index, so type 0 or -1 gives a negative index and
		// leaves the text untouched. With four reasons, type 99 shows reasons[3] and type 2 shows
		// reasons[1].
		int index=getSelectIdex();
		if(reasons!=null&&index<reasons.length&&index>=0){
			reason_tv.setText(reasons[index]);
		}
		other_et.setText(other);
	}

	public String[] getReasons() {
		return reasons;
	}

	/**
	 * Leaves selectType as it is, so a stored type is then read against the new array's length.
	 */
	public void setReasons(String[] reasons) {
		this.reasons = reasons;
	}

	private View.OnClickListener reasonEtOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Toggles the list, playing the expand animation when opening it and the collapse
			// animation when closing it.
			if (reason_list.getVisibility() == View.VISIBLE) {
				reason_list.startAnimation(animation_hidden);
				reason_list.setVisibility(View.GONE);
			} else {
				reason_list.startAnimation(animation_show);
				reason_list.setVisibility(View.VISIBLE);
			}
		}
	};

	private void initViewList() {
		title_tv = (TextView) findViewById(R.id.reason_operation_title_tv);
		reasonselect_lay = (LinearLayout) findViewById(R.id.reason_operation_select_reason_lay);
		reason_tv = (TextView) findViewById(R.id.reason_operation_select_reason_tv);
		reason_tv.setOnClickListener(reasonEtOnClickListener);
		other_et = (EditText) findViewById(R.id.reason_operation_other_et);
		other_et.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The hint is dropped and the cursor shown on the first tap; initValues restores
				// both for the next use.
				other_et.setHint("");
				other_et.setCursorVisible(true);
			}
		});
		print_chBoox = (CheckBox) findViewById(R.id.reason_operation_print_chbox);

		reason_list = (ListView) findViewById(R.id.reason_operation_listview);
		reason_list.setOnItemClickListener(resonLsitOnItemClickListener);

		// An empty array before initValues keeps getCount at 0, so the adapter can be attached
		// straight away.
		reasons = new String[0];
		adapter = new MyAdapter(getContext());
		reason_list.setAdapter(adapter);
		animation_show = AnimationUtils.loadAnimation(getContext(), R.anim.vertical_expand_show);
		animation_hidden = AnimationUtils.loadAnimation(getContext(), R.anim.vertical_collapse_hidden);
	}

	private AdapterView.OnItemClickListener resonLsitOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// With three reasons, position 0 stores type 1, position 1 stores type 2, and position
			// 2, the last one, stores 99.
			setSelectType(position);
			reason_tv.setText(String.valueOf(reasons[position]));
			reason_list.startAnimation(animation_hidden);
			reason_list.setVisibility(View.GONE);
			// Restores the normal colour in case an earlier failed confirm turned the text red.
			reason_tv.setTextColor(getContext().getResources().getColor(R.color.black_gray));
		}

	};
	
	// the last reason maps to type 99, the others to position + 1
	private int getSelectIdex(){
		return ((selectType==99) ? reasons.length-1 : selectType-1);
	}

	/**
	 * Inverse of getSelectIdex; with a single reason, position 0 is also the last one and becomes
	 * 99.
	 */
	public void setSelectType(int position) {
		if(position==reasons.length-1){
			selectType=99;
		}else{
			selectType=position+1;
		}
	}

	private View.OnClickListener confirmListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String reasonStr = reason_tv.getText().toString();
			String otherStr = other_et.getText().toString();
			if (isShowSelectList) {
				// Fails only when no real reason is picked (text empty or still the tip) and the
				// remarks are empty too. The reason text then turns red and nothing is submitted.
				if ((StringUtils.isEmpty(reasonStr) || reasonStr.equals(reason_select_tip)) && StringUtils.isEmpty(otherStr)) {
					if (isShowSelectList)
						reason_tv.setTextColor(getContext().getResources().getColor(R.color.red_deep));
				} else {
					if (onSubmitListener != null)
						onSubmitListener.OnSubmit(selectType,reasonStr, otherStr, print_chBoox.isChecked());
				}
			} else {
				// Without the list the remarks are mandatory. reasonStr is still sent as whatever
				// reason_tv shows, and selectType is normally -1 from initValues.
				if (StringUtils.isEmpty(otherStr))
					UIHelper.ToastMessageCenter(context, context.getString(R.string.reason_other_null_tip));
				else {
					if (onSubmitListener != null)
						onSubmitListener.OnSubmit(selectType,reasonStr, otherStr, print_chBoox.isChecked());
				}
			}
		}
	};

	class MyAdapter extends BaseAdapter {
		private Context context;

		public MyAdapter(Context filterContext) {
			this.context = filterContext;
		}

		@Override
		public int getCount() {
			return reasons.length;
		}

		@Override
		public Object getItem(int arg0) {
			return reasons[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0, so rows are identified only by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// Reuses recycled rows; the row layout's root must be a TextView for the cast below.
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(R.layout.reason_operation_list_item, null);
			TextView tv = (TextView) convertView;
			tv.setText(String.valueOf(reasons[position]));

			return convertView;
		}
	}

	public interface OnSubmitListener {
		public void OnSubmit(int selectType,String reason, String other, boolean isChecked);
	}

}
