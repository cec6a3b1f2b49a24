// Stand-in for the HeyTap (OPPO) push SDK 2.x subscription result (only passed through the callback).
package com.heytap.mcssdk.mode;

public class SubscribeResult {
}
