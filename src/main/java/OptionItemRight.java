/**
 * State 0 when flipped vertically, else state 1.
 */
public class OptionItemRight extends  Unit {
    OptionItemRight(GameCanvas gameCanvas,int x,int y,int spriteId,boolean flipH,boolean flipV,int speed,int hp){
        super(gameCanvas, x, y, spriteId, flipH, flipV, speed, hp);
        if (flipV) {
        setState(0);
      } else {
        setState(1);
      }
    }
}
