import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A label that shows either a number sprite or a text string; a loaded sprite wins over text.
 */
public final class TextLabel {
	public SMApp app = SMApp.getInstance();
	public int originX = 0;
	public int originY = 0;
	public int maxWidth = 20;
	public boolean visible = true;
	public int value;
	public Sprite numberSprite = new Sprite();
	public String text = new String();
	public int textWidth;
	public Font textFont;
	public int textColor = 0;
	public boolean shadowed = false;

	public final int getWidth() {
		if (hasNumber()) {
			return numberWidth();
		}
		if (hasText()) {
			return textWidth;
		}
		return 0;
	}

	public final int getHeight() {
		if (hasNumber()) {
			return numberHeight();
		}
		if (hasText()) {
			return textHeight();
		}
		return 0;
	}

	public final void draw(Graphics g) {
		drawAt(g, 0, 0, false);
	}

	public final void drawAt(Graphics g, int xOffset, int yOffset, boolean debug) {
		if (hasNumber()) {
			drawNumber(g, xOffset, yOffset, debug);
		} else {
			if (hasText()) {
				drawText(g, xOffset, yOffset, debug);
			}
		}
	}

	public final void setNumber(String imgName, int amount) {
		value = amount;
		setNumberAt(imgName, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * maxWidth receives the Graphics anchor here, not a width; 20 means top-left.
	 */
	public final void setNumberAt(String imgName, int offsetX, int offsetY,
			int anchor) {
		originX = offsetX;
		originY = offsetY;
		maxWidth = anchor;
		numberSprite.loadImage(imgName);
	}

	private int numberWidth() {
		return numberSprite.getRotatedWidth();
	}

	private int numberHeight() {
		return numberSprite.getRotatedHeight();
	}

	private void drawNumber(Graphics g, int xOffset, int yOffset, boolean debug) {
		numberSprite.draw(g, originX + xOffset, originY + yOffset, maxWidth);
		if (debug) {
			app.drawFrame(g, originX + xOffset - 1, originY + yOffset - 1,
					getWidth() + 2, getHeight());
		}
	}

	private boolean hasNumber() {
		if (numberSprite == null) {
			return false;
		} else {
			return numberSprite.isLoaded();
		}
	}

	public final void setTextStyled(String str, int amount, Font font,
			int color, boolean dropShadow) {
		value = amount;
		setTextAt(str, 0, 0, Graphics.TOP | Graphics.LEFT, font, color, dropShadow);
	}

	public final void setTextAt(String str, int offsetX, int offsetY,
			int anchor, Font font, int color, boolean dropShadow) {
		originX = offsetX;
		originY = offsetY;
		maxWidth = anchor;
		textFont = font;
		textColor = color;
		shadowed = dropShadow;
		setText(str);
	}

	/**
	 * Needs textFont set first, or this throws; setTextAt sets the font before calling it.
	 */
	public final void setText(String str) {
		text = str;
		textWidth = textFont.stringWidth(text);
	}

	private int textHeight() {
		return textFont.getHeight();
	}

	private void drawText(Graphics g, int xOffset, int yOffset, boolean debug) {
		g.setFont(textFont);
		// The shadow is drawn first in black, one pixel down and right, so the real text covers
		// it.
		if (shadowed) {
			g.setColor(0);
			g.drawString(text, originX + xOffset + 1, originY + yOffset + 1,
					maxWidth);
		}
		g.setColor(textColor);
		g.drawString(text, originX + xOffset, originY + yOffset, maxWidth);
		if (debug) {
			app.drawFrame(g, originX + xOffset - 1, originY + yOffset - 1,
					getWidth() + 2, getHeight());
		}
	}

	private boolean hasText() {
		if (text == null) {
			return false;
		}
		if (text.length() > 0) {
			return true;
		} else {
			return false;
		}
	}
}
