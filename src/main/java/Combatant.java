/*
 * Models one fighter on a scrolling battle map. Types 1 and 3 are bases fixed to the left or right
 * map edge and drawn from images. Types 2 and 4 are units drawn from the scene's shared
 * towerSprite. Each update regenerates health and then runs a state machine: state 1 waits on a
 * timer and aims at something inside a square attack box, state 2 walks a shot along a precomputed
 * line of cells and resolves the hit at its end, state 3 plays staggered explosions, and state 4
 * swaps the look and counts down to state 5. Types 1 and 2 shoot at scene.enemyUnitList and types
 * 3 and 4 at scene.unitList, with the tank as a fallback when canTargetTank allows it. paint and
 * paintOverlay draw body, trail, explosions and health bars, and the unit paths call syncSprite
 * first, because all units share one sprite.
 */
import javax.microedition.lcdui.Graphics;

public class Combatant {//战斗对象

    final int type; //对象类型
    /**
     * Picks the row of sequenceIds in loadFrame, so for types 2 and 4 it must be 0 or 1. Bases
     * never read it.
     */
    private int variant; //对象变型
    /**
     * 1 waits and aims, 2 has a shot in flight, 3 is exploding, 4 counts down after the swap, and
     * 5 is final. isActive treats every value except 3, 4 and 5 as live.
     */
    int state; //对象当前状态
    /**
     * For units these hold sprite bounds cached by loadFrame and the constructor. getPosX and its
     * siblings read the synced sprite instead, while paint still uses the cached posY for the
     * unit's bar.
     */
    private int posX; //精灵坐标
    private int posY;
    private int width;
    private int height;
    /**
     * Changes should go through setHp so that hpBarWidth follows. The regen in update and
     * applyDamage both do so.
     */
    int hp; //剩余体力
    private int maxHp; //最大体力
    /**
     * The number of trail cells the shot head moves per update. setState(2) resets it to 40, and
     * advanceShot lowers it by 1 down to a floor of 2, so shots slow down as they travel.
     */
    private int step; //追踪步调
    /**
     * Counts from 22 down to 0 between regen ticks, which gives one hp every 23 updates.
     */
    private int regenCooldown; //恢复冷却
    /**
     * Top-left corner of the hit box that getHitX and getHitY report. For bases drawY is the
     * ground line.
     */
    final int drawX;
    final int drawY;
    final int spriteWidth;
    private int spriteHeight;
    /**
     * The box that explosions are scattered over. For bases it is the body box, and for units it
     * is rect 0 at construction time.
     */
    private int frameX;
    private int frameY;
    private int frameWidth;
    private int frameHeight;
    /**
     * Side of the square attack box whose top edge is the ground line: 222 for bases and 333 for
     * units. Targets must overlap it to be chosen.
     */
    int boxSize; //战斗方框
    int boxX;
    int boxY;
    /**
     * Start point of every shot line. Bases derive it from the constructor's x, and units take it
     * from sprite rect 1.
     */
    private int originX; //原点坐标
    private int originY;
    /**
     * End point of the current shot line, set by aimAt or aimAtTank.
     */
    private int aimX; //瞄准点坐标
    private int aimY;
    /**
     * Two rows from GameUtil.lineCells: row 0 holds the x and row 1 the y of each cell from origin
     * to aim point. It is null when no shot line should be drawn.
     */
    private int[][] trail; //子弹轨迹
    /**
     * Index of the shot head in trail. advanceShot clamps it to the last cell, and isAtEnd
     * compares against that cell.
     */
    private int trailIndex; //轨迹指标
    /**
     * Cycles 10, 9, ... 0 and then back to 10 on each call to startTrail, so successive shots
     * start at different offsets along their lines.
     */
    private int trailTick; // 轨迹计数器
    /**
     * In states 1 and 2 it paces shots, in state 3 it times the explosions, and in state 4 it
     * counts down to state 5.
     */
    private int timer; //当前状态剩余时间
    /**
     * 0 means nothing aimed yet, 1 means a unit at targetIndex, and 2 means the tank. Hit
     * resolution in state 2 acts only on 1 and 2.
     */
    private int aimMode; //攻击对象种类
    /**
     * -1 until a unit is first picked. It indexes enemyUnitList for types 1 and 2 and unitList for
     * types 3 and 4.
     */
    private int targetIndex; //攻击对象标识
    /**
     * Sprite position saved at construction and restored by syncSprite before every read of the
     * shared sprite.
     */
    private int animX; //动画坐标
    private int animY;
    /**
     * Sequence and frame that loadFrame saves for syncSprite to restore.
     */
    private int savedSequence; //动画清单
    private int savedFrame; //动画指标
    /**
     * Bar fill in pixels from 0 to 32, computed by setHp.
     */
    private int hpBarWidth; //定义血量条长度
    /**
     * When false, the next bar draw is skipped and the flag is set back to true, which makes the
     * bar blink once after a hit.
     */
    private boolean showBar; //显示血量条
    /**
     * Records whether the last paint drew the bar. applyDamage hides the bar only when this is
     * set.
     */
    private boolean barDrawn; //血量条绘制状态
    /**
     * One row per explosion slot: x, y, current frame and frames left.
     */
    private int[][] points; //定义 破坏坐标数组
    /**
     * One per slot. A 0 means the slot is playing its explosion, and a positive value counts down
     * until it starts.
     */
    private int[] cooldowns; //定义 破坏冷却数组
    /**
     * Kept between 1 and 5 by updateEffects. New cooldowns are drawn from cooldownBase to twice
     * cooldownBase.
     */
    private int cooldownBase; //冷却参数
    /**
     * Owner of the shared images, sprites, unit lists, buildings and tank that every combatant
     * reads and writes.
     */
    private GameCanvas scene; //战斗舞台参数
    private static int[][] sequenceIds;

    static {//各变型对应的动画序列
        // One row per variant. loadFrame uses column 0 for actions 1 to 3 and column 1 for actions
        // 4 and 5, so variant 0 shows sequence 0 and later 2, and variant 1 shows 1 and later 3.
        int[][] sequences = new int[2][];
        sequences[0] = new int[]{0, 2};
        sequences[1] = new int[]{1, 3};
        sequenceIds = sequences;
    }

