/*
 * Holds process-wide state in a lazily created singleton: a concurrent property map, the current
 * time period id and name, and the exit routine. exit closes the main window taken from the
 * mainframe property, an application action, the semantic tool and the native interface. It then
 * clears ten marker files in the working directory and writes the one for the given status.
 * Finally it ends the process with System.exit on one thread and a forced taskkill of its own PID
 * 500 ms later on another.
 */
package com.dordenia.framework.service.manage.data;

import chrriis.dj.nativeswing.swtimpl.NativeInterface;

import com.dordenia.framework.common.nativekit.ONativeFunctions;
import com.dordenia.framework.common.process.ProcessUtils;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.semantic.SemanticTool;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

public class DordeniaSystem {
	protected static Logger logger = OriLog.getLogger(DordeniaSystem.class);
	private static DordeniaSystem inst;
	/**
	 * Current time period, kept in plain fields with no locking and used only through the
	 * accessors below.
	 */
	private String curTimeperiodId;
	private String curTimeperiodName;
	
	// 退出标记文件
	private File normalLock;
	
	/**
	 * Marker files for the non-zero statuses, one for each status from 2206 to 2214. exit builds
	 * all of them again as working-directory paths on every call.
	 */
	private File installLock;
	private File backupLock;
	private File restoreLock;
	private File restartLock;
	private File rollbackLock;
	private File cleanupLock;
	private File deleteUserDataLock;
	private File deleteAllDataLock;
	private File restartMainLock;
	
	/**
	 * Backs putProperty and getProperty. Being a ConcurrentHashMap, it throws NullPointerException
	 * on a null key or value.
	 */
	private ConcurrentHashMap<String, Object> sysParams = new ConcurrentHashMap<String, Object>();
	
	public static final String ProKey_IsNewUser = "isnewuser";  
	
	/**
	 * Synchronized lazy creation, so every caller shares one instance.
	 */
	public static synchronized DordeniaSystem getInstance() {
		if (inst == null) {
			inst = new DordeniaSystem();
		}
		return inst;
	}

