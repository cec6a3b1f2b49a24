/*
 * Keeps a static list of weakly referenced listeners and passes each download event to them in
 * registration order. register appends without a duplicate check, so a listener added twice is
 * called twice until unregister removes every entry that matches it. The notify methods skip
 * entries whose referent has been collected but leave those cleared entries in the list.
 */
package com.qihoo.browser.plugin.download.fetchplugin;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PluginStatusChangeSync {
    /**
     * Weak references let a listener that is never unregistered still be garbage collected.
     */
    private static final List<WeakReference<PluginStatusChangeInterface>> mInterfaces = new ArrayList<WeakReference<PluginStatusChangeInterface>>();
    public static void register(PluginStatusChangeInterface i){
        if(i == null) return;
        mInterfaces.add(new WeakReference<PluginStatusChangeInterface>(i));
    }
    public static void unregister(PluginStatusChangeInterface i){
        if(i == null) return;
        // the list holds weak references, so match on the referent
        for(int j = mInterfaces.size() - 1; j >= 0; j--){
            if(mInterfaces.get(j).get() == i)
                mInterfaces.remove(j);
        }
    }
    public static void notifyDownloadStart(){
        for(int i=0; i< mInterfaces.size(); i++){
            if(mInterfaces.get(i).get() != null)
                mInterfaces.get(i).get().onDownloadStart();
        }
    }
    public static void notifyDownloading(){
        for(int i=0; i< mInterfaces.size(); i++){
            if(mInterfaces.get(i).get() != null)
                mInterfaces.get(i).get().onDownloading();
        }
    }
    public static void notifyDownloadProgress(long total, long current){
        for(int i=0; i< mInterfaces.size(); i++){
            if(mInterfaces.get(i).get() != null)
                mInterfaces.get(i).get().onDownloadProgress(total, current);
        }
    }
    public static void notifyDownloadSuccess(){
        for(int i=0; i< mInterfaces.size(); i++){
            if(mInterfaces.get(i).get() != null)
                mInterfaces.get(i).get().onDownloadSuccess();
        }
    }
    public static void notifyDownloadFail(){
        for(int i=0; i< mInterfaces.size(); i++){
            if(mInterfaces.get(i).get() != null)
                mInterfaces.get(i).get().onDownloadFail();
        }
    }
}
