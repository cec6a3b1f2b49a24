/*
 * Analyzer is an analytics front end with one instance per app key, kept in a static map. It
 * records session and page start times in instance fields. Nearly all persistence, reporting and
 * upload work is wrapped in ReportTask objects and handed to one shared executor. The first
 * resume, page, error or upload call runs a lazy init that queues listener registration and config
 * loading. A/B test calls go straight to the ABTestManager for the app key. Pair onResume with
 * onPause and onPageStart with onPageEnd, because each end call reads the wall-clock start and
 * elapsed-clock base stored by its start call.
 */
package com.qihoo.sdk.report;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.sdk.report.abtest.ABTestConfig;
import com.qihoo.sdk.report.abtest.ABTestManager;
import com.qihoo.sdk.report.abtest.TestInfo;
import com.qihoo.sdk.report.common.ConnectivityMonitor;
import com.qihoo.sdk.report.common.JsonUtil;
import com.qihoo.sdk.report.common.Logger;
import com.qihoo.sdk.report.common.MultiprocessSharedPreferences;
import com.qihoo.sdk.report.common.PageInfoBuilder;
import com.qihoo.sdk.report.common.PreferenceUtil;
import com.qihoo.sdk.report.config.ConfigManager;
import com.qihoo.sdk.report.config.ContextHolder;
import com.qihoo.sdk.report.config.EventConfig;
import com.qihoo.sdk.report.config.InitManager;
import com.qihoo.sdk.report.config.ReportPolicy;
import com.qihoo.sdk.report.config.SettingsStore;
import com.qihoo.sdk.report.error.ErrorReporter;
import com.qihoo.sdk.report.event.EventReporter;
import com.qihoo.sdk.report.header.HeaderBuilder;
import com.qihoo.sdk.report.network.NetworkInitializer;
import com.qihoo.sdk.report.network.NetworkState;
import com.qihoo.sdk.report.session.GlobalStats;
import com.qihoo.sdk.report.session.SessionStats;
import com.qihoo.sdk.report.upload.DataUploader;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import net.renrira.dc.analytics.Analyzable;
import net.renrira.dc.analytics.Config;
import net.renrira.dc.analytics.acquisition.activity.ActivityInfo;
import net.renrira.dc.analytics.acquisition.event.CustomEvent;
import net.renrira.dc.analytics.processing.storage.ContentManager;

import org.json.JSONObject;

public class Analyzer implements Analyzable {
	public static final String TAG = "HostAnalyzer";
	public static final String sdkVersion = "2.7.19_ee979d02";

	/**
	 * Every background task in this class, including those from the connectivity listener, goes to
	 * this single executor, which all instances share.
	 */
	private static ExecutorService executor = ContentManager.G_ExecutorService;
	/**
	 * Guards the immediate-report path in scheduleUpload: it is true only while Logger.uploadData
	 * runs there, so a second trigger in that window returns instead of starting another upload.
	 */
	private static boolean uploadingNow = false;
	private static boolean loggingEnabled = false;
	/**
	 * Assigned by the background task queued in onError(Context) and then started with the
	 * application context.
	 */
	private static ErrorReporter errorReporter;

	/**
	 * Keyed by app key; getInstance builds an instance only on the first request for a key, so any
	 * later config for the same key is ignored.
	 */
	private final static HashMap<String, Analyzer> instances = new HashMap<String, Analyzer>();

	/**
	 * Stays null when the constructor had no context or app key; getSettings fills it on first
	 * use.
	 */
	private SettingsStore settings;
	private AppConfig config;
	/**
	 * Wall-clock start reported for the session, taken from the caller's millis or the current
	 * time; a value of 0 or less makes onPause return without reporting.
	 */
	private long sessionStartTime = 0;
	/**
	 * Monotonic base for the session duration, so changes to the wall clock between resume and
	 * pause do not affect the measured length.
	 */
	private long sessionStartElapsed = 0;
	private String currentActivityName = null;
	/**
	 * Page counterparts of the session fields; onPageStart overwrites them, so only the latest
	 * started page is remembered and pages cannot nest.
	 */
	private long pageStartTime = 0;
	private long pageStartElapsed = 0;
	private String currentPageName = null;
	/**
	 * Set once init has queued its setup task, not once that task has finished.
	 */
	private boolean initialized = false;

	/**
	 * When false, reportSession still saves the session but skips the page record built from it;
	 * explicit onPageEnd calls still report.
	 */
	private boolean activityTrackEnabled = true;

