/*
 * Screen for managing areas and the seats in each: the category list drives the seat list for the
 * selected category. On create it loads all areas, selects the first and loads that area's seats.
 * Each DataUtil call gets its own Handler, whose handleMessage reads a ResultInfoBean from
 * msg.obj, dismisses the shared loading dialog, and on success parses the JSON value with Gson
 * before refreshing an adapter. One chooser dialog and one edit dialog are reused, with their
 * items and listeners replaced before every show. Seat edits happen in another activity, and
 * onActivityResult reloads the seats when it returns.
 */
package com.zaldatra.manage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.adapter.SeatCategoryListAdapter;
import com.zaldatra.manage.adapter.SeatListAdapter;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.bean.SeatCategoryBean;
import com.zaldatra.manage.bean.SeatInfoBean;
import com.zaldatra.manage.dialog.ListItemChooseDialog;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.dialog.MyDialog;
import com.zaldatra.manage.dialog.SeatCategoryEditDialog;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 营业位设置列表
 */
public class SeatCategoryActivity extends BaseActivity{
	
	private TextView title_tv; //title
	private LinearLayout back_btn ; //返回按钮
	
	private FrameLayout addSeatCategoryBtn;
	private FrameLayout addSeatBtn;
	
	private ListView categoryListView;
	private ListView seatListView;
	
	private SeatCategoryListAdapter categoryListAdapter;
	private SeatListAdapter seatListAdapter;
	
	/**
	 * Replaced by the parsed list once areas load and handed to the adapter with setData; later
	 * add and remove calls change this list in place, then call notifyDataSetChanged.
	 */
	private List<SeatCategoryBean> seatCategoryList;
	/**
	 * Replaced with each seat load, the same way as seatCategoryList.
	 */
	private List<SeatInfoBean> seatinfoList;
	
	/**
	 * Shared loading dialog for every request; each handler dismisses it only if it is still
	 * showing.
	 */
	private LoadingTipDialog dialog;
	/**
	 * Shared action menu; its items and click listener are set again before each show, so an old
	 * listener never stays attached.
	 */
	private ListItemChooseDialog itemChooseDialog;
	/**
	 * Used for both adding and editing areas; setEditDialog and a new result listener are set
	 * before each show.
	 */
	private SeatCategoryEditDialog seatCategoryEditDialog;
	
