/*
 * Backend stand-in: the web-site, article, WeChat import and daily-suggestion calls.
 */
package com.zaldatra.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class WebStoreCalls {

	/** The fields of an article the merchant writes; the others are the server's. */
	static final String[] EDITABLE = {"title", "describe", "content", "image", "keyword", "status", "type",
			"validity", "produceId", "produceName", "producePrice", "panicBuyPrice", "rushBuyType", "totle",
			"perPurchaseAmount", "perDayPurchaseAmount", "supportStore"};

	static void register(final Backend b) {
		final Data d = b.data;

		b.biz.put("web_set_find_tiny_siteInfo", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject site = AccountCalls.withoutPassword(d.find("businesses", r.session.businessId(), "商户不存在"));
				site.addProperty("host", "http://localhost:" + Backend.PORT + "/tinysite/" + r.session.businessId());
				return site;
			}
		});

		b.biz.put("web_set_update_tiny_siteInfo", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonArray images = r.json("binfo").getAsJsonArray("homepageImages");
				if (images == null || images.size() > 4)
					throw new Backend.Refusal("首页图片最多4张");
				JsonArray kept = new JsonArray();
				for (JsonElement e : images) {
					JsonObject img = new JsonObject();
					img.add("imgUrl", e.getAsJsonObject().get("imgUrl"));
					kept.add(img);
				}
				d.find("businesses", r.session.businessId(), "商户不存在").add("homepageImages", kept);
				return "";
			}
		});

		b.biz.put("web_set_get_articles", new Backend.Call() {
			public Object answer(Backend.Request r) {
				return OrderCalls.page(articles(d, r), r.getInt("start"), r.getInt("limit"));
			}
		});

		b.biz.put("web_set_find_article", new Backend.Call() {
			public Object answer(Backend.Request r) {
				return article(d, r, r.getInt("id"));
			}
		});

		b.biz.put("web_set_add_article", add(d, false));
		b.biz.put("web_set_add_panic_buying", add(d, true));
		b.biz.put("web_set_update_article", update(d, false));
		b.biz.put("web_set_update_panic_buying", update(d, true));

		b.biz.put("web_set_delete_article", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject a = article(d, r, r.getInt("id"));
				if (a.get("status").getAsInt() == 1)
					throw new Backend.Refusal("已发布的活动不能删除");
				d.table("articles").remove(a);
				return "";
			}
		});

		b.biz.put("web_set_article_push_top", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject a = article(d, r, r.getInt("id"));
				a.addProperty("top", articles(d, r).get(0).get("top").getAsInt() + 1);
				return "";
			}
		});

		b.biz.put("web_set_article_follow_reply", reply(d, "followReply", "关注后图文"));
		b.biz.put("web_set_article_auto_reply", reply(d, "autoReply", "自动回复图文"));

		// the products a panic-buy article can sell: those on the shelf, packages too
		b.biz.put("product_package_sub", new Backend.Call() {
			public Object answer(Backend.Request r) {
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject p : d.where("products", "businessId", r.session.businessId())) {
					if (p.get("status").getAsInt() == 1)
						rows.add(p);
				}
				return rows;
			}
		});

		b.biz.put("web_store_checkStoreService", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject store = d.find("stores", r.session.storeId, "请先选择店铺");
				return store.get("isSupportVipQrOrder").getAsInt() == 1 || store.get("isSupportOutsell").getAsInt() == 1;
			}
		});

		b.biz.put("getWeChat_import_info", new Backend.Call() {
			public Object answer(Backend.Request r) {
				return weChat(d, r);
			}
		});

		b.biz.put("weChat_import", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject sent = r.json("data");
				int type = sent.get("type").getAsInt();
				if (type != 1 && type != 2)
					throw new Backend.Refusal("公众号类型错误");
				if (!sent.get("appId").getAsString().matches("wx[0-9a-f]{16}"))
					throw new Backend.Refusal("AppID格式不正确");
				if (!sent.get("appSecret").getAsString().matches("[0-9a-f]{32}"))
					throw new Backend.Refusal("AppSecret格式不正确");
				JsonObject w = weChat(d, r);
				w.addProperty("type", type);
				w.add("appId", sent.get("appId"));
				w.add("appSecret", sent.get("appSecret"));
				return "";
			}
		});

		b.common.put("u_get_store_daily_suggest", new Backend.Call() {
			public Object answer(Backend.Request r) {
				List<JsonObject> rows = d.where("dailySuggests", "storeId", r.getInt("storeId"));
				JsonObject latest = null;
				for (JsonObject s : rows) {
					if (s.get("businessId").getAsInt() == r.getInt("businessId")
							&& (latest == null || s.get("date").getAsLong() > latest.get("date").getAsLong()))
						latest = s;
				}
				if (latest == null)
					return JsonNull.INSTANCE;
				r.message = latest.get("title").getAsString();
				return latest;
			}
		});

		b.pages.put("common/suggest_detail", new Backend.Page() {
			public String html(Backend.Request r) {
				JsonObject s = null;
				for (JsonObject o : d.where("dailySuggests", "storeId", r.get("storeId"))) {
					if (o.get("businessId").getAsString().equals(r.get("businessId"))
							&& new SimpleDateFormat("yyyyMMdd").format(new Date(o.get("date").getAsLong())).equals(r.get("date")))
						s = o;
				}
				if (s == null)
					return "<html><body>没有这一天的建议</body></html>";
				return "<html><head><meta charset=\"utf-8\"><title>每日建议</title></head><body>"
						+ "<h3>" + s.get("title").getAsString() + "</h3>"
						+ "<p>昨天共有" + s.get("pv") + "人浏览了您的互联网餐厅，带来" + s.get("orderCnt") + "张订单，订单总额"
						+ s.get("orderTotalMoney") + "元，线上收款" + s.get("orderMoney") + "元，资金账户余额"
						+ s.get("accountMoney") + "元。</p><p>" + s.get("content").getAsString() + "</p>"
						+ "<p><a href=\"javascript:jsObj.gotoPanicBuyingSetting()\">设置抢购活动</a> "
						+ "<a href=\"javascript:jsObj.gotoPointGiftSetting()\">设置积分礼品</a> "
						+ "<a href=\"javascript:jsObj.gotoWeChatImport()\">导入微信会员</a> "
						+ "<a href=\"javascript:jsObj.shareStore()\">分享店铺</a> "
						+ "<a href=\"javascript:jsObj.tel('" + s.get("servicePhone").getAsString() + "')\">联系顾问</a></p>"
						+ "<p><a href=\"javascript:jsObj.getPreviousPage()\">上一条</a> "
						+ "<a href=\"javascript:jsObj.getNextPage()\">下一条</a></p></body></html>";
			}
		});

		b.pages.put("store_article_list", new Backend.Page() {
			public String html(Backend.Request r) {
				StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>活动</title></head><body><ul>");
				List<JsonObject> rows = articles(d, r);
				for (int i = 0; i < rows.size(); i++) {
					JsonObject a = rows.get(i);
					html.append("<li><b>").append(a.get("title").getAsString()).append("</b> ")
							.append(a.get("status").getAsInt() == 1 ? "发布" : "暂存").append(" 阅读 ").append(a.get("readCnt"))
							.append(" 转发 ").append(a.get("shareCnt"));
					if (a.get("status").getAsInt() == 1)
						html.append(" <a href=\"javascript:jsObj.shareToOneFriend(JSON.stringify(articles[").append(i)
								.append("]))\">发送给好友</a> <a href=\"javascript:jsObj.shareToCircleFriends(JSON.stringify(articles[")
								.append(i).append("]))\">分享到朋友圈</a>");
					html.append("</li>");
				}
				return html.append("</ul><script>var articles = ").append(Backend.GSON.toJson(rows))
						.append(";</script></body></html>").toString();
			}
		});

		b.pages.put("store_article_add_panicBuying", new Backend.Page() {
			public String html(Backend.Request r) {
				return "<html><head><meta charset=\"utf-8\"><title>新增抢购</title></head><body>"
						+ "<p>标题 <input id=\"title\"></p>"
						+ "<p>商品 <span id=\"produce\"></span> <a href=\"javascript:jsObj.produceChoose()\">选择商品</a></p>"
						+ "<p>抢购价 <input id=\"price\"> 总量 <input id=\"totle\"> 有效期 <input id=\"validity\" type=\"date\"></p>"
						+ "<p><img id=\"img\"> <a href=\"javascript:jsObj.cameraImg()\">拍照</a> "
						+ "<a href=\"javascript:jsObj.chooseImg()\">相册</a></p>"
						+ "<p><button onclick=\"submit()\">立即发布</button></p><script>\n"
						+ "var article = {type: 2, status: 1, rushBuyType: 0, supportStore: '" + r.session.storeId + "'};\n"
						+ "function setProduce(p) { article.produceId = p.id; article.produceName = p.name; article.producePrice = p.price;"
						+ " document.getElementById('produce').innerText = p.name + ' ￥' + p.price; }\n"
						+ "function setImg(url) { article.image = url; document.getElementById('img').src = url; }\n"
						+ "function submit() {\n"
						+ " article.title = document.getElementById('title').value;"
						+ " article.panicBuyPrice = document.getElementById('price').value;\n"
						+ " article.totle = document.getElementById('totle').value;"
						+ " article.validity = document.getElementById('validity').value;\n"
						+ " var x = new XMLHttpRequest(); x.open('POST', '/manager/web_set_add_panic_buying');\n"
						+ " x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');\n"
						+ " x.onload = function() { var res = JSON.parse(x.responseText);"
						+ " if (res.code == 200) location.href = '/page/store_article_list'; else alert(res.message); };\n"
						+ " x.send('article=' + encodeURIComponent(JSON.stringify(article)));\n"
						+ "}\n</script></body></html>";
			}
		});
	}

	/** The business's articles, the ones pushed to the top last first, then the newest. */
	static List<JsonObject> articles(Data d, Backend.Request r) {
		List<JsonObject> rows = d.where("articles", "businessId", r.session.businessId());
		Collections.sort(rows, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject o) {
				int top = o.get("top").getAsInt() - a.get("top").getAsInt();
				return top != 0 ? top : o.get("id").getAsInt() - a.get("id").getAsInt();
			}
		});
		return rows;
	}

	static JsonObject article(Data d, Backend.Request r, int id) {
		JsonObject a = d.find("articles", id, "活动不存在");
		if (a.get("businessId").getAsInt() != r.session.businessId())
			throw new Backend.Refusal("活动不存在");
		return a;
	}

	static Backend.Call add(final Data d, final boolean panicBuy) {
		return new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject a = checked(d, r, r.json("article"), panicBuy);
				a.addProperty("businessId", r.session.businessId());
				a.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
				for (String n : new String[] {"readCnt", "shareCnt", "convertCount", "followReply", "autoReply", "top"})
					a.addProperty(n, 0);
				return d.insert("articles", a);
			}
		};
	}

	static Backend.Call update(final Data d, final boolean panicBuy) {
		return new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject sent = r.json("article");
				JsonObject a = article(d, r, sent.get("id").getAsInt());
				if ((a.get("type").getAsInt() == 2) != panicBuy)
					throw new Backend.Refusal("活动类型错误");
				JsonObject edited = checked(d, r, sent, panicBuy);
				if (panicBuy && edited.get("totle").getAsInt() < a.get("convertCount").getAsInt())
					throw new Backend.Refusal("总量不能小于已售数量");
				for (Map.Entry<String, JsonElement> e : edited.entrySet())
					a.add(e.getKey(), e.getValue());
				return "";
			}
		};
	}

	/** The editable fields sent, once they pass the rules of a normal or a panic-buy article. */
	static JsonObject checked(Data d, Backend.Request r, JsonObject sent, boolean panicBuy) {
		JsonObject a = new JsonObject();
		for (String n : EDITABLE) {
			if (sent.has(n))
				a.add(n, sent.get(n));
		}
		if (!a.has("title") || a.get("title").getAsString().trim().isEmpty())
			throw new Backend.Refusal("标题不能为空");
		if (!a.has("image") || a.get("image").getAsString().isEmpty())
			throw new Backend.Refusal("图片不能为空");
		if (!panicBuy) {
			int type = a.has("type") ? a.get("type").getAsInt() : 0;
			if (type != 1 && type != 3 && type != 4)
				throw new Backend.Refusal("活动类型错误");
			return a;
		}
		a.addProperty("type", 2);
		for (String n : new String[] {"produceId", "panicBuyPrice", "totle", "validity"}) {
			if (!a.has(n) || a.get(n).getAsString().isEmpty())
				throw new Backend.Refusal("抢购活动缺少 " + n);
		}
		JsonObject product = d.find("products", a.get("produceId").getAsInt(), "商品不存在");
		if (product.get("businessId").getAsInt() != r.session.businessId())
			throw new Backend.Refusal("商品不存在");
		if (a.get("panicBuyPrice").getAsDouble() > product.get("price").getAsDouble())
			throw new Backend.Refusal("抢购价格不能大于原价");
		if (a.get("totle").getAsInt() <= 0)
			throw new Backend.Refusal("总量应该大于0");
		String stores = a.has("supportStore") ? a.get("supportStore").getAsString() : "";
		if (stores.isEmpty())
			throw new Backend.Refusal("请选择支持店铺");
		for (String id : stores.split(",")) {
			if (d.find("stores", Integer.parseInt(id.trim()), "店铺不存在").get("businessId").getAsInt() != r.session.businessId())
				throw new Backend.Refusal("店铺不存在");
		}
		a.addProperty("produceName", product.get("name").getAsString());
		a.add("producePrice", product.get("price"));
		return a;
	}

	/** Turns the reply kind off for the article, or makes it the business's only published one of the kind. */
	static Backend.Call reply(final Data d, final String field, final String name) {
		return new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject a = article(d, r, r.getInt("articleId"));
				if (a.get(field).getAsInt() == 1) {
					a.addProperty(field, 0);
					return "";
				}
				if (a.get("status").getAsInt() != 1)
					throw new Backend.Refusal("只有已发布的活动才能设为" + name);
				for (JsonObject o : d.where("articles", "businessId", r.session.businessId()))
					o.addProperty(field, 0);
				a.addProperty(field, 1);
				return "";
			}
		};
	}

	/** The business's WeChat import settings, with the server address and token the official account calls. */
	static JsonObject weChat(Data d, Backend.Request r) {
		List<JsonObject> rows = d.where("weChatImports", "businessId", r.session.businessId());
		if (!rows.isEmpty())
			return rows.get(0);
		JsonObject w = new JsonObject();
		w.addProperty("businessId", r.session.businessId());
		w.addProperty("type", 1);
		w.addProperty("appId", "");
		w.addProperty("appSecret", "");
		w.addProperty("url", "http://localhost:" + Backend.PORT + "/common/wx/" + r.session.businessId());
		w.addProperty("token", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
		return d.insert("weChatImports", w);
	}
}
