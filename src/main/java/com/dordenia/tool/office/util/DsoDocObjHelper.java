/*
 * Tracks Office documents opened inside the application and asks the OLE document server which
 * documents are running and whether it is busy. A shared singleton holds runningDocPaths, which
 * addRunningDocInsideDordenia and removeRunningDocInsideDordenia maintain. isRunning and
 * isPptRunningOutsideDordenia compare that list with the comma-separated list from
 * OleTool.GetRunningDocs. startCheck queries the server state on a background thread and reports
 * progress through the static status and finish fields, and getMessage turns result codes into
 * localized user messages.
 */
package com.dordenia.tool.office.util;

import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.ole.OleTool;
import com.dordenia.sysplat.common.tool.registery.RegisteryTool;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DsoDocObjHelper {

	private static Logger logger = OriLog.getLogger(DsoDocObjHelper.class);

	private static DsoDocObjHelper inst = null;

	/**
	 * Created only in getInstance, so getInstance must run before any method that reads or changes
	 * this list.
	 */
	private static List<String> runningDocPaths;

	/**
	 * Result codes 1 to 10; getMessage picks a localized text for each failure code, and SUCCESS
	 * falls to its default branch.
	 */
	public static final int SUCCESS = 1;

	public static final int FAILURE_NOINSTALL_MSOFFICE = 2;

	public static final int FAILURE_NOINSTALL_OFFICEACTIVEX = 3;

	public static final int FAILURE_INVALIDPATH = 4;

	public static final int FAILURE_REPEAT = 5;

	public static final int FAILURE_SERVERBUSY = 6;

	public static final int FAILURE_ACCESS = 7;

	public static final int FAILURE_FIRST_NOTIFIED = 8;

	public static final int FAILURE_NO_INSTALL_ALL = 9;
	
	public static final int FAILURE_CHANGE_SET = 10;

	public Thread checkThread;

	/**
	 * -2 means no check has started yet, -1 means the server query is in progress, and any other
	 * value is the state the query returned.
	 */
	public static long status = -2;
	public static boolean finish = false;

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	public static synchronized DsoDocObjHelper getInstance() {
		if (inst == null) {
			inst = new DsoDocObjHelper();
			runningDocPaths = new ArrayList<String>();
		}

		return inst;
	}

	/**
	 * status and finish are reset before the thread starts; finish becomes true only if
	 * GetDocServerState returns, and on an exception it stays false with status left at -1.
	 */
	public void startCheck(final String dcocPath) {
		finish = false;
		status = -2;
		checkThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					status = -1;
					status = OleTool.GetDocServerState(dcocPath);
					finish = true;
				} catch (Exception ex) {
					logger.error(OriLog.logStack(ex));
				}
			}
		});
		checkThread.start();
	}

	/**
	 * True only when docName was registered here and the running-docs text contains that same path
	 * directly followed by a comma.
	 */
	public boolean isRunning(String docName) throws Exception {
		boolean running = false;
		String result = OleTool.GetRunningDocs();
		for (int i = 0; i < runningDocPaths.size(); i++) {
			if (runningDocPaths.get(i).equals(docName) && (result.contains(runningDocPaths.get(i) + ","))) {
				running = true;
			}

		}
		return running;

	}

	public boolean isPptRunningOutsideDordenia() throws Exception {
		boolean outside = false;
		List<String> list = getAllRunningDocs("ppt");
		for (int i = 0; i < list.size(); i++) {
			// True as soon as one open ppt or pptx path was not registered through
			// addRunningDocInsideDordenia.
			if (!runningDocPaths.contains(list.get(i))) {
				outside = true;
				break;
			}
		}

		return outside;
	}

	/**
	 * A null or blank extName keeps every non-empty entry; "ppt" keeps "a.ppt" and "b.pptx" but
	 * not "c.PPT", because endsWith is case-sensitive.
	 */
	public List<String> getAllRunningDocs(String extName) throws Exception {
		List<String> list = new ArrayList<String>();
		String result = OleTool.GetRunningDocs();
		String[] resArray = result.split(",");
		for (int i = 0; i < resArray.length; i++) {
			if (!resArray[i].isEmpty()) {
				if (extName == null || extName.trim().isEmpty()) {
					list.add(resArray[i]);
				} else {
					if (resArray[i].endsWith("." + extName)) {
						list.add(resArray[i]);
					} else if (resArray[i].endsWith("." + extName + "x")) {
						list.add(resArray[i]);
					}
				}
			}

		}
		return list;
	}

	/**
	 * A server state of 0 means not busy; any other value, negative ones included, counts as busy.
	 */
	public boolean isOLEServerBusy(String path) throws Exception {
		boolean busy = true;
		Long result = OleTool.GetDocServerState(path);
		busy = result == 0L ? false : true;
		return busy;

	}

	/**
	 * If the running-docs query throws, the list stays empty and the result is false.
	 */
	public boolean isDocRunning(String path) {
		List<String> list = new ArrayList<String>();
		try {
			list = getAllRunningDocs("");
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}

		return list.contains(path);

	}

	/**
	 * Duplicates are skipped, so one remove call is enough to unregister a path.
	 */
	public void addRunningDocInsideDordenia(String path) {
		if (!runningDocPaths.contains(path)) {
			runningDocPaths.add(path);
		}
	}

	public void removeRunningDocInsideDordenia(String path) {
		runningDocPaths.remove(path);
	}

	/**
	 * Suffixes are compared case-insensitively against the word, excel and ppt extensions from
	 * ToolManager, so "A.DOCX" matches "docx"; a null path gives false.
	 */
	public boolean isValidFilePath(String path) {
		boolean valid = false;
		if (path == null) {
			return valid;
		}
		String tmpPath = path.toLowerCase();
		List<String> extensions = new ArrayList<String>();
		extensions.addAll(ToolManager.getToolManager().getExtension("word"));
		extensions.addAll(ToolManager.getToolManager().getExtension("excel"));
		extensions.addAll(ToolManager.getToolManager().getExtension("ppt"));
		for (String ext : extensions) {
			if (tmpPath.endsWith("." + ext.toLowerCase())) {
				valid = true;
				break;
			}
		}
		return valid;
	}

	public String getMessage(int msgCode, String docType) {
		switch (msgCode) {
		case FAILURE_NOINSTALL_MSOFFICE:
			return String.format(adapter.getLocalString("Office_Not_Installed_MS"), docType);
		case FAILURE_NOINSTALL_OFFICEACTIVEX:
			return adapter.getLocalString("Office_Not_Installed_OfficeActive_Plugin");
		case FAILURE_INVALIDPATH:
			return String.format(adapter.getLocalString("Office_Document_Illegal_And_Cant_Open"), docType);
		case FAILURE_REPEAT:
			return adapter.getLocalString("Office_Document_Cant_Open_Again");
		case FAILURE_SERVERBUSY:
			return String.format(adapter.getLocalString("Office_Running_Out_Dordenia_And_Close_First"), docType, docType);
		case FAILURE_ACCESS:
			return adapter.getLocalString("Office_Visit_Fail");
		case FAILURE_FIRST_NOTIFIED:
			String openApp = null;
			String tmpApp = null;
			// The order of the two product names in the message depends on the result of
			// checkOfficeOpenEx.
			if (RegisteryTool.checkOfficeOpenEx()) {
				openApp = "office";
				tmpApp = "WPS";

			} else {
				openApp = "WPS";
				tmpApp = "office";
			}
			return String.format(adapter.getLocalString("Office_When_Wps_Office_Install"), openApp, tmpApp, docType);
		case FAILURE_NO_INSTALL_ALL:
			return String.format(adapter.getLocalString("Office_When_Wps_Office_No_Install"), docType);
		case FAILURE_CHANGE_SET:	
			return adapter.getLocalString("Office_When_Wps_But_No_Office");
		default:
			return adapter.getLocalString("Office_Success");
		}

	}
	
	/**
	 * Appends msg as one line to a fixed file and creates the file first if it is absent; every
	 * IOException is ignored, and nothing is written if the writer cannot be opened.
	 */
	public void writeLog(String msg){
		File file = new File("c:\\111.txt");
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
			}
		}
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(file, true));
		} catch (IOException e) {
		}
		if (writer == null) {
			return;
		}
		try {
			writer.write(msg);
			writer.newLine();
		} catch (IOException e) {
		}
		try {
			writer.close();
		} catch (IOException e) {
		
		}		
		
	}

}
