/*
 * Shows the saved gateways as draggable cards in one board column, with an extra "+" tile at the
 * end, and lets the user add, edit, reorder, open or remove them. The list of gateways lives in
 * gatewayList. Every change to it is saved through GatewayInfo, then refreshItems rebuilds the
 * board data and the adapter is told to redraw. The add/edit dialog can fill its uid box from a QR
 * scan or from a LAN search. Removal first connects to the gateway through CloudConnector;
 * removeGateway then runs from the connect-error dialog or from a local broadcast command.
 * onActivityCreated must call setupBoardOptions, then setupBoardListener, then initBoard, because
 * the adapter is built with the list and listener that the first two create.
 */
package alnenix.com.Main.Test.Drag;

import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bluguard.smarthome.R;

import app.network.CloudConnector;
import app.network.DeviceSearcher;
import app.network.NetworkManager;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import alnenix.com.Main.Defined.GatewayInfo;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.RegisterDevice;
import alnenix.com.Main.Defined.TutkDeviceModel;
import alnenix.com.Main.MainProgram.MainActivity;
import alnenix.com.Main.Util.HomeUtils;

import java.util.ArrayList;

public class GatewayBoardFragment extends Fragment {


    /**
     * Set in onCreateView, which runs before onActivityCreated, so the board setup calls find it
     * non-null.
     */
    private BoardView boardView;
    /**
     * Points at the uid box of the most recently built dialog; the QR result and the LAN search
     * pick both write into it.
     */
    private EditText uidField;
    /**
     * Position picked for deletion in the popup; removeGateway removes exactly this index.
     */
    int selectedIndex = 0;
    /**
     * Shown while a gateway is being connected before removal; dismissLoadingDialog closes it and
     * clears the field.
     */
    ProgressDialog loadingDialog;
    /**
     * Created in setupBoardOptions; the dialog's search button starts it, and its listener fills
     * uidField.
     */
    public DeviceSearcher lanSearcher;



    /**
     * Limits the LAN searching dialog to five seconds when no result arrives.
     */
    private CountDownTimer searchTimer;
    private ProgressDialog searchDialog;
    private GatewayItemListener itemListener;
    private GatewayAdapter columnAdapter;
    private int refreshCount;


    /**
     * Static and only ever incremented, so board keys stay unique across every rebuild and every
     * instance in the process.
     */
    private static int itemCounter;

    /**
     * One key/label pair per board entry, the "+" tile included, handed to the adapter with
     * setItems.
     */
    private ArrayList<Pair<Long, String>> itemList = new ArrayList<Pair<Long, String>>();


    /**
     * Saved gateways in display order; the dialog, moveItem and removeGateway change it in place
     * and then save it.
     */
    public ArrayList<GatewayInfo> gatewayList =  new ArrayList<GatewayInfo>();
    /**
     * Copy of gatewayList with the placeholder tile appended; used as the adapter's gateway data.
     */
    private ArrayList<GatewayInfo> boardList;



    /**
     * Reads versionCode for this app's own package; a missing package is wrapped in a
     * RuntimeException rather than returned as a value.
     */
    private static int getVersionCode(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Returns the cached field when it is set; otherwise reads the stored ID and returns an empty
     * string when nothing is stored.
     */
    public String getRegistrationId() {

        if (registrationId != null) { return registrationId; }

        // Preferences file named after MainActivity's simple class name, private to the app.
        final SharedPreferences prefs = getPreferences();
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            return "";
        }

        // An ID stored under another app version is not returned.
        int registeredVersion = prefs.getInt("", Integer.MIN_VALUE);
        int currentVersion = getVersionCode(getActivity());
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }
    /**
     * Moves one entry and shifts the ones between. For example, [A,B,C,D] with from 1 and to 3: C
     * goes to 1 and D to 2, then B is written at 3, giving [A,C,D,B]. Both positions must be valid
     * indexes of gatewayList.
     */
    private void moveItem(int fromPosition, int toPosition) {




        // Snapshot of the old order, needed because gatewayList is overwritten while the old
        // values are still being read.
        ArrayList<GatewayInfo> gatewayInfo = new ArrayList<GatewayInfo>();


        for (GatewayInfo item : gatewayList) {
            gatewayInfo.add(item);
        }

        // Shift the items between both positions, then put the moved item in place.
        if (toPosition > fromPosition) {
            for (int i = 0; i < gatewayInfo.size(); i++)   {

                if (i > fromPosition && i <= toPosition) {
                    gatewayList.set(i-1, gatewayInfo.get(i));
                }
            }
        } else {
            for (int i = 0; i < gatewayInfo.size(); i++)   {
                if (i >= toPosition && i < fromPosition) {
                    gatewayList.set(i+1, gatewayInfo.get(i));
                }
            }
        }
        // The moved entry is written last, after its old slot has been overwritten by the shift.
        gatewayList.set(toPosition, gatewayInfo.get(fromPosition));


    }

