/*
 * Composes one saved-file row of the receipt for a lazy-list index. The boxed invoke unboxes index
 * and change bits and delegates to the typed invoke. That method takes the LibraryFile at the
 * index and passes it, the captured workspace and a remembered export callback to
 * LibraryMemberCard. When composer.q returns false, only composer.O() runs.
 */
package com.selbelio.OVFEditor.ui.screens;

import androidx.compose.foundation.lazy.b;
import androidx.compose.runtime.g;
import androidx.compose.runtime.h;

import com.selbelio.OVFEditor.library.LibraryFile;
import com.selbelio.OVFEditor.media.MediaWorkspace;

import java.util.List;

import kotlin.d0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.j;

public final class SaveScreenReceiptFileItemContent implements Function4 {

    final List items;

    final MediaWorkspace model;

    public SaveScreenReceiptFileItemContent(List items, MediaWorkspace model) {
        this.items = items;
        this.model = model;
    }

    @Override
    public Object invoke(Object scope, Object index, Object composer, Object changed) {
        invoke((b) scope, ((Number) index).intValue(), (g) composer, ((Number) changed).intValue());
        return d0.a;
    }

    public final void invoke(b scope, int index, g composer, int changed) {
        h.e(composer, "CN(it)179@8971L22:LazyDsl.kt#428nma");
        int dirty;
        if ((changed & 6) == 0) {
            dirty = changed | (composer.X(scope) ? 4 : 2);
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            dirty |= composer.d(index) ? 32 : 16;
        }
        // composer.q gets false only when dirty & 147 equals 146, which needs bits 2, 16 and 128
        // set and bit 1 clear. Bits 2 and 16 come from composer.X and composer.d returning false;
        // bit 128 comes only from the caller.
        if (composer.q((dirty & 147) != 146, dirty & 1)) {
            if (h.c()) {
                h.i(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:179)");
            }
            // Throws ClassCastException if the list holds anything but a LibraryFile at this
            // index.
            final LibraryFile file = (LibraryFile) this.items.get(index);
            composer.Y(-77411966);
            h.e(composer, "CN(file)*214@15181L45,214@15129L98:SaveScreen.kt#w9jk66");
            final MediaWorkspace workspace = this.model;
            j.e(workspace);
            h.g(composer, 1382977772, "CC(remember):SaveScreen.kt#9igjgp");
            boolean modelChanged = composer.G(workspace);
            Object remembered = composer.E();
            // Remembered export callback, recreated when the workspace changes
            if (modelChanged || remembered == g.a_3.a()) {
                // The callback forwards the chosen file to exportFileWithPermissionRequest on the
                // workspace captured when it was built.
                remembered = (Function1<LibraryFile, d0>) it -> {
                    workspace.exportFileWithPermissionRequest(it);
                    return d0.a;
                };
                composer.w(remembered);
            }
            Function1 onExport = (Function1) remembered;
            h.f(composer);
            LibraryScreenKt.LibraryMemberCard(workspace, file, false, true, onExport, composer, MediaWorkspace.$stable | 3072 | (LibraryFile.$stable << 3), 4);
            composer.S();
            if (h.c()) {
                h.h();
            }
            return;
        }
        composer.O();
    }
}
