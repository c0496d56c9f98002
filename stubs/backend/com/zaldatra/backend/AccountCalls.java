/*
 * Backend stand-in: the account calls (server location, login, session, store choice).
 */
package com.zaldatra.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

class AccountCalls {

	static void register(final Backend b) {
		final Data d = b.data;

		b.common.put("obtain_server_location", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject biz = d.find("businesses", r.getInt("bizId"), "商户不存在");
				JsonObject server = new JsonObject();
				server.addProperty("bizid", biz.get("id").getAsInt());
				server.add("email", biz.get("email"));
				server.addProperty("server", "localhost:" + Backend.PORT);
				return server;
			}
		});

		b.common.put("getProvinces", new Backend.Call() {
			public Object answer(Backend.Request r) {
				return d.table("provinces");
			}
		});

		b.common.put("getIndustrys", new Backend.Call() {
			public Object answer(Backend.Request r) {
				return d.table("industries");
			}
		});

		b.common.put("getDistrictByCity", new Backend.Call() {
			public Object answer(Backend.Request r) {
				return d.where("districts", "parentId", r.getInt("cityId"));
			}
		});

		// multipart upload of the form field "Filedata"; the reply is the image's address
		b.common.put("img_upload", new Backend.Call() {
			public Object answer(Backend.Request r) {
				String body = new String(r.body, StandardCharsets.ISO_8859_1);
				int head = body.indexOf("name=\"Filedata\"");
				if (head < 0)
					throw new Backend.Refusal("没有上传文件");
				int start = body.indexOf("\r\n\r\n", head) + 4;
				int end = body.lastIndexOf("\r\n--", body.length() - 3);
				String name = "img" + (d.images.size() + 1) + ".jpg";
				d.images.put(name, body.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
				return "http://localhost:" + Backend.PORT + "/common/img/" + name;
			}
		});

		b.biz.put("login", new Backend.Call() {
			public Object answer(Backend.Request r) {
				int bizId = r.getInt("bizId");
				JsonObject biz = d.find("businesses", bizId, "商户不存在");
				for (JsonObject clerk : d.where("clerks", "businessId", bizId)) {
					if (clerk.get("loginName").getAsString().equals(r.get("username"))
							&& clerk.get("password").getAsString().equals(r.get("password"))) {
						r.newSession = b.login(clerk);
						JsonObject value = new JsonObject();
						value.add("businessinfo", withoutPassword(biz));
						value.add("clerk", withoutPassword(clerk));
						value.add("stores", stores(d, bizId));
						return value;
					}
				}
				throw new Backend.Refusal("用户名或密码错误");
			}
		});

		b.biz.put("keep_alive", new Backend.Call() {
			public Object answer(Backend.Request r) {
				return "";
			}
		});

		b.biz.put("setStore", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject store = d.find("stores", r.getInt("storeId"), "店铺不存在");
				if (store.get("businessId").getAsInt() != r.session.businessId())
					throw new Backend.Refusal("店铺不存在");
				r.session.storeId = store.get("id").getAsInt();
				return "";
			}
		});
	}

	static JsonArray stores(Data d, int bizId) {
		JsonArray stores = new JsonArray();
		for (JsonObject s : d.where("stores", "businessId", bizId))
			stores.add(s);
		return stores;
	}

	static JsonObject withoutPassword(JsonObject o) {
		JsonObject copy = o.deepCopy();
		copy.remove("password");
		return copy;
	}
}
