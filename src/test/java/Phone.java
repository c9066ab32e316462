import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real SMApp in MicroEmulator's headless host, in this JVM, and presses its keys the way
 * the host does: through the display's event queue.
 */
public final class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, STAR = 42;

    private Phone() {
    }

    /** Starts SMApp; extra host arguments (such as --propertiesjad FILE) come first. */
    public static void start(String... extra) {
        String[] args = new String[extra.length + 4];
        System.arraycopy(extra, 0, args, 0, extra.length);
        args[extra.length] = "--usesystemclassloader";
        args[extra.length + 1] = "--rms";
        args[extra.length + 2] = "memory";
        args[extra.length + 3] = "SMApp";
        Headless.main(args);
    }

    public static Window screen() {
        try {
            Field f = MainCanvas.class.getDeclaredField("currentScreen");
            f.setAccessible(true);
            return (Window) f.get(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until a screen of this type (and GameScreen id, when given) has painted. */
    public static <T extends Window> T await(Class<T> type, int... gameScreenId) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            sync();
            Window w = screen();
            if (type.isInstance(w) && w.painted
                    && (gameScreenId.length == 0 || ((GameScreen) w).m_screenId == gameScreenId[0])) {
                return type.cast(w);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no painted " + type.getName() + " but " + screen());
    }

    /** Presses and releases each key in turn, each handled before the next. */
    public static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
            sync();
        }
    }

    /** Returns once the display's event queue has run all that came before. */
    public static void sync() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        SMApp.display.callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the display's event queue is stuck");
        }
    }
}
