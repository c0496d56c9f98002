/*
 * Backend stand-in: the customer (member) calls of the business.
 */
package com.zaldatra.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class CustomerCalls {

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

		b.biz.put("get_customer_setting", new Backend.Call() {
			public Object answer(Backend.Request r) {
				return setting(d, r);
			}
		});
	}

	static JsonObject setting(Data d, Backend.Request r) {
		List<JsonObject> rows = d.where("customerSettings", "businessId", r.session.businessId());
		if (rows.isEmpty()) {
			JsonObject s = new JsonObject();
			s.addProperty("businessId", r.session.businessId());
			rows.add(d.insert("customerSettings", s));
		}
		return rows.get(0);
	}
}
