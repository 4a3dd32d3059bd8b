// Stand-in for the controlP5 GUI library, written from the calls of Serial2Socket_proxy (not controlP5's own code).
package controlP5;

import processing.core.PApplet;

public class Label {
	public static class Style {
		public int paddingLeft, paddingTop;
	}

	String text;
	int color = 0xffffffff;
	private boolean visible = true;
	final Style style = new Style();

	Label(String text) {
		this.text = text;
	}

	// A colour given as 0xRRGGBB, with no alpha, is painted opaque.
	static int opaque(int color) {
		return (color & 0xff000000) == 0 ? color | 0xff000000 : color;
	}

	public void setColorValue(int color) {
		this.color = opaque(color);
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public Style style() {
		return style;
	}

	// The stand-in draws no cursor: only the text is taken.
	public void setWithCursorPosition(String text, int position) {
		this.text = text;
	}

	void draw(PApplet p, int x, int y) {
		if (visible) {
			draw(p, text, x, y);
		}
	}

	// Writes another text in this label's colour and padding.
	void draw(PApplet p, String text, int x, int y) {
		p.fill(color);
		p.text(text, x + style.paddingLeft, y + style.paddingTop);
	}
}
