/*
 * Keeps a per-gateway, per-name event log as lines of "date message" in an app-private file. New
 * lines are appended to the file and held newest-first in memory. A last-seen timestamp is loaded
 * from AppPrefs under the same key as the file name. A registered LoggerListView is refreshed
 * after each write.
 */
package alnenix.com.Main.Defined;

import android.content.Context;
import android.os.CountDownTimer;

import app.network.HostUtil;

import com.bluguard.smarthome.R;

import alnenix.com.Main.Util.AppPrefs;
import alnenix.com.Main.view.LoggerListView;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;

public class EventLogger {
  private LinkedList<String> logs;
  private String name;
  private long mMaxTimeStamp;
  private String mFileName;
  private Context ctx;
  private LoggerListView mListView;

  public EventLogger(Context context, String name) {
    this.ctx = context;
    this.name = name;
    // The file name is the MD5 hex of host plus name, so each gateway and logger pair gets its own
    // file and prefs key.
    mFileName = md5(HostUtil.hostName + "_" + this.name);
    logs = getLogsFromFile(context, mFileName);
    mMaxTimeStamp = AppPrefs.getLongValue(context, mFileName);
  }

  private LinkedList<String> getLogsFromFile(Context context, String filename) {
    LinkedList<String> logs = new LinkedList<String>();
    try {
      FileInputStream fStream = context.openFileInput(filename);
      DataInputStream in = new DataInputStream(fStream);
      BufferedReader br = new BufferedReader(new InputStreamReader(in));
      String readline;
      // Inserting at index 0 reverses file order, so the most recent line comes first.
      while ((readline = br.readLine()) != null)
        logs.add(0, readline);
      in.close();
      fStream.close();
    } catch (Exception e) {
      // If reading fails, for example because the file does not exist, an empty file is created so
      // later reads succeed.
      try {
        context.openFileOutput(filename, Context.MODE_APPEND).close();
      } catch (Exception e1) {
        e1.printStackTrace();
      }
    }
    return logs;
  }

  private boolean isAlreadyInLogs(long date) {
    logs = getLogs();
    String time = Event.getDate(date);
    for (String s : logs) {
      // The date prefix is 19 characters long, matching getDate's format. Shorter lines are
      // skipped.
      if (s.length() > 18) {
        if (time.equals(s.substring(0, 19)))
          return true;
      }
    }
    return false;
  }

  private boolean isAlreadyInLogs(String log) {
    logs = getLogs();
    for (String s : logs)
      if (s.equals(log))
        return true;
    return false;
  }

  public static String md5(final String s) {
    if (s == null)
      return null;
    final String MD5 = "MD5";
    try {
      // Create MD5 Hash
      MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
      digest.update(s.getBytes());
      byte messageDigest[] = digest.digest();

      // Create Hex String
      StringBuilder hexString = new StringBuilder();
      for (byte aMessageDigest : messageDigest) {
        // Single-digit hex is left-padded: byte 0x0a gives "a", which becomes "0a".
        String h = Integer.toHexString(0xFF & aMessageDigest);
        while (h.length() < 2)
          h = "0" + h;
        hexString.append(h);
      }
      return hexString.toString();

    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return "";
  }

  private void writeToLogsAndStorageToFile(final long timeStamp, final String msg) {
    String loworbatteryEv =
        ctx.getResources().getString(R.string.event_lowbattery);
    String cbatteryEv =
        ctx.getResources().getString(R.string.event_batterychange);
    String co2TriggerEv =
        ctx.getResources().getString(R.string.event_co2_alarm);
    // Low-battery, battery-change and CO2 messages are written after a 5-second delay, and only
    // once Global_Value.IsInitialized is set. They bypass the timestamp and duplicate checks.
    if (msg.equals(loworbatteryEv) || msg.equals(cbatteryEv) || msg.equals(co2TriggerEv)) {
      if (Global_Value.IsInitialized) {
        new CountDownTimer(5000, 1000) {
          @Override
          public void onTick(long millisUntilFinished) {}
          @Override
          public void onFinish() {
            writeToLogsAndStorageToFile(Event.getDate(timeStamp) + " " + msg);
          }
        }.start();
      }
    } else {
      // An event older than mMaxTimeStamp is dropped when it is also below
      // System.currentTimeMillis(). Identical lines are skipped before writing.
      if (timeStamp < mMaxTimeStamp && timeStamp < System.currentTimeMillis())
        return;
      mMaxTimeStamp = timeStamp;
      String log = Event.getDate(timeStamp) + " " + msg;
      if (!isAlreadyInLogs(log))
        writeToLogsAndStorageToFile(log);
    }
  }

  public void clear() {
    ctx.deleteFile(mFileName);
    // The timestamp stored in prefs is one past the current maximum.
    AppPrefs.setLongValue(ctx, mFileName, mMaxTimeStamp + 1);
  }

  public LinkedList<String> getLogs() {
    return getLogsFromFile(ctx, mFileName);
  }

  public String getName() {
    return name;
  }

  public void registerView(LoggerListView listView) {
    mListView = listView;
  }

  public void writeToLogsAndStorageToFile(Event event, String msg) {
    writeToLogsAndStorageToFile(event.getTime(), msg);
  }

  public void writeToLogsAndStorageToFile(String log) {
    try {
      String input = log + "\n";
      FileOutputStream fOut = ctx.openFileOutput(
          mFileName, Context.MODE_APPEND);
      fOut.write(input.getBytes());
      fOut.close();
      // The in-memory copy keeps the trailing newline and goes to the front, matching the
      // newest-first order.
      logs.add(0, input);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (mListView != null)
      mListView.setLogger(this);
  }
}
