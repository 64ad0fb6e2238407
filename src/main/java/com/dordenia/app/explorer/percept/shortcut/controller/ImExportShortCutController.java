/*
 * Drives a desktop shortcut that lets the user import files into, or export info snippets out of,
 * the application through a chain of internal frames. A click refocuses any wizard frame that is
 * already open, or else shows a popup with Import and Export items. Import goes from a local file
 * chooser to a perc-path chooser and, for several files, an import-way chooser; it then copies
 * phone files to a temp folder on a worker thread and opens an import editor on the event thread.
 * Export goes from a snippet chooser to a folder chooser, a format chooser and a person-name
 * frame, then opens an export editor. The importModel and exportModel fields carry the choices
 * between steps, and wizard buttons route back through actionPerformed by their action command.
 */
package com.dordenia.app.explorer.percept.shortcut.controller;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.percept.shortcut.ImExportShortcut;
import com.dordenia.app.explorer.percept.shortcut.model.ExportModel;
import com.dordenia.app.explorer.percept.shortcut.model.ImportModel;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorListener;
import com.dordenia.app.explorer.widget.iseditor.event.OPathSelectorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPathSelectorListener;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowListener;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsTreePaneEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsTreePaneListener;
import com.dordenia.app.explorer.widget.iseditor.filter.OPathSelectorFilterSelectAttachInfo;
import com.dordenia.app.explorer.widget.iseditor.filter.OPipsTreeFilterSelectAttachInfo;
import com.dordenia.app.explorer.widget.iseditor.frame.ChooseExportFormatFrame;
import com.dordenia.app.explorer.widget.iseditor.frame.ChooseImportWayFrame;
import com.dordenia.app.explorer.widget.iseditor.frame.WaitingFrame;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerVipUtils;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.comp.ExportPersonNameFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutEvent;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutListener;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.tool.toolmanager.ToolManager;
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
import com.dordenia.framework.widget.basic.model.OFileListTableFilter;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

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
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Acts as the shortcut's click listener, as the ActionListener for every popup item and wizard
 * button it creates, and as an ISEditorListener on each editor it opens, so that temp files are
 * removed when an editor closes.
 */
