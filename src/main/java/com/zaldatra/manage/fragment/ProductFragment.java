/*
 * Shows product categories in one list and the products of the selected category in another,
 * reading both from the shared category and product lists held on the application object. In
 * normal mode a product click offers state-change operations, each sent through DataUtil. Their
 * replies go to one handler, which swaps the returned product into both the shared list and the
 * displayed list. When the host is ChooseProductActivity, the adding controls are hidden and
 * clicks toggle checkboxes up to a limit, reporting the chosen set to a listener. loadData fetches
 * categories first and only then products, and the shared loading dialog stays open across both
 * requests.
 */
package com.zaldatra.manage.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.activity.ChooseProductActivity;
import com.zaldatra.manage.activity.MainActivity;
import com.zaldatra.manage.adapter.CategoryListAdapter;
import com.zaldatra.manage.adapter.ProductListAdapter;
import com.zaldatra.manage.bean.CategoryInfoBean;
import com.zaldatra.manage.bean.ProductInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.dialog.AddCategoryDialog;
import com.zaldatra.manage.dialog.CategoryUpdateDialog;
import com.zaldatra.manage.dialog.ListItemChooseDialog;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.dialog.MyDialog;
import com.zaldatra.manage.fragmentImp.FragmentImp;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 商品内容版块
 */
public class ProductFragment extends Fragment implements FragmentImp {
	/**
	 * Application object holding the shared category and product lists plus the user and store
	 * info; set in onCreateView before any request is made.
	 */
	AppContext ac;
	CategoryListAdapter categoryListAdapter;
	private ListView categoryList;
	private ListView productList;
	private ProductListAdapter productListAdapter;

	private View addCategory;
	private View addProduct;
	private View addSubpackage;

	/**
	 * Set in onAttach, which runs before onCreateView, so initView and the choice of click
	 * listeners already see the host's mode.
	 */
	private Boolean isChooseProduct = false; // 是否作为选择商品组件
	/**
	 * Compared against the size of the adapter's chosen set on each product click; with 0 the
	 * limit check is skipped.
	 */
	private int chooseProduceNum; // 可选商品的最大数量 0表示无限制
	/**
	 * Selects which endpoint loadProductInfo calls, and in choose mode lets every product type
	 * into the list instead of only NORMAL ones.
	 */
	private boolean isChooseForPanicBuying; // 选择商品时是否加载套餐子商品

	private OnChooseProductListener onChooseProductListener;

	/**
	 * One loading dialog shared by all requests: it is shown before a request is sent and
	 * dismissed in that request's handler.
	 */
	LoadingTipDialog dialog;

	/**
	 * Store id used for the last category load; loadData reloads when the current store's id
	 * differs from it.
	 */
	private int lastStoreId;

	@Override
	public void onAttach(Activity activity) {
		isChooseProduct = activity instanceof ChooseProductActivity;
		super.onAttach(activity);
	}

