/*
 * Composes one transfer row for a lazy-list index. The FetchMediaItem at that index gets a row
 * with its remote thumbnail beside a column holding its title and a status line. The typed invoke
 * fills in the change bits and runs the row only when composer.q returns true; otherwise it calls
 * composer.O(). The row and the nested column are built by the same sequence of calls. The status
 * depends only on state.completed and state.progress for the item's id.
 */
package com.selbelio.OVFEditor.ui.screens;

import android.content.Context;
import android.text.format.Formatter;

import androidx.compose.foundation.layout.j0;
import androidx.compose.foundation.layout.m0;
import androidx.compose.foundation.layout.o0;
import androidx.compose.foundation.layout.p0;
import androidx.compose.foundation.layout.r;
import androidx.compose.foundation.layout.r0;
import androidx.compose.foundation.layout.t;
import androidx.compose.foundation.layout.u;
import androidx.compose.foundation.lazy.b;
import androidx.compose.material3.e0;
import androidx.compose.runtime.g;
import androidx.compose.runtime.h;
import androidx.compose.runtime.l;
import androidx.compose.ui.f;
import androidx.compose.ui.layout.p;
import androidx.compose.ui.node.a;
import androidx.compose.ui.res.c;
import androidx.compose.ui.unit.e;

import com.alnonix.fetchengine.DownloadProgress;
import com.alnonix.fetchengine.FetchMediaItem;
import com.selbelio.OVFEditor.R;
import com.selbelio.OVFEditor.media.MediaWorkspace;
import com.selbelio.OVFEditor.save.SaveState;
import com.selbelio.OVFEditor.ui.components.MediaComponentsKt;

import java.util.List;
import java.util.Set;

import kotlin.d0;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.j;

public final class SaveScreenTransferItemContent implements Function4 {

    final List items;

    final MediaWorkspace model;

    /**
     * The state is a final field, so this instance always renders the SaveState it was built with;
     * a newer state needs a new instance.
     */
    final SaveState state;

    final Set thumbnailFailures;

    /**
     * Keeps the caller's list and set by reference, not as copies.
     */
    public SaveScreenTransferItemContent(List items, MediaWorkspace model, SaveState state, Set thumbnailFailures) {
        this.items = items;
        this.model = model;
        this.state = state;
        this.thumbnailFailures = thumbnailFailures;
    }

    @Override
    public Object invoke(Object scope, Object index, Object composer, Object changed) {
        // A non-Number index or changed value throws ClassCastException here.
        invoke((b) scope, ((Number) index).intValue(), (g) composer, ((Number) changed).intValue());
        return d0.a;
    }

