/*
 * Gates the game behind an ActivationMenu. The constructor starts the game at once if already
 * activated, otherwise it colors and shows the menu and starts the game from the onActivated
 * callback; any exception there makes the MIDlet call notifyDestroyed. While an unactivated menu
 * exists, startApp and pauseApp skip the parent's handlers.
 */
import zz.ActivationListener;
import zz.ActivationMenu;

public class gm2010 extends MyMIDlet{



	/** 菜单 */
    private ActivationMenu menu;

   //本游戏的实体对象
  private static gm2010 instance2;

    public gm2010() {

      try {
         // Set first because the listener reaches this object through getInstance.
         this.instance2 = this;
        //创建激活菜单对象
        menu = new ActivationMenu(false);
        if (!menu.isActivated()) { //检查是否需要激活菜单
            menu.setFirstPageColors(0xffffff, 0x990000);
            menu.setSecondPageColors(0x00, 0xeaeaea);
            menu.setThirdPageColors(0xffffff, 0xC00000);

            //显示激活菜单对象
        menu.show(null,new ActivationListener() {
            //激活完成后的回调操作
            public final void onActivated() {
               gm2010.getInstance(). startGame();
            }
        }, this.instance2);
        } else {
            // Dropping the menu makes isMenuOpen return false from then on.
            menu = null;
            startGame();
        }
    } catch (Exception ex) {
    	//捕获异常，退出游戏
    	notifyDestroyed();
    }


    }

    public final void startGame() {

        // old_init builds the canvas and thread once, so a repeated call only shows the canvas
        // again.
        super.old_init();
        try {
        	//启动游戏
            super.startApp();
        } catch (Exception e) {

		}
  }

    public void startApp() {
        if (!isMenuOpen()) {
            try {
                super.startApp();
            } catch (Exception e) {

            }
        }
    }

    public void pauseApp() {
        if (!isMenuOpen()) {
            try {
                super.pauseApp();
            } catch (Exception e) {

            }
        }
    }

    public static boolean isMenuOpen() {

        if (instance2.menu != null) {
            if (!instance2.menu.isActivated()) {

               return true;

            }

        }
        return false;
    }
   static  gm2010 getInstance() {

    return instance2;
  }

}
