/*
 * Starts emoji metadata loading for EmojiCompatManager; the API level, read once at construction,
 * decides the path.
 */
package unnamed;

import android.os.Build;

public final class SdkVersionGate {
   public volatile MetadataRepo metadataRepo;
   public volatile EmojiProcessor processor;
   public final EmojiCompatManager manager;
   public final boolean isApi35OrAbove;

   public SdkVersionGate(EmojiCompatManager manager) {
      this.manager = manager;
      this.isApi35OrAbove = Build.VERSION.SDK_INT >= 35;
   }

   public final void a() {
      // From API 35, success is reported without loading. Below that, loading goes through
      // metadataLoader, and an exception thrown by the load call itself is sent to onLoadFailed.
      if (this.isApi35OrAbove) {
         this.manager.onLoadSucceeded();
      } else {
         try {
            LoaderCallback callback = new LoaderCallback(this);
            this.manager.metadataLoader.load(callback);
         } catch (Throwable e) {
            this.manager.onLoadFailed(e);
         }
      }

   }
}
