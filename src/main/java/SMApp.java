/*
 * Runs the MIDlet's life cycle, loads the shared sprites and fonts, keeps the player's GameState
 * in a record store, draws the interface pieces the screens share (command bar, tiled background,
 * blinking frame, loading bar) and plays MIDI tunes. The constructor stores the single instance
 * and creates the canvas, and the first startApp then calls initGame, which builds a fresh
 * GameState and fills it through loadGame. saveGame and loadGame read and write the same fields in
 * the same order in record 1, so any field added to one must be added to the other at the same
 * position. The MIDI player is one static field shared by playMidi, stopMusic and the end-of-media
 * listener.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class SMApp extends MIDlet implements PlayerListener {
    /**
     * Draws the OK and Back labels along the bottom of the screen in the shared font; when
     * hasButtons is set it first fills a dark strip one lineHeight tall just below the window's
     * content area.
     */
    public final void drawCommandBar(Graphics g, Window screen, boolean hasButtons)
    {
        int y;
        if (hasButtons)
        {
            g.setColor(0x0E2619);
            g.fillRect(0, screen.getContentHeight(), screen.getWidth(), lineHeight);
            y = gameCanvas.screenHeight - 1 - font.getHeight();
        }
        else
        {
            y = gameCanvas.screenHeight - 1 - font.getHeight();
        }
        // The caller's font is saved and restored afterwards so the labels' small font does not
        // leak into later drawing.
        Font oldFont = g.getFont();
        {
            g.setFont(font);
            g.setColor(0xFFFFFF);
            // The OK label hugs the left edge and Back hugs the right, each with a 2 pixel margin.
            Window.drawShadowString(g, screen.getOkLabel(), 2, y, Graphics.TOP | Graphics.LEFT);
            Window.drawShadowString(g, screen.getBackLabel(), screen.getWidth() - 2, y, Graphics.TOP | Graphics.RIGHT);
        }
        g.setFont(oldFont);
    }

    /**
     * Fills a rectangle with copies of one sprite, starting at its top-left corner.
     */
    public final void tileArea(Graphics g, Sprite tiles, int tx, int ty, int tw, int th)
    {
        // The loops run up to and including xmax and ymax, so one extra column and row cover any
        // remainder; for tw = 100 and a 32 pixel tile, xmax is 3 and four columns span 128 pixels,
        // and the clip trims them to 100.
        int xmax = tw / tiles.getRotatedWidth();
        int ymax = th / tiles.getRotatedHeight();
        g.setClip(tx, ty, tw, th);
        for (int x = 0; x <= xmax; x++)
        {
            for (int y = 0; y <= ymax; y++)
            {
                tiles.draw(g, tx + (x * tiles.getRotatedWidth()), ty + (y * tiles.getRotatedHeight()), Graphics.TOP | Graphics.LEFT);
            }
        }
        // Resets the clip to the whole screen, not to whatever clip the caller had set.
        g.setClip(0, 0, gameCanvas.screenWidth, gameCanvas.screenHeight);
    }

    public static Window createDialog(int type, String text, int flags, String heading, String headingImage, MidiTask nextTask, int duration)
    {
        return new DialogScreen(type, text, flags, heading, headingImage);
    }

    /**
     * Outlines an area with a frame that flashes because updateBlink keeps flipping blinkOn.
     */
    public final void drawFrame(Graphics g, int x, int y, int width, int height)
    {
        if (blinkOn)
        {
            g.setColor(0xFF0000);    // BRIGHT red
        }
        else
        {
            g.setColor(0xFFFFFF);
        }
        // drawRect with width w covers w + 1 pixels, so starting one pixel up and left with width
        // + 1 puts the outline exactly one pixel outside the area on every side.
        g.drawRect(x - 1, y - 1, width + 1, height + 1);
    }

    /**
     * Draws a centred box with "Loading..." and a red progress bar, only while loading is set.
     */
    public final void drawLoading(Graphics g, Window screen)
    {
        if (loading)
        {
            BorderFrame bb = new BorderFrame();
            Font loadingFont = getLoadingFont();
            int fontHeight = loadingFont.getHeight();
            int barwidth = loadingFont.stringWidth("Loading...") + 10;
            // Room for two rows of text, each one font height plus 2 pixels, plus one pixel; a 20
            // pixel font gives 45.
            int barheight = 1 + ((fontHeight + 2) * 2);
            int barstartx = (screen.getWidth() - barwidth) / 2;
            int barstarty = (screen.getContentHeight() - barheight) / 2;
            bb.setBounds(screen.getWidth(), screen.getContentHeight(), barwidth, barheight, Graphics.HCENTER | Graphics.VCENTER);
            bb.drawFrame(g);
            g.setColor(0xFFFFFF);
            g.setFont(getLoadingFont());
            Window.drawShadowString(g, "Loading...", screen.getCenterX(), barstarty + 1, (Graphics.HCENTER | Graphics.TOP));
            g.setColor(0xFF0000); // BRIGHT RED
            // The bar's width is loadProgress percent of the box's inner width; with barwidth 110
            // and loadProgress 50 it is (100 * 50) / 100 = 50 pixels. The black outline on the
            // next lines is drawn over the same rectangle.
            g.fillRect(barstartx + 5, barstarty + barheight - (3 * fontHeight / 4), (barwidth - 10) * loadProgress / 100, fontHeight / 2);
            g.setColor(0); // BLACK
            g.drawRect(barstartx + 5, barstarty + barheight - (3 * fontHeight / 4), (barwidth - 10) * loadProgress / 100, fontHeight / 2);
        }
    }

    public final void resetProgress()
    {
        loadProgress = 0;
    }

    /**
     * Takes a new progress percentage and repaints at once, but only when it rises by more than 5;
     * from 10, a value of 15 is ignored and 16 is accepted, which limits how often loading
     * repaints.
     */
    public final void updateProgress(int n)
    {
        if (n > loadProgress + 5)
        {
            loadProgress = n;
            flushDisplay();
        }
    }

    /**
     * serviceRepaints blocks until the queued repaint has run, so the progress bar shows up even
     * while the caller keeps the thread busy loading.
     */
    public final void flushDisplay()
    {
        gameCanvas.repaint();
        gameCanvas.serviceRepaints();
    }

    /**
     * Flips blinkOn at most once every 333 milliseconds and requests a repaint so drawFrame's
     * colour change appears; it must be called repeatedly to keep blinking.
     */
    public final void updateBlink()
    {
        long now;
        if ((now = System.currentTimeMillis()) > nextBlinkTime)
        {
            nextBlinkTime = now + 333;
            blinkOn = !blinkOn;
            gameCanvas.repaint();
        }
    }

    public final void handleInput(Window screen, int buttonPressed)
    {
        // The star key's bit (1024) of the held-key mask opens the Main Menu while it is enabled.
        if ((menuEnabled) && (MainCanvas.hasFlag(buttonPressed, 1024)))
        {
            screen.showWindowWithId(-1, new GameScreen(50));
        }
    }

    public static SMApp getInstance()
    {
        return instance;
    }

    /**
     * Fills saveData from record 1 of the "Solitaire" store and returns false if the store is
     * missing, empty or cannot be read.
     */
    private boolean loadGame()
    {
        boolean onSuccess = true;
        RecordStore rs = null;

        try
        {
            // Passing false means a missing store raises RecordStoreNotFoundException instead of
            // creating an empty store.
            rs = RecordStore.openRecordStore("Solitaire", false);
            if (rs.getNumRecords() <= 0)
            {
                throw new Exception("No record found in record store");
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
            DataInputStream dis = new DataInputStream(bais);

            // Each read helper swallows its own exception and returns false, 0 or "", so a record
            // shorter than expected leaves the trailing fields at those defaults instead of
            // failing the whole load.
            saveData.muteSound = readBoolean(dis);
            saveData.muteVibrate = readBoolean(dis);
            saveData.playerName = readString(dis);
            saveData.state = readInt(dis);
            saveData.countdown = readInt(dis);
            saveData.lives = readInt(dis);
            saveData.score = readInt(dis);
            saveData.level = readInt(dis);
            saveData.bonus = readInt(dis);

            saveData.flagA = readBoolean(dis);
            saveData.flagB = readBoolean(dis);
            saveData.flagC = readBoolean(dis);

            saveData.stars = readInt(dis);
            saveData.coins = readInt(dis);
            saveData.combo = readInt(dis);
            saveData.highScore = readInt(dis);
            saveData.flagD = readBoolean(dis);
            saveData.flagE = readBoolean(dis);
            saveData.flagF = readBoolean(dis);
            saveData.flagG = readBoolean(dis);
            saveData.flagH = readBoolean(dis);
            saveData.flagI = readBoolean(dis);
            saveData.flagJ = readBoolean(dis);

            saveData.boardScore = readInt(dis);
            saveData.wasteShown = readInt(dis);
            readBytes(dis, saveData.slots);

            // three bytes packed into one int
            int ints = readInt(dis);
            // Example: a stored value of 0x00FF0102 gives markA = (byte) 0xFF = -1, markB = 1 and
            // markC = 2.
            saveData.markA = (byte)((ints >> 16) & 0xff);
            saveData.markB = (byte)((ints >> 8) & 0xff);
            saveData.markC = (byte)(ints & 0xff);

            saveData.tick = readInt(dis);
            saveData.paused = readBoolean(dis);
        }
        catch (RecordStoreNotFoundException e)
        {
            onSuccess = false;
        }
        catch (Exception e)
        {
            onSuccess = false;
        }

        // The store is closed whether or not the reads succeeded, since rs stays set once the open
        // has worked.
        try
        {
            if (rs != null)
            {
                rs.closeRecordStore();
            }
        }
        catch (RecordStoreNotOpenException e)
        {
            e.printStackTrace();
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }

        return onSuccess;
    }
    
    /**
     * One-time setup run on the first startApp: loads images, sprites and fonts, then the saved
     * game.
     */
    public final void initGame()
    {
        loading = false;
        gameCanvas.cacheImage("always");

        try
        {
            placeholderImage = Image.createImage("/null.png");
        }
        catch (IOException e)
        {
            ;
        }

        // saveData must exist before loadGame runs, because loadGame only writes into its fields;
        // if loading fails the fresh GameState keeps its defaults.
        saveData = new GameState();
        menuEnabled = false;
        blinkOn = false;
        nextBlinkTime = 0;
        dirty = false;

        if (MainCanvas.hasAppProperty("easyWinMission"))
        {
            gameCanvas.getIntProperty("easyWinMission");
        }

        if (MainCanvas.hasAppProperty("smallScreen"))
        {
            smallScreen = gameCanvas.getBoolProperty("smallScreen");
        }

        arrowUp = new Sprite();
        arrowDown = new Sprite();
        arrowLeft = new Sprite();
        arrowRight = new Sprite();
        arrowUp.loadImage("u_ltarrow", 8);
        arrowDown.loadImage("u_ltarrow", 32);
        arrowLeft.loadImage("u_ltarrow");
        arrowRight.loadImage("u_ltarrow", 2);

        bgTiles = new Sprite();
        bgTiles.loadImage("bg");

        bgEdgeTop = new Sprite();
        bgEdgeBottom = new Sprite();
        bgEdgeLeft = new Sprite();
        bgEdgeRight = new Sprite();
        bgCornerTopLeft = new Sprite();
        bgCornerTopRight = new Sprite();
        bgCornerBottomLeft = new Sprite();
        bgCornerBottomRight = new Sprite();
        bgEdgeTop.loadImage("bg_edge");
        bgEdgeBottom.loadImage("bg_edge", 4);
        bgEdgeLeft.loadImage("bg_edge", 32);
        bgEdgeRight.loadImage("bg_edge", 8);
        bgCornerTopLeft.loadImage("bg_corner");
        bgCornerTopRight.loadImage("bg_corner", 2);
        bgCornerBottomLeft.loadImage("bg_corner", 4);
        bgCornerBottomRight.loadImage("bg_corner", 6);

        // font and lineHeight are used by drawCommandBar, so they must be set before any screen
        // draws.
        font = getSmallFont();
        lineHeight = font.getHeight() + 2;

        cardDeal.setSource("card_deal");
        loadGame();

        // The sound and vibration settings are applied only after loadGame, so they follow the
        // saved choices.
        MainCanvas.setSoundDisabled(saveData.muteSound);
        MainCanvas.setVibrateDisabled(saveData.muteVibrate);

        if (MainCanvas.hasAppProperty("autoUnlockLevel"))
        {
            // The reward is added after the load, so it applies on top of the saved progress.
            saveData.addReward(gameCanvas.getIntProperty("autoUnlockLevel"));
        }
    }

    /**
     * Sets initialized so that the first startApp runs initGame; the static instance is set here,
     * before getInstance is used anywhere.
     */
    public SMApp()
    {
        initialized = true;
        running = false;
        instance = this;
        display = Display.getDisplay(this);
        gameCanvas = MainCanvas.create(this, display);
    }

    /**
     * Clears running and turns sound off; both destroyApp and pauseApp do this so that a later
     * startApp resumes.
     */
    public final void destroyApp(boolean unconditional)
    {
        running = false;
        MainCanvas.disableSound();
    }

    public final void pauseApp()
    {
        running = false;
        MainCanvas.disableSound();
    }

    /**
     * The running flag guards against a second startApp while already active. Only the first call
     * shows the canvas, runs initGame and sets the start screen; later calls after a pause just
     * resume and refresh the current screen.
     */
    public final void startApp()
    {
        if (running)
        {
            return;
        }
        running = true;

        boolean isFirstRun;
        if (initialized)
        {
            display.setCurrent(MainCanvas.getInstance());
            initialized = false;
            initGame();
            MainCanvas.setScreen(createStartScreen(), false);
            isFirstRun = true;
        }
        else
        {
            isFirstRun = false;
        }

        MainCanvas.resume();

        if (!isFirstRun)
        {
            MainCanvas.updateScreen();
        }
    }

    public static boolean isRunning()
    {
        return running;
    }

    /**
     * Medium bold proportional font, or the small one when the smallScreen property is set.
     */
    public final Font getBodyFont()
    {
        if (smallScreen)
        {
            return getSmallFont();
        }
        return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }

    public static Font getSmallFont()
    {
        return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    public final Font getLoadingFont()
    {
        if (smallScreen)
        {
            return getSmallFont();
        }
        return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    }

    /**
     * Returns "" if the string cannot be read.
     */
    private static String readString(DataInputStream dis) throws IOException
    {
        String s = "";
        try
        {
            s = dis.readUTF();
        }
        catch (Exception e)
        {
            ;
        }
        return s;
    }

    private static boolean readBoolean(DataInputStream dis) throws RecordStoreException
    {
        boolean b = false;
        try
        {
            b = dis.readBoolean();
        }
        catch (Exception e)
        {
            ;
        }
        return b;
    }

    private static int readInt(DataInputStream dis)
    {
        int i = 0;
        try
        {
            i = dis.readInt();
        }
        catch (Exception e)
        {
            ;
        }
        return i;
    }

    private static void readBytes(DataInputStream dis, byte[] a)
    {
        try
        {
            dis.readFully(a);
        }
        catch (Exception e)
        {
            ;
        }
    }

    private static void writeBoolean(DataOutputStream dos, boolean a) throws IOException
    {
        dos.writeBoolean(a);
    }

    private static void writeInt(DataOutputStream dos, int a) throws IOException
    {
        dos.writeInt(a);
    }

    private static void writeString(DataOutputStream dos, String a) throws IOException
    {
        dos.writeUTF(a);
    }

    private static void writeBytes(DataOutputStream dos, byte[] b) throws IOException
    {
        dos.write(b);
    }

    /**
     * On END_OF_MEDIA releases the current tune's player. The field keeps its reference, so the
     * next playMidi still goes through stopMusic, whose steps each catch their own failure.
     */
    public final void playerUpdate(Player p, String event, Object obj)
    {
        if (event == PlayerListener.END_OF_MEDIA)
        {
            if (midiPlayer != null)
            {
                try
                {
                    midiPlayer.deallocate();
                } 
                catch (Exception e)
                {
                    ;
                }
                try
                {
                    midiPlayer.close();
                } 
                catch (Exception e)
                {
                    ;
                }            
            }
        }
    }

    public static Window createHomeScreen()
    {
        return new GameScreen(2);
    }

    public static Window createPanel(int param)
    {
        return new SolitaireScreen(param);
    }

    public static Window createScreen(int param)
    {
        return new GameScreen(param);
    }

    /**
     * Builds the screen for an id: 2 gives the home screen and 3 a GameScreen(3); any other id
     * fails the assertion and returns null.
     */
    public final Window getScreen(int param)
    {
        switch(param)
        {
            case 2:
                return createHomeScreen();
                
            case 3:
                return createScreen(3);
                
            default:
                MainCanvas.assertTrue(false, "SMA1");
                return null;
        }
    }

    public static Vector newList()
    {
        return new Vector();
    }

    public final Image loadImage(String filename)
    {
        return MainCanvas.loadImage(filename);
    }

    public static Window createStartScreen()
    {
        return new GameScreen(1);
    }

    /**
     * Stops any tune already playing, then plays the resource "/" + name + ".mid" at full volume;
     * for "theme" the path is "/theme.mid". If the resource is absent nothing plays.
     */
    public static void playMidi(String midiName)
    {
        InputStream is = null;

        try
        {
            if (midiPlayer != null)
            {
                stopMusic();
            }
            String path = "/" + midiName + ".mid";
            Class clazz = getInstance().getClass();
            is = clazz.getResourceAsStream(path);
            if (is != null)
            {
                midiPlayer = Manager.createPlayer(is, "audio/midi");
                // The player is realized and prefetched before start, and registers this instance
                // as listener so playerUpdate can release it when the tune ends.
                midiPlayer.realize();
                midiPlayer.prefetch();
                VolumeControl vc = (VolumeControl)midiPlayer.getControl("VolumeControl");

                if (vc != null)
                {
                    // VolumeControl levels run from 0 to 100, so 100 is the loudest.
                    vc.setLevel(100);
                }

                midiPlayer.addPlayerListener(getInstance());
                midiPlayer.start();
            }
        }
        catch (Exception e)
        {
            // On any failure the half-built player is closed; the input stream is closed in the
            // finally block on every path.
            try
            {
                if (midiPlayer != null)
                    midiPlayer.close();
            }
            catch (Exception ex)
            {
                ;
            }
        }
        finally
        {
            try
            {
                if (is != null)
                {
                    is.close();
                }
            }
            catch (IOException ex)
            {
                ;
            }
        }
    }
    
    /**
     * Stops, deallocates and closes the player, each step in its own try so one failure does not
     * skip the rest, then drops the reference so playMidi starts fresh.
     */
    public static void stopMusic()
    {
        if (midiPlayer != null)
        {
            try
            {
                midiPlayer.stop();
            }
            catch (Exception e)
            {
                ;
            }
            try
            {
                midiPlayer.deallocate();
            }
            catch (Exception e)
            {
                ;
            }
            try
            {
                midiPlayer.close();
            }
            catch (Exception e)
            {
                ;
            }
            midiPlayer = null;
        }
    }

    /**
     * Writes saveData into record 1 of the "Solitaire" store, creating the store when needed, and
     * returns false if any step throws.
     */
    public final boolean saveGame()
    {
        boolean isSuccess = true;
        RecordStore rs = null;

        try
        {
            rs = RecordStore.openRecordStore("Solitaire", true);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            // The write order must match loadGame's read order field for field, or values load
            // into the wrong fields.
            writeBoolean(dos, saveData.muteSound);
            writeBoolean(dos, saveData.muteVibrate);
            writeString(dos, saveData.playerName);
            writeInt(dos, saveData.state);
            writeInt(dos, saveData.countdown);
            writeInt(dos, saveData.lives);
            writeInt(dos, saveData.score);
            writeInt(dos, saveData.level);
            writeInt(dos, saveData.bonus);
            
            writeBoolean(dos, saveData.flagA);
            writeBoolean(dos, saveData.flagB);
            writeBoolean(dos, saveData.flagC);
            
            writeInt(dos, saveData.stars);
            writeInt(dos, saveData.coins);
            writeInt(dos, saveData.combo);
            writeInt(dos, saveData.highScore);
            writeBoolean(dos, saveData.flagD);
            writeBoolean(dos, saveData.flagE);
            writeBoolean(dos, saveData.flagF);
            writeBoolean(dos, saveData.flagG);
            writeBoolean(dos, saveData.flagH);
            writeBoolean(dos, saveData.flagI);
            writeBoolean(dos, saveData.flagJ);

            writeInt(dos, saveData.boardScore);
            writeInt(dos, saveData.wasteShown);
            writeBytes(dos, saveData.slots);

            // Packs three bytes into one int; each is masked so a negative mark cannot set the
            // bits of the others.
            int i = ((saveData.markA & 0xff) << 16) | ((saveData.markB & 0xff) << 8) | (saveData.markC & 0xff);
            writeInt(dos, i);

            writeInt(dos, saveData.tick);
            writeBoolean(dos, saveData.paused);

            int recordSize = 0;
            try 
            {
                // getRecordSize throws when record 1 does not exist, leaving recordSize at 0.
                recordSize = rs.getRecordSize(1);
            }
            catch (Exception e)
            {
                ;
            }
            // record 1 must exist before it can be overwritten
            if (recordSize ==  0)
            {
                // In a new store the first record added gets id 1, which setRecord then overwrites
                // with the real data.
                rs.addRecord(new byte[0], 0, 0);
            }
            byte[] bytes = baos.toByteArray();
            rs.setRecord(1, bytes, 0, bytes.length);
        }
        catch (Exception e)
        {
            isSuccess = false;
        }

        try
        {
            if (rs != null)
            {
                rs.closeRecordStore();
            }
        }
        catch (RecordStoreNotOpenException e)
        {
            e.printStackTrace();
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Canvas that does the drawing, input and timing, created in the constructor.
     */
    private MainCanvas gameCanvas;
    public static Display display;
    /**
     * True from construction until the first startApp has run initGame.
     */
    private static boolean initialized;
    /**
     * True between startApp and pauseApp or destroyApp; startApp uses it to skip repeat calls.
     */
    private static boolean running;
    public Font font;
    /**
     * Height of one command bar line: the small font's height plus 2 pixels.
     */
    public int lineHeight;
    /**
     * The one MIDI player in use, shared by playMidi, stopMusic and playerUpdate; null when
     * nothing is playing.
     */
    private static Player midiPlayer;
    private static SMApp instance;
    public GameState saveData;
    public Image placeholderImage;
    public Sprite cardDeal = new Sprite();
    public boolean loading;
    public boolean smallScreen;
    /**
     * Loading progress as a percentage from 0 to 100, drawn by drawLoading and raised by
     * updateProgress.
     */
    public int loadProgress;
    /**
     * While true, the star key opens the Main Menu in handleInput; initGame starts it false.
     */
    public boolean menuEnabled;
    public boolean dirty;

    public Sprite bgTiles;
    public Sprite bgEdgeTop;
    public Sprite bgEdgeBottom;
    public Sprite bgEdgeLeft;
    public Sprite bgEdgeRight;
    public Sprite bgCornerTopLeft;
    public Sprite bgCornerTopRight;
    public Sprite bgCornerBottomLeft;
    public Sprite bgCornerBottomRight;

    public Sprite arrowUp;
    public Sprite arrowDown;
    public Sprite arrowLeft;
    public Sprite arrowRight;

    /**
     * Frame colour toggle flipped by updateBlink; nextBlinkTime is the clock time after which the
     * next flip may happen.
     */
    public boolean blinkOn;
    public long nextBlinkTime;
}
