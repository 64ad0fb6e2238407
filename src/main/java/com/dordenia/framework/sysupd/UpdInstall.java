/*
 * Installs a package downloaded by UpdDownload from the local version or patch directory.
 * installVersion and installPatch either exit the application with the install-update status when
 * the download set needexit, or call doInstall. doInstall deletes the paths listed in the download
 * config. A background thread then unzips the first zip found, copies its contents over the
 * working directory and clears the lock, zip and xml files, firing "install_success" or
 * "install_error" through support. Progress from that thread reaches InstallWaitFrame through
 * SwingUtilities.invokeLater. The download's config must be non-null, so needDownloadVersion must
 * have succeeded first.
 */
package com.dordenia.framework.sysupd;

import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.sysupd.event.SysUpdChangeEvent;
import com.dordenia.framework.sysupd.event.SysUpdChangeSupport;
import com.dordenia.framework.sysupd.install.InstallWaitFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.utils.constants.DordeniaConstants;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.UserLogger;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.tools.zip.ZipFile;

/**
 * 自动更新部分的更新安装部分
 *
 */
public class UpdInstall {
    private static Logger logger = OriLog.getLogger(UpdInstall.class);
    private UserLogger userLogger = OriLog.getUserLogger("System");
    private UpdDownload download;
    private InstallWaitFrame frame;
    /**
     * Progress counters for the copy step, reset in unZipAndInstall; subFileCount is the total and
     * copyFileCount the files copied so far.
     */
    private int copyFileCount = 0;
    private int subFileCount = 0;
    private String unzipText;
    private String installText;
    private SysUpdChangeSupport support;
    private UIAdapterUtil adapter;
    /**
     * Set just before doInstall and passed to unZipAndInstall, where it is only logged.
     */
    private String filetype;

    /**
     * 创建更新安装部分
     *
     * @param download:更新下载部分
     */
    public UpdInstall(UpdDownload download) {
        this.download = download;
        support = new SysUpdChangeSupport();
        adapter = UIAdapterUtil.getInstance();
        unzipText = adapter.getGlobalString("Launch_SysUpd_Unzip");
        installText = adapter.getGlobalString("Launch_SysUpd_Install");
    }

    /**
     * 开始安装版本文件
     */
    public void installVersion() {
        logger.info("start install Version");
        userLogger.record(UserLogger.UserAction.updateDordenia, "install new version : " + this.download.getDownloadFilename());
        // With needexit set, the application exits here and nothing from the package is unpacked
        // or copied.
        if (download.isNeedexit()) { // 强制需要退出
            DordeniaSystem.getInstance().exit(DordeniaConstants.EXIT_STATUS_INSTALLUPDATE);
            return;
        }
        filetype = "version";
        doInstall(SysUpdConstants.DIR_LOCALVERSION);
    }

    /**
     * 开始安装修订文件
     */
    public void installPatch() {
        logger.info("start install Patch");
        if (download.isNeedexit()) { // 强制需要退出
            DordeniaSystem.getInstance().exit(DordeniaConstants.EXIT_STATUS_INSTALLUPDATE);
            return;
        }
        filetype = "patch";
        doInstall(SysUpdConstants.DIR_LOCALPATCH);
    }

