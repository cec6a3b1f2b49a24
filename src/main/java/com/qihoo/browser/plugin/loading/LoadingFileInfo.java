/*
 * Turns an Intent that opens a file into a URI, a display name and a MIME type. fromIntent first
 * uses the intent's own MIME type when PluginRegistry has a plugin for it; in that case a missing
 * name falls back to "Untitle". Otherwise, for file URIs only, it takes the name of an existing
 * file and asks PluginRegistry to resolve a type from that name. Content URIs get their name from
 * a content-resolver query, or else from EXTRA_TITLE. fromIntent returns null when neither path
 * yields a result.
 */
package com.qihoo.browser.plugin.loading;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.qihoo.browser.plugin.AppContextHolder;
import com.qihoo.browser.plugin.PluginRegistry;
import com.qihoo.browser.util.IntentExtras;

import java.io.File;
import java.io.Serializable;

/**
 * 加载文件的信息类
 */
public class LoadingFileInfo implements Serializable{
    /**
     * file uri path or content uri
     */
    private Uri uri;
    /**
     * file name
     */
    private String name;
    /**
     * file's mimetype
     */
    private String mimeType;

    public Uri getUri() {
        return uri;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getName() {
        return name;
    }

    public Intent getIntent() {
        return intent;
    }

    private Intent intent;

    private LoadingFileInfo(Uri uri, String name, String mimeType,Intent intent) {
        this.uri = uri;
        this.name = name;
        this.mimeType = mimeType;
        this.intent = intent;
    }

    /**
     * 将打开文件的Intent解析为LoadingFileInfo,比如文件下载完成后点击通知栏打开文件，或者用其他程序打开文件等
     *
     * @param intent Intent
     * @return LoadingFileInfo can be null
     */
    public static LoadingFileInfo fromIntent(Intent intent) {
        if (intent == null) return null;
        String mimeType = intent.getType();
        Uri uri = intent.getData();
        if (PluginRegistry.hasPlugin(mimeType)) {
            String title = resolveTitle(intent, uri, true);
            // With defaultTitle true, resolveTitle never returns an empty string, so a registered
            // type always produces a result here.
            if (!TextUtils.isEmpty(title)) return new LoadingFileInfo(uri, title, mimeType, intent);
        }
        // Only file URIs reach this fallback; a content URI with an unregistered type ends in
        // null.
        if (isFileUri(uri)) {
            String title = resolveTitle(intent, uri, false);
            if (!TextUtils.isEmpty(title)) {
                // The value resolved from the file name replaces the intent's type; null means no
                // plugin matches.
                mimeType = PluginRegistry.resolveActivityName(title);
                if (mimeType != null)
                    return new LoadingFileInfo(uri, title, mimeType, intent);
            }
        }
        return null;
    }

    private static boolean isFileUri(Uri uri) {
        return uri != null && TextUtils.equals(uri.getScheme(), "file");
    }

    private static String getFileName(@NonNull Uri fileUri) {
        File file = new File(fileUri.getPath());
        // A file that does not exist yields null, which makes the file-URI path of fromIntent
        // return null.
        if (!file.exists()) return null;
        return file.getName();
    }

    private static boolean isContentUri(Uri uri) {
        return uri != null && TextUtils.equals(uri.getScheme(), "content");
    }

    //将会进行database查询操作
    private static String queryDisplayName(@NonNull Uri uri, @NonNull Intent intent) {
        String displayName = null;
        try {
            // A null projection asks for all columns; any exception from the query is swallowed
            // and leaves displayName null.
            Cursor query = AppContextHolder.appContext.getContentResolver().query(uri, null, null, null, null);
            if (query != null) {
                try {
                    int fileNameIndex = query.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                    // Reads only the first row, and only when the provider exposes a DISPLAY_NAME
                    // column.
                    if (fileNameIndex != -1 && query.moveToFirst()) displayName = query.getString(fileNameIndex);
                } finally {
                    query.close();
                }
            }
        } catch (Exception ignored) {
        }
        // EXTRA_TITLE is used only when the query gave no name.
        if (TextUtils.isEmpty(displayName) && intent.hasExtra(Intent.EXTRA_TITLE)) {
            displayName = IntentExtras.getStringExtra(intent, Intent.EXTRA_TITLE);
        }
        return displayName;
    }

    private static String resolveTitle(Intent intent, Uri uri, boolean defaultTitle) {
        // For a null URI or any other scheme the result stays "", which makes fromIntent skip the
        // file-URI path.
        String results = "";
        if (isFileUri(uri)) {
            results = getFileName(uri);
        }else if(isContentUri(uri)){
            results = queryDisplayName(uri,intent);
        }
        if (defaultTitle && TextUtils.isEmpty(results)) {
            // For example, a content URI whose provider has no DISPLAY_NAME column and whose
            // intent has no EXTRA_TITLE gets "Untitle".
            results = "Untitle";
        }
        return results;
    }
}
