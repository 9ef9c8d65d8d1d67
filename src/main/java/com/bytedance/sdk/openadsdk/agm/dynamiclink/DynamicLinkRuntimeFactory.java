/*
 * Builds a DynamicLinkRuntime from a RuntimeRequest. create fills in default stats and a default
 * target store when they are missing, then resolves the link document, either binding a supplied
 * one or parsing the Material's DSL. It records the parse timing and a parse report, then runs a
 * preflight check. On a preflight failure it reports the error and returns null; otherwise it
 * reuses or creates a RenderSession, sets framework readiness on it and wraps everything in the
 * runtime. A missing input, missing DSL or failed parse becomes a document carrying a FATAL
 * diagnostic, which preflight then sees.
 */
package com.bytedance.sdk.openadsdk.agm.dynamiclink;

import android.os.SystemClock;

import com.bytedance.sdk.openadsdk.core.model.Material;
import com.bytedance.sdk.openadsdk.render.context.RenderContext;
import com.bytedance.sdk.openadsdk.render.dsl.DslExtractor;
import com.bytedance.sdk.openadsdk.render.dsl.MaterialCollector;
import com.bytedance.sdk.openadsdk.render.model.DslParser;
import com.bytedance.sdk.openadsdk.render.model.LinkDocument;
import com.bytedance.sdk.openadsdk.render.support.Diagnostic;
import com.bytedance.sdk.openadsdk.render.support.DocumentBinder;
import com.bytedance.sdk.openadsdk.render.support.Severity;
import com.bytedance.sdk.openadsdk.render.support.TargetStore;
import com.bytedance.sdk.openadsdk.report.ExceptionReporter;

