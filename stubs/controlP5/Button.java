// Stand-in for the controlP5 GUI library, written from the calls of Serial2Socket_proxy (not controlP5's own code).
package controlP5;

import processing.core.PApplet;

public class Button extends Controller {
	Button(ControlP5 gui, String name, int x, int y, int w, int h) {
		super(gui, name, x, y, w, h);
		caption.style.paddingTop = (h - 10) / 2;
	}

	void draw(PApplet p) {
		p.fill(colorBackground);
		p.rect(x, y, w, h);
		super.draw(p);
	}

	boolean press(int mx, int my, boolean taken) {
		if (taken || !inside(mx, my)) {
			return false;
		}
		gui.broadcast(new ControlEvent(this, false));
		return true;
	}
}
