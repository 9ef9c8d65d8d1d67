package com.bykv.vk.openvk.media.render;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

import com.bykv.vk.openvk.ez.ez.ez.listener.Callback;

public interface RenderView<T> extends Callback {

    /**
     * 返回 View
     */
    View getView();

    /**
     * 设置可见性
     *
     * @param visible 是否可见
     */
    void setVisible(boolean visible);

    /**
     * 绑定数据
     *
     * @param data 关联数据
     * @param weakActivity Context 的弱引用
     */
    void bind(T data, WeakReference<Context> weakActivity, boolean isOesTexture);

    /**
     * 开始渲染 View
     */
    void attach();

    /**
     * 设置 Drawable
     *
     * @param drawable 要设置的 Drawable
     */
    void setBackground(Drawable drawable);

    /**
     * 释放RenderView
     */
    void detach();
}