    /**
     * x is shifted right by 50 before any use. Bases load their images only if the scene has none
     * yet. The "_g" images are used when isCampaign holds and attacker is true for type 1 or false
     * for type 3.
     */
    Combatant(GameCanvas scene, int type, int x, int y, int variant) {
        x += 50;
        this.showBar = true;
        this.scene = scene;
        this.type = type;
        this.variant = variant;
        // Types 1 and 3 get an image body at a map edge. Type 2 and the default case, which covers
        // type 4 and any other value, get a unit body on the shared sprite.
        switch (this.type) {
            case 1:
                if (scene.isCampaign && scene.attacker) {
                    // The images are cached on the scene, so the first base of this kind loads
                    // them and any later one reuses them.
                    if (scene.hqImage == null) {
                        scene.hqImage = GameUtil.loadImage("image_zongbu_1_" + GameCanvas.side + "_g");
                    }

                    if (scene.hqOverlayImage == null) {
                        scene.hqOverlayImage = GameUtil.loadImage("image_zongbu_2_" + GameCanvas.side + "_g");
                    }

                    this.width = 50;
                    // The body height comes from the image, and posY is then chosen so the bottom
                    // sits 128 below the ground line.
                    this.height = scene.hqImage.getHeight();
                    this.posX = 0;
                    // The base's bottom edge is placed at mapView.groundY + 128, matching spriteHeight 128.
                    this.posY = scene.mapView.groundY + 128 - this.height;
                    this.spriteWidth = this.width;
                    this.spriteHeight = 128;
                    this.drawX = 0;
                    this.drawY = scene.mapView.groundY;
                    break;
                }

                if (scene.hqImage == null) {
                    scene.hqImage = GameUtil.loadImage("image_zongbu_1_" + GameCanvas.side);
                }

                if (scene.hqOverlayImage == null) {
                    scene.hqOverlayImage = GameUtil.loadImage("image_zongbu_2_" + GameCanvas.side);

                }

                this.width = 50;
                this.height = scene.hqImage.getHeight();
                this.posX = 0;
                this.posY = scene.mapView.groundY + 128 - this.height;
                this.spriteWidth = this.width;
                this.spriteHeight = 128;
                this.drawX = 0;
                this.drawY = scene.mapView.groundY;
                break;
            case 2:
                if (scene.towerSprite == null) { //载入精灵图像
                    if (scene.mapType == 2) { //按地图类型选择图像
                        scene.towerSprite = new Sprite("/de_jian_2.sprite", "/image_de_jian_2.png");
                    } else {
                        scene.towerSprite = new Sprite("/de_jian_1.sprite", "/image_de_jian_1.png");
                    }
                }

                // loadFrame runs before setPosition, so the bounds it caches are from the sprite's
                // old position. That is why posX and posY are read again after positioning.
                this.loadFrame(1); //加载帧数
                scene.towerSprite.setPosition(x, y); //进行坐标 定位
                // Saved so that syncSprite can put the shared sprite back here before this unit is
                // queried or drawn.
                this.animX = scene.towerSprite.getX();
                this.animY = scene.towerSprite.getY();
                this.drawX = scene.towerSprite.getRectX(0);
                this.drawY = scene.towerSprite.getY();
                this.spriteWidth = scene.towerSprite.getRectWidth(0);
                // Units report a hit box only 2 tall. getHitHeight returns 2 for them as well.
                this.spriteHeight = 2;
                this.width = this.getPosX();
                this.height = this.getPosY();
                this.posX = this.getPosX();
                this.posY = this.getPosY();
                break;
            case 3:
                if (scene.isCampaign && !scene.attacker) {
                    if (scene.enemyHqImage == null) {
                        scene.enemyHqImage = GameUtil.loadImage("image_zongbu_1_" + GameCanvas.enemySide + "_right_g");
                    }

                    if (scene.enemyHqOverlayImage == null) {
                        scene.enemyHqOverlayImage = GameUtil.loadImage("image_zongbu_2_" + GameCanvas.enemySide + "_right_g");
                    }

                    this.width = 50;
                    // In this campaign case the height comes from the overlay image, whereas the
                    // other type 3 path uses the main image.
                    this.height = scene.enemyHqOverlayImage.getHeight();
                    // Puts the 50-wide body flush with the right edge of the map. For example, map
                    // width 800 gives posX 750.
                    this.posX = scene.mapView.width - this.width;
                    this.posY = scene.mapView.groundY + 128 - this.height;
                    this.spriteWidth = this.width;
                    this.spriteHeight = 128;
                    this.drawX = this.posX;
                    this.drawY = scene.mapView.groundY;
                    break;
                }

                if (scene.enemyHqImage == null) {
                    scene.enemyHqImage = GameUtil.loadImage("image_zongbu_1_" + GameCanvas.enemySide + "_right");
                }

                if (scene.enemyHqOverlayImage == null) {
                    scene.enemyHqOverlayImage = GameUtil.loadImage("image_zongbu_2_" + GameCanvas.enemySide + "_right");
                }

                this.width = 50;
                this.height = scene.enemyHqImage.getHeight();
                this.posX = scene.mapView.width - this.width;
                this.posY = scene.mapView.groundY + 128 - this.height;
                this.spriteWidth = this.width;
                this.spriteHeight = 128;
                this.drawX = this.posX;
                this.drawY = scene.mapView.groundY;
                break;
            default:
                // Same unit setup as case 2. The sprite file depends on scene.mapType and is
                // loaded once per scene.
                if (scene.towerSprite == null) { //载入移动动画
                    if (scene.mapType == 2) {
                        scene.towerSprite = new Sprite("/de_jian_2.sprite", "/image_de_jian_2.png");
                    } else {
                        scene.towerSprite = new Sprite("/de_jian_1.sprite", "/image_de_jian_1.png");
                    }
                }

                this.loadFrame(1); //加载帧数
                scene.towerSprite.setPosition(x, y); //进行坐标 定位
                this.animX = scene.towerSprite.getX();
                this.animY = scene.towerSprite.getY();
                this.drawX = scene.towerSprite.getRectX(0);
                this.drawY = scene.towerSprite.getY();
                this.spriteWidth = scene.towerSprite.getRectWidth(0);
                this.spriteHeight = 2;
                this.width = this.getPosX();
                this.height = this.getPosY();
                this.posX = this.getPosX();
                this.posY = this.getPosY();
                break;
        }

        // The initial shot speed. setState(2) sets it again for each shot.
        this.step = 40;
        if (this.type == 1 || this.type == 3) {
            // For bases the explosion box equals the body box, so blasts cover the building.
            this.frameWidth = this.width;
            this.frameHeight = this.height;
            this.frameX = this.posX;
            this.frameY = this.posY;
            // Bases start with twice a unit's health: 4444 against 2222.
            this.maxHp = 4444;
            this.boxSize = 222;
            // The left base's box lies to its right and the right base's box to its left. Each box
            // is 222 square, starting at mapView.groundY.
            if (this.type == 1) {
                // For example, type 1 at posX 0 gives boxX 50, covering 50 to 272. Type 3 at posX
                // 750 gives boxX 528, covering 528 to 750.
                this.boxX = this.posX + this.width;
            } else {
                this.boxX = this.posX - this.boxSize;
            }

            this.boxY = scene.mapView.groundY;
            if (type == 1) {
                // Uses the shifted x, so type 1 built with x 0 shoots from originX 6, and type 3
                // built with x 700 shoots from 794.
                this.originX = x - 44;
            } else {
                this.originX = x + 44;
            }

            // Shots leave 55 below the top of the base image.
            this.originY = this.posY + 55;
        } else {
            // Unit explosions cover sprite rect 0, read while the sprite still holds this unit's
            // sequence and position.
            this.frameWidth = scene.towerSprite.getRectWidth(0);
            this.frameHeight = scene.towerSprite.getRectHeight(0);
            this.frameX = scene.towerSprite.getRectX(0);
            this.frameY = scene.towerSprite.getRectY(0);
            this.boxSize = 333;
            this.maxHp = 2222;
            // Sprite rect 1 marks where this unit's shots start.
            this.originX = scene.towerSprite.getRectX(1);
            this.originY = scene.towerSprite.getRectY(1);
            // A unit's box of 333 is centered on its origin. For example, originX 400 gives boxX
            // 234.
            this.boxX = this.originX - (this.boxSize >> 1);
            this.boxY = scene.mapView.groundY;
        }

        // No target yet, so the first aim in state 1 tries the tank and then pickTarget.
        this.aimMode = 0;
        this.targetIndex = -1;
        // Starts full, so hpBarWidth is 32.
        this.setHp(this.maxHp);
        // setState(1) leaves timer at its default of 0, so the first update that finds a target
        // aims at once.
        this.setState(1);
    }

    final void paint(Graphics graphics) {
        // Skips drawing when the body box misses the camera. For units getPosX syncs the shared
        // sprite, which also readies it for the paint call below.
        if (GameUtil.intersects(this.getPosX(), this.getPosY(), this.getWidth(), this.getHeight(), ScrollView.cameraX, ScrollView.cameraY, ScrollView.screenWidth, ScrollView.screenHeight)) {
            graphics.setClip(this.getPosX(), this.getPosY(), this.getWidth(), this.getHeight());
            switch (this.type) {
                case 1:
                    if (this.scene.hqImage != null) {
                        // Draws the image right-aligned to the 50-wide body, so a wider image
                        // reaches past its left edge and is cut by the clip.
                        graphics.drawImage(this.scene.hqImage, this.posX + this.width - this.scene.hqImage.getWidth(), this.posY, 0);
                    }
                    break;
                case 2:
                case 4:
                    this.scene.towerSprite.paint(graphics);
                    // The horizontal unit bar sits 22 below posY: a 34x3 black frame, 32 red
                    // pixels and hpBarWidth yellow pixels. At half health the yellow part is 16
                    // wide.
                    if (this.showBar) {
                        if (this.state != 5 && this.state != 4) {
                            graphics.setClip(this.drawX - 1, this.posY + 22 - 1, 34, 3);
                            graphics.setColor(0);
                            graphics.fillRect(this.drawX - 1, this.posY + 22 - 1, 34, 3);
                            graphics.setColor(0xFF0000);
                            graphics.fillRect(this.drawX, this.posY + 22, 32, 1);
                            graphics.setColor(0xFFFF00);
                            graphics.fillRect(this.drawX, this.posY + 22, this.hpBarWidth, 1);
                        }

                        // Lets applyDamage know the bar was on screen, so that a hit can blink it.
                        this.barDrawn = true;
                        break;
                    } else {
                        // Skips this one bar and re-arms the flag, so the next paint draws it
                        // again.
                        this.barDrawn = false;
                        this.showBar = true;
                        break;
                    }
                case 3:
                    if (this.scene.enemyHqImage != null) {
                        graphics.drawImage(this.scene.enemyHqImage, this.posX, this.posY, 0);
                    }
                    break;
            }
        }

        // Unit explosions are drawn here. Base explosions are drawn in paintOverlay, after the
        // overlay image, so they appear above it.
        if (this.type != 1 && this.type != 3 && this.state == 3) {
            if (this.scene.explosionSprite == null) {
                this.scene.explosionSprite = new Sprite("/bao.sprite", "/image_bao.png");
                this.scene.explosionSprite.setSequence(0);
            }

            // Only slots whose cooldown has reached 0 are playing. The others are still waiting to
            // start.
            for (int i = 0; i < this.cooldowns.length; ++i) {
                if (this.cooldowns[i] == 0) {
                    this.scene.explosionSprite.setFrame(this.points[i][2]);
                    // Widens the clip to the whole map width, because blasts may extend outside
                    // the body box set earlier.
                    graphics.setClip(0, 0, this.scene.mapView.width, GameUtil.screenHeight);
                    this.scene.explosionSprite.setPosition(this.points[i][0], this.points[i][1]);
                    this.scene.explosionSprite.paint(graphics);
                }
            }
        }
    }

