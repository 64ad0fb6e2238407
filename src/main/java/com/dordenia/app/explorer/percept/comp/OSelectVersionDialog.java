/*
 * Dialog for creating a new version of an info snippet. The caller passes a list of radio-button
 * entries, each wrapping an IsView. setEles must be called after construction, because it builds
 * the radio list, collects existing version names and installs a card panel that switches between
 * the form and a waiting view. Typing in the version field re-checks the name against the existing
 * names. OK resolves the selected view's snippet and starts UpgradeInfoThread. That thread
 * downloads the snippet's unstructured data to a temp file, creates the new snippet with the
 * entered version, appends its view to isViews, deletes the file and closes the dialog.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorConstant;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.comp.CreateVersionFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * 选择版本框
 */
public class OSelectVersionDialog extends ONormalFrame implements ActionListener, DocumentListener {

	/**
	 * 按钮上显示的文本
	 */
	private String textBtnOk;
	private String textBtnNo;

	/**
	 * 语言工具类，用于获取显示字符串
	 */
	private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	// 间隔
	private int space;
	// 滚动条
	private JScrollPane scrollPane;
	// 中间区域
	private JPanel middle;
	// 中间区域提示文字
	private JLabel labelContent;
	// 查询结果
	private List<RadioButtonEle> eles;
	// 所有选择的数据
	private List<Object> selectedData;
	// 版本描述输入框
	private OTextField textFieldKey;
	// 版本描述错误
	private JLabel labelErrKey;
	// 错误图标
	private Icon errIcon;
	// 选中版本的InfoSnippet
	private InfoSnippet infoSnippet;
	// 已经存在的版本信息
	private List<String> existVersions;
	// 等待
	private OWaiting waiting;
	// 中部卡片式布局panel
	private JPanel panelCard;
	// 卡片式布局
	private CardLayout cardlayout;
	// 创建新版本的线程
	private UpgradeInfoThread upgradeInfoThread;
	// IsView集合
	private List<IsView> isViews;
	// 高度
	private int compH;
	// 版本信息提示
	private JLabel labelTip;
	// 当前输入框使用字体
	private Font bodyFont;

	public OSelectVersionDialog(Map<String, Object> data) {
		// The empty title is replaced in init by a localized one.
		super("", "OISEditor", true, new boolean[] { true, true, false });

		setResizable(false);
		setSize(adapter.getLocalBaseSize("DIALOG_NEWLABEL_WIDTH"), LayoutUtil.getNormalDialogHeight());
		setFrameIcon(OISEditorConstant.ICON_OISEDITOR);

		this.selectedData = new ArrayList<Object>();
		setMaximizable(false);
		setIconifiable(false);

		// init builds only the scroll pane and the buttons. The form and work pane are not present
		// until setEles calls initMiddle.
		init();
	}

	private void init() {
		space = adapter.getGlobalBaseSize("SPACING");
		compH = adapter.getGlobalBaseSize("COMP_HEIGHT");
		bodyFont = adapter.getGlobalFont("DESCRIPTION_FONT");
		setTitle(adapter.getLocalString("ISEditor_CreateVersion_Title"));
		// 初始化图标
		Image errInput = adapter.getGlobalImage("/basic/widget/input_error.png");
		errIcon = new ImageIcon(errInput);

		scrollPane = new JScrollPane();
		scrollPane.setVisible(true);
		scrollPane.setBorder(null);
		scrollPane.setOpaque(false);
		scrollPane.setVerticalScrollBar(new OScrollBar(JScrollBar.VERTICAL));
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		// 底部按钮初始化
		initBottom();
	}

