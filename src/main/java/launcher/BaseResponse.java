/*
 * Common error fields read from a server JSON reply, with errno kept both as a number and as raw
 * text.
 */
package launcher;

import org.json.JSONObject;

/**
 * 基础响应数据
 *  
 */
public class BaseResponse extends JsonModel {

    public int errno;
    public String errnoText;
    public String errmsg;
    public JSONObject errDetail;

    @Override
    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        this.errno = json.optInt("errno");
        // optString renders a numeric errno as text, so 5 becomes "5"; a missing key gives 0 and
        // "".
        this.errnoText = json.optString("errno");
        this.errmsg = json.optString("errmsg");
        this.errDetail = json.optJSONObject("errdetail");
    }

   
}
