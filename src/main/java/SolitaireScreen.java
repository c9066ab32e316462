/*
 * Plays a patience card game on one 164-byte board array that holds the stock, the waste, four
 * suit stacks and seven columns, with each card packed into a byte. Key handlers move a cursor
 * over the seven columns (0..6) and over the stock and waste (7 and 8). The fire key deals, flips,
 * picks up or drops cards through a small held hand. Each move ends in setCursor, which rebuilds
 * the selection box and colours it red where the held card cannot go; paint then draws everything
 * from the same array. The board, score and wasteShown are saved to and restored from
 * app.saveData.
 */
import javax.microedition.lcdui.Graphics;

public final class SolitaireScreen extends Window {
    //Board layout: 0..23 stock, 24..47 waste, 48..51 suit stacks, 52..163 columns.
    //Bit 0x40 set means the card is face up, bits 0x30 hold the suit, the low nibble the rank.

    public byte [] board = new byte[164];
    public int score = 0;
    public Sprite [] suitImages = new Sprite[4];
    public Sprite cardFrame = new Sprite();
    public Sprite deckBack = new Sprite();
    public Sprite background = new Sprite();
    public Sprite[] rankImages = new Sprite[14];
    /**
     * Start slot of each column, with entry 7 marking the end of the board. Column i has room for
     * 13 + i cards: its i dealt face-down cards plus a full King-to-Ace run.
     */
    public short [] columnStart = new short[8];
    /**
     * Used as board indices, the chars '0' to '3' are 48 to 51, the suit stack slots, so
     * board[foundationIndex[s]] is the same slot as board[48 + s].
     */
    public char foundationIndex[] = new char[4];
    /**
     * wasteShown is how many top waste cards are drawn fanned out, at most three after a deal.
     */
    public int stockCount = 0, wasteCount = 0, wasteShown = 0;
    /**
     * cursor 0..6 selects a column, 7 the stock and 8 the waste. holdMode is 0 with an empty hand,
     * 2 after taking a column's only face-up card, and 1 after taking a card from the waste or one
     * with more face-up cards beneath it.
     */
    public int cursor = 0, prevCursor = 0, holdMode = 0, selLeft = 0, selTop = 0, selRight = 0, selBottom = 0;
    public int cursorColor = 0x00FF00;
    /**
     * Cards being moved, in board order from the lowest one picked up. heldFrom is the source
     * column, or 8 for the waste.
     */
    public byte [] held = new byte[13];
    public int heldCount = 0, heldFrom = 0;
    public int level = 0;
    public int lastColumn = 0;
    public int marginX = 10;
    public int topY = 30;
    public int colGap = 4;
    public int cardOffset = 8;
    public int faceDownOffset = 2;
    public int wasteOffset = 30;
    public Sprite dealSound = new Sprite();
    public Sprite invalidSound = new Sprite();
    public Sprite foundationSound = new Sprite();

    public SolitaireScreen(int lvl) {
        super();

        suitImages[0] = new Sprite();
        suitImages[1] = new Sprite();
        suitImages[2] = new Sprite();
        suitImages[3] = new Sprite();

        rankImages[1]  = new Sprite();
        rankImages[2]  = new Sprite();
        rankImages[3]  = new Sprite();
        rankImages[4]  = new Sprite();
        rankImages[5]  = new Sprite();
        rankImages[6]  = new Sprite();
        rankImages[7]  = new Sprite();
        rankImages[8]  = new Sprite();
        rankImages[9]  = new Sprite();
        rankImages[10] = new Sprite();
        rankImages[11] = new Sprite();
        rankImages[12] = new Sprite();
        rankImages[13] = new Sprite();

        columnStart[0]=52;
        columnStart[1]=65;
        columnStart[2]=79;
        columnStart[3]=94;
        columnStart[4]=110;
        columnStart[5]=127;
        columnStart[6]=145;
        columnStart[7]=164;

        foundationIndex[0]='0';
        foundationIndex[1]='1';
        foundationIndex[2]='2';
        foundationIndex[3]='3';

        level = lvl;
    }



    //
    // Window methods
    //

