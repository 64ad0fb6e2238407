/*
 * Mouse listener for browsing inside an archive, sharing its state (nesting level, inner path,
 * selected names and types, listing data) through the model. Toolbar clicks move up one directory
 * or back to the root, then empty the selection. Releases on the table record the selected files.
 * A double-click on a table row either enters a directory entry or hands a single file to the
 * editor for extraction and opening.
 */
package com.dordenia.tool.zip.controller;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.zip.comp.ODecompressEditor;
import com.dordenia.tool.zip.model.ODecompressModel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;

import org.apache.log4j.Logger;

public class ODeCompressController extends MouseAdapter{
	private ODecompressEditor editor;
	private ODecompressModel model;
	private static Logger logger = OriLog.getLogger(ODeCompressController.class);
	/**
	 * Supplies the localized strings that the toolbar tooltips are compared against to tell the
	 * buttons apart.
	 */
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();  

	public ODeCompressController(ODecompressModel model, ODecompressEditor editor){
		this.model = model;
		this.editor = editor;
	}

	/**
	 * 鼠标单击事件，用来处理工具条按钮的事件
	 */
	public void mouseClicked(MouseEvent me){
		Object obj = me.getSource();
		if(obj instanceof OToolBarButton){
			try{
				buttonProcess(obj);
			}catch(Exception ex){
				// The error is only logged; the selection below is still cleared whether or not
				// navigation succeeded.
				logger.error(ex);
			}
		    // Both selection lists are emptied in place, then passed back through the setters so
		    // the model receives the now-empty lists.
		    model.getSelectpath().clear();
		    model.getSelecttype().clear();
		    model.setSelectpath(model.getSelectpath());
		    model.setSelecttype(model.getSelecttype());
		}
	}

	/**
	 * 鼠标按键事件，用来处理table的选择和双击事件
	 */
	public void mouseReleased(MouseEvent me){
		Object obj = me.getSource();
		if(obj instanceof JTable){
			tableProcess(obj, me);
		}
	}

	/**
	 * 工具条按钮事件的处理函数
	 * @param obj Object
	 * @throws Exception
	 */
	private void buttonProcess(Object obj)throws Exception {
		OToolBarButton btn = (OToolBarButton)obj;
		String innerfilepath = null;
		// At level 0 the listing is already the archive root, so neither button changes anything.
		if(model.getLevel() == 0){
			return;
		}
		
		if(btn.getToolTipText().equals(adapter.getLocalString("Zip_UP"))){
			//返回上级
			String[] tmp = null;
			innerfilepath = model.getInnerfilepath();
			// The split drops the trailing empty piece, so "a/b/" gives ["a","b"]; the loop keeps
			// all but the last, giving "a/", while "a/" alone gives length 1 and the root "".
			tmp = innerfilepath.split("/");
			if(tmp.length == 1){
				innerfilepath = "";
			}else{
				//去掉最后一级，返回上级目录
				String str = "";
				for (int i = 0; i <= tmp.length-2; i++) {
					str += tmp[i] + "/";
				}
				innerfilepath = str;
			}
			//设定压缩件层数
			model.setLevel(model.getLevel()-1);
		}else if(btn.getToolTipText().equals(adapter.getLocalString("Zip_Back_To_Root"))){
			//返回到压缩件根目录
			innerfilepath = "";
			model.setLevel(0);
		}
		//更改压缩件路径
		model.setInnerfilepath(innerfilepath);
		model.setData(model.lookFile());
	}

	/**
	 *  压缩件列表事件的处理函数
	 * @param obj Object
	 * @param me MouseEvent
	 */
	private void tableProcess(Object obj, MouseEvent me){
		JTable tbl = (JTable)obj;
		List<String> selectionTypes = new ArrayList<String>();
		List<String> selectionNames = new ArrayList<String>();
		
		//get the selections
		int[] rows = tbl.getSelectedRows();
		String filetype = null;
		String filename = null;
		for(int i=0;i<rows.length;i++){
			filename = (String)tbl.getValueAt(rows[i], 0);
			// A name ending in "/" is a directory entry.
			if(!filename.endsWith("/")){
				selectionNames.add(filename);
				selectionTypes.add(OFileTool.getExtensionName(filename));
			}else{
				// If any selected row is a directory, both lists are emptied, so a selection
				// mixing "x.txt" and "dir/" records nothing.
				selectionTypes.clear();
				selectionNames.clear();
				break;
			}
		}
		model.setSelecttype(selectionTypes);
		model.setSelectpath(selectionNames);
		
		if(me.getClickCount() == 2){
		    int row = tbl.rowAtPoint(me.getPoint());
		    // rowAtPoint returns -1 when the click lies below the last row.
		    if (row < 0) {
		    	return;
		    }
		    String fname = (String)tbl.getValueAt(row, 0);
		    if(fname.endsWith("/")){
		    	//设定压缩件层数
				String oldPath = model.getInnerfilepath();
				model.setLevel(model.getLevel()+1);
				//压缩件内路径
				model.setInnerfilepath(fname);
				try {
					model.setData(model.getDataByPath(fname));
				} catch (Exception ex) {
					// Level and inner path are restored when loading the directory fails, so the
					// model does not point at a listing that was never loaded.
					model.setLevel(model.getLevel()-1);
					model.setInnerfilepath(oldPath);
					logger.error(ex);
				}
		    }else{
		    	String extensionName = OFileTool.getExtensionName(fname);
				ToolManager mgr = ToolManager.getToolManager();
				// The extension is lowercased and trimmed before lookup, so "A.TXT" matches a
				// registered "txt".
				if(mgr.getAllExtensions().contains(extensionName.toLowerCase().trim())){
					List<String> selected = new ArrayList<String>();
					selected.add(fname);
					// The "openfile" state is set before extraction, and only the double-clicked
					// entry is passed.
					editor.setState("openfile");
					editor.extractFile(null, selected, null);
				}else{
					showAlertFrame(editor,"暂不支持该格式文件的打开！");
				}		    	
		    }
		}
	}
	
	/**
	 * 显示消息框对话框。
	 * 
	 * @param page 用来查找父窗体的组件。
	 * @param msg 对话框中显示的消息内容。
	 */
	public static void showAlertFrame(JComponent page, String msg) {
		OBaseFrame frame = FrameUtil.getParentFrame(page);
		
		OAlertFrame alertFrame = new OAlertFrame(
				UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), frame.getFrameClass(), msg);

		alertFrame.setFrameIcon(frame.getFrameIcon());
		alertFrame.open();
		// The parent frame supplies the alert's frame class and icon; the parent is locked only
		// after the alert has been opened.
		alertFrame.lockFrame(frame);
	}
}