	private InitManager initManager;

	/**
	 * The first block only wires up context and settings; any Throwable there is swallowed so
	 * construction continues. The full A/B test, network, activity tracking and InitManager setup
	 * runs only when v4only is true. The A/B config copies the channel, logging flag, integrate
	 * mode, stored uid and listener before ABTestManager.init.
	 */
	private Analyzer(AppConfig config, boolean v4only) {
		try {
			this.config = config;

			if(config.getContext() != null && config.getAppKey() != null) {
				ContextHolder.getInstance(config.getContext(), config.getAppKey()).setVersionName(config.getVersionName());
				settings = SettingsStore.getInstance(config.getAppKey());
			}

			if (config.getContext() != null) {
				MultiprocessSharedPreferences.contextHolder.setContext(config.getContext().getApplicationContext());
			} else {
				Logger.logError(TAG, "Analyzer context is null please set context ");
			}
		} catch (Throwable e) {
		}

		ContextHolder.setConfig(config);

		if (v4only) {
			ContentManager.init(config.getAppKey());
			QHConfig.init(config.getContext(), config.getAppKey());
			ABTestConfig c = new ABTestConfig();
			if (!TextUtils.isEmpty(config.getChannel())) {
				c.setChannel(config.getChannel());
			}
			if (QHStatAgent.isLoggingEnabled()) {
				c.enableLogging();
			}
			if (QHConfig.getEnableIntegrateMode()) {
				c.enableIntegrateMode();
			}

			// Reads the uid that setUserId or onAccountLogin persisted, so a logged-in account
			// reaches the A/B test config on a later start.
			String uid = getSettings().get(config.getContext(), "uid", "");
			if (!TextUtils.isEmpty(uid)) {
				c.setUid(uid);
			}

			if(QHConfig.getABTestListener() != null){
				c.setListener(QHConfig.getABTestListener());
			}

			c.appKey = config.getAppKey();

			ABTestManager.init(config.getContext(), config.getAppKey(), c, v4only);
			// Calls getApplicationContext on the config context, so this step needs a non-null
			// context.
			survivalFeedback(config.getContext());
			ActivityTracker.start(config.getContext());
			initManager = new InitManager();
			initManager.init(config.getContext(),config);
		}
	}


	/**
	 * Lazily fetches the store for this app key, covering instances whose constructor skipped it.
	 */
	private SettingsStore getSettings() {
		if (settings == null) {
			settings = SettingsStore.getInstance(config.getAppKey());
		}
		return settings;
	}

	public static Analyzer getInstance(AppConfig config) {
		return getInstance(config, true);
	}

	/**
	 * Returns the existing instance when the key is already present, in which case v4only has no
	 * effect. Any Throwable during lookup or construction is logged and null is returned.
	 */
	public static Analyzer getInstance(AppConfig config, boolean v4only) {
		try {
			String appKey = config.getAppKey();
			if (!instances.containsKey(appKey)) {
				instances.put(appKey, new Analyzer(config, v4only));
			}
			return instances.get(appKey);

		} catch (Throwable e) {
			Logger.logError(TAG, "getInstance", e);
		}
		return null;
	}

	/**
	 * Synchronized so concurrent first callers schedule the setup task only once. A null context
	 * returns without setting the flag, so a later call can still initialize. The queued task
	 * registers the connectivity listener, refreshes ContextHolder and loads config for the
	 * current date key; a config failure is logged without undoing the rest.
	 */
	private synchronized void init(final Context context) {
		if (initialized || context == null) {
			return;
		}
		try {
			final Context appContext = context.getApplicationContext();
			ContextHolder.setContext(appContext);
			ReportTask initTask = new ReportTask(false) {

				@Override
				public void runTask() {
					try {
						startListener(appContext);
						ContextHolder.refresh(appContext);
						try {
							ConfigManager.loadConfig(appContext, Logger.getDateKey(appContext));
						} catch (Throwable e) {
							Logger.logError(TAG, "", e);
						}
					} catch (Throwable e) {
					}
				}
			};
			executor.execute(initTask);
		} catch (Throwable e) {
			Logger.logError(TAG, "", e);
		}
		// Set even when scheduling threw, so a failed setup is not retried by later calls.
		initialized = true;
	}

