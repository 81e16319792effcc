/*
 * Turns one device record from the gateway's JSON into public fields: IDs, the Z-Wave, Zigbee and
 * PAN27 sub-records, channels, security, versions, camera URL and ONVIF data. The JSON constructor
 * fills everything with defaults first and then overwrites only the keys that are present. It
 * finishes by calling CustomizeDeviceCheck, which sets model flags from the resulting numeric IDs.
 * Callers then read the fields directly or through the getters.
 */
package alnenix.com.Main.Defined;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Device{
    public String version;
    /**
     * Manufacture_ID, Product_ID and Product_type are set in one of two ways: combined from the
     * two zwave_info bytes, or taken directly from explicit JSON keys. CustomizeDeviceCheck
     * compares them against fixed constants.
     */
    public int    uid,Manufacture_ID,Product_ID,Product_type,Version,Subversion;
    public LinkedList<Channel>  channels;
    public ZwaveInfo            zwaveInfo;
    public Pan27Info  		    pan27Info;
    public ZigbeeInfo           zigbeeInfo;
    public String code,home_id,url,ip;
    /**
     * These flags start false and are only ever set to true, by CustomizeDeviceCheck. More than
     * one flag can end up true for the same ID combination.
     */
    public Boolean  isPan26 = false,isZXT120=false,isZXT600=false,isPar01=false,isPac01=false,isPac03=false,isPac01_lock=false,isPan24=false,isPsk01=false,
			        isPst07=false,isPan04Docomo=false,isPab04 =false,isPan06_curtain=false;
    
    private Onvif_Info 			onvif_info;
    
    public int security,battery;
	public String lasttampertime;
    public Device(){
    	channels = new LinkedList<Channel>();
    	home_id = "";
    	code = "";
    	zwaveInfo = new ZwaveInfo();
    	pan27Info = new Pan27Info();
    	zigbeeInfo = new ZigbeeInfo();
    	onvif_info = new Onvif_Info(); 
    	security = 0;
    	version = "";
		Subversion = 0;
		Version = 0;
		url="";
		ip="";
    }

    public Device(int uid){
    	this();
    	this.uid = uid;
    }
    
    /**
     * The whole parse runs inside a single try. A bad value makes the remaining keys keep their
     * defaults, and it also skips CustomizeDeviceCheck, so every model flag stays false.
     */
    public Device(JSONObject jsonObject){
    	channels = new LinkedList<Channel>();
    	home_id ="";
    	code = "";
    	zwaveInfo = new ZwaveInfo();
    	pan27Info = new Pan27Info();
    	zigbeeInfo = new ZigbeeInfo();
    	onvif_info = new Onvif_Info(); 
    	security = 0;
    	version = "";
		Subversion = 0;
		Version = 0;
		url="";
		ip="";
    	try {
			// home_id is read only when the global gateway version is at least 2. Otherwise it
			// stays "".
			if (jsonObject.has("home_id") && Global_Value.GatewayVersionInt>=2) 
			{
				home_id = jsonObject.getString("home_id");
			}
			if (jsonObject.has("battery")) 
			{
				battery = jsonObject.getInt("battery");
			}
	        if (jsonObject.has("uid")) 
	        {
	            uid = jsonObject.getInt("uid");
	        }
	        if (jsonObject.has("zwave_info")) 
	        {
	        	JSONObject zwaveinfo = jsonObject.getJSONObject("zwave_info");
	            zwaveInfo = new ZwaveInfo(zwaveinfo);
	            // Each 16-bit ID is built from a high byte and a low byte. For example, id1=0x01
	            // and id2=0x3c give 1*256+0x3c = 0x013c.
	            Manufacture_ID = zwaveInfo.manufacturer_id1*256 +zwaveInfo.manufacturer_id2;
	            Product_ID = zwaveInfo.product_id1*256 + zwaveInfo.product_id2;
	            Product_type = zwaveInfo.product_type_id1*256 + zwaveInfo.product_type_id2;
	        }
	        if (jsonObject.has("zigbee_info")) 
	        {
	            JSONObject zigbeeinfo = jsonObject.getJSONObject("zigbee_info");
	            zigbeeInfo = new ZigbeeInfo(zigbeeinfo);
	        }
           if (jsonObject.has("pan27_info")) 
	        {
	            JSONObject pan27Info_obj = jsonObject.getJSONObject("pan27_info");
	            pan27Info = new Pan27Info(pan27Info_obj);
	        }
			if (jsonObject.has("lasttampertime")) 
			{
				lasttampertime = jsonObject.getString("lasttampertime");
			}
	        if (jsonObject.has("channel")) 
	        {
	        	JSONArray jsonArray = jsonObject.getJSONArray("channel");
	            for (int i = 0; i < jsonArray.length(); i++) {
	            	channels.add(new Channel(jsonArray.getJSONObject(i)));
	            }
	        }
			if (jsonObject.has("code")) {
				code = jsonObject.getString("code");
			}
	        if (jsonObject.has("security")) 
	        {
	            security = jsonObject.getInt("security");
	        }
	        // This comes after zwave_info, so explicit "Manufacture ID", "Product ID" and "Product
	        // type" keys win over the byte-derived values.
	        if (jsonObject.has("Manufacture ID")) 
	        {
	             Manufacture_ID = jsonObject.getInt("Manufacture ID");
	        }
	        if (jsonObject.has("Product ID")) 
	        {
	            Product_ID = jsonObject.getInt("Product ID");
	        }
	        if (jsonObject.has("Product type")) 
	        {
	            Product_type = jsonObject.getInt("Product type");
	        }
	        if (jsonObject.has("version"))
	        {
	        	version = jsonObject.getString("version");
	        }
			if (jsonObject.has("Application_Subversion"))
			{
				Subversion = jsonObject.getInt("Application_Subversion");
			}
			if (jsonObject.has("Application_Version"))
			{
				Version = jsonObject.getInt("Application_Version");
			}
			if (jsonObject.has("url"))
			{
				url = jsonObject.getString("url");
				ip = url.replace("/onvif/device_service", "").replace("http://", "");
				try {
					String[] strings = ip.split(":");
					ip = strings[0];
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (jsonObject.has("onvif_info"))
			{
	 			 onvif_info = new Onvif_Info(jsonObject.getJSONObject("onvif_info"));
			}

	        // This must run last, after every ID source has been applied.
	        CustomizeDeviceCheck();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * The checks are independent. A flag set by an earlier call is not cleared when the IDs no
	 * longer match.
	 */
	public void  CustomizeDeviceCheck()
	{
	     if ((Manufacture_ID == 0x013c || Manufacture_ID == 0x0408) && ((Product_ID == 0x0067) ||(Product_ID == 0x0068) || Product_ID == 0x0073) && Product_type == 1 ) 
		 {
			 isPan26 = true;
	     }
		 if (Manufacture_ID == 0x5254 && Product_ID == 0x8377 ) 
		 {
			 isZXT120 = true;
	     }
	     if ((Manufacture_ID == 0x5254 ) ||(Manufacture_ID == 0x013c)) 
		 {
	    	 if((Product_ID == 0x8290) || (Product_ID == 0x8490) )
	    	 {
	    		 isPar01 = true;
	    	 }
	     }
		 if (Manufacture_ID == 0x013c && Product_ID == 0x0059 && Product_type == 1 ) 
		 {
			 isPac03 = true;
	     }
		 if (Manufacture_ID == 0x013c && Product_ID == 0x0058 && Product_type == 0x000b) 
		 {
			 isPac01 = true;
	     }
		 if ((Manufacture_ID == 0x013c || Manufacture_ID == 0x0408) && Product_ID == 0x004d && Product_type==1 ) 
		 {
			 isPan24 = true;
	     }
		 if (Manufacture_ID == 0x013c && Product_ID == 0x006f && Product_type==10 ) 
		 {
			 isPsk01 = true;
	     }
		 if (Manufacture_ID == 0x013c && Product_ID == 0x0070 && Product_type==2 ) 
		 {
			 isPst07 = true;
	     }
		 if (Manufacture_ID == 0x013c && Product_ID == 0x0072 && Product_type==1 ) 
		 {
			 isPan04Docomo = true;
	     }
		 if (Manufacture_ID == 0x013c && Product_ID == 0x0076 && Product_type==1 ) 
		 {
			 isPab04 = true;
	     }
		if (Manufacture_ID == 0x013c && Product_ID == 0x007d && Product_type==1 ) 
		{
			isPan06_curtain = true;
		}
	     
	}

    public LinkedList<Channel> getChannels() 
    {
        return channels;
    }

    public Onvif_Info getOnvif_info() 
    {
        return onvif_info;
    }

    public ZigbeeInfo getZigbeeInfo() 
    {
        return zigbeeInfo;
    }

    public ZwaveInfo getZwaveInfo() 
    {
        return zwaveInfo;
    }
}