    public final void invoke(b scope, int index, g composer, int changed) {
        h.e(composer, "CN(it)179@8971L22:LazyDsl.kt#428nma");
        int dirty;
        // Bits 2 or 4 are added from composer.X(scope), and 16 or 32 from composer.d(index), each
        // only when the caller left that pair empty. For example, changed = 0 with both results
        // true gives dirty = 4 | 32 = 36.
        if ((changed & 6) == 0) {
            dirty = changed | (composer.X(scope) ? 4 : 2);
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            dirty |= composer.d(index) ? 32 : 16;
        }
        // With changed = 0, dirty is one of 18, 20, 34 or 36, and none gives 146 after & 147, so
        // the first argument is true. It is false only when bits 2, 16 and 128 are set and bit 1
        // is clear.
        if (composer.q((dirty & 147) != 146, dirty & 1)) {
            if (h.c()) {
                h.i(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:179)");
            }
            // Throws ClassCastException for anything but a FetchMediaItem, and throws an index
            // error for an index outside the list.
            final FetchMediaItem item = (FetchMediaItem) this.items.get(index);
            composer.Y(557458692);
            h.e(composer, "CN(item)*138@8060L897:SaveScreen.kt#w9jk66");
            // Row: thumbnail next to a column with the title and the transfer status
            androidx.compose.ui.g rowModifier = j0.j(r0.e((androidx.compose.ui.g) androidx.compose.ui.g.a_3, 0.0f, 1, null), 0.0f, e.f(8), 1, null);
            androidx.compose.foundation.layout.g.a arrangement = (androidx.compose.foundation.layout.g.a) androidx.compose.foundation.layout.g.a.k(e.f(12));
            h.g(composer, 844473419, "CC(Row)N(modifier,horizontalArrangement,verticalAlignment,content)99@5132L58,100@5195L131:Row.kt#2w3rfo");
            p rowMeasurePolicy = m0.a(arrangement, androidx.compose.ui.b.a_3.i(), composer, 6);
            h.g(composer, -1159599143, "CC(Layout)N(content,modifier,measurePolicy)81@3362L27,84@3528L415:Layout.kt#80mrfh");
            // Long.hashCode folds the 64-bit value into an int as (int)(v ^ (v >>> 32)); for
            // example, 0x100000002 becomes 3.
            int hash = Long.hashCode(androidx.compose.runtime.e.a(composer, 0));
            l localMap = composer.s();
            androidx.compose.ui.g materialized = f.c(composer, rowModifier);
            Function0<a> factory = a.j_2.b();
            h.g(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)410@16216L9:Composables.kt#9igjgp");
            if (!(composer.k() instanceof androidx.compose.runtime.a)) {
                androidx.compose.runtime.e.b();
            }
            composer.K();
            if (composer.g()) {
                composer.M(factory);
            } else {
                composer.u();
            }
            // j0.c receives rowMeasurePolicy, localMap, hash and materialized in that order, with
            // a j0.b call between hash and materialized. The column below repeats the same order.
            g updater = androidx.compose.runtime.j0.a(composer);
            androidx.compose.runtime.j0.c(updater, rowMeasurePolicy, a.j_2.d());
            androidx.compose.runtime.j0.c(updater, localMap, a.j_2.f());
            androidx.compose.runtime.j0.c(updater, hash, a.j_2.c());
            androidx.compose.runtime.j0.b(updater, a.j_2.a());
            androidx.compose.runtime.j0.c(updater, materialized, a.j_2.e());
            h.g(composer, 1456264949, "C101@5240L9:Row.kt#2w3rfo");
            o0 rowScope = (o0) p0.a;
            h.g(composer, 238444670, "C139@8192L87,141@8373L558:SaveScreen.kt#w9jk66");
            // Uses the same generation and failure set as the selection list, so RemoteThumbnail
            // forms the same key for this item as before the transfer, while the thumbnail session
            // is unchanged.
            SaveScreenKt.RemoteThumbnail(this.model, item, this.state.getGeneration(), this.thumbnailFailures, r0.j((androidx.compose.ui.g) androidx.compose.ui.g.a_3, e.f(48)), composer, MediaWorkspace.$stable | 24576);
            // Looked up once by id before the column is built; null when the state has no progress
            // entry for this item.
            DownloadProgress progress = (DownloadProgress) this.state.getProgress().get(item.getId());
            h.g(composer, 1341605231, "CC(Column)N(modifier,verticalArrangement,horizontalAlignment,content)87@4450L61,88@4516L134:Column.kt#2w3rfo");
            androidx.compose.ui.g columnModifier = (androidx.compose.ui.g) androidx.compose.ui.g.a_3;
            p columnMeasurePolicy = r.a(androidx.compose.foundation.layout.g.a.f(), androidx.compose.ui.b.a_3.h(), composer, 0);
            h.g(composer, -1159599143, "CC(Layout)N(content,modifier,measurePolicy)81@3362L27,84@3528L415:Layout.kt#80mrfh");
            int columnHash = Long.hashCode(androidx.compose.runtime.e.a(composer, 0));
            l columnLocalMap = composer.s();
            androidx.compose.ui.g columnMaterialized = f.c(composer, columnModifier);
            Function0<a> columnFactory = a.j_2.b();
            h.g(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)410@16216L9:Composables.kt#9igjgp");
            if (!(composer.k() instanceof androidx.compose.runtime.a)) {
                androidx.compose.runtime.e.b();
            }
            composer.K();
            if (composer.g()) {
                composer.M(columnFactory);
            } else {
                composer.u();
            }
            g columnUpdater = androidx.compose.runtime.j0.a(composer);
            androidx.compose.runtime.j0.c(columnUpdater, columnMeasurePolicy, a.j_2.d());
            androidx.compose.runtime.j0.c(columnUpdater, columnLocalMap, a.j_2.f());
            androidx.compose.runtime.j0.c(columnUpdater, columnHash, a.j_2.c());
            androidx.compose.runtime.j0.b(columnUpdater, a.j_2.a());
            androidx.compose.runtime.j0.c(columnUpdater, columnMaterialized, a.j_2.e());
            h.g(composer, 2093002350, "C89@4564L9:Column.kt#2w3rfo");
            t columnScope = (t) u.a;
            h.g(composer, 1023199112, "C141@8382L55,142@8470L459:SaveScreen.kt#w9jk66");
            String title = item.getTitle();
            // A null title falls back to mediaTitle built from kind and position. Each branch
            // makes its own composer.Y call, and both reach the single composer.S() below.
            if (title == null) {
                composer.Y(171553851);
                h.e(composer, "141@8401L35");
                title = MediaComponentsKt.mediaTitle(item.getKind(), item.getPosition(), composer, 0);
            } else {
                composer.Y(171553417);
            }
            composer.S();
            e0.b(title, null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142);
            String status;
            // The status is received when the id is in completed or when j.b returns true for the
            // fraction (null without progress) against 1.0. Otherwise it is downloading, with the
            // received size, when progress exists, and waiting when it does not, whatever the
            // stage.
            if (!this.state.getCompleted().contains(item.getId())
                    && !j.b(progress != null ? progress.getFraction() : null, 1.0)) {
                if (progress != null) {
                    composer.Y(171562628);
                    h.e(composer, "144@8780L7,144@8672L140");
                    int downloadingRes = R.string.transfer_downloading;
                    Object[] args = new Object[1];
                    androidx.compose.runtime.j<Context> localContext = (androidx.compose.runtime.j) androidx.compose.ui.platform.a.b();
                    h.g(composer, 2023513938, "CC(<get-current>):CompositionLocal.kt#9igjgp");
                    Object context = composer.o(localContext);
                    h.f(composer);
                    // The size from Formatter.formatShortFileSize, using the current context, is
                    // the only format argument of transfer_downloading.
                    args[0] = Formatter.formatShortFileSize((Context) context, progress.getBytesReceived());
                    status = c.c(downloadingRes, args, composer, 0);
                    composer.S();
                } else {
                    composer.Y(171568445);
                    h.e(composer, "145@8857L37");
                    status = c.b(R.string.save_waiting, composer, 0);
                    composer.S();
                }
            } else {
                composer.Y(171559426);
                h.e(composer, "143@8575L42");
                status = c.b(R.string.transfer_received, composer, 0);
                composer.S();
            }
            e0.b(status, null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142);
            // This run has one h.f for each of the ten h.g calls above outside the status
            // branches, and one composer.y for each of the two composer.K calls, in the reverse
            // order of those calls. It ends with composer.S() after the composer.Y made before the
            // row.
            h.f(composer);
            h.f(composer);
            composer.y();
            h.f(composer);
            h.f(composer);
            h.f(composer);
            h.f(composer);
            h.f(composer);
            composer.y();
            h.f(composer);
            h.f(composer);
            h.f(composer);
            composer.S();
            if (h.c()) {
                h.h();
            }
            return;
        }
        composer.O();
    }
}