	/**
	 * Persists the tag and patches the "tag" header field on the executor, so this returns before
	 * either is written.
	 */
	@Override
	public void setTag(final String tag) {
		try {
			final Context context = config.getContext();
			ReportTask task = new ReportTask(false) {
				@Override
				public void runTask() {
					getSettings().put(context, "tag", tag);
					HeaderBuilder.updateHeader(context, config.getAppKey(), "tag", tag);
				}
			};
			executor.execute(task);
		} catch (Throwable t) {
		}
	}

	/**
	 * Writes to the same "uid" setting that onAccountLogin uses and updates header field "u".
	 */
	@Override
	@Deprecated
	public void setUserId(final String userId) {
		try {
			ReportTask task = new ReportTask(false) {
				@Override
				public void runTask() {
					Context context = config.getContext();
					getSettings().put(context, "uid", userId);
					HeaderBuilder.updateHeader(context, config.getAppKey(), "u", userId);
				}
			};
			executor.execute(task);
		} catch (Throwable t) {
		}
	}

	/**
	 * The setting key is built from the enum position plus one; for example, the first
	 * ExtraTagIndex constant (ordinal 0) is stored as "header_ext_tag1".
	 */
	@Override
	public void setExtraTag(final String extra_tag, final Config.ExtraTagIndex index) {
		try {
			final Context context = config.getContext();
			if (context == null) {
				Logger.logError(TAG, "参数context为空值，请传入非空值");
				return;
			}
			ReportTask task = new ReportTask(false) {
				@Override
				public void runTask() {
					getSettings().put(context, "header_ext_tag" + (index.ordinal() + 1), extra_tag);
					HeaderBuilder.putExtraTag(context, config.getAppKey(), extra_tag, index, null);
				}
			};
			executor.execute(task);
		} catch (Throwable t) {
		}
	}

	/**
	 * This and the following A/B methods forward to the ABTestManager registered for this app key,
	 * which the constructor sets up only when v4only is true.
	 */
	@Override
	public void setCustomLabels(Map<String, Object> labels) {
		ABTestManager.getManager(config.getAppKey()).setCustomLabels(labels);
	}

	@Override
	public void onNewIntent(Context context, Intent intent) {
		ABTestManager.getManager(config.getAppKey()).onNewIntent(context, intent);
	}

	@Override
	public boolean getBooleanVar(String name, boolean defaultValue) {
		return ABTestManager.getManager(config.getAppKey()).getBooleanVar(name, defaultValue);
	}

	@Override
	public String getStringVar(String name, String defaultValue) {
		return ABTestManager.getManager(config.getAppKey()).getStringVar(name, defaultValue);
	}

	@Override
	public double getDoubleVar(String name, double defaultValue) {
		return ABTestManager.getManager(config.getAppKey()).getDoubleVar(name, defaultValue);
	}

	@Override
	public TestInfo[] getTests() {
		return ABTestManager.getManager(config.getAppKey()).getTests();
	}

	@Override
	public void joinTest(TestInfo info) {
		ABTestManager.getManager(config.getAppKey()).joinTest(info);
	}

	public void setABTestUpdateInterval(long millis) {
		ABTestManager.getManager(config.getAppKey()).setUpdateInterval(millis);
	}


	/**
	 * Attributes are copied into an Object-valued map on the worker thread; null or empty
	 * attributes give an empty map, not null.
	 */
	@Override
	public void onEvent(final CustomEvent event) {
		try {
			ReportTask task = new ReportTask(false) {
				@Override
				public void runTask() {
					Map<String, Object> map = new HashMap<String, Object>();
					Map<String, String> attributes = event.getAttributes();
					if (attributes != null && attributes.size() > 0) {
						map.putAll(attributes);
					}
					reportEvent(event.getEventId(), event.label, map, event.getEventValue(), event.dataLevel, event.samplingType, event.abTest);
				}
			};

			executor.execute(task);
		} catch (Throwable e) {
			Logger.logError(TAG, "onEvent", e);
		}
	}


	/**
	 * The caller's data level can be replaced by a stored per-event setting before the event is
	 * passed on with this class's name.
	 */
	private void reportEvent(String eventName, String label, Map<String, Object> attributes, String uv, Config.DataLevel dataLevel, Config.SamplingType samplingType, Config.AbTest abTest) {
		dataLevel = resolveDataLevel(config.getContext(), eventName, dataLevel);
		EventReporter.reportEvent(config.getContext(), config.getAppKey(), eventName, label, attributes, uv, dataLevel, samplingType, abTest, true, null, getClass().getName());
	}

