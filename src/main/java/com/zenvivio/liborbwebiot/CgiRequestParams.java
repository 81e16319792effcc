/*
 * Carries the inputs for one CgiRequestTask: the local port, the command code, the completion
 * listener, and the file path that command 1003 sends.
 */
package com.zenvivio.liborbwebiot;

public class CgiRequestParams {
    public int port;
    public int command;
    public CgiRequestTask.ReqCompleteListener listener;
    public String filePath;
}