	private AppContext ac;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seat_category_list_view);
		ac = (AppContext)getApplication();
		dialog = new LoadingTipDialog(this, "");
		itemChooseDialog = new ListItemChooseDialog(this, new ArrayList<String>(), "操作");
		seatCategoryEditDialog = new SeatCategoryEditDialog(this, new SeatCategoryBean());
		// initView must run first, because the listeners and the first load use the lists and
		// adapters it creates.
		initView();
		initListener();
		initCategoryDate();
	}
	
	private void initView(){
		title_tv = (TextView) findViewById(R.id.common_title_name);
		title_tv.setText(getString(R.string.seat_settting_title));
		back_btn = (LinearLayout) findViewById(R.id.common_title_back);
		addSeatCategoryBtn = (FrameLayout) findViewById(R.id.add_category);
		addSeatBtn = (FrameLayout) findViewById(R.id.add_seat);
		
		categoryListView = (ListView) this.findViewById(R.id.category_list);
		seatListView = (ListView) this.findViewById(R.id.seat_list);
		

		seatCategoryList = new ArrayList<SeatCategoryBean>();
		seatinfoList = new ArrayList<SeatInfoBean>();
		categoryListAdapter = new SeatCategoryListAdapter(ac, seatCategoryList);
		categoryListView.setAdapter(categoryListAdapter);
		
		seatListAdapter = new SeatListAdapter(ac, seatinfoList);
		seatListView.setAdapter(seatListAdapter);
	}
	
	private void initListener(){
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SeatCategoryActivity.this.onBackPressed();
			}
		});
		
		addSeatCategoryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a selected area, offer add, edit or delete on it; with none selected, go
				// straight to adding.
				final SeatCategoryBean seatCategory = categoryListAdapter.getSelectedItem();
				if(seatCategory != null){
					List<String> items = new ArrayList<String>();
					items.add("新增");
					items.add("修改");
					items.add("删除");
					itemChooseDialog.setListData(items);
					itemChooseDialog.setOnDialogItemClickListener(new ListItemChooseDialog.OnDialogItemClickListener() {
						@Override
						public void onItemClick(Object obj, int position) {
							// Actions are matched by label text, so these strings must match the
							// labels added above.
							String str = obj.toString();
							if(str.equals("新增")){
								newArea();
							}
							else if(str.equals("修改")){
								updateArea(seatCategory);
							}
							else if(str.equals("删除")){
								delArea(seatCategory);
							}
							
							if(itemChooseDialog.isShowing()){
								itemChooseDialog.dismiss();
							}
						}
					});
					itemChooseDialog.show();
				}
				else{
					newArea();
				}
			}
		});
		
		addSeatBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A seat needs an area, so with no areas the user is sent to create one instead.
				if(null == seatCategoryList || seatCategoryList.size() == 0){
					UIHelper.ToastMessageCenter(ac, "没有区域，请先添加区域");
					newArea();
					return ;
				}
				// A null seat opens the edit page for a new seat in the selected area.
				UIHelper.startSeatEditActivity(SeatCategoryActivity.this, null, categoryListAdapter.getSelectedIndex());
			}
		});
		
		categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Ignores positions past the end of the list before selecting and loading that
				// area's seats.
				if(seatCategoryList != null && seatCategoryList.size() > position){
					categoryListAdapter.setSelected(position);
					categoryListAdapter.notifyDataSetChanged();
					updateSeatList(seatCategoryList.get(position).getId());
				}
			}
		});
		
		seatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if(seatinfoList.size() > position){
					seatListAdapter.setSelected(position);
					seatListAdapter.notifyDataSetChanged();
					final List<String> items = new ArrayList<String>();
					items.add("修改");
					items.add("删除");
					
					// Captured as final so the menu acts on the tapped seat; the inner listener's
					// own position parameter hides the outer one.
					final SeatInfoBean seatinfo = seatinfoList.get(position);
					itemChooseDialog.setListData(items);
					itemChooseDialog.setOnDialogItemClickListener(new ListItemChooseDialog.OnDialogItemClickListener() {
						@Override
						public void onItemClick(Object obj, int position) {
							String str = obj.toString();
							if(str.equals("修改")){
								// The selected area index is passed so the edit page knows which
								// area the seat belongs to.
								UIHelper.startSeatEditActivity(SeatCategoryActivity.this, seatinfo, categoryListAdapter.getSelectedIndex());
							}
							else if(str.equals("删除")){
								delSeat(seatinfo);
							}
							
							if(itemChooseDialog.isShowing()){
								itemChooseDialog.dismiss();
							}
						}
					});
					itemChooseDialog.show();
				}
			}
		});
	}
	

	
	/**
	 * Loads all areas and, when there is at least one, selects the first and loads its seats. An
	 * empty result leaves the seat list as it was.
	 */
	private void initCategoryDate(){
		dialog.setContentText("数据加载中...");
		dialog.show();
		// A no-argument Handler runs handleMessage on the thread that created it, here the UI
		// thread, so the views can be updated directly.
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if(result.isSuccess()){
					Gson gson = new Gson();
					seatCategoryList = gson.fromJson(result.getValue(), new TypeToken<List<SeatCategoryBean>>(){}.getType());
					categoryListAdapter.setData(seatCategoryList);
					if(seatCategoryList.size() > 0){
						categoryListAdapter.setSelected(0);
						// Starts a second request for the first area's seats; the loading dialog
						// is shown again for it.
						updateSeatList(seatCategoryList.get(0).getId());
					}
					categoryListAdapter.notifyDataSetChanged();
				}
				else{
					UIHelper.ToastMessageCenter(ac, result.getMessage());
				}
			}
		};
		
		DataUtil.getAllArea(ac, handler);
	}
	
	/**
	 * Loads the seats of the given area id and replaces the seat list shown.
	 */
	private void updateSeatList(int categoryId){
		dialog.setContentText("数据加载中...");
		dialog.show();
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if(result.isSuccess()){
					Gson gson = new Gson();
					seatinfoList = gson.fromJson(result.getValue(), new TypeToken<List<SeatInfoBean>>(){}.getType());
					// Clears the seat highlight so no row from the previous area stays selected.
					seatListAdapter.setSelected(-1);
					seatListAdapter.setData(seatinfoList);
					seatListAdapter.notifyDataSetChanged();
				}
				else{
					UIHelper.ToastMessageCenter(ac, result.getMessage());
				}
			}
		};
		
		DataUtil.getSeatByCategoryId(ac, handler, categoryId);
	}
	
	/**
	 * Asks for confirmation, then deletes the seat on the server and removes it from the list only
	 * after success.
	 */
	private void delSeat(final SeatInfoBean seatinfo){
		final MyDialog myDialog = new MyDialog(this, "确定删除该营业位？");
		myDialog.showButtonView();
		myDialog.setOnConfirmListener(new MyDialog.OnConfirmListener() {
			@Override
			public void onConfirm(View contentView) {
				if(myDialog.isShowing()){
					myDialog.dismiss();
				}
				dialog.setContentText("营业位删除中...");
				dialog.show();
				Handler handler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						if(dialog.isShowing()){
							dialog.dismiss();
						}
						ResultInfoBean result = (ResultInfoBean) msg.obj;
						if(result.isSuccess()){
							UIHelper.ToastMessageCenter(SeatCategoryActivity.this, "营业位删除成功");
							// Removes this bean from the current seat list, then redraws.
							seatinfoList.remove(seatinfo);
							seatListAdapter.notifyDataSetChanged();
						}
						else{
							UIHelper.ToastMessageCenter(ac, result.getMessage());
						}
					}
				};
				DataUtil.delSeat(ac, handler, seatinfo.getId());
			}
		});
		myDialog.show();
	}
	
	/**
	 * Asks for confirmation, then deletes the area. On success another area is selected, or the
	 * seat list is emptied.
	 */
	private void delArea(final SeatCategoryBean seatCategory){
		final MyDialog myDialog = new MyDialog(this, "确定删除该区域？");
		myDialog.showButtonView();
		myDialog.setOnConfirmListener(new MyDialog.OnConfirmListener() {
			@Override
			public void onConfirm(View contentView) {
				if(myDialog.isShowing()){
					myDialog.dismiss();
				}
				dialog.setContentText("区域删除中...");
				dialog.show();
				Handler handler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						if(dialog.isShowing()){
							dialog.dismiss();
						}
						ResultInfoBean resultInfo = (ResultInfoBean) msg.obj;
						// Success also needs the returned value to be "1"; any other value is
						// treated as failure and shows the message.
						if(resultInfo.isSuccess() && resultInfo.getValue().equals("1")){
							UIHelper.ToastMessageCenter(SeatCategoryActivity.this, "区域删除成功");
							seatCategoryList.remove(seatCategory);
							categoryListAdapter.notifyDataSetChanged();
							// For example, if one of three areas is deleted, the first of the two
							// left is selected and its seats load. If none are left, selection
							// goes to -1 and the seat list is cleared.
							if(seatCategoryList.size() > 0){
								categoryListAdapter.setSelected(0);
								updateSeatList(seatCategoryList.get(0).getId());
							}else{
								categoryListAdapter.setSelected(-1);
								seatinfoList.clear();
								seatListAdapter.notifyDataSetChanged();
							}
						}
						else{
							UIHelper.ToastMessageCenter(ac, resultInfo.getMessage());
						}
					}
				};
				
				DataUtil.delArea(ac, handler, seatCategory.getId());
			}
		});
		myDialog.show();
	}
	
	/**
	 * Opens the edit dialog on an existing area and sends the edited copy to the server.
	 */
	private void updateArea(final SeatCategoryBean seatCategory){
		seatCategoryEditDialog.setEditDialog(0, seatCategory);
		
		seatCategoryEditDialog.setOnEditResultListener(new SeatCategoryEditDialog.OnEditResultListener() {
			@Override
			public void onEdit(final SeatCategoryBean editedCategory) {
				if(seatCategoryEditDialog.isShowing()){
					seatCategoryEditDialog.dismiss();
				}
				dialog.setContentText("区域修改中...");
				dialog.show();
				Handler handler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						if(dialog.isShowing()){
							dialog.dismiss();
						}
						ResultInfoBean result = (ResultInfoBean) msg.obj;
						if(result.isSuccess()){
							UIHelper.ToastMessageCenter(SeatCategoryActivity.this, "区域修改成功");
							// Only name and order are copied into the bean already in the list, so
							// the list keeps the same object and the adapter just redraws.
							seatCategory.setName(editedCategory.getName());
							seatCategory.setOrder(editedCategory.getOrder());
							categoryListAdapter.notifyDataSetChanged();
						}
						else{
							UIHelper.ToastMessageCenter(ac, result.getMessage());
						}
					}
				};
				DataUtil.updateArea(ac, handler, new Gson().toJson(editedCategory));
			}
		});
		seatCategoryEditDialog.show();
	}
	/**
	 * Opens the edit dialog on a new area and adds the area returned by the server to the list.
	 */
	private void newArea(){
		SeatCategoryBean seatCategory = new SeatCategoryBean();
		if(null != seatCategoryList){
			// The default order puts the new area last: with 3 areas it gets order 4.
			seatCategory.setOrder(seatCategoryList.size() + 1);
		}
		seatCategoryEditDialog.setEditDialog(0, seatCategory);
		
		seatCategoryEditDialog.setOnEditResultListener(new SeatCategoryEditDialog.OnEditResultListener() {
			@Override
			public void onEdit(SeatCategoryBean seatCategory) {
				if(seatCategoryEditDialog.isShowing()){
					seatCategoryEditDialog.dismiss();
				}
				dialog.setContentText("区域新增中...");
				dialog.show();
				Handler handler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						if(dialog.isShowing()){
							dialog.dismiss();
						}
						ResultInfoBean result = (ResultInfoBean) msg.obj;
						if(result.isSuccess()){
							UIHelper.ToastMessageCenter(SeatCategoryActivity.this, "区域新增成功");
							// The bean parsed from the server response is added to the list, not
							// the one sent.
							SeatCategoryBean seatCategory = new Gson().fromJson(result.getValue(), SeatCategoryBean.class);
							seatCategoryList.add(seatCategory);
							categoryListAdapter.notifyDataSetChanged();
						}
						else{
							UIHelper.ToastMessageCenter(ac, result.getMessage());
						}
					}
				};
				DataUtil.newArea(ac, handler, new Gson().toJson(seatCategory));
			}
		});
		seatCategoryEditDialog.show();
	}
	/**
	 * Only a RESULT_OK return from the seat edit page triggers a reload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			// 从营业位编辑页返回
			if(requestCode == UIHelper.REQUEST_SEAT_EDIT){
				// Reloads the selected area's seats. If nothing is selected, selects the first
				// area, and if there are no areas, reloads the whole area list.
				if(null != categoryListAdapter.getSelectedItem()){
					updateSeatList(categoryListAdapter.getSelectedItem().getId());
				}
				else {
					if(seatCategoryList != null && seatCategoryList.size() > 0){
						categoryListAdapter.setSelected(0);
						updateSeatList(categoryListAdapter.getSelectedItem().getId());
					}
					else{
						initCategoryDate();
					}
				}
			}
		}
	}
}
