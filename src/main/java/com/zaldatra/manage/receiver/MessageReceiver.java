/*
 * Receives push events from the Tencent XG push SDK and turns them into app behaviour.
 * onTextMessage accepts pass-through messages whose content looks like a JSON object and parses
 * them into a PushMessageInfoBean with the shared Gson instance. It hands the bean to
 * updateContent, which switches on the message type to send in-app broadcasts through UIHelper or
 * post system notifications through NotificationUtil. Nothing is dispatched unless AppContext
 * holds a user with store info. The remaining callbacks, for registration, unregistration, tags
 * and notification display or clicks, mainly log their outcomes.
 */
package com.zaldatra.manage.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.activity.WeChatImportActivity2;
import com.zaldatra.manage.activity.WithdrawalsAccountActivity2;
import com.zaldatra.manage.bean.DailySuggestBean;
import com.zaldatra.manage.bean.DealTipInfoBean;
import com.zaldatra.manage.bean.PushMessageInfoBean;
import com.zaldatra.manage.bean.PushPrintInfoBean;
import com.zaldatra.manage.util.NotificationUtil;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
    // 日志TAG
    public static final String LogTag = "PushMessageReceiver";

    /**
     * One Gson instance is reused for the outer push payload and for the nested daily-suggestion
     * payload in updateContent.
     */
    private Gson gson = new Gson();

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
            Log.d(LogTag, "消息透传:" + message.toString());
            String content = message.getContent();
            String title = message.getTitle();
            String customContent = message.getCustomContent();
            // Only content that is non-empty and starts with "{" and ends with "}" is considered,
            // so plain-text pass-through messages are ignored without any log beyond the one
            // above.
            if (!StringUtils.isEmpty(content) && content.startsWith("{") && content.endsWith("}")) {
                JSONObject customerJson = null;
                // A custom-content string that fails to parse leaves customerJson null, and
                // processing continues with the main content.
                if (!StringUtils.isEmpty(customContent)) {
                    try {
                        customerJson = new JSONObject(customContent);
                        Log.d(LogTag, "自定义key-value:" + customerJson.toString());
                    } catch (JSONException e) {
                        // Not JSON content
                    }
                }
                PushMessageInfoBean info;
                try {
                    info = gson.fromJson(content, PushMessageInfoBean.class);
                } catch (JsonSyntaxException e) {
                    // Content that merely looks like an object but is not valid JSON for the bean
                    // is dropped silently.
                    return; // Not JSON content
                }
                // A message without a type is discarded, so updateContent can call equals on the
                // type without a null check.
                if (info.getType() != null)
                    updateContent(context, info, title, customerJson);
            }
    }

    private void updateContent(Context context, PushMessageInfoBean info, String title, JSONObject customerJson) {
        AppContext ac = (AppContext) context.getApplicationContext();
        // Pushes that arrive while no user or store is loaded are dropped, because several
        // branches below compare against the current store's id.
        if (ac.getUserinfo() == null || ac.getUserinfo().getStoreInfo() == null)
            return;
        // For a "new" order a deal-tip broadcast announces it; for any other operate value the
        // single order is refreshed by id. In both cases the list and the pending-count broadcasts
        // follow.
        if (info.getType().equals("vip_order")) {// 订单
            if (info.getOperate().equals("new")) {
                UIHelper.sendOrderDealTipBroad(context, new DealTipInfoBean(info.getId(),
                        DealTipInfoBean.DEAL_TYPE_ORDER));
            } else {
                UIHelper.sendUpdateOrderInfoByIdBroad(context, info.getId());
            }
            UIHelper.sendUpdateVipOrderListBroad(context, info.getId());
            UIHelper.sendOrderUpdateCountBroad(context);
        } else if(info.getType().equals("outsell_order")){//外卖订单
            if (info.getOperate().equals("new")) {
                UIHelper.sendOrderDealTipBroad(context, new DealTipInfoBean(info.getId(),
                        DealTipInfoBean.DEAL_TYPE_ORDER));
            } else {
                UIHelper.sendUpdateOrderInfoByIdBroad(context, info.getId());
            }
            UIHelper.sendUpdateOutsellListBroad(context, info.getId());
            UIHelper.sendOrderUpdateCountBroad(context);
        }else if (info.getType().equals("reserve")) {// 预定
            // Unlike the order branches, a non-new reservation sends no per-id refresh; it relies
            // on the reservation update broadcast that follows.
            if (info.getOperate().equals("new")) {
                UIHelper.sendOrderDealTipBroad(context, new DealTipInfoBean(info.getId(),
                        DealTipInfoBean.DEAL_TYPE_RESERVE));
            }
            UIHelper.sendPushReservationUpdateBroad(context, info.getId());
            UIHelper.sendOrderUpdateCountBroad(context);
        } else if (info.getType().equals("print")) {
            // A print event carries no id, so only the operate value and the push title are
            // forwarded as the print status message.
            PushPrintInfoBean printInfoBean = new PushPrintInfoBean();
            printInfoBean.setOperateType(info.getOperate());
            printInfoBean.setMessage(title);
            UIHelper.sendPrintUpdateStatusBroad(context, printInfoBean);
        } else if (info.getType().equals("customer")) {// 在线客服
            if (info.getOperate().equals("new")) {
                UIHelper.sendNewOnlineCustomerInfoBroad(context, info.getId());
            }
        } else if (info.getType().equals("dailySuggestion")) {// 每日建议通知
            if (info.getInfo() != null) {
                // The nested info object is turned back into JSON text with toString and parsed
                // again into DailySuggestBean. The push title overrides its title, and the read
                // count starts at 0.
                DailySuggestBean dailySugges = gson.fromJson(info.getInfo().toString(), DailySuggestBean.class);
                dailySugges.setTitle(title);
                dailySugges.setReadCnt(0);
                UIHelper.sendDailySuggestNotifyBroad(context, dailySugges);
            }
        } else if (info.getType().equals("storeAccount")) {// 店铺账号
            // Account-status pushes apply only when their store id matches the logged-in store, so
            // a push for a different store is ignored.
            if (ac.getUserinfo().getStoreInfo().getId() == info.getStoreId()) {// 当前店铺
                UIHelper.sendStoreAccountStatusBroad(context, info.getStatus());

                Intent intent = new Intent(context, WithdrawalsAccountActivity2.class);
                // The extra tells WithdrawalsAccountActivity2 to open its account-editing web view
                // when the notification is tapped.
                intent.putExtra("isOpenAccountEditWeb", true);
                // The notification id comes from the current time in milliseconds, cast to int and
                // then reduced modulo 10000, so successive notifications usually get different ids
                // instead of replacing one another.
                new NotificationUtil(context).newNotify((int) Calendar.getInstance().getTimeInMillis() % (10 * 1000),
                        "温馨提示", title, intent);
            }
        } else if (info.getType().equals("wxValidity")) {// 微信到期
            if (ac.getUserinfo().getStoreInfo().getId() == info.getStoreId()) {
                int days = info.getDay();
                // With days = 3 the text becomes "公众号接入剩3天到期，请及时充值"; with days = 0 or a negative
                // value it becomes "公众号接入已到期，请及时充值".
                String content = "公众号接入" + (days > 0 ? "剩" + days + "天" : "已") + "到期，请及时充值";
                Intent intent = new Intent(context, WeChatImportActivity2.class);
                new NotificationUtil(context).newNotify((int) Calendar.getInstance().getTimeInMillis() % (10 * 1000),
                        "温馨提示", content, intent);
            }
        }else if(info.getType().equals("wxAuthService")){
            if (ac.getUserinfo().getStoreInfo().getId() == info.getStoreId()) {
                // Same store check and target activity as the expiry branch, but the notification
                // shows the push title instead of a built message.
                Intent intent = new Intent(context, WeChatImportActivity2.class);
                new NotificationUtil(context).newNotify((int) Calendar.getInstance().getTimeInMillis() % (10 * 1000),
                        "温馨提示", title, intent);
            }
        }
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
        if (context == null || notifiShowedRlt == null) {
            return;
        }
        AppContext ac = (AppContext) context.getApplicationContext();
        // Displayed-notification details are logged only in test builds, as AppContext reports
        // them.
        if (ac != null && ac.isTestVersion()) {
            Log.d("PushMessageReceiver", "通知消息：title->" + notifiShowedRlt.getTitle() + "     content->"
                    + notifiShowedRlt.getContent());
        }
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        // An error code of 0 means success here and in the tag callbacks below; any other value is
        // appended to the log text.
        if (errorCode == 0) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        Log.d(LogTag, text);
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        Log.d(LogTag, text);
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        Log.d(LogTag, text);
    }

    // 通知点击回调
    // actionType=2为该消息被清除，actionType=0为该消息被打开
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // Action types other than 0 and 2 leave text empty, so only an empty line is logged for
        // them.
        if (message.getActionType() == 0L) {
            // 通知在通知栏被点击
            text = "通知被打开 :" + message;
        } else if (message.getActionType() == 2L) {
            // 通知被清除
            text = "通知被清除 :" + message;
        }
        // 获取自定义key-value
        String customContent = message.getCustomContent();
        // The "key" entry of the click's custom content is read only for logging; a malformed
        // payload prints a stack trace and the click is still logged.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                // key为前台配置的key
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    Log.d(LogTag, "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(LogTag, text);
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // On success the registration result and the token call run, but only the log line is
        // kept; on failure the error code is appended.
        if (errorCode == 0) {
            text = message + "注册成功";
            // 在这里拿token
            message.getToken();
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
        Log.d(LogTag, text);
    }
}
