/*
 * Shows a zip archive of images in an ImageGroupPane and writes edits back to a zip. setValue
 * takes a path, or an UnstruData carrying one, and classifies the file with checkZipFile. It then
 * extracts the archive into a per-instance temp directory (templatePath) and opens that directory
 * in the pane. An encrypted archive first asks for a password and is then extracted on the shared
 * thread pool. Load results end in dealResult, which on the Swing event thread shows either the
 * editor or an error pane and notifies UnstruEditorListeners; getValue re-zips the pane's saved
 * files when it is dirty, and closeEditor removes the zip at filePath and the extraction
 * directory.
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
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.platform.util.Zip4jUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.thread.DordeniaThreadPoolExecutor;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.image.imagegroup.ImageGroupPane;
import com.dordenia.tool.image.imagegroup.OLocalSelectFilesAction;
import com.dordenia.tool.image.imagegroup.PasswordInputFrame;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.apache.log4j.Logger;

/**
 * 
 * @see 图片组结构化编辑器
 *
 */
public class ImageGroupEditor extends EditorPane implements CommonEditor,IUnstruEditor, PropertyChangeListener{

	private UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();
	protected static final Logger logger = OriLog.getLogger(ImageGroupEditor.class);
	/**
	 * Set to null by closeEditor; setBtnText and propertyChange check for null before using it.
	 */
	private ImageGroupPane editor;//图片组编辑器
	/**
	 * Path of the zip behind the editor: set by setValue, cleared when checkZipFile reports 1 or
	 * 4, replaced by doZip in getValue, and deleted from disk by closeEditor.
	 */
	protected String filePath; //模板文件路径
	private EditorState editorState;//编辑器状态
	private List<UnstruEditorListener> listeners;//结构化数据加载事件监听器列表
	private OPipsSelectFilesAction pipsAction;
	private OLocalSelectFilesAction localAction;
	/**
	 * Extraction directory, created on the first setValue from the temp data directory plus the
	 * current millisecond time, and emptied before every unzip.
	 */
	private String templatePath;//模板展开路径
	
	public ImageGroupEditor(EditorState state) {
		// Defaults the pane to a display maximum of 9 images.
		this(state,9);
	}

	public ImageGroupEditor(EditorState state,int dispalyMax) {
		editorState = state;
		editor = new ImageGroupPane(dispalyMax);
		localAction = new OLocalSelectFilesAction(editor, uIAdapterUtil.getLocalString("ImageGroupEditor_Import_AddLocalImage"));
		pipsAction = new OPipsSelectFilesAction(editor, uIAdapterUtil.getLocalString("ImageGroupEditor_Import_AddDordeniaImage"));
		editor.addAction(localAction);
		editor.addAction(pipsAction);
		editor.addPropertyChangeListener(this);
		// A null state is treated as LOADING, so the waiting pane is shown.
		if (state == null){
			state = editorState.LOADING;
		}
		
		// INIT and END show the editor at once; LOADING shows the waiting pane until dealResult
		// swaps in the editor or an error pane.
		if (state.equals(editorState.INIT)||state.equals(editorState.END)){
			addUnstrcEditor(editor);
		}
		else if (state.equals(editorState.LOADING)){
			showWaitingPane();
		}
		// The listener list only exists from here on, so listeners can be registered only after
		// construction.
		listeners = new ArrayList<UnstruEditorListener>();
	}

	/**
	 * 
	 * @see 设置文本输入按钮名称
	 * 
	 */
	public void setBtnText(String text){
		if(editor == null)
			return;
		editor.setBtnText(text);
	}
	
