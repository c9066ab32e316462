/*
 * Checks that menu and game actions leave a MIDI player in SMApp's midiPlayer field, and that
 * after Sound FX is set Off the same kinds of actions leave none. Each check stops the music,
 * presses the keys, then waits on MainCanvas.timer before reading the field.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Job 16: the effects and the title tune play through MMAPI, and none while Sound FX is Off. */
public class SoundTest {

    /** The player that SMApp.playMidi made last, or null. */
    static Object player() throws Exception {
        Field f = SMApp.class.getDeclaredField("midiPlayer");
        f.setAccessible(true);
        return f.get(null);
    }

    /** Stops any tune, runs the keys and returns what player they made, the timer's tune included. */
    static Object playedBy(int... keys) throws Exception {
        Phone.run(SMApp::stopMusic);
        Phone.press(keys);
        // java.util.Timer runs its tasks one at a time by due time, so this zero-delay task runs
        // after the tasks already due.
        final CountDownLatch timerDone = new CountDownLatch(1);
        MainCanvas.timer.schedule(new TimerTask() {
            public void run() {
                timerDone.countDown();
            }
        }, 0);
        assertTrue("the timer ran what came before", timerDone.await(10, TimeUnit.SECONDS));
        return player();
    }

    @Test
    public void effectsAndTitleTunePlayAndNoneWhileSoundFxIsOff() throws Exception {
        Phone.start();
        GameScreen home = Phone.await(GameScreen.class, 2);
        // The title tune has started by the time the home menu has dealt its four cards.
        while (home.m_dealtCount < 4) {
            Thread.sleep(50);
            Phone.sync();
        }
        assertNotNull(player());
        assertNotNull(playedBy(Phone.FIRE));
        Phone.await(DialogScreen.class);
        Phone.press(Phone.FIRE);
        final SolitaireScreen game = Phone.await(SolitaireScreen.class);
        Phone.run(() -> {
            // Column 0's one dealt card becomes a face-up club ace, and column 1 is cut to a lone
            // face-up club 5.
            game.board[game.columnStart[0]] = 0x40 | 0x20 | 1;
            game.board[game.columnStart[1]] = 0x40 | 0x20 | 5;
            game.board[game.columnStart[1] + 1] = 0;
            game.cursor = 0;
        });
        Phone.press(Phone.FIRE);
        // Dropping the ace on the club 5 is black on black, so it is refused, with a sound.
        assertNotNull(playedBy(Phone.DOWN, Phone.FIRE));
        Phone.press(Phone.UP, Phone.FIRE);
        // The ace is taken again from column 0, and LEFT puts it on its suit stack, with a sound.
        assertNotNull(playedBy(Phone.LEFT));

        // From the in-game menu, RIGHT and FIRE open settings, screen 51.
        Phone.press(Phone.STAR, Phone.RIGHT, Phone.FIRE);
        Phone.await(GameScreen.class, 51);
        // FIRE sets Sound FX Off, SOFT_LEFT saves, and SOFT_RIGHT returns to the game.
        assertNull(playedBy(Phone.FIRE, Phone.SOFT_LEFT, Phone.SOFT_RIGHT));
        Phone.await(SolitaireScreen.class);
        assertNull(playedBy(Phone.DOWN, Phone.FIRE, Phone.UP, Phone.FIRE));
        // Exiting, answering yes and starting a new game play no tune either.
        assertNull(playedBy(Phone.SOFT_RIGHT, Phone.SOFT_LEFT, Phone.FIRE));
    }
}
