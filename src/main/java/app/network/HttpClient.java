/*
 * Posts CGI requests over HttpURLConnection on a shared thread pool and hands each reply to
 * ConfigJsonParser with its command number. sendCgi and sendCgiWithTag split a CGI string into a
 * URL ending at the first "cgi" and a body made of the text after it, then queue postCgi. The two
 * differ only in the tag they pass along. postCgi sends Basic credentials from NetworkManager's
 * static fields and handles only HTTP 200 replies. On any exception it sends local broadcasts
 * chosen by the command number and Global_Value flags.
 */
package app.network;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;

import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Util.ConfigJsonParser;
import alnenix.com.Main.Util.HomeUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpClient {

	/**
	 * Charset used to decode response bodies.
	 */
	private String charset="utf-8";
	/**
	 * One cached pool shared by every instance: idle threads are reused, and new ones are created
	 * when all are busy.
	 */
	public static ExecutorService executor=Executors.newCachedThreadPool();
	private final static String TAG="text";

	/**
	 * Static counter shared by all requests. It numbers logged requests so a response log line can
	 * be paired with its URL line.
	 */
	private static int requestCount=0;

	/**
	 * Collects the whole body in 1 KB reads and decodes it once at the end, so a multi-byte
	 * character split across reads still decodes correctly. A null stream gives an empty string.
	 * An IOException is logged and also gives an empty string.
	 */
	private String readStream(InputStream inStream) {
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		try {

			if(inStream != null) {
				while ((len = inStream.read(buffer)) != -1) {
					outSteam.write(buffer, 0, len);
				}

				return new String(outSteam.toByteArray(), charset);
			}else {
				return "";
			}

		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG,"Http_Client.changeInputStream.IOException="+ e.toString());
		}
		return "";
	}

	public void sendCgi(final Context context,final String cgi,final int command,final int uid){
		String cgi_temp;
		String cgi_parameter = "";
		
		{
			cgi_temp = cgi.split("cgi")[0]+"cgi";
			try
			{
				if(cgi.split("cgi").length > 1)
				{
					cgi_parameter = cgi.substring(cgi.indexOf("cgi") + 3).replaceFirst("^\\?", "");
				}	
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		final String final_cgi_parameter = cgi_parameter;
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				 postCgi(context, cgi_temp, final_cgi_parameter, command, uid,"");
			}
		});
	}
	
	public void sendCgiWithTag(final Context context,final String cgi,final int command,final int uid,final String tag){
		String cgi_temp;
		String cgi_parameter = "";
		
		{
			// Same split as in sendCgi; the tag is carried through to the response handler.
			cgi_temp = cgi.split("cgi")[0]+"cgi";
			try
			{
				if(cgi.split("cgi").length > 1)
				{
					cgi_parameter = cgi.substring(cgi.indexOf("cgi") + 3).replaceFirst("^\\?", "");
				}				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		final String final_cgi_parameter = cgi_parameter;
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				 postCgi(context, cgi_temp, final_cgi_parameter, command, uid,tag);
			}
		});
	}
	
	public void postCgi(Context context, String cgi, String params,int cmd, int uid,String tag){
		HttpURLConnection conn=null;
		DataOutputStream dos=null;
		OutputStream os=null;

		try {
			// Commands 12, 205 and 255 are neither counted nor logged. count snapshots the counter
			// so the reply log shows this request's number.
			if(cmd != 12 && cmd!= 205 && cmd != 255)
			{
				requestCount ++;
				Log.e("Network Manager", "URL: ("+requestCount+")"+cgi+"?"+params);
			}
			int count = requestCount;
			URL url = new URL(cgi);
			conn=(HttpURLConnection) url.openConnection();
			// Read timeout is 10 s and connect timeout is 15 s. A timeout raises an exception and
			// takes the catch path.
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(15000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			// Credentials come from NetworkManager's static fields at send time, not from the
			// caller. Their bytes use the platform default charset.
			String auth = "Basic " + Base64.encodeToString((NetworkManager.username + ":" + NetworkManager.password).getBytes(), Base64.NO_WRAP);
			conn.setRequestProperty("Authorization", auth);
			os=conn.getOutputStream();
			dos = new DataOutputStream(os);
			// writeBytes keeps only the low byte of each char, so the body must be single-byte
			// text. An empty body still opens, flushes and closes the stream, so the POST is sent
			// either way.
			if(!params.equals("")){
				dos.writeBytes(params);
			}
			dos.flush();
			dos.close();

			// Any status other than 200 ends the call silently, with no handler call and no
			// broadcast.
			if (conn.getResponseCode() == 200) {
				InputStream stream = conn.getInputStream();

				{
					String response = readStream(stream);
					// Replies to 12 and 205 are not logged; replies to 255 are.
					if(cmd != 12 && cmd!= 205)
					{
						Log.e("Network Manager", "cmd: "+cmd + " uid: "+uid+" Response: " + response+"("+count+")");
					}
					// A successful 12 resets the failure count that the catch branch checks.
					if(cmd == 12)
					{
						Global_Value.eventFailCount = 0;
					}

					if(cmd == 9 || cmd ==13 || cmd == 53)
					{
						Global_Value.IsDataUpdateByMe = true;
					}
					// In debug mode, replies to 9, 13 and 53 are also broadcast locally with
					// action MainActivity and cmd 27.
					if(Global_Value.DebugMode && (cmd == 9 ||cmd ==13 || cmd == 53))
					{
						Bundle bundle = new Bundle();
						bundle.putInt("cmd", 27);
						bundle.putString("msg",response);
						bundle.putInt("length",0);
						Intent brocastIntent = new Intent("MainActivity");
						brocastIntent.putExtras(bundle);	        		
						LocalBroadcastManager.getInstance(context).sendBroadcast(brocastIntent);
					}
					ConfigJsonParser.handleResponse(response,cmd, context, uid,tag);
				}

			}
		} catch (Exception e) {

			e.printStackTrace();
			// Failures are reported through HomeUtils. For command 250, the handler still gets a
			// fixed message in place of a reply.
			HomeUtils.ignoreMessage(context,e.getMessage());
			if(cmd == 250) {
				ConfigJsonParser.handleResponse("jsongetupdate doesn't exist",cmd, context, uid,tag);
			}
			// A failed command 12 broadcasts cmd 49 only while no update is running and fewer than
			// 10 failures are counted.
			if(!Global_Value.IsUpdating && cmd == 12 && Global_Value.eventFailCount < 10)
			{
				Bundle bundle = new Bundle();
				bundle.putInt("cmd", 49);
				bundle.putInt("type",cmd);
				Intent brocastIntent = new Intent("MainActivity");
				brocastIntent.putExtras(bundle);	        		
				LocalBroadcastManager.getInstance(context).sendBroadcast(brocastIntent);
			}
			
			// While an update runs, any failed command broadcasts cmd 52.
			if(Global_Value.IsUpdating)
			{		
				Bundle bundle = new Bundle();
	    		bundle.putInt("cmd", 52);
				Intent brocastIntent = new Intent("MainActivity");
	    		brocastIntent.putExtras(bundle);	        		
	        	LocalBroadcastManager.getInstance(context).sendBroadcast(brocastIntent);
	    	}
			
			if(cmd == 205)
			{
				Bundle bundle = new Bundle();
				bundle.putInt("cmd", 50);
				Intent brocastIntent = new Intent("MainActivity");
				brocastIntent.putExtras(bundle);	        		
				LocalBroadcastManager.getInstance(context).sendBroadcast(brocastIntent);
			}	
			
			Log.e(TAG,"HttpURLConnection_POST="+ e.toString());
		}
	}
}
