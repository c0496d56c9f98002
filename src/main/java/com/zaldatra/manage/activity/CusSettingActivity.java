/*
 * Hosts two fragments declared in the layout, a recharge and points settings page and a gift list,
 * switched by a two-entry tab bar. Both are hidden at start, and then tab 0 is shown. Each tab
 * switch hides both, shows the chosen one and asks it to reload. The title's right button forwards
 * to the current fragment's add action and is visible only on the gift tab.
 */
package com.zaldatra.manage.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldatra.manage.R;
import com.zaldatra.manage.fragment.CusGiftsFragment;
import com.zaldatra.manage.fragment.CusSettingFragment;
import com.zaldatra.manage.fragmentImp.CusSetFragmentImp;
import com.zaldatra.manage.widget.MyTab;

/**
 * 充值、积分设置 Activity
 */
public class CusSettingActivity extends BaseActivity {

    /**
     * Tab labels; each label's index is the value that tabOnSelect receives.
     */
    String[] tabStr = {"充值/积分", "礼品"};
    private MyTab myTab;
    private TextView titleTv, addBtn;
    private LinearLayout backBtn;
    private CusSettingFragment cusSettingFrag;
    private CusGiftsFragment cusGiftsFrag;
    /**
     * The fragment of the selected tab. onCreate sets it through tabOnSelect(0) before any add
     * click can happen. It is cast to Fragment, so each page must both extend Fragment and
     * implement CusSetFragmentImp.
     */
    private CusSetFragmentImp fragmentCurrent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cus_setting_view);
        initView();
        initFragment();
        intiListener();
        tabOnSelect(0);
    }

    private void initView() {

        myTab = (MyTab) findViewById(R.id.main_tab);
        addBtn = (TextView) findViewById(R.id.main_title_right);
        backBtn = (LinearLayout) findViewById(R.id.common_title_back);
        titleTv = (TextView) findViewById(R.id.common_title_name);
    }

    private void intiListener() {

        titleTv.setText("充值/积分/礼品设置");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        myTab.loadView(tabStr);
        myTab.setOnItemClickListener(new MyTab.OnItemClickListener() {
            @Override
            public void OnItemClick(int i, View tabView) {
                tabOnSelect(i);
            }
        });
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentCurrent.onAddClick();
            }
        });
    }

    private void tabOnSelect(int i) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        hiddenAllFragment(fragmentTransaction);
        myTab.selectView(i);
        // Any other index keeps the previous fragmentCurrent, so that fragment is shown again.
        switch (i) {
            case 0:
                addBtn.setVisibility(View.GONE);
                fragmentCurrent = cusSettingFrag;
                break;
            case 1:
                addBtn.setVisibility(View.VISIBLE);
                fragmentCurrent = cusGiftsFrag;
                break;
            default:
                break;
        }
        fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_enter, R.anim.fragment_slide_exit);
        fragmentTransaction.show((Fragment) fragmentCurrent);
        fragmentTransaction.commit();
        // Reloads on every switch, including the first selection made in onCreate.
        fragmentCurrent.loadData(true);
    }

    private void initFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // Both fragments come from the layout by id and must be found before hiddenAllFragment
        // hides them.
        cusSettingFrag = (CusSettingFragment) fm.findFragmentById(R.id.cus_set_change_point_frag);
        cusGiftsFrag = (CusGiftsFragment) fm.findFragmentById(R.id.cus_set_gifts_frag);
        hiddenAllFragment(fragmentTransaction);
        fragmentTransaction.commit();
    }

    private void hiddenAllFragment(FragmentTransaction fragmentTransaction) {
        fragmentTransaction.hide(cusSettingFrag);
        fragmentTransaction.hide(cusGiftsFrag);
    }

}