    /**
     * Draws the shot trail, the base overlay image, base explosions and the vertical health bar on
     * top of everything drawn by paint. It shares showBar and barDrawn with paint, so a blink
     * re-armed by one is not skipped by the other.
     */
    final void paintOverlay(Graphics graphics) {
        if (this.trail != null && (this.state == 2 || this.state == 1)) {
            int tailIndex = 0;
            if (this.state == 2) {
                // An in-flight shot is drawn as a 16-cell streak ending at the head, and a resting
                // trail as an 11-cell streak. The tail is clamped at cell 0.
                tailIndex = this.trailIndex - 16;
            } else if (this.state == 1) {
                tailIndex = this.trailIndex - 11;
            }

            if (tailIndex < 0) {
                tailIndex = 0;
            }

            // The line is drawn when the x of either its head or its tail lies strictly inside the
            // camera's horizontal span.
            if (this.trail[0][this.trailIndex] > ScrollView.cameraX && this.trail[0][this.trailIndex] < ScrollView.cameraX + ScrollView.screenWidth || this.trail[0][tailIndex] > ScrollView.cameraX && this.trail[0][tailIndex] < ScrollView.cameraX + ScrollView.screenWidth) {
                 graphics.setColor(0xFFFFFF);
                 graphics.setClip(ScrollView.cameraX, ScrollView.cameraY, ScrollView.screenWidth, ScrollView.screenHeight);
                 graphics.drawLine(this.trail[0][this.trailIndex], this.trail[1][this.trailIndex], this.trail[0][tailIndex], this.trail[1][tailIndex]);
             }
        }

        // Bases draw their overlay images here. The default case leaves units untouched.
        if (GameUtil.intersects(this.posX, this.posY, this.width, this.height, ScrollView.cameraX, ScrollView.cameraY, ScrollView.screenWidth, ScrollView.screenHeight)) {
            graphics.setClip(this.posX, this.posY, this.width, this.height);
            switch (this.type) {
                case 1:
                   // Aligns the overlay to the bottom-left corner of the body.
                   graphics.drawImage(this.scene.hqOverlayImage, this.posX, this.posY + this.height - this.scene.hqOverlayImage.getHeight(), 0);
                   break;
                case 3:
                    // Aligns the overlay to the bottom-right corner of the body.
                    graphics.drawImage(this.scene.enemyHqOverlayImage, this.posX + this.width - this.scene.enemyHqOverlayImage.getWidth(), this.posY + this.height - this.scene.enemyHqOverlayImage.getHeight(), 0);
                    break;
                default:
                    break;
            }
        }

        // Drawn after the overlay, so base explosions appear above the building.
        if ((this.type == 1 || this.type == 3) && this.state == 3) {
            if (this.scene.explosionSprite == null) {
                this.scene.explosionSprite = new Sprite("/bao.sprite", "/image_bao.png");
                this.scene.explosionSprite.setSequence(0);
            }

            for (int i = 0; i < this.cooldowns.length; ++i) {
                if (this.cooldowns[i] == 0) {
                    this.scene.explosionSprite.setFrame(this.points[i][2]);
                    graphics.setClip(0, 0, this.scene.mapView.width, GameUtil.screenHeight);
                    this.scene.explosionSprite.setPosition(this.points[i][0], this.points[i][1]);
                    this.scene.explosionSprite.paint(graphics);
                }
            }
        }

        // The vertical bar is 3 wide and 34 tall, with 32 red pixels and hpBarWidth yellow pixels
        // filled from the top.
        if (this.showBar) {
            if (this.state != 5 && this.state != 4) {
                // Type 1 puts its bar at x 1, at the screen edge of the map. The others put it 4
                // pixels inside the right edge of their body.
                int barX = this.type != 1 ? this.getPosX() + this.getWidth() - 4 : 1;
                // The bar sits 145 above the body's bottom. For a base whose bottom is groundY +
                // 128, that places it at groundY - 17.
                int barY = this.getPosY() + this.getHeight() - 34 - 111;
                graphics.setClip(barX, barY, 3, 34);
                graphics.setColor(0);
                graphics.fillRect(barX, barY, 3, 34);
                graphics.setColor(0xFF0000);
                graphics.fillRect(barX + 1, barY + 1, 1, 32);
                graphics.setColor(0xFFFF00);
                graphics.fillRect(barX + 1, barY + 1, 1, this.hpBarWidth);
            }

            this.barDrawn = true;
            return;
        }

        this.barDrawn = false;
        this.showBar = true;
     }

    /**
     * This draws only units' idle trails, 11 cells long. paintShotTrail draws their in-flight
     * trails.
     */
    final void paintIdleTrail(Graphics graphics) {
        if ((this.type == 2 || this.type == 4) && this.trail != null && this.state == 1) {
            int tailIndex = this.trailIndex - 11;
            if (tailIndex < 0) {
                tailIndex = 0;
            }

            if (this.trail[0][this.trailIndex] > ScrollView.cameraX && this.trail[0][this.trailIndex] < ScrollView.cameraX + ScrollView.screenWidth || this.trail[0][tailIndex] > ScrollView.cameraX && this.trail[0][tailIndex] < ScrollView.cameraX + ScrollView.screenWidth) {
                graphics.setColor(0xFFFFFF);
                graphics.setClip(ScrollView.cameraX, ScrollView.cameraY, ScrollView.screenWidth, ScrollView.screenHeight);
                graphics.drawLine(this.trail[0][this.trailIndex], this.trail[1][this.trailIndex], this.trail[0][tailIndex], this.trail[1][tailIndex]);
            }
        }
    }

    /**
     * Draws only a unit's in-flight trail as a 16-cell streak ending at the head, with the tail
     * clamped at cell 0. The line is drawn only when its head or tail x is inside the camera.
     */
    final void paintShotTrail(Graphics graphics) {
        if ((this.type == 2 || this.type == 4) && this.trail != null && this.state == 2) {
            int tailIndex = this.trailIndex - 16;
            if (tailIndex < 0) {
                tailIndex = 0;
            }

            if (this.trail[0][this.trailIndex] > ScrollView.cameraX && this.trail[0][this.trailIndex] < ScrollView.cameraX + ScrollView.screenWidth || this.trail[0][tailIndex] > ScrollView.cameraX && this.trail[0][tailIndex] < ScrollView.cameraX + ScrollView.screenWidth) {
                graphics.setColor(0xFFFFFF);
                graphics.setClip(ScrollView.cameraX, ScrollView.cameraY, ScrollView.screenWidth, ScrollView.screenHeight);
                graphics.drawLine(this.trail[0][this.trailIndex], this.trail[1][this.trailIndex], this.trail[0][tailIndex], this.trail[1][tailIndex]);
            }
        }
    }

