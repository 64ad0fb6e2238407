/*
 * Drives the desktop shortcut's import and export wizards: a click shows a two-item popup, and
 * each item walks the user through a chain of internal frames that hand off to each other through
 * listeners and action commands. Import goes from local file selection (checked against all known
 * data types) to choosing a leaf path in the tree (checked against that node template's formats),
 * then optionally to an import-way choice for several files, and finally to a background thread
 * that copies phone files to a temp folder before an import editor opens on the Swing thread.
 * Export goes from picking items in the tree to picking a local folder, choosing a format and
 * entering a person name, then opens an export editor. Step results are shared through importModel
 * and exportModel, and the frame fields let activeAllFrame bring an open wizard forward instead of
 * showing the menu again; temp copies are deleted when an editor reports closing.
 */
package com.dordenia.app.explorer.percept.shortcut.controller;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.percept.shortcut.ImExportShortcut;
import com.dordenia.app.explorer.percept.shortcut.model.ExportModel;
import com.dordenia.app.explorer.percept.shortcut.model.ImportModel;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorListener;
import com.dordenia.app.explorer.widget.iseditor.event.OPathSelectorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPathSelectorListener;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowListener;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsTreePaneEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsTreePaneListener;
import com.dordenia.app.explorer.widget.iseditor.frame.ChooseExportFormatFrame;
import com.dordenia.app.explorer.widget.iseditor.frame.ChooseImportWayFrame;
import com.dordenia.app.explorer.widget.iseditor.frame.WaitingFrame;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.view.comp.ExportPersonNameFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutEvent;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutListener;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.controller.OLocalFileTreeFilter;
import com.dordenia.framework.widget.basic.controller.OLocalFileTreeFilterImpl;
import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.data.FileItemManager;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowEvent;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.model.OFileListPhoneFilter;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.fileType.FileTypeUtil;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyVetoException;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * desktop import&export
 */

