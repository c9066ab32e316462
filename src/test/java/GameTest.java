/*
 * Drives the solitaire screen with the emulated phone's keys and checks its board, cursor, score
 * and saved data after each step. The tests run in name order and share one SolitaireScreen, which
 * job3 takes from the welcome dialog's parent. job5a expects the high score job5 stored, job7
 * plays on the game job6 dealt, and job8 starts on the home menu job7 returns to. The helpers lay
 * cards straight into game.board on the display thread. A card byte holds FACE_UP, a suit in bits
 * 4 and 5 and a rank from 1 to 13, and 0 marks an empty slot.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 3 to 8: the card game, played with the keys from the home menu on; the tests go in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    /**
     * Parts of a card byte: for example FACE_UP | CLUB | 1 is 0x61, the face-up club ace, and a
     * face-down card stays below 64.
     */
    static final int FACE_UP = 0x40, HEART = 0x00, SPADE = 0x10, CLUB = 0x20, DIAMOND = 0x30;
    /**
     * RGB values of the cursor over a drop target: RED where the held cards are refused and BLUE
     * where they are taken, as job4a expects.
     */
    static final int BLUE = 0x0000FF, RED = 0xFF0000;
    /**
     * Set in job3; job4 to job7 all act on this one screen.
     */
    static SolitaireScreen game;

    @BeforeClass
    public static void startOnTheHomeMenu() throws Exception {
        // Each test class starts its own host, and GameScreen id 2 is the home menu these tests
        // begin from.
        Phone.start();
        Phone.await(GameScreen.class, 2);
    }

    /** Empties the board, lays the columns top card first and puts the cursor on column 0. */
    static void lay(final int[]... columns) throws Exception {
        // Runs on the display thread, so the board never changes while the game paints or handles
        // a key.
        Phone.run(() -> {
            // Clears every slot, the suit stacks at 48 to 51 included, so only the listed cards
            // remain.
            Arrays.fill(game.board, (byte) 0);
            for (int c = 0; c < columns.length; c++) {
                for (int i = 0; i < columns[c].length; i++) {
                    // Card i of column c goes to columnStart[c] + i, so a column's first slot
                    // holds its bottom card; {SPADE | 5, FACE_UP | HEART | 8} leaves the heart 8
                    // on top.
                    game.board[game.columnStart[c] + i] = (byte) columns[c][i];
                }
            }
            // Zero counts leave the stock, waste and hand empty, so a test fills only what it
            // needs.
            game.stockCount = game.wasteCount = game.wasteShown = game.heldCount = 0;
            game.cursor = 0;
            game.score = 0;
        });
    }

    /** Three Kings and the Queen of Diamonds on the suit stacks, the King of Diamonds on column 0. */
    static void layOneMoveFromAWin() throws Exception {
        lay(new int[] {FACE_UP | DIAMOND | 13});
        Phone.run(() -> {
            // A suit stack sits at 48 plus the suit bits shifted down four (hearts 48, diamonds
            // 51); with three Kings there, the King of Diamonds on its Queen completes all four.
            game.board[48] = FACE_UP | HEART | 13;
            game.board[49] = FACE_UP | SPADE | 13;
            game.board[50] = FACE_UP | CLUB | 13;
            game.board[51] = FACE_UP | DIAMOND | 12;
        });
    }

    static byte[] column(int c) {
        // The copy runs up to the next column's start, so it includes the empty slots above the
        // top card.
        return Arrays.copyOfRange(game.board, game.columnStart[c], game.columnStart[c + 1]);
    }

    /**
     * Narrows ints to bytes, so card constants compare with board slices in assertArrayEquals.
     */
    static byte[] cards(int... cards) {
        byte[] b = new byte[cards.length];
        for (int i = 0; i < cards.length; i++) {
            b[i] = (byte) cards[i];
        }
        return b;
    }

    static void assertColumn(int c, int... cards) {
        // Checks the first cards.length slots and then that the next slot is 0, so the column
        // holds exactly these cards; this needs a spare slot past them.
        assertArrayEquals(cards(cards), Arrays.copyOf(column(c), cards.length));
        assertEquals(0, column(c)[cards.length]);
    }

    @Test
    public void job3_startGameSavesPlayerDealsAndWelcomes() throws Exception {
        // FIRE selects the home menu's first item, Start Game.
        Phone.press(Phone.FIRE);
        DialogScreen welcome = Phone.await(DialogScreen.class);
        assertTrue(welcome.text.startsWith("Welcome to Solitaire!"));
        game = (SolitaireScreen) welcome.parent;
        assertEquals("Player", Phone.saved().playerName);
        // The 24 cards left after the 28 column cards are dealt stay in the stock, at board 0 to
        // 23.
        assertEquals(24, game.stockCount);
        boolean[] seen = new boolean[64];
        for (int i = 0; i < 24; i++) {
            // Stock bytes index seen without a mask, so they have to be face down to stay under
            // 64.
            seen[game.board[i]] = true;
        }
        for (int c = 0; c < 7; c++) {
            byte[] col = column(c);
            for (int i = 0; i <= c; i++) {
                // Column c gets c + 1 cards, and only the top one is face up.
                assertEquals(i == c, (col[i] & FACE_UP) != 0);
                seen[col[i] & 0x3f] = true;
            }
            assertEquals(0, col[c + 1]);
        }
        int distinct = 0;
        for (boolean b : seen) {
            distinct += b ? 1 : 0;
        }
        // 24 stock cards and 28 column cards have to give 52 distinct values.
        assertEquals(52, distinct);
        Phone.press(Phone.FIRE);
        // Dismissing the welcome returns to the same screen, not a new one.
        assertSame(game, Phone.await(SolitaireScreen.class));
    }

    @Test
    public void job4_playMovesCardsWithTheCursorKeys() throws Exception {
        lay(new int[] {SPADE | 5, FACE_UP | HEART | 8}, new int[] {FACE_UP | SPADE | 9});
        Phone.run(() -> {
            // With four stock cards, a three-card draw leaves one. Heart 4 ending on the waste top
            // and the club ace staying behind means board[3], board[2], then board[1] are drawn.
            game.board[0] = CLUB | 1;
            game.board[1] = HEART | 4;
            game.board[2] = CLUB | 3;
            game.board[3] = CLUB | 2;
            game.stockCount = 4;
        });
        // FIRE picks up the heart 8, and DOWN moves the cursor to column 1.
        Phone.press(Phone.FIRE, Phone.DOWN);
        assertEquals(1, game.heldCount);
        assertEquals(1, game.cursor);
        // Red heart 8 sits one below the black spade 9, so the drop is taken.
        Phone.press(Phone.FIRE);
        assertColumn(1, FACE_UP | SPADE | 9, FACE_UP | HEART | 8);
        // Selecting the uncovered face-down spade 5 turns it face up.
        Phone.press(Phone.UP, Phone.FIRE);
        assertColumn(0, FACE_UP | SPADE | 5);
        Phone.press(Phone.LEFT);
        // LEFT from column 0 reaches cursor 7, the stock, and DOWN from there reaches 8, the
        // waste.
        assertEquals(7, game.cursor);
        Phone.press(Phone.FIRE, Phone.DOWN);
        // One FIRE on the stock moves three cards to the waste: 4 - 3 = 1 left.
        assertEquals(1, game.stockCount);
        assertEquals(8, game.cursor);
        Phone.press(Phone.FIRE);
        // Picking up the waste top sends the cursor to column 0.
        assertEquals(0, game.cursor);
        Phone.press(Phone.FIRE);
        assertColumn(0, FACE_UP | SPADE | 5, FACE_UP | HEART | 4);
        // These keys empty the stock and leave the club ace in hand; LEFT with a card held offers
        // it to its suit stack.
        Phone.press(Phone.RIGHT, Phone.FIRE, Phone.UP, Phone.FIRE);
        assertEquals(0, game.stockCount);
        assertEquals(0, game.cursor);
        Phone.press(Phone.LEFT);
        // The club stack is slot 48 + 2. The ace scores 11, and clubs 2 and 3 stay on the waste.
        assertEquals(FACE_UP | CLUB | 1, game.board[48 + 2]);
        assertEquals(11, game.score);
        assertEquals(2, game.wasteCount);
    }

    @Test
    public void job4a_dropsFollowTheStackingRulesAndRefusedCardsGoBack() throws Exception {
        lay(new int[] {FACE_UP | HEART | 8}, new int[] {FACE_UP | DIAMOND | 9}, new int[0],
                new int[] {FACE_UP | SPADE | 13});
        Phone.press(Phone.FIRE, Phone.DOWN);
        // Heart 8 over the diamond 9 is red on red, so the cursor shows RED and FIRE puts the card
        // back on column 0.
        assertEquals(RED, game.cursorColor);
        Phone.press(Phone.FIRE);
        assertColumn(0, FACE_UP | HEART | 8);
        assertColumn(1, FACE_UP | DIAMOND | 9);
        Phone.run(() -> {
            // The one waste card is a diamond 5 without FACE_UP, shown.
            game.board[24] = DIAMOND | 5;
            game.wasteCount = game.wasteShown = 1;
        });
        Phone.press(Phone.LEFT, Phone.DOWN, Phone.FIRE, Phone.DOWN);
        assertEquals(2, game.cursor);
        // The empty column 2 refuses the diamond 5 as well.
        assertEquals(RED, game.cursorColor);
        Phone.press(Phone.FIRE);
        assertColumn(2);
        assertEquals(0, game.heldCount);
        assertEquals(1, game.wasteCount);
        assertEquals(1, game.wasteShown);
        // The refused waste card goes back to the waste, now flagged face up.
        assertEquals(FACE_UP | DIAMOND | 5, game.board[24]);
        Phone.press(Phone.DOWN, Phone.FIRE, Phone.UP);
        // The King of Spades from column 3 over the empty column 2 shows BLUE and moves, which
        // leaves column 3 empty.
        assertEquals(BLUE, game.cursorColor);
        Phone.press(Phone.FIRE);
        assertColumn(2, FACE_UP | SPADE | 13);
        assertColumn(3);
        // A waste card the suit stack refuses is dropped on the column, not swapped for its run.
        Phone.press(Phone.LEFT, Phone.DOWN, Phone.FIRE, Phone.LEFT, Phone.FIRE);
        assertEquals(0, game.heldCount);
        assertColumn(2, FACE_UP | SPADE | 13);
        assertEquals(FACE_UP | DIAMOND | 5, game.board[24]);
    }

    @Test
    public void job4b_aSecondSelectPicksUpTheFaceUpRunUnlessOneCardWasFaceUp() throws Exception {
        lay(new int[] {SPADE | 2, HEART | 3, FACE_UP | CLUB | 10, FACE_UP | HEART | 9, FACE_UP | SPADE | 8},
                new int[] {FACE_UP | DIAMOND | 11}, new int[] {FACE_UP | HEART | 6});
        // The first FIRE takes the spade 8, and the second widens the hand to the whole face-up
        // run of three, leaving the two face-down cards.
        Phone.press(Phone.FIRE, Phone.FIRE);
        assertEquals(3, game.heldCount);
        assertColumn(0, SPADE | 2, HEART | 3);
        // The run lands in order on the jack of diamonds, since the black club 10 is one below it.
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertColumn(1, FACE_UP | DIAMOND | 11, FACE_UP | CLUB | 10, FACE_UP | HEART | 9, FACE_UP | SPADE | 8);
        // With one face-up card, the second FIRE puts it back instead of taking more.
        Phone.press(Phone.DOWN, Phone.FIRE, Phone.FIRE);
        assertEquals(0, game.heldCount);
        assertColumn(2, FACE_UP | HEART | 6);
    }

    @Test
    public void job4c_suitStacksTakeAnAceFirstThenOneRankUp() throws Exception {
        lay(new int[] {FACE_UP | SPADE | 2}, new int[] {FACE_UP | SPADE | 1}, new int[] {FACE_UP | SPADE | 4});
        // LEFT offers the spade 2 to the empty spade stack at 49, which refuses it; the card stays
        // in hand.
        Phone.press(Phone.FIRE, Phone.LEFT);
        assertEquals(1, game.heldCount);
        assertEquals(0, game.board[48 + 1]);
        // FIRE puts the 2 back; DOWN, FIRE and LEFT then move the ace from column 1 to the stack
        // for 11 points.
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.LEFT);
        assertEquals(FACE_UP | SPADE | 1, game.board[48 + 1]);
        assertEquals(11, game.score);
        // A spade 4 on the ace is refused, like the 2 was on the empty stack.
        Phone.press(Phone.DOWN, Phone.FIRE, Phone.LEFT);
        assertEquals(1, game.heldCount);
        // After the 4 goes back, UP twice returns to column 0, and the spade 2 follows the ace;
        // the score climbs to 23.
        Phone.press(Phone.FIRE, Phone.UP, Phone.UP, Phone.FIRE, Phone.LEFT);
        assertEquals(FACE_UP | SPADE | 2, game.board[48 + 1]);
        assertEquals(23, game.score);
    }

    @Test
    public void job4d_goingThroughTheDeckCostsTwentyPointsButNeverBelowZero() throws Exception {
        lay();
        Phone.run(() -> game.score = 30);
        // FIRE on the stock with nothing to draw or recycle leaves the score alone.
        Phone.press(Phone.LEFT, Phone.FIRE);
        assertEquals(30, game.score);
        Phone.run(() -> {
            for (int i = 0; i < 4; i++) {
                // Five waste cards at board 24 to 28, with the club ace at the bottom and three
                // shown.
                game.board[24 + i] = (byte) (CLUB | (i + 1));
            }
            game.board[28] = FACE_UP | CLUB | 5;
            game.wasteCount = 5;
            game.wasteShown = 3;
        });
        // Recycling costs 20 (30 to 10) and turns the waste back into a face-down stock in
        // reverse, so the club 5 from the waste top lands at board 0 and the club ace at board 4.
        Phone.press(Phone.FIRE);
        assertEquals(10, game.score);
        assertEquals(0, game.wasteCount);
        assertArrayEquals(cards(CLUB | 5, CLUB | 4, CLUB | 3, CLUB | 2, CLUB | 1, 0),
                Arrays.copyOf(game.board, 6));
        // A draw of three, then one of the last two, so wasteShown is 2.
        Phone.press(Phone.FIRE, Phone.FIRE);
        assertEquals(0, game.stockCount);
        assertEquals(2, game.wasteShown);
        // A second recycle would take 10 to -10, but the score stops at 0.
        Phone.press(Phone.FIRE);
        assertEquals(0, game.score);
        assertEquals(5, game.stockCount);
    }

    @Test
    public void job5_fourKingsWinStoreTheBeatenHighScoreAndOkDealsAgain() throws Exception {
        layOneMoveFromAWin();
        Phone.run(() -> {
            game.score = 100;
            // The in-memory high score is set below the score this win is expected to reach.
            game.app.saveData.highScore = 150;
        });
        // FIRE picks up the King of Diamonds and LEFT moves it onto its Queen; from 100 the score
        // becomes 173, above 150.
        Phone.press(Phone.FIRE, Phone.LEFT);
        DialogScreen won = Phone.await(DialogScreen.class);
        assertTrue(won.text.endsWith("New Highscore!\n173"));
        // The new high score is already in the record store while the dialog shows.
        assertEquals(173, Phone.saved().highScore);
        // OK deals a fresh game: full stock and score back to 0.
        Phone.press(Phone.FIRE);
        Phone.await(SolitaireScreen.class);
        assertEquals(24, game.stockCount);
        assertEquals(0, game.score);
    }

    @Test
    public void job5a_aWinBelowTheHighScoreLeavesIt() throws Exception {
        layOneMoveFromAWin();
        Phone.press(Phone.FIRE, Phone.LEFT);
        // From score 0 the same final move scores 73, below job5's 173, so the dialog ends with
        // the plain score.
        assertTrue(Phone.await(DialogScreen.class).text.endsWith("Your Score: 73"));
        assertEquals(173, game.app.saveData.highScore);
        assertEquals(173, Phone.saved().highScore);
        Phone.press(Phone.FIRE);
        Phone.await(SolitaireScreen.class);
    }

    @Test
    public void job6_dealAgainAsksAndYesDealsANewGame() throws Exception {
        // Starting from stockCount 0 and score 77, a new deal shows as 24 and 0.
        lay(new int[] {FACE_UP | DIAMOND | 13});
        Phone.run(() -> game.score = 77);
        Phone.press(Phone.SOFT_LEFT);
        // Type 1 is the dialog that asks yes or no.
        assertEquals(1, Phone.await(DialogScreen.class).dialogType);
        // SOFT_RIGHT answers no, so the game and its score stay.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.await(SolitaireScreen.class);
        assertEquals(77, game.score);
        // The first SOFT_LEFT asks again, and the second answers yes.
        Phone.press(Phone.SOFT_LEFT, Phone.SOFT_LEFT);
        Phone.await(SolitaireScreen.class);
        assertEquals(0, game.score);
        assertEquals(24, game.stockCount);
    }

    @Test
    public void job7_exitSavesTheBoardAndYesReturnsToTheHomeMenu() throws Exception {
        Phone.run(() -> game.score = 42);
        // FIRE picks up a card, and SOFT_RIGHT's exit prompt leaves none held.
        Phone.press(Phone.FIRE, Phone.SOFT_RIGHT);
        assertEquals(0, game.heldCount);
        // The board and score are already saved while the prompt is open, before any answer.
        GameState saved = Phone.saved();
        assertEquals(42, saved.boardScore);
        assertArrayEquals(game.board, saved.slots);
        // SOFT_LEFT answers yes, back to the home menu.
        Phone.press(Phone.SOFT_LEFT);
        Phone.await(GameScreen.class, 2);
    }

    @Test
    public void job8_starOpensTheMainMenuAndBackReturns() throws Exception {
        // Start Game makes a new screen, not the one job3 made.
        Phone.press(Phone.FIRE);
        Phone.await(DialogScreen.class);
        Phone.press(Phone.FIRE);
        SolitaireScreen played = Phone.await(SolitaireScreen.class);
        assertNotSame(game, played);
        Phone.press(Phone.STAR);
        // STAR opens screen 50, whose items include Stats and Exit Game.
        GameScreen menu = Phone.await(GameScreen.class, 50);
        assertEquals("Stats", menu.m_menu.cellAt(0, 0).text);
        assertEquals("Exit Game", menu.m_menu.cellAt(0, 3).text);
        // SOFT_RIGHT leaves the menu for the same game it came from.
        Phone.press(Phone.SOFT_RIGHT);
        assertSame(played, Phone.await(SolitaireScreen.class));
    }
}
