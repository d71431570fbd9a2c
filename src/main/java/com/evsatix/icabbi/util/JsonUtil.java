package com.evsatix.icabbi.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lookups that log and return null, -1 or false instead of throwing. A real value of -1 cannot be
 * told apart from a missing one.
 */
public class JsonUtil {
    /**
     * Gets a JSONObject from the input JSONObject with the specified name
     *
     * @param obj
     * @param name
     * @return
     */
    public static JSONObject getObject(JSONObject obj, String name) {
        JSONObject objRef = null;
        try {
            objRef = obj.getJSONObject(name);
        } catch (JSONException e) {
            LogUtil.w(JsonUtil.class,e.toString());
        } catch (NullPointerException e) {
            LogUtil.w(JsonUtil.class,e.toString());
        }
        return objRef;
    }

    /**
     * Returns a JSONObject from a String
     *
     * @param string
     * @return
     */
    public static JSONObject getObject(String string) {
        JSONObject objRef = null;
        try {
            objRef = new JSONObject(string);
        } catch (JSONException e) {
            LogUtil.w(JsonUtil.class,e.toString());
        } catch (NullPointerException e) {
            LogUtil.w(JsonUtil.class,e.toString());
        }
        return objRef;
    }

    /**
     * Returns a JSONArray from an input JSONObject
     *
     * @param obj
     * @param name
     * @return
     */
    public static JSONArray getArray(JSONObject obj, String name) {
        JSONArray result = null;
        try {
            result = obj.getJSONArray(name);
        } catch (JSONException e) {
            LogUtil.w(JsonUtil.class,e.toString());
        } catch (NullPointerException e) {
            LogUtil.w(JsonUtil.class,e.toString());
        }
        return result;
    }

    /**
     * Returns a JSONArray from a String
     *
     * @param string
     * @return
     */
    public static JSONArray getArray(String string) {
        JSONArray result = null;
        try {
            result = new JSONArray(string);
        } catch (JSONException e) {
            LogUtil.w(JsonUtil.class,e.toString());
        } catch (NullPointerException e) {
            LogUtil.w(JsonUtil.class,e.toString());
        }
        return result;
    }

    /**
     * Returns a JSONObject at a particular index of an input JSONArray
     *
     * @param jsonArrayRef
     * @param i
     * @return
     */
    public static JSONObject getArrayObject(JSONArray jsonArrayRef, int i) {
        JSONObject result = null;
        try {
            result = (JSONObject) jsonArrayRef.get(i);
        } catch (JSONException e) {
            LogUtil.w(JsonUtil.class,e.toString());
        }
        return result;
    }

    /**
     * Get the String element with input name from input JSONObject
     *
     * @param obj
     * @param name
     * @return
     */
    public static String getString(JSONObject obj, String name) {
        String result = null;
        try {
            result = obj.getString(name);
        } catch (JSONException e) {
            LogUtil.w(JsonUtil.class,e.toString());
        } catch (NullPointerException e) {
            LogUtil.w(JsonUtil.class,e.toString());
        }
        return result;
    }

    /**
     * Get the Integer element with input name from input JSONObject
     *
     * @param obj
     * @param name
     * @return
     */
    public static int getInteger(JSONObject obj, String name) {
        int result = -1;
        try {
            result = obj.getInt(name);
        } catch (JSONException e) {
            LogUtil.w(JsonUtil.class,e.toString());
        }
        return result;
    }

    /**
     * Get the Long element with input name from input JSONObject
     *
     * @param obj
     * @param name
     * @return
     */
    public static long getLong(JSONObject obj, String name) {
        long result = -1;
        try {
            result = obj.getLong(name);
        } catch (JSONException e) {
            LogUtil.w(JsonUtil.class,e.toString());
        }
        return result;
    }

    /**
     * Get the Double element with input name from input JSONObject
     *
     * @param obj
     * @param name
     * @return
     */
    public static double getDouble(JSONObject obj, String name) {
        double result = -1;
        try {
            result = obj.getDouble(name);
        } catch (JSONException e) {
            LogUtil.w(JsonUtil.class,e.toString());
        }
        return result;
    }

    /**
     * Get the List<Integer> element with input name from input JSONObject
     *
     * @param obj
     * @param name
     * @return
     */
    public static List<Integer> getIntegerArrayList(JSONObject obj, String name) {
        List<Integer> result = new ArrayList<Integer>();
        try {
            JSONArray jsona = obj.getJSONArray(name);
            for (int i = 0; i < jsona.length(); i++) {
                result.add(jsona.getInt(i));
            }
        } catch (JSONException e) {
            LogUtil.w(JsonUtil.class,e.toString());
        }
        return result;
    }

    /**
     * Get the Boolean element with input name from input JSONObject
     *
     * @param obj
     * @param name
     * @return
     */
    public static boolean getBoolean(JSONObject obj, String name) {
        boolean result = false;
        try {
            String resultString = obj.getString(name);
            result = StringUtil.isBooleanTrue(resultString);
        } catch (JSONException e) {
            LogUtil.w(JsonUtil.class,e.toString());
        }
        return result;
    }

}
