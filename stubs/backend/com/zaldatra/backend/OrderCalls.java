/*
 * Backend stand-in: the order and reservation calls of the chosen store.
 */
package com.zaldatra.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class OrderCalls {

	static final int WAITING = 99;

	static void register(final Backend b) {
		final Data d = b.data;

		b.biz.put("order_number", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject count = new JsonObject();
				count.addProperty("vipCount", waiting(storeRows(d, r, "orders"), 2));
				count.addProperty("outsellCount", waiting(storeRows(d, r, "orders"), 1));
				count.addProperty("reserveCount", waiting(storeRows(d, r, "reservations"), 0));
				return count;
			}
		});

		b.biz.put("order_all", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject filter = r.json("filter");
				int type = filter.get("type").getAsInt();
				List<Integer> status = new ArrayList<Integer>();
				if (filter.has("status")) {
					for (JsonElement e : Backend.GSON.fromJson(filter.get("status").getAsString(), JsonArray.class))
						status.add(e.getAsInt());
				}
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject o : storeRows(d, r, "orders")) {
					if (o.get("type").getAsInt() == type
							&& (status.isEmpty() || status.contains(o.get("status").getAsInt()))
							&& matches(o, filter))
						rows.add(o);
				}
				return page(rows, filter.has("start") ? filter.get("start").getAsInt() : 0,
						filter.has("limit") ? filter.get("limit").getAsInt() : rows.size());
			}
		});

		b.biz.put("reserve_all", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject filter = r.json("filter");
				int status = filter.has("status") ? filter.get("status").getAsInt() : 0;
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject o : storeRows(d, r, "reservations")) {
					if ((status == 0 || o.get("status").getAsInt() == status) && matches(o, filter))
						rows.add(o);
				}
				return page(rows, r.getInt("start"), r.getInt("limit"));
			}
		});

		b.biz.put("orderItem", new Backend.Call() {
			public Object answer(Backend.Request r) {
				return order(d, r, r.getInt("orderId"));
			}
		});

		b.biz.put("reserveItem", new Backend.Call() {
			public Object answer(Backend.Request r) {
				return reservation(d, r, r.getInt("reserveId"));
			}
		});

		b.biz.put("get_deal_info", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject deal = new JsonObject();
				deal.add("vip", waitingIds(storeRows(d, r, "orders"), 2));
				deal.add("outsell", waitingIds(storeRows(d, r, "orders"), 1));
				deal.add("reserve", waitingIds(storeRows(d, r, "reservations"), 0));
				return deal;
			}
		});
	}

	/** The rows of the session's chosen store, newest first. */
	static List<JsonObject> storeRows(Data d, Backend.Request r, String table) {
		if (r.session.storeId == 0)
			throw new Backend.Refusal("请先选择店铺");
		List<JsonObject> rows = d.where(table, "storeId", r.session.storeId);
		Collections.sort(rows, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject o) {
				return Long.compare(o.get("createTime").getAsLong(), a.get("createTime").getAsLong());
			}
		});
		return rows;
	}

	static JsonObject order(Data d, Backend.Request r, int id) {
		JsonObject o = d.find("orders", id, "订单不存在");
		if (o.get("businessId").getAsInt() != r.session.businessId())
			throw new Backend.Refusal("订单不存在");
		return o;
	}

	static JsonObject reservation(Data d, Backend.Request r, int id) {
		JsonObject o = d.find("reservations", id, "预订不存在");
		if (o.get("businessId").getAsInt() != r.session.businessId())
			throw new Backend.Refusal("预订不存在");
		return o;
	}

	/** A search value matches the serial number, the id or the client's phone or name. */
	private static boolean matches(JsonObject o, JsonObject filter) {
		if (!filter.has("value"))
			return true;
		String v = filter.get("value").getAsString().trim();
		return v.isEmpty() || String.valueOf(o.get("id")).equals(v)
				|| (o.has("serialNumber") && o.get("serialNumber").getAsString().equals(v))
				|| o.get("clientPhone").getAsString().contains(v) || o.get("clientName").getAsString().contains(v);
	}

	private static int waiting(List<JsonObject> rows, int type) {
		return waitingIds(rows, type).size();
	}

	private static JsonArray waitingIds(List<JsonObject> rows, int type) {
		JsonArray ids = new JsonArray();
		for (JsonObject o : rows) {
			if (o.get("status").getAsInt() == WAITING && (type == 0 || o.get("type").getAsInt() == type))
				ids.add(o.get("id"));
		}
		return ids;
	}

	static JsonObject page(List<JsonObject> rows, int start, int limit) {
		JsonArray data = new JsonArray();
		for (int i = start; i < rows.size() && i < start + limit; i++)
			data.add(rows.get(i));
		JsonObject page = new JsonObject();
		page.addProperty("count", rows.size());
		page.add("data", data);
		return page;
	}
}
