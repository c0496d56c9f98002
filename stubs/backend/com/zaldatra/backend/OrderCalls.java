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

		// dine-in (vip) orders: accept 99->1, refuse 99->90, dinner 1->2, check out 2/5->3, cancel 99/1->4
		b.biz.put("vip_accept", new Backend.Call() {
			public Object answer(Backend.Request r) {
				return move(order(d, r, r.getInt("orderId")), 2, 1, "handleTime", WAITING);
			}
		});

		b.biz.put("vip_refuse", new Backend.Call() {
			public Object answer(Backend.Request r) {
				String why = reason(r);
				return withReason(move(order(d, r, r.getInt("id")), 2, 90, "finishTime", WAITING), why);
			}
		});

		b.biz.put("vip_dinner", new Backend.Call() {
			public Object answer(Backend.Request r) {
				return move(order(d, r, r.getInt("orderId")), 2, 2, "orderTime", 1);
			}
		});

		b.biz.put("order_checkout", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject o = move(order(d, r, r.getInt("order_id")), 2, 3, "finishTime", 2, 5);
				if (!paid(o))
					o.addProperty("payStatus", 2);
				return "";
			}
		});

		b.biz.put("vip_cancel", new Backend.Call() {
			public Object answer(Backend.Request r) {
				String why = reason(r);
				return withReason(move(unpaid(order(d, r, r.getInt("id"))), 2, 4, "finishTime", WAITING, 1), why);
			}
		});

		// a paid order, waiting or accepted, of either kind: the refund is applied for (7, still paid)
		b.biz.put("vip_apply_refund", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject o = order(d, r, r.getInt("id"));
				String why = reason(r);
				if (!paid(o))
					throw new Backend.Refusal("订单未支付，不能退款");
				return withReason(move(o, o.get("type").getAsInt(), 7, "finishTime", WAITING, 1, 2, 10, 5), why);
			}
		});

		// take-out orders: accept 99->1, refuse 99->90, delivery 1/2->10, finish 1/2/10/5->3, cancel 1/2->4
		b.biz.put("order_accept", new Backend.Call() {
			public Object answer(Backend.Request r) {
				return move(order(d, r, r.getInt("id")), 1, 1, "handleTime", WAITING);
			}
		});

		b.biz.put("order_refuse", new Backend.Call() {
			public Object answer(Backend.Request r) {
				String why = reason(r);
				return withReason(move(order(d, r, r.getInt("id")), 1, 90, "finishTime", WAITING), why);
			}
		});

		b.biz.put("order_find_markis", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonArray clerks = new JsonArray();
				for (JsonObject c : d.where("clerks", "businessId", r.session.businessId())) {
					JsonObject clerk = new JsonObject();
					clerk.add("id", c.get("id"));
					clerk.add("name", c.get("name"));
					clerk.add("phone", c.get("phone"));
					clerks.add(clerk);
				}
				JsonObject value = new JsonObject();
				value.add("data", clerks);
				return value;
			}
		});

		b.biz.put("order_delivery_order", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject o = order(d, r, r.getInt("orderId"));
				JsonObject clerk = d.find("clerks", r.getInt("clerkId"), "请选择配送员");
				if (clerk.get("businessId").getAsInt() != r.session.businessId())
					throw new Backend.Refusal("请选择配送员");
				move(o, 1, 10, "deliveryTime", 1, 2);
				o.add("outsellDeliverId", clerk.get("id"));
				o.add("outsellDeliverName", clerk.get("name"));
				o.add("outsellDeliverPhone", clerk.get("phone"));
				return "";
			}
		});

		b.biz.put("order_outsell_finish", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject o = move(order(d, r, r.getInt("orderId")), 1, 3, "finishTime", 1, 2, 10, 5);
				if (!paid(o))
					o.addProperty("payStatus", 2);
				return "";
			}
		});

		b.biz.put("cancel_order", new Backend.Call() {
			public Object answer(Backend.Request r) {
				String why = reason(r);
				return withReason(move(unpaid(order(d, r, r.getInt("id"))), 1, 4, "finishTime", 1, 2), why);
			}
		});

		// a dine-in order paid from the member's balance
		b.biz.put("custom_add_order_pay", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject o = unpaid(order(d, r, r.getInt("orderId")));
				JsonObject c = d.find("customers", r.getInt("customerId"), "会员不存在");
				if (c.get("businessId").getAsInt() != r.session.businessId())
					throw new Backend.Refusal("会员不存在");
				check(o, 2, 2, 5);
				double money = o.get("totalPay").getAsDouble();
				if (c.get("moneySum").getAsDouble() < money)
					throw new Backend.Refusal("会员余额不足");
				c.addProperty("moneySum", c.get("moneySum").getAsDouble() - money);
				c.addProperty("consumeSum", c.get("consumeSum").getAsDouble() + money);
				o.addProperty("customerId", c.get("id").getAsInt());
				o.addProperty("paymentType", 5);
				o.addProperty("payStatus", 2);
				return "";
			}
		});

		// reservations: accept 99->1, refuse 99->5, cancel 1->4, resume (consumed) 1->3
		b.biz.put("reserve_accept", new Backend.Call() {
			public Object answer(Backend.Request r) {
				return move(reservation(d, r, r.getInt("id")), 0, 1, "handleTime", WAITING);
			}
		});

		b.biz.put("reserve_refuse", new Backend.Call() {
			public Object answer(Backend.Request r) {
				String why = reason(r);
				return withReason(move(reservation(d, r, r.getInt("id")), 0, 5, "finishTime", WAITING), why);
			}
		});

		b.biz.put("reserve_cancel", new Backend.Call() {
			public Object answer(Backend.Request r) {
				String why = reason(r);
				return withReason(move(reservation(d, r, r.getInt("reserveId")), 0, 4, "finishTime", 1), why);
			}
		});

		b.biz.put("reserve_resume", new Backend.Call() {
			public Object answer(Backend.Request r) {
				return move(reservation(d, r, r.getInt("reserveId")), 0, 3, "orderTime", 1);
			}
		});
	}

	/** A refusal unless the order is of the type given (0: a reservation) and in one of the states given. */
	private static JsonObject check(JsonObject o, int type, int... from) {
		if (type != 0 && o.get("type").getAsInt() != type)
			throw new Backend.Refusal("订单不存在");
		for (int s : from) {
			if (o.get("status").getAsInt() == s)
				return o;
		}
		throw new Backend.Refusal(type == 0 ? "预订状态已改变，不能进行此操作" : "订单状态已改变，不能进行此操作");
	}

	/** Moves a checked order to the new state and stamps the time field. */
	private static JsonObject move(JsonObject o, int type, int status, String time, int... from) {
		check(o, type, from).addProperty("status", status);
		o.addProperty(time, System.currentTimeMillis());
		return o;
	}

	private static String reason(Backend.Request r) {
		String reason = r.get("reason").trim();
		if (reason.isEmpty())
			throw new Backend.Refusal("请填写原因");
		return reason;
	}

	private static JsonObject withReason(JsonObject o, String reason) {
		o.addProperty("reason", reason);
		return o;
	}

	/** Paid online, or from a member's balance. */
	private static boolean paid(JsonObject o) {
		int type = o.has("paymentType") ? o.get("paymentType").getAsInt() : 1;
		int pay = o.has("payStatus") ? o.get("payStatus").getAsInt() : 0;
		return pay == 2 && type > 10 || type == 5;
	}

	private static JsonObject unpaid(JsonObject o) {
		if (paid(o))
			throw new Backend.Refusal("订单已支付");
		return o;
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
