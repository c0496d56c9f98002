/*
 * Backend stand-in: the account calls (server location, login, session, store choice, register,
 * password reset and change, store search, suggestions, crash reports, the app's version).
 */
package com.zaldatra.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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

		// the check code "sent by SMS" for registering (type 0)
		b.common.put("get_checkCode", new Backend.Call() {
			public Object answer(Backend.Request r) {
				sendCheckCode(d, mobile(r.get("phone")));
				return "";
			}
		});

		// a new business with its first store (storeData, from the same form) and its admin clerk
		b.common.put("register", new Backend.Call() {
			public Object answer(Backend.Request r) {
				String phone = mobile(r.get("phone"));
				checkCode(d, phone, r.get("checkCode"));
				if (!d.where("businesses", "phone", phone).isEmpty())
					throw new Backend.Refusal("该手机号已注册");
				String password = r.get("password");
				if (password.length() < 6)
					throw new Backend.Refusal("密码长度不能小于6位");
				JsonObject info = r.json("businessData");
				JsonObject biz = new JsonObject();
				for (String f : new String[] { "name", "contactsName", "email", "provinceId", "cityId", "industryId", "licenseUrl" })
					copy(info, f, biz);
				biz.addProperty("phone", phone);
				biz.add("homepageImages", new JsonArray());
				d.insert("businesses", biz);
				int bizId = biz.get("id").getAsInt();
				JsonObject store = new JsonObject(), storeInfo = r.json("storeData");
				store.addProperty("businessId", bizId);
				for (String f : new String[] { "name", "phone", "address", "longitude", "latitude", "provinceId", "cityId",
						"districtId", "districtParentId", "industryId", "industryParentId", "businessTimeStr", "keyword" })
					copy(storeInfo, f, store);
				store.addProperty("order", 1);
				d.insert("stores", store);
				JsonObject clerk = new JsonObject();
				clerk.addProperty("businessId", bizId);
				clerk.add("name", biz.get("contactsName"));
				clerk.addProperty("phone", phone);
				clerk.addProperty("loginName", "admin");
				clerk.addProperty("password", password);
				clerk.addProperty("status", 1);
				clerk.add("clerkRoles", adminRoles());
				d.insert("clerks", clerk);
				d.checkCodes.remove(phone);
				return biz;
			}
		});

		b.common.put("search_business_by_id", new Backend.Call() {
			public Object answer(Backend.Request r) {
				return withoutPassword(d.find("businesses", r.getInt("id"), "商户不存在"));
			}
		});

		// the stores near the point given, nearest first, optionally by a part of the name
		b.common.put("search_storeInfo_list", new Backend.Call() {
			public Object answer(Backend.Request r) {
				final double lon = Double.parseDouble(r.get("longitude"));
				final double lat = Double.parseDouble(r.get("latitude"));
				String name = r.params.get("businessName");
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonObject s : d.table("stores")) {
					if (s.has("latitude") && (name == null || s.get("name").getAsString().contains(name))) {
						JsonObject o = s.deepCopy();
						double km = distance(lat, lon, s);
						o.addProperty("km", km);
						o.addProperty("distanceStr", km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km));
						found.add(o);
					}
				}
				Collections.sort(found, new Comparator<JsonObject>() {
					public int compare(JsonObject a, JsonObject o) {
						return Double.compare(a.get("km").getAsDouble(), o.get("km").getAsDouble());
					}
				});
				JsonArray data = new JsonArray();
				int start = r.getInt("start");
				for (int i = start; i < found.size() && i < start + r.getInt("limit"); i++) {
					found.get(i).remove("km");
					data.add(found.get(i));
				}
				JsonObject value = new JsonObject();
				value.add("data", data);
				return value;
			}
		});

		// the check code for resetting the business password, sent to the business's own phone
		b.common.put("business_reset_pwd_by_phone", new Backend.Call() {
			public Object answer(Backend.Request r) {
				sendCheckCode(d, ownPhone(d, r));
				return "";
			}
		});

		// the new password of the business's admin clerks
		b.common.put("business_reset_pwd_submit", new Backend.Call() {
			public Object answer(Backend.Request r) {
				String phone = ownPhone(d, r);
				if (r.get("password").length() < 6)
					throw new Backend.Refusal("密码长度不能小于6位");
				checkCode(d, phone, r.get("checkCode"));
				d.checkCodes.remove(phone);
				for (JsonObject clerk : d.where("clerks", "businessId", r.getInt("businessId"))) {
					if (clerk.getAsJsonObject("clerkRoles").has("admin"))
						clerk.addProperty("password", r.get("password"));
				}
				return "";
			}
		});

		// the newest version above the app's, or nothing
		b.common.put("check_update", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject newest = null;
				int version = r.getInt("version");
				for (JsonObject v : d.table("versions")) {
					if (v.get("versionCode").getAsInt() > version
							&& (newest == null || v.get("versionCode").getAsInt() > newest.get("versionCode").getAsInt()))
						newest = v;
				}
				return newest == null ? "" : newest;
			}
		});

		// a crash report (or feedback) sent without a session: the text carries the business and clerk
		b.common.put("more_suggest_submit", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject o = new JsonObject();
				o.addProperty("phone", r.get("phone"));
				o.addProperty("suggestion", r.get("data"));
				return d.insert("suggestions", o);
			}
		});

		b.biz.put("modify_password", new Backend.Call() {
			public Object answer(Backend.Request r) {
				JsonObject clerk = r.session.clerk;
				if (!clerk.get("password").getAsString().equals(r.get("password")))
					throw new Backend.Refusal("原密码错误");
				clerk.addProperty("password", r.get("newPassword"));
				return "";
			}
		});

		b.biz.put("suggest_submit", new Backend.Call() {
			public Object answer(Backend.Request r) {
				String text = r.get("suggestion").trim();
				if (text.isEmpty())
					throw new Backend.Refusal("反馈内容不能为空");
				JsonObject o = new JsonObject();
				o.addProperty("businessId", r.session.businessId());
				o.add("clerkId", r.session.clerk.get("id"));
				o.addProperty("phone", r.get("phone"));
				o.addProperty("suggestion", text);
				return d.insert("suggestions", o);
			}
		});
	}

	private static final Random RANDOM = new Random();

	static String mobile(String phone) {
		if (!phone.matches("1\\d{10}"))
			throw new Backend.Refusal("请输入正确的手机号码");
		return phone;
	}

	static void sendCheckCode(Data d, String phone) {
		d.checkCodes.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
	}

	/** A check code is good for the phone it was sent to, until it is used. */
	static void checkCode(Data d, String phone, String code) {
		if (!code.equals(d.checkCodes.get(phone)))
			throw new Backend.Refusal("验证码错误");
	}

	static String ownPhone(Data d, Backend.Request r) {
		JsonObject biz = d.find("businesses", r.getInt("businessId"), "商户不存在");
		if (!biz.get("phone").getAsString().equals(r.get("phone")))
			throw new Backend.Refusal("手机号与商户注册手机号不符");
		return r.get("phone");
	}

	static JsonObject adminRoles() {
		JsonObject roles = new JsonObject();
		JsonArray admin = new JsonArray();
		admin.add("admin");
		roles.add("admin", admin);
		return roles;
	}

	static void copy(JsonObject from, String field, JsonObject to) {
		if (from.has(field) && !from.get(field).isJsonNull())
			to.add(field, from.get(field));
	}

	static double distance(double lat, double lon, JsonObject store) {
		double dLat = Math.toRadians(store.get("latitude").getAsDouble() - lat);
		double dLon = Math.toRadians(store.get("longitude").getAsDouble() - lon) * Math.cos(Math.toRadians(lat));
		return 6371 * Math.sqrt(dLat * dLat + dLon * dLon);
	}

	static JsonArray stores(Data d, int bizId) {
		JsonArray stores = new JsonArray();
		for (JsonObject s : d.where("stores", "businessId", bizId))
			stores.add(s);
		return stores;
	}

	/** The package of a version: an archive, as an apk is, holding the version's record. */
	static byte[] apk(JsonObject version) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("version.json"));
			zip.write(version.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	static JsonObject withoutPassword(JsonObject o) {
		JsonObject copy = o.deepCopy();
		copy.remove("password");
		return copy;
	}
}
