import javax.microedition.lcdui.Graphics;

/**
 * Base for every unit on the field. refresh() advances its animation, regeneration, key input and
 * behaviour by one tick.
 * <p>
 * Base for units driven by a numeric state. update2() chooses targets and moves by kind,
 * handleState() and handleStop() turn the current state into the next action, and flipped chooses
 * which side's lists of world units and objects apply.
 * <p>
 * Base class for units. flipped selects which lists are searched: unitListB and armyB when set,
 * unitList and armyA otherwise. checkMaxRangeObject, checkAttackRange and animationRange instead use
 * armyA[mainIndex] when flipped and armyB[enemyIndex] otherwise.
 * <p>
 * Base for units on two sides. The flipped flag picks the side: flipped units strike unitListB and
 * armyB, the others strike unitList and armyA. Kinds come in pairs that share behaviour in every
 * switch here: 0 and 3, 1 and 4, 2 and 5.
 */
public abstract class Unit {

	private static final int HP_TO_TIME_FACTOR = 0x63;
	private static int costTable[] = new int[6];

	static {
	    costTable[1] = 10;
	    costTable[2] = 7;
	    costTable[4] = 5;
	    costTable[5] = 3;
	}

	int counter2;

	/**
	 * 各类型单位的最大生命值
	 */
	private static int[] frameTable = { 1200, 333, 0x32, 1000, 0x64, 50 };

	/**
	 * Integer division by 99 truncates, so 1200, 333, 50, 1000, 100, 50 give 12, 3, 0, 10, 1, 0;
	 * the 50-point kinds get a zero delay.
	 */
	private static int[] fadeTimers = { frameTable[0] / HP_TO_TIME_FACTOR, frameTable[1] / HP_TO_TIME_FACTOR,
			frameTable[2] / HP_TO_TIME_FACTOR, frameTable[3] / HP_TO_TIME_FACTOR, frameTable[4] / HP_TO_TIME_FACTOR,
			frameTable[5] / HP_TO_TIME_FACTOR };

	private static int[][] animTable = {

	{ 20, 30 }, { 4, 5 }, { 30, 40 }, { 10, 40 }, { 3, 6 }, { 5, 25 } };

	private static int[] animTable2;

	private static int[] aimTable;
	private static int[] durationTable;
	static {
        animTable2 = new int[11];
        animTable2[1] = 0x01;
        animTable2[2] = 0x02;
        animTable2[3] = 0x03;
        animTable2[4] = 0x04;
        animTable2[5] = 0x05;
        animTable2[6] = 0x06;
        animTable2[7] = 0x07;
        animTable2[8] = 0x08;
        animTable2[9] = 0x08;
        aimTable = new int[11];
        aimTable[1] = 0x01;
        aimTable[2] = 0x02;
        aimTable[3] = 0x03;
        aimTable[4] = 0x04;
        aimTable[5] = 0x05;
        aimTable[6] = 0x06;
        aimTable[7] = 0x07;
        aimTable[8] = 0x08;
        aimTable[9] = 0x08;
        durationTable = new int[11];
        durationTable[1] = 0x01;
        durationTable[2] = 0x02;
        durationTable[3] = 0x03;
        durationTable[4] = 0x04;
        durationTable[5] = 0x04;
        durationTable[6] = 0x06;
        durationTable[7] = 0x07;
        durationTable[8] = 0x08;
        durationTable[9] = 0x08;
	}

	private static boolean blocked[];

	static {
        // Entries 4..7 keep the default false.
        blocked = new boolean[8];
        blocked[0] = true;
        blocked[1] = true;
        blocked[2] = true;
        blocked[3] = true;
	}

	static {
        int[] extraFrames = new int[10];
        extraFrames[2] = 0x01;
        extraFrames[3] = 0x01;
        extraFrames[4] = 0x02;
        extraFrames[5] = 0x02;
        extraFrames[6] = 0x03;
        extraFrames[7] = 0x03;
        extraFrames[8] = 0x04;
        extraFrames[9] = 0x04;
	}

	/** 人物类型 */
	int kind;
	int mode;
	int state;
	public int cooldown;
	int animId;
	int centerX;
	int cooldown2;
	int frameIndex2;
	int animState;
	int posY;

	int posX;
	private int[] caps;
	private int waitTicks;
	private int step;
	private int keyUp;
	private int keyDown;
	private int keyLeft;
	private int keyRight;
	private int keyFire;
	private boolean attacking;
	private int healTimer;
	private int manaGainOnAction;
	int health;
	int maxHealth;
	private int slot;
	private boolean flipped;
	/**
	 * Static, so it is already set when the instance initializer below reads entries 2 and 5.
	 */
	private static int[] speedTable = { 20, 9, 188, 20, 9, 144 };
	/**
	 * Kinds 2 and 5 take their size from speedTable and double it, giving {188, 376} and {144,
	 * 288}.
	 */
	private int[][] frameSizes = { { 128, 256 }, { 128, 256 }, { speedTable[2], speedTable[2] << 1 }, { 128, 256 },
			{ 128, 256 }, { speedTable[5], speedTable[5] << 1 }, };
	private int target2;
	private int elapsed;
	private int hitCount;
	private Figure animation;
	private int hitCounter;
	private int barWidth;
	private int barFill;
	private boolean activated;
	private SpriteMover arena;
	private int[][] boxBuffer;
	private int frameIndex3;
	/**
	 * Indexed across unitList then unitListB, so it must hold at least their combined size.
	 */
	private int blockedFlags[];
	/**
	 * Shared by all instances. Each row holds x, y, width and height, so rows need at least 4
	 * entries.
	 */
	private static int[][] units;
	private GameCanvas world;
	private int watchDogIndex;
	private int damageTimer;
	boolean active;
	boolean active2;
	private int counterS;
	private int scoreValue;
	private int bounceCount;
	private int counterU;
	private int counterV;
	private int goalX;
	private int flashTimer;
	private int score;

	Unit(GameCanvas world, int kind, int slot, int flag, boolean animate, boolean flipped, int posX, int posY) {
		this.caps = new int[] { 2, 2, 1, 1, 0, 0 };
		this.boxBuffer = new int[][] { { -1111, -1111, 1, 1 } };
		this.world = world;
		this.kind = kind;
		this.animId = this.kind;
		this.slot = slot;
		this.mode = flag;
		this.flipped = flipped;
		// reset must run before the SpriteMover is built, because it sets frameIndex3, which that
		// constructor receives.
		this.reset();
		this.posX = posX;
		this.posY = posY;
		this.arena = new SpriteMover(this.frameIndex3, this.posX, this.posY, 24, 12, flag, 0 + world.armyA[world.mainIndex].spriteWidth,
				world.mapView.groundY, world.mapView.width - world.armyA[world.mainIndex].spriteWidth - world.armyB[world.enemyIndex].spriteWidth, 128);
		if (!this.flipped) {
			this.arena.selfIndex += this.world.maxUnits + 1;
		}
		this.pushPosition();
		// Addition binds before the shift: the length is (maxUnits + 1) * 2, for example 12 when
		// maxUnits is 5.
		this.blockedFlags = new int[world.maxUnits + 1 << 1];
		// This array is static, so each new unit replaces the one shared by all units and sizes it
		// from its own world.
		units = new int[this.blockedFlags.length][4];
		for (int i = 0; i < this.blockedFlags.length; ++i) {
			this.blockedFlags[i] = 1;
		}
		this.counter2 = 0;
		this.setAction(1);
		this.syncSprite();
		this.setState2(5);
	}

	final void reset() {
		this.animation = null;
		this.animId = this.kind;
		this.frameIndex3 = 6;
		this.maxHealth = frameTable[this.kind];
		switch (this.kind) {
		case 3:
		case 0: {
			++this.frameIndex3;
			break;
		}
		case 2:
		case 5: {
			this.animation = new Figure(this.world);
		}
		}
		this.elapsed = this.frameIndex3;
		this.barWidth = -1;
		this.setMovePoints(this.maxHealth);
	}

	final void paint(Graphics g) {
		syncSprite();
		this.setState(this.centerX);
		this.syncSprite();
		int unitXLeft = 0;
		if (this.centerX == 1) {
			final int oppositeX = this.world.sprites[this.animId].getBoundsX() + (this.world.sprites[this.animId].getBoundsWidth() >> 1);
			// This is the same mirroring as getFirstBoxX, applied about the sprite's type value,
			// so the visibility test uses the flipped left edge.
			unitXLeft = ((oppositeX < this.world.sprites[this.animId].x) ? (this.world.sprites[this.animId].x
					+ Math.abs(this.world.sprites[this.animId].x - oppositeX) - (this.world.sprites[this.animId].getBoundsWidth() >> 1)) : (this.world.sprites[this.animId].x
					- Math.abs(this.world.sprites[this.animId].x - oppositeX) - (this.world.sprites[this.animId].getBoundsWidth() >> 1)));
		} else {
			unitXLeft = this.world.sprites[this.animId].getBoundsX();
		}
		this.syncSprite();
		final int p2 = this.world.sprites[this.animId].getBoundsY();
		this.syncSprite();
		final int p3 = this.world.sprites[this.animId].getBoundsWidth();
		this.syncSprite();
		final int p4 = this.world.sprites[this.animId].getBoundsHeight();
		if (GameUtil.intersects(unitXLeft, p2, p3, p4, ScrollView.cameraX, ScrollView.cameraY, ScrollView.screenWidth,
				ScrollView.screenHeight)) {
			if (this.mode == 0 && this.attacking) {
				final int n5 = this.world.sprites[this.animId].x - 20;
				final int n6 = this.world.sprites[this.animId].y - 8;
				g.setClip(n5, n6, 41, 17);
				// The 41x17 clip shows one 41-pixel cell of the strip; caps[frameIndex] picks it,
				// so frameIndex 0 shifts the image by 82. frameIndex must stay within 0..5.
				g.drawImage(this.world.hpFullImage, n5 - this.caps[this.target2] * 41, n6, 0);
			}
			g.setClip(ScrollView.cameraX, ScrollView.cameraY, ScrollView.screenWidth, ScrollView.screenHeight);
			this.world.sprites[this.animId].paint(g);
			if (this.mode == 0 && (this.state == 1 || this.state == 0) && this.health < this.maxHealth && this.attacking) {
				final int n7 = this.world.sprites[this.animId].x - 21;
				final int n8 = this.world.sprites[this.animId].y - 52;
				g.setClip(n7, n8, 43, 60);
				// This is the same cell selection with 43-pixel cells.
				g.drawImage(this.world.hpEmptyImage, n7 - this.caps[this.target2] * 43, n8, 0);
			}
			if (!this.flipped || this.mode != 0) {
				if (this.isActive()) {
					// 生命条
					if (this.active) {
						g.setClip(this.posX - 1, this.posY - 1, 34, 3);
						g.setColor(0);
						g.fillRect(this.posX - 1, this.posY - 1, 34, 3);
						// A red 32-pixel track inside a 34x3 black border, with barFill pixels of
						// yellow drawn over it.
						g.setColor(16711680);
						g.fillRect(this.posX, this.posY, 32, 1);
						g.setColor(16776960);
						g.fillRect(this.posX, this.posY, this.barFill, 1);
						this.active2 = true;
					} else {
						this.active2 = false;
						this.active = true;
					}
				}
			}
		}
		if (this.animation != null) {
			final Figure current = this.animation;
			final Graphics g2 = g;
			final Figure figure = current;
			if (figure.state != 0) {
				if (GameUtil.intersects(figure.x, figure.y, figure.halfWidth, figure.height, ScrollView.cameraX, ScrollView.cameraY,
						ScrollView.screenWidth, ScrollView.screenHeight)) {
					switch (figure.alt) {
					case 0: {
						if (figure.direction == 1) {
							g2.setClip(figure.x, figure.y, figure.halfWidth, figure.height);
							g2.drawImage(current.owner.bridgeImage, figure.x, figure.y, 0);
							break;
						}
						g2.setClip(figure.x, figure.y, figure.halfWidth, figure.height);
						g2.drawImage(current.owner.bridgeImage, figure.x - figure.halfWidth, figure.y, 0);
						break;
					}
					case 1: {
						if (figure.direction == 1) {
							g2.setClip(figure.x, figure.y, figure.halfWidth, figure.height);
							g2.drawImage(current.owner.wallImage, figure.x, figure.y, 0);
							break;
						}
						g2.setClip(figure.x, figure.y, figure.halfWidth, figure.height);
						g2.drawImage(current.owner.wallImage, figure.x - figure.halfWidth, figure.y, 0);
						break;
					}
					}
				}
			}
		}
	}

	final void paintPopup(Graphics g) {
		if (this.counterS == 4) {
			g.setClip(this.bounceCount, this.counterU, 16, 16);
			switch (this.scoreValue) {
			case 10: {
				g.drawImage(this.world.appleImage, this.bounceCount - 48, this.counterU, 0);
				// Each flash step removes 4 from a colour component; flashLevel above 63 would
				// make it negative, and setColor rejects values outside 0..255.
				g.setColor(255, 255, 255 - (this.flashTimer << 2));
				break;
			}
			case 100: {
				g.drawImage(this.world.appleImage, this.bounceCount - 32, this.counterU, 0);
				g.setColor(255, 255 - (this.flashTimer << 2), 255 - (this.flashTimer << 2));
				break;
			}
			}
			g.setClip(ScrollView.cameraX, ScrollView.cameraY, ScrollView.screenWidth, ScrollView.screenHeight);
			// The text sits 16 pixels right of the icon and is centred on the icon's height.
			g.drawString(new StringBuffer().append("+").append(this.scoreValue).toString(), this.bounceCount + 16, this.counterU
					+ (this.world.appleImage.getHeight() >> 1) - (GameUtil.charFont.getHeight() >> 1), 0);
		} else if (this.counterS != 5 && Unit.blocked[this.score]
				&& GameUtil.intersects(this.bounceCount, this.counterU, 16, 16, ScrollView.cameraX, ScrollView.cameraY,
						ScrollView.screenWidth, ScrollView.screenHeight)) {
			g.setClip(this.bounceCount, this.counterU, 16, 16);
			g.drawImage(this.world.appleImage, this.bounceCount - (this.scoreValue << 4), this.counterU, 0);
			switch (this.scoreValue) {
			case 10: {
				g.drawImage(this.world.appleImage, this.bounceCount - 16, this.counterU, 0);
				break;
			}
			case 100: {
				g.drawImage(this.world.appleImage, this.bounceCount, this.counterU, 0);
				break;
			}
			}
		}
	}

	final int getBottomY() {
		return this.counterV + this.world.appleImage.getHeight();
	}

	final void clearInputs() {
		this.keyUp = 0;
		this.keyDown = 0;
		this.keyLeft = 0;
		this.keyRight = 0;
		this.keyFire = 0;
		this.waitTicks = 0;
	}

	/**
	 * Each direction accepts a negative device code and a keypad digit code (50, 56, 52, 54, 53).
	 * actionTimer records the last press as 1..5, and any of these presses clears introDone.
	 */
	final void pressKey(int key) {
		switch (key) {
		// KEY_UP
		case -1:
		case 50: {
			this.keyUp = 1;
			this.waitTicks = 1;
			if (this.world.introDone) {
				this.world.introDone = false;
				break;
			}
			break;
		}
		// KEY_DOWN
		case -2:
		case 56: {
			this.keyDown = 1;
			this.waitTicks = 2;
			if (this.world.introDone) {
				this.world.introDone = false;
				break;
			}
			break;
		}
		// KEY_LEFT
		case -3:
		case 52: {
			this.keyLeft = 1;
			this.waitTicks = 3;
			if (this.world.introDone) {
				this.world.introDone = false;
				break;
			}
			break;
		}
		// KEY_RIGHT
		case -4:
		case 54: {
			this.keyRight = 1;
			this.waitTicks = 4;
			if (this.world.introDone) {
				this.world.introDone = false;
				break;
			}
			break;
		}
		// KEY_CENTER
		case -5:
		case 53: {
			this.keyFire = 1;
			this.waitTicks = 5;
			if (this.world.introDone) {
				this.world.introDone = false;
				break;
			}
			break;
		}
		}
	}

	/**
	 * Release clears only the key flag; actionTimer keeps the last press until resetKeys.
	 */
	final void releaseKey(int key) {
		switch (key) {
		case -1:
		case 50: {
			this.keyUp = 0;
			break;
		}
		case -2:
		case 56: {
			this.keyDown = 0;
			break;
		}
		case -3:
		case 52: {
			this.keyLeft = 0;
			break;
		}
		case -4:
		case 54: {
			this.keyRight = 0;
			break;
		}
		case -5:
		case 53: {
			this.keyFire = 0;
			break;
		}
		}
	}

	/**
	 * Any non-zero n maps to setHp(2).
	 */
	final void setState(final int n) {
		if (n == 0) {
			this.world.sprites[this.animId].setTransform(0);
		} else {
			this.world.sprites[this.animId].setTransform(2);
		}
		this.centerX = n;
	}

	private void addHealth(int n) {
		this.health += n;
		// setMovePoints runs before the cap, so it sees health above maxHealth when n overshoots.
		this.setMovePoints(this.health);
		if (this.health > this.maxHealth) {
			this.health = this.maxHealth;
		}
	}

	/**
	 * world.sprites is indexed by animId, which equals kind, so units of one kind share a sprite.
	 * This reloads this unit's state, frame and position into it, and every read of sprite
	 * geometry is preceded by a call.
	 */
	final void syncSprite() {
		this.world.sprites[this.animId].setSequence(this.cooldown2);
		this.world.sprites[this.animId].setFrame(this.frameIndex2);
		this.world.sprites[this.animId].setPosition(this.posX, this.posY);
	}

	/**
	 * Kinds pair up by table: 0 and 3, 1 and 4, 2 and 5. n must be within 0..10, and entries 0 and
	 * 10 are 0. Each branch restarts at frame 0.
	 */
	private void setFrame(int n) {
		switch (this.kind) {
		case 0: {
			this.world.sprites[this.animId].setSequence(animTable2[n]);
			this.cooldown2 = animTable2[n];
			this.frameIndex2 = 0;
			break;
		}
		case 3: {
			this.world.sprites[this.animId].setSequence(animTable2[n]);
			this.cooldown2 = animTable2[n];
			this.frameIndex2 = 0;
			break;
		}
		case 1: {
			this.world.sprites[this.animId].setSequence(aimTable[n]);
			this.cooldown2 = aimTable[n];
			this.frameIndex2 = 0;
			break;
		}
		case 4: {
			this.world.sprites[this.animId].setSequence(aimTable[n]);
			this.cooldown2 = aimTable[n];
			this.frameIndex2 = 0;
			break;
		}
		case 2: {
			this.world.sprites[this.animId].setSequence(durationTable[n]);
			this.cooldown2 = durationTable[n];
			this.frameIndex2 = 0;
			break;
		}
		case 5: {
			this.world.sprites[this.animId].setSequence(durationTable[n]);
			this.cooldown2 = durationTable[n];
			this.frameIndex2 = 0;
			break;
		}
		}
		// animState is read after the new state is set; the end checks below test it for 0.
		this.animState = this.world.sprites[this.animId].getAnimationLength();
	}

	private static int getAnchorX(final Unit unit) {
		unit.syncSprite();
		if (unit.centerX == 1) {
			final int n = unit.world.sprites[unit.animId].getRectX(0) + (unit.world.sprites[unit.animId].getRectWidth(0) >> 1);
			final int n2 = unit.world.sprites[unit.animId].getRectWidth(0) >> 1;
			// When centerX is 1 the box is mirrored about posX. With posX 100, part x 110 and
			// width 20, the centre 120 maps to 80, giving a left edge of 70.
			return (n > unit.posX) ? (unit.posX - Math.abs(n - unit.posX) - n2) : (unit.posX + Math.abs(n - unit.posX) - n2);
		}
		return unit.world.sprites[unit.animId].getRectX(0);
	}

	private static int getAnchorY(final Unit unit) {
		unit.syncSprite();
		return unit.world.sprites[unit.animId].getRectY(0);
	}

	private static int getSpanX(final Unit unit) {
		unit.syncSprite();
		return unit.world.sprites[unit.animId].getRectWidth(0);
	}

	private static int getSpanY(final Unit unit) {
		unit.syncSprite();
		return unit.world.sprites[unit.animId].getRectHeight(0);
	}

	private static int getLimitX(final Unit unit) {
		unit.syncSprite();
		if (unit.centerX == 1) {
			final int n = unit.world.sprites[unit.animId].getRectX(1) + (unit.world.sprites[unit.animId].getRectWidth(1) >> 1);
			final int n2 = unit.world.sprites[unit.animId].getRectWidth(1) >> 1;
			return (n > unit.posX) ? (unit.posX - Math.abs(n - unit.posX) - n2) : (unit.posX + Math.abs(n - unit.posX) - n2);
		}
		return unit.world.sprites[unit.animId].getRectX(1);
	}

	private static int getLimitY(final Unit unit) {
		unit.syncSprite();
		return unit.world.sprites[unit.animId].getRectY(1);
	}

	private static int getBoundsX(final Unit unit) {
		unit.syncSprite();
		return unit.world.sprites[unit.animId].getRectWidth(1);
	}

	private static int getBoundsY(final Unit unit) {
		unit.syncSprite();
		return unit.world.sprites[unit.animId].getRectHeight(1);
	}

	private int getLeftEdge(final Unit unit) {
		// The range widens the box by speedTable[kind] on each side; for kind 0 it is 20 left and
		// 40 wider.
		return getLeftX(unit) - speedTable[unit.kind];
	}

	private int getWidthFor(final Unit unit) {
		return getBoxWidth() + (speedTable[unit.kind] << 1);
	}

	private int getFrameHeight() {
		return getBoxHeight() + 2;
	}

	final int getLeftX(final Unit unit) {
		return unit.posX - (getBoxWidth() >> 1);
	}

	final int getTopY(final Unit unit) {
		return unit.posY - (getBoxHeight() >> 1);
	}

	final int getBoxWidth() {
		return this.arena.pieceWidth;
	}

	final int getBoxHeight() {
		return this.arena.pieceHeight;
	}

	private int getHitLeft() {
		return this.posX - this.frameSizes[this.kind][0];
	}

	private int getHitTop() {
		return this.posY - this.frameSizes[this.kind][0];
	}

	private int getHitWidth() {
		return this.frameSizes[this.kind][1];
	}

	// 非 Combatant 目标按类型取随机值,其余取区间平均值
	private int getRange(final Object unit) {
		int repeatTimes = 0;
		if (!(unit instanceof Combatant)) {
			switch (this.kind) {
			case 0: {
				return GameUtil.randomRange(animTable[this.kind][0], animTable[this.kind][1]);
			}
			case 1:
			case 2:
			case 4:
			case 5: {
				break;
			}
			case 3: {
				if (this.state == 5) {
					// For kind 3 in state 5 the roll is multiplied by 4, so 10..40 becomes
					// 40..160.
					return GameUtil.randomRange(animTable[this.kind][0], animTable[this.kind][1]) << 2;
				}
				return GameUtil.randomRange(animTable[this.kind][0], animTable[this.kind][1]);
			}
			default: {
				return repeatTimes;
			}
			}
		}
		// Addition binds tighter than the shift, so this is (min + max) / 2; for kind 0 it is (20
		// + 30) >> 1 = 25. Kinds 1, 2, 4 and 5 reach this line even for non-Combatant targets.
		repeatTimes = animTable[this.kind][0] + animTable[this.kind][1] >> 1;
		return repeatTimes;
	}

