/*
 * Swing panel that downloads one file from a URL into a local directory on a background thread.
 * While it runs, the panel shows the file name, a progress bar, the percent and size, the
 * remaining time, the save path and the speed. startLoad starts DownLoadThread, which first asks
 * the server for the content length and then streams the body to fullpath. The thread posts
 * progress updates for each chunk, while a Timer refreshes speed and remaining time once a second.
 * stopDownload sets a volatile flag that the read loop checks. When the thread ends, it deletes a
 * failed or stopped file and sends a SysUpdChangeEvent with download_success, download_error or
 * download_stop to listeners of getSupport().
 */
package com.dordenia.framework.sysupd.download;

import com.dordenia.framework.net.NetWorkManager;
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
import org.apache.commons.httpclient.methods.GetMethod;

public class DownloadWaitPanel extends JPanel {

    private JLabel labelTip;        //提示信息及文件名称
    private JLabel labelPercent;    //显示下载文件百分比和大小
    private JLabel labelRemainTime; //显示下载时间
    private JLabel labelDirectory;  //显示下载路径
    private JLabel labelSpeed;      //显示下载速度
    private OProgressBar progressBar;
    private String filename;
    private String downsize;
    private String downurl;
    private StringBuilder strRemainTime;               //剩余时间
    private StringBuilder strPercent;                  //下载百分比
    private StringBuilder strSpeed;                    //下载速度
    private SysUpdChangeSupport support;
    /**
     * spacing and compH come from the global UI sizes and drive the manual layout in setBounds.
     */
    private int space;
    private int compH;
    private UIAdapterUtil adapter;
    private DownLoadThread load;// 下载线程
    /**
     * Content length in bytes, set to 0 when the server does not report one. Zero turns off the
     * percent calculation and the short-file error check.
     */
    private Long filesize;    // 文件大小
    /**
     * Written by stopDownload on the caller's thread and read by the download loop; volatile lets
     * the loop see the change without extra locking.
     */
    private volatile boolean stop = false;// 是否停止下载
    private int errorIndex;      //出错次数
    /**
     * fullpath joins localDir and filename with the platform separator. It is both the download
     * target and the file that deleteDownloadFile removes.
     */
    private String localDir;
    private String fullpath;

    public DownloadWaitPanel(String downurl, String localDir, String filename) {
        this.downurl = downurl;
        this.localDir = localDir;
        this.filename = filename;
        this.fullpath = localDir + File.separator + filename;
        adapter = UIAdapterUtil.getInstance();
        this.setOpaque(false);
        this.setLayout(null);
        support = new SysUpdChangeSupport();
        Color colorBorder = adapter.getGlobalColor("DEEP_BLUE");
        Font fontDesc = adapter.getGlobalFont("DESCRIPTION_FONT");
        space = adapter.getGlobalBaseSize("SPACING");
        compH = adapter.getGlobalBaseSize("COMP_HEIGHT");
        labelTip = new JLabel(
                adapter.getGlobalString("Launch_SysUpd_Tip_DownloadWait"));
        progressBar = new OProgressBar();
        progressBar.getUIModel().setBorderColor(colorBorder);
        progressBar.setHasBorder(true);
        labelPercent = new JLabel(adapter.getGlobalString("Widget_Download_OK"));
        labelRemainTime = new JLabel(
                adapter.getGlobalString("Widget_Download_RestTime"));
        labelDirectory = new JLabel(
                adapter.getGlobalString("Widget_Download_Dir"));
        labelSpeed = new JLabel(
                adapter.getGlobalString("Widget_Download_Speed"));
        strPercent = new StringBuilder();
        strRemainTime = new StringBuilder();
        strSpeed = new StringBuilder();
        // Creates the download directory up front so the absolute save path shown in
        // labelDirectory exists before any download starts.
        File path = new File(localDir);
        // 创建下载目录
        if (!path.exists()) {
            path.mkdirs();
        }
        labelDirectory.setText(adapter.getGlobalString("Widget_Download_SavePath") + path.getAbsolutePath());
        labelTip.setFont(fontDesc);
        labelPercent.setFont(fontDesc);
        labelRemainTime.setFont(fontDesc);
        labelDirectory.setFont(fontDesc);
        labelSpeed.setFont(fontDesc);

        this.add(labelTip);
        this.add(labelPercent);
        this.add(labelRemainTime);
        this.add(labelDirectory);
        this.add(labelSpeed);
        this.add(progressBar);
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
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
     * 停止下载
     */
    public void stopDownload() {
        // Has no effect before startLoad, because load is still null; afterwards, the loop stops
        // before its next read.
        if (load != null) {
            stop = true;
        }
    }

    /**
     * 得到下载文件大小
     *
     * @param path 下载地址
     * @return 文件大小，失败时为 -1
     */
    private int getDownloadFileSize(String path) {
        // Opens a separate connection only to read the Content-Length header. The result is -1
        // when the header is absent or opening the connection throws an IOException.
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
        }
        return -1;
    }

