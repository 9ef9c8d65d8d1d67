/*
 * Declares an empty interface with no methods, usable only as a marker type.
 */
package com.bykv.vk.openvk.ez.ez.ez.listener;

public interface Callback {
}