	/**
	 * 
	 * @see 设置值
	 * 
	 */
	public void setValue(Object data){
		// Only UnstruData and String supply a path; null or any other type skips extraction,
		// reopens the current templatePath and reports success.
		if(data != null && data instanceof UnstruData){
			filePath = ((UnstruData)data).getPath();
		}
		else if(data != null && data instanceof String){
			filePath = data.toString();
		}
		else{
			loadData();
			dealResult(0);
			return;
		}
		// checkZipFile codes: 0 plain zip, 1 unsupported extension, 2 null path or invalid or
		// split archive, 3 encrypted, 4 missing. For 1 and 4 the path is dropped, so neither
		// getValue nor closeEditor uses that file.
		int ret= checkZipFile(filePath);
		if(ret == 4 || ret == 1){
			filePath = null;
		}
		// The directory is made once per editor and reused by later setValue calls, because
		// doUnzip empties it each time.
		if(templatePath == null || templatePath.trim().equals("")){
			templatePath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + new Date().getTime();
			File tmp = new File(templatePath);
			if (!tmp.exists()){
				tmp.mkdirs();
			}
		}
		doProcess(ret);
    }
	
	/**
	 * 
	 * @see 处理错误结果，显示错误信息
	 * 
	 */
	private void dealResult(int result){
		// Copied into a final local so the anonymous Runnable can read it.
		final int state = result;
		 // UI changes are posted to the Swing event thread because results can arrive from other
		 // threads, such as the thread-pool task started after password entry.
		 SwingUtilities.invokeLater(new Runnable() {
	        	public void run(){
	        		// Case 0 shows the editor and fires an event carrying 0; every other code
	        		// shows an error pane and fires 1, so listeners only learn success or failure.
	        		// Unknown codes fall back to the file-error message.
	        		switch(state){
	        		case 0:	completeLoad();
	        				fireUnstruEditorStateChanged(new UnstruEditorEvent(ImageGroupEditor.this,0)); break;
	        		case 1:	showErrorMsgPane(new ImageIcon(adapter.getGlobalImage("/basic/dialog/error.png")), uIAdapterUtil.getLocalString("ImageGroupEditor_File_Unsupport"));
	        				fireUnstruEditorStateChanged(new UnstruEditorEvent(ImageGroupEditor.this,1)); break;
	        		case 2:	showErrorMsgPane(new ImageIcon(adapter.getGlobalImage("/basic/dialog/error.png")), uIAdapterUtil.getLocalString("ImageGroupEditor_File_Error"));
	        				fireUnstruEditorStateChanged(new UnstruEditorEvent(ImageGroupEditor.this,1)); break;
	        		case 3:	showErrorMsgPane(new ImageIcon(adapter.getGlobalImage("/basic/dialog/error.png")), uIAdapterUtil.getLocalString("ImageGroupEditor_Wrong_Password"));
	        				fireUnstruEditorStateChanged(new UnstruEditorEvent(ImageGroupEditor.this,1)); break;
	        		case 4:	showErrorMsgPane(new ImageIcon(adapter.getGlobalImage("/basic/dialog/error.png")), uIAdapterUtil.getLocalString("ImageGroupEditor_File_Not_Exist"));
	        			fireUnstruEditorStateChanged(new UnstruEditorEvent(ImageGroupEditor.this,1)); break;
	        		default: showErrorMsgPane(new ImageIcon(adapter.getGlobalImage("/basic/dialog/error.png")), uIAdapterUtil.getLocalString("ImageGroupEditor_File_Error"));
    				fireUnstruEditorStateChanged(new UnstruEditorEvent(ImageGroupEditor.this,1)); break;	
	        		}
	        	}
		 	});	
	}
	
	/**
	 * @see 首次加载结构化数据时，执行解压缩，加载文件至编辑器
	 */
	private void doProcess(int ret){
		// A plain zip is extracted and loaded here. Code 3 hands off to the password window, which
		// reports its own result, so dealResult is skipped here. Codes 1, 2 and 4 go straight to
		// dealResult.
		if(ret == 0 ){
			ret = doUnzip(filePath,"");
			if(ret == 0 )
				loadData();
		}else if(ret == 3){
				doInputPassword(filePath);
				return;
		}
	    dealResult(ret);
	}
	
