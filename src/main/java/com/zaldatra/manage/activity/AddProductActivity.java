/*
 * Creates or edits a product or a combo (套餐). onCreate reads the intent extras, builds the views
 * and fills them from the passed product. It fetches units and store rooms only when ac.getUnit()
 * or ac.getStoreRoomInfos() return null. Each unit picked in the unit dialog gets its own price
 * row, and on submit the base product is copied once per row, so several units send several
 * products in one request. Business characteristics are edited through dialogs and saved to the
 * server before the cached business info is replaced. Photos are compressed, shown at once and
 * uploaded on a worker thread, and submit is refused until every upload has returned image info.
 */
package com.zaldatra.manage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.BusinessInfoBean;
import com.zaldatra.manage.bean.CategoryInfoBean;
import com.zaldatra.manage.bean.ImageInfoBean;
import com.zaldatra.manage.bean.OrderItemBean;
import com.zaldatra.manage.bean.ProImageThumbBean;
import com.zaldatra.manage.bean.ProductInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.bean.StoreRoomInfoBean;
import com.zaldatra.manage.bean.UnitInfoBean;
import com.zaldatra.manage.dialog.BizCharacterValueDialog;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.dialog.ModifyCharacterDialog;
import com.zaldatra.manage.dialog.ModifyCharacterValueDialog;
import com.zaldatra.manage.dialog.ModifyUnitDialog;
import com.zaldatra.manage.dialog.MyDialog;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.ImageUtil;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;
import com.zaldatra.manage.widget.BitmapCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 新增/修改商品, 套餐
 */
public class AddProductActivity extends BaseActivity {

	private ProductInfoBean proInfo;// null 为新增
	/**
	 * True when the is_subpackage extra is set or when the edited product's type is anything other
	 * than NORMAL.
	 */
	private boolean isSubpackage;// 套餐
	/**
	 * Category position preselected from the intent; a value outside the category list is ignored.
	 */
	private int selectedCategoryIndex;
	private List<CategoryInfoBean> categoryInfos;

	private TextView imageText, category;
	private LinearLayout imageParent, priceGroup, characterTitleGroup, characterValueGroup, subpackageGroup;
	private View camera, localPhoto, chooseUnitView, modifyUnit, characterView, characterParentView;
	private View modifyCharacter, modifyCharacterNormal, subpackageView, addSubpackageItem, storeRoomViewGroup;
	private EditText name, describe;
	private Spinner categorySpi, storeRoomSpi;
	private CheckBox recommend, isOrderable, isOutShellable;
	private Button submit;

	/**
	 * Thumbnails in display order. An entry whose image info is still null is an upload in flight,
	 * and such an entry blocks onSubmit.
	 */
	private List<ProImageThumbBean> images = new ArrayList<ProImageThumbBean>();
	/**
	 * When this list is empty, there is one price row with a unit spinner; otherwise there is one
	 * fixed-unit row per checked unit.
	 */
	private List<UnitInfoBean> checkedUnits = new ArrayList<UnitInfoBean>();// 多规格
	private Map<String, String> characters;// 商品特性 特性名:特性值(逗号分隔)
	/**
	 * Set just before the chooser is opened from a row's edit button. When the result carries
	 * product_info, onActivityResult writes the chosen product into this row's tag.
	 */
	private View editingSubpackageView;// 更换商品的套餐子项
	/**
	 * Camera file name chosen when the camera is launched. onActivityResult joins it with the
	 * camera directory to locate the photo.
	 */
	private String imgName;

