/*
 * Holds process-wide state as a lazily created singleton: a concurrent map of named properties,
 * the current time period id and name, and the logic that ends the process. exit disposes the
 * JFrame stored under "mainframe", deletes every exit_*.lock file in the working directory and
 * recreates the one matching the status, so the file left behind records how the process ended. It
 * then starts a thread calling System.exit, unless a matching input language is installed, and
 * always starts a watchdog thread that force-kills the process with Windows taskkill after 500 ms.
 */
package com.dordenia.framework.service.manage.data;

import com.dordenia.framework.common.nativekit.ONativeFunctions;
import com.dordenia.framework.common.process.ProcessUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

public class DordeniaSystem {
	protected static Logger logger = OriLog.getLogger(DordeniaSystem.class);

	/**
	 * Created on the first getInstance call and guarded by the class lock, since getInstance is
	 * static synchronized.
	 */
	private static DordeniaSystem inst;

	private String curTimeperiodId;
	private String curTimeperiodName;

	/**
	 * Each exit call replaces these six fields with new File objects for relative paths, which
	 * resolve against the JVM's working directory; the status-0 watchdog reads normalLock again
	 * after its delay.
	 */
	private File normalLock;
	private File installLock;
	private File backupLock;
	private File restoreLock;
	private File restartLock;
	private File rollbackLock;

	public static synchronized DordeniaSystem getInstance() {
		if (inst == null) {
			inst = new DordeniaSystem();
		}

		return inst;
	}

	/**
	 * ConcurrentHashMap rejects null keys and values, so putProperty with a null value, or either
	 * method with a null key, throws NullPointerException.
	 */
	private ConcurrentHashMap<String, Object> sysParams = new ConcurrentHashMap<String, Object>();

	/**
	 * Takes the text before '@' of the runtime name, e.g. "4321@host" gives "4321"; with no '@',
	 * or one at index 0, the whole name is returned and handed to taskkill as it is.
	 */
	private static String currentPid() {
		String name = ManagementFactory.getRuntimeMXBean().getName();
		int at = name.indexOf('@');
		return at > 0 ? name.substring(0, at) : name;
	}
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	public static final String ProKey_IsNewUser = "isnewuser";
	public static final String ProKey_IsDordeniaLocked = "iscydowlocked";
	public static final String ProKey_IsToolImportStarted = "istoolimportstarted";
	public static final String ProKey_IsToolImportSaving = "istoolimportsaving";
	public static final String ProKey_IsInfoSnippetSaving = "isinfosnippetsaving";
	public static final String ProKey_IsPercnodeUpdating = "ispercnodeupdating";
	public static final String ProKey_IsContactSyncing = "iscontactsyncing";
	public static final String ProKey_IsTimeflowSyncing = "istimeflowsyncing";

