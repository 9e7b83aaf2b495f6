/*
 * Holds screen size, a step counter and two logo images for a GameCanvas; the class stores them
 * and defines no methods.
 */
import javax.microedition.lcdui.Image;

public class Decor {

  public long elapsed;

  int screenWidth;
  int screenHeight;
  int step;
  Image image;
  Image altImage;
  GameCanvas game;
  int lastKey;
  /**
   * Starts with step 1 and loads both logo images up front.
   */
  public Decor(GameCanvas gameCanvas, int screenWidth, int screenHeight) {
    this.game = gameCanvas;
    this.screenWidth = screenWidth;
    this.screenHeight = screenHeight;
    this.step = 1;
    image = GameUtil.loadImage("logo");
    this.altImage = GameUtil.loadImage("logo2");
  }

}
