/*
 * Runs the main screen, which hosts five fragments switched by a bottom radio group and keeps the
 * signed-in user's current store selected. Each tab shows its own title-bar controls. onCreate
 * wires the views and listeners, starts the background service and registers a receiver for push
 * and local broadcasts, which routes list refreshes, order status changes, badge counts and daily
 * summaries to the fragments. Store selection goes through changeStore, which asks the server
 * first and, on success, saves the store, moves the push tag and reloads the visible data.
 * fragmentCurrent is shared by nearly every handler, so a tab must be chosen before any callback
 * reads it.
 */
package com.zaldatra.manage.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.DailySuggestBean;
import com.zaldatra.manage.bean.OrderCountInfoBean;
import com.zaldatra.manage.bean.OrderInfoBean;
import com.zaldatra.manage.bean.PushPrintInfoBean;
import com.zaldatra.manage.bean.ReservationInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.bean.StoreInfoBean;
import com.zaldatra.manage.bean.UserInfoBean;
import com.zaldatra.manage.dialog.ListItemChooseDialog;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.dialog.MyDialog;
import com.zaldatra.manage.fragment.CustomFragment;
import com.zaldatra.manage.fragment.MoreFragment;
import com.zaldatra.manage.fragment.OrderFragment;
import com.zaldatra.manage.fragment.ProductFragment;
import com.zaldatra.manage.fragment.ReportFormFragment;
import com.zaldatra.manage.fragmentImp.FragmentImp;
import com.zaldatra.manage.service.AppService;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.NotificationUtil;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;
import com.zaldatra.manage.util.UpdateManager;
import com.zaldatra.manage.widget.MyFloadArea;
import com.tencent.android.tpush.XGPushManager;

public class MainActivity extends BaseActivity {

    private TextView title;
    
    /**
     * Title-bar action controls. onMenuChecked makes visible only the ones that belong to the
     * chosen tab, and all four share one click listener that forwards to the current fragment.
     */
    private View titl_addCategory, titl_Search,
    		tit3_tel;
    private TextView tit2_right;
    /**
     * Parent container that the floating tab badges are placed into.
     */
    private FrameLayout footerLayout;
    /**
     * Its text holds the product state picked in the product dialog and is read back by
     * getProductStatusStr.
     */
    private TextView productOperate;
    private TextView orderOperate;
    private TextView customerOperate;

    private RadioGroup menuGroup;
    
    /**
     * These fragments come from the layout, and onMenuChecked shows exactly one of them at a time.
     */
    private OrderFragment orderFrag;
    private ProductFragment productFrag;
    private ReportFormFragment reportFormFrag;
    private MoreFragment settingFrag;
    private CustomFragment customFrag;

    /**
     * Badges drawn over the bottom tabs. Each stays null until its first update creates it.
     */
    private MyFloadArea bottomOrderNumber;
    private MyFloadArea bottomCustomerNew;
    private MyFloadArea bottomMoreStatus;
    
    /**
     * The fragment of the selected tab. It is compared by reference with the fragment fields to
     * decide where clicks and broadcasts go.
     */
    private FragmentImp fragmentCurrent;
    
    private MyBroadCastReceiver receiver;
    
    /**
     * Set to true by an order-count broadcast and cleared whenever a count response is handled. It
     * decides whether onResume and onLineStatusChange refresh the counts.
     */
    private boolean updateBottomCount = true;//更新底部的导航栏
    
    private Gson gson = new Gson();
    /**
     * Created once in onCreate and reused later to stop the same service.
     */
    private Intent service;//app service
    /**
     * Built in initView from the user's store list. It is null until then, which is why the title
     * click checks it.
     */
    private ListItemChooseDialog storeChooseDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initFragment hides every fragment before initView and initListener run, so no tab
        // content shows until a tab is chosen.
        setContentView(R.layout.main);
        initFragment();
        initView();
        initListener();
        
