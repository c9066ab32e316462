/*
 * Computes where a tiled border panel sits on the screen and draws it from the app's edge, corner
 * and background sprites. layout chooses the inner size from the anchor flags and passes it to
 * setBounds, which fills the shared inner and frame rectangle fields. drawFrame only reads those
 * fields, so layout or setBounds must run before drawing. The border thickness comes from the left
 * edge tile and is read fresh on each call.
 */
import javax.microedition.lcdui.Graphics;

public final class BorderFrame {
	public MainCanvas screen = MainCanvas.getInstance();
	public SMApp app = SMApp.getInstance();
	public int innerX;
	public int innerY;
	public int innerWidth;
	public int innerHeight;
	public int frameX;
	public int frameY;
	public int frameWidth;
	public int frameHeight;

	/** Layout frame by computing content and panel bounds based on anchor flags. */
	public final void layout(int screenW, int screenH, int size, int anchor) {
		// By default the inner area fills the screen minus one border on each side. A LEFT or
		// RIGHT anchor replaces the width with size, and a TOP or BOTTOM anchor replaces the
		// height; for example a 176x208 screen with a 6 pixel border and anchor BOTTOM gives an
		// inner area of 164 by size.
		int borderW = screenW - 2 * getBorder();
		int borderH = screenH - 2 * getBorder();
		if (MainCanvas.hasFlag(anchor, Graphics.LEFT)
				|| MainCanvas.hasFlag(anchor, Graphics.RIGHT)) {
			borderW = size;
		}
		if (MainCanvas.hasFlag(anchor, Graphics.TOP)
				|| MainCanvas.hasFlag(anchor, Graphics.BOTTOM)) {
			borderH = size;
		}
		setBounds(screenW, screenH, borderW, borderH, anchor);
	}

	public final void setBounds(int screenW, int screenH, int innerW,
			int innerH, int anchor) {
		int padding = getBorder();
		innerWidth = innerW;
		innerHeight = innerH;
		frameWidth = innerWidth + 2 * padding;
		frameHeight = innerHeight + 2 * padding;
		// The frame is centered first; an anchored side then moves it so that side's border lies
		// just off screen.
		frameX = (screenW - frameWidth) / 2;
		frameY = (screenH - frameHeight) / 2;
		if (MainCanvas.hasFlag(anchor, Graphics.LEFT)) {
			frameX = -padding;
		} else {
			if (MainCanvas.hasFlag(anchor, Graphics.RIGHT)) {
				// With RIGHT, innerX becomes screenW - innerW, so the inner area ends exactly at
				// the screen's right edge; LEFT gives innerX 0.
				frameX = (screenW - frameWidth) + padding;
			}
		}
		if (MainCanvas.hasFlag(anchor, Graphics.TOP)) {
			frameY = -padding;
		} else {
			if (MainCanvas.hasFlag(anchor, Graphics.BOTTOM)) {
				frameY = (screenH - frameHeight) + padding;
			}
		}
		innerX = frameX + padding;
		innerY = frameY + padding;
	}

	public final void drawFrame(Graphics g) {
		drawFrameAt(g, 0, 0);
	}

	/**
	 * The border thickness is the width of the left edge tile, so it changes with those tile
	 * images.
	 */
	public final int getBorder() {
		return app.bgEdgeLeft.getRotatedWidth();
	}

	/**
	 * Draws in four passes, each with its own clip: background tiles, top and bottom edges, left
	 * and right edges, then corners over the edge ends. The final clip is the whole screen, not
	 * whatever clip the caller had set.
	 */
	private void drawFrameAt(Graphics g, int xOffset, int yOffset) {
		int innerAnchor = Graphics.TOP | Graphics.LEFT;
		int border = getBorder();
		// The clip ends at the inner area's right and bottom edges. The loops draw one extra tile
		// each way, so with innerWidth 100 and 32 pixel tiles, four tiles cover 128 pixels and the
		// clip cuts them back to 100.
		g.setClip(xOffset + frameX, yOffset + frameY, frameWidth - border,
				frameHeight - border);
		int numAcross = innerWidth
				/ app.bgTiles.getRotatedWidth();
		int numDown = innerHeight
				/ app.bgTiles.getRotatedHeight();
		int y = yOffset + innerY;
		for (int j = 0; j <= numDown; ++j) {
			int x = xOffset + innerX;
			for (int i = 0; i <= numAcross; ++i) {
				app.bgTiles.draw(g, x, y, innerAnchor);
				x += app.bgTiles.getRotatedWidth();
			}
			y += app.bgTiles.getRotatedHeight();
		}
		int x = xOffset + frameX + border;
		y = yOffset + frameY;
		// The clip leaves out the corner columns, so edge tiles never draw over the corners.
		g.setClip(x, y, frameWidth - 2 * border, frameHeight);
		for (; x <= xOffset + frameX + frameWidth; x += app.bgEdgeTop
				.getRotatedWidth()) {
			app.bgEdgeTop.draw(g, x, y, innerAnchor);
			app.bgEdgeBottom.draw(g, x, y + innerHeight + border,
					innerAnchor);
		}
		x = xOffset + frameX;
		y = yOffset + frameY + border;
		// Here the clip leaves out the corner rows for the same reason.
		g.setClip(x, y, frameWidth, frameHeight - 2 * border);
		while (y <= yOffset + frameY + frameHeight) {
			app.bgEdgeLeft.draw(g, x, y, innerAnchor);
			app.bgEdgeRight.draw(g, x + innerWidth + border, y, innerAnchor);
			y += app.bgEdgeRight.getRotatedHeight();
		}
		x = xOffset + frameX;
		y = yOffset + frameY;
		g.setClip(x, y, frameWidth, frameHeight);
		app.bgCornerTopLeft.draw(g, x, y, innerAnchor);
		app.bgCornerBottomLeft.draw(g, x, y + innerHeight + border,
				innerAnchor);
		app.bgCornerTopRight.draw(g, x + innerWidth + border, y,
				innerAnchor);
		app.bgCornerBottomRight.draw(g, x + innerWidth + border, y + innerHeight
				+ border, innerAnchor);
		g.setClip(0, 0, screen.screenWidth, screen.screenHeight);
	}
}