	/**
	 * 每次执行都会重新创建view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_product_view, null);
		// Setup needs getActivity(), so it only runs while the fragment is attached.
		if (this.isAdded()) {
			ac = (AppContext) getActivity().getApplication();
			dialog = new LoadingTipDialog(getActivity(), "");

			initView(view);

			if (isChooseProduct) {
				initListenerChooseProduct();
			} else {
				initListenerNormal();
			}

		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the categories, then rebuilds the product list for the selected category from
		// the shared list and scrolls it to the top.
		categoryListAdapter.notifyDataSetChanged();
		updateCategoryPro(categoryListAdapter.getSelectedItem(), true);
	}

	/**
	 * 选择商品列表的点击事件
	 */
	private void initListenerChooseProduct() {
		categoryList.setOnItemClickListener(categoryItemClickListener);

		productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.product_list_item_choose);
				// A click toggles the box if it is being unchecked, if there is no limit, or if
				// the chosen count differs from the limit. Example: with a limit of 3 and two
				// chosen, an unchecked box becomes checked; with three chosen, clicking an
				// unchecked box only shows the toast.
				if (checkBox.isChecked() || chooseProduceNum == 0 || productListAdapter.getChoosedProduct().size() != chooseProduceNum) {
					checkBox.setChecked(!checkBox.isChecked());
					if (onChooseProductListener != null) {
						// The listener receives the adapter's chosen set as it stands after the
						// toggle.
						onChooseProductListener.onUpdate(productListAdapter.getChoosedProduct());
					}
				} else {
					UIHelper.ToastMessageCenter(getActivity(), "最多选"+ chooseProduceNum +"项");
				}
			}
		});
	}

	/**
	 * 获取选择商品
	 */
	public Set<ProductInfoBean> getChooseProduct() {
		return productListAdapter.getChoosedProduct();
	}

	/**
	 * 常规的商品列表点击事件
	 */
	private void initListenerNormal() {
		categoryList.setOnItemClickListener(categoryItemClickListener);
		categoryList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				onCategoryModify((CategoryInfoBean) parent.getItemAtPosition(position));
				// Returning true consumes the long press, so the ordinary item click does not also
				// fire.
				return true;
			}
		});

		productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				final ProductInfoBean proInfo = (ProductInfoBean) parent.getItemAtPosition(position);
				ListItemChooseDialog itemChooseDialog = new ListItemChooseDialog(getActivity(), getOperateItems(proInfo), "操作");
				itemChooseDialog.setOnDialogItemClickListener(new ListItemChooseDialog.OnDialogItemClickListener() {
					@Override
					public void onItemClick(Object itemInfo, int id) {
						// Labels are matched by exact text, so they must equal the strings built
						// in getOperateItems; the loading dialog is shown first and operateHandler
						// dismisses it when the reply arrives.
						String str = itemInfo.toString();

						dialog.setContentText("商品状态修改中...");
						dialog.show();
						if (str.equals("上架")) {
							shelfProduce(proInfo);
						} else if (str.equals("下架")) {
							offShelfProduce(proInfo);
						} else if (str.equals("营业")) {
							updateProStatus(proInfo, 1);
						} else if (str.equals("停牌")) {
							updateProStatus(proInfo, 2);
						} else if (str.equals("沽清")) {
							emptyProduce(proInfo, 1);
						} else if (str.equals("填仓")) {
							emptyProduce(proInfo, 0);
						} else if (str.equals("支持点餐")) {
							supportVipOrder(proInfo, 1);
						} else if (str.equals("取消点餐")) {
							supportVipOrder(proInfo, 0);
						} else if (str.equals("支持外卖")) {
							supportOutSell(proInfo, 1);
						} else if (str.equals("取消外卖")) {
							supportOutSell(proInfo, 0);
						}

					}
				});
				itemChooseDialog.showConfirmButtonOnly();
				itemChooseDialog.setOnConfirmListener("修改",new MyDialog.OnConfirmListener() {
					@Override
					public void onConfirm(View contentView) {
						// The confirm button opens the edit screen with this product and the index
						// of the selected category.
						UIHelper.startAddProductActivity(ProductFragment.this,proInfo, categoryListAdapter.getSelectedIndex());
					}
				});
				itemChooseDialog.show();
			}
		});

		addCategory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 添加分类弹框
				AddCategoryDialog dialog = new AddCategoryDialog(getActivity(),categoryListAdapter.getCount() + 1);
				dialog.setConfirmListenr(new AddCategoryDialog.OnCatConfirmListenr() {
					@Override
					public void confirm(String catName, int order) {
						newCategory(catName, order);
					}
				});
				dialog.show();
			}
		});

		addProduct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.startAddProductActivity(ProductFragment.this, null,categoryListAdapter.getSelectedIndex());
			}
		});

		addSubpackage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.startAddSubPackageProductActivity(ProductFragment.this,categoryListAdapter.getSelectedIndex());
			}
		});
	}

	/**
	 * 处理商品分类选择后的 点击事件
	 */
	private AdapterView.OnItemClickListener categoryItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Marks the tapped category, scrolls it to the top over 500 ms, redraws the list, then
			// refills the products for it.
			categoryListAdapter.setSelected(position);
			categoryList.smoothScrollToPositionFromTop(position, 0, 500);
			categoryListAdapter.notifyDataSetChanged();
			updateCategoryPro(categoryListAdapter.getSelectedItem(), true);
		}
	};

	/**
	 * 修改商品信息后作出的相应
	 */
	private Handler operateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog.isShowing())
				dialog.dismiss();
			ResultInfoBean result = (ResultInfoBean) msg.obj;
			if (result.isSuccess()) {
				ProductInfoBean product = new Gson().fromJson(result.getValue(),ProductInfoBean.class);
				int index = -1;
				for (int i = 0; i < ac.getProductInfos().size(); i++) {
					ProductInfoBean pib = ac.getProductInfos().get(i);
					if (pib.getId() == product.getId()) {
						index = i;
						break;
					}
				}
				ac.getProductInfos().set(index, product);

				// The index is reused to find the product by id in the displayed list; replacement
				// happens only when that index lies inside the adapter's count.
				for (int i = 0; i < productListAdapter.getData().size(); i++) {
					ProductInfoBean pib = productListAdapter.getData().get(i);
					if (pib.getId() == product.getId()) {
						index = i;
						break;
					}
				}
				if (index < productListAdapter.getCount()) {
					productListAdapter.getData().set(index, product);
					productListAdapter.notifyDataSetChanged();
				}
				UIHelper.ToastMessageCenter(ac, "操作成功");
			} else {
				UIHelper.ToastMessageCenter(ac, result.getMessage());
			}
		}
	};

	/**
	 * 分类修改的弹框
	 */
	private void onCategoryModify(CategoryInfoBean category) {
		CategoryUpdateDialog categoryUpdateDialog = new CategoryUpdateDialog(
				getActivity(), category);
		categoryUpdateDialog.setOnConfirmResultListener(new CategoryUpdateDialog.OnConfirmResultListener() {
			@Override
			public void onDelete(final CategoryInfoBean categoryInfo) {
				dialog.setContentText("分类删除中...");
				dialog.show();
				// Each request gets its own handler. It returns early if the fragment is no longer
				// attached, since the toast needs the activity.
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (getActivity() == null)
							return;
						if (dialog.isShowing())
							dialog.dismiss();
						ResultInfoBean resultInfo = (ResultInfoBean) msg.obj;
						if (resultInfo.isSuccess()) {
							UIHelper.ToastMessageCenter(getActivity(), "分类信息删除成功");
							// On success the category object from the dialog is removed from the
							// shared list before the list is redrawn.
							ac.getCategoryInfos().remove(categoryInfo);
							categoryListAdapter.notifyDataSetChanged();
						} else {
							UIHelper.ToastMessageCenter(ac,resultInfo.getMessage());
						}
					}
				};
				DataUtil.deleteCategory(ac, handler, categoryInfo.getId());
			}

			@Override
			public void onModify(final CategoryInfoBean categoryInfo) {
				dialog.setContentText("分类信息修改中...");
				dialog.show();
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (getActivity() == null)
							return;
						if (dialog.isShowing())
							dialog.dismiss();
						ResultInfoBean resultInfo = (ResultInfoBean) msg.obj;
						if (resultInfo.isSuccess()) {
							UIHelper.ToastMessageCenter(getActivity(), "分类信息修改成功");
							// 更新循序
							Collections.sort(ac.getCategoryInfos());
							categoryListAdapter.notifyDataSetChanged();
						} else {
							UIHelper.ToastMessageCenter(ac,resultInfo.getMessage());
						}
					}
				};
				// Request body is a JSON object built from the business id and the edited
				// category's id, name and order.
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("businessId", ac.getUserinfo().getBusinessId());
				data.put("id", categoryInfo.getId());
				data.put("name", categoryInfo.getName());
				data.put("order", categoryInfo.getOrder());
				DataUtil.updateCategory(ac, handler, new Gson().toJson(data));
			}
		});
		categoryUpdateDialog.show();
	}

	/**
	 * 新建新商品分类
	 */
	private void newCategory(final String name, final int num) {
		dialog.setContentText("分类信息提交中...");
		dialog.show();
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (getActivity() == null)
					return;
				if (dialog.isShowing())
					dialog.dismiss();
				ResultInfoBean resultInfoBean = (ResultInfoBean) msg.obj;
				if (resultInfoBean.isSuccess()) {
					UIHelper.ToastMessageCenter(getActivity(),R.string.category_add_success_tip);
					// The server returns the created category. It is added to the shared list and
					// sorted, so it lands at its order position rather than at the end.
					CategoryInfoBean cat = new Gson().fromJson(resultInfoBean.getValue(), CategoryInfoBean.class);
					ac.getCategoryInfos().add(cat);
					Collections.sort(ac.getCategoryInfos());
					categoryListAdapter.notifyDataSetChanged();

				} else {
					UIHelper.ToastMessageCenter(getActivity(),resultInfoBean.getMessage());
				}
			}
		};
		DataUtil.addCategory(ac, handler, name, num);
	}

	/**
	 * Builds the operation menu from the product's state. Example: status 1, emptyProduce 0,
	 * business status 1, VIP order 1 and takeout 0 give 下架, 沽清, 停牌, 取消点餐, 支持外卖. A status other
	 * than 1 gives only 上架 before the business items. Business statuses other than 1 or 2 add
	 * nothing.
	 */
	private List<String> getOperateItems(ProductInfoBean productInfo) {
		List<String> items = new ArrayList<String>();
		if (productInfo.getStatus() == 1) {
			items.add("下架");
			items.add(productInfo.getEmptyProduce() == 1 ? "填仓" : "沽清");
		} else {
			items.add("上架");
		}

		if (productInfo.getBusinessStatus() != 0) {
			if (productInfo.getBusinessStatus() == 1) {
				items.add("停牌");
			} else if (productInfo.getBusinessStatus() == 2) {
				items.add("营业");
			}
		}

		items.add(productInfo.getIsSupportVipQrOrder() == 1 ? "取消点餐" : "支持点餐");
		items.add(productInfo.getIsSupportOutsell() == 1 ? "取消外卖" : "支持外卖");
		return items;
	}

	private void initView(View view) {
		// Choose mode hides the add-category, add-product and add-package controls.
		if (isChooseProduct) {
			view.findViewById(R.id.product_add_operate_view)
					.setVisibility(View.GONE);
		}
		addCategory = view.findViewById(R.id.add_category);
		addProduct = view.findViewById(R.id.add_product);
		addSubpackage = view.findViewById(R.id.add_subpackage);

		// 初始化数据
		categoryList = (ListView) view.findViewById(R.id.category_list);
		// Both adapters start empty; loadData and updateCategoryPro supply their data later.
		categoryListAdapter = new CategoryListAdapter(ac,new ArrayList<CategoryInfoBean>());
		categoryList.setAdapter(categoryListAdapter);

		productList = (ListView) view.findViewById(R.id.product_list);
		productListAdapter = new ProductListAdapter(ac,new ArrayList<ProductInfoBean>(), isChooseProduct);
		productList.setAdapter(productListAdapter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		categoryListAdapter.notifyDataSetChanged();

		// Only a successful add or edit of a product refills the product list, and it keeps the
		// scroll position instead of jumping to the top.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == UIHelper.REQUEST_ADD_PRODUCT) {
			updateCategoryPro(categoryListAdapter.getSelectedItem(), false);
		}
	}

	/**
	 * 商品外卖状态切换
	 */
	private void supportOutSell(final ProductInfoBean proInfo,
			final int status) {
		// Status 1 turns takeout support on and 0 turns it off, matching the labels offered in the
		// operation menu.
		DataUtil.supportOutSell(ac, operateHandler, proInfo.getId(), status);
	}

	/**
	 * 商品点餐状态切换
	 */
	private void supportVipOrder(final ProductInfoBean proInfo,
			final int status) {
		// Status 1 enables ordering and 0 disables it; the reply goes to operateHandler.
		DataUtil.supportVipOrder(ac, operateHandler, proInfo.getId(), status);
	}

	/**
	 * 产品沽清or填仓
	 */
	private void emptyProduce(final ProductInfoBean proInfo, final int status) {
		// Status 1 marks the product as sold out and 0 restocks it.
		DataUtil.emptyProduce(ac, operateHandler, proInfo.getId(), status);
	}

	/**
	 * 停牌/营业
	 */
	private void updateProStatus(final ProductInfoBean proInfo,
			final int status) {
		// Status 1 puts the product back in business and 2 suspends it, matching the values tested
		// in getOperateItems.
		DataUtil.updateProStatus(ac, operateHandler, proInfo.getId(), status);
	}

	/**
	 * 产品下架
	 */
	private void offShelfProduce(final ProductInfoBean proInfo) {
		DataUtil.offshelfProduct(ac, operateHandler, proInfo.getId());
	}

	/**
	 * 上架产品
	 */
	private void shelfProduce(final ProductInfoBean proInfo) {
		DataUtil.shelfProduct(ac, operateHandler, proInfo.getId());
	}

	/**
	 * 加载数据
	 * 
	 * @param isRefresh
	 *            是否强制刷新
	 */
	@Override
	public void loadData(boolean isRefresh) {
		// Nothing can be loaded without a logged-in user and a store.
		if (ac.getUserinfo() == null || ac.getUserinfo().getStoreInfo() == null) {
			return;
		}
		// Skips the request unless a refresh is forced, either cached list is missing, or the
		// store changed. Example: last loaded store 5, current store 7, so it reloads even without
		// a forced refresh.
		if (!(isRefresh
				|| ac.getCategoryInfos() == null
				|| ac.getProductInfos() == null || ac.getUserinfo()
				.getStoreInfo().getId() != lastStoreId))
			return;

		// 加载分类的数据
		dialog.setContentText("数据加载中...");
		dialog.show();
		Handler loadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResultInfoBean resultInfo = (ResultInfoBean) msg.obj;
				if (resultInfo.isSuccess()) {
					List<CategoryInfoBean> categoryInfoBeans = new Gson()
							.fromJson(resultInfo.getValue(),
									new TypeToken<List<CategoryInfoBean>>() {
									}.getType());

					ac.setCategoryInfos(categoryInfoBeans);
					categoryListAdapter.setData(ac.getCategoryInfos());
					categoryListAdapter.notifyDataSetChanged();
					// After the categories arrive, the first one is selected and the product
					// request is chained. The loading dialog stays open until the product handler
					// closes it.
					categoryListAdapter.setSelected(0);
					categoryList.setSelection(0);
					loadProductInfo();
				} else {
					if (dialog.isShowing())
						dialog.dismiss();
					UIHelper.ToastMessageCenter(ac, resultInfo.getMessage());
				}
			}
		};
		// The store id is recorded when the request is sent, not when it succeeds.
		lastStoreId = ac.getUserinfo().getStoreInfo().getId();
		DataUtil.loadProductCategoryInfo(ac, loadHandler);
	}

	@Override
	public void onTitleRightClick() {
		UIHelper.startCategorySettingActivity(getActivity());
	}

	/**
	 * 名称查询
	 * 
	 * @param productName
	 *            商品名称关键字
	 */
	private void searchProductByName(String productName) {
		// An empty keyword leaves the list unchanged. Matching uses String.contains, so it is
		// case-sensitive and skips products without a name.
		if (!StringUtils.isEmpty(productName)) {
			categoryListAdapter.notifyDataSetChanged();
			List<ProductInfoBean> proList = new ArrayList<ProductInfoBean>();
			for (ProductInfoBean pro : ac.getProductInfos()) {
				if ((!StringUtils.isEmpty(pro.getName()) && pro.getName()
						.contains(productName))) {
					proList.add(pro);
				}
			}

			if (productListAdapter == null) {
				productListAdapter = new ProductListAdapter(ac, proList,isChooseProduct);
				productList.setAdapter(productListAdapter);
			} else {
				productListAdapter.setData(proList);
				productListAdapter.notifyDataSetChanged();
			}
			productList.setSelection(0);
		}
	}

	/**
	 * 加载所有的商品信息
	 */
	private void loadProductInfo() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Closes the dialog opened by loadData, whether or not the product request
				// succeeded.
				if (dialog.isShowing())
					dialog.dismiss();
				ResultInfoBean resultInfoBean = (ResultInfoBean) msg.obj;
				if (resultInfoBean.isSuccess()) {
					List<ProductInfoBean> productInfoBeans = new Gson()
							.fromJson(resultInfoBean.getValue(), new ProductInfoListType().getType());

					ac.setProductInfos(productInfoBeans);
					// Products are only filtered when at least one category exists to filter by.
					if (ac.getCategoryInfos().size() > 0) {
						updateCategoryPro(categoryListAdapter.getSelectedItem(), true);
					}
				} else {
					UIHelper.ToastMessageCenter(ac, resultInfoBean.getMessage());
				}
			}
		};

		// For panic buying, only package sub-products are loaded instead of the full product list.
		if (!isChooseForPanicBuying) {
			DataUtil.loadProductInfoAll(ac, handler);
		} else {
			DataUtil.findPackageSubProduce(ac, handler);
		}
	}

	/**
	 * 切换单个分类，更新该分类的商品列表
	 */
	final void updateCategoryPro(CategoryInfoBean categoryInfoBean,
			boolean isScrollToTop) {

		// Does nothing until a category is selected and products have been loaded.
		if (categoryInfoBean == null || ac.getProductInfos() == null)
			return;

		List<ProductInfoBean> proList = new ArrayList<ProductInfoBean>();
		String statusStr;
		if (!isChooseProduct) {
			// In normal mode the status filter is read from the host, which is cast to
			// MainActivity; choose mode always uses 全部.
			statusStr = ((MainActivity) getActivity()).getProductStatusStr();
		} else
			statusStr = "全部";
		for (ProductInfoBean pro : ac.getProductInfos()) {
			if (pro.getCategoryId() == categoryInfoBean.getId()) {
				if (isChooseProduct) {
					// Choose mode ignores the status filter and keeps only NORMAL products, unless
					// panic-buying selection is on.
					if (isChooseForPanicBuying || pro.getType() == ProductInfoBean.ProductType.NORMAL.getType())
						proList.add(pro);
				} else if (checkProduct(pro, statusStr)) {
					proList.add(pro);
				}
			}
		}

		productListAdapter.setData(proList);
		productListAdapter.notifyDataSetChanged();
		if (isScrollToTop)
			productList.setSelection(0);
	}

	/**
	 * 过滤商品
	 */
	private boolean checkProduct(ProductInfoBean pro, String str) {
		// Maps a filter label to a state test. 停牌 also matches products whose status is 0. Any
		// label not listed yields false, so such a filter shows no products.
		boolean result = false;
		if (str.equals("全部")) {
			result = true;
		} else if (str.equals("上架")) {
			if (pro.getStatus() == 1) {
				result = true;
			} else {
				result = false;
			}
		} else if (str.equals("下架")) {
			if (pro.getStatus() == 2) {
				result = true;
			} else {
				result = false;
			}
		} else if (str.equals("营业")) {
			if (pro.getBusinessStatus() == 1) {
				result = true;
			} else {
				result = false;
			}
		} else if (str.equals("停牌")) {
			if (pro.getBusinessStatus() == 2 || pro.getStatus() == 0) {
				result = true;
			} else {
				result = false;
			}
		} else if (str.equals("沽清")) {
			if (pro.getEmptyProduce() == 1) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	public void updateShowProductInfo() {
		// Lets callers re-run filtering for the current category, for example after the host's
		// status filter changes.
		updateCategoryPro(categoryListAdapter.getSelectedItem(), true);
	}

	public void setOnChooseProductListener(
			OnChooseProductListener onChooseProductListener) {
		this.onChooseProductListener = onChooseProductListener;
	}

	public int getChooseProduceNum() {
		return chooseProduceNum;
	}

	public void setChooseProduceNum(int chooseProduceNum) {
		this.chooseProduceNum = chooseProduceNum;
	}

	public boolean isChooseForPanicBuying() {
		return isChooseForPanicBuying;
	}

	public void setChooseForPanicBuying(boolean isChooseForSubpkage) {
		// Should be set before loadData runs, because the flag is read when the product request is
		// chosen.
		this.isChooseForPanicBuying = isChooseForSubpkage;
	}

	/**
	 * Callback that receives the adapter's chosen products after each checkbox toggle in choose
	 * mode.
	 */
	public interface OnChooseProductListener {
		public void onUpdate(Set<ProductInfoBean> products);
	}

}
