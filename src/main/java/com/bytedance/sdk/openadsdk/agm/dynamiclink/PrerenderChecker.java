/*
 * Decides whether a Material should be prerendered. shouldRender returns false only for a
 * dynamic-link material whose entry page has type "playable" or "pure_playable" and a Boolean
 * "prerender" set to false. Every other case returns true, including non-dynamic-link material,
 * missing DSL and an empty page list.
 */
package com.bytedance.sdk.openadsdk.agm.dynamiclink;

import com.bytedance.sdk.openadsdk.core.model.Material;
import com.bytedance.sdk.openadsdk.core.model.MaterialChecker;
import com.bytedance.sdk.openadsdk.render.dsl.DslExtractor;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PrerenderChecker {

    public static boolean shouldRender(Material material) {
        if (material == null || !MaterialChecker.isDynamicLink(material)) {
            return true;
        }
        JSONObject dsl = new DslExtractor().extract(material);
        if (dsl == null) {
            return true;
        }
        // The DSL may be wrapped in a "dynamic_link_dsl" object; it is unwrapped when present.
        JSONObject dynamicLinkDsl = dsl.optJSONObject("dynamic_link_dsl");
        if (dynamicLinkDsl != null) {
            dsl = dynamicLinkDsl;
        }
        JSONArray pages = dsl.optJSONArray("pages");
        if (pages == null || pages.length() == 0) {
            return true;
        }
        // The entry id is read from "entryPageId" and then from "entryPage".
        String entryPageId = dsl.optString("entryPageId", dsl.optString("entryPage", null));
        JSONObject entryPage = findPage(pages, entryPageId);
        String type = entryPage == null ? null : entryPage.optString("type", null);
        type = normalizeType(type);
        if (!"playable".equals(type) && !"pure_playable".equals(type)) {
            return true;
        }
        // Only an explicit prerender=false on a playable entry page disables it
        Object prerender = entryPage.opt("prerender");
        // The string "false" is not a Boolean, so it leaves prerendering on.
        return !(prerender instanceof Boolean) || ((Boolean) prerender).booleanValue();
    }

    /**
     * A page matches on "pageId", or on "id" when "pageId" is absent. With no entry id or no
     * match, the first page is used, and that is null if the first element isn't an object.
     */
    private static JSONObject findPage(JSONArray pages, String entryPageId) {
        if (entryPageId != null) {
            int i = 0;
            while (i < pages.length()) {
                JSONObject page = pages.optJSONObject(i);
                if (page != null && entryPageId.equals(page.optString("pageId", page.optString("id", null)))) {
                    return page;
                }
                i++;
            }
        }
        return pages.optJSONObject(0);
    }

    /**
     * "video" becomes "ad"; every other type passes through unchanged.
     */
    private static String normalizeType(String resourceType) {
        if ("video".equals(resourceType)) {
            return "ad";
        }
        return resourceType;
    }
}