	/**
	 * Becomes true only after a successful submit. onBackPressed turns it into RESULT_OK.
	 */
	private boolean operated = false;
	private LoadingTipDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_product_view);
		proInfo = (ProductInfoBean) getIntent().getSerializableExtra("product_info");
		selectedCategoryIndex = getIntent().getIntExtra("category_selected_index", 0);
		isSubpackage = getIntent().getBooleanExtra("is_subpackage", false)
				|| (proInfo != null && proInfo.getType() != ProductInfoBean.ProductType.NORMAL.getType());
		// One loading dialog is shared by the unit load, the unit add, the characteristic save and
		// the submit, and each of their handlers dismisses it.
		dialog = new LoadingTipDialog(this, "");
		initView();
		initListener();
		initData();
		// Units and store rooms are fetched only when ac has none yet; otherwise their views are
		// built at once from the lists already held.
		if (ac.getUnit() == null) {
			loadUnitInfo();
		} else {
			initPriceView();
		}
		if (ac.getStoreRoomInfos() == null) {
			loadStoreRoomInfo();
		} else {
			initStoreRoomView();
		}
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.common_title_name);
		if (isSubpackage) {
			title.setText(proInfo == null ? "新增套餐" : "修改套餐");
		} else {
			title.setText(proInfo == null ? "新增商品" : "修改商品");
		}
		imageText = (TextView) findViewById(R.id.add_product_image_text);
		imageParent = (LinearLayout) findViewById(R.id.add_product_image_parent);
		camera = findViewById(R.id.add_product_camera);
		localPhoto = findViewById(R.id.add_product_local_photo);
		name = (EditText) findViewById(R.id.add_product_name);
		categorySpi = (Spinner) findViewById(R.id.add_product_categorySpi);
		category = (TextView) findViewById(R.id.add_product_category);
		recommend = (CheckBox) findViewById(R.id.add_product_recommond);
		describe = (EditText) findViewById(R.id.add_product_describe);
		priceGroup = (LinearLayout) findViewById(R.id.add_product_priceGroup);
		chooseUnitView = findViewById(R.id.add_product_choose_unit_view);
		modifyUnit = findViewById(R.id.add_product_modify_unit);
		characterView = findViewById(R.id.add_product_character_view);
		characterParentView = findViewById(R.id.character_parent_view);
		characterTitleGroup = (LinearLayout) findViewById(R.id.add_product_character_titleGroup);
		characterValueGroup = (LinearLayout) findViewById(R.id.add_product_character_valueGroup);
		modifyCharacter = findViewById(R.id.add_product_modify_character);
		modifyCharacterNormal = findViewById(R.id.add_product_modify_character_normal);
		subpackageView = findViewById(R.id.add_product_subpackage_view);
		subpackageGroup = (LinearLayout) findViewById(R.id.add_product_subpackageGroup);
		addSubpackageItem = findViewById(R.id.add_product_add_subpackage_item);
		storeRoomViewGroup = findViewById(R.id.add_product_choose_storeRoom_viewGroup);
		storeRoomSpi = (Spinner) findViewById(R.id.add_product_choose_product_storeRoom);
		isOrderable = (CheckBox) findViewById(R.id.add_product_isOrderable);
		isOutShellable = (CheckBox) findViewById(R.id.add_product_isOutShellable);
		submit = (Button) findViewById(R.id.add_product_submit);
	}

	private void initListener() {
		findViewById(R.id.common_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmit();
			}
		});
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				imgName = ImageUtil.getCameraImgName();
				UIHelper.startCameraActivity(AddProductActivity.this, imgName);
			}
		});
		localPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UIHelper.startPhotosActivity(AddProductActivity.this);
			}
		});
		modifyUnit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ModifyUnitDialog unitDialog = new ModifyUnitDialog(AddProductActivity.this, ac.getUnit());
				unitDialog.setCheckedUnit(new ArrayList<UnitInfoBean>(checkedUnits));
				unitDialog.setUnitAddListener(new ModifyUnitDialog.OnUnitAddListener() {
					@Override
					public void onUnitAdd(String unit) {
						addUnit(unit, unitDialog);
					}
				});
				unitDialog.setUnitSelectConfirmListener(new ModifyUnitDialog.OnUnitSelectConfirmListener() {
					@Override
					public void onConfirm(List<UnitInfoBean> checkedUnit) {
						checkedUnits = checkedUnit;
						initPriceView();
					}
				});
				unitDialog.show();
			}
		});
		modifyCharacter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModifyCharacterDialog characterDialog = new ModifyCharacterDialog(AddProductActivity.this);
				characterDialog.setOnInputConfirmListener(new ModifyCharacterDialog.OnInputConfirmListener() {
					@Override
					public void onConfirm(String character1, String character2, String character3, String character4) {
						BusinessInfoBean bib = copyBizInfo();
						bib.setCharacterOne(character1);
						bib.setCharacterTwo(character2);
						bib.setCharacterThr(character3);
						bib.setCharacterFou(character4);
						updateBizCharacter(bib);
					}
				});
				characterDialog.show();
			}
		});
		modifyCharacterNormal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BizCharacterValueDialog valueDialog = new BizCharacterValueDialog(AddProductActivity.this, getBizCharacters());
				valueDialog.setOnModifyConfirmListener(new BizCharacterValueDialog.OnModifyConfirmListener() {
					@Override
					public void onModifyConfirm(Map<String, String> itemValue) {
						BusinessInfoBean bib = copyBizInfo();
						bib.setCharacterOneVal(itemValue.get(bib.getCharacterOne()));
						bib.setCharacterTwoVal(itemValue.get(bib.getCharacterTwo()));
						bib.setCharacterThrVal(itemValue.get(bib.getCharacterThr()));
						bib.setCharacterFouVal(itemValue.get(bib.getCharacterFou()));
						updateBizCharacter(bib);
					}
				});
				valueDialog.show();
			}
		});
		addSubpackageItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.startChooseProductActivity(AddProductActivity.this, 0);
			}
		});
	}

	private void initData() {
		characterView.setVisibility(isSubpackage ? View.GONE : View.VISIBLE);
		subpackageView.setVisibility(isSubpackage ? View.VISIBLE : View.GONE);

		categoryInfos = ac.getCategoryInfos();
		List<String> categoryNames = new ArrayList<String>();
		for (CategoryInfoBean cat : categoryInfos) {
			categoryNames.add(cat.getName());
		}
		categorySpi.setAdapter(getArrayAdapter(categoryNames));
		// An out-of-range index, for example 5 with three categories, is skipped, leaving the
		// spinner on its first item.
		if (selectedCategoryIndex >= 0 && selectedCategoryIndex < categoryNames.size()) {
			categorySpi.setSelection(selectedCategoryIndex);
		}
		category.setText("暂无分类,请先添加商品分类");
		// The hint shows only when there are no categories. In that case the spinner has no
		// selection and onSubmit stops at the category check.
		category.setVisibility(categoryNames.size() > 0 ? View.GONE : View.VISIBLE);

		if (proInfo == null) {
			characters = new HashMap<String, String>();
			isOrderable.setChecked(true);
			isOutShellable.setChecked(true);
		} else {
			name.setText(proInfo.getName());
			describe.setText(proInfo.getDescribe());
			recommend.setChecked(proInfo.getRecommend() == 1);
			isOrderable.setChecked(proInfo.getIsSupportVipQrOrder() == 1);
			isOutShellable.setChecked(proInfo.getIsSupportOutsell() == 1);
			characters = proInfo.getCharacters() == null ? new HashMap<String, String>() : proInfo.getCharacters();
			ImageLoader imageLoader = new ImageLoader(((AppContext) getApplication()).getRequestQueue(), BitmapCache.getInstance());
			// Images of an edited product already carry image info, so they count as finished
			// uploads and never block submit.
			for (ImageInfoBean image : proInfo.getImgList()) {
				NetworkImageView netImg = new NetworkImageView(this);
				netImg.setDefaultImageResId(R.drawable.img_loding);
				netImg.setErrorImageResId(R.drawable.img_default);
				netImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
				String url = StringUtils.formatImgUrl(image.getImgUrl(), this, netImg.getMeasuredWidth(), netImg.getMeasuredHeight());
				netImg.setImageUrl(url, imageLoader);
				ProImageThumbBean proThumb = new ProImageThumbBean();
				proThumb.setImageInfo(image);
				addImageView(proThumb, netImg);
			}
			if (proInfo.getSubProducts() != null) {
				for (OrderItemBean item : proInfo.getSubProducts()) {
					addSubpackageItemView(item);
				}
			}
		}
		updateImageText();
		initCharacterView();
	}

	private void loadUnitInfo() {
		dialog.setContentText("数据加载中...");
		dialog.show();
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				// On success the parsed list is stored through ac.setUnit and the price rows are
				// built. On failure no price row exists, so a later submit stops with 规格不能为空.
				if (result.isSuccess()) {
					List<UnitInfoBean> units = new Gson().fromJson(result.getValue(),
							new TypeToken<List<UnitInfoBean>>() {
							}.getType());
					ac.setUnit(units);
					initPriceView();
				} else {
					UIHelper.ToastMessageCenter(ac, result.getMessage());
				}
			}
		};
		DataUtil.loadUnitInfo(ac, handler);
	}

	private void loadStoreRoomInfo() {
		// Unlike loadUnitInfo, this load neither shows nor dismisses the shared loading dialog.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if (result.isSuccess()) {
					List<StoreRoomInfoBean> storeRooms = new Gson().fromJson(result.getValue(),
							new TypeToken<List<StoreRoomInfoBean>>() {
							}.getType());
					ac.setStoreRoomInfos(storeRooms);
					initStoreRoomView();
				} else {
					UIHelper.ToastMessageCenter(ac, result.getMessage());
				}
			}
		};
		DataUtil.loadStoreRoomInfo(ac, handler);
	}

	private void initStoreRoomView() {
		List<StoreRoomInfoBean> storeRooms = ac.getStoreRoomInfos();
		storeRoomSpi.setAdapter(getArrayAdapter(storeRooms));
		for (int i = 0; i < storeRooms.size(); i++) {
			// Selects the room whose id equals the edited product's storeRoomId. If several rooms
			// match, the last one wins; if none match, the spinner keeps its first item.
			if (proInfo != null && storeRooms.get(i).getId() == proInfo.getStoreRoomId()) {
				storeRoomSpi.setSelection(i);
			}
		}
		// Hidden for combos and when there are no rooms. Combos never send a storeRoomId (see
		// onSubmit).
		storeRoomViewGroup.setVisibility(isSubpackage || storeRooms.size() == 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * 价格: 未选多规格时一行(规格下拉选择), 否则每个规格一行
	 */
	private void initPriceView() {
		priceGroup.removeAllViews();
		// Example: checking 斤 and 箱 gives two rows tagged "斤" and "箱"; checking nothing gives one
		// untagged row whose unit comes from its spinner.
		if (checkedUnits.size() == 0) {
			addPriceView(null);
		} else {
			for (UnitInfoBean unit : checkedUnits) {
				addPriceView(unit.getName());
			}
		}
		// Combos get no unit chooser, so they always have exactly one spinner row.
		chooseUnitView.setVisibility(isSubpackage ? View.GONE : View.VISIBLE);
	}

	private void addPriceView(String unit) {
		View view = LayoutInflater.from(this).inflate(R.layout.add_product_price_view, null);
		Spinner unitSpi = (Spinner) view.findViewById(R.id.product_unitSpi);
		TextView unitText = (TextView) view.findViewById(R.id.product_unit);
		if (unit == null) {
			List<String> unitNames = new ArrayList<String>();
			for (UnitInfoBean uib : ac.getUnit()) {
				unitNames.add(uib.getName());
			}
			unitSpi.setAdapter(getArrayAdapter(unitNames));
			// Preselects the edited product's unit, but only when the unit list contains it.
			if (proInfo != null && unitNames.indexOf(proInfo.getUnit()) >= 0) {
				unitSpi.setSelection(unitNames.indexOf(proInfo.getUnit()));
			}
			unitText.setVisibility(View.GONE);
		} else {
			unitText.setText(unit);
			unitSpi.setVisibility(View.GONE);
		}
		// 第一行为修改中的商品
		if (proInfo != null && priceGroup.getChildCount() == 0) {
			((EditText) view.findViewById(R.id.product_price_normal)).setText(StringUtils.formatNum(proInfo.getPrice()));
			((EditText) view.findViewById(R.id.product_price_vip)).setText(StringUtils.formatNum(proInfo.getVipPrice()));
			((EditText) view.findViewById(R.id.product_price_min)).setText(StringUtils.formatNum(proInfo.getMinPrice()));
		}
		// A null tag marks the spinner row. onSubmit takes the unit from the tag, or from the
		// spinner when the tag is null.
		view.setTag(unit);
		priceGroup.addView(view);
	}

	/**
	 * 添加商家规格单位
	 */
	private void addUnit(String unit, final ModifyUnitDialog unitDialog) {
		dialog.setContentText("数据提交中...");
		dialog.show();
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if (result.isSuccess()) {
					// Appends the unit returned by the server to the list from ac.getUnit(), then
					// asks the still-open dialog to redraw.
					ac.getUnit().add(new Gson().fromJson(result.getValue(), UnitInfoBean.class));
					unitDialog.updateView();
				} else {
					UIHelper.ToastMessageCenter(ac, result.getMessage());
				}
			}
		};
		// Request body is the JSON object {businessId, name}.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("businessId", ac.getUserinfo().getBusinessId());
		data.put("name", unit);
		DataUtil.addUnit(ac, handler, new Gson().toJson(data));
	}

	/**
	 * 商家的特性 特性名:默认特性值(逗号分隔)
	 */
	private Map<String, String> getBizCharacters() {
		BusinessInfoBean bib = ac.getUserinfo().getBib();
		// The LinkedHashMap keeps slots one to four in order. A slot with an empty name is
		// skipped, so a business with names only in slots one and three shows two columns.
		Map<String, String> items = new LinkedHashMap<String, String>();
		putCharacter(items, bib.getCharacterOne(), bib.getCharacterOneVal());
		putCharacter(items, bib.getCharacterTwo(), bib.getCharacterTwoVal());
		putCharacter(items, bib.getCharacterThr(), bib.getCharacterThrVal());
		putCharacter(items, bib.getCharacterFou(), bib.getCharacterFouVal());
		return items;
	}

	private void putCharacter(Map<String, String> items, String character, String values) {
		if (!StringUtils.isEmpty(character)) {
			items.put(character, values);
		}
	}

	private void initCharacterView() {
		Map<String, String> bizCharacters = getBizCharacters();
		Map<String, String> values = new HashMap<String, String>();
		characterTitleGroup.removeAllViews();
		characterValueGroup.removeAllViews();
		for (final String item : bizCharacters.keySet()) {
			// A characteristic with no value for this product maps to an empty string, so every
			// title column has a matching value cell.
			values.put(item, characters.get(item) == null ? "" : characters.get(item));
			TextView titleView = (TextView) LayoutInflater.from(this).inflate(R.layout.add_product_character_title, null);
			titleView.setText(item);
			characterTitleGroup.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			View valueView = LayoutInflater.from(this).inflate(R.layout.add_product_character_item_view, null);
			((TextView) valueView.findViewById(R.id.character_item_value)).setText(values.get(item));
			valueView.findViewById(R.id.character_item_modify).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ModifyCharacterValueDialog valueDialog = new ModifyCharacterValueDialog(AddProductActivity.this,
							item, characters, getBizCharacters());
					valueDialog.setOnModifyConfirmListener(new ModifyCharacterValueDialog.OnModifyConfirmListener() {
						@Override
						public void onModifyConfirm(Map<String, String> characterItemValue) {
							// The map returned by the dialog replaces characters, and all columns
							// are rebuilt from it.
							characters = characterItemValue;
							initCharacterView();
						}
					});
					valueDialog.show();
				}
			});
			characterValueGroup.addView(valueView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		// characters keeps only names the business still defines. For example, {颜色:红, 旧:x} with
		// only 颜色 defined becomes {颜色:红}.
		characters = values;
		// The characteristic area and the defaults button are hidden when the business defines no
		// characteristics.
		characterParentView.setVisibility(bizCharacters.size() > 0 ? View.VISIBLE : View.GONE);
		modifyCharacterNormal.setVisibility(bizCharacters.size() > 0 ? View.VISIBLE : View.GONE);
	}

	private BusinessInfoBean copyBizInfo() {
		// Deep copy through a JSON round trip. The dialogs change only this copy, and the cached
		// business info stays untouched until the server accepts the change.
		Gson gson = new Gson();
		return gson.fromJson(gson.toJson(ac.getUserinfo().getBib()), BusinessInfoBean.class);
	}

	/**
	 * 保存商家的特性及默认特性值
	 */
	private void updateBizCharacter(final BusinessInfoBean bib) {
		dialog.setContentText("数据提交中...");
		dialog.show();
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if (result.isSuccess()) {
					// The cached business info is replaced only on success, and then the columns
					// are rebuilt. On failure the old info and views stay as they were.
					ac.getUserinfo().setBib(bib);
					initCharacterView();
				} else {
					UIHelper.ToastMessageCenter(ac, result.getMessage());
				}
			}
		};
		DataUtil.updateBizCharacterInfo(ac, handler, new Gson().toJson(bib));
	}

	private void addSubpackageItemView(OrderItemBean item) {
		// The row's tag holds its OrderItemBean. onSubmit reads the bean back and writes the typed
		// quantity into it.
		final View view = LayoutInflater.from(this).inflate(R.layout.add_product_subpackage_item_view, null);
		((TextView) view.findViewById(R.id.subpackage_item_name)).setText(item.getProduceName());
		((EditText) view.findViewById(R.id.subpackage_item_num)).setText(StringUtils.formatNum(item.getNum()));
		view.findViewById(R.id.subpackage_item_pro_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editingSubpackageView = view;
				UIHelper.startChooseProductActivity(AddProductActivity.this, 1);
			}
		});
		view.findViewById(R.id.subpackage_item_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing the row is enough, because onSubmit walks only the rows still in
				// subpackageGroup.
				subpackageGroup.removeView(view);
			}
		});
		view.setTag(item);
		subpackageGroup.addView(view);
	}

	private void addImageView(final ProImageThumbBean img, View view) {
		// Each image is full width, with its height set to two thirds of the screen width; for
		// example, 1080 px wide gives 720 px high.
		LinearLayout.LayoutParams image_thumb_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getWindowManager().getDefaultDisplay().getWidth() / 3 * 2);
		image_thumb_lp.setMargins(10, 10, 10, 10);
		view.setLayoutParams(image_thumb_lp);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyDialog confirmDialog = new MyDialog(AddProductActivity.this, "确认删除该图片?");
				confirmDialog.setOnConfirmListener(new MyDialog.OnConfirmListener() {
					@Override
					public void onConfirm(View contentView) {
						deleteImage(img);
					}
				});
				confirmDialog.show();
			}
		});
		// The view is kept in the bean so that deleteImage can remove it from imageParent later.
		img.setImageView(view);
		images.add(img);
		imageParent.addView(view);
		updateImageText();
	}

	private void deleteImage(ProImageThumbBean img) {
		images.remove(img);
		imageParent.removeView(img.getImageView());
		updateImageText();
	}

	private void updateImageText() {
		imageText.setText(images.size() > 0 ? "点击图片可删除" : "暂无图片");
	}

	private double getPrice(View priceView, int id, double defaultPrice) {
		String str = ((EditText) priceView.findViewById(id)).getText().toString();
		// Empty input returns the default. Non-numeric input throws NumberFormatException, which
		// onSubmit catches.
		return str.equals("") ? defaultPrice : Double.parseDouble(str);
	}

	/**
	 * Checks, in order, the name, the category, the price rows, the combo items, the uploads and
	 * the quantities, stopping with a toast at the first failure. It then builds one product per
	 * price row and sends them in a single request.
	 */
	private void onSubmit() {
		String nameStr = name.getText().toString();
		if (StringUtils.isEmpty(nameStr)) {
			UIHelper.ToastMessageCenter(this, "商品名称不能为空");
			return;
		}
		if (categorySpi.getSelectedItemPosition() < 0) {
			UIHelper.ToastMessageCenter(this, "请先添加商品分类");
			return;
		}
		if (priceGroup.getChildCount() == 0) {
			UIHelper.ToastMessageCenter(this, "规格不能为空");
			return;
		}
		if (isSubpackage && subpackageGroup.getChildCount() == 0) {
			UIHelper.ToastMessageCenter(this, "套餐商品不能为空");
			return;
		}
		List<ImageInfoBean> imgList = new ArrayList<ImageInfoBean>();
		// Any image whose upload has not yet returned info stops the submit, so the image list
		// sent always carries server URLs.
		for (ProImageThumbBean img : images) {
			if (img.getImageInfo() == null) {
				UIHelper.ToastMessageCenter(this, "图片上传中,请稍候");
				return;
			}
			imgList.add(img.getImageInfo());
		}
		List<OrderItemBean> subProducts = new ArrayList<OrderItemBean>();
		for (int i = 0; i < subpackageGroup.getChildCount(); i++) {
			View view = subpackageGroup.getChildAt(i);
			String numStr = ((EditText) view.findViewById(R.id.subpackage_item_num)).getText().toString();
			// A quantity that is empty, 0 or negative stops the submit.
			if (numStr.equals("") || Double.parseDouble(numStr) <= 0) {
				UIHelper.ToastMessageCenter(this, "商品数量应该大于0");
				return;
			}
			OrderItemBean item = (OrderItemBean) view.getTag();
			item.setNum(Double.parseDouble(numStr));
			subProducts.add(item);
		}

		// When editing, proInfo itself is the base and its fields are overwritten here in place.
		ProductInfoBean base = proInfo == null ? new ProductInfoBean() : proInfo;
		base.setName(nameStr);
		base.setCategoryId(categoryInfos.get(categorySpi.getSelectedItemPosition()).getId());
		base.setDescribe(describe.getText().toString());
		base.setRecommend(recommend.isChecked() ? 1 : 0);
		base.setIsSupportVipQrOrder(isOrderable.isChecked() ? 1 : 0);
		base.setIsSupportOutsell(isOutShellable.isChecked() ? 1 : 0);
		base.setImgList(imgList);
		// Combos send their sub-products; normal products send characteristics and the selected
		// store room instead.
		if (isSubpackage) {
			base.setSubProducts(subProducts);
		} else {
			base.setCharacters(characters);
			if (storeRoomSpi.getSelectedItem() != null) {
				base.setStoreRoomId(((StoreRoomInfoBean) storeRoomSpi.getSelectedItem()).getId());
			}
		}

		final Gson gson = new Gson();
		List<ProductInfoBean> products = new ArrayList<ProductInfoBean>();
		for (int i = 0; i < priceGroup.getChildCount(); i++) {
			View view = priceGroup.getChildAt(i);
			String unit = (String) view.getTag();
			if (unit == null) {
				unit = (String) ((Spinner) view.findViewById(R.id.product_unitSpi)).getSelectedItem();
			}
			if (unit == null) {
				UIHelper.ToastMessageCenter(this, "规格不能为空");
				return;
			}
			String priceStr = ((EditText) view.findViewById(R.id.product_price_normal)).getText().toString();
			if (priceStr.equals("")) {
				UIHelper.ToastMessageCenter(this, "价格不能为空");
				return;
			}
			// Each row gets its own copy of base through a JSON round trip, so setting unit and
			// prices on one copy leaves the others unchanged.
			ProductInfoBean pro = gson.fromJson(gson.toJson(base), ProductInfoBean.class);
			// Only the first product keeps the edited id; every later row gets id 0. For example,
			// editing id 12 with units 斤 and 箱 sends ids 12 and 0.
			if (i > 0) {
				pro.setId(0);
			}
			pro.setUnit(unit);
			try {
				pro.setPrice(Double.parseDouble(priceStr));
				// An empty VIP price defaults to the normal price, and an empty minimum price
				// defaults to 0. For example, a normal price of 25 with both other fields empty
				// gives VIP 25 and minimum 0.
				pro.setVipPrice(getPrice(view, R.id.product_price_vip, pro.getPrice()));
				pro.setMinPrice(getPrice(view, R.id.product_price_min, 0));
			} catch (NumberFormatException e) {
				UIHelper.ToastMessageCenter(this, "价格不能为空");
				return;
			}
			products.add(pro);
		}
		// 多个规格时一次提交多个商品
		final boolean isMulti = products.size() > 1;

		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if (result.isSuccess()) {
					List<ProductInfoBean> pros;
					// The response is parsed in the same shape as the request: a JSON list when
					// several products were sent, a single object otherwise.
					if (isMulti) {
						pros = gson.fromJson(result.getValue(), new TypeToken<List<ProductInfoBean>>() {
						}.getType());
					} else {
						pros = new ArrayList<ProductInfoBean>();
						pros.add(gson.fromJson(result.getValue(), ProductInfoBean.class));
					}
					updateProductInfos(pros);
					UIHelper.ToastMessageCenter(AddProductActivity.this, proInfo == null ? "新增成功" : "修改成功");
					operated = true;
					// Calling onBackPressed after operated is set makes the activity finish with
					// RESULT_OK.
					onBackPressed();
				} else {
					UIHelper.ToastMessageCenter(AddProductActivity.this, result.getMessage());
				}
			}
		};

		dialog.setContentText("数据提交中...");
		dialog.show();
		// One product is sent as a JSON object; several are sent as a JSON array.
		String produce = isMulti ? gson.toJson(products) : gson.toJson(products.get(0));
		// Combos go to the subpackage calls, which take no isMulti flag; normal products go to the
		// product calls with it.
		if (isSubpackage) {
			if (proInfo == null) {
				DataUtil.newSubpackageSubmit(ac, handler, produce);
			} else {
				DataUtil.updateSubpackageSubmit(ac, handler, produce);
			}
		} else if (proInfo == null) {
			DataUtil.newProductSubmit(ac, handler, produce, isMulti);
		} else {
			DataUtil.updateProductSubmit(ac, handler, produce, isMulti);
		}
	}

	/**
	 * 更新缓存的商品信息
	 */
	private void updateProductInfos(List<ProductInfoBean> pros) {
		for (ProductInfoBean pro : pros) {
			// Finds the cached product with the same id, keeping the last match. A match is
			// replaced in place; an id not in the cache, such as one newly assigned by the server,
			// is appended.
			int index = -1;
			for (int i = 0; i < ac.getProductInfos().size(); i++) {
				if (ac.getProductInfos().get(i).getId() == pro.getId()) {
					index = i;
				}
			}
			if (index >= 0) {
				ac.getProductInfos().set(index, pro);
			} else {
				ac.getProductInfos().add(pro);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Runs both for the back key and after a successful submit. The result code tells the
		// caller whether anything was saved.
		setResult(operated ? RESULT_OK : RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 261: 选择商品
		if (resultCode == RESULT_OK && requestCode == UIHelper.REQUEST_CHOOSE_PRODUCT) {
			// A product_info extra means a single product was picked to replace the row in
			// editingSubpackageView. Otherwise choose_pro_id_list holds ids to add as new rows.
			if (data.hasExtra("product_info")) {
				ProductInfoBean pro = (ProductInfoBean) data.getSerializableExtra("product_info");
				((OrderItemBean) editingSubpackageView.getTag()).setProduct(pro);
				((TextView) editingSubpackageView.findViewById(R.id.subpackage_item_name)).setText(pro.getName());
			} else {
				// Each id is looked up in ac.getProductInfos(), and an id not found there adds no
				// row.
				for (Integer id : data.getIntegerArrayListExtra("choose_pro_id_list")) {
					for (ProductInfoBean pro : ac.getProductInfos()) {
						if (pro.getId() == id) {
							OrderItemBean item = new OrderItemBean();
							item.setProduct(pro);
							addSubpackageItemView(item);
						}
					}
				}
			}
		}
		// 257: camera, 258: photo album
		if (resultCode == RESULT_OK && (requestCode == UIHelper.REQUEST_CAMERA || requestCode == UIHelper.REQUEST_PHOTOS)) {
			String imgPath = null;
			if (requestCode == UIHelper.REQUEST_CAMERA) {
				// Camera photos are found by joining the camera directory with the imgName stored
				// when the camera was launched.
				imgPath = ImageUtil.getCameraImgDir(ac) + File.separator + imgName;
			} else {
				imgPath = ImageUtil.getPickedImagePath(this, data.getData());
			}
			// Returns quietly when the path cannot be resolved or the file does not exist.
			if (imgPath == null || !new File(imgPath).exists())
				return;
			final String finalImgPath = ImageUtil.compressUploadImg(imgPath);
			final ProImageThumbBean proThumb = new ProImageThumbBean();
			proThumb.setBitmap(ImageUtil.getThumbBitmap(finalImgPath, 200, 200));
			View view = LayoutInflater.from(this).inflate(R.layout.add_product_image, null);
			((ImageView) view.findViewById(R.id.image_thumb)).setImageBitmap(proThumb.getBitmap());
			proThumb.setUploadIngTip(view.findViewById(R.id.image_uploading_tip));
			// The thumbnail is shown before the upload with null image info, so onSubmit waits
			// until the handler below sets it.
			addImageView(proThumb, view);

			// 图片上传
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					(new File(finalImgPath)).delete();
					// By this point the compressed file has been deleted, whatever the result.
					ResultInfoBean result = (ResultInfoBean) msg.obj;
					// Does nothing once the activity is finishing, so a late reply neither updates
					// nor removes a thumbnail.
					if (!isFinishing()) {
						if (result.isSuccess()) {
							ImageInfoBean image = new ImageInfoBean();
							image.setImgUrl(result.getValue());
							proThumb.setImageInfo(image);
							proThumb.getUploadIngTip().setVisibility(View.GONE);
						} else {
							UIHelper.ToastMessageCenter(ac, result.getMessage());
							// A failed upload removes its thumbnail from both the list and the
							// layout, so it no longer blocks submit.
							deleteImage(proThumb);
						}
					}
				}
			};
			// The upload runs on a new thread, and its result comes back through handler.
			new Thread() {
				@Override
				public void run() {
					DataUtil.uploadImgFile(ac, handler, finalImgPath);
				}
			}.start();
		}
	}

}
