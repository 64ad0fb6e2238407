/*
 * When an editor close event (type 3) arrives, deletes every temporary file listed in the model
 * and then empties that list in place, so later readers of the model's list see it empty. Other
 * event types are ignored.
 */
package com.dordenia.app.explorer.percept.controller;

import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.explorer.percept.model.ExplorerModel;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorListener;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class IsEditorControl implements ISEditorListener {
	
	private PerceptFrame frame;
	private ExplorerModel model;

	protected static Logger log = OriLog.getLogger(IsEditorControl.class);
	
	public IsEditorControl(PerceptFrame frame){
		this.frame = frame;
		this.model = frame.getModel();
	}
	
	@Override
	public void fireISEditorChanged(ISEditorEvent isee) {
		if(isee.getType()==3){   // 编辑器关闭时删除临时文件
			List<File> tempFiles = model.getTempFiles();
			Iterator<File> it = tempFiles.iterator();
			while(it.hasNext()){
				File file = it.next();
				// The boolean result of delete() is not checked, and the list is cleared whether
				// or not each file was removed.
				file.delete();
			}
			tempFiles.clear();
		}
	}

}
