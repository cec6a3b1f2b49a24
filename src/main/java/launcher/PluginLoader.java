/*
 * Collects the plugin package directories under pluginPath that pass the include and exclude
 * filters, runs a PluginLoadTask for each, and maps each loaded package name to its ApkPluginInfo.
 * A single directory is loaded on the calling thread. Several are loaded in parallel on a
 * temporary fixed pool that is shut down afterwards. The map is empty when nothing qualifies or
 * every load returns null.
 */
package launcher;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 插件加载器。扫描插件目录，得到每个插件可用的版本信息。
 */
public class PluginLoader {
    /**
     * 扫描当前目录下，所有合法插件，对外提供插件信息。
     * 如果exclude为空，处理plugins目录下的所有插件，否则排除集合中的插件。
     *
     * @param context      用于读取apk信息的context
     * @param pluginPath   插件安装根目录
     * @param includes     过滤包名，非空集合仅包含存在于其中的插件
     * @param excludes     过滤包名，非空集合排除存在于其中的插件
     * @param debug        为true时额外校验签名
     * @param pluginHost 校验插件版本、签名并提供内置及已保存插件版本信息
     * @return ApkPluginInfo的集合。由于已经按包名进行了过滤，所以每个包名仅有一个ApkPluginInfo实例。如果应用中没有插件，返回空的集合。
     */
    public static Map<String, ApkPluginInfo> loadPlugins(Context context, File pluginPath, Set<String> includes,
                                                      Set<String> excludes, boolean debug, PluginHost pluginHost) {
        PerfTimer metric = PerfTimerFactory.create("PluginLoader.load");
        // listFiles returns null for a missing or unreadable path, which leaves allPluginDirs null
        // and the result empty.
        File[] files = pluginPath.listFiles();
        ArrayList<File> allPluginDirs = null;
        if (files != null) {
            for (File f : files) {
                if (!f.isDirectory()) {
                    continue;
                }
                // Excludes are checked first, so a name in both sets is dropped. A null set
                // disables its filter, but a non-null empty includes set admits nothing.
                if (excludes != null && excludes.contains(f.getName())) {
                    continue;
                }

                if (includes != null && !includes.contains(f.getName())) {
                    continue;
                }
                if (allPluginDirs == null) {
                    allPluginDirs = new ArrayList<File>();
                }
                allPluginDirs.add(f);
            }
        }
        metric.log("Search apk");
        HashMap<String, ApkPluginInfo> result = new HashMap<String, ApkPluginInfo>();
        if (allPluginDirs != null && allPluginDirs.size() > 0) {
            int count = allPluginDirs.size();

            // A single plugin is loaded directly, without creating a pool.
            if (1 == count) {
                PluginLoadTask task = new PluginLoadTask(allPluginDirs.get(0), context, debug, pluginHost);
                ApkPluginInfo pluginInfo = task.load();
                if (pluginInfo != null) {
                    result.put(pluginInfo.getPackageName(), pluginInfo);
                }
            } else {
                List<Callable<ApkPluginInfo>> tasks = new ArrayList<Callable<ApkPluginInfo>>(count);
                for (File dir : allPluginDirs) {
                    PluginLoadTask task = new PluginLoadTask(dir, context, debug, pluginHost);
                    tasks.add(task);
                }

                ExecutorService es = null;
                try {
                    // Capped at five threads: 3 directories get 3 threads, and 12 get 5.
                    int poolSize = count < 5 ? count : 5;
                    // 多个插件时并发解析
                    es = Executors.newFixedThreadPool(poolSize);
                    // invokeAll blocks until every task finishes and returns the futures in task
                    // order. If two directories report the same package name, the later one
                    // overwrites the earlier in the map.
                    List<Future<ApkPluginInfo>> futures = es.invokeAll(tasks);
                    for (Future<ApkPluginInfo> future : futures) {
                        ApkPluginInfo pluginInfo = future.get();
                        if (pluginInfo != null) {
                            result.put(pluginInfo.getPackageName(), pluginInfo);
                        }
                    }
                } catch (Exception e) {
                    // An exception stops collection, and the entries already put stay in the
                    // result.
                    Logger.errorWithCause("PluginLoader", "load by ExecutorService error:%s", e, e.getMessage());
                } finally {
                    if (es != null) {
                        // This pool belongs to this call alone, so it is shut down even on failure
                        // to release its threads.
                        es.shutdown();
                    }
                }
            }
        }
        metric.log("Validate apk");
        metric.close();
        return result;
    }
}
