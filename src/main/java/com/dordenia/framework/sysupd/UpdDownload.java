/*
 * Decides whether a newer full version package must be fetched, then downloads it on a background
 * thread while showing waiting, progress and retry dialogs. needDownloadVersion reads the latest
 * config location from the UpdCheck, saves and parses that config, and sets downloadUrl,
 * downloadFilename and needexit; downloadVersion relies on those fields being set first. The
 * transfer writes a ".tmp" file through DownloadWaitPanel, which reports back through
 * sysUpdChanged. On success the suffix is removed, a ".lock" file is created and
 * "download_success" is fired through downloadSupport. Failures open a retry dialog that either
 * restarts the thread or fires "download_error".
 */
package com.dordenia.framework.sysupd;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.sysupd.data.ConfigData;
import com.dordenia.framework.sysupd.data.Dlurl;
import com.dordenia.framework.sysupd.data.PackageType;
import com.dordenia.framework.sysupd.data.UpdateType;
import com.dordenia.framework.sysupd.download.DownloadWaitFrame;
import com.dordenia.framework.sysupd.download.DownloadWaitPanel;
import com.dordenia.framework.sysupd.event.SysUpdChangeEvent;
import com.dordenia.framework.sysupd.event.SysUpdChangeListener;
import com.dordenia.framework.sysupd.event.SysUpdChangeSupport;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 自动更新部分的下载部分
 *
 */
public class UpdDownload implements SysUpdChangeListener {
    private static Logger logger = OriLog.getLogger(UpdDownload.class);
    private UpdCheck checker;
    private ConfigData config;
    private String downloadUrl;
    private String downloadFilename;
    private boolean needexit;
    private String fileType;
    /**
     * When set, openFrame gives every dialog opened here this frame's class and icon and locks it.
     */
    private OBaseFrame parentFrame;
    private DownloadWaitFrame frame;
    private DownloadWaitPanel waitPanel;
    private SysUpdChangeSupport downloadSupport;
    /**
     * Holds "download_stop" while a transfer runs; sysUpdChanged replaces it with the result
     * before closing the frame, which lets doAfterClose tell a user cancel apart from a finished
     * download.
     */
    private String downloadStatus;
    private UIAdapterUtil adapter;
    /**
     * Set to -1 by each failure branch of needDownloadVersion and to 1 once the server config text
     * is obtained; it stays 1 when false is returned because the package already exists.
     */
    private int returnCode;
    private String returnMsg;
    private ONormalFrame waitframe;

    public UpdDownload(UpdCheck checker) {
        this.checker = checker;
        downloadSupport = new SysUpdChangeSupport();
        // The config fetched in needDownloadVersion is saved into this directory, so it has to
        // exist first.
        mkDirs(SysUpdConstants.DIR_LOCALVERSION);
        adapter = UIAdapterUtil.getInstance();
    }

    /**
     * Returns true only when the config yields a matching URL and that file is not yet on disk.
     * Missing config location, empty server text, unparsed config or no matching URL give false
     * with returnCode -1.
     */
    public boolean needDownloadVersion() {
        String latestVersionConfig = checker.getLatestVersionConfig();
        if (latestVersionConfig == null || latestVersionConfig.isEmpty()) {
            returnCode = -1;
            return false;
        }
        String configStr = SysUpdUtils.getLatestVersionConfigFromServer(latestVersionConfig);
        if (configStr == null || configStr.isEmpty()) {
            returnCode = -1;
            return false;
        }
        returnCode = 1;
        
        // 将最新的config文件保存到本地并读取
        try {
            // Keeps the text after the last "/", e.g. ".../v/latest.xml" gives "latest.xml"; with
            // no "/" the whole string is kept.
            String filename = latestVersionConfig.substring(latestVersionConfig.lastIndexOf("/") + 1, latestVersionConfig.length());
            OFileTool.createFile(configStr.getBytes("UTF-8"), SysUpdConstants.DIR_LOCALVERSION, filename);
            config = SysUpdUtils.readConfigXml(SysUpdConstants.DIR_LOCALVERSION + File.separator + filename);
        } catch (UnsupportedEncodingException ex) {
            logger.error(OriLog.logStack(ex));
        }
        // The encoding exception skips the parse, and the reader's result may be null, so config
        // is checked here rather than inside the try.
        if (config == null) {
            returnCode = -1;
            return false;
        }

        // Both upgrade values must be integer strings, otherwise parseInt throws
        // NumberFormatException.
        int latestUpg = Integer.parseInt(checker.getLatestUpgrade());
        int localUpg = Integer.parseInt(checker.getLocalUpgrade());
        
        // With latest 5 and local 3, dVal is 2, so the full install package is chosen and exit is
        // forced; with local 4, dVal is 1 and the config's own update type, package type and exit
        // flag are used. Zero or negative also take the else branch.
        int dVal = latestUpg - localUpg;
        if (dVal > 1) { // 如果升级跨度大，则下载完整安装包并强制退出

            downloadUrl = getDownloadUrl(config.getDlurls(), UpdateType.INSTALL, PackageType.FULL);
            needexit = true;
        } else {

            downloadUrl = getDownloadUrl(config.getDlurls(), config.getUpdateType(), config.getPackageType());
            needexit = config.isNeedExit();
        }
        
        if (downloadUrl == null) { // 配置中没有匹配的下载路径
            returnCode = -1;
            return false;
        }
        // E.g. ".../pkg/full.zip" gives "full.zip", the name later used for the .tmp, renamed and
        // .lock files.
        downloadFilename = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
        File downfile = new File(SysUpdConstants.DIR_LOCALVERSION + File.separator + downloadFilename);
        
        // Only a completed file counts here; a leftover ".tmp" from an interrupted transfer does
        // not.
        if (downfile.exists()) { // 本地存在新的更新安装包
            return false;
        }
        
        return true;
    }