	/**
	 * Returns 0 on success. A failed extraction returns 3 (shown as a wrong password) when a
	 * non-blank password was given, and 2 otherwise.
	 */
	private int doUnzip(String zip,String password){
		int ret = 0;
		File dir = new File(templatePath);
		// Clears earlier extractions so the pane opens only this archive's files.
		if (dir.exists()){
			deleteDirectory(dir);
		}
		dir.mkdirs();
	    try{
		    Zip4jUtils.unzip(zip,templatePath,password); //解压数据文件至指定目录
	    }catch(Throwable e){
	    	if(password != null && !password.trim().equals("")){
	    		ret = 3;
			}
	    	else{
	    		ret = 2;
	    	}
	    }
	    return ret;
	}
	
	/**
	 * Returns the new zip's path, or null when files is null or empty. An existing file at
	 * filePath is deleted first and its path reused, even when the list is empty. Otherwise a temp
	 * name "open-<millis>.zip" is built. Example: /d/a.zip exists, so it is deleted and the new
	 * zip is written to /d/a.zip.
	 */
	private String doZip(List<File> files){
		String path = null;
		if (filePath != null && !filePath.trim().equals("")){
			File file = new File(filePath);
			if(file.exists()){
				file.delete();
				path = file.getAbsolutePath();
			}else{
				path = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + File.separator + "open-" + new Date().getTime() + ".zip";
			}
		}else{
			path = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + File.separator + "open-" + new Date().getTime() + ".zip";
		}
		if(path != null){
			List<String> filepaths = new ArrayList<String>();
			if(files != null && !files.isEmpty()){
				for(File f:files){
					filepaths.add(f.getAbsolutePath());
				}
				path = Zip4jUtils.zip(filepaths,path,true,null);
			}else{
				path = null;
			}
		}
		return path;
	}
	