    /**
     * Receives the adapter's callbacks for the add tile, card taps and the per-card menu.
     */
    class GatewayItemListener implements GatewayAdapter.GatewayActionListener{

        @Override
        public void onAddClicked() {

            // A null info gives an empty form, and position -1 makes the OK handler append instead
            // of replace.
            showGatewayDialog(null, -1);

        }

        @Override
        public void onItemClicked(View itemView, GatewayInfo getwayInfo, int position) {
            // Stores the tapped gateway as the current one before starting MainActivity, which
            // finishes this screen.
            GatewayInfo.setCurrentGatewayInfo(getActivity(),
                    getwayInfo.uid,
                    getwayInfo.gatewayName,
                    getwayInfo.userName,
                    getwayInfo.password);
            openMainActivity(getwayInfo.uid, getwayInfo.userName, getwayInfo.password);
        }

        @Override
        public void onEditClicked(View itemView, final GatewayInfo getwayInfo, final int position) {

            PopupMenu popup = new PopupMenu(getActivity(), itemView);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.popup_menu, popup.getMenu());



            popup.show();

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    // Any menu item other than edit starts the remove path.
                    if (item.getItemId() == R.id.edit )
                    {
                        showGatewayDialog(getwayInfo, position);
                    }
                    else {
                        // This dialog stays up until removeGateway or showConnectError closes it.
                        loadingDialog = ProgressDialog.show(getActivity(), "", getString(R.string.string_builder_loading));
                        // Remembered so that a later removeGateway, from the error dialog or
                        // command 229, knows which entry to drop.
                        selectedIndex = position;
                        // A Handler created without a Looper posts to the current thread, here the
                        // UI thread. The 500 ms delay lets the loading dialog show before the
                        // connect starts.
                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                dismissSearchDialog();
                                // No connector exists before the first delete.
                                if (connector != null) {
                                    connector.cancelTimeout();
                                }
                                connectGateway(getwayInfo);
                            }
                        };

