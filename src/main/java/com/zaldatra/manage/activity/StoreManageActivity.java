/*
 * Shows the stores from ac.getUserinfo().getStoreList() in a list. The back button closes the
 * screen. The add button opens the add-store screen through UIHelper, and so does a tap on any
 * row. The adapter is built once, when the views are set up. After that, every return to the
 * screen only tells it to redraw.
 */
package com.zaldatra.manage.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldatra.manage.R;
import com.zaldatra.manage.adapter.StoreListAdapter;
import com.zaldatra.manage.util.UIHelper;

public class StoreManageActivity extends BaseActivity {

	private View back;
	private TextView title;
	private ListView storeList;
	private Button addStore;

	private StoreListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_manage_view);
		
		initView();
	}
	
	private void initView(){
		back = this.findViewById(R.id.common_title_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StoreManageActivity.this.finish();
			}
		});
		
		this.title = (TextView) this.findViewById(R.id.common_title_name);
		this.title.setText("店铺管理");
		
		this.storeList = (ListView) this.findViewById(R.id.store_manage_list);
		this.addStore = (Button) this.findViewById(R.id.store_manage_add_store);
		
		// The adapter is handed the list from getStoreList(). onResume redraws this same adapter
		// and never builds a new one.
		adapter = new StoreListAdapter(ac.getUserinfo().getStoreList(),this);
		
		this.storeList.setAdapter(adapter);
		
		this.addStore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UIHelper.startAddStoreActivity(StoreManageActivity.this);
			}
		});
		
		this.storeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row taps ignore position and id and open the same add-store screen as the add
				// button.
				UIHelper.startAddStoreActivity(StoreManageActivity.this);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the list each time the activity comes back to the front, including after the
		// add-store screen closes.
		adapter.notifyDataSetChanged();
	}
}
