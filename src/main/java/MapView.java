import javax.microedition.lcdui.Image;

/**
 * The battlefield: 100 px a column of the layout, a 128 px ground band above the bottom bar and the
 * mini-map strip, and the background of the map type drawn in tiles.
 */
public class MapView {

	/** Map width in px, the right edge. */
	int width;
	/** Top of the 128 px ground band. */
	int groundY;
	Image image;
	int tileWidth;
	/** x of each drawn tile, enough tiles to cover the screen. */
	int[] tileX;

	MapView(int screenWidth, int screenHeight, int[][] grid, int mapType) {
		width = grid[0].length * 100;
		// 128 px band, then 48 px for the mini-map strip and the bottom bar.
		groundY = screenHeight - 128 - 48;
		image = GameUtil.loadImage("image_bg_" + mapType);
		tileWidth = image.getWidth();
		tileX = new int[screenWidth / tileWidth + 2];
	}
}
