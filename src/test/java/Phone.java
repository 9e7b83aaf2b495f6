import java.awt.image.BufferedImage;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test helper: the MicroEmulator phone in this JVM, started once (it keeps static state), with
 * the MIDlet gm2010 and the keys and touches a player sends.
 */
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private static boolean started;

    private Phone() {
    }

    /** The phone with gm2010 loaded: the activation stand-in's screen is showing. */
    static synchronized void start() {
        if (!started) {
            Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "gm2010"});
            started = true;
            waitFor(() -> gm2010.getInstance() != null && display().getCurrent() != null, 10000);
        }
    }

    /** Starts the game behind the activation stand-in, as the SDK does after activating. */
    static GameCanvas startGame() {
        start();
        gm2010.getInstance().startGame();
        final GameCanvas canvas = gm2010.getInstance().canvas;
        waitFor(() -> display().getCurrent() == canvas && screen() != null, 10000);
        return canvas;
    }

    /** From the start to the main menu, sound on. */
    static GameCanvas toMainMenu() {
        final GameCanvas canvas = startGame();
        waitFor(() -> canvas.gameState == 1 && splashDir(canvas) == 2, 5000);
        key(LEFT_SOFT);
        waitFor(() -> canvas.gameState == 4 && menu() == 0, 5000);
        key(FIRE);
        waitFor(() -> menu() == 1, 5000);
        return canvas;
    }

    /** From the main menu on its first item into an arena battle with the default troops. */
    static void startArena(final GameCanvas canvas) {
        key(FIRE);
        waitFor(() -> menu() == 21, 3000);
        key(FIRE);
        waitFor(() -> menu() == 22, 3000);
        key(FIRE);
        waitFor(() -> menu() == 25, 3000);
        key(FIRE);
        waitFor(() -> canvas.gameState == 7, 20000);
    }

    /** The splash step: 1 logo, 2 sound prompt, 3 chosen. */
    static int splashDir(GameCanvas canvas) {
        return (Integer) field(Decor.class, field(GameCanvas.class, canvas, "splash"), "step");
    }

    /** Keys that the screen does not use; the state stays the same. */
    static void strayKeys() {
        key(48);
        key(35);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void key(int code) {
        display().keyPressed(code);
        pause(150);
        display().keyReleased(code);
        pause(150);
    }

    static void touch(int x, int y) {
        display().pointerPressed(x, y);
        pause(150);
        display().pointerReleased(x, y);
        pause(150);
    }

    /** The menu screen shown in game state 4 (BattleScreen's private state). */
    static int menu() {
        return (Integer) field(BattleScreen.class, null, "state");
    }

    static Object field(Class type, Object owner, String name) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static BufferedImage screen() {
        J2SEMutableImage image = (J2SEMutableImage) ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage();
        return image == null ? null : (BufferedImage) image.getImage();
    }

    static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            pause(20);
        }
        return condition.getAsBoolean();
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
