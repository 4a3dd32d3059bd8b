// Stand-in for the controlP5 GUI library, written from the calls of Serial2Socket_proxy (not controlP5's own code).
package controlP5;

import processing.core.PApplet;

// A control at (x, y), w by h; on its own it is a text label.
public class Controller {
	final ControlP5 gui;
	final int x, y, w, h;
	final Label caption;
	int colorBackground = 0xff003652, colorActive = 0xff00709c;
	private int id;

	Controller(ControlP5 gui, String name, int x, int y, int w, int h) {
		this.gui = gui;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		caption = new Label(name);
	}

	public void setId(int id) {
		this.id = id;
	}

	public int id() {
		return id;
	}

	public void setLabel(String text) {
		caption.text = text;
	}

	public Label captionLabel() {
		return caption;
	}

	public void setColorBackground(int color) {
		colorBackground = Label.opaque(color);
	}

	public void setColorActive(int color) {
		colorActive = Label.opaque(color);
	}

	boolean inside(int mx, int my) {
		return x <= mx && mx < x + w && y <= my && my < y + h;
	}

	void draw(PApplet p) {
		caption.draw(p, x, y);
	}

	// Answers whether this control takes a mouse press; taken tells that a control above has.
	boolean press(int mx, int my, boolean taken) {
		return false;
	}

	void keyPressed(char key) {
	}
}