import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public final class DynamicLinkRuntimeFactory {

    /**
     * Returns null both for a null request and for a document that fails preflight. The start time
     * is stamped before resolution, so it overwrites any start time already on a supplied stats
     * object.
     */
    public DynamicLinkRuntime create(RuntimeRequest request) {
        if (request == null) {
            return null;
        }
        RuntimeEnvironment context = request.getEnvironment();
        LinkDocument resolved = request.getDocument();
        Material material = request.getMaterial();
        RenderContext renderContext = request.getRenderContext();
        PerformanceStats performanceStats = request.getPerformanceStats();
        if (performanceStats == null) {
            performanceStats = new PerformanceStats();
        }
        performanceStats.setStartTime(System.currentTimeMillis());
        if (material != null) {
            System.identityHashCode(material);
        }
        MaterialCollector.prepare(material);
        LinkDocument activeMaterial = resolveWithTiming(resolved, material, renderContext, performanceStats);
        RenderSession renderSession = request.getRenderSession();
        TargetStore targetStore = request.getTargetStore();
        // When no session is supplied, this same store goes to both the new session and the
        // runtime.
        if (targetStore == null) {
            targetStore = new TargetStore(context);
        }
        LinkDocument runtimeMaterial = activeMaterial;
        PreflightChecker preflightChecker = new PreflightChecker();
        if (!preflightChecker.check(request.getMaterialKey(), runtimeMaterial)) {
            request.getMaterialKey();
            Objects.toString(runtimeMaterial == null ? null : runtimeMaterial.getStatus());
            // FailureReporter is called only when the document has a fatal error, and it receives
            // an empty id for a null material. ErrorReporter is notified on every preflight
            // failure.
            if (runtimeMaterial != null && runtimeMaterial.hasFatalError()) {
                FailureReporter.report(material, material == null ? "" : material.getId(), performanceStats, "fatal_preflight");
            }
            new ErrorReporter(context).report(ErrorType.FATAL_PREFLIGHT, runtimeMaterial);
            return null;
        }
        LinkDocument finalMaterial = runtimeMaterial;
        // A supplied session keeps its own document and store but is switched over to this call's
        // stats.
        if (renderSession == null) {
            renderSession = new RenderSession(finalMaterial, targetStore, context, renderContext, request.getListener(), performanceStats);
        } else {
            renderSession.setPerformanceStats(performanceStats);
        }
        renderSession.setFrameworkReady(request.isFrameworkReady());
        ErrorReporter errorReporter = new ErrorReporter(context);
        return new DynamicLinkRuntime(context, finalMaterial, renderSession, errorReporter, targetStore, performanceStats);
    }

    /**
     * Only resolution and binding are timed, using the monotonic elapsedRealtimeNanos. A negative
     * difference is clamped to zero.
     */
    private LinkDocument resolveWithTiming(LinkDocument resolved, Material material, RenderContext renderContext, PerformanceStats performanceStats) {
        long resolveStartNanos = SystemClock.elapsedRealtimeNanos();
        LinkDocument activeMaterial = resolveMaterial(resolved, material, renderContext);
        if (performanceStats != null) {
            long durationNanos = SystemClock.elapsedRealtimeNanos() - resolveStartNanos;
            if (durationNanos < 0L) {
                durationNanos = 0L;
            }
            // Rounded up to whole milliseconds; a zero duration stays zero
            long durationMs = durationNanos;
            if (durationNanos != 0L) {
                // This is ceiling division: 1 ns gives (1 + 999999) / 1000000 = 1 ms, 1000000 ns
                // gives 1 ms, and 1000001 ns gives 2 ms. If adding 999999 overflows to a negative
                // sum, the next check forces the result to 1 ms.
                durationMs = (durationNanos + 999999L) / 1000000L;
                if (durationMs <= 0L) {
                    durationMs = 1L;
                }
            }
            performanceStats.setParseReport(buildReport(activeMaterial, material, durationMs));
        }
        return activeMaterial;
    }

    /**
     * A supplied document is bound to the material and returned as is. Otherwise the DSL is
     * extracted and parsed. A missing material, missing DSL or failed parse each yield a fresh
     * document whose FATAL diagnostic is coded "missing_material", "missing_dynamic_link_dsl" or
     * "dsl_parse_failure".
     */
    private LinkDocument resolveMaterial(LinkDocument resolved, Material material, RenderContext renderContext) {
        if (resolved != null) {
            LinkDocument activeMaterial = resolved;
            activeMaterial.setMaterial(material);
            new DocumentBinder().bind(activeMaterial, material, renderContext);
            return activeMaterial;
        }
        LinkDocument missingMaterial = new LinkDocument();
        missingMaterial.setMaterial(material);
        if (material == null) {
            missingMaterial.addDiagnostic(new Diagnostic(Severity.FATAL, "missing_material", "Dynamic Link Runtime requires Material input.", null, null));
            return missingMaterial;
        }
        DslExtractor mapper = new DslExtractor();
        JSONObject dynamicLinkDsl = mapper.extract(material);
        if (dynamicLinkDsl == null) {
            missingMaterial.addDiagnostic(new Diagnostic(Severity.FATAL, "missing_dynamic_link_dsl", "Dynamic Link DSL is missing from Material.", null, null));
            return missingMaterial;
        }
        // Any Throwable from parsing or binding is reported and then falls through to the
        // parse-failure document, which carries the raw DSL in its diagnostic.
        try {
            LinkDocument dslMaterial = new DslParser().parse(dynamicLinkDsl, material);
            dslMaterial.setMaterial(material);
            new DocumentBinder().bind(dslMaterial, material, renderContext);
            return dslMaterial;
        } catch (Throwable t) {
            ExceptionReporter.report(t, "WOEg2wGlfcKES9leiV+zLFCgIoUGsmjDk07cE4gIrilW5y6ZCrJiiZJf2UmFHKU=", "f/cjlA61auuJRNxvmR+0IVbrC5QAqGbVmQ==", "X+EImxCpe8KmRthKoR6kLVc=", 112, "0b5b30ec54ca620f9d9a9e81f5cbdf07");
        }
        LinkDocument fatalMaterial = new LinkDocument();
        fatalMaterial.setMaterial(material);
        fatalMaterial.addDiagnostic(new Diagnostic(Severity.FATAL, "dsl_parse_failure", "Dynamic Link DSL parse failed.", null, dynamicLinkDsl));
        return fatalMaterial;
    }

    /**
     * The component count is 0 for a null document, and the page count comes from the ad material
     * rather than from the document.
     */
    private PerformanceStats.ParseReport buildReport(LinkDocument material, Material adMaterial, long parseCostMs) {
        return new PerformanceStats.ParseReport(resolveDsl(material, adMaterial), StatusMapper.map(material == null ? null : material.getStatus()), parseCostMs, material == null ? 0 : material.getComponents().size(), countPages(adMaterial));
    }

    /**
     * Prefers the DSL extracted from the material and falls back to the document's own DSL. It
     * yields an empty object instead of null.
     */
    private JSONObject resolveDsl(LinkDocument material, Material adMaterial) {
        DslExtractor mapper = new DslExtractor();
        JSONObject dsl = mapper.extract(adMaterial);
        if (dsl == null && material != null) {
            dsl = material.getDsl();
        }
        return dsl == null ? new JSONObject() : dsl;
    }

    /**
     * Returns the size of the list MaterialCollector gathers from the material. A null material or
     * a null list gives 0.
     */
    private int countPages(Material adMaterial) {
        if (adMaterial == null) {
            return 0;
        }
        MaterialCollector scanner = new MaterialCollector();
        List<Material> pages = scanner.collect(adMaterial);
        if (pages == null) {
            return 0;
        }
        return pages.size();
    }
}
