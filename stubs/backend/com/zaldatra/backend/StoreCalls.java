/*
 * Backend stand-in: the store, business, seat and print calls.
 */
package com.zaldatra.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class StoreCalls {

	static void register(final Backend b) {
		final Data d = b.data;

		// ---- stores ----
		b.biz.put("getStore_info", new Backend.Call() {
			public Object answer(Backend.Request r) {
				return store(d, r, r.getInt("id"));
			}
		});

		b.biz.put("add_store", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject store = new JsonObject();
				store.addProperty("businessId", r.session.businessId());
				merge(store, checkName(d, r, r.json("data"), 0));
				return d.insert("stores", store);
			}
		});

		Backend.Call update = new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject data = r.json("data");
				JsonObject store = store(d, r, data.get("id").getAsInt());
				merge(store, checkName(d, r, data, store.get("id").getAsInt()));
				return store;
			}
		};
		b.biz.put("update_store", update);
		b.biz.put("update_store_setItem_", update);

		// the store chosen in this session
		b.biz.put("del_store", new Backend.Call() {
			public Object answer(Backend.Request r) {
				d.table("stores").remove(store(d, r, chosen(r)));
				r.session.storeId = 0;
				return "";
			}
		});

		// a new ordering QR code of the chosen store: 1 dine-in, 2 take-out
		b.biz.put("create_order_qrcode", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject store = store(d, r, chosen(r));
				int type = r.getInt("type");
				if (type != 1 && type != 2)
					throw new Backend.Refusal("二维码类型错误");
				String field = type == 1 ? "vipOrderQrImg" : "outsellQrImg";
				String name = "qr" + (d.images.size() + 1) + ".png";
				d.images.put(name, qrImage("http://localhost:" + Backend.PORT + "/order/" + store.get("id") + "/" + type + "/" + name));
				String url = "http://localhost:" + Backend.PORT + "/common/img/" + name;
				store.addProperty(field, url);
				return url;
			}
		});

		// ---- business and its web site ----
		// the business' own fields, and the clerk's password when userData asks for it
		b.biz.put("businessInfo_update", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject biz = d.find("businesses", r.session.businessId(), "商户不存在");
				JsonObject data = r.json("businessinfoData");
				if (data.has("name") && data.get("name").getAsString().trim().isEmpty())
					throw new Backend.Refusal("商家名称不能为空");
				String pass = r.get("userData");
				if (!pass.isEmpty()) {
					JsonObject p = Backend.GSON.fromJson(pass, JsonObject.class);
					if (!r.session.clerk.get("password").getAsString().equals(p.get("password").getAsString()))
						throw new Backend.Refusal("原密码错误");
					r.session.clerk.add("password", p.get("newPassword"));
				}
				for (String f : new String[] { "name", "contactsName", "phone", "email", "qq", "describe", "logUrl" }) {
					if (data.has(f))
						biz.add(f, data.get(f));
				}
				return AccountCalls.withoutPassword(biz);
			}
		});

		// ---- areas and seats of the chosen store ----
		b.biz.put("get_all_areas", new Backend.Call() {
			public Object answer(Backend.Request r) {
				return sorted(d.where("areas", "storeId", chosen(r)));
			}
		});

		b.biz.put("get_seat_by_categoryId", new Backend.Call() {
			public Object answer(Backend.Request r) {
				return sorted(d.where("seats", "categoryId", area(d, r, r.getInt("categoryId")).get("id")));
			}
		});

		b.biz.put("new_area", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject area = new JsonObject();
				area.addProperty("businessId", r.session.businessId());
				area.addProperty("storeId", chosen(r));
				return d.insert("areas", areaFields(d, r, area, r.json("data")));
			}
		});

		b.biz.put("update_area", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject data = r.json("data");
				areaFields(d, r, area(d, r, data.get("id").getAsInt()), data);
				return "";
			}
		});

		b.biz.put("del_area", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject area = area(d, r, r.getInt("id"));
				if (!d.where("seats", "categoryId", area.get("id")).isEmpty())
					throw new Backend.Refusal("该区域下还有营业位，不能删除");
				d.table("areas").remove(area);
				return "1";
			}
		});

		b.biz.put("new_seat", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject data = r.json("data");
				return d.insert("seats", seatFields(d, r, new JsonObject(), data, data.get("name").getAsString()));
			}
		});

		// seats named prefix + n + suffix for n from start to end
		b.biz.put("new_seat_batch", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject data = r.json("data");
				int start = data.get("start").getAsInt(), end = data.get("end").getAsInt();
				if (start <= 0 || end < start)
					throw new Backend.Refusal("数字范围不正确");
				String prefix = data.has("prefix") ? data.get("prefix").getAsString() : "";
				String suffix = data.has("suffix") ? data.get("suffix").getAsString() : "";
				for (int n = start; n <= end; n++)
					checkSeatName(d, r, prefix + n + suffix, 0);
				for (int n = start; n <= end; n++)
					d.insert("seats", seatFields(d, r, new JsonObject(), data, prefix + n + suffix));
				return end - start + 1;
			}
		});

		b.biz.put("update_seat", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject data = r.json("data");
				JsonObject seat = seat(d, r, data.get("id").getAsInt());
				return seatFields(d, r, seat, data, data.get("name").getAsString());
			}
		});

		b.biz.put("del_seat", new Backend.Call() {
			public Object answer(Backend.Request r) {
				d.table("seats").remove(seat(d, r, r.getInt("id")));
				return "";
			}
		});

		// ---- the smart printer of the chosen store ----
		b.biz.put("update_print_code", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject store = store(d, r, chosen(r));
				String code = r.get("printCode").trim();
				List<JsonObject> printers = d.where("printers", "code", code);
				if (printers.isEmpty())
					throw new Backend.Refusal("打印码不存在");
				JsonObject printer = printers.get(0);
				int owner = printer.get("storeId").getAsInt();
				if (owner != 0 && owner != store.get("id").getAsInt())
					throw new Backend.Refusal("该打印机已绑定其他店铺");
				unbind(d, store);
				printer.add("storeId", store.get("id"));
				store.addProperty("printCode", code);
				store.addProperty("smartPrintBind", 1);
				for (String f : new String[] { "spViporderCount", "spOutsellCount", "spReserveCount" })
					store.addProperty(f, r.getInt(f));
				return "";
			}
		});

		b.biz.put("unbind_print_code", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject store = store(d, r, chosen(r));
				if (!store.has("smartPrintBind") || store.get("smartPrintBind").getAsInt() != 1)
					throw new Backend.Refusal("本店尚未绑定打印机");
				unbind(d, store);
				return "";
			}
		});

		b.pages.put("store_print_setting", new Backend.Page() {
			public String html(Backend.Request r) {
				JsonObject store = store(d, r, chosen(r));
				boolean bound = store.has("smartPrintBind") && store.get("smartPrintBind").getAsInt() == 1;
				StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>打印设置</title></head><body>");
				h.append("<h4>").append(store.get("name").getAsString()).append("</h4>");
				h.append(bound ? "<p>已绑定打印码 " + store.get("printCode").getAsString()
						+ " <button onclick=\"jsObj.removePrintCode()\">解除绑定</button></p>" : "<p>未绑定打印机</p>");
				h.append("<p>打印码 <input id=\"printCode\"></p>");
				String[][] kinds = { { "spViporderCount", "点餐订单" }, { "spOutsellCount", "外卖订单" }, { "spReserveCount", "预约订单" } };
				for (String[] k : kinds) {
					int n = bound && store.has(k[0]) ? store.get(k[0]).getAsInt() : 1;
					h.append("<p>").append(k[1]).append(" <input id=\"").append(k[0]).append("\" type=\"number\" value=\"")
							.append(n).append("\"> 联</p>");
				}
				h.append("<button onclick=\"bind()\">绑定</button><script>function $(id) { return document.getElementById(id); }\n")
						.append("function bind() { var code = $('printCode').value; if (!code) return;\n")
						.append(" jsObj.bindPrintCode(JSON.stringify({printCode: code, spViporderCount: Number($('spViporderCount').value),")
						.append(" spOutsellCount: Number($('spOutsellCount').value), spReserveCount: Number($('spReserveCount').value)})); }")
						.append("</script></body></html>");
				return h.toString();
			}
		});
	}

	static int chosen(Backend.Request r) {
		if (r.session.storeId == 0)
			throw new Backend.Refusal("请先选择店铺");
		return r.session.storeId;
	}

	static JsonObject store(Data d, Backend.Request r, int id) {
		JsonObject store = d.find("stores", id, "店铺不存在");
		if (store.get("businessId").getAsInt() != r.session.businessId())
			throw new Backend.Refusal("店铺不存在");
		return store;
	}

	/** Refuses a store without a name or with the name of another store of the business. */
	private static JsonObject checkName(Data d, Backend.Request r, JsonObject data, int id) {
		String name = data.has("name") ? data.get("name").getAsString().trim() : "";
		if (name.isEmpty())
			throw new Backend.Refusal("店铺名称不能为空");
		for (JsonObject s : d.where("stores", "businessId", r.session.businessId())) {
			if (s.get("id").getAsInt() != id && s.get("name").getAsString().equals(name))
				throw new Backend.Refusal("店铺名称已存在");
		}
		return data;
	}

	/** The fields sent, but the record's own id and business. */
	private static void merge(JsonObject into, JsonObject data) {
		for (Map.Entry<String, JsonElement> e : data.entrySet()) {
			if (!e.getKey().equals("id") && !e.getKey().equals("businessId"))
				into.add(e.getKey(), e.getValue());
		}
	}

	private static JsonObject area(Data d, Backend.Request r, int id) {
		JsonObject area = d.find("areas", id, "区域不存在");
		if (area.get("storeId").getAsInt() != chosen(r))
			throw new Backend.Refusal("区域不存在");
		return area;
	}

	private static JsonObject areaFields(Data d, Backend.Request r, JsonObject area, JsonObject data) {
		String name = data.has("name") ? data.get("name").getAsString().trim() : "";
		if (name.isEmpty())
			throw new Backend.Refusal("区域名称不能为空");
		for (JsonObject a : d.where("areas", "storeId", chosen(r))) {
			if (a != area && a.get("name").getAsString().equals(name))
				throw new Backend.Refusal("区域名称已存在");
		}
		area.addProperty("name", name);
		area.add("order", data.get("order"));
		return area;
	}

	private static JsonObject seat(Data d, Backend.Request r, int id) {
		JsonObject seat = d.find("seats", id, "营业位不存在");
		if (seat.get("storeId").getAsInt() != chosen(r))
			throw new Backend.Refusal("营业位不存在");
		return seat;
	}

	private static void checkSeatName(Data d, Backend.Request r, String name, int id) {
		if (name.trim().isEmpty())
			throw new Backend.Refusal("营业位名称不能为空");
		for (JsonObject s : d.where("seats", "storeId", chosen(r))) {
			if (s.get("id").getAsInt() != id && s.get("name").getAsString().equals(name))
				throw new Backend.Refusal("营业位名称已存在: " + name);
		}
	}

	private static JsonObject seatFields(Data d, Backend.Request r, JsonObject seat, JsonObject data, String name) {
		checkSeatName(d, r, name, seat.has("id") ? seat.get("id").getAsInt() : 0);
		JsonObject area = area(d, r, data.get("categoryId").getAsInt());
		seat.addProperty("businessId", r.session.businessId());
		seat.addProperty("storeId", chosen(r));
		seat.add("categoryId", area.get("id"));
		seat.add("categoryName", area.get("name"));
		seat.addProperty("name", name);
		for (String f : new String[] { "order", "maxPeopleCount", "addConsume100", "status" }) {
			if (data.has(f))
				seat.add(f, data.get(f));
		}
		return seat;
	}

	private static List<JsonObject> sorted(List<JsonObject> rows) {
		Collections.sort(rows, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject o) {
				int by = a.get("order").getAsInt() - o.get("order").getAsInt();
				return by != 0 ? by : a.get("id").getAsInt() - o.get("id").getAsInt();
			}
		});
		return rows;
	}

	private static void unbind(Data d, JsonObject store) {
		for (JsonObject p : d.where("printers", "storeId", store.get("id")))
			p.addProperty("storeId", 0);
		store.addProperty("printCode", "");
		store.addProperty("smartPrintBind", 0);
	}

	/** A 29 x 29 module picture of the text's digest, four pixels a module: the code's image. */
	static byte[] qrImage(String text) {
		try {
			// The picture only lays out the SHA-512 digest's bits, one per module: 841 modules
			// take bits from a 512-bit digest, so module 512 reuses bit 0. There are no finder
			// patterns and no QR encoding of the text, so unlike a real QR code, a scanner cannot
			// read the order URL back from this image.
			byte[] bits = MessageDigest.getInstance("SHA-512").digest(text.getBytes("UTF-8"));
			BufferedImage img = new BufferedImage(116, 116, BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < 29 * 29; i++) {
				boolean dark = (bits[i / 8 % bits.length] >> (i % 8) & 1) == 1;
				for (int p = 0; p < 16; p++)
					img.setRGB(i % 29 * 4 + p % 4, i / 29 * 4 + p / 4, dark ? 0 : 0xffffff);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
