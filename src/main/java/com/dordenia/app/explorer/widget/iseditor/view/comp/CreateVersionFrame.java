/*
 * Runs a dialog frame that asks for one version name per item and then, on a worker thread,
 * creates new info snippets in the version group of existing infos: from scratch, from a chosen
 * template, from other existing infos, or from local files. The constructor reads its inputs from
 * a parameter map keyed by the public constants, works out which names are already taken and sets
 * up the buttons. Button commands drive actionPerformed and next, which collect names in
 * inputVersions indexed by curIndex, while document events revalidate the text field on each edit.
 * startUpgradeInfoThread swaps to a waiting card and starts UpgradeInfoThread, which creates the
 * snippets through OISEditorProcessor, deletes temporary files, appends the new views to isViews
 * and closes the frame. With a single name and an inheritable attachment, the frame first hands
 * off to an OSelectVersionDialog.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.constant.InfoType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.IsFileResolverData;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.entity.VersionGroup;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorConstant;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.fileType.FileTypeUtil;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.html.util.HtmlFileUtils;

import java.awt.CardLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
 * The frame is its own listener for the text field's document and for every button it configures.
 */
public class CreateVersionFrame extends ONormalFrame implements DocumentListener, ActionListener {
	public final static String LOADED_ISVIEWS = "loadedIsviews"; // 作为参数传递的已选的isviews
	public final static String SELECTED_ISVIEW = "selectedIsview"; // 作为参数传递的已选的isview
	public final static String ISVIEWS = "isviews"; // 作为参数传递的已有的isviews
	public final static String FILETYPE = "filetype"; // 作为参数传递的文件类型
	public final static String NODEID = "nodeid"; // 已存在的信息所在的nodeid
	public final static String FILEPATHS = "filepaths"; // 作为参数传递的文件地址
	public final static String CREATE_TYPE = "createtype"; // CreateVersionType
	public final static String GROUP_ID = "sergroupid"; // 当前版本组的id或者系列组id
	/**
	 * Defaults to CREATE_DEFAULT_IS when the map has no CREATE_TYPE entry, and selects both the
	 * button set and the branch that UpgradeInfoThread takes.
	 */
	private CreateVersionType createVersionType;

	/**
	 * The mode chooses the branch in UpgradeInfoThread and whether names are collected for one
	 * item or for a list of items.
	 */
	public enum CreateVersionType {
		CREATE_DEFAULT_IS, // 从无到有的增加
		CREATE_SELECTED_IS, // 以已存在的为模板增加
		LOAD_SELECTED_IS, // 从已存在的导入
		LOAD_LOCAL_FILE
		// 从本地导入
	}

	/**
	 * These are the names a new version must not reuse; they are filled in the constructor and
	 * also consulted when default names are made unique.
	 */
	private List<String> existVersions; // 已存在的版本号
	private List<String> filepaths; // 要导入的文件的地址
	private List<IsView> listLoadIsviews; // 要导入的isviews
	private IsView selectedIsview; // 选中的isview
	/**
	 * Local title of the first existing view; used as the title of new snippets in the two LOAD
	 * modes.
	 */
	private String localtitle;
	/**
	 * Node id under which new snippets are initialised: the first existing view's nodeid, replaced
	 * by the NODEID parameter when that is given.
	 */
	private String percpath;
	/**
	 * When set, new snippets get unstructured data of this type, and hasExtendView may route the
	 * flow through the selection dialog.
	 */
	private String filetype;
	/**
	 * Every path recorded here is deleted when the worker thread finishes.
	 */
	private List<String> listTempFile; // 临时文件
	private IsFileResolverData resolver; // 用于解析所要导入的is的解析器
	private UpgradeInfoThread upgradeInfoThread; // 新创建版本线程

	private List<IsView> isViews; // 最初的已有的isviews
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance(); // 界面适配工具
	private OTextField textFieldKey; // 名称
	private JLabel labelErrKey; // 名称格式错误提示
	private Icon errIcon; // 图标
	private OWaiting waiting; // 新建过程中展示
	private JPanel panelCard;
	private CardLayout cardlayout;
	private int compH; // 组件高度
	private int space;
	private JLabel labelTip;
	private OButtonEx btnSkip;
	/**
	 * True only in the two LOAD modes when more than one item is queued; the No button then steps
	 * through the items instead of creating at once.
	 */
	private boolean showBtnSkip;
	private List<ActionListener> listeners = new ArrayList<ActionListener>(); // 监听器列表
	private List<String> newIsids = new ArrayList<String>(); // 新建的信息的id集合
	/**
	 * Index i holds the name typed for item i; items never reached have no entry and get a default
	 * name in the worker thread.
	 */
	private List<String> inputVersions = new ArrayList<String>(); // 新建的信息的版本号
	/**
	 * Points at the item whose name is currently in the text field; moved by next and by the last
	 * command.
	 */
	private int curIndex = 0; // 当前信息编号，从0开始
	/**
	 * Version group or series group for the created snippets; taken from GROUP_ID, or created by
	 * the worker thread when the base info is a single.
	 */
	private String verGroupId;

