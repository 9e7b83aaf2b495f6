import org.microemu.app.Headless;

/** Test helper: starts the MicroEmulator phone in this JVM, once (it keeps static state). */
final class Phone {

    private static boolean started;

    private Phone() {
    }

    static synchronized void start() {
        if (!started) {
            Headless.main(new String[] {"--resizableDevice", "240", "320"});
            started = true;
        }
    }
}