	/**
	 * 退出时，要做的
	 * 
	 * 0 正常 2206 安装更新 2207 备份 2208 恢复 2209 重启 2210 回滚
	 * 
	 */
	public void exit(int status) {
		// dispose mainframe
		Object frameObj = this.getProperty("mainframe");
		// The value stored under "mainframe" must be a JFrame, or the cast throws before any lock
		// file is touched.
		if (frameObj != null) {
			((JFrame) frameObj).dispose();
		}

		// 检测是否有谷歌拼音输入法，如有：Cydow不直接退出，只写退出记录，由检查线程处理
		boolean existGoogleIME = false;

		ONativeFunctions native_fun = new ONativeFunctions();
		// load the installed input languages
		String[] ls = native_fun.loadInputLanguage();
		// A null or empty array leaves existGoogleIME false, so the plain System.exit thread
		// starts below.
		if (ls != null && ls.length > 0) {
			for (int i = 0; i < ls.length; i++) {
				// Substring match against a localized name fetched for each entry; the first hit
				// ends the scan.
				if (ls[i].contains(adapterUtil.getGlobalString("Logout_GoogleIme"))) {
					existGoogleIME = true;
					break;
				}
			}
		}

		// Clearing all six first keeps a lock from an earlier exit from sitting beside the new
		// one; a status outside the six codes deletes them all, creates none and starts no thread,
		// so the process keeps running with only its frame disposed.
		normalLock = new File("exit_normal.lock");
		if (normalLock.exists()) {
			normalLock.delete();
		}

		installLock = new File("exit_installupdate.lock");
		if (installLock.exists()) {
			installLock.delete();
		}

		backupLock = new File("exit_backup.lock");
		if (backupLock.exists()) {
			backupLock.delete();
		}

		restoreLock = new File("exit_restore.lock");
		if (restoreLock.exists()) {
			restoreLock.delete();
		}

		restartLock = new File("exit_restart.lock");
		if (restartLock.exists()) {
			restartLock.delete();
		}

		rollbackLock = new File("exit_rollback.lock");
		if (rollbackLock.exists()) {
			rollbackLock.delete();
		}

		// =====分别处理各种退出类型

		if (status == 0) {
			try {
				// A createNewFile failure is only logged; the exit threads still start.
				normalLock.createNewFile();
			} catch (IOException e) {
				logger.error(OriLog.logStack(e));
			}

			// When the input language is present no exit thread starts, which leaves the watchdog
			// as the only path that ends the process.
			if (!existGoogleIME) {
				new Thread("ExitNormalThread") {
					public void run() {
						logger.info("exit normal Dordenia");
						System.exit(0);
					}
				}.start();
			}

			// 启动检查线程
			new Thread("ExitNormalHangsThread") {
				public void run() {
					try {
						// If System.exit finishes within the 500 ms the JVM is gone and this kill
						// never runs; otherwise the normal lock is deleted first, so the status-0
						// marker does not survive a forced kill.
						Thread.sleep(500L);

						logger.info("exit normal hangs Dordenia");
						if (normalLock.exists()) {
							normalLock.delete();
						}

						// Kills every process with these image names, then this JVM itself.
						ProcessUtils.executeCommand("taskkill /F /IM mongod.exe", true);
						ProcessUtils.executeCommand("taskkill /F /IM cyserver.exe", true);
						ProcessUtils.executeCommand("taskkill /F /IM dordenia.exe", true);
						ProcessUtils.executeCommand("taskkill /F /PID " + currentPid(), true);

					} catch (Exception ex) {
						logger.error(OriLog.logStack(ex));
					}
				}
			}.start();

		} else if (status == 2206) {
			// Same sequence as status 0 with its own lock and exit code, but the watchdog skips
			// the image-name kills and ends this JVM's process tree instead.
			try {
				installLock.createNewFile();
			} catch (IOException e) {
				logger.error(OriLog.logStack(e));
			}

			if (!existGoogleIME) {
				new Thread("ExitInstallUpdateThread") {
					public void run() {
						logger.info("exit installupdate Dordenia");
						System.exit(2206);
					}
				}.start();
			}

			new Thread("ExitInstallUpdateHangsThread") {
				public void run() {
					try {
						Thread.sleep(500L);

						logger.info("exit installupdate hangs Dordenia");
						// /T also kills the child processes of this JVM.
						ProcessUtils.executeCommand("taskkill /F /T /PID " + currentPid(), true);
					} catch (Exception ex) {
						logger.error(OriLog.logStack(ex));
					}
				}
			}.start();

		} else if (status == 2207) {
			// Branches 2207 to 2210 repeat the 2206 pattern, each with its own lock file, thread
			// names and System.exit code.
			try {
				backupLock.createNewFile();
			} catch (IOException e) {
				logger.error(OriLog.logStack(e));
			}

			if (!existGoogleIME) {
				new Thread("ExitBackupThread") {
					public void run() {
						logger.info("exit backup Dordenia");
						System.exit(2207);
					}
				}.start();
			}

			new Thread("ExitBackupHangsThread") {
				public void run() {
					try {
						Thread.sleep(500L);

						logger.info("exit backup hangs Dordenia");
						ProcessUtils.executeCommand("taskkill /F /T /PID " + currentPid(), true);

					} catch (Exception ex) {
						logger.error(OriLog.logStack(ex));
					}
				}
			}.start();
		} else if (status == 2208) {
			try {
				restoreLock.createNewFile();
			} catch (IOException e) {
				logger.error(OriLog.logStack(e));
			}

			if (!existGoogleIME) {
				new Thread("ExitRestoreThread") {
					public void run() {
						logger.info("exit restore Dordenia");
						System.exit(2208);
					}
				}.start();
			}

			new Thread("ExitRestoreHangsThread") {
				public void run() {
					try {
						Thread.sleep(500L);

						logger.info("exit restore hangs Dordenia");
						ProcessUtils.executeCommand("taskkill /F /T /PID " + currentPid(), true);

					} catch (Exception ex) {
						logger.error(OriLog.logStack(ex));
					}
				}
			}.start();
		} else if (status == 2209) {
			try {
				restartLock.createNewFile();
			} catch (IOException e) {
				logger.error(OriLog.logStack(e));
			}

			if (!existGoogleIME) {
				new Thread("ExitRestartThread") {
					public void run() {
						logger.info("exit restart Dordenia");
						System.exit(2209);
					}
				}.start();
			}

			new Thread("ExitRestartHangsThread") {
				public void run() {
					try {
						Thread.sleep(500L);

						logger.info("exit restart hangs Dordenia");
						ProcessUtils.executeCommand("taskkill /F /T /PID " + currentPid(), true);

					} catch (Exception ex) {
						logger.error(OriLog.logStack(ex));
					}
				}
			}.start();
		} else if (status == 2210) {
			try {
				rollbackLock.createNewFile();
			} catch (IOException e) {
				logger.error(OriLog.logStack(e));
			}

			if (!existGoogleIME) {
				new Thread("ExitRollbackThread") {
					public void run() {
						logger.info("exit rollback Dordenia");
						System.exit(2210);
					}
				}.start();
			}

			new Thread("ExitRollbackHangsThread") {
				public void run() {
					try {
						Thread.sleep(500L);

						logger.info("exit rollback hangs Dordenia");
						ProcessUtils.executeCommand("taskkill /F /T /PID " + currentPid(), true);

					} catch (Exception ex) {
						logger.error(OriLog.logStack(ex));
					}
				}
			}.start();
		}
	}

	/**
	 * Plain field accessors with no synchronization, separate from sysParams.
	 */
	public String getCurTimeperiodId() {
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
	 * Overwrites any earlier value for the key.
	 */
	public void putProperty(String key, Object value) {
		sysParams.put(key, value);
	}

	public Object getProperty(String key) {
		return sysParams.get(key);
	}
}
