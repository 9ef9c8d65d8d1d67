/*
 * Observer that, on any event, sets the owner's session controller to mode 2 and then to state 22,
 * ignoring source and timeline.
 */
package unnamed;

public final class SessionStarter implements EventObserver {

	public final SessionOwner owner;

	public SessionStarter(SessionOwner owner) {
		this.owner = owner;
	}

	@Override
	public final void onEvent(EventSource source, Timeline timeline) {
		ModeController controller = this.owner.session.controller;
		controller.setMode(2);
		controller.setState(22);
	}
}
