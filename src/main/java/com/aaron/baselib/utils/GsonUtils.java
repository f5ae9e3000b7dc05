// baselib: JSON helpers on Gson.
package com.aaron.baselib.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class GsonUtils {

    /**
     * One Gson shared by both methods; a Gson instance may be used from several threads.
     */
    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** The JSON array as an ArrayList of clazz; a null or empty text gives an empty list. */
    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        ArrayList<T> list = new ArrayList<>();
        if (json == null || json.trim().isEmpty()) return list;
        // Malformed JSON throws here rather than giving an empty list; a valid non-array, such as
        // an object, gives an empty list.
        JsonElement root = JsonParser.parseString(json);
        if (!root.isJsonArray()) return list;
        for (JsonElement element : root.getAsJsonArray()) {
            // Each element becomes one clazz object, so an array of two objects yields two.
            list.add(GSON.fromJson(element, clazz));
        }
        return list;
    }
}
