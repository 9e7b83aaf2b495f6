/**
 * Moves a 24 by 12 piece inside an area; directions are 1 up, 2 down, 3 left, 4 right, and sliding
 * is 1 while it slides along an obstacle.
 */
public class SpriteMover {
    /**
     * Top-left corner of the piece, in the same coordinates as the collider rows and the area
     * bounds.
     */
    int x;
    int y;
    /**
     * Pixels tried per move call. It also bounds the slide probe, which runs up to maxSteps+1
     * steps.
     */
    private int maxSteps;
    final int pieceWidth;
    final int pieceHeight;
    /**
     * Heading from 1 to 4 as in the class comment. It starts at 0, which matches no case and so
     * moves nothing. While sliding it holds the slide heading, not the goal heading.
     */
    int direction;
    private int sliding;
    /**
     * The heading that was blocked when the slide began. Probes test one pixel that way, and after
     * a clear slide step the piece turns back to it.
     */
    private int blockedDirection;
    /**
     * Counts blocked helper moves made while sliding, capped at 99999; reset sets it back to 0.
     */
    int blockedCount;
    /**
     * Area bounds: after each helper move, x lies in minX to minX+areaWidth-24 and y in minY to
     * minY+areaHeight-12.
     */
    private int minX;
    private int minY;
    private int areaWidth;
    private int areaHeight;
    /**
     * Scratch box. The move helpers fill all four fields with the swept area, while the probe sets
     * only rectX and rectY for collidesWithAny, which uses the fixed piece size.
     */
    private int rectX;
    private int rectY;
    private int rectWidth;
    private int rectHeight;
    /**
     * Index of this piece's own row in colliders. Every collision test skips it, so the piece
     * never blocks itself.
     */
    int selfIndex;

    SpriteMover(int maxSteps, int x, int y, int pieceW, int pieceH, int selfIndex, int minX, int minY, int areaW, int areaH) {
        this.maxSteps = maxSteps;
        this.minX = minX;
        this.minY = minY;
        this.areaWidth = areaW;
        this.areaHeight = areaH;
        this.pieceWidth = 24;
        this.pieceHeight = 12;
        this.x = x;
        this.y = y;
        this.sliding = 0;
        this.selfIndex = selfIndex;
    }

