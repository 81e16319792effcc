/*
 * The start command of README.md (not a test: the normal suite skips it). Under Robolectric as the
 * host it starts the gateway stand-in with its seed, points the fixed hosts at it, launches the
 * manifest's launcher LoginActivity, lets the main looper run and writes a PNG of the screen
 * (target/start.png, or -Dstart.png=FILE).
 */
package gateway;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import testsupport.AppTest;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        launch();
        idle();
        File png = new File(System.getProperty("start.png", "target/start.png")).getAbsoluteFile();
        screenshot(activity, png);
        System.out.println("Login screen: " + png + "\nGateway stand-in: " + address + " (user " + USER + ", password " + PASSWORD + ")");
    }
}
