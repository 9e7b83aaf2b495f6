/*
 * Splits a string into lines that fit a pixel width and draws them at fixed row positions, either
 * one page at a time in modes 1, 2 and 3 or as a clipped list shifted by a pixel offset in mode
 * 24. The constructor wraps the text, with wrapWords for mode 1 and wrapLines for the others, and
 * fills lineYs with each row's y. For the paged modes it also counts pages and loads page 1 into
 * visibleLines. pageUp, pageDown and cycle then change page or scrollY and refill visibleLines,
 * and paint draws whatever is current.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextView {

	private int mode;
	private int width;
	private int height;
	private String[] lines;
	/**
	 * One page of rows, as many as fit in the height; slots past the end of the text hold empty
	 * strings so paint can draw every slot.
	 */
	private String[] visibleLines;
	private int left;
	private int top;
	/**
	 * Row y positions: top plus index times (font height + gap). Mode 24 has one per wrapped line,
	 * the paged modes one per visible row.
	 */
	private int[] lineYs;
	/**
	 * Page number counted from 1; the paging methods keep it within 1 to pageCount.
	 */
	int page;
	int pageCount;
	/**
	 * Pixels scrolled in mode 24, subtracted from every row's y when drawing.
	 */
	private int scrollY;
	/**
	 * Line indices recorded by wrapLines at the first backtick of a call, so each call adds at
	 * most one entry.
	 */
	private int[] breaks;

	TextView(String source, int x, int y, int mode, int w, int h, int gap, Font font) {
		this.left = x;
		this.top = y;
		this.mode = mode;
		this.width = w;
		this.height = h;
		this.page = 1;
		this.lines = null;
		switch (mode) {
			case 1:
				this.lines = wrapWords(source, w, font);
				// Rows that fit the height, e.g. h 100 with font height 16 and gap 4 gives 100 /
				// 20 = 5 rows; h must fit at least one row or the modulo below divides by zero.
				this.visibleLines = new String[h / (gap + font.getHeight())];
				for (int i = 0; i < this.visibleLines.length; i++) {
					this.visibleLines[i] = "";
				}
				// Rounds up, so 12 lines over 5 rows gives 12 / 5 + 1 = 3 pages, while 10 lines
				// give exactly 2.
				if (this.lines.length % this.visibleLines.length > 0) {
					this.pageCount = (this.lines.length / this.visibleLines.length) + 1;
				} else {
					this.pageCount = this.lines.length / this.visibleLines.length;
				}
				this.lineYs = new int[this.visibleLines.length];
				int stride = gap + font.getHeight();
				for (int i = 0; i < this.lineYs.length; i++) {
					this.lineYs[i] = (i * stride) + y;
				}
				// Loads page 1, padding with empty strings when the text is shorter than a page.
				for (int i = 0; i < this.visibleLines.length; i++) {
					if (i < this.lines.length) {
						this.visibleLines[i] = this.lines[i];
					} else {
						this.visibleLines[i] = "";
					}
				}
				return;
			case 2:
				this.lines = null;
				this.lines = wrapLines(source, w, font);
				this.visibleLines = new String[h / (font.getHeight() + gap)];
				this.lineYs = null;
				this.lineYs = new int[this.visibleLines.length];
				stride = font.getHeight() + gap;
				for (int i = 0; i < this.lineYs.length; i++) {
					this.lineYs[i] = (i * stride) + y;
				}
				if (this.lines.length % this.visibleLines.length == 0) {
					this.pageCount = this.lines.length / this.visibleLines.length;
				} else {
					this.pageCount = (this.lines.length / this.visibleLines.length) + 1;
				}
				for (int i = 0; i < this.visibleLines.length; i++) {
					if (i < this.lines.length) {
						this.visibleLines[i] = this.lines[i];
					} else {
						this.visibleLines[i] = "";
					}
				}
				return;
			case 3:
				this.lines = null;
				this.lines = wrapLines(source, w, font);
				this.visibleLines = new String[h / (font.getHeight() + gap)];
				this.lineYs = null;
				this.lineYs = new int[this.visibleLines.length];
				stride = font.getHeight() + gap;
				for (int i = 0; i < this.lineYs.length; i++) {
					this.lineYs[i] = (i * stride) + y;
				}
				if (this.lines.length % this.visibleLines.length == 0) {
					this.pageCount = this.lines.length / this.visibleLines.length;
				} else {
					this.pageCount = (this.lines.length / this.visibleLines.length) + 1;
				}
				for (int i = 0; i < this.visibleLines.length; i++) {
					if (i < this.lines.length) {
						this.visibleLines[i] = this.lines[i];
					} else {
						this.visibleLines[i] = "";
					}
				}
				return;
			// Mode 24 keeps every wrapped line with its own y and builds no page arrays; scrolling
			// is done through scrollY instead.
			case 24:
				this.lines = null;
				this.lines = wrapLines(source, w, font);
				this.lineYs = null;
				this.lineYs = new int[this.lines.length];
				stride = font.getHeight() + gap;
				for (int i = 0; i < this.lineYs.length; i++) {
					this.lineYs[i] = (i * stride) + y;
				}
				return;
			default:
				return;
		}
	}

	// Wraps character by character; '|' forces a line break, '`' also breaks and the first one records its line index
	private String[] wrapLines(String source, int maxWidth, Font font) {
		int lineCount;
		char[] chars = source.toCharArray();
		String line = "";
		String[] result = null;
		result = new String[chars.length];
		int backtickSeen = 0;
		for (lineCount = 0; lineCount < result.length; lineCount++) {
			result[lineCount] = "";
		}
		lineCount = 0;
		int pos = 0;
		while (pos < chars.length) {
			if (chars[pos] == '|') {
				result[lineCount] = line;
				lineCount++;
				line = "";
			} else if (chars[pos] == '`' && backtickSeen == 0) {
				result[lineCount] = line;
				line = "";
				if (this.breaks == null) {
					this.breaks = new int[1];
					this.breaks[0] = lineCount;
				} else {
					this.breaks = GameUtil.appendInt(this.breaks, lineCount);
				}
				backtickSeen = 1;
				lineCount++;
			} else if (chars[pos] == '`' && backtickSeen != 0) {
				result[lineCount] = line;
				line = "";
				lineCount++;
			} else if (font.stringWidth(new StringBuffer(String.valueOf(line)).append(chars[pos]).toString()) > maxWidth) {
				result[lineCount] = line;
				lineCount++;
				line = "";
				pos--;
			} else {
				line = new StringBuffer(String.valueOf(line)).append(chars[pos]).toString();
			}
			// On the last character any unfinished text is stored, since no later marker will
			// flush it.
			if (pos == chars.length - 1 && !line.equals("")) {
				result[lineCount] = line;
				lineCount++;
			}
			pos++;
		}
		// Trims the array to the lines actually filled.
		String[] exactLines = new String[lineCount];
		for (pos = 0; pos < exactLines.length; pos++) {
			exactLines[pos] = result[pos];
		}
		String[] result2 = new String[exactLines.length];
		for (pos = 0; pos < result2.length; pos++) {
			result2[pos] = exactLines[pos];
		}
		return result2;
	}

	// Wraps at word boundaries; '^' toggles character-by-character wrapping, '|' forces a line break
	private static String[] wrapWords(String source, int maxWidth, Font font) {
		int pos = 0;
		// Between a pair of '^' marks literal is 1, and text, spaces included, wraps per character
		// rather than per word.
		int literal = 0;
		char[] chars = source.toCharArray();
		int lineCount = 0;
		String line = "";
		String[] result = null;
		result = new String[chars.length];
		while (pos <= chars.length - 1) {
			// A space is appended unless it would pass maxWidth; in that case the line is stored
			// and the space is dropped.
			if (chars[pos] == ' ' && literal == 0) {
				if (font.stringWidth(new StringBuffer(String.valueOf(line)).append(chars[pos]).toString()) > maxWidth) {
					result[lineCount] = line;
					lineCount++;
					line = "";
				} else {
					line = new StringBuffer(String.valueOf(line)).append(chars[pos]).toString();
				}
			} else if (chars[pos] == '^') {
				if (literal != 0) {
					literal = 0;
				} else {
					literal = 1;
				}
			} else if (literal != 0) {
				if (font.stringWidth(new StringBuffer(String.valueOf(line)).append(chars[pos]).toString()) > maxWidth) {
					result[lineCount] = line;
					lineCount++;
					line = "";
					pos--;
				} else {
					line = new StringBuffer(String.valueOf(line)).append(chars[pos]).toString();
				}
			} else if (chars[pos] == '|') {
				result[lineCount] = line;
				lineCount++;
				line = "";
			} else {
				// Look ahead to the next space or marker so a whole word is measured at once.
				int wordStart = pos;
				String nextWord = "";
				while (true) {
					if (chars[pos] == ' ' || chars[pos] == '|' || chars[pos] == '^') {
						// Back up so the space or marker is handled on the next pass.
						pos--;
						break;
					}
					nextWord = new StringBuffer(String.valueOf(nextWord)).append(chars[pos]).toString();
					if (pos >= chars.length - 1) {
						break;
					}
					pos++;
				}
				// The whole word is measured together with the current line, so with line "the "
				// and word "cat" the check is on "the cat"; if that is too wide the line is stored
				// without the word.
				if (font.stringWidth(new StringBuffer(String.valueOf(line)).append(nextWord).toString()) > maxWidth) {
					result[lineCount] = line;
					lineCount++;
					line = "";
					// Rewind to just before the word so the pos++ below restarts it on the new line.
					pos = wordStart - 1;
				} else {
					line = new StringBuffer(String.valueOf(line)).append(nextWord).toString();
				}
			}
			// The lookahead can move pos straight to the last index, so finishing is checked here
			// rather than by the loop condition.
			if (pos == chars.length - 1) {
				if (!line.equals("")) {
					result[lineCount] = line;
					lineCount++;
				}
				String[] exactLines = new String[lineCount];
				for (int i = 0; i < exactLines.length; i++) {
					exactLines[i] = result[i];
				}
				return exactLines;
			}
			pos++;
		}
		// For empty text the loop never runs and an array of zero lines is returned.
		String[] exactLines = new String[lineCount];
		for (int i = 0; i < exactLines.length; i++) {
			exactLines[i] = result[i];
		}
		return exactLines;
	}

	final void paint(Graphics g, int color) {
		g.setColor(color);
		switch (this.mode) {
			case 1:
				for (int i = 0; i < this.visibleLines.length; i++) {
					g.drawString(this.visibleLines[i], this.left, this.lineYs[i], 0);
				}
				return;
			case 2:
				for (int i = 0; i < this.visibleLines.length; i++) {
					g.drawString(this.visibleLines[i], this.left, this.lineYs[i], 0);
				}
				return;
			case 3:
				for (int i = 0; i < this.visibleLines.length; i++) {
					g.drawString(this.visibleLines[i], this.left, this.lineYs[i], 0);
				}
				return;
			case 24:
				// The clip cuts off rows scrolled above top or past the bottom of the view.
				g.setClip(this.left, this.top, this.width, this.height);
				// Drawing stops at the first row whose drawn y reaches top + height, which is
				// below the view; rows above the view are still drawn and removed by the clip.
				for (int i = 0; i < this.lines.length && this.lineYs[i] - this.scrollY - this.height < this.top; i++) {
					g.drawString(this.lines[i], this.left, this.lineYs[i] - this.scrollY, 0);
				}
				return;
			default:
				return;
		}
	}

	/**
	 * Mode 1 has no manual paging and changes page only through cycle.
	 */
	final void pageUp() {
		switch (this.mode) {
			case 1:
				return;
			case 2:
				if (this.page > 1) {
					this.page--;
				}
				int length = this.visibleLines.length;
				this.visibleLines = null;
				this.visibleLines = new String[length];
				int currentPage = this.page - 1;
				for (int i = 0; i < this.visibleLines.length; i++) {
					if ((currentPage * this.visibleLines.length) + i < this.lines.length) {
						this.visibleLines[i] = this.lines[(currentPage * this.visibleLines.length) + i];
					} else {
						this.visibleLines[i] = "";
					}
				}
				return;
			case 3:
				if (this.page > 1) {
					this.page--;
				}
				length = this.visibleLines.length;
				this.visibleLines = null;
				this.visibleLines = new String[length];
				currentPage = this.page - 1;
				for (int i = 0; i < this.visibleLines.length; i++) {
					if ((currentPage * this.visibleLines.length) + i < this.lines.length) {
						this.visibleLines[i] = this.lines[(currentPage * this.visibleLines.length) + i];
					} else {
						this.visibleLines[i] = "";
					}
				}
				return;
			case 24:
				// Scrolls by half the height of GameUtil.charFont, not the constructor's font, and
				// never goes below 0.
				this.scrollY -= GameUtil.charFont.getHeight() >> 1;
				if (this.scrollY < 0) {
					this.scrollY = 0;
					return;
				}
				return;
			default:
				return;
		}
	}

	/**
	 * Mirrors pageUp, moving forward but never past pageCount in the paged modes.
	 */
	final void pageDown() {
		switch (this.mode) {
			case 1:
				return;
			case 2:
				if (this.page < this.pageCount) {
					this.page++;
				}
				int length = this.visibleLines.length;
				this.visibleLines = null;
				this.visibleLines = new String[length];
				int currentPage = this.page - 1;
				for (int i = 0; i < this.visibleLines.length; i++) {
					if ((currentPage * this.visibleLines.length) + i < this.lines.length) {
						this.visibleLines[i] = this.lines[(currentPage * this.visibleLines.length) + i];
					} else {
						this.visibleLines[i] = "";
					}
				}
				return;
			case 3:
				if (this.page < this.pageCount) {
					this.page++;
				}
				length = this.visibleLines.length;
				this.visibleLines = null;
				this.visibleLines = new String[length];
				currentPage = this.page - 1;
				for (int i = 0; i < this.visibleLines.length; i++) {
					if ((currentPage * this.visibleLines.length) + i < this.lines.length) {
						this.visibleLines[i] = this.lines[(currentPage * this.visibleLines.length) + i];
					} else {
						this.visibleLines[i] = "";
					}
				}
				return;
			case 24:
				// Caps scrollY at the stored y of the last line; this reads lines[length - 1], so
				// mode 24 needs at least one wrapped line.
				this.scrollY += GameUtil.charFont.getHeight() >> 1;
				if (this.scrollY > this.lineYs[this.lines.length - 1]) {
					this.scrollY = this.lineYs[this.lines.length - 1];
					return;
				}
				return;
			default:
				return;
		}
	}

	/**
	 * Steps automatically: modes 1 and 2 move forward and wrap from the last page to page 1, mode
	 * 3 moves back and wraps from page 1 to the last, and mode 24 scrolls down and resets to 0
	 * once scrollY passes the last line's y plus one font height.
	 */
	final void cycle() {
		int currentPage;
		switch (this.mode) {
			case 1:
				if (this.page < this.pageCount) {
					this.page++;
				} else {
					this.page = 1;
				}
				int length = this.visibleLines.length;
				this.visibleLines = null;
				this.visibleLines = new String[length];
				currentPage = this.page - 1;
				for (int i = 0; i < this.visibleLines.length; i++) {
					if ((currentPage * this.visibleLines.length) + i < this.lines.length) {
						this.visibleLines[i] = this.lines[(currentPage * this.visibleLines.length) + i];
					} else {
						this.visibleLines[i] = "";
					}
				}
				return;
			case 2:
				if (this.page < this.pageCount) {
					this.page++;
				} else {
					this.page = 1;
				}
				length = this.visibleLines.length;
				this.visibleLines = null;
				this.visibleLines = new String[length];
				currentPage = this.page - 1;
				for (int i = 0; i < this.visibleLines.length; i++) {
					if ((currentPage * this.visibleLines.length) + i < this.lines.length) {
						this.visibleLines[i] = this.lines[(currentPage * this.visibleLines.length) + i];
					} else {
						this.visibleLines[i] = "";
					}
				}
				return;
			case 3:
				if (this.page > 1) {
					this.page--;
				} else if (this.pageCount > 0) {
					this.page = this.pageCount;
				}
				length = this.visibleLines.length;
				this.visibleLines = null;
				this.visibleLines = new String[length];
				currentPage = this.page - 1;
				for (int i = 0; i < this.visibleLines.length; i++) {
					if ((currentPage * this.visibleLines.length) + i < this.lines.length) {
						this.visibleLines[i] = this.lines[(currentPage * this.visibleLines.length) + i];
					} else {
						this.visibleLines[i] = "";
					}
				}
				return;
			case 24:
				this.scrollY += GameUtil.charFont.getHeight() >> 1;
				if (this.scrollY > this.lineYs[this.lines.length - 1] + GameUtil.charFont.getHeight()) {
					this.scrollY = 0;
					return;
				}
				return;
			default:
				return;
		}
	}
}
