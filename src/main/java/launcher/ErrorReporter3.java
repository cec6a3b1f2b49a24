/*
 * Sends network error reports to a separate report host in the background. report wraps the
 * request parameters and the throwable in a payload. A single worker thread then builds a signed
 * "UserIntf.reportLog" request whose log message is the payload's JSON body, sends it through a
 * form request and ignores the outcome. Reports whose key is that same method name are skipped, so
 * a failed report never queues another report about itself.
 */
package launcher;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 送log的公共类
 */
public class ErrorReporter3 {

    /**
     * A single thread sends the reports one at a time, in the order they were submitted.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    private static void submit(Context ctx, String logType, String logKey, LogPayload body) {
        executor.execute(new ReportTask(ctx, logType, logKey, body));
    }

    public static void report(Context ctx, String logKey, Map<String, String> params, Throwable e) {
        // logKey must not be null, because it is compared here before anything is queued.
        if (!logKey.equals("UserIntf.reportLog")) {                    
            submit(ctx, "net", logKey, new ErrorPayload(params, e));
        }
    }

    static class ErrorPayload implements LogPayload {
        private Map<String, String> params;
        private Throwable e;

        public ErrorPayload(Map<String, String> params, Throwable e) {
            this.params = params;
            this.e = e;
        }

        @Override
        public String buildBody() {
            JSONObject json = new JSONObject();
            try {
                // Cause messages are joined with "|", so a chain of "timeout" then "reset" gives
                // "timeout|reset". A cause with no message adds "null", and so does a top message
                // that is null.
                StringBuffer sbErrorMsg = new StringBuffer(String.valueOf(e.getMessage()));
                Throwable cause = e.getCause();
                while (null != cause) {
                    sbErrorMsg.append("|");
                    sbErrorMsg.append(cause.getMessage());
                    cause = cause.getCause();
                }
                json.put("errorMsg", sbErrorMsg.toString());

                // Each parameter becomes a top-level key next to errorMsg, so a parameter named
                // errorMsg would replace the message.
                if (params != null && !params.isEmpty()) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        json.put(entry.getKey(), entry.getValue());
                    }
                }

            } catch (JSONException je) {
                je.printStackTrace();
            } catch (Exception je) {
            }
            // Any other exception is dropped, and the JSON built up to that point is returned.
            return json.toString();
        }

    }

    private static class ReportTask implements Runnable {
        private Context context;
        private String logType;
        private String logKey;
        private LogPayload payload;

        public ReportTask(Context ctx, String type, String key, LogPayload body) {
            this.context = ctx;
            this.logType = type;
            this.logKey = key;
            this.payload = body;
        }

        @Override
        public void run() {
            // The current config is read when the task runs, not when it was submitted, and its id
            // and key are reused with the report host.
            SignedRequest request = new SignedRequest(context, new ClientConfig("report.passport.example",
                    ClientConfig.getCurrent()), "UserIntf.reportLog");
            request.addParam("log_type", logType).addParam("log_key", logKey)
                    .addParam("log_msg", payload.buildBody());

            HttpFormRequest http = new HttpFormRequest();
            http.setUrl(request.getUrl());
            http.addRequestHeader("Cookie", request.getCookie());
            http.setParams(request.getParams());
            final Result<String> result = new Result<String>();
            TextResponseReader fetcher = new TextResponseReader(http);
            // Network and decoding failures are caught and dropped, and nothing is retried.
            try {
                result.value = fetcher.readText();
                result.value = request.decodeResponse(result.value);
            } catch (Throwable e) {
                //ignore
            }

        }

    }

}
