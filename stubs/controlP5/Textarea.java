// Stand-in for the controlP5 GUI library, written from the calls of Serial2Socket_proxy (not controlP5's own code).
package controlP5;

import processing.core.PApplet;

public class Textarea extends Controller {
	static final int LINE_HEIGHT = 12;
	private String text;
	private boolean scrollbar;
	private float scroll;

	Textarea(ControlP5 gui, String name, String text, int x, int y, int w, int h) {
		super(gui, name, x, y, w, h);
		this.text = text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String text() {
		return text;
	}

	public void showScrollbar() {
		scrollbar = true;
	}

	// 0 shows the first lines, 1 the last ones, however long the text grows.
	public void scroll(float position) {
		scroll = position;
	}

	void draw(PApplet p) {
		p.fill(colorBackground);
		p.rect(x, y, w, h);
		String[] lines = PApplet.split(text.endsWith("\n") ? text.substring(0, text.length() - 1) : text, '\n');
		int rows = (h - 4) / LINE_HEIGHT;
		int hidden = Math.max(0, lines.length - rows);
		int first = Math.round(scroll * hidden);
		p.clip(x, y, w, h);
		p.fill(0xffffffff);
		for (int i = first; i < lines.length && i < first + rows; i++) {
			p.text(lines[i], x + 4, y + 2 + (i - first) * LINE_HEIGHT);
		}
		p.noClip();
		if (scrollbar && hidden > 0) {
			p.fill(colorActive);
			p.rect(x + w - 5, y + h * first / lines.length, 5, h * rows / lines.length);
		}
	}
}
