/*
 * Reacts to focus changes of a text field. When the incoming focus state differs from the field's
 * recorded one, it records the new value. It then starts an input session if the field is focused,
 * enabled and not read-only, and stops input otherwise. On gaining focus with a layout available,
 * it launches a FocusCallbackJob on the lifecycle scope; on losing focus, it clears the selection.
 * Events that repeat the current focus value return at once with no side effects.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class FocusChangeListener implements Function1 {
    public final TextFieldState state;
    public final boolean isEnabled;
    public final boolean isReadOnly;
    public final TextInputHost textFieldValueState;
    public final androidx.compose.ui.text.input.f inputSession;
    public final androidx.compose.ui.text.input.b imeOptions;
    public final LayoutResultHolder localState;
    public final PageWorker focusRequester;
    public final kotlinx.coroutines.m lifecycleScope;
    public final OnFocusCallback onFocusEvent;

    public FocusChangeListener(TextFieldState state, boolean isEnabled, boolean isReadOnly, TextInputHost textFieldValueState,
            androidx.compose.ui.text.input.f inputSession, androidx.compose.ui.text.input.b imeOptions,
            LayoutResultHolder localState, PageWorker focusRequester, kotlinx.coroutines.m lifecycleScope,
            OnFocusCallback onFocusEvent) {
        this.state = state;
        this.isEnabled = isEnabled;
        this.isReadOnly = isReadOnly;
        this.textFieldValueState = textFieldValueState;
        this.inputSession = inputSession;
        this.imeOptions = imeOptions;
        this.localState = localState;
        this.focusRequester = focusRequester;
        this.lifecycleScope = lifecycleScope;
        this.onFocusEvent = onFocusEvent;
    }

    @Override
    public final Object invoke(Object item) {
        androidx.compose.ui.focus.g focusState = (androidx.compose.ui.focus.g) item;
        TextFieldState tf = this.state;
        // Compares the stored focus with d(), so duplicate events neither restart nor stop input.
        if (tf.isFocused() == focusState.d()) {
            return kotlin.d0.a;
        }
        boolean focusNow = focusState.d();
        tf.inputFocused.setValue(focusNow);
        // Reads isFocused() back after setting inputFocused, instead of reusing focusNow, so the
        // input decision follows what the state reports.
        boolean isInputFocused = tf.isFocused();
        androidx.compose.ui.text.input.f inputSession = this.inputSession;
        LayoutResultHolder fieldState = this.localState;
        if (isInputFocused && this.isEnabled && !this.isReadOnly) {
            TextFieldDelegate.startInput(this.textFieldValueState, tf, inputSession, this.imeOptions, fieldState);
        } else {
            TextFieldDelegate.stopInput(tf);
        }
        if (focusState.d()) {
            LayoutSnapshot layoutResult = tf.getLayoutResult();
            // If there is no layout result yet, no job is launched.
            if (layoutResult != null) {
                FocusCallbackJob onPositionedCallback = new FocusCallbackJob(this.onFocusEvent, inputSession, tf, layoutResult, fieldState, null, (byte) 2);
                kotlinx.coroutines.c.d(this.lifecycleScope, null, null, onPositionedCallback, 3, null);
            }
        }
        if (!focusState.d()) {
            // Losing focus clears the selection by passing null.
            this.focusRequester.setSelection(null);
        }
        return kotlin.d0.a;
    }
}
