/*
 * Backend stand-in: the report calls and report pages, computed from the orders, customers and withdrawals.
 */
package com.zaldatra.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class ReportCalls {

	static final int PAID = 3;

	static void register(final Backend b) {
		final Data d = b.data;

		b.biz.put("vipOrder_report", new Backend.Call() {
			public Object answer(Backend.Request r) {
				return orderReport(d, r, 2, "vipOrder", "vipOrder", "vipSum");
			}
		});

		b.biz.put("outSell_report", new Backend.Call() {
			public Object answer(Backend.Request r) {
				return orderReport(d, r, 1, "takeoutOrder", "outsellOrder", "outsellSum");
			}
		});

		// the business's WeChat followers by day: the customers bound to WeChat, by the day they came
		b.biz.put("load_custom_report", new Backend.Call() {
			public Object answer(Backend.Request r) {
				long[] range = range(r.get("starDate"), r.get("endDate"));
				List<JsonObject> customers = d.where("customers", "businessId", r.session.businessId());
				TreeMap<Long, JsonObject> days = new TreeMap<Long, JsonObject>();
				List<Long> follows = new ArrayList<Long>();
				for (JsonObject c : customers) {
					if (!c.has("weixinId") || c.get("weixinId").getAsInt() == 0 || !c.has("createTime"))
						continue;
					long t = c.get("createTime").getAsLong();
					follows.add(t);
					if (t >= range[0] && t < range[1])
						add(row(days, dayOf(t), "newsubCnt", "unsubCnt"), "newsubCnt", BigDecimal.ONE);
				}
				JsonArray rows = new JsonArray();
				for (Map.Entry<Long, JsonObject> e : days.entrySet()) {
					JsonObject row = e.getValue();
					row.addProperty("reallySubCnt", row.get("newsubCnt").getAsInt() - row.get("unsubCnt").getAsInt());
					int total = 0;
					for (long t : follows)
						total += t < next(e.getKey()) ? 1 : 0;
					row.addProperty("totSubCnt", total);
					rows.add(row);
				}
				JsonObject value = new JsonObject();
				value.addProperty("allCustomer", customers.size());
				value.addProperty("wxCustomer", follows.size());
				value.addProperty("count", rows.size());
				JsonArray page = new JsonArray();
				int start = r.getInt("start"), limit = r.getInt("limit");
				for (int i = start; i < rows.size() && i < start + limit; i++)
					page.add(rows.get(i));
				value.add("data", page);
				return value;
			}
		});

		page(b, "withdraw_report", "提现报表", new Report() {
			public String html(Backend.Request r, long[] range) {
				List<String[]> rows = new ArrayList<String[]>();
				BigDecimal[] sum = { BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO };
				int orders = 0;
				for (JsonObject w : byTime(d.where("withdrawals", "storeId", storeId(r)), "createTime", range)) {
					String[] fields = { "withdrawMoney", "poundage", "payment" };
					for (int i = 0; i < 3; i++)
						sum[i] = sum[i].add(w.get(fields[i]).getAsBigDecimal());
					orders += w.get("orderCount").getAsInt();
					rows.add(new String[] { date(w.get("createTime").getAsLong()), money(w, "withdrawMoney"), money(w, "poundage"),
							money(w, "payment"), w.get("orderCount").getAsString(), w.get("status").getAsInt() == 2 ? "已付款" : "待付款" });
				}
				if (!rows.isEmpty())
					rows.add(new String[] { "合计", plain(sum[0]), plain(sum[1]), plain(sum[2]), "" + orders, "" });
				return table(new String[] { "申请日期", "提现金额", "手续费", "到账金额", "订单数", "状态" }, rows);
			}
		});

		page(b, "hand_over_report", "交班报表", new Report() {
			public String html(Backend.Request r, long[] range) {
				Map<String, BigDecimal[]> byPay = new LinkedHashMap<String, BigDecimal[]>();
				for (JsonObject o : orders(d, r, range, "finishTime")) {
					if (o.get("status").getAsInt() == PAID)
						count(byPay, payType(o.has("paymentType") ? o.get("paymentType").getAsInt() : 1), BigDecimal.ONE, o.get("totalPay").getAsBigDecimal());
				}
				return table(new String[] { "支付方式", "单数", "金额" }, sums(byPay));
			}
		});

		page(b, "business_day_report", "营业日报", new Report() {
			public String html(Backend.Request r, long[] range) {
				TreeMap<Long, BigDecimal[]> days = new TreeMap<Long, BigDecimal[]>();
				for (JsonObject o : orders(d, r, range, "createTime")) {
					if (!valid(o))
						continue;
					Long day = dayOf(o.get("createTime").getAsLong());
					if (!days.containsKey(day))
						days.put(day, new BigDecimal[] { BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO });
					int i = o.get("type").getAsInt() == 2 ? 0 : 2;
					days.get(day)[i] = days.get(day)[i].add(BigDecimal.ONE);
					days.get(day)[i + 1] = days.get(day)[i + 1].add(o.get("totalPay").getAsBigDecimal());
				}
				Map<String, BigDecimal[]> rows = new LinkedHashMap<String, BigDecimal[]>();
				for (Map.Entry<Long, BigDecimal[]> e : days.entrySet())
					rows.put(date(e.getKey()), e.getValue());
				return table(new String[] { "日期", "点餐单数", "点餐金额", "外卖单数", "外卖金额" }, sums(rows));
			}
		});

		page(b, "category_day_report", "分类报表", new Report() {
			public String html(Backend.Request r, long[] range) {
				Map<String, BigDecimal[]> byCategory = new LinkedHashMap<String, BigDecimal[]>();
				for (JsonObject item : items(d, r, range)) {
					JsonObject p = product(d, item);
					String name = "其他";
					for (JsonObject c : p == null ? new ArrayList<JsonObject>() : d.where("categories", "id", p.get("categoryId").getAsInt()))
						name = c.get("name").getAsString();
					count(byCategory, name, item.get("number").getAsBigDecimal(), item.get("total").getAsBigDecimal());
				}
				return table(new String[] { "分类", "数量", "金额" }, sums(byCategory));
			}
		});

		page(b, "product_day_report", "商品报表", new Report() {
			public String html(Backend.Request r, long[] range) {
				Map<String, BigDecimal[]> byProduct = new LinkedHashMap<String, BigDecimal[]>();
				for (JsonObject item : items(d, r, range))
					count(byProduct, item.get("produceName").getAsString(), item.get("number").getAsBigDecimal(), item.get("total").getAsBigDecimal());
				return table(new String[] { "商品", "数量", "金额" }, sums(byProduct));
			}
		});

		// what each store room sent out for the orders: the products' store room, or none
		page(b, "store_room_report", "库存报表", new Report() {
			public String html(Backend.Request r, long[] range) {
				Map<String, BigDecimal[]> byRoom = new TreeMap<String, BigDecimal[]>();
				for (JsonObject item : items(d, r, range)) {
					JsonObject p = product(d, item);
					String room = "未指定库房";
					if (p != null && p.has("storeRoomId")) {
						for (JsonObject s : d.where("storeRooms", "id", p.get("storeRoomId").getAsInt()))
							room = s.get("name").getAsString();
					}
					count(byRoom, room + " / " + item.get("produceName").getAsString(), item.get("number").getAsBigDecimal(), item.get("total").getAsBigDecimal());
				}
				return table(new String[] { "库房 / 商品", "出库数量", "金额" }, sums(byRoom));
			}
		});

		// refused, cancelled, refunded or reopened orders, and those still waiting from an earlier day
		page(b, "different_order_report", "异常订单报表", new Report() {
			public String html(Backend.Request r, long[] range) {
				List<String[]> rows = new ArrayList<String[]>();
				long today = dayOf(System.currentTimeMillis());
				for (JsonObject o : orders(d, r, range, "createTime")) {
					int status = o.get("status").getAsInt();
					String why = status == 90 ? "被拒绝" : status == 4 ? "已取消" : status == 7 ? "退款" : status == 5 ? "反结账"
							: status == OrderCalls.WAITING && o.get("createTime").getAsLong() < today ? "超时未受理" : null;
					if (why == null)
						continue;
					if (o.has("reason") && o.get("reason").getAsString().length() > 0)
						why += "：" + o.get("reason").getAsString();
					rows.add(new String[] { "<a href=\"javascript:void(0)\" onclick=\"jsObj.getOrder('" + o.get("id").getAsInt() + "')\">"
							+ (o.get("type").getAsInt() == 1 ? "外卖 " : "点餐 ") + o.get("serialNumber").getAsInt() + "</a>",
							date(o.get("createTime").getAsLong()), money(o, "totalPay"), esc(why) });
				}
				return table(new String[] { "订单", "下单日期", "金额", "异常" }, rows);
			}
		});
	}

	interface Report {
		String html(Backend.Request r, long[] range);
	}

	/** A report page: the date form (the current month unless asked) and the report, or the refusal's message. */
	static void page(Backend b, String name, final String title, final Report report) {
		b.pages.put(name, new Backend.Page() {
			public String html(Backend.Request r) {
				Calendar c = Calendar.getInstance();
				c.set(Calendar.DATE, 1);
				String from = r.params.containsKey("starDate") ? r.params.get("starDate") : date(c.getTimeInMillis());
				c.set(Calendar.DATE, c.getActualMaximum(Calendar.DAY_OF_MONTH));
				String to = r.params.containsKey("endDate") ? r.params.get("endDate") : date(c.getTimeInMillis());
				StringBuilder s = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>");
				s.append("<form method=\"get\"><input type=\"date\" name=\"starDate\" value=\"" + esc(from) + "\"> 至 <input type=\"date\" name=\"endDate\" value=\""
						+ esc(to) + "\"> <button type=\"submit\">查询</button></form>");
				try {
					s.append(report.html(r, range(from, to)));
				} catch (Backend.Refusal e) {
					s.append("<p class=\"error\">" + esc(e.getMessage()) + "</p>");
				}
				return s.append("</body></html>").toString();
			}
		});
	}

	/** The first instant of the first day and of the day after the last, or a refusal. */
	static long[] range(String from, String to) {
		long start = parse(from), end = parse(to);
		if (end < start)
			throw new Backend.Refusal("开始日期不能晚于结束日期");
		return new long[] { start, next(end) };
	}

	private static long parse(String day) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setLenient(false);
		try {
			return f.parse(day.trim()).getTime();
		} catch (ParseException e) {
			throw new Backend.Refusal("日期格式错误：" + day);
		}
	}

	static long dayOf(long t) {
		return parse(date(t));
	}

	static long next(long day) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(day);
		c.add(Calendar.DATE, 1);
		return c.getTimeInMillis();
	}

	static String date(long t) {
		return new SimpleDateFormat("yyyy-MM-dd").format(t);
	}

	static int storeId(Backend.Request r) {
		if (r.session.storeId == 0)
			throw new Backend.Refusal("请先选择店铺");
		return r.session.storeId;
	}

	/** Not refused, cancelled nor refunded. */
	static boolean valid(JsonObject o) {
		int status = o.get("status").getAsInt();
		return status != 90 && status != 4 && status != 7;
	}

	/** The order report by day of the type given: valid orders, paid ones and still open ones ("check"). */
	static JsonObject orderReport(Data d, Backend.Request r, int type, String field, String list, String sum) {
		long[] range = range(r.get("starDate"), r.get("endDate"));
		TreeMap<Long, JsonObject> days = new TreeMap<Long, JsonObject>();
		JsonObject total = new JsonObject();
		String[] fields = { field + "Amount", field + "Sum", field + "PayAmount", field + "PaySum", "check" };
		for (String f : fields)
			total.addProperty(f, 0);
		total.addProperty("date", range[0]);
		for (JsonObject o : orders(d, r, range, "createTime")) {
			if (o.get("type").getAsInt() != type || !valid(o))
				continue;
			JsonObject day = row(days, dayOf(o.get("createTime").getAsLong()), fields);
			boolean paid = o.get("status").getAsInt() == PAID;
			for (JsonObject row : new JsonObject[] { day, total }) {
				add(row, fields[0], BigDecimal.ONE);
				add(row, fields[1], o.get("totalPay").getAsBigDecimal());
				add(row, paid ? fields[2] : fields[4], BigDecimal.ONE);
				if (paid)
					add(row, fields[3], o.get("totalPay").getAsBigDecimal());
			}
		}
		JsonArray rows = new JsonArray();
		for (JsonObject row : days.values())
			rows.add(row);
		JsonObject value = new JsonObject();
		value.add(list, rows);
		value.add(sum, total);
		return value;
	}

	private static JsonObject row(TreeMap<Long, JsonObject> days, long day, String... fields) {
		if (!days.containsKey(day)) {
			JsonObject row = new JsonObject();
			row.addProperty("date", day);
			for (String f : fields)
				row.addProperty(f, 0);
			days.put(day, row);
		}
		return days.get(day);
	}

	private static void add(JsonObject row, String field, BigDecimal v) {
		row.addProperty(field, row.get(field).getAsBigDecimal().add(v));
	}

	/** The chosen store's orders whose time (or else creation time) falls in the range, oldest first. */
	static List<JsonObject> orders(Data d, Backend.Request r, long[] range, String time) {
		return byTime(OrderCalls.storeRows(d, r, "orders"), time, range);
	}

	/** The rows whose time (or else creation time) falls in the range, oldest first. */
	private static List<JsonObject> byTime(List<JsonObject> rows, final String time, long[] range) {
		List<JsonObject> in = new ArrayList<JsonObject>();
		for (JsonObject o : rows) {
			if (time(o, time) >= range[0] && time(o, time) < range[1])
				in.add(o);
		}
		Collections.sort(in, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject o) {
				return Long.compare(time(a, time), time(o, time));
			}
		});
		return in;
	}

	private static long time(JsonObject o, String time) {
		return o.has(time) && o.get(time).getAsLong() > 0 ? o.get(time).getAsLong() : o.get("createTime").getAsLong();
	}

	/** The items of the valid orders of the range. */
	static List<JsonObject> items(Data d, Backend.Request r, long[] range) {
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonObject o : orders(d, r, range, "createTime")) {
			if (valid(o))
				for (int i = 0; i < o.getAsJsonArray("itemList").size(); i++)
					items.add(o.getAsJsonArray("itemList").get(i).getAsJsonObject());
		}
		return items;
	}

	static JsonObject product(Data d, JsonObject item) {
		List<JsonObject> p = d.where("products", "id", item.get("produceId").getAsInt());
		return p.isEmpty() ? null : p.get(0);
	}

	static String payType(int type) {
		return type == 2 ? "刷卡" : type == 3 ? "免单" : type == 4 ? "记账" : type == 5 ? "会员卡" : type == 11 ? "支付宝"
				: type >= 12 && type <= 14 ? "微信支付" : type == 20 ? "掌柜通支付" : "现金";
	}

	private static void count(Map<String, BigDecimal[]> into, String key, BigDecimal number, BigDecimal money) {
		if (!into.containsKey(key))
			into.put(key, new BigDecimal[] { BigDecimal.ZERO, BigDecimal.ZERO });
		into.get(key)[0] = into.get(key)[0].add(number);
		into.get(key)[1] = into.get(key)[1].add(money);
	}

	/** One row a key, then the row of the sums. */
	private static List<String[]> sums(Map<String, BigDecimal[]> groups) {
		List<String[]> rows = new ArrayList<String[]>();
		BigDecimal[] total = null;
		for (Map.Entry<String, BigDecimal[]> e : groups.entrySet()) {
			String[] row = new String[e.getValue().length + 1];
			row[0] = esc(e.getKey());
			if (total == null) {
				total = new BigDecimal[e.getValue().length];
				Arrays.fill(total, BigDecimal.ZERO);
			}
			for (int i = 0; i < total.length; i++) {
				row[i + 1] = plain(e.getValue()[i]);
				total[i] = total[i].add(e.getValue()[i]);
			}
			rows.add(row);
		}
		if (total != null) {
			String[] row = new String[total.length + 1];
			row[0] = "合计";
			for (int i = 0; i < total.length; i++)
				row[i + 1] = plain(total[i]);
			rows.add(row);
		}
		return rows;
	}

	private static String table(String[] head, List<String[]> rows) {
		if (rows.isEmpty())
			return "<p class=\"empty\">所选日期内没有数据</p>";
		StringBuilder s = new StringBuilder("<table><tr>");
		for (String h : head)
			s.append("<th>").append(h).append("</th>");
		s.append("</tr>");
		for (String[] row : rows) {
			s.append("<tr>");
			for (String cell : row)
				s.append("<td>").append(cell).append("</td>");
			s.append("</tr>");
		}
		return s.append("</table>").toString();
	}

	private static String money(JsonObject o, String field) {
		return plain(o.get(field).getAsBigDecimal());
	}

	private static String plain(BigDecimal v) {
		return v.stripTrailingZeros().toPlainString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
