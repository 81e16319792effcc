/*
 * Looks up a display name for a numeric lock user id in per-gateway JSON lists kept in AppPrefs.
 * The three static lookups differ only in which stored list they read: card, fingerprint or
 * general id map. Each one strips dashes from the id and parses it as an int. It then turns every
 * array element into a YaleUserIdMap through the JSONObject constructor and compares the ids. A
 * match with a non-empty name returns "-" plus that name; anything else returns the caller's id
 * string unchanged.
 */
package alnenix.com.Main.Defined;

import android.content.Context;

import alnenix.com.Main.Util.AppPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YaleUserIdMap {
    public int id = 0;
    public String name = "";

    public YaleUserIdMap() {

    }

    /**
     * Keys that are absent keep the defaults 0 and "". If "id" parses but "name" fails, the
     * exception is caught and the object keeps the parsed id with an empty name.
     */
    public YaleUserIdMap(JSONObject object) {
        try {
            if(object.has("id")) {
                id = object.getInt("id");
            }
            if(object.has("name")) {
                name = object.getString("name");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Example: userId "00-12" becomes "0012", which parses to 12. If the gateway's card list holds
     * {"id":12,"name":"Guest"}, the result is "-Guest"; otherwise it is "00-12".
     */
    public static String getCustomCardUserName(Context context, String userId, int gateway_id) {
        String user_name = "";
        String idDigits = userId.replace("-", "");
        if(idDigits.startsWith("0")) {
            // the result is discarded; Integer.parseInt accepts leading zeros anyway
            idDigits.replace("0", "");
        }

        int inUserId = 0;
        try {
            // An empty string, non-digit characters or a value outside int range all land in the
            // catch. The original id is then returned before the preferences are read.
            inUserId = Integer.parseInt(idDigits);
        } catch (Exception e) {
            return userId;
        }

        String yale_user_card_map = AppPrefs.getYaleUserCardMap(context, String.valueOf(gateway_id));

        try {
            // A stored string that is not a JSON array, or an element that is not an object,
            // throws JSONException, which ends the loop. Names matched before the failure are
            // kept; with none, the method returns userId.
            JSONArray yale_user_card_array = new JSONArray(yale_user_card_map);
            for(int i = 0; i < yale_user_card_array.length(); i++) {
                YaleUserIdMap userMap = new YaleUserIdMap(yale_user_card_array.getJSONObject(i));
                // The loop does not break, so when several entries share an id the last one with a
                // non-empty name wins. Entries without an "id" key hold 0, so they match an input
                // such as "0" or "00".
                if(userMap.id == inUserId) {
                    if(!userMap.name.isEmpty()) {
                        user_name = userMap.name;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(user_name.isEmpty()) {
            return userId;
        } else {
            // The leading dash marks a resolved name, as opposed to the raw id returned in the
            // other branch.
            return "-" + user_name;
        }
    }

    /**
     * Same steps as the card lookup, but it resolves ids against the gateway's fingerprint list.
     */
    public static String getCustomFingerUserName(Context context, String userId, int gateway_id) {
        String user_name = "";
        String idDigits = userId.replace("-", "");
        if(idDigits.startsWith("0")) {
            // the result is discarded; Integer.parseInt accepts leading zeros anyway
            idDigits.replace("0", "");
        }

        int inUserId = 0;
        try {
            inUserId = Integer.parseInt(idDigits);
        } catch (Exception e) {
            return userId;
        }

        String yale_user_finger_map = AppPrefs.getYaleUserFingerMap(context, String.valueOf(gateway_id));

        try {
            JSONArray yale_user_finger_array = new JSONArray(yale_user_finger_map);
            for(int i = 0; i < yale_user_finger_array.length(); i++) {
                YaleUserIdMap userMap = new YaleUserIdMap(yale_user_finger_array.getJSONObject(i));
                if(userMap.id == inUserId) {
                    if(!userMap.name.isEmpty()) {
                        user_name = userMap.name;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(user_name.isEmpty()) {
            return userId;
        } else {
            return "-" + user_name;
        }
    }

    /**
     * Same steps as the card lookup, but it resolves ids against the gateway's general user id
     * list.
     */
    public static String getCustomUserName(Context context, String userId, int gateway_id) {
        String user_name = "";
        String idDigits = userId.replace("-", "");
        if(idDigits.startsWith("0")) {
            // the result is discarded; Integer.parseInt accepts leading zeros anyway
            idDigits.replace("0", "");
        }

        int inUserId = 0;
        try {
            inUserId = Integer.parseInt(idDigits);
        } catch (Exception e) {
            return userId;
        }

        String yale_user_id_map = AppPrefs.getYaleUserIdMap(context, String.valueOf(gateway_id));

        try {
            JSONArray yale_user_id_array = new JSONArray(yale_user_id_map);
            for(int i = 0; i < yale_user_id_array.length(); i++) {
                YaleUserIdMap userMap = new YaleUserIdMap(yale_user_id_array.getJSONObject(i));
                if(userMap.id == inUserId) {
                    if(!userMap.name.isEmpty()) {
                        user_name = userMap.name;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(user_name.isEmpty()) {
            return userId;
        } else {
            return "-" + user_name;
        }
    }
}