    /**
     * 下载文件到本地，并定时刷新进度、速度和剩余时间，结束后发出结果事件。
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

        public void run() {
            try {
                int downloadFileSize = getDownloadFileSize(downurl);
                if (downloadFileSize != -1) {
                    filesize = Long.parseLong(downloadFileSize + "");
                } else {
                    filesize = 0L;
                }
                // 状态变量
                command = "";
                errorIndex = 0; // 重置出错次数

                // The bar counts in KB to match setProgress(len / 1024). For example, filesize
                // 2048000 gives a total of 2000.
                progressBar.setTcount(Integer.valueOf("" + filesize / 1024));
                /* 格式化准备下载文件的大小 */
                size = OFileTool.longToFileSize(filesize);
                HttpClient client = NetWorkManager.getDefaultHttpClient();
                method = new GetMethod(downurl);
                client.executeMethod(method);
                // Returning here still runs the finally block, so a non-200 status deletes any
                // existing file at fullpath and fires download_error.
                if (method.getStatusCode() != 200) {
                    command = "download_error";
                    return;
                }
                // 显示文件名称
                labelTip.setText(downurl.substring(downurl.lastIndexOf("/") + 1, downurl.length()));

                // 读取服务器返回的流
                InputStream is = method.getResponseBodyAsStream();

                byte[] b = new byte[1024 * 8];
                int j = 0;
                // 打开流文件
                out = new FileOutputStream(fullpath);
                speed = 0.0;
                downloadPercent = 0.0;
                remainTime = 0.0;
                timer = new Timer();
                // Every second after a 100 ms delay, this task copies the current speed and
                // remainTime into their labels on the Swing event thread. Both values are written
                // by the download loop on this thread.
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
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
                timer.schedule(task, 100, 1000);
                /* 系统开始时间 */
                startTime = System.currentTimeMillis();
                String downloadState = adapter.getGlobalString("Widget_Download_CurDownSize");
                /* 循环读取并写入文件 */
                while (!stop && (j = is.read(b)) != -1) {
                    out.write(b, 0, j);
                    // 记录文件长度
                    len = len + j;
                    // 计算下载百分比（文件大小未知时不计算）
                    if (filesize > 0) {
                        // Uses long integer division. For example, len 512000 and filesize 2048000
                        // give 51200000 / 2048000 = 25.
                        downloadPercent = len * 100 / filesize;
                    }
                    // 计算已下载大小
                    if (len / 1024 > 1024) {
                        downsize = (len / 1024) / 1024 + "MB ";
                    } else {
                        downsize = len / 1024 + "KB ";
                    }
                    // 已用时间
                    usedTime = System.currentTimeMillis() - startTime;
                    if (usedTime > 0) {
                        // Speed is whole KB per second, and it is updated only when the result is
                        // at least 1. For example, len 2048000 is 2000 KB; over 4000 ms that gives
                        // 2000000 / 4000 = 500.
                        if ((1000 * (len / 1024)) / usedTime > 0) {
                            speed = (1000 * (len / 1024)) / usedTime;
                        }
                        if (speed > 0) {
                            // Remaining milliseconds, assuming the average rate so far continues.
                            // For example, usedTime 4000, filesize 4096000 and len 2048000 give
                            // 4000 × 2048000 / 2048000 = 4000. With filesize 0, the value is
                            // negative and formatDuring shows "0".
                            remainTime = (usedTime * (filesize - len)) / len;
                        }
                    }
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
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
                if (!stop) {
                    //判断是否下载成功
                    if (filesize > 0 && len < filesize) {
                        command = "download_error";
                    } else {
                        command = "download_success";
                    }
                } else {
                    command = "download_stop";
                }
            } catch (Exception e) {
                command = "download_error";
            } finally {
                // 取消定时任务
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
                // Any outcome other than success deletes the partial file, and listeners are
                // notified only after the stream, the timer and the connection have been closed.
                if (!command.equals("download_success"))//判断是否下载成功
                {
                    deleteDownloadFile();
                }
                SysUpdChangeEvent event = new SysUpdChangeEvent(DownloadWaitPanel.this, command);
                support.fireSysUpdChanged(event);
            }
        }
    }

    /**
     * 格式化时间
     *
     * @param mss 毫秒
     * @return 格式化后的时间文本
     */
    public String formatDuring(long mss) {
        // Splits milliseconds into days, hours, minutes and seconds. Zero days, hours and minutes
        // are left out, but seconds always appear. For example, 3725000 ms gives 1 hour, 2 minutes
        // and 5 seconds. Zero or a negative value gives "0".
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
     * 删除下载文件
     *
     * @return 文件不存在或删除成功时为 true
     */
    public boolean deleteDownloadFile() {
        // Returns true when there is nothing to delete; otherwise it returns the result of
        // File.delete().
        File file = new File(fullpath);
        if (!file.exists()) {
            return true;
        }
        return file.delete();
    }

    /**
     * @return the support
     */
    public SysUpdChangeSupport getSupport() {
        // Listeners registered here receive the single result event that DownLoadThread fires when
        // it finishes.
        return support;
    }
}