	/**
	 * Looks up a JSON string stored under the event name. A "t" key records the event in
	 * EventConfig. An "l" value of 5 or 9 forces L5 or L9, and any other value keeps the caller's
	 * level. For example, stored {"l":9} with caller level L5 returns L9. A missing entry or any
	 * parse error also returns the caller's level unchanged.
	 */
	private Config.DataLevel resolveDataLevel(Context context, String eventName, Config.DataLevel dataLevel) {
		try {
			String configStr = PreferenceUtil.getString(context, "SP_EVENTLIST_FILE_NAME", eventName, null);
			if (TextUtils.isEmpty(configStr)) {
				Logger.logInfo(TAG, "onEvent eventName is not in control eventList eventName: " + eventName);
			} else {
				// This local shadows the config field, hence the explicit this.config on the next
				// use.
				JSONObject config = new JSONObject(configStr);

				if (config.has("t")) {
					EventConfig.recordEvent(context, this.config.getAppKey(), eventName);
				}

				if (config.has("l")) {
					int level = config.getInt("l");
					if (level == 5) {
						dataLevel = Config.DataLevel.L5;
					} else if (level == 9) {
						dataLevel = Config.DataLevel.L9;
					}
				}
			}
		} catch (Throwable e) {
		}
		return dataLevel;
	}

	/**
	 * Runs synchronously on the caller's thread rather than through the executor.
	 */
	@Override
	public void onPushEvent(String source, int nid, String activity) {
		EventReporter.reportPushEvent(config.getContext(), config.getAppKey(), source, nid, activity, null);
	}


	/**
	 * The short overloads pass null times, so the longer forms fall back to
	 * System.currentTimeMillis.
	 */
	@Override
	public void onPageStart(String pageId) {
		onPageStart(config.getContext(), pageId, null);
	}

	@Override
	public void onPageEnd(String pageId) {
		onPageEnd(pageId, null, null);
	}

	@Override
	public void onPageEnd(String pageId, String refer, Config.AbTest abTest) {
		onPageEnd(config.getContext(), pageId, refer, abTest, null, null);
	}

	@Override
	public void onResume(Context context) {
		onResume(context, null, null);
	}

	@Override
	public void onPause(Context context) {
		onPause(context, null, null);
	}

	/**
	 * Calls init before starting the error reporter, so the setup task is queued ahead of the
	 * reporter start.
	 */
	public void onError(Context context) {
		try {
			init(context);
			final Context appContext = context.getApplicationContext();
			Thread task = new Thread(new ReportTask(false) {
				@Override
				public void runTask() {
					errorReporter = ErrorReporter.getInstance(config.getAppKey());
					errorReporter.start(appContext);
				}
			});
			executor.execute(task);
		} catch (Throwable e) {
			Logger.logError(TAG, "onError", e);
		}
	}

	public void onError(Context context, String stacktrace) {
		onError(context, stacktrace, null);
	}

	/**
	 * Only the application context is captured for the background report, so the caller's context
	 * is not held by the queued task.
	 */
	public void onError(Context context, final String errorInfo, final String extraInfo) {
		try {
			final Context appContext = context.getApplicationContext();
			ReportTask task = new ReportTask(true) {
				@Override
				public void runTask() {
					try {
						ErrorReporter.report(appContext, config.getAppKey(), errorInfo, extraInfo);
					} catch (Throwable e) {
						Logger.logError(TAG, "", e);
					}

				}
			};

			executor.execute(task);
		} catch (Throwable e) {
			Logger.logError(TAG, "onError", e);
		}
	}

	/**
	 * Runs init first, so toggling tracking also triggers the lazy setup.
	 */
	public void openActivityDurationTrack(Context context, boolean isOpen) {
		try {
			init(context);
			this.activityTrackEnabled = isOpen;
		} catch (Throwable e) {
			Logger.logError(TAG, "onError", e);
		}
	}

	public static String getM2(Context context) {
		return Logger.getDeviceMark(context);
	}

	public static void setLoggingEnabled(boolean isEnabled) {
		loggingEnabled = isEnabled;
	}

	public static boolean isLoggingEnabled() {
		return loggingEnabled;
	}

	@Deprecated
	public static void survivalFeedback(Context context) {
		NetworkInitializer.init(context.getApplicationContext());
	}