	private void initMiddle(List<RadioButtonEle> eles) {
		middle = new JPanel();
		middle.setBackground(adapter.getGlobalColor("WHITE"));
		middle.setLayout(new OAlertPanelLayout());

		labelTip = new JLabel(adapter.getLocalString("ISEditor_CreateVersion_Label_Version"));
		textFieldKey = new OTextField();
		labelErrKey = new JLabel();

		labelTip.setFont(bodyFont);
		labelErrKey.setFont(bodyFont);
		labelErrKey.setForeground(adapter.getGlobalColor("DEEP_ORANGE"));
		labelErrKey.setIcon(errIcon);
		labelErrKey.setText(adapter.getLocalString("ISEditor_CreateVersion_ErrTip_Exist"));
		labelErrKey.setVisible(false);
		textFieldKey.getDocument().addDocumentListener(this);

		compH = adapter.getGlobalBaseSize("COMP_HEIGHT");
		middle.add(labelTip);
		middle.add(textFieldKey);
		middle.add(labelErrKey);

		// 初始化文本
		labelContent = new JLabel(adapter.getLocalString("Pips_Tip_AddVersion"));
		labelContent.setFont(bodyFont);
		middle.add(labelContent);

		ButtonGroup group = new ButtonGroup();
		// 存在的版本信息
		existVersions = new ArrayList<String>();
		isViews = new ArrayList<IsView>();
		RadioButtonEle ele = null;
		// Each radio button joins one ButtonGroup so that selection is exclusive. Its action
		// events reach actionPerformed, which ignores any command other than "yes" or "no".
		for (int i = 0; i < eles.size(); i++) {
			ele = eles.get(i);
			ORadioButton radioBtn = ele.getRadioButton();
			// 必须放入同一个ButtonGroup才能实现单选功能，否则不能用于单选
			group.add(radioBtn);
			radioBtn.addActionListener(this);
			middle.add(radioBtn);

			IsView view = (IsView) ele.getData();
			Object verObj = view.get("version");
			isViews.add(view);
			// Views without a version, or with an empty one, add nothing to existVersions, so an
			// empty name never counts as taken.
			if (verObj != null && !verObj.toString().isEmpty()) {
				existVersions.add(verObj.toString());
			}

			// The first entry is preselected, so getSelectIsView finds a view whenever the list is
			// non-empty.
			if (i == 0) {
				ele.getRadioButton().setSelected(true);
			}
		}

		scrollPane.setViewportView(middle);
		panelCard = new JPanel();
		panelCard.setOpaque(false);
		cardlayout = new CardLayout();
		panelCard.setLayout(cardlayout);

		waiting = new OWaiting(adapter.getLocalString("ISEditor_CreateVersion_Tip_Waiting"));

		// 工作面板与等待面板放入卡片布局
		panelCard.add(scrollPane, "workpanel");
		panelCard.add(waiting, "waiting");

		getBtnYes().setEnabled(false);
		setWorkPane(panelCard);

	}

	private void initBottom() {
		getBtnYes().setEnabled(false);
		getBtnYes().setActionCommand("yes");
		getBtnYes().addActionListener(this);
		getBtnNo().setActionCommand("no");
		getBtnNo().addActionListener(this);
		getBtnYes().setText(adapter.getGlobalString("Global_Button_Ok"));
	}

	/**
	 * Both eles and initMiddle's fields must be set before any typing, OK click or layout pass,
	 * since these read eles, existVersions and textFieldKey.
	 */
	public void setEles(List<RadioButtonEle> eles) {
		this.eles = eles;
		initMiddle(eles);
	}

	public JLabel getLabelContent() {
		return labelContent;
	}

	public List<IsView> getIsViews() {
		return isViews;
	}

	// 添加文本
	@Override
	public void insertUpdate(DocumentEvent e) {
		textUpdate(e.getDocument());
	}

	// 移除文本
	@Override
	public void removeUpdate(DocumentEvent e) {
		textUpdate(e.getDocument());
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		textUpdate(e.getDocument());
	}

