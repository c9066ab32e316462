/*
 * Full-screen canvas singleton that runs the frame loop, routes keys to the current Window, caches
 * image atlases with named regions, wraps text and plays sounds. create must run first, because
 * the static helpers read instance and app. run ticks and repaints the current screen and
 * reschedules itself with callSerially while SMApp.isRunning is true. After requestExit, the next
 * run disables sound and destroys the app. cacheImage fills a free slot from a .pi region list and
 * a PNG, applyRegion finds regions by name hash, and releaseImage drops a slot and its regions.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main canvas that loads resources, handles input, and manages the screen.
 */
public final class MainCanvas extends FullCanvas implements Runnable {

	/**
	 * One named rectangle in a cached image: image is the slot index and hash is the name's
	 * hashCode. x1 and y1 are the top-left corner, and after loading x2 and y2 hold the width and
	 * height.
	 */
	private final class Region {
		public byte image;
		public int hash;
		public short x1;
		public short y1;
		public short x2;
		public short y2;
	}

	private static final int MAX_IMAGES = 4;
	private static final int REFERENCE_WIDTH = 176;
	public Image[] images = new Image[MAX_IMAGES];
	public String[] imageNames = new String[MAX_IMAGES];
	public Vector regions = new Vector();
	private static boolean soundDisabled;
	private static boolean vibrateDisabled;
	private static MainCanvas instance;
	private static boolean sfxEnabled;
	private static Window currentScreen;
	private static SMApp app;
	private static Display display;
	private static boolean inputBusy;
	private static boolean exitRequested;
	private static Random rng;
	public int screenWidth;
	public int screenHeight;
	public static Timer timer;
	static {
		timer = new Timer();
		sfxEnabled = true;
		inputBusy = false;
		exitRequested = false;
		rng = new Random(System.currentTimeMillis());
	}

	/** Draws a clipped region from the source image, applying transforms. */
	public static void drawRegion(Graphics g, Image src, int x, int y, int w,
			int h, int transform, int xDest, int yDest, int anchor) {
		// Draws the whole image offset so that the wanted w by h part lands at the destination,
		// and clips to that part. The caller's clip is saved first and restored afterwards.
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		int trans = 0;
		int clipX, clipY, clipW, clipH;
		clipX = g.getClipX();
		clipY = g.getClipY();
		clipW = g.getClipWidth();
		clipH = g.getClipHeight();
		// Each transform case picks a DirectGraphics transform code and maps the source rectangle
		// into the transformed image's coordinates. The rotating cases also swap w and h.
		if ((hasFlag(transform, 8) && hasFlag(transform, 2))
				|| (hasFlag(transform, 32) && hasFlag(transform, 4))) {
			trans = 8462;
			int i = src.getWidth() - x - w;
			x = y;
			y = src.getWidth() - (i + w);
			i = w;
			w = h;
			h = i;
		} else if ((hasFlag(transform, 8) && hasFlag(transform, 4))
				|| (hasFlag(transform, 32) && hasFlag(transform, 2))) {
			trans = 8282;
			int i = src.getWidth() - x - w;
			x = src.getHeight() - (y + h);
			y = i;
			i = w;
			w = h;
			h = i;
		} else if (hasFlag(transform, 32)) {
			trans = 90;
			int i = src.getWidth() - x - w;
			x = y;
			y = i;
			i = w;
			w = h;
			h = i;
		} else if (hasFlag(transform, 8)) {
			trans = 270;
			int i = y;
			y = x;
			x = src.getHeight() - (i + h);
			i = w;
			w = h;
			h = i;
		} else if (hasFlag(transform, 16)) {
			trans = 180;
			x = src.getWidth() - x - w;
			y = src.getHeight() - y - h;
		} else if (hasFlag(transform, 2)) {
			trans = 8192;
			x = src.getWidth() - x - w;
		} else if (hasFlag(transform, 4)) {
			trans = 16384;
			y = src.getHeight() - y - h;
		}
		int xPos = xDest - x;
		int yPos = yDest - y;
		int nudgeX = 0;
		int nudgeY = 0;
		// RIGHT and BOTTOM shift the rectangle back by its full size, and the centers by half; for
		// example w 20 with HCENTER moves it 10 pixels left.
		if (hasFlag(anchor, Graphics.RIGHT)) {
			nudgeX = w;
		} else if (hasFlag(anchor, Graphics.HCENTER)) {
			nudgeX = w / 2;
		}
		if (hasFlag(anchor, Graphics.BOTTOM)) {
			nudgeY = h;
		} else if (hasFlag(anchor, Graphics.VCENTER)) {
			nudgeY = h / 2;
		}
		// clipRect intersects with the current clip, so the drawing never goes outside the
		// caller's area.
		g.clipRect(xDest - nudgeX, yDest - nudgeY, w, h);
		dg.drawImage(src, xPos - nudgeX, yPos - nudgeY, Graphics.TOP | Graphics.LEFT, trans);
		g.setClip(clipX, clipY, clipW, clipH);
	}

