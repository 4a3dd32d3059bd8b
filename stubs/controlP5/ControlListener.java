// Stand-in for the controlP5 GUI library, written from the calls of Serial2Socket_proxy (not controlP5's own code).
package controlP5;

public interface ControlListener {
	void controlEvent(ControlEvent e);
}
