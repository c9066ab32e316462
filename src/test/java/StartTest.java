import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: the host starts SMApp; two logos, then the home menu deals the four suit cards. */
public class StartTest {

    @Test
    public void logosGiveWayToTheHomeMenuWhereTheSuitCardsAreDealt() throws Exception {
        long begin = System.currentTimeMillis();
        Phone.start();
        Phone.await(GameScreen.class, 1);
        GameScreen home = Phone.await(GameScreen.class, 2);
        // The two logos take at least 4 seconds in all.
        assertTrue(System.currentTimeMillis() - begin >= 4000);
        assertEquals("Start Game", home.m_menu.cellAt(0, 0).text);
        assertEquals(0, home.m_menu.selCol);
        while (home.m_dealtCount < 4) {
            Thread.sleep(100);
            Phone.sync();
        }
        // The deal time is reset to 0 once all four cards are dealt.
        assertEquals(0L, home.m_cardDealTime);
        // regions.pi holds one region, "box", with inclusive corners (2, 3) and (9, 7).
        final Sprite box = new Sprite(), copy = new Sprite();
        Phone.run(() -> {
            // The region file is cached only while loadImage reads from it.
            MainCanvas.getInstance().cacheImage("regions");
            box.loadImage("box");
            copy.loadImage("box", 1);
            MainCanvas.getInstance().releaseImage("regions");
        });
        // Inclusive corners give width 9 - 2 + 1 = 8 and height 7 - 3 + 1 = 5.
        assertEquals(8, box.width);
        assertEquals(5, box.height);
        assertEquals(0, copy.srcX + copy.srcY);
    }
}
