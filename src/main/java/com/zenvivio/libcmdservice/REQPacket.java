/*
 * Plain public fields; port and timeout are 0 until set.
 */
package com.zenvivio.libcmdservice;

/**
 * One request for REQTask: the loopback port to connect to, the read timeout in milliseconds and
 * the listener that gets the reply.
 */
public class REQPacket {
    public int port;
    public int timeout;
    public ReqResultListener mListener;
}
