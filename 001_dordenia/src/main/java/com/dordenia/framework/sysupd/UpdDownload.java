/*
 * Decides whether a version or patch package must be fetched, then downloads it on a background
 * thread behind internal frames and reports the outcome through its own change support.
 * needDownloadVersion or needDownloadPatch must run first: they fetch the remote XML config, save
 * it under install\system\version or install\system\patch, pick the matching download URL and file
 * name, and set needexit and returnCode. downloadVersion or downloadPatch then sets fileType and
 * starts a thread that checks connectivity, opens a progress frame and listens to the wait panel's
 * events. On success the .tmp file is renamed and a .lock marker written before "download_success"
 * is fired; on error or cancel a retry dialog or a "download_stop"/"download_error" event follows.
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
 * 下载类
 */
public class UpdDownload implements SysUpdChangeListener {

	private static Logger logger = OriLog.getLogger(UpdDownload.class); // 日志记录器
	private UpdCheck checker; // 检查类
	private ConfigData config; // 配置数据
	private String downloadUrl; // 下载路径
	private String downloadFilename; // 下载文件名
	private boolean needexit; // 下载后是否需要退出
	private String fileType; // 下载文件类型
	private OBaseFrame parentFrame;	// 父框体
	private DownloadWaitFrame frame; // 下载框体
	private DownloadWaitPanel waitPanel; // 等待下载界面
	private SysUpdChangeSupport downloadSupport; // 下载处理器
	/**
	 * Holds "download_stop" while a transfer runs and is replaced by "download_success" or
	 * "download_error" in sysUpdChanged; the progress frame's close handler reads it to tell a
	 * user cancel from a finished transfer.
	 */
	private String downloadStatus; // 下载状态
	private UIAdapterUtil adapter; // 界面转换类
	/**
	 * Set to -1 when a need-download check fails for a missing config, body or URL, and to 1 once
	 * a config body was fetched; a false result with code 1 means the package file is already
	 * present.
	 */
	private int returnCode; // 返回代码
	private String returnMsg; // 返回消息
	/**
	 * Non-closable "checking network" frame shown at the start of each download attempt and closed
	 * before the progress frame or the error dialog opens.
	 */
	private ONormalFrame waitframe;

	/**
	 * Both package directories are created up front, relative to the working directory, so the
	 * config files and downloads written later have a folder to land in.
	 */
	public UpdDownload(UpdCheck checker) {
		this.checker = checker;
		this.downloadSupport = new SysUpdChangeSupport();
		// 创建目录
		this.mkDirs("install\\system\\version");
		this.mkDirs("install\\system\\patch");
		this.adapter = UIAdapterUtil.getInstance();
	}

	/**
	 * Returns true only when a matching package URL is found and its file is not yet in
	 * install\system\version.
	 */
	public boolean needDownloadVersion() {

		String latestVersionConfig = checker.getLatestVersionConfig();
		if(latestVersionConfig == null || latestVersionConfig.isEmpty()) { // 版本配置文件接口为空
			this.returnCode = -1;
			return false;
		} else {
			// The config interface string is handed to executeInterface; the body it returns is
			// the XML text saved to disk below.
			String configStr = SysUpdUtils.executeInterface(latestVersionConfig);
			if(configStr == null || configStr.isEmpty()) { // 版本配置文件接口返回空
				this.returnCode = -1;
				return false;
			} else {
				this.returnCode = 1;
				// 得到配置文件之后，开始读取
				try {
					
					// The file name is the part after the last slash, e.g. ".../cfg/v3.xml" gives
					// "v3.xml"; with no slash lastIndexOf returns -1 and the whole string is kept.
					String filename = latestVersionConfig.substring(latestVersionConfig.lastIndexOf("/") + 1,latestVersionConfig.length());
					// The body is saved as UTF-8 and then read back from disk, so the saved XML is
					// the one UpdInstall later moves into the past folder.
					OFileTool.createFile(configStr.getBytes("UTF-8"), "install\\system\\version", filename);
					this.config = SysUpdUtils.readConfigXml("install\\system\\version" + File.separator + filename);
					
				} catch (UnsupportedEncodingException ex) {
					logger.error(OriLog.logStack(ex));
				}
				if(this.config == null) { // 配置文件读取失败
					this.returnCode = -1;
					return false;
				}
			}

		}
		
		// 判断版本差距，如果超过1个大版本，则下载全覆盖包
		if(SysUpdUtils.getVersionInteger(checker.getLatestVersion()) - SysUpdUtils.getVersionInteger(checker.getLocalVersion()) > 1 ) {
			// The gap is taken on getVersionInteger values: e.g. local 2 and latest 4 differ by 2,
			// so the config's own update and package types are ignored, the full install package
			// is chosen and needexit is forced on.
			this.downloadUrl = this.getDownloadUrl(this.config.getDlurls(), UpdateType.INSTALL, PackageType.FULL);
			this.needexit = true;
		} else {
			// 其他情况使用配置中的信息即可
			this.downloadUrl = this.getDownloadUrl(this.config.getDlurls(), this.config.getUpdateType(), this.config.getPackageType());
			this.needexit = this.config.isNeedExit();
		}
		
		if(this.downloadUrl == null) { // 配置中没有匹配的下载路径
			this.returnCode = -1;
			return false;
		}
		// Same last-slash rule as for the config name; this name plus ".tmp" is what the download
		// thread writes.
		this.downloadFilename = this.downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
		File downfile = new File("install\\system\\version" + File.separator + this.downloadFilename);
		// Only the final name is checked, so a leftover .tmp file does not count and an
		// interrupted download is fetched again.
		if(downfile.exists()) { // 如果包已经下载过，不需要重复下载
			return false;
		}
		return true;
	}