    /**
     * A live combatant regains 1 hp every 23 updates. The first regen happens on the first update
     * because regenCooldown starts at 0.
     */
    final void update() {
        // 生命回复逻辑
        if (isActive()) { //处理自动恢复体力
            // Only live combatants regenerate, so states 3 to 5 never regain health.
            if (regenCooldown > 0) {
                regenCooldown--;
            } else {
                regenCooldown = 22;
                // Health is capped at maxHp. At full health the cooldown still resets to 22.
                if (hp < maxHp) {
                    hp++;
                    setHp(hp); //恢复体力
                }
            }
        }
        // 状态处理
        switch (type) {
            // Types 1 and 2 fire at enemyUnitList.
            case 1://我方基地
            case 2://我方剑士
                switch (state) {
                    case 1: //待命状态
                        // Nothing in state 1 runs while the first entry of unitList is inactive,
                        // not even the timer or the check below.
                        if (((Unit) this.scene.unitList.get(0)).isActive()) {
                            tickTimer(); //计时
                            if (timer == 0) { //时间 归零
                                // Clears a trail left by a missed shot once the wait is over.
                                if (this.trail != null) {
                                    this.trail = null;
                                }

                                // aimMode 1 keeps shooting the current unit while it stays in the
                                // box, then falls back to the tank, then to a fresh
                                // search. Any other mode starts with the tank.
                                switch (aimMode) { //目标类型
                                    case 1:
                                        if (targetInRange()) {
                                            aimAt(boxX, boxY, boxSize, boxSize, ((Unit) scene.enemyUnitList.get(targetIndex)).posX, ((Unit) scene.enemyUnitList.get(targetIndex)).posY, 1, 1, (Unit) scene.enemyUnitList.get(targetIndex));
                                            break;
                                        } else {
                                            if (tankInRange()) {
                                                aimAtTank(boxX, boxY, boxSize, boxSize, scene.tank.getAimX(), scene.tank.getAimY(), scene.tank.getAimWidth(), scene.tank.getAimHeight());
                                                break;
                                            } else {
                                                pickTarget();
                                                break;
                                            }
                                        }

                                    case 2:
                                        if (tankInRange()) {
                                            aimAtTank(boxX, boxY, boxSize, boxSize, scene.tank.getAimX(), scene.tank.getAimY(), scene.tank.getAimWidth(), scene.tank.getAimHeight());
                                        } else {
                                            pickTarget();
                                        }
                                        break;

                                    // aimMode 0 and any value other than 1 or 2 try the tank
                                    // first, and then the units in the box.
                                    default:
                                        if (tankInRange()) {
                                            aimAtTank(boxX, boxY, boxSize, boxSize, this.scene.tank.getAimX(), this.scene.tank.getAimY(), this.scene.tank.getAimWidth(), this.scene.tank.getAimHeight());
                                            break;
                                        } else {
                                            pickTarget();
                                            break;
                                        }

                                }
                            }

                            // A type 2 combatant is destroyed once the building at mainIndex in
                            // ownBuildings is no longer active.
                            if ((this.type == 2)) {
                                if ((this.scene.ownBuildings[this.scene.mainIndex].isActive() == false)) { //剑客退场
                                    setState(3);
                                }
                            }
                        }
                        break;
                    // The timer keeps counting during the flight. It is checked again only when
                    // the combatant is back in state 1.
                    case 2: //行动状态
                        tickTimer();
                        // The end is checked before advancing, so the hit is resolved one update
                        // after the head reaches the last cell. A one-cell trail resolves on the
                        // first update.
                        if (isAtEnd()) {
                            switch (aimMode) {
                                case 1: //单位
                                    // A shot aimed at a unit checks whether the trail end touches
                                    // that unit's mirrored frame box. If not, it tries the tank
                                    // and then any other enemy unit at that point.
                                    if (((Unit) this.scene.enemyUnitList.get(targetIndex)).isActive() && GameUtil.intersects(this.trail[0][this.trailIndex], this.trail[1][this.trailIndex], 1, 1, targetX((Unit) scene.enemyUnitList.get(targetIndex)), targetY((Unit) scene.enemyUnitList.get(targetIndex)), targetWidth((Unit) scene.enemyUnitList.get(targetIndex)), targetHeight((Unit) scene.enemyUnitList.get(targetIndex)))) {
                                        hitTarget((Unit) this.scene.enemyUnitList.get(targetIndex));
                                    } else {
                                        if (shotHitsTank()) {
                                            hitTank();
                                        } else {
                                            attackNearby();
                                        }
                                    }
                                    break;
                                // A tank shot that misses the tank can still hit any enemy unit at
                                // the end point.
                                case 2:
                                    if (shotHitsTank()) {
                                        hitTank();
                                    } else {
                                        attackNearby();
                                    }

                                    break;
                            }

                            // timer is left where the flight took it. For example, a 4-update
                            // flight returns with 26 left, so aims repeat every 30 updates while
                            // the flight is shorter.
                            setState(1);
                            return;
                        }
                        // Moves the head toward the aim point, slowing down each update.
                        advanceShot(); //轨迹推进
                        break;
                    case 3: //机体被破坏
                        // Runs the explosion slots. updateEffects also moves the state to 4.
                        updateEffects();
                        break;

                    case 4: //房屋被破坏
                        // Counts down the 22 set by setState(4) and then enters the final state 5.
                        if (timer > 0) {
                            timer = timer - 1;
                            break;
                        } else {
                            setState(5);
                            break;
                        }
                }
                break;
            // Types 3 and 4 fire at unitList and otherwise mirror types 1 and 2.
            case 3: //敌方基地
            case 4: //敌方剑士
                switch (state) {
                    case 1: //待命状态
                        if ((((Unit) scene.unitList.get(0)).isActive())) {
                            tickTimer(); //计时
                            // Unlike the branch for types 1 and 2, the trail is not cleared here.
                            // A missed shot's trail stays until the next aim replaces it.
                            if (timer == 0) { //时间 归零
                                switch (aimMode) {
                                    case 1: //玩家
                                        if (targetInRange()) {
                                            aimAt(boxX, boxY, boxSize, boxSize, ((Unit) scene.unitList.get(targetIndex)).posX, ((Unit) scene.unitList.get(targetIndex)).posY, 1, 1, (Unit) scene.unitList.get(targetIndex));
                                            break;
                                        } else {
                                            if (tankInRange()) {
                                                aimAtTank(boxX, boxY, boxSize, boxSize, scene.tank.getAimX(), scene.tank.getAimY(), scene.tank.getAimWidth(), scene.tank.getAimHeight());
                                                break;
                                            } else {
                                                pickTarget();
                                                break;
                                            }
                                        }

                                    case 2:
                                        if (tankInRange()) {
                                            aimAtTank(boxX, boxY, boxSize, boxSize, scene.tank.getAimX(), scene.tank.getAimY(), scene.tank.getAimWidth(), scene.tank.getAimHeight());
                                            break;
                                        } else {
                                            pickTarget();
                                            break;
                                        }

                                    default:
                                        if (tankInRange()) {
                                            aimAtTank(boxX, boxY, boxSize, boxSize, scene.tank.getAimX(), scene.tank.getAimY(), scene.tank.getAimWidth(), scene.tank.getAimHeight());
                                        } else {
                                            pickTarget();
                                        }
                                        break;
                                }
                            }
                            if ((this.type == 2)) {
                                if ((this.scene.ownBuildings[this.scene.mainIndex].isActive() == false)) { //剑客退场
                                    setState(3);
                                }
                            }
                        }
                        break;
                    case 2: //行动状态
                        tickTimer();
                        // Resolution mirrors the friendly side, but looks units up in unitList.
                        if (isAtEnd()) {
                            switch (aimMode) {
                                case 1: //玩家
                                    // As on the friendly side, a shot whose unit has fallen falls
                                    // back to the tank or a unit at that point.
                                    if (((Unit) scene.unitList.get(targetIndex)).isActive() && GameUtil.intersects(trail[0][trailIndex], trail[1][trailIndex], 1, 1, targetX(((Unit) scene.unitList.get(targetIndex))), targetY((Unit) scene.unitList.get(targetIndex)), targetWidth(((Unit) scene.unitList.get(targetIndex))), targetHeight(((Unit) scene.unitList.get(targetIndex))))) {
                                        hitTarget(((Unit) scene.unitList.get(targetIndex)));
                                        break;
                                    } else {
                                        if (shotHitsTank()) {
                                            hitTank();
                                            break;
                                        } else {
                                            attackNearby();
                                            break;
                                        }
                                    }
                                case 2:
                                    if (shotHitsTank()) {
                                        hitTank();
                                    } else {
                                        attackNearby();
                                    }
                                    break;
                            }

                            setState(1);
                            return;
                        }
                        // Unlike the friendly branch, these cases return at once, but nothing
                        // follows the switch, so the effect is the same.
                        advanceShot(); //轨迹推进
                        return;
                    case 3: //机体被破坏
                        updateEffects();
                        return;

                    case 4: //房屋被破坏
                        // Same 22-tick countdown to state 5 as on the friendly side.
                        if (timer > 0) {
                            timer = timer - 1;
                            break;
                        } else {
                            setState(5);
                            break;
                        }
                }
                break;
        }

    }

    /**
     * Stops at 0 and never goes negative. In state 5 it stops changing.
     */
    private void tickTimer() {
        if (state != 5) {
            if (timer > 0) {
                timer = timer - 1;
            }
        }
    }

    /**
     * Tests a box against this combatant's square attack box.
     */
    private boolean inAttackBox(int x, int y, int w, int h) {
        return GameUtil.intersects(this.boxX, this.boxY, this.boxSize, this.boxSize, x, y, w, h);
    }

