import org.egret.launcher.king4399.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import platformserver.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would (Robolectric, from the manifest) with the stand-ins, and plays
 * the game's side: each line of the file named by -Dcalls is a runtime_asyncCall message. What the
 * app sends back is printed by the Egret stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {

    @Test
    public void run() throws Exception {
        // Runs for the whole test and is stopped only after the last call has settled.
        PlatformServer server = new PlatformServer("").use();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() drives the activity through create, start and resume; settling lets the work
        // that posts to the main thread finish before the first call.
        settle();
        for (String line : Files.readAllLines(new File(System.getProperty("calls", "host/example-calls.txt")).toPath())) {
            // Blank lines are skipped, so messages in the calls file may be separated by empty
            // lines.
            if (line.trim().length() > 0) {
                System.out.println("[game] runtime_asyncCall " + line);
                activity.nativeAndroid.callFromGame("runtime_asyncCall", line);
                // Settling after each call lets its reply print before the next message is sent.
                settle();
            }
        }
        server.stop();
    }

    /** Lets the main thread run what background work posts, for half a second. */
    private static void settle() throws InterruptedException {
        // 25 rounds of 20 ms make half a second: idle() runs what is queued on the main looper,
        // and the sleep gives background threads time to post more.
        for (int i = 0; i < 25; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