	/**
	 * Same flow as needDownloadVersion but against the patch config and directory, with no
	 * version-gap override: the config's update type, package type and need-exit flag always
	 * apply.
	 */
	public boolean needDownloadPatch() {
		String latestPatchConfig = checker.getLatestPatchConfig();
		if(latestPatchConfig == null || latestPatchConfig.isEmpty()) { // 支持包配置文件接口为空
			this.returnCode = -1;
			return false;
		} else {
			String configStr = SysUpdUtils.executeInterface(latestPatchConfig);
			if(configStr == null || configStr.isEmpty()) { // 支持包配置文件接口返回空
				this.returnCode = -1;
				return false;
			} else {
				this.returnCode = 1;
				// 得到配置文件之后，开始读取
				try {
					
					String filename = latestPatchConfig.substring(latestPatchConfig.lastIndexOf("/") + 1,latestPatchConfig.length());
					OFileTool.createFile(configStr.getBytes("UTF-8"), "install\\system\\patch", filename);
					this.config = SysUpdUtils.readConfigXml("install\\system\\patch" + File.separator + filename);
					
				} catch (UnsupportedEncodingException ex) {
					logger.error(OriLog.logStack(ex));
				}
				if(this.config == null) { // 配置文件读取失败
					this.returnCode = -1;
					return false;
				}
				
			}
		}
		
		this.downloadUrl = this.getDownloadUrl(this.config.getDlurls(), this.config.getUpdateType(), this.config.getPackageType());
		this.needexit = this.config.isNeedExit();
		if(this.downloadUrl == null) { // 配置中没有匹配的下载路径
			this.returnCode = -1;
			return false;
		}
		this.downloadFilename = this.downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
		
		File downfile = new File("install\\system\\patch" + File.separator + this.downloadFilename);
		if(downfile.exists()) { // 如果包已经下载过，不需要重复下载
			return false;
		}
		return true;
	}

	/**
	 * A successful needDownloadVersion must come first, since the download thread reads the
	 * downloadUrl and downloadFilename it set.
	 */
	public void downloadVersion() {
		this.fileType = "version";
		this.startDownloadThread();
	}

	/**
	 * fileType chooses the directory used by download, removeTmpAppend and createLockFile, and the
	 * error text in sysUpdChanged.
	 */
	public void downloadPatch() {
		this.fileType = "patch";
		this.startDownloadThread();
	}

	private void startDownloadThread() {
		// Each call, including each retry from the error dialog, starts a new thread so download
		// runs off the caller's thread.
		DownloadThread thread = new DownloadThread();
		thread.setName("SysUpdDownloadThread");
		thread.start();
	}

	class DownloadThread extends Thread {
		public void run() {
			download();
		}
	}