        if(service == null){
        	service = new Intent(this,AppService.class);
        }
        startService(service);
        
        // Registered here and unregistered in onDestroy. Because back only moves the task to the
        // background, the receiver stays active while the app is hidden.
        receiver = new MyBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaldatra.manage.push.update.viporder.list.action");
        filter.addAction("com.zaldatra.manage.push.update.outsell.list.action");
        filter.addAction("com.zaldatra.manage.push.reservation.update.action");
        filter.addAction("com.zaldatra.manage.local.order.info.update.action");
        filter.addAction("com.zaldatra.manage.push.print.update.status.action");
        filter.addAction("com.zaldatra.manage.push.order.update.count.action");
        filter.addAction("com.zaldatra.manage.customer.new.online.customer.action");
        filter.addAction("com.zaldatra.manage.push.new.daily.suggest.action");
        filter.addAction("com.zaldatra.manage.push.store.account.status.action");
        filter.addAction("com.zaldatra.manage.push.exit.application.action");
        this.registerReceiver(receiver, filter );
        
        ((RadioButton)menuGroup.findViewById(R.id.bottom_menu_item_1)).setChecked(true);
        
        // Hides the tabs the user has no authority to view.
        updateUserView();
    }

    @Override
    protected void onLineStatusChange(boolean isOnline) {
    	//更新当前界面的数据
    		fragmentCurrent.loadData(isOnline);
    		if(ac.isOnline()){
    			if(isUpdateBottomCount())
    				updateOrderNumber();
    			//检测是否有更新
    	        UpdateManager.getUpdateManager().checkAppUpdate(this, false);
    			updateStoreDailySuggest();
    		}
    }

    private void initListener() {
    	title.setOnTouchListener(touchListener);
    	//标题增加、搜索功能
    	View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragmentCurrent.onTitleRightClick();
			}
		};
		
		titl_Search.setOnClickListener( onClickListener );
		titl_addCategory.setOnClickListener( onClickListener );
		tit2_right.setOnClickListener( onClickListener );
		tit3_tel.setOnClickListener( onClickListener );
		
		productOperate.setOnTouchListener( touchListener );
		orderOperate.setOnTouchListener( touchListener );
		
		// Status clicks are forwarded only while the order tab is the one shown.
		orderOperate.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fragmentCurrent == orderFrag){
					orderFrag.statusOnClick((TextView) v);
				}
			}
		});
		
		customerOperate.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fragmentCurrent == customFrag){
					customFrag.settingOnClick((TextView) v);
					v.performClick();
				}
			}
		});
		
		//商品切换，修改TextView的文字
		productOperate.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picking an item writes it into productOperate before productFrag is told to
				// refresh, so getProductStatusStr already returns the new state.
				final ListItemChooseDialog listDialog = new ListItemChooseDialog ( MainActivity.this, getResources().getStringArray(R.array.product_states), getString(R.string.product_choose_title));
				listDialog.setCanceledOnTouchOutside(true);
				
				listDialog.show();
				listDialog.setOnDialogItemClickListener(new ListItemChooseDialog.OnDialogItemClickListener() {
					
					@Override
					public void onItemClick(Object item, int which) {
						productOperate.setText( item.toString() );
						productFrag.updateShowProductInfo();
					}
				});
			}
		});
		
		//店铺选择
		title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(storeChooseDialog != null){
					storeChooseDialog.show();
				}
			}
		});
		//bottom menu 切换
		menuGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
				onMenuChecked(radioGroup, checkId);
			}
		});
	}

    /**
     * Every child of the group is cast to RadioButton, so the group must hold only radio buttons.
     * The checked button turns red and all others gray; then all fragments and title controls are
     * hidden before the chosen tab's own ones are shown.
     */
    private void onMenuChecked(RadioGroup radioGroup, int checkId){
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
			if (rb.getId() == checkId){
				rb.setTextColor( getResources().getColor(R.color.red_light));
			}else{
				rb.setTextColor( getResources().getColor(R.color.gray_dark));
			}
		}
		// 显示切换的fragement
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		hiddenAllFragMent(fragmentTransaction);
		titl_Search.setVisibility(View.GONE);
		titl_addCategory.setVisibility(View.GONE);
		productOperate.setVisibility(View.GONE);
		orderOperate.setVisibility(View.GONE);
		customerOperate.setVisibility(View.GONE);
		tit2_right.setVisibility(View.GONE);
		tit3_tel.setVisibility(View.GONE);
		switch (checkId) {
		case R.id.bottom_menu_item_1:
			fragmentCurrent = orderFrag;
			orderOperate.setVisibility(View.VISIBLE);
			titl_Search.setVisibility(View.VISIBLE);
			break;
		case R.id.bottom_menu_item_5:
			fragmentCurrent = customFrag;
			customerOperate.setVisibility(View.VISIBLE);
			tit2_right.setVisibility(View.VISIBLE);
			break;
		case R.id.bottom_menu_item_3:
			fragmentCurrent = reportFormFrag;
			break;
		case R.id.bottom_menu_item_2:
			fragmentCurrent = productFrag;
			productOperate.setVisibility(View.VISIBLE);
			titl_addCategory.setVisibility(View.VISIBLE);
			break;
		case R.id.bottom_menu_item_4:
			fragmentCurrent = settingFrag;
			tit3_tel.setVisibility(View.VISIBLE);
			// Opening the More tab clears its badge.
			if(bottomMoreStatus != null && bottomMoreStatus.getVisibility() == View.VISIBLE){
				bottomMoreStatus.setVisibility(View.GONE);
			}
			break;
		}
		// The animations must be set before show() for them to apply to this transaction.
		fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_enter, R.anim.fragment_slide_exit);
		fragmentTransaction.show((Fragment) fragmentCurrent);
		fragmentTransaction.commit();
		// With no store selected, the user is prompted instead of loading. Otherwise the data
		// loads only when online.
		if(ac.getUserinfo().getStoreInfo() == null){
			checkStore();
		}else{
			if(ac.isOnline())
			fragmentCurrent.loadData(false );
		}
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// With stores available but none selected, a single store is picked automatically and
		// several open the chooser. For example, a list of one store leads to
		// changeStore(list[0]).
		if(ac.getUserinfo().getStoreInfo() == null && ac.getUserinfo().getStoreList().size() > 0){
			if(ac.getUserinfo().getStoreList().size() == 1){
				changeStore(ac.getUserinfo().getStoreList().get(0));
			}else{
				storeChooseDialog.setListData(ac.getUserinfo().getStoreList());
				storeChooseDialog.show();
			}
		}
		if(ac.isOnline() && isUpdateBottomCount())
			updateOrderNumber();
	}

	private void checkStore(){
		// A null or empty store list leads to a dialog that cannot be dismissed by an outside
		// touch and whose button opens the add-store screen. Otherwise one store is picked
		// automatically and several open the chooser, unless it is already showing.
		if( !(ac.getUserinfo().getStoreList() != null && ac.getUserinfo().getStoreList().size() != 0) ){
			final MyDialog dialog = new MyDialog(this,R.string.add_store_tip,"");
			dialog.hiddenTitle();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnConfirmListener(getString(R.string.add_store_btn), new MyDialog.OnConfirmListener() {
				
				@Override
				public void onConfirm(View contentView) {
					UIHelper.startAddStoreActivity(MainActivity.this);
				}
			});
			dialog.show();
		}else{
			if(ac.getUserinfo().getStoreList().size() == 1){
				changeStore(ac.getUserinfo().getStoreList().get(0));
			}else{
				storeChooseDialog.setListData(ac.getUserinfo().getStoreList());
				if(!storeChooseDialog.isShowing()){
					storeChooseDialog.show();
				}
			}
		}
	}
	
    @Override     
    public void onBackPressed() {     
        // Moves the app to the background instead of finishing, so the activity, receiver and
        // service keep running.
        moveTaskToBack(false);     
    } 
    
	/**
	 * The Handler is created on the main thread and receives the ResultInfoBean produced by
	 * DataUtil.setStore. The loading dialog is closed whatever the outcome.
	 */
	private void changeStore(final StoreInfoBean storeInfo){
		final LoadingTipDialog dialog = new LoadingTipDialog(this,getString(R.string.store_choosing));
		dialog.show();
		Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				ResultInfoBean resultInfo = (ResultInfoBean)msg.obj;
				if(resultInfo.isSuccess()){
					// The old store's push tag is removed before setStoreInfo overwrites the store
					// it is built from.
					if(ac.getUserinfo().getStoreInfo() != null)
						XGPushManager.deleteTag(MainActivity.this, "store-"+ ac.getUserinfo().getStoreInfo().getBusinessId() + "-" + ac.getUserinfo().getStoreInfo().getId());
					
					ac.getUserinfo().setStoreInfo(storeInfo);
					ac.saveLoginInfo(ac.getUserinfo());
					title.setText(storeInfo.getName());
					fragmentCurrent.loadData(false );
					updateUserView();
					updateOrderNumber();
					// Tags have the form "store-<business id>-<store id>". For example, business 7
					// and store 12 give "store-7-12".
					XGPushManager.setTag(MainActivity.this, "store-"+ ac.getUserinfo().getBusinessId() + "-" + ac.getUserinfo().getStoreInfo().getId());
					updateStoreDailySuggest();
				}else{
					UIHelper.ToastMessageCenter(ac, resultInfo.getMessage());
					// A failed switch shows the server message and runs checkStore again, which
					// reopens the chooser or auto-selects the only store.
					checkStore();
				}
			}
			
		};
		DataUtil.setStore(ac, handler, storeInfo.getId());
	}
	
    /**
     * If the current tab is one the user may not view, the order tab is shown instead. Then the
     * product, customer and report buttons are shown or hidden by authority. The order and More
     * tabs stay visible for everyone.
     */
    private void updateUserView(){
    	
		if(ac.getUserinfo() != null){
			if( (fragmentCurrent == productFrag && !ac.getUserinfo().isHadAuthority(UserInfoBean.UserAuthority.PRODUCT_VIEW)) ||
				fragmentCurrent == customFrag && !ac.getUserinfo().isHadAuthority(UserInfoBean.UserAuthority.ORDER_CUSTOMER_OPERATION) ||
				(fragmentCurrent == reportFormFrag && !ac.getUserinfo().isHadAuthority(UserInfoBean.UserAuthority.REPORT_VIEW)) ){
				onMenuChecked(menuGroup,R.id.bottom_menu_item_1);
			}
			menuGroup.findViewById(R.id.bottom_menu_item_2).setVisibility( ac.getUserinfo().isHadAuthority(UserInfoBean.UserAuthority.PRODUCT_VIEW)?View.VISIBLE:View.GONE );
			menuGroup.findViewById(R.id.bottom_menu_item_5).setVisibility( ac.getUserinfo().isHadAuthority(UserInfoBean.UserAuthority.ORDER_CUSTOMER_OPERATION)?View.VISIBLE:View.GONE );
			menuGroup.findViewById(R.id.bottom_menu_item_3).setVisibility( ac.getUserinfo().isHadAuthority(UserInfoBean.UserAuthority.REPORT_VIEW)?View.VISIBLE:View.GONE );
			
		}
    }
    
    private void initView() {
    	title = (TextView) findViewById(R.id.main_title);
    	footerLayout = (FrameLayout) findViewById( R.id.main_footer_layout );
    	
    	if (ac.getUserinfo() != null && ac.getUserinfo().getStoreInfo() != null){
    		title.setText( ac.getUserinfo().getStoreInfo().getName());
    	}
    	
    	titl_addCategory = findViewById(R.id.main_title_add_category);
    	titl_Search = findViewById(R.id.main_title_search);
    	tit2_right = (TextView) findViewById(R.id.main_title_right);
    	tit3_tel = findViewById(R.id.main_title_tel_jie0);
    	
    	productOperate = (TextView) findViewById(R.id.main_product_operate);
    	orderOperate = (TextView) findViewById(R.id.main_order_operate);
    	customerOperate = (TextView) findViewById(R.id.main_customer_operate);
    	
    	menuGroup = (RadioGroup) findViewById(R.id.main_menu);
    	
    	// Reads the store list from getUserinfo() without a null check, so user info must exist
    	// when this view is built.
    	storeChooseDialog = new ListItemChooseDialog(this,ac.getUserinfo().getStoreList(),getString(R.string.store_choose_title));
    	storeChooseDialog.setOnDialogItemClickListener(new ListItemChooseDialog.OnDialogItemClickListener() {
			
			@Override
			public void onItemClick(Object item, int which) {
				changeStore((StoreInfoBean) item);
			}
		});
    	storeChooseDialog.showConfirmButtonOnly();
    	// The confirm button opens the add-store screen only for users with the SETTING_MORE
    	// authority. Everyone else gets a toast.
    	storeChooseDialog.setOnConfirmListener("添加店铺", new MyDialog.OnConfirmListener() {
			
			@Override
			public void onConfirm(View contentView) {
				if(ac.getUserinfo() != null && ac.getUserinfo().isHadAuthority(UserInfoBean.UserAuthority.SETTING_MORE))
					UIHelper.startAddStoreActivity(MainActivity.this);
				else
					UIHelper.ToastMessageCenter(MainActivity.this, getString(R.string.user_not_authority_tip));
			}
		});
    }
    
    /**
     * 初始化fragment
     */
    private void initFragment() {
        // The fragments are declared in the layout and looked up by id, then all are hidden in one
        // committed transaction.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragTransaction = fm.beginTransaction();
		orderFrag = (OrderFragment) fm.findFragmentById(R.id.main_frag_order);
		productFrag = (ProductFragment) fm.findFragmentById(R.id.main_frag_product);
		reportFormFrag = (ReportFormFragment) fm.findFragmentById(R.id.main_frag_reportForm);
		settingFrag = (MoreFragment) fm.findFragmentById(R.id.main_frag_setting);
		customFrag = (CustomFragment) fm.findFragmentById(R.id.main_frag_custom);
		
        hiddenAllFragMent(fragTransaction);
        fragTransaction.commit();
    }
    
    
    /**
     * Callers hide all five first and then show one, so exactly one fragment is visible after the
     * commit.
     */
    private void hiddenAllFragMent(final FragmentTransaction fragmentTransaction) {
        fragmentTransaction.hide(orderFrag);
        fragmentTransaction.hide(productFrag);
        fragmentTransaction.hide(reportFormFrag);
        fragmentTransaction.hide(settingFrag);
        fragmentTransaction.hide(customFrag);
    }
    
    /**
     * 按下事件,改变TextView的颜色
     */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(final View v, final MotionEvent event) {
			final int action = event.getAction();

			if (action == MotionEvent.ACTION_DOWN) {
				((TextView) v).setTextColor(getResources().getColor( R.color.gray_border));

			} else {
				((TextView) v).setTextColor(getResources().getColor(R.color.white));
			}
			// Returning false leaves the event unconsumed, so the click listeners on the same
			// views still fire.
			return false;
		}
	};
	/**
	 * 得到当前商品的状态
	 */
	public String getProductStatusStr(){
		return productOperate.getText().toString();
	}
	
	private void updatePrintStatusView(PushPrintInfoBean printInfoBean){
		// Only the "print-error" type raises the More badge and stores the error flag. Any other
		// type clears both.
		if(printInfoBean.getOperateType().equals("print-error")){//如果是打印机出错的话，更新more的状态
			UIHelper.ToastMessageCenter(this, printInfoBean.getMessage());
			updateMoreStatusView(true);
			ac.setShowPrintErrorTip(true);
		}else{
			updateMoreStatusView(false);
			ac.setShowPrintErrorTip(false);
		}
	}
	
	/**
	 * The badge is created once, then placed 50 px right of the tab's center on every call. For
	 * example, a tab at x=300 with width 120 puts it at 300+60+50 = 410.
	 */
	private void updateMoreStatusView(boolean isShow){
		View moreMenu = menuGroup.findViewById(R.id.bottom_menu_item_4);
		if(bottomMoreStatus == null){
			bottomMoreStatus = new MyFloadArea ( this, moreMenu.getX() + moreMenu.getWidth()/2 + 50, moreMenu.getY(), footerLayout);
			bottomMoreStatus.setSizeView(30, 30);
    		bottomMoreStatus.setText("");
    	}
		bottomMoreStatus.setLocation(moreMenu.getX() + moreMenu.getWidth()/2 + 50, moreMenu.getY());
		bottomMoreStatus.setVisibility(isShow);
	}
	
	/**
	 * Sends each registered action to its handler, mostly in the order fragment.
	 */
	class MyBroadCastReceiver extends BroadcastReceiver {  
		@Override  
		public void onReceive(Context context, Intent intent) {  
			String action = intent.getAction();  
			//有新的外卖订单
			if (action.equals("com.zaldatra.manage.push.update.outsell.list.action")) {
				// The flag tells the order fragment whether it is the tab on screen right now.
				orderFrag.needUpdateOutsellList(fragmentCurrent == orderFrag);
			}else if(action.equals("com.zaldatra.manage.push.update.viporder.list.action")){
				orderFrag.needUpdateOrderList(fragmentCurrent == orderFrag);
			}else if(action.equals("com.zaldatra.manage.push.reservation.update.action")){
				orderFrag.needUpdateReservationList(fragmentCurrent == orderFrag);
			}
			else if(action.equals("com.zaldatra.manage.push.normal.order.update.action")){
				//普通订单无需处理
			}
			else if(action.equals("com.zaldatra.manage.local.order.info.update.action")){
				// The order type defaults to -1, and only types 3, 2 and 4 are parsed. A record is
				// applied only when its parsed status is above 0.
				int type = intent.getIntExtra("order_type", -1);
				String msg = intent.getStringExtra("order_info");
				if(type == 3){//会员订单
					OrderInfoBean orderInfoBean = gson.fromJson(msg, OrderInfoBean.class);
					if(orderInfoBean.getStatus() > 0)
					orderFrag.updateVipOrderStatusByLocal(orderInfoBean);
				}else if(type == 2){//外卖订单
					OrderInfoBean orderInfoBean = gson.fromJson(msg, OrderInfoBean.class);
					if(orderInfoBean.getStatus() > 0)
					orderFrag.updateOutsellStatusByLocal(orderInfoBean);
				}else if(type == 4){//预订
					ReservationInfoBean orderInfoBean = gson.fromJson(msg, ReservationInfoBean.class);
					if(orderInfoBean.getStatus() > 0)
					orderFrag.updateReserveStatusByLocal(orderInfoBean);
				}

			}else if(action.equals("com.zaldatra.manage.push.order.update.count.action")){
				// Goes through the setter, so the counts are fetched at once only when online and
				// on the order tab.
				setUpdateBottomCount(true);
			}else if(action.equals("com.zaldatra.manage.push.exit.application.action")){
				OnExit();
			}else if(action.equals("com.zaldatra.manage.push.print.update.status.action")){
				// Print status is shown only to users with the SETTING_MORE authority.
				if(ac.getUserinfo().isHadAuthority(UserInfoBean.UserAuthority.SETTING_MORE)){
					updatePrintStatusView((PushPrintInfoBean)intent.getSerializableExtra("push_print_info"));
				}
			}else if(action.equals("com.zaldatra.manage.customer.new.online.customer.action")){
				// The id defaults to 0 when the extra is missing.
				int customerId = intent.getIntExtra("customer_id", 0);
				addOnlineCustomer(customerId);
			}else if(action.equals("com.zaldatra.manage.push.new.daily.suggest.action")){
				// Clears the read count and content, then builds the summary text from the page
				// views, order count, order total, online income and account balance before
				// notifying and saving it.
				DailySuggestBean dailySuggestBean = (DailySuggestBean) intent.getSerializableExtra("daily_suggest_info");
				dailySuggestBean.setReadCnt(0);
				dailySuggestBean.setContent("");
				dailySuggestBean.setAbstractStr("昨天共有"+dailySuggestBean.getPv() + "人浏览了您的互联网餐厅，给餐厅带来" + dailySuggestBean.getOrderCnt() + "张订单，订单" +
        				"总额"+dailySuggestBean.getOrderTotalMoney()+"元，线上收款"+dailySuggestBean.getOrderMoney()+"元，资金账户余额"+dailySuggestBean.getAccountMoney()+"元。");
				new NotificationUtil(MainActivity.this).newDailySuggestNotify(dailySuggestBean, dailySuggestBean.getTitle());
				ac.saveNewDailySuggestInfo(dailySuggestBean);
				// The More badge is raised only when the More tab is not the one on screen.
				if(fragmentCurrent != settingFrag){
					updateMoreStatusView(true);
				}
			}else if(action.equals("com.zaldatra.manage.push.store.account.status.action")){
				intent.getIntExtra("status_account_status", 0);
			}
		}  
	} 
	
	public void OnExit() {
		this.stopService(service);
	}

	@Override
	protected void onDestroy() {
		// Unregisters push and the receiver and stops the service. The receiver must have been
		// registered in onCreate for this to succeed.
		super.onDestroy();
		XGPushManager.unregisterPush(this);
		unregisterReceiver(receiver);
		stopService(service);
	}
	
	/**
	 * Runs only when a store is selected. A reply is used only when the request succeeded and its
	 * message is not empty.
	 */
	private void updateStoreDailySuggest(){
		if(ac.getUserinfo() != null && ac.getUserinfo().getStoreInfo() != null ){
			Handler handler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					ResultInfoBean result = (ResultInfoBean)msg.obj;
					if(result.isSuccess() && !StringUtils.isEmpty(result.getMessage())){
						Gson gson = new Gson();
						DailySuggestBean daliSuggestBean = gson.fromJson(result.getValue(), DailySuggestBean.class);
						if(daliSuggestBean != null){
							// Only a suggestion with no local copy for that business, store and
							// date is broadcast, so one already saved is not announced again.
							DailySuggestBean localDailySuggest = ac.getDailySuggest(daliSuggestBean.getBusinessId(), daliSuggestBean.getStoreId(), daliSuggestBean.getDate());
							if(localDailySuggest == null){
								UIHelper.sendDailySuggestNotifyBroad(MainActivity.this, daliSuggestBean);
							}
						}
					}
				}
			};
			DataUtil.getStoreDailySuggestion(ac, handler, ac.getUserinfo().getStoreInfo().getBusinessId(), ac.getUserinfo().getStoreInfo().getId());
		}
	}
	
	/**
	 * The flag is cleared before success is checked, so a failed request is not repeated by
	 * onResume or onLineStatusChange until another count broadcast arrives.
	 */
	private void updateOrderNumber(){
		Handler hander = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				setUpdateBottomCount(false);
				ResultInfoBean resultBean = (ResultInfoBean)msg.obj;
				if(resultBean.isSuccess()){
					OrderCountInfoBean orderCountInfo = gson.fromJson(resultBean.getValue(), OrderCountInfoBean.class);
					// The badge shows the sum of the three counts. For example, vip 2, outsell 3
					// and reserve 1 show 6, and the fragment receives each count separately.
					int cnt = orderCountInfo.getVipCount() + orderCountInfo.getOutsellCount() + orderCountInfo.getReserveCount();
					View orderMenu = menuGroup.findViewById(R.id.bottom_menu_item_1);
		    		if(bottomOrderNumber == null){
		    			bottomOrderNumber = new MyFloadArea ( MainActivity.this, orderMenu.getX() + orderMenu.getWidth()/2 + 25, orderMenu.getY(), footerLayout);
		    		}
		    		bottomOrderNumber.setLocation(orderMenu.getX() + orderMenu.getWidth()/2 + 25, orderMenu.getY());
		    		bottomOrderNumber.setText(cnt);
		    		orderFrag.updateOrderNumber(orderCountInfo.getVipCount(),orderCountInfo.getOutsellCount(),orderCountInfo.getReserveCount());
				}else {
					//提示错误信息
					UIHelper.ToastMessage(MainActivity.this, resultBean.getMessage());
				}
			}
    		
    	};
    	DataUtil.loadOrderNumber(ac, hander);
	}
	
	/**
	 * The map is keyed by the id as a string, so repeated ids do not raise the count. For example,
	 * ids 5, 5 and 8 leave a badge of 2.
	 */
	public void addOnlineCustomer(int customerId){
		View customerMenu = menuGroup.findViewById(R.id.bottom_menu_item_5);
		if(bottomCustomerNew == null){
			bottomCustomerNew = new MyFloadArea ( MainActivity.this, customerMenu.getX() + customerMenu.getWidth() / 2 + 25, customerMenu.getY(), footerLayout);
    	}
		bottomCustomerNew.setLocation(customerMenu.getX() + customerMenu.getWidth() / 2 + 25, customerMenu.getY());
		ac.getCustomerNewMap().put(String.valueOf(customerId), customerId);
		bottomCustomerNew.setText(ac.getCustomerNewMap().size());
		// The customer fragment is only flagged for reloading here.
		customFrag.setNeedUpdate(true);
	}
	/**
	 * 删除顾客上线
	 */
	public boolean removeOnlineCustomer(int customerId){
		boolean hadRemove = false;
		if(bottomCustomerNew != null){
			String key = String.valueOf(customerId);
			if(ac.getCustomerNewMap().containsKey(key)){
				ac.getCustomerNewMap().remove(key);
				bottomCustomerNew.setText(ac.getCustomerNewMap().size());
				hadRemove = true;
			}
		}
		return hadRemove;
	}

	public boolean isUpdateBottomCount() {
		return updateBottomCount;
	}

	public void setUpdateBottomCount(boolean updateBottomCount) {
		this.updateBottomCount = updateBottomCount;
		// Setting true fetches the counts at once only when online and the order tab is current.
		// Setting false just stores the flag.
		if(ac.isOnline() && updateBottomCount && fragmentCurrent == orderFrag)
			updateOrderNumber();
	}

	/**
	 * 删除店铺后的处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After the store-settings screen returns this result code, the current store is dropped
		// from the list, the selection is cleared and saved, and checkStore asks for another store
		// or a new one.
		if(requestCode == UIHelper.REQUEST_SETTING_BIZ_STORE && resultCode == 65605){
			ac.getUserinfo().getStoreList().remove(ac.getUserinfo().getStoreInfo());
			ac.getUserinfo().setStoreInfo(null);
			ac.saveLoginInfo(ac.getUserinfo());
			title.setText("");
			checkStore();
			UIHelper.sendDelStoreSuccessBroad(this);
		}
	}

	

}
