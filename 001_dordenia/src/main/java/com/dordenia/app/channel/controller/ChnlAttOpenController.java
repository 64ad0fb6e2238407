/*
 * Opens message attachments and their linked information snippets inside the application. A lazily
 * created shared instance looks up a tool pane for the attachment's temporary file, places it in
 * an inner frame titled with the file name, opens the file in it and locks the channel frame;
 * closing that inner frame closes the pane held in the toolPane field. openInfoSnippet opens the
 * snippet editor when the attachment's snippet still exists, and otherwise offers to open the
 * attachment itself through openAttachByTool. A helper maps file type names to editor components.
 */
package com.dordenia.app.channel.controller;

import com.dordenia.app.channel.ChannelIFrame;
import com.dordenia.app.channel.business.util.Utilies;
import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.constant.GUIConstants;
import com.dordenia.app.channel.data.entity.Attachment;
import com.dordenia.app.channel.util.ChannelUtil;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CompressionEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.EditorPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.HtmlEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ImageEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.MediaEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficeExcelEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficePptEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficeWordEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.PdfEditor;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.tool.toolmanager.OBaseToolPane;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.OInternalFrameEvent;
import com.dordenia.framework.widget.basic.event.OInternalFrameListener;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.util.FileHelper;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.event.InternalFrameEvent;

/**
 * 附件打开控制器类
 */
public class ChnlAttOpenController extends ChnlControllerAdapter {
	
	/**
	 * Pane of the most recently opened attachment; inner frames read it when closing, so it always
	 * refers to the latest lookup.
	 */
	private  OBaseToolPane toolPane;
	/**
	 * Starts true and is cleared on the first activation of an attachment frame that has a pane
	 * and is not closing.
	 */
	private  boolean isFirst;
	/**
	 * Set as soon as an attachment frame starts closing; activation handling returns early once it
	 * is true.
	 */
	private  boolean isClose;
	private  static ChnlAttOpenController inst = null;
	
	/**
	 * Synchronized lazy creation: the first call builds the instance and sets its fields, and
	 * later calls return that same object.
	 */
	public static synchronized ChnlAttOpenController getInstance(){
		if (inst == null) {
			inst = new ChnlAttOpenController();
			inst.toolPane = null;
			inst.isFirst = true;
			inst.isClose = false;
		}
		return inst;
	}
	
	/**
	 * 打开消息附件
	 * @param attach 消息附件
	 */
	public void openChnlAttach(Attachment attach) {
		
		
	}
	
