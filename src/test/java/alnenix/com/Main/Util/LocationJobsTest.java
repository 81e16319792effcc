/*
 * Signs in, opens settings, cancels the firmware-update prompt that appears, then reaches the
 * location dialog through btn3 and btn3_4 and presses its GPS button. The permission answer is
 * played by hand: the request code is checked, the permission granted and
 * onRequestPermissionsResult called with it. The GPSService that the activity then starts is built
 * by Robolectric and fed a network-provider fix, which the dialog shows rounded to four decimals.
 */
package alnenix.com.Main.Util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.bluguard.smarthome.R;
import testsupport.AppTest;

/** The GPS button of the location dialog on a phone that has not yet allowed the location. */
public class LocationJobsTest extends AppTest {

    @Test
    public void allowingTheLocationStartsTheServiceWhoseNetworkFixFillsTheDialog() {
        signIn();
        click(R.id.bottom_setting);
        String update = string(R.string.string_message_update_firmware);
        waitFor(() -> text(update) != null, 10);
        click(string(R.string.string_button_cancel));
        activity.findViewById(R.id.btn3).performClick();
        activity.findViewById(R.id.btn3_4).performClick();
        idle();
        click(R.id.btn_gps);
        // Request code 300 is checked because the same value is passed back in
        // onRequestPermissionsResult.
        assertEquals(300, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(300, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(GPSService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run a started service on its own, so the test creates it with the
        // sent intent and starts it with start id 1.
        Robolectric.buildService(GPSService.class, service).create().startCommand(0, 1);
        idle();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(48.85837);
        fix.setLongitude(2.29448);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled before the fix is simulated.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
        idle();
        // 48.85837 shows as "48.8584" and 2.29448 as "2.2945": rounded to four decimal places.
        assertEquals("48.8584", ((EditText) find(R.id.latitude)).getText().toString());
        assertEquals("2.2945", ((EditText) find(R.id.longitude)).getText().toString());
    }
}
