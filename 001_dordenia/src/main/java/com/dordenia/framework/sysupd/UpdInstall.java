/*
 * Installs a downloaded version or patch package: after deleting the paths listed in the
 * download's config, it takes the first zip in the package directory, extracts it beside itself,
 * copies the extracted tree over the working directory and moves the zip and XML into a past
 * folder. The work runs on its own thread while an InstallWaitFrame shows progress, updated
 * through SwingUtilities.invokeLater, and the result is reported as "install_success" or
 * "install_error" through its change support. It reads the need-exit flag, file name and config
 * from the UpdDownload passed in, so a need-download check must have filled those first. When
 * need-exit is set, the system exits with code 2206 instead of installing.
 */
package com.dordenia.framework.sysupd;

import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.sysupd.event.SysUpdChangeEvent;
import com.dordenia.framework.sysupd.event.SysUpdChangeSupport;
import com.dordenia.framework.sysupd.install.InstallWaitFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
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
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * 安装包类
 */
public class UpdInstall {

	private static Logger logger = OriLog.getLogger(UpdInstall.class); // 日志记录器
	private UserLogger userLogger = OriLog.getUserLogger("System"); // 用户日志记录器
	private UpdDownload download; // 下载类
	private InstallWaitFrame frame; // 安装等待框体
	private int copyFileCount = 0; // 复制文件的数量
	private int subFileCount = 0; // 需要复制文件的总个数
	private String unzipText; // 解压过程中的显示信息
	private String installText; // 复制过程中的显示信息
	private SysUpdChangeSupport support; // 监听
	private UIAdapterUtil adapter; // 界面转换类
	private String filetype; // 文件类型，版本配置文件还是支持包配置文件

	/**
	 * The status texts are read once here and reused for every progress update.
	 */
	public UpdInstall(UpdDownload download) {
		this.download = download;
		this.support = new SysUpdChangeSupport();
		this.adapter = UIAdapterUtil.getInstance();
		// 初始化显示语言
		unzipText = adapter.getGlobalString("Launch_SysUpd_Unzip");
		installText = adapter.getGlobalString("Launch_SysUpd_Install");
	}

	/**
	 * 安装版本包
	 */
	public void installVersion() {
		logger.info("start install Version");
		// 用户日志记录
		userLogger.record(UserLogger.UserAction.updateDordenia, "install new version : "
				+ this.download.getDownloadFilename());
		// A need-exit package is not installed here; the process exits with code 2206 and nothing
		// below runs.
		if (this.download.isNeedexit()) { // 安装后需要强制退出
			DordeniaSystem.getInstance().exit(2206);
		} else {
			// filetype is set before doInstall because the worker thread reads it to choose the
			// past folder.
			this.filetype = "version";
			doInstall("install\\system\\version");
		}
	}

	/**
	 * 安装支持包
	 */
	public void installPatch() {
		logger.info("start install Patch");
		if (this.download.isNeedexit()) { // 安装后需要强制退出
			DordeniaSystem.getInstance().exit(2206);
		} else {
			this.filetype = "patch";
			doInstall("install\\system\\patch");
		}
	}