    public final boolean load() {
        int i;
        boolean result = true;

        canvas.cacheImage("solitaire");
        canvas.cacheImage("minigame");

        dealSound.setSource("card_deal");
        invalidSound.setSource("cantink");
        foundationSound.setSource("gulp");

        // Only the background, frame and suit image loads feed the return value; the rank images
        // are loaded without their results being combined.
        result &= background.loadImage("felt");
        result &= cardFrame.loadImage("card_front");
        result &= deckBack.loadImage("card_back");
        result &= suitImages[0].loadImage("Heart_large");
        result &= suitImages[1].loadImage("Spade_large");
        result &= suitImages[2].loadImage("Club_large");
        result &= suitImages[3].loadImage("Diamond_large");

        rankImages[1].loadImage("A_large");
        rankImages[2].loadImage("2_large");
        rankImages[3].loadImage("3_large");
        rankImages[4].loadImage("4_large");
        rankImages[5].loadImage("5_large");
        rankImages[6].loadImage("6_large");
        rankImages[7].loadImage("7_large");
        rankImages[8].loadImage("8_large");
        rankImages[9].loadImage("9_large");
        rankImages[10].loadImage("10_large");
        rankImages[11].loadImage("J_large");
        rankImages[12].loadImage("Q_large");
        rankImages[13].loadImage("K_large");

        cardOffset = 6;
        faceDownOffset = 1;
        wasteOffset = 15;


        //New layout, space evenly
        marginX = (getWidth()/7) - cardFrame.getRotatedWidth();
        // Columns start one card height plus 2 pixels below the top row.
        topY = cardFrame.getRotatedHeight() + 2;
        colGap = marginX;

        //Restore the saved game
        loadGame();

        //If no saved game, start a new game
        boolean slotsEmpty = true;
        // Any non-zero slot means the restored board holds a game to resume.
        for(i = 0; i < 164; i++) {
            if(board[i] != 0) {
                slotsEmpty = false;
                break;
            }
        }
        if(slotsEmpty) {
            dealNewGame();
        }
        return result;
    }

    public final void onShow() {
        canvas.releaseImage("solitaire");
        canvas.releaseImage("minigame");
    }

    public final void onFirstPaint() {
        showMessage(-1, "Welcome to Solitaire!\n\nYou gain points equal to the card value + 10 when you place a card in its final suit stack (top row).  When a suit is completed you will be awarded 50 bonus points.\n\nEvery time you go through the deck, it will cost you 20 points.\n\nPick up and place single cards by using the Select key.  To pick up multiple cards at once, hit the Select key twice.\n\nYour game is automatically saved, so you may leave and return to your game at any time.", 0);
    }

    public final void tick(int tickCount) {
    }

    /**
     * The cursor box is drawn after the board and the held hand last, so the hand covers both.
     */
    public final void paint(Graphics g) {
        app.tileArea(g, background, 0, 0, getWidth(), getContentHeight());

        drawWaste(g);
        drawColumns(g);
        drawFoundations(g);

        // The box blinks between the cursor colour and white.
        if(app.blinkOn) {
    	    g.setColor(cursorColor);
        } else {
        	g.setColor(0xFFFFFF);
        }
        g.drawLine(selLeft,  selTop,    selRight, selTop);
        g.drawLine(selLeft,  selBottom, selRight, selBottom);
        g.drawLine(selLeft,  selTop,    selLeft,  selBottom);
        g.drawLine(selRight, selTop,    selRight, selBottom);
        g.setColor(0x000000);

        drawHand(g);

        g.setColor(0xFFFF00);
        drawShadowString(g, "Score: " + score, 1, getContentHeight(), Graphics.BOTTOM | Graphics.LEFT);
    }

    public final String getOkLabel() {
        return "Deal Again";
    }

    public final String getBackLabel() {
        return "Exit";
    }

    /**
     * Up and down step through the columns, or alternate between stock and waste in the top row.
     */
    public final void onUpKey() {
        moveCursorLeft();
        repaintAll();
    }

    public final void onDownKey() {
        moveCursorRight();
        repaintAll();
    }

