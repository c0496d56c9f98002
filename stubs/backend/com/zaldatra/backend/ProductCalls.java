/*
 * Backend stand-in: the product and category calls of the business, with its units, store
 * rooms and product characters.
 */
package com.zaldatra.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class ProductCalls {

	static final int NORMAL = 1, PACKAGE = 2;

	/** The fields of a product the app may set when it adds or edits one. */
	private static final String[] EDITABLE = {"name", "categoryId", "price", "vipPrice", "minPrice", "unit",
			"describe", "recommend", "isSupportOutsell", "isSupportVipQrOrder", "imgList", "characters", "storeRoomId"};

	static void register(final Backend b) {
		final Data d = b.data;

		b.biz.put("category_all", new Backend.Call() {
			public Object answer(Backend.Request r) {
				List<JsonObject> rows = d.where("categories", "businessId", r.session.businessId());
				Collections.sort(rows, new Comparator<JsonObject>() {
					public int compare(JsonObject a, JsonObject o) {
						return a.get("order").getAsInt() - o.get("order").getAsInt();
					}
				});
				return rows;
			}
		});

		b.biz.put("add_category", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject data = r.json("data");
				JsonObject c = new JsonObject();
				c.addProperty("businessId", r.session.businessId());
				c.addProperty("name", categoryName(d, r, data, 0));
				c.addProperty("order", data.get("order").getAsInt());
				return d.insert("categories", c);
			}
		});

		b.biz.put("update_category", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject data = r.json("data");
				JsonObject c = category(d, r, data.get("id").getAsInt());
				c.addProperty("name", categoryName(d, r, data, c.get("id").getAsInt()));
				c.addProperty("order", data.get("order").getAsInt());
				return c;
			}
		});

		b.biz.put("delete_category", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject c = category(d, r, r.getInt("id"));
				if (!d.where("products", "categoryId", c.get("id").getAsInt()).isEmpty())
					throw new Backend.Refusal("该分类下还有商品,不能删除");
				d.table("categories").remove(c);
				return "";
			}
		});

		b.biz.put("product_all", new Backend.Call() {
			public Object answer(Backend.Request r) {
				return d.where("products", "businessId", r.session.businessId());
			}
		});

		b.biz.put("product_shelf", new State(d, "produceId", "status", 1));
		b.biz.put("product_offshelf", new State(d, "id", "status", 2));
		b.biz.put("product_updateStatus", new State(d, "id", "businessStatus", -1));
		b.biz.put("product_emptyProduce", new State(d, "produceId", "emptyProduce", -1) {
			@Override
			void check(JsonObject p, int status) {
				if (status == 1 && p.get("status").getAsInt() != 1)
					throw new Backend.Refusal("商品未上架,不能沽清");
			}
		});
		b.biz.put("product_produceVipSet", new State(d, "produceId", "isSupportVipQrOrder", -1));
		b.biz.put("product_produceOutsellSet", new State(d, "produceId", "isSupportOutsell", -1));

		b.biz.put("add_product_normal", new Save(d, NORMAL, false, false));
		b.biz.put("update_product_normal", new Save(d, NORMAL, true, false));
		b.biz.put("add_subpackage", new Save(d, PACKAGE, false, false));
		b.biz.put("update_subpackage", new Save(d, PACKAGE, true, false));
		// several units: one product a unit, sent and answered as an array
		b.biz.put("add_product_multim", new Save(d, NORMAL, false, true));
		b.biz.put("update_product_multim", new Save(d, NORMAL, true, true));

		b.biz.put("product_unit", new Backend.Call() {
			public Object answer(Backend.Request r) {
				return d.where("units", "businessId", r.session.businessId());
			}
		});

		b.biz.put("product_unit_add", new Backend.Call() {
			public Object answer(Backend.Request r) {
				String name = r.json("data").get("name").getAsString().trim();
				if (name.isEmpty())
					throw new Backend.Refusal("规格名称不能为空");
				if (!named(d.where("units", "businessId", r.session.businessId()), name).isEmpty())
					throw new Backend.Refusal("规格已存在");
				JsonObject u = new JsonObject();
				u.addProperty("businessId", r.session.businessId());
				u.addProperty("name", name);
				return d.insert("units", u);
			}
		});

		b.biz.put("storeRoom_all", new Backend.Call() {
			public Object answer(Backend.Request r) {
				return d.where("storeRooms", "businessId", r.session.businessId());
			}
		});

		// the business's product characters and their default values
		b.biz.put("update_character", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject in = r.json("business");
				JsonObject biz = d.find("businesses", r.session.businessId(), "商户不存在");
				for (String n : new String[] {"One", "Two", "Thr", "Fou"}) {
					for (String f : new String[] {"character" + n, "character" + n + "Val"}) {
						if (in.has(f) && !in.get(f).isJsonNull())
							biz.add(f, in.get(f));
						else
							biz.remove(f);
					}
				}
				return AccountCalls.withoutPassword(biz);
			}
		});
	}

	/** A call that sets one state field of a product to a fixed value, or to the "status" sent. */
	static class State implements Backend.Call {
		private final Data d;
		private final String idParam, field;
		private final int value;

		State(Data d, String idParam, String field, int value) {
			this.d = d;
			this.idParam = idParam;
			this.field = field;
			this.value = value;
		}

		void check(JsonObject p, int status) {
		}

		public Object answer(Backend.Request r) {
			JsonObject p = product(d, r, r.getInt(idParam));
			int status = value >= 0 ? value : r.getInt("status");
			check(p, status);
			p.addProperty(field, status);
			return p;
		}
	}

	/** Adds or changes the product sent as "produce" (an array of them for several units). */
	static class Save implements Backend.Call {
		private final Data d;
		private final int type;
		private final boolean update, multi;

		Save(Data d, int type, boolean update, boolean multi) {
			this.d = d;
			this.type = type;
			this.update = update;
			this.multi = multi;
		}

		public Object answer(Backend.Request r) {
			if (!multi) {
				JsonObject in = r.json("produce");
				if (update && (!in.has("id") || in.get("id").getAsInt() <= 0))
					throw new Backend.Refusal("商品不存在");
				check(d, r, in, type);
				return save(d, r, in, type, update);
			}
			JsonArray in = Backend.GSON.fromJson(r.get("produce"), JsonArray.class), out = new JsonArray();
			for (JsonElement e : in)
				check(d, r, e.getAsJsonObject(), type);
			for (JsonElement e : in)
				out.add(save(d, r, e.getAsJsonObject(), type, update));
			return out;
		}
	}

	static JsonObject product(Data d, Backend.Request r, int id) {
		JsonObject p = d.find("products", id, "商品不存在");
		if (p.get("businessId").getAsInt() != r.session.businessId())
			throw new Backend.Refusal("商品不存在");
		return p;
	}

	static JsonObject category(Data d, Backend.Request r, int id) {
		JsonObject c = d.find("categories", id, "分类不存在");
		if (c.get("businessId").getAsInt() != r.session.businessId())
			throw new Backend.Refusal("分类不存在");
		return c;
	}

	private static String categoryName(Data d, Backend.Request r, JsonObject data, int id) {
		String name = data.has("name") ? data.get("name").getAsString().trim() : "";
		if (name.isEmpty())
			throw new Backend.Refusal("分类名称不能为空");
		for (JsonObject c : named(d.where("categories", "businessId", r.session.businessId()), name)) {
			if (c.get("id").getAsInt() != id)
				throw new Backend.Refusal("分类名称已存在");
		}
		return name;
	}

	private static List<JsonObject> named(List<JsonObject> rows, String name) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject o : rows) {
			if (o.get("name").getAsString().equals(name))
				found.add(o);
		}
		return found;
	}

	/** Refuses a product the server would not take: no name, no unit, a foreign category, a package of nothing. */
	private static void check(Data d, Backend.Request r, JsonObject in, int type) {
		if (!in.has("name") || in.get("name").getAsString().trim().isEmpty())
			throw new Backend.Refusal("商品名称不能为空");
		if (!in.has("unit") || in.get("unit").getAsString().trim().isEmpty())
			throw new Backend.Refusal("规格不能为空");
		category(d, r, in.get("categoryId").getAsInt());
		if (in.has("id") && in.get("id").getAsInt() > 0
				&& product(d, r, in.get("id").getAsInt()).get("type").getAsInt() != type)
			throw new Backend.Refusal("商品不存在");
		if (type == PACKAGE) {
			JsonArray items = in.has("subProducts") ? in.getAsJsonArray("subProducts") : new JsonArray();
			if (items.size() == 0)
				throw new Backend.Refusal("套餐商品不能为空");
			for (JsonElement e : items) {
				JsonObject sub = product(d, r, e.getAsJsonObject().get("produceId").getAsInt());
				if (sub.get("type").getAsInt() != NORMAL)
					throw new Backend.Refusal("套餐不能包含套餐");
			}
		}
	}

	/** Changes the product of the id sent (on an update) or adds one; gives the record back. */
	private static JsonObject save(Data d, Backend.Request r, JsonObject in, int type, boolean update) {
		JsonObject p;
		if (update && in.has("id") && in.get("id").getAsInt() > 0) {
			p = product(d, r, in.get("id").getAsInt());
		} else {
			p = new JsonObject();
			p.addProperty("businessId", r.session.businessId());
			p.addProperty("type", type);
			p.addProperty("status", 1);
			p.addProperty("businessStatus", 1);
			p.addProperty("emptyProduce", 0);
			p.addProperty("showType", false);
			p.add("imgList", new JsonArray());
			d.insert("products", p);
		}
		for (String f : EDITABLE) {
			if (in.has(f))
				p.add(f, in.get(f));
		}
		if (type == PACKAGE) {
			JsonArray items = new JsonArray();
			for (JsonElement e : in.getAsJsonArray("subProducts")) {
				JsonObject item = e.getAsJsonObject(), sub = product(d, r, item.get("produceId").getAsInt());
				JsonObject kept = new JsonObject();
				kept.add("produceId", sub.get("id"));
				kept.add("produceName", sub.get("name"));
				kept.add("number", item.get("number"));
				items.add(kept);
			}
			p.add("subProducts", items);
		}
		return p;
	}
}
