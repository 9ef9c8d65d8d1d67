/*
 * Four shared ComposerOp instances each apply one change to the composer's slots or to the
 * applier, and the opcode byte picks the branch in one switch. Each branch reads its arguments
 * from OperationArgs by slot index. The int and object counts given to the base constructor match
 * the slots that branch reads. createOverlay returns the ComposeNode argument for opcodes 0 and 1
 * and defers to the base class for the rest.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class ComposerOp extends BaseBoundsElement {

    public final byte opcode; // selects the operation performed by this instance

    /**
     * One int slot and two object slots: the Function0 that produces the value, and the anchor
     * node.
     */
    public static final ComposerOp REMEMBER = new ComposerOp(1, 2, (byte) 0);

    public static final ComposerOp UPDATE_NODE = new ComposerOp(1, 1, (byte) 1);

    public static final ComposerOp RECORD_USE = new ComposerOp(1, 2, (byte) 2);

    public static final ComposerOp SIDE_EFFECT = new ComposerOp(1, 1, (byte) 3);

    public ComposerOp(int intCount, int objCount, byte opcode) {
        super(intCount, objCount);
        this.opcode = opcode;
    }

    @Override
    public final void layoutChildren(OperationArgs operationArgs, androidx.compose.runtime.a applier,
            Composer composer, SideEffectQueue sideEffectQueue, OpScope scope) {
        switch (this.opcode) {
            case 0 -> { // REMEMBER
                // The value is created here by invoking the Function0 in object slot 0. It is then
                // stored as the anchored group's node and passed to the applier together with the
                // int-slot index.
                Object value = ((Function0) operationArgs.getObject(0)).invoke();
                ComposeNode groupInfo = (ComposeNode) operationArgs.getObject(1);
                int index = operationArgs.getInt(0);
                composer.setNode(composer.anchorIndex(groupInfo), value);
                applier.q(index, value);
                applier.w(value);
            }

            case 1 -> { // UPDATE_NODE
                ComposeNode groupInfo = (ComposeNode) operationArgs.getObject(0);
                int index = operationArgs.getInt(0);
                applier.G();
                applier.v(index, composer.node(composer.anchorIndex(groupInfo)));
            }

            case 2 -> { // RECORD_USE
                Object value = operationArgs.getObject(0);
                ComposeNode groupInfo = (ComposeNode) operationArgs.getObject(1);
                int index = operationArgs.getInt(0);
                // The new value is queued for remembering before the slot is overwritten, so its
                // remembering is queued ahead of forgetting the value it replaces.
                if (value instanceof RememberObserver) {
                    sideEffectQueue.remembering((RememberObserver) value);
                }
                // composer.set returns the slot's previous occupant. An observer is queued to be
                // forgotten, while an Abandonable that is not an observer has release() called at
                // once.
                Object prevValue = composer.set(composer.anchorIndex(groupInfo), index, value);
                if (prevValue instanceof RememberObserver) {
                    sideEffectQueue.forgetting((RememberObserver) prevValue);
                } else if (prevValue instanceof Abandonable) {
                    ((Abandonable) prevValue).release();
                }
            }

            // Also reached for any opcode other than 0, 1 and 2. It differs from RECORD_USE only
            // by writing into composer.currentGroup instead of an anchored group, so it needs no
            // anchor slot.
            default -> { // SIDE_EFFECT
                Object value = operationArgs.getObject(0);
                int index = operationArgs.getInt(0);
                if (value instanceof RememberObserver) {
                    sideEffectQueue.remembering((RememberObserver) value);
                }
                Object prevValue = composer.set(composer.currentGroup, index, value);
                if (prevValue instanceof RememberObserver) {
                    sideEffectQueue.forgetting((RememberObserver) prevValue);
                } else if (prevValue instanceof Abandonable) {
                    ((Abandonable) prevValue).release();
                }
            }
        }
    }

    @Override
    public final ComposeNode createOverlay(OperationArgs params) {
        switch (this.opcode) {
            // Each opcode returns the anchor from the slot its layoutChildren branch reads: object
            // 1 for REMEMBER and object 0 for UPDATE_NODE.
            case 0 -> { return (ComposeNode) params.getObject(1); }
            case 1 -> { return (ComposeNode) params.getObject(0); }
            default -> { return super.createOverlay(params); }
        }
    }

}