    /**
     * Advances the piece by one tick and returns true when the two rectangles passed in intersect.
     * Each colliders row is x, y, width, height. Position, heading and slide state carry from call
     * to call, so the outcome of one tick shapes the next.
     */
    final boolean move(int[][] colliders, int playerRectX, int playerRectY, int playerRectW, int playerRectH, int collisionTargetX, int collisionTargetY, int collisionTargetW, int collisionTargetH) {
        int oldX = this.x;
        int oldY = this.y;
        boolean collided = false;
        // Overlap already present ends any slide and skips all movement for this call.
        boolean touching = GameUtil.intersects(playerRectX, playerRectY, playerRectW, playerRectH, collisionTargetX, collisionTargetY, collisionTargetW, collisionTargetH);
        if (touching) {
            collided = true;
            reset();
        } else if (this.sliding == 0) {
            // Saved before chooseDirection replaces direction, since a blocked new heading falls
            // back to it.
            int prevDirection = this.direction;
            // The move helpers sweep from the start position, so a blocked full step sets sliding
            // to 1.
            this.direction = chooseDirection(playerRectX, playerRectY, playerRectW, playerRectH, collisionTargetX, collisionTargetY, collisionTargetW, collisionTargetH);
            // Each case tries a full maxSteps step from the start position. A heading outside 1 to
            // 4 leaves the piece still and sliding at 0.
            switch (this.direction) {
                case 1:
                    if (moveUp(this.maxSteps, colliders, oldX, oldY)) {
                        this.sliding = 1;
                        break;
                    }
                    break;
                case 2:
                    if (moveDown(this.maxSteps, colliders, oldX, oldY)) {
                        this.sliding = 1;
                        break;
                    }
                    break;
                case 3:
                    if (moveLeft(this.maxSteps, colliders, oldX, oldY)) {
                        this.sliding = 1;
                        break;
                    }
                    break;
                case 4:
                    if (moveRight(this.maxSteps, colliders, oldX, oldY)) {
                        this.sliding = 1;
                        break;
                    }
                    break;
            }
            // Only a blocked step reaches this branch. An unblocked one leaves sliding at 0, and
            // the new heading stands.
            if (this.sliding == 1) {
                // A new direction was blocked. blockedDirection keeps the blocked way, and the
                // previous direction becomes the slide.
                if (prevDirection != this.direction) {
                    this.blockedDirection = this.direction;
                    this.direction = prevDirection;
                } else {
                    // The same direction was blocked again, so a perpendicular slide is picked at
                    // random. A nextSevenEleventhsChance result other than 0 or 1 leaves direction unchanged.
                    this.blockedDirection = this.direction;
                    if (this.blockedDirection == 1 || this.blockedDirection == 2) {
                        switch (GameUtil.nextSevenEleventhsChance()) {
                            case 0:
                                this.direction = 4;
                                break;
                            case 1:
                                this.direction = 3;
                                break;
                        }
                    } else if (this.blockedDirection == 3 || this.blockedDirection == 4) {
                        switch (GameUtil.nextSevenEleventhsChance()) {
                            case 0:
                                this.direction = 1;
                                break;
                            case 1:
                                this.direction = 2;
                                break;
                        }
                    }
                }
            }
        } else if (this.sliding == 1) {
            // The goal heading is recomputed each tick. Choosing the exact opposite of the blocked
            // heading ends the slide at once, and nothing moves in this call.
            int desDirection = chooseDirection(playerRectX, playerRectY, playerRectW, playerRectH, collisionTargetX, collisionTargetY, collisionTargetW, collisionTargetH);
            switch (desDirection) {
                case 1:
                    if (this.blockedDirection == 2) {
                        reset();
                        break;
                    }
                    break;
                case 2:
                    if (this.blockedDirection == 1) {
                        reset();
                        break;
                    }
                    break;
                case 3:
                    if (this.blockedDirection == 4) {
                        reset();
                        break;
                    }
                    break;
                case 4:
                    if (this.blockedDirection == 3) {
                        reset();
                        break;
                    }
                    break;
            }
            if (this.sliding == 1) {
                // Probe step by step while the blocking obstacle is still beside the sprite
                int availableSteps = 0;
                // Each probe moves one pixel along the slide and tests a piece box shifted one
                // pixel toward blockedDirection. The first probe that hits nothing ends the slide
                // and stops the loop.
                switch (this.blockedDirection) {
                    case 1:
                        // Runs up to maxSteps+1 times. A clear probe breaks before the increment,
                        // leaving availableSteps at that probe's index, while a full run leaves it
                        // at maxSteps+1.
                        for (; availableSteps <= this.maxSteps; availableSteps++) {
                            switch (this.direction) {
                                case 1:
                                    this.y--;
                                    break;
                                case 2:
                                    this.y++;
                                    break;
                                case 3:
                                    this.x--;
                                    break;
                                case 4:
                                    this.x++;
                                    break;
                            }
                            this.rectX = this.x;
                            // One pixel above the probe position, so the box hits only while the
                            // obstacle still lies directly above.
                            this.rectY = this.y - 1;
                            if (!this.collidesWithAny(colliders)) {
                                reset();
                                break;
                            }
                        }
                        break;
                    case 2:
                        for (; availableSteps <= this.maxSteps; availableSteps++) {
                            switch (this.direction) {
                                case 1:
                                    this.y--;
                                    break;
                                case 2:
                                    this.y++;
                                    break;
                                case 3:
                                    this.x--;
                                    break;
                                case 4:
                                    this.x++;
                                    break;
                            }
                            this.rectX = this.x;
                            // One pixel below, for a piece blocked downward.
                            this.rectY = this.y + 1;
                            if (!this.collidesWithAny(colliders)) {
                                reset();
                                break;
                            }
                        }
                        break;
                    case 3:
                        for (; availableSteps <= this.maxSteps; availableSteps++) {
                            switch (this.direction) {
                                case 1:
                                    this.y--;
                                    break;
                                case 2:
                                    this.y++;
                                    break;
                                case 3:
                                    this.x--;
                                    break;
                                case 4:
                                    this.x++;
                                    break;
                            }
                            // One pixel to the left, for a piece blocked while moving left.
                            this.rectX = this.x - 1;
                            this.rectY = this.y;
                            if (!this.collidesWithAny(colliders)) {
                                reset();
                                break;
                            }
                        }
                        break;
                    case 4:
                        for (; availableSteps <= this.maxSteps; availableSteps++) {
                            switch (this.direction) {
                                case 1:
                                    this.y--;
                                    break;
                                case 2:
                                    this.y++;
                                    break;
                                case 3:
                                    this.x--;
                                    break;
                                case 4:
                                    this.x++;
                                    break;
                            }
                            // One pixel to the right, for a piece blocked while moving right.
                            this.rectX = this.x + 1;
                            this.rectY = this.y;
                            if (!this.collidesWithAny(colliders)) {
                                reset();
                                break;
                            }
                        }
                        break;
                }
                // Steps back availableSteps pixels against the slide heading. After a full run
                // that is maxSteps+1, which returns the piece to where the probe began.
                switch (this.direction) {
                    case 1:
                        this.y += availableSteps;
                        break;
                    case 2:
                        this.y -= availableSteps;
                        break;
                    case 3:
                        this.x += availableSteps;
                        break;
                    case 4:
                        this.x -= availableSteps;
                        break;
                }
                // No gap was found, so the full slide step is made and a blocked slide reverses.
                // Sliding up (1) into a wall turns to down (2) while sliding stays 1.
                if (this.sliding == 1) {
                    switch (this.direction) {
                        case 1:
                            if (moveUp(this.maxSteps, colliders, oldX, oldY)) {
                                this.direction = 2;
                                break;
                            }
                            break;
                        case 2:
                            if (moveDown(this.maxSteps, colliders, oldX, oldY)) {
                                this.direction = 1;
                                break;
                            }
                            break;
                        case 3:
                            if (moveLeft(this.maxSteps, colliders, oldX, oldY)) {
                                this.direction = 4;
                                break;
                            }
                            break;
                        case 4:
                            if (moveRight(this.maxSteps, colliders, oldX, oldY)) {
                                this.direction = 3;
                                break;
                            }
                            break;
                    }
                } else if (this.sliding == 0) {
                    // A gap was found, so the piece moves availableSteps along the slide. If that
                    // is blocked, sliding resumes in reverse. If not, the heading turns back to
                    // blockedDirection, so the next call tries the blocked heading again.
                    switch (this.direction) {
                        case 1:
                            if (moveUp(availableSteps, colliders, oldX, oldY)) {
                                this.direction = 2;
                                this.sliding = 1;
                                break;
                            }
                            break;
                        case 2:
                            if (moveDown(availableSteps, colliders, oldX, oldY)) {
                                this.direction = 1;
                                this.sliding = 1;
                                break;
                            }
                            break;
                        case 3:
                            if (moveLeft(availableSteps, colliders, oldX, oldY)) {
                                this.direction = 4;
                                this.sliding = 1;
                                break;
                            }
                            break;
                        case 4:
                            if (moveRight(availableSteps, colliders, oldX, oldY)) {
                                this.direction = 3;
                                this.sliding = 1;
                                break;
                            }
                            break;
                    }
                    if (this.sliding == 0) {
                        this.direction = this.blockedDirection;
                    }
                }
            }
        }
        if (GameUtil.intersects(playerRectX, playerRectY, playerRectW, playerRectH, collisionTargetX, collisionTargetY, collisionTargetW, collisionTargetH)) {
            collided = true;
        }
        return collided;
    }

