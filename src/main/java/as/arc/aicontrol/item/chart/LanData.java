package as.arc.aicontrol.item.chart;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * One network interface on the monitor's network page. Rx and Tx are the current download and
 * upload rates in KB/s as whole-number strings; the two queues keep the last 10 of each for the
 * chart.
 */
public class LanData {
    private String name;
    private String rx;
    private String tx;
    private boolean enable;
    private ArrayBlockingQueue<String> downloadQueue;
    private ArrayBlockingQueue<String> uploadQueue;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRx() {
        return rx;
    }

    public void setRx(String rx) {
        this.rx = rx;
    }

    public String getTx() {
        return tx;
    }

    public void setTx(String tx) {
        this.tx = tx;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public ArrayBlockingQueue<String> getDownloadQueue() {
        return downloadQueue;
    }

    public void setDownloadQueue(ArrayBlockingQueue<String> downloadQueue) {
        this.downloadQueue = downloadQueue;
    }

    public ArrayBlockingQueue<String> getUploadQueue() {
        return uploadQueue;
    }

    public void setUploadQueue(ArrayBlockingQueue<String> uploadQueue) {
        this.uploadQueue = uploadQueue;
    }
}
