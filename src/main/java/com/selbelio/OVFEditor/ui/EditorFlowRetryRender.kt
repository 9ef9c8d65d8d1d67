package com.selbelio.OVFEditor.ui

import com.selbelio.OVFEditor.editor.EditorController

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [EditorController.retryRender]. */
internal class EditorFlowRetryRender(
    controller: Any?
) : FunctionReferenceImpl(0, controller, EditorController::class.java, "retryRender", "retryRender()V", 0), Function0<Any?> { override fun invoke(): Any? = (receiver as EditorController).retryRender() }
