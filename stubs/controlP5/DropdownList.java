// Stand-in for the controlP5 GUI library, written from the calls of Serial2Socket_proxy (not controlP5's own code).
package controlP5;

import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;

// (x, y) is the list's lower-left corner: the bar stands above it and the items open below it.
public class DropdownList extends Controller {
	private final List<String> names = new ArrayList<>();
	private final List<Integer> values = new ArrayList<>();
	private int barHeight = 10, itemHeight = 10;
	private boolean open;
	private int picked = -1;

	DropdownList(ControlP5 gui, String name, int x, int y, int w, int h) {
		super(gui, name, x, y, w, h);
	}

	public void setBarHeight(int barHeight) {
		this.barHeight = barHeight;
	}

	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}

	public void addItem(String name, int value) {
		names.add(name);
		values.add(value);
	}

	// Removes every item, and with them the pick.
	public void clear() {
		names.clear();
		values.clear();
		picked = -1;
	}

	public float value() {
		return picked < 0 ? 0 : values.get(picked);
	}

	public String stringValue() {
		return picked < 0 ? "" : names.get(picked);
	}

	void draw(PApplet p) {
		p.fill(colorBackground);
		p.rect(x, y - barHeight, w, barHeight);
		caption.draw(p, picked < 0 ? caption.text : names.get(picked), x, y - barHeight);
		for (int i = 0; open && i < names.size(); i++) {
			p.fill(i == picked ? colorActive : colorBackground);
			p.rect(x, y + i * itemHeight, w, itemHeight - 1);
			caption.draw(p, names.get(i), x, y + i * itemHeight);
		}
	}

	boolean press(int mx, int my, boolean taken) {
		boolean across = !taken && x <= mx && mx < x + w;
		if (across && y - barHeight <= my && my < y) {
			open = !open;
			return true;
		}
		if (across && open && y <= my && my < y + names.size() * itemHeight) {
			picked = (my - y) / itemHeight;
			open = false;
			gui.broadcast(new ControlEvent(this, true));
			return true;
		}
		open = false;
		return false;
	}
}
