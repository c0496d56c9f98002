package com.zaldatra.manage.fragment;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaldatra.manage.bean.ProductInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.util.UIHelper;

import java.util.List;

class ProductFragment$12 extends Handler {
    final ProductFragment fragment;

    ProductFragment$12(ProductFragment productFragment) {
        this.fragment = productFragment;
    }

    public void handleMessage(Message msg) {
        if (this.fragment.dialog.isShowing()) {
            this.fragment.dialog.dismiss();
        }
        ResultInfoBean resultInfoBean = (ResultInfoBean) msg.obj;
        if (resultInfoBean.isSuccess()) {
            List<ProductInfoBean> pbs = (List) new Gson().fromJson(resultInfoBean.getValue(), new TypeToken<List<ProductInfoBean>>() {
            }.getType());
            this.fragment.ac.setProductInfos(pbs);
            if (this.fragment.ac.getCategoryInfos().size() > 0) {
                this.fragment.updateCategoryPro(this.fragment.categoryListAdapter.getSelectedItem(), true);
            }
            return;
        }
        UIHelper.ToastMessageCenter(this.fragment.ac, resultInfoBean.getMessage());
    }
}