	private void syncFromBox() {
		// Directions other than 3 and 4 leave centerX unchanged.
		switch (this.arena.direction) {
		case 3: {
			this.centerX = 1;
			break;
		}
		case 4: {
			this.centerX = 0;
			break;
		}
		}
		// The arena holds the top-left corner and posX/posY hold the centre; syncToArena is the
		// inverse.
		this.posX = this.arena.x + (this.getBoxWidth() >> 1);
		this.posY = this.arena.y + (this.getBoxHeight() >> 1);
	}

	final void pushPosition() {
		this.arena.x = this.posX - (this.getBoxWidth() >> 1);
		this.arena.y = this.posY - (this.getBoxHeight() >> 1);
	}

	private boolean isReady() {
		if (this.animState == 0) {
			return true;
		}
		return false;
	}

	private boolean isIdle() {
		if (this.animState == 0) {
			return true;
		}
		return false;
	}

	private void idleAction() {
		if (this.animState == 0) {
			this.setAction(7);
		}
	}

	private void updateCooldown() {
		// && binds before ||, and when the first test holds, neither army's update() is called.
		if (this.flipped && this.mode == 0
				|| (this.world.armyA[this.world.mainIndex].isActive() && this.world.armyB[this.world.enemyIndex].isActive()
						&& ((Unit) this.world.unitList.get(0)).isActive())) {
			if (this.cooldown > 0) {
				--this.cooldown;
			} else {
				// While cooldown stays 0, action 8 is set again on every call.
				this.setAction(8);
			}
		}
	}

	
	// 出撃させるユニットの種類を決め、コストを払えれば出撃させる
	private void updateHit() {
		boolean isPossible = true;
		int fieldSize = 0;
		
		if (flipped) {
			// こっちがNPCの場合
			switch (world.formationSelect) {
			case 0:
				if (slot == 0) {
					// Both kinds are affordable, so nextValueA() picks one: 0 gives kind 1 and any
					// other value gives kind 2.
					if (world.killCount >= costTable[1] && world.killCount >= costTable[2]) {
						
						// 確率
						if (GameUtil.nextValueA() == 0) {
							this.kind = 1;
						} else {
							this.kind = 2;
						}
					} else if (world.killCount >= costTable[1]) {
						this.kind = 1;
					} else if (world.killCount >= costTable[2]) {
						this.kind = 2;
					} else {
						isPossible = false;
					}
				} else {
					if (world.killCount >= costTable[4] && world.killCount >= costTable[5]) {
						if (GameUtil.nextValueA() == 0) {
							this.kind = 4;
						} else {
							this.kind = 5;
						}
					} else if (world.killCount >= costTable[4]) {
						this.kind = 4;
					} else if (world.killCount >= costTable[5]) {
						this.kind = 5;
					} else {
						isPossible = false;
					}
				}
				
				break;
				
			case 1:
				// 一番少ないやつを出動する
				// NPC-side -> world.unitList / my-side -> world.unitListB
				if (slot == 0) {
					int rangerNum = 0, britishNum = 0;
					
					// Only units whose isActive() is true are counted.
					for (int i=0;i<world.unitList.size();i++) {
						if (((Unit) world.unitList.get(i)).isActive()) {
							if (((Unit) world.unitList.get(i)).kind == 1) {
								rangerNum++;
							} else if (((Unit) world.unitList.get(i)).kind == 2) {
								britishNum++;
							}
						}
					}
					
					if (rangerNum < britishNum) {
						if (world.killCount >= costTable[1]) {
							this.kind = 1;
						} else if (world.killCount >= costTable[2]) {
							this.kind = 2;
						} else {
							isPossible = false;
						}
					} else {
						if (world.killCount >= costTable[2]) {
							this.kind = 2;
						} else if (world.killCount >= costTable[1]) {
							this.kind = 1;
						} else {
							isPossible = false;
						}
					}
				} else {
					int ninjaNum = 0, samuraiNum = 0;
					
					for (int i=0;i<world.unitList.size();i++) {
						if (((Unit) world.unitList.get(i)).isActive()) {
							if (((Unit) world.unitList.get(i)).kind == 4) {
								ninjaNum++;
							} else if (((Unit) world.unitList.get(i)).kind == 5) {
								samuraiNum++;
							}
						}
					}
					
					if (ninjaNum < samuraiNum) {
						if (world.killCount >= costTable[4]) {
							this.kind = 4;
						} else if (world.killCount >= costTable[5]) {
							this.kind = 5;
						} else {
							isPossible = false;
						}
					} else {
						if (world.killCount >= costTable[5]) {
							this.kind = 5;
						} else if (world.killCount >= costTable[4]) {
							this.kind = 4;
						} else {
							isPossible = false;
						}
					}
				}
				
				break;
	
			case 2:
				// unitCountの上限に達していない種類を出す
				if (slot == 0) {
					int rangerNum = 0, britishNum = 0;
					
					for (int i=0;i<world.unitList.size();i++) {
						if (((Unit) world.unitList.get(i)).isActive()) {
							if (((Unit) world.unitList.get(i)).kind == 1) {
								rangerNum++;
							} else if (((Unit) world.unitList.get(i)).kind == 2) {
								britishNum++;
							}
						}
					}
					
					// initialize
					isPossible = false;
					
					if (rangerNum < world.unitCount[0][0]) {
						if (world.killCount >= costTable[1]) {
							this.kind = 1;
							isPossible = true;
						}
					}
					
					if (!isPossible) {
						if (britishNum < world.unitCount[0][1]) {
							if (world.killCount >= costTable[2]) {
								this.kind = 2;
								isPossible = true;
							}
						}
					}
					
				} else {
					int ninjaNum = 0, samuraiNum = 0;
					
					for (int i=0;i<world.unitList.size();i++) {
						if (((Unit) world.unitList.get(i)).isActive()) {
							if (((Unit) world.unitList.get(i)).kind == 4) {
								ninjaNum++;
							} else if (((Unit) world.unitList.get(i)).kind == 5) {
								samuraiNum++;
							}
						}
					}
					
					// initialize
					isPossible = false;
					
					if (ninjaNum < world.unitCount[1][0]) {
						if (world.killCount >= costTable[4]) {
							this.kind = 4;
							isPossible = true;
						}
					}
					
					if (!isPossible) {
						if (samuraiNum < world.unitCount[1][1]) {
							if (world.killCount >= costTable[5]) {
								this.kind = 5;
								isPossible = true;
							}
						}
					}
				}
				
				break;
				
			case 3:
				// 種類1(または4)だけを作る
				if (slot == 0) {
					if (world.killCount > 1) {
						this.kind = 1;
					} else {
						isPossible = false;
					}
				} else {
					if (world.killCount > 4) {
						this.kind = 4;
					} else {
						isPossible = false;
					}
				}
				
				break;
				
			case 4:
				// 種類2(または5)だけを作る
				if (slot == 0) {
					if (world.killCount > 2) {
						this.kind = 2;
					} else {
						isPossible = false;
					}
				} else {
					if (world.killCount > 5) {
						this.kind = 5;
					} else {
						isPossible = false;
					}
				}
				break;
			}
		} else {
			// こっちが主人公側
			if (mode == 0) {
				// normal-mode
				if (slot == 0) {
					if (world.wavesDone >= costTable[0]) {
						// go
					} else {
						isPossible = false;
					}
				} else {
					if (world.wavesDone >= costTable[3]) {
						// go
					} else {
						isPossible = false;
					}
				}
			} else {
				// AI-mode
				hitCounter = 1;
				
				switch (hitCounter) {
				case 0:
					if (slot == 0) {
						if (world.wavesDone >= costTable[1] && world.wavesDone >= costTable[2]) {
							
							// 確率
							if (GameUtil.nextValueA() == 0) {
								this.kind = 1;
							} else {
								this.kind = 2;
							}
						} else if (world.wavesDone >= costTable[1]) {
							this.kind = 1;
						} else if (world.wavesDone >= costTable[2]) {
							this.kind = 2;
						} else {
							isPossible = false;
						}
					} else {
						if (world.wavesDone >= costTable[4] && world.wavesDone >= costTable[5]) {
							if (GameUtil.nextValueA() == 0) {
								this.kind = 4;
							} else {
								this.kind = 5;
							}
						} else if (world.wavesDone >= costTable[4]) {
							this.kind = 4;
						} else if (world.wavesDone >= costTable[5]) {
							this.kind = 5;
						} else {
							isPossible = false;
						}
					}
					
					break;
					
				case 1:
					// 一番少ないやつを出動する
					// NPC-side -> world.unitList / my-side -> world.unitListB
					if (slot == 0) {
						int rangerNum = 0, britishNum = 0;
						
						for (int i=0;i<world.unitListB.size();i++) {
							if (((Unit) world.unitListB.get(i)).isActive()) {
								if (((Unit) world.unitListB.get(i)).kind == 1) {
									rangerNum++;
								} else if (((Unit) world.unitListB.get(i)).kind == 2) {
									britishNum++;
								}
							}
						}
						
						if (rangerNum < britishNum) {
							if (world.wavesDone >= costTable[1]) {
								this.kind = 1;
							} else if (world.wavesDone >= costTable[2]) {
								this.kind = 2;
							} else {
								isPossible = false;
							}
						} else {
							if (world.wavesDone >= costTable[2]) {
								this.kind = 2;
							} else if (world.wavesDone >= costTable[1]) {
								this.kind = 1;
							} else {
								isPossible = false;
							}
						}
					} else {
						int ninjaNum = 0, samuraiNum = 0;
						
						for (int i=0;i<world.unitListB.size();i++) {
							if (((Unit) world.unitListB.get(i)).isActive()) {
								if (((Unit) world.unitListB.get(i)).kind == 4) {
									ninjaNum++;
								} else if (((Unit) world.unitListB.get(i)).kind == 5) {
									samuraiNum++;
								}
							}
						}
						
						if (ninjaNum < samuraiNum) {
							if (world.wavesDone >= costTable[4]) {
								this.kind = 4;
							} else if (world.wavesDone >= costTable[5]) {
								this.kind = 5;
							} else {
								isPossible = false;
							}
						} else {
							if (world.wavesDone >= costTable[5]) {
								this.kind = 5;
							} else if (world.wavesDone >= costTable[4]) {
								this.kind = 4;
							} else {
								isPossible = false;
							}
						}
					}
					
					break;
		
				case 2:
					// unitCountの上限に達していない種類を出す
					if (slot == 0) {
						int rangerNum = 0, britishNum = 0;
						
						for (int i=0;i<world.unitListB.size();i++) {
							if (((Unit) world.unitListB.get(i)).isActive()) {
								if (((Unit) world.unitListB.get(i)).kind == 1) {
									rangerNum++;
								} else if (((Unit) world.unitListB.get(i)).kind == 2) {
									britishNum++;
								}
							}
						}
						
						// initialize
						isPossible = false;
						
						if (rangerNum < world.unitCount[0][0]) {
							if (world.wavesDone >= costTable[1]) {
								this.kind = 1;
								isPossible = true;
							}
						}
						
						if (!isPossible) {
							if (britishNum < world.unitCount[0][1]) {
								if (world.wavesDone >= costTable[2]) {
									this.kind = 2;
									isPossible = true;
								}
							}
						}
						
					} else {
						int ninjaNum = 0, samuraiNum = 0;
						
						for (int i=0;i<world.unitListB.size();i++) {
							if (((Unit) world.unitListB.get(i)).isActive()) {
								if (((Unit) world.unitListB.get(i)).kind == 4) {
									ninjaNum++;
								} else if (((Unit) world.unitListB.get(i)).kind == 5) {
									samuraiNum++;
								}
							}
						}
						
						// initialize
						isPossible = false;
						
						if (ninjaNum < world.unitCount[1][0]) {
							if (world.wavesDone >= costTable[4]) {
								this.kind = 4;
								isPossible = true;
							}
						}
						
						if (!isPossible) {
							if (samuraiNum < world.unitCount[1][1]) {
								if (world.wavesDone >= costTable[5]) {
									this.kind = 5;
									isPossible = true;
								}
							}
						}
					}
					
					break;
					
				case 3:
					// 種類1(または4)だけを作る
					if (slot == 0) {
						if (world.wavesDone >= 1) {
							this.kind = 1;
						} else {
							isPossible = false;
						}
					} else {
						if (world.wavesDone >= 4) {
							this.kind = 4;
						} else {
							isPossible = false;
						}
					}
					
					break;
					
				case 4:
					// 種類2(または5)だけを作る
					if (slot == 0) {
						if (world.wavesDone >= 2) {
							this.kind = 2;
						} else {
							isPossible = false;
						}
					} else {
						if (world.wavesDone >= 5) {
							this.kind = 5;
						} else {
							isPossible = false;
						}
					}
					break;
				}
			}
		}
		
		
		// 実際にspawnする
		if (isPossible) {
			// Cost is checked again against costTable[kind] because normal mode only tested
			// costTable[0] or [3], and stages 3 and 4 test fixed numbers. This re-check keeps
			// killCount and wavesDone from going below zero here.
			if (flipped) {
				// The NPC side pays from killCount and adds the same amount to myDamage. The
				// player side pays from wavesDone and adds it to enemyDamage.
				if (world.killCount >= costTable[kind]) {
					world.killCount -= costTable[kind];
					
					world.myDamage += costTable[kind];
					
					reset();
					setAction(9);
				}
			} else {
				if (world.wavesDone >= costTable[kind]) {
					world.wavesDone -= costTable[kind];
					
					world.enemyDamage += costTable[kind];
					
					reset();
					setAction(9);
				}
			}
		}
	}
	
	// クールダウン後、味方に状態10のユニットがいなければ状態10にする
	private void updateFall() {
		if (cooldown > 0) {
			cooldown--;
		} else {
			boolean isPossible = true;
			
			if (flipped) {
				// The check covers every unit in the list, active or not.
				for (int i=0;i<world.unitList.size();i++) {
					if (((Unit) world.unitList.get(i)).state == 10) {
						isPossible = false;
						break;
					}
				}
			} else {
				for (int i=0;i<world.unitListB.size();i++) {
					if (((Unit) world.unitListB.get(i)).state == 10) {
						isPossible = false;
						break;
					}
				}		
			}
			
			if (isPossible) {
				setAction(10);
			}
		}
	}
	
	// 前進させ、相手側の端を越えたかどうかを返す
	private boolean hasRecovered() {
		boolean isPossible = false;
		
		if (flipped) {
			// Each call moves the unit by frameTimer: to the right when flipped, to the left
			// otherwise. syncFromBox() must follow so that getLeftX() reads the new position.
			arena.x += elapsed;
			syncFromBox();
						
			// The unit has passed once its left edge is beyond the right edge of armyA[mainIndex].
			if (getLeftX(this) > world.armyA[world.mainIndex].getDrawX() + world.armyA[world.mainIndex].getFrameWidth()) {
				isPossible = true;
				
				// Every call that finds the unit past the edge adds one again. Kinds other than 1,
				// 2, 4 and 5 add nothing.
				switch (kind) {
				case 1:
				case 4:
					world.myAlive++;
					break;
					
				case 2:
				case 5:
					world.enemyAlive++;
					break;
				}
			}
			
		} else {	
			arena.x -= elapsed;
			syncFromBox();
			
			// True only when the unit's whole width is left of armyB[enemyIndex]'s screen X. No
			// counter changes on this side.
			if (getLeftX(this) < world.armyB[world.enemyIndex].getDrawX() - arena.pieceWidth) {
				isPossible = true;
			}
		}
		
		return isPossible;
	}


