/**
 * Keeps one shared camera position in static fields, set from the player's x so the view follows
 * it horizontally while y stays 0.
 */
public class ScrollView {
    static int screenHeight = 0;
    static int screenWidth = 0;
    static int cameraX;
    static int cameraY;
    int offset;

    ScrollView(int screenW, int screenH) {
        screenWidth = screenW;
        screenHeight = screenH;
    }

    // Centres the view on the player horizontally, clamped to the map edges
    final void updateScroll(int playerX, int playerY, int playerWidth, int playerHeight, int mapWidth, int mapHeight) {
        // With screenWidth 176 and playerX 200, (170>>1)-200 gives -115, which is then clamped
        // between -(mapWidth-screenWidth) and 0.
        this.offset = ((screenWidth - 6) >> 1) - playerX;
        if (this.offset > 0) {
            this.offset = 0;
        }
        if (this.offset < (-(mapWidth - screenWidth))) {
            this.offset = -(mapWidth - screenWidth);
        }
        cameraX = -this.offset;
        cameraY = 0;
    }
}
