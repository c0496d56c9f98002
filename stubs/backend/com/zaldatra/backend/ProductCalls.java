/*
 * Backend stand-in: the product and category calls of the business.
 */
package com.zaldatra.backend;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class ProductCalls {

	static void register(final Backend b) {
		final Data d = b.data;

		b.biz.put("category_all", new Backend.Call() {
			public Object answer(Backend.Request r) {
				List<JsonObject> rows = d.where("categories", "businessId", r.session.businessId());
				Collections.sort(rows, new Comparator<JsonObject>() {
					public int compare(JsonObject a, JsonObject o) {
						return a.get("order").getAsInt() - o.get("order").getAsInt();
					}
				});
				return rows;
			}
		});

		b.biz.put("product_all", new Backend.Call() {
			public Object answer(Backend.Request r) {
				return d.where("products", "businessId", r.session.businessId());
			}
		});
	}
}
