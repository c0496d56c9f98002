/*
 * Lets the user list, add, edit, delete and reorder product categories kept in the shared list
 * returned by ac.getCategoryInfos(). initData fills that list from the server only when it is
 * empty, then initListAdapter binds it to the ListView. Each change goes through a DataUtil
 * request whose Handler dismisses a loading dialog and, on success, changes the shared list,
 * re-sorts it where order can change, and refreshes the adapter. The adapter holds the current
 * selection; the up and down buttons and the edit dialog both end in updateCategoryItem. The
 * adapter field is set only in initListAdapter, so the list, add and move listeners depend on that
 * having run.
 */
package com.zaldatra.manage.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaldatra.manage.R;
import com.zaldatra.manage.adapter.CategorySettingListAdapter;
import com.zaldatra.manage.bean.CategoryInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.dialog.AddCategoryDialog;
import com.zaldatra.manage.dialog.CategoryEditDialog;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.dialog.MyDialog;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.UIHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductCategorySettingActivity extends BaseActivity {

    private View back;
    private View addCategory;
    private TextView categoryUp;
    private TextView categoryDown;
    private ListView categoryList;

    private CategorySettingListAdapter adapter;

    /**
     * Shared by the up and down buttons. With no selection it only shows a toast. Otherwise it
     * derives a new order from the neighbouring row: one below the upper neighbour's order for up,
     * one above the lower neighbour's for down. For example, a neighbour with order 3 gives 2 for
     * up and 4 for down. The re-sort after a successful update then places the item by that value.
     * The value is written to the shared bean before the request, and a failed request does not
     * restore it. Reading index −1 or count is avoided only because updateMoveCategoryStatus
     * disables up on the first row and down on the last.
     */
    private View.OnClickListener categoryMoveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CategoryInfoBean info = adapter.getSelectedItem();
            if (info == null) {
                UIHelper.ToastMessageCenter(ac, "请先选择一项分类");
            } else {
                switch (view.getId()) {
                    case R.id.category_setting_category_up: {
                        CategoryInfoBean categoryBefore = (CategoryInfoBean) adapter.getItem(adapter.getSelectedIndex() - 1);
                        info.setOrder(categoryBefore.getOrder() - 1);
                        break;
                    }
                    case R.id.category_setting_category_down: {
                        CategoryInfoBean categoryAfter = (CategoryInfoBean) adapter.getItem(adapter.getSelectedIndex() + 1);
                        info.setOrder(categoryAfter.getOrder() + 1);
                        break;
                    }
                }
                updateCategoryItem(info);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.product_category_setting_view);

        initView();
        initListener();

        initData();
    }

    /**
     * Requests categories only when the shared list is empty; otherwise it reuses the cached list.
     * On success the parsed JSON array replaces the shared list. Both the success and failure
     * branches still build the adapter, so the ListView is bound either way.
     */
    private void initData() {

        if (ac.getCategoryInfos().size() == 0) {
            final LoadingTipDialog dialog = new LoadingTipDialog(this, "数据加载中...");
            dialog.show();
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    ResultInfoBean resultInfo = (ResultInfoBean) msg.obj;
                    if (resultInfo.isSuccess()) {
                        List<CategoryInfoBean> categoryInfoBeans = new Gson().fromJson(resultInfo.getValue(), new TypeToken<List<CategoryInfoBean>>() {
                        }.getType());
                        ac.setCategoryInfos(categoryInfoBeans);
                        initListAdapter();
                    } else {
                        UIHelper.ToastMessageCenter(ac, resultInfo.getMessage());
                        initListAdapter();
                    }
                }
            };
            DataUtil.loadProductCategoryInfo(ac, handler);
        } else {
            initListAdapter();
        }
    }

    /**
     * The adapter is given the shared list. The handlers below change that list and then call
     * notifyDataSetChanged so the rows follow it. The item listener routes edits to
     * updateCategoryItem and deletions through a confirm dialog.
     */
    private void initListAdapter() {
        adapter = new CategorySettingListAdapter(this, ac.getCategoryInfos());
        categoryList.setAdapter(adapter);

        adapter.setOnItemOperateListener(new CategorySettingListAdapter.OnItemOperateListener() {
            @Override
            public void onItemEdit(CategoryInfoBean info) {
                CategoryEditDialog editDialog = new CategoryEditDialog(ProductCategorySettingActivity.this, info);
                editDialog.setOnEditResultListener(new CategoryEditDialog.OnEditResultListener() {
                    @Override
                    public void onEdit(CategoryInfoBean categoryInfo) {
                        updateCategoryItem(categoryInfo);
                    }
                });
                editDialog.show();
            }

            // Nothing is sent until the user confirms. The bean is removed from the shared list
            // only after the server reports success, so a failed delete leaves the row in place.
            @Override
            public void onItemDelete(final CategoryInfoBean info) {
                MyDialog dialog = new MyDialog(ProductCategorySettingActivity.this, "确认删除该出品分类?");
                dialog.setOnConfirmListener(new MyDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(View contentView) {
                        final LoadingTipDialog tipDialog = new LoadingTipDialog(ProductCategorySettingActivity.this, "删除分类中...");
                        tipDialog.show();
                        Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (tipDialog.isShowing()) {
                                    tipDialog.dismiss();
                                }
                                ResultInfoBean resultInfo = (ResultInfoBean) msg.obj;
                                if (resultInfo.isSuccess()) {
                                    UIHelper.ToastMessageCenter(ac, "分类信息删除成功");
                                    ac.getCategoryInfos().remove(info);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    UIHelper.ToastMessageCenter(ac, resultInfo.getMessage());
                                }
                            }
                        };
                        DataUtil.deleteCategory(ac, handler, info.getId());
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Sends businessId, id, name and order as one JSON object. Both the edit dialog and the move
     * buttons call it. On success the shared list is re-sorted. The same bean is then selected
     * again, because sorting can move it to a new index. Finally the move buttons are recomputed
     * for that new position.
     */
    private void updateCategoryItem(final CategoryInfoBean categoryInfo) {
        final LoadingTipDialog tipDialog = new LoadingTipDialog(this, "分类信息修改中...");
        tipDialog.show();
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (tipDialog.isShowing()) {
                    tipDialog.dismiss();
                }
                ResultInfoBean resultInfo = (ResultInfoBean) msg.obj;
                if (resultInfo.isSuccess()) {
                    UIHelper.ToastMessageCenter(ac, "分类信息修改成功");
                    Collections.sort(ac.getCategoryInfos());
                    adapter.setSelectedItem(categoryInfo);
                    adapter.notifyDataSetChanged();
                    updateMoveCategoryStatus();
                } else {
                    UIHelper.ToastMessageCenter(ac, resultInfo.getMessage());
                }
            }
        };
        Map<String, Object> data = new HashMap<>();
        data.put("businessId", ac.getUserinfo().getBusinessId());
        data.put("id", categoryInfo.getId());
        data.put("name", categoryInfo.getName());
        data.put("order", categoryInfo.getOrder());
        DataUtil.updateCategory(ac, handler, new Gson().toJson(data));
    }

    private void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        addCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Proposes the next order number after the current rows. For example, with 4
                // categories the dialog starts at 5.
                AddCategoryDialog dialog = new AddCategoryDialog(ProductCategorySettingActivity.this, adapter.getCount() + 1);
                dialog.setConfirmListenr(new AddCategoryDialog.OnCatConfirmListenr() {
                    @Override
                    public void confirm(String name, int num) {
                        newCategory(name, num);
                    }
                });
                dialog.show();
            }
        });
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Selection is stored as a list position. The move buttons are then enabled or
                // disabled for that position.
                adapter.setSelectedIndex(i);
                adapter.notifyDataSetChanged();

                updateMoveCategoryStatus();
            }
        });
        categoryUp.setOnClickListener(categoryMoveClickListener);
        categoryDown.setOnClickListener(categoryMoveClickListener);
    }

    /**
     * Greys out and disables up on the first row and down on the last row; the other state is
     * orange and clickable. With a single row, index 0 is both first and last, so both buttons are
     * disabled.
     */
    private void updateMoveCategoryStatus() {
        categoryUp.setTextColor(getResources().getColor(adapter.getSelectedIndex() == 0 ? R.color.gray : R.color.orange));
        categoryUp.setClickable(adapter.getSelectedIndex() != 0);

        categoryDown.setClickable(adapter.getSelectedIndex() != adapter.getCount() - 1);
        categoryDown.setTextColor(getResources().getColor(adapter.getSelectedIndex() == adapter.getCount() - 1 ? R.color.gray : R.color.orange));
    }

    private void newCategory(String name, int num) {
        final LoadingTipDialog dialog = new LoadingTipDialog(this, "分类信息提交中...");
        dialog.show();
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                ResultInfoBean resultInfoBean = (ResultInfoBean) msg.obj;
                if (resultInfoBean.isSuccess()) {
                    UIHelper.ToastMessageCenter(ac, R.string.category_add_success_tip);
                    // The server returns the created category as JSON. It is appended and the list
                    // is re-sorted, so it appears where its order value puts it rather than always
                    // at the end.
                    CategoryInfoBean cat = new Gson().fromJson(resultInfoBean.getValue(), CategoryInfoBean.class);
                    ac.getCategoryInfos().add(cat);
                    Collections.sort(ac.getCategoryInfos());
                    adapter.notifyDataSetChanged();
                } else {
                    UIHelper.ToastMessageCenter(ac, resultInfoBean.getMessage());
                }

            }
        };
        DataUtil.addCategory(ac, handler, name, num);
    }

    private void initView() {
        ((TextView) findViewById(R.id.common_title_name)).setText("出品分类设置");

        back = findViewById(R.id.common_title_back);

        addCategory = findViewById(R.id.category_setting_add_category);
        categoryUp = (TextView) findViewById(R.id.category_setting_category_up);
        categoryDown = (TextView) findViewById(R.id.category_setting_category_down);
        categoryList = (ListView) findViewById(R.id.product_category_setting_categoryList);
    }
}
