/*
 * Hosts one settings fragment that is declared in the layout and found by id; it starts hidden and
 * is then shown through tabOnSelect(0). The add button and submit button do no work themselves but
 * forward clicks to whichever fragment tabOnSelect last stored in fragmentCurrent, through its
 * addClick and onSubmit. The call order in onCreate matters: initView must bind the views that
 * intiListener uses, and intiListener binds submit, which tabOnSelect then hides.
 */
package com.zaldatra.manage.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldatra.manage.R;
import com.zaldatra.manage.fragment.WebSetArticlesFragment;
import com.zaldatra.manage.fragmentImp.SettingFragmentImp;
import com.zaldatra.manage.widget.MyTab;

public class WebStoreSettingActivity extends BaseActivity {

    private View back;

    private TextView title;

    private Button submit;

    private MyTab myTab;

    private TextView addBtn;

    private WebSetArticlesFragment articlesFrag;
    /**
     * Fragment shown by the last tabOnSelect call; all click listeners dispatch to it, so it must
     * be set before any click can arrive.
     */
    private SettingFragmentImp fragmentCurrent;
    String[] tabStr = {"活动列表"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_store_setting_view);
        initFragment();
        initView();
        intiListener();
        tabOnSelect(0);

    }

    private void initFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // The fragment comes from the inflated layout rather than being created here, so this must
        // run after setContentView.
        articlesFrag = (WebSetArticlesFragment) fm.findFragmentById(R.id.web_store_set_frag_articles);

        hideFragment(fragmentTransaction);
        fragmentTransaction.commit();
    }

    private void hideFragment(FragmentTransaction fragmentTransaction) {
        fragmentTransaction.hide(articlesFrag);
    }

    /**
     * Hides the fragment and both buttons, then turns back on only what tab i needs; an index
     * other than 0 leaves fragmentCurrent at its previous value.
     */
    private void tabOnSelect(int i) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        hideFragment(fragmentTransaction);
        submit.setVisibility(View.GONE);
        addBtn.setVisibility(View.GONE);
        myTab.selectView(i);
        switch (i) {
            case 0:
                addBtn.setVisibility(View.VISIBLE);
                fragmentCurrent = articlesFrag;
                break;
        }
        // 设置切换Fragment动画
        fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_enter, R.anim.fragment_slide_exit);
        fragmentTransaction.show((Fragment) fragmentCurrent);
        fragmentTransaction.commit();
        // commit only schedules the transaction, so loadData can start before the fragment is
        // actually visible.
        fragmentCurrent.loadData();
    }

    private void initView() {
        myTab = (MyTab) findViewById(R.id.main_tab);
        back = findViewById(R.id.common_title_back);
        title = (TextView) findViewById(R.id.common_title_name);
        addBtn = (TextView) findViewById(R.id.main_title_right);

    }

    private void intiListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        title.setText("营销活动");

        submit = (Button) findViewById(R.id.main_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentCurrent.onSubmit();
            }
        });

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentCurrent.addClick();
            }
        });

        myTab.loadView(tabStr);
        // The tab strip is hidden because tabStr has a single entry; its listener still routes any
        // selection through tabOnSelect.
        myTab.setVisibility(View.GONE);
        myTab.setOnItemClickListener(new MyTab.OnItemClickListener() {
            @Override
            public void OnItemClick(int index, View view) {
                tabOnSelect(index);
            }
        });
    }
}
