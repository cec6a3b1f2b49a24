/*
 * Version strings that ResolvedConfig copies verbatim into its own fields.
 */
package com.qihoo.antispam.holmes.config;

public class InitOptions {
    public String sdkVersion;
    public String buildVersion;
}
