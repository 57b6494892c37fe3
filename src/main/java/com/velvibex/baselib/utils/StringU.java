package com.velvibex.baselib.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public class StringU {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotNullOrEmpty(String s) {
        return !isNullOrEmpty(s);
    }

    /** True for JSON object or array text; false for null, primitives and bad JSON. */
    public static boolean isJson(String s) {
        if (isNullOrEmpty(s)) {
            return false;
        }
        try {
            JsonElement e = JsonParser.parseString(s);
            return e.isJsonObject() || e.isJsonArray();
        } catch (JsonParseException e) {
            return false;
        }
    }

    /** True only when Integer.parseInt accepts the text. */
    public static boolean checkStrIsNum(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Masks the local part after its first two letters (one if it is short): "abcdef@x.com" -> "ab***@x.com"; "" for null. */
    public static String coverEmail(String email) {
        if (email == null) {
            return "";
        }
        int at = email.indexOf('@');
        if (at <= 0) {
            return email;
        }
        return email.substring(0, at > 2 ? 2 : 1) + "***" + email.substring(at);
    }

    /** null and "" stay as they are; otherwise ensures a trailing "/". */
    public static String formatBaseUrl(String url) {
        if (isNullOrEmpty(url) || url.endsWith("/")) {
            return url;
        }
        return url + "/";
    }
}
