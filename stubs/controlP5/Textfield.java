// Stand-in for the controlP5 GUI library, written from the calls of Serial2Socket_proxy (not controlP5's own code).
package controlP5;

import processing.core.PApplet;

public class Textfield extends Controller {
	private boolean focus;
	private final Label value = new Label("");

	Textfield(ControlP5 gui, String name, int x, int y, int w, int h) {
		super(gui, name, x, y, w, h);
		value.style.paddingLeft = 4;
		value.style.paddingTop = (h - 10) / 2;
	}

	// The field's text is its value label's text.
	public void setText(String text) {
		value.text = text;
	}

	public String getText() {
		return value.text;
	}

	// The stand-in never empties the field on Enter, as with auto clear off.
	public void setAutoClear(boolean autoClear) {
	}

	public boolean isFocus() {
		return focus;
	}

	public Label valueLabel() {
		return value;
	}

	void draw(PApplet p) {
		p.stroke(focus ? 0xffffffff : colorBackground);
		p.fill(colorBackground);
		p.rect(x, y, w, h);
		p.noStroke();
		value.draw(p, x, y);
		caption.draw(p, x, y + h + 2);
	}

	boolean press(int mx, int my, boolean taken) {
		focus = !taken && inside(mx, my);
		return focus;
	}

	void keyPressed(char key) {
		if (!focus) {
			return;
		}
		if (key == PApplet.BACKSPACE) {
			setText(value.text.substring(0, Math.max(0, value.text.length() - 1)));
		} else if (key >= ' ' && key != PApplet.DELETE && key != PApplet.CODED) {
			setText(value.text + key);
		}
	}
}
