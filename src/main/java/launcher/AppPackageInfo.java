/*
 * Describes one package by id, signature, name and version. It reads these fields from a JSON
 * object and writes them back to one. toJsonArray turns a list of these into a single JSON array
 * string, one object per entry in list order.
 */
package launcher;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用信息数据结构
 * 
 */
public final class AppPackageInfo extends JsonModel {
    
    /**
     * 应用ID
     */
    public int     id;
    /**
     * 签名
     */
    public String  sig;
    /**
     * 应用包名
     */
    public String  pkg;
    /**
     * 包版本
     */
    public String  ver;

    @Override
    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        this.id = json.optInt("id");
        this.sig = json.optString("sig");
        this.pkg = json.optString("pkg");
        this.ver = json.optString("ver");
    }
    
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", this.id);
            // A null string field is left out of the object, because putting a null value removes
            // the key.
            json.put("sig", this.sig);
            json.put("pkg", this.pkg);
            json.put("ver", this.ver);
        } catch (JSONException e) {
            // do nothing
        }
        // The fields are only ints and strings, so the catch is not expected to run and the object
        // is returned as built.
        return json;
    }
    
    /**
     * The list must not be null; an empty list yields "[]".
     */
    public static final String toJsonArray(List<AppPackageInfo> list) {
        JSONArray array = new JSONArray();
        for (AppPackageInfo pkg : list) {
            array.put(pkg.toJson());
        }
        return array.toString();
    }
}