    /**
     * Tests only the target's posX and posY as a 1x1 point, not its full box. It is false when no
     * target has been picked yet or the target is inactive.
     */
    private boolean targetInRange() {
        boolean hit = false;
        if (this.targetIndex != -1) {
            if (this.type != 2 && this.type != 1) {
                if (((Unit) this.scene.unitList.get(this.targetIndex)).isActive()) {
                    hit = this.inAttackBox(((Unit) this.scene.unitList.get(this.targetIndex)).posX, ((Unit) this.scene.unitList.get(this.targetIndex)).posY, 1, 1);
                }

                return hit;
            }

            if (((Unit) this.scene.enemyUnitList.get(this.targetIndex)).isActive()) {
                hit = this.inAttackBox(((Unit) this.scene.enemyUnitList.get(this.targetIndex)).posX, ((Unit) this.scene.enemyUnitList.get(this.targetIndex)).posY, 1, 1);
            }
        }

        return hit;
    }

    /**
     * Uses the tank's aim box. The hit test after a shot uses the tank's sprite bounds instead.
     */
    private boolean tankInRange() {
         boolean result = false;
         if (this.canTargetTank() && this.scene.tank.isActiveState() && this.inAttackBox(this.scene.tank.getAimX(),
                 this.scene.tank.getAimY(), this.scene.tank.getAimWidth(), this.scene.tank.getAimHeight())) {
             result = true;
         }
         return result;
     }

    /**
     * Tests whether the trail's end cell lies inside the tank's bounds. It reads trail, so it must
     * only run while a shot line exists.
     */
    private boolean shotHitsTank() {
        boolean hit = false;

        if (this.canTargetTank() && this.scene.tank.isActiveState() && GameUtil.intersects(this.trail[0][this.trailIndex],
                this.trail[1][this.trailIndex], 1, 1, this.scene.tank.getBoundsX(), this.scene.tank.sprite.getBoundsY(),
                this.scene.tank.sprite.getBoundsWidth(), this.scene.tank.sprite.getBoundsHeight())) {
            hit = true;
        }

        return hit;

    }

    /**
     * Types 1 and 2 may target the tank only when scene.attacker is false. Types 3 and 4
     * may do so only when it is true.
     */
    private boolean canTargetTank() {
        if (this.type != 1 && this.type != 2 || this.scene.attacker) {
            if ((this.type == 3 || this.type == 4) && this.scene.attacker) {
                return true;
            }
            return false;

        }

        return true;
    }

    /**
     * Two passes over the opposing list. The first counts active units whose box meets the attack
     * box and keeps the last such index. The second, used only when more than one matches, aims at
     * the randomly chosen match. When nothing matches, nothing is aimed and targetIndex keeps its
     * old value.
     */
    private void pickTarget() {
        int count = 0;
        if (this.type == 1 || this.type == 2) {
            int size = this.scene.enemyUnitList.size();

            for (int index = 0; index < size; ++index) {
                Unit unit = (Unit) this.scene.enemyUnitList.get(index);
                if (unit.isActive() && this.inAttackBox(unit.getLeftX(unit), unit.getTopY(unit), unit.getBoxWidth(), unit.getBoxHeight())) {
                    ++count;
                    // With exactly one match, this index is the one aimed at below.
                    this.targetIndex = index;
                }
            }

            // For example, with three matches and chosen 1, the second matching unit in list order
            // is aimed at.
            if (count > 1) {
                int chosen = GameUtil.randomRange(0, count - 1);
                int seen = 0;
                for (int index = 0; index < size; ++index) {
                    Unit unit = (Unit) this.scene.enemyUnitList.get(index);
                    if (unit.isActive() && this.inAttackBox(unit.getLeftX(unit), unit.getTopY(unit), unit.getBoxWidth(), unit.getBoxHeight())) {
                        if (seen == chosen) {
                            this.aimAt(this.boxX, this.boxY, this.boxSize, this.boxSize, unit.getLeftX(unit), unit.getTopY(unit), unit.getBoxWidth(), unit.getBoxHeight(), unit);
                            return;
                        }
                        ++seen;
                    }
                }

                return;
            }

            if (count == 1) {
                Unit unit = (Unit) this.scene.enemyUnitList.get(this.targetIndex);
                this.aimAt(this.boxX, this.boxY, this.boxSize, this.boxSize, unit.getLeftX(unit), unit.getTopY(unit), unit.getBoxWidth(), unit.getBoxHeight(), unit);
            }

            return;
        }

        // Same selection for types 3 and 4, over scene.unitList.
        if (this.type == 4 || this.type == 3) {
            int size = this.scene.unitList.size();
            for (int index = 0; index < size; ++index) {
                if (((Unit) this.scene.unitList.get(index)).isActive() && this.inAttackBox(((Unit) this.scene.unitList.get(index)).getLeftX(((Unit) this.scene.unitList.get(index))),
                        ((Unit) this.scene.unitList.get(index)).getTopY(((Unit) this.scene.unitList.get(index))), ((Unit) this.scene.unitList.get(index)).getBoxWidth(), ((Unit) this.scene.unitList.get(index)).getBoxHeight())) {
                    ++count;
                    this.targetIndex = index;
                }
            }

            if (count > 1) {
                int chosen = GameUtil.randomRange(0, count - 1);
                int seen = 0;
                for (int index = 0; index < size; ++index) {
                    if (((Unit) this.scene.unitList.get(index)).isActive() && this.inAttackBox(((Unit) this.scene.unitList.get(index)).getLeftX(((Unit) this.scene.unitList.get(index))),
                            ((Unit) this.scene.unitList.get(index)).getTopY(((Unit) this.scene.unitList.get(index))), ((Unit) this.scene.unitList.get(index)).getBoxWidth(), ((Unit) this.scene.unitList.get(index)).getBoxHeight())) {
                        if (seen == chosen) {
                            this.aimAt(this.boxX, this.boxY, this.boxSize, this.boxSize, ((Unit) this.scene.unitList.get(index)).getLeftX(((Unit) this.scene.unitList.get(index))),
                                    ((Unit) this.scene.unitList.get(index)).getTopY(((Unit) this.scene.unitList.get(index))), ((Unit) this.scene.unitList.get(index)).getBoxWidth(), ((Unit) this.scene.unitList.get(index)).getBoxHeight(), ((Unit) this.scene.unitList.get(index)));
                            return;
                        }
                        ++seen;
                    }

                }

                return;
            }

            if (count == 1) {
                this.aimAt(this.boxX, this.boxY, this.boxSize, this.boxSize, ((Unit) this.scene.unitList.get(this.targetIndex)).getLeftX(((Unit) this.scene.unitList.get(this.targetIndex))),
                        ((Unit) this.scene.unitList.get(this.targetIndex)).getTopY(((Unit) this.scene.unitList.get(this.targetIndex))),
                        ((Unit) this.scene.unitList.get(this.targetIndex)).getBoxWidth(), ((Unit) this.scene.unitList.get(this.targetIndex)).getBoxHeight(), ((Unit) this.scene.unitList.get(this.targetIndex)));
            }
            return;
        }

    }

    /**
     * Aims at the midpoint of the overlap between the attack box and the target box. For example,
     * box x 100, width 222 against target x 150, width 1 gives left 150, overlap 1, midX 150. The
     * aim point sits 22 above that midpoint. If the target is inactive with a nonzero state,
     * aimX keeps its previous value.
     */
    private void aimAt(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2, Unit target) {
        // 计算两框重叠区域的中点作为瞄准点
        int left;
        int overlapWidth;
        // The first box starts at or left of the second in the cases below. For x1 < x2 and w1 >=
        // w2 the overlap is taken as the full w2.
        if (x1 > x2) {
            left = x1;
            if (w2 >= w1) {
                overlapWidth = w1;
            } else {
                overlapWidth = w2 - (x1 - x2);
            }
        } else if (x1 < x2) {
            left = x2;
            if (w1 < w2) {
                overlapWidth = w1 - (x2 - x1);
            } else {
                overlapWidth = w2;
            }
        } else {
            left = x2;
            if (w1 < w2) {
                overlapWidth = w1;
            } else {
                overlapWidth = w2;
            }
        }

        int top;
        int overlapHeight;
        // Same rule vertically. For example, a box at y 200 that is 222 tall against a target at y
        // 250 that is 40 tall gives top 250, overlap 40 and midY 270, and so aimY 248.
        if (y1 > y2) {
            top = y1;
            if (h2 < h1) {
                overlapHeight = h2 - (y1 - y2);
            } else {
                overlapHeight = h1;
            }
        } else if (y1 < y2) {
            top = y2;
            if (h1 >= h2) {
                overlapHeight = h2;
            } else {
                overlapHeight = h1 - (y2 - y1);
            }
        } else {
            top = y2;
            if (h1 > h2) {
                overlapHeight = h2;
            } else {
                overlapHeight = h1;
            }
        }

        int midX = left + (overlapWidth >> 1);
        int midY = top + (overlapHeight >> 1);
        // Marks the shot as aimed at a unit, so resolution first tests this target's box.
        this.aimMode = 1;
        // targetIndex comes from target.listIndex, not from the list position found in pickTarget.
        // Later lookups into unitList or enemyUnitList by targetIndex expect listIndex to equal the unit's
        // index in that list.
        this.targetIndex = target.listIndex;
        // A target in state 0 is aimed 11 pixels to one side, depending on its facing.
        if (target.isActive() && target.state != 0) {
            this.aimX = midX;
        } else if (target.state == 0) {
            if (target.facing == 1) {
                this.aimX = midX - 11;
            } else {
                this.aimX = midX + 11;
            }
        }

        this.aimY = midY - 22;
        this.trail = null;
        // A new cell line from origin to aim point replaces any old trail.
        this.trail = GameUtil.lineCells(this.originX, this.originY, this.aimX, this.aimY);
        // startTrail must run after the new trail exists, because it reads the trail length.
        // setState(2) then resets the timer and step for the flight.
        this.startTrail();
        this.setState(2);
        return;
    }

