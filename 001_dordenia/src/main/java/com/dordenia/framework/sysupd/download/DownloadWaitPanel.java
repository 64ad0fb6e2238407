/*
 * Shows the progress of one HTTP download into a local file and reports how it ended. startLoad
 * starts DownLoadThread, which first reads the content length over a separate connection, then
 * streams the response body to localDir/filename in 8 KB chunks while updating shared counters.
 * The loop posts the progress bar and percentage to the Swing event thread after every chunk, and
 * a timer refreshes speed and remaining time once a second. stopDownload sets a flag the loop
 * checks before each read. At the end the thread cleans up, deletes the file unless the download
 * succeeded, and fires an event carrying download_success, download_stop or download_error to
 * listeners on the support object.
 */
package com.dordenia.framework.sysupd.download;

import com.dordenia.framework.sysupd.event.SysUpdChangeEvent;
import com.dordenia.framework.sysupd.event.SysUpdChangeSupport;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OProgressBar;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

public class DownloadWaitPanel extends JPanel {

    private JLabel labelTip;
    private JLabel labelPercent;
    private JLabel labelRemainTime;
    private JLabel labelDirectory;
    private JLabel labelSpeed;

    private OProgressBar progressBar;

    private String filename;
    private String downsize;
    private String downurl;
    /**
     * Reused buffers for the speed, remaining-time and percentage label text; each update clears
     * and refills them on the Swing event thread.
     */
    private StringBuilder strRemainTime;
    private StringBuilder strPercent;
    private StringBuilder strSpeed;

    private SysUpdChangeSupport support;

    private int space;
    private int compH;
    private UIAdapterUtil adapter;
    private DownLoadThread load;
    /**
     * Total size in bytes from the content-length probe, or 0 when the server gave none; the
     * download thread sets it before the transfer starts.
     */
    private Long filesize;
    /**
     * Volatile because stopDownload writes it from the caller's thread while the download loop
     * reads it before each chunk.
     */
    private volatile boolean stop = false;
    private int errorIndex;
    private String localDir;
    private String fullpath;

    public DownloadWaitPanel(String downurl, String localDir, String filename) {
        this.downurl = downurl;
        this.localDir = localDir;
        this.filename = filename;

        // The same path is written by the download and removed by deleteDownloadFile.
        fullpath = localDir + File.separator + filename;
        adapter = UIAdapterUtil.getInstance();
        setOpaque(false);
        setLayout(null);
        support = new SysUpdChangeSupport();
        Color colorBorder = adapter.getGlobalColor("DEEP_BLUE");
        Font fontDesc = adapter.getGlobalFont("DESCRIPTION_FONT");

        space = adapter.getGlobalBaseSize("SPACING");
        compH = adapter.getGlobalBaseSize("COMP_HEIGHT");
        labelTip = new JLabel(adapter.getGlobalString("Launch_SysUpd_Tip_DownloadWait"));
        progressBar = new OProgressBar();
        progressBar.getUIModel().setBorderColor(colorBorder);
        progressBar.setHasBorder(true);

        labelPercent = new JLabel(adapter.getGlobalString("Widget_Download_OK"));
        labelRemainTime = new JLabel(adapter.getGlobalString("Widget_Download_RestTime"));
        labelDirectory = new JLabel(adapter.getGlobalString("Widget_Download_Dir"));
        labelSpeed = new JLabel(adapter.getGlobalString("Widget_Download_Speed"));
        strPercent = new StringBuilder();
        strRemainTime = new StringBuilder();
        strSpeed = new StringBuilder();

        // Creates the save directory with any missing parents, so the later FileOutputStream on
        // fullpath can open.
        File path = new File(localDir);
        if (!path.exists()) {
            path.mkdirs();
        }
        labelDirectory.setText(adapter.getGlobalString("Widget_Download_SavePath") + path.getAbsolutePath());

        labelTip.setFont(fontDesc);
        labelPercent.setFont(fontDesc);
        labelRemainTime.setFont(fontDesc);
        labelDirectory.setFont(fontDesc);
        labelSpeed.setFont(fontDesc);

        add(labelTip);
        add(labelPercent);
        add(labelRemainTime);
        add(labelDirectory);
        add(labelSpeed);
        add(progressBar);

    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);

        // Children are placed by hand because the layout is null: a column inset 5 spacings from
        // each side and 10 from the top. With space 4 and width 800 the content starts at (20, 40)
        // and is 760 wide; the progress bar is a fixed 10 pixels tall, and the percent and
        // remaining-time labels split one row in half.
        int offsetx = space * 5;
        int offsety = space * 10;

