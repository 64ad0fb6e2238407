/*
 * Edits a group of images kept in a zip archive: setValue checks the given path, unzips it into a
 * timestamped scratch directory and opens that directory in an ImageGroupPane, and getValue zips
 * the pane's saved files again when it is dirty. Result codes pass from checkZipFile and doUnzip
 * through doProcess to dealResult, which on the Swing thread shows the pane or an error and tells
 * listeners 0 for success or 1 for failure. Encrypted archives go through a password dialog whose
 * OK handler unzips on a thread pool. Images are added from local disk or from the repository
 * through the inner action, and closeEditor deletes both the archive and the scratch directory.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.iseditor.filter.IsListPaneTypeFilter;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.app.explorer.widget.mainstruct.util.FileValidator;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.app.explorer.widget.mainstruct.util.TableLayoutManager;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.platform.util.Zip4jUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.image.imagegroup.ImageGroupPane;
import com.dordenia.tool.image.imagegroup.OLocalSelectFilesAction;
import com.dordenia.tool.image.imagegroup.PasswordInputFrame;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 编辑器实现
 */
public class ImageGroupEditor extends EditorPane implements CommonEditor, IUnstruEditor, PropertyChangeListener {

	private UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();

	protected static final Logger logger = OriLog.getLogger(ImageGroupEditor.class);

	/**
	 * Extension for archives created by doZip, and the format getValue reports when there is no
	 * file.
	 */
	private String defaultSaveFormat = "zip";

	private ImageGroupPane editor;

	/**
	 * Archive being edited; cleared when checkZipFile reports it missing or unsupported, replaced
	 * by doZip's result in getValue, and deleted by closeEditor.
	 */
	protected String filePath;

	private EditorState editorState;

	private List<UnstruEditorListener> listeners;

	private OPipsSelectFilesAction pipsAction;

	private OLocalSelectFilesAction localAction;

	/**
	 * Scratch directory that archives are unzipped into and that loadData opens; created on the
	 * first setValue as the temp data root plus the current millis, and emptied on later loads.
	 */
	private String templatePath;

	/**
	 * Extension of the last file that checkZipFile got past the existence check, shown in the
	 * unsupported-format message.
	 */
	private String ext;

	public ImageGroupEditor(EditorState state) {
		this(state, 9, false);
	}

	public ImageGroupEditor(EditorState state, boolean showClearButton) {
		this(state, 9, showClearButton);
	}

	/**
	 * dispalyMax goes to the ImageGroupPane; the two shorter constructors pass 9.
	 */
	public ImageGroupEditor(EditorState state, int dispalyMax, boolean showClearButton) {
		editorState = state;
		editor = new ImageGroupPane(dispalyMax, showClearButton);

		localAction = new OLocalSelectFilesAction(editor,
				uIAdapterUtil.getLocalString("ImageGroupEditor_Import_AddLocalImage"));
		pipsAction = new OPipsSelectFilesAction(editor,
				uIAdapterUtil.getLocalString("ImageGroupEditor_Import_AddDordeniaImage"));

		editor.addAction(localAction);
		editor.addAction(pipsAction);

		editor.addPropertyChangeListener(this);
		// A null state is treated as LOADING, so a waiting pane shows until completeLoad adds the
		// editor.
		if (state == null) {
			state = EditorState.LOADING;
		}
		if (state.equals(EditorState.INIT) || state.equals(EditorState.END)) {
			addUnstrcEditor(editor);
		}else if (state.equals(EditorState.LOADING)) {
			showWaitingPane();
		}
		listeners = new ArrayList<UnstruEditorListener>();
	}

	public void setBtnText(String text){
		if (editor == null) return;
		editor.setBtnText(text);
	}