    /**
     * Same overlap midpoint as aimAt, but aimed at the tank with no vertical lift and an
     * 8-pixel side offset when its state is 0. It leaves aimMode 2, so the next shot tries the
     * tank first.
     */
    private void aimAtTank(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // 计算两框重叠区域的中点作为瞄准点
        int left;
        int overlapWidth;
        if (x1 > x2) {
            left = x1;
            if (w2 >= w1) {
                overlapWidth = w1;
            } else {
                overlapWidth = w2 - (x1 - x2);
            }
        } else if (x1 < x2) {
            left = x2;
            if (w1 < w2) {
                overlapWidth = w1 - (x2 - x1);
            } else {
                overlapWidth = w2;
            }
        } else {
            left = x2;
            if (w1 < w2) {
                overlapWidth = w1;
            } else {
                overlapWidth = w2;
            }
        }

        int top;
        int overlapHeight;
        if (y1 > y2) {
            top = y1;
            if (h2 < h1) {
                overlapHeight = h2 - (y1 - y2);
            } else {
                overlapHeight = h1;
            }
        } else if (y1 < y2) {
            top = y2;
            if (h1 >= h2) {
                overlapHeight = h2;
            } else {
                overlapHeight = h1 - (y2 - y1);
            }
        } else {
            top = y2;
            if (h1 > h2) {
                overlapHeight = h2;
            } else {
                overlapHeight = h1;
            }
        }

        int midX = left + (overlapWidth >> 1);
        int midY = top + (overlapHeight >> 1);
        // A tank in state 0 is aimed 8 pixels to one side, depending on tank.side. An inactive
        // tank in another state keeps the previous aimX.
        if (this.scene.tank.isActiveState() && this.scene.tank.state != 0) {
            this.aimX = midX;
        } else if (this.scene.tank.state == 0) {
            if (this.scene.tank.side == 1) {
                this.aimX = midX - 8;
            } else {
                this.aimX = midX + 8;
            }
        }

        // Unlike aimAt, there is no 22-pixel lift for the tank.
        this.aimY = midY;
        this.trail = null;
        this.trail = GameUtil.lineCells(this.originX, this.originY, this.aimX, this.aimY);
        this.startTrail();
        this.aimMode = 2;
        this.setState(2);
        return;
    }

    /**
     * For example, the first call turns trailTick 0 into 10. On a 100-cell line the head then
     * starts at cell 10, while a line of 11 cells or fewer always starts at 0.
     */
    private void startTrail() {
        if (this.trailTick > 0) {
            this.trailTick = this.trailTick - 1;
        } else {
            this.trailTick = 10;
        }

        if (this.trail[0].length > 11) {
            this.trailIndex = this.trailTick;
        } else {
            this.trailIndex = 0;
        }
    }

    /**
     * Gives the hit to the first active opposing unit, in list order, whose frame box contains the
     * trail's end cell. At most one unit is hit, and if none matches the shot does nothing.
     */
    private void attackNearby() {
        int size;
        if (this.type != 1 && this.type != 2) {
            size = this.scene.unitList.size();
            for (int i = 0; i < size; ++i) {
                if (((Unit) this.scene.unitList.get(i)).isActive() && GameUtil.intersects(this.trail[0][this.trailIndex], this.trail[1][this.trailIndex], 1, 1, this.targetX((Unit) this.scene.unitList.get(i)),
                        this.targetY((Unit) this.scene.unitList.get(i)), this.targetWidth((Unit) this.scene.unitList.get(i)), this.targetHeight((Unit) this.scene.unitList.get(i)))) {
                    this.hitTarget((Unit) this.scene.unitList.get(i));
                    return;
                }
            }
            return;
        }

        size = this.scene.enemyUnitList.size();
        for (int i = 0; i < size; ++i) {
            if (((Unit) this.scene.enemyUnitList.get(i)).isActive() && GameUtil.intersects(this.trail[0][this.trailIndex], this.trail[1][this.trailIndex], 1, 1, this.targetX((Unit) this.scene.enemyUnitList.get(i)),
                    this.targetY((Unit) this.scene.enemyUnitList.get(i)), this.targetWidth((Unit) this.scene.enemyUnitList.get(i)), this.targetHeight((Unit) this.scene.enemyUnitList.get(i)))) {
                this.hitTarget((Unit) this.scene.enemyUnitList.get(i));
                return;
            }
        }
        return;
    }

    /**
     * For example, starting at cell 10 on a 100-cell line with step 40, the head moves to 50, then
     * 89, then 127, which is clamped to 99, and step drops to 37.
     */
    private void advanceShot() {
        this.trailIndex += this.step;
        this.step -= 1;
        if (this.step < 2) {
            this.step = 2;
        }

        if (this.trailIndex > this.trail[0].length - 1) {
            this.trailIndex = this.trail[0].length - 1;
        }
    }

    private boolean isAtEnd() {
        if (this.trailIndex >= this.trail[0].length - 1) {
            return true;
        }
        return false;
    }

    /**
     * True in states 1 and 2, and in any value other than 3, 4 or 5.
     */
    final boolean isActive() { //检查 是否活动
        if (this.state != 3 && this.state != 4 && this.state != 5) {
            return true;
        }
        return false;
    }

    /**
     * For units with facing 1, the frame box is mirrored about posX. For example, frame x 90 and
     * width 20 with posX 110 mirror to x 110, covering 110 to 130. Otherwise the frame box is used
     * as is.
     */
    private static int targetX(Unit unit) {
        // Loads the unit's current animation into its sprite before reading rect 0.
        unit.syncSprite();
        if (unit.facing == 1) {
            // The center of rect 0 is reflected across posX, and half the width is then subtracted
            // to get the left edge.
            int frameCenter = GameCanvas.sprites[unit.animId].getRectX(0) + (GameCanvas.sprites[unit.animId].getRectWidth(0) >> 1);
            int halfWidth = GameCanvas.sprites[unit.animId].getRectWidth(0) >> 1;
            if (frameCenter > unit.posX) {
                return unit.posX - Math.abs(frameCenter - unit.posX) - halfWidth;
            }

            return unit.posX + Math.abs(frameCenter - unit.posX) - halfWidth;
        }

        // Units with any facing other than 1 use rect 0 as is.
        return GameCanvas.sprites[unit.animId].getRectX(0);
    }

    /**
     * The vertical extent is not mirrored. Only x depends on facing.
     */
    private static int targetY(Unit unit) {
        unit.syncSprite();
        return GameCanvas.sprites[unit.animId].getRectY(0);
    }

    private static int targetWidth(Unit unit) {
        unit.syncSprite();
        return GameCanvas.sprites[unit.animId].getRectWidth(0);
    }

    private static int targetHeight(Unit unit) {
        unit.syncSprite();
        return GameCanvas.sprites[unit.animId].getRectHeight(0);
    }

    final int getDrawX() {
        return this.drawX;
    }

    final int getDrawY() {
        return this.drawY;
    }

    final int getSpriteWidth() {
        return this.spriteWidth;
    }

    final int getSpriteHeight() {
        return this.spriteHeight;
    }

    final int getFrameX() {
        return this.frameX;
    }

    final int getFrameY() {
        return this.frameY;
    }

    final int getFrameWidth() {
        return this.frameWidth;
    }

    final int getFrameHeight() {
        return this.frameHeight;
    }

