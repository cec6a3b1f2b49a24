/*
 * Background task that turns one string argument into an AllianceData result. The argument is
 * encoded with StringCodec.encodeText, and a JSON answer is looked up in DataCache under that
 * encoded key. On a miss the answer is fetched by HTTPS GET and cached when its inner error is 0.
 * The nested object data.data becomes the result, which onPostExecute hands to the callback on the
 * main thread; null is delivered on any failure.
 */
package launcher;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihu.alliance.AllianceData;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ApiRequestTask extends AsyncTask<String, Integer, Object> {

    public interface ResultCallback {
        public void onResult(Object result);
    }

    private Context context;

    @Override
    protected Object doInBackground(String[] params) {
        return fetchData(params);
    }

    public ApiRequestTask(Context context) {
        this.context = context;
    }

    /**
     * Expects the response shape {"data":{"data":{...}}}. Any missing level, an empty argument or
     * a thrown error yields null.
     */
    protected Object fetchData(String... params) {
        try {
            if (params.length > 0) {
                String encode = params[0];

                if (!TextUtils.isEmpty(encode)) {
                    encode = StringCodec.encodeText(encode);
                    if (!TextUtils.isEmpty(encode)) {

                        JSONObject source = loadJson(encode);

                        if (source != null) {
                            JSONObject jsonObject = source.optJSONObject("data");
                            if (jsonObject != null) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                if (data != null) {
                                    return new AllianceData(data);
                                }
                            }
                        }
                    }
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Cached text is used only if it is present and unexpired. If it fails to parse as JSON, the
     * network is tried instead.
     */
    private JSONObject loadJson(String text) {
        String data = DataCache.getInstance(context).readData(text);

        if (!TextUtils.isEmpty(data)) {
            try {
                return new JSONObject(data);
            } catch (Exception e) {
                return requestJson(text);
            }
        } else {
            return requestJson(text);
        }
    }

    private JSONObject requestJson(String text) {
        // The encoded text travels as query parameter n.
        String url = buildUrl("n", text);

        InputStream input = null;
        JSONObject result = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setReadTimeout(20 * 1000);
            conn.setConnectTimeout(20 * 1000);

            conn.setRequestMethod("GET");
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");

            // For any status other than 200, input stays null and readStream returns null. The
            // JSON parse then throws, and the catch leaves result null.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                input = conn.getInputStream();
            }

            String source = StringCodec.readStream(input);
            LogUtils.log("QihooAliveApi", "http respones:" + source);
            result = new JSONObject(source);
            JSONObject data = result.optJSONObject("data");
            if (data != null) {
                // optInt defaults to -1, so a missing error field counts as failure. Only
                // responses with error 0 are cached, but other responses are still returned to the
                // caller.
                if (data.optInt("error", -1) == 0) {
                    DataCache.getInstance(context).saveData(text, result.toString());
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private ResultCallback callback;

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (this.callback != null) {
            this.callback.onResult(result);
        }
    }

    /**
     * Each call appends one more query parameter to the uriBuilder field. A task runs requestJson
     * at most once, so the URL carries a single n.
     */
    private String buildUrl(String key, String value) {

        uriBuilder.scheme("https");
        uriBuilder.authority("api.map.so.com");
        uriBuilder.path("/group");
        uriBuilder.appendQueryParameter(key, value);

        LogUtils.log("QihooAliveApi", " http request url:" + uriBuilder.build().toString());
        return uriBuilder.build().toString();
    }

    protected Uri.Builder uriBuilder = new Uri.Builder();

    /**
     * Must be set before the task finishes, because onPostExecute reads it at that point.
     */
    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

}
