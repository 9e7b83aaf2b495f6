/*
 * Static helpers shared by the game: screen metrics, status text, random numbers, image loading,
 * and small geometry and array helpers. Its main state is four shuffled decks of 0s and 1s, each
 * holding an exact share of ones. initTables must run before any next…Chance call, because the
 * deck arrays start null. Each such call walks its deck backwards and wraps, so a full pass yields
 * the exact ratio rather than a drifting random one.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameUtil
{
	static Font charFont = Font.getFont(Font.FONT_STATIC_TEXT, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	private static Random random = new Random();
	public static long framePeriod = 58L;
	private static int[] shuffledHalf;
	private static int shuffledHalfIndex;
	private static int[] shuffledQuarter;
	private static int shuffledQuarterIndex;
	private static int[] shuffledSevenElevenths;
	private static int shuffledSevenEleventhsIndex;
	private static int[] shuffledOneEleventh;
	private static int shuffledOneEleventhIndex;
	
	
	public static int getCharWidth()
	{
		// Cell width for text layout: the small font's width of one wide glyph plus 2 pixels of
		// spacing.
		return charFont.stringWidth("高") + 2;
	}
	
	static void drawStatusLine(Graphics g, String left, String right, int color)
	{
		g.setColor(color);
		// Text sits one font height plus one pixel above the bottom edge; anchor 0 means top-left,
		// so the right string ends one pixel from the right edge.
		int y = screenHeight - charFont.getHeight() - 1;
		g.drawString(left, 1, y, 0);
		g.drawString(right, screenWidth - charFont.stringWidth(right) - 1, y, 0);
	}
	
	public static int randomRange(int min, int max)
	{
		// nextInt() % n lies in -(n-1)..n-1, so its absolute value is 0..n-1 and adding min gives
		// min..max inclusive; randomRange(4, 11) yields 4..11.
		return Math.abs(random.nextInt() % (max - min + 1)) + min;
	}
	
	public static void initTables()
	{
		shuffledHalf = null;
		shuffledHalf = new int[randomRange(4, 11) << 1]; //8-22
		shuffledHalfIndex = 0;
		// Ones fill the upper half, so the deck is exactly half ones; a length of 8 holds 4.
		int i = shuffledHalf.length >> 1;
		while (i < shuffledHalf.length)
			shuffledHalf[i++] = 1;
		shuffle(shuffledHalf);
		
		int quarterGroups = randomRange(5, 7);
		shuffledQuarter = null;
		// quarterGroups ones among 4*quarterGroups slots, so one value in four is 1.
		shuffledQuarter = new int[quarterGroups << 2];
		shuffledQuarterIndex = 0;
		i = quarterGroups;
		while (i-- > 0)
			shuffledQuarter[i] = 1;
		shuffle(shuffledQuarter);
		
		int sevenEleventhsGroups = randomRange(5, 7);
		shuffledSevenElevenths = null;
		shuffledSevenElevenths = new int[sevenEleventhsGroups * 11];
		shuffledSevenEleventhsIndex = 0;
		// Seven ones per eleven slots: 5 groups give 35 ones in 55.
		for (i = 0; i < sevenEleventhsGroups * 7; i++)
			shuffledSevenElevenths[i] = 1;
		shuffle(shuffledSevenElevenths);
		
		int oneEleventhGroups = randomRange(5, 7);
		shuffledOneEleventh = null;
		shuffledOneEleventh = new int[oneEleventhGroups * 11];
		shuffledOneEleventhIndex = 0;
		i = oneEleventhGroups;
		while (i-- > 0)
			shuffledOneEleventh[i] = 1;
		shuffle(shuffledOneEleventh);
	}
	
	public static int nextHalfChance()
	{
		// The index moves down and wraps from 0 to the last slot, so the first call after
		// initTables reads the final element; the deck is not reshuffled, so the same order
		// repeats each pass.
		if (shuffledHalfIndex > 0)
			shuffledHalfIndex--;
		else
			shuffledHalfIndex = shuffledHalf.length - 1;
		return shuffledHalf[shuffledHalfIndex];
	}
	
	public static int nextQuarterChance()
	{
		if (shuffledQuarterIndex > 0)
			shuffledQuarterIndex--;
		else
			shuffledQuarterIndex = shuffledQuarter.length - 1;
		return shuffledQuarter[shuffledQuarterIndex];
	}
	
	public static int nextSevenEleventhsChance()
	{
		if (shuffledSevenEleventhsIndex > 0)
			shuffledSevenEleventhsIndex--;
		else
			shuffledSevenEleventhsIndex = shuffledSevenElevenths.length - 1;
		return shuffledSevenElevenths[shuffledSevenEleventhsIndex];
	}
	
	public static int nextOneEleventhChance()
	{
		if (shuffledOneEleventhIndex > 0)
			shuffledOneEleventhIndex--;
		else
			shuffledOneEleventhIndex = shuffledOneEleventh.length - 1;
		return shuffledOneEleventh[shuffledOneEleventhIndex];
	}
	
	public static Image loadImage(String name)
	{
		Image image = null;
		try
		{
			// On IOException the result is null, which callers must handle.
			image = Image.createImage(new StringBuffer("/").append(name).append(".png").toString());
		}
		catch (IOException ex)
		{
		}
		return image;
	}
	
	/**
	 * Traces a grid line with a Bresenham-style error term. cells[0] holds x and cells[1] holds y
	 * for each step, excluding the start and including the end, so the length is the larger of
	 * |dx| and |dy|. Example: (0,0) to (4,2) yields (1,1), (2,1), (3,2), (4,2).
	 */
	static int[][] lineCells(int x1, int y1, int x2, int y2)
	{
		boolean xMajor;
		int[][] cells = null;
		if ((x1 > x2 ? x1 - x2 : x2 - x1) > (y1 > y2 ? y1 - y2 : y2 - y1))
			cells = new int[2][x1 > x2 ? x1 - x2 : x2 - x1];
		else
			cells = new int[2][y1 > y2 ? y1 - y2 : y2 - y1];
		int dx = x2 - x1;
		int dy = y2 - y1;
		int sx = (dx >= 0) ? dx : -dx;
		int sy = (dy >= 0) ? dy : -dy;
		sx <<= 1;
		sy <<= 1;
		int x = x1;
		int y = y1;
		xMajor = sx > sy;
		int ix = (dx >= 0) ? 1 : -1;
		int iy = (dy >= 0) ? 1 : -1;
		int index = 0;
		if (xMajor)
		{
			// Doubled deltas keep the error term integral; ties at p == 0 step the minor axis only
			// when the major axis moves in the positive direction.
			int p = sy - (sx >> 1);
			while (x != x2)
			{
				if (p > 0 || (p == 0 && ix == 1))
				{
					y += iy;
					p -= sx;
				}
				x += ix;
				p += sy;
				cells[0][index] = x;
				cells[1][index] = y;
				index++;
			}
		}
		else
		{
			int p = sx - (sy >> 1);
			while (y != y2)
			{
				if (p > 0 || (p == 0 && iy == 1))
				{
					x += ix;
					p -= sy;
				}
				y += iy;
				p += sx;
				cells[0][index] = x;
				cells[1][index] = y;
				index++;
			}
		}
		return cells;
	}
	
	static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException ex)
		{
		}
	}
	
	/**
	 * Null counts as empty; each call copies the whole array into a new one that is one slot
	 * longer.
	 */
	static int[] appendInt(int[] values, int value)
	{
		int[] newValues;
		if (values == null)
			newValues = new int[1];
		else
		{
			newValues = new int[values.length + 1];
			System.arraycopy(values, 0, newValues, 0, values.length);
		}
		newValues[newValues.length - 1] = value;
		return newValues;
	}
	
	static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
	{
		// Touching edges do not count: (0,0,10,10) against (10,0,10,10) fails 0 > 10 - 10.
		if (x1 - w2 < x2 && x1 > x2 - w1 && y1 - h2 < y2 && y1 > y2 - h1)
			return true;
		return false;
	}
	
	private static void shuffle(int[] source)
	{
		int rndIndex = 0;
		int temp = 0;
		int maxIndex = source.length - 1;
		for (int i = 0; i < source.length; i++)
		{
			// Only swaps are made, so the count of ones is kept.
			rndIndex = randomRange(0, maxIndex);
			temp = source[i];
			source[i] = source[rndIndex];
			source[rndIndex] = temp;
		}
	}
}