	/**
	 * The safe-model check and init both run inside the task, so upload returns at once and
	 * nothing is sent while safe model is reported.
	 */
	public void upload(Context context) {
		final Context appContext = context.getApplicationContext();
		ReportTask task = new ReportTask(false) {
			@Override
			public void runTask() {
				try {
					if (QHConfig.isSafeModel(context)) {
						Logger.logInfo(TAG, "now is safe model");
						return;
					}
					init(appContext);
					// Passes true, unlike the listener-driven upload, which passes false to
					// Logger.uploadData.
					Logger.sendPendingData(appContext, true);
				} catch (Throwable t) {
					Logger.logError(TAG, "upload", t);
				}
			}
		};
		executor.execute(task);
	}

	/**
	 * Only the lazy init is conditional; the start fields are overwritten on every call.
	 */
	public void onPageStart(Context context, String pageId, Long now) {
		try {
			if (!initialized) {
				init(context);
			}
			pageStartTime = now == null ? System.currentTimeMillis() : now;
			pageStartElapsed = SystemClock.elapsedRealtime();
			currentPageName = pageId;
			Logger.logInfo("Page", "Start:" + pageId + "," + pageStartTime);
		} catch (Throwable e) {
			Logger.logError(TAG, "onPageStart", e);
		}
	}

	/**
	 * The duration comes from the elapsed clock, not from the wall-clock times. For example, an
	 * elapsed start of 10000 and an end of 13500 give 3500 ms, even when now was supplied. A name
	 * mismatch is only logged; the record still uses the passed pageId with the last stored start.
	 * A null pageId throws inside the try, so it is logged and nothing is reported.
	 */
	public void onPageEnd(Context context, String pageId, String refer, Config.AbTest abTest,
	                      Long now, JSONObject properties) {
		try {
			long endTime = now == null ? System.currentTimeMillis() : now;
			long endElapsed = SystemClock.elapsedRealtime();
			String pageName = currentPageName;
			long startTime = pageStartTime;
			Logger.logInfo("Page", "End:" + pageId + "," + endTime + ",startId=" + pageName);
			if (!pageId.equalsIgnoreCase(pageName)) {
				Logger.logError("Page", "onPageEnd时的页面名与onPageStart时的页面名不一样，抛弃前一个页面的数据");
			}
			reportPage(context.getApplicationContext(), pageId, startTime, endTime,
				endElapsed - pageStartElapsed, refer, abTest, properties);

		} catch (Throwable e) {
			Logger.logError(TAG, "onPageEnd", e);
		}
	}

	/**
	 * openTime is taken before the override is applied, so SessionStats.recordResume always gets
	 * the current time while sessionStartTime may use onMillis. When activityName is null, the
	 * name comes from ActivityInfo for the given context.
	 */
	public void onResume(Context context, String activityName, Long onMillis) {
		try {
			Context appContext = context.getApplicationContext();
			final long openTime = System.currentTimeMillis();
			try {
				sessionStartTime = onMillis == null ? System.currentTimeMillis() : onMillis;
				sessionStartElapsed = SystemClock.elapsedRealtime();
				currentActivityName = activityName == null ? ActivityInfo.getActivityName(context) : activityName;
				Logger.logInfo("Session", "onResume------->" + currentActivityName + " appkey: " + config.getAppKey());
			} catch (Throwable e) {
				Logger.logError(TAG, "", e);
			}
			init(appContext);
			SessionStats.recordResume(appContext, config.getAppKey(), currentActivityName, openTime);
		} catch (Throwable e) {
			Logger.logError(TAG, "onResume", e);
		}
	}

	/**
	 * Start time, end time and duration are captured on the caller's thread before queuing, so a
	 * following onResume cannot change the values being reported. sessionStartTime is not cleared
	 * here, so a second onPause with no onResume in between measures from the same start.
	 */
	public void onPause(final Context context, String activityName, Long offMillis) {
		try {
			if (sessionStartTime <= 0) {
				if (QHStatAgent.isLoggingEnabled()) {
					Log.w(TAG, "start is 0");
				}
				return;
			}
			final String name = activityName == null ? currentActivityName : activityName;
			final long startTime = sessionStartTime;
			final long endTime = offMillis == null ? System.currentTimeMillis() : offMillis;
			final long duration = SystemClock.elapsedRealtime() - sessionStartElapsed;
			final Context appContext = context.getApplicationContext();
			ReportTask task = new ReportTask(true) {
				@Override
				public void runTask() {
					try {
						SessionStats.saveEndTime(appContext, config.getAppKey(), endTime);
						reportSession(appContext, name, startTime, endTime, duration);
					} catch (Throwable e) {
						// Background failures are reported as SDK errors tagged "dcsdk" only when
						// the configured log level passes threshold 2.
						if (Logger.isLogEnabled(ConfigManager.getLogLevel(appContext), 2)) {
							onError(appContext, Logger.stackTraceOf(e), "dcsdk");
						}
					}
				}
			};

			executor.execute(task);
		} catch (Throwable e) {
			Logger.logError(TAG, "onPause", e);
		}
	}