public class ImExportShortCutController extends OAppShortCutBasePaneController implements
		ODesktopShortcutListener,ISEditorListener{
	/**
	 * Shortcut component the popup is positioned against; its cursor shows busy while the menu is
	 * built.
	 */
	private JComponent comp;
	
	/**
	 * Rebuilt on every shortcut click; the wizard start methods restore its cursor and hide it
	 * once their first window is open.
	 */
	private OPopupMenu menu;
	
	/**
	 * Reused across runs; importFiles resets percPath, tpid and the sequence and serial-number
	 * flags at the start of each import.
	 */
	private ImportModel importModel;
	/**
	 * Reused across runs; exportIs resets percPath and tpid, and later steps fill in the
	 * selection, path and format flag.
	 */
	private ExportModel exportModel; 
	
	/**
	 * Wizard frames kept as fields so the "Last" buttons can reopen an earlier step and
	 * activeAllFrame can find any still-open step.
	 */
	private OLocalSelectFilesWindow imLocalFileWindow;
	private OLocalSelectFilesWindow exLocalFileWindow;
	private OPipsSelectFilesWindow  imFileWin;
	private OPipsSelectFilesWindow  exFileWin;
	
	/**
	 * Final editor frames; the controller registers itself on each editor's view to hear its close
	 * event.
	 */
	private ONormalFrame imEditor;
	private ONormalFrame exEditor;
	
	private ExportPersonNameFrame personNameFrame;
	private ChooseExportFormatFrame chooseFormatframe;
	private ChooseImportWayFrame chooseImportWayFrame;

	private UIAdapterUtil uIAdapterUtil;
	protected static Logger log = OriLog
			.getLogger(ExplorerShortCutSupportController.class);
	private ISEditorListener iSEditorListener;
	//目前导入方式，有本地文件和手机文件两种，本地文件可以直接操作；手机文件需要拷贝到本地，再进行操作。
	//拷贝生成的本地文件，将保存到tempFiles，用于监听框架关闭时删除
	private List<File> tempFiles;
	/**
	 * Per-run copy folder under the JVM temp directory, named by the current time in milliseconds
	 * when createTempFiles runs.
	 */
	private String tempPath;
	/**
	 * Created once and closed in init; reopened only while phone files are being copied.
	 */
	private WaitingFrame waitingFrame;
	/**
	 * Volatile because the Swing thread sets it from the waiting frame's close hook while the
	 * import thread reads it between copies.
	 */
	private volatile boolean stopLoad;

	/**
	 * Models and the adapter must exist before init, which reads a localized string through
	 * uIAdapterUtil.
	 */
	public ImExportShortCutController(ImExportShortcut comp) {
		this.comp = comp.getShortcut();
		importModel = new ImportModel();
		exportModel = new ExportModel();
		uIAdapterUtil = UIAdapterUtil.getInstance();
		init();
	}
	
	private void init() {

		// Stored so the anonymous classes below can register this controller on editor views
		// without qualifying this.
		iSEditorListener = this;
		tempFiles = new ArrayList<File>();
		waitingFrame = new WaitingFrame(uIAdapterUtil.getLocalString("Pips_Import_DialogWaiting"));
		try {
			// Starting closed makes activeFrame(waitingFrame) return false until a phone copy
			// actually opens it.
			waitingFrame.setClosed(true);
		} catch (PropertyVetoException ex) {
			log.error(OriLog.logStack(ex));
		}
		
	}
	

	@Override
	public void clickODesktopShortcut(final ODesktopShortcutEvent odse) {
		log.info(" Explorershortcut(ImExport) is clicked");
		Runnable runnable = new Runnable (){

			@Override
			public void run() {
				boolean enabled = false;
				// activeAllFrame returns true when it brought an already open wizard frame to
				// front; the menu is shown only when no such frame exists.
				enabled = !activeAllFrame();
				log.info(" Explorershortcut(ImExport) show popupmenu"+enabled);
				if (enabled){
					comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					createPopupMenu();
					int x=0;
					int y=0;
					// x shifts the menu left by a quarter of the width difference and y lifts it
					// by its full height so it sits above the shortcut. Example: menu width 200,
					// shortcut width 80, menu height 90 gives x = -30, y = -90.
					x=-(menu.getPreferredSize().width-comp.getWidth())/4;
					y=(int)-menu.getPreferredSize().getHeight();
					// Background image offset undoes that shift and moves to the shortcut's
					// centre, less twice the item spacing. With the numbers above and a spacing of
					// 5: 30 + 40 - 10 = 60.
					menu.getModel().setBgImgX((menu.getPreferredSize().width-comp.getWidth())/4+comp.getWidth()/2-2*menu.getModel().getSpace());
					menu.show(SwingUtilities.getWindowAncestor(comp), comp.getLocationOnScreen().x + x,
							comp.getLocationOnScreen().y + y);
					comp.setCursor(null);
				}
			}
			
		};
		SwingUtilities.invokeLater(runnable);
	}
	
	
	/**
	 * Returns true only for a frame that exists and is not closed, and activates it as a side
	 * effect.
	 */
	private boolean activeFrame(OBaseFrame frame){
		if (frame != null && !frame.isClosed()) {
			frame.active();
			return true;
		}
		return false;
	}
	
	private boolean activeAllFrame() {
		
		// Short-circuit order matters: evaluation stops at the first open frame, so only that one
		// is activated.
		return activeFrame(imLocalFileWindow)||activeFrame(imFileWin)||activeFrame(imEditor)
				||activeFrame(waitingFrame)||activeFrame(exFileWin)||activeFrame(exLocalFileWindow)
				||activeFrame(exEditor)||activeFrame(chooseFormatframe)||activeFrame(personNameFrame)
				||activeFrame(chooseImportWayFrame);
	}
	
	private void createPopupMenu(){
		// Relative image folder for the menu background and item icons.
		String iconpath = "explorer/shortcut/menu/";
		int width=uIAdapterUtil.getLocalBaseSize("MENU_IMPORT_WIDTH");
		uIAdapterUtil.getLocalBaseSize("MENU_IMPORT_HEIGHT");
		menu=new OPopupMenu();		
		Image ima=uIAdapterUtil.getLocalImage(iconpath+"popbg.png");
		menu.getModel().setBgImg((BufferedImage) ima);
		
		OMenuItem importFile=new OMenuItem(uIAdapterUtil.getLocalString("Pips_ImExport_Import"));
		Image normalImg = uIAdapterUtil.getLocalImage(iconpath+"import_blue.png");
		Image hoverImg = uIAdapterUtil.getLocalImage(iconpath+"import_white.png");
		importFile.setIcon(new ImageIcon(normalImg));
		importFile.getCmodel().setGlobalFont(uIAdapterUtil.getGlobalFont("SMALL_TITLE_FONT"));
		importFile.getCmodel().setIconTxtSpace(uIAdapterUtil.getGlobalBaseSize("SPACING")*2);
		importFile.getCmodel().setHoverIcon(new ImageIcon(hoverImg));
		importFile.getCmodel().setTxtNormalColor(uIAdapterUtil.getLocalColor("DESKTOP_IMPORT_MENUITEM"));
		// Row height is the font size plus four times the model spacing, so it follows the
		// configured font.
		importFile.setPreferredSize(new Dimension(width,
				importFile.getCmodel().getGlobalFont().getSize()+4*importFile.getCmodel().getSpace()));
		// Action commands are how actionPerformed tells the two items apart.
		importFile.setActionCommand("Import");
		importFile.addActionListener(this);
		
		OMenuItem exportIS=new OMenuItem(uIAdapterUtil.getLocalString("Pips_ImExport_Export"));
		Image normalImg2 = uIAdapterUtil.getLocalImage(iconpath+"export_blue.png");
		Image hoverImg2 = uIAdapterUtil.getLocalImage(iconpath+"export_white.png");
		exportIS.setIcon(new ImageIcon(normalImg2));
		exportIS.getCmodel().setGlobalFont(uIAdapterUtil.getGlobalFont("SMALL_TITLE_FONT"));
		exportIS.getCmodel().setIconTxtSpace(uIAdapterUtil.getGlobalBaseSize("SPACING")*2);
		exportIS.getCmodel().setHoverIcon(new ImageIcon(hoverImg2));
		exportIS.getCmodel().setTxtNormalColor(uIAdapterUtil.getLocalColor("DESKTOP_IMPORT_MENUITEM"));
		// Height is taken from importFile's model so both rows come out the same size.
		exportIS.setPreferredSize(new Dimension(width,
				importFile.getCmodel().getGlobalFont().getSize()+4*importFile.getCmodel().getSpace()));
		exportIS.setActionCommand("Export");
		exportIS.addActionListener(this);
		
		menu.add(importFile);
		menu.add(exportIS);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Dispatches on action command strings set on the menu items and on the wizard buttons
		// this controller rewires.
		if (e.getActionCommand().equals("Import")){
			menu.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			menu.setVisible(true);
			importFiles();
		}else if (e.getActionCommand().equals("Export")){
			menu.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			menu.setVisible(true);
			exportIs();
		}
		else if(e.getActionCommand().equals("Import_SelecetFile_Next")){
			// Reached from the file window's OK button, whose own handler importFiles replaced
			// with this controller.
			List<FileItem> files = imLocalFileWindow.getSelectedFiles();
			importModel.setFilePath(imLocalFileWindow.getPathCombox().getSelectedItem().toString());
			String fileNames = "";
			String filename = "";
			for(FileItem file : files){
				filename = file.getName();
				// Keeps only the part after the last backslash; a name without one is kept whole
				// since lastIndexOf gives -1.
				filename = filename.substring(filename.lastIndexOf("\\")+1);
				fileNames = fileNames+","+filename;
			}
			importModel.setSelectedFiles(files);
			// The loop leaves a leading comma, which is cut off here. Example: "a.txt" and "b.doc"
			// build ",a.txt,b.doc", stored as "a.txt,b.doc"; with no files the result is "".
			importModel.setFileNames(fileNames.substring(fileNames.indexOf(",")+1, fileNames.length()));
			
			List<String> canImportFiles = new ArrayList<String>();
			List<String> notImportFiles = new ArrayList<String>();
			for(FileItem file : files){
				filename = file.getName();
				filename = filename.substring(filename.lastIndexOf("\\")+1);
				// Extension is the text after the last dot, lowercased, so "Report.PDF" yields
				// "pdf"; a name without a dot is compared whole.
				String type = filename.substring(filename.lastIndexOf(".")+1, filename.length());
				type = type.toLowerCase();
				if(importModel.getAllDataFormat().contains(type)){
					canImportFiles.add(filename);
				}
				else{
					notImportFiles.add(filename);
				}
			}
			// If any selected file has an extension outside all known data types, a warning naming
			// the distinct extensions is locked over the file window and the wizard stays on this
			// step.
			if(files.size()==1 && !notImportFiles.isEmpty()){
				String message = String.format(UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_DordeniaNotSupport"),this.getFileDformat(notImportFiles));
				nullSelectedAlert(UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_DialogTitle"), message,imLocalFileWindow);
			}
			else if(files.size()!=1 && !notImportFiles.isEmpty()){
				String message = String.format(UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_DordeniaNotSupport"),this.getFileDformat(notImportFiles));
				nullSelectedAlert(UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_DialogTitle"), message,imLocalFileWindow);
			}
			else{
				// Closing and then firing COMPLETE runs the listener added in importFiles, which
				// builds the path selection window.
				imLocalFileWindow.close();
				imLocalFileWindow.notifyListeners(OLocalSelectFilesWindowEvent.COMPLETE);
			}
			
		}
		else if(e.getActionCommand().equals("Import_SelecetPath_Last")){
			// "Last" on the path step goes back: the path window closes and the same file window,
			// with its selection, is reopened.
			imFileWin.close();
			imLocalFileWindow.open();
			try {
				imLocalFileWindow.setClosed(false);
			} catch (PropertyVetoException ex) {
				log.error(OriLog.logStack(ex));
			}
		}
		else if(e.getActionCommand().equals("Import_SelecetPath_Next")){
			// Validates against the path held in importModel, which the tree and path selector
			// listeners keep updated.
			imSelectPathCompleted(importModel.getPercPath());
		}
		else if(e.getActionCommand().equals("Export_SelecetPath_Last")){
			// "Last" on the export folder step reopens the tree selection window.
			exLocalFileWindow.close();
			exFileWin.open();
			try {
				exFileWin.setClosed(false);
			} catch (PropertyVetoException ex) {
				log.error(OriLog.logStack(ex));
			}
		}
		
	}
	
	//import start
	private void importFiles(){
		// Starts an import run: resets importModel and opens the local file window, whose
		// completion chains into the path window and then into the import editor.
		log.info("destop importFiles start");
		// Allowed extensions for the first check come from all data types known to FileTypeUtil.
		importModel.setAllDataFormat(FileTypeUtil.getInstance().getAllDataTypes());
		importModel.setPercPath(OISEditorProcessor.getDefaultPercPath());
		importModel.setTpid("");
		// Defaults for a new run: not a sequence import, and serial numbers supported until a leaf
		// path's template says otherwise.
		importModel.setImAsSequence(false);
		importModel.setSupSerialno(true);
		log.info("new OLocalSelectFilesWindow start ");
		imLocalFileWindow = new OLocalSelectFilesWindow(
				uIAdapterUtil.getLocalString("Pips_ImExport_SelectFile"),
				uIAdapterUtil.getLocalString("Pips_ImExport_ImFileNameLabel"),
				false, null, null,
				uIAdapterUtil.getLocalString("Pips_ImExport_Next"),
				OLocalSelectFilesWindow.ChooseDataType.FILE, false, "", true,true);
		log.info("new OLocalSelectFilesWindow set properties start");
		imLocalFileWindow.setIconifiable(true); // 设置窗口右上角 有 最小化按钮
		imLocalFileWindow.setFrameIcon(new ImageIcon(uIAdapterUtil.getLocalImage("/explorer/logo/pips.png")));
		imLocalFileWindow.setFrameClass("OriExplorerFrame");
		// Swapping the OK handler lets actionPerformed validate the selection before the window
		// completes.
		imLocalFileWindow.getBtnOK().removeActionListener(imLocalFileWindow);
		imLocalFileWindow.getBtnOK().setActionCommand("Import_SelecetFile_Next");
		imLocalFileWindow.getBtnOK().addActionListener(this);
		imLocalFileWindow.addWindowListener(new OLocalSelectFilesWindowListener() {

			@Override
			public void actionCompleted(OLocalSelectFilesWindowEvent olsfwe) {
				log.info("imLocalFileWindow actionCompleted, create and open imFileWin(select percpath)");
				String treePath = "[1]";
              // Declared before the window subclass so its calParameters override can place it
              // beside OK.
              OButtonEx buttonLast=new OButtonEx(uIAdapterUtil.getLocalString("Pips_ImExport_Last"),
      				OButtonExModel.ButtonLevel.FUNCTION,OButtonExModel.ButtonUsage.DARKBACKGROUND);
              // The window shows the chosen file names from importModel as its name text.
              imFileWin=new OPipsSelectFilesWindow(uIAdapterUtil.getLocalString("Pips_ImExport_SelectPercPath"),
      			importModel.getPercPath(),1, 
		        uIAdapterUtil.getLocalString("Pips_ImExport_ImFileNameLabel"),
		        true, importModel.getFileNames(),
		        uIAdapterUtil.getLocalString("Pips_ImExport_Next"),
		        true, false, "", false,false){
			        	
			        	
			        	@Override
						public void calParameters() {
			        		super.calParameters();
			               
			        		// Places "Last" one margin to the left of OK with the same size.
			        		// Example: OK at x 400 and width 80 with margin 10 puts "Last" at x
			        		// 310.
			        		buttonLast.setBounds(getBtnOK().getX()-uIAdapterUtil.getGlobalBaseSize("COMPONENT_MARGIN")-getBtnOK().getWidth(), 
									             getBtnOK().getY(), 
									             getBtnOK().getWidth(),
									             getBtnOK().getHeight());
						}
			        	
		        };
		        imFileWin.setIconifiable(true);
		        imFileWin.setTreePath(treePath); // 设置 初始显示数的 路径
		        imFileWin.setFrameIcon(new ImageIcon(uIAdapterUtil.getLocalImage("/explorer/logo/pips.png")));
		        imFileWin.setFrameClass("OriExplorerFrame");
		        buttonLast.setActionCommand("Import_SelecetPath_Last");
		        buttonLast.addActionListener(ImExportShortCutController.this);
		        imFileWin.getBottom().add(buttonLast);
		        // Same handler swap as the file window, so imSelectPathCompleted validates the
		        // target node first.
		        imFileWin.getBtnOK().removeActionListener(imFileWin);
		        imFileWin.getBtnOK().setActionCommand("Import_SelecetPath_Next");
		        imFileWin.getBtnOK().addActionListener(ImExportShortCutController.this);
		        // Both the tree and the path selector feed resetSupSerialno, so whichever the user
		        // uses updates the target path and serial flag.
		        imFileWin.getTreePane().addListeners(new OPipsTreePaneListener() {

					@Override
					public void treeChange(OPipsTreePaneEvent optpe) {
						resetSupSerialno(optpe.getPerPath().getPath());
					}
					
				});
		        
		        imFileWin.getPathSelector().addListeners(new OPathSelectorListener(){

					@Override
					public void pathSelected(OPathSelectorEvent opse) {
						resetSupSerialno(opse.getPath());
					}
		        	
		        });
		        
		        imFileWin.addListeners(new OPipsSelectFilesWindowListener(){

					@Override
					public void actionCompleted(OPipsSelectFilesWindowEvent opsfwe) {
						log.info("imFileWin actionCompleted,create and open OISEditor");
						// Several files need the import-way choice; a single file goes straight to
						// the import thread.
						if(importModel.getSelectedFiles().size()>1){
							showChooseImportWayFrame(imFileWin);
						}
						else{
							showImportDialog();
						}
					}
			        	
		        });
		        imFileWin.open();
				log.info("open imFileWin successful");
			}
		});
		log.info("open imLocalFileWindow start");
		imLocalFileWindow.open();	
		log.info("open imLocalFileWindow successful");
		// Once the first window is open the menu's busy cursor is cleared and the menu hidden.
		menu.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		menu.setVisible(false);
	}
	
	/**
	 * @param thread 导入线程，中止加载时写入日志
	 * @return
	 */
	private boolean createTempFiles(Thread thread) {
		// Builds the list of local paths handed to the import editor: system files use their own
		// path, phone files are copied one by one into tempPath and each copy is recorded in
		// tempFiles. Returns false on a cancel, a copy exception, or when fewer paths than
		// selected items were collected.
		log.info("createTempFiles start");
		// Cleared per run so a cancel from an earlier run does not abort this one.
		stopLoad = false;
		FileItemManager manager = new FileItemManager();
		tempPath = System.getProperty("java.io.tmpdir")+File.separator+new Date().getTime();
		List<FileItem> fileItems = importModel.getSelectedFiles();
		List<String> pathList = new ArrayList<String>();
		File tempfile = null;
		List<String> filePathes = new ArrayList<String>();
		List<FileItem> phoneItems = new ArrayList<FileItem>();
		boolean hasPhonefile = false;
		boolean hasException=false;
		boolean successful = true;
		for (FileItem fileItem : fileItems) {
				if (fileItem.getSource().equals(DataSource.Phone)) {
					// The waiting frame is opened once, on the first phone file, after its close
					// hook is installed so that closing it sets stopLoad.
					if (waitingFrame!=null && hasPhonefile == false) {
						addListenerToWaitingFrame(thread);
						waitingFrame.open();
						try {
						    	waitingFrame.setClosed(false);
						} catch (PropertyVetoException ex) {
							log.error(OriLog.logStack(ex));
						}
					}
					hasPhonefile = true;
					// One item per copy call, so stopLoad is checked between files rather than
					// after a whole batch.
					phoneItems.clear();
					phoneItems.add(fileItem);
					try {
						if(!stopLoad){
							filePathes = manager.copyFilesFromDevice(phoneItems, tempPath);

							// Only a non-empty first path counts; a copy that returns nothing
							// leaves pathList short and the size check below turns that into
							// failure.
							if(filePathes!=null && !filePathes.isEmpty() && filePathes.get(0)!=null && !filePathes.get(0).isEmpty()){
								tempfile = new File(filePathes.get(0));
								tempFiles.add(tempfile);
								pathList.add(tempfile.getPath());
							}
						}
						else{//手机文件的copy过程被点击了“中止按钮”
							// stopLoad is set only as the waiting frame closes, so nothing is left
							// to close here; callers delete copies already made.
							return false;
						}
					} 
					catch (Exception e) {
						log.error(OriLog.logStack(e));
						successful = false;
						hasException=true;
						// The first copy exception ends the loop; later items are not attempted.
						break;
					}
				} 
				else if (fileItem.getSource().equals(DataSource.System)) {
					pathList.add(fileItem.getPath());
				}
			}
		// Any item whose source is neither phone nor system, or any lost copy, makes the counts
		// differ. Example: three selected and two paths collected means failure.
		if(pathList.size()!=fileItems.size()){
			successful = false;
		}
		if (successful == false) {
			log.info(" createTempFiles failed");
			if (hasPhonefile == true) {
				// Uses normalCloseWaitingFrame so this programmatic close does not set stopLoad.
				normalCloseWaitingFrame();
				OAlertFrame alertdialog;
					 alertdialog = new OAlertFrame(
							uIAdapterUtil.getGlobalString("Global_Title_Alert"),
						        "OriExplorerFrame",
						         uIAdapterUtil.getGlobalString("Widget_FileList_FileAlert")){};
				alertdialog.open();
				log.info("hasPhonefile createTempFiles failed");
				
			}
		}else{
			if(hasPhonefile){
				normalCloseWaitingFrame();
			}
		}
		// A cancel during the last copy is still reported as false even when all paths were
		// collected.
		if(stopLoad){
			return false;
		}
		// importFiles is set only on success, so showImportDialog can compare it with the selected
		// count.
		if(successful==true){
			importModel.setImportFiles(pathList);
		}
		log.info("createTempFiles end ，successful= "+successful);
		return successful;
	}
	
	/**
	 * Replaces the close hook installed by addListenerToWaitingFrame with empty hooks before
	 * closing, so a close done by the controller is not taken as a user cancel.
	 */
	private void normalCloseWaitingFrame(){
		OBaseFrameExecuter frameExecuter = new OBaseFrameExecuter(){

			@Override
			public void doBeforeClose() {
			}

			@Override
			public void doAfterClose() {
			}
			
		};
		waitingFrame.setFrameExecuter(frameExecuter);
		waitingFrame.close();
	}
	
	/**
	 * Clears all earlier No-button listeners so repeated imports do not stack handlers; No only
	 * closes the frame and the close hook does the cancelling.
	 */
	private void addListenerToWaitingFrame(final Thread thread){
		
		ActionListener[] actionListeners = waitingFrame.getBtnNo().getActionListeners();
		for(int i=0;i<actionListeners.length;i++){
			ActionListener actionListener = actionListeners[i];
			waitingFrame.getBtnNo().removeActionListener(actionListener);
		}
		waitingFrame.getBtnNo().addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				waitingFrame.close();

			}
			
		});
		
		OBaseFrameExecuter frameExecuter = new OBaseFrameExecuter(){

			@Override
			public void doBeforeClose() {
				// The copy loop sees this before its next file; a copy already in progress is not
				// interrupted by this code.
				stopLoad=true;
				log.info("thread.stop(),stopLoad=true"+thread);
			}

			@Override
			public void doAfterClose() {
			}
			
		};
		waitingFrame.setFrameExecuter(frameExecuter);

	}
	
	/**
	 * Only leaf paths are applied; any other path leaves percPath and the serial flag as they
	 * were. The flag follows the leaf template's serial-number setting.
	 */
	private void resetSupSerialno(String path){
		if(PercNodeHelper.isLeaf(path)){
			Istemplate istpl = OISEditorProcessor
					.getInfoSnippetFormat(PercNodeHelper.getNodeidByPath(path));
			if(!InfoSnippetHelper.isEnableSerialno(istpl)){
				importModel.setSupSerialno(false);
			}
			else{
				importModel.setSupSerialno(true);
			}
			importModel.setPercPath(path);
		}
	}
	
	/**
	 * A non-leaf path does nothing, leaving the path window open; for a leaf, every selected
	 * file's extension must be one the node template accepts.
	 */
	private void imSelectPathCompleted(String path) {
		if(PercNodeHelper.isLeaf(path)){
			Istemplate istpl = OISEditorProcessor
					.getInfoSnippetFormat(PercNodeHelper.getNodeidByPath(path));
			String dformat = getDformat(istpl);
			// getDformat returns null when the template has no main structure, which is treated as
			// no formats.
			if(dformat == null){
				dformat = "";
			}
			// The "is" type is always accepted on top of the node template's formats. The check is
			// an exact match against each extension of the "type:ext/ext" entries of this
			// comma-joined text.
			dformat = dformat + ","+"is";
			List<String> dformatList = new ArrayList<String>();
			for(String f : dformat.split(",")){
				// Example: "doc:doc/docx,img:jpg" plus ",is" gives doc, docx, jpg and is; an entry
				// without a colon is taken whole since indexOf gives -1.
				for(String ext : f.substring(f.indexOf(":")+1).split("/")){
					if(!ext.trim().isEmpty()){
						dformatList.add(ext.trim());
					}
				}
			}
			// The selection is read from the file window, which is closed but still held by the
			// field.
			List<FileItem> files = imLocalFileWindow.getSelectedFiles();
			List<String> canImportFiles = new ArrayList<String>();
			List<String> notImportFiles = new ArrayList<String>();
			String filename = "";
			for(FileItem file : files){
				filename = file.getName();
				filename = filename.substring(filename.lastIndexOf("\\")+1);
				String type = filename.substring(filename.lastIndexOf(".")+1, filename.length());
				type = type.toLowerCase();
				if(dformatList.contains(type)){
					canImportFiles.add(filename);
				}
				else{
					notImportFiles.add(filename);
				}
			}
			if(files.size()==1 && !notImportFiles.isEmpty()){
				String message = String.format(UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_NodeNotSupport"),this.getFileDformat(notImportFiles));
				nullSelectedAlert(UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_DialogTitle"), message,imFileWin);
			}
			else if(files.size()!=1 && !notImportFiles.isEmpty()){
				String message = String.format(UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_NodeNotSupport"),this.getFileDformat(notImportFiles));
				nullSelectedAlert(UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_DialogTitle"), message,imFileWin);
			}
			else{
				// Close, then notify the listener added in importFiles, then record the chosen
				// path as used.
				imFileWin.close();
				imFileWin.notifyListeners();
				imFileWin.updatePathUsageRecord();
			}

		}
	}
	
	/**
	 * Distinct extensions in first-seen order, joined with commas, case kept. Example: "a.PDF",
	 * "b.PDF", "c.xyz" gives "PDF,xyz".
	 */
	private String getFileDformat(List<String> files){
		StringBuilder builder = new StringBuilder();
		List<String> dformats = new ArrayList<String>();
		for(int i=0;i<files.size();i++){
			String file = files.get(i);
			String dformat = file.substring(file.lastIndexOf(".")+1, file.length());
			if(!dformats.contains(dformat)){
				dformats.add(dformat);
			}
		}
		for(int i=0;i<dformats.size();i++){
			builder.append(dformats.get(i));
			if(i!=dformats.size()-1){
				builder.append(",");
			}
		}
		return builder.toString();
	}
	
	/**
	 * Three outcomes: "" without a template, null when the main structure is missing or empty,
	 * otherwise the template's enabled unstructured types.
	 */
	private String getDformat(Istemplate istpl) {
		if(istpl==null){
			return "";
		}
		Mainstructtpl maintpl = istpl.getMainstructtpl();
		if (maintpl == null || maintpl.isEmpty()) {
			return null;
		} else {
			String dformat = InfoSnippetHelper.getEnableUnstrucTypes(istpl);
			return dformat;
		}
	}
	
	/**
	 * The warning is locked to the given frame so it stays with the wizard step that raised it.
	 */
	private void nullSelectedAlert(String title, String message, OBaseFrame frame) {
		OAlertFrame alertdialog = new OAlertFrame(title, "OriExplorerFrame",message, OConfirmFrame.ConfirmType.WARN);
		alertdialog.open();
		alertdialog.lockFrame(frame);
	}
    
	//export start
	private void exportIs(){
		// Starts an export run: resets exportModel and opens the tree window for choosing items,
		// whose completion opens the local folder window.
		log.info("destop exportIs start");
        exportModel.setPercPath(OISEditorProcessor.getDefaultPercPath());
        exportModel.setTpid("");
		String treePath = "[1]";
	    
	    exFileWin=new OPipsSelectFilesWindow(uIAdapterUtil.getLocalString("Pips_ImExport_SelectIs"),
			exportModel.getPercPath(),1, 
	        uIAdapterUtil.getLocalString("Pips_ImExport_ExFileNameLabel"),
	        true, "",
	        uIAdapterUtil.getLocalString("Pips_ImExport_Next"),
	        false, false, "", true,true);
		exFileWin.setIconifiable(true);
		exFileWin.setTreePath(treePath); // 设置 初始显示数的 路径
		exFileWin.setFrameIcon(new ImageIcon(uIAdapterUtil.getLocalImage("/explorer/logo/pips.png")));
		exFileWin.setFrameClass("OriExplorerFrame");
		// Defaults to the IS type until the tree window's completion event supplies its own flag.
		exportModel.setExAsISType(true);
		exFileWin.addListeners(new OPipsSelectFilesWindowListener(){

			@Override
			public void actionCompleted(OPipsSelectFilesWindowEvent opsfwe) {
				log.info("exFileWin actionCompleted, create and open exLocalFileWindow(select localpath)");
				// The completion event carries the type flag, path, selected ids and item views;
				// later steps read them back from exportModel.
				exportModel.setExAsISType(opsfwe.isFlag());
				exportModel.setPercPath(opsfwe.getPath());
				exportModel.setSelectedIsids(opsfwe.getInforIDs());
				exportModel.setSelectedInfors((List<IsView>)opsfwe.getInfors());
				OButtonEx buttonLast=new OButtonEx(uIAdapterUtil.getLocalString("Pips_ImExport_Last"),
	      				OButtonExModel.ButtonLevel.FUNCTION,OButtonExModel.ButtonUsage.DARKBACKGROUND);
				exLocalFileWindow=new OLocalSelectFilesWindow(
						uIAdapterUtil.getLocalString("Pips_ImExport_SelectFilePath"),
						uIAdapterUtil.getLocalString("Pips_ImExport_ExFileNameLabel"),
						true, getInfoSnippetTitleAppend(exportModel.getSelectedInfors()),
						null, 
						uIAdapterUtil.getLocalString("Pips_ImExport_Next"),
						OLocalSelectFilesWindow.ChooseDataType.PATH, false, "", false, false){
					 @Override
					public void calParameters() {
				        super.calParameters();
				          // Places "Last" to the left of OK with the same size, as in the import
				          // path window.
				          buttonLast.setBounds(getBtnOK().getX()-uIAdapterUtil.getGlobalBaseSize("COMPONENT_MARGIN")-getBtnOK().getWidth(), 
					             getBtnOK().getY(), 
					             getBtnOK().getWidth(),
					             getBtnOK().getHeight());
					}
				};
				OFileListPhoneFilter fileListPhoneFilter = new OFileListPhoneFilter();
				exLocalFileWindow.getTablePane().getModel().addFilter(fileListPhoneFilter);
				OLocalFileTreeFilter treefilter = new OLocalFileTreeFilterImpl();
				exLocalFileWindow.getFileTree().addLocalFileTreeFilter(treefilter);
				exLocalFileWindow.setIconifiable(true);
				buttonLast.setActionCommand("Export_SelecetPath_Last");
				buttonLast.addActionListener(ImExportShortCutController.this);
				exLocalFileWindow.getBottom().add(buttonLast);
				exLocalFileWindow.setFrameIcon(new ImageIcon(uIAdapterUtil.getLocalImage("/explorer/logo/pips.png")));
				exLocalFileWindow.setFrameClass("OriExplorerFrame");
				exLocalFileWindow.addWindowListener(new OLocalSelectFilesWindowListener() {

					@Override
					public void actionCompleted(OLocalSelectFilesWindowEvent olsfwe) {
						log.info("exLocalFileWindow actionCompleted,create and open ");
						List<String> ids = exportModel.getSelectedIsids();
						HashMap<String, String> tpids = getInfoTpidAppend(exportModel.getSelectedInfors());
						// A backslash is appended so the path handed on ends with a separator.
						StringBuilder path = new StringBuilder(olsfwe.getPath());
                        path.append("\\");
						showChooseFormatFrame(exLocalFileWindow, ids,tpids, path.toString());
					}

				});
				exLocalFileWindow.open();
				log.info("open exLocalFileWindow successful");
			}
	    	
	    });
	    exFileWin.open();
	    log.info("open exFileWin successful");
	    menu.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		menu.setVisible(false);
	}
	
	/**
	 * filetype is "org" when several items are selected, otherwise the single item's "dformat"
	 * property or "". Yes reopens the folder window as a back step; No, relabelled Next, moves on
	 * to the person-name frame.
	 */
	private void showChooseFormatFrame(final OLocalSelectFilesWindow localFileWindow,final List<String> ids,
			final HashMap<String, String> tpidmap,final String path){
		
		String filetype = "";
		if(ids.size()>1){
			filetype = "org";
		}
		else{
			InfoSnippet infoSnippet=OISEditorProcessor.getInfoSnippet(ids.get(0), "", false);
			Object objDformat=infoSnippet.getProperty().get("dformat");
			if(objDformat==null){
				filetype = "";
			}
			else{
				filetype=objDformat.toString();
			}
		}
		
		chooseFormatframe = new ChooseExportFormatFrame(
				uIAdapterUtil.getLocalString("ISEditor_Tip_ChooseExportFormat"),
				uIAdapterUtil.getLocalString("ISEditor_RadioButton_ChooseExportFormat"),
				filetype);
		chooseFormatframe.setTitle(uIAdapterUtil
				.getLocalString("ISEditor_FrameTitle_ChooseExportFormat"));
		chooseFormatframe.setFrameIcon(new ImageIcon(uIAdapterUtil.getLocalImage("/explorer/logo/pips.png")));
		chooseFormatframe.setFrameClass("OriExplorerFrame");
		
		if(chooseFormatframe.getBtnNo()!=null){
			chooseFormatframe.getBtnNo().setText(uIAdapterUtil.getLocalString("Pips_ImExport_Next"));
		}
		chooseFormatframe.getBtnYes().addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				chooseFormatframe.close();
				if(localFileWindow!=null){
					localFileWindow.open();
					try {
						localFileWindow.setClosed(false);
					} catch (PropertyVetoException ex) {
						log.error(OriLog.logStack(ex));
					}
				}
			}
			
		});
		
		chooseFormatframe.getBtnNo().addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				// The format chosen here overrides the flag set from the tree window's event.
				final boolean dordeniaFormat = chooseFormatframe.isDordeniaFormat();
				exportModel.setExAsISType(dordeniaFormat);
				chooseFormatframe.close();
				personNameFrame = new ExportPersonNameFrame(){

					@Override
					public void getReturnValue(String value) {
							// Called with the entered name; the export editor is created only from
							// here.
							showExportDialog(path, ids, tpidmap, value);
					}
					
				};
				log.info("open ExportPersonNameFrame");
				personNameFrame.setFrameIcon(new ImageIcon(uIAdapterUtil.getLocalImage("/explorer/logo/pips.png")));
				personNameFrame.setFrameClass("OriExplorerFrame");
				personNameFrame.open();
			}
			
		});
		log.info("open chooseFormatframe");
		chooseFormatframe.open();
	}
	
	/**
	 * Packs the wizard results into the init map the editor factory reads; the listener is added
	 * to the factory's view after open so the close event can be heard.
	 */
	private void showExportDialog(String path,List<String> ids,HashMap<String, String> tpidmap,String personName){
		OISEditorFactory factory = new OISEditorFactory();
		HashMap<String, Object> initdata = new HashMap<String, Object>();
		initdata.put("isid", ids);
		initdata.put("tpid", tpidmap);
		initdata.put("filepath", path);
		initdata.put("personName",personName);
		initdata.put("completeexport", exportModel.isExAsISType());
		exEditor = factory.createOISEditor(
				OISEditorFactory.OISEditorType.EXPORT, initdata);
		log.info("create exEditor Successful,ISID="+ids+"FILE_PATH="+path);
		exEditor.open();
		factory.getOISEditorView().addISEditorListener(iSEditorListener);
		log.info("open exEditor Successful");
	}
	
	/**
	 * An item id may be comma-joined; each non-empty part maps to that item's "timeperiod".
	 * Example: id "a,,b" with period "t1" gives {a: t1, b: t1}; a repeated id keeps the last
	 * item's value.
	 */
	private HashMap<String, String> getInfoTpidAppend(List<IsView> items){
		HashMap<String, String> map = new HashMap<String, String>();
		for(IsView item : items){
			String id = item.getId();
			String tpid = item.get("timeperiod").toString();
			if(id.contains(",")){
				String[] strs = id.split(",");
				for(String str:strs){
					if(str!=null && !str.equals("")){
						map.put(str,tpid);
					}
				}
			}
			else{
				map.put(id,tpid);
			}
		}
		return map;
	}
	
	/**
	 * Joins "localtitle" values with a fullwidth comma, with no separator before the first.
	 * Example: "A" and "B" give "A，B".
	 */
	private String getInfoSnippetTitleAppend(List<IsView> items){
		StringBuilder builder = new StringBuilder();
		for (IsView item : items) {
			String title = item.get("localtitle").toString();
			if (builder.length() != 0) {
				builder.append("，");
			}
			builder.append(title);
		}
		return builder.toString();
    }

	@Override
	public void fireISEditorChanged(ISEditorEvent isee) {
		// 3: ISEDITOR_CLOSE
		if(isee.getType()==3){
			log.info("eventtype = ISEDITOR_CLOSE");
			Iterator<File> it = tempFiles.iterator();
			File file;
			while(it.hasNext()){
				file = it.next();
				file.delete();
			}
		}
	}
	
	/**
	 * The frame starts from importModel's serial support flag. Yes reopens the path window as a
	 * back step; No, relabelled Next, stores the chosen sequence mode and starts the import.
	 */
	private void showChooseImportWayFrame(final OPipsSelectFilesWindow pipsWindow){
		
		chooseImportWayFrame = new ChooseImportWayFrame(
				importModel.isSupSerialno());
		chooseImportWayFrame.setTitle(uIAdapterUtil.getLocalString("ISEditor_FrameTitle_ChooseImportWay"));
		chooseImportWayFrame.setFrameIcon(new ImageIcon(uIAdapterUtil.getLocalImage("/explorer/logo/pips.png")));
		chooseImportWayFrame.setFrameClass("OriExplorerFrame");
		
		if(chooseImportWayFrame.getBtnNo()!=null){
			chooseImportWayFrame.getBtnNo().setText(uIAdapterUtil.getLocalString("Pips_ImExport_Next"));
		}
		chooseImportWayFrame.getBtnYes().addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				chooseImportWayFrame.close();
				if(pipsWindow!=null){
					pipsWindow.open();
					try {
						pipsWindow.setClosed(false);
					} catch (PropertyVetoException ex) {
						log.error(OriLog.logStack(ex));
					}
				}
			}
			
		});
		
		chooseImportWayFrame.getBtnNo().addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				final boolean selectedSerialno = chooseImportWayFrame.isSelectedSerialno();
				importModel.setImAsSequence(selectedSerialno);
				chooseImportWayFrame.close();
						showImportDialog();
				
			}
			
		});
		log.info("open chooseImportWayFrame");
		chooseImportWayFrame.open();
	}
	
	private void showImportDialog(){
		// Copying runs on a named thread so phone copies do not block the Swing thread; the editor
		// is then created back on the Swing thread through invokeLater.
		final Thread thread = new Thread() {

			@Override
			public void run() {
				boolean result = createTempFiles(this);
				// On failure or cancel, every recorded copy is deleted and the list cleared before
				// returning without opening an editor.
				if(!result){
					Iterator<File> ite = tempFiles.iterator();
					File file;
					while(ite.hasNext()){
						file = ite.next();
						file.delete();
					}
					tempFiles.clear();
					return;
				}
				
				// Returns without an editor when the collected paths do not cover every selected
				// file.
				if(importModel.getSelectedFiles().size()!=importModel.getImportFiles().size()){
					return ;
				}
				
				final OISEditorFactory factory = new OISEditorFactory();
				final HashMap<String, Object> initdata = new HashMap<String, Object>();
				initdata.put("percpath", importModel.getPercPath());
				initdata.put("switchpath", importModel.getPercPath());
				initdata.put("filepath", importModel.getImportFiles());
				initdata.put("sequenceimport", importModel.isImAsSequence());
				InfoSource source = new InfoSource();
				source.setSrcType(1);
				initdata.put("source",source);
				initdata.put("openExplorerApp",true);
				SwingUtilities.invokeLater(new Runnable(){

					@Override
					public void run() {
						imEditor = factory.createOISEditor(
								OISEditorFactory.OISEditorType.IMPORT, initdata);
						log.info("create imEditor Successful,path="+importModel.getPercPath()+"FILE_PATH="+importModel.getSelectedFiles());
						imEditor.open();
						// The controller is registered on this editor's view so its close event
						// deletes the temp copies.
						factory.getOISEditorView().addISEditorListener(iSEditorListener);
						log.info("open imEditor Successful");
					}

				});
			}
		
		};
		thread.setName("importFiles");
		thread.start();
	}

}