	/**
	 * Every setting is read from the map, so its values must have the types the casts expect:
	 * CREATE_TYPE a CreateVersionType, ISVIEWS and LOADED_ISVIEWS lists of IsView.
	 */
	public CreateVersionFrame(Map<String, Object> data) {
		super("", "OISEditor", true, new boolean[] { true, true, true });
		this.setSize(adapter.getLocalBaseSize("DIALOG_NEWLABEL_WIDTH"), adapter.getLocalBaseSize("DIALOG_NEWLABEL_HEIGHT"));
		this.setFrameIcon(OISEditorConstant.ICON_OISEDITOR);
		this.setIconifiable(false);
		this.setMaximizable(false);
		Font bodyFont = adapter.getGlobalFont("DESCRIPTION_FONT");
		this.space = adapter.getGlobalBaseSize("SPACING");
		Image errInput = adapter.getGlobalImage("/basic/widget/input_error.png");
		this.errIcon = new ImageIcon(errInput);

		// 工作区域
		JPanel workPanel = new JPanel();
		workPanel.setOpaque(false);
		workPanel.setLayout(null);
		workPanel.setOpaque(false);

		this.labelTip = new JLabel(adapter.getLocalString("ISEditor_CreateVersion_Label_Version")); // 组件
		this.textFieldKey = new OTextField();
		this.labelErrKey = new JLabel();

		// 组件设置
		this.labelTip.setFont(bodyFont);
		this.labelErrKey.setFont(bodyFont);
		this.labelErrKey.setForeground(adapter.getGlobalColor("DEEP_ORANGE"));
		this.labelErrKey.setIcon(errIcon);
		this.labelErrKey.setVisible(false);

		this.compH = adapter.getGlobalBaseSize("COMP_HEIGHT");

		// 获取新建信息的模式
		Object objLoadis = data.get(CreateVersionFrame.CREATE_TYPE);
		if (objLoadis != null) {
			this.createVersionType = (CreateVersionType) objLoadis;
		} else {
			createVersionType = CreateVersionType.CREATE_DEFAULT_IS;
		}

		// 获取已有的信息
		Object objIsviews = data.get(CreateVersionFrame.ISVIEWS);
		if (objIsviews != null) {
			// The caller's list is kept rather than copied, so the sorting and appending done
			// later in this frame also change it.
			isViews = (List<IsView>) data.get(CreateVersionFrame.ISVIEWS);
		} else {
			isViews = new ArrayList<IsView>();
		}

		// 获取版本组id或系列组id，如果有则优先使用此值作为versiongroupid
		Object objGroupid = data.get(CreateVersionFrame.GROUP_ID);
		if (objGroupid != null && !objGroupid.toString().isEmpty()) {
			this.verGroupId = objGroupid.toString();
		}

		// 获取filetype
		Object objFiletype = data.get(CreateVersionFrame.FILETYPE);
		if (objFiletype != null && !objFiletype.toString().isEmpty()) {
			this.filetype = objFiletype.toString();
		}

		// 获取已选中的isview
		Object objSelectIsview = data.get(CreateVersionFrame.SELECTED_ISVIEW);
		if (objSelectIsview != null && !objSelectIsview.toString().isEmpty()) {
			this.selectedIsview = (IsView) objSelectIsview;
		}

		// 获取所有已存在的版本号
		existVersions = new ArrayList<String>();
		if (isViews.size() == 1) {// 如果只有一个版本，该isview一定作为selectedIsview存在,为单体
			// For a single view, the taken name is its version when infotype is "2" and its local
			// title otherwise.
			if (isViews.get(0).get("infotype").toString().equals("2")) {
				existVersions.add(isViews.get(0).get("version").toString());
			} else {// 不需要版本信息
				existVersions.add(isViews.get(0).get("localtitle").toString());
			}
			this.localtitle = isViews.get(0).get("localtitle").toString();
			this.percpath = isViews.get(0).get("nodeid").toString();
			if (selectedIsview == null) {
				selectedIsview = isViews.get(0);
			}
		} else if (isViews.size() > 0) {
			this.localtitle = isViews.get(0).get("localtitle").toString();
			this.percpath = isViews.get(0).get("nodeid").toString();
			for (int i = 0; i < isViews.size(); i++) {
				IsView view = isViews.get(i);
				Object verObj = view.get("version");
				// 不存在版本号的不计入判断
				if (verObj != null && !verObj.toString().isEmpty()) {
					existVersions.add(verObj.toString());
				}
			}
			// 取创建时间最晚的一条
			if (selectedIsview == null) {
				selectedIsview = getMaxVersion(isViews);
			}
		}
		// NODEID is read after the views so that it overrides the node id taken from them.
		Object objNodeid = data.get(CreateVersionFrame.NODEID);
		if (objNodeid != null && !objNodeid.toString().isEmpty()) {
			this.percpath = objNodeid.toString();
		}
		listTempFile = new ArrayList<String>();
		showBtnSkip = false;
		// In LOAD_SELECTED_IS the field is prefilled with a unique default for the first view,
		// e.g. "Plan_v2", or "Plan_v2_1" when "Plan_v2" is already taken.
		if (createVersionType.equals(CreateVersionType.LOAD_SELECTED_IS)) {
			Object objLoadIsviews = data.get(CreateVersionFrame.LOADED_ISVIEWS);
			if (objLoadIsviews != null) {
				listLoadIsviews = (List<IsView>) data.get(CreateVersionFrame.LOADED_ISVIEWS);
			}
			if (listLoadIsviews.size() > 1) {
				showBtnSkip = true;
			}
			textFieldKey.setText(getDefaultAndUniqueVersionName(getDefaultVersionName(listLoadIsviews.get(0))));
		} else if (createVersionType.equals(CreateVersionType.LOAD_LOCAL_FILE)) {
			filepaths = new ArrayList<String>();
			Object objFilepath = data.get(CreateVersionFrame.FILEPATHS);
			if (objFilepath != null) {
				if (objFilepath instanceof ArrayList) {
					List<String> paramFilepaths = (ArrayList<String>) objFilepath;
					filepaths.addAll(paramFilepaths);
				} else if ((objFilepath instanceof String) && !objFilepath.toString().isEmpty()) {
					filepaths.add(objFilepath.toString());
				}
			}
			if (filepaths.size() > 1) {
				showBtnSkip = true;
			}
			textFieldKey.setText(getDefaultAndUniqueVersionName(OFileTool.getFileNameNoEx(new File(filepaths.get(0)).getName())));
		} else if (createVersionType.equals(CreateVersionType.CREATE_DEFAULT_IS)) {
			this.getBtnYes().setVisible(false);
		} else if (createVersionType.equals(CreateVersionType.CREATE_SELECTED_IS)) {
			this.getBtnYes().setVisible(false);
		}

		this.setTitle(adapter.getLocalString("ISEditor_CreateVersion_Title"));
		this.getBtnYes().setActionCommand("last");
		this.getBtnYes().addActionListener(this);
		this.getBtnYes().setText(adapter.getLocalString("ISEditor_CreateVersion_Button_Last"));
		this.getBtnClose().setActionCommand("cancel");
		this.getBtnClose().addActionListener(this);
		this.getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
		// With several items, No carries next and walks through the items, while a separate Skip
		// button creates everything at once.
		if (showBtnSkip) {
			this.getBtnNo().setActionCommand("next");
			this.getBtnNo().addActionListener(this);
			this.getBtnNo().setText(adapter.getLocalString("ISEditor_CreateVersion_Button_Next"));
			// 跳过
			btnSkip = new OButtonEx(adapter.getLocalString("ISEditor_CreateVersion_Button_Skip"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
			btnSkip.setActionCommand("skip");
			btnSkip.addActionListener(this);
			this.getFuncpane().add(btnSkip);
		} else {
			// With one item, No carries next only when an existing view has an attachment of the
			// requested type, which leads to the template selection dialog; otherwise it carries
			// ok and creates directly.
			boolean hasExtendView = hasExtendView();
			if (hasExtendView) {
				this.getBtnNo().setActionCommand("next");
				this.getBtnNo().setText(adapter.getLocalString("ISEditor_CreateVersion_Button_Next"));
			} else {
				this.getBtnNo().setActionCommand("ok");
				this.getBtnNo().setText(adapter.getGlobalString("Global_Button_Ok"));
			}
			this.getBtnNo().addActionListener(this);
		}

		textFieldKey.getDocument().addDocumentListener(this);

		workPanel.add(labelTip);
		workPanel.add(textFieldKey);
		workPanel.add(labelErrKey);

		// The card panel switches between the input panel and the waiting indicator shown while
		// the worker thread runs.
		panelCard = new JPanel();
		panelCard.setOpaque(false);
		cardlayout = new CardLayout();
		panelCard.setLayout(cardlayout);
		waiting = new OWaiting(adapter.getLocalString("ISEditor_CreateVersion_Tip_Waiting"));

		panelCard.add(workPanel, "workpanel");
		panelCard.add(waiting, "waiting");
		this.setWorkPane(panelCard);
		// The prefilled text was set before the document listener was added, so No stays disabled
		// until the field is edited into a valid name.
		this.getBtnNo().setEnabled(false);
		this.textFieldKey.requestFocus();
	}

	@Override
	protected void layoutComponents() {
		super.layoutComponents();
		int width = this.getWorkpane().getWidth();
		int offsetx = width / 10;
		int offsety = (this.getWorkpane().getHeight() - compH * 3) / 2;

		this.textFieldKey.setBounds(offsetx, offsety + compH, width - 2 * offsetx, compH);
		this.labelErrKey.setBounds(offsetx, offsety + 2 * compH, width - 2 * offsetx, compH);

		this.labelTip.setBounds(offsetx, offsety, width - 4 * offsetx, compH);
		if (btnSkip != null) {
			btnSkip.setBounds(space * 2, this.getBtnYes().getBounds().y, adapter.getButtonW(OButtonExModel.ButtonLevel.FUNCTION.toString(), btnSkip.getBtnFont(), btnSkip.getText()), this.getBtnYes().getBounds().height);
		}
	}

	// 判断选择过的信息是否有需要继承的附件
	private boolean hasExtendView() {
		if (filetype == null || filetype.isEmpty()) {
			return false;
		}
		if (isViews == null || isViews.isEmpty()) {
			return false;
		}
		boolean ret = false;
		// Returns true as soon as any view's dformat maps to a file type string containing
		// filetype; views without a dformat are ignored.
		for (int i = 0; i < isViews.size(); i++) {
			Object objDformat = isViews.get(i).get("dformat");
			if (objDformat != null && !objDformat.toString().isEmpty()) {
				String fileTypeByName = OISEditorTool.getFileTypeByName(objDformat.toString());
				if (fileTypeByName.contains(filetype)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Null is ignored. These outside listeners are only told about the last command at the first
	 * item, that is, a request to go back a step.
	 */
	public void addActionListener(ActionListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public void removeActionListener(ActionListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Listeners are called in order of registration, on the calling thread.
	 */
	public void fireActionPerformed(ActionEvent e) {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).actionPerformed(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();

		// ok validates the final name, records it and starts creation; a rejected name leaves the
		// error label showing and changes nothing else.
		if (command.equals("ok")) {
			String version = textFieldKey.getText().trim();
			if (checkExistVersion(version)) {
				return;
			}
			this.curIndex++;
			this.inputVersions.add(version);
			startUpgradeInfoThread();
		}

		// With several items it moves to the next item. With one item it stores the name and
		// hands over to the version selection dialog.
		if (command.equals("next")) {
			if (showBtnSkip) {
				next();
				return;
			}
			// On the single-item path, the validated name replaces or adds the entry at curIndex,
			// so going back and forth keeps exactly one entry per item.
			String version = textFieldKey.getText().trim();
			if (checkExistVersion(version)) {
				return;
			}
			if (curIndex < inputVersions.size()) {
				this.inputVersions.set(curIndex, version);
			} else {
				this.inputVersions.add(version);
			}
			showSelectVersionDialog();

		} else if (command.equals("last")) {
			// At the first item there is no earlier name to show, so the event goes to the outside
			// listeners to return to the previous step.
			if (curIndex == 0) {
				fireActionPerformed(e);// 返回上一步
				return;
			}
			// Going back restores the stored name and turns No into next again, since it may have
			// become ok at the last item.
			curIndex--;
			textFieldKey.setText(inputVersions.get(curIndex));
			this.getBtnNo().setText(adapter.getLocalString("ISEditor_CreateVersion_Button_Next"));
			this.getBtnNo().setActionCommand("next");
			if (btnSkip != null) {
				btnSkip.setVisible(true);
			}
		} else if (command.equals("cancel")) {
			this.close();
		} else if (command.equals("skip")) {
			startUpgradeInfoThread();
		}
	}

	/**
	 * Closes this frame and opens the selection dialog under the same lock frame. The dialog's Yes
	 * button reopens this frame unchanged; its No button reopens it, stores the chosen view as the
	 * template and starts creation.
	 */
	private void showSelectVersionDialog() {
		final OBaseFrame antiSelectFrame = getLockFrame();
		final OSelectVersionDialog dialog = new OSelectVersionDialog(filetype);
		dialog.setFrameClass(this.getFrameClass());
		dialog.setFrameIcon(this.getFrameIcon());
		// isViews is sorted in place here, so its order changes for any later reader.
		List<RadioButtonEle> eles = this.isViewsToRadioButtonEles(isViews);
		dialog.setEles(eles);
		dialog.getBtnYes().setText(adapter.getLocalString("Pips_ImExport_Last"));
		dialog.getBtnYes().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.close();
				open();
				lockFrame(antiSelectFrame);
			}
		});

		dialog.getBtnNo().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.close();
				open();
				lockFrame(antiSelectFrame);

				// The chosen view replaces selectedIsview even when it is null, so choosing no
				// template sends the thread down the branch that relies only on the version group.
				IsView selectIsView = dialog.getSelectIsView();
				if (selectIsView != null) {
					selectedIsview = selectIsView;
				} else {
					selectedIsview = null;
				}
				startUpgradeInfoThread();
			}
		});

		dialog.getBtnNo().setText(adapter.getLocalString("Pips_Label_New"));
		dialog.getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));

		this.close();
		dialog.open();
		dialog.lockFrame(antiSelectFrame);
	}

