/*
 * Runs a LAN device search with one or two sources and reports the merged result once. startSearch
 * clears the shared uid and device lists and starts the TUTK search on a new thread. When asked,
 * it also posts a Zenvivio client query to a dedicated HandlerThread. Each source appends to the
 * shared lists, sets its done flag and calls finishIfDone, which de-duplicates and notifies the
 * listener only after both flags are set. The result callbacks therefore run on whichever
 * background thread finished last.
 */
package app.network;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.zenvivio.liborbwebiot.ZenvivioLANManager;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import alnenix.com.Main.Defined.TutkDeviceModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Searches the LAN for TUTK devices and optionally Zenvivio clients, and reports the merged,
 * de-duplicated uids once both searches are done.
 */
public class DeviceSearcher {

    /**
     * onSearchStart runs on the caller's thread when a search begins. The two result callbacks run
     * back to back once both sources are done.
     */
    public interface SearchListener {
        void onSearchStart();
        void onUidsFound(ArrayList<String> uids);
        void onDevicesFound(ArrayList<TutkDeviceModel> devices);
    }

    private SearchListener listener;
    private Handler handler;

    /**
     * searching blocks overlapping startSearch calls. The two done flags record which sources have
     * finished this round.
     */
    private Boolean searching = false;
    private Boolean tutkDone = false;
    private Boolean zenvivioDone = false;

    /**
     * Shared result lists. Both search threads write to them, and removeDuplicates replaces them.
     */
    private ArrayList<String> uids = new ArrayList<>();
    private ArrayList<TutkDeviceModel> devices = new ArrayList<>();

    public DeviceSearcher(SearchListener listener) {
        this.listener = listener;

        // Zenvivio queries run on this thread, and TUTK searches run on their own new threads.
        HandlerThread cloudThread = new HandlerThread("CloudThread");
        cloudThread.start();
        this.handler = new Handler(cloudThread.getLooper());
    }

    /**
     * Rebuilds both lists, keeping the first occurrence of each uid in its original order; for
     * example, uids A, B, A become A, B. Devices are matched by their uid field. Each item is
     * compared against every item kept so far.
     */
    private void removeDuplicates() {
        ArrayList<String> newUids = new ArrayList<>();
        for (String uid : uids) {
            Boolean exist = false;
            for (String newUid : newUids) {
                if (uid.equals(newUid)) {
                    exist = true;
                    break;
                }
            }
            if (!exist) newUids.add(uid);
        }
        uids = newUids;

        ArrayList<TutkDeviceModel> newDevices = new ArrayList<>();
        for (TutkDeviceModel device : devices) {
            String deviceUid = device.uid;
            Boolean duplicated = false;
            for (TutkDeviceModel newDevice : newDevices) {
                if (deviceUid.equals(newDevice.uid)) {
                    duplicated = true;
                    break;
                }
            }
            if (!duplicated) newDevices.add(device);
        }
        devices = newDevices;
    }

    private void searchZenvivio() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String,String> liborb_result;
                    ZenvivioLANManager liborb_connecter = new ZenvivioLANManager();
                    // Each key of the returned map is taken as a uid, and the values are not used.
                    // If the query throws, the done flag is never set, so no results are reported
                    // for this search.
                    liborb_result = liborb_connecter.QueryClientIP("");

                    if (liborb_result != null && !liborb_result.isEmpty()) {
                        for(Map.Entry<String,String> entry:liborb_result.entrySet()){
                            Log.e("trace", "zenvivio: " + entry.getKey());
                            uids.add(entry.getKey().toString());
                            Log.e("trace", "zenvivio add");
                        }
                    }
                    zenvivioDone = true;
                    finishIfDone();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void finishIfDone() {
        removeDuplicates();

        // Notifies once per round: the flags are reset before notifying, so a later call in the
        // same round cannot report again.
        if (tutkDone && zenvivioDone) {
            tutkDone = false;
            zenvivioDone = false;
            listener.onUidsFound(uids);
            listener.onDevicesFound(devices);
        }

        searching = false;
    }

    private void searchTutk() {
        // Blocking LAN search that runs on a thread started by startSearch. UID and IP arrive as
        // arrays, which are turned into strings and trimmed of surrounding whitespace.
        st_LanSearchInfo[] infos = Camera.SearchLAN();
        if (infos != null && infos.length > 0) {
            for (st_LanSearchInfo info : infos) {
                uids.add(new String(info.UID).trim());
                Log.e("trace", "tutk: " + new String(info.UID).trim());
                String uid = new String(info.UID).trim();
                String ip = new String(info.IP).trim();
                devices.add(new TutkDeviceModel(uid, ip));
            }
        }

        tutkDone = true;

        finishIfDone();
    }

    /**
     * isZenvivio is unboxed, so it must not be null. The method returns at once while a search is
     * marked running.
     */
    public void startSearch(Boolean isZenvivio) {
        if (searching) return;

        searching = true;

        listener.onSearchStart();

        uids.clear();
        devices.clear();
        tutkDone = false;
        // Without Zenvivio, its flag is set before the TUTK search starts, so completion depends
        // only on that search.
        zenvivioDone = !isZenvivio;

        new Thread(new Runnable() {
            @Override
            public void run() {
                searchTutk();
            }
        }).start();

        if (!isZenvivio) {
            return;
        }

        // This thread only posts the query to the CloudThread, where the query actually runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                searchZenvivio();
            }
        }).start();
    }

}
