/*
 * Button-less list picker. Tapping a row dismisses the dialog and reports the item and its
 * position to the listener. The data sits in a raw List shared with FilterDialogListAdapter. Each
 * show overload replaces the title and data, rebuilds the ListView and adapter through initView,
 * and then shows the dialog.
 */
package com.zaldatra.manage.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zaldatra.manage.R;
import com.zaldatra.manage.adapter.FilterDialogListAdapter;

import java.util.Arrays;
import java.util.List;

public class ListItemChooseDialog extends MyDialog {
	private ListView dialog_list;
	private List listData;
	private OnDialogItemClickListener clickListener;
	
	private FilterDialogListAdapter adapter;

	public <T> ListItemChooseDialog(Context context, List<T> listData,
			String title) {
		super(context, "", title);
		this.listData = listData;
		hiddenButtonView();
		initView();
	}

	public ListItemChooseDialog(Context context, String[] listData,
			String title) {
		this(context, Arrays.asList(listData), title);
	}

	/**
	 * Here listData stays null until show or setListData supplies a list.
	 */
	public ListItemChooseDialog(Context context, String title) {
		super(context, "", title);
		hiddenButtonView();
		initView();
	}

	public <T> void show(List<T> listData, String title,
			OnDialogItemClickListener clickListener) {
		setTitle(title);
		this.listData = listData;
		this.clickListener = clickListener;
		// initView builds a fresh ListView and adapter from the new listData and sets it as the
		// content. Layout params applied to the old ListView are therefore lost.
		initView();
		adapter.setData(listData);
		adapter.notifyDataSetChanged();
		show();
	}

	public <T> void show(List<T> listData, String title) {
		setTitle(title);
		this.listData = listData;
		initView();
		adapter.setData(listData);
		adapter.notifyDataSetChanged();
		show();
	}

	private void initView() {
		setCanceledOnTouchOutside(true);
		dialog_list = (ListView) LayoutInflater.from(getContext()).inflate(
				R.layout.filter_dialog_list_view, null);
		adapter = new FilterDialogListAdapter(getContext(),
				listData,
				R.layout.filter_dialog_list_item);
		dialog_list.setAdapter(adapter);
		dialog_list.setOnItemClickListener(onItemClickListener);
		// The ListView replaces the dialog's content.
		setContentView(dialog_list);
	}

	/**
	 * Affects only the ListView that exists now. A later show call builds a new one without these
	 * params.
	 */
	public void setContentListLayoutParams(RelativeLayout.LayoutParams lp) {
		dialog_list.setLayoutParams(lp);
	}

	public <T> void setListData(List<T> listData) {
		this.listData = listData;
		adapter.setData(listData);
		adapter.notifyDataSetChanged();
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			dismiss();
			if (clickListener != null) {
				// position indexes listData directly, which holds as long as the adapter shows
				// that same list in order.
				clickListener.onItemClick(listData.get(position), position);
			}
		}
	};

	public void setOnDialogItemClickListener(
			OnDialogItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * data is the raw element of listData at the tapped position.
	 */
	public static interface OnDialogItemClickListener {
		public void onItemClick(Object data, int position);
	}
}