    /**
     * 获取版本文件
     */
    public void downloadVersion() {
        fileType = "version";
        startDownloadThread();
    }

    /**
     * Each call builds a new thread, so a retry from downloadError reruns the whole download
     * sequence.
     */
    private void startDownloadThread() {
        DownloadThread thread = new DownloadThread();
        thread.setName("SysUpdDownloadThread");
        thread.start();
    }

    class DownloadThread extends Thread {

        @Override
        public void run() {
            download();
        }
    }

    /**
     * Runs on DownloadThread: checks the network and server info, then starts the panel's transfer
     * and opens the progress frame. Either check failing closes the waiting dialog and offers a
     * retry.
     */
    private void download() {
        showWaitingFrame();
        //检查网络
        if (!checker.checkInternet()) {
            closeWaitingFrame();
            downloadError(checker.getReturnMsg());
            return;
        }

        if (!checker.loadSysInfoFromServer()) {
            closeWaitingFrame();
            downloadError(checker.getReturnMsg());
            return;
        }
        // Set before the transfer starts so that closing the frame before any result event is
        // handled as a cancel.
        downloadStatus = "download_stop";
        String downloadDir = "";
        if (fileType.equals("version")) {
            downloadDir = SysUpdConstants.DIR_LOCALVERSION;
        } else {
            downloadDir = SysUpdConstants.DIR_LOCALPATCH;
        }
        String filename = downloadFilename.concat(".tmp");
        File tmpFile = new File(downloadDir + File.separator + filename);
        // A partial file from an earlier attempt is removed so the panel writes the .tmp file from
        // scratch.
        if (tmpFile.exists()) {
            tmpFile.delete();
        }

        waitPanel = new DownloadWaitPanel(downloadUrl, downloadDir, filename);
        // Registered before startLoad so that result events raised once loading begins reach
        // sysUpdChanged.
        waitPanel.getSupport().addSysUpdChangeListener(this);
        waitPanel.startLoad();

        frame = new DownloadWaitFrame();
        frame.getBtnYes().setText(adapter.getGlobalString("Global_Button_Cancel"));
        // The cancel button only closes the frame; stopping the transfer is done in doAfterClose.
        frame.getBtnYes().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                frame.close();
            }
        });
        frame.setWorkPane(waitPanel);

        //处理下载中断事件
        OBaseFrameExecuter executer = new OBaseFrameExecuter() {
            @Override
            public void doBeforeClose() {
            }

            @Override
            public void doAfterClose() {
                // sysUpdChanged changes the status before it closes the frame, so this branch runs
                // only when the frame is closed while the transfer is still pending.
                if (downloadStatus.equals("download_stop")) {
                    waitPanel.stopDownload();
                    downloadSupport.fireSysUpdChanged(new SysUpdChangeEvent(UpdDownload.this, "download_stop"));
                }
            }
        };
        frame.setFrameExecuter(executer);
        // The network-check dialog stays open until the progress frame is ready to replace it.
        closeWaitingFrame();
        this.openFrame(frame);
    }

    @Override
    public void sysUpdChanged(SysUpdChangeEvent e) {
        String changeType = e.getChangeType();
        if (changeType.equals("download_success")) {
            // Status is updated before frame.close() so that doAfterClose does not stop the
            // download and fire "download_stop".
            downloadStatus = changeType;
            frame.close();
            removeTmpAppend();
            // removeTmpAppend sets the status to "download_error" when the rename fails; then no
            // lock file is written and the error is fired instead of success.
            if (downloadStatus.equals("download_error")) {
                downloadSupport.fireSysUpdChanged(new SysUpdChangeEvent(UpdDownload.this, "download_error"));
                return;
            }
            this.createLockFile();
            downloadSupport.fireSysUpdChanged(new SysUpdChangeEvent(UpdDownload.this, "download_success"));
        } else if (changeType.equals("download_error")) {
            downloadStatus = changeType;
            frame.close();
            // Chooses the version or patch network-failure text for the retry dialog.
            if (fileType.equals("version")) {
                this.downloadError(adapter.getGlobalString("Launch_Load_Failed_Caused_By_Network"));
            } else {
                this.downloadError(adapter.getGlobalString("Launch_LoadPatch_Failed_Caused_By_Network"));
            }
        }
    }

    private void showWaitingFrame() {
        // Shown while the network is checked; it cannot be closed, iconified or maximized by the
        // user.
        waitframe = new ONormalFrame(adapter.getGlobalString("Global_Title_Alert"), "", false, null);
        waitframe.setSize(adapter.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"), adapter.getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));
        waitframe.setFrameIconShowed(false);
        waitframe.setIconifiable(false);
        waitframe.setMaximizable(false);
        waitframe.setClosable(false);
        OWaiting panel = new OWaiting(adapter.getGlobalString("Launch_SysUpd_Tip_CheckNetwork"));
        waitframe.setWorkPane(panel);
        this.openFrame(waitframe);
    }

    private void closeWaitingFrame() {
        if (waitframe != null) {
            waitframe.close();
        }
    }

    /**
     * Offers a retry. OK starts a new download thread, which repeats the network checks. Any other
     * close fires "download_error" to downloadSupport listeners.
     */
    private void downloadError(String msg) {
        OConfirmFrame confirm = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"), "", msg,
                OConfirmFrame.ConfirmType.INFORMATION, new boolean[]{true, true, false});
        OBaseFrameExecuter executer = new OBaseFrameExecuter() {
            @Override
            public void doBeforeClose() {
            }

            @Override
            public void doAfterClose() {
                OConfirmFrame frame = (OConfirmFrame) this.getFrame();
                if (frame.isOkClicked()) {
                    startDownloadThread();
                } else {
                    downloadSupport.fireSysUpdChanged(new SysUpdChangeEvent(UpdDownload.this, "download_error"));
                }

            }
        };
        confirm.setCloseEnabled(true);
        confirm.setFrameExecuter(executer);
        confirm.getBtnYes().setText(adapter.getGlobalString("Launch_Load_Again"));
        confirm.getBtnNo().setText(adapter.getGlobalString("Launch_Another_Time"));
        this.openFrame(confirm);
    }

    /**
     * Returns the URL of the first entry whose package type and update type both match, or null
     * when none does.
     */
    private String getDownloadUrl(List<Dlurl> dlurls, UpdateType updateType, PackageType packType) {
        for (int i = 0; i < dlurls.size(); i++) {
            if (dlurls.get(i).getPackageType().equals(packType) && dlurls.get(i).getUpdateType().equals(updateType)) {
                return dlurls.get(i).getUrl();
            }
        }
        return null;
    }

    /**
     * 创建文件夹
     * @param dir:目录路径
     */
    private void mkDirs(String dir) {
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
    }

    /**
     * 去掉下载完成文件的.tmp后缀
     */
    private void removeTmpAppend() {
        String dir = "";
        if (fileType.equals("version")) {
            dir = SysUpdConstants.DIR_LOCALVERSION;
        } else {
            dir = SysUpdConstants.DIR_LOCALPATCH;
        }
        // The final name is downloadFilename in the same directory as the ".tmp" file.
        String wholename = dir + File.separator + this.downloadFilename;
        String tempFilename = downloadFilename + ".tmp";
        File file = new File(dir + File.separator + tempFilename);
        // Nothing happens when the .tmp file is missing, so the status stays "download_success".
        if (file.exists()) {
            if (!file.renameTo(new File(wholename))) {
                logger.error("rename failed: " + file.getPath());
                downloadStatus = "download_error";
            }
        }
    }

    /**
     * 生成下载成功或者安装成功的锁文件
     */
    public void createLockFile() {
        String dir = "";
        if (fileType.equals("version")) {
            dir = SysUpdConstants.DIR_LOCALVERSION;
        } else {
            dir = SysUpdConstants.DIR_LOCALPATCH;
        }
        // The lock name is the download name without its extension plus ".lock", in the same
        // directory as the package.
        String filename = dir + File.separator + SysUpdUtils.getFileNameWithoutExt(downloadFilename) + ".lock";
        File lockfile = new File(filename);
        try {
            // createNewFile leaves an existing lock file unchanged and returns false instead of
            // throwing.
            lockfile.createNewFile();
        } catch (IOException ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Opens the dialog, first taking the parent's class and icon and locking the parent when one
     * is set; a null frame is ignored.
     */
    private void openFrame(OBaseFrame frame) {
        if (frame == null) {
            return;
        }

        if (parentFrame != null) {
            frame.setFrameClass(parentFrame.getFrameClass());
            frame.setFrameIcon(parentFrame.getFrameIcon());
            frame.setFrameIconShowed(false);
            frame.lockFrame(parentFrame);
        }

        frame.open();
    }

    public ConfigData getConfig() {
        return config;
    }

    public String getDownloadFilename() {
        return downloadFilename;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean isNeedexit() {
        return needexit;
    }

    public SysUpdChangeSupport getDownloadSupport() {
        return downloadSupport;
    }

    public String getFileType() {
        return fileType;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public OBaseFrame getParentFrame() {
        return parentFrame;
    }

    public void setParentFrame(OBaseFrame parentFrame) {
        this.parentFrame = parentFrame;
    }
}
