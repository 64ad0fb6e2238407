/*
 * Runs shell commands and finds running processes by executable name. executeCommand wraps the
 * command in cmd /c or sh -c, chosen once at class load, reads its merged output on a StreamWatch
 * thread, and may wait for the exit code. isRunning and getRunningPath share findProcess.
 */
package com.dordenia.framework.common.process;

import java.io.File;
import java.util.Optional;

import org.apache.log4j.Logger;

/**
 * <p>
 * Description: [执行系统命令、查询运行中的进程]
 * </p>
 */
public class ProcessUtils {

	private static Logger logger = Logger.getLogger(ProcessUtils.class);

	private static final boolean WINDOWS = System.getProperty("os.name", "").toLowerCase().startsWith("windows");

	/**
	 * 描 述: [在当前目录执行命令]
	 * @return 退出码(不等待时为0), 执行失败为-1
	 */
	public static int executeCommand(String cmd, boolean wait) {
		return executeCommand(cmd, null, wait);
	}

	/**
	 * 描 述: [在目录dir下执行命令]
	 * @return 退出码(不等待时为0), 执行失败为-1
	 */
	public static int executeCommand(String cmd, String dir, boolean wait) {
		try {
			ProcessBuilder pb = WINDOWS ? new ProcessBuilder("cmd", "/c", cmd) : new ProcessBuilder("sh", "-c", cmd);
			if (dir != null) {
				pb.directory(new File(dir));
			}
			// Merging stderr into stdout lets the single StreamWatch drain both streams, so the
			// child cannot stall on a full pipe.
			pb.redirectErrorStream(true);
			Process p = pb.start();
			StreamWatch watch = new StreamWatch(p.getInputStream(), "OUTPUT");
			watch.start();
			if (!wait) {
				return 0;
			}
			int code = p.waitFor();
			// getOutput joins the reader thread, so the log holds the complete output.
			logger.info(cmd + " exit " + code + " " + watch.getOutput());
			return code;
		} catch (Exception e) {
			logger.error(cmd, e);
			return -1;
		}
	}

	/**
	 * 描 述: [名为exe的进程是否在运行]
	 */
	public static boolean isRunning(String exe) {
		return findProcess(exe).isPresent();
	}

	/**
	 * 描 述: [名为exe的运行中进程的程序路径, 没有时为空串]
	 */
	public static String getRunningPath(String exe) {
		return findProcess(exe).flatMap(p -> p.info().command()).orElse("");
	}

	private static Optional<ProcessHandle> findProcess(String exe) {
		String name = exe.toLowerCase();
		// Matching ignores case and an .exe suffix: Notepad.EXE matches a command file named
		// notepad.exe or notepad. Processes whose command is not visible are skipped.
		String base = name.endsWith(".exe") ? name.substring(0, name.length() - 4) : name;
		return ProcessHandle.allProcesses().filter(p -> p.info().command().map(c -> {
			String f = new File(c).getName().toLowerCase();
			return f.equals(name) || f.equals(base);
		}).orElse(false)).findFirst();
	}
}
