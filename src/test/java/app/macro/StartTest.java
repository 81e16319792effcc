/*
 * Drives the app from launch through sign-in against the test gateway and checks three outcomes. A
 * good login lists the seeded devices and sends two network.cgi fetch commands. A wrong password
 * shows the login error and returns to the login form with the address kept. A gateway stopped
 * before launch gives the same login error.
 */
package app.macro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import alnenix.com.Main.MainProgram.LoginActivity;
import alnenix.com.Main.MainProgram.MainActivity;
import com.bluguard.smarthome.R;
import testsupport.AppTest;

/** The start: LoginActivity, the login form, MainActivity signing in to the gateway, the main screen. */
public class StartTest extends AppTest {

    @Test
    public void signInShowsTheSeededDevices() {
        signIn();
        click(R.id.bottom_device);
        // Only Hall Light is awaited; the other names and the 150.0 W reading are asserted at
        // once, so they must already be shown when it appears.
        waitFor(() -> text("Hall Light") != null, 5);
        for (String name : new String[]{"Kettle", "Lamp", "Blinds", "Thermostat", "Front Door Lock", "Living Room"}) {
            assertNotNull(name + " not shown in " + texts(), text(name));
        }
        assertNotNull(text("150.0 W"));
        // Both the full fetch and the event fetch from index 0 must reach the gateway during
        // sign-in.
        assertTrue(gateway.state().commands().contains("network.cgi jsongetall"));
        assertTrue(gateway.state().commands().contains("network.cgi jsongetevent=0"));
    }

    @Test
    public void wrongPasswordEndsInTheLoginErrorAndBackAtTheLoginForm() {
        launch();
        login(address, USER, "wrong");
        follow(MainActivity.class);
        String error = string(R.string.string_message_login_error);
        waitFor(() -> text(error) != null, 30);
        assertNull(text("Hall Light"));
        assertTrue(gateway.state().commands().contains("POST /network.cgi (unauthorized)"));

        click(string(R.string.string_button_ok));
        follow(LoginActivity.class);
        // The login form must come back prefilled with the gateway address that was typed, not
        // cleared.
        assertEquals(address, ((android.widget.TextView) find(R.id.edit_uid)).getText().toString());
    }

    @Test
    public void unreachableGatewayEndsInTheLoginError() {
        // The gateway is stopped before launch, so the login cannot connect at all rather than
        // being refused, yet the same error text is expected.
        gateway.stop();
        launch();
        login(address, USER, PASSWORD);
        follow(MainActivity.class);
        String error = string(R.string.string_message_login_error);
        waitFor(() -> text(error) != null, 30);
        assertNull(text("Hall Light"));
    }
}
