/*
 * Filters and builds reports of exceptions caught at instrumented sites. reportException checks
 * its arguments and requires the try_catch_monitor_config JSON to have enable set to 1 and the
 * process to be sampled in. It then hands MonitorScheduler a supplier. When that supplier is
 * called, buildRecord applies the black list and a per-issue sample and packages a shortened stack
 * into a CrashRecord. The config is cached on its first non-null load from ConfigStore, and the
 * process sampling result is decided once and held in monitorState.
 */
package com.bytedance.sdk.openadsdk.crashmonitor;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.settings.ConfigStore;
import com.bytedance.sdk.openadsdk.settings.SdkSettings;

import org.json.JSONArray;
import org.json.JSONObject;

public class TryCatchMonitor {

    /**
     * -1 means not yet decided, 1 sampled in and 0 sampled out; it leaves -1 at most once, inside
     * decideSampling.
     */
    private static volatile int monitorState = -1;
    /**
     * Set on the first non-null load and never cleared, so later reads return the same object.
     */
    private static volatile JSONObject cachedConfig = null;

    /**
     * All work sits in a catch-all so a failure never reaches the instrumented caller. The record
     * is built inside the supplier, so the black list, the issue sample and the timestamp are
     * evaluated when the scheduler calls get, using the config captured here.
     */
    public static void reportException(final Throwable throwable, final String className, final String methodName, final String fileName, final int lineNumber, final String issueId) {
        try {
            if (throwable == null
                    || TextUtils.isEmpty(className)
                    || TextUtils.isEmpty(methodName)
                    || TextUtils.isEmpty(fileName)
                    || TextUtils.isEmpty(issueId)) {
                return;
            }
            final JSONObject config = getConfig();

            // enable must be exactly 1; a missing key counts as 0.
            if (config == null || config.optInt("enable", 0) != 1 || !isEnabled(config)) {
                return;
            }
            MonitorScheduler.getInstance().submit(new MonitorScheduler.RecordSupplier() {
                @Override
                public CrashRecord get() {
                    return TryCatchMonitor.buildRecord(throwable, className, methodName, fileName,
                            lineNumber, issueId, config);
                }
            });
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns null to drop the report on missing input, a black-list hit or a failed per-issue
     * roll. Each report rolls its own issue sample, unlike the one-time process roll.
     */
    private static CrashRecord buildRecord(Throwable throwable, String className, String methodName, String fileName, int lineNumber, String issueId, JSONObject config) {
        try {
            if (throwable == null || TextUtils.isEmpty(issueId) || config == null) {
                return null;
            }

            if (isInBlackList(config.optJSONArray("black_list"), className,methodName, fileName,issueId)) {
                return null;
            }

            if (!isIssueSampled(config)) {
                return null;
            }

            String fullStack = StackTraceUtils.getFullStack(throwable);
            // stack_lines defaults to 20, and shortenStack also turns a non-positive value into
            // 20.
            int stackLines = config.optInt("stack_lines", 20);
            long time = System.currentTimeMillis();

            return new CrashRecord(
                    throwable.getMessage(),
                    throwable.getClass().getSimpleName(),
                    StackTraceUtils.limitStackLines(fullStack, stackLines),
                    issueId,
                    className,
                    methodName,
                    fileName,
                    lineNumber,
                    MonitorScheduler.getProcessName(),
                    time
            );
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * A null result is not cached, so ConfigStore is queried on every call until a config exists.
     * Returns null on any failure.
     */
    public static JSONObject getConfig() {
        try {
            JSONObject cached = cachedConfig;
            if (cached != null) {
                return cached;
            }
            JSONObject config = ConfigStore.get("try_catch_monitor_config", null, SdkSettings.context);
            if (config != null) {
                cachedConfig = config;
            }
            return config;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * getConfig returns the cached object once one is held, so storage is not re-read then.
     * Sampling is decided here only while it is still undecided.
     */
    public static void refreshConfig() {
        try {
            JSONObject config = getConfig();
            decideSampling(config);
            MonitorScheduler.getInstance().configure(config);
        } catch (Throwable ignored) {
        }
    }

    /**
     * A null config counts as enabled without fixing the state, though reportException never
     * passes null here.
     */
    private static boolean isEnabled(JSONObject config) {
        if (monitorState == -1) {
            if (config == null) {
                return true;
            }
            decideSampling(config);
        }
        return monitorState != 0;
    }

    private static void decideSampling(JSONObject config) {
        if (config == null || monitorState != -1) {
            return;
        }
        // Checked again under the class lock so concurrent first callers roll the process sample
        // only once.
        synchronized (TryCatchMonitor.class) {
            if (monitorState != -1) {
                return;
            }
            monitorState = isProcessSampled(config) ? 1 : 0;
        }
    }

    /**
     * 判断异常是否命中黑名单。支持三种匹配方式（满足任一即算命中）：
     * 1. 按 issueId 全等匹配（key = issue_id）
     * 2. 按包名前缀匹配 className.startsWith(p)（key = p）
     * 3. 按位置匹配，拼接后 startsWith 判断（key = c + m）
     */
    private static boolean isInBlackList(JSONArray array, String className, String methodName, String fileName, String issueId) {
        try {
            if (array == null || array.length() <= 0
                    || TextUtils.isEmpty(className)
                    || TextUtils.isEmpty(methodName)
                    || TextUtils.isEmpty(fileName)) {
                return false;
            }

            for (int i = 0; i < array.length(); i++) {
                // A malformed entry is skipped without ending the scan.
                try {
                    JSONObject tmp = array.optJSONObject(i);
                    if (tmp != null) {
                        String issueIdRef = tmp.optString("issue_id", "");
                        String packageRef = tmp.optString("p", "");
                        String classRef = tmp.optString("c", "");
                        String methodRef = tmp.optString("m", "");
                        if (!TextUtils.isEmpty(issueIdRef) && TextUtils.equals(issueIdRef, issueId)) {
                            return true;
                        }

                        if (!TextUtils.isEmpty(packageRef) && className.startsWith(packageRef)) {
                            return true;
                        }

                        // The third rule tests methodName followed by fileName against c followed
                        // by m, not className. With m empty it is a plain prefix test: c "load"
                        // matches methodName "loadAd" in any file.
                        String pos = methodName + fileName;
                        if (!TextUtils.isEmpty(classRef) && pos.startsWith(classRef + methodRef)) {
                            return true;
                        }
                    }
                } catch (Throwable ignored) {
                }
            }

        } catch (Throwable ignored) {
        }
        return false;
    }

    private static boolean isIssueSampled(JSONObject config) {
        return rollSample(getIssueRate(config));
    }

    private static boolean isProcessSampled(JSONObject config) {
        return rollSample(getProcessRate(config));
    }

    /**
     * 按万分比做一次随机抽样判定，供进程级和异常级复用。
     *
     * @param rate 采样率（万分之一），<=0 永不命中，>=10000 永远命中
     * @return true 视为命中取样
     */
    private static boolean rollSample(int rate) {
        if (rate <= 0) {
            return false;
        }
        try {
            int ten_thousand = Math.min(rate, 10000);
            if (ten_thousand >= 10000) {
                return true;
            }
            // Draws an integer from 1 to 10000 inclusive, so a hit has probability rate / 10000.
            // For rate 2500, draws 1 to 2500 hit, which is 25%.
            int random = (int) (Math.random() * 10000.0) + 1;
            if (ten_thousand >= random) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    private static int getIssueRate(JSONObject config) {
        JSONObject rateList = getRateList(config);
        // Without rate_list both rates default to 10000, so every process and issue is sampled.
        if (rateList == null) return 10000;
        return rateList.optInt("issue_rate", 10000);
    }

    private static int getProcessRate(JSONObject config) {
        JSONObject rateList = getRateList(config);
        if (rateList == null) return 10000;
        return rateList.optInt("process_rate", 10000);
    }

    /**
     * interval_day defaults to 1 and is raised to at least 1, so zero or a negative value becomes
     * 1.
     */
    static int getIntervalDay(JSONObject config) {
        JSONObject rateList = getRateList(config);
        int days = rateList == null ? 1 : rateList.optInt("interval_day", 1);
        return Math.max(days, 1);
    }

    private static JSONObject getRateList(JSONObject config) {
        if (config == null) {
            return null;
        }
        // Null when config is null or rate_list is missing or not an object.
        return config.optJSONObject("rate_list");
    }
}