	/**
	 * A non-empty path from UnstruData or a String selects an archive; anything else starts an
	 * empty group and reports success at once.
	 */
	@Override
	public void setValue(Object data) {
		if (data != null && data instanceof UnstruData
				&& !StringUtils.isEmpty(((UnstruData) data).getPath())) {
			filePath = ((UnstruData) data).getPath();
		} else if (data != null && data instanceof String && !StringUtils.isEmpty(data.toString())) {
			filePath = data.toString();
		} else {
			// An existing scratch directory is deleted and recreated so images from an earlier
			// load do not reappear.
			if (templatePath != null && !templatePath.trim().equals("")) {
				File tmp = new File(templatePath);
				if (tmp.exists()) {
					deleteDirectory(tmp);
				}
				tmp.mkdirs();
			} else {
				// First use: with millis 1000 the directory is the temp data root followed by
				// "1000".
				templatePath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + (new Date()).getTime();
				File tmp = new File(templatePath);
				if (!tmp.exists()) {
					tmp.mkdirs();
				}
			}
			loadData();
			dealResult(0);
			return;
		}
		// Codes: 0 plain zip, 1 unsupported extension, 2 unreadable or invalid, 3 encrypted, 4
		// missing.
		int ret = checkZipFile(filePath);
		// A missing or unsupported file is forgotten so getValue and closeEditor do not work on
		// it.
		if (ret == 4 || ret == 1) {
			filePath = null;
		}

		if (templatePath != null && !templatePath.trim().equals("")) {
			File tmp = new File(templatePath);
			if (tmp.exists()) {
				deleteDirectory(tmp);
			}
		} else {
			templatePath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + (new Date()).getTime();
			File tmp = new File(templatePath);
			if (!tmp.exists()) {
				tmp.mkdirs();
			}
		}
		doProcess(ret);
	}

