/*
 * Runs a modal dialog that collects version labels and then creates new info snippets on a
 * background thread, in one of four modes given by CreateVersionType. The constructor reads a
 * parameter map, builds the list of taken versions and proposes a first default name. Button
 * clicks arrive in actionPerformed as the commands ok, next, last, skip and cancel. In multi-item
 * modes, next and last step through the items, keeping one entered version per item in
 * inputVersions at position curIndex. startUpgradeInfoThread shows a waiting card and runs
 * UpgradeInfoThread, which builds or fetches each snippet, creates it, deletes temp files, appends
 * the new views to isViews, closes the dialog and calls the doAfterClose hook.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.IsFileResolverData;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorConstant;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.html.util.HtmlFileUtils;

import java.awt.CardLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * 版本预处理类
 */
public class CreateVersionFrame extends ONormalFrame implements DocumentListener, ActionListener {
	
    /**
     * Source of the localized strings, sizes, fonts, colors and images used throughout the dialog.
     */
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	
	/**
	 * Holds the version the user types; the document listener registered in the constructor
	 * re-validates it on every edit.
	 */
	private OTextField textFieldKey;
	
	/**
	 * Stays hidden until checkExistVersion finds an empty or duplicate version and fills in the
	 * matching message.
	 */
	private JLabel labelErrKey;
	
	private Icon errIcon;
	
	/**
	 * Shown as the "waiting" card while the worker thread runs.
	 */
	private OWaiting waiting;
	
	private JPanel panelCard;
	
	/**
	 * Switches panelCard between the "workpanel" card and the "waiting" card.
	 */
	private CardLayout cardlayout;
	
	/**
	 * Row height; layoutComponents stacks the tip, the field and the error label as three rows of
	 * this height.
	 */
	private int compH;
	
	private int space;
	
	private JLabel labelTip;
	
	/**
	 * Receives events only through fireActionPerformed, which actionPerformed calls when "last" is
	 * pressed on the first item.
	 */
	private List<ActionListener> listeners = new ArrayList<ActionListener>();
	
	/**
	 * Ids returned by each create call; the worker joins them with commas to fetch the new views
	 * in one request.
	 */
	private List<String> newIsids = new ArrayList<String>();
	
	/**
	 * Entry i is the version for the i-th file path or loaded view; items the user never reached
	 * have no entry and get generated names in the worker.
	 */
	private List<String> inputVersions = new ArrayList<String>();
	
	/**
	 * Index of the item currently shown: next raises it, last lowers it, and ok raises it after
	 * storing a version.
	 */
	private int curIndex = 0;
	
	private OButtonEx btnSkip;
	
	private CreateVersionType createVersionType;
	
	private List<String> existVersions;//当前列表所有的版本号
	
	private List<String> filepaths;//创建类型：本地文件，才有该数据
	
	private List<IsView> listLoadIsviews;//创建类型：加载选中才有该数据
	
	private IsView selectedIsview;//创建类型：其他，直接选中数据
	
	private String localtitle;//本地标题
	
	private String percpath;//保存分组
	
	private boolean showBtnSkip;//是否显示跳过按钮，只有多选的情况下有效
	
	private List<IsView> isViews;//创建新版本后更新的列表
	
	private List<String> listTempFile;//临时文件，主要存放外存数据
	
	private UpgradeInfoThread upgradeInfoThread;
	
	/**
	 * Set when a local file with the "is" extension is resolved into a snippet; the worker deletes
	 * its temp files after all items are processed.
	 */
	private IsFileResolverData resolver;//nodeid数据
	
	/**
	 * Map key for the List of IsView to load in LOAD_SELECTED_IS mode.
	 */
	public static final String LOADED_ISVIEWS = "loadedIsviews";
	
	/**
	 * Map key for the IsView that CREATE_SELECTED_IS mode copies.
	 */
	public static final String SELECTED_ISVIEW = "selectedIsview";
	
	/**
	 * 当前列表，该参数一定要传入
	 */
	public static final String ISVIEWS = "isviews";
	
	public static final String FILETYPE = "filetype";
	
	/**
	 * 本地文件路径列表，只在本地文件方式才传该参数
	 */
	public static final String FILEPATHS = "filepaths";
	
