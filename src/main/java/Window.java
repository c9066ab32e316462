/*
 * Base for all screens. Subclasses supply load, onShow, tick, paint and onBack, and the final
 * methods here are the entry points that drive them. start loads the window once. paintFrame draws
 * the window, a linked parent beneath it, message strips, an FPS counter and the command bar.
 * updateTick runs tick at most once per updateInterval, and onKey turns key events into a held-key
 * bitmask and callbacks. Windows stack through showWindowWithId, which links a new window to this
 * one with an id, and popWindow, which shows the parent again and hands it a result.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class Window {
   public MainCanvas canvas;
   public SMApp app = SMApp.getInstance();
   /**
    * Shared by every window; while either is non-null, paintFrame draws it and returns early, so
    * the FPS counter and command bar are not drawn on that frame.
    */
   public static String topMessage = null;
   public static String bottomMessage = null;
   /**
    * Bitmask of keys currently held. Press events set a bit from keyToFlag, release events clear
    * it, and suspend zeroes it so no key stays marked as held across a suspension.
    */
   public int keyFlags;
   public boolean acceptsInput;
   public boolean loaded;
   public boolean painted;
   public Window parent = null;
   /**
    * Id chosen by the parent in showWindowWithId and passed back to its onResult by popWindow; -1
    * while no parent is linked.
    */
   public int parentId = -1;
   /**
    * Flipped by paintFrame on each frame while a parent is linked, so the parent is drawn beneath
    * this window on alternate frames.
    */
   public boolean skipPaint = false;
   public long lastTickTime;
   /**
    * Total milliseconds spent suspended, which getTime subtracts. pauseStart holds the clock time
    * of the current suspension and is 0 when not suspended.
    */
   public long pausedTotal;
   public long pauseStart;
   public boolean showFps;
   public int fps;
   public int frameCount;
   public int frameTimeMs;
   public long lastFrameTime;
   /**
    * Minimum milliseconds between tick calls; with 0, tick runs whenever at least 1 ms has passed.
    */
   public int updateInterval;

   public boolean hasCommandBar() {
      return this.isInteractive();
   }

   public boolean clearsBackground() {
      return true;
   }

   public boolean isInteractive() {
      return true;
   }

   public String getOkLabel() {
      return "";
   }

   public String getBackLabel() {
      return "Back";
   }

   public void onUpKey() {}

   public void onDownKey() {}

   public void onLeftKey() {}

   public void onRightKey() {}

   public void onFireKey() {}

   public boolean onAccept() {
      return false;
   }

   public abstract boolean onBack();

   /**
    * Static, so the call in onKey always gets this result, even if a subclass declares its own
    * version.
    */
   public static boolean acceptsKeys() {
      return true;
   }

   public void onNumberKey(int number) {}

   public void showPauseMenu() {
      this.showMessage(-1, "Paused.\n\nPress OK or Select\nto resume.", 4, 2);
   }

   public void onFirstPaint() {}

   public boolean onResult(int result, int id) {
      return false;
   }

   public abstract boolean load();

   public abstract void onShow();

   public abstract void tick(int elapsed);

   public abstract void paint(Graphics g);

   public final int getWidth() {
      return this.canvas.screenWidth;
   }

   public final int getContentHeight() {
      // With a screen height of 320 and lineHeight 20, a window with a command bar gets 300 and
      // one without gets 320.
      return this.canvas.screenHeight - (this.hasCommandBar() ? this.app.lineHeight : 0);
   }

   public final int getCenterY() {
      return this.getContentHeight() / 2;
   }

   public final int getCenterX() {
      return this.getWidth() / 2;
   }

   public final void showWindow(Window window) {
      MainCanvas.setScreen(window, true);
   }

   public final void showWindowWithId(int id, Window window) {
      // The link is what lets popWindow return here and lets paintFrame draw this window beneath
      // the new one.
      window.parent = this;
      window.parentId = id;
      MainCanvas.setScreen(window, false);
   }

   public final void showMessage(int id, String text, int type) {
      this.showWindowWithId(id, SMApp.createDialog(type, text, 0, "", "", null, 0));
   }

   public final void showMessage(int id, String text, int type, int style) {
      this.showWindowWithId(id, SMApp.createDialog(type, text, style, "", "", null, 0));
   }

   public final void showMessage(int id, String text, int type, int style, String heading, String headingImage) {
      this.showWindowWithId(id, SMApp.createDialog(type, text, style, heading, headingImage, null, 0));
   }

   /**
    * Precondition: the window was opened with showWindowWithId, otherwise parent is null and this
    * throws. The parent is shown before its onResult callback runs, and the link is cleared
    * afterwards.
    */
   public final void popWindow(int result) {
      MainCanvas.setScreen(this.parent, true);
      this.parent.onResult(result, this.parentId);
      this.parent = null;
      this.parentId = -1;
   }

   public static void repaintAll() {
      MainCanvas.getInstance().repaint();
   }

   // Time since start, not counting the time spent suspended.
   public final long getTime() {
      return System.currentTimeMillis() - this.pausedTotal;
   }

   public static void clearTimer(MidiTask timer) {
      // An expireTime of 0 means the timer is not running, so isTimerExpired never reports it.
      timer.expireTime = 0L;
   }

   public final void startTimer(MidiTask timer, int delay) {
      timer.expireTime = this.getTime() + delay;
   }

   public final boolean isTimerExpired(MidiTask timer) {
      // Strictly later: a timer started at time 5000 with delay 200 expires at 5200 and reports
      // true from time 5201 on.
      return this.getTime() > timer.expireTime && timer.expireTime != 0L;
   }

   public final boolean checkTimer(MidiTask timer) {
      boolean expired;
      // Clearing on expiry makes this fire once per startTimer.
      if(expired = this.isTimerExpired(timer)) {
         clearTimer(timer);
      }

      return expired;
   }

   public static void drawShadowString(Graphics g, String text, int x, int y, int anchor) {
      int color = g.getColor();
      g.setColor(0);
      // Drawn first in black, one pixel down and right, so the text in the caller's color lands on
      // top; the caller's color is restored.
      g.drawString(text, x + 1, y + 1, anchor);
      g.setColor(color);
      g.drawString(text, x, y, anchor);
   }

   public final String toString() {
      return "unnamed";
   }

   public Window() {
      this.canvas = MainCanvas.getInstance();
      this.keyFlags = 0;
      this.acceptsInput = true;
      this.painted = false;
      this.pausedTotal = 0L;
      this.pauseStart = 0L;
      this.lastTickTime = this.getTime();
      this.updateInterval = 0;
      this.loaded = false;
      this.app.resetProgress();
      this.showFps = MainCanvas.hasAppProperty("showFPS") && this.canvas.getBoolProperty("showFPS");
      this.fps = 0;
      this.frameCount = 0;
      this.frameTimeMs = 0;
      this.lastFrameTime = this.getTime();
   }

   public final void onKey(int keyCode, boolean pressed, int numKey) {
      // Keys are ignored until the first paint has happened and while acceptsInput is false.
      if(this.acceptsInput && this.painted) {
         // Number keys 2, 4, 5, 6 and 8 act as the direction and fire keys.
         if(numKey != -1 && acceptsKeys()) {
            int action = -1;
            switch(numKey) {
            case Canvas.KEY_NUM2:
               action = Canvas.UP;
               break;
            case Canvas.KEY_NUM4:
               action = Canvas.LEFT;
               break;
            case Canvas.KEY_NUM5:
               action = Canvas.FIRE;
               break;
            case Canvas.KEY_NUM6:
               action = Canvas.RIGHT;
               break;
            case Canvas.KEY_NUM8:
               action = Canvas.DOWN;
               break;
            default:
               break;
            }

            if(action != -1) {
               // The recursive call passes the game action with numKey -1, so the key sets the
               // direction or fire bit instead of a digit bit. A release is remapped in the same
               // way, so the same bit is cleared.
               this.onKey(action, pressed, -1);
               return;
            }
         }

         if(pressed) {
            this.keyFlags |= this.keyToFlag(keyCode);
            // handleInput sees the updated mask before any callback runs. The left soft key
            // accepts and the right soft key goes back, but only in interactive windows.
            this.app.handleInput(this, this.keyFlags);
            if(MainCanvas.isLeftSoftKey(keyCode)) {
               if(this.isInteractive()) {
                  this.onAccept();
                  return;
               }
            } else {
               if(!MainCanvas.isRightSoftKey(keyCode)) {
                  // numKey holds a key code; subtracting KEY_NUM0 gives the digit 0 to 9.
                  if(numKey > 0) {
                     this.onNumberKey(numKey - Canvas.KEY_NUM0);
                     return;
                  }

                  switch(keyCode) {
                  case Canvas.UP:
                     this.onUpKey();
                     break;
                  case Canvas.LEFT:
                     this.onLeftKey();
                     break;
                  case Canvas.RIGHT:
                     this.onRightKey();
                     break;
                  case Canvas.DOWN:
                     this.onDownKey();
                     break;
                  case Canvas.FIRE:
                     this.onFireKey();
                     break;
                  default:
                     break;
                  }

                  return;
               }

               if(this.isInteractive()) {
                  this.onBack();
                  return;
               }
            }
         } else {
            // Release events only clear the key's bit; they trigger no callbacks.
            this.keyFlags &= ~this.keyToFlag(keyCode);
         }

      }
   }

   /**
    * Digits 0 to 9 take bits 0 to 9 (1 to 512), star and pound bits 10 and 11, left, right, up,
    * down and fire bits 12 to 16, and the left and right soft keys bits 18 and 19. Any other key
    * gives 0.
    */
   public final int keyToFlag(int keyCode) {
      int flag = 0;
      if(MainCanvas.isLeftSoftKey(keyCode)) {
         flag = 262144;
      } else if(MainCanvas.isRightSoftKey(keyCode)) {
         flag = 524288;
      } else {
         switch(keyCode) {
         case Canvas.UP:
            flag = 16384;
            break;
         case Canvas.LEFT:
            flag = 4096;
            break;
         case Canvas.RIGHT:
            flag = 8192;
            break;
         case Canvas.DOWN:
            flag = 32768;
            break;
         case Canvas.FIRE:
            flag = 65536;
            break;
         case Canvas.KEY_POUND:
            flag = 2048;
            break;
         case Canvas.KEY_STAR:
            flag = 1024;
            break;
         case Canvas.KEY_NUM0:
            flag = 1;
            break;
         case Canvas.KEY_NUM1:
            flag = 2;
            break;
         case Canvas.KEY_NUM2:
            flag = 4;
            break;
         case Canvas.KEY_NUM3:
            flag = 8;
            break;
         case Canvas.KEY_NUM4:
            flag = 16;
            break;
         case Canvas.KEY_NUM5:
            flag = 32;
            break;
         case Canvas.KEY_NUM6:
            flag = 64;
            break;
         case Canvas.KEY_NUM7:
            flag = 128;
            break;
         case Canvas.KEY_NUM8:
            flag = 256;
            break;
         case Canvas.KEY_NUM9:
            flag = 512;
            break;
         default:
            break;
         }
      }

      return flag;
   }

   public final void paintFrame(Graphics g) {
      if(!this.loaded) {
         // Until start has loaded the window, the loading screen is drawn in its place.
         this.app.drawLoading(g, this);
         return;
      }

      try {
         g.setClip(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
         // With a parent linked, the branches alternate. On the first frame painted is false, so
         // the parent is drawn. On the next frame skipPaint is false, so it becomes true and the
         // parent is skipped, and on the frame after that the parent is drawn again.
         if(this.painted && !this.skipPaint || this.parent == null) {
            this.skipPaint = true;
         } else {
            this.skipPaint = false;
            g.setColor(0);
            g.fillRect(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
            this.parent.paint(g);
         }

         // The background is cleared only before the first paint, and onFirstPaint runs right
         // after that paint.
         if(!this.painted) {
            if(this.clearsBackground()) {
               g.setColor(0);
               g.fillRect(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
            }

            this.painted = true;
            this.paint(g);
            this.onFirstPaint();
         } else {
            this.paint(g);
         }
      } catch (Throwable error) {
         // Errors while painting are ignored so the overlays below are still drawn.
      }

      if(topMessage != null) {
         g.setFont(SMApp.getSmallFont());
         g.setColor(0);
         // The top message strip sits in the last line of the content area, just above the command
         // bar; the bottom message strip covers the command bar line itself.
         g.fillRect(0, this.getContentHeight() - this.app.lineHeight, this.getWidth(), this.app.lineHeight);
         g.setColor(16776960);
         g.drawString(topMessage, this.getCenterX(), this.getContentHeight() - this.app.lineHeight + 1, Graphics.TOP | Graphics.HCENTER);
         return;
      }

      if(bottomMessage != null) {
         g.setFont(SMApp.getSmallFont());
         g.setColor(0);
         g.fillRect(0, this.getContentHeight(), this.getWidth(), this.app.lineHeight);
         g.setColor(16776960);
         g.drawString(bottomMessage, this.getCenterX(), this.getContentHeight() + 1, Graphics.TOP | Graphics.HCENTER);
         return;
      }

      if(this.showFps) {
         if(this.fps > 0) {
            g.setColor(0);
            g.fillRect(0, 0, 50, 15);
            g.setColor(16776960);
            g.setFont(SMApp.getSmallFont());
            drawShadowString(g, "FPS: " + this.fps, 1, 1, Graphics.TOP | Graphics.LEFT);
         }

         long now = this.getTime();
         ++this.frameCount;
         // Frame times add up until they pass one second: for example 25 frames over 1040 ms give
         // 25 * 1000 / 1040 = 24 fps. Both counters then restart.
         this.frameTimeMs += (int)(now - this.lastFrameTime);
         if(this.frameTimeMs > 1000) {
            this.fps = this.frameCount * 1000 / this.frameTimeMs;
            this.frameCount = 0;
            this.frameTimeMs = 0;
         }

         this.lastFrameTime = now;
      }

      if(this.hasCommandBar()) {
         this.app.drawCommandBar(g, this, true);
      }
   }

   public final void updateTick() {
      long now;
      int elapsed;
      // lastTickTime moves only when tick runs, so elapsed counts all the time since the last
      // tick, not just since the last call.
      if((elapsed = (int)((now = this.getTime()) - this.lastTickTime)) > this.updateInterval) {
         this.app.updateBlink();
         this.tick(elapsed);
         this.lastTickTime = now;
      }

   }

   public final void start() {
      // Paused time is added to pausedTotal before loading, so getTime skips the suspension.
      if(this.pauseStart > 0L) {
         this.pausedTotal += System.currentTimeMillis() - this.pauseStart;
         this.pauseStart = 0L;
      }

      // load runs only until it succeeds once; a false result throws, and loaded stays false.
      if(!this.loaded && !this.load()) {
         throw new RuntimeException("Load failed on SMWin " + this.toString());
      }

      this.loaded = true;
   }

   public final void suspend() {
      // Until resume or start, the time from this moment on is counted as paused.
      this.pauseStart = System.currentTimeMillis();
      this.keyFlags = 0;
   }

   public final void resume() {
      if(this.pauseStart > 0L) {
         this.pausedTotal += System.currentTimeMillis() - this.pauseStart;
         this.pauseStart = 0L;
      }

      // The pause dialog opens as a child of this window with id -1, so its result comes back
      // through onResult.
      this.showPauseMenu();
      this.skipPaint = true;
   }
}