  /**
   * Runs once per tick in a fixed order: attractor flight for kinds 2 and 5, the damageFlash
   * sub-state, regeneration, key latching, sprite animation, behaviour chosen by mode and
   * counter2, then key release. The latch must come before the behaviour switch, which reads
   * waitTicks in the same tick.
   */
  final void refresh() {
    if (kind == 2 || kind == 5) {
      Figure figure;
      // attractor must be set for kinds 2 and 5. State 1 rises: each tick moveDelay drops by one
      // and y falls by the new moveDelay. Starting at moveDelay 5, the rise is 4+3+2+1 = 10 px,
      // and the tick that reaches 0 switches to state 2 without moving y. Meanwhile moveStep grows
      // by one per tick, sideways by swayDir.
      switch ((figure = animation).state) {
        case 1:
          figure.timer++;
          figure.frame--;
          if (figure.frame <= 0) {
            figure.setState(2);
          } else {
            if (figure.direction == 1) {
              figure.x -= figure.timer;
            } else {
              figure.x += figure.timer;
            }
            figure.y -= figure.frame;
          }
          break;

        case 2:
          // In the fall, the sideways step shrinks but never below 2 px per tick. The vertical
          // speed grows by one each tick, mirroring the rise.
          figure.timer--;
          if (figure.timer < 2) {
            figure.timer = 2;
          }
          if (figure.direction == 1) {
            figure.x -= figure.timer;
          } else {
            figure.x += figure.timer;
          }
          figure.frame++;
          figure.y += figure.frame;
          // Landing happens when the figure's bottom (y - width) reaches angleOffset. y is snapped
          // so the figure rests exactly on that line, and state 0 ends the flight.
          if (figure.y - figure.height >= figure.duration) {
            figure.y = figure.duration - figure.height;
            figure.setState(0);
          }
          break;
        default:
          break;
      }
    }
    if (!flipped) {
      // The damageFlash sub-states run only for units without flag. isPaused holds cases 1 and 3
      // in place, but cases 2 and 4 keep counting while paused.
      switch (this.counterS) {
        case 1:
          if (!isPaused()) {
            if (this.flashTimer > 0) {
              this.flashTimer--;
              break;
            }
            setState2(3);
          }
          break;

        case 2:
          // Case 2 moves callId toward poll with a step that grows by one each tick. From callId
          // 0, poll 10, goalX 1 the values are 1, 3, 6, 10. Landing exactly on poll does not
          // switch that tick. The next tick sees callId == poll and switches to sub-state 1.
          // Overshooting switches at once without raising goalX.
          if (this.counterU < this.counterV) {
            this.counterU += this.goalX;
            if (this.counterU > this.counterV) {
              setState2(1);
              break;
            }
            this.goalX++;
            break;
          }
          setState2(1);
          break;

        case 3:
          if (!isPaused()) {
            if (this.flashTimer > 0) {
              this.flashTimer--;
              // While the timer runs, score steps down once per tick through the indexes of creeps
              // and wraps from 0 to the last index.
              if (this.score > 0) {
                this.score--;
                break;
              }
              this.score = blocked.length - 1;
              break;
            }
            setState2(5);
          }
          break;

        case 4:
          // Case 4 lowers callId by one on every tick of the countdown, then moves to sub-state 5.
          if (this.flashTimer > 0) {
            this.flashTimer--;
            this.counterU--;
            break;
          }
          setState2(5);
          break;
        default:
          break;
      }
    }
    // regenerate health over time and faster near the own base
    Unit unit = this;
    // Dead units neither regenerate nor advance healTimer or manaGainOnAction, so both keep their
    // values until the unit is alive again.
    if (isActive()) {
      // When health is full the else branch still runs, so healTimer keeps falling below 0. The
      // first tick after damage then heals at once. While damaged, healing repeats every 34 ticks:
      // the timer is reset to 33, counts down to 0 over 33 ticks, and heals on the next one.
      if (unit.health != unit.maxHealth && unit.healTimer <= 0) {
        int amount;
        // fadeTimers is indexed by kind and gives the amount per heal. Entries of 0 or less still
        // heal 1.
        if ((amount = fadeTimers[unit.kind]) < 1) {
          amount = 1;
        }
        unit.addHealth(amount);
        unit.healTimer = 33;
      } else {
        unit.healTimer--;
      }
      if (unit.manaGainOnAction > 0) {
        unit.manaGainOnAction--;
      }
      // The base bonus is checked every 3 ticks: reset to 3, then 2, 1, 0, then the check. It
      // applies only while damaged and in state 0 or 1. The counter is reset even when the unit is
      // outside the base, so entering the area does not shorten the wait.
      if (unit.health < unit.maxHealth && unit.manaGainOnAction <= 0 && (unit.state == 1 || unit.state == 0)) {
        unit.manaGainOnAction = 3;
        int amount;
        if ((amount = fadeTimers[unit.kind]) < 1) {
          amount = 1;
        }
        if (unit.flipped) {
          if (unit.world.armyA[unit.world.mainIndex].isActive()) {
            int x = unit.posX;
            int y = unit.posY;
            int areaX = unit.world.armyA[unit.world.mainIndex].boxX;
            int areaY = unit.world.armyA[unit.world.mainIndex].boxY;
            // Only the unit's draw point (a 1 x 1 box) is tested against the 180 x 180 area of its
            // own side's base. The sprite size plays no part. A base that is not active gives no
            // bonus.
            if (GameUtil.intersects(x, y, 1, 1, areaX, areaY, 180, 180)) {
              unit.addHealth(amount);
            }
          }
        } else if (unit.world.armyB[unit.world.enemyIndex].isActive()) {
          int x = unit.posX;
          int y = unit.posY;
          int areaX = unit.world.armyB[unit.world.enemyIndex].boxX;
          int areaY = unit.world.armyB[unit.world.enemyIndex].boxY;
          if (GameUtil.intersects(x, y, 1, 1, areaX, areaY, 180, 180)) {
            unit.addHealth(amount);
          }
        }
      }
    }
    Unit self = this;
    // waitTicks holds the code of one latched key (1 to 5), not a tick count. It is chosen only
    // while nothing is latched, with key2 first and currentKey last. A key pressed while another
    // is latched is ignored until that one is released.
    if (waitTicks == 0) {
      if (self.keyUp == 1) {
        self.waitTicks = 1;
      } else if (self.keyDown == 1) {
        self.waitTicks = 2;
      } else if (self.keyLeft == 1) {
        self.waitTicks = 3;
      } else if (self.keyRight == 1) {
        self.waitTicks = 4;
      } else if (self.keyFire == 1) {
        self.waitTicks = 5;
      }
    }
    syncSprite();
    Unit self_ = this;
    // nextFrame runs before the index is read, so row2 holds the frame shown on this tick.
    GameCanvas.sprites[self_.animId].nextFrame();
    self_.frameIndex2 = GameCanvas.sprites[self_.animId].getFrame();
    // direction counts down by one per tick and stops at 0. State 6 waits for it to reach 0 before
    // switching to action 1.
    if (self_.animState > 0) {
      self_.animState--;
    }
    if (mode == 0) {
      if (flipped) {
        if (counter2 == 5) {
          handleStop();
        } else if (counter2 != 6) {
          Unit self3 = this;
          // altFlag and the target2 cycle update only while the canvas is not busy. While busy,
          // altFlag keeps its last value.
          if (!world.canAdvance()) {
            int x = self3.posX;
            int y = self3.posY;
            int areaX = self3.world.armyA[self3.world.mainIndex].boxX;
            int areaY = self3.world.armyA[self3.world.mainIndex].boxY;
            if (GameUtil.intersects(x, y, 1, 1, areaX, areaY, 180, 180)) {
              self3.attacking = true;
              // Inside the own base area, target2 steps down once per tick through the indexes of
              // attacks and wraps from 0 to the last index.
              if (self3.target2 > 0) {
                self3.target2--;
              } else {
                self3.target2 = self3.caps.length - 1;
              }
            } else {
              self3.attacking = false;
            }
          }
          if (self3.elapsed < self3.frameIndex3) {
            // elapsed rises by one every second tick until it reaches delay, so holding a
            // direction speeds up. Example: once step reaches 0 at elapsed 1, elapsed becomes 2 at
            // once, then 3 two ticks later, then 4.
            if (self3.step <= 0) {
              self3.step = 1;
              self3.elapsed++;
            } else {
              self3.step--;
            }
          }
          switch (self3.state) {
            case 0:
              switch (self3.waitTicks) {
                case 1: {
                  Unit self4 = self3;
                  // Every direction key sets pathIndex to -1 before moving the unit by hand.
                  self3.barWidth = -1;
                  // Vertical moves use elapsed - 1 but horizontal moves use elapsed. At elapsed 1
                  // an up or down key moves 0 px while left or right moves 1 px. At elapsed 4 they
                  // move 3 and 4 px.
                  self4.posY -= self4.elapsed - 1;
                  if (self4.posY < self4.world.mapView.groundY) {
                    self4.posY = self4.world.mapView.groundY;
                  }
                  break;
                }
                case 2: {
                  Unit self4 = self3;
                  self3.barWidth = -1;
                  self4.posY += self4.elapsed - 1;
                  // drawY is kept inside a band 128 px tall that starts at mapDisplay.anchorY. For
                  // example, anchorY 100 allows 100 to 228.
                  int top = self4.world.mapView.groundY;
                  int bottom = top + 128;
                  if (self4.posY > bottom) {
                    self4.posY = bottom;
                  }
                  break;
                }
                case 3: {
                  Unit self4 = self3;
                  self3.barWidth = -1;
                  self4.posX -= self4.elapsed;
                  // The leftmost x is the width of the own base teamA[turn]. The rightmost x is
                  // the map width minus the width of the enemy base teamB[enm]. For example, map
                  // 480 and base 64 give a maximum of 416. Only horizontal keys call setState:
                  // left uses 1 and right uses 0.
                  int minX = 0 + self4.world.armyA[self4.world.mainIndex].spriteWidth;
                  if (self4.posX < minX) {
                    self4.posX = minX;
                  }
                  self4.setState(1);
                  break;
                }
                case 4: {
                  Unit self4 = self3;
                  self3.barWidth = -1;
                  self4.posX += self4.elapsed;
                  int maxX = 0 + self4.world.mapView.width - self4.world.armyB[self4.world.enemyIndex].spriteWidth;
                  if (self4.posX > maxX) {
                    self4.posX = maxX;
                  }
                  self4.setState(0);
                  break;
                }
                // Key 5 ends the turn straight from state 0. With no key latched, state 0 switches
                // to action 1.
                case 5:
                  self3.finishTurn();
                  break;
                default:
                  self3.setAction(1);
                  break;
              }
              break;
            case 1:
              // In state 1 any direction key returns to action 0. Horizontal keys also call
              // setState first, so the unit turns before it moves.
              switch (self3.waitTicks) {
                case 1:
                  self3.setAction(0);
                  break;

                case 2:
                  self3.setAction(0);
                  break;

                case 3:
                  self3.setState(1);
                  self3.setAction(0);
                  break;

                case 4:
                  self3.setState(0);
                  self3.setAction(0);
                  break;

                case 5:
                  self3.finishTurn();
                  break;

                default: {
                  // With no key held, the turn ends as soon as a special target, a unit target or
                  // a tower target exists, checked in that order. Both searches run before the
                  // special-target check.
                  // GameCanvas has no status member, and both branches of this test are the same code.
                  if (true) {
                    int unitIndex = self3.findTargetUnit();
                    int towerIndex = self3.findTargetTower();
                    if (self3.overlapsSpecialFirst()) {
                      self3.finishTurn();
                      break;
                    }
                    if (unitIndex != -1) {
                      self3.finishTurn();
                      break;
                    }
                    if (towerIndex != -1) {
                      self3.finishTurn();
                    }
                    break;
                  }
                  int unitIndex = self3.findTargetUnit();
                  int towerIndex = self3.findTargetTower();
                  if (self3.overlapsSpecialFirst()) {
                    self3.finishTurn();
                    break;
                  }
                  if (unitIndex != -1) {
                    self3.finishTurn();
                    break;
                  }
                  if (towerIndex != -1) {
                    self3.finishTurn();
                  }
                  break;
                }
              }
              break;

            case 2:
              self3.idleAction();
              break;

            case 3:
              // In state 3, isReady takes priority over any held key. Key 5 does nothing in this
              // state.
              if (self3.isReady()) {
                self3.setAction(1);
                break;
              }
              switch (self3.waitTicks) {
                case 1:
                  self3.setAction(0);
                  break;

                case 2:
                  self3.setAction(0);
                  break;

                case 3:
                  self3.setState(1);
                  self3.setAction(0);
                  break;

                case 4:
                  self3.setState(0);
                  self3.setAction(0);
                  break;

                default:
                  break;
              }
              break;

            case 4:
            case 5:
              // In states 4 and 5, direction keys cancel at once. Key 5 and key release wait for
              // isIdle, so a running action is not cut short.
              // GameCanvas has no status member, and both branches of this test are the same code.
              if (true) {
                switch (self3.waitTicks) {
                  case 1:
                    self3.setAction(0);
                    break;

                  case 2:
                    self3.setAction(0);
                    break;

                  case 3:
                    self3.setState(1);
                    self3.setAction(0);
                    break;

                  case 4:
                    self3.setState(0);
                    self3.setAction(0);
                    break;

                  case 5:
                    if (self3.isIdle()) {
                      self3.finishTurn();
                    }
                    break;

                  default:
                    if (self3.isIdle()) {
                      self3.setAction(1);
                    }
                    break;
                }
              } else {
                switch (self3.waitTicks) {
                  case 1:
                    self3.setAction(0);
                    break;

                  case 2:
                    self3.setAction(0);
                    break;

                  case 3:
                    self3.setState(1);
                    self3.setAction(0);
                    break;

                  case 4:
                    self3.setState(0);
                    self3.setAction(0);
                    break;

                  case 5:
                    if (self3.isIdle()) {
                      self3.finishTurn();
                    }
                    break;

                  default:
                    if (self3.isIdle()) {
                      self3.setAction(1);
                    }
                    break;
                }
              }
              // An attack needs activate() and fires only if attackNearest returns false. A
              // special target takes the hit first. Otherwise the loop damages the first opposing
              // base that collides and stops, so one swing reaches at most one base.
              if (self3.activate() && !self3.attackNearest()) {
                if (self3.overlapsSpecialSecond()) {
                  self3.world.battle.takeDamage(self3.getRange(self3.world.battle), self3.mode);
                } else {
                  Unit self4 = self3;
                  if (self3.flipped) {
                    for (int i = 0; i < self4.world.armyB.length; i++) {
                      if (self4.collides(self4.world.armyB[i])) {
                        self4.world.armyB[i].applyDamage(self4.getRange((Object) self4.world.armyB[i]), self4.mode);
                        self4.world.quitApp();
                        break;
                      }
                    }
                  } else {
                    for (int i = 0; i < self4.world.armyA.length; i++) {
                      if (self4.collides(self4.world.armyA[i])) {
                        self4.world.armyA[i].applyDamage(self4.getRange((Object) self4.world.armyA[i]), self4.mode);
                        self4.world.quitApp();
                        break;
                      }
                    }
                  }
                }
              }
              break;

            case 7:
              self3.updateCooldown();
              break;
            default:
              break;
          }
        } else {
          handleState();
        }
      } else if (counter2 == 5) {
        handleStop();
      } else if (counter2 != 6) {
        Unit self3 = this;
        if (flipped) {
          self3.watchDogIndex = self3.world.enemyIndex;
        } else {
          self3.watchDogIndex = self3.world.mainIndex;
        }
        switch (self3.kind) {
          case 0:
          case 3:
            switch (self3.state) {
              case 0:
              case 1: {
                int unitIndex = self3.findTargetUnit();
                int towerIndex = self3.findTargetTower();
                if (self3.overlapsSpecialFirst()) {
                  // centerX is 1 when the target lies at a smaller x. Here an equal x gives 0. In
                  // the counter2 branches below, an equal x gives 1 instead.
                  if (self3.world.battle.sprite.x < self3.posX) {
                    self3.centerX = 1;
                  } else {
                    self3.centerX = 0;
                  }
                  self3.finishTurn();
                  break;
                }
                if (unitIndex != -1) {
                  if (((Unit) self3.world.unitList.get(unitIndex)).posX < self3.posX) {
                    self3.centerX = 1;
                  } else {
                    self3.centerX = 0;
                  }
                  self3.finishTurn();
                  break;
                }
                if (towerIndex != -1) {
                  if (self3.world.armyA[towerIndex].drawX < self3.posX) {
                    self3.centerX = 1;
                  } else {
                    self3.centerX = 0;
                  }
                  self3.finishTurn();
                  break;
                }
                // Fallback order after no direct target: an item within reach, then the nearer of
                // tower and unit, then any tower, then any unit, then the opposing base.
                int nearTower = self3.findNearestObject();
                int nearUnit = self3.findNearestTarget2();
                // A reachable item beats chasing. In state 1 the unit only returns to action 0 and
                // checks again next tick.
                if (self3.canReachItem()) {
                  if (self3.state == 1) {
                    self3.setAction(0);
                    break;
                  }
                  self3.checkSpecialHit();
                  break;
                }
                if (nearTower != -1 && nearUnit != -1) {
                  int towerDist;
                  // Towers of kind 3 are measured by horizontal distance to getPosX alone. Other
                  // towers add the vertical distance to the distance from their horizontal middle.
                  // For example, posX 100 and width 40 give a middle at 120.
                  if (self3.world.armyA[nearTower].type == 3) {
                    towerDist = Math.abs(self3.posX - self3.world.armyA[nearTower].getPosX());
                  } else {
                    towerDist = Math.abs(self3.posX - (self3.world.armyA[nearTower].getPosX() + (self3.world.armyA[nearTower].getWidth() >> 1)))
                        + Math.abs(self3.posY - self3.world.armyA[nearTower].getPosY());
                  }
                  int unitDist;
                  // The unit is chosen only when strictly closer than the tower, so a tie goes to
                  // the tower. For units the target box uses this unit's mover size, not the other
                  // unit's frame size.
                  if ((unitDist = Math.abs(((Unit) self3.world.unitList.get(nearUnit)).posX - self3.posX)
                      + Math.abs(((Unit) self3.world.unitList.get(nearUnit)).posY - self3.posY)) < towerDist) {
                    int left = self3.getLeftEdge(self3);
                    Unit self4 = self3;
                    // The own box starts one pixel above getTopY. The same offset is used in every
                    // planMove and collision call, so paths and contact tests agree.
                    int top = self3.getTopY(self4) - 1;
                    int width = self3.getWidthFor(self3);
                    int height = self3.getFrameHeight();
                    int targetX = self3.getLeftX((Unit) self3.world.unitList.get(nearUnit));
                    int targetY = self3.getTopY((Unit) self3.world.unitList.get(nearUnit));
                    int moverWidth = self3.arena.pieceWidth;
                    self3.planMove(left, top, width, height, targetX, targetY, moverWidth, self3.arena.pieceHeight);
                  } else if (nearTower == self3.watchDogIndex) {
                    int left = self3.getLeftEdge(self3);
                    Unit self4 = self3;
                    self3.planMove(left, self3.getTopY(self4) - 1, self3.getWidthFor(self3), self3.getFrameHeight(), self3.world.armyA[nearTower].getPosX(),
                        self3.world.armyA[nearTower].getPosY(), self3.world.armyA[nearTower].getWidth(), self3.world.armyA[nearTower].getHeight());
                  } else {
                    int left = self3.getLeftEdge(self3);
                    Unit self4 = self3;
                    self3.planMove(left, self3.getTopY(self4) - 1, self3.getWidthFor(self3), self3.getFrameHeight(), self3.world.armyA[nearTower].getPosX(),
                        self3.world.armyA[nearTower].getPosY(), self3.world.armyA[nearTower].getWidth(), self3.world.armyA[nearTower].getHeight());
                  }
                  // Planning a move leaves state 0 as it is. State 1 is sent back to action 0 so
                  // the unit does not keep running on the old plan.
                  if (self3.state == 1) {
                    self3.setAction(0);
                  }
                  break;
                }
                if (nearTower != -1) {
                  if (nearTower == self3.watchDogIndex) {
                    int left = self3.getLeftEdge(self3);
                    Unit self4 = self3;
                    self3.planMove(left, self3.getTopY(self4) - 1, self3.getWidthFor(self3), self3.getFrameHeight(), self3.world.armyA[nearTower].getPosX(),
                        self3.world.armyA[nearTower].getPosY(), self3.world.armyA[nearTower].getWidth(), self3.world.armyA[nearTower].getHeight());
                  } else {
                    int left = self3.getLeftEdge(self3);
                    Unit self4 = self3;
                    self3.planMove(left, self3.getTopY(self4) - 1, self3.getWidthFor(self3), self3.getFrameHeight(), self3.world.armyA[nearTower].getPosX(),
                        self3.world.armyA[nearTower].getPosY(), self3.world.armyA[nearTower].getWidth(), self3.world.armyA[nearTower].getHeight());
                  }
                  if (self3.state == 1) {
                    self3.setAction(0);
                  }
                  break;
                }
                if (nearUnit != -1) {
                  int left = self3.getLeftEdge(self3);
                  Unit self4 = self3;
                  int top = self3.getTopY(self4) - 1;
                  int width = self3.getWidthFor(self3);
                  int height = self3.getFrameHeight();
                  int targetX = self3.getLeftX((Unit) self3.world.unitList.get(nearUnit));
                  int targetY = self3.getTopY((Unit) self3.world.unitList.get(nearUnit));
                  int moverWidth = self3.arena.pieceWidth;
                  self3.planMove(left, top, width, height, targetX, targetY, moverWidth, self3.arena.pieceHeight);
                  if (self3.state == 1) {
                    self3.setAction(0);
                  }
                  break;
                }
                // With no target of any kind, the unit marches to the opposing base. Touching it
                // sets centerX to 0 and ends the turn.
                Unit self4 = self3;
                switch (self3.state) {
                  case 0:
                  case 1: {
                    if (self4.flipped) {
                      int left = self4.getLeftEdge(self4);
                      Unit self5 = self4;
                      if (GameUtil.intersects(left, self4.getTopY(self5) - 1, self4.getWidthFor(self4), self4.getFrameHeight(),
                          self4.world.armyB[self4.world.enemyIndex].getPosX(), self4.world.armyB[self4.world.enemyIndex].getPosY(),
                          self4.world.armyB[self4.world.enemyIndex].getWidth(), self4.world.armyB[self4.world.enemyIndex].getHeight())) {
                        self4.centerX = 0;
                        self4.finishTurn();
                        break;
                      }
                      int left2 = self4.getLeftEdge(self4);
                      Unit self7 = self4;
                      self4.planMove(left2, self4.getTopY(self7) - 1, self4.getWidthFor(self4), self4.getFrameHeight(),
                          self4.world.armyB[self4.world.enemyIndex].getPosX(), self4.world.armyB[self4.world.enemyIndex].getPosY(),
                          self4.world.armyB[self4.world.enemyIndex].getWidth(), self4.world.armyB[self4.world.enemyIndex].getHeight());
                      if (self4.state == 1) {
                        self4.setAction(0);
                      }
                      break;
                    }
                    int left = self4.getLeftEdge(self4);
                    Unit self5 = self4;
                    if (GameUtil.intersects(left, self4.getTopY(self5) - 1, self4.getWidthFor(self4), self4.getFrameHeight(), self4.world.armyA[self4.world.mainIndex].getPosX(),
                        self4.world.armyA[self4.world.mainIndex].getPosY(), self4.world.armyA[self4.world.mainIndex].getWidth(),
                        self4.world.armyA[self4.world.mainIndex].getHeight())) {
                      self4.centerX = 0;
                      self4.finishTurn();
                      break;
                    }
                    int left2 = self4.getLeftEdge(self4);
                    Unit self7 = self4;
                    self4.planMove(left2, self4.getTopY(self7) - 1, self4.getWidthFor(self4), self4.getFrameHeight(), self4.world.armyA[self4.world.mainIndex].getPosX(),
                        self4.world.armyA[self4.world.mainIndex].getPosY(), self4.world.armyA[self4.world.mainIndex].getWidth(),
                        self4.world.armyA[self4.world.mainIndex].getHeight());
                    if (self4.state == 1) {
                      self4.setAction(0);
                    }
                    break;
                  }
                  case 2:
                    self4.idleAction();
                    break;
                  case 3:
                    if (self4.isReady()) {
                      self4.handleState();
                    }
                    break;
                  case 4:
                  case 5:
                    if (self4.activate() && !self4.collisionAfterLoad()) {
                      self4.attackNearest();
                    }
                    if (self4.isIdle()) {
                      if (self4.flipped) {
                        if (self4.world.armyB[self4.world.enemyIndex].isActive()) {
                          int left = self4.getLeftEdge(self4);
                          Unit self5 = self4;
                          if (GameUtil.intersects(left, self4.getTopY(self5) - 1, self4.getWidthFor(self4), self4.getFrameHeight(),
                              self4.world.armyB[self4.world.enemyIndex].getPosX(), self4.world.armyB[self4.world.enemyIndex].getPosY(),
                              self4.world.armyB[self4.world.enemyIndex].getWidth(), self4.world.armyB[self4.world.enemyIndex].getHeight())) {
                            self4.finishTurn();
                          } else {
                            self4.setAction(1);
                          }
                        }
                      } else if (self4.world.armyA[self4.world.mainIndex].isActive()) {
                        int left = self4.getLeftEdge(self4);
                        Unit self5 = self4;
                        if (GameUtil.intersects(left, self4.getTopY(self5) - 1, self4.getWidthFor(self4), self4.getFrameHeight(),
                            self4.world.armyA[self4.world.mainIndex].getPosX(), self4.world.armyA[self4.world.mainIndex].getPosY(),
                            self4.world.armyA[self4.world.mainIndex].getWidth(), self4.world.armyA[self4.world.mainIndex].getHeight())) {
                          self4.finishTurn();
                        } else {
                          self4.setAction(1);
                        }
                      }
                    }
                    break;
                  case 7:
                    self4.updateCooldown();
                    break;
                  case 8:
                    self4.updateHit();
                    break;
                  case 9:
                    self4.updateFall();
                    break;
                  case 10:
                    if (self4.hasRecovered()) {
                      self4.setAction(0);
                    }
                    break;
                  default:
                    break;
                }
                break;
              }
              case 2:
                self3.idleAction();
                break;
              case 3:
                if (self3.isReady()) {
                  self3.handleState();
                }
                break;
              case 4:
              case 5:
                if (self3.activate() && !self3.attackNearest()) {
                  if (self3.overlapsSpecialSecond()) {
                    self3.world.battle.takeDamage(self3.getRange(self3.world.battle), self3.mode);
                  } else {
                    self3.attackAdjacent();
                  }
                }
                if (self3.isIdle()) {
                  self3.setAction(1);
                }
                break;
              case 7:
                self3.updateCooldown();
                break;
              case 8:
                self3.updateHit();
                break;
              case 9:
                self3.updateFall();
                break;
              case 10:
                if (self3.hasRecovered()) {
                  self3.setAction(0);
                }
                break;
              default:
                break;
            }
            break;
          default:
            break;
        }
      } else {
        handleState();
      }
    } else {
      // Once counter2 is 5 or 6, this block is skipped, so later attackSelect changes no longer
      // reach counter2 through this path.
      if (flipped && counter2 != 5 && counter2 != 6) {
        // counter2 follows attackSelect only after a delay. A change stores the new value in
        // hitCount and restarts damageTimer at 11. The timer counts 11 down to 0 over that tick
        // and the next ten, and counter2 takes hitCount on the eleventh tick after the change.
        // Another change inside that window restarts the wait.
        if (hitCount != world.attackSelect) {
          hitCount = world.attackSelect;
          damageTimer = 11;
        }
        if (damageTimer <= 0) {
          counter2 = hitCount;
        } else {
          damageTimer--;
        }
      }
      if (!flipped) {
        // Units without flag copy counter2 from the first unit of squadB every tick, so squadB
        // must hold at least one unit whenever mode is not 0.
        counter2 = ((Unit) world.unitListB.get(0)).counter2;
      }
      switch (counter2) {
        case 0:
          update2();
          break;

        case 1: {
          Unit self3 = this;
          if (flipped) {
            self3.watchDogIndex = self3.world.enemyIndex;
          } else {
            self3.watchDogIndex = self3.world.mainIndex;
          }
          switch (self3.kind) {
            case 1:
            case 4:
              switch (self3.state) {
                case 0: {
                  // Target priority: the nearest unit of kind 0, then the nearest unit in range,
                  // then the nearest unit of this unit's mode. The first index that is not -1 wins
                  // even if a later one is closer. Units with flag search squadB, the others
                  // squadA.
                  int nearest = self3.findNearestByKind(0);
                  int inRange = self3.findNearestInRange();
                  int nearestTeam = self3.findNearestByKind(self3.mode);
                  if (nearest != -1) {
                    if (self3.flipped) {
                      // Within reach, the unit turns toward the target and ends the turn.
                      // Otherwise state 0 approaches. In state 1 the same case only returns to
                      // action 0.
                      if (self3.canReach((Unit) self3.world.unitListB.get(nearest))) {
                        if (self3.posX < ((Unit) self3.world.unitListB.get(nearest)).posX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      self3.approach((Unit) self3.world.unitListB.get(nearest));
                      break;
                    }
                    if (self3.canReach((Unit) self3.world.unitList.get(nearest))) {
                      if (self3.posX < ((Unit) self3.world.unitList.get(nearest)).posX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    self3.approach((Unit) self3.world.unitList.get(nearest));
                    break;
                  }
                  if (inRange != -1) {
                    if (self3.flipped) {
                      if (self3.canReach((Unit) self3.world.unitListB.get(inRange))) {
                        if (self3.posX < ((Unit) self3.world.unitListB.get(inRange)).posX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      self3.approach((Unit) self3.world.unitListB.get(inRange));
                      break;
                    }
                    if (self3.canReach((Unit) self3.world.unitList.get(inRange))) {
                      if (self3.posX < ((Unit) self3.world.unitList.get(inRange)).posX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    self3.approach((Unit) self3.world.unitList.get(inRange));
                    break;
                  }
                  if (nearestTeam != -1) {
                    if (self3.flipped) {
                      if (self3.canReach((Unit) self3.world.unitListB.get(nearestTeam))) {
                        if (self3.posX < ((Unit) self3.world.unitListB.get(nearestTeam)).posX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      self3.approach((Unit) self3.world.unitListB.get(nearestTeam));
                      break;
                    }
                    if (self3.canReach((Unit) self3.world.unitList.get(nearestTeam))) {
                      if (self3.posX < ((Unit) self3.world.unitList.get(nearestTeam)).posX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    self3.approach((Unit) self3.world.unitList.get(nearestTeam));
                    break;
                  }
                  // When nothing is found, state 0 calls checkFirstTarget unless overlaps(self3)
                  // is true, in which case it switches to action 1.
                  if (!self3.overlaps(self3)) {
                    self3.checkFirstTarget();
                    break;
                  }
                  self3.setAction(1);
                  break;
                }

                case 1: {
                  int nearest = self3.findNearestByKind(0);
                  int inRange = self3.findNearestInRange();
                  int nearestTeam = self3.findNearestByKind(self3.mode);
                  if (nearest != -1) {
                    if (self3.flipped) {
                      if (self3.canReach((Unit) self3.world.unitListB.get(nearest))) {
                        if (self3.posX < ((Unit) self3.world.unitListB.get(nearest)).posX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      self3.setAction(0);
                      break;
                    }
                    if (self3.canReach((Unit) self3.world.unitList.get(nearest))) {
                      if (self3.posX < ((Unit) self3.world.unitList.get(nearest)).posX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    self3.setAction(0);
                    break;
                  }
                  if (inRange != -1) {
                    if (self3.flipped) {
                      if (self3.canReach((Unit) self3.world.unitListB.get(inRange))) {
                        if (self3.posX < ((Unit) self3.world.unitListB.get(inRange)).posX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      self3.setAction(0);
                      break;
                    }
                    if (self3.canReach((Unit) self3.world.unitList.get(inRange))) {
                      if (self3.posX < ((Unit) self3.world.unitList.get(inRange)).posX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    self3.setAction(0);
                    break;
                  }
                  if (nearestTeam != -1) {
                    if (self3.flipped) {
                      if (self3.canReach((Unit) self3.world.unitListB.get(nearestTeam))) {
                        if (self3.posX < ((Unit) self3.world.unitListB.get(nearestTeam)).posX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      self3.setAction(0);
                      break;
                    }
                    if (self3.canReach((Unit) self3.world.unitList.get(nearestTeam))) {
                      if (self3.posX < ((Unit) self3.world.unitList.get(nearestTeam)).posX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    self3.setAction(0);
                    break;
                  }
                  // In state 1 with nothing found, the unit returns to action 0 unless
                  // overlaps(self3) is true, and then it stays in state 1.
                  if (!self3.overlaps(self3)) {
                    self3.setAction(0);
                  }
                  break;
                }

                case 2:
                  self3.idleAction();
                  break;

                case 3:
                  if (self3.isReady()) {
                    self3.setAction(1);
                  }
                  break;

                case 4:
                case 5:
                  if (self3.activate() && !self3.attackNearest()) {
                    self3.attackAdjacent();
                  }
                  if (self3.isIdle()) {
                    self3.setAction(1);
                  }
                  break;

                case 6:
                  if (self3.animState == 0) {
                    self3.setAction(1);
                  }
                  break;

                case 7:
                  self3.updateCooldown();
                  break;

                case 8:
                  self3.updateHit();
                  break;

                case 9:
                  self3.updateFall();
                  break;

                case 10:
                  if (self3.hasRecovered()) {
                    self3.setAction(0);
                  }
                  break;

                default:
                  break;
              }
              break;

            case 2:
            case 5:
              // While the attractor is in flight this runs every tick, before and regardless of
              // the state switch. attackBest is tried only when attackMelee returns false.
              if (self3.animation.state != 0 && !self3.attackMelee()) {
                self3.attackBest();
              }
              switch (self3.state) {
                case 0: {
                  int nearest = self3.findNearestByKind(0);
                  int inRange = self3.findNearestInRange();
                  int nearestTeam = self3.findNearestByKind(self3.mode);
                  if (nearest != -1) {
                    if (self3.flipped) {
                      if (self3.canReach((Unit) self3.world.unitListB.get(nearest))) {
                        if (self3.posX < ((Unit) self3.world.unitListB.get(nearest)).posX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      self3.approach((Unit) self3.world.unitListB.get(nearest));
                      break;
                    }
                    if (self3.canReach((Unit) self3.world.unitList.get(nearest))) {
                      if (self3.posX < ((Unit) self3.world.unitList.get(nearest)).posX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    self3.approach((Unit) self3.world.unitList.get(nearest));
                    break;
                  }
                  if (inRange != -1) {
                    if (self3.flipped) {
                      if (self3.canReach((Unit) self3.world.unitListB.get(inRange))) {
                        if (self3.posX < ((Unit) self3.world.unitListB.get(inRange)).posX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      self3.approach((Unit) self3.world.unitListB.get(inRange));
                      break;
                    }
                    if (self3.canReach((Unit) self3.world.unitList.get(inRange))) {
                      if (self3.posX < ((Unit) self3.world.unitList.get(inRange)).posX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    self3.approach((Unit) self3.world.unitList.get(inRange));
                    break;
                  }
                  if (nearestTeam != -1) {
                    if (self3.flipped) {
                      if (self3.canReach((Unit) self3.world.unitListB.get(nearestTeam))) {
                        if (self3.posX < ((Unit) self3.world.unitListB.get(nearestTeam)).posX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      self3.approach((Unit) self3.world.unitListB.get(nearestTeam));
                      break;
                    }
                    if (self3.canReach((Unit) self3.world.unitList.get(nearestTeam))) {
                      if (self3.posX < ((Unit) self3.world.unitList.get(nearestTeam)).posX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    self3.approach((Unit) self3.world.unitList.get(nearestTeam));
                    break;
                  }
                  if (!self3.overlaps(self3)) {
                    self3.checkFirstTarget();
                    break;
                  }
                  self3.setAction(1);
                  break;
                }

                case 1: {
                  int nearest = self3.findNearestByKind(0);
                  int inRange = self3.findNearestInRange();
                  int nearestTeam = self3.findNearestByKind(self3.mode);
                  if (nearest != -1) {
                    if (self3.flipped) {
                      if (self3.canReach((Unit) self3.world.unitListB.get(nearest))) {
                        if (self3.posX < ((Unit) self3.world.unitListB.get(nearest)).posX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      self3.setAction(0);
                      break;
                    }
                    if (self3.canReach((Unit) self3.world.unitList.get(nearest))) {
                      if (self3.posX < ((Unit) self3.world.unitList.get(nearest)).posX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    self3.setAction(0);
                    break;
                  }
                  if (inRange != -1) {
                    if (self3.flipped) {
                      if (self3.canReach((Unit) self3.world.unitListB.get(inRange))) {
                        if (self3.posX < ((Unit) self3.world.unitListB.get(inRange)).posX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      self3.setAction(0);
                      break;
                    }
                    if (self3.canReach((Unit) self3.world.unitList.get(inRange))) {
                      if (self3.posX < ((Unit) self3.world.unitList.get(inRange)).posX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    self3.setAction(0);
                    break;
                  }
                  if (nearestTeam != -1) {
                    if (self3.flipped) {
                      if (self3.canReach((Unit) self3.world.unitListB.get(nearestTeam))) {
                        if (self3.posX < ((Unit) self3.world.unitListB.get(nearestTeam)).posX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      self3.setAction(0);
                      break;
                    }
                    if (self3.canReach((Unit) self3.world.unitList.get(nearestTeam))) {
                      if (self3.posX < ((Unit) self3.world.unitList.get(nearestTeam)).posX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    self3.setAction(0);
                    break;
                  }
                  if (!self3.overlaps(self3)) {
                    self3.setAction(0);
                  }
                  break;
                }

                case 2:
                  self3.idleAction();
                  break;

                case 3:
                  if (self3.isReady()) {
                    self3.setAction(1);
                  }
                  break;

                case 4:
                case 5:
                  // Kinds 2 and 5 attack through attackFromMover once activate() allows it, then
                  // return to action 1 when idle.
                  if (self3.activate()) {
                    self3.drawSprite();
                  }
                  if (self3.isIdle()) {
                    self3.setAction(1);
                  }
                  break;

                case 7:
                  self3.updateCooldown();
                  break;

                case 8:
                  self3.updateHit();
                  break;

                case 9:
                  self3.updateFall();
                  break;

                case 10:
                  if (self3.hasRecovered()) {
                    self3.setAction(0);
                  }
                  break;

                default:
                  break;
              }
              break;

            default:
              break;
          }
          break;
        }

        case 2: {
          Unit self3 = this;
          if (flipped) {
            self3.watchDogIndex = self3.world.enemyIndex;
          } else {
            self3.watchDogIndex = self3.world.mainIndex;
          }
          switch (self3.kind) {
            case 1:
            case 4:
              switch (self3.state) {
                case 0:
                case 1:
                  if (self3.flipped) {
                    // counter2 2 fixes on the first unit of the opposing squad. Once that unit is
                    // no longer alive, the behaviour falls back to update2, the same routine as
                    // counter2 0.
                    if (((Unit) self3.world.unitListB.get(0)).isActive()) {
                      if (self3.canReach((Unit) self3.world.unitListB.get(0))) {
                        if (self3.posX < ((Unit) self3.world.unitListB.get(0)).posX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      // State 1 returns to action 0 and still plans the move on this same tick.
                      if (self3.state == 1) {
                        self3.setAction(0);
                      }
                      int left = self3.getLeftEdge(self3);
                      Unit self4 = self3;
                      int top = self3.getTopY(self4) - 1;
                      int width = self3.getWidthFor(self3);
                      int height = self3.getFrameHeight();
                      int targetX = self3.getLeftX((Unit) self3.world.unitListB.get(0));
                      int targetY = self3.getTopY((Unit) self3.world.unitListB.get(0));
                      int moverWidth = self3.arena.pieceWidth;
                      self3.planMove(left, top, width, height, targetX, targetY, moverWidth, self3.arena.pieceHeight);
                      break;
                    }
                    self3.update2();
                    break;
                  }
                  if (((Unit) self3.world.unitList.get(0)).isActive()) {
                    if (self3.canReach((Unit) self3.world.unitList.get(0))) {
                      if (self3.posX < ((Unit) self3.world.unitList.get(0)).posX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    if (self3.state == 1) {
                      self3.setAction(0);
                    }
                    int left = self3.getLeftEdge(self3);
                    Unit self4 = self3;
                    int top = self3.getTopY(self4) - 1;
                    int width = self3.getWidthFor(self3);
                    int height = self3.getFrameHeight();
                    int targetX = self3.getLeftX((Unit) self3.world.unitList.get(0));
                    int targetY = self3.getTopY((Unit) self3.world.unitList.get(0));
                    int moverWidth = self3.arena.pieceWidth;
                    self3.planMove(left, top, width, height, targetX, targetY, moverWidth, self3.arena.pieceHeight);
                    break;
                  }
                  self3.update2();
                  break;

                case 2:
                  self3.idleAction();
                  break;

                case 3:
                  if (self3.isReady()) {
                    self3.handleState();
                  }
                  break;

                case 4:
                case 5:
                  if (self3.activate()) {
                    if (self3.flipped) {
                      // When the first opposing unit is in strike range it is hit directly.
                      // Otherwise attackNearest runs, and attackAdjacent only if that returns
                      // false.
                      if (self3.inStrikeRange((Unit) self3.world.unitListB.get(0))) {
                        ((Unit) self3.world.unitListB.get(0)).takeDamage(self3.getRange(self3.world.unitListB.get(0)), self3);
                      } else if (!self3.attackNearest()) {
                        self3.attackAdjacent();
                      }
                    } else if (self3.inStrikeRange((Unit) self3.world.unitList.get(0))) {
                      ((Unit) self3.world.unitList.get(0)).takeDamage(self3.getRange(self3.world.unitList.get(0)), self3);
                    } else if (!self3.attackNearest()) {
                      self3.attackAdjacent();
                    }
                  }
                  if (self3.isIdle()) {
                    self3.setAction(1);
                  }
                  break;

                case 6:
                  if (self3.animState == 0) {
                    self3.setAction(1);
                  }
                  break;

                case 7:
                  self3.updateCooldown();
                  break;

                case 8:
                  self3.updateHit();
                  break;

                case 9:
                  self3.updateFall();
                  break;

                case 10:
                  if (self3.hasRecovered()) {
                    self3.setAction(0);
                  }
                  break;

                default:
                  break;
              }
              break;

            case 2:
            case 5:
              if (self3.flipped) {
                if (self3.animation.state != 0) {
                  // When the first opposing unit is in throw range, it takes the hit and the
                  // attractor is put back to state 0. That ends the flight, so the same throw
                  // cannot hit again on later ticks. Out of range, melee is tried before
                  // attackBest.
                  if (self3.isInArea((Unit) self3.world.unitListB.get(0))) {
                    ((Unit) self3.world.unitListB.get(0)).takeDamage(self3.getRange(self3.world.unitListB.get(0)), self3);
                    self3.animation.setState(0);
                  } else if (!self3.attackMelee()) {
                    self3.attackBest();
                  }
                }
              } else if (self3.animation.state != 0) {
                // Same throw rule as above, with squadA as the opposing list for units without
                // flag.
                if (self3.isInArea((Unit) self3.world.unitList.get(0))) {
                  ((Unit) self3.world.unitList.get(0)).takeDamage(self3.getRange(self3.world.unitList.get(0)), self3);
                  self3.animation.setState(0);
                } else if (!self3.attackMelee()) {
                  self3.attackBest();
                }
              }
              switch (self3.state) {
                case 0:
                case 1:
                  if (self3.flipped) {
                    if (((Unit) self3.world.unitListB.get(0)).isActive()) {
                      if (self3.canReach((Unit) self3.world.unitListB.get(0))) {
                        if (self3.posX < ((Unit) self3.world.unitListB.get(0)).posX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      if (self3.state == 1) {
                        self3.setAction(0);
                      }
                      int left = self3.getLeftEdge(self3);
                      Unit self4 = self3;
                      int top = self3.getTopY(self4) - 1;
                      int width = self3.getWidthFor(self3);
                      int height = self3.getFrameHeight();
                      int targetX = self3.getLeftX((Unit) self3.world.unitListB.get(0));
                      int targetY = self3.getTopY((Unit) self3.world.unitListB.get(0));
                      int moverWidth = self3.arena.pieceWidth;
                      self3.planMove(left, top, width, height, targetX, targetY, moverWidth, self3.arena.pieceHeight);
                      break;
                    }
                    self3.update2();
                    break;
                  }
                  if (((Unit) self3.world.unitList.get(0)).isActive()) {
                    if (self3.canReach((Unit) self3.world.unitList.get(0))) {
                      if (self3.posX < ((Unit) self3.world.unitList.get(0)).posX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    if (self3.state == 1) {
                      self3.setAction(0);
                    }
                    int left = self3.getLeftEdge(self3);
                    Unit self4 = self3;
                    int top = self3.getTopY(self4) - 1;
                    int width = self3.getWidthFor(self3);
                    int height = self3.getFrameHeight();
                    int targetX = self3.getLeftX((Unit) self3.world.unitList.get(0));
                    int targetY = self3.getTopY((Unit) self3.world.unitList.get(0));
                    int moverWidth = self3.arena.pieceWidth;
                    self3.planMove(left, top, width, height, targetX, targetY, moverWidth, self3.arena.pieceHeight);
                    break;
                  }
                  self3.update2();
                  break;

                case 2:
                  self3.idleAction();
                  break;

                case 3:
                  if (self3.isReady()) {
                    self3.handleState();
                  }
                  break;

                case 4:
                case 5:
                  if (self3.activate()) {
                    self3.drawSprite();
                  }
                  if (self3.isIdle()) {
                    self3.setAction(1);
                  }
                  break;

                case 7:
                  self3.updateCooldown();
                  break;

                case 8:
                  self3.updateHit();
                  break;

                case 9:
                  self3.updateFall();
                  break;

                case 10:
                  if (self3.hasRecovered()) {
                    self3.setAction(0);
                  }
                  break;

                default:
                  break;
              }
              break;

            default:
              break;
          }
          break;
        }

        case 3: {
          Unit self3 = this;
          if (flipped) {
            self3.watchDogIndex = self3.world.enemyIndex;
          } else {
            self3.watchDogIndex = self3.world.mainIndex;
          }
          switch (self3.kind) {
            case 1:
            case 4:
              switch (self3.state) {
                case 0:
                case 1: {
                  int opponent = self3.touchesOpponent();
                  boolean suitable = self3.isSuitableState();
                  int hit = self3.findTargetUnit();
                  // With both an opponent and a special target, each is measured by Manhattan
                  // distance from the draw point. The opponent is chased only when strictly closer
                  // than the battle cursor, so ties go to the special target.
                  if (opponent != -1 && suitable) {
                    if (self3.flipped) {
                      if (Math.abs(((Unit) self3.world.unitListB.get(opponent)).posX - self3.posX)
                          + Math.abs(((Unit) self3.world.unitListB.get(opponent)).posY - self3.posY) < Math.abs(self3.posX
                          - self3.world.battle.sprite.x) + Math.abs(self3.posY - self3.world.battle.sprite.y)) {
                        if (self3.canReach((Unit) self3.world.unitListB.get(opponent))) {
                          if (self3.posX < ((Unit) self3.world.unitListB.get(opponent)).posX) {
                            self3.centerX = 0;
                          } else {
                            self3.centerX = 1;
                          }
                          self3.finishTurn();
                          break;
                        }
                        if (self3.state == 1) {
                          self3.setAction(0);
                          break;
                        }
                        self3.approach((Unit) self3.world.unitListB.get(opponent));
                        break;
                      }
                      if (self3.overlapsSpecialFirst()) {
                        if (self3.posX < self3.world.battle.sprite.x) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      if (self3.state == 1) {
                        self3.setAction(0);
                        break;
                      }
                      self3.checkSpecialHit();
                      break;
                    }
                    if (Math.abs(((Unit) self3.world.unitList.get(opponent)).posX - self3.posX)
                        + Math.abs(((Unit) self3.world.unitList.get(opponent)).posY - self3.posY) < Math.abs(self3.posX
                        - self3.world.battle.sprite.x) + Math.abs(self3.posY - self3.world.battle.sprite.y)) {
                      if (self3.canReach((Unit) self3.world.unitList.get(opponent))) {
                        if (self3.posX < ((Unit) self3.world.unitList.get(opponent)).posX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      if (self3.state == 1) {
                        self3.setAction(0);
                        break;
                      }
                      self3.approach((Unit) self3.world.unitList.get(opponent));
                      break;
                    }
                    if (self3.overlapsSpecialFirst()) {
                      if (self3.posX < self3.world.battle.sprite.x) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    if (self3.state == 1) {
                      self3.setAction(0);
                      break;
                    }
                    self3.checkSpecialHit();
                    break;
                  }
                  if (opponent != -1) {
                    if (self3.flipped) {
                      if (self3.canReach((Unit) self3.world.unitListB.get(opponent))) {
                        if (self3.posX < ((Unit) self3.world.unitListB.get(opponent)).posX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      // hit comes from findTargetUnit and can differ from opponent. Facing follows
                      // hit, because that is the unit the attack range check found.
                      if (self3.checkAttackRange() && hit != -1) {
                        if (self3.posX < ((Unit) self3.world.unitListB.get(hit)).posX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      if (self3.state == 1) {
                        self3.setAction(0);
                        break;
                      }
                      self3.approach((Unit) self3.world.unitListB.get(opponent));
                      break;
                    }
                    if (self3.canReach((Unit) self3.world.unitList.get(opponent))) {
                      if (self3.posX < ((Unit) self3.world.unitList.get(opponent)).posX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    if (self3.checkAttackRange() && hit != -1) {
                      if (self3.posX < ((Unit) self3.world.unitList.get(hit)).posX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    if (self3.state == 1) {
                      self3.setAction(0);
                      break;
                    }
                    self3.approach((Unit) self3.world.unitList.get(opponent));
                    break;
                  }
                  if (suitable) {
                    if (self3.overlapsSpecialFirst()) {
                      if (self3.posX < self3.world.battle.sprite.x) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    if (self3.state == 1) {
                      self3.setAction(0);
                      break;
                    }
                    self3.checkSpecialHit();
                    break;
                  }
                  // At maximum range the unit faces a fixed direction by side: 0 with flag, 1
                  // without. In state 0 it then switches to action 1.
                  if (self3.checkMaxRangeObject()) {
                    if (self3.flipped) {
                      if (self3.centerX != 0) {
                        self3.centerX = 0;
                      }
                    } else if (self3.centerX != 1) {
                      self3.centerX = 1;
                    }
                    if (self3.state == 0) {
                      self3.setAction(1);
                    }
                    break;
                  }
                  if (self3.state == 1) {
                    self3.setAction(0);
                    break;
                  }
                  // With no opponent, no special target and nothing at maximum range, state 0
                  // falls back to checkOpponentHit, while state 1 returns to action 0.
                  self3.checkOpponentHit();
                  break;
                }

                case 2:
                  self3.idleAction();
                  break;

                case 3:
                  if (self3.isReady()) {
                    self3.setAction(1);
                  }
                  break;

                case 4:
                case 5:
                  if (self3.activate() && !self3.attackNearest()) {
                    if (self3.overlapsSpecialSecond()) {
                      self3.world.battle.takeDamage(self3.getRange(self3.world.battle), self3.mode);
                    } else {
                      self3.attackAdjacent();
                    }
                  }
                  if (self3.isIdle()) {
                    self3.setAction(1);
                  }
                  break;

                case 6:
                  if (self3.animState == 0) {
                    self3.setAction(1);
                  }
                  break;

                case 7:
                  self3.updateCooldown();
                  break;

                case 8:
                  self3.updateHit();
                  break;

                case 9:
                  self3.updateFall();
                  break;

                case 10:
                  if (self3.hasRecovered()) {
                    self3.setAction(0);
                  }
                  break;

                default:
                  break;
              }
              break;

            case 2:
            case 5:
              // Under counter2 3 the airborne attack tries three options in order, and each later
              // one runs only if the earlier returned false: melee, then attackInRange, then
              // attackBest.
              if (self3.animation.state != 0 && !self3.attackMelee() && !self3.attackInRange()) {
                self3.attackBest();
              }
              switch (self3.state) {
                case 0:
                case 1: {
                  int opponent = self3.touchesOpponent();
                  boolean suitable = self3.isSuitableState();
                  int hit = self3.findTargetUnit();
                  if (opponent != -1 && suitable) {
                    if (self3.flipped) {
                      if (Math.abs(((Unit) self3.world.unitListB.get(opponent)).posX - self3.posX)
                          + Math.abs(((Unit) self3.world.unitListB.get(opponent)).posY - self3.posY) < Math.abs(self3.posX
                          - self3.world.battle.sprite.x) + Math.abs(self3.posY - self3.world.battle.sprite.y)) {
                        if (self3.canReach((Unit) self3.world.unitListB.get(opponent))) {
                          if (self3.posX < ((Unit) self3.world.unitListB.get(opponent)).posX) {
                            self3.centerX = 0;
                          } else {
                            self3.centerX = 1;
                          }
                          self3.finishTurn();
                          break;
                        }
                        if (self3.state == 1) {
                          self3.setAction(0);
                          break;
                        }
                        self3.approach((Unit) self3.world.unitListB.get(opponent));
                        break;
                      }
                      if (self3.overlapsSpecialFirst()) {
                        if (self3.posX < self3.world.battle.sprite.x) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      if (self3.state == 1) {
                        self3.setAction(0);
                        break;
                      }
                      self3.checkSpecialHit();
                      break;
                    }
                    if (Math.abs(((Unit) self3.world.unitList.get(opponent)).posX - self3.posX)
                        + Math.abs(((Unit) self3.world.unitList.get(opponent)).posY - self3.posY) < Math.abs(self3.posX
                        - self3.world.battle.sprite.x) + Math.abs(self3.posY - self3.world.battle.sprite.y)) {
                      if (self3.canReach((Unit) self3.world.unitList.get(opponent))) {
                        if (self3.posX < ((Unit) self3.world.unitList.get(opponent)).posX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      if (self3.state == 1) {
                        self3.setAction(0);
                        break;
                      }
                      self3.approach((Unit) self3.world.unitList.get(opponent));
                      break;
                    }
                    if (self3.overlapsSpecialFirst()) {
                      if (self3.posX < self3.world.battle.sprite.x) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    if (self3.state == 1) {
                      self3.setAction(0);
                      break;
                    }
                    self3.checkSpecialHit();
                    break;
                  }
                  if (opponent != -1) {
                    if (self3.flipped) {
                      if (self3.canReach((Unit) self3.world.unitListB.get(opponent))) {
                        if (self3.posX < ((Unit) self3.world.unitListB.get(opponent)).posX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      if (self3.checkAttackRange() && hit != -1) {
                        if (self3.posX < ((Unit) self3.world.unitListB.get(hit)).posX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      if (self3.state == 1) {
                        self3.setAction(0);
                        break;
                      }
                      self3.approach((Unit) self3.world.unitListB.get(opponent));
                      break;
                    }
                    if (self3.canReach((Unit) self3.world.unitList.get(opponent))) {
                      if (self3.posX < ((Unit) self3.world.unitList.get(opponent)).posX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    if (self3.checkAttackRange() && hit != -1) {
                      if (self3.posX < ((Unit) self3.world.unitList.get(hit)).posX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    if (self3.state == 1) {
                      self3.setAction(0);
                      break;
                    }
                    self3.approach((Unit) self3.world.unitList.get(opponent));
                    break;
                  }
                  if (suitable) {
                    if (self3.overlapsSpecialFirst()) {
                      if (self3.posX < self3.world.battle.sprite.x) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    if (self3.state == 1) {
                      self3.setAction(0);
                      break;
                    }
                    self3.checkSpecialHit();
                    break;
                  }
                  if (self3.checkMaxRangeObject()) {
                    if (self3.flipped) {
                      if (self3.centerX != 0) {
                        self3.centerX = 0;
                      }
                    } else if (self3.centerX != 1) {
                      self3.centerX = 1;
                    }
                    if (self3.state == 0) {
                      self3.setAction(1);
                    }
                    break;
                  }
                  if (self3.state == 1) {
                    self3.setAction(0);
                    break;
                  }
                  self3.checkOpponentHit();
                  break;
                }

                case 2:
                  self3.idleAction();
                  break;

                case 3:
                  if (self3.isReady()) {
                    self3.setAction(1);
                  }
                  break;

                case 4:
                case 5:
                  if (self3.activate()) {
                    self3.drawSprite();
                  }
                  if (self3.isIdle()) {
                    self3.setAction(1);
                  }
                  break;

                case 7:
                  self3.updateCooldown();
                  break;

                case 8:
                  self3.updateHit();
                  break;

                case 9:
                  self3.updateFall();
                  break;

                case 10:
                  if (self3.hasRecovered()) {
                    self3.setAction(0);
                  }
                  break;

                default:
                  break;
              }
              break;

            default:
              break;
          }
          break;
        }

        case 4:
          handleMeleeAttack();
          break;

        case 5:
          handleStop();
          break;

        case 6:
          handleState();
          break;

        default:
          break;
      }
    }
    Unit self9 = this;
    // This releases the latch set at the top of update(). waitTicks returns to 0 only once the
    // latched key's own field reads 0. The next tick then picks the highest-priority key still
    // held. Because release comes after the behaviour switch, a key that is set for a single tick
    // still acts once.
    switch (waitTicks) {
      case 1:
        if (self9.keyUp == 0) {
          self9.waitTicks = 0;
          return;
        }
        break;
      case 2:
        if (self9.keyDown == 0) {
          self9.waitTicks = 0;
          return;
        }
        break;
      case 3:
        if (self9.keyLeft == 0) {
          self9.waitTicks = 0;
          return;
        }
        break;
      case 4:
        if (self9.keyRight == 0) {
          self9.waitTicks = 0;
          return;
        }
        break;
      case 5:
        if (self9.keyFire == 0) {
          self9.waitTicks = 0;
        }
        break;
      default:
        break;
    }
  }

    /**
     * Maps the current state to its next step. States 0, 3 (once ready), 4 and 5 (once idle), 6
     * (once animState is 0) and 10 (once in range) lead to setAction(1). States 1 and any unlisted
     * value change nothing.
     */
    private void handleState() {
        switch (state) {
            case 0:
                setAction(1);
                return;
            case 1:
                return;
            case 2:
                idleAction();
                return;
            case 3:
                if (isReady()) {
                    setAction(1);
                    return;
                }
                return;
            case 4:
            case 5:
                // activate() is evaluated before the kind test, so it runs for every kind and only
                // drawSprite() is limited to kinds 2 and 5. Putting the kind test first would stop
                // activate() from running for the other kinds.
                if (activate()
                        && (kind == 2 || kind == 5)) {
                    drawSprite();
                }
                if (isIdle()) {
                    setAction(1);
                    return;
                }
                return;
            case 6:
                if (animState == 0) {
                    setAction(1);
                    return;
                }
                return;
            case 7:
                updateCooldown();
                return;
            case 8:
                updateHit();
                return;
            case 9:
                updateFall();
                return;
            case 10:
                if (hasRecovered()) {
                    setAction(1);
                    return;
                }
                return;
        }
    }

    /**
     * Moves the unit to action 2 from most states. States 2, 7 and 9 keep running their own
     * routines, state 3 waits until isReady() is true, and state 8 and unknown states are left
     * unchanged.
     */
    private void handleStop() {
        switch (state) {
            case 0:
                setAction(2);
                return;
            case 1:
                setAction(2);
                return;
            case 2:
                idleAction();
                return;
            case 3:
                if (isReady()) {
                    // break falls through to the shared setAction(2) after the switch, as case 10
                    // does as well.
                    break;
                }
                return;
            case 4:
            case 5:
                setAction(2);
                return;
            case 6:
                setAction(2);
                return;
            case 7:
                updateCooldown();
                return;
            // Unlike handleState(), state 8 does not call trySpend() here.
            case 8:
                return;
            case 9:
                updateFall();
                return;
            case 10:
                break;
            default:
                return;
        }
        setAction(2);
    }

    /**
     * Per-tick decision for one unit. Kinds 0, 1, 3 and 4 share one priority order, kinds 2 and 5
     * use another, and any other kind does nothing. The indexes the find methods return refer to
     * the right-hand lists when flipped and to the left-hand lists otherwise.
     */
    private void update2() {
        // flipped units work with the right-hand lists of the world, the others with the left-hand ones
        int centerLimit;
        if (flipped) {
            centerLimit = world.enemyIndex;
        } else {
            centerLimit = world.mainIndex;
        }
        int spare1 = 0;
        int spare2 = 0;
        // spare1 and spare2 are not read in the code shown.
        switch (kind) {
            case 0:
            case 1:
            case 3:
            case 4:
                switch (state) {
                    case 0:
                    case 1:
                            int firstHit = findTargetUnit();
                            int secondHit = findTargetTower();
                            // For kinds 0, 1, 3 and 4 the special target is checked before hostile
                            // units and objects. Kinds 2 and 5 check units first. Both
                            // findFirstHit() and findSecondHit() are called before any of these
                            // checks, even when their result is not used.
                            if (overlapsSpecialFirst()) {
                                // centerX becomes 1 only when the target lies strictly left of
                                // posX. A target at the same x gives 0. finishTurn() then ends
                                // this tick.
                                if (world.battle.sprite.x < posX) {
                                    centerX = 1;
                                } else {
                                    centerX = 0;
                                }
                                finishTurn();
                                return;
                            }
                            // firstHit indexes the unit list and secondHit indexes the object
                            // array. Both use -1 for nothing found.
                            if (firstHit != -1) {
                                if (flipped) {
                                    if (((Unit) world.unitListB.get(firstHit)).posX < posX) {
                                        centerX = 1;
                                    } else {
                                        centerX = 0;
                                    }
                                } else if (((Unit) world.unitList.get(firstHit)).posX < posX) {
                                    centerX = 1;
                                } else {
                                    centerX = 0;
                                }
                                finishTurn();
                                return;
                            } else if (secondHit != -1) {
                                if (flipped) {
                                    if (world.armyB[secondHit].drawX < posX) {
                                        centerX = 1;
                                    } else {
                                        centerX = 0;
                                    }
                                } else if (world.armyA[secondHit].drawX < posX) {
                                    centerX = 1;
                                } else {
                                    centerX = 0;
                                }
                                finishTurn();
                                return;
                            } else {
                                // These two lookups run only when neither the special target nor
                                // any hit was found. Both return -1 when nothing qualifies.
                                int nearestObject = findNearestObject();
                                int nearestTarget = findNearestTarget2();
                                // For these kinds, a reachable item takes priority over every
                                // object and unit. Kinds 2 and 5 check canReachItem() only after
                                // finding neither an object nor a unit. In state 1 the unit
                                // switches to action 0; in state 0 it runs checkSpecialHit()
                                // instead.
                                if (canReachItem()) {
                                    if (state == 1) {
                                        setAction(0);
                                    } else {
                                        checkSpecialHit();
                                    }
                                } else if (nearestObject != -1 && nearestTarget != -1) {
                                       int topEdge = 0;
                                    if (flipped) {
                                           int distObj;
                                           if (world.armyB[nearestObject].type == 3){
                                            // Objects of type 3 are measured by horizontal
                                            // distance from their x alone. Other objects use the
                                            // Manhattan distance from their horizontal centre.
                                            // Example: posX 100, posY 50, object x 60, width 40, y
                                            // 30 gives a centre of 80 and a distance of |100-80| +
                                            // |50-30| = 40.
                                            distObj =
                                                        Math.abs(posX - world.armyB[nearestObject].getPosX());
                                           } else{
                                                distObj = Math.abs(posX - (world.armyB[nearestObject].getPosX() + (world.armyB[nearestObject].getWidth() >> 1))) + Math.abs(posY - world.armyB[nearestObject].getPosY());

                                           }
                                            int dist;
                                            // A unit is chosen over the object only when it is
                                            // strictly closer. A unit at (110, 70) against the 40
                                            // above gives 10 + 20 = 30 and wins. Equal distances
                                            // go to the object.
                                            if ((dist = Math.abs(((Unit) world.unitListB.get(nearestTarget)).posX - posX) + Math.abs(((Unit) world.unitListB.get(nearestTarget)).posY - posY)) < distObj) {
                                                // The mover's own box starts one pixel above
                                                // getTopY(this). A unit target is sized with
                                                // arena.pieceWidth and arena.pieceHeight, while an
                                                // object target keeps its own width and height.
                                                planMove(getLeftEdge(this), getTopY(this) - 1,
                                                        getWidthFor(this), getFrameHeight(),
                                                        getLeftX((Unit) world.unitListB.get(nearestTarget)),
                                                        getTopY((Unit) world.unitListB.get(nearestTarget)),
                                                        arena.pieceWidth, arena.pieceHeight);
                                            } else if (nearestObject == centerLimit) {
                                                planMove(getLeftEdge(this), getTopY(this) - 1,
                                                        getWidthFor(this), getFrameHeight(),
                                                        world.armyB[nearestObject].getPosX(),
                                                        world.armyB[nearestObject].getPosY(),
                                                        world.armyB[nearestObject].getWidth(),
                                                        world.armyB[nearestObject].getHeight());
                                            } else {
                                                planMove(getLeftEdge(this), getTopY(this) - 1,
                                                        getWidthFor(this), getFrameHeight(),
                                                        world.armyB[nearestObject].getPosX(),
                                                        world.armyB[nearestObject].getPosY(),
                                                        world.armyB[nearestObject].getWidth(),
                                                        world.armyB[nearestObject].getHeight());
                                            }
                                    } else{
                                            int distObj;
                                        if (world.armyA[nearestObject].type == 3){
                                            distObj =
                                                    Math.abs(posX - world.armyA[nearestObject].getPosX());
                                        } else{
                                            distObj = Math.abs(posX - (world.armyA[nearestObject].getPosX() + (world.armyA[nearestObject].getWidth() >> 1))) + Math.abs(posY - world.armyA[nearestObject].getPosY());

                                        }
                                            int dist;
                                            if ((dist = Math.abs(((Unit) world.unitList.get(nearestTarget)).posX - posX) + Math.abs(((Unit) world.unitList.get(nearestTarget)).posY - posY)) < distObj) {
                                                planMove(getLeftEdge(this), getTopY(this) - 1,
                                                        getWidthFor(this), getFrameHeight(),
                                                        getLeftX((Unit) world.unitList.get(nearestTarget)),
                                                        getTopY((Unit) world.unitList.get(nearestTarget)),
                                                        arena.pieceWidth, arena.pieceHeight);
                                            } else if (nearestObject == centerLimit) {
                                                planMove(getLeftEdge(this), getTopY(this) - 1,
                                                        getWidthFor(this), getFrameHeight(),
                                                        world.armyA[nearestObject].getPosX(),
                                                        world.armyA[nearestObject].getPosY(),
                                                        world.armyA[nearestObject].getWidth(),
                                                        world.armyA[nearestObject].getHeight());
                                            } else {
                                                planMove(getLeftEdge(this), getTopY(this) - 1,
                                                        getWidthFor(this), getFrameHeight(),
                                                        world.armyA[nearestObject].getPosX(),
                                                        world.armyA[nearestObject].getPosY(),
                                                        world.armyA[nearestObject].getWidth(),
                                                        world.armyA[nearestObject].getHeight());
                                            }
                                    }

                                    // Only state 1 switches to action 0 after a route is planned.
                                    // State 0 returns and keeps its current action, so the plan is
                                    // made again on later ticks.
                                    if (state == 1) {
                                        setAction(0);
                                    } else {
                                        return;
                                    }
                                } else if (nearestObject != -1) {
                                    if (flipped) {
                                        if (nearestObject == centerLimit) {
                                            planMove(getLeftEdge(this), getTopY(this) - 1,
                                                    getWidthFor(this), getFrameHeight(),
                                                    world.armyB[nearestObject].getPosX(),
                                                    world.armyB[nearestObject].getPosY(),
                                                    world.armyB[nearestObject].getWidth(),
                                                    world.armyB[nearestObject].getHeight());
                                        } else {
                                            planMove(getLeftEdge(this), getTopY(this) - 1,
                                                    getWidthFor(this), getFrameHeight(),
                                                    world.armyB[nearestObject].getPosX(),
                                                    world.armyB[nearestObject].getPosY(),
                                                    world.armyB[nearestObject].getWidth(),
                                                    world.armyB[nearestObject].getHeight());
                                        }
                                    } else if (nearestObject == centerLimit) {
                                        planMove(getLeftEdge(this), getTopY(this) - 1,
                                                getWidthFor(this), getFrameHeight(),
                                                world.armyA[nearestObject].getPosX(),
                                                world.armyA[nearestObject].getPosY(),
                                                world.armyA[nearestObject].getWidth(),
                                                world.armyA[nearestObject].getHeight());
                                    } else {
                                        planMove(getLeftEdge(this), getTopY(this) - 1,
                                                getWidthFor(this), getFrameHeight(),
                                                world.armyA[nearestObject].getPosX(),
                                                world.armyA[nearestObject].getPosY(),
                                                world.armyA[nearestObject].getWidth(),
                                                world.armyA[nearestObject].getHeight());
                                    }

                                    if (state == 1) {
                                        setAction(0);
                                    } else {
                                        return;
                                    }
                                } else if (nearestTarget != -1) {
                                    if (flipped) {
                                        planMove(getLeftEdge(this), getTopY(this) - 1,
                                                getWidthFor(this), getFrameHeight(),
                                                getLeftX((Unit) world.unitListB.get(nearestTarget)),
                                                getTopY((Unit) world.unitListB.get(nearestTarget)),
                                                arena.pieceWidth, arena.pieceHeight);
                                    } else {
                                        planMove(getLeftEdge(this), getTopY(this) - 1,
                                                getWidthFor(this), getFrameHeight(),
                                                getLeftX((Unit) world.unitList.get(nearestTarget)),
                                                getTopY((Unit) world.unitList.get(nearestTarget)),
                                                arena.pieceWidth, arena.pieceHeight);
                                    }

                                    if (state == 1) {
                                        setAction(0);
                                    } else {
                                        return;
                                    }
                                } else {
                                    // Reached only when there is no reachable item, object or
                                    // unit.
                                    wander();
                                }
                            }

                        return;
                    case 2:
                            idleAction();

                            return;
                    case 3:
                            // When ready, this calls handleState(), which reads state again. Since
                            // state is still 3 there, isReady() runs a second time in the same
                            // tick, and setAction(1) happens only if that second call is also
                            // true.
                            if (isReady()) {
                                handleState();
                            }

                            return;
                    case 4:
                    case 5:
                            // If attackBest() lands nothing, the special target is hit when it
                            // overlaps; otherwise an adjacent attack is tried. The idle check
                            // below runs whether or not activate() succeeded.
                            if (activate()) {
                                if (!attackNearest()) {
                                    if (overlapsSpecialSecond()) {
                                        // The damage passed to takeHit comes from getRange()
                                        // measured against the special target, together with the
                                        // current mode.
                                        world.battle.takeDamage(getRange(world.battle), mode);

                                    } else {
                                        attackAdjacent();

                                    }
                                }
                            }

                            // Runs every tick in states 4 and 5, including ticks where activate()
                            // returned false.
                            if (isIdle()) {
                                setAction(1);
                            }

                            return;
                    case 6:
                            // The unit leaves state 6 once animState returns to 0.
                            if (animState == 0) {
                                setAction(1);
                            }

                            return;
                    case 7:
                            updateCooldown();

                            return;
                    case 8:
                            updateHit();

                            return;
                    case 9:
                            updateFall();

                            return;
                    // Here a unit in range goes to action 0, while handleState() sends the same
                    // case to action 1.
                    case 10:
                            if (hasRecovered()) {
                                setAction(0);
                            }

                            return;
                }
                return;
            case 2:
            case 5:
                // For kinds 2 and 5 this runs before the state switch, in every state, whenever
                // animation.state is nonzero. The three attacks are tried in order, and
                // short-circuiting means attackFromMover() runs only when both attackInRange() and
                // attackNearby() return false.
                if (animation.state != 0 && !attackMelee() && !attackInRange()) {
                    attackBest();
                }

                // This switch has no case 6, so a unit of kind 2 or 5 in state 6 does nothing
                // beyond the attack attempt above.
                switch (state) {
                    case 0:
                    case 1:
                            int firstHit = findTargetUnit();
                            int secondHit = findTargetTower();

                            if (firstHit != -1) {
                                if (flipped) {
                                    if (((Unit) world.unitListB.get(firstHit)).posX < posX) {
                                        centerX = 1;
                                    } else {
                                        centerX = 0;
                                    }
                                } else if (((Unit) world.unitList.get(firstHit)).posX < posX) {
                                    centerX = 1;
                                } else {
                                    centerX = 0;
                                }

                                finishTurn();

                                return;
                            } else if (overlapsSpecialFirst()) {
                                if (world.battle.sprite.x < posX) {
                                    centerX = 1;
                                } else {
                                    centerX = 0;
                                }

                                finishTurn();

                                return;
                            } else if (secondHit != -1) {
                                if (flipped) {
                                    // Kinds 2 and 5 compare against the object's horizontal
                                    // centre, x + (width >> 1). The branch for kinds 0, 1, 3 and 4
                                    // compares against the left x only.
                                    if (world.armyB[secondHit].drawX
                                            + (world.armyB[secondHit].spriteWidth >> 1) < posX) {
                                        centerX = 1;
                                    } else {
                                        centerX = 0;
                                    }
                                } else if (world.armyA[secondHit].drawX
                                        + (world.armyA[secondHit].spriteWidth >> 1) < posX) {
                                    centerX = 1;
                                } else {
                                    centerX = 0;
                                }

                                finishTurn();
                                return;
                            } else {
                                int nearestObject = findNearestObject();
                                int nearestTarget = findNearestTarget2();
                                if (nearestObject != -1 && nearestTarget != -1) {
                                    int topEdge = 0;
                                    if (flipped) {
                                        int distObj;
                                        if (world.armyB[nearestObject].type == 3) {
                                            distObj =
                                                    Math.abs(posX - world.armyB[nearestObject].getPosX());
                                        }else{
                                            distObj = Math.abs(posX - (world.armyB[nearestObject].getPosX() + (world.armyB[nearestObject].getWidth() >> 1))) + Math.abs(posY - world.armyB[nearestObject].getPosY());

                                        }
                                        int dist;
                                        if ((dist = Math.abs(((Unit) world.unitListB.get(nearestTarget)).posX - posX) + Math.abs(((Unit) world.unitListB.get(nearestTarget)).posY - posY)) < distObj) {
                                            planMove(getLeftEdge(this), getTopY(this) - 1,
                                                    getWidthFor(this), getFrameHeight(),
                                                    getLeftX((Unit) world.unitListB.get(nearestTarget)),
                                                    getTopY((Unit) world.unitListB.get(nearestTarget)),
                                                    arena.pieceWidth, arena.pieceHeight);
                                        } else if (nearestObject == centerLimit) {
                                            planMove(getLeftEdge(this), getTopY(this) - 1,
                                                    getWidthFor(this), getFrameHeight(),
                                                    world.armyB[nearestObject].getPosX(),
                                                    world.armyB[nearestObject].getPosY(),
                                                    world.armyB[nearestObject].getWidth(),
                                                    world.armyB[nearestObject].getHeight());
                                        } else {
                                            planMove(getLeftEdge(this), getTopY(this) - 1,
                                                    getWidthFor(this), getFrameHeight(),
                                                    world.armyB[nearestObject].getPosX(),
                                                    world.armyB[nearestObject].getPosY(),
                                                    world.armyB[nearestObject].getWidth(),
                                                    world.armyB[nearestObject].getHeight());
                                        }
                                    }else{
                                        int distObj;
                                        if (world.armyA[nearestObject].type == 3){
                                            distObj =
                                                    Math.abs(posX - world.armyA[nearestObject].getPosX());
                                        } else{
                                            distObj = Math.abs(posX - (world.armyA[nearestObject].getPosX() + (world.armyA[nearestObject].getWidth() >> 1))) + Math.abs(posY - world.armyA[nearestObject].getPosY());

                                        }
                                        int dist;
                                        if ((dist = Math.abs(((Unit) world.unitList.get(nearestTarget)).posX - posX) + Math.abs(((Unit) world.unitList.get(nearestTarget)).posY - posY)) < distObj) {
                                            planMove(getLeftEdge(this), getTopY(this) - 1,
                                                    getWidthFor(this), getFrameHeight(),
                                                    getLeftX((Unit) world.unitList.get(nearestTarget)),
                                                    getTopY((Unit) world.unitList.get(nearestTarget)),
                                                    arena.pieceWidth, arena.pieceHeight);
                                        } else if (nearestObject == centerLimit) {
                                            planMove(getLeftEdge(this), getTopY(this) - 1,
                                                    getWidthFor(this), getFrameHeight(),
                                                    world.armyA[nearestObject].getPosX(),
                                                    world.armyA[nearestObject].getPosY(),
                                                    world.armyA[nearestObject].getWidth(),
                                                    world.armyA[nearestObject].getHeight());
                                        } else {
                                            planMove(getLeftEdge(this), getTopY(this) - 1,
                                                    getWidthFor(this), getFrameHeight(),
                                                    world.armyA[nearestObject].getPosX(),
                                                    world.armyA[nearestObject].getPosY(),
                                                    world.armyA[nearestObject].getWidth(),
                                                    world.armyA[nearestObject].getHeight());
                                        }
                                    }

                                    if (state == 1) {
                                        setAction(0);
                                    } else {
                                        return;
                                    }
                                } else if (nearestObject != -1) {
                                    if (flipped) {
                                        if (nearestObject == centerLimit) {
                                            planMove(getLeftEdge(this), getTopY(this) - 1,
                                                    getWidthFor(this), getFrameHeight(),
                                                    world.armyB[nearestObject].getPosX(),
                                                    world.armyB[nearestObject].getPosY(),
                                                    world.armyB[nearestObject].getWidth(),
                                                    world.armyB[nearestObject].getHeight());
                                        } else {
                                            planMove(getLeftEdge(this), getTopY(this) - 1,
                                                    getWidthFor(this), getFrameHeight(),
                                                    world.armyB[nearestObject].getPosX(),
                                                    world.armyB[nearestObject].getPosY(),
                                                    world.armyB[nearestObject].getWidth(),
                                                    world.armyB[nearestObject].getHeight());
                                        }
                                    } else if (nearestObject == centerLimit) {
                                        planMove(getLeftEdge(this), getTopY(this) - 1,
                                                getWidthFor(this), getFrameHeight(),
                                                world.armyA[nearestObject].getPosX(),
                                                world.armyA[nearestObject].getPosY(),
                                                world.armyA[nearestObject].getWidth(),
                                                world.armyA[nearestObject].getHeight());
                                    } else {
                                        planMove(getLeftEdge(this), getTopY(this) - 1,
                                                getWidthFor(this), getFrameHeight(),
                                                world.armyA[nearestObject].getPosX(),
                                                world.armyA[nearestObject].getPosY(),
                                                world.armyA[nearestObject].getWidth(),
                                                world.armyA[nearestObject].getHeight());
                                    }

                                    if (state == 1) {
                                        setAction(0);
                                    } else {
                                        return;
                                    }
                                } else if (nearestTarget != -1) {
                                    if (flipped) {
                                        planMove(getLeftEdge(this), getTopY(this) - 1,
                                                getWidthFor(this), getFrameHeight(),
                                                getLeftX((Unit) world.unitListB.get(nearestTarget)),
                                                getTopY((Unit) world.unitListB.get(nearestTarget)),
                                                arena.pieceWidth, arena.pieceHeight);
                                    } else {
                                        planMove(getLeftEdge(this), getTopY(this) - 1,
                                                getWidthFor(this), getFrameHeight(),
                                                getLeftX((Unit) world.unitList.get(nearestTarget)),
                                                getTopY((Unit) world.unitList.get(nearestTarget)),
                                                arena.pieceWidth, arena.pieceHeight);
                                    }

                                    if (state == 1) {
                                        setAction(0);
                                    } else {
                                        return;
                                    }
                                } else if (canReachItem()) {
                                    if (state == 1) {
                                        setAction(0);
                                    } else {
                                        checkSpecialHit();
                                    }
                                } else {
                                    // Reached only when nothing at all was found.
                                    wander();
                                }
                            }

                        return;
                    case 2:
                            idleAction();

                            return;
                    case 3:
                            if (isReady()) {
                                handleState();
                            }

                            return;
                    case 4:
                    case 5:
                            // Kinds 2 and 5 draw a sprite instead of running the melee attacks
                            // used by the other kinds.
                            if (activate()) {
                                drawSprite();
                            }

                            if (isIdle()) {
                                setAction(1);
                            }

                            return;
                    case 7:
                            updateCooldown();

                            return;
                    case 8:
                            updateHit();

                            return;
                    case 9:
                            updateFall();

                            return;
                    case 10:
                            if (hasRecovered()) {
                                setAction(0);
                            }

                            return;
                }
        }
    }

    /**
     * Fallback of update2() when nothing else was found: march on the opposing HQ, armyB[enemyIndex]
     * when flipped and armyA[mainIndex] otherwise, as handleMeleeAttack() does for strategy 4 and
     * the commander AI in refresh() does when it has no target. Touching the HQ turns the unit
     * towards it and ends the turn. Otherwise a move is planned, and state 1 goes back to action 0.
     */
    private void wander() {
        Combatant hq;
        if (flipped) {
            hq = world.armyB[world.enemyIndex];
        } else {
            hq = world.armyA[world.mainIndex];
        }
        if (GameUtil.intersects(getLeftEdge(this), getTopY(this) - 1, getWidthFor(this), getFrameHeight(),
                hq.getHitX(), hq.getHitY(), hq.getHitWidth(), hq.getHitHeight())) {
            if (flipped) {
                centerX = 0;
            } else {
                centerX = 1;
            }
            finishTurn();
            return;
        }
        planMove(getLeftEdge(this), getTopY(this) - 1, getWidthFor(this), getFrameHeight(),
                hq.getHitX(), hq.getHitY(), hq.getHitWidth(), hq.getHitHeight());
        if (state == 1) {
            setAction(0);
        }
    }

    private void handleMeleeAttack() {
        // break outer leaves both switches. The plain break in case 10 only leaves the inner
        // switch, but it then reaches the return below, so both end the call the same way.
        outer:
        switch (kind) {
            case 1:
            case 4:
                switch (state) {
                    case 0:
                    case 1: {
                        if (flipped) {
                            // Our box is tested one unit above getTopY, with getWidthFor and
                            // getFrameHeight. Every contact test and planMove call in this method
                            // uses this same box, so keep them matching.
                            if (GameUtil.intersects(getLeftEdge(this),
                                    getTopY(this) - 1,
                                    getWidthFor(this),
                                    getFrameHeight(),
                                    world.armyB[world.enemyIndex].getHitX(),
                                    world.armyB[world.enemyIndex].getHitY(),
                                    world.armyB[world.enemyIndex].getHitWidth(),
                                    world.armyB[world.enemyIndex].getHitHeight())) {
                                // centerX records which side was reached: 0 for armyB, 1 for
                                // armyA. drawSprite shifts the spawn x right by getBoundsX only
                                // when it is 1.
                                centerX = 0;
                                finishTurn();
                                return;
                            }
                            planMove(getLeftEdge(this),
                                    getTopY(this) - 1,
                                    getWidthFor(this),
                                    getFrameHeight(),
                                    world.armyB[world.enemyIndex].getHitX(),
                                    world.armyB[world.enemyIndex].getHitY(),
                                    world.armyB[world.enemyIndex].getHitWidth(),
                                    world.armyB[world.enemyIndex].getHitHeight());
                            // planMove's result is ignored here. A unit in state 1 drops to 0
                            // after one move step; one already in 0 stays there.
                            if (state == 1) {
                                setAction(0);
                                return;
                            }
                            break outer;
                        }
                        if (GameUtil.intersects(getLeftEdge(this),
                                getTopY(this) - 1,
                                getWidthFor(this),
                                getFrameHeight(),
                                world.armyA[world.mainIndex].getHitX(),
                                world.armyA[world.mainIndex].getHitY(),
                                world.armyA[world.mainIndex].getHitWidth(),
                                world.armyA[world.mainIndex].getHitHeight())) {
                            centerX = 1;
                            finishTurn();
                            return;
                        }
                        planMove(getLeftEdge(this),
                                getTopY(this) - 1,
                                getWidthFor(this),
                                getFrameHeight(),
                                world.armyA[world.mainIndex].getHitX(),
                                world.armyA[world.mainIndex].getHitY(),
                                world.armyA[world.mainIndex].getHitWidth(),
                                world.armyA[world.mainIndex].getHitHeight());
                        if (state == 1) {
                            setAction(0);
                            return;
                        }
                        break outer;
                    }
                    // States 2, 7, 8, 9 and 10 each hand the call to their own handler. These are
                    // exactly the states isActive reports as inactive.
                    case 2: idleAction(); return;
                    case 3:
                        if (isReady()) {
                            handleState();
                            return;
                        }
                        break outer;
                    case 4:
                    case 5:
                        // && short-circuits, so collisionAfterLoad, which applies damage, runs
                        // only when activate() is true. retarget happens only when that check
                        // landed no hit.
                        if (activate() && !collisionAfterLoad()) {
                            attackNearest();
                        }
                        // With the target active, contact gives onTargetReached and no contact
                        // sends the unit back to state 1 to chase. With the target inactive,
                        // nothing changes in this call.
                        if (isIdle()) {
                            if (flipped) {
                                if (world.armyB[world.enemyIndex].isActive()) {
                                    if (GameUtil.intersects(getLeftEdge(this),
                                            getTopY(this) - 1,
                                            getWidthFor(this),
                                            getFrameHeight(),
                                            world.armyB[world.enemyIndex].getHitX(),
                                            world.armyB[world.enemyIndex].getHitY(),
                                            world.armyB[world.enemyIndex].getHitWidth(),
                                            world.armyB[world.enemyIndex].getHitHeight())) {
                                        finishTurn();
                                        return;
                                    }
                                    setAction(1);
                                    return;
                                }
                            } else if (world.armyA[world.mainIndex].isActive()) {
                                if (GameUtil.intersects(getLeftEdge(this),
                                        getTopY(this) - 1,
                                        getWidthFor(this),
                                        getFrameHeight(),
                                        world.armyA[world.mainIndex].getHitX(),
                                        world.armyA[world.mainIndex].getHitY(),
                                        world.armyA[world.mainIndex].getHitWidth(),
                                        world.armyA[world.mainIndex].getHitHeight())) {
                                    finishTurn();
                                    return;
                                }
                                setAction(1);
                                return;
                            }
                        }
                        break outer;
                    case 6:
                        // State 6 waits until countdown reaches 0 and then resumes moving in state
                        // 1.
                        if (animState == 0) {
                            setAction(1);
                            return;
                        }
                        break outer;
                    case 7: updateCooldown(); return;
                    case 8: updateHit(); return;
                    case 9: updateFall(); return;
                    case 10:
                        if (hasRecovered()) {
                            setAction(0);
                            break;
                        }
                        break outer;
                    default:
                        break;
                }
                return;
            case 2:
            case 5:
                // Kinds 2 and 5 settle a pending animation before the state logic on every call.
                // On a hit the damage is applied and animation.setState(0) clears the pending
                // state, so the same animation cannot hit again on the next call.
                if (animation.state != 0) {
                    if (flipped) {
                        if (collidesY(world.armyB[world.enemyIndex])) {
                            world.armyB[world.enemyIndex].applyDamage(getRange(world.armyB[world.enemyIndex]), mode);
                            animation.setState(0);
                        } else {
                            attackMelee();
                        }
                    } else if (collidesY(world.armyA[world.mainIndex])) {
                        world.armyA[world.mainIndex].applyDamage(getRange(world.armyA[world.mainIndex]), mode);
                        animation.setState(0);
                    } else {
                        attackMelee();
                    }
                }
                switch (state) {
                    case 0:
                    case 1: {
                        if (flipped) {
                            if (GameUtil.intersects(getLeftEdge(this),
                                    getTopY(this) - 1,
                                    getWidthFor(this),
                                    getFrameHeight(),
                                    world.armyB[world.enemyIndex].getHitX(),
                                    world.armyB[world.enemyIndex].getHitY(),
                                    world.armyB[world.enemyIndex].getHitWidth(),
                                    world.armyB[world.enemyIndex].getHitHeight())) {
                                centerX = 0;
                                finishTurn();
                                return;
                            }
                            planMove(getLeftEdge(this),
                                    getTopY(this) - 1,
                                    getWidthFor(this),
                                    getFrameHeight(),
                                    world.armyB[world.enemyIndex].getHitX(),
                                    world.armyB[world.enemyIndex].getHitY(),
                                    world.armyB[world.enemyIndex].getHitWidth(),
                                    world.armyB[world.enemyIndex].getHitHeight());
                            if (state == 1) {
                                setAction(0);
                                return;
                            }
                            break;
                        }
                        if (GameUtil.intersects(getLeftEdge(this),
                                getTopY(this) - 1,
                                getWidthFor(this),
                                getFrameHeight(),
                                world.armyA[world.mainIndex].getHitX(),
                                world.armyA[world.mainIndex].getHitY(),
                                world.armyA[world.mainIndex].getHitWidth(),
                                world.armyA[world.mainIndex].getHitHeight())) {
                            centerX = 1;
                            finishTurn();
                            return;
                        }
                        planMove(getLeftEdge(this),
                                getTopY(this) - 1,
                                getWidthFor(this),
                                getFrameHeight(),
                                world.armyA[world.mainIndex].getHitX(),
                                world.armyA[world.mainIndex].getHitY(),
                                world.armyA[world.mainIndex].getHitWidth(),
                                world.armyA[world.mainIndex].getHitHeight());
                        if (state == 1) {
                            setAction(0);
                            return;
                        }
                        break;
                    }
                    case 2: idleAction(); return;
                    case 3:
                        if (isReady()) {
                            handleState();
                            return;
                        }
                        break;
                    case 4:
                    case 5:
                        // Kinds 2 and 5 only spawn a sprite here. Unlike kinds 1 and 4, no damage
                        // is applied in this step.
                        if (activate()) {
                            drawSprite();
                        }
                        if (isIdle()) {
                            if (flipped) {
                                if (world.armyB[world.enemyIndex].isActive()) {
                                    if (GameUtil.intersects(getLeftEdge(this),
                                            getTopY(this) - 1,
                                            getWidthFor(this),
                                            getFrameHeight(),
                                            world.armyB[world.enemyIndex].getHitX(),
                                            world.armyB[world.enemyIndex].getHitY(),
                                            world.armyB[world.enemyIndex].getHitWidth(),
                                            world.armyB[world.enemyIndex].getHitHeight())) {
                                        finishTurn();
                                        return;
                                    }
                                    setAction(1);
                                    return;
                                }
                            } else if (world.armyA[world.mainIndex].isActive()) {
                                if (GameUtil.intersects(getLeftEdge(this),
                                        getTopY(this) - 1,
                                        getWidthFor(this),
                                        getFrameHeight(),
                                        world.armyA[world.mainIndex].getHitX(),
                                        world.armyA[world.mainIndex].getHitY(),
                                        world.armyA[world.mainIndex].getHitWidth(),
                                        world.armyA[world.mainIndex].getHitHeight())) {
                                    finishTurn();
                                    return;
                                }
                                setAction(1);
                                return;
                            }
                        }
                        break;
                    case 7: updateCooldown(); return;
                    case 8: updateHit(); return;
                    case 9: updateFall(); return;
                    case 10:
                        if (hasRecovered()) {
                            setAction(0);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks only the one opposing unit picked by flipped, and only when it is active and
     * animationAfterRemove holds. Damage is already applied when this returns true.
     */
    private boolean collisionAfterLoad() {
        boolean hit = false;
        if (flipped) {
            if (world.armyB[world.enemyIndex].isActive() && collides(world.armyB[world.enemyIndex])) {
                hit = true;
                world.armyB[world.enemyIndex].applyDamage(getRange(world.armyB[world.enemyIndex]), mode);
            }
        } else {
            if (world.armyA[world.mainIndex].isActive() && collides(world.armyA[world.mainIndex])) {
                hit = true;
                world.armyA[world.mainIndex].applyDamage(getRange(world.armyA[world.mainIndex]), mode);
            }
        }
        return hit;
    }

    /**
     * Side 1 spawns at getLimitX + getBoundsX; side 0 spawns at getLimitX alone.
     */
    private void drawSprite() {
        if (centerX == 1)
            animation.spawn(getLimitX(this) + getBoundsX(this), getLimitY(this), posY, centerX, kind);
        else
            animation.spawn(getLimitX(this), getLimitY(this), posY, centerX, kind);
    }

    /**
     * barWidth is reset to -1 on every call. Returns true only when arena.move reports true for
     * kinds 2 and 5, or for other kinds when mode is not 0.
     */
    private boolean planMove(int x1, int y1, int w1, int h1,
                     int x2, int y2, int w2, int h2) {
        barWidth = -1;
        if (mode != 0) {
            // Units overlapping the arena piece block the path; the rest are ignored
            int id = 0;
            for (int i = 0; i < world.unitList.size(); i++) {
                // A unit gets 0, and so stays on the board as an obstacle, only when all of these
                // hold: it is not entry 0 of its list, arena.blockedCount is below 1, it is
                // active, and its piece does not overlap the arena piece. Every other case gets 1.
                // Once blockedCount reaches 1, every slot is 1 and the table holds no obstacles.
                if (i != 0 && arena.blockedCount < 1 && ((Unit) world.unitList.get(i)).isActive())
                    if (!GameUtil.intersects(arena.x, arena.y, arena.pieceWidth, arena.pieceHeight,
                            getLeftX((Unit) world.unitList.get(i)), getTopY((Unit) world.unitList.get(i)),
                            arena.pieceWidth, arena.pieceHeight))
                        blockedFlags[id] = 0;
                    else blockedFlags[id] = 1;
                else blockedFlags[id] = 1;
                id++;
            }
            for (int i = 0; i < world.unitListB.size(); i++) {
                if (i != 0 && arena.blockedCount < 1 && ((Unit) world.unitListB.get(i)).isActive())
                    if (!GameUtil.intersects(arena.x, arena.y, arena.pieceWidth, arena.pieceHeight,
                            getLeftX((Unit) world.unitListB.get(i)), getTopY((Unit) world.unitListB.get(i)),
                            arena.pieceWidth, arena.pieceHeight))
                        blockedFlags[id] = 0;
                    else blockedFlags[id] = 1;
                else blockedFlags[id] = 1;
                id++;
            }
            // -1111 keeps ignored units off the board
            id = 0;
            for (int i = 0; i < world.unitList.size(); i++) {
                if (blockedFlags[id] == 0) {
                    units[id][0] = getLeftX((Unit) world.unitList.get(i));
                    units[id][1] = getTopY((Unit) world.unitList.get(i));
                } else {
                    units[id][0] = -1111;
                    units[id][1] = -1111;
                }
                // Width and height are written for every row, off-board ones included, so each row
                // always holds a full box.
                units[id][2] = arena.pieceWidth;
                units[id][3] = arena.pieceHeight;
                id++;
            }
            for (int i = 0; i < world.unitListB.size(); i++) {
                if (blockedFlags[id] == 0) {
                    units[id][0] = getLeftX((Unit) world.unitListB.get(i));
                    units[id][1] = getTopY((Unit) world.unitListB.get(i));
                } else {
                    units[id][0] = -1111;
                    units[id][1] = -1111;
                }
                units[id][2] = arena.pieceWidth;
                units[id][3] = arena.pieceHeight;
                id++;
            }
        }
        // units is static and shared by every Unit. When mode is 0 it is not refilled here, so
        // kinds 2 and 5 pass the table as last filled by any unit. For other kinds, mode 0 moves
        // against otherUnit and drops the result, so attacked stays false.
        boolean attacked = false;
        // Kinds 2 and 5 move with the box the caller passed. Other kinds always move their own
        // piece at getLeftX/getTopY with the arena piece size, and take only the target box from
        // the arguments.
        if (kind == 2 || kind == 5) {
            if (arena.move(units, x1, y1, w1, h1, x2, y2, w2, h2)) attacked = true;
        } else {
            if (mode == 0) arena.move(boxBuffer, getLeftX(this), getTopY(this),
                    arena.pieceWidth, arena.pieceHeight, x2, y2, w2, h2);
            else if (arena.move(units, getLeftX(this), getTopY(this),
                    arena.pieceWidth, arena.pieceHeight, x2, y2, w2, h2)) attacked = true;
        }
        // Runs after every call, whether or not move reported true, so the position fields follow
        // the arena's result.
        syncFromBox();
        return attacked;
    }

    private void approach(Unit other) {
        planMove(getLeftEdge(this),
                getTopY(this) - 1,
                getWidthFor(this),
                getFrameHeight(),
                getLeftX(other),
                getTopY(other),
                arena.pieceWidth,
                arena.pieceHeight);
    }

    /**
     * Heads for entry 0 of the opposing list (unitList when flipped, unitListB otherwise), so that
     * list needs at least one entry.
     */
    private void checkFirstTarget() {
        if (flipped) {
            planMove(getLeftX(this),
                    getTopY(this),
                    arena.pieceWidth,
                    arena.pieceHeight,
                    getLeftX((Unit) world.unitList.get(0)),
                    getTopY((Unit) world.unitList.get(0)),
                    arena.pieceWidth,
                    arena.pieceHeight);
            return;
        }
        planMove(getLeftX(this),
                getTopY(this),
                arena.pieceWidth,
                arena.pieceHeight,
                getLeftX((Unit) world.unitListB.get(0)),
                getTopY((Unit) world.unitListB.get(0)),
                arena.pieceWidth,
                arena.pieceHeight);
    }

    /**
     * The battle box is passed as getDrawY, getSpriteWidth, getSpriteHeight, getFrameX in x, y,
     * width, height order. touchesSelf, touchedByBattle and touchesOpponent read it the same way.
     * Nothing moves unless getFrameY() is true.
     */
    private void checkSpecialHit() {
        if (world.battle == null) return;
        if (world.battle.isActiveState()) {
            planMove(getLeftEdge(this),
                    getTopY(this) - 1,
                    getWidthFor(this),
                    getFrameHeight(),
                    world.battle.getAimX(),
                    world.battle.getFrameWidth(),
                    world.battle.getFrameHeight(),
                    world.battle.getFrameDepth());
        }
    }

    /**
     * Here flipped targets armyA[mainIndex] and not flipped targets armyB[enemyIndex], the reverse
     * of the pairing in handleMeleeAttack.
     */
    private void checkOpponentHit() {
        if (flipped) {
            planMove(getLeftX(this),
                    getTopY(this),
                    arena.pieceWidth,
                    arena.pieceHeight,
                    world.armyA[world.mainIndex].getDrawX(),
                    world.armyA[world.mainIndex].getDrawY(),
                    world.armyA[world.mainIndex].getSpriteWidth(),
                    world.armyA[world.mainIndex].getSpriteHeight());
        } else {
            planMove(getLeftX(this),
                    getTopY(this),
                    arena.pieceWidth,
                    arena.pieceHeight,
                    world.armyB[world.enemyIndex].getDrawX(),
                    world.armyB[world.enemyIndex].getDrawY(),
                    world.armyB[world.enemyIndex].getSpriteWidth(),
                    world.armyB[world.enemyIndex].getSpriteHeight());
        }
    }

    // Index of the closest reachable unit by grid distance, or -1 if none
    private int touchesOpponent() {
        // Distance is Manhattan on posX and posY: from (3, 4) to (5, 1) it is 2 + 3 = 5. The first
        // pass finds the smallest distance; the second returns the lowest index at that distance,
        // so ties go to the earlier entry. Flipped scans unitListB, otherwise unitList.
        int cost = -1;
        if (flipped) {
            for (int i = 0; i < world.unitListB.size(); i++)
                if (animationRange((Unit) world.unitListB.get(i))) {
                    int dis = Math.abs(posX - ((Unit) world.unitListB.get(i)).posX) +
                            Math.abs(posY - ((Unit) world.unitListB.get(i)).posY);
                    if (cost == -1) cost = dis;
                    else if (cost > dis) cost = dis;
                }
            if (cost != -1) {
                for (int i = 0; i < world.unitListB.size(); i++) {
                    if (animationRange((Unit) world.unitListB.get(i)) && cost == Math.abs(posX - ((Unit) world.unitListB.get(i)).posX) +
                            Math.abs(posY - ((Unit) world.unitListB.get(i)).posY))
                        return i;
                }
            }
        } else {
            for (int i = 0; i < world.unitList.size(); i++)
                if (animationRange((Unit) world.unitList.get(i))) {
                    int dis = Math.abs(posX - ((Unit) world.unitList.get(i)).posX) +
                            Math.abs(posY - ((Unit) world.unitList.get(i)).posY);
                    if (cost == -1) cost = dis;
                    else if (cost > dis) cost = dis;
                }
            if (cost != -1) {
                for (int i = 0; i < world.unitList.size(); i++) {
                    if (animationRange((Unit) world.unitList.get(i)) && cost == Math.abs(posX - ((Unit) world.unitList.get(i)).posX) +
                            Math.abs(posY - ((Unit) world.unitList.get(i)).posY))
                        return i;
                }
            }
        }
        return cost;
    }

    /**
     * The inactive states are the ones whose handleMeleeAttack branch hands off to a dedicated
     * handler. A new state of that kind needs adding in both places.
     */
    final boolean isActive() {
        switch (state) {
            case 2:
            case 7:
            case 8:
            case 9:
            case 10:
                return false;
            default:
                return true;
        }
    }

    /**
     * True when flipped differs from world.attacker; false while there is no battle.
     */
    private boolean myGuyTurn() {
        if (world.battle == null) return false;
        if (flipped && !world.attacker) return true;
        if (!flipped && world.attacker) return true;
        return false;
    }

    private boolean overlapsSpecialFirst() {
        if (world.battle == null) return false;
        boolean collided = false;
        // The battle box is the first rectangle and our own raised box the second.
        if (myGuyTurn() && world.battle.isActiveState()) {
            if (GameUtil.intersects(world.battle.getAimX(),
                    world.battle.getFrameWidth(),
                    world.battle.getFrameHeight(),
                    world.battle.getFrameDepth(),
                    getLeftEdge(this),
                    getTopY(this) - 1,
                    getWidthFor(this),
                    getFrameHeight())) {
                collided = true;
            }
        }
        return collided;
    }

    /**
     * Same test as touchesSelf.
     */
    private boolean overlapsSpecialSecond() {
        if (world.battle == null) return false;
        boolean collided = false;
        if (myGuyTurn() && world.battle.isActiveState()) {
            if (GameUtil.intersects(world.battle.getAimX(),
                    world.battle.getFrameWidth(),
                    world.battle.getFrameHeight(),
                    world.battle.getFrameDepth(),
                    getLeftEdge(this),
                    getTopY(this) - 1,
                    getWidthFor(this),
                    getFrameHeight())) {
                collided = true;
            }
        }
        return collided;
    }

    /**
     * Tests the opponent's square at boxX, boxY with side boxSize, not its hit box. When flipped
     * it looks at armyA[mainIndex].
     */
    private boolean isSuitableState() {
        if (world.battle == null) return false;
        if (flipped) {
            if (myGuyTurn() && world.battle.isActiveState()
                    && GameUtil.intersects(world.armyA[world.mainIndex].boxX,
                            world.armyA[world.mainIndex].boxY,
                            world.armyA[world.mainIndex].boxSize,
                            world.armyA[world.mainIndex].boxSize,
                            world.battle.getAimX(),
                            world.battle.getFrameWidth(),
                            world.battle.getFrameHeight(),
                            world.battle.getFrameDepth()))
                return true;
        } else if (myGuyTurn() && world.battle.isActiveState()
                && GameUtil.intersects(world.armyB[world.enemyIndex].boxX,
                        world.armyB[world.enemyIndex].boxY,
                        world.armyB[world.enemyIndex].boxSize,
                        world.armyB[world.enemyIndex].boxSize,
                        world.battle.getAimX(),
                        world.battle.getFrameWidth(),
                        world.battle.getFrameHeight(),
                        world.battle.getFrameDepth())) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only on the call that first succeeds; later calls return false. If getRectX(1)
     * throws, the exception is dropped, the flag stays false and the next call tries again.
     * syncSprite runs on every attempt that gets past the flag check.
     */
    private boolean activate() {
        if (activated) return false;
        // This local shadows the field. The field is set only after getRectX(1) returns without
        // throwing.
        boolean activated = false;
        syncSprite();
        try {
            // Probe: getRectX(1) throws unless the current frame has its second (weapon) rect.
            GameCanvas.sprites[animId].getRectX(1);
            this.activated = activated = true;
        } catch (Exception e) {
        }
        return activated;
    }

    // index of the nearest active opposing unit whose position lies in this unit's hit box
    private int findNearestTarget2() {
        int likely = -1;
        if (flipped) {
            for (int i = 0; i < world.unitListB.size(); i++) {
                if (!((Unit) world.unitListB.get(i)).isActive()) continue;
                // The hit box is square, because getHitWidth() is passed as both width and height.
                // The candidate is tested as a 1 by 1 point at its position.
                if (GameUtil.intersects(getHitLeft(),
                        getHitTop(),
                        getHitWidth(),
                        getHitWidth(),
                        ((Unit) world.unitListB.get(i)).posX,
                        ((Unit) world.unitListB.get(i)).posY,
                        1,
                        1)) {
                    if (likely == -1) {
                        // Distance is Manhattan, not straight-line. A unit at (10, 20) and a
                        // target at (13, 16) give |10-13| + |20-16| = 3 + 4 = 7. -1 only means
                        // nothing has been found yet, so a target at distance 0 is still taken.
                        likely = Math.abs(posX - ((Unit) world.unitListB.get(i)).posX) + Math.abs(posY - ((Unit) world.unitListB.get(i)).posY);
                        continue;
                    }
                    int current = Math.abs(posX - ((Unit) world.unitListB.get(i)).posX) + Math.abs(posY - ((Unit) world.unitListB.get(i)).posY);
                    if (likely > current) {
                        likely = current;
                    }
                }
            }
            if (likely != -1) {
                // The second pass returns the first index whose distance equals the minimum, so on
                // a tie the lowest index wins. Both passes must apply the same filters, or the
                // minimum is never matched and -1 comes back.
                for (int i = 0; i < world.unitListB.size(); i++) {
                    if (!((Unit) world.unitListB.get(i)).isActive()) continue;
                    if (GameUtil.intersects(getHitLeft(),
                            getHitTop(),
                            getHitWidth(),
                            getHitWidth(),
                            ((Unit) world.unitListB.get(i)).posX,
                            ((Unit) world.unitListB.get(i)).posY,
                            1,
                            1)) {
                        if (likely == Math.abs(posX - ((Unit) world.unitListB.get(i)).posX) +
                                Math.abs(posY - ((Unit) world.unitListB.get(i)).posY)) {
                            return i;
                        }
                    }
                }
            } else {
                return -1;
            }
        } else {
            for (int i = 0; i < world.unitList.size(); i++) {
                if (!((Unit) world.unitList.get(i)).isActive()) continue;
                if (GameUtil.intersects(getHitLeft(),
                        getHitTop(),
                        getHitWidth(),
                        getHitWidth(),
                        ((Unit) world.unitList.get(i)).posX,
                        ((Unit) world.unitList.get(i)).posY,
                        1,
                        1)) {
                    if (likely == -1) {
                        likely = Math.abs(posX - ((Unit) world.unitList.get(i)).posX) + Math.abs(posY - ((Unit) world.unitList.get(i)).posY);
                        continue;
                    }
                    int current = Math.abs(posX - ((Unit) world.unitList.get(i)).posX) + Math.abs(posY - ((Unit) world.unitList.get(i)).posY);
                    if (likely > current) {
                        likely = current;
                    }
                }
            }
            if (likely != -1) {
                for (int i = 0; i < world.unitList.size(); i++) {
                    if (!((Unit) world.unitList.get(i)).isActive()) continue;
                    if (GameUtil.intersects(getHitLeft(),
                            getHitTop(),
                            getHitWidth(),
                            getHitWidth(),
                            ((Unit) world.unitList.get(i)).posX,
                            ((Unit) world.unitList.get(i)).posY,
                            1,
                            1)) {
                        if (likely == Math.abs(posX - ((Unit) world.unitList.get(i)).posX) +
                                Math.abs(posY - ((Unit) world.unitList.get(i)).posY)) {
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }

    private boolean canReachItem() {
        // With no battle set, returns false before any other check. Otherwise it also requires
        // isOnTurn and an active battle state, as well as the overlap.
        if (world.battle == null) return false;
        if (myGuyTurn() && world.battle.isActiveState() && GameUtil.intersects(
                world.battle.getScreenX(),
                world.battle.sprite.getBoundsY(),
                world.battle.sprite.getBoundsWidth(),
                world.battle.sprite.getBoundsHeight(),
                getHitLeft(),
                getHitTop(),
                getHitWidth(),
                getHitWidth()
        ))
            return true;
        else
            return false;
    }

    /**
     * Makes two passes over the opposing army. The first finds the smallest distance among active,
     * overlapping objects; the second returns the first index at that distance. Returns -1 if none
     * is found.
     */
    private int findNearestObject() {
        int likely = -1;
        if (flipped) {
            for (int i = 0; i < world.armyB.length; i++) {
                if (!world.armyB[i].isActive()) continue;
                // The if below has no braces. Its body is the likely == -1 check together with its
                // else, so only objects that intersect can update likely.
                if (GameUtil.intersects(
                        getHitLeft(),
                        getHitTop(),
                        getHitWidth(),
                        getHitWidth(),
                        world.armyB[i].getHitX(),
                        world.armyB[i].getHitY(),
                        world.armyB[i].getHitWidth(),
                        world.armyB[i].getHitHeight()))
                    if (likely == -1) {
                        if (world.armyB[i].type == 3) {
                            // Type 3 in armyB, like type 1 in armyA, is measured only by
                            // horizontal distance to the left edge of its hit box; posY is
                            // ignored.
                            likely = Math.abs(posX - world.armyB[i].getHitX());
                        } else
                            likely = Math.abs(posX - (world.armyB[i].getHitX() + (world.armyB[i].getHitWidth() >> 1))) + Math.abs(posY - world.armyB[i].getHitY());
                    } else {
                        int current;
                        if (world.armyB[i].type == 3) {
                            current = Math.abs(posX - world.armyB[i].getHitX());
                        } else
                            current = Math.abs(posX - (world.armyB[i].getHitX() + (world.armyB[i].getHitWidth() >> 1))) +
                                    Math.abs(posY - world.armyB[i].getHitY());
                        if (likely > current) {
                            likely = current;
                        }
                    }
            }
            if (likely != -1) {
                for (int i = 0; i < world.armyB.length; i++) {
                    if (!world.armyB[i].isActive())
                        continue;
                    if (GameUtil.intersects(getHitLeft(),
                            getHitTop(),
                            getHitWidth(),
                            getHitWidth(),
                            world.armyB[i].getHitX(),
                            world.armyB[i].getHitY(),
                            world.armyB[i].getHitWidth(),
                            world.armyB[i].getHitHeight())) {
                        int current;
                        if (world.armyB[i].type == 3) {
                            current = Math.abs(posX - world.armyB[i].getHitX());
                        } else
                            current = Math.abs(posX - (world.armyB[i].getHitX() + (world.armyB[i].getHitWidth() >> 1))) +
                                    Math.abs(posY - world.armyB[i].getHitY());
                        if (likely == current) {
                            return i;
                        }
                    }
                }
            } else {
                return -1;
            }
        } else {
            for (int i = 0; i < world.armyA.length; i++) {
                if (!world.armyA[i].isActive()) continue;
                if (GameUtil.intersects(
                        getHitLeft(),
                        getHitTop(),
                        getHitWidth(),
                        getHitWidth(),
                        world.armyA[i].getHitX(),
                        world.armyA[i].getHitY(),
                        world.armyA[i].getHitWidth(),
                        world.armyA[i].getHitHeight())) {
                    if (likely == -1) {
                        if (world.armyA[i].type == 1) {
                            likely = Math.abs(posX - world.armyA[i].getHitX());
                        } else
                            likely = Math.abs(posX - (world.armyA[i].getHitX() + (world.armyA[i].getHitWidth() >> 1))) + Math.abs(posY - world.armyA[i].getHitY());
                    } else {
                        int current;
                        if (world.armyA[i].type == 1) {
                            current = Math.abs(posX - world.armyA[i].getHitX());
                        } else
                            current = Math.abs(posX - (world.armyA[i].getHitX() + (world.armyA[i].getHitWidth() >> 1))) +
                                    Math.abs(posY - world.armyA[i].getHitY());
                        if (likely > current) {
                            likely = current;
                        }
                    }
                }
            }
            if (likely != -1) {
                for (int i = 0; i < world.armyA.length; i++) {
                    if (!world.armyA[i].isActive()) continue;
                    if (GameUtil.intersects(
                            getHitLeft(),
                            getHitTop(),
                            getHitWidth(),
                            getHitWidth(),
                            world.armyA[i].getHitX(),
                            world.armyA[i].getHitY(),
                            world.armyA[i].getHitWidth(),
                            world.armyA[i].getHitHeight())) {
                        int current;
                        if (world.armyA[i].type == 1) {
                            current = Math.abs(posX - world.armyA[i].getHitX());
                        } else
                            current = Math.abs(posX - (world.armyA[i].getHitX() + (world.armyA[i].getHitWidth() >> 1))) +
                                    Math.abs(posY - world.armyA[i].getHitY());
                        if (likely == current) {
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Checks whether the other unit's position lies inside the hit box of element 0 of unitList
     * when flipped, and of unitListB otherwise. That list must hold at least one unit, since
     * get(0) throws on an empty list.
     */
    private boolean overlaps(Unit another) {
        boolean flag = false;
        if (flipped) {
            if (GameUtil.intersects(another.posX,
                    another.posY,
                    1,
                    1,
                    ((Unit) world.unitList.get(0)).getHitLeft(),
                    ((Unit) world.unitList.get(0)).getHitTop(),
                    ((Unit) world.unitList.get(0)).getHitWidth(),
                    ((Unit) world.unitList.get(0)).getHitWidth())) {
                flag = true;
            }
        } else {
            if (GameUtil.intersects(another.posX,
                    another.posY,
                    1,
                    1,
                    ((Unit) world.unitListB.get(0)).getHitLeft(),
                    ((Unit) world.unitListB.get(0)).getHitTop(),
                    ((Unit) world.unitListB.get(0)).getHitWidth(),
                    ((Unit) world.unitListB.get(0)).getHitWidth())) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Matches on barWidth equal to the argument, with no position test. Returns the nearest match
     * by Manhattan distance, the lowest index on ties, or -1.
     */
    private int findNearestByKind(int type) {
        int likely = -1;
        if (flipped) {
            for (int i = 0; i < world.unitListB.size(); i++) {
                if (!((Unit) world.unitListB.get(i)).isActive()) continue;
                if (((Unit) world.unitListB.get(i)).barWidth == type) {
                    int current = Math.abs(posX - ((Unit) world.unitListB.get(i)).posX) + Math.abs(posY - ((Unit) world.unitListB.get(i)).posY);
                    if (likely == -1) {
                        likely = current;
                    } else {
                        if (likely > current) {
                            likely = current;
                        }
                    }
                }
            }
            if (likely != -1) {
                for (int i = 0; i < world.unitListB.size(); i++) {
                    if (!((Unit) world.unitListB.get(i)).isActive()) continue;
                    if (((Unit) world.unitListB.get(i)).barWidth == type) {
                        if (likely == Math.abs(posX - ((Unit) world.unitListB.get(i)).posX) +
                                Math.abs(posY - ((Unit) world.unitListB.get(i)).posY)) {
                            return i;
                        }
                    }
                }
            } else {
                return -1;
            }
        } else {
            for (int i = 0; i < world.unitList.size(); i++) {
                if (!((Unit) world.unitList.get(i)).isActive()) continue;
                if (((Unit) world.unitList.get(i)).barWidth == type) {
                    int current = Math.abs(posX - ((Unit) world.unitList.get(i)).posX) + Math.abs(posY - ((Unit) world.unitList.get(i)).posY);
                    if (likely == -1) {
                        likely = current;
                    } else {
                        if (likely > current) {
                            likely = current;
                        }
                    }
                }
            }
            if (likely != -1) {
                for (int i = 0; i < world.unitList.size(); i++) {
                    if (!((Unit) world.unitList.get(i)).isActive()) continue;
                    if (((Unit) world.unitList.get(i)).barWidth == type) {
                        if (likely == Math.abs(posX - ((Unit) world.unitList.get(i)).posX) +
                                Math.abs(posY - ((Unit) world.unitList.get(i)).posY)) {
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Same as findNearestByKind, but the filter is overlaps(), which tests each candidate against
     * the first unit of the other list rather than against this unit.
     */
    private int findNearestInRange() {
        int likely = -1;
        if (flipped) {
            for (int i = 0; i < world.unitListB.size(); i++) {
                if (!((Unit) world.unitListB.get(i)).isActive()) continue;
                if (overlaps(((Unit) world.unitListB.get(i)))) {
                    int current = Math.abs(posX - ((Unit) world.unitListB.get(i)).posX) + Math.abs(posY - ((Unit) world.unitListB.get(i)).posY);
                    if (likely == -1) {
                        likely = current;
                    } else {
                        if (likely > current) {
                            likely = current;
                        }
                    }
                }
            }
            if (likely != -1) {
                for (int i = 0; i < world.unitListB.size(); i++) {
                    if (!((Unit) world.unitListB.get(i)).isActive()) continue;
                    if (overlaps(((Unit) world.unitListB.get(i)))) {
                        if (likely == Math.abs(posX - ((Unit) world.unitListB.get(i)).posX) +
                                Math.abs(posY - ((Unit) world.unitListB.get(i)).posY)) {
                            return i;
                        }
                    }
                }
            } else {
                return -1;
            }
        } else {
            for (int i = 0; i < world.unitList.size(); i++) {
                if (!((Unit) world.unitList.get(i)).isActive()) continue;
                if (overlaps(((Unit) world.unitList.get(i)))) {
                    int current = Math.abs(posX - ((Unit) world.unitList.get(i)).posX) + Math.abs(posY - ((Unit) world.unitList.get(i)).posY);
                    if (likely == -1) {
                        likely = current;
                    } else {
                        if (likely > current) {
                            likely = current;
                        }
                    }
                }
            }
            if (likely != -1)
                for (int i = 0; i < world.unitList.size(); i++) {
                    if (!((Unit) world.unitList.get(i)).isActive()) continue;
                    if (overlaps(((Unit) world.unitList.get(i)))) {
                        if (likely == Math.abs(posX - ((Unit) world.unitList.get(i)).posX) +
                                Math.abs(posY - ((Unit) world.unitList.get(i)).posY)) {
                            return i;
                        }
                    }
                }
        }
        return -1;
    }

    private boolean checkMaxRangeObject() {
        if (flipped) {
            // Uses exact equality, so this is true only when the left x sits exactly on the right
            // edge of armyA's main piece (drawX plus sprite width). A position one unit off gives
            // false.
            if (getLeftX(this) == world.armyA[world.mainIndex].getDrawX() +
                    world.armyA[world.mainIndex].getSpriteWidth()) {
                return true;
            } else
                return false;
        } else {
            // Here the edge is one piece width to the left of armyB's enemy piece, so this unit's
            // left x must equal the enemy's drawX minus pieceWidth.
            if (getLeftX(this) == world.armyB[world.enemyIndex].getDrawX() -
                    arena.pieceWidth) {
                return true;
            } else
                return false;
        }
    }

    private boolean checkAttackRange() {
        boolean ret = false;
        if (flipped) {
            // Point test of this unit's position against a square box of side boxSize.
            if (GameUtil.intersects(this.posX,
                    this.posY,
                    1,
                    1,
                    world.armyA[world.mainIndex].boxX,
                    world.armyA[world.mainIndex].boxY,
                    world.armyA[world.mainIndex].boxSize,
                    world.armyA[world.mainIndex].boxSize))
                ret = true;
        } else {
            if (GameUtil.intersects(this.posX,
                    this.posY,
                    1,
                    1,
                    world.armyB[world.enemyIndex].boxX,
                    world.armyB[world.enemyIndex].boxY,
                    world.armyB[world.enemyIndex].boxSize,
                    world.armyB[world.enemyIndex].boxSize))
                ret = true;
        }
        return ret;
    }

    private boolean animationRange(Unit another) {
        if (flipped) {
            if (another.isActive()) {
                // Uses the other unit's own arena piece size. canReach instead sizes the other
                // unit with this unit's arena.
                if (GameUtil.intersects(
                        another.getLeftX(another),
                        another.getTopY(another),
                        another.arena.pieceWidth,
                        another.arena.pieceHeight,
                        world.armyA[world.mainIndex].boxX,
                        world.armyA[world.mainIndex].boxY,
                        world.armyA[world.mainIndex].boxSize,
                        world.armyA[world.mainIndex].boxSize)) {
                    return true;
                }
            }
        } else {
            if (another.isActive()) {
                if (GameUtil.intersects(
                        another.getLeftX(another),
                        another.getTopY(another),
                        another.arena.pieceWidth,
                        another.arena.pieceHeight,
                        world.armyB[world.enemyIndex].boxX,
                        world.armyB[world.enemyIndex].boxY,
                        world.armyB[world.enemyIndex].boxSize,
                        world.armyB[world.enemyIndex].boxSize)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean inStrikeRange(Unit another) {
        if (another.isActive()) {
            // The -1 appears on both sides and cancels, so this holds when the two top edges
            // differ by strictly less than getFrameHeight(). With frame height 16 and the other
            // top at 40, this top must lie between 25 and 55.
            if (getTopY(this) - 1 < getTopY(another) - 1 + getFrameHeight() &&
                    getTopY(this) - 1 > getTopY(another) - 1 - getFrameHeight()) {
                if (GameUtil.intersects(
                        getLimitX(this),
                        getLimitY(this),
                        getBoundsX(this),
                        getBoundsY(this),
                        getAnchorX(another),
                        getAnchorY(another),
                        getSpanX(another),
                        getSpanY(another))) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean canReach(Unit another) {
        if (another.isActive()) {
            // The other unit's box takes this unit's arena piece width and height.
            if (GameUtil.intersects(
                    getLeftEdge(this),
                    getTopY(this) - 1,
                    getWidthFor(this),
                    getFrameHeight(),
                    getLeftX(another),
                    getTopY(another),
                    arena.pieceWidth,
                    arena.pieceHeight)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first reachable unit in list order, not the nearest. Returns -1 if none is
     * reachable, including when the list is empty.
     */
    private int findTargetUnit() {
        int i;
        int count;
        if (flipped) {
            count = world.unitListB.size();
            for (i = 0; i < count; i++) {
                if (canReach(((Unit) world.unitListB.get(i))))
                    return i;
            }
        } else {
            count = world.unitList.size();
            for (i = 0; i < count; i++) {
                if (canReach(((Unit) world.unitList.get(i))))
                    return i;
            }
        }
        return -1;
    }

    private boolean collides(Combatant target) {
        if (target.isActive()) {
            boolean flag1;
            boolean flag2;
            flag1 = GameUtil.intersects(
                    getLeftEdge(this),
                    getTopY(this) - 1,
                    getWidthFor(this),
                    getFrameHeight(),
                    target.getHitX(),
                    target.getHitY(),
                    target.getHitWidth(),
                    target.getHitHeight());
            // Because of &&, this is evaluated only when flag1 holds. This unit's limit box is
            // tested against the target's frame box, so both pairs of boxes must overlap.
            flag2 = flag1 && GameUtil.intersects(
                    getLimitX(this),
                    getLimitY(this),
                    getBoundsX(this),
                    getBoundsY(this),
                    target.getFrameX(),
                    target.getFrameY(),
                    target.getFrameWidth(),
                    target.getFrameHeight());
            if (flag1 && flag2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the same first test as collides, without the frame-box check.
     */
    private boolean collidesX(Combatant target) {
        if (target.isActive()) {
            boolean flag1;
            flag1 = GameUtil.intersects(
                    getLeftEdge(this),
                    getTopY(this) - 1,
                    getWidthFor(this),
                    getFrameHeight(),
                    target.getHitX(),
                    target.getHitY(),
                    target.getHitWidth(),
                    target.getHitHeight());
            if (flag1) {
                return true;
            }
        }
        return false;
    }

    private boolean collidesY(Combatant target) {
        if (target.isActive()) {
            // The point duration minus half the piece height must lie within the target's hit
            // span, with both ends inclusive. Duration 100 and piece height 20 give 90, which hits
            // a target with hitY 80 and height 10, since 80 <= 90 <= 90.
            if (animation.duration - (arena.pieceHeight >> 1) >=
                    target.getHitY() &&
                    animation.duration - (arena.pieceHeight >> 1) <=
                            target.getHitY() + target.getHitHeight()) {
                if (GameUtil.intersects(
                        animation.x,
                        animation.y,
                        animation.halfWidth,
                        animation.height,
                        target.getFrameX(),
                        target.getFrameY(),
                        target.getFrameWidth(),
                        target.getFrameHeight())) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isInArea(Unit target) {
        if (target.isActive()) {
            if (GameUtil.intersects(
                    getAnchorX(target),
                    (animation.duration - (getFrameHeight() >> 1)),
                    getWidthFor(target),
                    getFrameHeight(),
                    getLeftEdge(target),
                    getTopY(target) - 1,
                    getWidthFor(target),
                    getFrameHeight())) {
                if (GameUtil.intersects(
                        animation.x,
                        animation.y,
                        animation.halfWidth,
                        Math.abs(animation.duration - animation.y) + 1,
                        getAnchorX(target),
                        getAnchorY(target),
                        getSpanX(target),
                        getSpanY(target))) {
                    return true;
                }
            }
        }
        return false;
    }

    // the main target of the opposing army is checked last
    private int findTargetTower() {
        int i;
        if (flipped) {
            for (i = 0; i < world.armyB.length; i++) {
                // enemyIndex is skipped here, so the main target is tested exactly once, after all
                // the others. A hit on it is returned only if no other object collides.
                if (i != world.enemyIndex) {
                    if (collidesX(world.armyB[i])) return i;
                }
            }
            if (collidesX(world.armyB[world.enemyIndex]))
                return world.enemyIndex;
        } else {
            for (i = 0; i < world.armyA.length; i++) {
                if (i != world.mainIndex) {
                    if (collidesX(world.armyA[i])) return i;
                }
            }
            if (collidesX(world.armyA[world.mainIndex]))
                return world.mainIndex;
        }
        return -1;
    }


    /**
     * Rolls a dodge first, then either kills the unit or subtracts the damage. An inactive unit
     * ignores the hit entirely.
     */
    private void takeDamage(int damage, Unit attacker) {
        if (!isActive()) {
            return;
        }
        // some pairings of kinds may avoid the hit by chance
        switch (kind) {
            case 0:
            case 3:
                // Kinds 0 and 3 can dodge only hits from kinds 0 and 3. The dodge returns without
                // changing the action.
                if (attacker.kind != 0 && attacker.kind != 3 || GameUtil.nextValueA() != 1) {
                    break;
                }
                return;
            case 1:
            case 4:
                // State 3 is the hurt action that the end of this method sets. While a unit is in
                // it, the dodge uses a different roll.
                if (state == 3) {
                    if (GameUtil.nextValueB() == 1) {
                        setAction(6);
                        return;
                    }
                    break;
                }
                if (GameUtil.nextValueA() == 1) {
                    setAction(6);
                    return;
                }
                break;
            case 2:
            case 5:
                // Kinds 2 and 5 can dodge only hits from kinds 1 and 4.
                if (attacker.kind != 1 && attacker.kind != 4 || GameUtil.nextValueB() != 1) {
                    break;
                }
                return;
            default:
                break;
        }
        if (active2 && mode == 0) {
            active = false;
        }
        attacker.barWidth = mode;
        // Death needs damage strictly greater than health. A hit equal to health leaves health at
        // 0 and goes through the hurt path below.
        if (health < damage) {
            // A drop is rolled only for a unit that is not flipped, and only while counterS is 5.
            if (!flipped && counterS == 5) {
                // may drop a bonus item
                if (!GameUtil.intersects(getLeftEdge(attacker), getTopY(attacker) - 1, getWidthFor(attacker), getFrameHeight(),
                        world.armyA[world.mainIndex].boxX, world.armyA[world.mainIndex].boxY,
                        world.armyA[world.mainIndex].boxSize, world.armyA[world.mainIndex].boxSize)) {
                    if (!GameUtil.intersects(getLeftEdge(attacker), getTopY(attacker) - 1, getWidthFor(attacker), getFrameHeight(),
                            world.armyB[world.enemyIndex].boxX, world.armyB[world.enemyIndex].boxY,
                            world.armyB[world.enemyIndex].boxSize, world.armyB[world.enemyIndex].boxSize)) {
                        // The drop chance comes from roll B for a mode 0 attacker and from roll C
                        // otherwise. The value roll is inverted between mode 0 and other
                        // defenders. A value of 100 later heals and a value of 10 adds to the
                        // score.
                        if (attacker.mode == 0) {
                            if (GameUtil.nextValueB() == 1) {
                                if (mode == 0) {
                                    if (GameUtil.nextValueD() != 1) {
                                        scoreValue = 10;
                                    } else {
                                        scoreValue = 100;
                                    }
                                } else if (GameUtil.nextValueD() == 1) {
                                    scoreValue = 10;
                                } else {
                                    scoreValue = 100;
                                }
                                setState2(2);
                            }
                        } else if (GameUtil.nextValueC() == 1) {
                            if (mode == 0) {
                                if (GameUtil.nextValueD() != 1) {
                                    scoreValue = 10;
                                } else {
                                    scoreValue = 100;
                                }
                            } else if (GameUtil.nextValueD() == 1) {
                                scoreValue = 10;
                            } else {
                                scoreValue = 100;
                            }
                            setState2(2);
                        }
                    }
                }
            }
            setAction(2);
            // Both branches return, so a killed unit never reaches the subtraction below. Any
            // exception from the loss counters is swallowed.
            try {
                if (flipped) {
                    world.myLosses += 1L;
                    return;
                }
                world.enemyKills += 1L;
                return;
            } catch (Exception e) {
                return;
            }
        }
        health -= damage;
        // Recomputes barFill from the new health.
        setMovePoints(health);
        // A mode 0 defender hit by an attacker whose mode is not 0 takes the damage without the
        // hurt action.
        if (mode != 0 || attacker.mode == 0) {
            setAction(3);
        }
    }

    /**
     * Damages only the first army entry this unit touches, then returns true.
     */
    private boolean attackAdjacent() {
        if (flipped) {
            for (int i = 0; i < world.armyB.length; i++) {
                if (collides(world.armyB[i])) {
                    world.armyB[i].applyDamage(getRange(world.armyB[i]), mode);
                    return true;
                }
            }
            return false;
        }
        for (int i = 0; i < world.armyA.length; i++) {
            if (collides(world.armyA[i])) {
                world.armyA[i].applyDamage(getRange(world.armyA[i]), mode);
                return true;
            }
        }
        return false;
    }

    /**
     * The target list follows the side. Returns true once a single target is damaged. Kind 0
     * outside state 4 instead damages every reachable unit and returns whether any was hit.
     */
    private boolean attackNearest() {
        int hiY = 9999;
        int id = 0;
        boolean b = false;
        switch (kind) {
            case 0:
                if (state == 4) {
                    if (flipped) {
                        for (int i = 0; i < world.unitListB.size(); i++) {
                            if (canReach((Unit) world.unitListB.get(i))) {
                                // Both passes must compute this value with the same expression, or
                                // the second pass finds no match. A value above 9999 never lowers
                                // hiY, so such a unit is never hit.
                                int ans = Math.abs(posX - ((Unit) world.unitListB.get(i)).posX) + Math.abs(posY - ((Unit) world.unitListB.get(i)).posY);
                                if (hiY > ans) {
                                    hiY = ans;
                                }
                                // If entry 0 is reachable, the search stops there, so entry 0 wins
                                // over nearer units. The same applies to kind 3.
                                if (i == 0) {
                                    break;
                                }
                            }
                        }
                        // On equal values, the unit with the lowest index takes the hit.
                        for (int i = 0; i < world.unitListB.size(); i++) {
                            if (canReach((Unit) world.unitListB.get(i))
                                    && hiY == Math.abs(posX - ((Unit) world.unitListB.get(i)).posX) + Math.abs(posY - ((Unit) world.unitListB.get(i)).posY)) {
                                ((Unit) world.unitListB.get(i)).takeDamage(getRange(world.unitListB.get(i)), this);
                                return true;
                            }
                        }
                    } else {
                        for (int i = 0; i < world.unitList.size(); i++) {
                            if (canReach((Unit) world.unitList.get(i))) {
                                int ans = Math.abs(posX - ((Unit) world.unitList.get(i)).posX) + Math.abs(posY - ((Unit) world.unitList.get(i)).posY);
                                if (hiY > ans) {
                                    hiY = ans;
                                }
                                if (i == 0) {
                                    break;
                                }
                            }
                        }
                        for (int i = 0; i < world.unitList.size(); i++) {
                            if (canReach((Unit) world.unitList.get(i))
                                    && hiY == Math.abs(posX - ((Unit) world.unitList.get(i)).posX) + Math.abs(posY - ((Unit) world.unitList.get(i)).posY)) {
                                ((Unit) world.unitList.get(i)).takeDamage(getRange(world.unitList.get(i)), this);
                                return true;
                            }
                        }
                    }
                } else {
                    if (flipped) {
                        for (int i = 0; i < world.unitListB.size(); i++) {
                            if (canReach((Unit) world.unitListB.get(i))) {
                                ((Unit) world.unitListB.get(i)).takeDamage(getRange(world.unitListB.get(i)), this);
                                b = true;
                            }
                        }
                    } else {
                        for (int i = 0; i < world.unitList.size(); i++) {
                            if (canReach((Unit) world.unitList.get(i))) {
                                ((Unit) world.unitList.get(i)).takeDamage(getRange(world.unitList.get(i)), this);
                                b = true;
                            }
                        }
                    }
                }
                break;
            case 1:
            case 2:
            case 4:
            case 5:
                if (flipped) {
                    for (int i = 0; i < world.unitListB.size(); i++) {
                        if (canReach((Unit) world.unitListB.get(i))) {
                            int ans3 = Math.abs(posX - ((Unit) world.unitListB.get(i)).posX) + Math.abs(posY - ((Unit) world.unitListB.get(i)).posY);
                            if (hiY > ans3) {
                                hiY = ans3;
                            }
                        }
                    }
                    for (int i = 0; i < world.unitListB.size(); i++) {
                        if (canReach((Unit) world.unitListB.get(i))
                                && hiY == Math.abs(posX - ((Unit) world.unitListB.get(i)).posX) + Math.abs(posY - ((Unit) world.unitListB.get(i)).posY)) {
                            ((Unit) world.unitListB.get(i)).takeDamage(getRange(world.unitListB.get(i)), this);
                            return true;
                        }
                    }
                } else {
                    for (int i = 0; i < world.unitList.size(); i++) {
                        if (canReach((Unit) world.unitList.get(i))) {
                            int ans3 = Math.abs(posX - ((Unit) world.unitList.get(i)).posX) + Math.abs(posY - ((Unit) world.unitList.get(i)).posY);
                            if (hiY > ans3) {
                                hiY = ans3;
                            }
                        }
                    }
                    for (int i = 0; i < world.unitList.size(); i++) {
                        if (canReach((Unit) world.unitList.get(i))
                                && hiY == Math.abs(posX - ((Unit) world.unitList.get(i)).posX) + Math.abs(posY - ((Unit) world.unitList.get(i)).posY)) {
                            ((Unit) world.unitList.get(i)).takeDamage(getRange(world.unitList.get(i)), this);
                            return true;
                        }
                    }
                }
                break;
            case 3:
                if (flipped) {
                    for (int i = 0; i < world.unitListB.size(); i++) {
                        if (canReach((Unit) world.unitListB.get(i))) {
                            int ans2 = Math.abs(posX - ((Unit) world.unitListB.get(i)).posX) + Math.abs(posY - ((Unit) world.unitListB.get(i)).posY);
                            if (hiY > ans2) {
                                hiY = ans2;
                            }
                            if (i == 0) {
                                break;
                            }
                        }
                    }
                    for (int i = 0; i < world.unitListB.size(); i++) {
                        if (canReach((Unit) world.unitListB.get(i))
                                && hiY == Math.abs(posX - ((Unit) world.unitListB.get(i)).posX) + Math.abs(posY - ((Unit) world.unitListB.get(i)).posY)) {
                            ((Unit) world.unitListB.get(i)).takeDamage(getRange(world.unitListB.get(i)), this);
                            return true;
                        }
                    }
                } else {
                    for (int i = 0; i < world.unitList.size(); i++) {
                        if (canReach((Unit) world.unitList.get(i))) {
                            int ans2 = Math.abs(posX - ((Unit) world.unitList.get(i)).posX) + Math.abs(posY - ((Unit) world.unitList.get(i)).posY);
                            if (hiY > ans2) {
                                hiY = ans2;
                            }
                            if (i == 0) {
                                break;
                            }
                        }
                    }
                    for (int i = 0; i < world.unitList.size(); i++) {
                        if (canReach((Unit) world.unitList.get(i))
                                && hiY == Math.abs(posX - ((Unit) world.unitList.get(i)).posX) + Math.abs(posY - ((Unit) world.unitList.get(i)).posY)) {
                            ((Unit) world.unitList.get(i)).takeDamage(getRange(world.unitList.get(i)), this);
                            return true;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return b;
    }

    /**
     * Among units in the area, targetMode 1 picks the largest right edge (left plus span) and any
     * other mode picks the smallest left edge. The first unit with that value is hit. Returns
     * false when no unit is in the area.
     */
    private boolean attackMelee() {
        int hiX = 9999;
        boolean b = true;
        int id = 0;
        if (flipped) {
            for (int i = 0; i < world.unitListB.size(); i++) {
                if (isInArea((Unit) world.unitListB.get(i))) {
                    if (animation.direction == 1) {
                        // While b is true, no candidate has been seen yet, so the first one seeds
                        // hiX instead of being compared with 9999.
                        if (b) {
                            hiX = getLeftX((Unit) world.unitListB.get(i)) + getSpanX((Unit) world.unitListB.get(i));
                            b = false;
                        } else {
                            int ans = getLeftX((Unit) world.unitListB.get(i)) + getSpanX((Unit) world.unitListB.get(i));
                            if (hiX < ans) {
                                hiX = ans;
                            }
                        }
                    } else if (b) {
                        hiX = getLeftX((Unit) world.unitListB.get(i));
                        b = false;
                    } else if (hiX > getLeftX((Unit) world.unitListB.get(i))) {
                        hiX = getLeftX((Unit) world.unitListB.get(i));
                    }
                }
            }
            for (int i = 0; i < world.unitListB.size(); i++) {
                if (isInArea((Unit) world.unitListB.get(i))) {
                    if (animation.direction == 1) {
                        if (hiX == getLeftX((Unit) world.unitListB.get(i)) + getSpanX((Unit) world.unitListB.get(i))) {
                            ((Unit) world.unitListB.get(i)).takeDamage(getRange(world.unitListB.get(i)), this);
                            // Resetting the animation state ends the projectile, so it hits at
                            // most one unit.
                            animation.setState(0);
                            return true;
                        }
                    } else if (hiX == getLeftX((Unit) world.unitListB.get(i))) {
                        ((Unit) world.unitListB.get(i)).takeDamage(getRange(world.unitListB.get(i)), this);
                        animation.setState(0);
                        return true;
                    }
                }
            }
            return false;
        }
        for (int i = 0; i < world.unitList.size(); i++) {
            if (isInArea((Unit) world.unitList.get(i))) {
                if (animation.direction == 1) {
                    if (b) {
                        hiX = getLeftX((Unit) world.unitList.get(i)) + getSpanX((Unit) world.unitList.get(i));
                        b = false;
                    } else {
                        int ans = getLeftX((Unit) world.unitList.get(i)) + getSpanX((Unit) world.unitList.get(i));
                        if (hiX < ans) {
                            hiX = ans;
                        }
                    }
                } else if (b) {
                    hiX = getLeftX((Unit) world.unitList.get(i));
                    b = false;
                } else if (hiX > getLeftX((Unit) world.unitList.get(i))) {
                    hiX = getLeftX((Unit) world.unitList.get(i));
                }
            }
        }
        for (int i = 0; i < world.unitList.size(); i++) {
            if (isInArea((Unit) world.unitList.get(i))) {
                if (animation.direction == 1) {
                    if (hiX == getLeftX((Unit) world.unitList.get(i)) + getSpanX((Unit) world.unitList.get(i))) {
                        ((Unit) world.unitList.get(i)).takeDamage(getRange(world.unitList.get(i)), this);
                        animation.setState(0);
                        return true;
                    }
                } else if (hiX == getLeftX((Unit) world.unitList.get(i))) {
                    ((Unit) world.unitList.get(i)).takeDamage(getRange(world.unitList.get(i)), this);
                    animation.setState(0);
                    return true;
                }
            }
        }
        return false;
    }

    private boolean attackBest() {
        // Hits only while the animation is live. The reset below keeps it from hitting again.
        if (animation.state != 0) {
            if (flipped) {
                for (int i = 0; i < world.armyB.length; i++) {
                    if (collidesY(world.armyB[i])) {
                        world.armyB[i].applyDamage(getRange(world.armyB[i]), mode);
                        animation.setState(0);
                        return true;
                    }
                }
                return false;
            }
            for (int i = 0; i < world.armyA.length; i++) {
                if (collidesY(world.armyA[i])) {
                    world.armyA[i].applyDamage(getRange(world.armyA[i]), mode);
                    animation.setState(0);
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private boolean attackInRange() {
        if (world.battle != null) {
            if (myGuyTurn()) {
                if (world.battle.isActiveState()) {
                    // Quick horizontal test: half of hitSize on each side of animation.x must
                    // overlap the battle's horizontal extent before the rectangle test runs.
                    if ((animation.duration - (getFrameHeight() >> 1)) < (world.battle.getFrameWidth() + world.battle.getFrameDepth())) {
                        if ((animation.duration + (getFrameHeight() >> 1)) > world.battle.getFrameWidth()) {
                            if (GameUtil.intersects(animation.x, animation.y, animation.halfWidth,
                                    Math.abs(animation.duration - animation.y) + 1, world.battle.getScreenX(),
                                    world.battle.sprite.getBoundsY(), world.battle.sprite.getBoundsWidth(), world.battle.sprite.getBoundsHeight())) {
                                world.battle.takeDamage(getRange(world.battle), mode);
                                animation.setState(0);
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Only entry 0 of unitList can collect the pickup, which is a 16 by 16 box at bounceCount and
     * counterU. Returns true on overlap even when nothing is applied.
     */
    private boolean isPaused() {
        boolean b = false;
        if (((Unit) world.unitList.get(0)).isActive()) {
            if (GameUtil.intersects(bounceCount, counterU, 16, 16, getLeftX((Unit) world.unitList.get(0)), getTopY((Unit) world.unitList.get(0)), arena.pieceWidth, arena.pieceHeight)) {
                switch (scoreValue) {
                    case 100:
                        // At full health the heal is skipped and the pickup stays, with no switch
                        // to state 4.
                        if (((Unit) world.unitList.get(0)).health < ((Unit) world.unitList.get(0)).maxHealth) {
                            ((Unit) world.unitList.get(0)).addHealth(100);
                            setState2(4);
                        }
                        break;
                    case 10:
                        world.killCount += scoreValue;
                        // The score is capped at 9999.
                        if (world.killCount > 9999) {
                            world.killCount = 9999;
                        }
                        setState2(4);
                        break;
                    default:
                        break;
                }
                b = true;
            }
        }
        return b;
    }

    /**
     * Kinds 0 and 3 choose action 5 using roll B, kinds 1 and 4 using roll A. Kinds 2 and 5 always
     * take action 4.
     */
    private void finishTurn() {
        switch (kind) {
            case 0:
            case 3:
                if (GameUtil.nextValueB() == 1) {
                    setAction(5);
                } else {
                    setAction(4);
                }
                break;
            case 1:
            case 4:
                if (GameUtil.nextValueA() == 1) {
                    setAction(5);
                } else {
                    setAction(4);
                }
                break;
            case 2:
            case 5:
                setAction(4);
                break;
            default:
                break;
        }
    }

    /**
     * barFill is a 0 to 32 scale when health is between 0 and maxHealth. For example, 50 of 200
     * gives 1600 / 200 = 8. maxHealth must not be 0, or the integer division throws.
     */
    final void setMovePoints(int h) {
        health = h;
        barFill = (health << 5) / maxHealth;
    }

    /**
     * The parameter hides the field state. This method sets counterS and never changes state.
     */
    private void setState2(int state) {
        switch (state) {
            case 3:
                flashTimer = 222;
                break;
            case 1:
                flashTimer = 555;
                counterU = counterV;
                break;
            case 4:
                // The addition binds before the shift, so this is bounceCount + 8 - ((16 + w) >>
                // 1). For w = 20, that is bounceCount + 8 - 18, which equals bounceCount - 10.
                bounceCount = bounceCount + 8 - (16 + GameUtil.charFont.stringWidth("+" + scoreValue) >> 1);
                flashTimer = 60;
                break;
            // Places the pickup centred on posX, one image height above posY. counterU starts 33
            // pixels above counterV.
            case 2:
                score = 0;
                bounceCount = posX - (world.appleImage.getWidth() >> 1);
                counterV = posY - world.appleImage.getHeight();
                counterU = counterV - 33;
                goalX = 0;
                break;
            default:
                break;
        }
        // Assigned after the switch, so case 4 still sees the old bounceCount and scoreValue.
        counterS = state;
    }

    final void setAction(int s) {
        switch (s) {
            case 0:
                setFrame(0);
                break;
            case 1:
                setFrame(1);
                break;
            // Death. Only flipped units change the shared counters or the counter2 values of both
            // lists. Health drops to 0 and barWidth becomes -1.
            case 2:
                switch (kind) {
                    case 0:
                    case 3:
                        if (flipped) {
                            for (int i = 0; i < world.unitList.size(); i++) {
                                ((Unit) world.unitList.get(i)).counter2 = 5;
                            }
                            for (int i = 0; i < world.unitListB.size(); i++) {
                                ((Unit) world.unitListB.get(i)).counter2 = 6;
                            }
                        }
                        break;
                    case 1:
                    case 4:
                        if (flipped) {
                            world.myAlive--;
                        }
                        break;
                    case 2:
                    case 5:
                        if (flipped) {
                            world.enemyAlive--;
                        }
                        break;
                    default:
                        break;
                }
                barWidth = -1;
                setMovePoints(0);
                setFrame(2);
                break;
            case 3:
                setFrame(3);
                break;
            case 4:
                activated = false;
                setFrame(4);
                break;
            case 5:
                activated = false;
                setFrame(5);
                break;
            case 6:
                setFrame(6);
                break;
            case 7:
                switch (kind) {
                    case 0:
                    case 3:
                        // A flipped kind 0 or 3 gets a far shorter cooldown than an unflipped one:
                        // 44 against 999.
                        if (flipped) {
                            cooldown = 44;
                        } else {
                            cooldown = 999;
                        }
                        break;
                    case 1:
                        cooldown = 444;
                        break;
                    case 2:
                        cooldown = 444;
                        break;
                    case 4:
                        cooldown = 200;
                        break;
                    case 5:
                        cooldown = 200;
                        break;
                    default:
                        break;
                }
                setFrame(7);
                break;
            case 9:
                setMovePoints(0);
                cooldown = 33;
                setFrame(9);
                break;
            // Respawn at full health. The arena position must be set before syncFromBox so that
            // the unit follows it.
            case 10:
                setMovePoints(maxHealth);
                // enter from the left or the right edge depending on the side
                if (flipped) {
                    // Starts one full width left of 0, so the unit begins off screen.
                    arena.x = 0 - arena.pieceWidth;
                    arena.direction = 4;
                } else {
                    arena.x = 0 + world.mapView.width;
                    arena.direction = 3;
                }
                arena.y = world.mapView.groundY + 64;
                syncFromBox();
                setFrame(0);
                break;
            default:
                break;
        }
        // Stored after setFrame, so setFrame still sees the previous action. Values with no case,
        // such as 8, change state without setting a frame.
        state = s;
    }
}