	public static boolean isLeftSoftKey(int key) {
		switch (key) {
		case -6:
			return true;
		}
		return false;
	}

	public static boolean isRightSoftKey(int key) {
		switch (key) {
		case -7:
			return true;
		}
		return false;
	}

	private static int mapKeyCode(int key) {
		// Digit, '*' and '#' keys keep their raw code; other keys become a game action,
		// raw code -10 becomes 0, and keys with no game action keep their raw code.
		if (digitForKey(key) == -1 && key != KEY_STAR && key != KEY_POUND) {
			int keyCode = instance.getGameAction(key);
			if (key == -10) {
				keyCode = 0;
			} else if (keyCode == 0) {
				keyCode = key;
			}
			return keyCode;
		} else {
			return key;
		}
	}

	public static MainCanvas getInstance() {
		return instance;
	}

	/** Requests the app to exit on the next run. */
	public final void requestExit() {
		// Only the flag is set here; the exit itself happens on the next call to run.
		exitRequested = true;
		MainCanvas.setSoundDisabled(false);
	}

	public static void assertTrue(boolean test, String string) {
		if (!test) {
			throw new RuntimeException(string);
		} else {
			return;
		}
	}

	public static void setSoundDisabled(boolean sound) {
		soundDisabled = sound;
	}

	public static void setVibrateDisabled(boolean flag) {
		vibrateDisabled = flag;
	}

	public static boolean hasAppProperty(String key) {
		if (app.getAppProperty(key) != null) {
			return true;
		} else {
			return false;
		}
	}

	private static String getAppProperty(String key) {
		// A missing property becomes an empty string, so getIntProperty on it throws
		// NumberFormatException from parseInt.
		String value = app.getAppProperty(key);
		if (value == null) {
			value = "";
		}
		return value;
	}

	public final int getIntProperty(String string) {
		return Integer.parseInt(getAppProperty(string).trim());
	}

	public final boolean getBoolProperty(String str) {
		// Only the value 1 counts as true.
		return getIntProperty(str) == 1;
	}

	public static int max(int lhs, int rhs) {
		if (lhs > rhs) {
			return lhs;
		} else {
			return rhs;
		}
	}

	/**
	 * Returns a value from min to max inclusive, or min when min >= max. nextInt can be negative,
	 * so the remainder is made absolute; with min 3 and max 5, a remainder of -2 gives 3 + 2 = 5.
	 */
	public static int randomInRange(int min, int max) {
		int value;
		if (min >= max) {
			return min;
		}
		value = min;
		long rand = rng.nextInt();
		value += (int) Math.abs(rand % (max - min + 1));
		return value;
	}

