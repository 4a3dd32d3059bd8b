// Stand-in for the controlP5 GUI library, written from the calls of Serial2Socket_proxy (not controlP5's own code).
package controlP5;

public class ControlEvent {
	private final Controller source;
	private final boolean isGroup;

	ControlEvent(Controller source, boolean isGroup) {
		this.source = source;
		this.isGroup = isGroup;
	}

	public boolean isGroup() {
		return isGroup;
	}

	public Controller group() {
		return source;
	}

	public Controller controller() {
		return source;
	}
}