	/**
	 * Runs on the download thread: checks connectivity, clears a stale .tmp, starts the transfer
	 * in the wait panel, then opens the progress frame whose close handler stops a transfer still
	 * in progress.
	 */
	private void download() {

		// 显示等待框体
		this.showWaitingFrame();
		
		// 检查是否可以连通外网
		if(!checker.checkInternet()) {// 如果不能连通外网
			// Each failed check closes the waiting frame first and opens the retry dialog with the
			// checker's message; nothing is downloaded.
			this.closeWaitingFrame(); // 关闭等待框体
			this.downloadError(checker.getReturnMsg()); // 显示错误信息
			return;
		}

		// 检查是否可以连通服务器
		if(!checker.checkServer()) {// 如果不能连通服务器
			this.closeWaitingFrame(); // 关闭等待框体
			this.downloadError(checker.getReturnMsg()); // 显示错误信息
			return;
		}

		// 能够连通网络可以下载
		
		// 将下载状态设置为"停止"
		this.downloadStatus = "download_stop";

		// 设置下载保存目录
		String downloadDir = "";
		// Any fileType other than "version" is treated as a patch.
		if(this.fileType.equals("version")) {
			downloadDir = "install\\system\\version";
		} else {
			downloadDir = "install\\system\\patch";
		}
		
		// 下载的时候，下载为.tmp文件，下载完毕之后才去掉.tmp后缀
		// 这样的好处是，如果下载过了，并且.tmp文件不存在，说明文件下载完毕了
		// 如果.tmp文件存在，说明文件可能未下载完毕，需要重新下载
		String filename = this.downloadFilename.concat(".tmp");
		File tmpFile = new File(downloadDir + File.separator + filename);
		// A .tmp left from an earlier interrupted run is deleted so the new transfer starts from
		// an empty file.
		if(tmpFile.exists()) {
			tmpFile.delete();
		}
		
		this.waitPanel = new DownloadWaitPanel(this.downloadUrl, downloadDir, filename);
		// This object listens to the panel's support, so completion arrives in sysUpdChanged; the
		// listener is added before startLoad is called.
		this.waitPanel.getSupport().addSysUpdChangeListener(this);
		this.waitPanel.startLoad();
		
		// 创建下载提示框体
		this.frame = new DownloadWaitFrame();
		// The only button is relabelled as Cancel; clicking it just closes the frame, and
		// doAfterClose decides whether that stopped a live download.
		frame.getBtnYes().setText(adapter.getGlobalString("Global_Button_Cancel"));
		frame.getBtnYes().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				frame.close(); // 关闭框体
			}
		});
		frame.setWorkPane(this.waitPanel); // 设置工作面板
		
		OBaseFrameExecuter executer = new OBaseFrameExecuter() {
			public void doBeforeClose() {
				
			}
			public void doAfterClose() {
				// A close after sysUpdChanged has set success or error does nothing here; only a
				// close during the transfer stops it and fires "download_stop" to outside
				// listeners.
				if(downloadStatus.equals("download_stop")) { // 如果下载尚未成功或失败
					waitPanel.stopDownload(); // 停止下载
					downloadSupport.fireSysUpdChanged(new SysUpdChangeEvent(UpdDownload.this,"download_stop"));
				}
			}
		};
		this.frame.setFrameExecuter(executer); // 添加执行器
		
		// 关闭等待框
		this.closeWaitingFrame();
		// 打开下载框体
		this.openFrame(this.frame);
		
	}

	/**
	 * Handles the wait panel's events; other change types are ignored. The status is set before
	 * frame.close so the close handler does not treat the close as a cancel, and the rename and
	 * lock file come before the outward success event.
	 */
	@Override
	public void sysUpdChanged(SysUpdChangeEvent e) {
		String changeType = e.getChangeType();
		if(changeType.equals("download_success")) { // 如果下载成功
			this.downloadStatus = changeType;
			this.frame.close();
			this.removeTmpAppend(); // 去除tmp后缀
			this.createLockFile(); // 创建下载完毕标志
			this.downloadSupport.fireSysUpdChanged(new SysUpdChangeEvent(this, "download_success"));
		} else if(changeType.equals("download_error")) { // 如果下载失败
			this.downloadStatus = changeType;
			this.frame.close();
			// 弹出提示框提示重新连接
			if(this.fileType.equals("version")) {
				// The retry dialog text depends on fileType; the dialog itself may restart the
				// whole download.
				this.downloadError(adapter.getGlobalString("Launch_Load_Failed_Caused_By_Network"));
			} else {
				this.downloadError(adapter.getGlobalString("Launch_LoadPatch_Failed_Caused_By_Network"));
			}
		}
	}

	/**
	 * 显示等待框
	 */
	private void showWaitingFrame() {
		this.waitframe = new ONormalFrame(adapter.getGlobalString("Global_Title_Alert"), "", false, null);
		this.waitframe.setSize(adapter.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"), adapter.getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));
		this.waitframe.setFrameIconShowed(false);
		this.waitframe.setIconifiable(false);
		this.waitframe.setMaximizable(false);
		// Not closable by the user, so it only goes away through closeWaitingFrame.
		this.waitframe.setClosable(false);
		OWaiting panel = new OWaiting(adapter.getGlobalString("Launch_SysUpd_Tip_CheckNetwork"));
		this.waitframe.setWorkPane(panel);
		this.openFrame(this.waitframe);
	}
	
	/**
	 * 关闭等待框
	 */
	private void closeWaitingFrame() {
		// Guards calls made before any waiting frame was created.
		if(this.waitframe != null) {
			this.waitframe.close();
		}
	}
	
	/**
	 * 下载错误，提示重新链接
	 */
	private void downloadError(String msg) {
		OConfirmFrame confirm = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"), "", msg, OConfirmFrame.ConfirmType.INFORMATION, new boolean[] {true,true,false});
		OBaseFrameExecuter executer = new OBaseFrameExecuter() {
			public void doBeforeClose() {
				
			}
			public void doAfterClose() {
				OConfirmFrame frame = (OConfirmFrame)this.getFrame();
				// Yes ("load again") starts a fresh download thread with the same URL and
				// fileType; any other close, including No, fires "download_error" to outside
				// listeners.
				if(frame.isOkClicked()) { // 如果选择重新下载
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
	 * 获得下载路径
	 */
	private String getDownloadUrl(List<Dlurl> dlurls, UpdateType updateType, PackageType packType) {
		// Linear scan returning the URL of the first entry whose package type and update type both
		// equal the requested pair; null when none match, which callers turn into returnCode -1.
		for (int i = 0; i < dlurls.size(); i++) {
			if (dlurls.get(i).getPackageType().equals(packType) && dlurls.get(i).getUpdateType().equals(updateType)) {
				return dlurls.get(i).getUrl();
			}
		}
		return null;
	}

	private void mkDirs(String dir) {
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
	}

	private void removeTmpAppend() {
		String dir = "";
		if(this.fileType.equals("version")) {
			dir = "install\\system\\version";
		} else {
			dir = "install\\system\\patch";
		}
		String wholename = dir + File.separator + this.downloadFilename;
		String tempFilename = this.downloadFilename + ".tmp";
		File file = new File(dir + File.separator + tempFilename);
		// Renames name.tmp to name in the same directory, so the next need-download check sees the
		// package as already fetched.
		if(file.exists()) {
			file.renameTo(new File(wholename));
		}
	}

	/**
	 * 创建一个标识文件，表示文件已经下载完毕，主要用于判断文件是否全部下载完成，如果文件没有下载完整，需要重新下载
	 * 已下载文件和下载标志文件存储在相同的存储目录，不同的文件类型仅仅是文件扩展名的区别，例如zip包，其下载标志文件为lock
	 */
	public void createLockFile() {
		String dir = "";
		if(this.fileType.equals("version")) {
			dir = "install\\system\\version";
		} else {
			dir = "install\\system\\patch";
		}
		// The marker sits beside the package, named from getFileNameWithoutExt of the download
		// name plus ".lock"; UpdInstall later deletes any file ending in "lock" from that
		// directory.
		String filename = dir + File.separator + SysUpdUtils.getFileNameWithoutExt(this.downloadFilename) + ".lock";
		File lockfile = new File(filename);
		try {
			lockfile.createNewFile();
		} catch(IOException ex) {
			// A failure to create the marker is only logged; sysUpdChanged still fires the success
			// event afterwards.
			logger.error(OriLog.logStack(ex));
		}
	}
	
	/**
	 * When a parent frame is set, the new frame takes its class and icon, hides the icon and locks
	 * the parent while open; without a parent it is just opened, and a null frame is ignored.
	 */
	private void openFrame(OBaseFrame frame) {
		if (frame == null) {
			return;
		}
		// 设置属性
		if(this.parentFrame != null) {
			frame.setFrameClass(this.parentFrame.getFrameClass());
			frame.setFrameIcon(this.parentFrame.getFrameIcon());
			frame.setFrameIconShowed(false);
			frame.lockFrame(this.parentFrame); // 锁屏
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