	/**
	 * The status chooses both the marker and the exit code. 0 writes exit_normal.lock; 2206 to
	 * 2214 write their own marker and exit with that same code, so 2206 writes
	 * exit_installupdate.lock and calls System.exit(2206). Any other status clears the markers but
	 * writes none and starts no exit thread.
	 */
	public void exit(int status) {
		try{
			logger.info("exit Nimbra");
			// If the stored value is not a JFrame, the ClassCastException goes to the outer catch,
			// which logs it and skips every later step, so the process is not ended here.
			Object mainframeObj = getProperty("mainframe");
			if(mainframeObj != null){
				((JFrame)mainframeObj).dispose();
			}
			// Runs the OriExplorer action exitToolImportNoAsk with no arguments, only when the app
			// manager reports it can execute.
			if(OAppManager.getInstance().canExecute()){
                OAppManager.getInstance().execAction("OriExplorer", "exitToolImportNoAsk"
                		, new Object[]{}, false);
			}
			SemanticTool.getInstance().FinalizeFriso();
			if(NativeInterface.isOpen())
				NativeInterface.close();
			
			// 检测是否装有谷歌输入法，有则不调用 System.exit
			boolean googleIme = false;
			ONativeFunctions nativeFun=new ONativeFunctions();
			// A null or empty list leaves googleIme false. Otherwise the first entry containing
			// the localized Logout_GoogleIme string sets it and ends the scan.
			String[] loadInputLanguage = nativeFun.loadInputLanguage();
			if(loadInputLanguage!=null&&loadInputLanguage.length>0){
				for(int i=0;i<loadInputLanguage.length;i++){
					if(loadInputLanguage[i].contains(UIAdapterUtil.getInstance().getGlobalString("Logout_GoogleIme"))){
						googleIme = true;
						break;
					}
				}
			}
			
			// 清除旧的退出标记文件
			normalLock = new File("exit_normal.lock");
			if(normalLock.exists())
				normalLock.delete();
			installLock = new File("exit_installupdate.lock");
			if(installLock.exists())
				installLock.delete();
			backupLock = new File("exit_backup.lock");
			if(backupLock.exists())
				backupLock.delete();
			restoreLock = new File("exit_restore.lock");
			if(restoreLock.exists())
				restoreLock.delete();
			restartLock = new File("exit_restart.lock");
			if(restartLock.exists())
				restartLock.delete();
			rollbackLock = new File("exit_rollback.lock");
			if(rollbackLock.exists())
				rollbackLock.delete();
			cleanupLock = new File("exit_cleanup.lock");
			if(cleanupLock.exists())
				cleanupLock.delete();
			deleteUserDataLock = new File("exit_deluserdata.lock");
			if(deleteUserDataLock.exists())
				deleteUserDataLock.delete();
			deleteAllDataLock = new File("exit_delalldata.lock");
			if(deleteAllDataLock.exists())
				deleteAllDataLock.delete();
			restartMainLock = new File("exit_restart_main.lock");
			if(restartMainLock.exists())
				restartMainLock.delete();
			
			// The marker is written before any exit thread starts, so it is on disk before the
			// process is ended.
			if(status==0){
				try {
					// If the marker cannot be created, the error is logged and the exit still goes
					// ahead with no marker.
					normalLock.createNewFile();
				} catch (IOException ex) {
					logger.error(OriLog.logStack(ex));
				}
				
				// When googleIme is true, no System.exit thread starts and only the forced kill
				// below ends the process.
				if(false==googleIme){
					new Thread("ExitNormalThread") {
						public void run() {
							logger.info("exit normal Nimbra");
							System.exit(0);
						}
					}.start();
				}
				// 延迟后强制结束进程
				new Thread("ExitNormalHangsThread") {
					public void run() {
						try{
							Thread.sleep(500);
							logger.info("exit normal hangs Nimbra");
							ProcessUtils.executeCommand("taskkill /F /PID " + ProcessHandle.current().pid(), true);
						}catch(Exception ex){
							logger.error(OriLog.logStack(ex));
						}
						
					}
				}.start();
			}else if(status==2206){
				try {
					installLock.createNewFile();
				} catch (IOException ex) {
					logger.error(OriLog.logStack(ex));
				}
				
				if(false==googleIme){
					new Thread("ExitInstallUpdateThread") {
						public void run() {
							logger.info("exit installupdate Nimbra");
							System.exit(2206);
						}
					}.start();
				}
				new Thread("ExitInstallUpdateHangsThread") {
					public void run() {
						try{
							Thread.sleep(500);
							logger.info("exit installupdate hangs Nimbra");
							// /T ends the whole process tree started from this PID, not only this
							// process.
							ProcessUtils.executeCommand("taskkill /F /T /PID " + ProcessHandle.current().pid(), true);
						}catch(Exception ex){
							logger.error(OriLog.logStack(ex));
						}
					}
				}.start();
			}else if(status==2207){
				// Status 2207 writes exit_backup.lock and exits with 2207.
				try {
					backupLock.createNewFile();
				} catch (IOException ex) {
					logger.error(OriLog.logStack(ex));
				}
				if(false==googleIme){
					new Thread("ExitBackupThread") {
						public void run() {
							logger.info("exit backup Nimbra");
							System.exit(2207);
						}
					}.start();
				}
				new Thread("ExitBackupHangsThread") {
					public void run() {
						try{
							Thread.sleep(500);
							logger.info("exit backup hangs Nimbra");
							ProcessUtils.executeCommand("taskkill /F /T /PID " + ProcessHandle.current().pid(), true);
						}catch(Exception ex){
							logger.error(OriLog.logStack(ex));
						}
						
					}
				}.start();
			}else if(status==2208){
				// Status 2208 writes exit_restore.lock and exits with 2208.
				try {
					restoreLock.createNewFile();
				} catch (IOException ex) {
					logger.error(OriLog.logStack(ex));
				}
				if(false==googleIme){
					new Thread("ExitRestoreThread") {
						public void run() {
							logger.info("exit restore Nimbra");
							System.exit(2208);
						}
					}.start();
				}
				new Thread("ExitRestoreHangsThread") {
					public void run() {
						try{
							Thread.sleep(500);
							logger.info("exit restore hangs Nimbra");
							ProcessUtils.executeCommand("taskkill /F /T /PID " + ProcessHandle.current().pid(), true);
						}catch(Exception ex){
							logger.error(OriLog.logStack(ex));
						}
						
					}
				}.start();
			}else if(status==2209){
				try {
					// Status 2209 writes exit_restart.lock and exits with 2209.
					restartLock.createNewFile();
				} catch (IOException ex) {
					logger.error(OriLog.logStack(ex));
				}
				if(false==googleIme){
					new Thread("ExitRestartThread") {
						public void run() {
							logger.info("exit restart Nimbra");
							System.exit(2209);
						}
					}.start();
				}
				new Thread("ExitRestartHangsThread") {
					public void run() {
						try{
							Thread.sleep(500);
							logger.info("exit restart hangs Nimbra");
							ProcessUtils.executeCommand("taskkill /F /T /PID " + ProcessHandle.current().pid(), true);
						}catch(Exception ex){
							logger.error(OriLog.logStack(ex));
						}
						
					}
				}.start();
			}else if(status==2210){
				try {
					// Status 2210 writes exit_rollback.lock and exits with 2210.
					rollbackLock.createNewFile();
				} catch (IOException ex) {
					logger.error(OriLog.logStack(ex));
				}
				if(false==googleIme){
					new Thread("ExitRollbackThread") {
						public void run() {
							logger.info("exit rollback Nimbra");
							System.exit(2210);
						}
					}.start();
				}
				new Thread("ExitRollbackHangsThread") {
					public void run() {
						try{
							Thread.sleep(500);
							logger.info("exit rollback hangs Nimbra");
							ProcessUtils.executeCommand("taskkill /F /T /PID " + ProcessHandle.current().pid(), true);
						}catch(Exception ex){
							logger.error(OriLog.logStack(ex));
						}
						
					}
				}.start();
			}else if(status==2211){
				try {
					// Status 2211 writes exit_cleanup.lock and exits with 2211.
					cleanupLock.createNewFile();
				} catch (IOException ex) {
					logger.error(OriLog.logStack(ex));
				}
				if(false==googleIme){
					new Thread("ExitCleanUpThread") {
						public void run() {
							logger.info("exit cleanup Nimbra");
							System.exit(2211);
						}
					}.start();
				}
				new Thread("ExitCleanUpHangsThread") {
					public void run() {
						try{
							Thread.sleep(500);
							logger.info("exit cleanup hangs Nimbra");
							ProcessUtils.executeCommand("taskkill /F /T /PID " + ProcessHandle.current().pid(), true);
						}catch(Exception ex){
							logger.error(OriLog.logStack(ex));
						}
						
					}
				}.start();
			}else if(status==2212){
				try {
					// Status 2212 writes exit_deluserdata.lock and exits with 2212.
					deleteUserDataLock.createNewFile();
				} catch (IOException ex) {
					logger.error(OriLog.logStack(ex));
				}
				if(false==googleIme){
					new Thread("ExitDeleteUserDataThread") {
						public void run() {
							logger.info("exit DeleteUserData Nimbra");
							System.exit(2212);
						}
					}.start();
				}
				new Thread("ExitDeleteUserDataHangsThread") {
					public void run() {
						try{
							Thread.sleep(500);
							logger.info("exit DeleteUserData hangs Nimbra");
							ProcessUtils.executeCommand("taskkill /F /T /PID " + ProcessHandle.current().pid(), true);
						}catch(Exception ex){
							logger.error(OriLog.logStack(ex));
						}
						
					}
				}.start();
			}else if(status==2213){
				try {
					// Status 2213 writes exit_delalldata.lock and exits with 2213.
					deleteAllDataLock.createNewFile();
				} catch (IOException ex) {
					logger.error(OriLog.logStack(ex));
				}
				if(false==googleIme){
					new Thread("ExitDeleteAllDataThread") {
						public void run() {
							logger.info("exit DeleteAllData Nimbra");
							System.exit(2213);
						}
					}.start();
				}
				new Thread("ExitDeleteAllDataHangsThread") {
					public void run() {
						try{
							Thread.sleep(500);
							logger.info("exit DeleteAllData hangs Nimbra");
							ProcessUtils.executeCommand("taskkill /F /T /PID " + ProcessHandle.current().pid(), true);
						}catch(Exception ex){
							logger.error(OriLog.logStack(ex));
						}
						
					}
				}.start();
			}else if(status==2214){
				try {
					// Status 2214 writes exit_restart_main.lock and exits with 2214.
					restartMainLock.createNewFile();
				} catch (IOException ex) {
					logger.error(OriLog.logStack(ex));
				}
				if(false==googleIme){
					new Thread("ExitRestartMainThread") {
						public void run() {
							logger.info("exit RestartMain Nimbra");
							System.exit(2214);
						}
					}.start();
				}
				new Thread("ExitRestartMainHangsThread") {
					public void run() {
						try{
							Thread.sleep(500);
							logger.info("exit RestartMain hangs Nimbra");
							ProcessUtils.executeCommand("taskkill /F /T /PID " + ProcessHandle.current().pid(), true);
						}catch(Exception ex){
							logger.error(OriLog.logStack(ex));
						}
					}
				}.start();
			}
		}catch(Exception ex){
			// Catches anything thrown before the threads start; the method then returns normally
			// and the process keeps running.
			logger.error(OriLog.logStack(ex));
		}
	}


	public String getCurTimeperiodId() {
		// Null until a value is set.
		return curTimeperiodId;
	}
	public void setCurTimeperiodId(String curTimeperiodId) {
		this.curTimeperiodId = curTimeperiodId;
	}

	public String getCurTimeperiodName() {
		return curTimeperiodName;
	}
	public void setCurTimeperiodName(String curTimeperiodName) {
		this.curTimeperiodName = curTimeperiodName;
	}
	
	/**
	 * 设置系统参数
	 */
	public void putProperty(String key, Object value) {
		// A later put with the same key replaces the earlier value.
		sysParams.put(key, value);
	}

	/**
	 * 获取系统参数
	 */
	public Object getProperty(String key) {
		// Returns null for a key that was never put; exit treats a null mainframe as no window to
		// dispose.
		return sysParams.get(key);
	}
	
	

}