    /**
     * With an empty hand, this jumps between the columns and the top row. Holding exactly one
     * card, it tries the suit stack instead; with several cards held, nothing moves.
     */
    public final void onLeftKey() {
        if(heldCount == 0) {
            selectStock();
        } else if(heldCount == 1) {
            tryFoundation();
        }
        repaintAll();
    }

    public final void onRightKey() {
        if(heldCount == 0) {
            selectStock();
        }
        repaintAll();
    }

    public final void onFireKey() {
        if(cursor == 7) {
            //Deal from the stock, or turn the waste over when the stock is empty
            dealFromStock();
        } else if(cursor == 8) {
            //Pick up the top waste card
            takeFromWaste();
        } else if (heldCount == 0) {
            flipTopCard(cursor);
        } else if (holdMode == 1 && prevCursor == cursor && heldFrom == cursor) {
            dropOnColumn(cursor);
            pickUpColumn(cursor);
        } else {
            dropOnColumn(cursor);
        }
        repaintAll();
    }

    public final boolean onAccept() {
    	showMessage(1, "Are you sure?  This will start a new game.", 1);
        return true;
    }

    public final boolean onBack() {
        // Saving first keeps the board, whichever answer is given.
        saveGame();
    	showMessage(4, "Are you sure you want to Exit? You have to begin Next Time", 1);
        return true;
    }

    /**
     * The win messages in checkWin also use id 1, so a 0 answer to them deals a new game too. Only
     * id 4 returns true.
     */
    public final boolean onResult(int choice, int dialogId) {
        switch (dialogId) {
        case 0:
            saveGame();
            if(choice == 0)
                dealNewGame();
            else
                showWindow(app.getScreen(level));
            break;
        case 1:
            if(choice == 0)
                dealNewGame();
            break;
        case 4:
            if(choice == 0)
                showWindow(SMApp.createHomeScreen());
            return true;
        }
        return false;
    }

    //
    // SolitaireScreen methods
    //

    private static int isRed(byte cardId) {
        int suite;
        if ( (suite=(cardId & 0x30)) == 0 || suite == 0x30)
            return 0;
        return 1;
    }

    /**
     * Puts the single held card in its suit stack slot, which keeps only the top card. Scoring is
     * 10 plus the rank, plus 50 for a King: placing a 7 earns 17 and a King earns 73.
     */
    private void moveToFoundation(int suit) {
        if (heldCount != 1)
            return;
        board[48 + suit] = held[0];
        heldCount = 0;
        holdMode = 0;
        score += 10 + (board[foundationIndex[suit]] & 0xf);
        if ( (board[foundationIndex[suit]] & 0xf) == 13)
            score += 50;
    }

    /**
     * The sound plays on every call, even when the move is refused. An Ace goes onto an empty
     * stack; any other card needs to be one rank above the stack's top. Example: held 0x53 (face
     * up, suit 1, rank 3) goes onto slot 49 when that slot holds rank 2.
     */
    private void tryFoundation() {
    	foundationSound.play();
        if (heldCount != 1)
            return;
        int wantedSuit = (held[0] & 0x30) >> 4;
        if (board[foundationIndex[wantedSuit]] == 0) {
            //Card is Ace & Empty
            if ( (held[0] & 0x0f)==1) {
                moveToFoundation(wantedSuit);
            }
        } else {
            if ( (held[0] & 0x0f) == 1 + (board[48 + wantedSuit] & 0x0f)) {
                moveToFoundation(wantedSuit);
            }
        }
        // checkWin and the cursor refresh run whether or not the card moved.
        checkWin();
        setCursor(cursor);
    }

    /**
     * The game is won when every suit stack's top card has rank 13. A score above the stored high
     * score replaces it and is saved at once.
     */
    private void checkWin() {
        int win = 1;
        for (int i = 0; i < 4; i++) {
            win &= ( (board[foundationIndex[i]] & 0x0f) == 13 ? 1 : 0);
        }
        if (win != 0) {
            if(score > app.saveData.highScore) {
	            app.saveData.highScore = score;
	            app.saveGame();
	            showMessage(1, "Congratulations, you have beaten Solitaire!\n\nNew Highscore!\n"+ score, 0);
            } else {
                showMessage(1, "Congratulations, you have beaten Solitaire!\n\nYour Score: "+ score, 0);
            }
        }
    }

