/*
 * Wraps org.json reads and writes so they tolerate nulls and errors. Getters return a default
 * (null, 0, false or an empty list) instead of throwing when the object, key or value type is
 * missing or wrong, and setters swallow exceptions. List helpers convert between JSONArray and
 * List<JSONObject>, and parse helpers turn strings into objects or lists with the same defaults.
 */
package app.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON 工具类
 */
public class JsonUtil {

    /**
     * A null object, a missing key, a non-array value or any non-object element gives an empty
     * list.
     */
    public static List<JSONObject> getObjectList(JSONObject obj, String key) {
        try {
            if (obj == null) return new ArrayList<>();
            return toObjectList(obj.getJSONArray(key));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * A null object, a missing key or an unconvertible value gives false; org.json also accepts
     * the strings "true" and "false".
     */
    public static boolean getBoolean(JSONObject obj, String key) {
        try {
            return obj.getBoolean(key);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * org.json converts numeric strings; a missing or non-numeric value gives 0.
     */
    public static double getDouble(JSONObject obj, String key) {
        if (obj == null) return 0;
        try {
            return obj.getDouble(key);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Narrowing to float can lose precision for large or very precise values.
     */
    public static float getFloat(JSONObject obj, String key) {
        try {
            return (float) getDouble(obj, key);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getInt(JSONObject obj, String key) {
        return getIntOrDefault(obj, key, 0);
    }

    /**
     * org.json truncates non-integer numbers, so 3.9 gives 3.
     */
    public static int getIntOrDefault(JSONObject obj, String key, int defaultValue) {
        if (obj == null) return defaultValue;
        try {
            return obj.getInt(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Returns null rather than an empty object on any failure, including a null obj.
     */
    public static JSONObject getJsonObject(JSONObject obj, String key) {
        try {
            return obj.getJSONObject(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Failure gives 0, which cannot be told apart from a stored 0.
     */
    public static long getLong(JSONObject obj, String key) {
        try {
            return obj.getLong(key);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Values are trimmed, and empty text or the literal "null" both become null: "  null " gives
     * null and " abc " gives "abc". org.json converts non-string values to text, so 12 gives "12".
     */
    public static String getString(JSONObject obj, String key) {
        String value;
        if (obj == null) return null;
        try {
            String trimmed = obj.getString(key).trim();
            if (trimmed.length() == 0 || "null".equals(trimmed)) return null;
            value = trimmed;
        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    /**
     * 获取字符串列表（用于省市区等级联数据）
     */
    public static List<String> getStringList(JSONObject obj, String key) {
        // Elements are read with getString, so numbers become their text; any failing element
        // empties the whole result.
        try {
            if (obj == null) return new ArrayList<>();
            JSONArray array = obj.getJSONArray(key);
            if (array.length() == 0) return new ArrayList<>();
            List<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                String val = array.getString(i);
                if (val != null) {
                    list.add(val);
                }
            }
            return list;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public static void putBoolean(JSONObject obj, String key, boolean value) {
        try {
            obj.put(key, value);
        } catch (Exception ignore) {}
    }

    /**
     * An empty or null list makes toJsonArray return null, and org.json removes the key when the
     * value put is null.
     */
    public static void putObjectList(JSONObject obj, String key, List<JSONObject> list) {
        try {
            putJsonArray(obj, key, toJsonArray(list));
        } catch (Exception ignore) {}
    }

    public static void putJsonArray(JSONObject obj, String key, JSONArray array) {
        try {
            obj.put(key, array);
        } catch (Exception ignore) {}
    }

    public static void putLong(JSONObject obj, String key, long value) {
        try {
            obj.put(key, value);
        } catch (Exception ignore) {}
    }

    /**
     * A null value removes the key in org.json.
     */
    public static void putString(JSONObject obj, String key, String value) {
        try {
            obj.put(key, value);
        } catch (Exception ignore) {}
    }

    public static List<JSONObject> parseObjectList(String str) {
        if (str == null) return new ArrayList<>();
        try {
            return toObjectList(new JSONArray(str));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * One element that is not an object throws from getJSONObject, and the catch then returns an
     * empty list that drops every element.
     */
    private static List<JSONObject> toObjectList(JSONArray array) {
        try {
            if (array == null || array.length() == 0) return new ArrayList<>();
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                if (obj != null) {
                    list.add(obj);
                }
            }
            return list;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Returns null rather than an empty array for empty input, and skips null items.
     */
    private static JSONArray toJsonArray(List<JSONObject> list) {
        try {
            if (list == null || list.isEmpty()) return null;
            JSONArray array = new JSONArray();
            for (JSONObject item : list) {
                if (item == null) continue;
                array.put(item);
            }
            return array;
        } catch (Exception ignore) {
            return null;
        }
    }

    public static JSONObject parseJsonObject(String str) {
        if (str == null) return null;
        try {
            return new JSONObject(str);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * List.toString joins each object's JSON text with ", " inside brackets, so parseObjectList
     * can read the result back.
     */
    public static String listToString(List<JSONObject> list) {
        if (list == null) return null;
        return String.valueOf(list);
    }

    /**
     * String.valueOf on a JSONObject gives its compact JSON text.
     */
    public static String toJsonString(JSONObject obj) {
        if (obj == null) return null;
        return String.valueOf(obj);
    }
}
