/*
 * Runs emoji processing on text typed into an EditText. onTextChanged records where the latest
 * change starts and how long it is. afterTextChanged then processes only that range when the load
 * state is 1, or registers a shared init callback when it is 0 or 3. processOnLoadState is the
 * static pass that reprocesses the whole field.
 */
package unnamed;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

public final class EmojiTextWatcher implements TextWatcher {
   public EditTextInitCallback initCallback;
   public int lastStart;
   public int lastCount;
   public final EditText editText;
   public boolean enabled;

   public EmojiTextWatcher(EditText editText) {
      this.editText = editText;
      this.enabled = true;
   }

   public static void processOnLoadState(EditText editText, int loadState) {
      // Acts only for load state 1 on a field attached to a window. It processes the full text,
      // then puts the selection back: both ends if both are valid, otherwise a cursor at whichever
      // end is non-negative.
      if (loadState == 1 && editText != null && editText.isAttachedToWindow()) {
         Editable editable = editText.getEditableText();
         int selectionStart = Selection.getSelectionStart(editable);
         int selectionEnd = Selection.getSelectionEnd(editable);
         EmojiCompatManager manager = EmojiCompatManager.get();
         int length;
         if (editable == null) {
            length = 0;
         } else {
            manager.getClass();
            length = editable.length();
         }

         manager.process(editable, 0, length, 0);
         if (selectionStart >= 0) {
            if (selectionEnd >= 0) {
               Selection.setSelection(editable, selectionStart, selectionEnd);
            } else {
               Selection.setSelection(editable, selectionStart);
            }
         } else if (selectionEnd >= 0) {
            Selection.setSelection(editable, selectionEnd);
         }

      }
   }

   @Override
   public final void afterTextChanged(Editable editable) {
      if (!this.editText.isInEditMode()) {
         if (this.enabled) {
            if (EmojiCompatManager.isConfigured()) {
               int start = this.lastStart;
               // Typing "ab" at index 5 leaves lastStart 5 and lastCount 2, so the range 5..7 is
               // processed; a deletion leaves lastCount 0, and nothing happens.
               if (this.lastCount > 0) {
                  int loadState = EmojiCompatManager.get().getLoadState();
                  // States 0 and 3 fall through to callback registration; any other state except 1
                  // returns without work.
                  if (loadState != 0) {
                     if (loadState == 1) {
                        EmojiCompatManager.get().process(editable, start, this.lastCount + start, 0);
                        return;
                     }

                     if (loadState != 3) {
                        return;
                     }
                  }

                  EmojiCompatManager manager = EmojiCompatManager.get();
                  EditTextInitCallback callback = this.initCallback;
                  EditText editText = this.editText;
                  // The callback is created once and reused, so later edits register the same
                  // object.
                  if (callback == null) {
                     callback = new EditTextInitCallback(editText);
                     this.initCallback = callback;
                  }

                  manager.registerInitCallback(callback);
               }
            }
         }
      }
   }

   @Override
   public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
   }

   @Override
   public final void onTextChanged(CharSequence text, int start, int before, int count) {
      this.lastStart = start;
      this.lastCount = count;
   }
}
