/*
 * Adds a consume count to the common error fields, plus one data value whose JSON type is chosen
 * at construction. The value is read from the key "data" unless setDataKey changes it. Only the
 * field that matches the response type is filled, and the others keep their defaults.
 */
package launcher;

import org.json.JSONObject;

/**
 * 具备 通用的data 返回结构的
 *  
 */
public class ConsumableResponse extends BaseResponse {
    /*
     * 消耗的条目数
     */
    int consumeCount;
    private JSONObject jsonValue;
    private String stringValue;
    private int intValue;
    private boolean boolValue;
    private ProxyConfig.ResponseType responseType = ProxyConfig.ResponseType.RESPONSE_JSONOBJECT;
    /*
     * 通用data标识，always default from 'data', optional modified by self.
     */
    private String dataKey = "data";
    
    public ConsumableResponse(){}
    public ConsumableResponse(ProxyConfig.ResponseType type){
        responseType = type;
    }
    
    /**
     * A null key is ignored and the previous key stays.
     */
    public void setDataKey(String key){
        if(key!=null){
            dataKey = key;
        }
    }
    
    public String getStringValue() 
    {
        return stringValue;
    }
    
    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        if (json == null) {
            return;
        }
        this.consumeCount = json.optInt("consume");
        // With RESPONSE_STRING and the reply {"data":5}, stringValue becomes "5". With the default
        // object type, a value that is not an object gives null.
        switch (responseType) {
            case RESPONSE_JSONOBJECT:
                this.jsonValue = json.optJSONObject(dataKey);
                break;
            case RESPONSE_BOOL:
                this.boolValue = json.optBoolean(dataKey);
                break;
            case RESPONSE_STRING:
                this.stringValue = json.optString(dataKey);
                break;
            case RESPONSE_INT:
                this.intValue = json.optInt(dataKey);
                break;
            default:
                break;
        }
    }
    
}
