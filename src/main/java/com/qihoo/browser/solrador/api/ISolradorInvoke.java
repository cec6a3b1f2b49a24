/*
 * Calls a named method with Bundle arguments and gets a Bundle answer.
 */
package com.qihoo.browser.solrador.api;

import android.os.Bundle;

public interface ISolradorInvoke {
    Bundle call(String method, Bundle args);
}