    /**
     * With a hand already held, this returns the hand to where it came from instead of taking a
     * card. Otherwise it takes the top waste card and sets its face-up bit, because cards dealt
     * from the stock keep that bit clear.
     */
    private void takeFromWaste() {
        if (heldCount != 0) {
            dropOnColumn(heldFrom);
        } else if (wasteCount != 0) {
            wasteCount--;
            held[heldCount++] = (byte) (board[24 + wasteCount] | 0x40);
            board[24 + wasteCount] = 0;
            wasteShown--;
            // When the fanned cards run out but the waste still has cards, one card is shown again
            // so the top stays visible.
            if (wasteShown == 0) {
                wasteShown = Math.min(wasteCount, 1);
            }
            heldFrom = 8;
            holdMode = 1;
            }
        // The cursor is at 8 here, so selectStock sends it back to the last column used.
        selectStock();
    }

    /**
     * Draws the hand 4 pixels right of and below the selected card, each card cardOffset lower
     * than the one before it.
     */
    private void drawHand(Graphics g) {
        int cardX = 4 + getColumnX();
        int cardY = 4 + getColumnHeight();
        for (int i = 0; i < heldCount; i++) {
            drawCard(g, held[i], cardX, cardY);
            cardY += cardOffset;
        }
    }

    /**
     * Chooses where a refused hand goes back: the top of the waste, raising both waste counts, or
     * else the first empty slot of the source column. It also plays the refusal sound.
     */
    private int findDropPile() {
    	invalidSound.play();
        int pile = 0;
        if (heldFrom == 8) {
            pile = 24 + wasteCount;
            wasteCount++;
            wasteShown++;
        } else {
            pile = findColumnEnd(heldFrom);
        }
        return pile;
    }

    /**
     * The deal sound plays on every drop. A non-empty column is checked against its last card. For
     * an empty column, the empty slot's 0 is passed to canStack, so only a King is accepted. The
     * hand is then copied in order from the chosen slot upward.
     */
    private void dropOnColumn(int column) {
    	dealSound.play();
        int pile = 0;
        if (column<0 || column > 6 || column == heldFrom) {
            pile = findDropPile();
        } else {
            pile = findColumnEnd(column);
            if (pile != columnStart[column]) {
                if (!canStack(board[pile - 1], held[0])) {
                    pile = findDropPile();
                }
            } else {
                if (!canStack(board[pile], held[0])) {
                    pile = findDropPile();
                }
            }
        }
        for (int i = 0; i < heldCount; i++) {
            board[pile++] = held[i];
            held[i] = 0;
        }
        heldCount = 0;
        holdMode = 0;
        setCursor(cursor);
    }

    /**
     * Example: bottom 0x48 (face up, suit 0, rank 8) takes top 0x57 (suit 1, rank 7), because the
     * colour groups 0 and 1 differ and 8 = 1 + 7. The face-up bit lies outside the low nibble, so
     * rank checks ignore it.
     */
    private boolean canStack(byte bottom, byte top) {
        boolean allowed = true;
        if (bottom==0 && (top&0x0f)==13) {//Allow KING to go in an empty column area
            allowed = true;
        } else if ((bottom&0x40)==0) {//Bottom card is face down
            allowed = false;
        } else if (isRed(bottom) == isRed(top)) {//Top and bottom cards have the same colour
            allowed = false;
        } else if ( (bottom&0x0f) != 1+(top & 0x0f)) {//Top card is not a value lower on rank
            allowed = false;
        }

        return allowed;
    }

    /**
     * Moves every face-up card in the column into the hand, in board order, and leaves the
     * face-down cards. Face-up cards always follow the face-down ones in a column, so the
     * remaining cards stay contiguous.
     */
    private void pickUpColumn(int column) {
        if (column<0 || column > 6)
            return;

        int colStart = columnStart[column];
        int pos = colStart;
        heldCount = 0;
        while (pos<columnStart[column+1] && board[pos]!=0) {
            if ((board[pos]&0x40)!=0) {
                held[heldCount++] = board[pos];
                board[pos] = 0;
            }
            pos++;
        }
        heldFrom = column;
        setCursor(cursor);
    }

