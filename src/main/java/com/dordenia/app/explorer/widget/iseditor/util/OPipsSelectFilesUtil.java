/*
 * Opens a file-picker window over the parent frame, filtered by a list of image extensions, and
 * replaces the OK button's own handling with a listener defined here. That listener exports the
 * data of each chosen info snippet to a new temp file and passes the list of written paths to the
 * callback. The window is opened and then locks the parent frame while it is shown.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.iseditor.filter.IsListPaneTypeFilter;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.controller.OPipsSelectFilesCallBack;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OPipsSelectFilesUtil {
	
	
	/**
	 * 选择一个怕聊通或则聊绵单个文件，类似于传统图片框的图片浏览器
	 * @param parentFrame
	 */
	public static void selectOneImage(OBaseFrame parentFrame,OPipsSelectFilesCallBack callback){
		
		UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();
		
		final OPipsSelectFilesWindow pipsWindow = new OPipsSelectFilesWindow(
				uIAdapterUtil.getLocalString("ImageGroupEditor_ImExport_SelectIs"),
				OISEditorProcessor.getDefaultPercPath(),
				1,
				uIAdapterUtil.getLocalString("Pips_Operation_Window_CopyAndMove_LabelText"),
				false,
				"",
				uIAdapterUtil.getGlobalString("Global_Button_Ok"),
				false,
				false,
				"",
				true,
				true,
				true);

		pipsWindow.setIconifiable(true);
		pipsWindow.setTreePath("[1]");
		pipsWindow.setFrameIcon(parentFrame.getFrameIcon());
		pipsWindow.setFrameClass(parentFrame.getFrameClass());
		
		// The extensions are split on commas into a fixed-size list, so adding a type means
		// editing this string.
		List<String> types = Arrays.asList("jpeg,png,jpg,gif,bmp,heic".split(","));
		IsListPaneTypeFilter typeFilter = new IsListPaneTypeFilter(types);
		pipsWindow.getTablePane().getModel().addFilter(typeFilter);
		// Removing the window itself as a listener stops its own OK handling, so only the listener
		// added below reacts to the button.
		pipsWindow.getBtnOK().removeActionListener(pipsWindow);

		pipsWindow.getBtnOK().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				List<String> infoidList = pipsWindow.getInforIDs();
				// With nothing selected the window stays open and the callback is not called.
				if (infoidList == null || infoidList.isEmpty()) {
					return;
				}

				final List<String> filepaths = new ArrayList<String>();
				String extension;
				
				String filepath;
				for (int i = 0; i < infoidList.size(); i++) {
					final InfoSnippet info = OISEditorProcessor.getInfoSnippet(infoidList.get(i), "", false);
					extension = (String) info.getMainstruct().get("dformat");
					filepath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + String.valueOf(System.currentTimeMillis()) + "@"
												+ info.getMainstruct().get("localtitle") + "." + extension;
						
					File tmp = new File(filepath);
					if (!tmp.getParentFile().exists()) {
						tmp.getParentFile().mkdirs();
					}

					// Only paths whose load reports success are kept, so the callback list can be
					// shorter than the selection, or empty.
					boolean loadUnstruData = OISEditorProcessor.loadUnstruData(info.getId(), filepath, "");
					if (loadUnstruData) {
						filepaths.add(filepath);
					}
					
				}

				// The window is closed before the callback runs, so the callback sees it already
				// gone.
				pipsWindow.updatePathUsageRecord();
				pipsWindow.close();

				callback.call(filepaths);

			}
			});

		pipsWindow.setShowInWindow(parentFrame.isShowInWindow());
			pipsWindow.open();
			pipsWindow.lockFrame(parentFrame);
	}
	
}
