package com.qihoo.antispam.holmes;

import com.qihoo.antispam.holmes.provider.ProviderContext;

/**
 * Used when SdkSettings.useProvider is off; it reaches the implementation through the same loader.
 */
class FallbackContext extends ProviderContext {
}