	private void textUpdate(Document doc) {
		try {
			// Compares the raw text against existing names without trimming. For example, " v1"
			// enables OK even if "v1" exists, and is then rejected by the trimmed check in
			// btnOKClick.
			String text = doc.getText(0, doc.getLength());
			if (text.trim().isEmpty()) {
				getBtnYes().setEnabled(false);
			} else {
				for (int i = 0; i < existVersions.size(); i++) {
					if (text.equals(existVersions.get(i))) {
						// A match shows the "already exists" error and disables OK. Otherwise the
						// error is hidden and OK is enabled.
						labelErrKey.setVisible(true);
						getBtnYes().setEnabled(false);
						return;
					}
				}
				labelErrKey.setVisible(false);
				getBtnYes().setEnabled(true);
			}
		} catch (BadLocationException ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals("yes")) {
			btnOKClick();
		} else if (command.equals("no")) {
			close();
		}
	}

	private void btnOKClick() {
		// Re-checks the trimmed name here because textUpdate compared untrimmed text.
		String version = textFieldKey.getText().trim();
		for (int i = 0; i < existVersions.size(); i++) {
			if (version.equals(existVersions.get(i))) {
				labelErrKey.setVisible(true);
				getBtnYes().setEnabled(false);
				return;
			}
		}

		IsView selectIsView = getSelectIsView();
		if (selectIsView == null) {
			// With no selection, which happens only when the entry list is empty, the same error
			// label is shown and OK is disabled.
			labelErrKey.setVisible(true);
			getBtnYes().setEnabled(false);
			return;
		}
		String isid = selectIsView.getId();
		infoSnippet = OISEditorProcessor.getInfoSnippet(isid, "", false);

		// 切换到等待面板
		cardlayout.show(panelCard, "waiting");
		// 执行创建新版本操作等待
		getBtnYes().setEnabled(false);
		// 新建版本
		upgradeInfoThread = new UpgradeInfoThread();
		upgradeInfoThread.setName("UpgradeInfoThread");
		upgradeInfoThread.setInfo(infoSnippet);
		upgradeInfoThread.setVersion(version);
		upgradeInfoThread.start();

	}

	private IsView getSelectIsView() {
		for (int i = 0; i < eles.size(); i++) {
			if (eles.get(i).isSelected()) {
				return (IsView) eles.get(i).getData();
			}
		}
		return null;
	}

	/**
	 * 以指定版本号创建IS的新版本
	 * @param info
	 */
	public String upgradeInfoSnippet(InfoSnippet info, String ver) {
		// Builds a fresh snippet for the same node, copies the local title and the converted user
		// annotations, marks the source channel, sets the version, and sets serialno to 0 when the
		// template enables serial numbers. It then shares the source's unstructured data object.
		// The new snippet's id comes back from createInfoSnippet.
		InfoSnippet newInfo = OISEditorProcessor.initInfoSnippet(info.getNodeid());
		OISEditorTool.handleLocalTitle(info, newInfo);
		InfoSource source = new InfoSource();
		source.setSrcChannel("OriExplorer");
		newInfo.setSource(source);
		List<Annotation> annotations = info.getAnnotations();
		for (Annotation anno : OISEditorTool.transferUserAnnotation(annotations))
			newInfo.addAnnotation(anno);

		MainStruct mainstruct = newInfo.getMainstruct();
		mainstruct.put("version", ver);
		if (InfoSnippetHelper.isEnableSerialno(newInfo.getIstemplate())) {
			mainstruct.put("serialno", 0);
		}
		newInfo.setUnstruData(info.getUnstruData());
		OriLog.getLogger(CreateVersionFrame.class).error(
				"CreateVersionInfo call OriExplorerService.createInfoSnippet,version:" + mainstruct.get("version")
						+ ",serialno:" + mainstruct.get("serialno"));
		// 创建新的InfoSnippet
		return OISEditorProcessor.createInfoSnippet(newInfo);
	}

	/**
	 * Dialog的工作区中标签Label和输入框TextField内容布局
	 */
	public class OAlertPanelLayout implements LayoutManager {
		public void addLayoutComponent(String name, Component comp) {
		}

		public void removeLayoutComponent(Component comp) {
		}

		public Dimension preferredLayoutSize(Container parent) {
			return new Dimension(1000, 1000);
		}

