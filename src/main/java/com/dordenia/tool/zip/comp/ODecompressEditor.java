/*
 * Swing panel that lists the entries of a zip or rar archive in a table and extracts selected
 * entries on a background thread. An ODecompressModel holds the archive state and reports changes
 * back through the OChangeListener callbacks, which rebuild the table and switch the up button on
 * or off. The ODeCompressController receives mouse events from both buttons and the table. A
 * caller runs openFile first, then extractFile, which may ask for a password before CompressThread
 * calls the model. The state field decides where the extracted files go: to the
 * ODeCompressListener listeners, or to the panel's own double-click handler, which opens the first
 * file in a tool frame.
 */
package com.dordenia.tool.zip.comp;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.tool.toolmanager.OBaseToolPane;
import com.dordenia.framework.tool.toolmanager.ToolEvent;
import com.dordenia.framework.tool.toolmanager.ToolListener;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTable;
import com.dordenia.framework.widget.basic.OTablePane;
import com.dordenia.framework.widget.basic.OToolBar;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.plaf.OTableHeaderRenderer;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.zip.controller.ODeCompressController;
import com.dordenia.tool.zip.event.InnerDClickEvent;
import com.dordenia.tool.zip.event.InnerDClickListener;
import com.dordenia.tool.zip.event.OChangeEvent;
import com.dordenia.tool.zip.event.OChangeListener;
import com.dordenia.tool.zip.event.ODeCompressListener;
import com.dordenia.tool.zip.event.ODecompressEvent;
import com.dordenia.tool.zip.model.OContentModel;
import com.dordenia.tool.zip.model.ODecompressModel;
import com.dordenia.tool.zip.renderer.NameColRenderer;
import com.dordenia.tool.zip.renderer.OTableCellRenderer2;
import com.dordenia.tool.zip.util.ZipHelper;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

import org.apache.log4j.Logger;

/**
 * The Class ODecompressEditor.
 */
public class ODecompressEditor extends JPanel implements OChangeListener,InnerDClickListener{
    
    /** The logger. */
    protected static Logger logger = OriLog.getLogger(ODecompressEditor.class);
    
    /** The model. */
    private ODecompressModel model;
    
    /** The pane. */
    private OTablePane pane;
    
    /** The btn_up. */
    private OToolBarButton btn_up;
    
    /** The btn_root. */
    private OToolBarButton btn_root;
    
    /** The tool bar. */
    private OToolBar toolBar = null;
    
    /** The a height. */
    private int aHeight;
    
    /** The space. */
    private int space;
    
    /** The lists. */
    private List<ODeCompressListener> lists;
    
    /** The handler. */
    private ODeCompressController handler;
    
    /** The listfile. */
    private List<File> listfile;
    
    /** The adapter. */
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /** The is save as. */
    private boolean isSaveAs = false;
    
    /** The compress thread. */
    private CompressThread compressThread;

    /** The ce. */
    private ODecompressEvent ce = null;
    
    /** The state. */
    private String state;
    
    /** The tool listeners. */
    private List<ToolListener> toolListeners;
    
    /** The dclick listeners. */
    private List<InnerDClickListener> dclickListeners;
    
