/*
 * Public and non-final, so any code can point it elsewhere.
 */
package com.qihoo.antispam.holmes.config;

import com.qihoo.antispam.holmes.HolmesContextImpl;

/**
 * The HolmesContext implementation that HolmesContextLoader builds.
 */
public class ContextClassHolder {
    public static Class contextClass = HolmesContextImpl.class;
}