    /**
     * For a non-empty column, a face-down top card is turned up, and a face-up top card is picked
     * up alone. revealed counts the face-up cards: holdMode 2 means this was the only one, and 1
     * means more lie beneath, which enables the double select in onFireKey. An empty column is
     * left as it is.
     */
    private void flipTopCard(int colIndex) {
        if (colIndex<0 || colIndex > 6)
            return;

        int colStart = columnStart[colIndex];
        int pos = colStart;
        int revealed = 0;
        while (pos<columnStart[colIndex+1]) {
            if ((board[pos]&0x40)==0x40) {
                revealed++;
            } else if (board[pos]==0) {
                break;
            }
            pos++;
        }
        if (pos != columnStart[colIndex]) {
            pos--;
            if ((board[pos]&0x40)==0) {
                board[pos] |= 0x40;
            } else {
                held[heldCount++] = board[pos];
                board[pos] = 0;
                heldFrom = colIndex;
                if (revealed == 1) {
                	holdMode = 2;
                } else {
                    holdMode = 1;
                }
            }
        }
        setCursor(cursor);
    }

    /**
     * Returns the first empty slot of the column, or the next column's start when it is full; a
     * non-column gives -1.
     */
    private int findColumnEnd(int column) {
        if (column<0 || column > 6)
            return -1;

        int pos = columnStart[column];
        while (pos<columnStart[column+1] && board[pos]!=0) {
            pos++;
        }
        return pos;
    }

    /**
     * Toggles the cursor between the columns and the stock, and remembers the column to return to.
     */
    private void selectStock() {
        if (cursor >= 0 && cursor <= 6) {
            lastColumn = cursor;
            setCursor(7);
        } else {
            setCursor(lastColumn);
        }
    }

    /**
     * Columns wrap from 0 to 6. In the top row the step only alternates, so 7 goes to 8 and 8 goes
     * to 7.
     */
    private void moveCursorLeft() {
        int cols = cursor;
        if(cursor >= 0 && cursor <= 6) {
            if(--cols < 0) {
            	cols = 6;
            }
        } else {
            if(--cols < 7) {
            	cols = 8;
            }
        }
        setCursor(cols);
    }

    private void moveCursorRight() {
        int cols = cursor;
        if(cursor >= 0  && cursor <= 6) {
            if(++cols > 6) {
            	cols = 0;
            }
        } else {
            if(++cols > 8) {
            	cols = 7;
            }
        }
        setCursor(cols);
    }

    /**
     * Records the previous position, which onFireKey compares to detect a repeated select, then
     * rebuilds the selection box around the card under the cursor. The box is blue, or red when a
     * hand is held over another column whose last card cannot take held[0]. For an empty column
     * the empty slot is tested, so only a King shows blue.
     */
    private void setCursor(int loc) {
        prevCursor = cursor;
        cursor = loc;

        int cardX = 0;
        int cardY = 0;
        int cardWidth = 0;
        int cardHeight = 0;

        // getColumnX may move a cursor of 8 to 7 when no waste card is shown.
        cardX = getColumnX();
        cardY = getColumnHeight();
        cardWidth = cardFrame.getRotatedWidth();
        cardHeight = getCardHeight();

        selLeft = cardX;
        selTop = cardY;
        selRight = cardX + cardWidth - 1;
        selBottom = cardY + cardHeight - 1;

        cursorColor = 0x0000FF;

        if (heldCount > 0 && cursor != heldFrom) {
            int endPile = findColumnEnd(cursor);
            if(endPile != columnStart[cursor])
            	endPile--;
            if(!canStack(board[endPile], held[0]))
            	cursorColor = 0xFF0000;
        }
    }

    /**
     * Returns the y of the top card in the cursor's column. Each card's step is added only when
     * another card follows it. Example: two face-down cards and one face-up card give 2 *
     * faceDownOffset plus topY, matching drawColumns. The top row gives 0.
     */
    private int getColumnHeight() {
        if (cursor<0 || cursor > 6)
            return 0;

        int i = 0;
        int offset = 0;
        int step = 0;
        //Each card is shifted by the spacing of the card above it
        while (columnStart[cursor] + i < columnStart[cursor + 1] &&
               board[columnStart[cursor] + i] != 0) {
            offset += step;
            step = ( (board[columnStart[cursor] + i] & 0x40) == 0x40) ? cardOffset : faceDownOffset;
            i++;
        }
        offset += topY;
        return offset;
    }

