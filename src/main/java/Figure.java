public class Figure {
    int alt;
    int state;
    int direction;
    int duration;
    int x;
    int y;
    int halfWidth;
    int height;
    int timer;
    int frame;
    GameCanvas owner;
    private int normalHalfWidth;
    private int normalHeight;
    private int altHalfWidth;
    private int altHeight;

    Figure(GameCanvas canvas) {
        this.owner = canvas;
        // Images are cached on the owner so later figures reuse them.
        if (this.owner.wallImage == null) {
            this.owner.wallImage = GameUtil.loadImage("image_man_jian");
        }
        if (this.owner.bridgeImage == null) {
            this.owner.bridgeImage = GameUtil.loadImage("image_man_13_jian");
        }
        // Sizes come from the shared images and stay fixed for this figure.
        this.normalHalfWidth = this.owner.wallImage.getWidth() >> 1;
        this.normalHeight = this.owner.wallImage.getHeight();
        this.altHalfWidth = this.owner.bridgeImage.getWidth() >> 1;
        this.altHeight = this.owner.bridgeImage.getHeight();
        setState(0);
    }

    final void spawn(int spawnX, int spawnY, int groundY, int dir, int kind) {
        // Kind 2 takes the bridge image size, a timer offset of 15 and alt 0. Other kinds take the
        // wall size, an offset of 9 and alt 1.
        if (kind == 2) {
            this.timer = GameUtil.nextValueA() + 15;
            this.halfWidth = this.altHalfWidth;
            this.height = this.altHeight;
            this.alt = 0;
        } else {
            this.timer = GameUtil.nextValueA() + 9;
            this.halfWidth = this.normalHalfWidth;
            this.height = this.normalHeight;
            this.alt = 1;
        }
        this.direction = dir;
        if (this.direction == 1) {
            this.x = spawnX - this.halfWidth;
        } else {
            this.x = spawnX;
        }
        this.duration = groundY;
        this.y = spawnY;
        setState(1);
    }

    /**
     * Only states 1 and 2 reset the frame (to 4 and 0); other states keep the current frame.
     */
    final void setState(int s) {
        switch (s) {
            case 1:
                this.frame = 4;
                break;
            case 2:
                this.frame = 0;
                break;
        }
        this.state = s;
    }
}
