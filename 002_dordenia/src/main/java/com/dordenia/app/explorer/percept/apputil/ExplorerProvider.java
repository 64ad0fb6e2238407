/*
 * Entry points that other parts of the application call by name. location and perceptAction pass
 * their arguments on to the PerceptFrame singleton, and the tool-import methods hand off to
 * ToolImportManager. restoreInfo takes one file path and opens a selection window for a perception
 * node; on OK it checks the file's extension against the formats that node's template allows and
 * warns when the file is not accepted. When the window reports completion, its listener maps the
 * extension to an editor type, opens the file through newISViewer (which sends a perceptAction
 * message to the OriExplorer application), and closes the window.
 */
package com.dordenia.app.explorer.percept.apputil;

import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.data.overtp.ToolImportSetting;
import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowListener;
import com.dordenia.app.explorer.widget.iseditor.filter.OPathSelectorFilterNewisImpl;
import com.dordenia.app.explorer.widget.iseditor.filter.OPipsTreeFilterNewisImpl;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.app.explorer.widget.toolimport.ToolImportManager;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import org.apache.log4j.Logger;

/**
 * 应用接口类
 */
public class ExplorerProvider {
	/**
	 * Reassigned from PerceptFrame.getPerceptFrame() on each location or perceptAction call.
	 */
	private PerceptFrame perceptFrame;
	private UIAdapterUtil adapter=UIAdapterUtil.getInstance();
	protected static Logger logger = OriLog.getLogger(ExplorerProvider.class);
	
	/**
	 * 接口函数，用于定位到指定面板、id、百分比(附圆)元素及 定位到语义上下文关联元素、切入到上下文
	 * @param obj 定位参数
	 */
	public void location(Object[] obj){
		// The frame is looked up again at every call rather than kept from construction.
		perceptFrame=PerceptFrame.getPerceptFrame();
		perceptFrame.location(obj);
	}
	/**
	 * 执行感知浏览器的某些动作
	 * @param obj 动作参数
	 */
	public void perceptAction(Object[] obj){
		perceptFrame=PerceptFrame.getPerceptFrame();
		perceptFrame.perceptAction(obj);
	}

	/**
	 * 恢复窗口信息
	 * @param objs
	 */
	public synchronized void restoreInfo(final Object[] objs){
		// Synchronized, so two calls on one provider set up their windows one after another; only
		// objs[0] is read, and it must be a String path.
		logger.info("restoreInfo");

		// 非空检查
		if(objs==null || objs.length==0) {
			logger.info("Object[] objs is empty,return");
			return;
		}

		// 解析参数
		Object obj=objs[0];
		// A null first element ends quietly, whereas an empty array is logged first.
		if(obj==null){
			return;
		}
		final String filePath=(String)obj;
		String extname = "";
		String filename = "";
		filename=filePath;
		// Keeps the part after the last backslash (the whole string if there is none), then the
		// text after its last dot, lowercased: C:\docs\Report.DOCX gives docx, and a name with no
		// dot yields the whole name.
		filename = filename.substring(filename.lastIndexOf("\\")+1);
		extname = filename.substring(filename.lastIndexOf(".")+1,filename.length());
		extname = extname.toLowerCase();
		// Final copies so the anonymous listeners below can capture them.
		final String filetype=extname;
		final String treePath="[1]";
		final String path=OISEditorProcessor.getDefaultPercPath();

		// 显示选择框
		final OPipsSelectFilesWindow fileWin=new OPipsSelectFilesWindow(
				adapter.getLocalString("Pips_NewIs_SelectPath"),
				path,1,"",true,"",adapter.getLocalString("Pips_Warn_Go"),true,false,"",false,false
		);
		fileWin.getFileTextField().setVisible(false);
		fileWin.getLabel().setVisible(false);
		fileWin.setIconifiable(true);
		fileWin.setTreePath(treePath);
		fileWin.setFrameIcon(new ImageIcon(adapter.getLocalImage("/explorer/logo/pips.png")));
		fileWin.setFrameClass("OriExplorerFrame");
		// The window's own OK handling is removed, so only the check below runs on OK.
		fileWin.getBtnOK().removeActionListener(fileWin);
		fileWin.getBtnOK().setActionCommand("Import_SelecetPath_Next");
		fileWin.getBtnOK().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JComponent source=(JComponent) e.getSource();
				// The wait cursor is cleared at the end on every path, including the non-leaf one
				// where nothing else happens.
				source.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				String selectPath=fileWin.getPerPath().getPath();
				//过滤非叶子节点
				if(PercNodeHelper.isLeaf(selectPath)){
					//获取结构模板格式，以及更新
					Istemplate istpl=OISEditorProcessor.getInfoSnippetFormat(PercNodeHelper.getNodeidByPath(selectPath));
					String dformat=getDformat(istpl);
					// ",is" is appended so that is-files are always accepted. The check compares
					// whole extensions of the "type:ext/ext" entries, so "doc" does not match "docx".
					dformat=dformat+",is";

					// Only the single filePath is sorted here, so exactly one of the two lists
					// gets an entry.
					List<String> canImportFiles = new ArrayList<String>();//可导入文件列表
					List<String> notImportFiles =new ArrayList<String>();//不可导入文件列表
					if(isAllowedType(dformat,filetype)){
						canImportFiles.add(filePath);
					}else {
						notImportFiles.add(filePath);
					}

					if(!notImportFiles.isEmpty()){
						// The warning names the rejected extensions through getFileDformat, and
						// the window stays open.
						String message=String.format(UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_NodeNotSupport"), getFileDformat(notImportFiles));
						nullSelectedAlert(UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_DialogTitle"), message,fileWin);
					}else{
						// Only an accepted file goes on to notifyListeners and to the path-usage
						// record.
						fileWin.notifyListeners();
						fileWin.updatePathUsageRecord();
					}
				}
				source.setCursor(null);
			}

		});

