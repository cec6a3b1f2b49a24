/*
 * Holds one application record, with an id, integer flags and values and a text body, and fills it
 * from a JSON object.
 */
package launcher;

import org.json.JSONObject;

/**
 * 应用信息数据结构
 *  
 */
public final class AppEntry extends JsonModel {

    /**
     * 应用ID
     */
    public int     id;
    /**
     * 标识位
     */
    public int flags;
    /**
     * 展现位
     */
    public int values;
    /**
     * 内容
     */
    public String  body;
    @Override
    public void parseJson(JSONObject json) {
        // A null object leaves every field unchanged, while missing keys become 0 or an empty
        // string through optInt and optString.
        if (json == null) {
            return;
        }
        this.id = json.optInt("id");
        this.flags = json.optInt("flags");
        this.values = json.optInt("values");
        this.body = json.optString("body");
    }
}
