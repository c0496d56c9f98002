/*
 * Shows three account fragments declared in the layout, one at a time: tabOnSelect hides all
 * three, highlights the chosen tab, shows the matching fragment and asks it to load data. Tab
 * clicks and the money fragment's total-money callback both go through tabOnSelect, the latter
 * jumping to index 1, the bill list. The fragments must be found before initListener registers a
 * callback on moneyFrag, and tabOnSelect(0) must come after initView has bound myTab.
 */
package com.zaldatra.manage.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldatra.manage.R;
import com.zaldatra.manage.fragment.WdrBillListFragment;
import com.zaldatra.manage.fragment.WdrMoneyFragment;
import com.zaldatra.manage.fragment.WdrSettingFragment;
import com.zaldatra.manage.fragmentImp.SimpleFragmentImp;
import com.zaldatra.manage.widget.MyTab;

public class WithdrawalsAccountActivity extends BaseActivity {
    private View back;
    private TextView title;

    private MyTab myTab;
    private WdrMoneyFragment moneyFrag;
    private WdrSettingFragment settingFrag;
    private WdrBillListFragment billListFrag;
    private SimpleFragmentImp fragmentCurrent;
    /**
     * Labels in display order; positions must match the cases in tabOnSelect, where 1 is the bill
     * list and 2 is settings, not the order of the fields above.
     */
    String[] tabStr = {"账户资金", "提款明细", "账户设置"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdrawals_account_view);
        initFragment();
        initView();
        initListener();
        tabOnSelect(0);
    }

    private void initFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        moneyFrag = (WdrMoneyFragment) fm.findFragmentById(R.id.withdrawals_frag_money);
        settingFrag = (WdrSettingFragment) fm.findFragmentById(R.id.withdrawals_frag_setting);
        billListFrag = (WdrBillListFragment) fm.findFragmentById(R.id.withdrawals_frag_bill_list);
        // All three start hidden so that only the fragment chosen by tabOnSelect(0) appears.
        hideAllFragment(fragmentTransaction);
        fragmentTransaction.commit();
    }

    private void hideAllFragment(FragmentTransaction fragmentTransaction) {
        fragmentTransaction.hide(moneyFrag);
        fragmentTransaction.hide(settingFrag);
        fragmentTransaction.hide(billListFrag);
    }

    private void initView() {
        back = findViewById(R.id.common_title_back);
        title = (TextView) findViewById(R.id.common_title_name);
        myTab = (MyTab) findViewById(R.id.main_tab);
    }

    private void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        title.setText("提款账户");

        myTab.loadView(tabStr);
        myTab.setOnItemClickListener(new MyTab.OnItemClickListener() {
            @Override
            public void OnItemClick(int index, View view) {
                tabOnSelect(index);
            }
        });
        moneyFrag.setOnTotalMoneyClickListener(new WdrMoneyFragment.OnTotalMoneyClickListener() {
            @Override
            public void OnTotalMoney(View view) {
                // Tapping the total amount acts like choosing the second tab, the bill list.
                tabOnSelect(1);
            }
        });
    }

    /**
     * Because the transaction first hides every fragment, only the chosen one is visible after
     * commit; an index outside 0 to 2 shows whatever fragmentCurrent already held.
     */
    private void tabOnSelect(int index) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        hideAllFragment(fragmentTransaction);
        myTab.selectView(index);
        switch (index) {
            case 0:
                fragmentCurrent = moneyFrag;
                break;
            case 1:
                fragmentCurrent = billListFrag;
                break;
            case 2:
                fragmentCurrent = settingFrag;
                break;
        }
        // 设置切换Fragment动画
        fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_enter, R.anim.fragment_slide_exit);
        fragmentTransaction.show((Fragment) fragmentCurrent);
        fragmentTransaction.commit();
        // Data is requested on every selection, so returning to a tab reloads it.
        fragmentCurrent.loadData();

    }
}
