/*
 * Settings screen with three tabs: business info, store info and micro website. Two fragments
 * declared in the layout are looked up and hidden, then shown one at a time by tabOnSelect. The
 * shown fragment becomes the target of the shared submit button and is asked to load its data. The
 * store tab switches no fragment; it opens the store editing screen, and a 65605 result from that
 * screen is passed back to the caller and closes this one.
 */
package com.zaldatra.manage.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldatra.manage.R;
import com.zaldatra.manage.fragment.SetBizInfoFragment;
import com.zaldatra.manage.fragment.WebSetHomeFragment;
import com.zaldatra.manage.fragmentImp.SettingFragmentImp;
import com.zaldatra.manage.util.UIHelper;
import com.zaldatra.manage.widget.MyTab;

public class SettingBizStoreActivity extends BaseActivity {

    private MyTab myTab;
    private Button submit;
    private View back;
    private TextView title;

    private SetBizInfoFragment bizFrag;
    private WebSetHomeFragment webHomeFrag;

    private SettingFragmentImp fragmentCurrent;
    /**
     * Tab labels; each index matches a case in tabOnSelect.
     */
    String[] tabStr= {"商家信息","店铺信息","微网站"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_biz_store_info_view);
        // Fragments are looked up before tabOnSelect(0) needs them, and views are bound before
        // listeners are set.
        initFragment();
        initView();
        intiListener();
        tabOnSelect(0);
    }

    private void initFragment() {
        FragmentManager fm=getFragmentManager();
        FragmentTransaction fragmentTransaction=fm.beginTransaction();
        // Both fragments come from the layout, so these casts depend on the classes declared
        // there.
        bizFrag = (SetBizInfoFragment) fm.findFragmentById(R.id.setting_biz_store_frag_biz);
        webHomeFrag= (WebSetHomeFragment) fm.findFragmentById(R.id.setting_biz_store_frag_web);
        hideFragment(fragmentTransaction);
        fragmentTransaction.commit();
    }

    /**
     * Only adds hide operations to the given transaction; the caller commits it.
     */
    private void hideFragment(FragmentTransaction fragmentTransaction) {
        fragmentTransaction.hide(bizFrag);
        fragmentTransaction.hide(webHomeFrag);
    }

    /**
     * For tabs 0 and 2 it hides both fragments, marks the tab, shows the chosen one and commits,
     * then calls loadData. The cast to Fragment is needed because fragmentCurrent is typed as the
     * settings interface.
     */
    private void tabOnSelect(int i) {
        FragmentManager fm=getFragmentManager();
        FragmentTransaction fragmentTransaction=fm.beginTransaction();
        switch (i) {
            case 0://商家信息
                hideFragment(fragmentTransaction);
                myTab.selectView(i);
                fragmentCurrent=bizFrag;
                fragmentTransaction.show((Fragment) fragmentCurrent);
                fragmentTransaction.commit();
                fragmentCurrent.loadData();
                break;
            case 1://店铺信息
                // Tab highlight and fragmentCurrent stay as they were, so submit still goes to the
                // previously shown fragment. The store id comes from the logged-in user info.
                UIHelper.startUpdateStoreActivity(this,ac.getUserinfo().getStoreInfo().getId());
                break;
            case 2://微网站
                hideFragment(fragmentTransaction);
                myTab.selectView(i);
                fragmentCurrent=webHomeFrag;
                fragmentTransaction.show((Fragment) fragmentCurrent);
                fragmentTransaction.commit();
                fragmentCurrent.loadData();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the store-update request is handled; any other result code from it leaves this
        // screen open.
        if(requestCode==UIHelper.REQUEST_UPDATE_STORE){
            if(resultCode==65605){
                setResult(65605);
                finish();
            }
        }
    }

    private void initView() {
        myTab= (MyTab) findViewById(R.id.main_tab);
        back=findViewById(R.id.common_title_back);
        title= (TextView) findViewById(R.id.common_title_name);
    }

    private void intiListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        title.setText("商家/店铺/微网站");
        submit= (Button) findViewById(R.id.main_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fragmentCurrent is already set by tabOnSelect(0) in onCreate before any click
                // can arrive.
                fragmentCurrent.onSubmit();
            }
        });
        // Tabs are built from tabStr before the click listener is attached.
        myTab.loadView(tabStr);
        myTab.setOnItemClickListener(new MyTab.OnItemClickListener() {
            @Override
            public void OnItemClick(int i, View view) {
                tabOnSelect(i);
            }
        });
    }
}
