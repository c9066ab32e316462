/*
 * Writes a JAD with extra application properties and starts the app with it. Then checks the
 * effect of each property on the body font, screen size, mute defaults, the bonus and flagJ
 * values, the frame counter and the settings rows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** Job 17: the application properties that a JAD gives the MIDlet change the game. */
public class PropertiesTest {

    @Test
    public void jadPropertiesChangeTheGame() throws Exception {
        File jad = File.createTempFile("Solitaire", ".jad");
        // deleteOnExit removes the temporary JAD when the JVM ends.
        jad.deleteOnExit();
        try (FileWriter w = new FileWriter(jad)) {
            w.write("MIDlet-Name: Solitaire\nMIDlet-Vendor: Solitaire\nMIDlet-Version: 1.0.0\n"
                    + "MIDlet-1: Solitaire, , SMApp\nsmallScreen: 1\nshowFPS: 1\nforceScreenWidth: 160\n"
                    + "forceScreenHeight: 200\ndefaultMuteSound: 1\ndefaultMuteVibrate: 1\n"
                    + "autoUnlockLevel: 4\nnoVibrate: 1\n");
        }
        Phone.start("--propertiesjad", jad.getPath());
        GameScreen home = Phone.await(GameScreen.class, 2);
        SMApp app = SMApp.getInstance();
        assertEquals(Font.SIZE_SMALL, app.getBodyFont().getSize());
        assertEquals(160, home.getWidth());
        assertEquals(200, home.getContentHeight());
        assertTrue(app.saveData.muteSound);
        assertTrue(app.saveData.muteVibrate);
        // autoUnlockLevel 4 is expected to give bonus 100 and set flagJ.
        assertEquals(100, app.saveData.bonus);
        assertTrue(app.saveData.flagJ);
        // fps stays 0 until frames have been counted, so the test waits on the display queue for
        // it.
        while (home.fps == 0) {
            Thread.sleep(50);
            Phone.sync();
        }
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        // With noVibrate set, the settings screen is expected to have 2 rows.
        assertEquals(2, Phone.await(GameScreen.class, 51).m_menu.rows);
    }
}
