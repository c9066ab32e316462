/*
 * Holds a label that draws either a sprite image or a string, placed at its origin plus an offset
 * and using a Graphics anchor. The setters record the origin, anchor and content, and setText
 * caches the string's width, so textFont must be set through setTextAt or setTextStyled before
 * setText is used on its own. The size getters and drawAt check the image first. Text is used only
 * when no sprite is loaded, and with neither the size is 0 and nothing is drawn.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A label that shows either an image sprite or a text string; a loaded sprite wins over text.
 */
public final class TextLabel {
	public SMApp app = SMApp.getInstance();
	public int originX = 0;
	public int originY = 0;
	public int anchor = Graphics.TOP | Graphics.LEFT;
	public boolean visible = true;
	public int align;
	public Sprite imageSprite = new Sprite();
	public String text = "";
	/**
	 * Cached by setText, so it is stale if textFont changes without a new setText.
	 */
	public int textWidth;
	public Font textFont;
	public int textColor = 0;
	public boolean shadowed = false;

	public final int getWidth() {
		if (hasImage()) {
			return imageWidth();
		}
		if (hasText()) {
			return textWidth;
		}
		return 0;
	}

	public final int getHeight() {
		if (hasImage()) {
			return imageHeight();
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
		if (hasImage()) {
			drawImage(g, xOffset, yOffset, debug);
		} else {
			if (hasText()) {
				drawText(g, xOffset, yOffset, debug);
			}
		}
	}

	public final void setImage(String imgName, int align) {
		this.align = align;
		setImageAt(imgName, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	public final void setImageAt(String imgName, int offsetX, int offsetY,
			int anchor) {
		originX = offsetX;
		originY = offsetY;
		this.anchor = anchor;
		imageSprite.loadImage(imgName);
	}

	private int imageWidth() {
		return imageSprite.getRotatedWidth();
	}

	private int imageHeight() {
		return imageSprite.getRotatedHeight();
	}

	private void drawImage(Graphics g, int xOffset, int yOffset, boolean debug) {
		imageSprite.draw(g, originX + xOffset, originY + yOffset, anchor);
		if (debug) {
			// The debug outline starts one pixel left of and above the label and is two pixels
			// wider, with the height unchanged.
			app.drawFrame(g, originX + xOffset - 1, originY + yOffset - 1,
					getWidth() + 2, getHeight());
		}
	}

	private boolean hasImage() {
		// A null sprite counts as no image, so the label falls back to text.
		if (imageSprite == null) {
			return false;
		} else {
			return imageSprite.isLoaded();
		}
	}

	public final void setTextStyled(String str, int align, Font font,
			int color, boolean dropShadow) {
		this.align = align;
		// The origin resets to 0,0 with a TOP|LEFT anchor.
		setTextAt(str, 0, 0, Graphics.TOP | Graphics.LEFT, font, color, dropShadow);
	}

	public final void setTextAt(String str, int offsetX, int offsetY,
			int anchor, Font font, int color, boolean dropShadow) {
		originX = offsetX;
		originY = offsetY;
		this.anchor = anchor;
		textFont = font;
		textColor = color;
		shadowed = dropShadow;
		setText(str);
	}

	public final void setText(String str) {
		text = str;
		// Needs textFont to be set first; calling stringWidth on a null font throws
		// NullPointerException.
		textWidth = textFont.stringWidth(text);
	}

	private int textHeight() {
		return textFont.getHeight();
	}

	private void drawText(Graphics g, int xOffset, int yOffset, boolean debug) {
		g.setFont(textFont);
		// The black shadow is drawn one pixel down and right before the main text, so the colored
		// string sits on top of it.
		if (shadowed) {
			g.setColor(0);
			g.drawString(text, originX + xOffset + 1, originY + yOffset + 1,
					anchor);
		}
		g.setColor(textColor);
		g.drawString(text, originX + xOffset, originY + yOffset, anchor);
		if (debug) {
			app.drawFrame(g, originX + xOffset - 1, originY + yOffset - 1,
					getWidth() + 2, getHeight());
		}
	}

	private boolean hasText() {
		// Both a null and an empty string count as no text.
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