public class ImExportShortCutController extends OAppShortCutBasePaneController
		implements ODesktopShortcutListener, ISEditorListener {
	/**
	 * Shortcut component that the popup is placed against; it stays null when the constructor
	 * receives null.
	 */
	private JComponent comp;
	/**
	 * Rebuilt by createPopupMenu on every click that shows the popup.
	 */
	private OPopupMenu menu;
	/**
	 * Created once in the constructor and reused by every import run, so a chosen perc path
	 * carries over to the next run.
	 */
	private ImportModel importModel;

	private ExportModel exportModel;
	/**
	 * Wizard frames, each replaced when its step is reached; activeAllFrame checks all of them so
	 * that a second click brings an open wizard forward instead of starting another one.
	 */
	private OLocalSelectFilesWindow imLocalFileWindow;
	private OLocalSelectFilesWindow exLocalFileWindow;
	private OPipsSelectFilesWindow imFileWin;
	private OPipsSelectFilesWindow exFileWin;
	private ONormalFrame imEditor;
	private ONormalFrame exEditor;
	private ExportPersonNameFrame personNameFrame;
	private ChooseExportFormatFrame chooseFormatframe;
	private ChooseImportWayFrame chooseImportWayFrame;
	private UIAdapterUtil uIAdapterUtil;
	protected static Logger log = OriLog.getLogger(ImExportShortCutController.class);
	/**
	 * Optional extra listener, registered on each import and export editor next to this
	 * controller.
	 */
	private ISEditorListener iSEditorListener;
	/**
	 * Collects the phone-file copies of every import run; showImportDialog deletes and clears them
	 * when a run fails, and fireISEditorChanged deletes them when an editor closes.
	 */
	private List<File> tempFiles; // 临时文件存储导入的单个文档
	/**
	 * Set by createTempFiles to the system temp directory plus the current time in milliseconds.
	 */
	private String tempPath; // 临时文件路径

	/**
	 * Built once in init and reused; it is opened only while phone files are being copied.
	 */
	private WaitingFrame waitingFrame;

	/**
	 * Volatile because the waiting frame's close executer sets it on the event thread while the
	 * "importFiles" worker thread reads it between copies.
	 */
	private volatile boolean stopLoad; // 停止拷贝
	/**
	 * Passed to the import editor under the "contactid" key.
	 */
	private String contactid; // 当前云录音联系人id

	/**
	 * Passed to the import editor under the "openExplorerApp" key.
	 */
	private boolean openExplorerApp = true; // 默认为打开
	/**
	 * When set, openFrame shows the import frames as dialogs inside this frame instead of on the
	 * main desktop.
	 */
	private OBaseFrame parentFrame;
	/**
	 * Replaces the local file chooser's title when it is not empty.
	 */
	private String importFrameTitle; // 自定义导入标题
	/**
	 * When non-empty, filters both the path selector and the tree of the import path chooser.
	 */
	private List<String> containsDestpathList; // 目标有值才会显示的采灵感路径

	/**
	 * The models and the adapter are created before init, and init then builds the shared waiting
	 * frame.
	 */
	public ImExportShortCutController(ImExportShortcut comp) {
		if (comp != null) {
			this.comp = comp.getShortcut();
		}
		importModel = new ImportModel();
		exportModel = new ExportModel();
		uIAdapterUtil = UIAdapterUtil.getInstance();
		init();
	}

	/**
	 * The waiting frame is marked closed straight away so that activeAllFrame skips it until a
	 * phone copy opens it.
	 */
	private void init() {
		tempFiles = new ArrayList<File>();
		waitingFrame = new WaitingFrame(uIAdapterUtil.getLocalString("Pips_Import_DialogWaiting"));
		try {
			waitingFrame.setClosed(true);
		} catch (PropertyVetoException ex) {
			log.error(OriLog.logStack(ex));
		}
	}

	/**
	 * The work is posted with invokeLater, so the popup is built and shown on the event thread.
	 */
	public void clickODesktopShortcut(ODesktopShortcutEvent odse) {
		log.info(" Explorershortcut(ImExport) is clicked");
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				boolean enabled = false;
				// activeAllFrame returns true when it has just refocused an open wizard frame, and
				// in that case no popup is shown.
				enabled = (!activeAllFrame());
				log.info(" Explorershortcut(ImExport) show popupmenu" + enabled);
				if (enabled) {
					comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					createPopupMenu();
					int x = 0;
					int y = 0;

					// Centres the popup over the shortcut by a quarter of the width difference and
					// lifts it by its full height; for a 200-pixel menu over an 80-pixel shortcut,
					// x = -(120)/4 = -30, and the background image's X becomes 30 + 40 - 2*space.
					x = -(menu.getPreferredSize().width - comp.getWidth()) / 4;
					y = -(int) menu.getPreferredSize().getHeight();
					menu.getModel().setBgImgX(
							(menu.getPreferredSize().width - comp.getWidth()) / 4 + comp.getWidth() / 2
									- menu.getModel().getSpace() * 2);

					// Screen coordinates are turned into window-relative ones by subtracting the
					// adapter's frame offsets.
					menu.show(SwingUtilities.getWindowAncestor(comp), comp.getLocationOnScreen().x + x
							- uIAdapterUtil.getFrameX(), comp.getLocationOnScreen().y + y - uIAdapterUtil.getFrameY());
					comp.setCursor(null);
				}
			}

		};
		SwingUtilities.invokeLater(runnable);

	}

	/**
	 * Returns true only for a frame that exists and is not closed, after bringing it forward.
	 */
	private boolean activeFrame(OBaseFrame frame) {
		if (frame != null && !frame.isClosed()) {
			frame.active();
			return true;
		}
		return false;

	}

	/**
	 * The || chain stops at the first open frame in this order, so at most one frame is activated.
	 */
	private boolean activeAllFrame() {
		return activeFrame(imLocalFileWindow) || activeFrame(imFileWin) || activeFrame(imEditor)
				|| activeFrame(waitingFrame) || activeFrame(exFileWin) || activeFrame(exLocalFileWindow)
				|| activeFrame(exEditor) || activeFrame(chooseFormatframe) || activeFrame(personNameFrame)
				|| activeFrame(chooseImportWayFrame);

	}

	/**
	 * Builds a new two-item menu; the items carry the "Import" and "Export" commands, which
	 * actionPerformed handles.
	 */
	private void createPopupMenu() {
		String iconpath = "explorer/shortcut/menu/";
		int width = uIAdapterUtil.getLocalBaseSize("MENU_IMPORT_WIDTH");
		uIAdapterUtil.getLocalBaseSize("MENU_IMPORT_HEIGHT");

		menu = new OPopupMenu();
		Image ima = uIAdapterUtil.getLocalImage(iconpath + "popbg.png");
		menu.getModel().setBgImg((BufferedImage) ima);

		OMenuItem importFile = new OMenuItem(uIAdapterUtil.getLocalString("Pips_ImExport_Import"));

		Image normalImg = uIAdapterUtil.getLocalImage(iconpath + "import_blue.png");
		Image hoverImg = uIAdapterUtil.getLocalImage(iconpath + "import_white.png");

		importFile.setIcon(new ImageIcon(normalImg));
		importFile.getCmodel().setGlobalFont(uIAdapterUtil.getGlobalFont("SMALL_TITLE_FONT"));
		importFile.getCmodel().setIconTxtSpace(uIAdapterUtil.getGlobalBaseSize("SPACING") * 2);
		importFile.getCmodel().setHoverIcon(new ImageIcon(hoverImg));
		importFile.getCmodel().setTxtNormalColor(uIAdapterUtil.getLocalColor("DESKTOP_IMPORT_MENUITEM"));
		// Row height is font size plus four times the item spacing; a 14-point font with spacing 3
		// gives 26 pixels.
		importFile.setPreferredSize(new Dimension(width, importFile.getCmodel().getGlobalFont().getSize() + 4
				* importFile.getCmodel().getSpace()));

		importFile.setActionCommand("Import");
		importFile.addActionListener(this);

		OMenuItem exportIS = new OMenuItem(uIAdapterUtil.getLocalString("Pips_ImExport_Export"));

		Image normalImg2 = uIAdapterUtil.getLocalImage(iconpath + "export_blue.png");
		Image hoverImg2 = uIAdapterUtil.getLocalImage(iconpath + "export_white.png");

		exportIS.setIcon(new ImageIcon(normalImg2));
		exportIS.getCmodel().setGlobalFont(uIAdapterUtil.getGlobalFont("SMALL_TITLE_FONT"));
		exportIS.getCmodel().setIconTxtSpace(uIAdapterUtil.getGlobalBaseSize("SPACING") * 2);
		exportIS.getCmodel().setHoverIcon(new ImageIcon(hoverImg2));
		exportIS.getCmodel().setTxtNormalColor(uIAdapterUtil.getLocalColor("DESKTOP_IMPORT_MENUITEM"));
		exportIS.setPreferredSize(new Dimension(width, importFile.getCmodel().getGlobalFont().getSize() + 4
				* importFile.getCmodel().getSpace()));
		exportIS.setActionCommand("Export");
		exportIS.addActionListener(this);

		menu.add(importFile);
		menu.add(exportIS);
	}

	/**
	 * Every import frame opens through here, so parentFrame decides where it appears; the export
	 * frames call open() directly.
	 */
	private void openFrame(OBaseFrame innerFrame) {
		if (parentFrame != null) { // 在parentFrame中打开innerFrame
			OISEditorTool.showDialogInDialog(parentFrame, innerFrame);
		} else { // 在主桌面打开innerFrame
			innerFrame.open();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Dispatches on the action commands set on the popup items and on the wizard buttons.
		if (e.getActionCommand().equals("Import")) {
			// The menu stays visible with a wait cursor while the first wizard frame is built, and
			// is then hidden.
			menu.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			menu.setVisible(true);
			importFiles();
			menu.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			menu.setVisible(false);
		} else if (e.getActionCommand().equals("Export")) {
			menu.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			menu.setVisible(true);
			exportIs();
			menu.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			menu.setVisible(false);
		} else if (e.getActionCommand().equals("Import_SelecetFile_Next")) {
			// Next in the local file chooser: records the chosen folder and files, then checks
			// every extension against the allowed formats.
			List<FileItem> files = imLocalFileWindow.getSelectedFiles();
			importModel.setFilePath(imLocalFileWindow.getPathCombox().getSelectedItem().toString());
			String fileNames = "";
			String filename = "";
			for (FileItem file : files) {
				filename = file.getName();
				// Keeps only the text after the last backslash; a name without one is left whole,
				// because lastIndexOf returns -1.
				filename = filename.substring(filename.lastIndexOf("\\") + 1);
				fileNames = fileNames + "," + filename;
			}
			importModel.setSelectedFiles(files);
			// Removes the leading comma, so ",a.txt,b.doc" becomes "a.txt,b.doc"; with no files
			// the string is empty, and substring(0) keeps it empty.
			importModel.setFileNames(fileNames.substring(fileNames.indexOf(",") + 1, fileNames.length()));

			List<String> canImportFiles = new ArrayList<String>();
			List<String> notImportFiles = new ArrayList<String>();
			for (FileItem file : files) {
				filename = file.getName();
				filename = filename.substring(filename.lastIndexOf("\\") + 1);
				// The extension is the text after the last dot, lowercased; a name without a dot
				// yields the whole name.
				String type = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
				type = type.toLowerCase();
				// Tested against the format list that importFiles stored for the current perc
				// path.
				if (importModel.getAllDataFormat().contains(type)) {
					canImportFiles.add(filename);
				} else {
					notImportFiles.add(filename);
				}

			}

			// If any file is unsupported, both branches show the same warning listing its distinct
			// extensions, and the chooser stays open for a new choice.
			if (files.size() == 1 && !notImportFiles.isEmpty()) {
				String message = String.format(UIAdapterUtil.getInstance().getLocalString(
						"Pips_ImExport_DordeniaNotSupport"), getFileDformat(notImportFiles));

				nullSelectedAlert(UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_DialogTitle"), message,
						imLocalFileWindow);
			} else if (files.size() != 1 && !notImportFiles.isEmpty()) {

				String message = String.format(UIAdapterUtil.getInstance().getLocalString(
						"Pips_ImExport_DordeniaNotSupport"), getFileDformat(notImportFiles));
				nullSelectedAlert(UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_DialogTitle"), message,
						imLocalFileWindow);
			} else {
				// Closing first and then firing COMPLETE runs the listener that importFiles
				// registered, which builds the perc-path chooser.
				imLocalFileWindow.close();
				imLocalFileWindow.notifyListeners(OLocalSelectFilesWindowEvent.COMPLETE);
			}

		} else if (e.getActionCommand().equals("Import_SelecetPath_Last")) {

			// Back button of the path chooser: reopens the same local chooser instance, so its
			// earlier selection is kept.
			imFileWin.close();
			openFrame(imLocalFileWindow);
			try {
				imLocalFileWindow.setClosed(false);
			} catch (PropertyVetoException ex) {
				log.error(OriLog.logStack(ex));
			}
		} else if (e.getActionCommand().equals("Import_SelecetPath_Next")) {
			// Validates the selection against the perc path last stored by the tree or
			// path-selector listeners.
			imSelectPathCompleted(importModel.getPercPath());

		} else if (e.getActionCommand().equals("Export_SelecetPath_Last")) {

			// Back button of the export folder chooser: returns to the snippet chooser.
			exLocalFileWindow.close();
			exFileWin.open();
			try {
				exFileWin.setClosed(false);
			} catch (PropertyVetoException ex) {
				log.error(OriLog.logStack(ex));
			}
		}

	}

	/**
	 * Joins the formats with "/", so [doc, pdf] becomes "doc/pdf"; a null or empty list yields "".
	 */
	private String getDataFormatStr(List<String> formats) {
		StringBuilder builderFormat = new StringBuilder();
		if (formats != null) {
			for (int i = 0; i < formats.size(); i++) {
				if (builderFormat.length() == 0) {
					builderFormat.append(formats.get(i));
				} else {
					builderFormat.append("/").append(formats.get(i));
				}
			}
		}

		return builderFormat.toString();
	}

	/**
	 * Starts an import run: resets tpid and builds the local file chooser whose OK button leads
	 * into actionPerformed.
	 */
	public void importFiles() {
		log.info("destop importFiles start");
		importModel.setTpid("");
		log.info("new OLocalSelectFilesWindow start ");
		imLocalFileWindow = new OLocalSelectFilesWindow(uIAdapterUtil.getLocalString("Pips_ImExport_SelectFile"),
				uIAdapterUtil.getLocalString("Pips_ImExport_ImFileNameLabel"), false, null, null,
				uIAdapterUtil.getLocalString("Pips_ImExport_Next"), OLocalSelectFilesWindow.ChooseDataType.FILE, false,
				"", true, true);
		log.info("new OLocalSelectFilesWindow set properties start");
		imLocalFileWindow.setIconifiable(true);
		imLocalFileWindow.setFrameIcon(new ImageIcon(uIAdapterUtil.getLocalImage("/explorer/logo/pips.png")));
		imLocalFileWindow.setFrameClass("OriExplorerFrame");
		if (!StringUtils.isEmpty(importFrameTitle)) {
			imLocalFileWindow.setTitle(importFrameTitle);
		}

		List<String> formats = ToolManager.getToolManager().getAllExtensions();
		// On the first run the default path allows every tool extension and no table filter is
		// added; later runs take the allowed formats from the stored path's template.
		if (StringUtils.isEmpty(importModel.getPercPath())) {
			importModel.setPercPath(OISEditorProcessor.getDefaultPercPath());
			importModel.setAllDataFormat(getDataFormatStr(formats));
		} else {
			Istemplate istpl = OISEditorProcessor.getInfoSnippetFormat(importModel.getPercPath());
			// Templates that do not enable unstructured data restrict both the model's formats and
			// the visible files to the formats the template allows.
			if (!InfoSnippetHelper.isEnableUnstrucData(istpl)) {
				List<String> enableFileFormatsWithIS = InfoSnippetHelper.getEnableFileFormatsWithIS(istpl);
				importModel.setAllDataFormat(getDataFormatStr(enableFileFormatsWithIS));
				OFileListTableFilter filter = new OFileListTableFilter();
				filter.setDformat(enableFileFormatsWithIS);
				imLocalFileWindow.getTablePane().getModel().addFilter(filter);
			} else {
				importModel.setAllDataFormat(getDataFormatStr(formats));
				OFileListTableFilter filter = new OFileListTableFilter();
				filter.setDformat(formats);
				imLocalFileWindow.getTablePane().getModel().addFilter(filter);
			}

		}
		// Swaps the window's own OK handling for this controller, so that formats are checked
		// before COMPLETE is fired.
		imLocalFileWindow.getBtnOK().removeActionListener(imLocalFileWindow);
		imLocalFileWindow.getBtnOK().setActionCommand("Import_SelecetFile_Next");
		imLocalFileWindow.getBtnOK().addActionListener(this);
		imLocalFileWindow.addWindowListener(new OLocalSelectFilesWindowListener() {

			// Runs after the file check passes and builds the perc-path chooser seeded with the
			// stored path and the joined file names.
			public void actionCompleted(OLocalSelectFilesWindowEvent olsfwe) {
				log.info("imLocalFileWindow actionCompleted, create and open imFileWin(select percpath)");

				String treePath = "[1]";
				final OButtonEx buttonLast = new OButtonEx(uIAdapterUtil.getLocalString("Pips_ImExport_Last"),
						OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);

				imFileWin = new OPipsSelectFilesWindow(uIAdapterUtil.getLocalString("Pips_ImExport_SelectPercPath"),
						importModel.getPercPath(), 1, uIAdapterUtil.getLocalString("Pips_ImExport_ImFileNameLabel"),
						true, importModel.getFileNames(), uIAdapterUtil.getLocalString("Pips_ImExport_Next"), true,
						false, "", false, false) {
					@Override
					public void calParameters() {
						super.calParameters();
						buttonLast.setBounds(
								getBtnOK().getX() - uIAdapterUtil.getGlobalBaseSize("COMPONENT_MARGIN")
										- getBtnOK().getWidth(), getBtnOK().getY(), getBtnOK().getWidth(), getBtnOK()
										.getHeight());
					}
				};
				imFileWin.setIconifiable(true);
				imFileWin.setFrameIcon(new ImageIcon(uIAdapterUtil.getLocalImage("/explorer/logo/pips.png")));
				imFileWin.setFrameClass("OriExplorerFrame");

				// 目标有值才会显示的采灵感路径 设置
				if (containsDestpathList != null && !containsDestpathList.isEmpty()) {
					OPathSelectorFilterSelectAttachInfo pathSelectFilter = new OPathSelectorFilterSelectAttachInfo(
							containsDestpathList);
					imFileWin.getPathSelector().addFilter(pathSelectFilter);

					imFileWin.getPipsTree().addFilter(new OPipsTreeFilterSelectAttachInfo(containsDestpathList));
				}

				imFileWin.setTreePath(treePath);

				buttonLast.setActionCommand("Import_SelecetPath_Last");
				buttonLast.addActionListener(ImExportShortCutController.this);
				imFileWin.getBottom().add(buttonLast);
				// OK is rerouted again, so imSelectPathCompleted validates before the completion
				// listener runs.
				imFileWin.getBtnOK().removeActionListener(imFileWin);
				imFileWin.getBtnOK().setActionCommand("Import_SelecetPath_Next");
				imFileWin.getBtnOK().addActionListener(ImExportShortCutController.this);
				// Tree clicks and path-selector choices both feed resetCurModelPath, which keeps
				// only leaf paths.
				imFileWin.getTreePane().addListeners(new OPipsTreePaneListener() {
					public void treeChange(OPipsTreePaneEvent optpe) {
						resetCurModelPath(optpe.getPerPath().getPath());
					}
				});
				imFileWin.getPathSelector().addListeners(new OPathSelectorListener() {
					public void pathSelected(OPathSelectorEvent opse) {
						resetCurModelPath(opse.getPath());
					}
				});
				imFileWin.addListeners(new OPipsSelectFilesWindowListener() {
					public void actionCompleted(OPipsSelectFilesWindowEvent opsfwe) {
						log.info("imFileWin actionCompleted,create and open OISEditor");
						// Picks the import mode: a group view fixes it, several files go to the
						// import-way chooser, and a single file imports as single.
						importModel.setPercPath(opsfwe.getPath());
						if (opsfwe.isInGroup() && opsfwe.getGroupView() != null) {
							// 组导入
							HashMap<String, Object> initdata = new HashMap<String, Object>();

							initdata.put("percpath", importModel.getPercPath());
							initdata.put("switchpath", importModel.getPercPath());
							InfoSource source = new InfoSource();
							source.setSrcType(1);

							IsView groupView = opsfwe.getGroupView();
							// A serial group gives a sequence import and a version group a version
							// import, both with the group id; any other group imports singly.
							if (groupView.isSerialGroup()) {
								initdata.put("sequenceimport", true);
								initdata.put("sergroupid", groupView.getId());
							} else if (groupView.isVersionGroup()) {
								initdata.put("versionimport", true);
								initdata.put("vergroupid", groupView.getId());
							} else {
								initdata.put("singleimport", true);
							}
							importModel.setInitData(initdata);
							showImportDialog();

						} else if (importModel.getSelectedFiles().size() > 1) {
							showChooseImportWayFrame(imFileWin);
						} else {
							// 单个文件导入
							HashMap<String, Object> initdata = new HashMap<String, Object>();

							initdata.put("percpath", importModel.getPercPath());
							initdata.put("switchpath", importModel.getPercPath());

							InfoSource source = new InfoSource();
							source.setSrcType(1);
							initdata.put("singleimport", true);

							importModel.setInitData(initdata);
							showImportDialog();
						}

					}

				});
				openFrame(imFileWin);
				log.info("open imFileWin successful");
			}

		});
		log.info("open imLocalFileWindow start");
		openFrame(imLocalFileWindow);
		log.info("open imLocalFileWindow successful");

	}

	/**
	 * Runs on the import worker thread. Phone files are copied one at a time into a new temp
	 * folder, while system files are used where they are; it returns false when the user stopped
	 * the copy or any file yields no path.
	 */
	private boolean createTempFiles(final Thread thread) {
		log.info("createTempFiles start");
		stopLoad = false; // 每次初始化为false
		FileItemManager manager = new FileItemManager();

		tempPath = System.getProperty("java.io.tmpdir") + File.separator + new Date().getTime();

		List<FileItem> fileItems = importModel.getSelectedFiles();
		List<String> pathList = new ArrayList<String>();
		File tempfile = null;
		List<String> filePathes = new ArrayList<String>();
		List<FileItem> phoneItems = new ArrayList<FileItem>();
		boolean hasPhonefile = false; // 判断是否含有手机文件，如果没有手机文件则不弹等待对话框

		boolean hasException = false;
		boolean successful = true; // 复制标识
		for (FileItem fileItem : fileItems) {
			if (fileItem.getSource().equals(DataSource.Phone)) {
				// The waiting frame and its cancel wiring are set up once, before the first phone
				// file is copied.
				if (waitingFrame != null && !hasPhonefile) {
					addListenerToWaitingFrame(thread);
					waitingFrame.open();
					try {
						waitingFrame.setClosed(false);
					} catch (PropertyVetoException ex) {
						log.error(OriLog.logStack(ex));
					}
				}
				hasPhonefile = true;
				// The list is reused with a single item, so each copy returns one path that is
				// read at index 0.
				phoneItems.clear();
				phoneItems.add(fileItem);
				try {
					// stopLoad is checked before each copy, so cancelling takes effect between
					// files and not during a copy.
					if (!stopLoad) {
						filePathes = manager.copyFilesFromDevice(phoneItems, tempPath);
						// A copy counts only when it returns a non-empty first path; otherwise
						// nothing is added and the size check below marks the run failed.
						if (filePathes != null && !filePathes.isEmpty() && filePathes.get(0) != null
								&& !filePathes.get(0).isEmpty()) {
							tempfile = new File(filePathes.get(0));
							tempFiles.add(tempfile);
							pathList.add(tempfile.getPath());
						}
					} else {
						// 停止复制
						return false;
					}
				} catch (Exception e) {
					log.error(OriLog.logStack(e));
					successful = false;
					hasException = true;
					// The first copy error ends the loop and the remaining files are skipped.
					break;
				}
			} else if (fileItem.getSource().equals(DataSource.System)) {
				pathList.add(fileItem.getPath());
			}
		}

		// Any file that was not copied, or whose source is neither Phone nor System, leaves
		// pathList short; three files with one empty copy give 2 against 3.
		if (pathList.size() != fileItems.size()) {
			successful = false;

		}
		if (!successful) {
			log.info(" createTempFiles failed");
			if (hasPhonefile) {
				normalCloseWaitingFrame();
				OAlertFrame alertdialog = new OAlertFrame(uIAdapterUtil.getGlobalString("Global_Title_Alert"),
						"OriExplorerFrame", uIAdapterUtil.getGlobalString("Widget_FileList_FileAlert")) {

				};
				alertdialog.open();
				log.info("hasPhonefile createTempFiles failed");

			}
		} else {
			// 结束
			if (hasPhonefile) {
				normalCloseWaitingFrame();
			}
		}

		// A cancelled run returns false even when the loop finished, so the import file list is
		// not updated.
		if (stopLoad) {
			return false;
		}
		// 复制成功，再去修改导入的文件列表
		if (successful) {
			// The import list is replaced only on success, so a failed run leaves the previous
			// list in place.
			importModel.setImportFiles(pathList);
		}
		log.info("createTempFiles end ，successful= " + successful);
		return successful;

	}

	/**
	 * Installs an empty executer before closing, so that this close does not set stopLoad the way
	 * a user cancel does.
	 */
	private void normalCloseWaitingFrame() {
		OBaseFrameExecuter frameExecuter = new OBaseFrameExecuter() {
			public void doBeforeClose() {

			}

			public void doAfterClose() {

			}
		};
		waitingFrame.setFrameExecuter(frameExecuter);
		waitingFrame.close();

	}

	/**
	 * Old No-button listeners are removed first so they do not pile up across runs; the thread
	 * parameter is only logged.
	 */
	private void addListenerToWaitingFrame(final Thread thread) {

		for (ActionListener actionListener : waitingFrame.getBtnNo().getActionListeners()) {
			waitingFrame.getBtnNo().removeActionListener(actionListener);
		}
		waitingFrame.getBtnNo().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				waitingFrame.close();
			}
		});

		OBaseFrameExecuter frameExecuter = new OBaseFrameExecuter() {
			public void doBeforeClose() {
				// A close started by the No button or the frame sets stopLoad, which the copy loop
				// reads before its next file.
				stopLoad = true;
				log.info("thread.stop(),stopLoad=true" + thread);

			}

			public void doAfterClose() {

			}
		};
		waitingFrame.setFrameExecuter(frameExecuter);
	}

	/**
	 * Non-leaf paths are ignored, so the model keeps the last leaf that was chosen.
	 */
	private void resetCurModelPath(String path) {
		if (PercNodeHelper.isLeaf(path)) {
			importModel.setPercPath(path);
		}
	}

	/**
	 * Does nothing for a non-leaf path. For a leaf, each selected file's extension is checked
	 * against the formats of the node's template, and the wizard advances only when all of them
	 * match.
	 */
	private void imSelectPathCompleted(String path) {
		if (PercNodeHelper.isLeaf(path)) {
			Istemplate istpl = OISEditorProcessor.getInfoSnippetFormat(PercNodeHelper.getNodeidByPath(path));
			List<String> enableFileFormatsWithIS = InfoSnippetHelper.getEnableFileFormatsWithIS(istpl);

			List<FileItem> files = imLocalFileWindow.getSelectedFiles();
			List<String> canImportFiles = new ArrayList<String>();
			List<String> notImportFiles = new ArrayList<String>();
			String filename = "";
			for (FileItem file : files) {
				filename = file.getName();
				filename = filename.substring(filename.lastIndexOf("\\") + 1);
				String type = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
				type = type.toLowerCase();
				if (enableFileFormatsWithIS.contains(type)) {
					canImportFiles.add(filename);
				} else {
					notImportFiles.add(filename);
				}

			}

			if (files.size() == 1 && !notImportFiles.isEmpty()) {
				String message = String.format(UIAdapterUtil.getInstance().getLocalString(
						"Pips_ImExport_NodeNotSupport"), getFileDformat(notImportFiles));
				nullSelectedAlert(UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_DialogTitle"), message,
						imFileWin);
			} else if (files.size() != 1 && !notImportFiles.isEmpty()) {
				String message = String.format(UIAdapterUtil.getInstance().getLocalString(
						"Pips_ImExport_NodeNotSupport"), getFileDformat(notImportFiles));
				nullSelectedAlert(UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_DialogTitle"), message,
						imFileWin);
			} else {
				// 保险录音节点：非VIP且无功能权限时提示VIP权限
				if (PercNodeHelper.isInsuranceRecordNode(path) && !ExplorerVipUtils.isVip()
						&& !ExplorerVipUtils.hasFuncAccess("004003001")) {
					ExplorerVipUtils.lookVipRights("004003001");
					return;
				}
				// Closing and notifying runs the completion listener added in importFiles, and the
				// used path is then recorded.
				imFileWin.close();
				imFileWin.notifyListeners();
				imFileWin.updatePathUsageRecord();
			}

		}

	}

	/**
	 * 返回文件类型
	 * 
	 * @param files
	 * @return
	 */
	private String getFileDformat(List<String> files) {
		// Collects distinct extensions in first-seen order without changing case and joins them
		// with commas; [a.exe, b.EXE, c.exe] gives "exe,EXE".
		StringBuilder builder = new StringBuilder();
		List<String> dformats = new ArrayList<>();
		for (int i = 0; i < files.size(); i++) {
			String file = files.get(i);
			String dformat = file.substring(file.lastIndexOf(".") + 1, file.length());
			if (!dformats.contains(dformat)) {
				dformats.add(dformat);
			}
		}

		for (int i = 0; i < dformats.size(); i++) {
			builder.append(dformats.get(i));
			if (i != dformats.size() - 1) {
				builder.append(",");
			}
		}

		return builder.toString();
	}

	/**
	 * Shows a warning alert as a dialog inside the given frame, which stays open.
	 */
	private void nullSelectedAlert(String title, String message, OBaseFrame frame) {
		OAlertFrame alertdialog = new OAlertFrame(title, "OriExplorerFrame", message, OConfirmFrame.ConfirmType.WARN);

		OISEditorTool.showDialogInDialog(frame, alertdialog);
	}

	/**
	 * Each export starts again from the default perc path, whatever was chosen last time.
	 */
	private void exportIs() {
		log.info("destop exportIs start");
		exportModel.setPercPath(OISEditorProcessor.getDefaultPercPath());
		exportModel.setTpid("");

		String treePath = "[1]";
		exFileWin = new OPipsSelectFilesWindow(uIAdapterUtil.getLocalString("Pips_ImExport_SelectIs"),
				exportModel.getPercPath(), 1, uIAdapterUtil.getLocalString("Pips_ImExport_ExFileNameLabel"), true, "",
				uIAdapterUtil.getLocalString("Pips_ImExport_Next"), false, false, "", true, true);
		exFileWin.setIconifiable(true);
		exFileWin.setTreePath(treePath);
		exFileWin.setFrameIcon(new ImageIcon(uIAdapterUtil.getLocalImage("/explorer/logo/pips.png")));
		exFileWin.setFrameClass("OriExplorerFrame");
		// Default value, which the chooser's flag and then the format choice overwrite.
		exportModel.setExAsISType(true);
		exFileWin.addListeners(new OPipsSelectFilesWindowListener() {

			@SuppressWarnings({ "rawtypes", "unchecked" })
			public void actionCompleted(OPipsSelectFilesWindowEvent opsfwe) {
				log.info("exFileWin actionCompleted, create and open exLocalFileWindow(select localpath)");
				// Stores the chosen snippets, then builds the folder chooser titled with their
				// joined local titles.
				exportModel.setExAsISType(opsfwe.isFlag());
				exportModel.setPercPath(opsfwe.getPath());
				exportModel.setSelectedIsids(opsfwe.getInforIDs());
				exportModel.setSelectedInfors((List) opsfwe.getInfors());
				final OButtonEx buttonLast = new OButtonEx(uIAdapterUtil.getLocalString("Pips_ImExport_Last"),
						OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
				exLocalFileWindow = new OLocalSelectFilesWindow(uIAdapterUtil.getLocalString("Pips_ImExport_SelectFilePath"),
						uIAdapterUtil.getLocalString("Pips_ImExport_ExFileNameLabel"), true, getInfoSnippetTitleAppend(exportModel
								.getSelectedInfors()), null, uIAdapterUtil.getLocalString("Pips_ImExport_Next"),
						OLocalSelectFilesWindow.ChooseDataType.PATH, false, "", false, false) {
					@Override
					public void calParameters() {
						super.calParameters();
						buttonLast.setBounds(
								getBtnOK().getX() - uIAdapterUtil.getGlobalBaseSize("COMPONENT_MARGIN")
										- getBtnOK().getWidth(), getBtnOK().getY(), getBtnOK().getWidth(), getBtnOK()
										.getHeight());
					}

				};
				// 导出时过滤手机文件
				OFileListPhoneFilter fileListPhoneFilter = new OFileListPhoneFilter();
				exLocalFileWindow.getTablePane().getModel().addFilter(fileListPhoneFilter);

				// 只能选择文件夹
				OLocalFileTreeFilter treefilter = new OLocalFileTreeFilterImpl();
				exLocalFileWindow.getFileTree().addLocalFileTreeFilter(treefilter);

				exLocalFileWindow.setIconifiable(true);
				buttonLast.setActionCommand("Export_SelecetPath_Last");
				buttonLast.addActionListener(ImExportShortCutController.this);
				exLocalFileWindow.getBottom().add(buttonLast);
				exLocalFileWindow.setFrameIcon(new ImageIcon((uIAdapterUtil.getLocalImage("/explorer/logo/pips.png"))));
				exLocalFileWindow.setFrameClass("OriExplorerFrame");
				exLocalFileWindow.addWindowListener(new OLocalSelectFilesWindowListener() {
					public void actionCompleted(OLocalSelectFilesWindowEvent olsfwe) {
						log.info("exLocalFileWindow actionCompleted,create and open ");
						// A backslash is added to the folder so the editor receives a path ending
						// in a separator.
						List<String> ids = exportModel.getSelectedIsids();
						HashMap<String, String> tpids = getInfoTpidAppend(exportModel.getSelectedInfors());
						StringBuilder path = new StringBuilder(olsfwe.getPath());
						path.append("\\");
						showChooseFormatFrame(exLocalFileWindow, ids, tpids, path.toString());
					}
				});
				exLocalFileWindow.open();
				log.info("open exLocalFileWindow successful");
			}
		});
		exFileWin.open();
		log.info("open exFileWin successful");
	}

	/**
	 * ids must not be empty, because a single id is read at index 0. Several ids give the type
	 * "org"; one id gives that snippet's dformat property, or "" when it has none.
	 */
	private void showChooseFormatFrame(final OLocalSelectFilesWindow localFileWindow, final List<String> ids,
			final HashMap<String, String> tpidmap, final String path) {
		String filetype = "";
		if (ids.size() > 1) {
			filetype = "org";
		} else {
			InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(ids.get(0), "", false);
			Object objDformat = infoSnippet.getProperty().get("dformat");
			if (objDformat == null) {
				filetype = "";
			} else {
				filetype = objDformat.toString();
			}

		}
		chooseFormatframe = new ChooseExportFormatFrame(
				uIAdapterUtil.getLocalString("ISEditor_Tip_ChooseExportFormat"),
				uIAdapterUtil.getLocalString("ISEditor_RadioButton_ChooseExportFormat"), filetype);
		chooseFormatframe.setTitle(uIAdapterUtil.getLocalString("ISEditor_FrameTitle_ChooseExportFormat"));
		chooseFormatframe.setFrameIcon(new ImageIcon(uIAdapterUtil.getLocalImage("/explorer/logo/pips.png")));
		chooseFormatframe.setFrameClass("OriExplorerFrame");

		if (chooseFormatframe.getBtnNo() != null) {
			// The No button is relabelled Next: Yes goes back to the folder chooser and No moves
			// forward.
			chooseFormatframe.getBtnNo().setText(uIAdapterUtil.getLocalString("Pips_ImExport_Next"));
		}

		chooseFormatframe.getBtnYes().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				chooseFormatframe.close();
				if (localFileWindow != null) {
					localFileWindow.open();
					try {
						// setClosed(false) is called after open so that the reopened chooser
						// counts as open again.
						localFileWindow.setClosed(false);
					} catch (PropertyVetoException ex) {
						log.error(OriLog.logStack(ex));
					}
				}

			}

		});
		chooseFormatframe.getBtnNo().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The format choice decides whether the export is complete, and the person-name
				// frame then hands back its contacts to start the export.
				boolean dordeniaFormat = chooseFormatframe.isDordeniaFormat();
				exportModel.setExAsISType(dordeniaFormat);
				chooseFormatframe.close();
				personNameFrame = new ExportPersonNameFrame() {
					public void getReturnValue(List<OContactItem> value) {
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
	 * Builds the export editor's init data from the ids, per-id tpids, target folder, contacts and
	 * the complete-export flag.
	 */
	private void showExportDialog(String path, List<String> ids, HashMap<String, String> tpidmap,
			List<OContactItem> persons) {
		OISEditorFactory factory = new OISEditorFactory();
		HashMap<String, Object> initdata = new HashMap<String, Object>();
		initdata.put("isid", ids);
		initdata.put("tpid", tpidmap);
		initdata.put("filepath", path);
		initdata.put("persons", persons);
		initdata.put("completeexport", exportModel.isExAsISType());

		exEditor = factory.createOISEditor(OISEditorFactory.OISEditorType.EXPORT, initdata);
		log.info("create exEditor Successful,ISID=" + ids + "FILE_PATH=" + path);
		exEditor.open();
		// Listeners are added after the editor is opened, on the view of the same factory that
		// created it.
		factory.getOISEditorView().addISEditorListener(ImExportShortCutController.this);
		if (iSEditorListener != null) {
			factory.getOISEditorView().addISEditorListener(iSEditorListener);
		}
		log.info("open exEditor Successful");
	}

	/**
	 * Maps each snippet id to its "timeperiod" value; a combined id is split on commas and empty
	 * parts are skipped, so "a,,b" with tpid t gives {a=t, b=t}, and a repeated id keeps the last
	 * value.
	 */
	private HashMap<String, String> getInfoTpidAppend(List<IsView> items) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (IsView item : items) {
			String id = item.getId();
			String tpid = item.get("timeperiod").toString();
			if (id.contains(",")) {
				String[] strs = id.split(",");
				for (String str : strs) {
					if (str != null && !str.equals("")) {
						map.put(str, tpid);
					}
				}
			} else {
				map.put(id, tpid);
			}
		}
		return map;
	}

	/**
	 * Joins the "localtitle" values with a full-width comma, so titles A and B become "A，B".
	 */
	private String getInfoSnippetTitleAppend(List<IsView> items) {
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
		// Only close events matter; every file in tempFiles is deleted, including copies made by
		// earlier runs.
		if (isee.getType() == ISEditorEvent.ISEDITOR_CLOSE) {
			log.info("eventtype = ISEDITOR_CLOSE");
			Iterator<File> it = tempFiles.iterator();
			// 遍历集合
			while (it.hasNext()) {
				File file = it.next();
				file.delete();
			}

		}
	}

	/**
	 * Shown when several files are imported; it offers single, sequence or version import and
	 * returns to the given path chooser on Back.
	 */
	private void showChooseImportWayFrame(final OPipsSelectFilesWindow pipsWindow) {
		chooseImportWayFrame = new ChooseImportWayFrame(true, true, true, OISEditorFactory.OISEditorType.IMPORT) {

			// A group name is rejected, with a tip, when a whole-create conflict check under the
			// current node finds the same local title.
			public boolean checkGroupName(String groupName) {
				Map<String, Object> mapdata = new HashMap<>();
				mapdata.put("usetype", OISEditorFactory.OISEditorType.WHOLE_CREATE);
				mapdata.put("percpath", PercNodeHelper.getNodeidByPath(importModel.getPercPath()));
				mapdata.put("localtitle", groupName);
				ConflictResolutionEx conflict = new ConflictResolutionEx(mapdata);
				conflict.startcheck();
				if (conflict.isConflict()) {
					setCheckTip(uIAdapterUtil.getLocalString("Pips_Group_SameName"));
					return false;
				}
				return true;

			}

			@Override
			public void btnBackClick() {
				super.btnBackClick();
				if (pipsWindow != null) {
					openFrame(pipsWindow);
					try {
						pipsWindow.setClosed(false);
					} catch (PropertyVetoException ex) {
						log.error(OriLog.logStack(ex));
					}
				}
			}

			@Override
			public void btnImportClick() {
				super.btnImportClick();
				// Import type 0 is single, 1 is sequence with the group name, and any other value
				// is version with the group name.
				int importType = getImportType();
				HashMap<String, Object> initdata = new HashMap<String, Object>();
				initdata.put("percpath", importModel.getPercPath());
				initdata.put("switchpath", importModel.getPercPath());
				InfoSource source = new InfoSource();
				source.setSrcType(1);
				initdata.put("source", source);
				if (importType == 0) {
					initdata.put("singleimport", true);
				} else if (importType == 1) {
					initdata.put("sequenceimport", true);
					initdata.put("sergroupname", getGroupName());
				} else {
					initdata.put("versionimport", true);
					initdata.put("vergroupname", getGroupName());
				}
				importModel.setInitData(initdata);
				showImportDialog();
			}

		};

		// The first selected file's name without its extension is the default group name.
		chooseImportWayFrame.setGroupName(OFileTool.getFileNameNoEx(importModel.getSelectedFiles().get(0).getName()));
		chooseImportWayFrame.setFrameIcon(new ImageIcon(uIAdapterUtil.getLocalImage("/explorer/logo/pips.png")));
		chooseImportWayFrame.setFrameClass("OriExplorerFrame");
		if (chooseImportWayFrame.getBtnNo() != null) {
			chooseImportWayFrame.getBtnNo().setText(uIAdapterUtil.getLocalString("Pips_ImExport_Next"));
		}

		log.info("open chooseImportWayFrame");
		openFrame(chooseImportWayFrame);
	}

	/**
	 * Copies the files on a worker thread named "importFiles" so the event thread is not blocked,
	 * then builds and opens the import editor on the event thread.
	 */
	private void showImportDialog() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				boolean result = createTempFiles(this);
				// A failed or cancelled copy deletes and clears every temp file held, not only
				// those from this run.
				if (!result) {
					Iterator<File> ite = tempFiles.iterator();
					while (ite.hasNext()) {
						File file = ite.next();
						file.delete();
					}
					tempFiles.clear();
					return;
				}

				// A size mismatch ends the run with no message.
				if (importModel.getSelectedFiles().size() != importModel.getImportFiles().size()) {
					return;
				}
				final OISEditorFactory factory = new OISEditorFactory();
				final HashMap<String, Object> initdata = new HashMap<String, Object>();
				// The model's init data is copied into a fresh map, and the file paths and caller
				// settings are added to it.
				initdata.putAll(importModel.getInitData());
				initdata.put("filepath", importModel.getImportFiles());
				initdata.put("openExplorerApp", openExplorerApp);
				initdata.put("contactid", contactid);
				// The editor is built and shown on the event thread.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						imEditor = factory.createOISEditor(OISEditorFactory.OISEditorType.IMPORT, initdata);
						log.info("create imEditor Successful,path=" + importModel.getPercPath() + "FILE_PATH="
								+ importModel.getSelectedFiles());
						openFrame(imEditor);
						// This controller listens so that closing the editor deletes the temp
						// files.
						factory.getOISEditorView().addISEditorListener(ImExportShortCutController.this);
						if (iSEditorListener != null) {
							factory.getOISEditorView().addISEditorListener(iSEditorListener);
						}
						log.info("open imEditor Successful");
					}
				});
			}
		};
		thread.setName("importFiles");
		thread.start();
	}

	public String getContactid() {
		return contactid;
	}

	/**
	 * Read when the next import editor is created.
	 */
	public void setContactid(String contactid) {
		this.contactid = contactid;
	}

	public boolean isOpenExplorerApp() {
		return openExplorerApp;
	}

	public void setOpenExplorerApp(boolean openExplorerApp) {
		this.openExplorerApp = openExplorerApp;
	}

	public ISEditorListener getiSEditorListener() {
		return iSEditorListener;
	}

	/**
	 * Applies only to editors opened after this call.
	 */
	public void setiSEditorListener(ISEditorListener iSEditorListener) {
		this.iSEditorListener = iSEditorListener;
	}

	public List<String> getContainsDestpathList() {
		return containsDestpathList;
	}

	/**
	 * Read when the next perc-path chooser is built.
	 */
	public void setContainsDestpathList(List<String> containsDestpathList) {
		this.containsDestpathList = containsDestpathList;
	}

	public OBaseFrame getParentFrame() {
		return parentFrame;
	}

	/**
	 * Only the import frames go through openFrame, so this has no effect on export frames.
	 */
	public void setParentFrame(OBaseFrame parentFrame) {
		this.parentFrame = parentFrame;
	}

	/**
	 * Returns the shared model, which every import run reads and writes.
	 */
	public ImportModel getImportModel() {
		return importModel;
	}

	public String getImportFrameTitle() {
		return importFrameTitle;
	}

	/**
	 * Applied the next time importFiles builds the local chooser.
	 */
	public void setImportFrameTitle(String importFrameTitle) {
		this.importFrameTitle = importFrameTitle;
	}

}