	/**
	 * 用工具打开消息附件
	 * @param attach 消息附件
	 */
	public void openAttachByTool(Attachment attach){
		try {
			ChannelIFrame frame = ChannelNativeCache.getChannelIFrame();
			// A null attachment or a blank file name only shows an alert; no frame or tool is
			// created.
			if (attach == null || attach.getFileName()==null || attach.getFileName().trim().isEmpty()) {
				ChannelUtil.showMessagePanel(frame, UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), UIAdapterUtil.getInstance().getLocalString("Channel_AttachFile_Error"), true);
				return;
			}
			
			ToolManager tool = ToolManager.getToolManager();
			String extension = "." + attach.getType();
			String tempDir = Utilies.getTempDir(attach);
			// The temp location is parsed as a URI so its path part can serve as a file path; a
			// string that is not a valid URI throws and ends in the catch below.
			URI  fileUri   = new URI(tempDir);
			String filepath = fileUri.getPath();
			// URI paths begin with a slash; for example a path of "/C:/tmp/a.doc" becomes
			// "C:/tmp/a.doc" before the tool lookup.
			if(filepath.startsWith("/")){
		        filepath = filepath.replaceFirst("/", "");
			}
			ChnlAttachInnerFrame innerFrame =new ChnlAttachInnerFrame();
			// The pane is chosen by file path; a null result means no tool handles this file, and
			// the user gets an alert instead.
			toolPane = tool.getToolPane(filepath);
			if(toolPane  == null){
				String ext = OFileTool.getExtensionName(filepath);
				ChannelUtil.showMessagePanel(frame, UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
						String.format(UIAdapterUtil.getInstance().getLocalString("Channel_AttachOpen_Error"),
										ext.equals(filepath) ? UIAdapterUtil.getInstance().getLocalString("Channel_Attach_This") : ext),
						true);
				return;
			}
			innerFrame.setWorkPane(toolPane);
			
			// Type names whose frame title gets a read-only suffix; the type compared against them
			// comes from the file extension via FileHelper.
			List<String> readOnlyType=new ArrayList<String>();
			readOnlyType.add("html");
			readOnlyType.add("txt");
			readOnlyType.add("word");
			readOnlyType.add("ppt");
			readOnlyType.add("excel");
			readOnlyType.add("is");
			
			
			String title = attach.getFileName();
			String type = FileHelper.getFileTypeByName(OFileTool.getExtensionName(filepath));
			if(readOnlyType.contains(type)){
				title += "  ("+UIAdapterUtil.getInstance().getGlobalString("ToolManager_ReadOnly")+")";
			}
			
			// Files with the "is" extension, compared case-insensitively, get a configured dialog
			// size; the suffix is added here only when the type check above has not already added
			// it, so the title never carries it twice.
			if(filepath.substring(filepath.lastIndexOf(".")+1).equalsIgnoreCase("is")){
				innerFrame.setSize(
						UIAdapterUtil.getInstance().getGlobalBaseSize("TOOLMANAGER_DIALOG_IS_WIDTH"),
						UIAdapterUtil.getInstance().getGlobalBaseSize("TOOLMANAGER_DIALOG_IS_HEIGHT"));
				if(!readOnlyType.contains(type)){
					title += "  ("+UIAdapterUtil.getInstance().getGlobalString("ToolManager_ReadOnly")+")";
				}
			}
			
			// The frame is titled and opened before the tool loads the file, and the channel frame
			// is locked last.
			innerFrame.setTitle(title);
			innerFrame.open();
			toolPane.openTool(filepath);
			innerFrame.lockFrame(frame);
			
		} catch (Exception e) {
			// Any failure is only logged, so the user sees no message for it.
			OriLog.getLogger(getClass()).error(OriLog.logStack(e));
		}
		
		
	}
	
	/**
	 * Inner frame hosting a tool pane; it listens to its own events so that closing it releases
	 * the pane through ToolManager.
	 */
	class ChnlAttachInnerFrame extends ONormalFrame implements OInternalFrameListener {

		public ChnlAttachInnerFrame() {
			super(UIAdapterUtil.getInstance().getLocalString("Channel_AttachOpen_IFrame_Name"),
					"ChannelIFrame", false,new boolean[3]);
			// Default size; "is" files get a configured size set after construction.
			setSize(1000, 600);
			setIconifiable(false);
			setFrameIcon(GUIConstants.FRAMEICON_CHANNEL);
			addInternalFrameListener(this);
		}
		
		public void internalFrameMaxed(OInternalFrameEvent oife) {}
		public void internalFrameRestor(OInternalFrameEvent oife) {}
		public void internalFrameLocked(OInternalFrameEvent oife) {}
		public void internalFrameUnLocked(OInternalFrameEvent oife) {}

		@Override
		public void internalFrameOpened(InternalFrameEvent e) {
		}

		@Override
		public void internalFrameClosing(InternalFrameEvent e) {
			// Releases the pane stored in the shared field, which is the one from the latest
			// openAttachByTool call.
			isClose = true;
			if (toolPane != null){
				ToolManager.getToolManager().closeToolPane(toolPane);
			}
		}

		@Override
		public void internalFrameClosed(InternalFrameEvent e) {
		}

		@Override
		public void internalFrameIconified(InternalFrameEvent e) {
		}

		@Override
		public void internalFrameDeiconified(InternalFrameEvent e) {
		}

		@Override
		public void internalFrameActivated(InternalFrameEvent e) {
			// Returns early when no pane was found or a frame is closing; otherwise the only
			// effect is clearing isFirst.
			if (toolPane == null) {
				return;
			}
			if (isClose) {
				return;
			}
			if (!isFirst) {}
			isFirst = false;
		}

		@Override
		public void internalFrameDeactivated(InternalFrameEvent e) {
		}
	}
	
	
	/**
	 * 打开消息附件关联的信息片段
	 * @param attach 消息附件
	 */
	public void openInfoSnippet(final Attachment attach){
		
		// Expects a non-null attachment; a missing or blank info id does nothing.
		if (attach.getInfoId() == null || attach.getInfoId().trim().isEmpty()) {
			return;
		}
		
		// The snippet is opened in the editor only when it exists and is not flagged deleted;
		// otherwise the user is offered the attachment file instead.
		InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(attach.getInfoId(),"",false);
		
		if(infoSnippet != null && !infoSnippet.isDelete()) {
			OISEditorFactory factory = new OISEditorFactory();
			HashMap<String, Object> initdata = new HashMap<String, Object>();
			initdata.put("isid", attach.getInfoId());		
			ONormalFrame editor = factory.createOISEditor(OISEditorFactory.OISEditorType.OPEN, initdata);
			// A null editor from the factory is ignored without any message.
			if (editor == null) {
				return;
			}
			editor.open();
		} else {
			final OConfirmFrame alertdialog = new OConfirmFrame(
					UIAdapterUtil.getInstance().getLocalString("Channel_Alert_Tips"),"ChannelIFrame",
					UIAdapterUtil.getInstance().getLocalString("Channel_AttachOpen_NoInfo") ,
					OConfirmFrame.ConfirmType.INFORMATION,
					new boolean[]{true,true,false});
			
			// Yes is relabelled and rewired to close the dialog and open the attachment file
			// itself, while No only closes it; each button has the dialog's own listener removed
			// first.
			alertdialog.getBtnYes().setText(UIAdapterUtil.getInstance().getLocalString("Channel_AttachOpen_Open"));
			
			alertdialog.getBtnYes().removeActionListener(alertdialog);
			alertdialog.getBtnYes().addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					alertdialog.close();
					openAttachByTool(attach);
				}
			});
			alertdialog.getBtnNo().removeActionListener(alertdialog);
			alertdialog.getBtnNo().addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					alertdialog.close();
				}
			});
			ChannelUtil.showDialogInApp(alertdialog);
		}
	}
	
	/**
	 * Returns a new editor in the LOADING state for a type name such as "word" or "pdf"; video and
	 * audio share MediaEditor, while "is" and unknown names leave the result null. The three
	 * office editors get the size -1 by -1 as passed, and a null fileType throws
	 * NullPointerException.
	 */
	private CommonEditor createUnstrucToolByFileType(String fileType) {
		Object o = null;
		EditorPane.EditorState editorState = EditorPane.EditorState.LOADING;
		if (fileType.equals("html")) {
			o = new HtmlEditor(editorState);
		
		} else if (fileType.equals("word")) {
			o = new OfficeWordEditor(editorState);
			((OfficeWordEditor) o).setSize(-1, -1);
		} else if (fileType.equals("ppt")) {
			o = new OfficePptEditor(editorState);
			((OfficePptEditor) o).setSize(-1, -1);
		} else if (fileType.equals("excel")) {
			o = new OfficeExcelEditor(editorState);
			((OfficeExcelEditor) o).setSize(-1, -1);
		} else if (fileType.equals("image")) {
			o = new ImageEditor(editorState);
		} else if (fileType.equals("pdf")) {
			o = new PdfEditor(editorState);
		} else if (fileType.equals("video")) {
			o = new MediaEditor(editorState);
		} else if (fileType.equals("audio")) {
			o = new MediaEditor(editorState);
		} else if (fileType.equals("compress")) {
			o = new CompressionEditor(editorState);
		} else if (fileType.equals("is")) {
		}
		return (CommonEditor) o;
	}
}
