// Stand-in for the location SDK's reverse geocoder (com.qihu.mobile.lbs): android.location.Geocoder where present.
package com.qihu.mobile.lbs.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;

public class a {
    private static final int ERROR_NO_GEOCODER = 1;
    private static final int ERROR_NOT_FOUND = 2;
    private static final int ERROR_IO = 3;

    private final Context context;
    private a_2 listener;

    public a(Context context) {
        this.context = context;
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Looks up the address of the query and hands the result to the listener. */
    public void a(d query) {
        RegeocodeResult result;
        String message = null;
        if (!Geocoder.isPresent()) {
            result = new RegeocodeResult(ERROR_NO_GEOCODER, null);
            message = "no geocoder";
        } else {
            try {
                List<Address> list = new Geocoder(context).getFromLocation(query.latitude, query.longitude, 1);
                if (list == null || list.isEmpty()) {
                    result = new RegeocodeResult(ERROR_NOT_FOUND, null);
                    message = "no address";
                } else {
                    result = new RegeocodeResult(0, new QHAddress(list.get(0)));
                }
            } catch (Exception e) {
                result = new RegeocodeResult(ERROR_IO, null);
                message = e.toString();
            }
        }
        if (listener != null) {
            listener.a(result, message);
        }
    }

    public interface a_2 {
        void a(RegeocodeResult result, String message);
    }
}
