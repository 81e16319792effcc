/*
 * Drives the macro editor from the macro tab through the signed-in app and checks what reaches the
 * test gateway. Each test opens the tab and walks the editor by tapping views found by their text
 * or id. It then saves or deletes and reads back both the logged command bodies (sent) and the
 * gateway's resulting configuration (stored). Saving sends a jsonsetall body per macro or
 * schedule. A date condition travels as two extra schedules whose titles carry the !@_mix_ and
 * !@_date_ prefixes, so renames, toggles and deletes must keep those schedules in step with the
 * macro.
 */
package app.macro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import com.bluguard.smarthome.R;

/** MacroEditFragment, opened from the macro tab: conditions, date, actions, options, save, delete. */
public class MacroEditTest extends MacroTest {

    /**
     * Opens the title dialog from the TITLE view and confirms with OK; the dialog's first EditText
     * is the title field.
     */
    private void rename(String title) {
        click(TITLE);
        nth(EditText.class, 0).setText(title);
        click("OK");
    }

    @Test
    public void newMacroIsSentWholeWithTriggerActionIconAndHiddenFlag() throws Exception {
        openTab();
        // The first + is the tab's add tile and opens an empty editor; the second opens the
        // condition picker.
        press("+");
        press("+");
        press("Front Door");
        // text_then switches the editor to its actions side, so the next + adds an action rather
        // than a trigger.
        click(R.id.text_then);
        press("+");
        press("Hall Light");
        press("Off", R.id.switch1);
        click(ICON);
        // The icon grid's eighth cell (index 7) is expected back as ic_room_40 below.
        nth(GridView.class, 0).getChildAt(7).findViewById(R.id.Image).performClick();
        click(R.id.text_option);
        // switch2 on the options page marks the macro invisible, which is why its title is absent
        // from the list after saving.
        click(R.id.switch2);
        rename("Wake Up");
        save();
        // The body is matched by the new title, so sent returns the newest jsonsetall that names
        // it.
        JSONObject macro = sent("jsonsetall", "Wake Up").getJSONArray("macros").getJSONObject(0);
        assertEquals("ic_room_40", macro.getString("icon_name"));
        assertEquals(1, macro.getInt("invisible"));
        JSONObject trigger = macro.getJSONArray("triggers").getJSONObject(0);
        assertEquals(265, dev(trigger));
        assertEquals("!=", trigger.getString("op"));
        JSONObject comp = macro.getJSONObject("scene").getJSONArray("comps").getJSONObject(0);
        assertEquals(258, dev(comp));
        assertEquals(255, comp.getInt("value"));
        assertNotNull(stored("macros", "Wake Up"));
        // Hidden macros are not listed, so a visible "Wake Up" here would mean the invisible flag
        // was lost.
        assertNull(text("Wake Up"));
    }

    @Test
    public void existingMacroTriggersChangeJoinWithAndAndLoseTheirDate() throws Exception {
        openTab();
        press("Night Alarm", R.id.macro_icon);
        // Deleting a row asks for confirmation; the OK is what removes the Hall Motion trigger.
        press("Hall Motion", R.id.delete_img_layout);
        click("OK");
        press("+");
        press("Front Door");
        press("Open");
        // In the state dialog, picker value 1 with a duration of 10 gives the "Closed" state
        // checked next and a trigger with op "=" and duration 10.
        nth(NumberPicker.class, 0).setValue(1);
        nth(EditText.class, 0).setText("10");
        click("OK");
        assertNotNull(text("Closed"));
        // With two triggers the join shows And; its dialog sets the trigger_timeout of 30 asserted
        // below.
        press("And");
        nth(EditText.class, 0).setText("30");
        click("OK");
        // Removing the Date condition must also delete the macro's !@_mix_ schedule, checked at
        // the end.
        press("Date", R.id.delete_img_layout);
        click("OK");
        save();
        sent("jsonsetall", "\"trigger_timeout\":30");
        JSONObject macro = stored("macros", "Night Alarm");
        assertEquals(30, macro.getInt("trigger_timeout"));
        // One trigger remains: Hall Motion was removed and Front Door added.
        assertEquals(1, macro.getJSONArray("triggers").length());
        JSONObject trigger = macro.getJSONArray("triggers").getJSONObject(0);
        assertEquals(265, dev(trigger));
        assertEquals("=", trigger.getString("op"));
        assertEquals(10, trigger.getInt("duration"));
        assertNull(stored("schedules", "!@_mix_Night Alarm"));
    }

