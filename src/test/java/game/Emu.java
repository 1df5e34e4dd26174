package game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs the MIDlet jar in headless MicroEmulator, stops its timer and draws one frame per
 * call, the way the timer's repaint does; keys go through the canvas as the host sends them. Game
 * classes live in the MIDlet's class loader, so they are reached by name.
 */
class Emu {
	MIDlet midlet;
	ClassLoader loader;
	Object canvas;
	Graphics g;

	/** Starts the game; with a JAD file, the app properties (MIDlet-Name, WAP-LINK...) come from it. */
	static Emu start(String jad) throws Exception {
		String jar = System.getProperty("midlet.jar");
		final String[] args = jad == null ? new String[] {"--appclasspath", jar, "game.WB2Deluxe"}
				: new String[] {"--appclasspath", jar, "game.WB2Deluxe", "--propertiesjad", jad};
		// The emulator runs on its own thread so this method can poll for the MIDlet; as a daemon
		// thread it does not keep the test JVM alive once the tests end.
		Thread t = new Thread() {
			public void run() {
				Headless.main(args);
			}
		};
		t.setDaemon(true);
		t.start();
		Emu e = new Emu();
		// Polls for up to 400 × 50 ms, about 20 s. If the game never starts, canvas stays null and
		// the stopTimers call below fails with a NullPointerException.
		for (int i = 0; i < 400 && !e.running(); i++) {
			Thread.sleep(50);
			e.midlet = MIDletBridge.getCurrentMIDlet();
			if (e.midlet != null) {
				e.loader = e.midlet.getClass().getClassLoader();
				// The canvas is a static of AppBase, reached through the MIDlet's class loader
				// because the game classes are not visible to the test's loader.
				e.canvas = e.get("AppBase", "canvas");
			}
		}
		// With the timer stopped, frames() is the only thing that paints, so a test controls
		// exactly how many frames pass.
		e.call(e.canvas, "stopTimers");
		Thread.sleep(300);
		e.g = Image.createImage(176, 220).getGraphics();
		return e;
	}

	static Emu start() throws Exception {
		return start(null);
	}

	/** True once the canvas is built and its timer started (startApp has returned). */
	boolean running() throws Exception {
		if (canvas == null) {
			return false;
		}
		Field f = Class.forName("game.RepaintCanvas", true, loader).getDeclaredField("repaintTask");
		f.setAccessible(true);
		return f.get(canvas) != null;
	}

	Field field(String cls, String name) throws Exception {
		Field f = Class.forName("game." + cls, true, loader).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	Object get(String cls, String name) throws Exception {
		return field(cls, name).get(null);
	}

	int num(String cls, String name) throws Exception {
		return ((Number) get(cls, name)).intValue();
	}

	void set(String cls, String name, Object value) throws Exception {
		field(cls, name).set(null, value);
	}

	/**
	 * getMethod finds public methods only, inherited ones included; run() below takes declared,
	 * possibly private, static methods of a game class.
	 */
	Object call(Object target, String name) throws Exception {
		Method m = target.getClass().getMethod(name);
		return m.invoke(target);
	}

	Object run(String cls, String name, Class[] types, Object[] args) throws Exception {
		Method m = Class.forName("game." + cls, true, loader).getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(null, args);
	}

	void frames(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			canvas.getClass().getMethod("paint", Graphics.class).invoke(canvas, g);
		}
	}

	int held;

	/** Keeps the given key held down (0 for none), releasing the one held before. */
	void hold(int want) throws Exception {
		if (want != held) {
			// The key held before is always released first. When nothing was held, this sends
			// keyReleased(0).
			canvas.getClass().getMethod("keyReleased", int.class).invoke(canvas, held);
			if (want != 0) {
				canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, want);
			}
			held = want;
		}
	}

	/** A press, one frame, the release, then the given number of frames. */
	void key(int code, int after) throws Exception {
		canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, code);
		frames(1);
		canvas.getClass().getMethod("keyReleased", int.class).invoke(canvas, code);
		frames(after);
	}

	/** Frames until GameCanvas.GameState is the given state; false after max frames. */
	boolean until(String cls, String name, int value, int max) throws Exception {
		// The state is checked before each frame, so a state already reached costs no frame. After
		// max frames it is checked once more, so max 0 only checks.
		for (int i = 0; i < max; i++) {
			if (num(cls, name) == value) {
				return true;
			}
			frames(1);
		}
		return num(cls, name) == value;
	}
}
