/*
 * Message whose extra text is read and written as a key-value map. getExtraMap parses the stored
 * JSON into a new map on each call, and setExtraMap serialises a map back into extra.
 */
package cn.bmob.newim.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 带附加属性的消息，自定义消息须继承此类。附加属性以JSON文本存于extra。
 */
public class BmobIMExtraMessage extends BmobIMMessage {

    public Map<String, Object> getExtraMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        // A null extra gives an empty map; text that is not a JSON object is logged and also gives
        // an empty map, because parsing fails before any key is copied.
        if (getExtra() != null) {
            try {
                JSONObject json = new JSONObject(getExtra());
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    // Nested values stay JSONObject or JSONArray.
                    map.put(key, json.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    public void setExtraMap(Map<String, Object> extraMap) {
        setExtra(extraMap == null ? null : new JSONObject(extraMap).toString());
    }
}
