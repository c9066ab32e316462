/*
 * Stand-in for the Nokia UI API type com.nokia.mid.ui.DirectGraphics, which no registry serves.
 * It is only the drawImage that MainCanvas.drawRegion calls, done with MIDP 2.0 drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectGraphics {

	private final Graphics graphics;

	DirectGraphics(Graphics g) {
		graphics = g;
	}

	/**
	 * Draws the image turned by manipulation: 90, 180 or 270 degrees counter-clockwise, 8192 flip
	 * horizontal, 16384 flip vertical, or a flip added to a rotation (turned first, then flipped).
	 */
	public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
		int transform;
		switch (manipulation) {
		case 0:
			transform = Sprite.TRANS_NONE;
			break;
		case 90:
			transform = Sprite.TRANS_ROT270;
			break;
		case 180:
			transform = Sprite.TRANS_ROT180;
			break;
		case 270:
			transform = Sprite.TRANS_ROT90;
			break;
		case 8192:
			transform = Sprite.TRANS_MIRROR;
			break;
		case 16384:
			transform = Sprite.TRANS_MIRROR_ROT180;
			break;
		case 8192 + 90:
			transform = Sprite.TRANS_MIRROR_ROT90;
			break;
		case 8192 + 270:
			transform = Sprite.TRANS_MIRROR_ROT270;
			break;
		// Sums such as 16384 + 90 throw here, whereas Nokia's DirectGraphics accepts them.
		default:
			throw new IllegalArgumentException("manipulation " + manipulation);
		}
		graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
	}
}
