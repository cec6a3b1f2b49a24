// Stand-in for the push SDK's message model (com.qihoo.manufacturer), handed to the app's
// QPushReceiver as the "key_message" extra.
package com.qihoo.manufacturer;

import java.io.Serializable;

public class PushMessageModel implements Serializable {
    public String messageId;
    public String messageSource;
    public String messageType;
    public String title;
    public String description;
    public String content;
    public String jumpTo;
    public String jumpData;
    public String token;
    public String alias;
    public int laterAction;
    public boolean passThrough;
    public boolean aliasSuccess;
}