	/**
	 * Instantiates a new o decompress editor.
	 */
	public ODecompressEditor() {
		
		pane = new OTablePane();
		model = new ODecompressModel();
		// Registered at once, so buttonState, changePath and saveAsState run on each model change
		// from here on.
		model.addOChangeListener(this);
		ce = new ODecompressEvent(this);
		lists = new ArrayList<ODeCompressListener>();
		toolListeners = new ArrayList<ToolListener>();
		dclickListeners = new ArrayList<InnerDClickListener>();
		// The panel listens to its own double-click events, so an extraction run with state
		// "openfile" ends in DClickFile below.
		addClickListener(this);
		// Default extraction command. compress resets to it after each start, so a value given
		// through setState lasts for one extraction only.
		state="saveas";
		// The controller gets both the model and this panel, and is attached below as mouse
		// listener to both buttons and to the table.
		handler = new ODeCompressController(model, this);
		toolBar = new OToolBar();
		space = adapter.getGlobalBaseSize("SPACING");
		// The toolbar height is the title bar height plus 10. With spacing s, each square button
		// is this height minus 2s, the same size addToolItem computes.
		aHeight = adapter.getGlobalBaseSize("TITLEBAR_HEIGHT") + 10;

		// With a null layout the buttons are placed only by the explicit bounds set in
		// addToolItem.
		toolBar.setLayout(null);
		toolBar.setBackground(adapter.getGlobalColor("WHITE"));
		
		btn_root = new OToolBarButton();
		btn_root.setToolTipText(UIAdapterUtil.getInstance().getLocalString("Zip_Back_To_Root"));
		btn_root.setButtonIcons(new Image[] {
		        adapter.getGlobalImage("/basic/toolbar/desktop_enabled.png"),
				adapter.getGlobalImage("/basic/toolbar/desktop_enabled.png") });
		int btnWidth = aHeight - 2 * space;
		btn_root.setPreferredSize(new Dimension(btnWidth, btnWidth));
		btn_root.addMouseListener(handler);

		btn_up = new OToolBarButton();
		btn_up.setToolTipText(UIAdapterUtil.getInstance().getLocalString("Zip_UP"));
		btn_up.setButtonIcons(new Image[] {
		        adapter.getGlobalImage("/basic/toolbar/backparent_enabled.png"),
				adapter.getGlobalImage("/basic/toolbar/backparent_disabled.png") });
		btn_up.setPreferredSize(new Dimension(btnWidth, btnWidth));
		btn_up.addMouseListener(handler);
		// Stays disabled until buttonState sees a level other than 0.
		btn_up.setEnabled(false);
		
		// Must come before addToolItem, which reads this preferred height to size and place each
		// button.
		toolBar.setPreferredSize(new Dimension(400, aHeight));

		addToolItem(btn_root);
		addToolItem(btn_up);
		toolBar.setBorder(BorderFactory.createEmptyBorder(4, 12, 4, 6));
		setBorder(BorderFactory.createLineBorder(adapter
				.getGlobalColor("DEEP_BLUE")));
		setLayout(new BorderLayout());
		add(toolBar, BorderLayout.NORTH);
		add(pane, BorderLayout.CENTER);

		OTable table = pane.getTable();
		// The table starts from whatever data the model holds before any file is opened.
		table.setModel(new OContentModel(model.getData(),
				model.getColumnNames())); 
		OTableHeaderRenderer headerRenderer = new OTableHeaderRenderer();
		OTableCellRenderer2 cellRenderer = new OTableCellRenderer2();
		table.getTableHeader().setReorderingAllowed(
		        false);
		// Every column gets the shared header and cell renderers, then column 0 gets
		// NameColRenderer in place of the shared cell renderer.
		for (int i = 0; i < table.getTableHeader()
				.getColumnModel().getColumnCount(); i++) {
			table.getTableHeader().getColumnModel()
					.getColumn(i).setHeaderRenderer(headerRenderer);
			table.getTableHeader().getColumnModel()
					.getColumn(i).setCellRenderer(cellRenderer);
		}
		table.getColumnModel().getColumn(0)
				.setCellRenderer(new NameColRenderer());
		table.addMouseListener(handler);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
	
	/**
	 * Open file.
	 *
	 * @param filepath the path of the zip or rar file
	 * @return 1 on success, 2 if the path is invalid, otherwise the model's result code
	 */
	public  int openFile(String filepath) {	
		// judgeFilePath accepts a null or blank path, so such a path reaches the model as it is.
		if(!judgeFilePath(filepath)){
			logger.info("the file path is error!");
			return ZipHelper.FAILURE_ERROR_PATH;
		}
		model.setFilepath(filepath);
		logger.info("open file path : " + filepath);
		// The model opens the path stored just above. Any code other than SUCCESS is handed back
		// to the caller unchanged.
		int retVal = model.openFile("");	
		if( retVal == ZipHelper.SUCCESS )
		{
			OTable table = pane.getTable();
			// A new table model is built from the opened archive, and the renderers are set again
			// in the same way as in the constructor.
			table.setModel(new OContentModel(model.getData(),
					model.getColumnNames()));	
			OTableHeaderRenderer headerRenderer = new OTableHeaderRenderer();
			OTableCellRenderer2 cellRenderer = new OTableCellRenderer2();
			table.getTableHeader().setReorderingAllowed(
			        false);
			for (int i = 0; i < table.getTableHeader()
					.getColumnModel().getColumnCount(); i++) {
				table.getTableHeader().getColumnModel()
						.getColumn(i).setHeaderRenderer(headerRenderer);
				table.getTableHeader().getColumnModel()
						.getColumn(i).setCellRenderer(cellRenderer);
			}
			table.getColumnModel().getColumn(0)
					.setCellRenderer(new NameColRenderer());		
			return ZipHelper.SUCCESS;
		}
		else
		{
			return retVal;	
		}
	}
	
	/**
	 * Cal tool bar parameters.
	 */
	void calToolBarParameters(){
	}


	/**
	 * Closes the file, deleting the temporary directories first if clearing is enabled.
	 */
	public void closeFile()
	{
		// Temporary directories are deleted only when clearing is enabled, and before
		// model.closeFile runs.
		if(model.isIsClear()){
			List<String> tmpfiles = model.getTmpDirs();
			for(String str : tmpfiles){
				OFileTool.deleteDirectory(str);
			}
		}
		model.closeFile();
	}
	
	/**
	 * Extract file.
	 *
	 */
	public void extractFile()
	{
	    // Called with all-null arguments; the entries to extract come from the model's selection.
	    extractFile(null, null, null);
	}
	
	/**
	 * Extract file.
	 *
	 * @param filepath
	 * @param innerpath
	 * @param destpath
	 */
	public void extractFile(String filepath,List<String> innerpath,String destpath)
	{
	    extractFile(filepath, innerpath, destpath, null);
	}
	
	public void extractFile(String filepath,List<String> innerpath,String destpath,String password)
	{
	    // An encrypted RAR archive is refused with an alert, and nothing is extracted.
	    if(!canExtractFile()){
            ZipHelper.showAlertFrame(this, adapter.getLocalString("Zip_Cant_Open_File_Now"));
            return;
        }
	    
	    // A password is asked for only when the archive is encrypted and the model holds none. A
	    // failed extraction clears the stored password, so the next call asks again.
	    if( isIsEncrypted() && model.getPassword() == null){
	        
	        final PasswordInputFrame frame = new PasswordInputFrame();
	        frame.getBtnYes().addActionListener(new ActionListener() {
                
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Extraction starts only from the Yes button, using the typed password; the
                    // frame enables Yes only while the text is not blank.
                    String password = frame.getPassword();
                    frame.close();
                    compress(model.getSelectpath(),password);
                }
            });
	        frame.getBtnNo().addActionListener(new ActionListener() {
                
                @Override
                public void actionPerformed(ActionEvent e) {
                    frame.close();
                }
            });
	        // When an enclosing frame exists, the dialog takes its class and icon and locks it
	        // while the dialog is open.
	        OBaseFrame parentFrame = FrameUtil.getParentFrame(this);
	        if( parentFrame != null ){
	            frame.setFrameClass(parentFrame.getFrameClass());
	            frame.setFrameIcon(parentFrame.getFrameIcon());
	        }
	        frame.open();
	        if(parentFrame!=null){
	            frame.lockFrame(parentFrame);
            }
	        
	    }else{
	      // An unencrypted archive, or one whose password is already stored, goes straight to
	      // extraction of the model's selected paths.
	      compress(model.getSelectpath(),null); 
	    }
	}
	
