/*
 * Builds the parts around a player: a new queue, a renderer from the selector, four handlers each
 * given its own type code and a reference back to this object, and a SinkHolder. The holder is
 * passed to player.x only after every field has been set.
 */
package unnamed;

public final class PlayerComponents {
   public final androidx.media3.exoplayer.d player;
   public final PlayerListener listener;
   public final ComponentFactory selector;
   public final PlayerQueue queue;
   public final PlayerRenderer renderer;
   public final PositionHandler positionHandler;
   public final StateHandler stateHandler;
   public final ErrorHandler errorHandler;
   public final EventHandler eventHandler;
   public final SinkHolder sinkHolder;


   public PlayerComponents(androidx.media3.exoplayer.d player, PlayerListener listener, ComponentFactory selector, int positionType, int stateType, int errorType, int eventType) {
      this.player = player;
      this.listener = listener;
      this.selector = selector;
      this.queue = new PlayerQueue();
      // The renderer is created from the player's t value and a kind-1 PlayerCallback pointing
      // back here, before any of the handlers exist.
      this.renderer = selector.create(player.t, new PlayerCallback(this, (byte)1));
      this.positionHandler = new PositionHandler(this, positionType);
      this.stateHandler = new StateHandler(this, stateType);
      this.errorHandler = new ErrorHandler(this, errorType);
      this.eventHandler = new EventHandler(this, eventType);
      this.sinkHolder = new SinkHolder(this);
      player.x(this.sinkHolder);
   }
}