	/**
	 * 做安装过程
	 */
	private void doInstall(String path) {
		logger.info("start install " + path);
		// 寻找指定类型文件夹下的zip文件
		File fileDir = new File(path);
		// A missing directory means nothing happens: no deletion, no frame and no event.
		if (fileDir.exists()) {
			// 首先执行删除操作
			List<String> delList = this.download.getConfig().getDelpaths();
			// Configured delete paths are removed before the zip is located, so they go even when
			// no zip is found.
			for (int i = 0; i < delList.size(); i++) {
				File delFile = new File(delList.get(i));
				if (delFile.exists()) {
					if (delFile.isDirectory()) { // 如果是目录则全部删除
						OFileTool.deleteDirectory(delList.get(i));
					} else { // 如果是文件则删除文件
						OFileTool.deleteFile(delList.get(i));
					}
				}
			}
			// 获得zip文件
			File[] subFiles = SysUpdUtils.getSubFiles(fileDir, "zip");
			// With no zip the method returns without opening a frame or firing any event.
			if (subFiles == null || subFiles.length <= 0) { // 如果无文件
				return;
			} else {
				// 存在多个待安装的文件时，仅取第一个文件安装
				final File installFile = subFiles[0];
				// 判断文件是否为zip格式
				String filename = installFile.getName().toLowerCase();
				// The check is a substring test on the lower-cased name, so any name containing
				// ".zip" passes.
				if (filename.contains(".zip")) {
					// 打开一个进度条正在安装
					this.frame = new InstallWaitFrame();
					// The frame is opened on the calling thread before the worker starts, so
					// changeProcess has a frame to update.
					this.frame.open();
					// 开启线程进行安装移动操作
					Runnable run = new Runnable() {
						public void run() {
							try {
								// 解压并且进行操作
								unZipAndInstall(filetype, installFile);
								// 关闭框体
								frame.close();
								support.fireSysUpdChanged(new SysUpdChangeEvent(UpdInstall.this,
										"install_success"));
							} catch (IOException ex) {
								// Only an IOException becomes "install_error"; the frame is closed
								// in both paths before the event fires.
								logger.error(OriLog.logStack(ex));
								// 关闭框体
								frame.close();
								support.fireSysUpdChanged(new SysUpdChangeEvent(UpdInstall.this,
										"install_error"));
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
	 * 解压并安装
	 */
	@SuppressWarnings("rawtypes")
	private void unZipAndInstall(String type, File zipFile) throws IOException {
		logger.info("start unZipAndInstall " + type + " " + zipFile);
		// 读取文件条目数
		int zipCount = SysUpdUtils.getZipEntryCount(zipFile);
		// 获得解压目录
		String unzipDir = zipFile.getParent() + File.separator + SysUpdUtils.getFileNameWithoutExt(zipFile);
		this.unZipFiles(zipFile, unzipDir, zipCount);
		// 执行复制动作
		String srcDir = unzipDir;
		String destDir = System.getProperty("user.dir");
		// 修改显示进度
		this.changeProcess(0, "");
		// 获得需要复制文件的个数
		this.copyFileCount = 0;
		// The copy total is counted once before copying, and copyFileCount is reset so a repeated
		// install starts its percentage from zero.
		this.subFileCount = SysUpdUtils.calSubFileCount(new File(srcDir));
		// 开始复制
		this.copyDirectory(srcDir, destDir);
		// 最后删除lock文件，并将下载的zip文件及配置文件移入past文件夹
		File fileDir = new File(zipFile.getParent());
		File[] subFiles = SysUpdUtils.getSubFiles(fileDir, "");
		// Files are matched by suffix: names ending in "lock" are deleted and ones ending in "zip"
		// or "xml" move to the past folder; the extracted folder is removed afterwards.
		for (int i = 0; i < subFiles.length; i++) {
			if (subFiles[i].getName().endsWith("lock")) {
				subFiles[i].delete();
			} else if (subFiles[i].getName().endsWith("zip") || subFiles[i].getName().endsWith("xml")) {
				// 将下载的压缩包以及配置文件转入到past文件夹中
				String pastPath = "";
				if(type.equals("version")) {
					pastPath = "install\\system\\version\\past";
				} else {
					pastPath = "install\\system\\patch\\past";
				}
				SysUpdUtils.moveFileToDirectory(subFiles[i], new File(pastPath));
			}
		}
		// 删除解压生产的文件
		OFileTool.deleteDirectory(srcDir);
	}

	/**
	 * Writes each entry under descDir, reporting progress as entries read over zipCount, e.g.
	 * entry 3 of 12 gives (int)(0.25 * 100) = 25.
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
		ZipFile zip = new ZipFile(zipFile, "GBK");// 防止中文目录，乱码
		try {
			int count = 0;
			for (@SuppressWarnings("unchecked")
			Enumeration<ZipEntry> entries = zip.getEntries(); entries.hasMoreElements();) {
				count++;
				float rate = (float) count / (float) zipCount;
				this.changeProcess((int) (rate * 100), unzipText);
				ZipEntry entry = (ZipEntry) entries.nextElement();
				String zipEntryName = entry.getName();
				InputStream in = zip.getInputStream(entry);
				try {
					// Backslashes in the joined path become slashes so the lastIndexOf("/") below
					// finds the parent folder.
					String outPath = (descDir + zipEntryName).replaceAll("\\\\", "/");
					// 跳过路径超出解压目录的条目
					if (!new File(outPath).getCanonicalPath().startsWith(new File(descDir).getCanonicalPath() + File.separator)) {
						continue;
					}
					// 判断路径是否存在，不存在则创建文件路径
					File file = new File(outPath.substring(0, outPath.lastIndexOf("/")));
					if (!file.exists()) {
						file.mkdirs();
					}
					// 判断文件全路径是否为文件夹，如果是则上面已经创建，不需要解压
					if (new File(outPath).isDirectory()) {
						continue;
					}
					OutputStream out = new FileOutputStream(outPath);
					BufferedOutputStream bufferedOut = new BufferedOutputStream(out);
					try {
						// Copies in 5120-byte chunks until read returns no more data.
						byte[] buf1 = new byte[5120];
						int len;
						while ((len = in.read(buf1)) > 0) {
							bufferedOut.write(buf1, 0, len);
						}
						bufferedOut.flush();
					} finally {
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
	 * 复制目录内容
	 */
	private void copyDirectory(String srcDir, String destDir) throws IOException {
		// Recursively copies srcDir into destDir, creating missing subfolders; each copied file
		// raises the shared count, e.g. 30 of 120 files gives 25 percent.
		logger.info("start copyDirectory " + srcDir + " " + destDir);
		File srcDirFile = new File(srcDir);
		File file[] = srcDirFile.listFiles();
		for (int i = 0; i < file.length; i++) {
			if (file[i].isFile()) { // 一级文件
				// 文件拷贝
				File sourceFile = file[i];
				// 复制后的文件
				File destDirFile = new File(destDir);
				File destFile = new File(destDirFile.getAbsolutePath() + File.separator + file[i].getName());
				OFileTool.copyFile(sourceFile, destFile);
				// 修改百分比
				this.copyFileCount++;
				float rate = (float) this.copyFileCount / (float) subFileCount;
				this.changeProcess((int) (rate * 100), installText);
			} else if (file[i].isDirectory()) { // 文件夹
				// 处理子目录
				String dir1 = srcDir + File.separator + file[i].getName();
				String dir2 = destDir + File.separator + file[i].getName();
				File dir2File = new File(dir2);
				if (!dir2File.exists()) { // 判断是否存在，不存在则创建
					// mkdir is enough because the parent destDir already exists at each level of
					// the recursion.
					dir2File.mkdir();
				}
				copyDirectory(dir1, dir2);
			}
		}
	}

	/**
	 * 改变百分比以及文字
	 */
	private void changeProcess(final int value, final String text) {
		// Progress updates are queued to the Swing event thread because callers run on the install
		// thread.
		SwingUtilities.invokeLater(new Runnable() {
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
