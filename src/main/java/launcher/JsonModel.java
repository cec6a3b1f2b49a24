/*
 * Base for models filled from JSON text. parse stores the raw text, builds a JSON object from it
 * and hands that object to the subclass's parseJson.
 */
package launcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json 数据模型基类
 * 
 */
public abstract class JsonModel {
    private String rawJson;
    
    /**
     * 解析json字符串
     * 
     * @param json 必须是json字符串，解析保存在rawJson中
     * @return 是否解析成功（主要针对字符串时事json字符串）
     */
    public final boolean parse(String json) {
        rawJson = json;
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(rawJson);
        } catch (JSONException e) {
        }

        // Text that is not a valid JSON object returns false without calling parseJson, so the
        // fields keep their earlier values.
        if (jsonObj == null) {
            return false;
        }

        parseJson(jsonObj);
        return true;

    }
    
    public abstract void parseJson(JSONObject json);
}
