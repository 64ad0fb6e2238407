/*
 * Builds a panel that lets the user pick one way to resolve a conflict, offering only the
 * resolution types the model marks as allowed, and reports the choice to registered listeners. The
 * constructor turns the model's allowed-type map into boolean flags, preselects a default option
 * and lays out one row per allowed option. Clicking an option stores it in the model and rebuilds
 * the rows, which shows or hides the rename or version text field. Action commands "yes" and "no"
 * go to doOK and doCancel, which fire a ConflictResolvedEvent and close the frame; setFrame must
 * run before either.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedListener;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.model.BasicConflictResolveModel;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.sysplat.common.paint.OPaintTool;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

/**
 * 冲突资料处理界面中的冲突处理工具面板
 * 
 * 
 * 
 */
public class OConflictResolvePanel extends BasePanel implements
		ActionListener {

	/**
	 * Stays null until setFrame is called, yet doOK, doCancel and the close hook all call close on
	 * it.
	 */
	private ONormalFrame frame;

	// 模型
	private BasicConflictResolveModel model;

	// 用来显示提示信息
	private JTextArea tip;

	// 处理方式选择按钮
	private ORadioButton btnIgnore, btnCover, btnCopy, btnRename;
	// 按钮分组
	private ButtonGroup btnGroup;
	// 标题重命名文本框
	private OTextField textfieldRename;

	// 合并成分组多选按钮
	private ORadioButton btnMergeGroup;
	// 合并成版本多选按钮
	private ORadioButton btnVersion;
	// 版本名称文本框
	private OTextField textfieldVersion;

	// 是否允许忽略
	private boolean ignore = false;
	// 是否允许复制
	private boolean copy = false;
	// 是否覆盖
	private boolean cover = false;
	// 是否重命名
	private boolean rename = false;
	// 是否合并成组
	private boolean group = false;
	// 是否合并成版本
	private boolean versoin = false;

	// 自定义的处理器
	private OBaseFrameExecuter frameExecuter;

	/**
	 * fireConflictResolved notifies these in the order they were added; a listener added twice is
	 * notified twice.
	 */
	private List<ConflictResolvedListener> listeners;

	// 组件的高度
	private int heightComp;
	// 高分屏适配相关
	private UIAdapterUtil adapter;

	/**
	 * 构造
	 */
	public OConflictResolvePanel(BasicConflictResolveModel model) {
		// The model must be stored before init runs, because every step of init reads from it.
		this.model = model;
		listeners = new ArrayList<ConflictResolvedListener>();
		init();
	}

	/**
	 * initComponents must create the buttons before the flags below select one, and addComponents
	 * must run last because it decides which rows to add by reading those flags.
	 */
	private void init() {
		initComponents();
		// 根据可用的处理方式选中默认按钮
		Map<ConflictResolutionEx.ResolutionType, Boolean> mapResolutionType = this.model
				.getMapResolutionType();
		Set<Entry<ConflictResolutionEx.ResolutionType, Boolean>> entrySet = mapResolutionType
				.entrySet();
		// Each value is unboxed when its key matches, so a matching entry must hold a non-null
		// Boolean; entries whose value is false leave their flag off.
		for (Entry<ConflictResolutionEx.ResolutionType, Boolean> entry : entrySet) {
			ConflictResolutionEx.ResolutionType key = entry.getKey();
			Boolean value = entry.getValue();

			if (key.equals(ConflictResolutionEx.ResolutionType.COPY) && value) {
				copy = true;
			} else if (key.equals(ConflictResolutionEx.ResolutionType.COVER)
					&& value) {
				cover = true;
			} else if (key
					.equals(ConflictResolutionEx.ResolutionType.MERGE2GROUP)
					&& value) {
				group = true;
			} else if (key.equals(ConflictResolutionEx.ResolutionType.VERSION)
					&& value) {
				versoin = true;
			} else if (key.equals(ConflictResolutionEx.ResolutionType.RENAME)
					&& value) {
				rename = true;
			} else if (key.equals(ConflictResolutionEx.ResolutionType.IGNORE)
					&& value) {
				ignore = true;
			}
		}

		// The default follows a fixed priority: rename, copy, group, version, cover, ignore. For
		// example, if only COPY and IGNORE are allowed, copy is preselected. If nothing is
		// allowed, no button is selected and the model's selected type is left as it was.
		if (rename) {
			btnRename.setSelected(true);
			textfieldRename.setVisible(true);
			model.setSelectedType(ConflictResolutionEx.ResolutionType.RENAME);
		} else if (copy) {
			btnCopy.setSelected(true);
			model.setSelectedType(ConflictResolutionEx.ResolutionType.COPY);
		} else if (group) {
			btnMergeGroup.setSelected(true);
			model.setSelectedType(ConflictResolutionEx.ResolutionType.MERGE2GROUP);
		} else if (versoin) {
			btnVersion.setSelected(true);
			textfieldVersion.setVisible(true);
			model.setSelectedType(ConflictResolutionEx.ResolutionType.VERSION);
		} else if (cover) {
			btnCover.setSelected(true);
			model.setSelectedType(ConflictResolutionEx.ResolutionType.COVER);
		} else if (ignore) {
			btnIgnore.setSelected(true);
			model.setSelectedType(ConflictResolutionEx.ResolutionType.IGNORE);
		}

		addComponents();
	}

	public void initComponents() {

		// A single-column layout with no outer inset, so each add call below stacks one row under
		// the previous one.
		setLayout(new MigLayout("inset 0", "[]", "[]"));
		setOpaque(false);

		adapter = UIAdapterUtil.getInstance();

		// This height is reused as the height constraint of every row that addComponents adds.
		heightComp = adapter.getGlobalBaseSize("COMP_HEIGHT");

		/** line 1 **/
		tip = new JTextArea(this.model.getConflictTip());
		// 设置基本属性
		tip.setLineWrap(true);
		// The text set here is only a starting value; setBounds replaces it with the formatted tip
		// each time the panel is resized.
		tip.setEditable(false);
		tip.setFont(adapter.getGlobalFont("BODY_FONT"));

		/** line 2-5 **/
		btnIgnore = new ORadioButton(
				adapter.getLocalString("ISEditor_OConflictResolvePanel_Ignore"));
		btnCover = new ORadioButton(
				adapter.getLocalString("ISEditor_OConflictResolvePanel_Cover"));
		btnCopy = new ORadioButton(
				adapter.getLocalString("ISEditor_OConflictResolvePanel_Copy"));
		btnRename = new ORadioButton(adapter
				.getLocalString("ISEditor_OConflictResolvePanel_Rename"));
		// Both merge buttons get different labels depending on whether the conflict concerns a
		// single item.
		btnMergeGroup = new ORadioButton();
		if (model.isConflictSingleInfo()) {
			btnMergeGroup
					.setText(adapter
							.getLocalString("ISEditor_OConflictResolvePanel_MergeBecomeGroup"));
		} else {
			btnMergeGroup.setText(adapter
					.getLocalString("ISEditor_OConflictResolvePanel_MergeGroup"));
		}
		btnVersion = new ORadioButton();
		if (model.isConflictSingleInfo()) {
			btnVersion
					.setText(adapter
							.getLocalString("ISEditor_OConflictResolvePanel_MergeBecomeVersion"));
		} else {
			btnVersion.setText(adapter
					.getLocalString("ISEditor_OConflictResolvePanel_MergeVersion"));
		}
		// 将按钮装入按钮组
		btnGroup = new ButtonGroup();
		// The group keeps the selection exclusive, even for buttons that are never added to the
		// panel because their type is not allowed.
		btnGroup.add(btnIgnore);
		btnGroup.add(btnCover);
		btnGroup.add(btnCopy);
		btnGroup.add(btnRename);
		btnGroup.add(btnMergeGroup);
		btnGroup.add(btnVersion);
		// 重命名框
		textfieldRename = new OTextField();
		textfieldRename
				.setCaption(adapter
						.getLocalString("ISEditor_OConflictResolvePanel_Caption_Rename"));
		// Prefilled with the current title and hidden until rename is chosen, so addComponents can
		// add it without showing it.
		textfieldRename.setText(this.model.getSimpleTitle());
		textfieldRename.setVisible(false);
		textfieldRename.addActionListener(this);
		// 版本名称框
		textfieldVersion = new OTextField();
		textfieldVersion
				.setCaption(adapter
						.getLocalString("ISEditor_OConflictResolvePanel_Caption_Version"));
		textfieldVersion.setText(this.model.getVersion());
		textfieldVersion.setVisible(false);
		textfieldVersion.addActionListener(this);

		// 添加监听
		btnIgnore.addActionListener(this);
		btnCover.addActionListener(this);
		btnCopy.addActionListener(this);
		btnRename.addActionListener(this);
		btnMergeGroup.addActionListener(this);
		btnVersion.addActionListener(this);

		// 初始化处理器
		initFrameExecuter();
	}

	/**
	 * 初始化处理器
	 */
	private void initFrameExecuter() {
		// Runs when the frame is closed by its own controls: it turns this hook off and re-enables
		// closing before calling close, then reports a cancel with a null type and null data, the
		// same sequence doCancel uses.
		frameExecuter = new OBaseFrameExecuter() {

			@Override
			public void doBeforeClose() {
				OConflictResolvePanel.this.frameExecuter.setDoBeforeCloseEnabled(false);

				getFrame().setCloseEnabled(true);

				OConflictResolvePanel.this.fireConflictResolved(new ConflictResolvedEvent(null, null));

				OConflictResolvePanel.this.frame.close();
			}

			@Override
			public void doAfterClose() {
			}
		};
	}

	public void calParameters() {
	}

	/**
	 * Rebuilds the tip text on every resize so the title fits the current width. With width 420,
	 * contentW is 400 and the title budget is 400*4 - stringW - 40; if stringW is 300 that leaves
	 * 1260 pixels for the title.
	 */
	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);

		String tiptext = this.model.getConflictTip();
		FontMetrics fm = tip.getFontMetrics(tip.getFont());

		int contentW = width - 20;
		// Measured on the raw tip template before formatting, so the placeholder's own width
		// counts against the budget.
		int stringW = adapter.getStringW(tip.getFont(), tiptext);

		// 截取可显示的标题
		String simpleTitle = OPaintTool.fetchReadStringInArea(this.model
				.getSimpleTitle(), contentW * 4 - stringW - 40, fm);
		// The tip from the model must contain a placeholder that String.format can fill with the
		// truncated title.
		tip.setText(String.format(tiptext, simpleTitle));

		// The height of four text lines matches the four-line width budget used when truncating
		// the title.
		tip.setBounds(0, 0, contentW, fm.getHeight() * 4);
	}

	/**
	 * Rows are added in a fixed order (tip, ignore, copy, cover, group, version, rename) that
	 * differs from the default priority in init. This method runs again after removeAll on every
	 * option click.
	 */
	public void addComponents() {

		int gapright = 20;

		// The same value serves as the tip's top gap and as the right gap of every option row.
		add(tip, "growx,wrap,gapleft 10,gapright 10,gaptop " + gapright + "," + "h " + heightComp);

		if (ignore) {
			add(btnIgnore, "growx,wrap,gapleft 10,gaptop 5,gapright " + gapright + "," + "h "
					+ heightComp);
		}

		if (copy) {
			add(btnCopy, "growx,wrap,gapleft 10,gapright " + gapright+ "," + "h " + heightComp);
		}

		if (cover) {
			add(btnCover, "growx,wrap,gapleft 10,gaptop 5,gapright " + gapright + "," + "h "
					+ heightComp);
		}

		if (group) {
			add(btnMergeGroup, "growx,gapleft 10,gaptop 5,gapright " + gapright + ",wrap," + "h "
					+ heightComp);
		}

		if (versoin) {
			add(btnVersion, "growx,wrap,gapleft 10,gaptop 5,gapright " + gapright + "," + "h "
					+ heightComp);
			if (textfieldVersion.isVisible()) {
				// The trailing "!" fixes this row's height instead of letting it stretch. The row
				// is only added while the field is visible, so it appears after version is chosen
				// and the rows are rebuilt.
				add(textfieldVersion, "growx,wrap,gapleft 10,gaptop 5,gapright "
						+ gapright + "," + "h " + heightComp + "!");
			}
		}

		if (rename) {
			add(btnRename, "growx,wrap,gapleft 10,gaptop 5,h " + heightComp);
			// The rename field is added whenever rename is allowed, but it only shows once
			// visible, after rename is selected either by init or by a click.
			add(textfieldRename, "growx,wrap,gapleft 10,gapright " + gapright + "," + "h "
					+ heightComp);
		}

	}

	/**
	 * The "yes" and "no" commands are checked before the source, so they end the dialog. Every
	 * other event records the clicked option in the model and hides whichever text field does not
	 * belong to it.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals("yes")) {
			doOK();
			return;
		}
		if (command.equals("no")) {
			doCancel();
			return;
		}

		if (e.getSource().equals(btnCover)) {
			model.setSelectedType(ConflictResolutionEx.ResolutionType.COVER);
			textfieldRename.setVisible(false);
			textfieldVersion.setVisible(false);
		} else if (e.getSource().equals(btnIgnore)) {
			model.setSelectedType(ConflictResolutionEx.ResolutionType.IGNORE);
			textfieldRename.setVisible(false);
			textfieldVersion.setVisible(false);
		} else if (e.getSource().equals(btnCopy)) {
			model.setSelectedType(ConflictResolutionEx.ResolutionType.COPY);
			textfieldRename.setVisible(false);
			textfieldVersion.setVisible(false);
		} else if (e.getSource().equals(btnMergeGroup)) {
			model
					.setSelectedType(ConflictResolutionEx.ResolutionType.MERGE2GROUP);
			textfieldRename.setVisible(false);
			textfieldVersion.setVisible(false);
		} else if (e.getSource().equals(btnVersion)) {
			model.setSelectedType(ConflictResolutionEx.ResolutionType.VERSION);
			textfieldVersion.setVisible(true);
			textfieldRename.setVisible(false);
		} else if (e.getSource().equals(btnRename)) {
			model.setSelectedType(ConflictResolutionEx.ResolutionType.RENAME);
			textfieldRename.setVisible(true);
			textfieldVersion.setVisible(false);
		}
		// 重绘
		removeAll();

		addComponents();

		revalidate();
	}

	/**
	 * 点击确认按钮
	 */
	public void doOK() {

		// The selected type selects both the branch and its entry in the model's data map. If no
		// type was ever selected, mode is null and the final else fires with whatever the map
		// holds for it.
		ConflictResolutionEx.ResolutionType mode = model.getSelectedType();
		Object data = model.getMapResolutionData().get(mode);

		if (ConflictResolutionEx.ResolutionType.RENAME.equals(mode)) {
			// A failed check below shows an alert and returns without firing or closing, so the
			// user can correct the input and confirm again.
			String newtitle = textfieldRename.getText().trim();
			if (newtitle == null || newtitle.isEmpty()) {
				OISEditorTool.showAlertFrame(this, adapter
						.getLocalString("ISEditor_ConflictResolveDialog_Tip_RenameNull"));
				return;
			}

			// 校验标题长度
			if (model.checkTitleLenth(newtitle)) {
				OISEditorTool.showAlertFrame(this, adapter
						.getLocalString("ISEditor_ConflictResolveDialog_Tip_RenameTooLong"));
				return;
			}

			if (model.checkTitleConflict(newtitle)) {
				OISEditorTool.showAlertFrame(this, adapter
						.getLocalString("ISEditor_ConflictResolveDialog_Tip_RenameExist"));
				return;
			}
			// Rename sends a new map holding only the trimmed title under "localtitle".
			Map<String, Object> mapdata = new HashMap<String, Object>();
			mapdata.put("localtitle", newtitle);
			fireConflictResolved(new ConflictResolvedEvent(mode, mapdata));
		} else if (ConflictResolutionEx.ResolutionType.COPY.equals(mode)) {
			// Copy sends the model's data as text under "localtitle", or an empty map if there is
			// none.
			Map<String, Object> mapdata = new HashMap<String, Object>();
			if (data != null) {
				mapdata.put("localtitle", data.toString());
			}
			fireConflictResolved(new ConflictResolvedEvent(mode, mapdata));
		} else if (ConflictResolutionEx.ResolutionType.VERSION.equals(mode)) {
			String newversion = textfieldVersion.getText().trim();
			if (newversion == null || newversion.isEmpty()) {
				OISEditorTool.showAlertFrame(this, adapter
						.getLocalString("ISEditor_OISEditorBatchController_Tip_VersionNull"));
				return;
			}

			if (model.checkVersionConflict(newversion)) {
				OISEditorTool
						.showAlertFrame(this, adapter
								.getLocalString("ISEditor_CreateVersion_ErrTip_Exist"));
				return;
			}

			((Map<String, Object>) data).put("version", newversion);
			// The version is written into the model's own data entry, so for VERSION that entry
			// must be a non-null Map<String, Object>; the same map is then sent on.
			fireConflictResolved(new ConflictResolvedEvent(mode, data));
		} else if (ConflictResolutionEx.ResolutionType.MERGE2GROUP.equals(mode)) {
			fireConflictResolved(new ConflictResolvedEvent(mode, data));
		} else if (ConflictResolutionEx.ResolutionType.COVER.equals(mode)) {
			// Cover sends the model's data as text under "coverid", or an empty map if there is
			// none.
			Map<String, Object> mapdata = new HashMap<String, Object>();
			if (data != null) {
				mapdata.put("coverid", data.toString());
			}
			fireConflictResolved(new ConflictResolvedEvent(mode, mapdata));
		} else if (ConflictResolutionEx.ResolutionType.IGNORE.equals(mode)) {
			// Ignore, like merge, passes the model's data on unchanged.
			fireConflictResolved(new ConflictResolvedEvent(mode, data));
		} else {
			fireConflictResolved(new ConflictResolvedEvent(mode, data));
		}

		// 关闭窗口
		frameExecuter.setDoBeforeCloseEnabled(false);

		// setFrame disabled closing, so it has to be re-enabled here; the hook is turned off first
		// so this close is not reported again as a cancel.
		getFrame().setCloseEnabled(true);

		frame.close();

	}

	/**
	 * 点击取消按钮
	 */
	public void doCancel() {
		// Same close sequence as doOK, but the event with a null type and null data tells
		// listeners the dialog was cancelled.
		frameExecuter.setDoBeforeCloseEnabled(false);
		getFrame().setCloseEnabled(true);
		// 参数为null标记取消
		fireConflictResolved(new ConflictResolvedEvent(null, null));
		frame.close();
	}

	public void addConflictResolvedListener(ConflictResolvedListener listener) {
		listeners.add(listener);
	}

	public void removeConflictResolvedListener(ConflictResolvedListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Runs on the caller's thread while iterating the list, so a listener that adds or removes
	 * listeners during the call makes the ArrayList iterator throw
	 * ConcurrentModificationException.
	 */
	public void fireConflictResolved(ConflictResolvedEvent event) {
		for (ConflictResolvedListener l : listeners) {
			l.conflictResolved(event);
		}
	}

	public OBaseFrameExecuter getFrameExecuter() {
		return frameExecuter;
	}

	public ONormalFrame getFrame() {
		return frame;
	}

	/**
	 * Blocks direct closing and installs the hook, so closing the window goes through
	 * doBeforeClose and is reported as a cancel.
	 */
	public void setFrame(ONormalFrame frame) {
		this.frame = frame;
		this.frame.setCloseEnabled(false);
		this.frame.setFrameExecuter(frameExecuter);
	}

	public BasicConflictResolveModel getModel() {
		return model;
	}

}
