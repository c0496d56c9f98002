/*
 * Builds the settings menu page: each row opens its own screen through UIHelper, and two rows
 * carry small badge overlays. onCreateView finds the rows and wires their clicks. Later, loadData
 * from FragmentImp shows the admin rows if the user holds the SETTING_MORE authority. It also
 * refreshes the print-error badge and the unread daily-suggestion count from the app context. The
 * user-management screen is started for a result, which onActivityResult turns into logging out or
 * exiting the app.
 */
package com.zaldatra.manage.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.AppManager;
import com.zaldatra.manage.R;
import com.zaldatra.manage.activity.MainActivity;
import com.zaldatra.manage.bean.UserInfoBean;
import com.zaldatra.manage.fragmentImp.FragmentImp;
import com.zaldatra.manage.util.UIHelper;
import com.zaldatra.manage.widget.MyFloadArea;

public class MoreFragment extends Fragment implements FragmentImp {
	private AppContext ac;
	private View setBizStore;
	private View printRegister;
	private View storeOrderingConfig;
	private View userManager;
	private View aboutUs;
	private View localSetting;
	private View seatCategorySetting;
	private View articlesSetting;
	private View weChatImport;
	private View dailySuggest;
	private View withdrawalsAccount;
	
	private View adminLayout;
	
	/**
	 * Both badges are created on the first loadData and reused afterwards.
	 */
	private MyFloadArea printErrotTip;
	MyFloadArea dailySuggestTip;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ac = (AppContext)getActivity().getApplicationContext();
		View view = inflater.inflate(R.layout.fragment_more_view, null);
		// Rows are found and wired only while the fragment is attached, and loadData depends on
		// the fields set here.
		if (isAdded()) {// 判断fragment是否依附在activity上
			initView(view);
			initListener();
		}
		return view;
	}
	
	private void initListener(){
		setBizStore.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				UIHelper.startSettingBizStoreActivity(getActivity());
			}
		});
		printRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opening print settings clears the stored error flag, then sets the badge from
				// that flag, which hides it.
				ac.setShowPrintErrorTip(false);
				printErrotTip.setVisibility(ac.isShowPrintErrorTip());
				UIHelper.startPrintSettingActivity(getActivity());
			}
		});
		storeOrderingConfig.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				AppContext ac = (AppContext)getActivity().getApplicationContext();
				UIHelper.startStoreOrderingSetActivity(getActivity(), ac.getUserinfo().getStoreInfo().getId());
			}
		});
		seatCategorySetting.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				UIHelper.startSeatCategorySettingActivity(getActivity());
			}
		});
		articlesSetting.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				UIHelper.startArticlesSettingActivity(getActivity());
			}
		});
		userManager.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Started with the fragment itself, so the result comes back to onActivityResult
				// below.
				UIHelper.startSetUserMgrActivity(MoreFragment.this);
			}
		});
		aboutUs.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				UIHelper.startAboutUsActivity(getActivity());
			}
		});
		localSetting.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				UIHelper.startLocalSettingActivity(getActivity());
			}
		});
		weChatImport.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				UIHelper.startWeChatImportActivity(getActivity());
			}
		});
		dailySuggest.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Hides the unread badge at once; the next loadData shows it again only if the
				// unread count is still above zero.
				if(dailySuggestTip != null) {
					dailySuggestTip.setVisibility(false);
				}
				UIHelper.startDailySuggestListActivity(getActivity());
			}
		});
		withdrawalsAccount.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				UIHelper.startWithdrawalsAccountActivity(getActivity());
			}
		});
		
	}
	
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result from the user-manager screen is handled. OnExit on MainActivity
		// is called for every operate value, including unknown ones.
		if(resultCode == Activity.RESULT_OK && requestCode == UIHelper.REQUEST_SET_USER) {
			int operate = data.getIntExtra("user_operate", -1);
			((MainActivity)getActivity()).OnExit();
			switch (operate) {
			case 4097://退出登录
		    	// Finishes all activities tracked by AppManager, then starts login using the
		    	// application context held in ac.
		    	AppManager.getAppManager().finishAllActivity();
		    	UIHelper.startLoginActivity(ac);
				break;
			case 4098://退出应用
				AppManager.getAppManager().AppExit(getActivity());
				break;
			default:
				break;
			}
		}
	}
	
	private void initView(View view) {
		setBizStore = view.findViewById(R.id.setting_business_store_info);
		storeOrderingConfig = view.findViewById(R.id.setting_ordering_config);
		printRegister = view.findViewById(R.id.setting_print_register);
		
		seatCategorySetting = view.findViewById(R.id.setting_seat_category_setting);
		articlesSetting = view.findViewById(R.id.setting_articles_setting);
		
		userManager = view.findViewById(R.id.setting_user_manager);
		aboutUs = view.findViewById(R.id.setting_about_us);
		localSetting = view.findViewById(R.id.setting_local_setting);
		weChatImport = view.findViewById(R.id.setting_weChat_import);
		withdrawalsAccount = view.findViewById(R.id.setting_withdrawals_account);
		adminLayout = view.findViewById(R.id.setting_admin_layout);
		// Admin rows start hidden; loadData shows them only for users with the SETTING_MORE
		// authority.
		adminLayout.setVisibility(View.GONE);
		
		dailySuggest = view.findViewById(R.id.setting_daily_suggest);
	}

	@Override
	public void loadData(boolean isRefresh) {
		//根据是否为管理员来更新权限
		adminLayout.setVisibility(ac.getUserinfo().isHadAuthority(UserInfoBean.UserAuthority.SETTING_MORE)? View.VISIBLE:View.GONE);
		
		//打印机设置提示
		if(printErrotTip == null) {
			// Each badge is attached to its row view, so the print row and the daily-suggestion
			// row must be FrameLayouts in the layout for these casts to succeed.
			printErrotTip = new MyFloadArea(getActivity(), 5f, 20f, (FrameLayout)printRegister);
			printErrotTip.setSizeView(30, 30);
			printErrotTip.setText("");
		}
		// The badge's visibility is read again from the app context on every loadData.
		printErrotTip.setVisibility(ac.isShowPrintErrorTip());
		
		//每日建议
		if(dailySuggestTip == null) {
			dailySuggestTip = new MyFloadArea(getActivity(), 5f, 20f, (FrameLayout)dailySuggest);
			dailySuggestTip.setSizeView(30, 30);
		}
		// An unread count of 3 shows the badge with the text 3; a count of 0 hides it, though its
		// text is still set to 0.
		int unread = ac.getNotReadDailySuggestCnt();
		dailySuggestTip.setVisibility(unread > 0);
		dailySuggestTip.setText(""+unread);
	}

	@Override
	public void onTitleRightClick() {
		// The title bar's right button dials the number held in the tel_us_number string resource.
		UIHelper.tel(getActivity(), getString(R.string.tel_us_number));
	}
	
}