    @Test
    public void sunriseTriggerLeavesOnlySunsetToAdd() throws Exception {
        openTab();
        press("+");
        press("+");
        press("Sunrise");
        // After Sunrise is picked, only Sunset is still offered, and device entries such as Front
        // Door leave the picker.
        assertNotNull(text("Sunset"));
        assertNull(text("Front Door"));
        rename("Dawn");
        save();
        JSONObject trigger = stored("macros", "Dawn").getJSONArray("triggers").getJSONObject(0);
        assertEquals("sunrise+", trigger.getString("op"));
        assertEquals(0, trigger.getInt("threshold"));
        assertEquals(509, dev(trigger));
    }

    @Test
    public void dateConditionSavesTheMixAndDateSchedules() throws Exception {
        openTab();
        press("+");
        press("+");
        press("Date");
        // btn1 opens the date condition's editor, where weekdays and times are set.
        click(R.id.btn1);
        click(R.id.text_monday);
        click(R.id.text_wednsday);
        click(R.id.text_start_time);
        TimePickerDialog time = (TimePickerDialog) dialog();
        time.updateTime(7, 30);
        click("OK");
        // Clearing the end time shows --:-- and is sent as end_hour -1.
        click(R.id.img_end_delete);
        assertNotNull(text("--:--"));
        rename("Wake Up");
        save();
        JSONObject mix = sent("jsonsetall", "!@_mix_Wake Up").getJSONArray("schedules").getJSONObject(0);
        JSONObject date = sent("jsonsetall", "!@_date_Wake Up").getJSONArray("schedules").getJSONObject(0);
        // Both schedules carry the same timing: Monday and Wednesday give weekdays 10, start
        // 07:30, no end, repeat_type 2.
        for (JSONObject schedule : new JSONObject[]{mix, date}) {
            assertEquals(10, schedule.getInt("weekdays"));
            assertEquals(7, schedule.getInt("start_hour"));
            assertEquals(30, schedule.getInt("start_minute"));
            assertEquals(-1, schedule.getInt("end_hour"));
            assertEquals(2, schedule.getInt("repeat_type"));
        }
        assertEquals("Wake Up", mix.getString("macro"));
        // Only the mix schedule names the macro and carries enabled, here 0 for a new macro.
        assertEquals(0, mix.getInt("enabled"));
        assertEquals("", date.getJSONObject("macro").getString("title"));
        assertFalse(date.has("enabled"));
    }

    @Test
    public void actionsTakeAValueAScenesDevicesAndLoseARemovedOne() throws Exception {
        openTab();
        press("Night Alarm", R.id.macro_icon);
        click(R.id.text_then);
        // Tapping the Siren row's siren4 sets that action's value to 4, the first comp below.
        press("Siren", R.id.siren4);
        press("+");
        click(R.id.text_scene);
        // Adding the Evening scene adds its devices as separate comps; Lamp is then removed,
        // leaving two.
        press("Evening");
        press("Lamp", R.id.delete_img_layout);
        click("OK");
        save();
        sent("jsonsetall", "\"value\":4");
        JSONArray comps = stored("macros", "Night Alarm").getJSONObject("scene").getJSONArray("comps");
        assertEquals(2, comps.length());
        assertEquals(263, dev(comps.getJSONObject(0)));
        assertEquals(4, comps.getJSONObject(0).getInt("value"));
        assertEquals(258, dev(comps.getJSONObject(1)));
        assertEquals(255, comps.getJSONObject(1).getInt("value"));
    }

