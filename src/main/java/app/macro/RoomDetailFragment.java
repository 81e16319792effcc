/*
 * Edits one room in a dialog. The room is cloned from Global_Value.roomInfos by the "position"
 * argument, or created empty when that is -1. It is shown as a grid of its sensors plus a trailing
 * add tile, and the tile opens a second grid of unassigned sensors. Taps move sensors between
 * room.sensors and unassignedSensors, and the icon and name change through a picker and a rename
 * dialog. The previous button checks the title, then saveRoom compares room with originalRoom,
 * sends removals, additions, icon and camera through NetworkManager, and writes the room back to
 * the global list. Local broadcasts on ACTION_ROOM_DETAIL drive reloads, keyboard hiding,
 * orientation changes and name syncing while the fragment is resumed.
 */
package app.macro;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bluguard.smarthome.R;

import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.RoomInfo;
import alnenix.com.Main.Defined.Sensor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.NetworkManager;
import android.support.v4.content.LocalBroadcastManager;
import app.sensor.ui.SensorDetailFragment;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.view.DialogHelper;

public class RoomDetailFragment extends BaseDialogFragment {
    /**
     * The receiver filter uses this action, and it is also passed to the rename dialog.
     */
    public static String ACTION_ROOM_DETAIL = "RoomDetailFragment";
    /**
     * Second clone taken at load time. Save, delete and rename compare against it to find what
     * changed. It is set only for an existing room (position not -1).
     */
    private RoomInfo originalRoom;
    private AlertDialog iconDialog;
    private LinearLayout background;
    private LinearLayout previousButton;
    private LinearLayout previousLandButton;
    private LinearLayout deleteButton;
    private LinearLayout deleteLandButton;
    private LinearLayout titleBarLayout;
    private LinearLayout titleBarLayoutLand;
    private LinearLayout iconLayout;
    private LinearLayout iconLayoutLand;
    private LinearLayout titleLayout;
    private LinearLayout titleLayoutLand;
    private LinearLayout bar;
    private LinearLayout barLand;
    private ImageView roomIcon;
    private ImageView roomIconLand;
    private ImageView imgPreviousLand;
    private ImageView imgDeleteLand;
    private ImageView imgDelete;
    private EditText roomName;
    private EditText roomNameLand;
    private TextView textPrevious;
    private TextView textDelete;
    GridView deviceGrid;
    RoomSensorAdapter deviceAdapter;
    private RoomInfo room;
    /**
     * -1 marks a new room; any other value indexes Global_Value.roomInfos.
     */
    private int roomPosition = 0;
    /**
     * Sensors offered in the add panel. The add adapter's click handler and DeleteConfirmListener
     * both change this list, and saveRoom assigns it to Global_Value.sensors_not_in_room.
     */
    List<Sensor> unassignedSensors = new ArrayList<>();
    /**
     * Set by addIconChange or addNewSensorTargets; saveRoom sends the update request only when it
     * is true, then resets it.
     */
    private Boolean hasChanges = false;
    private Boolean addPanelOpen = false;
    /**
     * 2 in portrait and 3 in landscape; it is applied to both grids.
     */
    private int columnCount = 2;
    private LinearLayout addDeviceLayout;
    SensorAddAdapter addSensorAdapter;
    private GridView addDeviceGrid;
    // collapsed state of stacked channels, keyed by "home_id.uid.channel"
    public Map<String, Boolean> channelStates = new HashMap<>();

    /**
     * Reads the int extra "update": 59 hides the keyboard, 100 reloads the room from the global
     * list, 78 re-applies the orientation layout, and 101 copies the portrait name into the
     * landscape field.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            int cmd = bundle.getInt("update");
            switch (cmd) {
                case 59:
                    HomeUtils.hideKeyboard(getActivity(), getView().getWindowToken());
                    break;
                case 100:
                    try {
                        // The reload replaces room with a fresh clone. With roomPosition -1, get
                        // throws and the exception is caught, so a new room keeps its current room
                        // and adapter.
                        room = (RoomInfo) Global_Value.roomInfos.get(roomPosition).clone();
                        deviceAdapter = new RoomSensorAdapter(getActivity(), room);
                        deviceGrid.setAdapter(deviceAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 78:
                    updateLayoutForOrientation();
                    break;
                case 101:
                    String newRoomName = roomName.getText().toString();
                    roomNameLand.setText(newRoomName);
                    break;
            }
        }
    };

    /**
     * Only recolours the icon and name views, and only when the global theme flag is set. It must
     * run after the views are bound.
     */
    private void applyBluguardTheme() {
        if (!Global_Value.forBluguard) return;
        
        roomIcon.setBackgroundResource(R.drawable.bg_item_blue);
        roomIconLand.setBackgroundResource(R.drawable.bg_item_blue);
        roomName.setBackgroundResource(R.drawable.bg_item_blue);
        roomNameLand.setBackgroundResource(R.drawable.bg_item_blue);
        roomName.setTextColor(getActivity().getResources().getColor(R.color.colorWhite));
        roomNameLand.setTextColor(getActivity().getResources().getColor(R.color.colorWhite));
    }

