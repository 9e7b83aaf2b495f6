class Cannon {

    GameCanvas game;
    Sprite sprite;
    int state;
    int direction;
    int speedX;
    int speedY;
    private int speedXTimer;
    private int speedYTimer;
    int groundY;
    private int animTimer;

    Cannon(Tank tank, GameCanvas gameCanvas) {
        this.game = gameCanvas;
        this.sprite = new Sprite("/spr_tank_pao.sprite", "/image_tank_pao.png");
        setState(0);
    }

    /**
     * Frame step. The rising and falling states change speedX every 3 frames and speedY every 2.
     * Falling keeps speedX at least 2 and lands when y-6 reaches groundY.
     */
    final void update() {
        sprite.nextFrame();
        if (animTimer > 0) {
            animTimer--;
        }
        switch (state) {
            case 1: // rising
                if (speedXTimer > 0) {
                    speedXTimer--;
                } else {
                    speedXTimer = 2;
                    speedX++;
                }
                if (speedYTimer > 0) {
                    speedYTimer--;
                } else {
                    speedYTimer = 1;
                    speedY--;
                }
                if (speedY <= 0) {
                    // Returns before moving, so the frame where speedY hits 0 doesn't shift the
                    // sprite.
                    setState(2);
                    return;
                }
                if (direction == 1) {
                    sprite.x -= speedX;
                } else {
                    sprite.x += speedX;
                }
                sprite.y -= speedY;
                break;
            case 2: // falling until the ground is reached
                if (speedXTimer > 0) {
                    speedXTimer--;
                } else {
                    speedXTimer = 2;
                    speedX--;
                }
                if (speedX < 2) {
                    speedX = 2;
                }
                if (direction == 1) {
                    sprite.x -= speedX;
                } else {
                    sprite.x += speedX;
                }
                if (speedYTimer > 0) {
                    speedYTimer--;
                } else {
                    speedYTimer = 1;
                    speedY++;
                }
                sprite.y += speedY;
                if (sprite.y - 6 >= groundY) {
                    // Snaps to a fixed offset above groundY so the landing height doesn't depend
                    // on the last speedY.
                    sprite.y = groundY - 6;
                    setState(0);
                }
                break;
            case 3: // waits for the animation to end
                if (animTimer == 0) {
                    setState(0);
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
