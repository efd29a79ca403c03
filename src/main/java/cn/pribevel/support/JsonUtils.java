/*
 * Holds one check that tolerates a null object and tells whether a JSON object has a key whose
 * value is not JSON null.
 */
package cn.pribevel.support;

import org.json.JSONObject;

public class JsonUtils {
    /**
     * 对象存在且含有这个键 (值不为 null)
     */
    public static boolean hasJsonKey(JSONObject jsonObject, String key) {
        return jsonObject != null && jsonObject.has(key) && !jsonObject.isNull(key);
    }
}
