/*
 * Builds the Z-Wave description of a device from JSON, or gives an all-default one from the
 * no-argument constructor. The JSON constructor reads each key only when it is present, so an
 * absent key keeps its field's default. Each array element is handed to the matching element
 * constructor (Configuration, GroupList, Group, UsercodeUser), and the results are appended to
 * lists that start empty. All reads share one try block, so the first read that throws ends
 * parsing: every later key keeps its default, and the exception is only printed.
 */
package alnenix.com.Main.Defined;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A device's "zwave_info". Keys are the field names. multiChannelAssociation and notification stay
 * null when the device does not report them; allSwitch.mode and manual_lock are -1 when unknown.
 */
public class ZwaveInfo {
    /**
     * Each stays 0 when its key is absent.
     */
    public int manufacturer_id1, manufacturer_id2, product_id1, product_id2, product_type_id1, product_type_id2;
    public ThermostatInfo thermostatInfo = new ThermostatInfo();
    public ArrayList<Configuration> configurations = new ArrayList<Configuration>();
    public AllSwitch allSwitch = new AllSwitch();
    public Association association = new Association();
    public MultiChannelAssociation multiChannelAssociation;
    public MultiChannel multiChannel = new MultiChannel();
    public Notification notification;
    public UsercodeInfo usercodeInfo = new UsercodeInfo();

    public static class AllSwitch {
        public int mode = -1;
    }

    public static class Association {
        public int supported_groupings;
        public List<GroupList> groupLists = new ArrayList<GroupList>();
    }

    public static class MultiChannelAssociation {
        public int supported_groupings;
        public List<Group> groups = new ArrayList<Group>();
    }

    public static class MultiChannel {
        public int num_of_endpoints;
    }

    public static class AccessControl {
        public int manual_lock = -1;
    }

    public static class Notification {
        public AccessControl accessControl = new AccessControl();
    }

    public static class UsercodeInfo {
        public int supported_users;
        public List<UsercodeUser> users = new ArrayList<UsercodeUser>();
    }

    /**
     * Every list is empty, allSwitch.mode is -1, and the two optional parts stay null.
     */
    public ZwaveInfo() {
    }

    /**
     * Keys are read in the order below, so a failure partway leaves a partial result. Say the
     * third "configurations" element is not an object: getJSONObject throws, the first two
     * configurations are kept, and allSwitch through usercodeInfo keep their defaults.
     */
    public ZwaveInfo(JSONObject json) {
        try {
            if (json.has("manufacturer_id1")) manufacturer_id1 = json.getInt("manufacturer_id1");
            if (json.has("manufacturer_id2")) manufacturer_id2 = json.getInt("manufacturer_id2");
            if (json.has("product_id1")) product_id1 = json.getInt("product_id1");
            if (json.has("product_id2")) product_id2 = json.getInt("product_id2");
            if (json.has("product_type_id1")) product_type_id1 = json.getInt("product_type_id1");
            if (json.has("product_type_id2")) product_type_id2 = json.getInt("product_type_id2");
            // Replaces the default-built ThermostatInfo only when the key exists.
            if (json.has("thermostatInfo"))
                thermostatInfo = new ThermostatInfo(json.getJSONObject("thermostatInfo"));
            if (json.has("configurations")) {
                JSONArray array = json.getJSONArray("configurations");
                for (int i = 0; i < array.length(); i++)
                    configurations.add(new Configuration(array.getJSONObject(i)));
            }
            if (json.has("allSwitch")) {
                JSONObject o = json.getJSONObject("allSwitch");
                // An "allSwitch" object without "mode" leaves mode at -1.
                if (o.has("mode")) allSwitch.mode = o.getInt("mode");
            }
            if (json.has("association")) {
                JSONObject o = json.getJSONObject("association");
                if (o.has("supported_groupings")) association.supported_groupings = o.getInt("supported_groupings");
                if (o.has("groupLists")) {
                    JSONArray array = o.getJSONArray("groupLists");
                    for (int i = 0; i < array.length(); i++)
                        association.groupLists.add(new GroupList(array.getJSONObject(i)));
                }
            }
            if (json.has("multiChannelAssociation")) {
                JSONObject o = json.getJSONObject("multiChannelAssociation");
                // Created before its keys are read, so an empty "multiChannelAssociation" object
                // still gives a non-null instance with supported_groupings 0 and no groups.
                multiChannelAssociation = new MultiChannelAssociation();
                if (o.has("supported_groupings")) multiChannelAssociation.supported_groupings = o.getInt("supported_groupings");
                if (o.has("groups")) {
                    JSONArray array = o.getJSONArray("groups");
                    for (int i = 0; i < array.length(); i++)
                        multiChannelAssociation.groups.add(new Group(array.getJSONObject(i)));
                }
            }
            if (json.has("multiChannel")) {
                JSONObject o = json.getJSONObject("multiChannel");
                if (o.has("num_of_endpoints")) multiChannel.num_of_endpoints = o.getInt("num_of_endpoints");
            }
            if (json.has("notification")) {
                JSONObject o = json.getJSONObject("notification");
                // As with multiChannelAssociation, a "notification" without "accessControl" gives
                // a non-null Notification whose manual_lock stays -1.
                notification = new Notification();
                if (o.has("accessControl")) {
                    JSONObject a = o.getJSONObject("accessControl");
                    if (a.has("manual_lock")) notification.accessControl.manual_lock = a.getInt("manual_lock");
                }
            }
            if (json.has("usercodeInfo")) {
                JSONObject o = json.getJSONObject("usercodeInfo");
                if (o.has("supported_users")) usercodeInfo.supported_users = o.getInt("supported_users");
                if (o.has("users")) {
                    JSONArray array = o.getJSONArray("users");
                    // Users are appended in array order; entries with the same user id are not
                    // merged.
                    for (int i = 0; i < array.length(); i++)
                        usercodeInfo.users.add(new UsercodeUser(array.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
