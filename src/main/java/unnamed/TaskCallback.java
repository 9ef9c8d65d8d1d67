/*
 * Function object whose kind byte picks one of six actions on the stored target and argument. Kind
 * 0 closes input connections and clears a session, and kinds 1 and 2 remove a frame callback from
 * a registry or from the Choreographer. Kind 3 handles a key event that can clear a selection,
 * kind 4 builds an androidx.compose.runtime.snapshots.a with a fresh id, and any other kind
 * removes a waiter from a queue. Kinds 0 to 2 and the default cast the input to Throwable and
 * return kotlin.d0.a.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

public final class TaskCallback implements Function1 {
   public final byte kind;
   public final Object target;
   public final Object argument;


   public TaskCallback(Object target, Object argument, byte kind) {
      this.kind = kind;
      this.target = target;
      this.argument = argument;
   }

   public final Object invoke(Object input) {
      byte kind = this.kind;
      kotlin.d0 result;
      Throwable cause;
      switch(kind) {
      case 0:
         cause = (Throwable)input;
         ConnectionRegistry registry = (ConnectionRegistry)this.target;
         // Marks the registry disposed and clears its list under the same lock that guards the
         // connection list. Each still-present connection is closed and its field set to null, so
         // it is never closed twice. Entries whose get returns null are skipped.
         synchronized(registry.lock) {
            registry.disposed = true;
            ObjectVector connections = registry.connections;
            Object[] elements = connections.elements;
            int size = connections.size;

            for(int i = 0; i < size; ++i) {
               InputConnectionHolder holder = (InputConnectionHolder)((ConnectionRef)elements[i]).get();
               if(holder != null) {
                  InputConnection connection = holder.connection;
                  if(connection != null) {
                     connection.closeConnection();
                     holder.connection = null;
                  }
               }
            }

            registry.connections.clear();
         }

         // Runs after the lock is released: it clears the active session and notifies the session
         // listener.
         SessionState state = ((InputSessionScope)this.argument).sessionState;
         state.activeSession.set(null);
         state.listener.onChanged();
         result = kotlin.d0.a;
         break;
      case 1:
         cause = (Throwable)input;
         FrameCallbackRegistry callbackRegistry = (FrameCallbackRegistry)this.target;
         FrameContinuation frame = (FrameContinuation)this.argument;
         synchronized(callbackRegistry.lock) {
            callbackRegistry.callbacks.remove(frame);
         }

         result = kotlin.d0.a;
         break;
      case 2:
         cause = (Throwable)input;
         ((ChoreographerClock)this.target).choreographer.removeFrameCallback((FrameContinuation)this.argument);
         result = kotlin.d0.a;
         break;
      case 3:
         KeyEvent event = ((androidx.compose.ui.input.key.b)input).a();
         boolean handled = false;
         // Acts only in Selection mode and only for key code 4, which is Android's back key. The
         // event also has to pass c.a against 1. Only then is the selection cleared and true
         // returned; every other event returns false.
         if(((ModeProvider)this.target).getMode() == InteractionMode.Selection && event.getKeyCode() == 4) {
            int keyType = androidx.compose.ui.input.key.d.b(event);
            androidx.compose.ui.input.key.c.a.getClass();
            if(androidx.compose.ui.input.key.c.a(keyType, 1)) {
               ((PageWorker)this.argument).clearSelection(null);
               handled = true;
            }
         }

         return Boolean.valueOf(handled);
      case 4:
         SnapshotIds invalid = (SnapshotIds)input;
         long id;
         // The counter is post-incremented under its lock, so each call gets a distinct id; a
         // counter at 5 yields id 5 and then holds 6.
         synchronized(androidx.compose.runtime.snapshots.c.d) {
            id = androidx.compose.runtime.snapshots.c.f_2++;
         }

         Function1 readObserver = (Function1)this.target;
         Function1 writeObserver = (Function1)this.argument;
         return new androidx.compose.runtime.snapshots.a(id, invalid, readObserver, writeObserver);
      default:
         cause = (Throwable)input;
         ContinuationQueue queue = (ContinuationQueue)this.target;
         Object lock = queue.lock;
         kotlinx.coroutines.e waiter = (kotlinx.coroutines.e)this.argument;
         // The waiter is removed under the queue's lock, so it cannot race with other code that
         // locks the queue.
         synchronized(lock) {
            ((ArrayList)queue.waiters).remove(waiter);
         }

         result = kotlin.d0.a;
      }

      return result;
   }
}
