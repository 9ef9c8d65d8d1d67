/*
 * Shortens a printed stack trace to a line budget while keeping the lines most tied to the
 * monitored packages. A caller passes a trace string, often from getFullStack, to limitStackLines
 * or shortenStack. When the trace is longer than the budget, selectRelevantFrames scores the
 * header, each "Caused by:" line and each frame whose owning class starts with a package prefix.
 * It then fills the budget first with neighbours of those lines and then with the nearest
 * remaining lines, always in original line order. The prefix list comes from TryCatchMonitor's
 * config and is cached in cachedPrefixes once a non-empty list is found.
 */
package com.bytedance.sdk.openadsdk.crashmonitor;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StackTraceUtils {
    /**
     * Stays null until the config yields a non-empty prefix list. The default list is never stored
     * here, so the config is read again on every call until then.
     */
    private static volatile String[] cachedPrefixes = null;

    // 默认识别为当前 SDK 栈的包名前缀，来源配置未下发或解析失败时作为兜底使用。
    private static final String[] DEFAULT_PREFIXES = {
            "com.bytedance.sdk.component",
            "com.bytedance.sdk.mediation",
            "com.bytedance.sdk.openadsdk",
            "com.bytedance.overseas.sdk",
            "com.bykv.vk",
            "com.pgl.ssdk",
            "com.iab.omid.library.bytedance2",
            "com.bytedance.adsdk",
    };

    /**
     * Returns the trimmed trace when it has at most maxLines lines, otherwise a subset of its
     * lines joined by '\n'. A non-positive maxLines means 20. When no frame belongs to a prefix
     * package, selectRelevantFrames gives "" (or null on failure), and the first maxLines lines
     * are used instead. Any failure yields a fixed error text rather than an exception.
     */
    public static String shortenStack(String stack, int maxLines) {
        try {
            if (TextUtils.isEmpty(stack)) {
                return "fullStack is empty";
            }

            // Splits on both LF and CRLF, so a shortened result rejoined with '\n' carries no
            // '\r'.
            String[] stackLineList = stack.split("\\r?\\n");
            if (maxLines <= 0) {
                maxLines = 20;
            }

            if (stackLineList.length <= maxLines) {
                return stack.trim();
            } else {
                String relevantStack = selectRelevantFrames(stackLineList, maxLines);
                if (!TextUtils.isEmpty(relevantStack)) {
                    return relevantStack;
                }
                return joinFirstFrames(stackLineList, maxLines);
            }
        } catch (Throwable throwable) {
            return "extractStackTrace error";
        }
    }

    /**
     * Same as shortenStack apart from its own text for empty input; TryCatchMonitor calls it with
     * the configured stack_lines.
     */
    public static String limitStackLines(String fullStack, int maxLines) {
        try {
            if (TextUtils.isEmpty(fullStack)) {
                return "full stack empty";
            }
            return shortenStack(fullStack, maxLines);
        } catch (Throwable ignored) {
            return "getStackTrace error";
        }
    }

    /**
     * Returns "" for null, and falls back to toString when Log.getStackTraceString yields an empty
     * string.
     */
    public static String getFullStack(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        try {
            String fullStack = Log.getStackTraceString(throwable);
            if (!TextUtils.isEmpty(fullStack)) {
                return fullStack;
            }
            return throwable.toString();
        } catch (Throwable ignored) {
            return "get full stack error";
        }
    }

    /**
     * Returns "" when no line is a frame of a prefix package, which tells the caller to fall back,
     * and null on failure. Example: 30 lines, maxLines 5, one package frame at index 10. The
     * candidates are [0, 10] and the in-scope lines are 9 to 12. markKeptFrames keeps 0 and 10,
     * then the in-scope pass adds 9, 11 and 12, giving five lines.
     */
    private static String selectRelevantFrames(String[] lines, int maxLines) {
        try {
            if (lines == null || lines.length == 0 || maxLines <= 0) {
                return "";
            }

            String[] prefixes = getPackagePrefixes();
            // inScope holds context lines to add after the scored ones; markRange never marks
            // index 0.
            boolean[] inScope = new boolean[lines.length];
            List<Integer> scoredFrameIndexes = new ArrayList<>();
            boolean found = false;

            // The header line, holding the exception type and message, is always the first
            // candidate.
            scoredFrameIndexes.add(0);
            for (int i = 1; i < lines.length; i++) {
                String line = lines[i];
                if (isCausedBy(line)) {
                    scoredFrameIndexes.add(i);
                    // Only the line right after a "Caused by:" line counts as its context.
                    markRange(inScope, i + 1, i + 1);
                }
                if (isFrameInPackages(line, prefixes)) {
                    scoredFrameIndexes.add(i);
                    // Context for a package frame is one line before it and two after.
                    markRange(inScope, i - 1, i + 2);
                    found = true;
                }
            }

            // Without a package frame the pick would be only headers, so the caller is told to
            // fall back.
            if (!found) {
                return "";
            }

            boolean[] keep = new boolean[lines.length];
            int selected = markKeptFrames(scoredFrameIndexes, keep, maxLines);
            // When the candidates alone fill the budget, no context is added.
            if (selected >= maxLines) {
                return joinMarkedFrames(lines, keep);
            }

            // Context is added top to bottom, so earlier lines win when the budget runs out.
            for (int i = 1; i < lines.length && selected < maxLines; i++) {
                if (inScope[i] && !keep[i]) {
                    keep[i] = true;
                    selected++;
                }
            }
            // Any budget still left goes to the unmarked lines nearest a kept one.
            markNearestFrames(keep, selected, maxLines);
            return joinMarkedFrames(lines, keep);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static int markKeptFrames(List<Integer> candidates, boolean[] keep, int maxLines) {
        try {
            if (candidates == null || candidates.isEmpty() || keep == null || maxLines <= 0) {
                return 0;
            }

            boolean[] used = new boolean[keep.length];
            List<Integer> uniqueFrames = new ArrayList<>();
            for (int index : candidates) {
                if (index < 0 || index >= keep.length || used[index]) {
                    continue;
                }
                used[index] = true;
                uniqueFrames.add(index);
            }
            if (uniqueFrames.isEmpty()) {
                return 0;
            }

            int selected = 0;
            // keep arrives fresh, so this counts the header as the first pick; the loops below
            // skip it when it also appears in uniqueFrames.
            if (!keep[0]) {
                keep[0] = true;
                selected = 1;
            }

            if (uniqueFrames.size() <= maxLines) {
                for (int index : uniqueFrames) {
                    if (!keep[index]) {
                        keep[index] = true;
                        selected++;
                    }
                }
                return selected;
            }

            // Starting at 1 skips uniqueFrames[0], the header. With maxLines 1, start equals the
            // size and only the header stays.
            int start = Math.max(1, uniqueFrames.size() - (maxLines - 1));
            for (int i = start; i < uniqueFrames.size(); i++) {
                int index = uniqueFrames.get(i);
                if (!keep[index]) {
                    keep[index] = true;
                    selected++;
                }
            }
            return selected;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Marks mask[start..end] inclusive, clamped to indexes 1 through length - 1. The header is
     * never marked, neighbours past either end are ignored, and start greater than end marks
     * nothing.
     */
    private static void markRange(boolean[] mask, int start, int end) {
        try {
            if (mask == null || mask.length == 0) {
                return;
            }
            int from = Math.max(1, start);
            int to = Math.min(mask.length - 1, end);
            for (int i = from; i <= to; i++) {
                mask[i] = true;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Adds one line per pass until maxLines are kept or every line is kept. Each pass rescans the
     * mask, so a new pick can sit next to an earlier pick.
     */
    private static void markNearestFrames(boolean[] keep, int selected, int maxLines) {
        try {
            if (keep == null || keep.length == 0 || selected >= maxLines) {
                return;
            }

            while (selected < maxLines) {
                int bestIndex = findClosestFrame(keep);
                if (bestIndex < 0) {
                    return;
                }
                keep[bestIndex] = true;
                selected++;
            }
        } catch (Throwable ignored) {
        }
    }

    private static int findClosestFrame(boolean[] keep) {
        try {
            int bestIndex = -1;
            int bestDistance = Integer.MAX_VALUE;
            for (int i = 0; i < keep.length; i++) {
                if (keep[i]) {
                    continue;
                }
                int distance = distanceToMarked(keep, i);
                if (distance < bestDistance || (distance == bestDistance && i > bestIndex)) {
                    bestIndex = i;
                    bestDistance = distance;
                }
            }
            return bestIndex;
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Distance to the nearest marked index by a linear scan; Integer.MAX_VALUE when none is
     * marked.
     */
    private static int distanceToMarked(boolean[] keep, int index) {
        try {
            int distance = Integer.MAX_VALUE;
            for (int i = 0; i < keep.length; i++) {
                if (keep[i]) {
                    distance = Math.min(distance, Math.abs(i - index));
                }
            }
            return distance;
        } catch (Throwable ignored) {
            return Integer.MAX_VALUE;
        }
    }

    private static boolean isCausedBy(String frame) {
        // Matched at the very start of the line without trimming, unlike the frame lines handled
        // by normalizeFrame.
        return !TextUtils.isEmpty(frame) && frame.startsWith("Caused by:");
    }

    /**
     * Example: "\tat a.b.C.run(C.java:12)" gives the owner "a.b.C", which matches prefix "a.b". A
     * plain startsWith is used, so "a.b" also matches class "a.bc.D".
     */
    private static boolean isFrameInPackages(String frame, String[] prefixes) {
        try {
            if (TextUtils.isEmpty(frame) || prefixes == null || prefixes.length == 0) {
                return false;
            }
            String fullClsName = frameOwnerClass(frame);
            return startsWithAny(fullClsName, prefixes);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * 取得参与包名归属判定的前缀列表。
     * 优先使用 try_catch_monitor_config 的 pkg_prefix_list，
     * 未配置或读取失败时兜底使用 DEFAULT_PREFIXES。
     *
     * @return 非空的前缀数组
     */
    private static String[] getPackagePrefixes() {
        try {
            // Reads the volatile field once so the check and the return use the same array.
            String[] cached = cachedPrefixes;
            if (cached != null) {
                return cached;
            }
            JSONObject config = TryCatchMonitor.getConfig();
            if (config == null) {
                return DEFAULT_PREFIXES;
            }
            JSONArray arr = config.optJSONArray("pkg_prefix_list");
            if (arr == null || arr.length() <= 0) {
                return DEFAULT_PREFIXES;
            }
            List<String> list = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                String prefix = arr.optString(i, "");
                if (!TextUtils.isEmpty(prefix)) {
                    list.add(prefix);
                }
            }
            if (list.isEmpty()) {
                return DEFAULT_PREFIXES;
            }
            String[] result = list.toArray(new String[0]);
            // Only a non-empty parsed list is cached; once it is set, later config changes are no
            // longer read.
            cachedPrefixes = result;
            return result;
        } catch (Throwable ignored) {
            return DEFAULT_PREFIXES;
        }
    }

    /**
     * Joins the kept lines in their original order with '\n'; keep must be at least as long as
     * lines.
     */
    private static String joinMarkedFrames(String[] lines, boolean[] keep) {
        try {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < lines.length; i++) {
                if (keep[i]) {
                    if (builder.length() > 0) {
                        builder.append('\n');
                    }
                    builder.append(lines[i]);
                }
            }
            return builder.toString();
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Fallback for traces with no package frame: the first min(maxLines, length) lines.
     */
    private static String joinFirstFrames(String[] lines, int maxLines) {
        try {
            StringBuilder builder = new StringBuilder();
            int limit = Math.min(maxLines, lines.length);
            for (int i = 0; i < limit; i++) {
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                builder.append(lines[i]);
            }
            return builder.toString();
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Turns a frame line into "class.method(File)" without the line number, or "" for any line
     * that does not start with "at " after trimming. Example: "  at a.b.C.run(C.java:42)" gives
     * "a.b.C.run(C.java)". "(Native Method)" has no colon and stays whole, and a body without
     * usable parentheses is returned unchanged.
     */
    private static String normalizeFrame(String frame) {
        if (TextUtils.isEmpty(frame)) {
            return "";
        }
        try {
            String trimmed = frame.trim();
            if (!trimmed.startsWith("at ")) {
                return "";
            }

            String body = trimmed.substring(3);
            int leftParen = body.indexOf('(');
            int rightParen = body.lastIndexOf(')');
            if (leftParen <= 0 || rightParen <= leftParen) {
                return body;
            }

            String methodPart = body.substring(0, leftParen);
            String sourcePart = body.substring(leftParen + 1, rightParen);
            int colonIndex = sourcePart.indexOf(':');
            String fileLine = colonIndex >= 0 ? sourcePart.substring(0, colonIndex) : sourcePart;
            return methodPart + "(" + fileLine + ")";
        } catch (Throwable ignored) {
            return "";
        }
    }

    private static String frameOwnerClass(String frame) {
        String fileMethodClass = normalizeFrame(frame);
        return extractClassName(fileMethodClass);
    }

    /**
     * Drops the parenthesised part, then everything from the last dot: "a.b.C.run(C.java)" gives
     * "a.b.C". Returns "" when there is no dot or the dot comes first.
     */
    private static String extractClassName(String frame) {
        if (TextUtils.isEmpty(frame)) {
            return "";
        }
        try {
            String methodPart = frame;
            int leftParen = methodPart.indexOf('(');
            if (leftParen > 0) {
                methodPart = methodPart.substring(0, leftParen);
            }
            int lastDot = methodPart.lastIndexOf('.');
            if (lastDot <= 0) {
                return "";
            }
            return methodPart.substring(0, lastDot);
        } catch (Throwable ignored) {
            return "";
        }
    }

    private static boolean startsWithAny(String value, String[] prefixes) {
        if (TextUtils.isEmpty(value) || prefixes == null || prefixes.length == 0) {
            return false;
        }
        try {
            for (String prefix : prefixes) {
                // Empty prefixes are skipped, since startsWith("") would match every class.
                if (!TextUtils.isEmpty(prefix) && value.startsWith(prefix)) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }
}
