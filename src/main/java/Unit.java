import javax.microedition.lcdui.Graphics;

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
	private static int[] baseDelays = { frameTable[0] / HP_TO_TIME_FACTOR, frameTable[1] / HP_TO_TIME_FACTOR,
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
	private int bonusCount;
	private int actionTimer;
	private int lastAction;
	private int keyUp;
	private int keyDown;
	private int keyLeft;
	private int keyRight;
	private int keyFire;
	private boolean attacking;
	private int animFrame;
	private int attackCooldown;
	int health;
	int maxHealth;
	private int slot;
	private boolean flipped;
	private static int[] speedTable = { 20, 9, 188, 20, 9, 144 };
	/**
	 * Kinds 2 and 5 take their size from speedTable and double it, giving {188, 376} and {144,
	 * 288}.
	 */
	private int[][] frameSizes = { { 128, 256 }, { 128, 256 }, { speedTable[2], speedTable[2] << 1 }, { 128, 256 },
			{ 128, 256 }, { speedTable[5], speedTable[5] << 1 }, };
	private int frameIndex;
	private int baseFrameIndex;
	private int hitCount;
	private Figure animation;
	private int hitCounter;
	private int barWidth;
	private int barFill;
	private boolean activated;
	private SpriteMover arena;
	private int[][] boxBuffer;
	private int attackSpriteId;
	private int frameIndex3;
	private int blockedFlags[];
	private static int collisionBoxes[][];
	private GameCanvas world;
	boolean active;
	boolean active2;
	private int counterS;
	private int popupValue;
	private int bounceCount;
	private int counterU;
	private int counterV;
	private int counterW;
	private int flashLevel;
	private int counter;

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
		this.arena = new SpriteMover(this.frameIndex3, this.posX, this.posY, 24, 12, flag, 0 + world.armyA[world.mainIndex].phase,
				world.mapView.mapLeft, world.mapView.mapWidth - world.armyA[world.mainIndex].phase - world.armyB[world.enemyIndex].phase, 128);
		if (!this.flipped) {
			this.arena.selfIndex += this.world.maxUnits + 1;
		}
		this.syncToArena();
		// Addition binds before the shift: the length is (maxUnits + 1) * 2, for example 12 when
		// maxUnits is 5.
		this.blockedFlags = new int[world.maxUnits + 1 << 1];
		// This array is static, so each new unit replaces the one shared by all units and sizes it
		// from its own world.
		collisionBoxes = new int[this.blockedFlags.length][4];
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
		this.baseFrameIndex = this.frameIndex3;
		this.barWidth = -1;
		this.setMovePoints(this.maxHealth);
	}

	final void paint(Graphics g) {
		syncSprite();
		this.setState(this.centerX);
		this.syncSprite();
		int unitXLeft = 0;
		if (this.centerX == 1) {
			final int oppositeX = this.world.sprites[this.animId].getFrameWidth() + (this.world.sprites[this.animId].getFrameHeight() >> 1);
			// This is the same mirroring as getFirstBoxX, applied about the sprite's type value,
			// so the visibility test uses the flipped left edge.
			unitXLeft = ((oppositeX < this.world.sprites[this.animId].type) ? (this.world.sprites[this.animId].type
					+ Math.abs(this.world.sprites[this.animId].type - oppositeX) - (this.world.sprites[this.animId].getFrameHeight() >> 1)) : (this.world.sprites[this.animId].type
					- Math.abs(this.world.sprites[this.animId].type - oppositeX) - (this.world.sprites[this.animId].getFrameHeight() >> 1)));
		} else {
			unitXLeft = this.world.sprites[this.animId].getFrameWidth();
		}
		this.syncSprite();
		final int p2 = this.world.sprites[this.animId].getFrameX();
		this.syncSprite();
		final int p3 = this.world.sprites[this.animId].getFrameHeight();
		this.syncSprite();
		final int p4 = this.world.sprites[this.animId].getHitX();
		if (GameUtil.intersects(unitXLeft, p2, p3, p4, ScrollView.cameraX, ScrollView.cameraY, ScrollView.screenWidth,
				ScrollView.screenHeight)) {
			if (this.mode == 0 && this.attacking) {
				final int n5 = this.world.sprites[this.animId].type - 20;
				final int n6 = this.world.sprites[this.animId].state - 8;
				g.setClip(n5, n6, 41, 17);
				// The 41x17 clip shows one 41-pixel cell of the strip; caps[frameIndex] picks it,
				// so frameIndex 0 shifts the image by 82. frameIndex must stay within 0..5.
				g.drawImage(this.world.hpFullImage, n5 - this.caps[this.frameIndex] * 41, n6, 0);
			}
			g.setClip(ScrollView.cameraX, ScrollView.cameraY, ScrollView.screenWidth, ScrollView.screenHeight);
			this.world.sprites[this.animId].paint(g);
			if (this.mode == 0 && (this.state == 1 || this.state == 0) && this.health < this.maxHealth && this.attacking) {
				final int n7 = this.world.sprites[this.animId].type - 21;
				final int n8 = this.world.sprites[this.animId].state - 52;
				g.setClip(n7, n8, 43, 60);
				// This is the same cell selection with 43-pixel cells.
				g.drawImage(this.world.hpEmptyImage, n7 - this.caps[this.frameIndex] * 43, n8, 0);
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
			switch (this.popupValue) {
			case 10: {
				g.drawImage(this.world.appleImage, this.bounceCount - 48, this.counterU, 0);
				// Each flash step removes 4 from a colour component; flashLevel above 63 would
				// make it negative, and setColor rejects values outside 0..255.
				g.setColor(255, 255, 255 - (this.flashLevel << 2));
				break;
			}
			case 100: {
				g.drawImage(this.world.appleImage, this.bounceCount - 32, this.counterU, 0);
				g.setColor(255, 255 - (this.flashLevel << 2), 255 - (this.flashLevel << 2));
				break;
			}
			}
			g.setClip(ScrollView.cameraX, ScrollView.cameraY, ScrollView.screenWidth, ScrollView.screenHeight);
			// The text sits 16 pixels right of the icon and is centred on the icon's height.
			g.drawString(new StringBuffer().append("+").append(this.popupValue).toString(), this.bounceCount + 16, this.counterU
					+ (this.world.appleImage.getHeight() >> 1) - (GameUtil.charFont.getHeight() >> 1), 0);
		} else if (this.counterS != 5 && Unit.blocked[this.counter]
				&& GameUtil.intersects(this.bounceCount, this.counterU, 16, 16, ScrollView.cameraX, ScrollView.cameraY,
						ScrollView.screenWidth, ScrollView.screenHeight)) {
			g.setClip(this.bounceCount, this.counterU, 16, 16);
			g.drawImage(this.world.appleImage, this.bounceCount - (this.popupValue << 4), this.counterU, 0);
			switch (this.popupValue) {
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

	final int getPopupBottom() {
		return this.counterV + this.world.appleImage.getHeight();
	}

	final void resetKeys() {
		this.keyUp = 0;
		this.keyDown = 0;
		this.keyLeft = 0;
		this.keyRight = 0;
		this.keyFire = 0;
		this.actionTimer = 0;
	}

	/**
	 * Each direction accepts a negative device code and a keypad digit code (50, 56, 52, 54, 53).
	 * actionTimer records the last press as 1..5, and any of these presses clears introDone.
	 */
	final void keyPressed(int key) {
		switch (key) {
		// KEY_UP
		case -1:
		case 50: {
			this.keyUp = 1;
			this.actionTimer = 1;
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
			this.actionTimer = 2;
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
			this.actionTimer = 3;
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
			this.actionTimer = 4;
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
			this.actionTimer = 5;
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
	final void keyReleased(int key) {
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
			this.world.sprites[this.animId].setHp(0);
		} else {
			this.world.sprites[this.animId].setHp(2);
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
		this.world.sprites[this.animId].setState(this.cooldown2);
		this.world.sprites[this.animId].loadFrame(this.frameIndex2);
		this.world.sprites[this.animId].applyDamage(this.posX, this.posY);
	}

	/**
	 * Kinds pair up by table: 0 and 3, 1 and 4, 2 and 5. n must be within 0..10, and entries 0 and
	 * 10 are 0. Each branch restarts at frame 0.
	 */
	private void setAnimation(int n) {
		switch (this.kind) {
		case 0: {
			this.world.sprites[this.animId].setState(animTable2[n]);
			this.cooldown2 = animTable2[n];
			this.frameIndex2 = 0;
			break;
		}
		case 3: {
			this.world.sprites[this.animId].setState(animTable2[n]);
			this.cooldown2 = animTable2[n];
			this.frameIndex2 = 0;
			break;
		}
		case 1: {
			this.world.sprites[this.animId].setState(aimTable[n]);
			this.cooldown2 = aimTable[n];
			this.frameIndex2 = 0;
			break;
		}
		case 4: {
			this.world.sprites[this.animId].setState(aimTable[n]);
			this.cooldown2 = aimTable[n];
			this.frameIndex2 = 0;
			break;
		}
		case 2: {
			this.world.sprites[this.animId].setState(durationTable[n]);
			this.cooldown2 = durationTable[n];
			this.frameIndex2 = 0;
			break;
		}
		case 5: {
			this.world.sprites[this.animId].setState(durationTable[n]);
			this.cooldown2 = durationTable[n];
			this.frameIndex2 = 0;
			break;
		}
		}
		// animState is read after the new state is set; the end checks below test it for 0.
		this.animState = this.world.sprites[this.animId].getDrawY();
	}

	private static int getFirstBoxX(final Unit unit) {
		unit.syncSprite();
		if (unit.centerX == 1) {
			final int n = unit.world.sprites[unit.animId].getPartX(0) + (unit.world.sprites[unit.animId].getPartWidth(0) >> 1);
			final int n2 = unit.world.sprites[unit.animId].getPartWidth(0) >> 1;
			// When centerX is 1 the box is mirrored about posX. With posX 100, part x 110 and
			// width 20, the centre 120 maps to 80, giving a left edge of 70.
			return (n > unit.posX) ? (unit.posX - Math.abs(n - unit.posX) - n2) : (unit.posX + Math.abs(n - unit.posX) - n2);
		}
		return unit.world.sprites[unit.animId].getPartX(0);
	}

	private static int getFirstBoxY(final Unit unit) {
		unit.syncSprite();
		return unit.world.sprites[unit.animId].getPartY(0);
	}

	private static int getFirstBoxWidth(final Unit unit) {
		unit.syncSprite();
		return unit.world.sprites[unit.animId].getPartWidth(0);
	}

	private static int getFirstBoxHeight(final Unit unit) {
		unit.syncSprite();
		return unit.world.sprites[unit.animId].getPartHeight(0);
	}

	private static int getSecondBoxX(final Unit unit) {
		unit.syncSprite();
		if (unit.centerX == 1) {
			final int n = unit.world.sprites[unit.animId].getPartX(1) + (unit.world.sprites[unit.animId].getPartWidth(1) >> 1);
			final int n2 = unit.world.sprites[unit.animId].getPartWidth(1) >> 1;
			return (n > unit.posX) ? (unit.posX - Math.abs(n - unit.posX) - n2) : (unit.posX + Math.abs(n - unit.posX) - n2);
		}
		return unit.world.sprites[unit.animId].getPartX(1);
	}

	private static int getSecondBoxY(final Unit unit) {
		unit.syncSprite();
		return unit.world.sprites[unit.animId].getPartY(1);
	}

	private static int getSecondBoxWidth(final Unit unit) {
		unit.syncSprite();
		return unit.world.sprites[unit.animId].getPartWidth(1);
	}

	private static int getSecondBoxHeight(final Unit unit) {
		unit.syncSprite();
		return unit.world.sprites[unit.animId].getPartHeight(1);
	}

	private int getRangeLeft(final Unit unit) {
		// The range widens the box by speedTable[kind] on each side; for kind 0 it is 20 left and
		// 40 wider.
		return getLeftX(unit) - speedTable[unit.kind];
	}

	private int getRangeWidth(final Unit unit) {
		return getWidth() + (speedTable[unit.kind] << 1);
	}

	private int getRangeHeight() {
		return getHeight() + 2;
	}

	final int getLeftX(final Unit unit) {
		return unit.posX - (getWidth() >> 1);
	}

	final int getTopY(final Unit unit) {
		return unit.posY - (getHeight() >> 1);
	}

	final int getWidth() {
		return this.arena.width;
	}

	final int getHeight() {
		return this.arena.height;
	}

	private int getFrameLeft() {
		return this.posX - this.frameSizes[this.kind][0];
	}

	private int getFrameTop() {
		return this.posY - this.frameSizes[this.kind][0];
	}

	private int getFrameSize() {
		return this.frameSizes[this.kind][1];
	}

	// 非 Combatant 目标按类型取随机值,其余取区间平均值
	private int getRandomAmount(final Object unit) {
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

	private void syncFromArena() {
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
		this.posX = this.arena.x + (this.getWidth() >> 1);
		this.posY = this.arena.y + (this.getHeight() >> 1);
	}

	final void syncToArena() {
		this.arena.x = this.posX - (this.getWidth() >> 1);
		this.arena.y = this.posY - (this.getHeight() >> 1);
	}

	private boolean isAnimationDone() {
		if (this.animState == 0) {
			return true;
		}
		return false;
	}

	private boolean isAnimationOver() {
		if (this.animState == 0) {
			return true;
		}
		return false;
	}

	private void checkAnimationEnd() {
		if (this.animState == 0) {
			this.setAction(7);
		}
	}

	private void updateCooldown() {
		// && binds before ||, and when the first test holds, neither army's update() is called.
		if (this.flipped && this.mode == 0
				|| (this.world.armyA[this.world.mainIndex].update() && this.world.armyB[this.world.enemyIndex].update()
						&& ((Unit) this.world.unitList.getUnit(0)).isActive())) {
			if (this.cooldown > 0) {
				--this.cooldown;
			} else {
				// While cooldown stays 0, action 8 is set again on every call.
				this.setAction(8);
			}
		}
	}

}