    /**
     * Type 3 moves its hit box 2 left and getHitWidth widens bases by 2, so both bases extend 2
     * past their image width.
     */
    final int getHitX() {
        if (this.type == 1) { //基地
            return this.drawX;
        }

        if (this.type == 3) {
            return this.drawX - 2;
        }

        return this.drawX;
    }

    final int getHitY() {
        return this.drawY;
    }

    final int getHitWidth() {
        if (this.type == 1 || this.type == 3) {
            return this.spriteWidth + 2;
        }

        return this.spriteWidth;
    }

    /**
     * Bases are 128 tall and units 2 tall, matching the spriteHeight set in the constructor.
     */
    final int getHitHeight() {
        if (this.type == 1 || this.type == 3) {
            return this.spriteHeight;
        }

        return 2;
    }

    /**
     * Bases return their stored fields. Units return bounds from the shared sprite after
     * syncSprite puts back their own frame and position.
     */
    int getPosX() {
        if (this.type == 1) {
            return this.posX;
        }

        if (this.type == 2) { //为剑客
            this.syncSprite();
            return this.scene.towerSprite.getBoundsX();
        }

        if (this.type == 3) {
            return this.posX;
        }

        // Type 4 and any other value take the unit path.
        this.syncSprite();
        return this.scene.towerSprite.getBoundsX();
    }

    int getPosY() {
        if (this.type == 1) {
            return this.posY;
        }

        if (this.type == 2) { //为剑客
            this.syncSprite();
            return this.scene.towerSprite.getBoundsY();
        }

        if (this.type == 3) {
            return this.posY;
        }

        this.syncSprite();
        return this.scene.towerSprite.getBoundsY();
    }

    int getWidth() {
        if (this.type == 1) {
            return this.width;
        }

        if (this.type == 2) { //为剑客
            this.syncSprite();
            return this.scene.towerSprite.getBoundsWidth();
        }

        if (this.type == 3) {
            return this.width;
        }

        this.syncSprite();
        return this.scene.towerSprite.getBoundsWidth();
    }

    int getHeight() {
        if (this.type == 1) {
            return this.height;
        }

        if (this.type == 2) {//为剑客
            this.syncSprite();
            return this.scene.towerSprite.getBoundsHeight();
        }

        if (this.type == 3) {
            return this.height;
        }

        this.syncSprite();
        return this.scene.towerSprite.getBoundsHeight();
    }

    /**
     * Every type 2 and 4 combatant shares the one scene.towerSprite, so each keeps its own sequence
     * (savedSequence), frame (savedFrame) and position (animX, animY). This restores them before any box
     * query or paint. Skipping it would read another combatant's frame.
     */
    private void syncSprite() {
        switch (this.type) {
            // Bases have no shared sprite to restore.
            case 1:
                return;
            case 2:
            case 4:
                this.scene.towerSprite.setSequence(this.savedSequence);
                this.scene.towerSprite.setFrame(this.savedFrame);
                this.scene.towerSprite.setPosition(this.animX, this.animY);
                break;
            case 3:
                break;

        }
    }

    /**
     * Actions 1 to 3 map to column 0 and actions 4 and 5 to column 1 of sequenceIds[variant]. Any
     * other action is used unchanged as the column. Variant must be 0 or 1. For example, variant 1
     * with action 4 selects sequence 3. The chosen sequence and frame are saved for syncSprite.
     */
    private void loadFrame(int action) {
        // Bases return at once. Units set the sequence for the action, save sequence and frame for
        // syncSprite, and cache the sprite bounds in posX, posY, width and height.
        switch (this.type) {
            case 1:
                return;
            case 2:
                // Folds actions into a column of sequenceIds. Any action not listed must already
                // be 0 or 1 to index the row.
                switch (action) {
                    case 1:
                    case 2:
                    case 3:
                        action = 0;
                        break;
                    case 4:
                    case 5:
                        action = 1;
                        break;

                }

                this.scene.towerSprite.setSequence(sequenceIds[this.variant][action]);
                // The frame is read after setSequence, so it is whatever the sprite reports for
                // the new sequence.
                this.savedSequence = this.scene.towerSprite.getSequence();
                this.savedFrame = this.scene.towerSprite.getFrame();
                // These bounds come from wherever the shared sprite currently stands, so callers
                // that need them at this unit's position set the position first.
                this.posX = this.scene.towerSprite.getBoundsX();
                this.posY = this.scene.towerSprite.getBoundsY();
                this.width = this.scene.towerSprite.getBoundsWidth();
                this.height = this.scene.towerSprite.getBoundsHeight();
                break;
            case 3:
                return;
            case 4:
                switch (action) {
                    case 1:
                    case 2:
                    case 3:
                        action = 0;
                        break;
                    case 4:
                    case 5:
                        action = 1;
                        break;

                }

                this.scene.towerSprite.setSequence(sequenceIds[this.variant][action]);
                this.savedSequence = this.scene.towerSprite.getSequence();
                this.savedFrame = this.scene.towerSprite.getFrame();
                this.posX = this.scene.towerSprite.getBoundsX();
                this.posY = this.scene.towerSprite.getBoundsY();
                this.width = this.scene.towerSprite.getBoundsWidth();
                this.height = this.scene.towerSprite.getBoundsHeight();
                break;

        }
    }

    /**
     * For example, hp 2222 of maxHp 4444 gives 71104 / 4444 = 16 pixels, and hp 1 of 4444 gives 0.
     */
    private void setHp(int value) { //设置计算血量条长度
        this.hp = value;
        this.hpBarWidth = this.hp << 5;
        this.hpBarWidth = this.hpBarWidth / this.maxHp;

        return;
    }

    /**
     * Each hit removes 44 health and reports the remaining health through setHealth. At 0 or
     * below, the unit gets 0 and action 2. Otherwise this combatant keeps that unit as its target.
     */
    private void hitTarget(Unit unit) {
        // An inactive unit is ignored and the trail stays as it was.
        if (unit.isActive()) {
            // Blinks the unit's bar only if it was drawn last frame, in the same way applyDamage
            // does for combatants.
            if (unit.healthBarDrawn) {
                unit.healthBarVisible = false;
            }

            // Clearing the trail stops paintOverlay from drawing the finished shot.
            this.trail = null;
            unit.health -= 44;
            unit.setHealth(unit.health);
            // A killed unit does not become the next target. aimMode and targetIndex stay as they
            // were.
            if (unit.health <= 0) {
                unit.setHealth(0);
                unit.setAction(2);
                return;
            }

            // The surviving unit stays the preferred target for the next aim in state 1.
            this.aimMode = 1;
            this.targetIndex = unit.listIndex;
            return;
        }

        return;

    }

    /**
     * The tank takes 44 damage. aimMode is set to 2 only while the tank is still
     * active.
     */
    private void hitTank() {
        // The trail is cleared whether or not the tank survives.
        this.trail = null;
        this.scene.tank.takeDamage(44, -1);
        if (this.scene.tank.isActiveState()) {
            this.aimMode = 2;
        }
    }

    /**
     * A source of 0 blinks the bar if it was just drawn. Damage at or above the remaining hp
     * destroys the combatant through setState(3), which sets hp to 0.
     */
    final void applyDamage(int damage, int source) {
        if (this.barDrawn && source == 0) {
            this.showBar = false;
        }

        // Strictly greater, so damage 44 against hp 44 destroys rather than leaving 0 hp.
        if (this.hp > damage) {
            this.hp -= damage;
            this.setHp(this.hp);
            return;
        }

        this.setState(3);
    }