	/**
	 * Builds the options for the selection dialog: a no-inherit entry carrying no view, followed
	 * by one entry per view, newest first.
	 */
	public List<RadioButtonEle> isViewsToRadioButtonEles(List<IsView> items) {
		// 先排序
		Comparator<IsView> comparator = new Comparator<IsView>() {
			public int compare(IsView o1, IsView o2) {
				int result = 0;
				if (o1 == null) {
					result = -1;
				} else if (o2 == null) {
					result = 1;
				} else {
					Object timeValue1 = o1.get("archivedtime");// 以档案化日期排序
					if (timeValue1 == null) {
						timeValue1 = o1.get("createdtime");// 没有档案化日期时以创建日期排序
					}
					Object timeValue2 = o2.get("archivedtime");
					if (timeValue2 == null) {
						timeValue2 = o2.get("createdtime");

					}
					if (timeValue1 == null) {
						result = -1;
					} else if (timeValue2 == null) {
						result = 1;
					} else {
						Date time1 = (Date) timeValue1;
						Date time2 = (Date) timeValue2;
						if (time1.after(time2)) {
							result = 1;
						} else if (time1.before(time2)) {
							result = -1;
						}
					}
				}
				return result;
			}
		};
		// Sorting and then reversing gives newest first and puts views without a time last; the
		// list passed in is reordered.
		Collections.sort(items, comparator);
		Collections.reverse(items);
		List<RadioButtonEle> eles = new ArrayList<RadioButtonEle>();
		RadioButtonEle ele = new RadioButtonEle(adapter.getLocalString("OISEditor_Button_NoExtend"), null);
		eles.add(ele);
		for (int i = 0; i < items.size(); i++) {
			IsView isv = items.get(i);
			// The label text is the local title, then _version if non-empty, then _serialno unless
			// it is "0"; e.g. Plan, v2 and 3 give Plan_v2_3.
			StringBuilder extend = new StringBuilder();
			extend.append(isv.get("localtitle").toString());
			Object vobj = isv.get("version");
			if (vobj != null && !vobj.toString().isEmpty()) {
				extend.append("_");
				extend.append(vobj.toString());
			}
			Object sobj = isv.get("serialno");
			if (sobj != null && !sobj.toString().equals("0")) {
				extend.append("_");
				extend.append(sobj.toString());
			}
			JLabel label = new JLabel(extend.toString());
			JLabel labelIcon = new JLabel();
			ele = new RadioButtonEle("", isv);
			ele.setLabel(label);
			ele.setLabelIcon(labelIcon);
			eles.add(ele);
		}

		return eles;
	}

