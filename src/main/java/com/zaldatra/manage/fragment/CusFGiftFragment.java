/*
 * Lets staff exchange a customer's points for a gift. initData shows the point balance and resets
 * the count to 1. On its first call it also fetches the gift list into the spinner. Any change to
 * the spinner selection or the count reruns checkPointCount, which shows the points needed and
 * toasts the first rule broken. onSubmit checks again, sends the exchange with DataUtil.addFGift,
 * and on success hands the returned id to a CheckConfirmDilaog whose outcome goes to the
 * activity's OnSubmitFinishListener. initData needs onCreateView to have run first, because it
 * writes to views bound in initView.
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
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.activity.BaseActivity;
import com.zaldatra.manage.activity.CustomAccountActivity;
import com.zaldatra.manage.bean.CustomInfoBean;
import com.zaldatra.manage.bean.GiftInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.dialog.CheckConfirmDilaog;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.fragmentImp.CustomFragmentImp;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.UIHelper;
import com.zaldatra.manage.widget.NumberPickView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class CusFGiftFragment extends Fragment implements CustomFragmentImp {

    private AppContext ac;
    private CustomInfoBean info;
    private TextView point;
    private Spinner giftsSpi;
    private NumberPickView count;
    private TextView pointCount;
    private List<GiftInfoBean> gifts;
    private CheckConfirmDilaog checkDialog;
    private LoadingTipDialog dialog;
    /**
     * Set from the value of a successful addFGift response and passed to the confirm dialog, so it
     * is only meaningful after a submit succeeds.
     */
    private String wxConfirmId = "";
    /**
     * Called with (false, false) when a submit is rejected, (false, true) when the loaded gift
     * list is empty, and (isSuccess, isSuccess) once the confirm dialog finishes.
     */
    private CustomAccountActivity.OnSubmitFinishListener onSubmitFinishListener;

    public static CusFGiftFragment getInstance() {
        return new CusFGiftFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_frag_fgift_view, null);
        ac = (AppContext) getActivity().getApplication();
        // Created here rather than in loadGift, so loadGift relies on onCreateView having already
        // run.
        dialog = new LoadingTipDialog(getActivity(), "");
        initView(view);
        return view;
    }

    @Override
    public void setOnSubmitFinishListener(CustomAccountActivity.OnSubmitFinishListener onSubmitFinishListener) {
        this.onSubmitFinishListener = onSubmitFinishListener;
    }

    @Override
    public void initData(CustomInfoBean info) {
        this.info = info;
        point.setText(info.getPointSum() + "分");
        // Resets the count on every initData call, so each customer starts from one gift.
        count.setNumber(1.0);
        // gifts stays null until a successful fetch, so a failed fetch is retried on the next
        // initData call, while a loaded list is reused.
        if (gifts == null) {
            loadGift();
        }
    }

    private void loadGift() {
        dialog.setContentText("数据加载中...");
        dialog.show();
        Handler handler = new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                // The response can arrive after the fragment is detached, when getActivity returns
                // null and the toast and adapter calls below cannot run.
                if (getActivity() == null) return;
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                ResultInfoBean result = (ResultInfoBean) msg.obj;
                if (result.isSuccess()) {
                    gifts = DataUtil.parseGiftInfo(result.getValue());
                    if (gifts != null && gifts.size() > 0) {
                        // Requires the hosting activity to be a BaseActivity; the adapter holds
                        // the GiftInfoBean objects themselves, which is why onSubmit and
                        // checkPointCount can cast getSelectedItem back to GiftInfoBean.
                        giftsSpi.setAdapter(((BaseActivity) getActivity()).getArrayAdapter(gifts.toArray()));
                    } else {
                        UIHelper.ToastMessageCenter(getActivity(), "没有可以兑换的礼品");
                        if (onSubmitFinishListener != null) {
                            onSubmitFinishListener.OnSubmitFinish(false, true);
                        }
                    }
                } else {
                    UIHelper.ToastMessageCenter(getActivity(), result.getMessage());
                }
            }

        };
        Map<String, Object> params = new HashMap<>();
        // Asks for one page starting at 0 with limit 100000, an empty name filter and status 1.
        params.put("start", 0);
        params.put("limit", 100000);
        params.put("name", "");
        params.put("status", 1);
        DataUtil.getCustomGifts(ac, handler, params);
    }

    @Override
    public void onSubmit() {
        if (info != null) {
            GiftInfoBean gift = (GiftInfoBean) giftsSpi.getSelectedItem();
            // Null when no gift list has been loaded into the spinner.
            if (gift == null) {
                UIHelper.ToastMessage(getActivity(), "请选择礼品");
                if (onSubmitFinishListener != null) {
                    onSubmitFinishListener.OnSubmitFinish(false, false);
                }
            } else {
                final int giftCount = count.getIntValue();
                // On false, checkPointCount has already shown a toast with the reason, so nothing
                // is sent.
                if (checkPointCount()) {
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
                    param.put("name", info.getMarkName());
                    param.put("phone", info.getPhone());
                    param.put("giftCount", giftCount);
                    param.put("giftId", gift.getId());
                    DataUtil.addFGift(ac, handler, param);
                }
            }
        }
    }

    private void startCheckConfirmTask() {
        if (checkDialog == null) {
            // Built once per fragment and reused, but the finish listener is set again on every
            // call so it always reports to the current onSubmitFinishListener.
            checkDialog = new CheckConfirmDilaog(getActivity(), ac, "顾客微信确认兑换", CheckConfirmDilaog.FGIFT);
        }
        checkDialog.setOnFinishListener(new CheckConfirmDilaog.OnFinishListener() {

            @Override
            public void OnFinish(boolean isSuccess) {
                if (onSubmitFinishListener != null) {
                    onSubmitFinishListener.OnSubmitFinish(isSuccess, isSuccess);
                }
            }
        });
        checkDialog.startCheckConfirmTask(info, wxConfirmId);
        checkDialog.show();
    }

    private void initView(View view) {
        point = (TextView) view.findViewById(R.id.show_customer_point);
        giftsSpi = (Spinner) view.findViewById(R.id.customer_fgift_spinner2);
        count = (NumberPickView) view.findViewById(R.id.customer_fgift_num);
        // A count of 0 can be picked, but checkPointCount then rejects it with a toast.
        count.setMinValue(0);
        pointCount = (TextView) view.findViewById(R.id.customer_fgift_point_count);
        giftsSpi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                checkPointCount();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        count.setValueChangeListener(new NumberPickView.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPickView view, double oldValue, double number) {
                checkPointCount();
            }
        });
    }

    /**
     * Checks in this order, and only the first failure is toasted: count above 0, count within the
     * gift's restriction, count within the remaining stock (total minus converted), then points
     * needed within the balance. The points needed are displayed even when a check fails. Example:
     * 3 gifts at 50 points each shows 150; with restriction 5, total 10 and 8 converted, only 2
     * remain, so the stock check fails. No selected gift returns false with no toast.
     */
    private boolean checkPointCount() {
        boolean ok = false;
        GiftInfoBean gift = (GiftInfoBean) giftsSpi.getSelectedItem();
        if (gift != null) {
            int giftCount = count.getIntValue();
            int needPoint = giftCount * gift.getPoint();
            pointCount.setText(needPoint + "");
            if (giftCount <= 0) {
                UIHelper.ToastMessage(getActivity(), "兑换数量应该大于0");
            } else if (giftCount > gift.getRestriction()) {
                UIHelper.ToastMessage(getActivity(), "礼品限兑换 " + gift.getRestriction() + " 件");
            } else if (giftCount > (gift.getTotle() - gift.getConvertCount())) {
                UIHelper.ToastMessage(getActivity(), "礼品剩余 " + (gift.getTotle() - gift.getConvertCount()) + " 件，不足兑换");
            } else if (needPoint > info.getPointSum()) {
                UIHelper.ToastMessage(getActivity(), "积分不足");
            } else {
                ok = true;
            }
        }
        return ok;
    }
}
