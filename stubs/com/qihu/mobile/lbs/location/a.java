// Stand-in for the location SDK's listener (com.qihu.mobile.lbs): fix, provider status, error code.
package com.qihu.mobile.lbs.location;

import android.os.Bundle;

public interface a {
    void a(QHLocation location);

    void a(String provider, int status, Bundle extras);

    void a(int errorCode);
}