    /**
     * Advances each playing slot's explosion by one frame. When a slot's frames run out, it is
     * given a new random spot in the frame box and a new cooldown. The slots are always given a
     * new cooldown, so they keep exploding until setState(4) ends the effect.
     */
    private void updateEffects() { //更新爆炸效果
        if (this.scene.explosionSprite == null) {
            this.scene.explosionSprite = new Sprite("/bao.sprite", "/image_bao.png");
            this.scene.explosionSprite.setSequence(0);
        }

        for (int i = 0; i < this.cooldowns.length; ++i) {
            if (this.cooldowns[i] == 0) {
                // The one shared explosionSprite is set to each slot's frame in turn, advanced,
                // and the result stored back in the slot.
                this.scene.explosionSprite.setFrame(this.points[i][2]);
                this.scene.explosionSprite.nextFrame();
                this.points[i][2] = this.scene.explosionSprite.getFrame();
                --this.points[i][3];
                if (this.points[i][3] <= 0) {
                    // While 33 or more ticks remain, cooldownBase falls toward 1, which makes
                    // cooldowns shorter and explosions denser. In the last 32 ticks it climbs back
                    // toward 5, so the bursts thin out. For example, cooldownBase 3 gives a new
                    // cooldown of 3 to 6 ticks.
                    if (this.timer >= 33) {
                        if (this.cooldownBase > 1) {
                            --this.cooldownBase;
                        }
                    } else if (this.cooldownBase < 5) {
                        ++this.cooldownBase;
                    }

                    this.cooldowns[i] = GameUtil.randomRange(this.cooldownBase, this.cooldownBase << 1);
                    // A new position anywhere in the explosion box, so later blasts spread out
                    // from the single starting point.
                    this.points[i][0] = GameUtil.randomRange(this.frameX, this.frameX + this.frameWidth);
                    this.points[i][1] = GameUtil.randomRange(this.frameY, this.frameY + this.frameHeight); // 爆炸位置 随机
                    this.points[i][2] = 0;
                    this.points[i][3] = this.scene.explosionSprite.getAnimationLength();
                }
            } else {
                // A waiting slot counts down and starts playing the next time it reaches 0.
                --this.cooldowns[i];
            }
        }

        if (this.timer > 0) {
            --this.timer;
        }

        // For a base at timer 33, setState(4) is run only for its side effects: the image swap and
        // the cleared explosionSprite. The timer is then forced to 32 and state put back to 3, so
        // the blasts go on over the new image. A base's state 3 lasts 110 updates from 111, and a
        // unit's lasts 55.
        if (this.timer == 33 && (this.type == 1 || this.type == 3)) {
            int savedState = this.state;
            this.setState(4);
            this.timer = 32;
            this.state = savedState;
        }

        // The real move to state 4. For bases this is a second image swap, which leaves posY
        // unchanged because height already matches the new image.
        if (this.timer == 0) {
            this.setState(4);
        }

        return;
    }

    /**
     * Runs the side effects of entering newState and then stores it. State 1 and any value without
     * a case here set only the state.
     */
    final void setState(int newState) { //切换状态
        switch (newState) {
            // Each shot's flight gets a fresh 30-tick timer and the initial speed of 40 cells per
            // update.
            case 2:
                this.timer = 30;
                this.step = 40;//步调
                break;
            // Destroying a base sets strategy to 5 on its own side's units and 6 on the other
            // side's. It also destroys every other active member of its army except the one at
            // mainIndex or enemyIndex.
            case 3: //被破坏
                // Destroys the other active members of ownBuildings through this same method, so
                // their explosions start in the same update.
                if (this.type == 1) { //基地
                    for (int i = 0; i < this.scene.unitList.size(); ++i) {
                        ((Unit) this.scene.unitList.get(i)).strategy = 5; //计数
                    }
                    for (int i = 0; i < this.scene.enemyUnitList.size(); ++i) {
                        ((Unit) this.scene.enemyUnitList.get(i)).strategy = 6;
                    }
                    // The building at mainIndex is skipped.
                    for (int i = 0; i < this.scene.ownBuildings.length; ++i) {
                        if (i != this.scene.mainIndex && this.scene.ownBuildings[i].isActive()) {
                            this.scene.ownBuildings[i].setState(3);
                        }
                    }
                } else {
                    if (this.type == 3) {
                        for (int i = 0; i < this.scene.unitList.size(); ++i) {
                            ((Unit) this.scene.unitList.get(i)).strategy = 6;
                        }

                        for (int i = 0; i < this.scene.enemyUnitList.size(); ++i) {
                            ((Unit) this.scene.enemyUnitList.get(i)).strategy = 5;
                        }

                        for (int i = 0; i < this.scene.enemyBuildings.length; ++i) {
                            if (i != this.scene.enemyIndex && this.scene.enemyBuildings[i].isActive()) {
                                this.scene.enemyBuildings[i].setState(3);
                            }
                        }
                    }
                }

                // Explosions start sparse. updateEffects lowers this toward 1 while more than 32
                // ticks remain.
                this.cooldownBase = 5;
                if (this.type == 1 || this.type == 3) {
                    this.timer = 111;
                } else {
                    this.timer = 55;
                }

                // Empties the bar. hp becomes 0 even when the damage did not reach it.
                this.setHp(0);
                if (this.scene.explosionSprite == null) { //装载爆炸效果
                    this.scene.explosionSprite = new Sprite("/bao.sprite", "/image_bao.png");
                    this.scene.explosionSprite.setSequence(0);
                }

                // Five new slots replace any earlier ones, so a repeated destroy restarts the
                // effect.
                this.cooldowns = null;
                this.points = null;
                this.cooldowns = new int[5];
                this.points = new int[this.cooldowns.length][4];
                // Slot starts are staggered. For example, a first cooldown of 3 with gaps of 5,
                // 10, 7 and 20 gives 3, 8, 18, 25 and 45 ticks.
                this.cooldowns[0] = GameUtil.randomRange(2, 4);
                this.points[0][0] = GameUtil.randomRange(this.frameX, this.frameX + this.frameWidth);
                this.points[0][1] = GameUtil.randomRange(this.frameY, this.frameY + this.frameHeight);
                this.points[0][2] = 0;
                this.points[0][3] = this.scene.explosionSprite.getAnimationLength();
                for (int i = 1; i < this.cooldowns.length; i++) {
                    this.cooldowns[i] = this.cooldowns[i - 1] + GameUtil.randomRange(5, 22);
                    // Every slot starts at slot 0's spot and is moved only when it is recycled.
                    this.points[i][0] = this.points[0][0];
                    this.points[i][1] = this.points[0][1];
                    this.points[i][2] = 0;
                    this.points[i][3] = this.scene.explosionSprite.getAnimationLength();
                }

                break;
            // Clearing explosionSprite here means updateEffects and paint reload it on their next use.
            case 4: //状态4 切换 基地、城 背景切换
                // Drops the shared explosion sprite. Anything that needs it later reloads it.
                this.scene.explosionSprite = null;
                switch (this.type) {
                    case 1://基地
                        // In this campaign case only the overlay is reloaded and hqImage stays
                        // null, so paint draws no main image for this base afterwards.
                        if (this.scene.isCampaign && this.scene.attacker) {
                            this.scene.hqImage = null;
                            this.scene.hqOverlayImage = null;

                            this.scene.hqOverlayImage = GameUtil.loadImage("image_zongbu_x_2_" + GameCanvas.side + "_g");
                            // Keeps the bottom edge fixed. For example, height 100 with posY
                            // groundY + 28 and a new 80-tall image gives posY groundY + 48.
                            this.posY = this.posY + this.height - this.scene.hqOverlayImage.getHeight();
                            this.height = this.scene.hqOverlayImage.getHeight();

                            break;
                        }

                        this.scene.hqImage = null;
                        this.scene.hqOverlayImage = null;


                        // Both alternate images are loaded fresh, replacing the shared ones.
                        this.scene.hqImage = GameUtil.loadImage("image_zongbu_x_1_" + GameCanvas.side);
                        this.scene.hqOverlayImage = GameUtil.loadImage("image_zongbu_x_2_" + GameCanvas.side);

                        this.posY = this.posY + this.height - this.scene.hqImage.getHeight();
                        this.height = this.scene.hqImage.getHeight();
                        break;
                    case 2:
                        // Switches the unit to column 1 of its sequenceIds row and caches the new
                        // bounds.
                        this.loadFrame(4); //替换动画帧
                        break;
                    case 3:
                        // Mirrors the type 1 campaign case: only the overlay is loaded, so paint
                        // skips the main image.
                        if (this.scene.isCampaign && !this.scene.attacker) {
                            this.scene.enemyHqImage = null;
                            this.scene.enemyHqOverlayImage = null;


                            this.scene.enemyHqOverlayImage = GameUtil.loadImage("image_zongbu_x_2_" + GameCanvas.enemySide + "_right_g");
                            this.posY = this.posY + this.height - this.scene.enemyHqOverlayImage.getHeight();
                            this.height = this.scene.enemyHqOverlayImage.getHeight();
                            break;
                        }

                        this.scene.enemyHqImage = null;
                        this.scene.enemyHqOverlayImage = null;


                        this.scene.enemyHqImage = GameUtil.loadImage("image_zongbu_x_1_" + GameCanvas.enemySide + "_right");
                        this.scene.enemyHqOverlayImage = GameUtil.loadImage("image_zongbu_x_2_" + GameCanvas.enemySide + "_right");

                        this.posY = this.posY + this.height - this.scene.enemyHqImage.getHeight();
                        this.height = this.scene.enemyHqImage.getHeight();
                        break;
                    case 4:
                        this.loadFrame(4);
                        break;

                }

                // State 4 lasts these 22 ticks in update before it moves to state 5.
                this.timer = 22;
                break;

        }

        // The state is stored last, so during the side effects above the combatant still reports
        // its old state, including to the buildings destroyed in case 3.
        this.state = newState;
    }
}