    /**
     * Ends any slide and clears blockedCount; direction and blockedDirection keep their values.
     */
    private void reset() {
        this.sliding = 0;
        this.blockedCount = 0;
    }

    /**
     * Returns a heading from the first rectangle toward the second without writing direction, so
     * the caller stores it. Rectangles that overlap on both axes match no branch, and the current
     * heading comes back.
     */
    private int chooseDirection(int playerX, int playerY, int playerW, int playerH, int targetX, int targetY, int targetW, int targetH) {
        int desDirection = this.direction;
        // The second rectangle lies wholly left of and above the first. The axis with the larger
        // gap wins, and nextSevenEleventhsChance breaks a tie. Example: x gap 100-20-60=20 and y gap 50-10-30=10
        // give 3. A current direction already on one of the two axes is kept.
        if (targetX <= playerX - targetW && targetY <= playerY - targetH) {
            if (this.direction != 1 && this.direction != 3) {
                if (playerX - targetW - targetX == playerY - targetH - targetY) {
                    if (GameUtil.nextSevenEleventhsChance() == 0) {
                        desDirection = 1;
                    } else {
                        desDirection = 3;
                    }
                } else if (playerX - targetW - targetX > playerY - targetH - targetY) {
                    desDirection = 3;
                } else {
                    desDirection = 1;
                }
            }
        } else if (playerX <= targetX - playerW && targetY <= playerY - targetH) {
            if (this.direction != 1 && this.direction != 4) {
                if (targetX - playerW - playerX == playerY - targetH - targetY) {
                    if (GameUtil.nextSevenEleventhsChance() == 0) {
                        desDirection = 1;
                    } else {
                        desDirection = 4;
                    }
                } else if (targetX - playerW - playerX > playerY - targetH - targetY) {
                    desDirection = 4;
                } else {
                    desDirection = 1;
                }
            }
        } else if (targetX <= playerX - targetW && playerY <= targetY - playerH) {
            if (this.direction != 2 && this.direction != 3) {
                if (playerX - targetW - targetX == targetY - playerH - playerY) {
                    if (GameUtil.nextSevenEleventhsChance() == 0) {
                        desDirection = 2;
                    } else {
                        desDirection = 3;
                    }
                } else if (playerX - targetW - targetX > targetY - playerH - playerY) {
                    desDirection = 3;
                } else {
                    desDirection = 2;
                }
            }
        } else if (playerX <= targetX - playerW && playerY <= targetY - playerH) {
            if (this.direction != 2 && this.direction != 4) {
                if (targetX - playerW - playerX == targetY - playerH - playerY) {
                    if (GameUtil.nextSevenEleventhsChance() == 0) {
                        desDirection = 2;
                    } else {
                        desDirection = 4;
                    }
                } else if (targetX - playerW - playerX > targetY - playerH - playerY) {
                    desDirection = 4;
                } else {
                    desDirection = 2;
                }
            }
        } else if (playerX <= targetX - playerW) {
            desDirection = 4;
        } else if (targetX <= playerX - targetW) {
            desDirection = 3;
        } else if (playerY <= targetY - playerH) {
            desDirection = 2;
        } else if (targetY <= playerY - targetH) {
            desDirection = 1;
        }
        return desDirection;
    }

