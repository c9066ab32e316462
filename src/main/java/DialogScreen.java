/*
 * Shows a modal message box whose size and place come from its flags. Flag 2 fills the content
 * area, flag 32 docks it in the lower half, and otherwise it is centred at 4/5 or 2/3 of the
 * screen. layout stacks an optional heading image, then an optional heading with a separator line,
 * then the wrapped text in whatever space is left. With flag 4, input is ignored until tick sees
 * the one-second timer fire. Type 1 is a Yes/No question: OK and fire pop the window with 0, and
 * No pops it with 1.
 */
import javax.microedition.lcdui.Graphics;

public final class DialogScreen extends Window {

    public String text = "";
    public String heading = "";
    public String headingImage = "";
    /**
     * separatorY is -1 when no heading is shown; paint draws the line only when the value is
     * positive.
     */
    public int dialogType, separatorY, flags;

    public BorderFrame frame = new BorderFrame();
    public TextLabel headerLabel = new TextLabel();
    public TextLabel headingLabel = new TextLabel();
    public CellGrid textGrid = new CellGrid();

    public MidiTask timer = new MidiTask();
    public int layoutType;

    public DialogScreen(int type, String text, int flags, String heading, String headingImage) {
        super();
        this.dialogType = type;
        this.text = text;
        this.flags = flags;
        this.heading = heading;
        this.headingImage = headingImage;
    }

    /**
     * Works out the frame rectangle, then moves frameY down and shrinks frameHeight for each piece
     * placed above the text, so the text grid gets what remains. Example, centred on a 240x300
     * screen that is not small: the frame is 160x200 with frameY 50. A 20-pixel heading then moves
     * frameY to 72, sets separatorY there, and the 3-pixel gap leaves 175 pixels of height
     * starting at 75.
     */
    private void layout(int newLayoutType) {
        int frameWidth, frameHeight, frameY;

        layoutType = newLayoutType;

        // Layout frame contents.
        switch (layoutType) {
        case 2:
            // Fullscreen dialog: fit text with even margins.
            frameWidth = getWidth() - frame.getBorder() * 2;
            frameHeight = getContentHeight() - frame.getBorder() * 2;
            // frameY equals the border width here, because the frame is the content height minus
            // two borders.
            frameY = (getContentHeight() - frameHeight) / 2;
            frame.setBounds(getWidth(), getContentHeight(), frameWidth, frameHeight, Graphics.HCENTER | Graphics.VCENTER);
            break;

        default:
            if(MainCanvas.hasFlag(flags, 32)) {
                // Bottom dialog: lower half of the screen.
                frameWidth = getWidth();
                frameHeight = (getContentHeight() * 1) / 2;
                frameY = getContentHeight() - frameHeight;
                // frameY marks the top of the lower half for the text, while the frame itself is
                // laid out anchored to the bottom edge.
                frame.layout(getWidth(), getContentHeight(), frameHeight, Graphics.BOTTOM);
            } else {
                // Centered dialog: fit text with equal margins.
            	if (app.smallScreen) {
                    frameWidth = (getWidth() * 4) / 5;
                    frameHeight = (getContentHeight() * 4) / 5;
                } else {
                    frameWidth = (getWidth() * 2) / 3;
                    frameHeight = (getContentHeight() * 2) / 3;
                }
                frameY = (getContentHeight() - frameHeight) / 2;
                frame.setBounds(getWidth(), getContentHeight(), frameWidth, frameHeight, Graphics.HCENTER | Graphics.VCENTER);
            }
            break;
        }

        // Place the heading image at the top of the frame.
        if (headingImage.length() > 0) {
            headerLabel.setImageAt(headingImage, getCenterX(), frameY, Graphics.TOP | Graphics.HCENTER);
            frameY += headerLabel.getHeight() + 2;
            frameHeight -= headerLabel.getHeight() + 2;
        }

        // Render text into frame area.
        separatorY = -1;
        if (heading.length() > 0) {
            headingLabel.setTextAt(heading, getCenterX(), frameY, Graphics.TOP | Graphics.HCENTER, app.getBodyFont(), 0, false);
            frameY += headingLabel.getHeight() + 2;
            frameHeight -= headingLabel.getHeight() + 2;
            separatorY = frameY;
            frameY += 3;
            frameHeight -= 3;
        }
        if (layoutType == 2) {
            // Pad cell grid to allow room for fullscreen softkeys.
            frameHeight -= app.font.getHeight();
        }
        // The grid receives the frame width and the height left after the heading parts, with the
        // text centred both ways inside that box.
        textGrid.layoutText(this, text, getCenterX(), frameY, Graphics.TOP | Graphics.HCENTER,
                           frameWidth, frameHeight, Graphics.HCENTER | Graphics.VCENTER, SMApp.getSmallFont(), 3081730);
    }


    //
    // Window Methods
    //

    public final boolean load() {
        if(MainCanvas.hasFlag(flags, 2)) {
            layout(2);
        } else {
            layout(1);
        }
        // While the timer runs, isInteractive is false and both soft key labels are empty.
        if(MainCanvas.hasFlag(flags, 4)) {
        	startTimer(timer, 1000);
        	acceptsInput = false;
        }
        return true;
    }

    public final void onShow() {
        if (dialogType == 4) {
            MainCanvas.enableSound();
        }
    }

    public final void showPauseMenu() {
        if (dialogType != 4) {
        	showMessage(-1, "Paused.\n\nPress OK or Select\nto resume.", 4, 2);
        }
    }

    public final void onFirstPaint() {
    }

    public final boolean isInteractive() {
        return acceptsInput;
    }

    /**
     * Once the timer fires, input is restored and the whole screen is repainted so the soft key
     * labels appear.
     */
    public final void tick(int tickCount) {
        if (checkTimer(timer)) {
        	acceptsInput = true;
        	repaintAll();
        }
    }

    public final void paint(Graphics g) {
        frame.drawFrame(g);
        headerLabel.draw(g);
        headingLabel.draw(g);
        if (separatorY > 0) {
            // An inset of twice the border keeps the line inside the frame's edges.
            int inset = frame.getBorder() * 2;
        	g.setColor(0x000000);
            g.drawLine(inset, separatorY,
                       getWidth() - inset, separatorY);
        }
        textGrid.paint(g);

        // hasCommandBar is false in fullscreen, so the dialog draws its own bar, and only once
        // input is allowed.
        if(layoutType == 2 && isInteractive()) {
            app.drawCommandBar(g, this, false);
        }
    }

    public final boolean clearsBackground() {
        return (layoutType == 2);
    }

    public final boolean hasCommandBar() {
        return (layoutType != 2);
    }

    public final String getOkLabel() {
        // Type 1 shows Yes, and every other type shows OK.
        return !acceptsInput ? "" : dialogType == 1 ? "Yes" : "OK";
    }

    public final String getBackLabel() {
        return !acceptsInput ? "" : dialogType == 1 ? "No" : "";
    }

    public final boolean onAccept() {
        popWindow(0);
        return true;
    }

    /**
     * Back closes only a type 1 dialog, with 1. For other types the key is consumed and the dialog
     * stays open.
     */
    public final boolean onBack() {
        if (dialogType == 1) {
        	popWindow(1);
        }
        return true;
    }

    public final void onLeftKey() {
        textGrid.scrollUp();
    }

    public final void onRightKey() {
        textGrid.scrollDown();
    }

    /**
     * Fire closes the dialog with 0, the same result as OK.
     */
    public final void onFireKey() {
        popWindow(0);
    }
}