		//树过滤处理（类型为4项，html|word|excel|ppt）
		OPipsTreeFilterNewisImpl treefilter = new OPipsTreeFilterNewisImpl();
		// The same four type names filter both the tree and the path input box.
		List<String> treetype = new ArrayList<String>();
		treetype.add("html");
		treetype.add("word");
		treetype.add("excel");
		treetype.add("ppt");
		treefilter.setOldertypes(treetype);
		fileWin.getPipsTree().addFilter(treefilter);
		//输入框过滤
		OPathSelectorFilterNewisImpl pathfilter = new OPathSelectorFilterNewisImpl();
		pathfilter.setOldertypes(treetype);
		fileWin.getPathSelector().addFilter(pathfilter);

		// 处理执行后的回调
		fileWin.addListeners(new OPipsSelectFilesWindowListener() {

			@Override
			public void actionCompleted(OPipsSelectFilesWindowEvent opsfwe) {
				logger.info("select path complete");
				String selectPath=opsfwe.getPath();
				String path=selectPath;
				// The template is fetched again from the path in the event instead of being reused
				// from the OK check.
				Istemplate infoSnippetFormat = OISEditorProcessor.getInfoSnippetFormat(
						PercNodeHelper.getNodeidByPath(selectPath));
				String dformat=InfoSnippetHelper.getEnableUnstrucTypes(infoSnippetFormat);
				// getFormatType maps the extension onto the enabled types. A null or empty result
				// opens no editor, but the window is closed either way.
				String fileType=InfoSnippetHelper.getFormatType(dformat,filetype);
				if(fileType!=null&&!fileType.isEmpty()){
					newISViewer(path,fileType,filePath,OISEditorFactory.OISEditorType.WHOLE_CREATE); //跳转到新编辑器
				}
				fileWin.close();    //关闭选择窗口
			}

		});
		// All listeners and filters are attached before the window opens.
		fileWin.open();
	}
	
	//判断文件类型是否为逗号列表中某一项的扩展名（项的格式为 类型:扩展名/扩展名）
	private boolean isAllowedType(String dformat,String filetype){
		// E.g. dformat "word:doc/docx,is" with "docx": the part after the colon splits into doc
		// and docx and matches. An entry without a colon has indexOf -1, so the whole entry is
		// taken as the extension, which is how "is" matches.
		for(String type:dformat.split(",")){
			for(String ext:type.substring(type.indexOf(":")+1).split("/")){
				if(ext.trim().equals(filetype)){
					return true;
				}
			}
		}
		return false;
	}

	//获取某一情报片结构模板格式支持类型
	private String getDformat(Istemplate istpl) {
		// No template gives an empty string, while a template whose main structure is missing or
		// empty gives null.
		if(istpl==null) 
			return "";
		Mainstructtpl maintpl=istpl.getMainstructtpl();
		if(maintpl==null||maintpl.isEmpty()) {
			return null;
		}
		String dformat=InfoSnippetHelper.getEnableUnstrucTypes(istpl);
		return dformat;
	}
	
	 //获取未支持文件类型
    private String getFileDformat(List<String> files){
    	// Collects distinct extensions in first-seen order and joins them with commas, e.g. a.doc,
    	// b.doc and c.xls give "doc,xls".
    	StringBuilder builder=new StringBuilder();
    	List<String>dformats=new ArrayList<String>();
    	for (int i = 0; i < files.size(); i++) {
    		String file=files.get(i);
			String dformat=file.substring(file.lastIndexOf(".")+1,file.length());
			if(!dformats.contains(dformat)){
				dformats.add(dformat);
			}			
		}
    	
    	for (int i = 0; i <dformats.size(); i++) {
    		builder.append(dformats.get(i));
			if(i!=dformats.size()-1){
				builder.append(",");
			}			
		}
    	return builder.toString();
    }
    
	//弹出错误提示界面
	private void nullSelectedAlert(String title,String message,OBaseFrame frame){
		OAlertFrame alertdialog = new OAlertFrame(
				title, "OriExplorerFrame",
				message,
				OConfirmFrame.ConfirmType.WARN);
		alertdialog.open();
		// The alert is opened first, and then lockFrame is called with the frame passed in, here
		// the selection window.
		alertdialog.lockFrame(frame);
	}
	
	//执行编辑操作
	public void newISViewer(String path,String fileType,String filePath,OISEditorFactory.OISEditorType iseType) {
		try{
			HashMap<String, Object> initdata=new HashMap<String, Object>();			
			initdata.put("filetype", fileType);
	    	initdata.put("percpath", path);
	    	initdata.put("switchpath", path);
	    	// The editor is given the path returned by copyTempDocument, not filePath itself.
	    	UnstruData unstruData = new UnstruData();
	    	//用于加载待被编辑的文档
	    	unstruData.setPath(OISEditorTool.copyTempDocument(filePath));//拷贝
	    	initdata.put("unstrucdata",unstruData);
	    	
	    	HashMap<String, Object> msg=new HashMap<String, Object>();
	    	// percpath is left out of the message when path is null or empty, while initdata
	    	// always holds it.
	    	if(path!=null && !path.isEmpty()) {
	    		msg.put("percpath", path);
	    	}
	    	msg.put("actiontype", OISEditorFactory.OISEditorType.WHOLE_CREATE);
	    	HashMap<String, Object> data=new HashMap<String, Object>();
	    	data.put("initdata", initdata);
	    	msg.put("data",data);
			
			// execApplication is called before execAction sends the message to OriExplorer's
			// perceptAction; any exception is logged and not rethrown.
			OAppManager.getInstance().execApplication("OriExplorer",new Object[]{false});
			OAppManager.getInstance().execAction("OriExplorer", "perceptAction", new Object[]{msg},true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
	}

	public void autoStartToolImport(Object[] data) {
		// 获取工具导入配置
		ToolImportSetting toolImportSetting = OISEditorProcessor.getToolImportSetting();
		//配置为空，返回
		if(toolImportSetting == null){
			return;
		}
		//不是自动开启工具导入监控，返回
		if(!toolImportSetting.isAutostart()){
			return;
		}
		ToolImportManager.getInstance().autoStartToolImport();
	}

	public void startToolImport(Object[] data) {
		ToolImportManager.getInstance().startToolImport();
	}

	public void exitToolImport(Object data[]){
		ToolImportManager.getInstance().exitToolImport();
	}

	public void exitToolImportNoAsk(Object data[]){
		ToolImportManager.getInstance().exitToolImportNoAsk();
	}
}
