/**
 * Holds the position, size, speed and state of a moving sprite whose two possible images are
 * loaded once and cached on the owning GameCanvas. The constructor measures both images, and spawn
 * copies the matching half width and height, places the sprite and enters state 1. setState
 * changes the vertical speed only for states 1 and 2.
 */
public class Figure {
    int imageIndex;
    int state;
    int direction;
    int groundY;
    int x;
    int y;
    int halfWidth;
    int height;
    int speedX;
    int speedY;
    GameCanvas owner;
    private int normalHalfWidth;
    private int normalHeight;
    private int altHalfWidth;
    private int altHeight;

    Figure(GameCanvas canvas) {
        this.owner = canvas;
        // The images are kept on the canvas, so only the first Figure built for a canvas loads
        // them and later ones reuse them.
        if (this.owner.arrowImage == null) {
            this.owner.arrowImage = GameUtil.loadImage("image_man_jian");
        }
        if (this.owner.largeArrowImage == null) {
            this.owner.largeArrowImage = GameUtil.loadImage("image_man_13_jian");
        }
        // The shift by one halves the width, so a 30 pixel image gives a half width of 15.
        this.normalHalfWidth = this.owner.arrowImage.getWidth() >> 1;
        this.normalHeight = this.owner.arrowImage.getHeight();
        this.altHalfWidth = this.owner.largeArrowImage.getWidth() >> 1;
        this.altHeight = this.owner.largeArrowImage.getHeight();
        // State 0 leaves speedY at its default of 0.
        setState(0);
    }

    final void spawn(int spawnX, int spawnY, int groundY, int dir, int kind) {
        // Kind 2 takes the largeArrowImage size, a speedX offset of 15 and imageIndex 0. Other kinds take the
        // arrowImage size, an offset of 9 and imageIndex 1.
        if (kind == 2) {
            this.speedX = GameUtil.nextHalfChance() + 15;
            this.halfWidth = this.altHalfWidth;
            this.height = this.altHeight;
            this.imageIndex = 0;
        } else {
            this.speedX = GameUtil.nextHalfChance() + 9;
            this.halfWidth = this.normalHalfWidth;
            this.height = this.normalHeight;
            this.imageIndex = 1;
        }
        this.direction = dir;
        // Direction 1 moves x left by halfWidth, so spawnX 100 with halfWidth 15 gives x 85; any
        // other direction starts at spawnX.
        if (this.direction == 1) {
            this.x = spawnX - this.halfWidth;
        } else {
            this.x = spawnX;
        }
        this.groundY = groundY;
        this.y = spawnY;
        setState(1);
    }

    /**
     * Only states 1 and 2 reset speedY (to 4 and 0); other states keep the current speedY.
     */
    final void setState(int s) {
        switch (s) {
            case 1:
                this.speedY = 4;
                break;
            case 2:
                this.speedY = 0;
                break;
        }
        this.state = s;
    }
}