	/**
	 * Runs inside a queued task; the page record it may add is queued as a further task through
	 * reportPage.
	 */
	private void reportSession(Context appContext, String name,
	                           long startTime, final long endTime, final long duration) {
		try {
			if (!initialized) {
				init(appContext);
			}
			Logger.logInfo("Session", "start:" + startTime + ",end:" + endTime + ","
				+ "dur:" + duration);
			SessionStats.saveSession(appContext, config.getAppKey(), name, duration, endTime);
			if (activityTrackEnabled) {
				reportPage(appContext, name, startTime, endTime, duration, null, null, null);
			}
		} catch (Throwable t) {
			Logger.logError(TAG, "postOnPauseInfo", t);
		}
	}

	/**
	 * The referer and page-depth updates run before the policy check, so they advance even when
	 * page reporting is off. For example, a stored depth of 3 is reported as 3 and saved as 4.
	 * Reporting needs both policy flag 11 and the "activity" switch. The data level string
	 * defaults to "L5"; an unknown name makes valueOf throw, and that error goes to the catch
	 * below.
	 */
	private void reportPage(final Context appContext, final String name,
	                        final long startTime, final long endTime, final long duration,
	                        final String refer, final Config.AbTest abTest, final JSONObject properties) {
		ReportTask task = new ReportTask(true) {
			@Override
			public void runTask() {
				try {
					if (!initialized) {
						init(appContext);
					}
					String key = config.getAppKey();
					String referer = SessionStats.getReferer(appContext, key);
					Logger.logInfo("HostAnalyzer", "referer=" + referer);
					SessionStats.setReferer(appContext, key, name);
					Logger.logInfo("HostAnalyzer", "setReferer=" + name);
					long pageDepths = SessionStats.getPageDepth(appContext, key);
					Logger.logInfo("HostAnalyzer", "pageDepths=" + pageDepths);
					SessionStats.setPageDepth(appContext, key, pageDepths + 1);
					if (ConfigManager.getPolicy(appContext).isEnabled(11)
						&& ConfigManager.isReportEnabled(appContext, "activity")) {
						String level = getSettings().get(appContext, "DataUploadLevel" + QHConfig.Scope.Page.name(), "L5");
						Logger.logInfo("HostAnalyzer", "Page DataLevel:" + level);
						JSONObject info = PageInfoBuilder.build(name, startTime, endTime, duration, refer, referer, pageDepths, abTest, properties);
						JsonUtil.put(info, "gsid", GlobalStats.getSessionId(appContext));
						// The global depth is tracked separately from the per-app-key page depth
						// and advances only when a page is actually reported.
						long gdepths = GlobalStats.getDepth(appContext);
						JsonUtil.put(info, "gdepths", gdepths);
						GlobalStats.setDepth(appContext, gdepths + 1);

						Logger.logInfo("QHAContentProvider", info.toString(1));
						String session = SessionStats.getSessionId(appContext, key);
						DataUploader.upload(appContext, key, session, info, Config.DataLevel.valueOf(level));
						if (QHConfig.isDebugMode(appContext) && Logger.isDebugMode(appContext)) {
							Logger.logInfo("activityInfo", info.toString());
							Logger.uploadData(appContext, true);
						}
					} else {
						Logger.logInfo("HostAnalyzer", "ActivityFlag:" + ConfigManager.getPolicy(appContext).isEnabled(11) + ",shouldReport:" + ConfigManager.isReportEnabled(appContext, "activity"));
					}
				} catch (Throwable e) {
					if (Logger.isLogEnabled(ConfigManager.getLogLevel(appContext), 2)) {
						onError(appContext, Logger.stackTraceOf(e), "dcsdk");
					}
					Logger.logError(TAG, "", e);
				}
			}
		};
		executor.execute(task);
	}

