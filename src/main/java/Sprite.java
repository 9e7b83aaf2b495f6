import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated sprite: frames cut from one PNG, played in sequences one entry a tick. Sprites are
 * shared, so users restore the sequence, frame and position before each query or paint.
 *
 * The .sprite description is text: integers separated by white space, '#' comments to the end of
 * the line, in this order:
 *
 *   frameCount
 *   per frame: srcX srcY w h offX offY rectCount, then rectCount times: rx ry rw rh
 *   animCount
 *   per animation: length, then length frame indices (one a tick; repeat one to hold it)
 *
 * offX/offY place the frame's top left corner and rx/ry each collision rect relative to the anchor
 * (x, y), unmirrored. Rect 0 is the body or hit box, rect 1 the weapon, muzzle or emit point.
 */
public class Sprite {

	/** Anchor position. */
	public int x;
	public int y;
	/** y of the current frame's top edge. */
	public int top;
	private Image image;
	/** Per frame: srcX, srcY, w, h, offX, offY. */
	private int[][] frames;
	/** Per frame: rx, ry, rw, rh of each collision rect. */
	private int[][] rects;
	private int[][] sequences;
	private int sequence;
	private int index;
	private int transform;

	Sprite(String spriteRes, String imageRes) {
		try {
			image = Image.createImage(imageRes);
			int[] v = readNumbers(getClass().getResourceAsStream(spriteRes));
			int p = 0;
			frames = new int[v[p++]][6];
			rects = new int[frames.length][];
			for (int f = 0; f < frames.length; f++) {
				for (int i = 0; i < 6; i++) {
					frames[f][i] = v[p++];
				}
				rects[f] = new int[v[p++] << 2];
				for (int i = 0; i < rects[f].length; i++) {
					rects[f][i] = v[p++];
				}
			}
			sequences = new int[v[p++]][];
			for (int a = 0; a < sequences.length; a++) {
				sequences[a] = new int[v[p++]];
				for (int i = 0; i < sequences[a].length; i++) {
					sequences[a][i] = v[p++];
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(spriteRes + ": " + e.getMessage());
		}
		setSequence(0);
	}

	private static int[] readNumbers(InputStream in) throws IOException {
		if (in == null) {
			throw new IOException("missing");
		}
		int[] values = new int[64];
		int count = 0;
		int value = 0;
		boolean digits = false;
		boolean negative = false;
		boolean comment = false;
		for (int c = in.read(); ; c = in.read()) {
			if (c >= '0' && c <= '9' && !comment) {
				value = value * 10 + c - '0';
				digits = true;
			} else if (c == '-' && !comment) {
				negative = true;
			} else {
				if (digits) {
					if (count == values.length) {
						int[] more = new int[count << 1];
						System.arraycopy(values, 0, more, 0, count);
						values = more;
					}
					values[count++] = negative ? -value : value;
				}
				value = 0;
				digits = false;
				negative = false;
				if (c == '#') {
					comment = true;
				} else if (c == '\n') {
					comment = false;
				}
			}
			if (c == -1) {
				break;
			}
		}
		in.close();
		int[] result = new int[count];
		System.arraycopy(values, 0, result, 0, count);
		return result;
	}

	private int[] frame() {
		return frames[sequences[sequence][index]];
	}

	private int[] rects() {
		return rects[sequences[sequence][index]];
	}

	private void refresh() {
		top = y + frame()[5];
	}

	/** Selects an animation and restarts it. */
	final void setSequence(int anim) {
		sequence = anim;
		index = 0;
		refresh();
	}

	final int getSequence() {
		return sequence;
	}

	/** Ticks the current animation lasts. */
	final int getAnimationLength() {
		return sequences[sequence].length;
	}

	/** One tick on; animations loop. */
	final void nextFrame() {
		index = (index + 1) % sequences[sequence].length;
		refresh();
	}

	final void setFrame(int i) {
		index = i;
		refresh();
	}

	final int getFrame() {
		return index;
	}

	final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
		refresh();
	}

	final int getX() {
		return x;
	}

	final int getY() {
		return y;
	}

	/** 0 draws as is, 2 mirrors about x. */
	final void setTransform(int t) {
		transform = t;
	}

	final int getBoundsX() {
		return x + frame()[4];
	}

	final int getBoundsY() {
		return y + frame()[5];
	}

	final int getBoundsWidth() {
		return frame()[2];
	}

	final int getBoundsHeight() {
		return frame()[3];
	}

	/** Collision rect i of the current frame; throws when the frame has no rect i. */
	final int getRectX(int i) {
		return x + rects()[i << 2];
	}

	final int getRectY(int i) {
		return y + rects()[(i << 2) + 1];
	}

	final int getRectWidth(int i) {
		return rects()[(i << 2) + 2];
	}

	final int getRectHeight(int i) {
		return rects()[(i << 2) + 3];
	}

	/** The foot line, which decides what is drawn in front of the sprite. */
	final int getFootY() {
		return y;
	}

	final void paint(Graphics g) {
		int[] f = frame();
		refresh();
		int dx = transform == 2 ? x - f[4] - f[2] : x + f[4];
		g.drawRegion(image, f[0], f[1], f[2], f[3], transform, dx, top, Graphics.TOP | Graphics.LEFT);
	}
}