    /**
     * Sets the scratch box to the area swept from the start to the current position, so a long
     * step cannot pass over a thin collider unseen. Example: start (10,50) and now (10,30) give
     * 10, 30, 24, 32.
     */
    private void updateBounds(int startX, int startY) {
        if (this.x <= startX) {
            this.rectX = this.x;
        } else {
            this.rectX = startX;
        }
        if (this.y <= startY) {
            this.rectY = this.y;
        } else {
            this.rectY = startY;
        }
        this.rectWidth = Math.abs(this.x - startX) + this.pieceWidth;
        this.rectHeight = Math.abs(this.y - startY) + this.pieceHeight;
    }

    /**
     * Moves up by step and clamps at minY, then tests the swept box against each other collider in
     * array order. Each hit snaps y below that collider and shrinks the sweep before later
     * colliders are tested. Returns true when the edge or any collider stopped the piece.
     */
    private boolean moveUp(int step, int[][] colliders, int oldX, int oldY) {
        boolean isHit = false;
        this.y -= step;
        if (this.y < this.minY) {
            this.y = this.minY;
            isHit = true;
        }
        updateBounds(oldX, oldY);
        for (int i = 0; i < colliders.length; i++) {
            if (i != this.selfIndex && GameUtil.intersects(this.rectX, this.rectY, this.rectWidth, this.rectHeight, colliders[i][0], colliders[i][1], colliders[i][2], colliders[i][3])) {
                // This is the collider's bottom edge: one at y 20 with height 10 leaves the
                // piece's top at 30.
                this.y = colliders[i][1] + colliders[i][3];
                updateBounds(oldX, oldY);
                isHit = true;
            }
        }
        // Blocked moves are counted only while sliding, and the cap keeps the count from growing
        // without bound.
        if (isHit && this.sliding == 1 && this.blockedCount < 99999) {
            this.blockedCount++;
        }
        return isHit;
    }

