/*
 * Acts as the MIDlet shell owning the GameCanvas. old_init creates the canvas, starts a thread
 * whose run blocks in canvas.frameLoop, and shows the canvas; when the loop returns that thread
 * calls destroyApp, then notifyDestroyed. destroyApp saves the battle through SaveStore only when
 * gameState is 7, picking the campaign or single key by isCampaign. startApp and pauseApp only
 * request garbage collection.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MyMIDlet extends MIDlet implements Runnable {

    /**
     * Set by old_init, so it stays null until that runs.
     */
    public static MyMIDlet instance;

    GameCanvas canvas;

    public void old_init() {
        instance = this;
        // Keeps repeated calls from creating a second canvas and frame-loop thread; setCurrent
        // still runs each time.
        if (canvas == null) {
            canvas = new GameCanvas(this);
            new Thread(this).start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void startApp() {
        System.gc();

    }

    public void pauseApp() {

        System.gc();
    }

    protected void destroyApp(boolean unconditional) {
        try {
            if (canvas.isCampaign) {

                switch (canvas.gameState) {
                    case 7:
                        canvas.setState(4);
                        // Delete first so old records under the key don't sit beside the new
                        // slots. Campaign mode writes three slots, the other mode two.
                        SaveStore.deleteStore(BattleScreen.saveKeyCampaign);
                        SaveStore.save(BattleScreen.saveKeyCampaign, canvas.battleScreen, 1);
                        SaveStore.save(BattleScreen.saveKeyCampaign, canvas.battleScreen, 2);
                        SaveStore.save(BattleScreen.saveKeyCampaign, canvas.battleScreen, 3);
                        break;
                }
            } else {
                switch (canvas.gameState) {
                    case 7:
                        canvas.setState(4);
                        SaveStore.deleteStore(BattleScreen.saveKeySingle);
                        SaveStore.save(BattleScreen.saveKeySingle, canvas.battleScreen, 1);
                        SaveStore.save(BattleScreen.saveKeySingle, canvas.battleScreen, 2);
                        break;
                }
            }
            System.gc();
        } catch (RuntimeException ex) {
            System.gc();
        }

    }

    public void run() {
        canvas.frameLoop();
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Does nothing until the canvas exists and GameCanvas.vibrationOn is set.
     */
    final void vibrate(int duration){
 if(canvas==null || GameCanvas.vibrationOn==false){
	 return;
 }
 Display.getDisplay(this).vibrate(duration);

 }
}
