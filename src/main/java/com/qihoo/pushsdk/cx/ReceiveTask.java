/*
 * Pairs an incoming Intent with the receiver that got it. Both are fixed at construction, so the
 * two travel together as one queued item.
 */
package com.qihoo.pushsdk.cx;

import android.content.Intent;

/**
 * A message that arrived at a QPushReceiver, waiting for QPushInnerService.
 */
public class ReceiveTask {
    private final Intent intent;
    private final QPushReceiver receiver;

    public ReceiveTask(Intent intent, QPushReceiver receiver) {
        this.intent = intent;
        this.receiver = receiver;
    }

    public Intent getIntent() {
        return intent;
    }

    public QPushReceiver getReceiver() {
        return receiver;
    }
}
