/*
 * Drives the store app's product tab under Robolectric against the AppDriver backend and checks
 * both the screens and the records the backend holds afterwards. Every test starts from setUp,
 * which logs into one store, opens the product tab and waits until the product list has rows, so
 * the helpers can rely on both list views being filled. The helpers read the shown names, click
 * rows, open the product editor and the product chooser, tap dialog texts and submit. The tests
 * then compare toasts, list contents and backend JSON. Toasts are reset after login so that toasts
 * from logging in do not linger.
 */
package com.zaldatra.manage;

import static com.zaldatra.manage.AppDriver.backend;
import static com.zaldatra.manage.AppDriver.camera;
import static com.zaldatra.manage.AppDriver.clickRow;
import static com.zaldatra.manage.AppDriver.dialog;
import static com.zaldatra.manage.AppDriver.gallery;
import static com.zaldatra.manage.AppDriver.loginToStore;
import static com.zaldatra.manage.AppDriver.next;
import static com.zaldatra.manage.AppDriver.pick;
import static com.zaldatra.manage.AppDriver.result;
import static com.zaldatra.manage.AppDriver.text;
import static com.zaldatra.manage.AppDriver.toast;
import static com.zaldatra.manage.AppDriver.type;
import static com.zaldatra.manage.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaldatra.backend.Backend;
import com.zaldatra.manage.activity.AddProductActivity;
import com.zaldatra.manage.activity.ChooseProductActivity;
import com.zaldatra.manage.activity.MainActivity;
import com.zaldatra.manage.activity.ProductCategorySettingActivity;
import com.zaldatra.manage.bean.CategoryInfoBean;
import com.zaldatra.manage.bean.ProductInfoBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Products: the list by category and state, adding and editing products and packages, categories. */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {

	/**
	 * Backend fixture whose data tables the tests read back, and in one test change directly.
	 */
	private Backend backend;
	private MainActivity main;
	/**
	 * The category list and the product list of the product tab; the product list holds
	 * ProductInfoBean items in shown order.
	 */
	private ListView categories, products;

	@Before
	public void setUp() {
		backend = backend();
		main = loginToStore("东门店");
		// The second bottom menu item opens the product tab that holds both lists.
		main.findViewById(R.id.bottom_menu_item_2).performClick();
		categories = (ListView) main.findViewById(R.id.category_list);
		products = (ListView) main.findViewById(R.id.product_list);
		// Without this wait the first steps of a test would see an empty product list.
		until("the products", () -> products.getCount() > 0);
		// Clears toasts recorded during login so that later checks read only toasts from the test.
		ShadowToast.reset();
		AppDriver.mediaStore();
	}

	/**
	 * Names of the products the list shows, in row order; the tests compare its toString, e.g.
	 * [红烧肉, 宫保鸡丁] for the first category.
	 */
	private List<String> shown() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < products.getCount(); i++)
			names.add(((ProductInfoBean) products.getItemAtPosition(i)).getName());
		return names;
	}

	/**
	 * The product must be shown, because indexOf gives -1 for a name that is not in the list.
	 */
	private void click(String product) {
		clickRow(products, shown().indexOf(product));
	}

	/** Chooses products in the screen the editor opens, by their rows in the first category. */
	private ChooseProductActivity choose(AddProductActivity add, View button, int... rows) {
		button.performClick();
		ChooseProductActivity choose = next(add, ChooseProductActivity.class);
		ListView list = (ListView) choose.findViewById(R.id.product_list);
		// The chooser is ready once the latest dialog has closed and its list has rows.
		until("the products to choose", () -> !ShadowDialog.getLatestDialog().isShowing() && list.getCount() > 0);
		// The first category holds exactly two products, so rows 0 and 1 are the only choices a
		// caller can pass.
		assertEquals(2, list.getCount());
		for (int i : rows)
			clickRow(list, i);
		// Confirm is pressed only if the row clicks have not already closed the chooser.
		if (!choose.isFinishing())
			choose.findViewById(R.id.choose_product_confirm).performClick();
		// Passes the chooser's outcome to the editor before the caller inspects the editor's item
		// rows.
		result(add, choose);
		return choose;
	}

	/**
	 * Reads a package record's subProducts as name×number strings and sorts them so the stored
	 * order does not matter, e.g. [宫保鸡丁×2, 红烧肉×1].
	 */
	private static List<String> items(JsonObject p) {
		List<String> items = new ArrayList<String>();
		for (JsonElement e : p.getAsJsonArray("subProducts"))
			items.add(e.getAsJsonObject().get("produceName").getAsString() + "×" + e.getAsJsonObject().get("number").getAsInt());
		Collections.sort(items);
		return items;
	}

	/** The package's item row of the product named. */
	private static View item(ViewGroup group, String name) {
		// Scans only the direct children, and the first row whose name text matches wins.
		for (int i = 0; i < group.getChildCount(); i++) {
			if (text(group.getChildAt(i), R.id.subpackage_item_name).equals(name))
				return group.getChildAt(i);
		}
		// Fails the test with the missing name instead of returning null.
		throw new AssertionError("no item " + name);
	}

	/**
	 * The backend's record of a product by id; the products added in these tests are read back as
	 * id 5.
	 */
	private JsonObject product(int id) {
		return backend.data.find("products", id, "");
	}

	private void category(int index) {
		// Passes the list itself as the clicked view, with the index as both position and id.
		categories.performItemClick(categories, index, index);
	}

	/**
	 * Filters the product list through the state button's dialog, e.g. 上架 or 全部.
	 */
	private void state(String state) {
		main.findViewById(R.id.main_product_operate).performClick();
		pick(dialog(), state);
	}

	/** Clicks the product and chooses the operation; gives the toast it ends with. */
	private String operate(String product, String operation) {
		click(product);
		pick(dialog(), operation);
		return toast();
	}

	/** Clicks the shown view whose whole text is the one given, in the rows of lists too. */
	private static boolean tap(View v, String text) {
		// Works depth first. A TextView matches only on its exact full text and only when it is
		// shown, so hidden views with the same text are passed over, and the first match in child
		// order is clicked.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown()) {
			v.performClick();
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Stops at the first descendant that was clicked, so a single call clicks at most
				// one view.
				if (tap(((ViewGroup) v).getChildAt(i), text))
					return true;
			}
		}
		return false;
	}

	private static void tap(Dialog dialog, String... texts) {
		for (String text : texts) {
			// Texts are tapped in the order given, and each is waited for until a shown view
			// carries it, so a text that appears only after the previous tap is still found.
			View root = dialog.getWindow().getDecorView();
			until("the dialog to show " + text, () -> tap(root, text));
		}
	}

	/**
	 * Opens the product editor from the given main-screen button. It returns the editor only once
	 * a price row exists and the app holds store room infos, because the tests type prices and set
	 * the store room spinner right after.
	 */
	private AddProductActivity editor(View button) {
		button.performClick();
		AddProductActivity add = next(main, AddProductActivity.class);
		ViewGroup prices = (ViewGroup) add.findViewById(R.id.add_product_priceGroup);
		until("the units and store rooms", () -> prices.getChildCount() > 0 && AppDriver.app().getStoreRoomInfos() != null);
		return add;
	}

	/** Submits the product editor; gives the toast and hands its result to the product tab. */
	private String submit(AddProductActivity add) {
		add.findViewById(R.id.add_product_submit).performClick();
		String toast = toast();
		if (add.isFinishing())
			shadowOf(main).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
		return toast;
	}

	@Test
	public void addAProductWithANewUnitCharactersStoreRoomAndPhotoThenEditIt() throws Exception {
		AddProductActivity add = editor(main.findViewById(R.id.add_product));
		assertEquals("新增商品", text(add, R.id.common_title_name));
		// An empty name is refused before any other field is checked, and the editor stays open.
		type(add, R.id.add_product_name, "");
		assertEquals("商品名称不能为空", submit(add));

		type(add, R.id.add_product_name, "水煮鱼");
		// A new unit is added in the unit dialog, then selected and confirmed, which leaves one
		// units row named 大盆 in the backend.
		add.findViewById(R.id.add_product_modify_unit).performClick();
		Dialog units = dialog();
		type(units, R.id.modify_unit_input, "大盆");
		units.findViewById(R.id.modify_unit_add).performClick();
		until("the unit added", () -> text(units.findViewById(R.id.modify_unit_input), R.id.modify_unit_input).isEmpty());
		tap(units, "大盆", "确定");
		assertEquals(1, backend.data.where("units", "name", "大盆").size());
		assertEquals("大盆", text(add, R.id.product_unit));
		type(add, R.id.product_price_normal, "68");
		type(add, R.id.product_price_vip, "60");

		// Naming a third character stores it on business 100001 as characterThr, and the editor
		// then shows three character rows.
		add.findViewById(R.id.add_product_modify_character).performClick();
		type(dialog(), R.id.product_feature3, "做法");
		tap(dialog(), "确定");
		ViewGroup characters = (ViewGroup) add.findViewById(R.id.add_product_character_valueGroup);
		until("the new character", () -> characters.getChildCount() == 3);
		assertEquals("做法", backend.data.find("businesses", 100001, "").get("characterThr").getAsString());
		add.findViewById(R.id.add_product_modify_character_normal).performClick();
		Dialog values = dialog();
		// The values dialog steps twice with 下一个 to reach the third character before its value 水煮
		// is added.
		tap(values, "下一个", "下一个");
		type(values, R.id.modify_character_value_input, "水煮");
		values.findViewById(R.id.modify_character_value_add).performClick();
		tap(values, "确定");
		until("the character's values", () -> backend.data.find("businesses", 100001, "").has("characterThrVal"));
		assertEquals("水煮", backend.data.find("businesses", 100001, "").get("characterThrVal").getAsString());
		// The first character row is edited, and choosing 微辣 and 中辣 stores them joined by a comma
		// under its name 辣度.
		tap(characters.getChildAt(0), "修改");
		tap(dialog(), "微辣", "中辣", "确定");

		((Spinner) add.findViewById(R.id.add_product_choose_product_storeRoom)).setSelection(1);
		// The camera button must fire an image capture intent, and submit waits until the upload
		// tip is hidden so the photo is in imgList.
		add.findViewById(R.id.add_product_camera).performClick();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera(add).getAction());
		until("the photo's upload", () -> !add.findViewById(R.id.image_uploading_tip).isShown());
		assertEquals("新增成功", submit(add));

		// The new product is id 5. Its storeRoomId 2 comes from spinner position 1 and its
		// vipPrice from the 60 typed, and the list shows it after the two existing products of the
		// first category.
		JsonObject p = product(5);
		assertEquals("水煮鱼", p.get("name").getAsString());
		assertEquals("大盆", p.get("unit").getAsString());
		assertEquals(60, p.get("vipPrice").getAsInt());
		assertEquals(2, p.get("storeRoomId").getAsInt());
		assertEquals("微辣,中辣", p.getAsJsonObject("characters").get("辣度").getAsString());
		assertTrue(p.getAsJsonArray("imgList").get(0).getAsJsonObject().get("imgUrl").getAsString().endsWith("/img1.jpg"));
		assertEquals("[红烧肉, 宫保鸡丁, 水煮鱼]", shown().toString());

		click("水煮鱼");
		pick(dialog(), "修改");
		// Editing reopens the editor with 修改商品 as its title and the saved fields filled in.
		AddProductActivity edit = next(main, AddProductActivity.class);
		until("the units", () -> ((ViewGroup) edit.findViewById(R.id.add_product_priceGroup)).getChildCount() > 0);
		assertEquals("修改商品", text(edit, R.id.common_title_name));
		assertEquals("水煮鱼", text(edit, R.id.add_product_name));
		type(edit, R.id.add_product_name, "酸菜鱼");
		type(edit, R.id.product_price_normal, "58");
		((Spinner) edit.findViewById(R.id.add_product_categorySpi)).setSelection(1);
		// Category spinner position 1 moves the product to categoryId 2, so it leaves the first
		// category's list and shows under category 1 after 拍黄瓜.
		assertEquals("修改成功", submit(edit));
		assertEquals("酸菜鱼", product(5).get("name").getAsString());
		assertEquals(58, product(5).get("price").getAsInt());
		assertEquals(2, product(5).get("categoryId").getAsInt());
		assertEquals("[红烧肉, 宫保鸡丁]", shown().toString());
		category(1);
		assertEquals("[拍黄瓜, 酸菜鱼]", shown().toString());
	}

	@Test
	public void addAPackageOfChosenProductsThenEditIt() {
		// The package editor is the product editor opened from the add-package button, and a
		// package without items is refused even with a name and price set.
		AddProductActivity add = editor(main.findViewById(R.id.add_subpackage));
		assertEquals("新增套餐", text(add, R.id.common_title_name));
		type(add, R.id.add_product_name, "双人套餐");
		type(add, R.id.product_price_normal, "75");
		assertEquals("套餐商品不能为空", submit(add));
		// Rows 0 and 1 pick both products of the first category, which gives two item rows.
		choose(add, add.findViewById(R.id.add_product_add_subpackage_item), 0, 1);
		ViewGroup group = (ViewGroup) add.findViewById(R.id.add_product_subpackageGroup);
		assertEquals(2, group.getChildCount());
		((TextView) item(group, "宫保鸡丁").findViewById(R.id.subpackage_item_num)).setText("2");
		// The count of 宫保鸡丁 was set to 2 before submit, so the stored package, of type 2, lists
		// 宫保鸡丁×2 and 红烧肉×1.
		assertEquals("新增成功", submit(add));
		JsonObject p = product(5);
		assertEquals(2, p.get("type").getAsInt());
		assertEquals("[宫保鸡丁×2, 红烧肉×1]", items(p).toString());
		assertEquals("[红烧肉, 宫保鸡丁, 双人套餐]", shown().toString());

		click("双人套餐");
		pick(dialog(), "修改");
		AddProductActivity edit = next(main, AddProductActivity.class);
		assertEquals("修改套餐", text(edit, R.id.common_title_name));
		ViewGroup items = (ViewGroup) edit.findViewById(R.id.add_product_subpackageGroup);
		// 宫保鸡丁 is deleted, and 红烧肉 is then replaced through its edit button with chooser row 1,
		// which is 宫保鸡丁. That leaves one item with a count of 1.
		item(items, "宫保鸡丁").findViewById(R.id.subpackage_item_delete).performClick();
		choose(edit, item(items, "红烧肉").findViewById(R.id.subpackage_item_pro_edit), 1);
		assertEquals(1, items.getChildCount());
		assertEquals("宫保鸡丁", text(items.getChildAt(0), R.id.subpackage_item_name));
		// The editor is waited on for its price rows before submit, and the price stays 75 because
		// it was not retyped.
		until("the units", () -> ((ViewGroup) edit.findViewById(R.id.add_product_priceGroup)).getChildCount() > 0);
		assertEquals("修改成功", submit(edit));
		assertEquals("[宫保鸡丁×1]", items(product(5)).toString());
		assertEquals(75, product(5).get("price").getAsInt());
	}

	/**
	 * Category names in adapter order, read from the adapter rather than from visible rows so that
	 * every item counts.
	 */
	private List<String> categoryNames(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((CategoryInfoBean) list.getAdapter().getItem(i)).getName());
		return names;
	}

	/**
	 * The business's category records from the backend, each given as name plus order number, e.g.
	 * 热菜1.
	 */
	private List<String> stored() {
		List<String> names = new ArrayList<String>();
		for (JsonObject c : backend.data.where("categories", "businessId", 100001))
			names.add(c.get("name").getAsString() + c.get("order").getAsInt());
		return names;
	}

	/** Long-clicks the category on the product tab and modifies (name given) or deletes (null) it. */
	private String modify(int index, String name) {
		// Calls the long-click listener directly, passing a freshly built row view as the clicked
		// view.
		categories.getOnItemLongClickListener().onItemLongClick(categories, categories.getAdapter().getView(index, null, categories), index, index);
		Dialog d = dialog();
		// A null name picks delete; any other name picks modify and types the new name.
		d.findViewById(name == null ? R.id.category_operate_delete : R.id.category_operate_modify).performClick();
		if (name != null)
			type(d, R.id.add_category_name, name);
		tap(d, "确定");
		return toast();
	}

	@Test
	public void categoriesAddRenameReorderDeleteOnTheTabAndInTheSettings() {
		// With three categories present, the add dialog proposes 4 as the order number.
		main.findViewById(R.id.add_category).performClick();
		Dialog add = dialog();
		assertEquals("4", text(add.findViewById(R.id.add_category_num), R.id.add_category_num));
		type(add, R.id.add_category_name, "主食");
		tap(add, "确定");
		assertEquals(main.getString(R.string.category_add_success_tip), toast());
		assertEquals("[热菜, 凉菜, 饮品, 主食]", categoryNames(categories).toString());
		categories.getOnItemLongClickListener().onItemLongClick(categories, categories.getAdapter().getView(3, null, categories), 3, 3);
		Dialog update = dialog();
		update.findViewById(R.id.category_operate_modify).performClick();
		// An eleven-digit order number, larger than an int can hold, is refused with the number
		// error tip, and the same dialog stays open to be retyped.
		type(update, R.id.add_category_num, "99999999999");
		tap(update, "确定");
		assertEquals(main.getString(R.string.category_add_num_error_tip), toast());
		type(update, R.id.add_category_num, "4");
		type(update, R.id.add_category_name, "面点");
		tap(update, "确定");
		assertEquals("分类信息修改成功", toast());
		main.findViewById(R.id.add_category).performClick();
		type(dialog(), R.id.add_category_name, "小吃");
		tap(dialog(), "确定");
		assertEquals(main.getString(R.string.category_add_success_tip), toast());
		// 小吃 at index 4 is deleted, and the stored list shows the other four with orders 1 to 4,
		// with 面点 keeping the 4 typed.
		assertEquals("分类信息删除成功", modify(4, null));
		assertEquals("[热菜1, 凉菜2, 饮品3, 面点4]", stored().toString());

		// The settings screen lists the same four categories, and moving 面点 (row 3) up twice puts
		// it second.
		main.findViewById(R.id.main_title_add_category).performClick();
		ProductCategorySettingActivity settings = next(main, ProductCategorySettingActivity.class);
		ListView list = (ListView) settings.findViewById(R.id.product_category_setting_categoryList);
		assertEquals("[热菜, 凉菜, 饮品, 面点]", categoryNames(list).toString());
		clickRow(list, 3);
		settings.findViewById(R.id.category_setting_category_up).performClick();
		assertEquals("分类信息修改成功", toast());
		assertEquals("[热菜, 凉菜, 面点, 饮品]", categoryNames(list).toString());
		settings.findViewById(R.id.category_setting_category_up).performClick();
		assertEquals("分类信息修改成功", toast());
		assertEquals("[热菜, 面点, 凉菜, 饮品]", categoryNames(list).toString());
		// The backend then holds 面点 with order 1 while the others keep 1, 2 and 3, though the list
		// shows 面点 second.
		assertEquals("[热菜1, 凉菜2, 饮品3, 面点1]", stored().toString());

		// Row views are built from the adapter to reach the edit and delete buttons of row 1,
		// which is 面点.
		list.getAdapter().getView(1, null, list).findViewById(R.id.category_list_item_operate_edit).performClick();
		Dialog edit = dialog();
		type(edit, R.id.add_category_num, "99999999999");
		tap(edit, "确定");
		assertEquals(main.getString(R.string.category_add_num_error_tip), toast());
		type(edit, R.id.add_category_num, "1");
		type(edit, R.id.add_category_name, "点心");
		tap(edit, "确定");
		assertEquals("分类信息修改成功", toast());
		// After the rename, row 1 is 点心, and deleting it brings both lists back to the three
		// starting categories.
		list.getAdapter().getView(1, null, list).findViewById(R.id.category_list_item_operate_delete).performClick();
		tap(dialog(), "确定");
		assertEquals("分类信息删除成功", toast());
		assertEquals("[热菜, 凉菜, 饮品]", categoryNames(list).toString());
		assertEquals("[热菜1, 凉菜2, 饮品3]", stored().toString());
		assertEquals("[热菜, 凉菜, 饮品]", categoryNames(categories).toString());
	}

	@Test
	public void theCategorySettingsAddACategoryWhenTheirListFailsToLoad() {
		// A different account whose store has no categories; the loading dialog closing marks the
		// empty list as loaded.
		MainActivity trial = AppDriver.login("100000", "test", "test");
		until("the store", () -> text(trial, R.id.main_title).length() > 0);
		trial.findViewById(R.id.bottom_menu_item_2).performClick();
		until("the empty categories", () -> !ShadowDialog.getLatestDialog().isShowing());
		backend.reset(); // the session expires
		// With the backend reset, the settings list fails to load and shows the timeout toast, yet
		// adding a category still proposes order 1 for the empty list.
		trial.findViewById(R.id.main_title_add_category).performClick();
		ProductCategorySettingActivity settings = next(trial, ProductCategorySettingActivity.class);
		assertEquals("连接服务器超时,请稍候", toast());
		settings.findViewById(R.id.category_setting_add_category).performClick();
		assertEquals("1", text(dialog().findViewById(R.id.add_category_num), R.id.add_category_num));
	}

	@Test
	public void listByCategoryAndStateAndChangeTheStates() {
		// The first category shows two products, and category 1 holds only 拍黄瓜, which the filters
		// show under 下架 and not under 上架.
		assertEquals("[红烧肉, 宫保鸡丁]", shown().toString());
		category(1);
		assertEquals("[拍黄瓜]", shown().toString());
		state("上架");
		assertEquals("[]", shown().toString());
		state("下架");
		assertEquals("[拍黄瓜]", shown().toString());

		// Each operation sets one field of product 3, 拍黄瓜: 上架 sets status 1 and 下架 status 2, 支持外卖
		// isSupportOutsell 1, 沽清 emptyProduce 1, 停牌 businessStatus 2, and 取消点餐 isSupportVipQrOrder
		// 0.
		assertEquals("操作成功", operate("拍黄瓜", "上架"));
		assertEquals(1, product(3).get("status").getAsInt());
		state("下架");
		assertEquals("[]", shown().toString());
		state("全部");
		assertEquals("操作成功", operate("拍黄瓜", "支持外卖"));
		assertEquals(1, product(3).get("isSupportOutsell").getAsInt());
		assertEquals("操作成功", operate("拍黄瓜", "沽清"));
		assertEquals(1, product(3).get("emptyProduce").getAsInt());
		assertEquals("操作成功", operate("拍黄瓜", "停牌"));
		assertEquals(2, product(3).get("businessStatus").getAsInt());
		assertEquals("操作成功", operate("拍黄瓜", "取消点餐"));
		assertEquals(0, product(3).get("isSupportVipQrOrder").getAsInt());
		assertEquals("操作成功", operate("拍黄瓜", "下架"));
		assertEquals(2, product(3).get("status").getAsInt());
		// The business-state filters then show it under 沽清 and 停牌 but not under 营业.
		state("沽清");
		assertEquals("[拍黄瓜]", shown().toString());
		state("营业");
		assertEquals("[]", shown().toString());
		state("停牌");
		assertEquals("[拍黄瓜]", shown().toString());
	}

	@Test
	public void editWithTwoUnitsAndAGalleryPhotoGivesAProductAUnit() throws Exception {
		click("红烧肉");
		pick(dialog(), "修改");
		AddProductActivity edit = next(main, AddProductActivity.class);
		ViewGroup prices = (ViewGroup) edit.findViewById(R.id.add_product_priceGroup);
		until("the units", () -> prices.getChildCount() > 0);
		// Adding 份, which already exists, is refused with 规格已存在, and the units table keeps its 3
		// rows.
		edit.findViewById(R.id.add_product_modify_unit).performClick();
		Dialog units = dialog();
		type(units, R.id.modify_unit_input, "份");
		units.findViewById(R.id.modify_unit_add).performClick();
		assertEquals("规格已存在", toast());
		assertEquals(3, backend.data.table("units").size());
		// Choosing 份 and 例 gives two price rows. The first keeps the product's 48, and the second
		// is empty, which blocks submit until a price is set.
		tap(units, "份", "例", "确定");
		assertEquals(2, prices.getChildCount());
		assertEquals("48", text(prices.getChildAt(0), R.id.product_price_normal));
		assertEquals("价格不能为空", submit(edit));
		((TextView) prices.getChildAt(1).findViewById(R.id.product_price_normal)).setText("30");

		// The first gallery trip ends with no photo and the second with one, and submit waits for
		// its upload.
		edit.findViewById(R.id.add_product_local_photo).performClick();
		AppDriver.galleryGone(edit);
		edit.findViewById(R.id.add_product_local_photo).performClick();
		gallery(edit);
		until("the photo's upload", () -> !edit.findViewById(R.id.image_uploading_tip).isShown());
		assertEquals("修改成功", submit(edit));
		// The second unit becomes a new product, id 5, named 红烧肉 with unit 例 and 30 as both
		// prices. Product 1 keeps 份 and gains one image, and the list then shows 红烧肉 twice.
		assertEquals("份", product(1).get("unit").getAsString());
		assertEquals(1, product(1).getAsJsonArray("imgList").size());
		assertEquals("红烧肉", product(5).get("name").getAsString());
		assertEquals("例", product(5).get("unit").getAsString());
		assertEquals(30, product(5).get("price").getAsInt());
		assertEquals(30, product(5).get("vipPrice").getAsInt());
		assertEquals("[红烧肉, 宫保鸡丁, 红烧肉]", shown().toString());
	}

	@Test
	public void refusedCallsShowTheMessageAndChangeNothing() {
		// Status 2 is set straight on the backend record. 沽清 on a product with that status is
		// refused, and neither the record nor the shown item changes.
		product(2).addProperty("status", 2);
		assertEquals("商品未上架,不能沽清", operate("宫保鸡丁", "沽清"));
		assertEquals(0, product(2).get("emptyProduce").getAsInt());
		assertEquals(0, ((ProductInfoBean) products.getItemAtPosition(1)).getEmptyProduce());

		// An empty name, a name already in use (凉菜) and an eleven-digit order number are each
		// refused with their own toast.
		main.findViewById(R.id.add_category).performClick();
		tap(dialog(), "确定");
		assertEquals(main.getString(R.string.category_add_name_empty_tip), toast());
		main.findViewById(R.id.add_category).performClick();
		type(dialog(), R.id.add_category_name, "凉菜");
		tap(dialog(), "确定");
		assertEquals("分类名称已存在", toast());
		main.findViewById(R.id.add_category).performClick();
		type(dialog(), R.id.add_category_name, "主食");
		type(dialog(), R.id.add_category_num, "99999999999");
		tap(dialog(), "确定");
		assertEquals(main.getString(R.string.category_add_num_error_tip), toast());
		// A category that still has products cannot be deleted, and both the list and the stored
		// orders stay as they started.
		assertEquals("该分类下还有商品,不能删除", modify(0, null));
		assertEquals("[热菜, 凉菜, 饮品]", categoryNames(categories).toString());
		assertEquals("[热菜1, 凉菜2, 饮品3]", stored().toString());
	}
}
