/*
 * Stand-in for the VXG media player configuration (the VXG RTSP player is a native renderer, not
 * served by any registry): the settings the app gives before Open. MediaPlayer reads the URL, the
 * data receive timeout and the record path and flags; the decoding and rendering settings are
 * kept only.
 */
package veg.mediaplayer.sdk;

public class MediaPlayerConfig {
    private String connectionUrl = "";
    private int connectionNetworkProtocol;
    private int connectionDetectionTime;
    private int connectionBufferingTime;
    private int decodingType;
    private int rendererType;
    private int synchroEnable;
    private int synchroNeedDropVideoFrames;
    private int enableColorVideo;
    private int enableAspectRatio;
    private int dataReceiveTimeout = 30000;
    private int numberOfCPUCores;
    private String recordPath = "";
    private int recordFlags;
    private int recordSplitTime;
    private int recordSplitSize;
    private MediaPlayer.PlayerModes mode;

    public String getConnectionUrl() {
        return connectionUrl;
    }

    public void setConnectionUrl(String connectionUrl) {
        this.connectionUrl = connectionUrl;
    }

    public void setConnectionNetworkProtocol(int connectionNetworkProtocol) {
        this.connectionNetworkProtocol = connectionNetworkProtocol;
    }

    public void setConnectionDetectionTime(int connectionDetectionTime) {
        this.connectionDetectionTime = connectionDetectionTime;
    }

    public void setConnectionBufferingTime(int connectionBufferingTime) {
        this.connectionBufferingTime = connectionBufferingTime;
    }

    public void setDecodingType(int decodingType) {
        this.decodingType = decodingType;
    }

    public void setRendererType(int rendererType) {
        this.rendererType = rendererType;
    }

    public void setSynchroEnable(int synchroEnable) {
        this.synchroEnable = synchroEnable;
    }

    public void setSynchroNeedDropVideoFrames(int synchroNeedDropVideoFrames) {
        this.synchroNeedDropVideoFrames = synchroNeedDropVideoFrames;
    }

    public void setEnableColorVideo(int enableColorVideo) {
        this.enableColorVideo = enableColorVideo;
    }

    public void setEnableAspectRatio(int enableAspectRatio) {
        this.enableAspectRatio = enableAspectRatio;
    }

    int getDataReceiveTimeout() {
        return dataReceiveTimeout;
    }

    public void setDataReceiveTimeout(int dataReceiveTimeout) {
        this.dataReceiveTimeout = dataReceiveTimeout;
    }

    public void setNumberOfCPUCores(int numberOfCPUCores) {
        this.numberOfCPUCores = numberOfCPUCores;
    }

    String getRecordPath() {
        return recordPath;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    int getRecordFlags() {
        return recordFlags;
    }

    public void setRecordFlags(int recordFlags) {
        this.recordFlags = recordFlags;
    }

    public void setRecordSplitTime(int recordSplitTime) {
        this.recordSplitTime = recordSplitTime;
    }

    public void setRecordSplitSize(int recordSplitSize) {
        this.recordSplitSize = recordSplitSize;
    }

    public void setMode(MediaPlayer.PlayerModes mode) {
        this.mode = mode;
    }
}
