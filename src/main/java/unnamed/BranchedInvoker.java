/*
 * Implements one no-argument Kotlin function whose invoke picks a body by the byte tag: tags 0 to
 * 22 have their own branches and any other byte runs the default, which builds a BigInteger. Each
 * branch casts the captured owner object to the type it needs. It then returns a value, or returns
 * Unit after a side effect, or in a few branches returns null when a condition fails. Any
 * throwable, checked ones included, leaves invoke unchanged through rethrow.
 */
package unnamed;

import android.app.Activity;
import android.app.RemoteAction;
import android.os.Bundle;
import android.os.Trace;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

// One lambda class shared by several call sites; $tag selects the body.
public final class BranchedInvoker implements Function0 {
    /**
     * Values 0 to 22 have dedicated branches; every other value, negatives included, runs the
     * default.
     */
    public final byte $tag;
    /**
     * Must be an instance of the type the selected branch casts to, or invoke throws
     * ClassCastException.
     */
    public final Object $ownerType;

    public BranchedInvoker(Object ownerType, byte tag) {
        this.$tag = tag;
        this.$ownerType = ownerType;
    }

    @Override
    public final Object invoke() {
        try {
            byte tag = this.$tag;
            // Both start as null; branches 4, 5 and 11 return result unchanged when their
            // condition fails, and branch 8 stores copy even when it stays null.
            MutableQuad copy = null;
            Object result = null;
            switch (tag) {
                case 0:
                    {
                        androidx.activity.f owner = (androidx.activity.f) $ownerType;
                        return new ActivityBinding(owner);
                    }
                case 1:
                    return ModifierNode.resolve((ModifierNode) $ownerType);
                case 2:
                    {
                        PositionedDispatcher dispatcher = (PositionedDispatcher) $ownerType;
                        // pending is cleared before dispatching; the finally keeps beginSection
                        // and endSection paired on this thread even when dispatch throws.
                        dispatcher.pending = null;
                        Trace.beginSection("OnPositionedDispatch");
                        try {
                            dispatcher.dispatch();
                        } finally {
                            Trace.endSection();
                        }
                        return kotlin.Unit.INSTANCE;
                    }
                case 3:
                    {
                        ClassLoader loader = ((WindowExtensionsLoader) $ownerType).loader;
                        Class<?> providerClass = loader.loadClass("androidx.window.extensions.WindowExtensionsProvider");
                        // A null parameter-types array is treated as empty, so this finds only a
                        // declared no-argument method, not an inherited one.
                        Method declaredMethod = providerClass.getDeclaredMethod("getWindowExtensions", null);
                        Class extensionsClass = loader.loadClass("androidx.window.extensions.WindowExtensions");
                        // True only when the return type is exactly the WindowExtensions class
                        // from the same loader and the method is public; a missing class or method
                        // throws through rethrow instead of giving false.
                        return declaredMethod.getReturnType().equals(extensionsClass)
                                && Modifier.isPublic(declaredMethod.getModifiers());
                    }
                case 4:
                    {
                        SaveableHolder holder = (SaveableHolder) $ownerType;
                        androidx.compose.runtime.saveable.e saver = holder.saver;
                        Object value = holder.value;
                        // With null, Checks.fail is called with a message and, if that call
                        // returns, the still-null result is returned.
                        if (value != null) {
                            result = saver.f(holder, value);
                        } else {
                            Checks.fail("Value should be initialized");
                        }
                        return result;
                    }
                case 5:
                    {
                        HostCallback callback = ((StateRegistryEntry) $ownerType).callback;
                        if (callback != null) {
                            Map map = kotlin.collections.v.Z();
                            kotlin.Pair[] pairs;
                            // An empty map gets a zero-length pair array directly; otherwise each
                            // entry becomes a pair keyed by its key cast to String, so a
                            // non-String key throws.
                            if (map.isEmpty()) {
                                pairs = new kotlin.Pair[0];
                            } else {
                                ArrayList list = new ArrayList<>(map.size());
                                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                                    list.add(kotlin.TuplesKt.to((String) entry.getKey(), entry.getValue()));
                                }
                                pairs = (kotlin.Pair[]) list.toArray(new kotlin.Pair[0]);
                            }
                            Bundle bundle = androidx.core.os.BundleKt.bundleOf(Arrays.copyOf(pairs, pairs.length));
                            callback.saveState(bundle);
                            // An empty bundle becomes null, so callers see null both when there is
                            // no callback and when nothing was saved.
                            if (!bundle.isEmpty()) {
                                result = bundle;
                            }
                        }
                        return result;
                    }
                case 6:
                    return androidx.lifecycle.p0.c((androidx.lifecycle.x0) $ownerType);
                case 7:
                    {
                        ObserverOwner owner = (ObserverOwner) $ownerType;
                        // The task is only posted; Unit is returned at once and the task runs
                        // later on the scheduler.
                        owner.scheduler().post(new OwnerTask(owner));
                        return kotlin.Unit.INSTANCE;
                    }
                case 8:
                    {
                        QuadNode node = (QuadNode) $ownerType;
                        // node.source keeps the local's value as is, while node.copy gets a
                        // separate MutableQuad built from its four components, or null when the
                        // local is null, which clears any earlier copy.
                        Quad quad = (Quad) NodeLocals.currentValueOf(node, QuadLocals.LOCAL);
                        node.source = quad;
                        if (quad != null) {
                            copy = new MutableQuad(quad.first, quad.second, quad.third, quad.fourth);
                            result = copy;
                        }
                        node.copy = copy;
                        return kotlin.Unit.INSTANCE;
                    }
                case 9:
                    return $ownerType;
                case 10:
                    {
                        FlagNode node = (FlagNode) $ownerType;
                        return StateFactory.create(node, node.flag);
                    }
                case 11:
                    {
                        OffsetNode node = (OffsetNode) $ownerType;
                        androidx.compose.runtime.i0 offsetState = node.offsetState;
                        // The offset is mapped only when its a field differs from the constant and
                        // d.d reports false for it; otherwise the null held in result is returned.
                        return ((androidx.compose.ui.geometry.d) offsetState.getValue()).a != 9205357640488583168L
                                && !androidx.compose.ui.geometry.d.d(((androidx.compose.ui.geometry.d) offsetState.getValue()).a)
                                ? node.mapper.map(((androidx.compose.ui.geometry.d) offsetState.getValue()).a) : result;
                    }
                case 12:
                    {
                        androidx.compose.runtime.snapshots.e observer = (androidx.compose.runtime.snapshots.e) $ownerType;
                        // Passes repeat while observer.b() returns true; continue drain jumps to
                        // that check after a full pass, and a pass that finds the flag already set
                        // only re-checks it.
                        drain: do {
                            synchronized (observer.g) {
                                // c_3 changes only under the lock on observer.g; monitors are
                                // reentrant, so a nested call on the same thread sees it set and
                                // skips the pass.
                                if (!observer.c_3) {
                                    observer.c_3 = true;
                                    Object[] scopeMaps;
                                    int count;
                                    Throwable failure;
                                    int index;
                                    try {
                                        // Content and size are read once, so scope maps added
                                        // during this pass wait for a later pass.
                                        ObjectVector vector = observer.f;
                                        scopeMaps = vector.content;
                                        count = vector.size;
                                        index = 0;
                                    } catch (Throwable thrown) {
                                        failure = thrown;
                                        // Each failing path clears the flag before rethrowing, so
                                        // later calls are not left skipping.
                                        observer.c_3 = false;
                                        throw failure;
                                    }
                                    while (true) {
                                        if (index >= count) {
                                            observer.c_3 = false;
                                            continue drain;
                                        }
                                        try {
                                            androidx.compose.runtime.snapshots.d scopeMap = (androidx.compose.runtime.snapshots.d) scopeMaps[index];
                                            ObjectHashSet set = scopeMap.h;
                                            Function1 action = scopeMap.a;
                                            Object[] elements = set.elements;
                                            long[] metadata = set.metadata;
                                            // With fewer than two metadata words lastGroup is
                                            // negative, nothing is visited and the set is only
                                            // cleared.
                                            int lastGroup = metadata.length - 2;
                                            if (lastGroup >= 0) {
                                                int group = 0;
                                                // walk the control bytes, eight slots per word, visiting full slots
                                                while (true) {
                                                    long word = metadata[group];
                                                    // Keeps bit 7 of each byte only where that byte has
                                                    // bit 7 set and bit 0 clear; a word whose result
                                                    // equals the constant is skipped, otherwise its
                                                    // slots are checked.
                                                    if ((~word << 7 & word & 0x8080808080808080L) != -9187201950435737472L) {
                                                        // Gives 8 for every word before lastGroup and 7 for
                                                        // lastGroup: with lastGroup 2, group 0 gives ~(-2)
                                                        // >>> 31 = 0, so 8, and group 2 gives ~0 >>> 31 = 1,
                                                        // so 7.
                                                        int slots = 8 - (~(group - lastGroup) >>> 31);
                                                        for (int slot = 0; slot < slots; slot++) {
                                                            // A slot is full when its control byte, shifted into
                                                            // the low position, is below 128; its element sits
                                                            // at group times eight plus slot, so group 2 slot 3
                                                            // reads index 19.
                                                            if ((word & 0xffL) < 128L) {
                                                                action.invoke(elements[(group << 3) + slot]);
                                                            }
                                                            word >>= 8;
                                                        }
                                                        // Only the last group has a count other than 8, so
                                                        // this ends the walk right after it.
                                                        if (slots != 8) {
                                                            break;
                                                        }
                                                    }
                                                    if (group == lastGroup) {
                                                        break;
                                                    }
                                                    group++;
                                                }
                                            }
                                            // Clearing after the walk hands each element to action
                                            // once per pass; if action throws, this set stays
                                            // uncleared and index does not advance.
                                            set.clear();
                                            index++;
                                        } catch (Throwable thrown) {
                                            failure = thrown;
                                            break;
                                        }
                                    }
                                    observer.c_3 = false;
                                    throw failure;
                                }
                            }
                        } while (observer.b());
                        return kotlin.Unit.INSTANCE;
                    }
                case 13:
                    {
                        // The host must be an Activity, and the inflated root must be a ViewGroup
                        // or the cast throws; with a null parent the view is attached nowhere.
                        View view = View.inflate((Activity) ((HostCallback) $ownerType).host, 2131558524, null);
                        return (ViewGroup) view;
                    }
                case 14:
                    {
                        SubcompositionState state = ((SubcompositionHost) $ownerType).state();
                        TreeNode root = state.root;
                        int count = ((ObjectVector) ((ChildList) root.children()).vector).size;
                        // Work happens only when the root's actual child count differs from
                        // state.childCount, for example two children against three recorded.
                        if (state.childCount != count) {
                            ObjectHashMap slotMap = state.slots;
                            Object[] values = slotMap.values;
                            long[] metadata = slotMap.metadata;
                            int lastGroup = metadata.length - 2;
                            if (lastGroup >= 0) {
                                int group = 0;
                                // walk the control bytes, eight slots per word, visiting full slots
                                while (true) {
                                    long word = metadata[group];
                                    if ((~word << 7 & word & 0x8080808080808080L) != -9187201950435737472L) {
                                        int slots = 8 - (~(group - lastGroup) >>> 31);
                                        for (int slot = 0; slot < slots; slot++) {
                                            // Every full slot holds a SlotState and gets
                                            // forceRecompose set, found by the same control-byte
                                            // walk as tag 12.
                                            if ((word & 0xffL) < 128L) {
                                                ((SlotState) values[(group << 3) + slot]).forceRecompose = true;
                                            }
                                            word >>= 8;
                                        }
                                        if (slots != 8) {
                                            break;
                                        }
                                    }
                                    if (group == lastGroup) {
                                        break;
                                    }
                                    group++;
                                }
                            }
                            // A root with a lookahead root gets a lookahead remeasure unless
                            // layoutState.pending is set; otherwise a normal remeasure unless
                            // measurePending is set, so an outstanding request is not repeated.
                            if (root.lookaheadRoot != null) {
                                if (!root.layoutState.pending) {
                                    TreeNode.requestLookaheadRemeasure(root, false, 7);
                                }
                            } else if (!root.layoutState.measurePending) {
                                TreeNode.requestRemeasure(root, false, 7);
                            }
                        }
                        return kotlin.Unit.INSTANCE;
                    }
                case 15:
                    {
                        CachedValueNode node = (CachedValueNode) $ownerType;
                        // The cache is dropped before the node is invalidated on three separate
                        // paths, and TRUE is returned every time; tag 20 does the same for
                        // CachedStateNode.
                        node.cached = null;
                        NodeUpdates.invalidate(node);
                        LayoutUpdates.invalidate(node);
                        NodeLocals.invalidate(node);
                        return Boolean.TRUE;
                    }
                case 16:
                    PendingIntents.send(((RemoteAction) $ownerType).getActionIntent());
                    return kotlin.Unit.INSTANCE;
                case 17:
                    {
                        AttachableNode node = (InfoNode) $ownerType;
                        // A detached node yields NodeInfo.EMPTY without querying NodeUpdates.
                        return node.attached ? NodeUpdates.currentInfo(node) : NodeInfo.EMPTY;
                    }
                case 18:
                    {
                        ProgressHolder holder = (ProgressHolder) $ownerType;
                        return androidx.compose.ui.unit.e.d(androidx.compose.ui.unit.e.f(MathUtils.lerp(androidx.compose.ui.unit.e.f(24.0F),
                                androidx.compose.ui.unit.e.f(16.0F), holder.fraction()) + 0.0F));
                    }
                case 19:
                    {
                        InputViewHolder holder = (InputViewHolder) $ownerType;
                        return new BaseInputConnection(holder.view, false);
                    }
                case 20:
                    {
                        CachedStateNode node = (CachedStateNode) $ownerType;
                        node.cached = null;
                        NodeUpdates.invalidate(node);
                        LayoutUpdates.invalidate(node);
                        NodeLocals.invalidate(node);
                        return Boolean.TRUE;
                    }
                case 21:
                    {
                        ToggleableNode node = (ToggleableNode) $ownerType;
                        // Reports the negated value, so true passes false; node.value itself is
                        // not written here.
                        node.onValueChange.invoke(!node.value);
                        return kotlin.Unit.INSTANCE;
                    }
                case 22:
                    {
                        RefreshTrigger trigger = (RefreshTrigger) $ownerType;
                        kotlin.Unit unit = kotlin.Unit.INSTANCE;
                        trigger.trigger.setValue(unit);
                        return unit;
                    }
                default:
                    {
                        WideNumber number = (WideNumber) $ownerType;
                        // Shifts high left 32, ORs middle, shifts again and ORs low: high 1,
                        // middle 2, low 3 gives 2^64 + 2^33 + 3, with fields lining up only when
                        // middle and low are non-negative and below 2^32.
                        return BigInteger.valueOf(number.high).shiftLeft(32).or(BigInteger.valueOf(number.middle)).shiftLeft(32)
                                .or(BigInteger.valueOf(number.low));
                    }
            }
        } catch (Throwable thrown) {
            // Every throwable from any branch goes through rethrow, so callers get the original
            // object unwrapped.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable leaves as is; the RuntimeException return type
        // only lets callers write throw rethrow(...), since this never returns normally.
        throw (T) thrown;
    }
}
