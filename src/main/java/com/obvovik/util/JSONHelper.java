/*
 * Parses JSON into beans through the SDK's reflective binder, and turns beans, collections and
 * scalars back into JSON text by reflection. The parseObject overloads differ only in the input
 * form and in key matching. toJSON writes the same non-static fields, superclass fields included,
 * that the parser fills.
 */
package com.obvovik.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;

/**
 * The app's JSON binding: parsing is the SDK's com.obvivex.openapi2.JSONHelper (keys spelled like
 * the fields); toJSON writes the same shape back.
 */
public class JSONHelper {

	/**
	 * Exact key matching: a key that differs from the field name only in case is not used.
	 */
	public static <T> T parseObject(JSONObject jo, Class<T> clazz) throws JSONException {
		return com.obvivex.openapi2.JSONHelper.parseObject(jo, clazz, false);
	}

	public static <T> T parseObject(JSONObject jo, Class<T> clazz, boolean ignoreCase) throws JSONException {
		return com.obvivex.openapi2.JSONHelper.parseObject(jo, clazz, ignoreCase);
	}

	/**
	 * A null string gives null; malformed text throws JSONException from the JSONObject
	 * constructor.
	 */
	public static <T> T parseObject(String json, Class<T> clazz) throws JSONException {
		return json == null ? null : parseObject(new JSONObject(json), clazz);
	}

	public static <T> Collection<T> parseCollection(JSONArray ja, Class<?> collectionClass, Class<T> clazz)
			throws JSONException {
		return com.obvivex.openapi2.JSONHelper.parseCollection(ja, collectionClass, clazz);
	}

	/**
	 * JSON text of a bean (an object of its non-null fields) or of a collection (an array).
	 */
	public static String toJSON(Object obj) {
		try {
			return String.valueOf(toValue(obj));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static Object toValue(Object obj) throws Exception {
		// null becomes JSONObject.NULL so it keeps its place inside arrays; null bean fields are
		// skipped before they reach here.
		if (obj == null || obj instanceof String || obj instanceof Number || obj instanceof Boolean) {
			return obj == null ? JSONObject.NULL : obj;
		}
		if (obj instanceof Collection) {
			JSONArray ja = new JSONArray();
			for (Object o : (Collection<?>) obj) {
				ja.put(toValue(o));
			}
			return ja;
		}
		JSONObject jo = new JSONObject();
		// Walks up to Object so inherited fields are written too; Field.get boxes primitive
		// fields, so those are never null.
		for (Class<?> c = obj.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
					f.setAccessible(true);
					Object v = f.get(obj);
					if (v != null) {
						// Nested values go through toValue again, so a collection field becomes an
						// array and a bean field becomes an object.
						jo.put(f.getName(), toValue(v));
					}
				}
			}
		}
		return jo;
	}
}
