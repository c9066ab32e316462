/*
 * Hides and shows the canvas the way the host does. The app should stop running, show one pause
 * dialog over the home menu, not stack a second dialog on a second hide, and return to the running
 * home menu on OK.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 15: the host hides and shows the canvas; the game pauses and OK resumes it. */
public class PauseTest {

    @Test
    public void hidingAndShowingPausesOnceAndOkResumes() throws Exception {
        Phone.start();
        GameScreen home = Phone.await(GameScreen.class, 2);
        final MainCanvas canvas = MainCanvas.getInstance();
        Phone.run(canvas::hideNotify);
        assertFalse(SMApp.isRunning());
        // The pause dialog comes only on showNotify; hiding alone stops the app.
        Phone.run(canvas::showNotify);
        DialogScreen paused = Phone.await(DialogScreen.class);
        assertTrue(paused.text.startsWith("Paused."));
        assertSame(home, paused.parent);
        Phone.run(canvas::hideNotify);
        Phone.run(canvas::showNotify);
        // A second hide and show keeps the same dialog instead of stacking another.
        assertSame(paused, Phone.await(DialogScreen.class));
        Phone.press(Phone.FIRE);
        assertSame(home, Phone.await(GameScreen.class, 2));
        assertTrue(SMApp.isRunning());
    }
}
