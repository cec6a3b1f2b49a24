/*
 * Shows each installed plugin as a list row built from its APK file, and keeps that list current.
 * onViewCreated attaches the adapter, hides the list, starts a first load and registers an
 * observer with PluginObserverHub, whose error, start and stop events each post another reload.
 * Every reload runs on the handler's thread and refills the adapter from RePlugin's plugin list.
 * onDestroyView unregisters the observer, and onCreate must run before onViewCreated because it
 * creates the adapter and context.
 */
package com.qihoo.browser.plugin.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ListFragment;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qh.mse.R;
import com.qihoo.browser.plugin.PluginManager;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.h;
import com.qihoo360.replugin.model.PluginInfo;

import java.lang.reflect.Method;
import java.util.List;

public class InstalledPluginFragment extends ListFragment implements ServiceConnection {
    /**
     * Set by startLoading and never cleared here, so startLoading loads at most once per fragment;
     * later refreshes go through requestReload.
     */
    private boolean loading;

    private ArrayAdapter<PluginItem> adapter;
    /**
     * Bound to the looper of the thread that constructs the fragment, so posted reloads change the
     * adapter on that thread even when hub events arrive on another.
     */
    final Handler handler = new Handler();


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Does nothing if onViewCreated already started the load.
        startLoading();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }


    private void startLoading() {
        if (loading) return;
        loading = true;
        // The inner post shows the list on a later message, after the reload has filled the
        // adapter.
        handler.post(new Runnable() {

            @Override
            public void run() {
                reloadPluginList();
                handler.post(new Runnable() {
                    public void run() {
                        setListShown(true);
                    }
                });
            }
        });
    }

    /**
     * Set in onCreate; reloadPluginList needs it for the PackageManager and each PluginItem.
     */
    private Context context;
    private void reloadPluginList() {
        // Clearing first makes a reload replace rows rather than append; ArrayAdapter notifies the
        // list on both clear and add.
        adapter.clear();
        List<PluginInfo> pluginList = RePlugin.getPluginInfoList();
        PackageManager pm = context.getPackageManager();

        for (PluginInfo info : pluginList) {
            Log.d("InstalledFragment", "name:" + info.getName() + " path:" + info.getPath() + " apkDir:" + info.getApkFile().getAbsolutePath());
            PackageInfo packageArchiveInfo = pm.getPackageArchiveInfo(info.getApkFile().getAbsolutePath(),
                    PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
            // A plugin whose APK yields no package info gets no row.
            if (packageArchiveInfo == null) continue;
            adapter.add(new PluginItem(context, packageArchiveInfo, info.getApkFile().getAbsolutePath()));
        }

        for (String pluginName : PluginManager.getPluginNames()) {
            PluginManager.getPluginByName(pluginName);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity().getApplicationContext();
        // Resource id 0 works because getView always inflates its own layout.
        adapter = new ArrayAdapter<PluginItem>(getActivity(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_pluginmanager_apk_item, null);
                }
                PluginItem item = getItem(position);
                if (item == null) return view;
                if (item.showDetails) {
                    ImageView iconView = view.findViewById(R.id.imageView);
                    iconView.setImageDrawable(item.icon);

                    // A label equal to "root" in any case is shown as "babel", and %#x always
                    // prints a 0x prefix, so an extracted plugin Foo at version 1.2 code 12 reads
                    // "Foo(0x1)" over "1.2(12)", and "Foo(0x0)" when not extracted.
                    String makeupLabel = item.label.toString();
                    if ("root".equals(makeupLabel.toLowerCase())) {
                        makeupLabel = "babel";
                    }

                    ((TextView) view.findViewById(R.id.textView1)).setText(String.format("%s(%#x)", makeupLabel, item.getDexStatus()));
                    ((TextView) view.findViewById(R.id.textView2)).setText(String.format("%s(%s)", item.versionName, item.versionCode));
                } else if (item.key != null && item.key.equals("crash_test")) {
                    ((TextView) view.findViewById(R.id.textView1)).setText("NativeCrash");
                    ((TextView) view.findViewById(R.id.textView2)).setText("");

                    ImageView iconView = view.findViewById(R.id.imageView);
                    iconView.setImageResource(R.drawable.app_icon);

                    TextView buttonForJavaCrash = view.findViewById(R.id.button2);
                    buttonForJavaCrash.setText("JavaCrash");
                    buttonForJavaCrash.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // Uncaught on the UI thread, so it ends the app's process.
                            throw new AndroidRuntimeException("FOR TEST JAVA CRASH ONLY!!!!!");
                        }
                    });

                    TextView buttonForNativeCrash = view.findViewById(R.id.button3);
                    buttonForNativeCrash.setText("NativeCrash");
                    buttonForNativeCrash.setVisibility(View.VISIBLE);
                    buttonForNativeCrash.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            forceCrash();
                        }
                    });
                }

                view.findViewById(R.id.button2).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.button3).setVisibility(View.INVISIBLE);
                return view;
            }
        };
    }


    /**
     * Not gated by the loading flag, so every hub event queues its own full reload.
     */
    private void requestReload() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                reloadPluginList();
            }
        });
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shown when no plugin APK produced a row.
        setEmptyText("没有安装插件");
        setListAdapter(adapter);
        setListShown(false);
        getListView().setOnItemClickListener(null);
        startLoading();
        // Each callback ignores its arguments and reloads the whole list.
        pluginObserver = new PluginObserver() {
            @Override
            public void onPluginError(String plugin, h.a error) {
                requestReload();
            }

            @Override
            public void onPluginStarted(PluginInfo info) {
                requestReload();
            }

            @Override
            public void onPluginStopped(PluginInfo info) {
                requestReload();
            }
        };
        // The hub ignores an observer already registered; a recreated view registers a new
        // instance after onDestroyView removed the old one.
        PluginObserverHub.getInstance().addObserver(pluginObserver);
    }

    private PluginObserver pluginObserver;


    @Override
    public void onDestroyView() {
        if (pluginObserver != null) {
            PluginObserverHub.getInstance().removeObserver(pluginObserver);
        }
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void forceCrash() {
        try {
            Class<?> clazz = Class.forName("dalvik.system.VMDebug");
            Method m = clazz.getMethod("crash");
            // VMDebug.crash is static, hence the null target; if the class or method can't be
            // reached, the exception is printed and the method returns normally.
            m.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