	/**
	 * Returns true when the name is rejected, that is, when it is empty, already taken by an
	 * existing view, or typed for another item. Each rejection shows the error label and disables
	 * No, so a valid name is the opposite of the return value.
	 */
	private boolean checkExistVersion(String version) {
		if (version == null || version.isEmpty()) {
			labelErrKey.setText(adapter.getLocalString("ISEditor_CreateVersion_ErrTip_Empty"));
			labelErrKey.setVisible(true);
			getBtnNo().setEnabled(false);
			return true;
		}
		if (existVersions.contains(version)) {
			labelErrKey.setText(adapter.getLocalString("ISEditor_CreateVersion_ErrTip_Exist"));
			labelErrKey.setVisible(true);
			this.getBtnNo().setEnabled(false);
			return true;
		} else {
			// The current item's own entry is skipped, so re-confirming an unchanged name after
			// going back is allowed.
			for (int i = 0; i < inputVersions.size(); i++) {
				if (i == curIndex) {
					continue;
				}
				if (version.equals(inputVersions.get(i))) {
					labelErrKey.setVisible(true);
					labelErrKey.setText(adapter.getLocalString("ISEditor_CreateVersion_ErrTip_Exist"));
					this.getBtnNo().setEnabled(false);
					return true;
				}
			}
		}
		return false;
	}

