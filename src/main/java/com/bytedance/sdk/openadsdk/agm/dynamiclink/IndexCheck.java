/*
 * Reports whether an index is zero or greater.
 */
package com.bytedance.sdk.openadsdk.agm.dynamiclink;

final class IndexCheck {

    static boolean isNonNegative(int index) {
        return index >= 0;
    }
}