        int contentW = width - offsetx * 2;

        labelTip.setBounds(offsetx, offsety, contentW, compH);
        offsety += compH;

        progressBar.setBounds(offsetx, offsety, contentW, 10);
        offsety += 10;

        offsety += space;

        labelPercent.setBounds(offsetx, offsety, contentW / 2, compH);

        labelRemainTime.setBounds(offsetx + contentW / 2, offsety, contentW / 2, compH);
        offsety += compH;

        labelDirectory.setBounds(offsetx, offsety, contentW, compH);

        offsety += compH;

        labelSpeed.setBounds(offsetx, offsety, contentW, compH);
    }

    public void startLoad() {
        load = new DownLoadThread();
        load.setName("DOWNLOAD_THREAD");
        load.start();
    }

    /**
     * Only requests a stop: the loop ends before its next read, and the thread still cleans up and
     * fires download_stop. Does nothing before startLoad has created the thread.
     */
    public void stopDownload() {
        if (load != null) {
            stop = true;
        }
    }

    /**
     * Opens its own connection just to read the Content-Length header, apart from the GET that
     * fetches the body; returns -1 when the length is unknown or an IOException occurs.
     */
    private int getDownloadFileSize(String path) {
        try {
            URL url = new URL(path);
            URLConnection connection = url.openConnection();
            int contentLength = connection.getContentLength();
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
            return contentLength;
        } catch (IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            return -1;
        }
    }

    /**
     * Runs one whole download; its fields hold the stream, timer and progress figures that the UI
     * callbacks read.
     */
    class DownLoadThread extends Thread {

        private String command;
        private GetMethod method;
        private FileOutputStream out;
        private Timer timer;
        private String size;
        private double speed;
        private double remainTime;
        private long startTime;
        private long usedTime = 0;
        private double downloadPercent = 0;
        private long len = 0;

        @Override
        public void run() {
            try {
                int downloadFileSize = getDownloadFileSize(downurl);
                if (downloadFileSize != -1) {
                    // An unknown length (-1) becomes 0, so the percentage is never computed and
                    // the progress bar total is 0 KB.
                    filesize = Long.parseLong(downloadFileSize + "");
                } else {
                    filesize = 0L;
                }
                command = "";
                errorIndex = 0;
                // The bar counts in KB at both ends: its total here is filesize / 1024 and each
                // update sets len / 1024.
                progressBar.setTcount(Integer.valueOf(filesize / 1024 + ""));
                size = OFileTool.longToFileSize(filesize);
                HttpClient client = new HttpClient();
                method = new GetMethod(downurl);
                client.executeMethod(method);

                if (method.getStatusCode() == HttpStatus.SC_OK) {

                    // Shows the last path segment of the URL, so a URL ending in /app.zip shows
                    // app.zip.
                    labelTip.setText(downurl.substring(downurl.lastIndexOf("/") + 1, downurl.length()));
                    InputStream inputStream = method.getResponseBodyAsStream();
                    byte[] buffer = new byte[8192];
                    int readCount = 0;

                    out = new FileOutputStream(fullpath);
                    speed = 0;
                    downloadPercent = 0;
                    remainTime = 0;
                    timer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    strSpeed.delete(0, strSpeed.length());
                                    strSpeed.append(adapter.getGlobalString("Widget_Download_Speed"));
                                    strSpeed.append((int) speed);
                                    strSpeed.append("kb/s");
                                    labelSpeed.setText(strSpeed.toString());
                                    strRemainTime.delete(0, strRemainTime.length());
                                    strRemainTime.append(adapter.getGlobalString("Widget_Download_AboutRestTime"));
                                    strRemainTime.append(formatDuring(Long.parseLong((int) Math.floor(remainTime) + "")));
                                    labelRemainTime.setText(strRemainTime.toString());
                                }
                            });
                        }
                    };
                    // First runs 100 ms after scheduling, then every second, and hands the label
                    // refresh to the Swing event thread; it reads the speed and remainTime the
                    // loop writes.
                    timer.schedule(task, 100, 1000);
                    startTime = System.currentTimeMillis();
                    String downloadState = adapter.getGlobalString("Widget_Download_CurDownSize");
                    // The stop flag is checked before each read, so a stop lets the current chunk
                    // finish writing and ends before the next read.
                    while (!stop && (readCount = inputStream.read(buffer)) != -1) {

                        out.write(buffer, 0, readCount);
                        len += readCount;
                        // size is 0 when the server reports no content length
                        if (filesize > 0) {
                            downloadPercent = len * 100L / filesize;
                        }

                        // Switches to whole megabytes above 1024 KB, truncating: 3,000,000 bytes
                        // is 2929 KB, shown as 2MB.
                        if ((len / 1024) > 1024) {
                            downsize = (len / 1024) / 1024 + "MB ";
                        } else {
                            downsize = len / 1024 + "KB ";
                        }
                        usedTime = System.currentTimeMillis() - startTime;

                        if (usedTime > 0) {
                            // Speed is in KB per second and keeps its last positive value; 2048 KB
                            // after 4000 ms gives 1000 * 2048 / 4000 = 512.
                            if (((1000 * (len / 1024)) / usedTime) > 0) {
                                speed = ((1000 * (len / 1024)) / usedTime);
                            }
                            if (speed > 0) {
                                // Remaining time in milliseconds assumes the average rate so far:
                                // 2 MB of 10 MB done after 4000 ms gives 4000 * 8 MB / 2 MB =
                                // 16000 ms. When filesize is 0 this goes negative and formatDuring
                                // shows 0.
                                remainTime = usedTime * (filesize - len) / len;
                            }
                        }

                        // Posted per chunk so Swing components change only on the event thread;
                        // the format string takes the downloaded size, the total size and the
                        // whole percent.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                progressBar.setProgress((int) (len / 1024));
                                progressBar.repaint();
                                strPercent.delete(0, strPercent.length());
                                strPercent.append(String.format(downloadState, downsize, size, (int) Math.floor(downloadPercent)));
                                labelPercent.setText(strPercent.toString());
                            }
                        });
                    }
                    out.flush();
                    // The loop also ends at end of stream, so the stop flag decides whether the
                    // result counts as success or as a user stop.
                    if (!stop) {
                        command = "download_success";
                    } else {
                        command = "download_stop";
                    }
                } else {

                    // Any status other than 200 is an error, and no output file has been opened.
                    command = "download_error";
                }

            } catch (Exception e) {
                // Any failure, including a read or write error mid-stream, reports download_error.
                command = "download_error";
            } finally {
                // Cleanup runs in every case: stop the timer so no further label refresh is
                // queued, close the file before it may be deleted, and release the HTTP
                // connection.
                if (timer != null) {
                    timer.cancel();
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ex) {
                        Logger.getLogger(DownloadWaitPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                if (method != null) {
                    method.releaseConnection();
                }
                // Stopped and failed downloads leave no partial file behind.
                if (!command.equals("download_success")) {
                    deleteDownloadFile();
                }
                // The event carries the result string and is fired on this download thread, not
                // the Swing thread.
                SysUpdChangeEvent event = new SysUpdChangeEvent(DownloadWaitPanel.this, command);
                support.fireSysUpdChanged(event);
            }
        }
    }

    /**
     * Formats milliseconds as days, hours and minutes, each only when non-zero, then always
     * seconds, each part with a leading space and a localized unit word; 3,725,000 ms gives 1 hour
     * 2 minutes 5 seconds. Zero or negative input returns "0".
     */
    public String formatDuring(long mss) {
        if (mss <= 0) {
            return "0";
        }

        long days = mss / (1000 * 60 * 60 * 24);
        long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (mss % (1000 * 60)) / 1000;
        StringBuilder ret = new StringBuilder();
        if (days > 0) {
            ret.append(" ");
            ret.append(days);
            ret.append(" ");
            ret.append(adapter.getGlobalString("Widget_DataTime_Day"));
        }
        if (hours > 0) {
            ret.append(" ");
            ret.append(hours);
            ret.append(" ");
            ret.append(adapter.getGlobalString("Widget_DataTime_Hour"));
        }
        if (minutes > 0) {
            ret.append(" ");
            ret.append(minutes);
            ret.append(" ");
            ret.append(adapter.getGlobalString("Widget_DataTime_Minute"));
        }
        ret.append(" ");
        ret.append(seconds);
        ret.append(" ");
        ret.append(adapter.getGlobalString("Widget_DataTime_Seconds"));

        return ret.toString();
    }

    /**
     * Returns true when there is nothing to delete, otherwise whether File.delete succeeded.
     */
    public boolean deleteDownloadFile() {
        File file = new File(fullpath);
        if (!file.exists()) {
            return true;
        }
        return file.delete();
    }

    /**
     * Listeners on this support object receive the single result event fired when the download
     * thread ends.
     */
    public SysUpdChangeSupport getSupport() {
        return support;
    }
}
