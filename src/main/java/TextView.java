import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Shows wrapped text in a box, either paged (modes 1, 2, 3) or scrolled (mode 24); any other mode
 * draws nothing.
 */
public class TextView {

	private int mode;
	private int width;
	private int height;
	private String[] lines;
	private String[] visibleLines;
	private int left;
	private int top;
	private int[] lineYs;
	/**
	 * One-based page number, kept within 1..pageCount by the paged modes.
	 */
	int page;
	int pageCount;
	/**
	 * Pixel offset subtracted from every line's y in mode 24; never goes below zero.
	 */
	private int scrollY;
	/**
	 * Index of the line that ends at the first '`' in the source.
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
				// Rows per page: h / (gap + font height) must be at least one, or the modulo below
				// divides by zero. For h=100, gap=2 and height 18 this gives 5 rows.
				this.visibleLines = new String[h / (gap + font.getHeight())];
				for (int i = 0; i < this.visibleLines.length; i++) {
					this.visibleLines[i] = "";
				}
				// Ceiling division: 12 lines over 5 rows gives 3 pages, and empty text gives 0.
				if (this.lines.length % this.visibleLines.length > 0) {
					this.pageCount = (this.lines.length / this.visibleLines.length) + 1;
				} else {
					this.pageCount = this.lines.length / this.visibleLines.length;
				}
				this.lineYs = new int[this.visibleLines.length];
				int stride = gap + font.getHeight();
				for (int i = 0; i < this.lineYs.length; i++) {
					// Rows start at y and step by gap plus font height.
					this.lineYs[i] = (i * stride) + y;
				}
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
				for (int i2 = 0; i2 < this.lineYs.length; i2++) {
					this.lineYs[i2] = (i2 * stride) + y;
				}
				if (this.lines.length % this.visibleLines.length == 0) {
					this.pageCount = this.lines.length / this.visibleLines.length;
				} else {
					this.pageCount = (this.lines.length / this.visibleLines.length) + 1;
				}
				for (int i2 = 0; i2 < this.visibleLines.length; i2++) {
					if (i2 < this.lines.length) {
						this.visibleLines[i2] = this.lines[i2];
					} else {
						this.visibleLines[i2] = "";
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
				for (int i3 = 0; i3 < this.lineYs.length; i3++) {
					this.lineYs[i3] = (i3 * stride) + y;
				}
				if (this.lines.length % this.visibleLines.length == 0) {
					this.pageCount = this.lines.length / this.visibleLines.length;
				} else {
					this.pageCount = (this.lines.length / this.visibleLines.length) + 1;
				}
				for (int i3 = 0; i3 < this.visibleLines.length; i3++) {
					if (i3 < this.lines.length) {
						this.visibleLines[i3] = this.lines[i3];
					} else {
						this.visibleLines[i3] = "";
					}
				}
				return;
			// Mode 24 keeps one y per wrapped line instead of one page of rows, so painting
			// scrolls rather than pages.
			case 24:
				this.lines = null;
				this.lines = wrapLines(source, w, font);
				this.lineYs = null;
				this.lineYs = new int[this.lines.length];
				stride = font.getHeight() + gap;
				for (int i4 = 0; i4 < this.lineYs.length; i4++) {
					this.lineYs[i4] = (i4 * stride) + y;
				}
				return;
			default:
				return;
		}
	}

	// Wraps character by character; '|' forces a line break, '`' also breaks and the first one records its line index
	private String[] wrapLines(String source, int maxWidth, Font font) {
		int i;
		char[] chars = source.toCharArray();
		String line = "";
		String[] result = null;
		// One slot per source character, one for each possible line.
		result = new String[chars.length];
		int inSpecial = 0;
		for (i = 0; i < result.length; i++) {
			result[i] = "";
		}
		i = 0;
		int i2 = 0;
		while (i2 < chars.length) {
			if (chars[i2] == '|') {
				result[i] = line;
				i++;
				line = "";
			} else if (chars[i2] == '`' && inSpecial == 0) {
				result[i] = line;
				line = "";
				if (this.breaks == null) {
					this.breaks = new int[1];
					this.breaks[0] = i;
				} else {
					this.breaks = GameUtil.appendInt(this.breaks, i);
				}
				inSpecial = 1;
				i++;
			} else if (chars[i2] == '`' && inSpecial != 0) {
				result[i] = line;
				line = "";
				i++;
			} else if (font.stringWidth(new StringBuffer(String.valueOf(line)).append(chars[i2]).toString()) > maxWidth) {
				result[i] = line;
				i++;
				line = "";
				// Step back so the character that overflowed starts the next line.
				i2--;
			} else {
				line = new StringBuffer(String.valueOf(line)).append(chars[i2]).toString();
			}
			// Flushes the tail after the last character. This is skipped when that character just
			// overflowed, since it is retried on the next pass.
			if (i2 == chars.length - 1 && !line.equals("")) {
				result[i] = line;
				i++;
			}
			i2++;
		}
		// Trim to the lines actually produced.
		String[] exactLines = new String[i];
		for (i2 = 0; i2 < exactLines.length; i2++) {
			exactLines[i2] = result[i2];
		}
		String[] result2 = new String[exactLines.length];
		for (i2 = 0; i2 < result2.length; i2++) {
			result2[i2] = exactLines[i2];
		}
		return result2;
	}

	// Wraps at word boundaries; '^' toggles character-by-character wrapping, '|' forces a line break
	private static String[] wrapWords(String source, int maxWidth, Font font) {
		int x = 0;
		int literal = 0;
		char[] cs = source.toCharArray();
		int i = 0;
		String word = "";
		String[] ls = null;
		ls = new String[cs.length];
		while (x <= cs.length - 1) {
			if (cs[x] == ' ' && literal == 0) {
				// A space that would overflow ends the line and is dropped rather than starting
				// the next one.
				if (font.stringWidth(new StringBuffer(String.valueOf(word)).append(cs[x]).toString()) > maxWidth) {
					ls[i] = word;
					i++;
					word = "";
				} else {
					word = new StringBuffer(String.valueOf(word)).append(cs[x]).toString();
				}
			} else if (cs[x] == '^') {
				if (literal != 0) {
					literal = 0;
				} else {
					literal = 1;
				}
			} else if (literal != 0) {
				if (font.stringWidth(new StringBuffer(String.valueOf(word)).append(cs[x]).toString()) > maxWidth) {
					ls[i] = word;
					i++;
					word = "";
					x--;
				} else {
					word = new StringBuffer(String.valueOf(word)).append(cs[x]).toString();
				}
			} else if (cs[x] == '|') {
				ls[i] = word;
				i++;
				word = "";
			} else {
				// Look ahead to the next space or marker so a whole word is measured at once.
				int placeHolder = x;
				String hold = "";
				while (true) {
					if (cs[x] == ' ' || cs[x] == '|' || cs[x] == '^') {
						// Back up so the space or marker is handled on the next pass.
						x--;
						break;
					}
					hold = new StringBuffer(String.valueOf(hold)).append(cs[x]).toString();
					if (x >= cs.length - 1) {
						break;
					}
					x++;
				}
				if (font.stringWidth(new StringBuffer(String.valueOf(word)).append(hold).toString()) > maxWidth) {
					ls[i] = word;
					i++;
					word = "";
					// Rewind to just before the word so the x++ below restarts it on the new line.
					x = placeHolder - 1;
				} else {
					word = new StringBuffer(String.valueOf(word)).append(hold).toString();
				}
			}
			// The lookahead can move x straight to the last index, so finishing is checked here
			// rather than by the loop condition.
			if (x == cs.length - 1) {
				if (!word.equals("")) {
					ls[i] = word;
					i++;
				}
				String[] exactLines = new String[i];
				for (int i3 = 0; i3 < exactLines.length; i3++) {
					exactLines[i3] = ls[i3];
				}
				return exactLines;
			}
			x++;
		}
		String[] exactLines2 = new String[i];
		for (int i3 = 0; i3 < exactLines2.length; i3++) {
			exactLines2[i3] = ls[i3];
		}
		return exactLines2;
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
				for (int i2 = 0; i2 < this.visibleLines.length; i2++) {
					g.drawString(this.visibleLines[i2], this.left, this.lineYs[i2], 0);
				}
				return;
			case 3:
				for (int i3 = 0; i3 < this.visibleLines.length; i3++) {
					g.drawString(this.visibleLines[i3], this.left, this.lineYs[i3], 0);
				}
				return;
			case 24:
				// Clip so lines scrolled partly outside the box are cut off.
				g.setClip(this.left, this.top, this.width, this.height);
				// Stops at the first line whose shifted y reaches top + height. Lines above the
				// box are still drawn, then clipped.
				for (int i4 = 0; i4 < this.lines.length && this.lineYs[i4] - this.scrollY - this.height < this.top; i4++) {
					g.drawString(this.lines[i4], this.left, this.lineYs[i4] - this.scrollY, 0);
				}
				return;
			default:
				return;
		}
	}

	/**
	 * Mode 1 ignores manual paging, modes 2 and 3 stop at page 1, and mode 24 scrolls up by half a
	 * character height.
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
				// Refill rows from line (page - 1) * rows; slots past the end become empty.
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
				for (int i2 = 0; i2 < this.visibleLines.length; i2++) {
					if ((currentPage * this.visibleLines.length) + i2 < this.lines.length) {
						this.visibleLines[i2] = this.lines[(currentPage * this.visibleLines.length) + i2];
					} else {
						this.visibleLines[i2] = "";
					}
				}
				return;
			case 24:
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
	 * Mirrors pageUp: paging stops at pageCount, and mode 24 scrolls down at most to the last
	 * line's y.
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
				for (int i2 = 0; i2 < this.visibleLines.length; i2++) {
					if ((currentPage * this.visibleLines.length) + i2 < this.lines.length) {
						this.visibleLines[i2] = this.lines[(currentPage * this.visibleLines.length) + i2];
					} else {
						this.visibleLines[i2] = "";
					}
				}
				return;
			case 24:
				this.scrollY += GameUtil.charFont.getHeight() >> 1;
				// Expects at least one wrapped line. The cap is that line's absolute y, which
				// includes the box top.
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
	 * Modes 1 and 2 advance and wrap to page 1, and mode 3 steps back and wraps to the last page.
	 * Mode 24 scrolls and restarts at 0 once past the last line by one line height.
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
				for (int i2 = 0; i2 < this.visibleLines.length; i2++) {
					if ((currentPage * this.visibleLines.length) + i2 < this.lines.length) {
						this.visibleLines[i2] = this.lines[(currentPage * this.visibleLines.length) + i2];
					} else {
						this.visibleLines[i2] = "";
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
				for (int i3 = 0; i3 < this.visibleLines.length; i3++) {
					if ((currentPage * this.visibleLines.length) + i3 < this.lines.length) {
						this.visibleLines[i3] = this.lines[(currentPage * this.visibleLines.length) + i3];
					} else {
						this.visibleLines[i3] = "";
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
