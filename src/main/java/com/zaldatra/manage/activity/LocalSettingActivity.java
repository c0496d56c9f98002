/*
 * Binds two checkboxes to two settings held by ac: whether the order handling tip is shown and
 * whether orders check out automatically. Each box starts from the stored value and writes back on
 * every change.
 */
package com.zaldatra.manage.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zaldatra.manage.R;

/**
 * 本地设置
 */
public class LocalSettingActivity extends BaseActivity {

    private CheckBox orderTipShow;
    private CheckBox orderAutoCheckOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_setting_view);
        initView();
        initListener();
    }

    private void initView() {
        ((TextView) findViewById(R.id.common_title_name)).setText("本地设置");
        orderTipShow = (CheckBox) findViewById(R.id.local_setting_order_tip_show);
        orderAutoCheckOut = (CheckBox) findViewById(R.id.local_setting_order_auto_check_out);
        // The label comes from an HTML string resource, so its markup is rendered and not shown as
        // raw text.
        orderAutoCheckOut.setText(Html.fromHtml(getString(R.string.local_setting_auto_checkout_tip2)));
        // The initial states are set before initListener attaches the listeners, so these
        // setChecked calls do not write back to ac.
        orderTipShow.setChecked(ac.isShowOrderDealTip());
        orderAutoCheckOut.setChecked(ac.isOrderAutoCheckOut());
    }

    private void initListener() {
        findViewById(R.id.common_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        orderTipShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change is saved at once; the screen has no separate save step.
                ac.setShowOrderDealTip(isChecked);
            }
        });
        orderAutoCheckOut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ac.setOrderAutoCheckOut(isChecked);
            }
        });
    }
}