                        handler.postDelayed(runnable, 500);

                    }
                    return true;
                }
            });

        }
    }


    /**
     * Sets the static NetworkManager credentials, stores the gateway as current with an empty
     * name, and rebuilds the registered device from the registration ID. It then replaces
     * connector with a new one and starts it. A P2P hit cancels the connector's timeout, while a
     * LAN hit does not. Either hit sets the host and requests all JSON data. Total failure goes to
     * showConnectError.
     */
    public void connectGateway(GatewayInfo getwayInfo) {
        NetworkManager.username = getwayInfo.userName;
        NetworkManager.password = getwayInfo.password;
        GatewayInfo.setCurrentGatewayInfo(getActivity(), getwayInfo.uid, "", getwayInfo.userName, getwayInfo.password);
        registrationId = getRegistrationId();
        Global_Value.mRegisteredDevice = new RegisterDevice(getActivity(), registrationId);
        CloudConnector.ConnectCallback callback = new CloudConnector.ConnectCallback() {
            @Override
            public void onP2PFound(String connectHost) {
                connector.cancelTimeout();
                NetworkManager.setHost(connectHost);
                NetworkManager.requestJsonAll(getActivity());
            }

            @Override
            public void onLanFound(String lanHost) {
                NetworkManager.setHost(lanHost);
                NetworkManager.requestJsonAll(getActivity());
            }

            @Override
            public void onAllFailed() {
                showConnectError();
            }

        };
        connector = new CloudConnector(callback, getwayInfo.userName, getwayInfo.password, getwayInfo.uid);
        connector.connect(getActivity());

    }
    /**
     * Null until connectGateway first runs; disconnectGateway and command 230 call it without a
     * null check.
     */
    public CloudConnector connector;
    /**
     * Cache read first by getRegistrationId and assigned from it in connectGateway.
     */
    public String registrationId;
    /**
     * Builds a new dialog on every call. On a validation failure the OK handler calls this again
     * with the typed values, so the form reappears filled in after the first one closes.
     */
    public void showGatewayDialog(final GatewayInfo info, final int position1) {
        LayoutInflater inflater1 = LayoutInflater.from(getActivity());
        View dialogView = inflater1.inflate(R.layout.dialog_add_gateway, null);

        final EditText nameField = (EditText)dialogView.findViewById(R.id.editText_name);
        // Kept as a field, unlike the other boxes, because scan and LAN results arrive outside
        // this method.
        uidField = (EditText) dialogView.findViewById(R.id.editText_uid);
        final EditText id = (EditText)dialogView.findViewById(R.id.editText_id);
        final EditText passwordField = (EditText)dialogView.findViewById(R.id.editText_password);
        Button b1 = (Button) dialogView.findViewById(R.id.button1);
        Button b2 = (Button) dialogView.findViewById(R.id.button2);
        b1.setOnClickListener(new Button.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The scan result comes back through the activity's onActivityResult, not through
                // this listener.
                IntentIntegrator app = new IntentIntegrator(getActivity());
                app.initiateScan();
            }
        });
        b2.setOnClickListener(new Button.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The searcher's onSearchStart callback shows the searching dialog and starts the
                // timer.
                lanSearcher.startSearch(true);
            }
        });
        // Prefills from info and focuses the first empty box, checking name, uid, user and
        // password in that order.
        if (info != null) {
            nameField.setText(info.gatewayName);
            uidField.setText(info.uid);
            id.setText(info.userName);
            passwordField.setText(info.password);
            if (nameField.getText().toString().isEmpty()) {
                nameField.requestFocus();
            }
            else if (uidField.getText().toString().isEmpty()) {
                uidField.requestFocus();
            }
            else if (id.getText().toString().isEmpty()) {
                id.requestFocus();
            }
            else if (passwordField.getText().toString().isEmpty()) {
                passwordField.requestFocus();
            }
        }
        AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(getActivity());
        confirmDialogBuilder.setView(dialogView);
        confirmDialogBuilder.setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                GatewayInfo gatewayInfo = new GatewayInfo();
                gatewayInfo.uid = uidField.getText().toString();
                gatewayInfo.password = passwordField.getText().toString();
                gatewayInfo.userName = id.getText().toString();
                gatewayInfo.gatewayName = nameField.getText().toString();

                // All four boxes must be non-empty; otherwise a toast shows and the form reopens
                // with what was typed.
                if (uidField.getText().toString().isEmpty() || passwordField.getText().toString().isEmpty() || id.getText().toString().isEmpty() || nameField.getText().toString().isEmpty()){

                    Toast.makeText(getActivity(), getString(R.string.string_message_cant_empty), Toast.LENGTH_SHORT).show();
                    showGatewayDialog(gatewayInfo, position1);

                }
                else {


                    // Becomes true when any saved entry has exactly the same uid, using
                    // case-sensitive equals.
                    Boolean check = false;
                    for (int i = 0; i < gatewayList.size(); i++) {
                        if (!gatewayList.get(i).uid.equals(gatewayInfo.uid)) {
                            check = false;
                        } else {
                            check = true;
                            break;
                        }
                    }

                    // With no match the entry is appended for an add, or replaces the edited
                    // position for an edit.
                    if (!check) {
                        if (position1 == -1) {
                            gatewayList.add(gatewayInfo);
                        } else {
                            gatewayList.set(position1, gatewayInfo);
                        }
                    } else {

                        // A matching uid is accepted only when editing and the uid is the edited
                        // entry's own, because then the match is that entry itself. A reopened
                        // form's info holds what was typed, so the saved entry is compared.
                        if (position1 == -1 || !gatewayInfo.uid.equals(gatewayList.get(position1).uid)) {

                            Toast.makeText(getActivity(), getString(R.string.string_message_duplicate_gateway_uid), Toast.LENGTH_SHORT).show();
                            showGatewayDialog(gatewayInfo, position1);

                        } else {
                            gatewayList.set(position1, gatewayInfo);
                        }
                    }
                    // Runs after every branch that passed the empty check, including the duplicate
                    // one where the list did not change.
                    GatewayInfo.getwayInfosToJsonAndSave(getActivity(), gatewayList);
                    refreshItems(gatewayList);
                    columnAdapter.notifyDataSetChanged();
                    HomeUtils.hideKeyboard(getActivity(), passwordField.getWindowToken());
                }


            }
        });
        // Cancel only hides the keyboard; the list is left untouched.
        confirmDialogBuilder.setNegativeButton(R.string.string_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HomeUtils.hideKeyboard(getActivity(), passwordField.getWindowToken());
            }
        });
        AlertDialog alertDialog = confirmDialogBuilder.create();
        alertDialog.show();

    }



    /**
     * The board shows a copy of the list with a placeholder entry appended (the "+" tile), and
     * one new key for every entry, the new one included. itemCounter is static and only grows,
     * so keys are never reused while the process lives.
     */
    private void refreshItems(ArrayList<GatewayInfo> gatewayInfo) {

        // Stands in for the "+" tile at the end of the board.
        GatewayInfo lastItem = new GatewayInfo("newwwww");
        boardList = new ArrayList<>(gatewayInfo);
        boardList.add(lastItem);

        itemList = new ArrayList<>();
        for (int i = 0; i < boardList.size(); i++) {
            // For example, with two gateways and itemCounter at 10, the three entries get keys 10,
            // 11 and 12, and the counter ends at 13.
            long key = itemCounter++;
            itemList.add(new Pair<>(key, "Item " + key));
        }
        // Null during the first call from initBoard, which then builds the adapter from boardList
        // and itemList.
        if (columnAdapter != null) {
            columnAdapter.gateways = boardList;
            columnAdapter.gatewayCount = boardList.size();
            columnAdapter.setItems(itemList);
        }
    }



    /**
     * Builds the board data from gatewayList and creates the adapter with itemListener, so
     * setupBoardListener must have run first. It then adds the adapter to the board as its single
     * column.
     */
    private void initBoard() {


        refreshItems(gatewayList);

        columnAdapter = new GatewayAdapter(getActivity(), boardList, itemList, R.layout.column_item, R.id.item_layout, true, itemListener);



        boardView.addColumn(columnAdapter, null,false);

        refreshCount++;
    }



    /**
     * Replaces gatewayList with the stored gateways, sets the drag behaviour and custom drag view,
     * and creates the LAN searcher.
     */
    private void setupBoardOptions() {

        gatewayList = GatewayInfo.getGatewayInfos(getActivity());
        // DRAG & DROP OPTIONS

        boardView.setSnapToColumnsWhenScrolling(true);
        boardView.setSnapToColumnWhenDragging(true);
        boardView.setSnapDragItemToTouch(false);
        boardView.setCustomDragItem(new DragItemView(getActivity(), R.layout.column_item));
        // The searcher's callbacks are posted to the UI thread with runOnUiThread before they
        // touch any views.
        lanSearcher = new DeviceSearcher(new DeviceSearcher.SearchListener() {
            @Override
            public void onSearchStart() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startLanSearch();
                    }
                });
            }



            @Override
            public void onDevicesFound(ArrayList<TutkDeviceModel> deviceList) {
            }



            @Override
            public void onUidsFound(final ArrayList<String> uids) {
                // The fragment may already be detached when results arrive, and then there is no
                // activity to show them in.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissSearchDialog();
                        // An empty result gives only a toast asking the user to search again.
                        if (uids.size() == 0) {
                            Toast.makeText(getActivity(), R.string.string_message_research, Toast.LENGTH_SHORT).show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.string_button_lan_search);
                            // Single-choice list with nothing preselected (-1); a tap writes that
                            // uid into the open form and closes the list.
                            builder.setSingleChoiceItems(uids.toArray(new String[uids.size()]), -1,new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    final String uid = uids.get(which);
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            uidField.setText(uid);
                                        }
                                    });
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton(R.string.string_button_cancel, null);
                            builder.create().show();
                        }
                    }
                });
            }
        });
    }



    /**
     * Closes any earlier searching dialog and timer first, so only one of each exists at a time.
     */
    private void startLanSearch() {
        dismissSearchDialog();
        startSearchTimer();
        searchDialog = ProgressDialog.show(getActivity(), "", getString(R.string.string_message_lan_searching));
    }
    private void startSearchTimer() {
        cancelSearchTimer();
        // Total of 5000 ms; the 1000 ms ticks do nothing, and only onFinish acts.
        searchTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {}
            @Override
            public void onFinish() {
                dismissSearchDialog();
            }
        };
        searchTimer.start();
    }

    /**
     * Also stops the timer, so results arriving, the timeout and a new search all end the dialog
     * and the timer together.
     */
    private void dismissSearchDialog() {

        cancelSearchTimer();
        if (searchDialog != null && searchDialog.isShowing()) {
            searchDialog.dismiss();
            searchDialog = null;
        }
    }
    private void cancelSearchTimer() {
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }
    }

    private SharedPreferences getPreferences() {

        return getActivity().getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }
    /**
     * Drops selectedIndex from the list, saves and redraws the board, then disconnects and clears
     * Global_Value before closing the loading dialog.
     */
    private void removeGateway() {

        gatewayList.remove(selectedIndex);
        GatewayInfo.getwayInfosToJsonAndSave(getActivity(), gatewayList);

        refreshItems(gatewayList);

        columnAdapter.notifyDataSetChanged();

        disconnectGateway();
        dismissLoadingDialog();
    }
    /**
     * Closes the loading dialog, then asks the user. OK removes the selected gateway; cancel only
     * disconnects and keeps the entry.
     */
    private void showConnectError() {

        dismissLoadingDialog();
        AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(getActivity());

        confirmDialogBuilder.setMessage(R.string.string_message_error_connect_gateway_delete);
        confirmDialogBuilder.setPositiveButton(getActivity().getString(R.string.string_button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeGateway();
            }
        });
        confirmDialogBuilder.setNegativeButton(getActivity().getString(R.string.string_button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                disconnectGateway();
            }
        });

        AlertDialog alertDialog = confirmDialogBuilder.create();
        alertDialog.show();
    }
    /**
     * Requires connector to be set, which the remove path guarantees by calling connectGateway
     * first.
     */
    private void disconnectGateway() {
        connector.disconnect();
        Global_Value.Clear();
    }
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
    /**
     * Stores the current display rotation in Global_Value, passes the credentials as extras under
     * the keys "uid", "password" and "username", and finishes this activity with a fade.
     */
    @SuppressLint("WrongConstant")
    private void openMainActivity(String uid, String userName, String password) {


        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Global_Value.rotation = wm.getDefaultDisplay().getRotation();

        Intent intent = new Intent(getActivity(), MainActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("password", password);
        bundle.putString("username", userName);

        intent.putExtras(bundle);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        getActivity().finish();
    }


    /**
     * Registered in onResume and unregistered in onPause, so commands are handled only while the
     * fragment is resumed.
     */
    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();
            // getInt returns 0 when "cmd" is absent, and 0 matches no case.
            int cmd = extras.getInt("cmd");

            // 229 removes the selected gateway, 230 stops the connection timeout
            switch (cmd) {
                case 229:
                    removeGateway();
                    break;
                case 230:
                    connector.cancelTimeout();
                    break;
            }
        }
    };


    /**
     * Runs after onCreateView, so boardView exists; the order of the three calls matters as
     * described in the file overview.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupBoardOptions();
        setupBoardListener();
        initBoard();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * The QR scan's result (handed on by the login screen) goes into the uid box of the open
     * gateway dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns null for results that are not from a scan request, and those leave the uid box
        // unchanged.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {
            uidField.setText(scanResult.getContents());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View finallyView =  inflater.inflate(R.layout.board_layout, container, false);
        boardView = (BoardView) finallyView.findViewById(R.id.board_view);
        return finallyView;
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(commandReceiver);

        super.onPause();
    }

    /**
     * Action name that the receiver listens for on the local broadcast manager.
     */
    public static String loginAction = "LoginFragment";
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter ii = new IntentFilter(loginAction);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(commandReceiver, ii);
    }
    /**
     * Drag view whose card elevation rises to 40 when a drag starts and falls back to 6 on drop,
     * both over 250 ms with deceleration.
     */
    private static class DragItemView extends DragItem {

        public DragItemView(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onEndDragAnimation(View view) {
            View dragView = view.findViewById(R.id.card);
            CardView dragCard = (CardView) dragView;

            ObjectAnimator anim = ObjectAnimator.ofFloat(dragCard, "CardElevation", dragCard.getCardElevation(), 6);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(250);
            anim.start();
        }

        @Override
        public void onBindDragView(View dragView, View itemView) {
            // Copies the name and uid text from the first view into the second, then matches the
            // card elevation.
            CharSequence name = ((TextView) dragView.findViewById(R.id.name_text)).getText();
            ((TextView) itemView.findViewById(R.id.name_text)).setText(name);

            CharSequence uid = ((TextView) dragView.findViewById(R.id.uid_text)).getText();
            ((TextView) itemView.findViewById(R.id.uid_text)).setText(uid);

            CardView dragCard = (CardView) itemView.findViewById(R.id.card);
            CardView itemCard = (CardView) dragView.findViewById(R.id.card);

            // A maximum of 40 leaves room for the elevation the start animation reaches.
            dragCard.setMaxCardElevation(40);
            dragCard.setCardElevation(itemCard.getCardElevation());

        }

        @Override
        public void onStartDragAnimation(View view) {
            View dragView = view.findViewById(R.id.card);
            CardView dragCard = (CardView) dragView;

            ObjectAnimator anim = ObjectAnimator.ofFloat(dragCard, "CardElevation", dragCard.getCardElevation(), 40);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(250);
            anim.start();
        }

        /**
         * Sizes the second view to the first view's measured size plus the difference in card
         * padding. For example, cards with left and right padding of 8 and 4 give widthDiff = 8,
         * so a 300 px wide view becomes 308 px.
         */
        @Override
        public void onMeasureDragView(View dragView, View itemView) {
            CardView dragCard = (CardView) itemView.findViewById(R.id.card);
            CardView itemCard = (CardView) dragView.findViewById(R.id.card);

            int widthDiff = dragCard.getPaddingLeft() - itemCard.getPaddingLeft() + dragCard.getPaddingRight() -
                    itemCard.getPaddingRight();
            int heightDiff = dragCard.getPaddingTop() - itemCard.getPaddingTop() + dragCard.getPaddingBottom() -
                    itemCard.getPaddingBottom();

            int width = dragView.getMeasuredWidth() + widthDiff;
            int height = dragView.getMeasuredHeight() + heightDiff;

            itemView.setLayoutParams(new FrameLayout.LayoutParams(width, height));

            int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);

            itemView.measure(widthSpec, heightSpec);
        }
    }

    /**
     * Creates the item listener that initBoard hands to the adapter, and sets the board's drag
     * callbacks.
     */
    private void setupBoardListener() {
        itemListener = new GatewayItemListener();

        BoardView.BoardListener listener = new BoardView.BoardListener() {



            @Override
            public void onItemDragStarted(int column, int row) {
                // Shows the dragged item's column and row in a short toast.
                Toast.makeText(boardView.getContext(),
                        "Start - column: " + column + " row: " + row,
                        Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onItemPositionChanged(int column, int row) {

            }



            @Override
            public void onItemDragEnded(final int oldColumn, final int oldRow, final int newColumn, final int newRow) {

                // A drop at the same column and row changes nothing, so nothing is saved.
                if (oldColumn != newColumn || oldRow != newRow) {

                    // A drop on the "+" tile puts the gateway last.
                    moveItem(oldRow, Math.min(newRow, gatewayList.size() - 1));


                    // Saves the new order and rebuilds the board data with fresh keys before the
                    // adapter redraws.
                    GatewayInfo.getwayInfosToJsonAndSave(getActivity(), gatewayList);
                    refreshItems(gatewayList);
                    columnAdapter.notifyDataSetChanged();


                }
            }
        };
        boardView.setBoardListener(listener);
    }

}