	private void doInputPassword(String zipfile){
		final File zip = new File(zipfile);
		final PasswordInputFrame frame = new PasswordInputFrame();
		frame.getBtnYes().addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// The password is read before the frame closes. Extraction runs on the shared
				// thread pool, and dealResult moves the outcome back to the event thread.
				final String password = frame.getPassword();
				frame.close();
				DordeniaThreadPoolExecutor.getExecutor().execute(new Runnable() {
					public void run(){
						int	 ret = doUnzip(zip.getAbsolutePath(),password);
						if(ret == 0 ){
							 loadData();
						}
						dealResult(ret);
					}
				});
			}
		});
		frame.getBtnNo().addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				// Cancelling reports code 2, which shows the generic file-error pane.
				frame.close();
				dealResult(2);
			}});
		// When a parent frame exists, the password frame takes its class and icon and, after
		// opening, is locked to it.
		OBaseFrame parentFrame = FrameUtil.getParentFrame(this);
		if(parentFrame != null){
			frame.setFrameClass(parentFrame.getFrameClass());
			frame.setFrameIcon(parentFrame.getFrameIcon());
		}
		frame.open();
		if(parentFrame != null){
			frame.lockFrame(parentFrame);
		}
	}
	
	/**
	 * @see 加载数据
	 */
	public void loadData(){
		// Opens the whole extraction directory in the pane as a single-entry path list.
		List<String> list = new ArrayList<String>();
		list.add(templatePath);
		editor.open(list);
    }
	
	/**
	 * @see 检查文件是否是压缩格式
	 */
	private int checkZipFile(String filePath){
		// Checks run in order: null gives 2, a missing file gives 4, and an extension other than
		// zip or imglist (any case) gives 1. Only then is the file opened with zip4j: invalid or
		// split gives 2, encrypted gives 3, otherwise 0. Example: an existing report.rar gives 1
		// without being opened.
		if (filePath == null){
			return 2;
		}
		File zipFile = new File(filePath);
		if(!zipFile.exists()){
			return 4;
		}
		String ext = OFileTool.getExtensionName(zipFile.getAbsolutePath());
		if(!"zip".equalsIgnoreCase(ext) && !"imglist".equalsIgnoreCase(ext)){
			return 1;
		}
		try {
			ZipFile zip = new ZipFile(zipFile);
			if(zip == null || !zip.isValidZipFile() || zip.isSplitArchive())
				return 2;
			if(!zip.isEncrypted()){
				return 0;
			}
			else{
				return 3;
			}
		} catch (ZipException ex) {
		    // A ZipException while reading is logged and treated as an invalid archive.
		    logger.error("the file" + zipFile + " is not a zip file!");
			return 2;
		}
    }
	
	/**
	 * 
	 * @see 递归删除文件
	 * 
	 */
	private static void deleteDirectory(File file){
        // Children are removed depth-first before the directory itself, because File.delete does
        // not remove a non-empty directory.
        if (file.isFile()){
        	file.delete();
        }
        else{
            String[] childFilePaths = file.list();
            for (String childFilePath : childFilePaths){
                File childFile = new File(file.getAbsolutePath() + "/" + childFilePath);
                deleteDirectory(childFile);
            }
            file.delete();
        }
    }
	
	public void showErrorMsgPane(Icon icon,String text){
		// Replaces all children of this panel with a WaitingPane holding the message; revalidate
		// and repaint make the swap visible.
		WaitingPane pane = new WaitingPane(icon,text);
		removeAll();
		add(pane,BorderLayout.CENTER);
		revalidate();
		repaint();
	}

	/**
	 * @see 保存结构化数据，将数据保存在zip文件中
	 * 
	 */
	public Object getValue(){
		// Only a dirty editor is re-zipped, so filePath changes on each dirty save, while a clean
		// editor returns the path from setValue. Format is the lower-cased extension, so A.ZIP
		// gives zip. Without a path the result has format zip, size 0 and no path.
		UnstruData unstruData = new UnstruData();
		if (editor !=null && editor.isDirty()){
			List<File> files = this.editor.save();
			filePath = doZip(files);
		}
		if (filePath != null && !filePath.isEmpty()) {
			String exname = OFileTool.getExtensionName(filePath).toLowerCase();
			unstruData.setFormat(exname);
			unstruData.setSize(OFileTool.getFileSize(filePath));
			unstruData.setPath(filePath);
		}else{
			unstruData.setFormat("zip");
			unstruData.setSize(0L);
		}
		return unstruData;
    }

	@Override
	public FileNameExtensionFilter getFileNameExtensionFilter() {
		// Offers image extensions for a file chooser; these differ from the zip and imglist
		// extensions that checkZipFile accepts.
		return  new FileNameExtensionFilter(
				UIAdapterUtil.getInstance()
					.getLocalString("ISEditor_ImageEditor_FileNameExtensionFilter_Desc"),
				"jpg", "jpeg", "png", "gif", "bmp");
	}

	@Override
	public void LoadFile(String path) {
		// Only paths that FileValidator accepts reach setValue; others show its error dialog and
		// leave the editor unchanged.
		if(FileValidator.isValidateZip(path)){
			this.setValue(path);
		}else{
			FileValidator.showErrorDialog(this);
		}
	}

	/**
	 * 
	 * @see 显示编辑器面板
	 * 
	 */
	public JPanel getMainPane(){
		return editor;
	}
	
	/**
	 * 
	 * @see 加载完成时，显示编辑器面板，删除加载数据
	 * 
	 */
	public void completeLoad(){
		// Reached from dealResult case 0 on the event thread; setting END lets callers see that
		// loading finished.
		addUnstrcEditor(editor);
		editorState = EditorState.END;
	}
	
	public EditorState getEditorState(){
		return editorState;
	}
	
	public void setEditorState(EditorState editorState){
		this.editorState = editorState;
	}
	
	/**
	 * 
	 * @see 重新布局
	 * 
	 */
	public void reLayout(){
	}

	/**
	 * @see 释放编辑器资源
	 * 
	 */
	public void closeEditor() {
		// Order: close the pane, delete the zip at whatever filePath setValue or doZip last
		// stored, delete the extraction directory, then drop the pane reference.
		if(editor != null){
			editor.close();
		}
		if(filePath != null ){
			File f = new File(filePath);
			if(f.exists())
				f.delete();
		}
		
		if(templatePath != null){
			File tmpFile = new File(templatePath);
			if (tmpFile.exists()){
				deleteDirectory(tmpFile);//删除解压缩后的文件
			}
		}
		editor = null;
	}
	
	public boolean isDirty() {
		return editor.isDirty();
	}

	/**
	 * @see 添加布局编辑器监听事件
	 * @param listener 监听器对象
	 * @param eventType 添加事件类型
	 */
	@Override
	public void addLayoutTplListener(Object listener, String eventType) {
		// One object can be registered in both ways: as an UnstruEditorListener for load results
		// and as a PropertyChangeListener on this panel. Each registration happens once, and only
		// when ReflectUtil.containsMethod accepts eventType for that interface.
		if ( listener!=null && listener instanceof UnstruEditorListener
			&& !listeners.contains((UnstruEditorListener)listener)
			&& ReflectUtil.containsMethod(UnstruEditorListener.class, eventType)){
			addUnstruEditorListener((UnstruEditorListener)listener);
		}
		// 添加图片上传事件监听
		if (listener != null && listener instanceof PropertyChangeListener
			 && !Arrays.asList(this.getPropertyChangeListeners()).contains((PropertyChangeListener)listener)
			 && ReflectUtil.containsMethod(PropertyChangeListener.class, eventType)) {
			addPropertyChangeListener((PropertyChangeListener)listener);
		}
	}
	
	/**
	 * 
	 * @see 清除dirty标识
	 * 
	 */
	@Override
	public void clearDirty() {
	  editor.clearDirty();
	}
	
	/**
	 * 
	 * @see 获得等待延时
	 * 
	 */
	public int getDelayTime(){
		return 0;
	}

	/**
	 * @see 添加结构化数据加载事件监听器
	 */
	public void addUnstruEditorListener(UnstruEditorListener listener) {
		listeners.add(listener);
	}

	/**
	 * @see 移除结构化数据加载事件监听器
	 */
	public void removeUnstruEditorListener(UnstruEditorListener listener) {
		listeners.remove(listener);
	}

	/**
	 * @see 触发事件
	 */
	public void fireUnstruEditorStateChanged(UnstruEditorEvent e) {
		// Runs on the event thread when called from dealResult; listeners are called in
		// registration order.
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).loadUnstruDataCompleted(e);
		}
	}
	
	/**
	 * 添加图片上传事件变化监听
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Handles pane events whose name ends in "addimage_height" by setting this panel's height
		// to the new value. If the height changed, the difference is sent through
		// TableLayoutManager as "<name>_height" with old value 0. Example: 200 to 260 sends 60.
		if (evt.getPropertyName().endsWith("addimage_height") && editor != null){
			int newvalue = (int)evt.getNewValue();
			int oldvalue = this.getHeight();
			this.setSize(this.getWidth(),newvalue);
			if(newvalue != oldvalue){
				TableLayoutManager.firePropertyChangeEvent(new PropertyChangeEvent(this,this.getName()
						+ "_" + "height", 0,newvalue-oldvalue));
			}
		}
	}
	
	/**
	 * Lets the user pick images from the document store, copies each one to the temp data
	 * directory and adds the copies to the pane.
	 */
	class OPipsSelectFilesAction extends AbstractAction{

		private ImageGroupPane pane;
		
		public OPipsSelectFilesAction(ImageGroupPane pane,String name){
			super(name);
			this.pane = pane;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The wait cursor covers building the window and is reset once the window is open.
			FrameUtil.getParentFrame(pane).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			final OPipsSelectFilesWindow pipsWindow = new OPipsSelectFilesWindow(uIAdapterUtil.getLocalString("ImageGroupEditor_ImExport_SelectIs"), 
					OISEditorProcessor.getDefaultPercPath(),
					1,uIAdapterUtil.getLocalString("Pips_Operation_Window_CopyAndMove_LabelText"), false, "",
					uIAdapterUtil.getGlobalString("Global_Button_Ok"), false, false, "", true, true);
			pipsWindow.setIconifiable(true);
			pipsWindow.setTreePath("[1]");
			pipsWindow.setFrameIcon(FrameUtil.getParentFrame(pane).getFrameIcon());
			pipsWindow.setFrameClass(FrameUtil.getParentFrame(pane).getFrameClass());
			List<String> types = Arrays.asList(("jpeg,png,jpg,gif,bmp").split(","));
			IsListPaneTypeFilter typeFilter = new IsListPaneTypeFilter(types);
			pipsWindow.getTablePane().getModel().addFilter(typeFilter);
			// The window's own OK handling is removed, so only the listener below decides what OK
			// does.
			pipsWindow.getBtnOK().removeActionListener(pipsWindow);
			pipsWindow.getBtnOK().addActionListener(new ActionListener(){
				
				@Override
				public void actionPerformed(ActionEvent e) {
					final List<String>  list = pipsWindow.getInforIDs(); 
					if (list != null && !list.isEmpty()) {
						// If the selection exceeds what the pane accepts, an alert shows the
						// display maximum and the remaining slots, and the window stays open.
						if(pane.outOfMax(list.size())){
							OAlertFrame alert = new OAlertFrame(uIAdapterUtil.getGlobalString("Global_Title_Alert"), 
									pipsWindow.getFrameClass(),String.format(uIAdapterUtil.getLocalString("ImageGroup_Import_OutOfCount")
									,pane.getDisplayMax()+"",pane.getAddibleNum()+""));
							alert.open();
							alert.lockFrame(pipsWindow);
						}else{
							final List<String> filepaths = new ArrayList<String>();
							for(int i=0;i<list.size();i++){
								InfoSnippet info = OISEditorProcessor.getInfoSnippet(list.get(i),"",false);
								String extension = (String)info.getMainstruct().get("dformat");
								// The temp name is the current millis, "@", the snippet's
								// localtitle and its dformat extension, for example
								// <millis>@photo.png.
								String filepath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + String.valueOf(System.currentTimeMillis()) + "@" + info.getMainstruct().get("localtitle") +"."+extension; 
								File tmp = new File(filepath);
								if (!tmp.getParentFile().exists()){
									tmp.getParentFile().mkdirs();
								}
								// Each item is fetched inside this listener, one after another,
								// before the window closes.
								OISEditorProcessor.loadUnstruData(info.getId(),filepath,"");
								filepaths.add(filepath);
							}
							
							pipsWindow.updatePathUsageRecord();
							pipsWindow.close();
							// Adding the copied files to the pane runs on the thread pool.
							DordeniaThreadPoolExecutor.getExecutor().execute(new Runnable(){
								@Override
								public void run() {
									pane.add(filepaths,10);
								}										
							});
						}
					}
				}});
			pipsWindow.open();
			pipsWindow.lockFrame(FrameUtil.getParentFrame(pane));
			FrameUtil.getParentFrame(pane).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		
	}
	
	/**
	 * Panel showing a centred icon-and-text label inside a rounded frame; showErrorMsgPane uses it
	 * for error messages.
	 */
	class WaitingPane extends JPanel{
		
		public WaitingPane(Icon icon,String text){
			 super();
			 setLayout(new BorderLayout());
			 JLabel pane = new JLabel(text, icon, JLabel.CENTER);
			 pane.setFont(uIAdapterUtil.getGlobalFont("BODY_FONT"));
			 add(pane,BorderLayout.CENTER);
		}
		
		@Override
		protected void paintComponent(Graphics g) {
			// The superclass paints first, then a rounded rectangle sized width-1 by height-1
			// keeps the theme-sized border inside the bounds. The label child is painted after
			// this, so the text stays on top.
			super.paintComponent(g);
			int width = this.getWidth(); 
			int height = this.getHeight(); 
			int border = uIAdapterUtil.getGlobalBaseSize("COMP_BORDER_SIZE"); 
			int corner = uIAdapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE");
			RoundRectangle2D r2d = new RoundRectangle2D.Double(0 , 0 ,width-1 ,height -1, corner,corner); 
			Area bgArea = new Area(r2d); 
		    OriPainter.fillAreaWithSingleColor(g, bgArea, uIAdapterUtil.getGlobalColor("WHITE"));
			OriPainter.drawAreaBorderWithSingleColor(g, bgArea, uIAdapterUtil.getGlobalColor("DEEP_BLUE"), border); 
			r2d = null; 
			bgArea= null; 
		}
		
	}
	
}
