/*
 * Asks the server which of the given packages are authorized apps and reports the outcome to a
 * callback. checkMobileApps builds a signed "CommonAccount.checkMobileApp" request with the
 * package list and runs it as an asynchronous task. The task parses the reply into an
 * AppListResponse, then calls onSuccess with the entries or onError with an error class and code.
 * When the callback is null, the results are dropped.
 */
package launcher;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查移动应用
 *
 */
public class MobileAppChecker {
    
    private final Context context;
    private final ClientConfig config;
    private final CheckCallback callback;

    public MobileAppChecker(Context context, ClientConfig config,  CheckCallback callback) {
        this.context = context;
        this.config = config;
        this.callback = callback;
    }
    
    public void checkMobileApps(String packages){
        
        SignedRequest request = new SignedRequest(context, config, "CommonAccount.checkMobileApp").addParam("authPkgs", packages);
        CheckTask task = new CheckTask(context, request);
        task.execute();        
    }

    /**
     * 检查移动应用的异步任务
     */
    private class CheckTask extends RequestTask {

        public CheckTask(Context ctx, ApiRequest r) {
            super(ctx, r);
        }
        
        @Override
        protected void onResponse(String dataResult) {
            // A null body is reported like an unreadable reply, with class 10002 and code 20001.
            if (dataResult ==null) {
                if(callback != null)
                    callback.onError(10002, 20001, null);
                return;
            }
            AppListResponse model = parseResponse(dataResult);
            if (model.errno != 0) {
                if(callback != null){
                    // errno stays -1 when the reply is not JSON or has no usable errno, so it is
                    // reported as 10002/20001. Any other non-zero errno is a server error: class
                    // 10000, that errno and the server message.
                    if (model.errno == -1) {
                        callback.onError(10002, 20001, null);
                    } else {
                        callback.onError(10000, model.errno, model.errmsg);
                    }
                }
            } else {
                if(callback != null)
                    callback.onSuccess(model.items);
            }
        }

        @Override
        public void onException(Exception e) {

            if (callback != null) {
                // Network exceptions keep their own code, such as 20104 for a timeout, and any
                // other exception gets 20107; all of them use class 10001.
                int netErrCode = 20107;
                if(e instanceof NetworkException){
                    netErrCode = ((NetworkException)e).getCode();
                }
                callback.onError(10001, netErrCode, null);
            }           
        }
        
        private AppListResponse parseResponse(String body) {
            // Starts at -1, so a reply that fails to parse stays marked as failed. A JSONException
            // partway through keeps whatever was filled before it.
            AppListResponse model = new AppListResponse(-1);
            try {
                JSONObject json = new JSONObject(body);
                if (json.has("errno")) {
                    Object error = json.get("errno");
                    if (error instanceof String) {
                        try {
                            // Integer.decode also accepts hex and octal, so "0x10" gives 16; a
                            // non-numeric string leaves -1.
                            model.errno = Integer.decode((String)error);
                        } catch (NumberFormatException e) {
                        }
                    } else if (error instanceof Integer) {
                        model.errno = (Integer)error;
                    }                
                }      
                
                // fill errmsg
                if (json.has("errmsg")) {
                    model.errmsg = json.getString("errmsg");
                }
                
                // fill list
                if (json.has("data")) {
                    model.items = parseItems(json.getJSONObject("data"));
                }
            } catch (JSONException e) {
            }
            return model;
        }
        
        /**
         * Each value in the data object that is itself an object becomes one entry. The keys
         * themselves are not kept, and values that are not objects are skipped.
         */
        private List<AppEntry> parseItems(JSONObject jsonData) {
            if (jsonData == null) {
                return null;
            }
            List<AppEntry> list = new ArrayList<AppEntry>();
            Iterator<?> keys = jsonData.keys();
            if (keys != null) {
                while (keys.hasNext()) {
                    JSONObject json = jsonData.optJSONObject(keys.next().toString());
                    if (json != null) {
                        AppEntry item = new AppEntry();
                        item.parseJson(json);
                        list.add(item);
                    }
                }
            }
            return list;
        }
    }
    
    public interface CheckCallback {
        void onSuccess(List<AppEntry> items);
        void onError(int errClass, int errCode, String errMsg);
    }

}
