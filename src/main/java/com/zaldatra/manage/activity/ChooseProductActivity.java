/*
 * Lets the user pick products from an embedded ProductFragment and returns the choice to the
 * calling screen. The extras "choose_produce_num" and "is_choose_for_panic_buying" configure the
 * fragment. On every selection change the confirm button shows the count. When exactly one product
 * is wanted and one is selected, the screen returns that product under "product_info" at once;
 * otherwise the confirm button returns the selected ids under "choose_pro_id_list".
 */
package com.zaldatra.manage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.ProductInfoBean;
import com.zaldatra.manage.fragment.ProductFragment;

import java.util.ArrayList;
import java.util.Set;

public class ChooseProductActivity extends BaseActivity {
    //当选择商品的数量为1时不需要确认按钮直接可以返回
    private int chooseProduceNum;
    private View back;
    private View searchPro;
    private Button chooseProductConfirm;
    private ProductFragment productFragment;

    //为抢购选择商品时为true
    private boolean isChooseForPanicBuying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_product_view);

        chooseProduceNum = getIntent().getIntExtra("choose_produce_num", 0);
        isChooseForPanicBuying = getIntent().getBooleanExtra("is_choose_for_panic_buying",false);

        // initView must run first, because the listeners are attached to the views and fragment it
        // looks up.
        initView();
        initListener();
    }

    private void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        searchPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productFragment.onTitleRightClick();
            }
        });
        productFragment.setOnChooseProductListener(new ProductFragment.OnChooseProductListener() {
            @Override
            public void onUpdate(Set<ProductInfoBean> proList) {
                // For example, three selected products show "确定(已选3项)".
                chooseProductConfirm.setText(String.format("确定(已选%d项)",proList.size()));
                // Only a required count of 1 with exactly one selection returns automatically;
                // other counts wait for the confirm button.
                if (chooseProduceNum == 1 && proList.size() == 1) {
                    Intent it = new Intent();
                    it.putExtra("product_info", productFragment.getChooseProduct().iterator().next());
                    setResult(Activity.RESULT_OK, it);
                    if (isChooseForPanicBuying) {
                        // For panic buying, the product list held on ac is cleared before this
                        // screen finishes.
                        ac.setProductInfos(null);
                    }
                    finish();
                }
            }
        });

        chooseProductConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
    }

    //选中商品之后确认按钮回调方法，将选中商品的id返回给上一个界面
    public void onSubmit() {
        // Ids follow the Set's iteration order; an empty selection still returns RESULT_OK with an
        // empty list.
        ArrayList<Integer> ids = new ArrayList<>();
        for (ProductInfoBean pro : productFragment.getChooseProduct()) {
            ids.add(pro.getId());
        }
        Intent it = new Intent();
        it.putIntegerArrayListExtra("choose_pro_id_list", ids);
        setResult(Activity.RESULT_OK, it);
        finish();
    }

    private void initView() {
        back = findViewById(R.id.choose_product_back);
        searchPro = findViewById(R.id.choose_product_search);
        chooseProductConfirm = (Button)findViewById(R.id.choose_product_confirm);
        productFragment = (ProductFragment)getFragmentManager().findFragmentById(R.id.choose_product_fragment);
        // Loading starts before the fragment receives the selection limit and the panic-buying
        // mode.
        productFragment.loadData(true);
        productFragment.setChooseProduceNum(chooseProduceNum);
        productFragment.setChooseForPanicBuying(isChooseForPanicBuying);
    }

}
