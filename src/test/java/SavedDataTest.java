/*
 * Changes the settings, player name and high score in one run on a file record store, then exits.
 * A second start must make a new app instance that loaded them all.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 14: settings, name and high score survive a restart on the same record store. */
public class SavedDataTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void settingsNameAndHighScoreSurviveARestart() throws Exception {
        // Points user.home at a new temporary folder, so both runs share a file store that starts
        // empty.
        System.setProperty("user.home", home.getRoot().getPath());
        Phone.start("--rms", "file");
        Phone.await(GameScreen.class, 2);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.await(GameScreen.class, 51);
        // Mutes sound and vibrate and saves them with SOFT_LEFT.
        Phone.press(Phone.FIRE, Phone.RIGHT, Phone.FIRE, Phone.SOFT_LEFT);
        // The high score changes only in memory here; starting a game then saves it along with the
        // player name.
        Phone.run(() -> SMApp.getInstance().saveData.highScore = 173);
        Phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        Phone.await(DialogScreen.class);
        // Dismisses the welcome, exits the game and answers yes, back to the home menu.
        Phone.press(Phone.FIRE, Phone.SOFT_RIGHT, Phone.SOFT_LEFT);
        Phone.await(GameScreen.class, 2);
        // UP from Start Game wraps to Exit, and FIRE then SOFT_LEFT end the MIDlet.
        Phone.press(Phone.UP, Phone.FIRE, Phone.SOFT_LEFT);
        Phone.awaitExit();

        SMApp first = SMApp.getInstance();
        Phone.start("--rms", "file");
        assertNotSame(first, SMApp.getInstance());
        // The saved data is read once the new app's first logo screen has painted.
        Phone.await(GameScreen.class, 1);
        GameState saved = SMApp.getInstance().saveData;
        assertTrue(saved.muteSound);
        assertTrue(saved.muteVibrate);
        assertEquals("Player", saved.playerName);
        assertEquals(173, saved.highScore);
    }
}
