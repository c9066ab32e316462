import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

    /** Starts SMApp with its record store in memory; extra host arguments (such as --rms file) win. */
    public static void start(String... extra) {
        String[] args = new String[extra.length + 4];
        args[0] = "--usesystemclassloader";
        args[1] = "--rms";
        args[2] = "memory";
        // The host options come first and the MIDlet class name last. extra goes after --rms
        // memory, so a later --rms takes its place.
        System.arraycopy(extra, 0, args, 3, extra.length);
        args[args.length - 1] = "SMApp";
        Headless.main(args);
    }

    public static Window screen() {
        try {
            // currentScreen is a private static field of MainCanvas; a renamed field surfaces here
            // as an IllegalStateException.
            Field f = MainCanvas.class.getDeclaredField("currentScreen");
            f.setAccessible(true);
            return (Window) f.get(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until a screen of this type (and GameScreen id, when given) has painted. */
    public static <T extends Window> T await(Class<T> type, int... gameScreenId) throws InterruptedException {
        // 15 seconds covers the logos, which StartTest shows take at least 4 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Lets queued key and paint events finish before the screen is checked.
            sync();
            Window w = screen();
            if (type.isInstance(w) && w.painted
                    && (gameScreenId.length == 0 || ((GameScreen) w).m_screenId == gameScreenId[0])) {
                return type.cast(w);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no painted " + type.getName() + " but " + screen().getClass());
    }

    /**
     * Presses and releases each key in turn, each handled before the next; a key waits for the
     * screen to paint, as the game ignores keys until then.
     */
    public static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            await(Window.class);
            // Both events reach the display before sync, so the game handles a full press before
            // the next key.
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
            sync();
        }
    }

    /** Waits until the host has left SMApp for its launcher, as notifyDestroyed makes it. */
    public static void awaitExit() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (MIDletBridge.getCurrentMIDlet() instanceof SMApp) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("SMApp did not end");
            }
            Thread.sleep(20);
        }
    }

    /** Runs the task on the display's event thread, between frames, and waits for it. */
    public static void run(final Runnable task) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        SMApp.display.callSerially(new Runnable() {
            public void run() {
                try {
                    task.run();
                } finally {
                    done.countDown();
                }
            }
        });
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the display's event queue is stuck");
        }
    }

    /** Returns once the display's event queue has run all that came before. */
    public static void sync() throws InterruptedException {
        // callSerially runs tasks in order, so this empty one finishes only after everything
        // queued before it.
        run(new Runnable() {
            public void run() {
            }
        });
    }

    /** What the record store "Solitaire" holds, read by the game's own loadGame into a new GameState. */
    public static GameState saved() throws Exception {
        final SMApp app = SMApp.getInstance();
        final Method load = SMApp.class.getDeclaredMethod("loadGame");
        load.setAccessible(true);
        final GameState[] read = new GameState[1];
        run(new Runnable() {
            public void run() {
                GameState live = app.saveData;
                // Swaps in a fresh GameState for loadGame to fill, then restores the live one in
                // finally, even when loading throws. On the event thread, the game never sees the
                // swap.
                app.saveData = new GameState();
                try {
                    load.invoke(app);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                } finally {
                    read[0] = app.saveData;
                    app.saveData = live;
                }
            }
        });
        return read[0];
    }
}