		public Dimension minimumLayoutSize(Container parent) {
			return preferredLayoutSize(parent);
		}

		public void layoutContainer(Container parent) {
			int width = getWorkpane().getWidth();

			// Stacks the rows top to bottom with a left margin of 5*space. With space=4 and
			// compH=30, the tip is at y=8, the field at 38, the error at 68 and the content label
			// at 98. The first radio button is at 136, and each later one is 38 lower.
			int offsetx = 5 * space;
			int offsety = 2 * space;
			labelTip.setBounds(offsetx, offsety, width - 2 * offsetx, compH);

			offsety += compH;
			textFieldKey.setBounds(offsetx, offsety, width - 2 * offsetx, compH);
			offsety += compH;
			labelErrKey.setBounds(offsetx, offsety, width - 2 * offsetx, compH);

			offsety += compH;
			labelContent.setBounds(offsetx, offsety, getWidth() - 2 * offsetx, compH);

			offsety += compH;
			offsety += 2 * space;
			// 设置ORadioButton放置情况
			for (RadioButtonEle ele : eles) {
				ORadioButton radioBtn = ele.getRadioButton();
				radioBtn.setBounds(offsetx, offsety, getWidth() - 2 * offsetx, compH);
				offsety += compH;
				offsety += 2 * space;
			}

			Dimension size = getWorkpane().getSize();
			offsety += space;
			// If the content is shorter than the viewport, height-1 makes middle fill it. A taller
			// stack keeps its height, and the vertical scroll bar appears.
			if (offsety < size.height) {
				offsety = size.height - 1;
			}

			middle.setSize(getWidth(), offsety);
			// The preferred size is what the scroll pane uses to size its view, so it must track
			// the computed height.
			middle.setPreferredSize(new Dimension(getWidth(), offsety));

			revalidate();

		}
	}

	/**
	 * Empty hook that the worker thread calls right after close(), on that thread.
	 */
	public void doAfterClose() {

	}

	class UpgradeInfoThread extends Thread {

		private InfoSnippet info;
		private String version;

		@Override
		public void run() {
			log.info("Start UpgradeInfoThread");

			String extension = (String) info.getMainstruct().get("dformat");
			// The temp name is the current milliseconds plus the "dformat" extension, for example
			// DIR + "123456789.docx".
			String filepath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + String.valueOf(System.currentTimeMillis()) + "."
					+ extension;
			boolean loadUnstruData = OISEditorProcessor.loadUnstruData(info.getId(), filepath, "");
			// On a successful download the snippet points at the temp file. Otherwise it gets a
			// default unstructured data object for the extension.
			if (loadUnstruData) {
				// 加载成功，使用临时目录下的文件
				UnstruData data = new UnstruData();
				data.setFormat(extension);
				data.setPath(filepath);
				data.setSize(OFileTool.getFileSize(filepath));
				info.setUnstruData(data);
			} else {
				UnstruData unstruData = OISEditorTool.createDefaultUnstruData(info, extension);
				info.setUnstruData(unstruData);
			}

			// 修改版本，更新info
			String newIsid = upgradeInfoSnippet(info, version);

			// 放入isView
			List<IsView> listViewsByIds = OISEditorProcessor.getListViewsByIds(newIsid, "");
			// Only the first view returned for the new id is appended, and only if the lookup
			// returns one.
			if (listViewsByIds != null && listViewsByIds.size() > 0) {
				isViews.add(listViewsByIds.get(0));
			}

			// Deleted only after upgradeInfoSnippet has created the new snippet from data that
			// points at this file.
			File tempfile = new File(filepath);
			if (tempfile.exists()) {
				tempfile.delete();
			}

			close();
			doAfterClose();
			log.info("Completed UpgradeInfoThread,isid:" + newIsid);
		}

		public void setInfo(InfoSnippet info) {
			this.info = info;
		}

		public void setVersion(String version) {
			this.version = version;
		}

	}
}
