/*
 * Sends one framed JSON command, or a file in pieces, to a service on a local TCP port, then hands
 * the reply text to a listener. doInBackground picks a packet builder by params.command, writes
 * its frame, and reads a reply. The reply's first 8 bytes are two little-endian ints, a reply
 * command and a data length, followed by text. Every frame built here has the same header: int 1,
 * then the payload length, both little-endian. The result and response computed on the background
 * thread reach the listener through onPostExecute, and cancelling clears the listener.
 */
package com.zenvivio.liborbwebiot;

import android.os.AsyncTask;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CgiRequestTask extends AsyncTask<String, Integer, Boolean> {
    /**
     * AsyncTask calls this on the UI thread through onPostExecute, with false on any failure;
     * response may then be null.
     */
    public interface ReqCompleteListener {
        public void  onReqComplete(boolean result, String response);
    }

    private ReqCompleteListener listener = null;
    private CgiRequestParams params;
    /**
     * Reply text written by doInBackground. It stays null when the task fails before the reply is
     * parsed, for example on a connect error.
     */
    private String response;

    public CgiRequestTask(CgiRequestParams p) {
        params = p;
        // The listener is read once here, so later changes to p.listener have no effect on this
        // task.
        listener = p.listener;
    }

    /**
     * The strings carry the command arguments: one JSON string for 100, account and key for 1001
     * and 1004, and server id, name and password for 1005. Command 1003 uses params.filePath
     * instead. Returns true only if the request was written and a non-empty reply text was read.
     */
    @Override
    protected Boolean doInBackground(String... strings) {
        Socket echoSocket = null;
        DataInputStream in = null;
        OutputStream out = null;
        byte[] outbuf = null;

        ZenvivioP2PManager.olog("M2M_CGI_REQTask", "Connect to " + params.port);

        try {
            // Connects only to the loopback address, so the target service must run on the same
            // device.
            echoSocket = new Socket("127.0.0.1", params.port);
            // Each later read blocks at most 10 s; a timeout throws, and the catch below turns it
            // into a false result.
            echoSocket.setSoTimeout(10000);

            ZenvivioP2PManager.olog("M2M_CGI_REQTask", "Connected: preparing data " + params.command);

            out = echoSocket.getOutputStream();
            in = new DataInputStream(echoSocket.getInputStream());
            byte[] buf = new byte[2048];
            // Each known command builds its whole frame before anything is written, so a bad
            // argument index fails before sending.
            if (params.command == 100) {
                outbuf = new CustomRequestPacket(strings[0]).toBytes();
                ZenvivioP2PManager.olog("M2M_CGI_REQTask", "send: " + " \n" + strings[0]);
            } else if (params.command == 1000) {
                outbuf = new DeviceInfoRequestPacket().toBytes();
            } else if (params.command == 1001) {
                outbuf = new DevicePairRequestPacket(strings[0], strings[1]).toBytes();
            } else if (params.command == 1002) {
                outbuf = new DeviceQueryRequestPacket().toBytes();
            } else if (params.command == 1003) {
                // the file contents are sent in chunks below
            } else if (params.command == 1004) {
                outbuf = new DeviceRtspInfoRequestPacket(strings[0], strings[1]).toBytes();
            } else if (params.command == 1005) {
                outbuf = new P2pAuthRequestPacket(strings[0], strings[1], strings[2]).toBytes();
            } else if (params.command == 1100) {
                outbuf = new TestAliveRequestPacket().toBytes();
            } else {
                // An unknown command returns false without writing; the finally block still closes
                // the socket.
                return false;
            }

            if (params.command == 1003) {
                File file = new File(params.filePath);
                InputStream is = new FileInputStream(file);

                // The file goes out as consecutive frames of at most 960 payload bytes. If every
                // read fills the buffer, a 2000-byte file yields payloads of 960, 960 and 80, and
                // frames of 968, 968 and 88 bytes.
                final int CHUNK = 960;
                FileChunkPacket p;
                byte[] chunk = new byte[CHUNK];
                int chunksize;
                while ((chunksize = is.read(chunk)) != -1) {
                    p = new FileChunkPacket(chunk, chunksize);
                    byte[] output = p.toBytes();
                    out.write(output, 0, output.length);
                }
            } else {
                out.write(outbuf, 0, outbuf.length);
            }

            // Pushes the whole request out before blocking on the reply read.
            out.flush();
            // A single read of up to 2048 bytes picks up the reply header and the first part of
            // its text.
            int rc = in.read(buf);

            // Fewer than 8 bytes cannot hold both header ints. A -1 from a peer that closed
            // without replying lands here too.
            if (rc < 8) {
                Log.v("M2M_CGI_REQTask", "Invalid response length " + rc);
                return false;
            }
            ByteBuffer bbuf = ByteBuffer.wrap(buf);
            // The reply header uses the same little-endian order as the request frames.
            bbuf.order(ByteOrder.LITTLE_ENDIAN);
            int respCmd = bbuf.getInt();
            int dataLen = bbuf.getInt();
            int bytesRemain = dataLen;

            ZenvivioP2PManager.olog("M2M_CGI_REQTask", "recv: " + rc + "/" + dataLen);

            response = "";
            // The rest of the first read is taken as text. For example, with rc = 100 and dataLen
            // = 200, 92 bytes are decoded and bytesRemain becomes 108.
            if (rc > 8) {
                int sz = rc - 8;
                byte[] strbuf = new byte[sz];
                bbuf.get(strbuf);
                // Text after the first NUL byte is dropped, so a zero-terminated reply loses its
                // terminator and any padding.
                response = new String(strbuf).split("\0")[0];
                bytesRemain -= sz;
            }

            if (bytesRemain > 0) {
                ZenvivioP2PManager.olog("M2M_CGI_REQTask", "reminding: " + " " + bytesRemain + ": " + dataLen + "\n" + response);

                // When more data is announced, the loop appends everything until the peer closes
                // the stream, not just bytesRemain bytes. A peer that stays open past the timeout
                // makes the task fail.
                while ((rc = in.read(buf)) > 0) {
                    String data = new String(buf, 0, rc);
                    response += data;
                }
            }

            ZenvivioP2PManager.olog("M2M_CGI_REQTask", "Rep: " + " " + respCmd + ": " + dataLen + "\n" + response);

            // A reply whose text is empty after NUL trimming counts as a failure even when the
            // header was valid.
            if (response.length() <= 0) {
                Log.v("M2M_CGI_REQTask", "Invalid json length");
                return false;
            }

        } catch (Exception e) {
            // Every failure, including a socket timeout, ends here with false.
            Log.i("M2M_CGI_REQTask", "Exception: " + e.toString());
            return false;
        } finally {
            // Socket and streams are closed in separate try blocks, so a failing close does not
            // skip the others.
            try {
                if (echoSocket != null) {
                    ZenvivioP2PManager.olog("M2M_CGI_REQTask", "closing the socket");

                    echoSocket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    protected void onCancelled(Boolean result) {
        super.onCancelled(result);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs only when the task was not cancelled, because AsyncTask calls onCancelled instead
        // of this.
        if (listener != null)
            listener.onReqComplete(result, response);
        super.onPostExecute(result);

    }

    @Override
    protected void onCancelled() {
        // Drops the listener so a cancelled task never reports back, even if a result arrives
        // later.
        listener = null;
        super.onCancelled();
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Builds the fixed DEVICE_CGIQUERY_REQ frame: the 8-byte header, then the JSON text and a zero
     * byte.
     */
    class DeviceQueryRequestPacket {
        private ByteBuffer bb;

        public DeviceQueryRequestPacket() {
            String str = "{\"CMD_ID\":\"DEVICE_CGIQUERY_REQ\"}";
            // The extra byte is a terminating zero: b starts all zero and only str.length() bytes
            // are copied into it.
            int data_byte = str.length() + 1;

            byte[] b = new byte[data_byte];
            byte[] all = new byte[data_byte + 8];

            byte[] myListAsBytes = null;
            try {
                // ISO-8859-1 gives at most one byte per char, so the copy fits in b and leaves its
                // last byte zero.
                myListAsBytes = str.getBytes("ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            System.arraycopy(myListAsBytes, 0, b, 0, myListAsBytes.length);

            bb = ByteBuffer.wrap(all);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            // The first header int is always 1 in every request frame built here, whatever the
            // command.
            bb.putInt(1);
            bb.putInt(data_byte);
            bb.put(b, 0, b.length);
        }

        public byte[] toBytes() {
            // Rewinding resets the position to 0, so each call returns the full frame and toBytes
            // can be called repeatedly.
            bb.rewind();
            byte[] bytes = new byte[bb.remaining()];
            ZenvivioP2PManager.olog("M2M_CGI_REQTask", "getData " + bytes.length);
            bb.get(bytes);
            return bytes;
        }
    }

    class DevicePairRequestPacket {
        private ByteBuffer bb;

        public DevicePairRequestPacket(String user_name, String pair_key) {
            // The account and key are inserted into the JSON text as given.
            String str = String.format("{\"CMD_ID\":\"DEVICE_PAIR_REQ\", \"ACCOUNT\" : \"%1$s\",\"PAIR_KEY\" : \"%2$s\"}", user_name, pair_key);
            // the pairing key is masked in the log
            ZenvivioP2PManager.olog("M2M_CGI_REQTask", "zenvivio_device_pair_req " + String.format("{\"CMD_ID\":\"DEVICE_PAIR_REQ\", \"ACCOUNT\" : \"%1$s\",\"PAIR_KEY\" : \"***\"}", user_name));

            int data_byte = str.length() + 1;

            byte[] b = new byte[data_byte];
            byte[] all = new byte[data_byte + 8];

            byte[] myListAsBytes = null;
            try {
                myListAsBytes = str.getBytes("ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            System.arraycopy(myListAsBytes, 0, b, 0, myListAsBytes.length);

            bb = ByteBuffer.wrap(all);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(1);
            bb.putInt(data_byte);
            bb.put(b, 0, b.length);
        }

        public byte[] toBytes() {
            bb.rewind();
            byte[] bytes = new byte[bb.remaining()];
            ZenvivioP2PManager.olog("M2M_CGI_REQTask", "getData " + bytes.length);
            bb.get(bytes);
            return bytes;
        }
    }

    class DeviceRtspInfoRequestPacket {
        private ByteBuffer bb;

        public DeviceRtspInfoRequestPacket(String user_name, String pair_key) {
            // The same frame layout carries the RTSP info query with account and password.
            String str = String.format("{\"ACCOUNT\":\"%s\",\n\"PWD\":\"%s\",\"CMD_ID\":\"DEVICE_RTSPINFO_QUERY_REQ\"}", user_name, pair_key);
            // the password is masked in the log
            ZenvivioP2PManager.olog("M2M_CGI_REQTask", "zenvivio_DeviceRTSPInfoReq_req " + String.format("{\"ACCOUNT\":\"%s\",\n\"PWD\":\"***\",\"CMD_ID\":\"DEVICE_RTSPINFO_QUERY_REQ\"}", user_name));

            int data_byte = str.length() + 1;

            byte[] b = new byte[data_byte];
            byte[] all = new byte[data_byte + 8];

            byte[] myListAsBytes = null;
            try {
                myListAsBytes = str.getBytes("ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            System.arraycopy(myListAsBytes, 0, b, 0, myListAsBytes.length);

            bb = ByteBuffer.wrap(all);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(1);
            bb.putInt(data_byte);
            bb.put(b, 0, b.length);
        }

        public byte[] toBytes() {
            bb.rewind();
            byte[] bytes = new byte[bb.remaining()];
            ZenvivioP2PManager.olog("M2M_CGI_REQTask", "getData " + bytes.length);
            bb.get(bytes);
            return bytes;
        }
    }

    class TestAliveRequestPacket {
        private ByteBuffer bb;

        public TestAliveRequestPacket() {
            // Keep-alive probe for command 1100, in the same frame layout.
            String str = "{ \"CMD_ID\":\"TEST_CMD_ALIVE\"}";
            int data_byte = str.length() + 1;

            byte[] b = new byte[data_byte];
            byte[] all = new byte[data_byte + 8];

            byte[] myListAsBytes = null;
            try {
                myListAsBytes = str.getBytes("ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            System.arraycopy(myListAsBytes, 0, b, 0, myListAsBytes.length);

            bb = ByteBuffer.wrap(all);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(1);
            bb.putInt(data_byte);
            bb.put(b, 0, b.length);
        }

        public byte[] toBytes() {
            bb.rewind();
            byte[] bytes = new byte[bb.remaining()];
            ZenvivioP2PManager.olog("M2M_CGI_REQTask", "getData " + bytes.length);
            bb.get(bytes);
            return bytes;
        }
    }

    class P2pAuthRequestPacket {
        private ByteBuffer bb;

        public P2pAuthRequestPacket(String server_id, String user_name, String pwd) {
            // Server id, name and password are inserted into the JSON as given.
            String str = String.format("{\"CMD_ID\":\"P2P_USER_PASSWORD_REQ\",\"P2PSERVERID\":\"%s\",\"NAME\":\"%s\",\"PASSWORD\":\"%s\"}", server_id, user_name, pwd);
            // the password is masked in the log
            ZenvivioP2PManager.olog("M2M_CGI_REQTask", "p2pAuth_req " + String.format("{\"CMD_ID\":\"P2P_USER_PASSWORD_REQ\",\"P2PSERVERID\":\"%s\",\"NAME\":\"%s\",\"PASSWORD\":\"***\"}", server_id, user_name));

            int data_byte = str.length() + 1;

            byte[] b = new byte[data_byte];
            byte[] all = new byte[data_byte + 8];

            byte[] myListAsBytes = null;
            try {
                myListAsBytes = str.getBytes("ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            System.arraycopy(myListAsBytes, 0, b, 0, myListAsBytes.length);

            bb = ByteBuffer.wrap(all);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(1);
            bb.putInt(data_byte);
            bb.put(b, 0, b.length);
        }

        public byte[] toBytes() {
            bb.rewind();
            byte[] bytes = new byte[bb.remaining()];
            ZenvivioP2PManager.olog("M2M_CGI_REQTask", "getData " + bytes.length);
            bb.get(bytes);
            return bytes;
        }
    }

    class DeviceInfoRequestPacket {
        private ByteBuffer bb;

        public DeviceInfoRequestPacket() {
            String str = "{\"CMD_ID\":\"DEVICE_INFO_REQ\"}";
            // Worked size: the 28-char JSON becomes a 29-byte payload with its zero byte, giving a
            // 37-byte frame.
            int data_byte = str.length() + 1;

            byte[] b = new byte[data_byte];
            byte[] all = new byte[data_byte + 8];

            byte[] myListAsBytes = null;
            try {
                myListAsBytes = str.getBytes("ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            System.arraycopy(myListAsBytes, 0, b, 0, myListAsBytes.length);

            bb = ByteBuffer.wrap(all);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(1);
            bb.putInt(data_byte);
            bb.put(b, 0, b.length);
        }

        public byte[] toBytes() {
            bb.rewind();
            byte[] bytes = new byte[bb.remaining()];
            ZenvivioP2PManager.olog("M2M_CGI_REQTask", "getData " + bytes.length);
            bb.get(bytes);
            return bytes;
        }
    }

    /**
     * Wraps caller-supplied text for command 100 unchanged. The text is logged in full, so it
     * should not contain secrets.
     */
    class CustomRequestPacket {
        private ByteBuffer bb;

        public CustomRequestPacket(String str) {
            Log.i("WL", "cust_req : " + str);

            int data_byte = str.length() + 1;

            byte[] b = new byte[data_byte];
            byte[] all = new byte[data_byte + 8];

            byte[] myListAsBytes = null;
            try {
                myListAsBytes = str.getBytes("ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            System.arraycopy(myListAsBytes, 0, b, 0, myListAsBytes.length);

            bb = ByteBuffer.wrap(all);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(1);
            bb.putInt(data_byte);
            bb.put(b, 0, b.length);
        }

        public byte[] toBytes() {
            bb.rewind();
            byte[] bytes = new byte[bb.remaining()];
            ZenvivioP2PManager.olog("M2M_CGI_REQTask", "getData " + bytes.length);
            bb.get(bytes);
            return bytes;
        }
    }

    /**
     * One piece of the file sent by command 1003, in the same frame as the other packets: the
     * header int 1, the piece's length, then its first size bytes of chunk.
     */
    class FileChunkPacket {
        private ByteBuffer bb;

        public FileChunkPacket(byte[] chunk, int size) {
            // The buffer is sized exactly to the valid bytes, so the last, shorter chunk of a file
            // does not carry leftover data from earlier reads.
            bb = ByteBuffer.allocate(size + 8);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(1);
            bb.putInt(size);
            bb.put(chunk, 0, size);
        }

        public byte[] toBytes() {
            bb.rewind();
            byte[] bytes = new byte[bb.remaining()];
            bb.get(bytes);
            return bytes;
        }
    }

}