    /**
     * Columns are one card width plus colGap apart. In the top row the stock sits at marginX, and
     * the waste cursor sits on the last fanned card, as drawWaste places it.
     */
    private int getColumnX() {
        int offset = 0;
        if(cursor >= 0  && cursor <= 6) {
            offset = marginX + cursor * (colGap + cardFrame.getRotatedWidth());
        } else {
        	offset = marginX;
            if (cursor == 8) {
                if (wasteShown == 0) {
                	cursor = 7;
                } else {
                	offset += wasteOffset + (wasteShown-1) * cardOffset;
                }
            }
        }

        return offset;
    }

    private int getCardHeight() {
       	return cardFrame.getRotatedHeight();
    }


    /**
     * Deals up to three cards from stock to waste. When the stock is empty and the waste is not, it
     * first moves the whole waste back face down in reverse order and costs 20 points, never going
     * below 0.
     */
    private void dealFromStock() {
        // Nothing happens while a hand is held.
        if (heldCount != 0)
            return;
        // With an empty stock this sets wasteShown to 0, so the press that turns the waste over
        // deals no cards and the next press does. Example: stock 0 and waste 5 move slots 28..24
        // into 0..4, leaving stock 5 and waste 0.
        wasteShown = Math.min(3, stockCount);
        if (wasteShown == 0 && wasteCount != 0) {
            while (wasteCount != 0) {
            	board[0 + stockCount] = (byte) (board[24+wasteCount-1] & ~0x40);
            	board[24+wasteCount-1] = 0;
                stockCount++;
                wasteCount--;
            }
            score -= 20;
            score = Math.max(0, score);
        }
        // Each card comes off the top of the stock onto the top of the waste, so the last one
        // dealt becomes the waste's top.
        for (int i = 0; i < wasteShown; i++) {
        	board[24 + wasteCount] = board[0 + stockCount-1];
        	board[0 + stockCount-1] = 0;
            stockCount--;
            wasteCount++;
        }
    }

    private void clearBoard() {
        score = 0;
        // 52 + 8 + 104 covers all 164 slots.
        for (int i = 0; i < 52 + 8 + 104; i++) {
            board[i] = 0;

        }
        board[foundationIndex[0]] = 0;
        board[foundationIndex[1]] = 0;
        board[foundationIndex[2]] = 0;
        board[foundationIndex[3]] = 0;

        for (int i = 0; i < 13; i++) {
            held[i] = 0;
        }
        heldCount = 0;
        heldFrom = 0;
    }

    private void dealNewGame() {

        clearBoard();

        byte[] cards = new byte[52];

        byte j = 0;

        // k steps through the suit bits 0x00 to 0x30, and the loop ends when it reaches 0x40.
        for (byte k = 0; k <= 3 << 4; k = (byte) (k + (1 << 4))) { //foreach suit
            for (byte i = 1; i <= 13;
                 i++) { //foreach rank in suit {high bits are the suit, low the rank}
                cards[j++] = (byte) (k | i);
            }
        }

        j = 0;

        //Randomize
        for (byte k = 0; k < 52; k++) {
            // Each position swaps with an index in k..51, so every order is equally likely.
            int swapIndex = MainCanvas.randomInRange(k, 51);
            byte temp = cards[k];
            cards[k] = cards[swapIndex];
            cards[swapIndex] = temp;
        }
        // The first 24 shuffled cards form the stock, face down; column i then gets i + 1 cards,
        // which uses the remaining 28.
        for (int i = 0; i < 24; i++) {
            board[0 + i] = cards[j++];
        }
        for (int i = 0; i < 7; i++) {
            for (int k = 0; k <= i; k++) {
                board[columnStart[i] + k] = cards[j++];
            }
            board[columnStart[i] + i] |= 0x40; //Turn the last dealt card face up
        }

        stockCount = 24;
        wasteCount = 0;
        wasteShown = 0;

        setCursor(0);
    }

