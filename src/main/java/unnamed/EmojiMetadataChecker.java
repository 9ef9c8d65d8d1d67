/*
 * On attach, fills a fresh EditorInfo from inputSession and looks for the emoji-compat metadata
 * version key in its extras. When the key is found, it calls emojiReady.setValue(TRUE) and points
 * state.delegate at a BooleanState(true). Otherwise state.delegate gets EmptyKeys.INACTIVE, which
 * onDetach also restores.
 */
package unnamed;

import android.os.BaseBundle;
import android.view.inputmethod.EditorInfo;

public final class EmojiMetadataChecker extends LifecycleNode {
    public final TaggedDelegate state;
    public final EditorInfoSource inputSession;
    public final androidx.compose.runtime.x emojiReady;

    public EmojiMetadataChecker(TaggedDelegate state, EditorInfoSource inputSession, androidx.compose.runtime.x emojiReady) {
        this.state = state;
        this.inputSession = inputSession;
        this.emojiReady = emojiReady;
    }

    @Override
    public final void onDetach() {
        state.delegate = EmptyKeys.INACTIVE;
    }

    @Override
    public final void onAttach() {
        EditorInfo editorInfo = new EditorInfo();
        inputSession.populate(editorInfo);
        // Null extras count as no metadata, so the delegate stays inactive.
        boolean hasEmojiCompatMetadata = false;
        BaseBundle bundle = editorInfo.extras;
        if (bundle != null && bundle.containsKey("android.support.text.emoji.emojiCompat_metadataVersion")) {
            hasEmojiCompatMetadata = true;
        }
        if (!hasEmojiCompatMetadata) {
            state.delegate = EmptyKeys.INACTIVE;
            return;
        }
        emojiReady.setValue(Boolean.TRUE);
        state.delegate = new BooleanState(true);
    }
}
