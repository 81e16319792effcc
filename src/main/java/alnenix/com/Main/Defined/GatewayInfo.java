/*
 * Stores gateway login entries (uid, name, user, password, connect type), persisted as a JSON
 * array string in AppPrefs. Static helpers load that list, save it, build the current gateway into
 * Global_Value.gatewayInfo, and merge the current gateway back into the saved list.
 */
package alnenix.com.Main.Defined;

import android.content.Context;
import android.util.Log;

import alnenix.com.Main.Util.AppPrefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GatewayInfo
{
	public String uid = "";
	public String gatewayName = "";
	public String userName = "";
	public String password = "";
	public int connectType = 0;

	public GatewayInfo()
	{

	}

	public GatewayInfo(String uid)
	{
		this.uid = uid;
	}

	/**
	 * A missing key leaves its field default, "" or 0.
	 */
	public GatewayInfo(JSONObject jsonObject)
	{
		try {
			if (jsonObject.has("uid"))
				uid = jsonObject.getString("uid");
			if (jsonObject.has("gatewayName"))
				gatewayName = jsonObject.getString("gatewayName");
			if (jsonObject.has("userName"))
				userName = jsonObject.getString("userName");
			if (jsonObject.has("password"))
				password = jsonObject.getString("password");
			if (jsonObject.has("connectType"))
				connectType = jsonObject.getInt("connectType");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static public ArrayList<GatewayInfo> getGatewayInfos(Context context)
	{
		ArrayList<GatewayInfo> temp_gatewayInfos = new ArrayList<>();
		try{
			String gatewayinfo = AppPrefs.getGatewayInfo(context);
			JSONArray jsonarray = new JSONArray(gatewayinfo);
			for (int i = 0; i < jsonarray.length(); i++) {
				temp_gatewayInfos.add(new GatewayInfo(jsonarray.getJSONObject(i)));
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		return temp_gatewayInfos;
	}

	static public void getwayInfosToJsonAndSave(Context context,ArrayList<GatewayInfo> gatewayInfos) {
		String jsonarray_string = "";
		try {
			JSONArray jsonarray_tmp = new JSONArray();
			for (int i=0; i < gatewayInfos.size(); ++i)
			{
				GatewayInfo gateway = gatewayInfos.get(i);
				JSONObject tmp = new JSONObject();
				// Only these four keys are written, so an entry read back by getGatewayInfos has
				// connectType 0. If serialisation fails, "" is saved, and that later loads as an
				// empty list.
				tmp.put("uid", gateway.uid);
				tmp.put("gatewayName", gateway.gatewayName);
				tmp.put("userName",gateway.userName);
				tmp.put("password",gateway.password);
				jsonarray_tmp.put(tmp);
			}
			jsonarray_string = jsonarray_tmp.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		AppPrefs.setGatewayInfo(context, jsonarray_string);
	}
	
	static public void setCurrentGatewayInfo(Context context,String uid,String gatewayName,String userName,String password)
	{
		try {
			JSONObject json = new JSONObject();
			json.put("uid", uid);
			json.put("gatewayName", gatewayName);
			json.put("userName",userName);
			json.put("password",password);
			// Goes through the JSON constructor, so Global_Value.gatewayInfo is replaced with a
			// new object.
			Global_Value.gatewayInfo = new GatewayInfo(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	static public void updateGatewayInfos(Context context)
	{
		Log.e("trace","updateGatewayInfos");
		GatewayInfo gatewayInfo = Global_Value.gatewayInfo;
		Boolean have = false;
		ArrayList<GatewayInfo> gatewayInfos = new ArrayList<>();
		try{
			String gatewayinfo = AppPrefs.getGatewayInfo(context);
			JSONArray jsonarray = new JSONArray(gatewayinfo);
			for (int i = 0; i < jsonarray.length(); i++) {
				GatewayInfo tmp_g = new GatewayInfo(jsonarray.getJSONObject(i));
				// Expects Global_Value.gatewayInfo to be set, for example by
				// setCurrentGatewayInfo. A saved entry with the same uid is replaced in place,
				// keeping list order.
				if (tmp_g.uid.equals(gatewayInfo.uid))
				{
					have = true;
					gatewayInfos.add(gatewayInfo);
				}
				else
				{
					gatewayInfos.add(tmp_g);
				}
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		// When no saved uid matches, the current gateway is appended at the end.
		if (have == false) {
			gatewayInfos.add(gatewayInfo);
		}
		getwayInfosToJsonAndSave(context,gatewayInfos);
	}
}