    /**
     * One card back stands for the stock while any card remains. The top wasteShown waste cards
     * are drawn oldest first, each cardOffset further right, so the top card is rightmost. With
     * waste 5 and 3 shown, slots 26, 27 and 28 are drawn.
     */
    private void drawWaste(Graphics g) {
        if (stockCount > 0) {
            deckBack.draw(g, marginX, 0, Graphics.TOP | Graphics.LEFT);
        }
        int cardX = marginX + wasteOffset;
        for (int i = wasteShown; i > 0; i--) {
            drawCard(g, board[24 - i + wasteCount], cardX, 0);
            cardX += cardOffset;
        }
    }

    /**
     * Face-up cards step down by cardOffset and face-down backs by faceDownOffset, the same steps
     * getColumnHeight uses.
     */
    private void drawColumns(Graphics g) {
        for (int column = 0; column < 7; column++) {
        	int cardY = topY;
            int pos = 0;
            while (columnStart[column] + pos < columnStart[column + 1] &&
                   board[columnStart[column] + pos] != 0) {
                if ( (board[columnStart[column] + pos] & 0x40) != 0) {
                    drawCard(g, board[columnStart[column] + pos], (colGap + cardFrame.getRotatedWidth()) * column + marginX, cardY);
                    cardY += cardOffset;
                } else {
                    deckBack.draw(g, (colGap + cardFrame.getRotatedWidth()) * column + marginX, cardY, Graphics.TOP | Graphics.LEFT);
                    cardY += faceDownOffset;
                }
                pos++;
            }
        }
    }

    /**
     * Suit stack i is drawn i + 1 card widths in from the right edge, so suit 0 is rightmost;
     * empty stacks are not drawn.
     */
    private void drawFoundations(Graphics g) {
        for (int i = 0; i < 4; i++) {
            if (board[foundationIndex[i]] != 0)
                    drawCard(g, board[48 + i], getWidth() - cardFrame.getRotatedWidth() * (i + 1), 0);
        }
    }
    /**
     * Draws the frame, the suit icon in the top-right and bottom-left corners and the rank in the
     * other two. The masks drop the face-up bit, and a rank of 0 draws no rank image.
     */
    private void drawCard(Graphics g, byte cardId, int x, int y) {
          cardFrame.draw(g, x, y, Graphics.TOP | Graphics.LEFT);
          suitImages[(cardId & 0x30) >> 4].draw(g, x + cardFrame.getRotatedWidth() - 1, y + (2), Graphics.TOP|Graphics.RIGHT);
          suitImages[(cardId & 0x30) >> 4].draw(g, x + (1), y + cardFrame.getRotatedHeight() - (2), Graphics.BOTTOM|Graphics.LEFT);
          if ( (cardId&0xf) > 0) {
              rankImages[ (cardId & 0xf)].draw(g,x + 1 + (1), y + (2),Graphics.TOP | Graphics.LEFT);
              rankImages[ (cardId & 0xf)].draw(g,x + cardFrame.getRotatedWidth() - 1 - (1), y + cardFrame.getRotatedHeight() - (2),Graphics.BOTTOM|Graphics.RIGHT);
          }
    }

    private void saveGame() {
        // Returning a held hand first keeps every card on the saved board.
        if (heldCount > 0) {
            dropOnColumn(heldFrom);
        }
        app.saveData.boardScore = score;
        app.saveData.slots = board;
        app.saveData.wasteShown = wasteShown;
        app.saveGame();
    }

    private void loadGame() {
        score = app.saveData.boardScore;
        board = app.saveData.slots;
        wasteShown = (byte) app.saveData.wasteShown;
        // Stock and waste counts are not stored, so each is recounted as the run of non-zero slots
        // from the start of its area; setCursor then rebuilds the selection box.
        int c = 0;
        while(c < 24 && board[0 + c] != 0) {
            c++;
        }
        stockCount = c;
        c = 0;
        while(c < 24 && board[24 + c] != 0) {
            c++;
        }
        wasteCount = c;
        setCursor(cursor);
    }
}
