/*
 * Backend stand-in: the customer (member) calls of the business: members, recharge, payments and
 * point exchanges confirmed by the member in WeChat, gifts and the member settings.
 */
package com.zaldatra.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class CustomerCalls {

	/** How long a member has to confirm a payment or exchange in WeChat. */
	static final long CONFIRM_TIME = 5 * 60 * 1000L;

	static void register(final Backend b) {
		final Data d = b.data;

		b.biz.put("get_customers", new Backend.Call() {
			public Object answer(Backend.Request r) {
				String key = r.params.containsKey("memCardOrPhone") ? r.get("memCardOrPhone").trim() : "";
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject c : d.where("customers", "businessId", r.session.businessId())) {
					if (key.isEmpty() || c.get("membersCard").getAsString().equals(key)
							|| c.get("phone").getAsString().equals(key))
						rows.add(c);
				}
				return OrderCalls.page(rows, r.getInt("start"), r.getInt("limit"));
			}
		});

		b.biz.put("get_customer_by_id", new Backend.Call() {
			public Object answer(Backend.Request r) {
				return customer(d, r, r.getInt("customerId"));
			}
		});

		b.biz.put("get_customer_auto_number_car", new Backend.Call() {
			public Object answer(Backend.Request r) {
				int max = 0;
				for (JsonObject c : d.where("customers", "businessId", r.session.businessId())) {
					if (c.get("membersCard").getAsString().matches("\\d{6}"))
						max = Math.max(max, c.get("membersCard").getAsInt());
				}
				return String.format("%06d", max + 1);
			}
		});

		b.biz.put("add_customer", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject sent = r.json("data");
				JsonObject c = new JsonObject();
				c.addProperty("businessId", r.session.businessId());
				c.add("name", sent.get("markName"));
				c.addProperty("moneySum", 0);
				c.addProperty("pointSum", 0);
				c.addProperty("consumeSum", 0);
				c.addProperty("weixinId", 0);
				c.addProperty("createTime", System.currentTimeMillis());
				copyMember(d, r, sent, c);
				return d.insert("customers", c);
			}
		});

		b.biz.put("update_customer", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject sent = r.json("data");
				JsonObject c = customer(d, r, sent.get("id").getAsInt());
				copyMember(d, r, sent, c);
				return c;
			}
		});

		b.biz.put("customer_change", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject p = r.json("params");
				JsonObject c = customer(d, r, p.get("customerId").getAsInt());
				double money = p.get("money").getAsDouble();
				double present = p.get("present").getAsDouble();
				int points = p.get("prePoint").getAsInt();
				if (money <= 0)
					throw new Backend.Refusal("充值金额应该大于0");
				if (present < 0 || points < 0)
					throw new Backend.Refusal("赠送金额和积分不能小于0");
				add(c, "moneySum", money + present);
				c.addProperty("pointSum", c.get("pointSum").getAsInt() + points);
				return c;
			}
		});

		b.biz.put("custom_add_pay", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject c = wxCustomer(d, r);
				double payment = Double.parseDouble(r.get("payment"));
				if (payment <= 0)
					throw new Backend.Refusal("付款金额应该大于0");
				if (payment > c.get("moneySum").getAsDouble())
					throw new Backend.Refusal("余额不足");
				JsonObject w = confirmation(r, c, "pay");
				w.addProperty("payment", payment);
				w.addProperty("remark", r.params.containsKey("remark") ? r.get("remark") : "");
				return d.insert("wxConfirms", w).get("id").getAsString();
			}
		});

		b.biz.put("custom_add_point_convert", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject c = wxCustomer(d, r);
				int point = r.getInt("point");
				JsonObject s = setting(d, r);
				int per = s.has("pointConvertMoneyPer") ? s.get("pointConvertMoneyPer").getAsInt() : 0;
				if (per <= 0)
					throw new Backend.Refusal("未设置积分兑换余额规则");
				if (point <= 0)
					throw new Backend.Refusal("兑换积分应该大于0");
				if (point > c.get("pointSum").getAsInt())
					throw new Backend.Refusal("积分不足");
				JsonObject w = confirmation(r, c, "fmoney");
				w.addProperty("point", point);
				w.addProperty("money", point / per * s.get("pointConvertMoney").getAsDouble());
				return d.insert("wxConfirms", w).get("id").getAsString();
			}
		});

		b.biz.put("custom_add_gift_exchange", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject c = wxCustomer(d, r);
				JsonObject g = gift(d, r, r.getInt("giftId"));
				int count = r.getInt("giftCount");
				if (g.get("status").getAsInt() != 1)
					throw new Backend.Refusal("礼品已停用");
				if (count <= 0)
					throw new Backend.Refusal("兑换数量应该大于0");
				if (count > g.get("restriction").getAsInt())
					throw new Backend.Refusal("礼品限兑换 " + g.get("restriction").getAsInt() + " 件");
				JsonObject w = confirmation(r, c, "fgift");
				w.addProperty("giftId", g.get("id").getAsInt());
				w.addProperty("giftCount", count);
				w.addProperty("point", count * g.get("point").getAsInt());
				checkExchange(d, c, w);
				return d.insert("wxConfirms", w).get("id").getAsString();
			}
		});

		b.biz.put("custom_check_confirm", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject w = d.find("wxConfirms", r.getInt("id"), "确认信息不存在");
				if (w.get("businessId").getAsInt() != r.session.businessId()
						|| w.get("customerId").getAsInt() != r.getInt("customerId"))
					throw new Backend.Refusal("确认信息不存在");
				if (w.get("status").getAsInt() == 0 && expired(w))
					return null;
				JsonObject status = new JsonObject();
				status.add("status", w.get("status"));
				return status;
			}
		});

		// the member's side: the WeChat public account confirms a payment or exchange
		b.common.put("wx_confirm", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject w = d.find("wxConfirms", r.getInt("id"), "确认信息不存在");
				if (w.get("status").getAsInt() != 0)
					throw new Backend.Refusal("已确认");
				if (expired(w))
					throw new Backend.Refusal("超时未处理，操作已失效");
				JsonObject c = d.find("customers", w.get("customerId").getAsInt(), "会员不存在");
				String kind = w.get("kind").getAsString();
				if (kind.equals("pay")) {
					double payment = w.get("payment").getAsDouble();
					if (payment > c.get("moneySum").getAsDouble())
						throw new Backend.Refusal("余额不足");
					add(c, "moneySum", -payment);
					add(c, "consumeSum", payment);
					JsonObject s = setting(d, w.get("businessId").getAsInt());
					double per = s.has("consumeAwardPointPer") ? s.get("consumeAwardPointPer").getAsDouble() : 0;
					if (per > 0)
						c.addProperty("pointSum", c.get("pointSum").getAsInt()
								+ (int) (payment / per) * s.get("consumeAwardPoint").getAsInt());
				} else {
					checkExchange(d, c, w);
					c.addProperty("pointSum", c.get("pointSum").getAsInt() - w.get("point").getAsInt());
					if (kind.equals("fmoney")) {
						add(c, "moneySum", w.get("money").getAsDouble());
					} else {
						JsonObject g = d.find("gifts", w.get("giftId").getAsInt(), "礼品不存在");
						g.addProperty("convertCount", g.get("convertCount").getAsInt() + w.get("giftCount").getAsInt());
					}
				}
				w.addProperty("status", 1);
				return w;
			}
		});

		b.biz.put("get_customer_setting", new Backend.Call() {
			public Object answer(Backend.Request r) {
				return setting(d, r);
			}
		});

		b.biz.put("update_customer_setting", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject sent = r.json("customerSet");
				JsonObject s = setting(d, r);
				for (String f : new String[] { "chargeAwardMoneyPer", "chargeAwardMoney", "chargeAwardPointPer",
						"chargeAwardPoint", "consumeAwardPointPer", "consumeAwardPoint", "pointConvertMoneyPer",
						"pointConvertMoney", "chargeDescribe", "pointDescribe" }) {
					if (sent.has(f))
						s.add(f, sent.get(f));
				}
				s.add("clerkId", r.session.clerk.get("id"));
				s.addProperty("updateTime", System.currentTimeMillis());
				return s;
			}
		});

		b.biz.put("get_gifts", new Backend.Call() {
			public Object answer(Backend.Request r) {
				String name = r.params.containsKey("name") ? r.get("name") : "";
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject g : d.where("gifts", "businessId", r.session.businessId())) {
					if (g.get("name").getAsString().contains(name)
							&& (!r.params.containsKey("status") || g.get("status").getAsInt() == r.getInt("status")))
						rows.add(g);
				}
				return OrderCalls.page(rows, r.getInt("start"), r.getInt("limit")).get("data");
			}
		});

		b.biz.put("find_gift", new Backend.Call() {
			public Object answer(Backend.Request r) {
				return gift(d, r, r.getInt("giftId"));
			}
		});

		b.biz.put("add_gift", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject g = new JsonObject();
				g.addProperty("businessId", r.session.businessId());
				g.addProperty("convertCount", 0);
				copyGift(r.json("gift"), g);
				return d.insert("gifts", g);
			}
		});

		b.biz.put("update_gift", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject sent = r.json("gift");
				return copyGift(sent, gift(d, r, sent.get("id").getAsInt()));
			}
		});
	}

	static JsonObject setting(Data d, Backend.Request r) {
		return setting(d, r.session.businessId());
	}

	static JsonObject setting(Data d, int businessId) {
		List<JsonObject> rows = d.where("customerSettings", "businessId", businessId);
		if (rows.isEmpty()) {
			JsonObject s = new JsonObject();
			s.addProperty("businessId", businessId);
			rows.add(d.insert("customerSettings", s));
		}
		return rows.get(0);
	}

	static JsonObject customer(Data d, Backend.Request r, int id) {
		JsonObject c = d.find("customers", id, "会员不存在");
		if (c.get("businessId").getAsInt() != r.session.businessId())
			throw new Backend.Refusal("会员不存在");
		return c;
	}

	/** The member of the call, who must follow the business in WeChat to confirm there. */
	private static JsonObject wxCustomer(Data d, Backend.Request r) {
		JsonObject c = customer(d, r, r.getInt("customerId"));
		if (c.get("weixinId").getAsInt() <= 0)
			throw new Backend.Refusal("该会员未关注微信公众号，无法确认");
		return c;
	}

	private static JsonObject gift(Data d, Backend.Request r, int id) {
		JsonObject g = d.find("gifts", id, "礼品不存在");
		if (g.get("businessId").getAsInt() != r.session.businessId())
			throw new Backend.Refusal("礼品不存在");
		return g;
	}

	private static void copyMember(Data d, Backend.Request r, JsonObject sent, JsonObject c) {
		String card = sent.has("membersCard") ? sent.get("membersCard").getAsString() : "";
		if (!card.matches("\\d{6}"))
			throw new Backend.Refusal("会员卡号应该为6位数字");
		for (JsonObject o : d.where("customers", "businessId", r.session.businessId())) {
			if (o != c && o.get("membersCard").getAsString().equals(card))
				throw new Backend.Refusal("会员卡号已存在");
		}
		for (String f : new String[] { "markName", "membersCard", "phone", "birthday", "sex", "type", "describe" })
			c.add(f, sent.get(f));
	}

	private static JsonObject copyGift(JsonObject sent, JsonObject g) {
		if (!sent.has("name") || sent.get("name").getAsString().trim().isEmpty())
			throw new Backend.Refusal("礼品名称不能为空");
		if (g.has("convertCount") && sent.get("totle").getAsInt() < g.get("convertCount").getAsInt())
			throw new Backend.Refusal("礼品总数不能小于已兑换数 " + g.get("convertCount").getAsInt());
		for (String f : new String[] { "name", "imgUrl", "describe", "point", "restriction", "totle", "status" })
			g.add(f, sent.get(f));
		return g;
	}

	private static JsonObject confirmation(Backend.Request r, JsonObject c, String kind) {
		JsonObject w = new JsonObject();
		w.addProperty("businessId", r.session.businessId());
		w.add("customerId", c.get("id"));
		w.addProperty("kind", kind);
		w.addProperty("status", 0);
		w.addProperty("createTime", System.currentTimeMillis());
		return w;
	}

	/** The member still has the points, and the gift the stock, the exchange needs. */
	private static void checkExchange(Data d, JsonObject c, JsonObject w) {
		if (w.get("point").getAsInt() > c.get("pointSum").getAsInt())
			throw new Backend.Refusal("积分不足");
		if (w.has("giftId")) {
			JsonObject g = d.find("gifts", w.get("giftId").getAsInt(), "礼品不存在");
			int left = g.get("totle").getAsInt() - g.get("convertCount").getAsInt();
			if (w.get("giftCount").getAsInt() > left)
				throw new Backend.Refusal("礼品剩余 " + left + " 件，不足兑换");
		}
	}

	private static boolean expired(JsonObject w) {
		return System.currentTimeMillis() - w.get("createTime").getAsLong() > CONFIRM_TIME;
	}

	private static void add(JsonObject o, String field, double amount) {
		o.addProperty(field, Math.round((o.get(field).getAsDouble() + amount) * 100) / 100.0);
	}
}