	private void next() {
		String version = textFieldKey.getText().trim();
		if (checkExistVersion(version)) {
			return;
		}
		if (createVersionType.equals(CreateVersionType.CREATE_SELECTED_IS) || createVersionType.equals(CreateVersionType.CREATE_DEFAULT_IS)) {
			startUpgradeInfoThread();
			return;
		}

		// 1.回填或增补填写的名称
		if (curIndex < inputVersions.size()) {
			inputVersions.set(curIndex, version);
		} else {
			inputVersions.add(version);
		}

		// 2.回填名称，并根据情况对界面进行调整
		this.curIndex++;
		if (createVersionType.equals(CreateVersionType.LOAD_LOCAL_FILE)) {
			if (curIndex < inputVersions.size()) {
				textFieldKey.setText(inputVersions.get(curIndex));
			} else {
				textFieldKey.setText(getDefaultAndUniqueVersionName(OFileTool.getFileNameNoEx(new File(filepaths.get(curIndex)).getName())));
			}

			// On the last item No becomes ok, labelled Import for files and Load for views, and
			// Skip hides because nothing remains to skip; e.g. with 3 files this happens when
			// curIndex reaches 2.
			if (curIndex >= filepaths.size() - 1) {// 最后一位时强制修改按钮状态
				this.getBtnNo().setText(adapter.getLocalString("ISEditor_CreateVersion_Button_Import"));
				this.getBtnNo().setActionCommand("ok");
				if (btnSkip != null) {
					btnSkip.setVisible(false);
				}
			}
		} else if (createVersionType.equals(CreateVersionType.LOAD_SELECTED_IS)) {
			if (curIndex < inputVersions.size()) {
				textFieldKey.setText(inputVersions.get(curIndex));
			} else {
				IsView view = listLoadIsviews.get(curIndex);
				textFieldKey.setText(getDefaultAndUniqueVersionName(getDefaultVersionName(view)));
			}
			if (curIndex >= listLoadIsviews.size() - 1) {// 最后一位时强制修改按钮状态
				this.getBtnNo().setText(adapter.getLocalString("ISEditor_CreateVersion_Button_Load"));
				this.getBtnNo().setActionCommand("ok");
				if (btnSkip != null) {
					btnSkip.setVisible(false);
				}
			}
		}
	}

	/**
	 * The default name is localtitle plus _serialno when a serial number is set and is not "0",
	 * otherwise plus _version when that is non-empty. For example, Plan with serialno 3 gives
	 * Plan_3 whatever its version, and Plan with serialno 0 and version v2 gives Plan_v2.
	 */
	private String getDefaultVersionName(IsView view) {
		StringBuilder ret = new StringBuilder();
		ret.append((String) view.get("localtitle"));
		Object serobj = view.get("serialno");
		if (serobj != null && !serobj.toString().equals("0")) {
			ret.append("_");
			ret.append(view.get("serialno").toString());
			return ret.toString();
		}
		Object verobj = view.get("version");
		if (verobj != null && !verobj.toString().isEmpty()) {
			ret.append("_");
			ret.append(view.get("version").toString());
		}
		return ret.toString();
	}

	/**
	 * Shows the waiting card and hides Yes, No and Skip so they cannot be pressed during the work,
	 * then runs the work on a new thread named CreateVersionThread.
	 */
	private void startUpgradeInfoThread() {
		cardlayout.show(panelCard, "waiting");
		this.getBtnYes().setVisible(false);
		this.getBtnNo().setVisible(false);
		if (btnSkip != null) {
			btnSkip.setVisible(false);
		}
		upgradeInfoThread = new UpgradeInfoThread();
		upgradeInfoThread.setName("CreateVersionThread");
		upgradeInfoThread.start();
	}

