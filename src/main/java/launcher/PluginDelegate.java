package launcher;

import android.app.Activity;

import com.qihoo.browser.plugin.download.PluginDownloadItem;
import com.qihoo.browser.plugin.loading.LoadingFileInfo;

import java.util.List;

/**
 * 插件配置接口
 */

public interface PluginDelegate {
    /**
     * 检查插件是否可用
     */
    boolean isAvailable();

    /**
     * 获取插件的url列表
     */
    List<String> getUrlList();

    /**
     * 解析url
     */
    String resolveUrl(String url);

    /**
     * 获取插件下载项
     */
    PluginDownloadItem getDownloadItem();

    /**
     * 开始加载
     */
    boolean startLoading(Activity context, LoadingFileInfo fileInfo);

}
