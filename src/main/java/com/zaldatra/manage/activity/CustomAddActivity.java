/*
 * Adds or edits a member. A positive customer_id extra means edit, so the member is fetched before
 * the edit fragment is shown; otherwise the fragment starts with an empty CustomInfoBean. Tapping
 * submit sends the add or update request only when the fragment's submit accepts customInfoBean. A
 * successful request sets operated, which onBackPressed turns into RESULT_OK.
 */
package com.zaldatra.manage.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.CustomInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.fragment.CustomEditFragment;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.UIHelper;

/**
 * 新增/修改会员
 */
public class CustomAddActivity extends BaseActivity {

    /**
     * 0 when the extra is absent. The same test, greater than 0, chooses the title, whether to
     * load, and which request is sent.
     */
    private int customerId;
    private CustomInfoBean customInfoBean;
    /**
     * Null until initFragment runs, so a submit tap during the load, or after a failed load, does
     * nothing.
     */
    private CustomEditFragment editFragment;
    private Button submit;
    private LoadingTipDialog dialog;
    private boolean operated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_add_view);
        customerId = getIntent().getIntExtra("customer_id", 0);
        ((TextView) findViewById(R.id.common_title_name)).setText(customerId > 0 ? "修改会员" : "新增会员");
        dialog = new LoadingTipDialog(this, "");
        initView();
        if (customerId > 0) {
            loadData();
        } else {
            initFragment(new CustomInfoBean());
        }
    }

    private void loadData() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                ResultInfoBean result = (ResultInfoBean) msg.obj;
                // On failure no fragment is created, and the submit button stays inert.
                if (result.isSuccess()) {
                    initFragment(new Gson().fromJson(result.getValue(), CustomInfoBean.class));
                } else {
                    UIHelper.ToastMessageCenter(CustomAddActivity.this, result.getMessage());
                }
            }
        };
        dialog.setContentText("数据加载中...");
        dialog.show();
        DataUtil.findCustomer(ac, handler, customerId);
    }

    private void initFragment(CustomInfoBean info) {
        customInfoBean = info;
        editFragment = CustomEditFragment.getInstance(customInfoBean);
        // commitAllowingStateLoss lets the fragment attach even when the loaded data arrives after
        // the activity state has been saved.
        getFragmentManager().beginTransaction().replace(R.id.customer_edit_frag_view, editFragment).commitAllowingStateLoss();
    }

    private void initView() {
        submit = (Button) findViewById(R.id.add_customer_submit);
        findViewById(R.id.common_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // customInfoBean is the object passed to getInstance, and it is sent only when the
                // fragment's submit returns true for it.
                if (editFragment != null && editFragment.submit(customInfoBean)) {
                    onSubmit();
                }
            }
        });
    }

    private void onSubmit() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                ResultInfoBean result = (ResultInfoBean) msg.obj;
                if (result.isSuccess()) {
                    UIHelper.ToastMessageCenter(CustomAddActivity.this, customerId > 0 ? "修改会员成功" : "新增会员成功");
                    operated = true;
                    onBackPressed();
                } else {
                    UIHelper.ToastMessageCenter(CustomAddActivity.this, result.getMessage());
                }
            }
        };
        dialog.setContentText("数据提交中...");
        dialog.show();
        // The same customerId test used in onCreate picks an update for an existing member and an
        // add for a new one.
        if (customerId > 0) {
            DataUtil.updateCustomer(ac, handler, customInfoBean);
        } else {
            DataUtil.addCustomer(ac, handler, customInfoBean);
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK only after a successful add or update, so the caller knows to refresh.
        setResult(operated ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