	/**
	 * 创建类型
	 */
	public static final String CREATE_TYPE = "createtype";
	
	/**
	 * 创建类型
	 */
	public enum CreateVersionType {
		/**
		 * 创建默认的对象版本，默认为最新创建的版本进行创建，自定义版本号
		 */
		CREATE_DEFAULT_IS,
		
		/**
		 * 创建指定的对象版本，一定要传指定的IsView对象,自定义版本号
		 */
		CREATE_SELECTED_IS,
		
		/**
		 * 加载选中的源对象，一定要传选中的IsView列表。支持多选版本号自动生成。
		 */
		LOAD_SELECTED_IS,
		
		/**
		 * 加载本地文件，一定要传路径
		 */
		LOAD_LOCAL_FILE
	}
	
	/**
	 * Reads the mode and lists from data, then wires the buttons by mode; the map must hold a
	 * non-empty ISVIEWS list, because element 0 is read without a check.
	 */
	public CreateVersionFrame(Map<String, Object> data) {
		super("", "OISEditor", true, new boolean[] {
			true, true, true });
		setSize(adapter.getLocalBaseSize("DIALOG_NEWLABEL_WIDTH"),
				adapter.getLocalBaseSize("DIALOG_NEWLABEL_HEIGHT"));
		setFrameIcon(OISEditorConstant.ICON_OISEDITOR);
		setIconifiable(false);
		setMaximizable(false);
		
		Font bodyFont = adapter.getGlobalFont("DESCRIPTION_FONT");
		space = adapter.getGlobalBaseSize("SPACING");
		Image errInput = adapter.getGlobalImage("/basic/widget/input_error.png");
		errIcon = new ImageIcon(errInput);
		
		JPanel workPanel = new JPanel();
		workPanel.setOpaque(false);
		// A null layout means children keep only the bounds that layoutComponents sets.
		workPanel.setLayout(null);
		workPanel.setOpaque(false);
		//创建新版本相关...
		labelTip = new JLabel(adapter.getLocalString("ISEditor_CreateVersion_Label_Version"));
		textFieldKey = new OTextField();
		labelErrKey = new JLabel();
		labelTip.setFont(bodyFont);
		labelErrKey.setFont(bodyFont);
		labelErrKey.setForeground(adapter.getGlobalColor("DEEP_ORANGE"));
		labelErrKey.setIcon(errIcon);
		labelErrKey.setVisible(false);
		
		compH = adapter.getGlobalBaseSize("COMP_HEIGHT");
		
		// A missing CREATE_TYPE falls back to CREATE_DEFAULT_IS; a value of any other type makes
		// the cast throw ClassCastException.
		Object typeObj = data.get(CREATE_TYPE);
		if (typeObj != null) {
			createVersionType = (CreateVersionType) typeObj;
		}else{
			createVersionType = CreateVersionType.CREATE_DEFAULT_IS;//默认为创建默认版本
		}
		
		Object isviewsObj = data.get(ISVIEWS);
		if(isviewsObj != null){
			isViews = (List<IsView>) data.get(ISVIEWS);
		}
		
		existVersions = new ArrayList<String>();
		// With one view, its local title counts as the taken version; otherwise each non-empty
		// "version" counts, so versions "1.0", "" and "2.0" give ["1.0", "2.0"].
		if(isViews.size() == 1){
			//仅一个对象时，以本地标题作为已存在的版本号
			existVersions.add(isViews.get(0).get("localtitle").toString());
		}else{
			String version;
			for(int i=0; i<isViews.size(); i++){
				IsView view = isViews.get(i);
				Object verObj = view.get("version");
				if(verObj != null && !verObj.toString().isEmpty()){
					version = verObj.toString();
					existVersions.add(version);
				}
			}
		}
		listTempFile = new ArrayList<String>();
		// The first view's local title and group path apply to every new snippet: localtitle is
		// written in the load modes, and percpath is passed to initInfoSnippet.
		localtitle = isViews.get(0).get("localtitle").toString();
		percpath = isViews.get(0).get("inhertitle").toString();
		
		showBtnSkip = false;
		if (createVersionType.equals(CreateVersionType.LOAD_SELECTED_IS)) {
			//加载选中的源对象(远程文件->远程文件)
			Object loadedIsviewsObj = data.get(LOADED_ISVIEWS);
			if (loadedIsviewsObj != null) {
				listLoadIsviews = (List<IsView>) data.get(LOADED_ISVIEWS);
			}
			// Skip only makes sense with more than one item; the field is pre-filled with a unique
			// default name built from the first view.
			if(listLoadIsviews.size()>1){//多选时可逐个设置或跳过
				showBtnSkip = true;
			}
			//默认版本号为本地标题加序号或版本号
			textFieldKey.setText(getDefaultAndUniqueVersionName(getDefaultVersionName(listLoadIsviews.get(0))));
		}else if(createVersionType.equals(CreateVersionType.LOAD_LOCAL_FILE)){
			//加载本地文件(本地文件->远程文件)
			filepaths = new ArrayList<String>();
			Object filepathObj = data.get(FILEPATHS);
			if (filepathObj != null) {
				// Accepts either an ArrayList of paths or a single non-empty String; any other
				// type leaves filepaths empty, and the get(0) below then needs at least one path.
				if(filepathObj instanceof ArrayList){
					List<String> paramFilepaths = (ArrayList<String>) filepathObj;
					filepaths.addAll(paramFilepaths);
				}else if(filepathObj instanceof String){
					if(!filepathObj.toString().isEmpty()){
						filepaths.add(filepathObj.toString());
					}
				}
			}
			
			if(filepaths.size()>1){
				showBtnSkip = true;
			}
			// The default is the file name without its extension, made unique: "report.txt" gives
			// "report", or "report_1" when "report" is already taken.
			textFieldKey.setText(getDefaultAndUniqueVersionName(OFileTool.getFileNameNoEx(new File(filepaths.get(0)).getName())));
		}else if(createVersionType.equals(CreateVersionType.CREATE_DEFAULT_IS)){//默认为空
			//使用最新创建的版本(远程文件->远程文件)
			getBtnYes().setVisible(false);
			selectedIsview = getMaxVersion(isViews);
		}else if(createVersionType.equals(CreateVersionType.CREATE_SELECTED_IS)){//默认为空
			//使用选中的版本(远程文件->远程文件)
			getBtnYes().setVisible(false);
			selectedIsview = (IsView) data.get(SELECTED_ISVIEW);
		}
		
		setTitle(adapter.getLocalString("ISEditor_CreateVersion_Title"));
		
		// The Yes button acts as a back button ("last"), and the Close button cancels.
		getBtnYes().setActionCommand("last");
		getBtnYes().addActionListener(this);
		getBtnYes().setText(adapter.getLocalString("ISEditor_CreateVersion_Button_Last"));
		
		getBtnClose().setActionCommand("cancel");
		getBtnClose().addActionListener(this);
		getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
		
		// With several items, No becomes "next" and a skip button is added; otherwise No is "ok",
		// which validates and starts the worker at once.
		if (showBtnSkip) {
			//仅加载选中和加载本地才存在跳过按钮
			getBtnNo().setActionCommand("next");
			getBtnNo().addActionListener(this);
			getBtnNo().setText(adapter.getLocalString("ISEditor_CreateVersion_Button_Next"));
			
			btnSkip = new OButtonEx(adapter
					.getLocalString("ISEditor_CreateVersion_Button_Skip"),
					OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
			btnSkip.setActionCommand("skip");
			btnSkip.addActionListener(this);

			getFuncpane().add(btnSkip);
		} else {
			getBtnNo().setActionCommand("ok");
			getBtnNo().addActionListener(this);
			if (createVersionType.equals(CreateVersionType.CREATE_SELECTED_IS)
					|| createVersionType.equals(CreateVersionType.CREATE_DEFAULT_IS)) {
				getBtnNo().setText(adapter.getGlobalString("Global_Button_Ok"));
			}
			else if (createVersionType.equals(CreateVersionType.LOAD_LOCAL_FILE)) {
				//加载单个本地文件，直接导入
				getBtnNo().setText(adapter.getLocalString("ISEditor_CreateVersion_Button_Import"));
			}else if (createVersionType.equals(CreateVersionType.LOAD_SELECTED_IS)) {
				//加载远程文件非批量处理，直接导入
				getBtnNo().setText(adapter.getLocalString("ISEditor_CreateVersion_Button_Load"));
			}
		}
		// The setText calls above run before this listener exists, so a pre-filled name is not
		// validated until the user edits it.
		textFieldKey.getDocument().addDocumentListener(this);
		workPanel.add(labelTip);
		workPanel.add(textFieldKey);
		workPanel.add(labelErrKey);
		
		panelCard = new JPanel();
		panelCard.setOpaque(false);
		cardlayout = new CardLayout();
		panelCard.setLayout(cardlayout);
		
		waiting = new OWaiting(adapter.getLocalString("ISEditor_CreateVersion_Tip_Waiting"));
		
		// These card names are the ones that startUpgradeInfoThread shows.
		panelCard.add(workPanel, "workpanel");
		panelCard.add(waiting, "waiting");
		
		setWorkPane(panelCard);
		textFieldKey.requestFocus();
	}
	
	@Override
	protected void layoutComponents() {
		// Centres the three rows vertically with a tenth of the width as margin: a 400x200 pane
		// with compH 30 gives offsetx 40 and offsety 55, so the tip sits at y 55, the field at y
		// 85 and the error at y 115, and the field is 320 wide.
		super.layoutComponents();
		int width = getWorkpane().getWidth();
		int offsetx = width/10;
		int offsety = (getWorkpane().getHeight() - compH*3)/2;
		textFieldKey.setBounds(offsetx, offsety+compH, width - 2 * offsetx, compH);
		labelErrKey.setBounds(offsetx, offsety+compH*2, width - 2 * offsetx, compH);
		labelTip.setBounds(offsetx, offsety, width - 4 * offsetx, compH);
		
		if(btnSkip != null){
			// Places skip at the left of the function pane, level with the Yes button and as tall
			// as it, with a width sized to its text.
			btnSkip.setBounds(space * 2, getBtnYes().getBounds().y, adapter
					.getButtonW(OButtonExModel.ButtonLevel.FUNCTION.toString(),btnSkip.getBtnFont(),btnSkip.getText()),getBtnYes().getBounds().height);
		}
	}
	
	public void addActionListener(ActionListener listener) {
		// Null listeners are ignored, so fireActionPerformed never meets a null entry.
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public void removeActionListener(ActionListener listener) {
		listeners.remove(listener);
	}

	public void fireActionPerformed(ActionEvent e) {
		// Calls the listeners in the order they were added, on the thread that fired the event.
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).actionPerformed(e);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
		String command = e.getActionCommand();
		// ok rejects empty or duplicate text, otherwise stores it as the version for the current
		// item and starts the worker; no branch of the chain below matches "ok".
		if (command.equals("ok")) {
			String version = textFieldKey.getText().trim();
			if(checkExistVersion(version)){
				return;
			}
			curIndex++;
			inputVersions.add(version);
			
			startUpgradeInfoThread();
		}
		if (command.equals("next")) {
			next();
		} else if (command.equals("last")) {
			// On the first item there is nothing to go back to, so the event goes to the
			// registered listeners instead.
			if(curIndex == 0){
				fireActionPerformed(e);
				return;
			}
			
			// Going back restores the version stored for that item, turns No back into "next" and
			// shows skip again.
			curIndex--;
			textFieldKey.setText(inputVersions.get(curIndex));
			getBtnNo().setText(adapter.getLocalString("ISEditor_CreateVersion_Button_Next"));
			getBtnNo().setActionCommand("next");
			if(btnSkip != null){
				btnSkip.setVisible(true);
			}
		} else if (command.equals("cancel")) {
			close();
		}else if (command.equals("skip")) {
			// Skip starts the worker at once; every item without a stored version gets a name
			// generated by the worker.
			startUpgradeInfoThread();
		}
	}
	
	/**
	 * 核对版本号是否为空或已存在
	 */
	private boolean checkExistVersion(String version){
		if(version == null || version.isEmpty()){
			labelErrKey.setText(adapter.getLocalString("ISEditor_CreateVersion_ErrTip_Empty"));
			labelErrKey.setVisible(true);
			getBtnNo().setEnabled(false);
			return true;
		}
			
		if (existVersions.contains(version)) {
			labelErrKey.setText(adapter.getLocalString("ISEditor_CreateVersion_ErrTip_Exist"));
			labelErrKey.setVisible(true);
			getBtnNo().setEnabled(false);
			return true;
		}else{
			for(int i=0;i<inputVersions.size();i++){
				// Without this exclusion, returning to an item with its own stored text would
				// report it as a duplicate of itself.
				if(i != curIndex){//排除当前页的比较
					if(version.equals(inputVersions.get(i))){
						labelErrKey.setVisible(true);
						labelErrKey.setText(adapter.getLocalString("ISEditor_CreateVersion_ErrTip_Exist"));
						getBtnNo().setEnabled(false);
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 处理每一个版本号的创建动作，包含几种不同的创建方式
	 */
	private void next(){
		String version = textFieldKey.getText().trim();
		if(checkExistVersion(version)){
			return;
		}
		
		if (createVersionType.equals(CreateVersionType.CREATE_SELECTED_IS)
				|| createVersionType.equals(CreateVersionType.CREATE_DEFAULT_IS)) {
			startUpgradeInfoThread();
		}else{
			// Overwrites the entry when the item was visited before (after a back step); appends
			// it on the first visit.
			if(curIndex<inputVersions.size()){
				inputVersions.set(curIndex, version);
			}else{
				inputVersions.add(version);
			}
			
			curIndex ++;
			if (createVersionType.equals(CreateVersionType.LOAD_LOCAL_FILE)) {//加载本地文件
				if(curIndex<inputVersions.size()){
					textFieldKey.setText(inputVersions.get(curIndex));
				}else{
					textFieldKey.setText(getDefaultAndUniqueVersionName(OFileTool.getFileNameNoEx(new File(filepaths.get(curIndex)).getName())));
				}
				// With 3 files, pressing next on item 1 gives curIndex 2, which is at least 3-1,
				// so No becomes the final "ok" import and skip is hidden.
				if(curIndex>=filepaths.size()-1){
					getBtnNo().setText(adapter.getLocalString("ISEditor_CreateVersion_Button_Import"));
					getBtnNo().setActionCommand("ok");
					if(btnSkip != null){//最后一个时隐藏
						btnSkip.setVisible(false);
					}
				}
			}else if(createVersionType.equals(CreateVersionType.LOAD_SELECTED_IS)){//加载当前选中
				if(curIndex<inputVersions.size()){
					textFieldKey.setText(inputVersions.get(curIndex));
				}else{
					IsView view = listLoadIsviews.get(curIndex);
					textFieldKey.setText(getDefaultAndUniqueVersionName(getDefaultVersionName(view)));
				}
				if(curIndex>=listLoadIsviews.size()-1){
					getBtnNo().setText(adapter.getLocalString("ISEditor_CreateVersion_Button_Load"));
					getBtnNo().setActionCommand("ok");
					if(btnSkip != null){//最后一个时隐藏
						btnSkip.setVisible(false);
					}
				}
				return;
			}
		}
	}
	
	/**
	 * Builds title_serialno when serialno is present and not "0", else title_Vversion when version
	 * is non-empty: title "Plan" with serialno 3 gives "Plan_3", serialno 0 with version "2" gives
	 * "Plan_V2", and neither gives "Plan".
	 */
	private String getDefaultVersionName(IsView view){
		StringBuilder ret = new StringBuilder();
		ret.append((String) view.get("localtitle"));
		Object serialObj = view.get("serialno");
		if(serialObj != null && !serialObj.toString().equals("0")){
			ret.append("_");
			ret.append(view.get("serialno").toString());
			return ret.toString();
		}
		Object versionObj = view.get("version");
		if(versionObj != null && !versionObj.toString().isEmpty()){
			ret.append("_V");
			ret.append(view.get("version").toString());
		}
		return ret.toString();
	}
	
	private void startUpgradeInfoThread(){
		// Shows the waiting card, disables both buttons and hides skip, so the dialog offers no
		// control that starts a second worker.
		cardlayout.show(panelCard, "waiting");
		getBtnYes().setEnabled(false);
		getBtnNo().setEnabled(false);
		if(btnSkip != null){
			btnSkip.setVisible(false);
		}
		
		upgradeInfoThread = new UpgradeInfoThread();
		upgradeInfoThread.setName("CreateVersionThread");
		upgradeInfoThread.start();
	}
	
	/**
	 * 以指定版本号创建新版本，返回新对象的id
	 */
	public String upgradeInfoSnippet(InfoSnippet info, String ver) {
		InfoSnippet newInfo = OISEditorProcessor.initInfoSnippet(percpath);

		InfoSource source = new InfoSource();
		source.setSrcChannel("OriExplorer");

		newInfo.setSource(source);

		MainStruct mainstruct = newInfo.getMainstruct();
		mainstruct.put("version", ver);
		if(InfoSnippetHelper.isEnableSerialno(newInfo.getIstemplate())){
			mainstruct.put("serialno", 0);
		}
		
		// LOAD_SELECTED_IS gives every new snippet the current list's local title; the other modes
		// copy the title from the source snippet through OISEditorTool.
		if (createVersionType.equals(CreateVersionType.LOAD_SELECTED_IS)) {
			String localTitleKey = InfoSnippetHelper.getLocalTitleKey(newInfo.getIstemplate());
			newInfo.getMainstruct().put(localTitleKey, localtitle);
		}else{
			OISEditorTool.handleLocalTitle(info,newInfo);
		}
		
		// A snippet belongs to a group when it has a non-empty version group id or serial group
		// id; grouped snippets keep their stored orititle if there is one.
		boolean isGroup = false;
		if(info.getVersionGroupId() != null && !info.getVersionGroupId().isEmpty()){
			isGroup = true;
		}
		if(info.getSerialGroupId() != null && !info.getSerialGroupId().isEmpty()){
			isGroup = true;
		}
		String orititle = "";
		if(isGroup){//属于版本组，优先读取原始标题，没有时使用本地标题
			Object loadOrititle = info.getMainstruct().get("orititle");
			if(loadOrititle != null && !loadOrititle.toString().isEmpty()){
				orititle = loadOrititle.toString();
			}else{
				orititle = InfoSnippetHelper.getLocalTitleByInfo(info);
			}
		}else{
			orititle = InfoSnippetHelper.getLocalTitleByInfo(info);
		}
		
		newInfo.getMainstruct().put("orititle", orititle);
		newInfo.setUnstruData(info.getUnstruData());

		OriLog.getLogger(CreateVersionFrame.class).error("CreateVersionInfo call OriExplorerService.createInfoSnippet,version:"+mainstruct.get("version")+",serialno:"+mainstruct.get("serialno"));
		String isid = OISEditorProcessor.createInfoSnippet(newInfo);
		return isid;
	}
	
	@Override
	public void changedUpdate(DocumentEvent e) {
		// All three document events go to textUpdate, so inserts, removals and attribute changes
		// are checked alike.
		textUpdate(e.getDocument());
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		textUpdate(e.getDocument());
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		textUpdate(e.getDocument());
	}

	private void textUpdate(Document doc) {
		try {
			String text = doc.getText(0, doc.getLength());
			// Whitespace-only text just disables No without an error message; otherwise the text
			// is validated, and the error is hidden and No enabled only when it passes.
			if (text.trim().isEmpty()) {
				getBtnNo().setEnabled(false);
				return;
			} else {
				if(!checkExistVersion(text)){
					labelErrKey.setVisible(false);
					getBtnNo().setEnabled(true);
				}
			}
		} catch (BadLocationException ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
	}
	
	/**
	 * Runs off the event thread; it turns each item into a created snippet, collects the new ids,
	 * removes temp files and hands the new views back through isViews.
	 */
	class UpgradeInfoThread extends Thread{
		
		public void run() {
			log.info("Start UpgradeInfoThread");
			
			if (createVersionType.equals(CreateVersionType.CREATE_DEFAULT_IS)
					|| createVersionType.equals(CreateVersionType.CREATE_SELECTED_IS)) {
				//直接使用服务端isfile
				InfoSnippet info = OISEditorProcessor.getInfoSnippet(selectedIsview.getId(), "", false);
				if(InfoSnippetHelper.isEnableUnstrucData(info.getIstemplate())){
					String extension = (String) info.getMainstruct().get("dformat");
					//外存数据先下载到本地临时文件
					String filepath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + String.valueOf(System.currentTimeMillis())+"."+extension;
					// The path is recorded before the download so that the cleanup loop deletes it
					// whether or not the download succeeds.
					getListTempFile().add(filepath);
					boolean loadUnstruData = OISEditorProcessor.loadUnstruData(info.getId(), filepath, "");
					if(loadUnstruData){
						UnstruData data = new UnstruData();
						data.setFormat(extension);
						data.setPath(filepath);
						data.setSize(OFileTool.getFileSize(filepath));
						info.setUnstruData(data);
					}else{
						UnstruData unstruData = OISEditorTool.createDefaultUnstruData(info, extension);
						info.setUnstruData(unstruData);
					}
				}
				String updisid = upgradeInfoSnippet(info, inputVersions.get(0));
				newIsids.add(updisid);
			}else if(createVersionType.equals(CreateVersionType.LOAD_LOCAL_FILE)){
				InfoSnippet info;
				for(int i=0; i<filepaths.size(); i++){
					info = OISEditorProcessor.initInfoSnippet(percpath);
					String filepath = filepaths.get(i);
					
					String exttype = OFileTool.getExtensionName(filepath);
					UnstruData unstruData = new UnstruData();
					// txt和html类型数据转换为htmlx
					if (exttype.toLowerCase().endsWith("txt")
							|| exttype.toLowerCase().endsWith("html")) {
						HtmlFileUtils htmlUtil = new HtmlFileUtils(null);
						try {
							String htmlxFilePath = htmlUtil.createHtmlxFile(OFileTool.getPlainTxtContent(filepath));
							unstruData.setFormat("htmlx");
							unstruData.setSize(OFileTool.getFileSize(htmlxFilePath));
							unstruData.setPath(htmlxFilePath);
							
							htmlUtil.deleteTempFile();
							getListTempFile().add(htmlxFilePath);
						} catch (Exception ex) {
							OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
						}

						info.setUnstruData(unstruData);
					} else {
						// Files with the "is" extension are resolved into a complete snippet; when
						// resolving returns null, the freshly initialised snippet is kept without
						// unstructured data.
						if(exttype.toLowerCase().equals("is")){
							resolver = OISEditorProcessor.resolveToInfoSnippetByNodeid(percpath,filepath);
							if(resolver != null){
								info = resolver.getInfo();
							}
						}else{
							unstruData.setPath(filepath);
							unstruData.setFormat(OFileTool
									.getExtensionName(filepath));
							unstruData.setSize(OFileTool.getFileSize(filepath));
							info.setUnstruData(unstruData);
						}
					}
					
					MainStruct mainstruct = info.getMainstruct();
					// orititle is the file name without its extension.
					mainstruct.put("orititle", OFileTool.getFileNameNoEx(new File(filepath).getName()));
					String version = "";
					// Items the user reached use their stored version; later ones use the file
					// name, made unique only if it clashes with existVersions, so inputVersions
					// ["a"] with files x.txt and y.txt gives "a" and "y", or "y_1" if "y" is
					// taken.
					if(i<inputVersions.size()){
						version = inputVersions.get(i);
					}else{
						String fileNameNoEx = OFileTool.getFileNameNoEx(new File(filepath).getName());
						if(existVersions.contains(fileNameNoEx)){
							version = getDefaultAndUniqueVersionName(fileNameNoEx);
						}else{
							version = fileNameNoEx;
						}
					}
					mainstruct.put("version", version);
					if(InfoSnippetHelper.isEnableSerialno(info.getIstemplate())){
						mainstruct.put("serialno", 0);
					}
					String localTitleKey = InfoSnippetHelper.getLocalTitleKey(info.getIstemplate());
					info.getMainstruct().put(localTitleKey, localtitle);
					
					String updisid = OISEditorProcessor.createInfoSnippet(info);
					newIsids.add(updisid);
				}
			}else if (createVersionType.equals(CreateVersionType.LOAD_SELECTED_IS)){
				// Each selected view is fetched from the server, its external data is downloaded
				// as in the create modes, and it is copied with upgradeInfoSnippet, using
				// getDefaultVersionName for items with no stored version.
				for(int i=0; i<listLoadIsviews.size(); i++){
					InfoSnippet info = OISEditorProcessor.getInfoSnippet(listLoadIsviews.get(i).getId(), "", false);
					
					if(InfoSnippetHelper.isEnableUnstrucData(info.getIstemplate())){
						String extension = (String) info.getMainstruct().get("dformat");
						//外存数据先下载到本地临时文件
						String filepath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + String.valueOf(System.currentTimeMillis())+"."+extension;
						getListTempFile().add(filepath);
						boolean loadUnstruData = OISEditorProcessor.loadUnstruData(info.getId(), filepath, "");
						if(loadUnstruData){
							UnstruData data = new UnstruData();
							data.setFormat(extension);
							data.setPath(filepath);
							data.setSize(OFileTool.getFileSize(filepath));
							info.setUnstruData(data);
						}else{
							UnstruData unstruData = OISEditorTool.createDefaultUnstruData(info, extension);
							info.setUnstruData(unstruData);
						}
					}
					
					String version = "";
					if(i<inputVersions.size()){
						version = inputVersions.get(i);
					}else{
						String fileNameNoEx = getDefaultVersionName(listLoadIsviews.get(i));
						if(existVersions.contains(fileNameNoEx)){
							version = getDefaultAndUniqueVersionName(fileNameNoEx);
						}else{
							version = fileNameNoEx;
						}
					}
					String updisid = upgradeInfoSnippet(info,version);
					newIsids.add(updisid);
				}
			}
			
			// Cleanup runs after every item is processed, so each temp path recorded by any mode
			// is deleted here.
			if(resolver != null){
				resolver.deleteTempFiles();
			}
			//删除所有临时文件
			for(int i=0; i<getListTempFile().size(); i++){
				OFileTool.deleteFile(getListTempFile().get(i));
			}
			if (newIsids != null && !newIsids.isEmpty()) {
				// Ids are joined as "id1,id2,id3" for a single lookup; the fetched views are added
				// to the list passed under ISVIEWS, and doAfterClose runs only when at least one
				// id was created.
				StringBuilder isids = new StringBuilder();
				for(int i=0; i<newIsids.size(); i++){
					isids.append(newIsids.get(i));
					if(i<newIsids.size()-1){
						isids.append(",");
					}
				}
				
				List<IsView> listViewsByIds = OISEditorProcessor
						.getListViewsByIds(isids.toString(),"");
				if (listViewsByIds != null && listViewsByIds.size() > 0) {//存在才进行更新
					isViews.addAll(listViewsByIds);
				}

				close();
				doAfterClose();
			}else{
				close();
			}
			
			log.info("Completed UpgradeInfoThread.");
			
		}
	}
	
	/**
	 * 获取创建时间最晚的iview对象
	 */
	private IsView getMaxVersion(List<IsView> isViews){
		Date date = null;
		IsView isv = null;
		for(IsView is : isViews){
			Date curdate = (Date) is.get("createdtime");
			if(date == null){
				date = curdate;
				isv = is;
				continue;
			}else{
				if(curdate.after(date)){
					date = curdate;
					isv = is;
				}
			}
		}
		
		return isv;
	}
	
	/**
	 * 根据已存在的版本号，生成默认唯一的名称
	 */
	private String getDefaultAndUniqueVersionName(String name){
		name = name.trim();
		if(!existVersions.contains(name)){
			return name;
		}
			
		int index = 1;
		boolean flag= false;
		String defaultname = "";
		while (!flag) {
			defaultname = name;
			defaultname += "_" + index;
			if (existVersions.contains(defaultname)) {
				defaultname += "_" + index;
				index++;
				continue;
			}else{
				flag = true;
			}
		}

		return defaultname;
	}
	
	/**
	 * Empty hook that the worker calls after closing when at least one snippet was created;
	 * subclasses can override it.
	 */
	public void doAfterClose() {
	}
	
	/**
	 * Returns the same list passed in under ISVIEWS, which includes the new views once the worker
	 * finishes.
	 */
	public List<IsView> getIsViews(){
		return isViews;
	}
	
	/**
	 * The worker adds each downloaded and converted temp file here and deletes all of them before
	 * closing.
	 */
	public List<String> getListTempFile(){
		return listTempFile;
	}
	
}