    /**
     * 开始安装
     *
     * @param path :修订文件所在路径
     */
    private void doInstall(String path) {
        logger.info("start install " + path);
        File fileDir = new File(path);
        if (fileDir.exists()) { // 存在安装文件
            // 先删除需要删除的文件/文件夹
            List<String> delList = download.getConfig().getDelpaths();
            File delFile;
            for (int i = 0; i < delList.size(); i++) {
                delFile = new File(delList.get(i));
                if (!delFile.exists()) {
                    continue;
                }
                if (delFile.isDirectory()) { // 是文件夹
                    OFileTool.deleteDirectory(delList.get(i));
                } else {
                    OFileTool.deleteFile(delList.get(i)); // 删除文件
                }
            }

            File[] subFiles = SysUpdUtils.getSubFiles(fileDir, "zip");
            if (subFiles != null && subFiles.length > 0) { // 查找安装文件
                // Only the first zip returned by getSubFiles is installed; any others stay where
                // they are.
                final File installFile = subFiles[0];
                if (installFile.getName().toLowerCase().contains(".zip")) {
                    // The frame is created and opened before the worker starts, because
                    // changeProcess dereferences it from the worker's updates.
                    frame = new InstallWaitFrame();
                    frame.open();
                    Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                unZipAndInstall(filetype, installFile);
                                frame.close();
                                support.fireSysUpdChanged(new SysUpdChangeEvent(UpdInstall.this, "install_success"));
                            } catch (IOException ex) {
                                logger.error(OriLog.logStack(ex));
                                frame.close();
                                support.fireSysUpdChanged(new SysUpdChangeEvent(UpdInstall.this, "install_error"));
                            }
                        }
                    };
                    Thread unzipThread = new Thread(run);
                    unzipThread.setName("UnZipAndInstallThread");
                    unzipThread.start();
                }
            }
        }
    }

    /**
     * 解压更新文件,并且拷贝文件
     *
     * @param type:安装文件的类型，版本和修订
     * @param zipFile:修订文件
     * @throws IOException
     */
    private void unZipAndInstall(String type, File zipFile) throws IOException {
        logger.info("start unZipAndInstall " + type + " " + zipFile);
        // 获取安装包内的条目个数
        int zipCount = SysUpdUtils.getZipEntryCount(zipFile);
        // The extraction folder sits next to the zip and uses its base name, e.g.
        // ".../localversion/full.zip" unpacks into ".../localversion/full".
        String unzipDir = zipFile.getParent() + File.separator + SysUpdUtils.getFileNameWithoutExt(zipFile);
        // 解压
        unZipFiles(zipFile, unzipDir, zipCount);

        // 拷贝主程序文件
        String srcDir = unzipDir;
        // Files are copied into the process working directory, replacing same-named files there.
        String destDir = System.getProperty("user.dir");
        this.changeProcess(0, "");
        copyFileCount = 0;
        subFileCount = SysUpdUtils.calSubFileCount(new File(srcDir));

        copyDirectory(srcDir, destDir);

        // 删除lock文件，将zip和xml文件移入已安装目录
        File fileDir = new File(zipFile.getParent());
        // After copying, lock files are deleted and zip and xml files are moved into the installed
        // directory; other files stay.
        File[] subFiles = SysUpdUtils.getSubFiles(fileDir, "");
        for (int i = 0; i < subFiles.length; i++) {
            if (subFiles[i].getName().endsWith("lock")) {
                subFiles[i].delete();
            } else if (subFiles[i].getName().endsWith("zip") || subFiles[i].getName().endsWith("xml")) {
                String pastPath = SysUpdConstants.DIR_LOCALINSTALLED;
                SysUpdUtils.moveFileToDirectory(subFiles[i], new File(pastPath));
            }
        }
        // 删除解压文件夹
        OFileTool.deleteDirectory(srcDir);
    }

    /**
     * 解压更新文件
     *
     * @param zipFile:安装文件
     * @param descDir:解压后存放的路径
     * @throws IOException
     */
    private void unZipFiles(File zipFile, String descDir, int zipCount) throws IOException {
        logger.info("start unZipFiles " + zipFile.getAbsolutePath() + " " + descDir);
        File pathFile = new File(descDir);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        if (!descDir.endsWith(File.separator)) {
            descDir = descDir + File.separator;
        }
        // 建立压缩文件输入流
        ZipFile zip = new ZipFile(zipFile, "GBK");
        // The trailing separator keeps the prefix check from accepting a sibling folder whose name
        // starts the same, e.g. "full2" next to "full".
        String destRoot = new File(descDir).getCanonicalPath() + File.separator;
        int count = 0;
        float rate;
        org.apache.tools.zip.ZipEntry entry;
        InputStream in;
        OutputStream out;
        BufferedOutputStream bufferedOut;
        int len;
        byte buf1[] = new byte[1024 * 5];
        try {
            for (Enumeration entries = zip.getEntries(); entries.hasMoreElements();) {
                count++;
                // Unzip progress is entries read over the total, e.g. 3 of 12 entries gives 25.
                rate = (float) count / zipCount;
                this.changeProcess((int) (rate * 100), unzipText);

                entry = (org.apache.tools.zip.ZipEntry) entries.nextElement();
                String zipEntryName = entry.getName();

                in = zip.getInputStream(entry);
                try {
                    // 建立一个解压文件输出流
                    String outPath = (descDir + zipEntryName).replaceAll("\\\\", "/");

                    // 跳过指向解压目录之外的条目
                    if (!new File(outPath).getCanonicalPath().startsWith(destRoot)) {
                        continue;
                    }

                    // Parent folders are created first; for a directory entry ending in "/" this
                    // creates the folder itself, which the isDirectory check then skips.
                    File file = new File(outPath.substring(0, outPath.lastIndexOf("/")));
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    //判断文件全路径是否为文件夹,如果是上面已经创建,不需要解压
                    if (new File(outPath).isDirectory()) {
                        continue;
                    }

                    out = new FileOutputStream(outPath);
                    bufferedOut = new BufferedOutputStream(out);
                    try {
                        // Copies in 5 KB chunks until read returns no more bytes.
                        while ((len = in.read(buf1)) > 0) {
                            bufferedOut.write(buf1, 0, len);
                        }
                        bufferedOut.flush();
                    } finally {
                        // 关闭文件输入输出流
                        bufferedOut.close();
                        out.close();
                    }
                } finally {
                    in.close();
                }
            }
        } finally {
            zip.close();
        }
    }

    /**
     * 拷贝文件
     *
     * @param srcDir:源文件夹
     * @param destDir:目标文件夹
     * @throws IOException
     */
    private void copyDirectory(String srcDir, String destDir)
            throws IOException {
        logger.info("start copyDirectory " + srcDir + " " + destDir);
        float rate = 0F;
        // 递归获取源文件目录
        File srcDirFile = new File(srcDir);
        // Walks the extracted tree depth-first, copying files into the same relative location
        // under destDir.
        File[] file = srcDirFile.listFiles();
        for (int i = 0; i < file.length; i++) {
            // 当为文件时
            if (file[i].isFile()) {
                //拷贝文件
                File sourceFile = file[i];
                // 生成目的路径的文件对象
                File destDirFile = new File(destDir);
                File destFile = new File(destDirFile.getAbsolutePath() + File.separator + file[i].getName());

                OFileTool.copyFile(sourceFile, destFile);
                //调节进度条
                copyFileCount++;
                // Copy progress is files copied over all files counted, e.g. 30 of 120 gives 25.
                rate = (float) copyFileCount / subFileCount;
                this.changeProcess((int) (rate * 100), installText);
            } else if (file[i].isDirectory()) {
                //当为目录时,递归拷贝目录
                String dir1 = srcDir + File.separator + file[i].getName();
                String dir2 = destDir + File.separator + file[i].getName();
                File dir2File = new File(dir2);
                if (!dir2File.exists()) {
                    // mkdir creates one level, which is enough since the recursion has already
                    // created the parent.
                    dir2File.mkdir();
                }
                copyDirectory(dir1, dir2);
            }
        }
    }

    /**
     * 更改进度条的值
     *
     * @param value
     */
    private void changeProcess(final int value, final String text) {
        // The progress frame is updated on the Swing event thread, because the caller runs on the
        // unzip thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                frame.setProcessValue(value, text);
            }
        });

    }

    public SysUpdChangeSupport getSupport() {
        return support;
    }

    public String getFiletype() {
        return filetype;
    }
}