	/**
	 * Copies an existing snippet into a new snippet under percpath with the given version, and
	 * returns the id that createInfoSnippet reports; the worker thread calls it for each view in
	 * LOAD_SELECTED_IS.
	 */
	public String upgradeInfoSnippet(InfoSnippet info, String ver) {
		InfoSnippet newInfo = OISEditorProcessor.initInfoSnippet(percpath);
		InfoSource source = new InfoSource();
		source.setSrcChannel("OriExplorer");
		newInfo.setSource(source);
		MainStruct mainstruct = newInfo.getMainstruct();
		mainstruct.put("version", ver);
		// Templates that use serial numbers start the copy at serial 0.
		if (InfoSnippetHelper.isEnableSerialno(newInfo.getIstemplate())) {
			mainstruct.put("serialno", 0);
		}

		// When loading views, the title of the existing views is kept; in other modes
		// handleLocalTitle derives the title from the source.
		if (createVersionType.equals(CreateVersionType.LOAD_SELECTED_IS)) {
			String localTitleKey = InfoSnippetHelper.getLocalTitleKey(newInfo.getIstemplate());
			newInfo.getMainstruct().put(localTitleKey, this.localtitle);
		} else {
			OISEditorTool.handleLocalTitle(info, newInfo);
		}

		// 设置orititle
		boolean isGroup = false;
		if (info.getVersionGroupId() != null && !info.getVersionGroupId().isEmpty()) {
			isGroup = true;
		}
		if (info.getSerialGroupId() != null && !info.getSerialGroupId().isEmpty()) {
			isGroup = true;
		}
		String orititle = "";
		if (isGroup) {
			Object loadOrititle = info.getMainstruct().get("orititle");
			if (loadOrititle != null && !loadOrititle.toString().isEmpty()) {
				orititle = loadOrititle.toString();
			} else {
				orititle = InfoSnippetHelper.getLocalTitleByInfo(info);
			}
		} else {// 不是版本组或系列组就直接取infotitle
			orititle = InfoSnippetHelper.getLocalTitleByInfo(info);
		}
		newInfo.getMainstruct().put("orititle", orititle);

		// The unstructured data prepared by the worker thread is handed to the new snippet as is.
		newInfo.setUnstruData(info.getUnstruData());
		OriLog.getLogger(CreateVersionFrame.class).error(("CreateVersionInfo call OriExplorerService.createInfoSnippet" + ",version:" + mainstruct.get("version") + ",serialno:" + mainstruct.get("serialno")));
		return OISEditorProcessor.createInfoSnippet(newInfo);
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		textUpdate(e.getDocument());
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		textUpdate(e.getDocument());
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		textUpdate(e.getDocument());
	}