	/**
	 * Extracts the given entries in a background thread.
	 *
	 * @param innerpaths the entries to extract
	 * @param password the archive password, or null
	 */
    private void compress(List<String> innerpaths,final String password){
	    // The wait cursor stays until CompressThread resets it, which it does in each of its three
	    // outcomes.
	    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    // The thread copies the current state, so resetting the field just after does not change
	    // this run.
	    compressThread = new CompressThread(innerpaths,password,state);
	    compressThread.setName("CompressZipFileThread");
	    compressThread.start();
	    state="saveas";
	}
	
	/**
	 * Delete extract files.
	 *
	 * @param files the files
	 */
	public void  deleteExtractFiles(List<File> files)
	{
		// Deletes each file in list order; an empty list does nothing.
		for(File f : files){
			f.delete();
		}
	}
		
	/**
	 * Adds the tool item.
	 *
	 * @param button the button
	 */
	public void addToolItem(OToolBarButton button) {
		if (button == null) {
			return;
		}
		// Placement depends on the number of items already added. With preferred height h and
		// spacing s, each button is h-2s square at x = count*(h-2s) + s*(count+1). For h=40 and
		// s=4 the first button sits at x=4 and the second at x=40, leaving s between them.
		int count = toolBar.getComponentCount();
		int height = toolBar.getPreferredSize().height;
		button.setBounds(count * (height - space * 2) + space * (count + 1),
				space, height - space * 2, height - space * 2);
		toolBar.add(button);
		revalidate();
		repaint();
	}
	
