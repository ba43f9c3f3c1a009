/*
 * json2Bean and toList call each other, so arrays of objects nested at any depth become lists of
 * beans. The target class needs an accessible no-argument constructor, otherwise an
 * IllegalArgumentException carrying the class name is thrown.
 */
package com.quarotia.ts.tool.beans;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 转实体: 按名字填充 public 字段. JSON 中没有(或为 null、或无法转换)的键保留字段原值;
 * String 字段收到数组或对象时保存其 JSON 文本; List 字段由数组填充(元素为实体类或 String).
 */
public class BeanUtils {

	private BeanUtils() {
	}

	public static <T> T json2Bean(Class<T> clazz, JSONObject json) {
		T bean;
		try {
			bean = clazz.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException(clazz.getName(), e);
		}
		// getFields also returns inherited public fields, so superclass fields are filled as well.
		for (Field f : clazz.getFields()) {
			String key = f.getName();
			if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())
					|| json.isNull(key)) {
				continue;
			}
			Class<?> type = f.getType();
			try {
				if (type == String.class) {
					// get().toString() also turns numbers into text, for example 42 becomes "42".
					f.set(bean, json.get(key).toString());
				} else if (type == int.class || type == Integer.class) {
					f.set(bean, json.getInt(key));
				} else if (type == long.class || type == Long.class) {
					f.set(bean, json.getLong(key));
				} else if (type == double.class || type == Double.class) {
					f.set(bean, json.getDouble(key));
				} else if (type == float.class || type == Float.class) {
					// getDouble also parses numeric strings, so a value of "1.5" fills float and
					// double fields.
					f.set(bean, (float) json.getDouble(key));
				} else if (type == boolean.class || type == Boolean.class) {
					f.set(bean, json.getBoolean(key));
				} else if (List.class.isAssignableFrom(type)) {
					f.set(bean, toList(f.getGenericType(), json.getJSONArray(key)));
				}
			} catch (JSONException e) {
				// 类型不符: 保留默认值
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException(key, e);
			}
		}
		return bean;
	}

	private static List<Object> toList(Type listType, JSONArray array) {
		Class<?> item = String.class;
		if (listType instanceof ParameterizedType) {
			// Only the first type argument is read. A raw List, a wildcard or a type variable
			// leaves the element type as String.
			Type arg = ((ParameterizedType) listType).getActualTypeArguments()[0];
			if (arg instanceof Class) {
				item = (Class<?>) arg;
			}
		}
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			Object o = array.opt(i);
			// With String elements, nested objects and arrays are kept as JSON text and null
			// entries are skipped. With a bean element type, only JSONObject entries are converted
			// and all other entries are dropped.
			if (item == String.class) {
				if (o != null && o != JSONObject.NULL) {
					list.add(o.toString());
				}
			} else if (o instanceof JSONObject) {
				list.add(json2Bean(item, (JSONObject) o));
			}
		}
		return list;
	}
}
