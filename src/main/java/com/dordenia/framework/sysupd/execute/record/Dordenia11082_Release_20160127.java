/*
 * Removes a fixed list of outdated library and control files under the relative lib folder when
 * constructed. It logs each path that could not be removed. The paths are relative, so they
 * resolve against the process's working directory. Each file is tried on its own, so one failure
 * does not stop the rest.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.platform.util.log.OriLog;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * 内容：1.删除过期文档删除
 */
public class Dordenia11082_Release_20160127 {
	
	private static final Logger logger = OriLog.getLogger(Dordenia11082_Release_20160127.class);
	
	public Dordenia11082_Release_20160127(){
		deleteOldFile();
	}
	
	/**
	 * 删除过期文档删除
	 */
	private void deleteOldFile(){
		String[] filePaths = new String[]{
				".\\lib\\gui\\AxMSDocViewer.ocx",
				".\\lib\\gui\\dsoframer.ocx",
				".\\lib\\gui\\OfficeEditor.jar",
				".\\lib\\OriFactory.jar",
				".\\lib\\OriDesktop.jar",
				".\\lib\\com-dordenia-timeflow-view.jar",
				".\\lib\\OriAddressBook.jar",
				".\\lib\\OriChannelPipe.jar",
				".\\lib\\OriImage.jar",
				".\\lib\\com-dordenia-timeflow-widget.jar",
				".\\lib\\OriWidget.jar", 
				".\\lib\\OriAppService.jar", 
				".\\lib\\com-dordenia-timeflow-business.jar",
				".\\lib\\OriSysManageService.jar", 
				".\\lib\\com-dordenia-timeflow-common.jar", 
				".\\lib\\OriFramework.jar", 
				".\\lib\\OriCommon.jar", 
				".\\lib\\OriNativeKit.jar",
				".\\lib\\OriResource.jar", 
				".\\lib\\OriAppData.jar", 
				".\\lib\\OriSysManageData.jar",
				".\\lib\\OriKeywordDistill.jar"
		};
		// Each path is attempted in turn, and a failed delete is logged without aborting the loop.
		for (int i = 0; i < filePaths.length; i++) {
			boolean ret = deleteFile(filePaths[i]);
			if(!ret){
				logger.error("delete file "+filePaths[i]+" failed");
			}
		}
	}

	/**
	 * Returns true for a path that does not exist, so files that are already gone are not
	 * reported. Otherwise it returns File.delete's result, which is false for a locked file or a
	 * non-empty directory.
	 */
	private boolean deleteFile(String filePath){
		File file = new File(filePath);
		if(file.exists()){
			return file.delete();
		}else{
			return true;
		}
	}
	
}