	/**
	 * Registered from the init task. Connectivity regained and screen on both lead to
	 * scheduleUpload when the network is available, and screen off is ignored.
	 */
	private static void startListener(final Context context) {
		Logger.logInfo(TAG, "startListener");
		ConnectivityMonitor.register(context, new ConnectivityMonitor.Listener() {
			@Override
			public void onConnectivityChanged(boolean isAvailable, int type) {
				try {
					Logger.logInfo(TAG, "onConnectivityChanged:networkIsAvailable=" + isAvailable + ",networkClass=" + type);
					if (isAvailable) {
						scheduleUpload();
					}
				} catch (Throwable t) {
					Logger.logError(TAG, "onConnectivityChanged", t);
				}
			}

			@Override
			public void onScreenOn(boolean isAvailable, int type) {
				try {
					Logger.logInfo(TAG, "onScreenOn:networkIsAvailable=" + isAvailable + ",networkClass=" + type);
					if (isAvailable) {
						scheduleUpload();
					}
				} catch (Throwable t) {
					Logger.logError(TAG, "onScreenOn", t);
				}
			}

			@Override
			public void onScreenOff(boolean isAvailable, int type) {
			}

			// Nothing is sent unless today's date key has a StartDate entry. Without a
			// LastSendDate entry, data is uploaded at once only in immediate-report mode.
			// Otherwise the task waits one second and does a non-forced upload if queued data
			// exists. Exceptions from the sleep or the upload are swallowed.
			private void scheduleUpload() {
				ReportTask task = new ReportTask(false) {
					@Override
					public void runTask() {
						String dateKey = Logger.getDateKey(context);
						if (!ReportPolicy.hasKey(context, dateKey, ReportPolicy.DateKey.StartDate.name())) {
							return;
						}
						if (!ReportPolicy.hasKey(context, dateKey, ReportPolicy.DateKey.LastSendDate.name())) {
							if (NetworkState.immediateReport) {
								Logger.logInfo("HostAnalyzer", "立即上报");
								if (uploadingNow) {
									return;
								}
								uploadingNow = true;
								Logger.uploadData(context, true);
								uploadingNow = false;
							}
							return;
						}
						try {
							Thread.sleep(1L * 1000);
							if (!DataUploader.isEmpty(context)) {
								Logger.logInfo("HostAnalyzer", "has data, starting...");
								Logger.uploadData(context, false);
							}
						} catch (Throwable t) {
						}
					}
				};
				executor.execute(task);
			}

		});
	}

	/**
	 * 账号系统接口
	 *
	 * @param accountId 当前账号ID
	 */
	@Override
	public void onAccountLogin(String accountId) {
		onAccountLogin(accountId, null);
	}


	/**
	 * 账号系统接口
	 *
	 * @param accountId       当前账号ID
	 * @param accountProvider 账号服务商
	 */
	@Override
	public void onAccountLogin(final String accountId, final String accountProvider) {
		// An empty id returns before anything is stored or reported.
		try {
			if (TextUtils.isEmpty(accountId)) {
				Logger.logInfo(TAG, "accountId  不能为空", null);
				return;
			}

			ReportTask task = new ReportTask(true) {
				@Override
				public void runTask() {
					// Uses the context held by ContextHolder, unlike logout, which uses the config
					// context.
					Context context = ContextHolder.getContext();
					getSettings().put(context, "uid", accountId);
					getSettings().put(context, "uid_provider", accountProvider);
					Map<String, Object> attributes = new HashMap<String, Object>();
					attributes.put("accountId", accountId);
					attributes.put("accountProvider", accountProvider);
					// Goes through reportEvent, so a stored per-event setting can still change the
					// level from L9.
					reportEvent("$account_login", null, attributes, "1", Config.DataLevel.L9, Config.SamplingType.None, null);
				}
			};

			executor.execute(task);
		} catch (Throwable e) {
			Logger.logError(TAG, "onAccountLogin", e);
		}
	}

	/**
	 * 账号系统接口
	 */
	@Override
	public void onAccountLogout() {
		// The stored uid and provider are read inside the task, so a logout queued right after a
		// login sees the values that login wrote.
		try {
			ReportTask task = new ReportTask(true) {
				@Override
				public void runTask() {
					Context context = config.getContext();
					String uid = getSettings().get(context, "uid", null);
					String uidProvider = getSettings().get(context, "uid_provider", null);
					if (TextUtils.isEmpty(uid) && TextUtils.isEmpty(uidProvider)) {
						Logger.logInfo(TAG, "accountId and accountProvider 都为空", null);
						return;
					}

					Map<String, Object> attributes = new HashMap<String, Object>();
					attributes.put("accountId", uid);
					attributes.put("accountProvider", uidProvider);
					// Reported before the settings are cleared, so the event carries the account
					// being logged out.
					reportEvent("$account_logout", null, attributes, "1", Config.DataLevel.L9, Config.SamplingType.None, null);
					getSettings().put(context, "uid", null);
					getSettings().put(context, "uid_provider", null);

				}
			};

			executor.execute(task);
		} catch (Throwable e) {
			Logger.logError(TAG, "onAccountLogout", e);
		}
	}

