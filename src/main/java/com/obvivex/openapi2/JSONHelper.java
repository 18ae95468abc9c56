package com.obvivex.openapi2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Fills beans from JSON by reflection. Each non-static field, including those of superclasses,
 * takes the value of the key spelled like the field; with ignoreCase a key differing only in case
 * is used when there is no exact one. Missing keys and JSON null leave the field as it is.
 * Supported field types: String, the primitives and their wrappers, JSONObject, JSONArray,
 * List/ArrayList (element type from the generic declaration) and beans (from JSON objects).
 */
public class JSONHelper {

	public static <T> T parseObject(JSONObject jo, Class<T> clazz, boolean ignoreCase) throws JSONException {
		if (jo == null) {
			return null;
		}
		T obj;
		try {
			Constructor<T> ctor = clazz.getDeclaredConstructor();
			ctor.setAccessible(true);
			obj = ctor.newInstance();
		} catch (Exception e) {
			throw new JSONException("cannot create " + clazz.getName() + ": " + e);
		}
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
					continue;
				}
				String key = key(jo, f.getName(), ignoreCase);
				if (key == null || jo.isNull(key)) {
					continue;
				}
				Object value = convert(jo.get(key), f.getType(), f.getGenericType(), ignoreCase);
				if (value != null) {
					try {
						f.setAccessible(true);
						f.set(obj, value);
					} catch (IllegalAccessException e) {
						throw new JSONException(f + ": " + e);
					}
				}
			}
		}
		return obj;
	}

	/**
	 * The result is an ArrayList whatever collectionClass is. Keys are matched with ignoreCase.
	 */
	public static <T> Collection<T> parseCollection(JSONArray ja, Class<?> collectionClass, Class<T> clazz)
			throws JSONException {
		if (ja == null) {
			return null;
		}
		return list(ja, clazz, true);
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> list(JSONArray ja, Type elementType, boolean ignoreCase) throws JSONException {
		Class<?> cls = elementType instanceof Class ? (Class<?>) elementType : Object.class;
		if (elementType instanceof ParameterizedType) {
			cls = (Class<?>) ((ParameterizedType) elementType).getRawType();
		}
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < ja.length(); i++) {
			list.add((T) (ja.isNull(i) ? null : convert(ja.get(i), cls, elementType, ignoreCase)));
		}
		return list;
	}

	private static String key(JSONObject jo, String name, boolean ignoreCase) {
		if (jo.has(name)) {
			return name;
		}
		for (Iterator<String> it = jo.keys(); ignoreCase && it.hasNext();) {
			String k = it.next();
			if (k.equalsIgnoreCase(name)) {
				return k;
			}
		}
		return null;
	}

	/**
	 * null for a value that fits none of the supported types.
	 */
	private static Object convert(Object v, Class<?> type, Type generic, boolean ignoreCase) throws JSONException {
		if (type.isInstance(v)) {
			return v;
		}
		if (type == String.class) {
			return v.toString();
		}
		try {
			if (type == boolean.class || type == Boolean.class) {
				return v instanceof Boolean ? v : Boolean.valueOf(v.toString());
			}
			if (type == char.class || type == Character.class) {
				String s = v.toString();
				return v instanceof Number || s.length() != 1 ? (char) new BigDecimal(s).intValue() : s.charAt(0);
			}
			if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
				BigDecimal n = new BigDecimal(v.toString());
				if (type == int.class || type == Integer.class) {
					return n.intValue();
				} else if (type == long.class || type == Long.class) {
					return n.longValue();
				} else if (type == double.class || type == Double.class) {
					return n.doubleValue();
				} else if (type == float.class || type == Float.class) {
					return n.floatValue();
				} else if (type == short.class || type == Short.class) {
					return n.shortValue();
				} else if (type == byte.class || type == Byte.class) {
					return n.byteValue();
				}
				return null;
			}
		} catch (NumberFormatException e) {
			throw new JSONException("not a number: " + v);
		}
		if (v instanceof JSONArray && type.isAssignableFrom(ArrayList.class)) {
			Type element = generic instanceof ParameterizedType
					? ((ParameterizedType) generic).getActualTypeArguments()[0] : Object.class;
			return list((JSONArray) v, element, ignoreCase);
		}
		if (v instanceof JSONObject) {
			return parseObject((JSONObject) v, type, ignoreCase);
		}
		return null;
	}
}
