/**
 * The weather of map type 1; GameCanvas moves and draws it with the owner's weatherImages.
 */
public class Weather {

	GameCanvas owner;
	boolean active;
	int dir;
	int delay;
	int step;
	int limit;
	int tickCounter;
	int driftX;
	int windState;
	int windTimer;
	int frame;
	int frameCount;
	int frameDelay;
	int swing;
	int swingLimit;
	int swingRange;
	int drawX;
	int drawY;

	Weather(GameCanvas owner, int drawX, int drawY, int frameCount, int swingRange) {
		this.owner = owner;
		this.drawX = drawX;
		this.drawY = drawY;
		this.frameCount = frameCount;
		this.swingRange = swingRange;
		dir = 1;
		limit = GameUtil.randomRange(10, 11);
		swingLimit = GameUtil.randomRange(swingRange >> 1, swingRange);
		owner.loadWeatherImages();
	}
}