    /**
     * Works like moveUp, but downward: the clamp and each snap put the piece's bottom edge on the
     * area edge or on a collider's top.
     */
    private boolean moveDown(int step, int[][] colliders, int oldX, int oldY) {
        boolean isHit = false;
        this.y += step;
        // The lowest allowed y keeps the piece inside the area. With minY 0 and the units' area
        // height of 128 it is 128-12=116.
        if (this.y > (this.minY + this.areaHeight) - this.pieceHeight) {
            this.y = (this.minY + this.areaHeight) - this.pieceHeight;
            isHit = true;
        }
        updateBounds(oldX, oldY);
        for (int i = 0; i < colliders.length; i++) {
            if (i != this.selfIndex && GameUtil.intersects(this.rectX, this.rectY, this.rectWidth, this.rectHeight, colliders[i][0], colliders[i][1], colliders[i][2], colliders[i][3])) {
                // A collider whose top is at 80 puts the piece's top at 80-12=68, so its bottom
                // rests on the collider.
                this.y = colliders[i][1] - this.pieceHeight;
                updateBounds(oldX, oldY);
                isHit = true;
            }
        }
        if (isHit && this.sliding == 1 && this.blockedCount < 99999) {
            this.blockedCount++;
        }
        return isHit;
    }

    /**
     * Same scheme on x: clamps at minX and snaps to the right edge of each collider hit.
     */
    private boolean moveLeft(int step, int[][] colliders, int oldX, int oldY) {
        boolean isHit = false;
        this.x -= step;
        if (this.x < this.minX) {
            this.x = this.minX;
            isHit = true;
        }
        updateBounds(oldX, oldY);
        for (int i = 0; i < colliders.length; i++) {
            if (i != this.selfIndex && GameUtil.intersects(this.rectX, this.rectY, this.rectWidth, this.rectHeight, colliders[i][0], colliders[i][1], colliders[i][2], colliders[i][3])) {
                // A collider at x 40 with width 16 leaves the piece's left edge at 56.
                this.x = colliders[i][0] + colliders[i][2];
                updateBounds(oldX, oldY);
                isHit = true;
            }
        }
        if (isHit && this.sliding == 1 && this.blockedCount < 99999) {
            this.blockedCount++;
        }
        return isHit;
    }

    /**
     * Clamps at minX+areaWidth-24, so with minX 0 and areaWidth 176 the piece stops at 152. It
     * also snaps the piece to sit just left of each collider hit.
     */
    private boolean moveRight(int step, int[][] colliders, int oldX, int oldY) {
        boolean isHit = false;
        this.x += step;
        if (this.x > (this.minX + this.areaWidth) - this.pieceWidth) {
            this.x = (this.minX + this.areaWidth) - this.pieceWidth;
            isHit = true;
        }
        updateBounds(oldX, oldY);
        for (int i = 0; i < colliders.length; i++) {
            if (i != this.selfIndex && GameUtil.intersects(this.rectX, this.rectY, this.rectWidth, this.rectHeight, colliders[i][0], colliders[i][1], colliders[i][2], colliders[i][3])) {
                // A collider at x 100 leaves the piece at 100-24=76, with its right edge on the
                // collider's left.
                this.x = colliders[i][0] - this.pieceWidth;
                updateBounds(oldX, oldY);
                isHit = true;
            }
        }
        if (isHit && this.sliding == 1 && this.blockedCount < 99999) {
            this.blockedCount++;
        }
        return isHit;
    }

    /**
     * Tests the unswept 24 by 12 box at rectX, rectY against each collider except selfIndex and
     * returns true at the first hit. An empty array gives false.
     */
    private boolean collidesWithAny(int[][] colliders) {
        boolean result = false;
        int i = 0;
        while (true) {
            if (i >= colliders.length) {
                break;
            } else if (i != this.selfIndex && GameUtil.intersects(this.rectX, this.rectY, this.pieceWidth, this.pieceHeight, colliders[i][0], colliders[i][1], colliders[i][2], colliders[i][3])) {
                result = true;
                break;
            } else {
                i++;
            }
        }
        return result;
    }
}
