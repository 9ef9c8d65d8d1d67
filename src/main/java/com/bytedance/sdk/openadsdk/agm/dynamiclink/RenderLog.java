/*
 * Formats render lifecycle lines for a framework with a status of start, success, failed or
 * cancelled, passing a detail along with each. logFailed passes a failure reason in the slot where
 * the other methods pass a material id.
 */
package com.bytedance.sdk.openadsdk.agm.dynamiclink;

public final class RenderLog {

    public static void logStart(String framework, String materialId) {
        log(framework, "start", materialId);
    }

    public static void logSuccess(String framework, String materialId) {
        log(framework, "success", materialId);
    }

    public static void logFailed(String framework, String reason) {
        log(framework, "failed", reason);
    }

    public static void logCancelled(String framework, String materialId) {
        log(framework, "cancelled", materialId);
    }

    /**
     * The header reads "==================== <framework> render <status>", and a null framework
     * appends "null". The detail is looked at only when it is non-empty.
     */
    private static void log(String framework, String status, String detail) {
        StringBuilder builder = new StringBuilder();
        builder.append("==================== ").append(framework).append(" render ").append(status);
        if (detail != null && detail.length() > 0) {
            detail.replace('\n', ' ').replace('\r', ' ');
        }
    }
}