    @Test
    public void optionsAndRenameAreSentAsChangesAndTheSchedulesFollow() throws Exception {
        openTab();
        press("Night Alarm", R.id.macro_icon);
        click(R.id.btn1);
        // The seeded date condition shows its start and end times.
        assertNotNull(text("22:00"));
        assertNotNull(text("06:00"));
        click(R.id.text_then);
        click(R.id.text_option);
        click(R.id.text_status);
        nth(EditText.class, 0).setText("5");
        // A 5 with the spinner's second entry is expected back as duration 300.
        nth(Spinner.class, 0).setSelection(1);
        click("OK");
        click(R.id.switch1);
        click(R.id.switch3);
        rename("Night Watch");
        save();
        // A body naming the new title shows the rename reached the schedules as well as the macro.
        sent("jsonsetall", "\"macro\":\"Night Watch\"");
        JSONObject macro = stored("macros", "Night Watch");
        assertEquals(300, macro.getInt("duration"));
        assertEquals("pns", macro.getJSONArray("enabled_notifications").getString(0));
        assertEquals(1, macro.getInt("duration_type"));
        assertEquals("Night Watch", stored("schedules", "!@_mix_Night Watch").getString("macro"));
        // The renamed schedule is still found by its prefixed title: the switch turns it off.
        press("Night Watch", R.id.macro_switch);
        // The switch's update is matched by enabled 0 at the very end of the body's last item.
        sent("jsonsetall", "\"enabled\":0}]}");
        assertEquals(0, stored("schedules", "!@_mix_Night Watch").getInt("enabled"));
    }

    @Test
    public void homeSecurityEditorIsLockedAndSavesItsAlarmSettings() throws Exception {
        openTab();
        click(ICON);
        // In the locked Home Security editor, delete does nothing: the editor stays open and no
        // jsondel is sent.
        click(R.id.bottom_delete);
        assertNotNull(find(R.id.bottom_previous));
        assertFalse(gateway.state().commands().toString().contains("jsondel"));
        click(R.id.alarm_status);
        // The alarm dialog's second EditText holds the duration sent as 45.
        nth(EditText.class, 1).setText("45");
        click("OK");
        save();
        sent("jsonsetall", "\"duration\":45");
        JSONObject macro = stored("macros", "Home Security");
        assertEquals(45, macro.getInt("duration"));
    }

    @Test
    public void saveRefusesAnEmptyOrTakenTitle() throws Exception {
        openTab();
        press("+");
        // bottom_previous is clicked directly rather than through save, since a refused save
        // leaves the editor open and save would wait out its timeout.
        click(R.id.bottom_previous);
        assertEquals(string(R.string.string_message_title_empty), toast());
        rename("Night Alarm");
        click(R.id.bottom_previous);
        assertEquals(string(R.string.string_message_same_title), toast());
        assertNotNull(find(R.id.bottom_previous));
        // Matching "jsonsetall={\"macros" ignores other jsonsetall traffic; no macro body may have
        // gone out.
        assertFalse(gateway.state().commands().toString().contains("jsonsetall={\"macros"));
    }

    @Test
    public void deleteRemovesTheMacroAndItsSchedules() throws Exception {
        openTab();
        press("Night Alarm", R.id.macro_icon);
        click(R.id.bottom_delete);
        // The list drops the macro first; the jsondel body must then also name its mix schedule.
        waitFor(() -> text("Night Alarm") == null, 5);
        sent("jsondel", "!@_mix_Night Alarm");
        assertNull(stored("macros", "Night Alarm"));
        assertNull(stored("schedules", "!@_mix_Night Alarm"));
    }

    @Test
    public void pan26RelayShowsItsOtherChannelsInThePickerOnDemand() {
        openTab();
        press("+");
        press("+");
        GridView picker = find(R.id.grid1);
        // GridView creates only the cells in view, so the picker is scrolled to its end and idled
        // before looking for Relay out.
        picker.setSelection(picker.getCount() - 1);
        idle();
        assertNull(text("Relay out"));
        // The Relay box row's right_layout expands the relay's further channels into the picker.
        press("Relay box", R.id.right_layout);
        // Scrolled again because the grid grew and its new last cells are not laid out yet.
        picker.setSelection(picker.getCount() - 1);
        idle();
        assertNotNull(text("Relay out"));
    }
}
