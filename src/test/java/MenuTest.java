/*
 * Walks the home menu and each screen it opens, checking menu cells, the selection, the stats
 * code, settings, scrolling text and exit. The tests run in name order on one host started once.
 * All but job11a leave the home menu showing, so the next choose can find it. job10a expects the
 * mute settings job10 saved, and job13 ends the MIDlet, so it has to come last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 2 and 9 to 13: the home menu and what it opens; each test starts and ends on it, Exit last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /**
     * The running MIDlet, read once; the tests set and read its saveData directly.
     */
    static SMApp app;

    @BeforeClass
    public static void startOnTheHomeMenu() throws Exception {
        Phone.start();
        Phone.await(GameScreen.class, 2);
        app = SMApp.getInstance();
    }

    /** Moves the home menu to the item and selects it. */
    static void choose(int item) throws Exception {
        // Waits for the home screen, id 2, before reading its selection.
        GameScreen home = Phone.await(GameScreen.class, 2);
        // DOWN moves the selection forward, so the loop reaches the item from wherever the last
        // test left it.
        while (home.m_menu.selCol != item) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    @Test
    public void job02_upAndDownCycleTheHomeMenuBothWays() throws Exception {
        GameScreen home = Phone.await(GameScreen.class, 2);
        // Home items, one per cellAt(i, 0), in this order.
        String[] items = {"Start Game", "Stats", "Settings", "Help", "About", "Exit"};
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], home.m_menu.cellAt(i, 0).text);
        }
        assertEquals(0, home.m_menu.selCol);
        // UP from the first item wraps round to Exit, item 5.
        Phone.press(Phone.UP);
        assertEquals(5, home.m_menu.selCol);
        // The 8 key acts as DOWN and wraps Exit back to Start Game; the 2 key acts as UP.
        Phone.press('8');
        assertEquals(0, home.m_menu.selCol);
        // DOWN to 1, '2' back to 0, then DOWN twice to item 2.
        Phone.press(Phone.DOWN, '2', Phone.DOWN, Phone.DOWN);
        assertEquals(2, home.m_menu.selCol);
    }

    @Test
    public void job09_statsShowNameAndHighScoreAndTheCodeGrantsAReward() throws Exception {
        // Sets the values on the display thread, so the stats screen shows known ones.
        Phone.run(() -> {
            app.saveData.playerName = "Player";
            app.saveData.highScore = 321;
        });
        choose(1);
        GameScreen stats = Phone.await(GameScreen.class, 53);
        assertEquals("Name:Player", stats.m_menu.cellAt(1, 0).text);
        assertEquals("Max Score:", stats.m_menu.cellAt(1, 1).text);
        // The high score sits in the grid's last column of row 1, right of its label.
        assertEquals("321", stats.m_menu.cellAt(stats.m_menu.cols - 1, 1).text);
        int countdown = app.saveData.countdown;
        // Typed in full, 7733391 adds 1000 to countdown and saves it at once.
        Phone.press('7', '7', '3', '3', '3', '9', '1');
        assertEquals(countdown + 1000, app.saveData.countdown);
        assertEquals(countdown + 1000, Phone.saved().countdown);
        // SOFT_RIGHT goes back to the home menu.
        Phone.press(Phone.SOFT_RIGHT);
    }

    @Test
    public void job09a_aWrongDigitClearsTheCode() throws Exception {
        choose(1);
        GameScreen stats = Phone.await(GameScreen.class, 53);
        int countdown = app.saveData.countdown;
        // The 1 after 7, 7 breaks the code, so countdown stays and the code buffer ends empty.
        Phone.press('7', '7', '1', '3', '3', '3', '9', '0');
        assertEquals(countdown, app.saveData.countdown);
        assertEquals(0, stats.m_cheatBuffer.length());
        Phone.press(Phone.SOFT_RIGHT);
    }

    @Test
    public void job10_settingsToggleSoundAndVibrateAndSaveStoresThem() throws Exception {
        choose(2);
        // Settings is screen 51, and it opens with row 1, the sound setting, selected.
        GameScreen settings = Phone.await(GameScreen.class, 51);
        assertEquals(1, settings.m_menu.selRow);
        // FIRE turns sound Off, RIGHT moves to vibrate on row 3, and FIRE turns that Off.
        Phone.press(Phone.FIRE, Phone.RIGHT, Phone.FIRE);
        assertEquals("Off", settings.m_menu.cellAt(0, 1).text);
        assertEquals("Off", settings.m_menu.cellAt(0, 3).text);
        // SOFT_LEFT writes both settings to the record store and returns home.
        Phone.press(Phone.SOFT_LEFT);
        Phone.await(GameScreen.class, 2);
        GameState saved = Phone.saved();
        assertTrue(saved.muteSound);
        assertTrue(saved.muteVibrate);
    }

    @Test
    public void job10a_cancelPutsBackBothSettings() throws Exception {
        choose(2);
        Phone.await(GameScreen.class, 51);
        // Starting from job10's muted settings, the toggles show in saveData at once.
        Phone.press(Phone.FIRE, Phone.RIGHT, Phone.FIRE);
        assertTrue(!app.saveData.muteSound && !app.saveData.muteVibrate);
        // SOFT_RIGHT cancels and puts back the muted values.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.await(GameScreen.class, 2);
        assertTrue(app.saveData.muteSound);
        assertTrue(app.saveData.muteVibrate);
    }

    @Test
    public void job11_helpShowsIntroductionAndNavigationThatScroll() throws Exception {
        choose(3);
        Phone.await(GameScreen.class, 52);
        // Help is screen 52, and FIRE opens its first topic.
        Phone.press(Phone.FIRE);
        DialogScreen text = Phone.await(DialogScreen.class);
        assertEquals("Introduction", text.heading);
        assertTrue(text.text.startsWith("The object of Solitaire"));
        // FIRE closes Introduction, RIGHT moves to the next topic, and FIRE opens Navigation.
        Phone.press(Phone.FIRE, Phone.RIGHT, Phone.FIRE);
        text = Phone.await(DialogScreen.class);
        assertEquals("Navigation", text.heading);
        assertEquals(2, text.layoutType);
        // Each RIGHT scrolls one step down and LEFT one back: 0, 1, 2, then 1.
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.LEFT);
        assertEquals(1, text.textGrid.scrollY);
        // FIRE closes the text and SOFT_RIGHT leaves help.
        Phone.press(Phone.FIRE, Phone.SOFT_RIGHT);
    }

    @Test
    public void job11a_aWrappingGridScrollsRoundBothWays() throws Exception {
        final CellGrid grid = new CellGrid();
        Phone.run(() -> {
            // The grid is laid out on the current screen outside any menu; with wrapAround on,
            // scrolling up from the start wraps to scrollY 2 and scrolling down from there wraps
            // back to 0.
            grid.layoutCells(Phone.screen(), 1, 4, 0, 0, 20, 10, 20, 10, 10);
            grid.wrapAround = true;
            grid.scrollUp();
        });
        assertEquals(2, grid.scrollY);
        Phone.run(() -> grid.scrollDown());
        assertEquals(0, grid.scrollY);
    }

    @Test
    public void job12_aboutShowsTheCreditsThatScroll() throws Exception {
        choose(4);
        DialogScreen about = Phone.await(DialogScreen.class);
        assertEquals("About", about.heading);
        assertTrue(about.text.startsWith("Developed by:"));
        // Two RIGHTs scroll the credits to scrollY 2.
        Phone.press(Phone.RIGHT, Phone.RIGHT);
        assertEquals(2, about.textGrid.scrollY);
        Phone.press(Phone.FIRE);
    }

    @Test
    public void job13_exitAsksNoStaysAndYesEndsTheMidlet() throws Exception {
        choose(5);
        assertEquals(1, Phone.await(DialogScreen.class).dialogType);
        // SOFT_RIGHT answers no and stays on the home menu.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.await(GameScreen.class, 2);
        // The selection is still on Exit, so FIRE asks again and SOFT_LEFT answers yes.
        Phone.press(Phone.FIRE, Phone.SOFT_LEFT);
        Phone.awaitExit();
    }
}