	/**
	 * 注册事件ID
	 *
	 * @param accountId       当前账号ID
	 * @param accountProvider 账号服务商（可为空）
	 * @param attributes      参数、属性，包含与注册账号相关属性（可为空）
	 */
	@Override
	public void onRegister(final String accountId, final String accountProvider, final Map<String, Object> attributes) {
		// An empty id returns early. Caller attributes are copied on the caller's thread, so later
		// changes to that map do not reach the event.
		try {
			if (TextUtils.isEmpty(accountId)) {
				Logger.logInfo(TAG, "onRegister accoundId 不能为空 ", null);
				return;
			}

			final Map<String, Object> data = new HashMap<String, Object>();
			if (attributes != null && attributes.size() > 0) {
				data.putAll(attributes);
			}
			ReportTask task = new ReportTask(false) {
				@Override
				public void runTask() {
					if (!TextUtils.isEmpty(accountProvider)) {
						data.put("accountProvider", accountProvider);
					}
					// Set last, so it replaces any "accountId" entry in the caller's attributes.
					data.put("accountId", accountId);
					reportRawEvent("$on_register", data);
				}
			};

			// Uses submit and drops the Future, so an exception thrown by the task is held in that
			// Future rather than surfacing on a thread.
			executor.submit(task);
		} catch (Throwable e) {
			Logger.logError(TAG, "onRegister", e);
		}
	}

	/**
	 * 注册事件ID
	 *
	 * @param accountId  当前账号ID
	 * @param attributes 参数、属性，包含与注册账号相关属性（可为空）
	 */
	@Override
	public void onRegister(final String accountId, Map<String, Object> attributes) {
		onRegister(accountId, null, attributes);
	}

	/**
	 * 支付统计事件
	 *
	 * @param productName （商品名称）
	 * @param productNum  （交易金额）
	 * @param attributes  （参数、属性）
	 */
	@Override
	public void onPay(final String productName, final double productNum, Map<String, Object> attributes) {
		// "amount" is always written and replaces a caller attribute of the same name; "item" is
		// added only for a non-empty product name.
		try {
			final Map<String, Object> data = new HashMap<String, Object>();
			if (attributes != null && attributes.size() > 0) {
				data.putAll(attributes);
			}
			ReportTask task = new ReportTask(false) {
				@Override
				public void runTask() {
					if (!TextUtils.isEmpty(productName)) {
						data.put("item", productName);
					}
					data.put("amount", productNum);
					reportRawEvent("$on_pay", data);
				}

			};

			executor.submit(task);
		} catch (Throwable e) {
			Logger.logError(TAG, "onPay", e);
		}
	}

	/**
	 * @param transactionId     交易订单号
	 * @param currencyType      货币类型
	 * @param currencyAmount    货币金额
	 */
	@Override
	public void onOrder(final String transactionId, final String currencyType, final double currencyAmount) {
		try {
			// The map is built on the worker thread from the captured arguments; a null
			// transaction id or currency type is stored as null.
			ReportTask task = new ReportTask(false) {
				@Override
				public void runTask() {
					Map<String, Object> data = new HashMap<String, Object>();
					data.put("$transactionId", transactionId);
				    data.put("$currenyType",currencyType);
					data.put("$currencyAmount",currencyAmount);
					reportRawEvent("$order", data);
				}

			};

			executor.submit(task);
		} catch (Throwable e) {
			Logger.logError(TAG, "onPay", e);
		}
	}

	/**
	 * Skips resolveDataLevel: raw events always go out at L9 with no sampling and value "1", and
	 * each one is then recorded in EventConfig.
	 */
	private void reportRawEvent(String eventId, Map<String, Object> attributes) {
		EventReporter.reportEvent(config.getContext(), config.getAppKey(), eventId, null, attributes, "1", Config.DataLevel.L9, Config.SamplingType.None, null, true, null, getClass().getName());
		EventConfig.recordEvent(config.getContext(), config.getAppKey(), eventId);
	}


}
