class Cannon {

    GameCanvas game;
    Sprite sprite;
    int state;
    int direction;
    int power;
    int velocity;
    private int shotTimer;
    private int lastTimer;
    int groundY;
    private int animTimer;

    Cannon(Tank tank, GameCanvas gameCanvas) {
        this.game = gameCanvas;
        this.sprite = new Sprite("/spr_tank_pao.sprite", "/image_tank_pao.png");
        setState(0);
    }

    /**
     * Frame step. The rising and falling states change power every 3 frames and velocity every 2.
     * Falling keeps power at least 2 and lands when y-6 reaches groundY.
     */
    final void update() {
        Cannon c = this;
        c.sprite.nextFrame();
        if (c.animTimer > 0) {
            c.animTimer--;
        }
        switch (c.state) {
            case 1: // rising
                if (c.shotTimer > 0) {
                    c.shotTimer--;
                } else {
                    c.shotTimer = 2;
                    c.power++;
                }
                if (c.lastTimer > 0) {
                    c.lastTimer--;
                } else {
                    c.lastTimer = 1;
                    c.velocity--;
                }
                if (c.velocity <= 0) {
                    // Returns before moving, so the frame where velocity hits 0 doesn't shift the
                    // sprite.
                    c.setState(2);
                    return;
                }
                if (c.direction == 1) {
                    c.sprite.x -= c.power;
                } else {
                    c.sprite.x += c.power;
                }
                c.sprite.y -= c.velocity;
                break;
            case 2: // falling until the ground is reached
                if (c.shotTimer > 0) {
                    c.shotTimer--;
                } else {
                    c.shotTimer = 2;
                    c.power--;
                }
                if (c.power < 2) {
                    c.power = 2;
                }
                if (c.direction == 1) {
                    c.sprite.x -= c.power;
                } else {
                    c.sprite.x += c.power;
                }
                if (c.lastTimer > 0) {
                    c.lastTimer--;
                } else {
                    c.lastTimer = 1;
                    c.velocity++;
                }
                c.sprite.y += c.velocity;
                if (c.sprite.y - 6 >= c.groundY) {
                    // Snaps to a fixed offset above groundY so the landing height doesn't depend
                    // on the last velocity.
                    c.sprite.y = c.groundY - 6;
                    c.setState(0);
                }
                break;
            case 3: // waits for the animation to end
                if (c.animTimer == 0) {
                    c.setState(0);
                }
                break;
        }
    }

    private void playAnimation(int animation) {
        this.sprite.setSequence(animation);
        this.animTimer = sprite.getAnimationLength();
    }

    /**
     * States 0 and 1 restart animation 0 and state 3 plays animation 1. State 2 keeps whatever
     * animation is running.
     */
    final void setState(int state) {
        switch (state) {
            case 0:
                playAnimation(0);
                break;
            case 1:
                playAnimation(0);
                break;
            case 3:
                playAnimation(1);
                break;
        }
        this.state = state;
    }
}