    /**
     * Switches to landscape only; in portrait the fields keep their initial values. It runs before
     * bindRoom so columnCount is set when both grids get their column count.
     */
    private void setupLandscapeLayout() {
        if (Global_Value.landScapeMode) {
            columnCount = 3;
            titleBarLayout.setVisibility(View.GONE);
            titleBarLayoutLand.setVisibility(View.VISIBLE);
            bar.setVisibility(View.GONE);
            barLand.setVisibility(View.VISIBLE);
        }
    }

    private void applyLayoutSizes() {
        deviceGrid.setHorizontalSpacing(HomeUtils.gridSpacing);
        deviceGrid.setVerticalSpacing(HomeUtils.gridSpacing);
        addDeviceGrid.setHorizontalSpacing(HomeUtils.gridSpacing);
        addDeviceGrid.setVerticalSpacing(HomeUtils.gridSpacing);
        HomeUtils.scaleLayoutPadding(getActivity(), titleBarLayout);
        HomeUtils.setViewHeight(titleBarLayoutLand, HomeUtils.cachedHeight);
        HomeUtils.scaleLayoutPadding(getActivity(), titleBarLayoutLand);
        HomeUtils.scaleEditTextSize(getActivity(), roomName);
        HomeUtils.scaleEditTextSize(getActivity(), roomNameLand);
        HomeUtils.scaleTextSize(getActivity(), textPrevious);
        HomeUtils.scaleTextSize(getActivity(), textDelete);
        HomeUtils.scaleLayoutPadding(getActivity(), titleLayout);
        HomeUtils.scaleLayoutPadding(getActivity(), titleLayoutLand);
        HomeUtils.scaleLayoutPadding(getActivity(), iconLayout);
        HomeUtils.scaleLayoutPadding(getActivity(), iconLayoutLand);
        HomeUtils.scaleLayoutMargins(getActivity(), imgPreviousLand);
        HomeUtils.scaleLayoutMargins(getActivity(), imgDeleteLand);
    }

    /**
     * Fills both orientation variants of name and icon from room. The icon name is kept as the
     * view tag, which addIconChange and the new-room save later read back as the chosen icon. The
     * name fields are made non-focusable, so edits go through the rename dialog opened on tap.
     */
    private void bindRoom() {
        roomName.setText(room.title);
        roomNameLand.setText(room.title);

        roomIcon.setImageResource(HomeUtils.getDrawableId(getActivity(), room.iconName, "room"));
        roomIcon.setTag(room.iconName);

        roomIconLand.setImageResource(HomeUtils.getDrawableId(getActivity(), room.iconName, "room"));
        roomIconLand.setTag(room.iconName);

        roomName.clearFocus();
        roomName.setFocusable(false);
        roomName.setCursorVisible(false);
        roomNameLand.clearFocus();
        roomNameLand.setFocusable(false);
        roomNameLand.setCursorVisible(false);

        // Both adapters read shared state in their constructors: RoomSensorAdapter reads
        // channelStates and SensorAddAdapter reads unassignedSensors. Those must be filled first,
        // which onActivityCreated does.
        deviceAdapter = new RoomSensorAdapter(getActivity(), room);
        addSensorAdapter = new SensorAddAdapter(getActivity(), unassignedSensors);
        deviceGrid.setNumColumns(columnCount);
        deviceGrid.setAdapter(deviceAdapter);
        addDeviceGrid.setNumColumns(columnCount);
        addDeviceGrid.setAdapter(addSensorAdapter);
        // The add panel starts hidden, which matches addPanelOpen being false.
        addDeviceLayout.setVisibility(View.GONE);
    }

