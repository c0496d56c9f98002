/*
 * Backend stand-in: the withdrawal account, money, record and payment-order calls.
 * Tables: storeAccounts (a store's withdrawal account and its password), payments (the online
 * payments of the store's orders: status 2 paid, 3 refunded; verified once the platform has
 * checked them; withdrawId once withdrawn) and withdrawals (the withdrawal records: status 1
 * waiting for payment, 2 paid). Money in payments is in cents, in withdrawals in yuan.
 */
package com.zaldatra.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

class WithdrawalCalls {

	/** The platform's fee on a withdrawal. */
	static final BigDecimal POUNDAGE_RATE = new BigDecimal("0.006");
	static final int NO_ACCOUNT = 300081;

	static void register(final Backend b) {
		final Data d = b.data;

		// the stores' storeAccountId column follows the storeAccounts table (the store rows are
		// sent with the login and every later store call)
		final Backend.Call login = b.biz.get("login");
		b.biz.put("login", new Backend.Call() {
			public Object answer(Backend.Request r) {
				for (JsonObject a : d.table("storeAccounts"))
					d.find("stores", a.get("storeId").getAsInt(), "店铺不存在").add("storeAccountId", a.get("id"));
				return login.answer(r);
			}
		});

		b.biz.put("withdrawals_get_phone_check_code", new Backend.Call() {
			public Object answer(Backend.Request r) {
				String phone = r.get("phone");
				if (!phone.equals(business(d, r).get("phone").getAsString()))
					throw new Backend.Refusal("手机号不是商户登记的手机号");
				d.checkCodes.put(phone, String.format("%06d", new Random().nextInt(1000000)));
				return "";
			}
		});

		b.biz.put("withdrawals_new_account", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject store = store(d, r);
				if (store.has("storeAccountId") && store.get("storeAccountId").getAsInt() > 0)
					throw new Backend.Refusal("店铺已有提款账户");
				JsonObject a = new JsonObject();
				copy(r.json("data"), a, "payAccountName", "payAccount", "bank", "password");
				if (a.get("password").getAsString().length() < 6)
					throw new Backend.Refusal("提款密码长度不能小于6位数");
				checkCode(d, r);
				a.addProperty("businessId", r.session.businessId());
				a.addProperty("storeId", r.session.storeId);
				a.addProperty("status", 1);
				a.addProperty("checkDescribe", "");
				d.insert("storeAccounts", a);
				store.add("storeAccountId", a.get("id"));
				return a.get("id");
			}
		});

		b.biz.put("withdrawals_get_account_info", new Backend.Call() {
			public Object answer(Backend.Request r) {
				return AccountCalls.withoutPassword(account(d, r, r.getInt("id")));
			}
		});

		b.biz.put("withdrawals_account_check", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject a = account(d, r, r.getInt("id"));
				if (a.get("status").getAsInt() == 1)
					throw new Backend.Refusal("账户正在审核中，暂不能修改");
				for (JsonObject w : d.where("withdrawals", "storeAccountId", a.get("id").getAsInt())) {
					if (w.get("status").getAsInt() == 1)
						throw new Backend.Refusal("有提款申请正在付款中，暂不能修改账户");
				}
				return "";
			}
		});

		b.biz.put("withdrawals_account_check_pwd", new Backend.Call() {
			public Object answer(Backend.Request r) {
				checkPassword(account(d, r, r.getInt("id")), r.posted("password"));
				return "";
			}
		});

		// a changed account is audited again
		b.biz.put("withdrawals_update_account", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject data = r.json("data");
				JsonObject a = account(d, r, data.get("id").getAsInt());
				copy(data, a, "payAccountName", "payAccount", "bank");
				a.addProperty("status", 1);
				a.addProperty("checkDescribe", "");
				return "";
			}
		});

		b.biz.put("withdrawals_forgot_password", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject a = account(d, r, r.getInt("id"));
				if (r.get("password").length() < 6)
					throw new Backend.Refusal("提款密码长度不能小于6位数");
				checkCode(d, r);
				a.addProperty("password", r.get("password"));
				return "";
			}
		});

		b.biz.put("withdrawals_payment_money", new Backend.Call() {
			public Object answer(Backend.Request r) {
				List<JsonObject> verified = open(d, r, true), unverified = open(d, r, false);
				JsonArray payMoney = new JsonArray();
				payMoney.add(money(1, verified, 2, false));
				payMoney.add(money(2, unverified, 2, true));
				payMoney.add(money(3, verified, 3, false));
				payMoney.add(money(4, unverified, 3, true));
				BigDecimal total = BigDecimal.ZERO.setScale(2);
				for (JsonObject w : d.where("withdrawals", "storeId", r.session.storeId))
					total = total.add(w.get("withdrawMoney").getAsBigDecimal());
				JsonObject withdrawn = new JsonObject();
				withdrawn.addProperty("withdrawMoney", total);
				JsonObject value = new JsonObject();
				value.add("payMoney", payMoney);
				value.add("withdrawMoney", withdrawn);
				return value;
			}
		});

		b.biz.put("get_all_withdrawals_payment_order", new Backend.Call() {
			public Object answer(Backend.Request r) {
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject p : between(open(d, r, r.getInt("withdrawType") == 1), r)) {
					if (p.get("status").getAsInt() == r.getInt("status"))
						rows.add(p);
				}
				JsonObject value = new JsonObject();
				value.add("orderList", orders(rows));
				value.addProperty("moneySum", yuan(cents(rows)));
				value.addProperty("orderCount", rows.size());
				return value;
			}
		});

		b.biz.put("check_apply_withdrawals", new Backend.Call() {
			public Object answer(Backend.Request r) {
				return draft(d, r, r.getInt("storeAccountId"));
			}
		});

		// the money is the server's own count at the time of the application, not the app's
		b.biz.put("add_withdrawals_record", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject w = draft(d, r, r.getInt("storeAccountId"));
				checkPassword(account(d, r, r.getInt("storeAccountId")), r.get("password"));
				JsonObject data = r.json("data");
				w.addProperty("describe", data.has("describe") ? data.get("describe").getAsString() : "");
				w.addProperty("businessId", r.session.businessId());
				w.addProperty("storeId", r.session.storeId);
				w.addProperty("status", 1);
				w.addProperty("createTime", System.currentTimeMillis());
				d.insert("withdrawals", w);
				for (JsonObject p : open(d, r, true))
					p.add("withdrawId", w.get("id"));
				return w;
			}
		});

		b.biz.put("get_withdrawals_record", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject w = d.find("withdrawals", r.getInt("withdrawId"), "提款记录不存在");
				if (w.get("businessId").getAsInt() != r.session.businessId())
					throw new Backend.Refusal("提款记录不存在");
				return w;
			}
		});

		b.biz.put("get_all_withdrawals_record", new Backend.Call() {
			public Object answer(Backend.Request r) {
				return OrderCalls.page(OrderCalls.storeRows(d, r, "withdrawals"), r.getInt("start"), r.getInt("limit")).get("data");
			}
		});

		// the withdrawn payments of the store between two dates
		b.biz.put("get_all_withdrawals_record_order", new Backend.Call() {
			public Object answer(Backend.Request r) {
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject p : OrderCalls.storeRows(d, r, "payments")) {
					if (p.get("withdrawId").getAsInt() > 0)
						rows.add(p);
				}
				return orders(between(rows, r));
			}
		});

		// the page the "storeAccount" push opens: the account's audit and its business materials
		b.pages.put("account_apply", new Backend.Page() {
			public String html(Backend.Request r) {
				JsonObject store = store(d, r);
				JsonObject a = store.has("storeAccountId")
						? d.find("storeAccounts", store.get("storeAccountId").getAsInt(), "账户不存在") : null;
				if (a != null && r.params.containsKey("materials"))
					a.addProperty("materials", r.get("materials"));
				String[] states = {"", "审核中", "审核通过", "审核不通过"};
				StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>提款账户</title>");
				h.append("<script>function setImg(url){var f=document.getElementById('materials');")
						.append("f.value=f.value?f.value+','+url:url;var i=document.createElement('img');i.src=url;")
						.append("document.getElementById('imgs').appendChild(i);}</script></head><body>");
				h.append("<h3>").append(store.get("name").getAsString()).append(" 提款账户</h3>");
				if (a == null) {
					h.append("<p>尚未设置提款账户</p>");
				} else {
					h.append("<p id=\"status\">").append(states[a.get("status").getAsInt()]).append("</p>");
					h.append("<p>").append(a.get("checkDescribe").getAsString()).append("</p>");
					h.append("<p>").append(a.get("payAccountName").getAsString()).append(" ")
							.append(a.get("payAccount").getAsString()).append(" ").append(a.get("bank").getAsString()).append("</p>");
					h.append("<a href=\"javascript:jsObj.downLoadFile()\">下载委托收款证明模板</a>");
					h.append("<form method=\"post\"><div id=\"imgs\">");
					String materials = a.has("materials") ? a.get("materials").getAsString() : "";
					for (String url : materials.split(","))
						h.append(url.isEmpty() ? "" : "<img src=\"" + url + "\">");
					h.append("</div><input type=\"hidden\" id=\"materials\" name=\"materials\" value=\"").append(materials)
							.append("\"><a href=\"javascript:jsObj.cameraImg()\">拍照</a> <a href=\"javascript:jsObj.chooseImg()\">相册</a>")
							.append(" <input type=\"submit\" value=\"提交资料\"></form>");
				}
				return h.append("</body></html>").toString();
			}
		});
		b.files.put("/common/template/business_material.doc", "委托收款证明\r\n\r\n委托方（店铺）：\r\n收款账户：\r\n开户行：\r\n");
	}

	static JsonObject business(Data d, Backend.Request r) {
		return d.find("businesses", r.session.businessId(), "商户不存在");
	}

	/** The session's chosen store. */
	static JsonObject store(Data d, Backend.Request r) {
		if (r.session.storeId == 0)
			throw new Backend.Refusal("请先选择店铺");
		return d.find("stores", r.session.storeId, "店铺不存在");
	}

	/** The withdrawal account of the session's store with this id; none is code 300081. */
	static JsonObject account(Data d, Backend.Request r, int id) {
		JsonObject store = store(d, r);
		if (id == 0 || !store.has("storeAccountId") || store.get("storeAccountId").getAsInt() != id)
			throw new Backend.Refusal(NO_ACCOUNT, "店铺尚未设置提款账户");
		return d.find("storeAccounts", id, "账户不存在");
	}

	static void checkPassword(JsonObject account, String password) {
		if (!account.get("password").getAsString().equals(password))
			throw new Backend.Refusal("提款密码错误");
	}

	/** The check code last sent to the business's phone; it serves once. */
	static void checkCode(Data d, Backend.Request r) {
		String phone = business(d, r).get("phone").getAsString();
		if (!r.get("checkCode").equals(d.checkCodes.get(phone)))
			throw new Backend.Refusal("手机校验码错误");
		d.checkCodes.remove(phone);
	}

	/** The store's payments not withdrawn yet, verified or not, newest first. */
	static List<JsonObject> open(Data d, Backend.Request r, boolean verified) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject p : OrderCalls.storeRows(d, r, "payments")) {
			if (p.get("withdrawId").getAsInt() == 0 && p.get("verified").getAsBoolean() == verified)
				rows.add(p);
		}
		return rows;
	}

	/** What the store may withdraw now: its verified payments less their refunds, less the fee. */
	static JsonObject draft(Data d, Backend.Request r, int accountId) {
		JsonObject a = account(d, r, accountId);
		if (a.get("status").getAsInt() != 2)
			throw new Backend.Refusal("提款账户审核通过后才能申请提款");
		List<JsonObject> verified = open(d, r, true);
		JsonObject paid = money(1, verified, 2, false);
		BigDecimal money = yuan(paid.get("money").getAsLong() - money(3, verified, 3, false).get("money").getAsLong());
		if (money.signum() <= 0)
			throw new Backend.Refusal("暂无可提款的金额");
		BigDecimal poundage = money.multiply(POUNDAGE_RATE).setScale(2, RoundingMode.HALF_UP);
		JsonObject w = new JsonObject();
		w.add("storeAccountId", a.get("id"));
		copy(a, w, "payAccountName", "payAccount", "bank");
		w.addProperty("withdrawMoney", money);
		w.addProperty("poundage", poundage);
		w.addProperty("payment", money.subtract(poundage));
		w.addProperty("orderCount", verified.size());
		w.add("orderStatrtTime", paid.get("startTime"));
		w.add("orderEndTime", paid.get("endTime"));
		w.add("orderTime", paid.get("time"));
		return w;
	}

	/** One kind of money (1 verified receipts, 2 unverified receipts, 3 verified refunds, 4 unverified refunds). */
	static JsonObject money(int type, List<JsonObject> payments, int status, boolean tillNow) {
		long cents = 0, from = System.currentTimeMillis(), to = payments.isEmpty() ? from : 0;
		for (JsonObject p : payments) {
			long t = p.get("createTime").getAsLong();
			from = Math.min(from, t);
			to = Math.max(to, t);
			if (p.get("status").getAsInt() == status)
				cents += p.get("money").getAsLong();
		}
		JsonObject m = new JsonObject();
		m.addProperty("type", type);
		m.addProperty("money", cents);
		m.addProperty("moneyStr", yuan(cents).toPlainString());
		m.addProperty("startTime", from);
		m.addProperty("endTime", to);
		m.addProperty("time", day(from) + "至" + (tillNow ? "今" : day(to)));
		return m;
	}

	/** The payments whose time falls between the days startTime and endTime (yyyy-MM-dd). */
	static List<JsonObject> between(List<JsonObject> payments, Backend.Request r) {
		long from, to;
		try {
			from = new SimpleDateFormat("yyyy-MM-dd").parse(r.get("startTime")).getTime();
			to = new SimpleDateFormat("yyyy-MM-dd").parse(r.get("endTime")).getTime() + 24L * 3600 * 1000;
		} catch (ParseException e) {
			throw new Backend.Refusal("日期格式错误");
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject p : payments) {
			long t = p.get("createTime").getAsLong();
			if (t >= from && t < to)
				rows.add(p);
		}
		return rows;
	}

	static JsonArray orders(List<JsonObject> payments) {
		JsonArray list = new JsonArray();
		for (JsonObject p : payments) {
			JsonObject o = p.deepCopy();
			o.addProperty("moneyStr", yuan(p.get("money").getAsLong()).toPlainString());
			list.add(o);
		}
		return list;
	}

	static long cents(List<JsonObject> payments) {
		long sum = 0;
		for (JsonObject p : payments)
			sum += p.get("money").getAsLong();
		return sum;
	}

	static BigDecimal yuan(long cents) {
		return BigDecimal.valueOf(cents, 2);
	}

	static String day(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	static void copy(JsonObject from, JsonObject to, String... fields) {
		for (String f : fields) {
			if (!from.has(f) || from.get(f).getAsString().trim().isEmpty())
				throw new Backend.Refusal("缺少 " + f);
			to.add(f, from.get(f));
		}
	}
}
