/*
 * Lets staff convert a customer's points into money. While the point field has focus, a runnable
 * polls its text every 2 seconds, recomputes a preview amount from the app-wide CustomSetInfoBean
 * and warns when the entry exceeds the balance. onSubmit checks the entry, sends it with
 * DataUtil.addFMoney, and on success opens a CheckConfirmDilaog with the returned id; the dialog's
 * outcome goes to the activity's OnSubmitFinishListener. initData must follow onCreateView,
 * because it writes to the point view bound in initView.
 */
package com.zaldatra.manage.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.activity.CustomAccountActivity;
import com.zaldatra.manage.bean.CustomInfoBean;
import com.zaldatra.manage.bean.CustomSetInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.dialog.CheckConfirmDilaog;
import com.zaldatra.manage.fragmentImp.CustomFragmentImp;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.UIHelper;

import java.util.HashMap;
import java.util.Map;

public class CusFMoneyFragment extends Fragment implements CustomFragmentImp {

    private AppContext ac;
    private CustomInfoBean info;
    private TextView point;
    private EditText changePoint;
    /**
     * Last text the watcher handled; the preview and warning are only redone when the field's text
     * differs from it.
     */
    private String changeStr = "";
    private TextView presentMoney;
    private CheckConfirmDilaog checkDialog;
    private CustomAccountActivity.OnSubmitFinishListener onSubmitFinishListener;

    private String wxConfirmId = "";

    public static CusFMoneyFragment getInstance() {
        return new CusFMoneyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_frag_fmoney_view, null);
        ac = (AppContext) getActivity().getApplication();
        initView(view);
        return view;
    }

    private void initView(View view) {
        point = (TextView) view.findViewById(R.id.show_customer_point);
        changePoint = (EditText) view.findViewById(R.id.customer_fmoney_change_point);
        presentMoney = (TextView) view.findViewById(R.id.customer_fmoney_change_money_pre);
        // Has no message handling of its own and is used only to schedule pointWatcher on the main
        // thread.
        @SuppressLint("HandlerLeak")
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

            }
        };
        // Polls instead of listening for text changes, so the preview can lag typing by up to 2
        // seconds.
        final Runnable pointWatcher = new Runnable() {

            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                String newStr = changePoint.getText().toString();
                if (!changeStr.equals(newStr)) {
                    // An empty field clears the preview and skips parsing.
                    if (newStr.equals("")) {
                        presentMoney.setText(newStr);
                    } else {
                        int point = Integer.parseInt(newStr);
                        CustomSetInfoBean setting = ac.getCustomSetInfoBean();
                        if (setting != null && setting.getPointConvertMoneyPer() > 0) {
                            // Integer division drops leftover points: with 100 points per unit and
                            // a unit value of 5, entering 250 gives 2 units and a preview of 10.
                            // Without settings, or with a non-positive per-unit count, the preview
                            // is left as it was.
                            int moneyPer = point / setting.getPointConvertMoneyPer();
                            presentMoney.setText((moneyPer * setting.getPointConvertMoney()) + "");
                        }
                        // Sits inside the changed-text check, so the warning appears once per new
                        // entry rather than on every poll.
                        if (point > info.getPointSum()) {
                            UIHelper.ToastMessageCenter(getActivity(), "积分不足");
                        }
                    }
                    changeStr = newStr;
                }
                // Reposts itself, so polling continues until the field loses focus and
                // onFocusChange removes it.
                handler.postDelayed(this, 2000);
            }
        };
        changePoint.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Only one callback is expected to be pending at a time, because losing focus
                    // removes pointWatcher before focus can return.
                    handler.postDelayed(pointWatcher, 2000);
                } else {
                    handler.removeCallbacks(pointWatcher);
                }
            }
        });
    }

    private void startCheckConfirmTask() {
        if (checkDialog == null) {
            // FMONEY selects this dialog's money-exchange mode; the dialog is built once and
            // reused across submits.
            checkDialog = new CheckConfirmDilaog(getActivity(), ac, "顾客微信确认兑换", CheckConfirmDilaog.FMONEY);
        }
        checkDialog.setOnFinishListener(new CheckConfirmDilaog.OnFinishListener() {

            @Override
            public void OnFinish(boolean isSuccess) {
                if (onSubmitFinishListener != null) {
                    onSubmitFinishListener.OnSubmitFinish(isSuccess, isSuccess);
                }
            }
        });
        // Uses wxConfirmId, so it is only called after a successful addFMoney response has set it.
        checkDialog.startCheckConfirmTask(info, wxConfirmId);
        checkDialog.show();
    }

    @Override
    public void setOnSubmitFinishListener(CustomAccountActivity.OnSubmitFinishListener onSubmitFinishListener) {
        this.onSubmitFinishListener = onSubmitFinishListener;
    }

    @Override
    public void initData(CustomInfoBean info) {
        this.info = info;
        point.setText(info.getPointSum() + "分");
    }

    @Override
    public void onSubmit() {
        if (info != null) {
            String str = changePoint.getText().toString();
            // Checks in order: empty field, non-positive points, then points above the balance;
            // each failure toasts and reports (false, false).
            if (str.equals("")) {
                UIHelper.ToastMessageCenter(getActivity(), "兑换积分不能为空");
                if (onSubmitFinishListener != null) {
                    onSubmitFinishListener.OnSubmitFinish(false, false);
                }
            } else {
                final int point = Integer.parseInt(str);
                if (point <= 0) {
                    UIHelper.ToastMessageCenter(getActivity(), "兑换积分应该大于0");
                    if (onSubmitFinishListener != null) {
                        onSubmitFinishListener.OnSubmitFinish(false, false);
                    }
                } else if (point > info.getPointSum()) {
                    UIHelper.ToastMessageCenter(getActivity(), "积分不足");
                    if (onSubmitFinishListener != null) {
                        onSubmitFinishListener.OnSubmitFinish(false, false);
                    }
                } else {
                    @SuppressLint("HandlerLeak")
                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (getActivity() == null) return;
                            ResultInfoBean result = (ResultInfoBean) msg.obj;
                            if (result.isSuccess()) {
                                wxConfirmId = result.getValue();
                                startCheckConfirmTask();
                            } else {
                                UIHelper.ToastMessageCenter(getActivity(), result.getMessage());
                                if (onSubmitFinishListener != null) {
                                    onSubmitFinishListener.OnSubmitFinish(false, false);
                                }
                            }
                        }
                    };
                    Map<String, Object> param = new HashMap<>();
                    param.put("customerId", info.getId());
                    // Sends the customer's name from getName along with the id, phone and point
                    // count.
                    param.put("name", info.getName());
                    param.put("phone", info.getPhone());
                    param.put("point", point);
                    DataUtil.addFMoney(ac, handler, param);
                }
            }
        }
    }
}
