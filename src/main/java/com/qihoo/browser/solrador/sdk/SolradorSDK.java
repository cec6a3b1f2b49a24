/*
 * Looks up SolradorSDK inside the solrador plug-in's class loader, calls its static
 * getSolradorInvoke, and wraps the returned object in an ISolradorInvoke that forwards call by
 * reflection. Any failure along the way yields null.
 */
package com.qihoo.browser.solrador.sdk;

import android.os.Bundle;

import com.qihoo.browser.solrador.api.ISolradorInvoke;
import com.qihoo360.replugin.RePlugin;

import java.lang.reflect.Method;

/**
 * Host side of the browser plug-in's invoke API. The plug-in carries its own SolradorSDK whose
 * getSolradorInvoke() gives the object that answers; calls reach it by reflection. Null while the
 * plug-in is not installed or offers no such object.
 */
public class SolradorSDK {

    public static ISolradorInvoke getSolradorInvoke() {
        ClassLoader loader = RePlugin.fetchClassLoader("solrador");
        if (loader == null) {
            return null;
        }
        try {
            Class<?> sdk = loader.loadClass(SolradorSDK.class.getName());
            // When the plug-in loader hands back this very host class, invoking it would only
            // recurse into this method, so null is returned instead.
            if (sdk == SolradorSDK.class) {
                return null;
            }
            final Object target = sdk.getMethod("getSolradorInvoke").invoke(null);
            if (target == null) {
                return null;
            }
            // The method is resolved once on the target's runtime class, and each later call only
            // invokes it. Any failure there, including a return value that is not a Bundle, gives
            // null.
            final Method call = target.getClass().getMethod("call", String.class, Bundle.class);
            return new ISolradorInvoke() {
                @Override
                public Bundle call(String method, Bundle args) {
                    try {
                        return (Bundle) call.invoke(target, method, args);
                    } catch (Exception e) {
                        return null;
                    }
                }
            };
        } catch (Exception e) {
            return null;
        }
    }
}