	public static boolean hasFlag(int val, int flag) {
		// True only when every bit of flag is set, so a flag of 0 always matches.
		if ((val & flag) == flag) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Scales a length laid out for a 176-pixel-wide screen to the real width; 88 becomes 120 on a
	 * 240-wide screen.
	 */
	public final int scaleX(int i) {
		return (i * screenWidth) / REFERENCE_WIDTH;
	}

	/**
	 * Appends to lines the pieces of str that fit in maxWidth. Each pass grows line one character
	 * at a time, stopping after a space, tab, '-' or '@', until the width reaches maxWidth or the
	 * text ends. An overlong line is then cut at the last break point, or trimmed character by
	 * character. An empty str adds nothing, and a one-character str is added even if it is too
	 * wide.
	 */
	public final void wrapText(String str, int maxWidth, Font font, Vector lines) {
		int line_start;
		int line_end;
		StringBuffer line;
		line = new StringBuffer("");
		line_start = 0;
		line_end = 0;
		if (str.length() == 0) {
			return;
		}
		if (str.length() == 1) {
			lines.addElement(str);
			return;
		}
		while (line_end < str.length()) {
			if (line.length() > 0) {
				line.delete(0, line.length());
			}
			while (font.stringWidth(line.toString()) < maxWidth
					&& line_end < str.length()) {
				while (line_end < str.length()) {
					line.append(str.charAt(line_end++));
					if (isSpace(str.charAt(line_end - 1))
							|| str.charAt(line_end - 1) == '-'
							|| str.charAt(line_end - 1) == '@') {
						break;
					}
					// A newline ends the line early when the line fits, and the newline itself is
					// dropped; otherwise the loop stops so the overflow cut below handles it.
					if (isNewline(str.charAt(line_end - 1))) {
						if (font.stringWidth(line.toString()) < maxWidth) {
							line.deleteCharAt(line.length() - 1);
							lines.addElement(line.toString());
							line_start = line_end;
							line.delete(0, line.length());
						} else {
							break;
						}
					}
				}
			}
			// At the end of the text, a last line that fits is added and the method returns.
			if (line_end >= str.length()) {
				if (font.stringWidth(line.toString()) <= maxWidth) {
					lines.addElement(line.toString());
					return;
				}
			}
			// try to break at words
			int i;
			boolean flag;
			flag = false;
			// The scan starts at line_end - 2, skipping the character just appended, and walks
			// back to the line's start.
			for (i = line_end - 2; i >= line_start; --i) {
				if (str.charAt(i) == '-' || str.charAt(i) == '@') {
					flag = true;
					break;
				}
				if (isSpace(str.charAt(i))) {
					break;
				}
			}
			// When there is no break point, characters are removed from the end until the line
			// fits, and line_end moves back so those characters begin the next line.
			if (i < line_start) {
				while (font.stringWidth(line.toString()) > maxWidth) {
					line.deleteCharAt(line.length() - 1);
					--line_end;
				}
				lines.addElement(line.toString());
				line_start = line_end;
			} else {
				// A '-' or '@' stays at the end of the current line, while a space is dropped. In
				// both cases the next line starts just after the break character.
				if (flag) {
					line.delete(i - line_start + 1, line.length());
				} else {
					line.delete(i - line_start, line.length());
				}
				line_end = i + 1;
				lines.addElement(line.toString());
				line_start = line_end;
			}
		}
	}

	/**
	 * Reads name.pi as a short version, which must be 2, then a short count, then for each region
	 * a name and four shorts. Only the name's hashCode is kept, read through task.title. On
	 * success the image is stored in the slot. A missing stream or another version returns false,
	 * adds no regions and leaves the slot empty.
	 */
	private boolean loadResource(String name, int index) {
		int version;
		int count;
		Sprite sprite;
		MidiTask task;
		sprite = new Sprite();
		task = new MidiTask();
		count = 0;
		boolean flag;
		flag = true;
		if (!sprite.openStream(name + ".pi")) {
			flag = false;
		} else {
			version = sprite.readShort();
			if (version != 2) {
				flag = false;
			}
			if (flag) {
				count = sprite.readShort();
				for (int i = 0; i < count; i++) {
					Region region;
					region = new Region();
					sprite.readString(task);
					region.image = (byte) index;
					region.hash = task.title.hashCode();
					region.x1 = sprite.readShort();
					region.y1 = sprite.readShort();
					region.x2 = sprite.readShort();
					region.y2 = sprite.readShort();
					// The file stores inclusive corners; this turns x2 and y2 into width and
					// height, so corners 10 and 19 give width 10.
					region.x2 -= region.x1 - 1;
					region.y2 -= region.y1 - 1;
					// Progress goes from 0 up to just under 100 as regions are read.
					SMApp.getInstance().updateProgress((i * 100) / count);
					regions.addElement(region);
				}
			}
		}
		if (flag) {
			images[index] = SMApp.getInstance().loadImage(name);
			imageNames[index] = name;
		}
		return flag;
	}

	private void unloadImage(int index) {
		images[index] = null;
		imageNames[index] = "";
		// The scan runs backwards so that removing an element does not skip the next one.
		for (int i = regions.size() - 1; i >= 0; --i) {
			Region region = (Region) regions.elementAt(i);
			if (region.image == index) {
				regions.removeElementAt(i);
			}
		}
	}

	/**
	 * Returns at once if the name is already cached; otherwise it uses the first empty slot. index
	 * is set even when loading fails, so the assertion throws a RuntimeException only when all
	 * slots are full.
	 */
	public final void cacheImage(String name) {
		int i;
		int index;
		for (i = 0; i < MAX_IMAGES; ++i) {
			if (name.equals(imageNames[i])) {
				return;
			}
		}
		index = -1;
		i = 0;
		for (; i < MAX_IMAGES; ++i) {
			if (images[i] == null) {
				index = i;
				loadResource(name, i);
				break;
			}
		}
		assertTrue(index != -1, "SMS1");
	}

	public final void releaseImage(String name) {
		int i;
		i = 0;
		while (i < MAX_IMAGES) {
			if (name.equals(imageNames[i])) {
				unloadImage(i);
			}
			++i;
		}
	}

	public final boolean applyRegion(Sprite sprite, String name, int flags) {
		boolean result;
		int hash;
		hash = name.hashCode();
		result = false;
		// Matching is by hashCode only. Every match calls setFrame in turn, newest first, so the
		// sprite ends on the earliest-added match; the result tells whether any region matched.
		for (int i = regions.size() - 1; i >= 0; --i) {
			Region region = (Region) regions.elementAt(i);
			if (region.hash == hash) {
				sprite.setFrame(images[region.image], region.x1, region.y1,
						region.x2, region.y2, flags);
				result = true;
			}
		}
		return result;
	}

	private static boolean isSpace(char ch) {
		if (ch != ' ' && ch != '\t') {
			return false;
		} else {
			return true;
		}
	}

	private static boolean isNewline(char ch) {
		if (ch != '\n' && ch != '\r') {
			return false;
		} else {
			return true;
		}
	}

	public static void playSound(String sound) {
		// Only the three listed names are played, and only when soundDisabled is false and
		// sfxEnabled is true.
		if (soundDisabled) {
			return;
		}
		if (!sfxEnabled) {
			return;
		}
		if (!(sound.equals("gulp") || sound.equals("card_deal") || sound
				.equals("cantink"))) {
			return;
		}
		SMApp.playMidi(sound);
	}

	public static void stopSound() {
		SMApp.stopMusic();
	}

	public static void disableSound() {
		if (!sfxEnabled) {
			return;
		}
		// Stops any playing music before clearing the flag; enableSound only sets the flag back.
		stopSound();
		sfxEnabled = false;
	}

	public static void enableSound() {
		if (sfxEnabled) {
			return;
		}
		sfxEnabled = true;
	}

	/** Creates and initializes the canvas singleton. */
	public static MainCanvas create(SMApp smApp, Display disp) {
		// instance and app are set before init, because init calls hasAppProperty through app and
		// getWidth through instance.
		instance = new MainCanvas();
		app = smApp;
		display = disp;
		instance.init();
		return instance;
	}

	private MainCanvas() {
	}

	private void init() {
		int i;

		for (i = 0; i < MAX_IMAGES; i++) {
			images[i] = null;
			imageNames[i] = "";
		}
		setFullScreenMode(true);
		screenWidth = 0;
		screenHeight = 0;
		// A forced width also needs forceScreenHeight, because a missing height makes parseInt
		// throw. A value of 0 falls back to the canvas size.
		if (hasAppProperty("forceScreenWidth")) {
			screenWidth = getIntProperty("forceScreenWidth");
			screenHeight = getIntProperty("forceScreenHeight");
		}
		if (screenWidth == 0) {
			screenWidth = instance.getWidth();
		}
		if (screenHeight == 0) {
			screenHeight = instance.getHeight();
		}
	}

	/** Switches to the given screen. */
	public static void setScreen(Window nextScreen, boolean runOnShow) {
		// suspend and onShow are both called on the outgoing screen before currentScreen is
		// replaced. On the first call only start runs.
		if (currentScreen != null) {
			currentScreen.suspend();
			if (runOnShow) {
				currentScreen.onShow();
				System.gc();
			}
		}
		currentScreen = nextScreen;
		currentScreen.start();
	}

	/** Loads a PNG image resource by name, falling back to a placeholder. */
	public static Image loadImage(String fileName) {
		String path = "/".concat(fileName).concat(".png");
		try {
			// Any failure, including a missing resource, returns the app's placeholder image
			// instead.
			return Image.createImage(path);
		} catch (Exception e) {
			return SMApp.getInstance().placeholderImage;
		}
	}

	public static void resume() {
		// Clears the exit request and calls run directly, which restarts the callSerially loop.
		exitRequested = false;
		instance.run();
	}

	public final void run() {
		if (exitRequested) {
			MainCanvas.disableSound();
			app.notifyDestroyed();
			return;
		}
		// The loop ends once isRunning is false, and resume restarts it.
		if (SMApp.isRunning()) {
			tickScreen();
			repaint();
			display.callSerially(this);
		}
	}

	public final void hideNotify() {
		app.pauseApp();
	}

	public final void showNotify() {
		app.startApp();
	}

	public static void updateScreen() {
		if (currentScreen != null) {
			currentScreen.resume();
		}
	}

	private static void tickScreen() {

		try {
			// Every Throwable from updateTick is caught and ignored, so a failing tick does not
			// stop the frame loop.
			if (currentScreen != null) {
				currentScreen.updateTick();
			}
		} catch (Throwable t) {

		}
	}

	/** Returns the key code if it is a digit key (0-9), otherwise -1. */
	private static int digitForKey(int keyCode) {
		int digit = -1;
		switch (keyCode) {
		case KEY_NUM0:
			digit = KEY_NUM0;
			break;
		case KEY_NUM1:
			digit = KEY_NUM1;
			break;
		case KEY_NUM2:
			digit = KEY_NUM2;
			break;
		case KEY_NUM3:
			digit = KEY_NUM3;
			break;
		case KEY_NUM4:
			digit = KEY_NUM4;
			break;
		case KEY_NUM5:
			digit = KEY_NUM5;
			break;
		case KEY_NUM6:
			digit = KEY_NUM6;
			break;
		case KEY_NUM7:
			digit = KEY_NUM7;
			break;
		case KEY_NUM8:
			digit = KEY_NUM8;
			break;
		case KEY_NUM9:
			digit = KEY_NUM9;
			break;
		default:
			break;
		}
		return digit;
	}

	public final void keyPressed(int key) {
		// inputBusy drops key events that arrive while one is still being handled; it is cleared
		// even when the handler throws.
		if (currentScreen != null && !inputBusy) {
			inputBusy = true;
			key = mapKeyCode(key);
			try {
				currentScreen.onKey(key, true, digitForKey(key));
			} finally {
				inputBusy = false;
			}
		}
	}

	public final void keyReleased(int key) {
		// Uses the same busy guard and mapping as keyPressed, with false marking a release.
		if (currentScreen != null && !inputBusy) {
			inputBusy = true;
			key = mapKeyCode(key);
			try {
				currentScreen.onKey(key, false, digitForKey(key));
			} finally {
				inputBusy = false;
			}
		}
	}

	/** Delegates drawing to the current screen. */
	public final void paint(Graphics g) {
		// Nothing is painted once an exit is requested.
		if (!exitRequested && currentScreen != null) {
			currentScreen.paintFrame(g);
		}
	}

}
