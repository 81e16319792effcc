/*
 * Checks the macro tab's list and its direct controls against the test gateway. Tests seed extra
 * macros or schedules, open the tab, and tap switches, the lock or icons. They then read the sent
 * command bodies and the gateway's stored macros and schedules. A macro's switch writes to its
 * schedule when one exists and to the macro otherwise, and an older gateway version is armed
 * through its alarm section.
 */
package app.macro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.util.List;

import org.junit.Test;

import com.bluguard.smarthome.R;

/** MacroFragment: the list, switches, Home Security and the ways into the editor. */
public class MacroTabTest extends MacroTest {

    @Test
    public void listShowsHomeSecurityFirstHidesHiddenMacrosAndPagesBySeven() throws Exception {
        // Six visible macros are added besides the seeded ones, with Secret marked invisible.
        seed("{\"macros\":[{\"title\":\"Secret\",\"invisible\":1},{\"title\":\"M1\"},{\"title\":\"M2\"},{\"title\":\"M3\"},"
                + "{\"title\":\"M4\"},{\"title\":\"M5\"},{\"title\":\"M6\"}]}");
        openTab();
        List<String> shown = texts();
        assertTrue(shown.toString(), shown.indexOf("Home Security") < shown.indexOf("Night Alarm"));
        // Home Security appears exactly once: its first index equals its last.
        assertEquals(shown.indexOf("Home Security"), shown.lastIndexOf("Home Security"));
        assertNull(text("Secret"));
        assertNull(text("M6"));
        ViewPager pager = find(R.id.macro_viewpager);
        // M6 is off the first page; the pager has two pages, and the second holds M6 and the add
        // tile.
        assertEquals(2, pager.getAdapter().getCount());
        // setCurrentItem without smooth scrolling, then idle, so the second page is laid out
        // before the text searches.
        pager.setCurrentItem(1, false);
        idle();
        assertNotNull(text("M6"));
        assertNotNull(text("+"));
    }

    @Test
    public void switchTogglesTheMacroThroughItsMixOrDateSchedule() throws Exception {
        seed("{\"macros\":[{\"title\":\"Plain\",\"enabled\":0},{\"title\":\"Morning\",\"enabled\":0}],"
                + "\"schedules\":[{\"title\":\"!@_date_Morning\",\"enabled\":0,\"macro\":{\"title\":\"\"}}]}");
        openTab();
        // Night Alarm has a mix schedule, Plain has none and Morning has a date schedule, so each
        // tap flips a different record.
        press("Night Alarm", R.id.macro_switch);
        press("Plain", R.id.macro_switch);
        press("Morning", R.id.macro_switch);
        sent("jsonsetall", "Morning\",\"enabled\":1");
        // Night Alarm's schedule goes to 0 while its macro stays 1; Plain's macro flips from 0 to
        // 1; Morning's date schedule flips to 1 while its macro stays 0.
        assertEquals(0, stored("schedules", "!@_mix_Night Alarm").getInt("enabled"));
        assertEquals(1, stored("schedules", "!@_date_Morning").getInt("enabled"));
        assertEquals(1, stored("macros", "Plain").getInt("enabled"));
        assertEquals(1, stored("macros", "Night Alarm").getInt("enabled"));
        assertEquals(0, stored("macros", "Morning").getInt("enabled"));
    }

    @Test
    public void lockArmsAndDisarmsHomeSecurity() throws Exception {
        openTab();
        // Each lock tap toggles Home Security's enabled flag, first to 1, then back to 0.
        click(R.id.lock_img);
        sent("jsonsetall", "\"enabled\":1");
        assertEquals(1, stored("macros", "Home Security").getInt("enabled"));
        click(R.id.lock_img);
        sent("jsonsetall", "\"enabled\":0");
        assertEquals(0, stored("macros", "Home Security").getInt("enabled"));
    }

    @Test
    public void alarmSettingsSendTheHomeSecurityMacro() throws Exception {
        openTab();
        click(R.id.alarm_status);
        nth(EditText.class, 0).setText("10");
        // Trigger duration 10, tone 4 and duration 60 land in three places: the trigger, the scene
        // comp and the macro itself.
        nth(NumberPicker.class, 0).setValue(4);
        nth(EditText.class, 1).setText("60");
        click("OK");
        assertNotNull(text("Trigger duration10S/Siren tone4/Duration60S"));
        sent("jsonsetall", "\"duration\":60");
        org.json.JSONObject macro = stored("macros", "Home Security");
        assertEquals(60, macro.getInt("duration"));
        assertEquals(10, macro.getJSONArray("triggers").getJSONObject(0).getInt("duration"));
        assertEquals(4, macro.getJSONObject("scene").getJSONArray("comps").getJSONObject(0).getInt("value"));
    }

    @Test
    public void iconsOpenTheEditorOnTheirMacroANewOneOrHomeSecurity() {
        openTab();
        press("Night Alarm", R.id.macro_icon);
        assertEquals("Night Alarm", ((EditText) find(TITLE)).getText().toString());
        // The editor is a dialog, so dismissing it returns to the tab before the next icon is
        // tapped.
        dialog().dismiss();
        idle();
        press("+");
        assertEquals("", ((EditText) find(TITLE)).getText().toString());
        dialog().dismiss();
        idle();
        click(ICON);
        // The locked editor shows the alarm summary in place of the title row.
        assertFalse(roots().get(0).findViewById(TITLE).isShown());
        assertNotNull(text("Trigger duration5S/Siren tone2/Duration30S"));
        // The Home Security editor lists Front Door but not Hall Motion, Night Alarm's trigger.
        assertNotNull(text("Front Door"));
        assertFalse(texts().contains("Hall Motion"));
    }

    @Test
    public void oldGatewayArmsThroughItsAlarmSection() throws Exception {
        // Rewrites the seed's swversion from 2.1 to 1.9 and restarts the gateway on it.
        reseed("\"swversion\": \"2.1\"", "\"swversion\": \"1.9\"");
        openTab();
        click(R.id.lock_img);
        // The lock then sets enabled in the gateway's alarm config section, and the Home Security
        // icon opens no editor.
        sent("jsonsetall", "alarm");
        assertEquals(1, gateway.state().config().getJSONObject("alarm").getInt("enabled"));
        click(ICON);
        assertNull(dialog());
    }
}