    private void setListeners() {
        roomIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIconChooser();
            }
        });

        roomIconLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIconChooser();
            }
        });

        roomName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roomName.setCursorVisible(true);
                DialogHelper.showRenameDialog(RoomDetailFragment.this.getActivity(), roomName, RoomDetailFragment.ACTION_ROOM_DETAIL);
            }
        });

        roomNameLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roomNameLand.setCursorVisible(true);
                DialogHelper.showRenameDialog(RoomDetailFragment.this.getActivity(), roomName, RoomDetailFragment.ACTION_ROOM_DETAIL);
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A locked gateway blocks saving: only the lock dialog is shown and this dialog
                // stays open.
                if (Global_Value.gEnableLock == 1) {
                    DialogHelper.showGatewayLockedDialog(RoomDetailFragment.this.getActivity());
                    return;
                }
                // An empty title shows a toast. A duplicate title already sent its own message
                // inside isTitleDuplicate, so that branch does nothing more. In both cases the
                // dialog stays open.
                if (roomName.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.string_message_title_empty), Toast.LENGTH_SHORT).show();
                } else if (isTitleDuplicate(roomName.getText().toString())) {
                } else {
                    saveRoom();
                    RoomDetailFragment.this.dismiss();
                }
            }
        });

        previousLandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Global_Value.gEnableLock == 1) {
                    DialogHelper.showGatewayLockedDialog(RoomDetailFragment.this.getActivity());
                    return;
                }
                if (roomName.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.string_message_title_empty), Toast.LENGTH_SHORT).show();
                } else if (isTitleDuplicate(roomName.getText().toString())) {
                } else {
                    saveRoom();
                    RoomDetailFragment.this.dismiss();
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new room has nothing on the gateway to delete, so the button does nothing;
                // loadRoomFromArguments also dims it in that case.
                if (roomPosition == -1) {
                    return;
                }

                if (Global_Value.gEnableLock == 1) {
                    DialogHelper.showGatewayLockedDialog(RoomDetailFragment.this.getActivity());
                    return;
                }
                try {
                    // Request body is {"rooms":[{"title": room.title}]}. The local entry is then
                    // found by originalRoom.title.
                    JSONObject removeRooms = new JSONObject();
                    removeRooms.put("title", room.title);
                    JSONArray rooms = new JSONArray();
                    rooms.put(removeRooms);
                    JSONObject json = new JSONObject();
                    json.put("rooms", rooms);

                    NetworkManager.deleteJson(getActivity(), json);
                    Thread.sleep(100);
                    // The removal inside the for-each is followed at once by break, so the
                    // iterator never advances after the list changes.
                    for (RoomInfo r : Global_Value.roomInfos) {
                        if (r.title.equals(originalRoom.title)) {
                            Global_Value.roomInfos.remove(r);
                            break;
                        }
                    }
                    HomeUtils.sendUpdateBroadcast(getActivity(), 100, DeviceFragment.actionName);
                } catch (Exception e) {
                    Log.e("deleteImg", "Error: " + e.getMessage());
                }
                // Runs even when the request or removal threw, and then the dialog closes.
                HomeUtils.updateSensorsNotInRoom();
                RoomDetailFragment.this.dismiss();
            }
        });

        // Same steps as the portrait delete button, except that the broadcast carries update code
        // 1 instead of 100.
        deleteLandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (roomPosition == -1) {
                    return;
                }

                if (Global_Value.gEnableLock == 1) {
                    DialogHelper.showGatewayLockedDialog(RoomDetailFragment.this.getActivity());
                    return;
                }
                try {
                    JSONObject removeRooms = new JSONObject();
                    removeRooms.put("title", room.title);
                    JSONArray rooms = new JSONArray();
                    rooms.put(removeRooms);
                    JSONObject json = new JSONObject();
                    json.put("rooms", rooms);

                    NetworkManager.deleteJson(getActivity(), json);
                    Thread.sleep(100);
                    for (RoomInfo r : Global_Value.roomInfos) {
                        if (r.title.equals(originalRoom.title)) {
                            Global_Value.roomInfos.remove(r);
                            break;
                        }
                    }
                    HomeUtils.sendUpdateBroadcast(getActivity(), 1, DeviceFragment.actionName);
                } catch (Exception e) {
                    Log.e("deleteImg", "Error: " + e.getMessage());
                }
                HomeUtils.updateSensorsNotInRoom();
                RoomDetailFragment.this.dismiss();
            }
        });
    }

    /**
     * For each isPan26 channel-0 sensor in the room, stores true (collapsed) under the key
     * home_id.uid.0. RoomSensorAdapter looks up the same key for that device's other channels.
     * Example: home_id 3 and uid 12 give "3.12.0". True is stored first, so the fallback on the
     * next line keeps it true, and each call collapses every such device again, including after a
     * sensor is added.
     */
    private void buildChannelStates() {
        for (Sensor sensor : room.sensors) {
            if (sensor.getDevice().isPan26 && sensor.getChannel().chid == 0) {
                String devNumber = String.valueOf(sensor.getDevice().uid);
                String sChannelNumber = String.valueOf(sensor.getChannel().chid);
                String sKey = sensor.getInterface().home_id + "." + devNumber + "." + sChannelNumber;
                channelStates.put(sKey, true);
                channelStates.put(sKey, channelStates.get(sKey) != null ? channelStates.get(sKey) : true);
            }
        }
    }

    /**
     * Reads the "position" argument. For -1 it starts an empty RoomInfo and dims the delete images
     * and text. Otherwise room and originalRoom are two separate clones of the global entry, so
     * edits to room can later be compared against originalRoom. A clone failure is only printed,
     * and the fields stay unset.
     */
    private void loadRoomFromArguments() {
        roomPosition = getArguments().getInt("position");
        if (roomPosition == -1) {
            room = new RoomInfo();
            imgDelete.setImageAlpha(100);
            imgDeleteLand.setImageAlpha(100);
            textDelete.setAlpha(0.39f);
        } else {
            ArrayList<RoomInfo> roomInfos = Global_Value.roomInfos;
            try {
                room = (RoomInfo) roomInfos.get(roomPosition).clone();
                originalRoom = (RoomInfo) room.clone();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Copies the global unassigned sensors except those with functype 1, 420, 430 or 44, or
        // with device uid 510.
        for (Sensor s : Global_Value.sensors_not_in_room) {
            if (s.getChannel().functype != 1 &&
                    s.getChannel().functype != 420 &&
                    s.getChannel().functype != 430 &&
                    s.getDevice().uid != 510 &&
                    s.getChannel().functype != 44) {
                unassignedSensors.add(s);
            }
        }
    }

    /**
     * Compares newTitle with every room whose title differs from room.title, which is the room
     * being edited. room.title still holds the loaded title here, because it changes only when the
     * scheduleRename timer fires. Each match sends a cmd 27 broadcast to "MainActivity" with the
     * same-title message, so two matches send two broadcasts. Returns true if any room matched.
     */
    public Boolean isTitleDuplicate(String newTitle) {
        Boolean result = false;
        ArrayList<RoomInfo> roomInfos = Global_Value.roomInfos;
        for (RoomInfo theRoom : roomInfos) {
            if (!theRoom.title.equals(room.title)) {
                if (theRoom.title.equals(newTitle)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("cmd", 27);
                    bundle.putString("msg", getActivity().getResources().getString(R.string.string_message_same_title));
                    bundle.putInt("length", 0);
                    Intent intent = new Intent("MainActivity");
                    intent.putExtras(bundle);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Collects sensors of originalRoom that have no isTheSameSensor match in room. Each sensor is
     * added and then removed again once a match turns up. Example: original {A,B,C} and current
     * {A,C} leave {B}. Needs originalRoom, so it only works for an existing room.
     */
    public void sendRemovedSensors() {
        List<Sensor> removedSensors = new ArrayList<Sensor>();
        for (Sensor originalSensor : originalRoom.sensors) {
            removedSensors.add(originalSensor);
            for (Sensor theSensor : room.sensors) {
                if (originalSensor.isTheSameSensor(theSensor)) {
                    removedSensors.remove(originalSensor);
                    break;
                }
            }
        }
        if (removedSensors.size() > 0) {
            try {
                JSONArray targetsArray = new JSONArray();
                // This local JSONObject named room shadows the field inside this block.
                JSONObject room = new JSONObject();
                for (int i = 0; i < removedSensors.size(); i++) {
                    JSONObject targets = new JSONObject();
                    targets.put("dev", removedSensors.get(i).getDevice().uid);
                    targets.put("ch", removedSensors.get(i).getChannel().chid);
                    // Gateways below version 2 identify a target by interface uid; later gateways
                    // identify it by home_id.
                    if (Global_Value.GatewayVersionInt < 2)
                        targets.put("if", removedSensors.get(i).getInterface().uid);
                    else
                        targets.put("home_id", removedSensors.get(i).getInterface().home_id);
                    targetsArray.put(targets);
                }
                room.put("targets", targetsArray);
                room.put("title", originalRoom.title);
                JSONArray array = new JSONArray();
                array.put(room);
                JSONObject json = new JSONObject();
                json.put("rooms", array);
                NetworkManager.deleteJson(getActivity(), json);
                // Blocks the calling thread for 100 ms after the delete request, before saveRoom
                // builds the next request.
                Thread.sleep(100);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The icon tag holds the picker's current choice. When it differs from originalRoom.iconName,
     * it is copied into the field room, written as icon_name into the passed JSON (the parameter
     * shadows the field), and hasChanges is set.
     */
    public void addIconChange(JSONObject room) {
        String tagIcon = (String) roomIcon.getTag();
        if (!tagIcon.equals(originalRoom.iconName)) {
            hasChanges = true;
            try {
                this.room.iconName = tagIcon;
                room.put("icon_name", this.room.iconName);
            } catch (Exception e) {
                Log.e("SetIcon2", "Error: " + e.getMessage());
            }
        }
    }

    public void showSensorDialog(SensorDetailFragment dialog) {
        // A null fragment is ignored.
        if (dialog != null) {
            // show the sensor dialog only once
            if (RoomDetailFragment.this.getFragmentManager().findFragmentByTag("sensor") == null) {
                dialog.show(RoomDetailFragment.this.getFragmentManager(), "sensor");
            }
        }
    }

    /**
     * Offers ic_room_5 through ic_room_32: the loop runs from 5 inclusive to 33 exclusive, giving
     * 28 icons. The dialog is kept in iconDialog so IconPickerAdapter can dismiss it when an icon
     * is picked.
     */
    public void showIconChooser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_icon_choose, null);

        GridView iconGrid = (GridView) dialogView.findViewById(R.id.icon_grid);
        ArrayList<String> iconNames = new ArrayList<>();
        for (int i = 5; i < 33; i++) {
            iconNames.add("ic_room_" + String.valueOf(i));
        }

        IconPickerAdapter adapter = new IconPickerAdapter(getActivity(), iconNames);
        iconGrid.setAdapter(adapter);

        builder.setView(dialogView);
        iconDialog = builder.show();
    }

    /**
     * The reverse of sendRemovedSensors: it collects room sensors with no match in originalRoom.
     * Example: original {A} and current {A,B} give targets [B]. Only a non-empty result sets
     * hasChanges and adds "targets".
     */
    public void addNewSensorTargets(JSONObject room) {
        ArrayList<Sensor> newSensors = new ArrayList<>();
        for (Sensor currS : this.room.sensors) {
            Boolean isFound = false;
            for (Sensor origS : originalRoom.sensors) {
                if (origS.isTheSameSensor(currS)) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                newSensors.add(currS);
            }
        }
        if (newSensors.size() > 0) {
            hasChanges = true;
            try {
                JSONArray targets = new JSONArray();
                for (int i = 0; i < newSensors.size(); i++) {
                    JSONObject target = new JSONObject();
                    target.put("dev", newSensors.get(i).getDevice().uid);
                    target.put("ch", newSensors.get(i).getChannel().chid);
                    if (Global_Value.GatewayVersionInt < 2)
                        target.put("if", newSensors.get(i).getInterface().uid);
                    else
                        target.put("home_id", newSensors.get(i).getInterface().home_id);
                    targets.put(target);
                }
                if (targets.length() > 0) {
                    room.put("targets", targets);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike setupLandscapeLayout, this handles both directions. The adapters are notified so both
     * grids redraw with the new column count, which means bindRoom must have created them first.
     */
    public void updateLayoutForOrientation() {
        if (Global_Value.landScapeMode) {
            columnCount = 3;
            titleBarLayout.setVisibility(View.GONE);
            titleBarLayoutLand.setVisibility(View.VISIBLE);
            bar.setVisibility(View.GONE);
            barLand.setVisibility(View.VISIBLE);
        } else {
            columnCount = 2;
            titleBarLayout.setVisibility(View.VISIBLE);
            titleBarLayoutLand.setVisibility(View.GONE);
            bar.setVisibility(View.VISIBLE);
            barLand.setVisibility(View.GONE);
        }
        deviceGrid.setNumColumns(columnCount);
        addDeviceGrid.setNumColumns(columnCount);
        deviceAdapter.notifyDataSetChanged();
        addSensorAdapter.notifyDataSetChanged();
    }

    /**
     * Acts only if the portrait name differs from originalRoom.title. It then waits 500 ms with a
     * CountDownTimer whose single interval spans the whole time. The title and context are
     * captured first, so the callback never calls getActivity, which may return null once the
     * fragment is dismissed.
     */
    public void scheduleRename() {
        try {
            final String title = roomName.getText().toString();
            final Context context = getActivity();
            if (!title.equals(originalRoom.title)) {
                CountDownTimer refreshTimer = new CountDownTimer(500, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        // The rename request is a flat array: ["rooms", old title, new title].
                        JSONArray array = new JSONArray();
                        array.put("rooms");
                        array.put(originalRoom.title);
                        array.put(title);
                        // saveRoom has already placed this same room object in the global list, so
                        // setting its title here also renames the global entry.
                        room.title = title;

                        NetworkManager.renameJson(context, array);
                        HomeUtils.sendUpdateBroadcast(context, 1, DeviceFragment.actionName);
                    }
                };
                refreshTimer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For an existing room, removals go first as their own request. Then one update object keyed
     * by originalRoom.title collects any icon change, new targets and the camera uid. It is sent
     * only when addIconChange or addNewSensorTargets set hasChanges. The global entry with the
     * original title is then replaced (or room is appended), and the rename is scheduled. For a
     * new room, the title and icon come from the views, every sensor becomes a target, and the
     * room is sent and appended. Both paths end with update code 1 to DeviceFragment.
     */
    public void saveRoom() {
        Boolean isUpdate = false;
        if (roomPosition != -1) {
            try {
                sendRemovedSensors();
                JSONObject roomObj = new JSONObject();
                roomObj.put("title", originalRoom.title);
                addIconChange(roomObj);
                addNewSensorTargets(roomObj);
                // With org.json, putting a null value removes the key, so a room without a camera
                // has no "camera" entry.
                roomObj.put("camera", room.cameraDevice != null ? room.cameraDevice.uid : null);
                JSONArray array = new JSONArray();
                array.put(roomObj);
                JSONObject json = new JSONObject();
                json.put("rooms", array);
                if (hasChanges) {
                    hasChanges = false;
                    NetworkManager.setAllJsonUser(getActivity(), json);
                }
                // Assigns the same list object, so later changes to unassignedSensors also show in
                // the global field.
                Global_Value.sensors_not_in_room = unassignedSensors;
            } catch (Exception e) {
                Log.e("SaveAndSendNewInfo", "Error: " + e.getMessage());
            }

            // The match uses originalRoom.title because room.title still has the old name until
            // the rename timer fires.
            isUpdate = false;
            for (int i = 0; i < Global_Value.roomInfos.size(); i++) {
                if (Global_Value.roomInfos.get(i).title.equals(originalRoom.title)) {
                    isUpdate = true;
                    Global_Value.roomInfos.set(i, room);
                    break;
                }
            }
            if (!isUpdate) {
                Global_Value.roomInfos.add(room);
            }

            scheduleRename();
        } else {
            room.title = roomName.getText().toString();
            room.iconName = (String) roomIcon.getTag();
            try {
                List<Sensor> list = room.sensors;
                JSONArray array = new JSONArray();
                for (int i = 0; i < list.size(); i++) {
                    JSONObject target = new JSONObject();
                    target.put("dev", list.get(i).getDevice().uid);
                    target.put("ch", list.get(i).getChannel().chid);
                    if (Global_Value.GatewayVersionInt < 2)
                        target.put("if", list.get(i).getInterface().uid);
                    else
                        target.put("home_id", list.get(i).getInterface().home_id);
                    array.put(target);
                }

                JSONObject roomObj = new JSONObject();
                roomObj.put("title", room.title);
                roomObj.put("icon_name", room.iconName);
                roomObj.put("camera", room.cameraDevice != null ? room.cameraDevice.uid : null);
                JSONArray rooms = new JSONArray();
                rooms.put(roomObj);
                // "targets" is added only when the room has sensors; it is put after roomObj is
                // already in the array, which holds the same object.
                if (array.length() > 0) {
                    roomObj.put("targets", array);
                }
                JSONObject json = new JSONObject();
                json.put("rooms", rooms);
                NetworkManager.setAllJsonUser(getActivity(), json);
                Global_Value.roomInfos.add(room);
                Global_Value.sensors_not_in_room = unassignedSensors;
            } catch (Exception e) {
                Log.e("showAddNewRoomInfo", "Error: " + e.getMessage());
            }
        }
        HomeUtils.sendUpdateBroadcast(getActivity(), 1, DeviceFragment.actionName);
    }

    /**
     * Order matters. The sizing and landscape steps set columnCount before bindRoom.
     * loadRoomFromArguments fills room and unassignedSensors, and buildChannelStates fills
     * channelStates, all of which bindRoom's adapters read in their constructors.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        HomeUtils.applyDefaultBackground(getActivity(), background);
        applyLayoutSizes();
        setupLandscapeLayout();
        loadRoomFromArguments();
        buildChannelStates();
        bindRoom();
        setListeners();
        applyBluguardTheme();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout and looks up views; everything that needs the room waits for
        // onActivityCreated, which uses these references.
        View v = inflater.inflate(R.layout.fragment_room_detail, container, false);
        background = (LinearLayout) v.findViewById(R.id.background);

        previousButton = (LinearLayout) v.findViewById(R.id.bottom_previous);
        previousLandButton = (LinearLayout) v.findViewById(R.id.bottom_previous_land);
        deleteButton = (LinearLayout) v.findViewById(R.id.bottom_delete);
        deleteLandButton = (LinearLayout) v.findViewById(R.id.bottom_delete_land);
        titleBarLayout = (LinearLayout) v.findViewById(R.id.title_bar_layout);
        titleBarLayoutLand = (LinearLayout) v.findViewById(R.id.title_bar_layout_land);

        iconLayout = (LinearLayout) v.findViewById(R.id.icon_layout);
        iconLayoutLand = (LinearLayout) v.findViewById(R.id.icon_layout_land);
        titleLayout = (LinearLayout) v.findViewById(R.id.title_layout);
        titleLayoutLand = (LinearLayout) v.findViewById(R.id.title_layout_land);
        bar = (LinearLayout) v.findViewById(R.id.bar);
        barLand = (LinearLayout) v.findViewById(R.id.bar_land);
        roomIcon = (ImageView) v.findViewById(R.id.room_icon);
        roomIconLand = (ImageView) v.findViewById(R.id.room_icon_land);

        imgPreviousLand = (ImageView) v.findViewById(R.id.img_previous_land);
        imgDeleteLand = (ImageView) v.findViewById(R.id.img_delete_land);

        imgDelete = (ImageView) v.findViewById(R.id.img_delete);
        roomName = (EditText) v.findViewById(R.id.room_name);
        roomNameLand = (EditText) v.findViewById(R.id.room_name_land);
        roomName.clearFocus();
        roomNameLand.clearFocus();

        deviceGrid = (GridView) v.findViewById(R.id.device_grid);
        textPrevious = (TextView) v.findViewById(R.id.text_previous);
        textDelete = (TextView) v.findViewById(R.id.text_delete);
        addDeviceLayout = (LinearLayout) v.findViewById(R.id.add_device_layout);
        addDeviceGrid = (GridView) v.findViewById(R.id.add_device_grid);

        return v;
    }

    @Override
    public void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The receiver is registered only between onResume and onPause, so broadcasts sent while
        // paused are not received.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
        Global_Value.sSensorObservable.reFreshObserver();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter(ACTION_ROOM_DETAIL);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, intentFilter);
    }

    /**
     * Lists unassigned sensors. An isPan26 device with functype 28 shows only its channel 0 tile.
     * Tapping a tile moves that sensor, or every functype 28 channel of that device, into room as
     * new Sensor copies. The sensors are removed from unassignedSensors, and then the room grid
     * and this list are rebuilt.
     */
    class SensorAddAdapter extends BaseAdapter {
        private Context context;
        private List<Sensor> sensors = new ArrayList<Sensor>();

        public SensorAddAdapter(Context context, List<Sensor> sensors) {

            this.context = context;
            this.sensors.clear();
            for (Sensor sensor : sensors) {
                if (sensor.getDevice().isPan26 && sensor.getChannel().functype == 28) {
                    if (sensor.getChannel().chid != 0) continue;
                }
                this.sensors.add(sensor);
            }
        }

        /**
         * The adapter keeps its own filtered copy, which does not follow later changes to the
         * source list, so callers pass the list again here after every move.
         */
        public void refreshSensors(Context context, List<Sensor> sensors) {
            this.context = context;

            this.sensors.clear();
            for (Sensor sensor : sensors) {
                if (sensor.getDevice().isPan26 && sensor.getChannel().functype == 28) {
                    if (sensor.getChannel().chid != 0) continue;
                }
                this.sensors.add(sensor);
            }
            Global_Value.sSensorObservable.reFreshObserver();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return sensors.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call builds a fresh Sensor and view; convertView is not reused.
            final Sensor item = new Sensor(context, sensors.get(position));
            View v = item.getSensorView();
            final LinearLayout background = v.findViewById(R.id.background);
            background.getLayoutParams().height = HomeUtils.cachedHeight;
            background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // all channels of a stacked device are moved into the room together
                    if (item.getDevice().isPan26 && item.getChannel().functype == 28) {
                        // Channels come from Global_Value.sensors rather than this filtered list,
                        // so the channels hidden in this panel move as well.
                        for (Sensor s : Global_Value.sensors) {
                            if (s.getDevice().uid == item.getDevice().uid) {
                                if (s.getChannel().functype == 28) {
                                    room.sensors.add(new Sensor(getActivity(), s, true));
                                    unassignedSensors.remove(s);
                                }
                            }
                        }
                    } else {
                        room.sensors.add(new Sensor(getActivity(), item, true));
                        // The list entry at this position is removed, not the new Sensor built
                        // from it.
                        unassignedSensors.remove(sensors.get(position));
                    }

                    // Re-runs buildChannelStates so a newly added stacked device starts collapsed,
                    // then scrolls the room grid to its end.
                    buildChannelStates();
                    deviceAdapter = new RoomSensorAdapter(getActivity(), room);
                    deviceGrid.setAdapter(deviceAdapter);
                    refreshSensors(getActivity(), unassignedSensors);
                    deviceGrid.setSelection(room.sensors.size());
                }
            });

            return v;
        }
    }

    /**
     * Grid for the icon picker, using the view-holder pattern. A pick updates both room icons but
     * sets the tag only on the portrait icon, which is the tag addIconChange and the new-room save
     * read.
     */
    class IconPickerAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<String> iconNames;

        public IconPickerAdapter(Context context, ArrayList<String> iconNames) {
            this.context = context;
            this.iconNames = iconNames;
        }

        @Override
        public int getCount() {
            return iconNames.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IconViewHolder holder;
            View v = convertView;
            if (v == null) {
                holder = new IconViewHolder();
                v = LayoutInflater.from(getActivity()).inflate(R.layout.item_room_icon, parent, false);
                holder.iconView = (ImageView) v.findViewById(R.id.Image);
                if (holder.iconView.getLayoutParams() != null) {
                    HomeUtils.scaleViewSize(context, (View) holder.iconView);
                }
                v.setTag(holder);
            } else {
                holder = (IconViewHolder) v.getTag();
            }

            Bitmap bitmap = HomeUtils.decodeRawBitmap(getActivity(), HomeUtils.getDrawableId(getActivity(), iconNames.get(position), "room"));
            holder.iconView.setImageBitmap(bitmap);

            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // iconDialog is assigned in showIconChooser before any tile can be tapped.
                    iconDialog.dismiss();
                    roomIcon.setImageResource(HomeUtils.getDrawableId(context, iconNames.get(position), "room"));
                    roomIconLand.setImageResource(HomeUtils.getDrawableId(context, iconNames.get(position), "room"));
                    roomIcon.setTag(iconNames.get(position));
                }
            });

            return v;
        }

        private class IconViewHolder {
            ImageView iconView;
        }
    }

    /**
     * Computes visibleSensors once in its constructor, so any change to room.sensors or
     * channelStates needs a new adapter, which callers create. Non-zero channels of an isPan26
     * functype 28 device look up the channel-0 key home_id.uid.0. A missing key counts as
     * collapsed (true) and hides the channel.
     */
    class RoomSensorAdapter extends BaseAdapter {
        private Context context;
        RoomInfo room;
        private ArrayList<Sensor> visibleSensors = new ArrayList<>();
        /**
         * Passed to Sensor.getSensorFragment; nothing in this class changes it from 0.
         */
        int roomPosition = 0;

        public RoomSensorAdapter(Context context, RoomInfo room) {
            this.context = context;
            this.room = room;

            for (Sensor s : room.sensors) {
                // other channels of a stacked device are hidden while it is collapsed
                if (s.getDevice().isPan26 && s.getChannel().functype == 28) {
                    if (s.getChannel().chid != 0) {
                        String key = String.valueOf(s.getDevice().uid);
                        String devNumber = key;
                        String sChannelNumber = String.valueOf(0);
                        String sKey = s.getInterface().home_id + "." + devNumber + "." + sChannelNumber;
                        Boolean isActive = channelStates.get(sKey) != null ? channelStates.get(sKey) : true;
                        if (isActive) continue;
                    }
                }
                visibleSensors.add(s);
            }
        }

        @Override
        public int getCount() {
            // The extra slot is the trailing add tile. Example: 3 visible sensors give a count of
            // 4, and position 3 is the add tile.
            return visibleSensors.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (position == visibleSensors.size()) {
                v = LayoutInflater.from(getActivity()).inflate(R.layout.item_sensor_add, parent, false);
                TextView txtAdd = v.findViewById(R.id.plus);
                HomeUtils.scaleTextSize(getActivity(), txtAdd);
                HomeUtils.setViewHeight(v, HomeUtils.cachedHeight);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the add panel; opening it also scrolls the room grid to its end.
                        if (!addPanelOpen) {
                            addPanelOpen = true;
                            addDeviceLayout.setVisibility(View.VISIBLE);
                            deviceGrid.setSelection(room.sensors.size());
                        } else {
                            addPanelOpen = false;
                            addDeviceLayout.setVisibility(View.GONE);
                            Global_Value.sSensorObservable.reFreshObserver();
                        }
                    }
                });

            } else {
                final Sensor item = visibleSensors.get(position);
                v = new Sensor(context, item).getSensorView();
                final LinearLayout background = v.findViewById(R.id.background);
                final LinearLayout background2 = v.findViewById(R.id.background2);
                final ImageView imageView = v.findViewById(R.id.device_icon);
                final ImageView ivInterface = v.findViewById(R.id.interface_img);
                final ImageView imgDelete = v.findViewById(R.id.delete_img);
                imgDelete.setVisibility(View.VISIBLE);

                final boolean isPan26 = item.getDevice().isPan26;
                final boolean isChannel0 = item.getChannel().chid == 0;

                // Non-zero channels of a stacked device get no delete icon. Deleting from channel
                // 0 removes every functype 28 channel of that device (see DeleteConfirmListener).
                if (isPan26 && item.getChannel().functype == 28 && !isChannel0) {
                    imgDelete.setVisibility(View.INVISIBLE);
                }

                background.getLayoutParams().height = HomeUtils.cachedHeight;
                background2.getLayoutParams().height = HomeUtils.cachedHeight;

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSensorDialog(Sensor.getSensorFragment(item, roomPosition));
                    }
                });

                // A collapsed channel 0 shows the stack background and hides its interface and
                // delete icons; an expanded one shows the normal background with both icons.
                if (isPan26 && isChannel0) {
                    String key = String.valueOf(item.getDevice().uid);
                    String devNumber = key;
                    String sChannelNumber = String.valueOf(0);
                    String sKey = item.getInterface().home_id + "." + devNumber + "." + sChannelNumber;
                    Boolean isActive = channelStates.get(sKey) != null ? channelStates.get(sKey) : true;
                    background.setBackgroundResource(isActive ? R.drawable.bg_stack_test : R.drawable.bg_item);
                    ivInterface.setVisibility(isActive ? View.INVISIBLE : View.VISIBLE);
                    imgDelete.setVisibility(isActive ? View.INVISIBLE : View.VISIBLE);

                    // tapping channel 0 expands or collapses the stacked device
                    background.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // isActive was captured when the tile was built, so a tap stores its
                            // opposite. The new adapter then reruns the visibility filter with the
                            // updated state.
                            channelStates.put(sKey, !isActive);
                            deviceAdapter = new RoomSensorAdapter(getActivity(), room);
                            deviceGrid.setAdapter(deviceAdapter);
                        }
                    });
                }

                // The listener gets isPan26 taken from this item's device; DeleteConfirmListener
                // uses it to decide whether the whole device leaves.
                imgDelete.setOnClickListener(new SensorDeleteClickListener(this, isPan26, item));
            }

            return v;
        }

        /**
         * Lets the delete listeners, which are separate classes, reach the enclosing fragment's
         * fields.
         */
        final RoomDetailFragment getFragment() {
            return RoomDetailFragment.this;
        }
    }
}
