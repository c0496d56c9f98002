/*
 * The backend stand-in's in-memory data: one table per seed file (stubs/backend/seed/NAME.json,
 * a JSON array of records), plus the images uploaded and the check codes sent by "SMS".
 */
package com.zaldatra.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Data {

	private final File seed;
	private final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
	public final Map<String, byte[]> images = new HashMap<String, byte[]>();
	/** The last check code sent to each phone, as the phone would receive it. */
	public final Map<String, String> checkCodes = new HashMap<String, String>();

	Data(File seed) {
		this.seed = seed;
		load();
	}

	synchronized void load() {
		tables.clear();
		images.clear();
		checkCodes.clear();
		File[] files = seed.listFiles();
		if (files == null)
			throw new IllegalStateException("no seed data in " + seed.getAbsolutePath());
		for (File f : files) {
			if (!f.getName().endsWith(".json"))
				continue;
			try {
				String text = new String(Backend.readAll(new FileInputStream(f)), StandardCharsets.UTF_8);
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonElement e : Backend.GSON.fromJson(text, JsonArray.class))
					rows.add(e.getAsJsonObject());
				tables.put(f.getName().substring(0, f.getName().length() - 5), rows);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public synchronized List<JsonObject> table(String name) {
		List<JsonObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JsonObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** The record of the table with this id, or a refusal with the message given. */
	public JsonObject find(String table, int id, String missing) {
		for (JsonObject o : table(table)) {
			if (o.get("id").getAsInt() == id)
				return o;
		}
		throw new Backend.Refusal(missing);
	}

	/** The records whose field has the value given. */
	public List<JsonObject> where(String table, String field, Object value) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject o : table(table)) {
			if (o.has(field) && o.get(field).getAsString().equals(String.valueOf(value)))
				rows.add(o);
		}
		return rows;
	}

	/** Adds a record with the next id of its table and gives it back. */
	public JsonObject insert(String table, JsonObject o) {
		int id = 0;
		for (JsonObject r : table(table))
			id = Math.max(id, r.get("id").getAsInt());
		o.addProperty("id", id + 1);
		table(table).add(o);
		return o;
	}
}
