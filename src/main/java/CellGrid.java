/*
 * Lays out TextLabel cells in a grid of rows by cols, kept row-major in one Vector. Only a window
 * of visibleCols by visibleRows cells is drawn, starting at scrollX/scrollY, and a selection
 * cursor moves over the visible cells. layoutCells must run before cellAt, paint or any movement,
 * because it sizes the vector. layoutText builds a one-column grid and fitText fills it with one
 * label per wrapped line. Selection changes go through refresh, which scrolls the selection into
 * view and calls Window.repaintAll.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CellGrid
{
	/**
	 * Used by fitText to wrap text to the current gridWidth.
	 */
	public  MainCanvas	formatter;
	/**
	 * Index is row * cols + col; a null entry is an empty cell.
	 */
	public  Vector		cells;		//TextLabels
	public  SMApp		app;
	public  Window		host;
	public  int		cols, rows;
	public  int		visibleCols, visibleRows;
	public  int		cellWidth, cellHeight;
	public  int		selCol, selRow;
	public  int		scrollX, scrollY;
	public  int		gridWidth, gridHeight;
	public  int		originX, originY;
	/**
	 * The originY set by layoutCells; each fitText pass starts originY from here before any
	 * vertical realignment.
	 */
	public  int		baseY;
	public  int		alignFlags;
	public  Image		activeImage, inactiveImage;
	/**
	 * True while fitText has narrowed the grid to make room for scroll arrows; it stops a second
	 * narrowing and tells a later pass to widen back.
	 */
	public  boolean		laidOut, resizing;

	public boolean		gridVisible, wrapAround, showArrows, cursorVisible;
	public Font		font;
	public int		textFlags, layoutFlags;

	public CellGrid()
	{
		formatter = MainCanvas.getInstance();
		app = SMApp.getInstance();
		cells = new Vector();
		laidOut = false;
		resizing = false;
		gridVisible = false;
		wrapAround = false;
		showArrows = true;
	}

	/** Configures the grid to be a certain size; all cells start out empty.
	 *
	 *  @param host The window containing the grid.
	 *  @param cols The number of columns.
	 *  @param rows The number of rows.
	 *  @param anchorX The X coordinate at which the grid is placed.
	 *  @param anchorY The Y coordinate at which the grid is placed.
	 *  @param cellWidth The width, in pixels, of each cell.
	 *  @param cellHeight The height, in pixels, of each cell.
	 */
	public final boolean layoutCells(Window host, int cols, int rows, int anchorX, int anchorY,
		int flags, int maxWidth, int maxHeight, int cellWidth, int cellHeight)
	{
		clearCells();

		// Integer division, e.g. maxWidth 100 and cellWidth 30 give 3 visible columns; a zero cell
		// size throws ArithmeticException.
		int visibleCols = maxWidth / cellWidth;
		int visibleRows = maxHeight / cellHeight;

		this.host = host;
		this.cellWidth	= cellWidth;
		this.cellHeight	= cellHeight;
		this.rows	= rows;
		this.cols	= cols;

		// A count of zero, or one not below the full count, means the whole dimension is shown.
		if (visibleCols > 0 && visibleCols < cols) this.visibleCols = visibleCols;
		else this.visibleCols = cols;
		if (visibleRows > 0 && visibleRows < rows) this.visibleRows = visibleRows;
		else this.visibleRows = rows;
		gridWidth	= this.visibleCols * cellWidth;
		gridHeight	= this.visibleRows * cellHeight;

		// Moves the anchor to the top-left corner, e.g. anchorX 200 and gridWidth 90 give originX
		// 110 for RIGHT and 155 for HCENTER.
		if (MainCanvas.hasFlag(flags, Graphics.RIGHT)) anchorX -= gridWidth;
		else if (MainCanvas.hasFlag(flags, Graphics.HCENTER)) anchorX -= gridWidth / 2;
		if (MainCanvas.hasFlag(flags, Graphics.BOTTOM)) anchorY -= gridHeight;
		else if (MainCanvas.hasFlag(flags, Graphics.VCENTER)) anchorY -= gridHeight / 2;

		originX		= anchorX;
		originY		= anchorY;
		alignFlags	= flags;
		baseY		= originY;
		scrollX		= scrollY	= 0;
		clampScroll();

		// setSize pads with nulls, so every cell starts empty until cellAt creates it.
		cells.setSize(this.rows * this.cols);

		laidOut		= true;
		gridVisible	= false;
		selRow		= 0;
		selCol		= 0;
		cursorVisible	= true;
		resizing	= false;

		return true;
	}

	public final boolean layoutText(Window host, String text,
		int anchorX, int anchorY, int flags, int maxWidth, int maxHeight,
		int align, Font font, int textFlags)
	{
		clearCells();

		int cellWidth = maxWidth;
		// Each cell holds one line of text, so a row is one font height tall.
		int cellHeight = font.getHeight();
		int visibleRows = maxHeight / cellHeight;
		boolean ok;

		this.font	= font;
		this.textFlags	= textFlags;
		this.layoutFlags= align;

		// Starts with as many rows as fit; fitText then sets rows to the real line count.
		ok = layoutCells(host, 1, visibleRows, anchorX, anchorY, flags,
				maxWidth, maxHeight, cellWidth, cellHeight);
		// Text grids show no cursor; paint only marks the selected cell when this flag is set.
		cursorVisible	= false;

		if (ok) fitText(text);

		return ok;
	}

	private boolean isEmpty()
	{
		if (cells.size() == 0) return true;
		return false;
	}

	/**
	 * Fills an empty slot with a new TextLabel, so calling this on an empty cell makes it
	 * non-empty; navigation and paint test isEmptyCell first to avoid that.
	 */
	public final TextLabel cellAt(int col, int row)
	{
		if (isEmptyCell(col, row))
		{
			TextLabel c;
			c = new TextLabel();

			cells.setElementAt(c, row * cols + col);
		}
		return (TextLabel) cells.elementAt(row * cols + col);
	}

	private void clearCells()
	{
		cells.removeAllElements();
	}

	public final void setSelection(int c, int r)
	{
		// Modulo wraps indices at or past the size; a negative index stays negative.
		selRow = r % rows;
		selCol = c % cols;
		refresh();
	}

	public final void moveLeft()
	{
		int col,row;

		// At the left edge only wrapAround moves, jumping to the last column with selRow unchanged
		// and no visibility check.
		if (selCol <= 0)
		{
			if (wrapAround)
			{
				selCol = cols - 1;
				refresh();
			}
			return;
		}

		// Takes the nearest column to the left that has a visible cell, preferring the current
		// row; if none is found the selection stays put but the grid still repaints.
		for (col = selCol - 1; col >= 0; col--)
		{
			if ((row = findEnabledRow(col)) >= 0)
			{
				selCol = col;
				selRow = row;
				break;
			}
		}
		refresh();
	}

	public final void moveRight()
	{
		int col,row;

		if (selCol >= cols - 1)
		{
			if (wrapAround)
			{
				selCol = 0;
				refresh();
			}
			return;
		}

		for (col = selCol + 1; col < cols; col++)
		{
			if ((row = findEnabledRow(col)) >= 0)
			{
				selCol = col;
				selRow = row;
				break;
			}
		}
		refresh();
	}

	public final void moveUp()
	{
		int row,col;

		if (selRow <= 0)
		{
			if (wrapAround)
			{
				selRow = rows - 1;
				refresh();
			}
			return;
		}

		// Takes the nearest row above that has a visible cell, preferring the current column.
		for (row = selRow - 1; row >= 0; row--)
		{
			if ((col = findEnabledColumn(row)) >= 0)
			{
				selCol = col;
				selRow = row;
				break;
			}
		}
		refresh();
	}

	public final void moveDown()
	{
		int row,col;

		if (selRow >= rows - 1)
		{
			if (wrapAround)
			{
				selRow = 0;
				refresh();
			}
			return;
		}

		for (row = selRow + 1; row < rows; row++)
		{
			if ((col = findEnabledColumn(row)) >= 0)
			{
				selCol = col;
				selRow = row;
				break;
			}
		}
		refresh();
	}

	public final void scrollUp()
	{
		if (canScrollUp())
		{
			scrollY--;
			// Only reachable with wrapAround, e.g. rows 10 and visibleRows 4 give maxScrollY 6, so
			// stepping up from 0 lands on 6.
			if (scrollY < 0) scrollY = maxScrollY();
			Window.repaintAll();
		}
	}

	public final void scrollDown()
	{
		if (canScrollDown())
		{
			scrollY++;
			if (scrollY > maxScrollY()) scrollY = 0;
			Window.repaintAll();
		}
	}

	private boolean canScrollLeft()
	{
		// With wrapAround, any grid of more than one column counts as scrollable, so the arrow is
		// shown at every position.
		if (wrapAround)
		{
			if (cols > 1) return true;
			else return false;
		}

		if (scrollX > 0) return true;
		return false;
	}

	private boolean canScrollRight()
	{
		if (wrapAround)
		{
			if (cols > 1) return true;
			else return false;
		}

		int maxScrollX = MainCanvas.max(0, cols - visibleCols);
		if (scrollX < maxScrollX) return true;

		return false;
	}

	private boolean canScrollUp()
	{
		if (wrapAround)
		{
			if (rows > 1) return true;
			else return false;
		}

		if (scrollY > 0) return true;

		return false;
	}

	private boolean canScrollDown()
	{
		if (wrapAround)
		{
			if (rows > 1) return true;
			else return false;
		}

		if (scrollY < maxScrollY()) return true;

		return false;
	}

	private int maxScrollY()
	{
		return MainCanvas.max(0, rows - visibleRows);
	}

	/**
	 * Tries selCol first, then walks the other columns of the row cyclically, e.g. cols 4 and
	 * selCol 2 give the order 2, 3, 0, 1; returns -1 if no cell is non-empty and visible.
	 */
	private int findEnabledColumn(int row)
	{
		if (!isEmptyCell(selCol, row) && cellAt(selCol, row).visible) return selCol;

		int startCol = selCol;
		int col = startCol + 1;
		if (col >= cols) col = 0;

		while (col != startCol)
		{
			if (!isEmptyCell(col, row) && cellAt(col, row).visible) return col;
			col++;
			if (col >= cols) col = 0;
		}

		return -1;
	}

	private int findEnabledRow(int col)
	{
		if (!isEmptyCell(col, selRow) && cellAt(col, selRow).visible) return selRow;

		int startRow = selRow;
		int row = startRow + 1;
		if (row >= rows) row = 0;

		while (row != startRow)
		{
			if (!isEmptyCell(col, row) && cellAt(col, row).visible) return row;
			row++;
			if (row >= rows) row = 0;
		}

		return -1;
	}

	public final void paint(Graphics g)
	{
		int i, j;

		if (isEmpty()) return;

		if (gridVisible) drawGrid(g);

		// Only the scrolled window is visited; each cell is placed relative to originX/originY.
		for (i = scrollX; i < scrollX + visibleCols && i < cols; i++)
		{
			int offsetX = (i - scrollX) * cellWidth + originX;

			for (j = scrollY; j < scrollY + visibleRows && j < rows; j++)
			{
				int offsetY = (j - scrollY) * cellHeight + originY;
				boolean cursor = (i == selCol && j == selRow && laidOut);

				if (!isEmptyCell(i, j))
				{
					// Visible cells get activeImage and hidden cells get inactiveImage, each only
					// when that image is set.
					if (cellAt(i, j).visible && activeImage != null)
					{
						g.drawImage(activeImage, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
					}
					else if (!cellAt(i, j).visible && inactiveImage != null)
					{
						g.drawImage(inactiveImage, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
					}

					int cellX = offsetX + cellOffsetX(i, j);
					int cellY = offsetY + cellOffsetY(i, j);

					cellAt(i, j).drawAt(g, cellX, cellY,
						cursor && cursorVisible);
				}
			}
		}

		if (showArrows)
		{
			// The up and down arrows sit just right of the grid, meeting near its bottom edge;
			// both are placed using arrowUp's height.
			if (canScrollUp())
				app.arrowUp.draw(g, originX + gridWidth + 1,
					originY + gridHeight - app.arrowUp.getRotatedHeight() - 1,
					Graphics.BOTTOM | Graphics.LEFT);

			if (canScrollDown())
				app.arrowDown.draw(g, originX + gridWidth + 1,
					originY + gridHeight - app.arrowUp.getRotatedHeight() + 1,
					Graphics.TOP | Graphics.LEFT);

			if (canScrollLeft())
				app.arrowLeft.draw(g, originX - 1,
					originY + gridHeight / 2,
					Graphics.RIGHT | Graphics.VCENTER);

			if (canScrollRight())
				app.arrowRight.draw(g, originX + gridWidth + 1,
					originY + gridHeight / 2,
					Graphics.LEFT | Graphics.VCENTER);
		}
	}

	/**
	 * Uses only the horizontal alignment bits, e.g. cellWidth 60 and label width 20 give 20 for
	 * HCENTER and 40 for RIGHT; LEFT or mixed bits give 0.
	 */
	private int cellOffsetX(int col,int row)
	{
		if (isEmptyCell(col, row)) return 0;

		switch(cellAt(col, row).align & (Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT))
		{
		case Graphics.HCENTER:
			return cellWidth / 2 - cellAt(col, row).getWidth() / 2;

		case Graphics.RIGHT:
			return cellWidth - cellAt(col, row).getWidth();

		default:
			return 0;
		}
	}

	private int cellOffsetY(int col,int row)
	{
		if (isEmptyCell(col, row)) return 0;

		switch (cellAt(col, row).align & (Graphics.VCENTER | Graphics.TOP | Graphics.BOTTOM))
		{
		case Graphics.VCENTER:
			return cellHeight / 2 - cellAt(col, row).getHeight() / 2;
		case Graphics.BOTTOM:
			return cellHeight - cellAt(col, row).getHeight();
		default:
			return 0;
		}
	}

	private void drawGrid(Graphics g)
	{
		int i, j;

		g.setColor(0xFFFFFF);

		// Using <= draws the closing edge, so there are visibleCols + 1 vertical lines.
		for (i = 0; i <= visibleCols; i++)
		{
			int x = originX + i * cellWidth;
			g.drawLine(x, originY, x, originY + visibleRows * cellHeight);
		}
		for (j = 0; j <= visibleRows; j++)
		{
			int y = originY + j * cellHeight;
			g.drawLine(originX, y, originX + visibleCols * cellWidth, y);
		}
	}

	private void clampScroll()
	{
		// Scrolls just far enough to show the selection, e.g. visibleRows 4, scrollY 0 and selRow
		// 5 give scrollY 2.
		if (selCol < scrollX) scrollX = selCol;
		else if (selCol >= scrollX + visibleCols)
			scrollX = selCol - visibleCols + 1;

		if (selRow < scrollY) scrollY = selRow;
		else if (selRow >= scrollY + visibleRows)
			scrollY = selRow - visibleRows + 1;
	}

	private void refresh()
	{
		clampScroll();
		Window.repaintAll();
	}

	private boolean isEmptyCell(int col, int row)
	{
		// There is no bounds check; an index past the vector's size makes Vector.elementAt throw
		// ArrayIndexOutOfBoundsException, so calls must come after layoutCells.
		if (cells.elementAt(row * cols + col) == null) return true;

		return false;
	}

	// Wraps the text into one cell per line; when the lines overflow, the grid is
	// narrowed to make room for the scroll arrows and the text is wrapped again.
	private void fitText(String text)
	{
		// Cells are rebuilt with addElement, so the vector ends up exactly one label per line.
		clearCells();

		Vector lines;		//Strings

		lines = SMApp.newList();
		formatter.wrapText(text, gridWidth, font, lines);

		int i;

		for (i = 0; i < lines.size(); i++)
			addTextCell((String) lines.elementAt(i));

		// rows becomes the line count; cols stays 1 from layoutText.
		rows = cells.size();
		visibleRows = gridHeight / font.getHeight();

		if (visibleRows >= rows)
		{
			// Everything fits after an earlier narrowing, so the arrow room is given back and the
			// text is wrapped again; flipping resizing first makes sure the recursion stops.
			if (showArrows && resizing)
			{
				resizing = false;

				// For HCENTER the width changes by two arrow widths and originX by one, so the
				// grid stays centred, e.g. arrow width 8 changes gridWidth by 16 and originX by 8.
				int adjustAmount = app.arrowUp.getRotatedWidth();
				if (MainCanvas.hasFlag(alignFlags, Graphics.HCENTER))
					adjustAmount *= 2;

				gridWidth += adjustAmount;
				cellWidth = gridWidth;
				if (MainCanvas.hasFlag(alignFlags, Graphics.HCENTER))
					originX -= adjustAmount / 2;

				fitText(text);
				return;
			}

			// Rejustify and possibly recenter / rebottom the window
			visibleRows = rows;
			originY = baseY;
			int totalHeight = visibleRows * font.getHeight();

			if (MainCanvas.hasFlag(layoutFlags, Graphics.VCENTER))
			{
				originY += (gridHeight - totalHeight) / 2;
			}
			else if (MainCanvas.hasFlag(layoutFlags, Graphics.BOTTOM))
			{
				originY += gridHeight - totalHeight;
			}
		}
		else
		{
			// Overflow on the first pass narrows the grid once for the arrows and rewraps; a pass
			// that still overflows only resets originY.
			if (showArrows && !resizing)
			{
				resizing = true;

				int adjustAmount = app.arrowUp.getRotatedWidth();
				if (MainCanvas.hasFlag(alignFlags, Graphics.HCENTER))
					adjustAmount *= 2;

				gridWidth -= adjustAmount;
				cellWidth = gridWidth;
				if (MainCanvas.hasFlag(alignFlags, Graphics.HCENTER))
					originX += adjustAmount / 2;

				fitText(text);
				return;
			}
			originY = baseY;
		}

		refresh();
	}

	private void addTextCell(String text)
	{
		TextLabel textLab;
		textLab = new TextLabel();

		// Each line is vertically centred in its cell and takes only the horizontal bits of
		// layoutFlags.
		textLab.setTextStyled(text, Graphics.VCENTER | (layoutFlags & (Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT)),
			font, textFlags, false);

		cells.addElement(textLab);
	}
}
