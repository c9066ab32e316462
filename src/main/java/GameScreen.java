/*
 * Drives several screens of a card-game front end from one class: a two-stage timed logo splash, a
 * title screen that deals four suit cards and offers a single-row menu, a main menu, a settings
 * screen, help, and a score table. The constructor stores a screen id, and every lifecycle and key
 * handler switches on that id to pick its behaviour. load builds a screen's sprites and grid
 * cells, onShow runs once it is displayed, tick advances timers, and paint draws the result. The
 * border frame, header and title labels, separator position and cell grid are shared by all
 * screens, and layoutScreen positions them. Dialog answers come back through onResult, keyed by
 * the dialog id given to showMessage.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends Window {
  /**
   * Selects the branch in every switch: 1 logo splash, 2 title, 50 main menu, 51 settings, 52
   * help, 53 score table. Back also handles 3, but load builds nothing for that id.
   */
  public int m_screenId;
  public BorderFrame m_border;
  public CellGrid m_menu;
  public Sprite m_headerSprite;
  public Sprite m_skullSprite;
  public TextLabel m_headerLabel;
  public TextLabel m_titleLabel;
  /**
   * Y of the divider under the title; layoutScreen resets it to -1, and it becomes positive only
   * when a non-empty title is laid out.
   */
  public int m_separatorY;
  /**
   * Holds the digits typed so far on the score screen, and only while they still match the start
   * of the code in onNumberKey.
   */
  public StringBuffer m_cheatBuffer;
  /**
   * Times here are absolute values from getTime; 0 means the phase is over, which is what
   * updateTitle and paintLogo test for.
   */
  public long m_logoEndTime;
  public long m_titleEndTime;
  public Sprite m_logoSprite;
  /**
   * Column indices of the title menu cells, compared against the grid's selected column in
   * handleTitleSelect.
   */
  public int m_startItem;
  public int m_statsItem;
  public int m_settingsItem;
  public int m_helpItem;
  public int m_aboutItem;
  public int m_exitItem;
  /**
   * Number of suit cards already shown on the title screen, from 0 to 4; paintSolitaire draws that
   * many.
   */
  public int m_dealtCount;
  public long m_cardDealTime;
  /**
   * Positions of the dealt cards; only the first four slots are filled and read.
   */
  public int[] m_cardX;
  public int[] m_cardY;
  public Sprite m_spadeSprite;
  public Sprite m_heartSprite;
  public Sprite m_clubSprite;
  public Sprite m_diamondSprite;
  public int m_soundItem;
  public int m_vibrateItem;
  /**
   * Copies of the saved mute flags taken when settings open, so Cancel can put them back.
   */
  public boolean m_muteSound;
  public boolean m_muteVibrate;
  public boolean m_skipBackToMiniGameMenu;

  public GameScreen(int screenId) {
    this.m_border = new BorderFrame();
    this.m_menu = new CellGrid();
    this.m_headerSprite = new Sprite();
    this.m_skullSprite = new Sprite();
    this.m_headerLabel = new TextLabel();
    this.m_titleLabel = new TextLabel();
    this.m_cheatBuffer = new StringBuffer();
    this.m_logoSprite = new Sprite();
    this.m_cardX = new int[6];
    this.m_cardY = new int[6];
    this.m_spadeSprite = new Sprite();
    this.m_heartSprite = new Sprite();
    this.m_clubSprite = new Sprite();
    this.m_diamondSprite = new Sprite();
    this.m_screenId = screenId;
  }

  /**
   * Builds the content for the current screen id and returns false for an id it has no builder
   * for.
   */
  public final boolean load() {
    switch(this.m_screenId) {
    case 1:
      return this.showTitle();
    case 2:
      return this.showTitleMenu();
    case 50:
      return this.showMainMenu();
    case 51:
      return this.showSettings();
    case 52:
      return this.showHelp();
    case 53:
      return this.showHighScore();
    default:
      return false;
    }
  }

  /**
   * On the logo and main menu screens this turns the app menu back on after load turned it off; on
   * the title screen it starts the music.
   */
  public final void onShow() {
    switch(this.m_screenId) {
    case 1:
      this.showLogo();
      return;
    case 2:
      this.playTitleMusic();
      return;
    case 50:
      this.hideMenu();
    default:
    }
  }

  /**
   * Only the logo and title screens have timed behaviour; every screen is repainted on each tick
   * regardless.
   */
  public final void tick(int delta) {
    switch(this.m_screenId) {
    case 1:
      this.updateTitle();
      break;
    case 2:
      this.updateCardDeal();
    }

    this.repaintAll();
  }

  /**
   * Each branch draws the whole screen itself; the logo screen draws only while a logo phase is
   * running.
   */
  public final void paint(Graphics graphics) {
    switch(this.m_screenId) {
    case 1:
      this.paintLogo(graphics);
      break;
    case 2:
      this.paintSolitaire(graphics);
      break;
    case 50:
      this.paintMainMenu(graphics);
      break;
    case 51:
      this.paintSettings(graphics);
      break;
    case 52:
      this.paintHelp(graphics);
      break;
    case 53:
      this.paintHighScore(graphics);
    }

    // hasCommandBar always returns false, so every interactive screen draws its soft key labels.
    if(!this.hasCommandBar() && this.isInteractive()) {
      this.app.drawCommandBar(graphics, this, false);
    }

  }

  public final boolean hasCommandBar() {
    return false;
  }

  /**
   * The logo splash is the only screen here without soft key labels or key handling.
   */
  public final boolean isInteractive() {
    boolean interactive = false;
    switch(this.m_screenId) {
    case 2:
    case 50:
    case 51:
    case 52:
    case 53:
      interactive = true;
    }

    return interactive;
  }

  /**
   * Only the settings screen has a right soft key label; the empty string is returned for the
   * others.
   */
  public final String getOkLabel() {
    String label = "";
    switch(this.m_screenId) {
    case 51:
      label = "Save";
    default:
      return label;
    }
  }

  /**
   * Screens without a matching case get an empty label.
   */
  public final String getBackLabel() {
    String label = "";
    switch(this.m_screenId) {
    case 2:
      label = "Exit";
      break;
    case 50:
    case 52:
    case 53:
      label = "Back";
      break;
    case 51:
      label = "Cancel";
    }

    return label;
  }

  /**
   * Only settings act on OK, by saving the current flags and closing; every id reports the key as
   * handled.
   */
  public final boolean onAccept() {
    switch(this.m_screenId) {
    case 51:
      this.app.saveGame();
      this.popWindow(0);
    default:
      return true;
    }
  }

  /**
   * Each branch closes or replaces the screen, except the title screen, which asks for
   * confirmation first; the result is always true.
   */
  public final boolean onBack() {
    switch(this.m_screenId) {
    case 2:
      int dialogType = 1;
      if(this.app.smallScreen) {
        dialogType = 3;
      }

      // Dialog id 4 is answered in onResult, where choice 0 requests the app exit; small screens
      // get dialog type 3 instead of 1.
      this.showMessage(4, "Are you sure you want to exit the game?", 1, dialogType);
      break;
    case 3:
      if(this.m_skipBackToMiniGameMenu) {
        this.showMiniGameMenu();
      } else {
        this.showWindow(SMApp.createHomeScreen());
      }
      break;
    case 50:
    case 52:
    case 53:
      this.popWindow(1);
      break;
    case 51:
      // Cancel restores the settings that were active when the screen opened
      this.app.saveData.muteSound = this.m_muteSound;
      this.app.saveData.muteVibrate = this.m_muteVibrate;
      MainCanvas.setSoundDisabled(this.app.saveData.muteSound);
      MainCanvas.setVibrateDisabled(this.app.saveData.muteVibrate);
      this.popWindow(1);
    }

    return true;
  }

  /**
   * Screens 53 and any unknown id ignore the fire key.
   */
  public final void onFireKey() {
    switch(this.m_screenId) {
    case 2:
      this.handleTitleSelect();
      return;
    case 50:
      this.handleMainMenuSelect();
      return;
    case 51:
      this.toggleSetting();
      return;
    case 52:
      this.showHelpText();
    case 53:
    default:
      return;
    }
  }

  /**
   * On the title screen the single-row menu moves horizontally, so up and down step between
   * columns.
   */
  public final void onUpKey() {
    switch(this.m_screenId) {
    case 2:
      this.m_menu.moveLeft();
    default:
      this.repaintAll();
    }
  }

  public final void onDownKey() {
    switch(this.m_screenId) {
    case 2:
      this.m_menu.moveRight();
    default:
      this.repaintAll();
    }
  }

  /**
   * The score table scrolls instead of moving a selection, because its cursor is hidden.
   */
  public final void onLeftKey() {
    switch(this.m_screenId) {
    case 53:
      this.m_menu.scrollUp();
      break;
    default:
      this.m_menu.moveUp();
      this.repaintAll();
    }

    this.repaintAll();
  }

  public final void onRightKey() {
    switch(this.m_screenId) {
    case 53:
      this.m_menu.scrollDown();
      break;
    default:
      this.m_menu.moveDown();
    }

    this.repaintAll();
  }

  /**
   * Only the score table listens for digits.
   */
  public final void onNumberKey(int digit) {
    switch(this.m_screenId) {
    case 53:
      // Typing the code followed by one more digit grants a reward for that digit
      String code = "773339";
      // The buffer can only reach the code's length by matching every digit, so at this point the
      // whole code has been entered. For example, after 7, 7, 3, 3, 3, 9, pressing 2 calls
      // addReward(2), saves, and empties the buffer.
      if(this.m_cheatBuffer.length() >= code.length()) {
        this.app.saveData.addReward(digit);
        this.app.saveGame();
        this.m_cheatBuffer.delete(0, this.m_cheatBuffer.length());
      } else {
        this.m_cheatBuffer.append(digit);
        // A wrong digit clears the buffer without keeping that digit, so after 7 then 4 the next
        // attempt must start again from the first digit.
        if(!this.m_cheatBuffer.toString().regionMatches(false, 0, code, 0, this.m_cheatBuffer.length())) {
          this.m_cheatBuffer.delete(0, this.m_cheatBuffer.length());
        }
      }
    }

  }

  public final void onFirstPaint() {
  }

  /**
   * Choice 0 is treated as the confirming answer; other choices only close the dialog. Unknown
   * dialog ids return false so the caller can handle them.
   */
  public final boolean onResult(int choice, int dialogId) {
    switch(dialogId) {
    case 3:
      if(choice == 0) {
        this.startNewGame();
      }

      return true;
    case 4:
      if(choice == 0) {
        this.canvas.requestExit();
      }

      return true;
    case 5:
      if(choice == 0) {
        this.startNewGame();
      }

      return true;
    default:
      return false;
    }
  }

  /**
   * Resets the save data, gives the player a default name and saves it before opening panel 3, so
   * the new game starts from a stored state.
   */
  private void startNewGame() {
    this.app.saveData.reset(true);
    this.app.saveData.playerName = "Player";
    this.app.saveGame();
    // Replaces this screen with panel 3, which the back handler for id 3 leaves again.
    this.showWindow(SMApp.createPanel(3));
  }

  /**
   * Schedules the two splash phases relative to now; the title deadline set here is replaced in
   * updateTitle once the first phase ends.
   */
  private boolean showTitle() {
    MidiTask.prefetch("title");
    this.m_logoSprite.loadImage("ObjectMobile");
    this.app.menuEnabled = false;
    this.m_logoEndTime = super.getTime() + 2000L;
    this.m_titleEndTime = super.getTime() + 4000L;
    return true;
  }

  private void showLogo() {
    this.app.menuEnabled = true;
    this.app.loading = true;
  }

  /**
   * Runs two phases in order: at the first deadline the second image is loaded and shown for 2000
   * ms from that moment, and when that deadline passes both times are 0 and the home screen
   * replaces this one. For example, with a start time of 0 and ticks every 100 ms, the image
   * switches at 2000 and the screen changes at 4000.
   */
  private void updateTitle() {
    long now = super.getTime();
    // Because this check runs first, a tick that arrives late, even after both original deadlines,
    // still shows the second image for a full 2000 ms.
    if(this.m_logoEndTime > 0L && now >= this.m_logoEndTime) {
      this.m_logoEndTime = 0L;
      this.m_titleEndTime = now + 2000L;
      this.m_logoSprite.loadImage("GameLogo");
      this.repaintAll();
    }

    if(this.m_titleEndTime > 0L && now >= this.m_titleEndTime) {
      this.m_titleEndTime = 0L;
      this.repaintAll();
    }

    // Reached only once both phases have finished, so the home screen is never shown while an
    // image is still on display.
    if(this.m_logoEndTime == 0L && this.m_titleEndTime == 0L) {
      this.showWindow(SMApp.createHomeScreen());
    }

  }

  /**
   * Clears the content area to white, then centres whichever image is current; once both timers
   * are 0 nothing is drawn.
   */
  private void paintLogo(Graphics graphics) {
    if(this.m_logoEndTime != 0L || this.m_titleEndTime != 0L) {
      graphics.setColor(16777215);

      graphics.fillRect(0, 0,  this.getWidth(), this.getContentHeight());
      this.m_logoSprite.draw(graphics, this.getCenterX(), this.getCenterY(), Graphics.HCENTER | Graphics.VCENTER);
    }
  }

  private boolean showTitleMenu() {
    MidiTask.prefetch("title");
    this.app.menuEnabled = false;
    this.m_headerSprite.loadImage("title");
    this.m_skullSprite.loadImage("b_skull");
    this.m_spadeSprite.loadImage("Spade_large");
    this.m_heartSprite.loadImage("Heart_large");
    this.m_clubSprite.loadImage("Club_large");
    this.m_diamondSprite.loadImage("Diamond_large");
    this.m_cardDealTime =  super.getTime() + 1500L;
    this.m_dealtCount = 0;
    // Cards may not start above the header image, border and one line of the title font, plus a
    // 4-pixel gap.
    int minCardY = this.m_headerSprite.getRotatedHeight() + this.m_border.getBorder() + this.app.getLoadingFont().getHeight() + 4;
    // The lowest card top leaves room for both border widths, a small-font line, the left arrow
    // image and a 4-pixel gap.
    int maxCardY = this.getContentHeight() - 2 * this.m_border.getBorder() - SMApp.getSmallFont().getHeight() - this.app.arrowLeft.getRotatedHeight() - 4;

    // Even cards go in a left band and odd cards in a right band, each starting at a scaled base x
    // and shifted randomly by up to 36 scaled units.
    for(int card = 0; card < 4; ++card) {
      if(card % 2 == 0) {
        this.m_cardX[card] = this.canvas.scaleX(10);
      } else {
        this.m_cardX[card] = this.canvas.scaleX(124);
      }

      this.m_cardX[card] += MainCanvas.randomInRange(0, this.canvas.scaleX(36));
      this.m_cardY[card] = MainCanvas.randomInRange(minCardY, maxCardY);
    }

    this.m_border.setBounds( this.getWidth(), this.getContentHeight(),  this.getWidth() - 2 * this.m_border.getBorder(), this.getContentHeight() - 2 * this.m_border.getBorder(), Graphics.HCENTER | Graphics.VCENTER);
    // The menu row sits one line plus 2 pixels above the bottom of the content area; small screens
    // measure it from the border and the small font instead.
    int menuY = this.getContentHeight() - this.app.lineHeight - 2;
    int color = 37120;
    Font font;
    // Each cell is sized to fit the widest label, measured from a fixed string, plus 2 pixels.
    int itemWidth = (font = this.app.getLoadingFont()).stringWidth("Mini-Games") + 2;
    if(this.app.smallScreen) {
      menuY = this.getContentHeight() - 2 - this.m_border.getBorder() - SMApp.getSmallFont().getHeight();
    }

    // Six columns and one row, anchored bottom-centre; the grid width passed is the same as a
    // single cell's width.
    this.m_menu.layoutCells(this, 6, 1, this.getCenterX(), menuY, Graphics.BOTTOM | Graphics.HCENTER, itemWidth, font.getHeight(), itemWidth, font.getHeight());
    this.m_startItem = 0;
    this.m_menu.cellAt(0, 0).setTextStyled("Start Game", Graphics.HCENTER | Graphics.VCENTER, font, color, true);
    this.m_statsItem = 1;
    this.m_menu.cellAt(1, 0).setTextStyled("Stats", Graphics.HCENTER | Graphics.VCENTER, font, color, true);
    this.m_settingsItem = 2;
    this.m_menu.cellAt(2, 0).setTextStyled("Settings", Graphics.HCENTER | Graphics.VCENTER, font, color, true);
    this.m_helpItem = 3;
    this.m_menu.cellAt(3, 0).setTextStyled("Help", Graphics.HCENTER | Graphics.VCENTER, font, color, true);
    this.m_aboutItem = 4;
    this.m_menu.cellAt(4, 0).setTextStyled("About", Graphics.HCENTER | Graphics.VCENTER, font, color, true);
    this.m_exitItem = 5;
    this.m_menu.cellAt(5, 0).setTextStyled("Exit", Graphics.HCENTER | Graphics.VCENTER, font, color, true);
    this.m_menu.cursorVisible = true;
    // Selection starts on the first item, and wrapAround lets stepping past either end continue at
    // the other.
    this.m_menu.setSelection(0, 0);
    this.m_menu.wrapAround = true;
    return true;
  }

  /**
   * Sets dirty after starting the music; updateCardDeal does not deal while dirty is set.
   */
  private void playTitleMusic() {
    MidiTask.play("title");
    this.app.menuEnabled = true;
    this.app.dirty = true;
  }

  /**
   * Deals one card each time the deadline passes: the first after 1500 ms from load, then each
   * 1400 to 1600 ms after the previous one. The deal sound plays for every card, and after the
   * fourth the deadline is set to 0 to stop dealing.
   */
  private void updateCardDeal() {
    if(!this.app.dirty && this.m_cardDealTime > 0L && super.getTime() > this.m_cardDealTime) {
      ++this.m_dealtCount;
      this.app.cardDeal.play();
      if(this.m_dealtCount < 4) {
        this.m_cardDealTime =  super.getTime() + MainCanvas.randomInRange(1400, 1600);
      } else {
        this.m_cardDealTime = 0L;
      }

      this.repaintAll();
    }

  }

  /**
   * Stacks the header image, the title text and the skull image down from the top border, then
   * draws the cards dealt so far and the menu on top.
   */
  private void paintSolitaire(Graphics graphics) {
    this.m_border.drawFrame(graphics);
    int top = this.m_border.getBorder();
    this.m_headerSprite.draw(graphics, this.getCenterX(), top, Graphics.TOP | Graphics.HCENTER);
    // Puts the title text 2 pixels below the header image.
    int titleY = top + (this.m_headerSprite.getRotatedHeight() + 2);
    graphics.setFont(this.app.getLoadingFont());
    graphics.setColor(37120);
    this.drawShadowString(graphics, "S O L I T A I R E", this.getCenterX(), titleY, Graphics.TOP | Graphics.HCENTER);
    int skullY = titleY + this.app.getLoadingFont().getHeight();
    this.m_skullSprite.draw(graphics, this.getCenterX(), skullY, Graphics.TOP | Graphics.HCENTER);

    // The card index picks a fixed suit image, so the four cards always appear in the same order.
    for(int card = 0; card < this.m_dealtCount; ++card) {
      if(card == 0) {
        this.m_spadeSprite.draw(graphics, this.m_cardX[0], this.m_cardY[0], Graphics.TOP | Graphics.LEFT);
      } else if(card == 1) {
        this.m_heartSprite.draw(graphics, this.m_cardX[1], this.m_cardY[1], Graphics.TOP | Graphics.LEFT);
      } else if(card == 2) {
        this.m_clubSprite.draw(graphics, this.m_cardX[2], this.m_cardY[2], Graphics.TOP | Graphics.LEFT);
      } else {
        this.m_diamondSprite.draw(graphics, this.m_cardX[3], this.m_cardY[3], Graphics.TOP | Graphics.LEFT);
      }
    }

    this.m_menu.paint(graphics);
  }

  /**
   * Matches the selected column against the item indices stored when the menu was laid out.
   */
  private void handleTitleSelect() {
    int selected;
    if((selected = this.m_menu.selCol) == this.m_startItem) {
      // This goes through onResult as if choice 0 had been picked in dialog 3, so no confirmation
      // is shown.
      this.onResult(0, 3);
    } else if(selected == this.m_statsItem) {
      this.showWindowWithId(1, SMApp.createScreen(53));
    } else if(selected == this.m_settingsItem) {
      this.showWindowWithId(1, SMApp.createScreen(51));
    } else if(selected == this.m_helpItem) {
      this.showWindowWithId(1, SMApp.createScreen(52));
    } else if(selected == this.m_aboutItem) {
      // Shows the credits as a message dialog with id 1, titled About; the embedded newlines split
      // the text into short lines for narrow screens.
      this.showMessage(1, "Developed by:\nAcme Games\nwww.\nacmegames\n.example\n\nProducer:\nJane Doe\n\nGame Design:\nJohn Smith\n\nProgramming:\nJohn Smith\n\nProgramming Support:\nAlex Lee\n\nGraphics Designer:\nSam Park\n\nPublished by\nAcme Games\nwww.\nacmegames\n.example\n\nPorting Manager:\nJohn Smith\n\nQA Manager:\nJane Doe\n\nCopyright Acme Games\nwww.\nacmegames\n.example\nAll rights reserved\n\nFor technical support, contact:\nsupport\n@acmegames\n.example", 0, 2, "About", "titleSmall");
    } else if(selected == this.m_exitItem) {
      // Same exit confirmation as Back on this screen, using dialog id 4.
      int dialogType = 1;
      if(this.app.smallScreen) {
        dialogType = 3;
      }

      this.showMessage(4, "Are you sure you want to exit the game?", 1, dialogType);
    }

  }

  /**
   * Four items in one column; handleMainMenuSelect maps their rows by position, so changing the
   * order here means changing that switch too.
   */
  private boolean showMainMenu() {
    this.app.menuEnabled = false;
    this.layoutMenu("Main Menu", 1, 4);
    int color = 37120;
    Font font = SMApp.getSmallFont();
    this.m_menu.cellAt(0, 0).setTextStyled("Stats", Graphics.HCENTER | Graphics.VCENTER, font, color, true);
    this.m_menu.cellAt(0, 1).setTextStyled("Settings", Graphics.HCENTER | Graphics.VCENTER, font, color, true);
    this.m_menu.cellAt(0, 2).setTextStyled("Help", Graphics.HCENTER | Graphics.VCENTER, font, color, true);
    this.m_menu.cellAt(0, 3).setTextStyled("Exit Game", Graphics.HCENTER | Graphics.VCENTER, font, color, true);
    return true;
  }

  private void hideMenu() {
    this.app.menuEnabled = true;
  }

  private void paintMainMenu(Graphics graphics) {
    this.m_border.drawFrame(graphics);
    this.m_headerLabel.draw(graphics);
    this.m_titleLabel.draw(graphics);
    this.paintDivider(graphics);
    this.m_menu.paint(graphics);
  }

  /**
   * Rows 0 to 2 open the score, settings and help screens; row 3 asks to exit with dialog 4, which
   * onResult handles.
   */
  private void handleMainMenuSelect() {
    switch(this.m_menu.selRow) {
    case 0:
      this.showWindowWithId(1, SMApp.createScreen(53));
      break;
    case 1:
      this.showWindowWithId(1, SMApp.createScreen(51));
      break;
    case 2:
      this.showWindowWithId(1, SMApp.createScreen(52));
      break;
    case 3:
      this.showMessage(4, "Are you sure you want to exit the game?", 1, 1);
    }

  }

  /**
   * Label rows and value rows alternate: rows 0 and 2 hold the labels, hidden, and rows 1 and 3
   * hold the values the user toggles.
   */
  private boolean showSettings() {
    this.m_muteSound = this.app.saveData.muteSound;
    this.m_muteVibrate = this.app.saveData.muteVibrate;
    int rows = 4;
    boolean noVibrate;
    // With the noVibrate app property only the two sound rows are laid out, and m_vibrateItem
    // keeps its previous value.
    if(noVibrate = MainCanvas.hasAppProperty("noVibrate")) {
      rows -= 2;
    }

    this.layoutMenu("Settings", 1, rows);
    int labelColor = 3081730;
    Font font = SMApp.getSmallFont();
    this.m_menu.cellAt(0, 0).setTextStyled("Sound FX", Graphics.HCENTER | Graphics.VCENTER, font, labelColor, false);
    // The label is kept in the grid but not drawn.
    this.m_menu.cellAt(0, 0).visible = false;
    this.m_soundItem = 1;
    this.m_menu.cellAt(0, 1).setTextStyled(this.app.saveData.muteSound?"Off":"On", Graphics.HCENTER | Graphics.VCENTER, font, 37120, true);
    if(!noVibrate) {
      this.m_menu.cellAt(0, 2).setTextStyled("Vibrate", Graphics.HCENTER | Graphics.VCENTER, font, labelColor, false);
      this.m_menu.cellAt(0, 2).visible = false;
      this.m_vibrateItem = 3;
      this.m_menu.cellAt(0, 3).setTextStyled(this.app.saveData.muteVibrate?"Off":"On", Graphics.HCENTER | Graphics.VCENTER, font, 16777215, true);
    }

    this.m_menu.cursorVisible = true;
    // The cursor starts on the sound value row.
    this.m_menu.setSelection(0, 1);
    return true;
  }

  private void paintSettings(Graphics graphics) {
    this.m_border.drawFrame(graphics);
    this.m_headerLabel.draw(graphics);
    this.m_titleLabel.draw(graphics);
    this.paintDivider(graphics);
    this.m_menu.paint(graphics);
  }

  /**
   * Changes take effect at once through MainCanvas; Save keeps them, and Cancel restores the
   * copies taken in showSettings.
   */
  private void toggleSetting() {
    if(this.m_menu.selRow == this.m_soundItem) {
      this.app.saveData.muteSound = !this.app.saveData.muteSound;
      this.m_menu.cellAt(0, this.m_soundItem).setText(this.app.saveData.muteSound?"Off":"On");
      MainCanvas.setSoundDisabled(this.app.saveData.muteSound);
      // Turning sound on plays the deal sound as an audible check; turning it off stops whatever
      // is playing.
      if(!this.app.saveData.muteSound) {
        this.app.cardDeal.play();
      } else {
        MainCanvas.stopSound();
      }

      this.repaintAll();
    } else if(this.m_menu.selRow == this.m_vibrateItem) {
      this.app.saveData.muteVibrate = !this.app.saveData.muteVibrate;
      this.m_menu.cellAt(0, this.m_vibrateItem).setText(this.app.saveData.muteVibrate?"Off":"On");
      MainCanvas.setVibrateDisabled(this.app.saveData.muteVibrate);
      this.repaintAll();
    }

  }

  /**
   * Two help topics, one per row; showHelpText maps them by row number.
   */
  private boolean showHelp() {
    this.layoutMenu("Help", 1, 2);
    int color = 37120;
    Font font = SMApp.getSmallFont();
    this.m_menu.cellAt(0, 0).setTextStyled("Introduction", Graphics.HCENTER | Graphics.VCENTER, font, color, true);
    this.m_menu.cellAt(0, 1).setTextStyled("Navigation", Graphics.HCENTER | Graphics.VCENTER, font, color, true);
    return true;
  }

  private void paintHelp(Graphics graphics) {
    this.m_border.drawFrame(graphics);
    this.m_headerLabel.draw(graphics);
    this.m_titleLabel.draw(graphics);
    this.paintDivider(graphics);
    this.m_menu.paint(graphics);
  }

  /**
   * Opens each topic as a message dialog with id 1, which onResult does not handle, so closing it
   * just returns here.
   */
  private void showHelpText() {
    switch(this.m_menu.selRow) {
    case 0:
      this.showMessage(1, "The object of Solitaire is to use all the cards in the deck to build up the four suit stacks in ascending order and with alternate colour, beginning with the aces.", 0, 2, "Introduction", "titleSmall");
      break;
    case 1:
      this.showMessage(1, "The game play can be done using the directional pad, the select key, and the soft keys.\n\nPress the * key at anytime to bring up the Main Menu.\n\nYou may alternatively use the keys below for navigation:\n\n2 = Up\n4 = Left\n5 = OK\n6 = Right\n8 = Down\n\nPick up and place single cards by using the Select key.  To pick up multiple cards at once, hit the Select key twice.", 0, 2, "Navigation", "titleSmall");
    }

  }

  /**
   * The column count is the usable width divided by the cell width. For example, with a usable
   * width of 200 and cells 30 wide, there are 6 columns, and the score value goes in column 5. A
   * narrower screen puts it in its last column.
   */
  private boolean showHighScore() {
    // The heart image is loaded only to size the score table cells
    this.m_headerSprite.loadImage("heart");
    // Adding 10 pixels around the image gives the padding for every table cell.
    int cellWidth = this.m_headerSprite.getRotatedWidth() + 10;
    int cellHeight = this.m_headerSprite.getRotatedHeight() + 10;
    // The sprite is reset after measuring, so the score screen draws no header image from it.
    this.m_headerSprite.reset();
    int width;
    // The table spans the screen minus both borders, with three rows and as many whole cells as
    // fit across it.
    this.layoutTable("Score", (width = this.getWidth() - 2 * this.m_border.getBorder()) / cellWidth, 3, cellWidth, cellHeight, width);
    int labelColor = 3081730;
    int valueColor = 37120;
    Font font = SMApp.getSmallFont();
    this.m_menu.cellAt(0, 0).setImage("head", Graphics.HCENTER | Graphics.VCENTER);
    this.m_menu.cellAt(1, 0).setTextStyled("Name:" + this.app.saveData.playerName, Graphics.LEFT | Graphics.VCENTER, font, labelColor, false);
    this.m_menu.cellAt(0, 1).setImage("hand", Graphics.HCENTER | Graphics.VCENTER);
    this.m_menu.cellAt(1, 1).setTextStyled("Max Score:", Graphics.LEFT | Graphics.VCENTER, font, labelColor, false);
    // With at least six columns the value sits in column 5; otherwise it goes in the last column.
    this.m_menu.cellAt(Math.min(5, this.m_menu.cols - 1), 1).setTextStyled("" + this.app.saveData.highScore, Graphics.LEFT | Graphics.VCENTER, font, valueColor, true);
    this.m_menu.cursorVisible = false;
    return true;
  }

  private void paintHighScore(Graphics graphics) {
    this.m_border.drawFrame(graphics);
    this.m_headerLabel.draw(graphics);
    this.m_titleLabel.draw(graphics);
    this.paintDivider(graphics);
    this.m_menu.paint(graphics);
  }

  /**
   * Clears the back flag, then lays out four rows, each showing its game name only when the
   * matching save flag is set and a question mark otherwise.
   */
  private boolean showMiniGameMenu() {
    this.m_skipBackToMiniGameMenu = false;
    this.layoutMenu("Select Mini-Game", 1, 4);
    int color = 16777215;
    Font font = SMApp.getSmallFont();
    // The first game is listed if any one of five flags is set.
    if(this.app.saveData.flagD || this.app.saveData.flagE || this.app.saveData.flagF || this.app.saveData.flagG || this.app.saveData.flagH) {
      this.m_menu.cellAt(0, 0).setTextStyled("Shootout", Graphics.HCENTER | Graphics.VCENTER, font, color, true);
    } else {
      this.m_menu.cellAt(0, 0).setTextStyled("?", Graphics.HCENTER | Graphics.VCENTER, font, color, true);
    }

    if(this.app.saveData.flagI) {
      this.m_menu.cellAt(0, 1).setTextStyled("Shoot the Can", Graphics.HCENTER | Graphics.VCENTER, font, color, true);
    } else {
      this.m_menu.cellAt(0, 1).setTextStyled("?", Graphics.HCENTER | Graphics.VCENTER, font, color, true);
    }

    if(this.app.saveData.flagJ) {
      this.m_menu.cellAt(0, 2).setTextStyled("Hang Man", Graphics.HCENTER | Graphics.VCENTER, font, color, true);
    } else {
      this.m_menu.cellAt(0, 2).setTextStyled("?", Graphics.HCENTER | Graphics.VCENTER, font, color, true);
    }

    if(this.app.saveData.flagC) {
      this.m_menu.cellAt(0, 3).setTextStyled("Solitaire", Graphics.HCENTER | Graphics.VCENTER, font, color, true);
    } else {
      this.m_menu.cellAt(0, 3).setTextStyled("?", Graphics.HCENTER | Graphics.VCENTER, font, color, true);
    }

    this.m_menu.setSelection(0, 0);
    return true;
  }

  /**
   * Cells span the full row width; for a one-column menu that width is half the screen. For
   * example, on a 240-pixel screen each cell is 120 wide and one small-font line plus 2 pixels
   * tall.
   */
  private void layoutMenu(String title, int columns, int rows) {
    int width = this.getWidth() - 2 * this.m_border.getBorder();
    if(columns == 1) {
      width = this.getWidth() / 2;
    }

    // The header image used by every menu screen here is named titleSmall.
    this.layoutScreen(title, columns, rows, width / columns, SMApp.getSmallFont().getHeight() + 2, width, "titleSmall");
  }

  private void layoutTable(String title, int columns, int rows, int cellWidth, int cellHeight, int width) {
    this.layoutScreen(title, columns, rows, cellWidth, cellHeight, width, "titleSmall");
  }

  /**
   * Stacks the header image, the title and a 3-pixel divider gap down from the top border, taking
   * each height from the space left for the grid. For example, with a border of 4, a 20-pixel
   * header and a 14-pixel title, the divider is at y 42 and the grid starts at y 45.
   */
  private void layoutScreen(String title, int columns, int rows, int cellWidth, int cellHeight, int width, String header) {
    // Reset first so a screen without a title draws no divider.
    this.m_separatorY = -1;
    this.m_border.setBounds( this.getWidth(), this.getContentHeight(),  this.getWidth() - 2 * this.m_border.getBorder(), this.getContentHeight() - 2 * this.m_border.getBorder(), Graphics.HCENTER | Graphics.VCENTER);
    int centerX = this.getCenterX();
    int y = this.m_border.getBorder();
    int height = this.getContentHeight() - 2 * this.m_border.getBorder();
    // When there is no command bar, one line is reserved for the soft key labels that paint draws.
    if(!this.hasCommandBar()) {
      height -= this.app.lineHeight;
    }

    // A null or empty header leaves the title at the top border.
    if(header != null && header.length() > 0) {
      this.m_headerLabel.setImageAt(header, centerX, y, Graphics.TOP | Graphics.HCENTER);
      y += this.m_headerLabel.getHeight() + 2;
      height -= this.m_headerLabel.getHeight() + 2;
    }

    if(title != null && title.length() > 0) {
      this.m_titleLabel.setTextAt(title, centerX, y, Graphics.TOP | Graphics.HCENTER, this.app.getBodyFont(), 3081730, false);
      y += this.m_titleLabel.getHeight() + 2;
      height -= this.m_titleLabel.getHeight() + 2;
      // The divider sits just below the title text, and the following 3 pixels keep it clear of
      // the grid.
      this.m_separatorY = y;
      y += 3;
      height -= 3;
    }

    // Passes the reduced height, so the grid ends above the soft key line.
    this.m_menu.layoutCells(this, columns, rows, this.getCenterX(), y, Graphics.TOP | Graphics.HCENTER, width, height, cellWidth, cellHeight);
  }

  /**
   * The line is inset by twice the border width at each end, inside the frame.
   */
  private void paintDivider(Graphics graphics) {
    if(this.m_separatorY > 0) {
      int margin = this.m_border.getBorder() * 2;
      graphics.setColor(0);
      graphics.drawLine(margin, this.m_separatorY,  this.getWidth() - margin, this.m_separatorY);
    }

  }
}
