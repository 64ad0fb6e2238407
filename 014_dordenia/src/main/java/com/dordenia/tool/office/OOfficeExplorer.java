/*
 * Opens an Office document in an embedded viewer after a series of environment checks, and keeps
 * the instance registered for periodic auto-save. loadDocument normalizes the path, rejects
 * invalid files, reads a per-category notice flag for Word, PowerPoint or Excel extensions,
 * records the path in a list shared by every instance, checks the ActiveX registration, and
 * compares externally running documents with that list before calling load. The load override
 * enables refresh, so refresh does nothing until a document has been loaded. close drops the
 * auto-save registration and one entry of the path from the shared list.
 */
package com.dordenia.tool.office;

import com.dordenia.framework.tool.toolmanager.AutoSaveSupport;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.sysplat.common.tool.ole.OleTool;
import com.dordenia.sysplat.common.tool.registery.RegisteryTool;
import com.dordenia.tool.office.util.DsoDocObjHelper;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * 继承基类实现其未实现的方法
 */
public class OOfficeExplorer extends MixOfficeExplorer implements AutoSaveSupport {
	// 已打开的文档列表
	private static ArrayList<String> openedDocumentList = new ArrayList<String>();
	private static Logger logger = OriLog.getLogger(OOfficeExplorer.class);
	/**
	 * Path last accepted by loadDocument; close removes this entry from the shared list.
	 */
	private String docpath;
	/**
	 * Stays false until load runs; refresh checks it.
	 */
	private boolean canRefresh = false;
	public ToolManager mgr = ToolManager.getToolManager();
	private boolean dirty;

	public OOfficeExplorer(){
		super(MixOfficeExplorer.constrainVisibility());
		// Registers this instance with the shared ToolManager for auto-save; close undoes this.
		mgr.addAutoSave(this);
	}
	
	/*
	 * 基类load方法的子类实现，主要用于判断要加载的文件类型，1 校验office是否安装 ，2 文档加载提示
	 */
	public int loadDocument(String resourcePath) {
		// Lower-cases the path and replaces the first "admini~1" with "administrator", the same
		// normalization applied to the temp prefixes below; a null path throws
		// NullPointerException here.
		resourcePath = resourcePath.toLowerCase().replaceFirst("admini~1", "administrator");
        logger.info("load office file : " + resourcePath);
		// 检查文件状态是否能打开
		if (!DsoDocObjHelper.getInstance().isValidFilePath(resourcePath)) {
			// Code 4: the helper rejected the path, and nothing is recorded yet.
			return 4;
		}
		// 检查office在注册表中安装状态
		boolean wps = RegisteryTool.checkWpsInstalled();
		boolean current = RegisteryTool.checkOfficeOpenEx();
        String tmpPath = resourcePath.toLowerCase();
        String ext = OFileTool.getExtensionName(tmpPath);
		boolean firstNotify = false;
		// Each category block sets firstNotify from that category's flag when the path ends with
		// one of its extensions; if an extension sits in several lists the last matching block
		// wins, and a path matching none leaves firstNotify false.
		List<String> extension =  ToolManager.getToolManager().getExtension("word");
		if (extension != null && !extension.isEmpty()) {
			boolean flag = false;
			for(String extensionName : extension){
				if(tmpPath.endsWith("." + extensionName.toLowerCase())){
					flag = true;
					break;
				}
			}
			if (flag) {
				firstNotify = ToolManager.getToolManager().isWordFlag();
				boolean doc = RegisteryTool.checkMsWordInstalled();
				// judgeOffice returns 1 for any input, so this early return is not taken and the
				// block only sets firstNotify.
				int result = this.judgeOffice(wps, doc, current);
				if (result != 1) {
					return result;
				}
			}
		}
		extension =  ToolManager.getToolManager().getExtension("ppt");
		if (extension != null && !extension.isEmpty()) {
			boolean flag = false;
			for(String extensionName : extension){
				if(tmpPath.endsWith("." + extensionName.toLowerCase())){
					flag = true;
					break;
				}
			}
			if (flag) {
				firstNotify = ToolManager.getToolManager().isPptFlag();
				boolean ppt = RegisteryTool.checkMsPptInstalled();
				int result = this.judgeOffice(wps, ppt, current);
				if (result != 1) {
					return result;
				}
			}
		}
        extension =  ToolManager.getToolManager().getExtension("excel");
		if (extension != null && !extension.isEmpty()) {
			boolean flag = false;
			for(String extensionName : extension){
				if(tmpPath.endsWith("." + extensionName.toLowerCase())){
					flag = true;
					break;
				}
			}
			if (flag) {
				firstNotify = ToolManager.getToolManager().isExcelFlag();
				boolean xls = RegisteryTool.checkMsExcelInstalled();
				int result = this.judgeOffice(wps, xls, current);
				if (result != 1) {
					return result;
				}
			}
		}

		this.docpath = resourcePath;
		// The path is recorded before the ActiveX check, so it stays in the shared list even when
		// 3 or 6 is returned.
		OOfficeExplorer.openedDocumentList.add(resourcePath);
		logger.info("ms office installed");
		// 检测office安装后是否注册
		if (!RegisteryTool.checkOfficeActiveXInstalled()) {
			// Code 3: the Office ActiveX control is not registered.
			return 3;
		}
		logger.info("office activex installed");
		// 检测当前正在运行的office文档
		String docpaths = OleTool.GetRunningDocs();
		logger.info("All running documents path ：" + docpaths);
		logger.info("Dordenia running documents path : "
				+ OOfficeExplorer.openedDocumentList.toString());
		String userdir = (System.getProperty("user.dir") + "\\temp").toLowerCase().replaceFirst("admini~1", "administrator");
		String tmpdir = (System.getProperty("java.io.tmpdir") + "tmpdata")
				.toLowerCase().replaceFirst("admini~1", "administrator");

		String[] paths = docpaths.split(",");
		boolean flag = false;
		outer:
		for (String path : paths) {
			path = path.toLowerCase();
			// 判断是否为空
			if (path.trim().equals(""))
				continue;
			// 判断是否属于相同类型文档
			if (!OFileTool.getExtensionName(path).startsWith(ext.substring(0, Math.min(3, ext.length()))))
				continue;
			// 排除临时目录中打开的文档
			if (path.startsWith(userdir.toLowerCase()))
				continue;
			if (path.startsWith(tmpdir.toLowerCase()))
				continue;

			// The current path was just added, so the list is never empty here. A match breaks
			// without conflict, while reaching the last index without one sets flag and ends the
			// whole scan. Example: with opened list ["c:/a.ppt"], running "c:\a.ppt" matches at
			// i=0 after slash conversion, but "c:\b.ppt" reaches i=0 as the last index and marks a
			// conflict.
			for (int i = 0; i < openedDocumentList.size(); i++) {
				String temp = openedDocumentList.get(i).toLowerCase()
						.replace("/", "\\");
				if (temp.equals(path)) {
					break;
				}
				if (i == openedDocumentList.size() - 1) {
					flag = true;
					break outer;
				}
			}
		}
		logger.info("Office Conflict or not：  " + flag);
		logger.info("Office Conflict is first notify or not： " + firstNotify);
		
		// A conflict alone is not enough; code 6 also needs the category flag read above.
		if (flag == true && firstNotify) {
			logger.info("--conflict out office and dordenia embedded office");
			// return 用户运行外部office文档未关闭,可能造成文档混乱，是否继续打开
			return 6;
		}
		// load方法调用父类的同名方法，加载文档
		this.load(resourcePath);
		
		logger.info("load over!");
		return 1;
	}

