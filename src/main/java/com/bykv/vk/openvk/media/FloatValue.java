/*
 * Mutable holder for a single float, zero until set.
 */
package com.bykv.vk.openvk.media;

public class FloatValue {

    private float value;

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