	/**
	 * Maps a result code to the UI on the event thread; 0 adds the editor and fires event 0, every
	 * other code shows its message and fires event 1, with 2 and any unknown code falling to the
	 * generic error.
	 */
	private void dealResult(int result) {
		final int state = result;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				switch (state) {
				case 0:
					completeLoad();
					fireUnstruEditorStateChanged(new UnstruEditorEvent(ImageGroupEditor.this,
							0));
					break;
				case 1:
					showErrorMsgPane(String.format(
							uIAdapterUtil.getLocalString("ImageGroupEditor_File_Unsupport"), ext));
					fireUnstruEditorStateChanged(new UnstruEditorEvent(ImageGroupEditor.this,
							1));
					break;
				case 3:
					showErrorMsgPane(uIAdapterUtil.getLocalString("ImageGroupEditor_Wrong_Password"));
					fireUnstruEditorStateChanged(new UnstruEditorEvent(ImageGroupEditor.this,
							1));
					break;
				case 4:
					showErrorMsgPane(uIAdapterUtil.getLocalString("ImageGroupEditor_File_Not_Exist"));
					fireUnstruEditorStateChanged(new UnstruEditorEvent(ImageGroupEditor.this,
							1));
					break;
				default:
					showErrorMsgPane(uIAdapterUtil.getLocalString("ImageGroupEditor_File_Error"));
					fireUnstruEditorStateChanged(new UnstruEditorEvent(ImageGroupEditor.this,
							1));
					break;

				}
			}
		});
	}

	/**
	 * For 0 the archive is unzipped without a password, so a failed unzip turns into 2 and the
	 * generic error; 3 opens the password dialog and returns, since its buttons report the result
	 * later; 1, 2 and 4 are passed straight on.
	 */
	private void doProcess(int ret) {
		if (ret == 0) {
			ret = doUnzip(filePath, "");
			if (ret == 0) {
				loadData();
			}
		} else if (ret == 3) {
			doInputPassword(filePath);
			return;
		}
		dealResult(ret);
	}

	/**
	 * Any failure becomes 3 when a non-blank password was given, so it is shown as a wrong
	 * password, and 2 otherwise.
	 */
	private int doUnzip(String zip, String password) {
		int ret = 0;
		try {
			Zip4jUtils.unzip(zip, templatePath, password);
		} catch (Throwable e) {
			if (password != null && !password.trim().equals(""))
				ret = 3;
			else
				ret = 2;
		}
		return ret;
	}

	/**
	 * Reuses the current archive path after deleting the old file; otherwise builds
	 * "open-<millis>.<format>" under the temp data root.
	 */
	private String doZip(List<File> files) {
		String path = null;
		if (filePath != null && !filePath.trim().equals("")) {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
				path = file.getAbsolutePath();
			} else {
				path = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + "open-" + (new Date()).getTime() + "."
						+ defaultSaveFormat;
			}
		} else {
			path = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + "open-" + (new Date()).getTime() + "." + defaultSaveFormat;
		}
		if (path != null) {
			List<String> filepaths = new ArrayList<String>();
			// With no files the result is null, so getValue reports an empty value; the old
			// archive has already been deleted above.
			if (files != null && !files.isEmpty()) {
				for (File f : files) {
					filepaths.add(f.getAbsolutePath());
				}
				path = Zip4jUtils.zip(filepaths, path, true, null);
			} else {
				path = null;
			}
		}
		return path;
	}

	/**
	 * OK closes the dialog and unzips with the typed password on the thread pool, then loads and
	 * reports; Cancel reports code 2.
	 */
	private void doInputPassword(String zipfile) {
		final File zip = new File(zipfile);
		final PasswordInputFrame frame = new PasswordInputFrame();
		frame.getBtnYes().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				final String password = frame.getPassword();
				frame.close();
				FixedThreadPool.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						int ret = doUnzip(zip.getAbsolutePath(), password);
						if (ret == 0)
							loadData();
						dealResult(ret);
					}
				});

			}
		});
		frame.getBtnNo().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				frame.close();
				dealResult(2);
			}
		});
		// The dialog takes the parent frame's class and icon before opening, and is locked to that
		// frame after opening.
		OBaseFrame parentFrame = FrameUtil.getParentFrame(ImageGroupEditor.this);
		if (parentFrame != null) {
			frame.setFrameClass(parentFrame.getFrameClass());
			frame.setFrameIcon(parentFrame.getFrameIcon());
		}
		frame.open();
		if (parentFrame != null) {
			frame.lockFrame(parentFrame);
		}
	}

	/**
	 * The pane is given a one-element list holding only the scratch directory.
	 */
	public void loadData() {
		List<String> list = new ArrayList<String>();
		list.add(templatePath);
		editor.open(list);
	}

	/**
	 * Checks run in order: null gives 2, missing 4, then the extension must be zip or imglist in
	 * any case (else 1, with ext kept for the message), then zip4j rejects invalid or split
	 * archives with 2 and marks encrypted ones 3.
	 */
	private int checkZipFile(String filePath) {
		if (filePath == null)
			return 2;
		File zipFile = new File(filePath);
		if (!zipFile.exists())
			return 4;
		ext = OFileTool.getExtensionName(zipFile.getAbsolutePath());

		if (!"zip".equalsIgnoreCase(ext) && !"imglist".equalsIgnoreCase(ext))
			return 1;

		try {
			net.lingala.zip4j.core.ZipFile zip = new ZipFile(zipFile);
			if (zip == null || !zip.isValidZipFile() || zip.isSplitArchive())
				return 2;
			if (!zip.isEncrypted())
				return 0;
			else
				return 3;
		} catch (ZipException ex) {
			logger.error("the file" + zipFile + " is not a zip file!");
			return 2;
		}
	}

	/**
	 * Canonical paths resolve ".." and links; the trailing separator stops base "/tmp/a" from
	 * matching "/tmp/ab/x". Any IOException counts as outside.
	 */
	private static boolean isInsideDirectory(File file, String baseDir) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Depth-first, so each directory is emptied before its own delete, which File.delete needs for
	 * directories.
	 */
	private static void deleteDirectory(File file) {
		if (file.isFile()) {
			file.delete();
		} else {
			String[] childFilePaths = file.list();
			for (String childFilePath : childFilePaths) {
				File childFile = new File(file.getAbsolutePath() + "/" + childFilePath);
				deleteDirectory(childFile);
			}
			file.delete();
		}
	}

	/**
	 * Zips the pane again only when it is dirty; otherwise the loaded archive is reported as it
	 * is.
	 */
	@Override
	public Object getValue() {
		UnstruData unstruData = new UnstruData();
		if (editor != null && editor.isDirty()) {
			List<File> files = editor.save();
			filePath = doZip(files);
		}
		if (filePath != null && !filePath.isEmpty()) {
			// The format comes from the path, lower-cased: "/t/group.ZIP" gives "zip".
			String exname = OFileTool.getExtensionName(filePath).toLowerCase();
			unstruData.setFormat(exname);
			unstruData.setSize(OFileTool.getFileSize(filePath));
			unstruData.setPath(filePath);
		} else {
			// No archive: the default format with size 0 and no path.
			unstruData.setFormat(defaultSaveFormat);
			unstruData.setSize(0L);
		}
		return unstruData;
	}

	@Override
	public FileNameExtensionFilter getFileNameExtensionFilter() {
		return new FileNameExtensionFilter(UIAdapterUtil.getInstance()
				.getLocalString("ISEditor_ImageEditor_FileNameExtensionFilter_Desc"), "jpg",
				"jpeg", "png", "gif", "bmp","heic");
	}

	/**
	 * Only paths that FileValidator accepts reach setValue; others get its error dialog.
	 */
	@Override
	public void LoadFile(String path) {
		if (FileValidator.isValidateZip(path)) {
			setValue(path);
		} else {
			FileValidator.showErrorDialog(this);
		}
	}

	public JPanel getMainPane() {
		return editor;
	}

	public ImageGroupPane getEditor() {
		return editor;
	}

	public String getDefaultSaveFormat() {
		return defaultSaveFormat;
	}

	public void setDefaultSaveFormat(String defaultSaveFormat) {
		this.defaultSaveFormat = defaultSaveFormat;
	}

	/**
	 * Removes the archive at filePath and the whole scratch directory, then drops the pane.
	 */
	@Override
	public void closeEditor() {
		if(editor!=null){
			editor.close();
		}
		if (filePath != null) {
			File f = new File(filePath);
			if (f.exists()) {
				f.delete();
			}
		}
		if (templatePath != null) {
			File tmpFile = new File(templatePath);
			if (tmpFile.exists()) {
				deleteDirectory(tmpFile);
			}
		}
		// From here isDirty and clearDirty cannot be used, since both dereference editor.
		editor = null;

	}

	/**
	 * Called from dealResult on success; swaps the waiting pane for the editor and marks the state
	 * END.
	 */
	@Override
	public void completeLoad() {
		addUnstrcEditor(editor);
		editorState = EditorState.END;
	}

	@Override
	public EditorState getEditorState() {
		return editorState;
	}

	@Override
	public void setEditorState(EditorState editorState) {
		this.editorState = editorState;
	}

	@Override
	public void requestEditorFocus() {

	}

	@Override
	public void reLayout() {

	}

	@Override
	public boolean isDirty() {
		return editor.isDirty();
	}

	/**
	 * One object may be added as both listener kinds; each is added only once, and only when
	 * ReflectUtil.containsMethod accepts eventType for that interface.
	 */
	@Override
	public void addLayoutTplListener(Object listener, String eventType) {
		if (listener != null && (listener instanceof UnstruEditorListener)
				&& !listeners.contains((UnstruEditorListener) listener)
				&& ReflectUtil.containsMethod(UnstruEditorListener.class, eventType)) {
			addUnstruEditorListener((UnstruEditorListener) listener);
		}
		if (listener != null && listener instanceof PropertyChangeListener
				&& !Arrays.asList(getPropertyChangeListeners()).contains((PropertyChangeListener) listener)
				&& ReflectUtil.containsMethod(PropertyChangeListener.class, eventType)) {
			addPropertyChangeListener((PropertyChangeListener) listener);
		}
	}

	@Override
	public void clearDirty() {
		editor.clearDirty();
	}

	@Override
	public int getDelayTime() {
		return 0;
	}

	@Override
	public void addUnstruEditorListener(UnstruEditorListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeUnstruEditorListener(UnstruEditorListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Listeners are told in the order they were added.
	 */
	@Override
	public void fireUnstruEditorStateChanged(UnstruEditorEvent e) {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).loadUnstruDataCompleted(e);
		}
	}

	/**
	 * Follows the pane's height changes for names ending in "addimage_height", resizing this
	 * editor and passing the change on.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().endsWith("addimage_height")) {
			if (editor == null)
				return;
			int newvalue = (int) evt.getNewValue();
			// The old height is read before setSize; from 200 to 260 the event sent to
			// TableLayoutManager is "<name>_height" with 0 and 60.
			int oldvalue = getHeight();
			setSize(getWidth(), newvalue);
			if (newvalue != oldvalue) {
				TableLayoutManager.firePropertyChangeEvent(new PropertyChangeEvent(this,
						this.getName() + "_height", 0, newvalue - oldvalue));
			}
		}
	}

	/**
	 * Opens the repository picker limited to image types and copies the chosen entries into the
	 * temp data root before adding them to the pane.
	 */
	class OPipsSelectFilesAction extends AbstractAction {
		private ImageGroupPane pane;

		public OPipsSelectFilesAction(ImageGroupPane pane, String name) {
			super(name);
			this.pane = pane;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The wait cursor stays until the window is open and locked.
			FrameUtil.getParentFrame(pane).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			final OPipsSelectFilesWindow pipsWindow = new OPipsSelectFilesWindow(uIAdapterUtil.getLocalString("ImageGroupEditor_ImExport_SelectIs"), OISEditorProcessor.getDefaultPercPath(), 1, uIAdapterUtil.getLocalString("Pips_Operation_Window_CopyAndMove_LabelText"), false, "",
					uIAdapterUtil.getGlobalString("Global_Button_Ok"), false, false, "", true, true, true);
			pipsWindow.setIconifiable(true);
			pipsWindow.setTreePath("[1]");
			pipsWindow.setFrameIcon(FrameUtil.getParentFrame(pane).getFrameIcon());
			pipsWindow.setFrameClass(FrameUtil.getParentFrame(pane).getFrameClass());
			List<String> types = Arrays.asList("jpeg,png,jpg,gif,bmp,heic".split(","));
			final IsListPaneTypeFilter typeFilter = new IsListPaneTypeFilter(types);
			pipsWindow.getTablePane().getModel().addFilter(typeFilter);
			// The window's own OK handling is removed so that only the handler below runs.
			pipsWindow.getBtnOK().removeActionListener(pipsWindow);
			pipsWindow.getBtnOK().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					List<String> list = pipsWindow.getInforIDs();
					if (list == null || list.isEmpty())
						return;
					// 检测是否超过数量
					if (pane.outOfMax(list.size())) {
						// Too many images: the alert names the pane's maximum and how many can
						// still be added, and nothing is copied.
						OAlertFrame alert = new OAlertFrame(uIAdapterUtil.getGlobalString("Global_Title_Alert"),
								pipsWindow.getFrameClass(),
								String.format(uIAdapterUtil.getLocalString("ImageGroup_Import_OutOfCount"),
										pane.getDisplayMax() + "", pane.getAddibleNum() + ""));
						alert.open();
						alert.lockFrame(pipsWindow);
					} else {
						ArrayList<String> filepaths = new ArrayList<String>();
						for (int i = 0; i < list.size(); i++) {
							InfoSnippet info = OISEditorProcessor.getInfoSnippet(list.get(i), "", false);
							String extension = (String) info.getMainstruct().get("dformat");
							String filepath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + String.valueOf(System.currentTimeMillis()) + "@"
									+ info.getMainstruct().get("localtitle") + ".";
							File tmp = null;
							filepath = filepath + extension;
							tmp = new File(filepath);
							// A title with path segments could point outside the temp root; such
							// entries are logged and skipped.
							if (!isInsideDirectory(tmp, DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA)) {
								logger.error("the file " + filepath + " is outside the temp directory!");
								continue;
							}
							if (!tmp.getParentFile().exists())
								tmp.getParentFile().mkdirs();
							// The entry's id and the target path go to loadUnstruData before the
							// path is recorded.
							OISEditorProcessor.loadUnstruData(info.getId(), filepath, "");
							filepaths.add(filepath);
						}
						pipsWindow.updatePathUsageRecord();
						pipsWindow.close();
						// The pane's add runs on the thread pool after the picker has closed.
						FixedThreadPool.getInstance().execute(new Runnable() {
							@Override
							public void run() {
								pane.add(filepaths, 10);
							}
						});
					}
				}
			});
			pipsWindow.open();
			pipsWindow.lockFrame(FrameUtil.getParentFrame(pane));
			FrameUtil.getParentFrame(pane).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

}