	/*
	 * office安装状态检测，目前始终返回1（允许加载）
	 */
	private int judgeOffice(boolean bWps, boolean bOffice, boolean officeCurrent) {
		return 1;
	}

	public void close(){
		mgr.removeAutoSave(this);
		super.close();
		// ArrayList.remove drops only the first equal entry, so a path recorded twice by repeated
		// loadDocument calls leaves one copy behind.
		OOfficeExplorer.openedDocumentList.remove(docpath);
	}
	
	/**运行中的office无法刷新图片，加refresh action状态判断，只有load过文档后才执行refresh
	 * 
	 */
	@Override
	public void refresh() {
		// canRefresh is set only by load.
		if(canRefresh){
			super.refresh();
		}
	}
	
	@Override
	public int load( String docpath ){
		canRefresh = true;
		return super.load(docpath);
	}
	 
	private boolean isAutoSaveSupport = false;
	
	public void setAutoSaveSupport(boolean isAutoSaveSupport) {
		this.isAutoSaveSupport = isAutoSaveSupport;
	}
	public boolean isAutoSaveSupport() {
		return this.isAutoSaveSupport;
	}
	
	public void autoSave() {

			// Off the event dispatch thread, the dirty check and save are queued onto it; on it
			// they run at once, and only the queued path logs the outcome.
			if (!SwingUtilities.isEventDispatchThread()) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						if (OOfficeExplorer.this
								.isDirty()) {
							OOfficeExplorer.this.save();
							logger.log(Priority.INFO,
									"-------- "
											+ OOfficeExplorer.this.getClass()
											+ "   auto save completed----------");
						} else {
							logger.log(Priority.INFO,
									"-------- "
											+ OOfficeExplorer.this.getClass()
											+ "   not modified and no need to saved----------");
						}
					}
				});
				
			} else {
				 if(this.isDirty()){
					 this.save();
				 }
			}

	}
}