	/**
	 * Runs on each edit: a blank field disables No without a message, a valid name hides the error
	 * and enables No, and an invalid name keeps the error set by checkExistVersion.
	 */
	private void textUpdate(Document doc) {
		try {
			String text = doc.getText(0, doc.getLength());
			if (text.trim().isEmpty()) {
				this.getBtnNo().setEnabled(false);
				return;
			}
			if (!checkExistVersion(text)) {
				labelErrKey.setVisible(false);
				this.getBtnNo().setEnabled(true);
			}

		} catch (BadLocationException ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
	}

	/**
	 * Does the creation off the event thread in the chosen mode, then deletes temporary files,
	 * loads the created views and closes the frame; all of its state is read from and written to
	 * the enclosing frame.
	 */
	class UpgradeInfoThread extends Thread {
		@Override
		public void run() {
			log.info("Start UpgradeInfoThread");
			List<IsFileResolverData> resolvers = new ArrayList<IsFileResolverData>();
			// The create modes make exactly one new snippet, versioned with the first entry of
			// inputVersions.
			if (createVersionType.equals(CreateVersionType.CREATE_DEFAULT_IS) || createVersionType.equals(CreateVersionType.CREATE_SELECTED_IS)) {// 创建
				InfoSnippet newInfo = OISEditorProcessor.initInfoSnippet(percpath);
				InfoSource source = new InfoSource();
				source.setSrcChannel("OriExplorer");
				newInfo.setSource(source);
				InfoSnippet info = null;
				if (selectedIsview != null) {// 选择的信息
					// When the template is a single info, a default version group is created from
					// it and its id replaces verGroupId; without a group id the frame closes and
					// nothing is created.
					info = OISEditorProcessor.getInfoSnippet(selectedIsview.getId(), "", false);
					if (info.getInfoType() == InfoType.SINGLE) { // 如果是单体就首先创建新的版本组
						verGroupId = OISEditorProcessor.createDefaultVersionGroup(info);
					}
					if (verGroupId == null || verGroupId.isEmpty()) {
						close();
						return;
					}
					String localtitle = "";
					// Attachment data is inherited only when a file type was requested and the
					// template supports unstructured data. If the template's format maps to the
					// same type, its data is downloaded to a temp file named by the current
					// milliseconds, or default data is made when the download fails, and the
					// template's title is taken. Otherwise the new snippet gets fresh default data
					// of the requested type.
					if (filetype != null && !filetype.isEmpty() && InfoSnippetHelper.isEnableUnstrucData(info.getIstemplate())) { // 继承数据且当前选择数据支持继承
						String dformat = (String) info.getMainstruct().get("dformat");
						String filetypeSelect = OISEditorTool.getFileTypeByName(dformat).toString();
						if (filetypeSelect == null) {
							filetypeSelect = FileTypeUtil.DEFAULT_DFORMAT;
						}
						if (filetype.equals(filetypeSelect)) {
							String filepath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + String.valueOf(System.currentTimeMillis()) + "." + dformat;
							getListTempFile().add(filepath);
							boolean loadUnstruData = OISEditorProcessor.loadUnstruData(info.getId(), filepath, "");
							if (loadUnstruData) {
								UnstruData data = new UnstruData();
								data.setFormat(dformat);
								data.setPath(filepath);
								data.setSize(OFileTool.getFileSize(filepath));
								info.setUnstruData(data);
								if (data.getPath() != null) {
									listTempFile.add(data.getPath());
								}
							} else {
								UnstruData unstruData = OISEditorTool.createDefaultUnstruData(info, filetype);
								info.setUnstruData(unstruData);
								if (unstruData.getPath() != null) {
									listTempFile.add(unstruData.getPath());
								}
							}
							newInfo.setUnstruData(info.getUnstruData());
							localtitle = InfoSnippetHelper.getLocalTitleByInfo(info);
						} else {
							UnstruData unstruData = OISEditorTool.createDefaultUnstruData(newInfo, filetype);
							if (unstruData.getPath() != null) {
								listTempFile.add(unstruData.getPath());
							}
							newInfo.setUnstruData(unstruData);
						}
					}
					newInfo.setVersionGroupId(verGroupId);
					newInfo.getMainstruct().put("version", inputVersions.get(0));
					// Without an inherited title, the version group's name becomes the title.
					if (localtitle.isEmpty()) {
						VersionGroup versionGroup = OISEditorProcessor.getVersionGroup(verGroupId);
						if (versionGroup != null) {
							localtitle = versionGroup.getGroupName();
						}
					}
					String localTitleKey = InfoSnippetHelper.getLocalTitleKey(newInfo.getIstemplate());
					newInfo.getMainstruct().put(localTitleKey, localtitle);
				} else { // 没有选择信息，那要么已有版本组，要么已有的isviews的长度为1，然后给该isview名下赠加一个版本
					// Without a template, either an existing group id is needed or exactly one
					// existing view to build the group from; any other case logs and closes.
					if (verGroupId == null || verGroupId.isEmpty()) {
						if (isViews.size() != 1) {
							log.error("CreateVersion Erroe:No versionGroupId.");
							close();
							return;
						}
						info = OISEditorProcessor.getInfoSnippet(isViews.get(0).getId(), "", false);
						if (info.getInfoType() == InfoType.SINGLE) { // 如果是单体就首先创建新的版本组
							verGroupId = OISEditorProcessor.createDefaultVersionGroup(info);
						}
						if (verGroupId == null || verGroupId.isEmpty()) {
							log.error("CreateVersion Erroe:No versionGroupId.");
							close();
							return;
						}
					}
					newInfo.setVersionGroupId(verGroupId);
					newInfo.getMainstruct().put("version", inputVersions.get(0));
					// Here the group name becomes the title, and a missing group aborts the
					// creation.
					VersionGroup versionGroup = OISEditorProcessor.getVersionGroup(verGroupId);
					if (versionGroup == null) {// 版本组未取到信息
						close();
						return;
					}
					String localTitleKey = InfoSnippetHelper.getLocalTitleKey(newInfo.getIstemplate());
					newInfo.getMainstruct().put(localTitleKey, versionGroup.getGroupName());
					if (filetype != null && !filetype.isEmpty()) {
						UnstruData unstruData = OISEditorTool.createDefaultUnstruData(newInfo, filetype);
						newInfo.setUnstruData(unstruData);
						if (unstruData.getPath() != null) {
							listTempFile.add(unstruData.getPath());
						}
					}
				}
				// The returned id is collected for the final lookup of the created views.
				String updisid = OISEditorProcessor.createInfoSnippet(newInfo);
				newIsids.add(updisid);

			} else if (createVersionType.equals(CreateVersionType.LOAD_LOCAL_FILE)) {
				// Each path becomes one new info under percpath, except a txt or html file that
				// fails to convert, which is skipped. Txt and html files are converted to an htmlx
				// file, .is files are resolved into a full snippet, and any other file is attached
				// as it is. Matching uses the lower-cased extension.
				for (int i = 0; i < filepaths.size(); i++) {
					InfoSnippet info = OISEditorProcessor.initInfoSnippet(percpath);
					String filepath = filepaths.get(i);
					String exttype = OFileTool.getExtensionName(filepath);
					UnstruData unstruData = new UnstruData();
					if (exttype.toLowerCase().endsWith("txt") || exttype.toLowerCase().endsWith("html")) {
						HtmlFileUtils htmlUtil = new HtmlFileUtils(null);
						try {
							String htmlxFilePath = htmlUtil.createHtmlxFile(OFileTool.getPlainTxtContent(filepath));
							unstruData.setFormat("htmlx");
							unstruData.setSize(OFileTool.getFileSize(htmlxFilePath));
							unstruData.setPath(htmlxFilePath);
							htmlUtil.deleteTempFile();
							getListTempFile().add(htmlxFilePath);
						} catch (Exception ex) {
							OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
							continue;
						}
						info.setUnstruData(unstruData);
					} else if (exttype.toLowerCase().equals("is")) {
						resolver = OISEditorProcessor.resolveToInfoSnippetByNodeid(percpath, filepath);
						if (resolver != null) {
							info = resolver.getInfo();
							resolvers.add(resolver);
						}
					} else {
						unstruData.setPath(filepath);
						unstruData.setFormat(OFileTool.getExtensionName(filepath));
						unstruData.setSize(OFileTool.getFileSize(filepath));
						info.setUnstruData(unstruData);
					}
					MainStruct mainstruct = info.getMainstruct();
					mainstruct.put("orititle", OFileTool.getFileNameNoEx(new File(filepath).getName()));

					// A typed name wins; otherwise the file name without extension is used, made
					// unique if already taken; e.g. report.txt with report taken becomes report_1.
					String version = "";
					if (i < inputVersions.size()) {
						version = inputVersions.get(i);
					} else {
						String fileNameNoEx = OFileTool.getFileNameNoEx(new File(filepath).getName());
						if (existVersions.contains(fileNameNoEx)) {
							version = getDefaultAndUniqueVersionName(fileNameNoEx);
						} else {
							version = fileNameNoEx;
						}
					}
					mainstruct.put("version", version);
					if (InfoSnippetHelper.isEnableSerialno(info.getIstemplate())) {
						mainstruct.put("serialno", 0);
					}
					// Each loaded file gets the local title taken from the first existing view,
					// while its own file name goes into orititle.
					String localTitleKey = InfoSnippetHelper.getLocalTitleKey(info.getIstemplate());
					info.getMainstruct().put(localTitleKey, localtitle);
					String updisid = OISEditorProcessor.createInfoSnippet(info);
					newIsids.add(updisid);
				}
			} else if (createVersionType.equals(CreateVersionType.LOAD_SELECTED_IS)) {
				// Each view is fetched in full, its attachment is downloaded to a temp file or
				// replaced by default data of its dformat, and the result is copied by
				// upgradeInfoSnippet.
				for (int i = 0; i < listLoadIsviews.size(); i++) {
					InfoSnippet info = OISEditorProcessor.getInfoSnippet(listLoadIsviews.get(i).getId(), "", false);
					// 设置数据文件
					if (InfoSnippetHelper.isEnableUnstrucData(info.getIstemplate())) { // 判断是否启用文本内容来设置存储文本内容文档
						String extension = (String) info.getMainstruct().get("dformat");
						String filepath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + String.valueOf(System.currentTimeMillis()) + "." + extension;
						getListTempFile().add(filepath);
						boolean loadUnstruData = OISEditorProcessor.loadUnstruData(info.getId(), filepath, "");
						if (loadUnstruData) {
							UnstruData data = new UnstruData();
							data.setFormat(extension);
							data.setPath(filepath);
							data.setSize(OFileTool.getFileSize(filepath));
							info.setUnstruData(data);
						} else {
							UnstruData unstruData = OISEditorTool.createDefaultUnstruData(info, extension);
							info.setUnstruData(unstruData);
						}
					}

					// Same naming rule as for local files, with getDefaultVersionName as the base
					// name.
					String version = "";
					if (i < inputVersions.size()) {
						version = inputVersions.get(i);
					} else {
						String fileNameNoEx = getDefaultVersionName(listLoadIsviews.get(i));
						if (existVersions.contains(fileNameNoEx)) {
							version = getDefaultAndUniqueVersionName(fileNameNoEx);
						} else {
							version = fileNameNoEx;
						}
					}
					String updisid = upgradeInfoSnippet(info, version);
					newIsids.add(updisid);
				}
			}

			// Cleanup runs once after all items: resolver temp files first, then every recorded
			// temp path.
			for (int i = 0; i < resolvers.size(); i++) {
				resolvers.get(i).deleteTempFiles();
			}
			for (int i = 0; i < getListTempFile().size(); i++) {
				OFileTool.deleteFile(getListTempFile().get(i));
			}

			// Ids are joined with commas for one lookup, e.g. a and b give "a,b". The views found
			// are appended to isViews so callers of getIsViews see them, and doAfterClose runs
			// only when something was created.
			if (newIsids != null && !newIsids.isEmpty()) {
				StringBuilder isids = new StringBuilder();
				for (int i = 0; i < newIsids.size(); i++) {
					isids.append(newIsids.get(i));
					if (i < newIsids.size() - 1) {
						isids.append(",");
					}
				}
				List<IsView> listViewsByIds = OISEditorProcessor.getListViewsByIds(isids.toString(), "");
				if (listViewsByIds != null && listViewsByIds.size() > 0) {
					isViews.addAll(listViewsByIds);
				}
				close();
				doAfterClose();
			} else {// 未增加新信息直接关闭
				close();
			}
			log.info("Completed UpgradeInfoThread.");
		}
	}

	/**
	 * Returns the view with the latest createdtime, keeping the earlier view on ties because after
	 * is strict, and null for an empty list. Once a seed date is taken, every later createdtime
	 * must be a Date.
	 */
	private IsView getMaxVersion(List<IsView> isViews) {
		Date date = null;
		IsView isv = null;
		for (IsView is : isViews) {
			Date curdate = (Date) is.get("createdtime");
			if (date == null) {
				date = curdate;
				isv = is;
				continue;
			}
			if (curdate.after(date)) {
				date = curdate;
				isv = is;
			}
		}
		return isv;
	}

	/**
	 * 获取默认且唯一的版本名
	 */
	private String getDefaultAndUniqueVersionName(String name) {
		// Trims the name and returns it when it is free; otherwise tries name_1, name_2 and so on
		// against existVersions. For example, with Plan and Plan_1 taken, Plan gives Plan_2.
		name = name.trim();
		if (!existVersions.contains(name)) {
			return name;
		}
		int index = 1;
		boolean flag = false;
		String defaultname = "";
		while (!flag) {
			defaultname = name;
			defaultname += ("_" + index);
			if (existVersions.contains(defaultname)) {
				defaultname += ("_" + index);
				index++;
				continue;
			} else {
				flag = true;
			}
		}
		return defaultname;
	}

	/**
	 * 关闭后的操作
	 */
	public void doAfterClose() {
	}

	/**
	 * Returns the live list, the same one passed in under ISVIEWS when given, which gains the
	 * created views once the worker thread finishes.
	 */
	public List<IsView> getIsViews() {
		return isViews;
	}

	public List<String> getListTempFile() {
		return listTempFile;
	}

	/**
	 * Holds the ids of the snippets made, filled by the worker thread; it is complete only after
	 * creation has finished.
	 */
	public List<String> getNewIsids() {
		return newIsids;
	}

}
