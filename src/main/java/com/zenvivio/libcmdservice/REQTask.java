/*
 * Sends one binary request to a local TCP port on a background thread and hands the reply text to
 * a listener on completion. The caller sets the request bytes with setReqData, and optionally a
 * fallback string with setCmdID, before executing the task. doInBackground writes the request,
 * reads a reply whose first little-endian int selects how the text is extracted, and stores that
 * text in mResultJson. onPostExecute then passes the success flag and mResultJson to the listener
 * captured from the packet, unless CancelTask or onCancelled has cleared it.
 */
package com.zenvivio.libcmdservice;

import android.os.AsyncTask;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class REQTask extends AsyncTask<String, Integer, Boolean> {
    private final static String TAG = "REQTask";

    // Logging is disabled in this build.
    private void nlog(String tag, String msg) {}
    /**
     * Request bytes written to the socket in one write. If this is still null when the task runs,
     * the exception path makes the result the fallback string.
     */
    protected byte[] mData = null;
    protected REQPacket reqPacket;
    /**
     * Taken from the packet at construction. Setting it to null is how cancellation stops the
     * completion callback.
     */
    protected ReqResultListener mReqResultListener = null;
    protected String mResultJson;
    /**
     * Fallback result: every failure path (short reply, empty text, exception) puts this value in
     * mResultJson, so the listener gets it alongside false.
     */
    protected String cmd_id = null;

    public REQTask(REQPacket packet) {
        reqPacket = packet;
        mReqResultListener = packet.mListener;
    }

    /**
     * Besides cancelling the task, this drops the listener so that onPostExecute delivers nothing
     * even if the background work still finishes.
     */
    public void CancelTask() {
        cancel(true);
        mReqResultListener = null;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean ret = false;
        Socket socket = null;

        OutputStream outputStream = null;
        DataInputStream dataInputStream = null;

        try {
            if (CMDService.LOG_OUT)
                nlog(TAG, "Connect to " + reqPacket.port);
            // Only the loopback address is contacted. The packet's timeout becomes the socket read
            // timeout, so a silent peer ends in the exception path.
            socket = new Socket("127.0.0.1", reqPacket.port);
            socket.setSoTimeout(reqPacket.timeout);
            outputStream = socket.getOutputStream();

            dataInputStream = new DataInputStream(socket.getInputStream());
            byte[] buffer = new byte[2048]; // read buffer.

            nlog(TAG, "send:  \n" + HexDumper.dump(TAG, mData));
            outputStream.write(mData, 0, mData.length);
            outputStream.flush();

            // A single read of at most 2048 bytes. Anything beyond that is fetched only by the
            // type 1 continuation loop below.
            int len = dataInputStream.read(buffer);
            // the response header is 8 bytes: type and data length
            if (len < 8) {
                if (CMDService.LOG_OUT)
                    Log.v(TAG, "Invalid response length " + len);
                mResultJson = cmd_id;
                return ret;
            }

            // The buffer is decoded as little-endian, so the reply bytes 01 00 00 00 read as type
            // 1.
            ByteBuffer bb = ByteBuffer.wrap(buffer);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            int type = bb.getInt();
            // type 1 carries a length-prefixed JSON payload
            if (type == 1) {
                // For example, with len 20 and dataLen 30, the 12 bytes after the header become
                // the first chunk of text, and remaining drops to 18.
                int dataLen = bb.getInt();
                int remaining = dataLen;
                mResultJson = "";
                if (CMDService.LOG_OUT)
                    nlog(TAG, "recv: " + len + "/" + dataLen);
                if (len > 8) {
                    byte[] buf = new byte[(int) len - 8];
                    bb.get(buf);
                    mResultJson = new String(buf);
                    // Keeps only the text before the first NUL character, dropping the zero
                    // padding.
                    mResultJson = mResultJson.split("\0")[0];
                    remaining -= buf.length;
                }

                if (remaining > 0) {
                    if (CMDService.LOG_OUT)
                        nlog(TAG, "reminding:  " + remaining + ": " + dataLen + "\n" + mResultJson);

                    int size = 0;
                    // While bytes are still owed, the loop appends every further read until the
                    // peer closes the stream. It does not stop once remaining is reached, so it
                    // relies on the peer closing the connection or on the read timeout.
                    while ((size = dataInputStream.read(buffer)) > 0) {
                        mResultJson += new String(buffer, 0, size);
                    }
                }
                if (CMDService.LOG_OUT)
                    nlog(TAG, "Rep:  " + type + ": " + dataLen + "\n" + mResultJson);
            } else {
                byte[] buf = new byte[len];
                // For any other type, all len bytes, including the 8 header bytes, are decoded
                // from the start of the buffer as text.
                bb.rewind();
                bb.get(buf);
                mResultJson = new String(buf);
                mResultJson = (mResultJson.split("\0"))[0];
                if (CMDService.LOG_OUT)
                    nlog(TAG, "receive buffer " + mResultJson);
            }

            // An empty extracted text counts as failure and falls back to cmd_id.
            if (mResultJson.length() <= 0) {
                if (CMDService.LOG_OUT)
                    Log.v(TAG, "Invalid json length");
                mResultJson = null;
                mResultJson = cmd_id;
            }else{
                ret = true;
            }

        } catch (Exception e) {
            if (CMDService.LOG_OUT)
                Log.i(TAG, "Exception: " + e.toString());

            mResultJson = cmd_id;
            ret = false;
        } finally {
            if (socket != null) {
                try {
                    if (CMDService.LOG_OUT)
                        Log.i(TAG, "closing the socket");
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    @Override
    protected void onCancelled() {
        mReqResultListener = null;
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (mReqResultListener != null) {
            // Runs on the UI thread after doInBackground returns, with mResultJson holding either
            // the reply text or cmd_id.
            mReqResultListener.onReqComplete(result, mResultJson);
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public void setCmdID(String cmd_id) {
        this.cmd_id = cmd_id;
    }

    public void setReqData(byte[] data) {
        mData = data;
    }
}
