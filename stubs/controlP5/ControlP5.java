// Stand-in for the controlP5 GUI library, written from the calls of Serial2Socket_proxy (not controlP5's own code).
package controlP5;

import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

public class ControlP5 {
	private final PApplet parent;
	private final List<Controller> controllers = new ArrayList<>();
	private final List<ControlListener> listeners = new ArrayList<>();

	public ControlP5(PApplet parent) {
		this.parent = parent;
		parent.registerMethod("mouseEvent", this);
		parent.registerMethod("keyEvent", this);
	}

	public void addListener(ControlListener listener) {
		listeners.add(listener);
	}

	public Label addTextlabel(String name, String text, int x, int y) {
		Controller label = add(new Controller(this, name, x, y, 0, 0));
		label.setLabel(text);
		return label.captionLabel();
	}

	public Textfield addTextfield(String name, int x, int y, int w, int h) {
		return add(new Textfield(this, name, x, y, w, h));
	}

	public Button addButton(String name, float value, int x, int y, int w, int h) {
		return add(new Button(this, name, x, y, w, h));
	}

	public Textarea addTextarea(String name, String text, int x, int y, int w, int h) {
		return add(new Textarea(this, name, text, x, y, w, h));
	}

	public DropdownList addDropdownList(String name, int x, int y, int w, int h) {
		return add(new DropdownList(this, name, x, y, w, h));
	}

	private <T extends Controller> T add(T controller) {
		controllers.add(controller);
		return controller;
	}

	void broadcast(ControlEvent e) {
		for (ControlListener listener : listeners) {
			listener.controlEvent(e);
		}
	}

	// Controls are painted in the order they were added, so the lists, added last, lie over the rest.
	public void draw() {
		parent.pushStyle();
		parent.noStroke();
		parent.textSize(10);
		parent.textAlign(PApplet.LEFT, PApplet.TOP);
		for (Controller controller : controllers) {
			controller.draw(parent);
		}
		parent.popStyle();
	}

	// The topmost control under a press takes it.
	public void mouseEvent(MouseEvent e) {
		if (e.getAction() == MouseEvent.PRESS) {
			boolean taken = false;
			for (int i = controllers.size() - 1; i >= 0; i--) {
				taken |= controllers.get(i).press(e.getX(), e.getY(), taken);
			}
		}
	}

	// A character is added on the key press, before the sketch's keyReleased() reads the field.
	public void keyEvent(KeyEvent e) {
		if (e.getAction() == KeyEvent.PRESS) {
			for (Controller controller : controllers) {
				controller.keyPressed(e.getKey());
			}
		}
	}
}
