/*
 * Hands out a new, empty org.json JSONObject on each call.
 */
package com.yy.base.utils.json;

import org.json.JSONObject;

public final class JsonParser {
    private JsonParser() {
    }

    public static JSONObject obtainJSONObject() {
        return new JSONObject();
    }
}
