import javax.microedition.lcdui.Image;

public class Decor {

  public long startTime;

  int x;
  int y;
  int dir;
  Image image;
  Image altImage;
  GameCanvas game;
  int index;
  /**
   * Starts with dir 1 and loads both logo images up front.
   */
  public Decor(GameCanvas gameCanvas, int screenWidth, int screenHeight) {
    this.game = gameCanvas;
    this.x = screenWidth;
    this.y = screenHeight;
    this.dir = 1;
    image = GameUtil.loadImage("logo");
    this.altImage = GameUtil.loadImage("logo2");
  }

}