	/**
	 * Judge file path.
	 *
	 * @param filepath
	 * @return true, if successful
	 */
	private boolean judgeFilePath(String filepath){
		// A null or blank path passes this check.
		if(filepath == null || filepath.trim().equals("")){
			return true;
		}
		// only deal zip and rar File
		if (!filepath.toUpperCase().endsWith(".ZIP")
				&& !filepath.toUpperCase().endsWith(".RAR")) {
			return false;
		}
		File file = new File(filepath);
		// A name ending in .zip or .rar must also exist on disk to pass.
		if (!file.exists()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Checks if is checks if is encrypted.
	 *
	 * @return true, if is checks if is encrypted
	 */
	public boolean isIsEncrypted()
	{
		return model.isIsEncrypted();
	}
	
	
	/**
	 * Can extract file.
	 *
	 * @return true, if successful
	 */
	private boolean canExtractFile()
	{
		// Without a model nothing can be extracted. An encrypted archive is refused only when its
		// file type is exactly "RAR".
		if(model == null){
			return false;
		}
		else if( model.isIsEncrypted() && model.getFiletype().equals("RAR")){
			return false;
		}
		return true;
	}
	
	/**
	 * Sets the checks if is clear.
	 *
	 * @param isClear the new checks if is clear
	 */
	public void setIsClear(boolean isClear)
	{
		model.setIsClear(isClear);
	}
	
	/**
	 * Adds the o decompress listener.
	 *
	 * @param oel the oel
	 */
	public void addODeCompressListener(ODeCompressListener oel)
	{
		// There is no duplicate check here, so a listener added twice is notified twice.
		lists.add(oel);
	}
	
	/**
	 * Removes the o decompress listener.
	 *
	 * @param oel the oel
	 */
	public void removeODeCompressListener(ODeCompressListener oel)
	{
		lists.remove(oel);
	}
	
	/**
	 * Fire decompress over.
	 *
	 * @param ce the ce
	 */
	public void fireDecompressOver(ODecompressEvent ce){	    
		// Called from CompressThread when an extraction returns files and its state is not
		// "openfile".
		for(ODeCompressListener oel : lists){
			oel.decompressOver(ce);			
		}
	}
	
	/**
	 * Fire update state.
	 */
	private void fireUpdateState(){
		// Every listener receives the same event object, created once in the constructor.
		for(ODeCompressListener oel : lists){
			oel.updateState(ce);	
		}
	}
	
	/**
	 * Gets the model.
	 *
	 * @return the model
	 */
	public ODecompressModel getModel() {
		return model;
	}

	/**
	 * Sets the model.
	 *
	 * @param model the new model
	 */
	public void setModel(ODecompressModel model) {
		this.model = model;
	}

	/**
	 * Gets the listfile.
	 *
	 * @return the listfile
	 */
	public List<File> getListfile() {
		return listfile;
	}

	/**
	 * Sets the listfile.
	 *
	 * @param listfile the new listfile
	 */
	public void setListfile(List<File> listfile) {
		this.listfile = listfile;
	}

	/**
	 * Gets the lists.
	 *
	 * @return the lists
	 */
	public List<ODeCompressListener> getLists() {
		return lists;
	}

	/**
	 * Sets the lists.
	 *
	 * @param lists the new lists
	 */
	public void setLists(List<ODeCompressListener> lists) {
		this.lists = lists;
	}

	/**
	 * Checks if is save as.
	 *
	 * @return true, if is save as
	 */
	public boolean isSaveAs() {
		return isSaveAs;
	}

	/**
	 * Sets the save as.
	 *
	 * @param saveAs the new save as
	 */
	private void setSaveAs(boolean saveAs) {
		// Each change of the flag is passed on to the decompress listeners through updateState.
		isSaveAs = saveAs;
		fireUpdateState();
	}

	/**
	 * Gets the state.
	 *
	 * @return the state
	 */
	public String getState() {
		return state;
	}

	/**
	 * Sets the state.
	 *
	 * @param state the new state
	 */
	public void setState(String state) {
		this.state = state;
	}

	/* (non-Javadoc)
	 * @see com.dordenia.tool.zip.event.OChangeListener#buttonState(com.dordenia.tool.zip.event.OChangeEvent)
	 */
	@Override
	public void buttonState(OChangeEvent e) {
		// At level 0 the up button is disabled; at any other level it is enabled.
		if(model.getLevel() == 0){
			btn_up.setEnabled(false);
		}else{
			btn_up.setEnabled(true);
		}
		revalidate();
		repaint();
	}

	/* (non-Javadoc)
	 * @see com.dordenia.tool.zip.event.OChangeListener#changePath(com.dordenia.tool.zip.event.OChangeEvent)
	 */
	@Override
	public void changePath(OChangeEvent e) {
		// The table gets a new model built from the model's current data, and the renderers are
		// set again because the table has been reset.
		pane.getTable().setModel(new OContentModel(model.getData(),
				model.getColumnNames()));
		OTableHeaderRenderer headerRenderer = new OTableHeaderRenderer();
		OTableCellRenderer2 cellRenderer = new OTableCellRenderer2();
		for (int i = 0; i < pane.getTable().getTableHeader()
				.getColumnModel().getColumnCount(); i++) {
			pane.getTable().getTableHeader().getColumnModel()
					.getColumn(i).setHeaderRenderer(headerRenderer);
			pane.getTable().getTableHeader().getColumnModel()
					.getColumn(i).setCellRenderer(cellRenderer);
		}
		pane.getTable().getColumnModel().getColumn(0)
						.setCellRenderer(new NameColRenderer());
		revalidate();
		repaint();
	}

	/* (non-Javadoc)
	 * @see com.dordenia.tool.zip.event.OChangeListener#saveAsState(com.dordenia.tool.zip.event.OChangeEvent)
	 */
	@Override
	public void saveAsState(OChangeEvent e) {
		// The source is cast to ODecompressModel, so this callback expects events fired by a
		// model.
		ODecompressModel model = (ODecompressModel)e.getSource();
		setSaveAs(model.isSaveAs());
	}

	public void closeTool() {
		// Also deletes the temporary directories when clearing is enabled.
		closeFile();
	}

	public void saveTool() {
		
	}

	public void openTool(String string) {
		openFile(string);
	}

	public boolean isModify() {
	    
		// Reports no unsaved changes in every case.
		return false;
	}

	public void fireStateChanged(ToolEvent e) {
		for(ToolListener oel : toolListeners){
			oel.stateChanged(e);			
		}
	}

	public void addToolListener(ToolListener tl) {
		// Adding a listener that is already present does nothing.
		if( toolListeners.contains(tl)){
			return;
		}
		toolListeners.add(tl);
	}

	public void removeToolListener(ToolListener tl) {
		if(toolListeners.contains(tl)){
			toolListeners.remove(tl);
		}
	}

	public void addClickListener(InnerDClickListener tl) {
		// Adding a listener that is already present does nothing.
		if( dclickListeners.contains(tl)){
			return;
		}
		dclickListeners.add(tl);
	}

	public void removeClickListener(InnerDClickListener tl) {
		if(dclickListeners.contains(tl)){
			dclickListeners.remove(tl);
		}
	}

	public void fireDClickFile(InnerDClickEvent el) {
		// Listeners run in the order they were added; this panel comes first, since the
		// constructor adds it.
		for(InnerDClickListener e : dclickListeners){
			e.DClickFile(el);
			
		}
	}
	
	/**
	 * Opens the first extracted file in its tool frame.
	 * 
	 */
	@Override
	public void DClickFile(InnerDClickEvent e) {
		
		ToolManager tool = ToolManager.getToolManager();
		// Only the first extracted file is opened. CompressThread fires this event only for a
		// non-empty list.
		final File file = e.getLists().get(0);
		ToolManager.ToolFrame frame = tool.getToolFrame(file.getPath());
		// If ToolManager has no frame for the path, nothing is opened.
		if (frame == null) {
			return;
		}
		// Full-page mode is turned off for tool panes opened from the archive.
		if (frame.getWorkpane() instanceof OBaseToolPane) {
			((OBaseToolPane) frame.getWorkpane()).setSupportFullPage(false);
		}
		// The new frame takes the class and icon of the frame that holds this panel.
		OBaseFrame baseFrame = FrameUtil.getParentFrame(this);
		frame.setFrameClass(baseFrame.getFrameClass());
		frame.setFrameIcon(baseFrame.getFrameIcon());
		frame.revalidate();
		frame.repaint();
		frame.open();
	}
	
	/**
	 * Background thread that runs one extraction and sends the result on according to the state
	 * captured when it was created.
	 */
	class CompressThread extends Thread{
	    private String state;
	    private String password;
	    private List<String> innerpaths;    
	    public CompressThread( List<String> innerpaths,String password,String state){
	        this.innerpaths=innerpaths;
	        this.password=password;
	        this.state=state;   
	    }
	    
        @Override
        public void run(){
            List<File> extractFile =null;
            try {
                 // Any exception from the model is reported as a password error, and the stored
                 // password is cleared so that the next extractFile call prompts again.
                 extractFile = model.extractFile(null,innerpaths, null, password);
            } catch (Exception ex) {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                ZipHelper.showAlertFrame(ODecompressEditor.this, adapter.getLocalString("Zip_Password_Error"));
                model.setPassword(null);
                return;
            }
            if(  extractFile != null && !extractFile.isEmpty() ){
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                // State "openfile" sends the files to the double-click listeners. Any other state
                // goes to the decompress listeners as the event's command.
                if( !state.equals("openfile")){
                    ODecompressEvent event = new ODecompressEvent(ODecompressEditor.class);
                    event.setLists(extractFile);
                    event.setCommand(state);
                    fireDecompressOver(event);
                }else{
                    InnerDClickEvent event = new InnerDClickEvent(ODecompressEditor.class);
                    event.setLists(extractFile);
                    fireDClickFile(event);
                }
            }else{
                // A null or empty result shows an alert instead.
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                ZipHelper.showAlertFrame(ODecompressEditor.this, adapter.getLocalString("Zip_Cant_Open_File_Now"));
            }
        }
    }
}
