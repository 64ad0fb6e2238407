/*
 * Shows one lesson from a LessonModel in an editable OLessonPane inside a scroll pane, with
 * yes/cancel buttons plus setting and delete buttons. Every button click goes to actionPerformed:
 * YES runs save, DELETE opens a confirm dialog that leads to remove, and SETTING asks the app
 * manager to open a settings page. save and remove notify the registered listeners with an
 * ActionEvent whose source is the Lesson and whose command is "save", "merge" or "delete", and
 * then close the frame. createState is fixed at construction and decides whether a clashing title
 * offers a merge or only a warning.
 */
package com.dordenia.app.explorer.widget.iseditor.frame;

import com.dordenia.app.explorer.widget.basic.OLessonPane;
import com.dordenia.app.explorer.widget.basic.model.Lesson;
import com.dordenia.app.explorer.widget.basic.model.LessonModel;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;

/**
 * 事项书信息窗体
 */
public class LessonFrame extends ONormalFrame implements ActionListener {

	private UIAdapterUtil adapter;

	/**
	 * Gap unit used by layoutComponents to place the function buttons.
	 */
	private int space;// 间距

	/**
	 * 事项书面板
	 */
	private OLessonPane lessonPane;

	/**
	 * 事项书模型
	 */
	private LessonModel model;

	/**
	 * 设置按钮
	 */
	private OButtonEx settingBtn;

	/**
	 * 删除按钮
	 */
	private OButtonEx deleteBtn;

	/**
	 * 滚动面板
	 */
	private JScrollPane scrollPane;

	/**
	 * 垂直滚动条
	 */
	private OScrollBar vBar;

	/**
	 * 监听器
	 */
	private List<ActionListener> listeners;
	/**
	 * 垂直方向最大长度
	 */
	private int maxValue;
	/**
	 * 事项书创建状态
	 */
	private boolean createState;
	
	/**
	 * Kept in a field so the anonymous listener can stop it; each lockFrame call replaces it with
	 * a new timer.
	 */
	Timer timer;

	public LessonFrame(LessonModel model) {
		super("", "", true, new boolean[] { true, false, true });
		this.setMaximizable(false);
		this.setIconifiable(false);
		adapter = UIAdapterUtil.getInstance();// 本地控件布局适配
		// 全局的
		space = adapter.getGlobalBaseSize("SPACING");
		this.model = model;
		String title = model.getLesson().getLocalTitle();
		// A null or whitespace-only title marks a new lesson. For example, "  " trims to empty, so
		// createState is true and a later name clash offers a merge instead of a warning.
		createState = null == title || title.trim().isEmpty();
		lessonPane = new OLessonPane(model, this);
		listeners = new ArrayList<ActionListener>();
		initComponents();
	}

	/**
	 * 初始化各组件的内容
	 */
	private void initComponents() {
		this.setBackground(Color.WHITE);
		this.scrollPane = new JScrollPane(lessonPane);
		this.scrollPane.setVerticalScrollBarPolicy(
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		vBar = new OScrollBar(JScrollBar.VERTICAL, Color.GRAY);
		scrollPane.setVerticalScrollBar(vBar);
		vBar.addAdjustmentListener(new AdjustmentListener() {
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				// 内容增长时滚动到底部
				if (e.getAdjustmentType() == AdjustmentEvent.TRACK) {
					// Only TRACK events are handled. The first one records the current maximum as
					// the baseline. If the maximum later grows, for example from 500 to 620 as
					// content is added, the bar jumps to 620 and 620 becomes the new baseline. A
					// shrinking maximum leaves the baseline unchanged.
					if (maxValue <= 0) {
						maxValue = vBar.getMaximum();
					} else if (vBar.getMaximum() > maxValue) {
						vBar.setValue(vBar.getMaximum());
						maxValue = vBar.getMaximum();
					}
				}
			}
		});
		scrollPane.setBorder(null);
		this.setWorkPane(scrollPane);
		// 确认按钮
		this.getBtnYes().setActionCommand("YES");
		this.getBtnYes().addActionListener(this);
		// Only the cancel label is replaced; the yes button keeps its default text.
		this.getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
		// 功能操作
		JPanel funcPane = this.getFuncpane();
		settingBtn = new OButtonEx(adapter.getLocalString("Lesson_Info_Btn_Setting"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		settingBtn.setActionCommand("SETTING");
		settingBtn.addActionListener(this);
		deleteBtn = new OButtonEx(adapter.getLocalString("Lesson_Info_Btn_Delete"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		deleteBtn.setActionCommand("DELETE");
		deleteBtn.addActionListener(this);
		funcPane.add(settingBtn);
		funcPane.add(deleteBtn);
	}

	/**
	 * 布局各组件的摆放位置
	 */
	@Override
	protected void layoutComponents() {
		super.layoutComponents();
		// Function buttons sit on the yes button's row at its height, starting two spacings from
		// the left. For example, with space 5 and a setting button 80 wide, setting goes at x=10
		// and delete at x=10+80+10=100.
		int x = 2 * space;
		int y = this.getBtnYes().getBounds().y;
		// The buttons stay null until initComponents has run, so a layout pass before that skips
		// them.
		if (null != settingBtn) {
			settingBtn.setBounds(x,
					y,
					adapter.getButtonW(OButtonExModel.ButtonLevel.FUNCTION.toString(),
							settingBtn.getBtnFont(), settingBtn.getText()),
					this.getBtnYes().getBounds().height);
			x = (int) (x + (settingBtn.getBounds().getWidth() + 2 * space));
		}
		if (null != deleteBtn) {
			deleteBtn.setBounds(x,
					this.getBtnYes().getBounds().y,
					adapter.getButtonW(OButtonExModel.ButtonLevel.FUNCTION.toString(),
							deleteBtn.getBtnFont(), deleteBtn.getText()),
					this.getBtnYes().getBounds().height);
		}
	}

	/**
	 * 设置其他事项书名称列表
	 * 
	 * @param otherLessonNameList
	 */
	public void setOtherLessonNameList(List<String> otherLessonNameList) {
		this.lessonPane.setOtherLessonNameList(otherLessonNameList);
	}

	/**
	 * 添加监听器
	 * 
	 * @param l
	 */
	public void addActionListener(ActionListener l) {
		this.listeners.add(l);
	}

	/**
	 * 移除监听器
	 * 
	 * @param l
	 */
	public void removeActionListener(ActionListener l) {
		this.listeners.remove(l);
	}

	/**
	 * 激活监听器
	 * 
	 * @param source
	 * @param cmd
	 */
	protected void fireActionEvent(Object source, String cmd) {
		// Listeners are called in registration order on the calling thread, each with the same
		// event and id 1.
		ActionEvent event = new ActionEvent(source, 1, cmd);
		for (ActionListener l : listeners) {
			l.actionPerformed(event);
		}
	}

	/**
	 * 保存
	 */
	public void save() {
		// If the pane returns no data, nothing is fired and the frame stays open.
		final Lesson lesson = lessonPane.getData();
		if (null != lesson) {
			String localTitle = lesson.getLocalTitle();
			List<String> otherNames = model.getOtherLessonNameList();
			if (null != otherNames && !otherNames.isEmpty()) {
				for (String oName : otherNames) {
					// The title is trimmed but the other names are compared as they are. On a
					// match the method returns without saving. A new lesson gets a confirm dialog
					// whose yes button fires "merge" and closes this frame. An existing lesson
					// gets only a warning.
					if (localTitle.trim().equals(oName)) {
						if (createState) {
							OConfirmFrame confirmFrame = this.showConfirmFrame(adapter
									.getLocalString("LessonPane_Info_RenameAndMergeTip"));
							confirmFrame.getBtnYes().addActionListener(new ActionListener() {
								@Override
								public void actionPerformed(ActionEvent e) {
									LessonFrame.this.fireActionEvent(lesson, "merge");
									LessonFrame.this.close();
								}
							});
						} else {
							this.showAlertFrame(adapter.getLocalString("LessonPane_Info_RenameTip"));
						}
						return;
					}
				}
			}
			// Reached only when the name list is null or empty, or when no name matches.
			fireActionEvent(lesson, "save");
			this.close();
		}
	}

	/**
	 * 删除
	 */
	public void remove() {
		// Fires the model's lesson, not the pane's edited data.
		Lesson lesson = model.getLesson();
		if (null != lesson) {
			fireActionEvent(lesson, "delete");
			this.close();
		}
	}

	@Override
	public void lockFrame(OBaseFrame lockFrame) {
		super.lockFrame(lockFrame);
		 //锁屏后默认聚焦到第一个输入框
		timer = new Timer(100, new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				lessonPane.setInitFocus();
				timer.stop();
			}
		});
		timer.start();
	}
	
	public void skipSetting(){
		HashMap<String, Object> msg = new HashMap<String, Object>();
		// The map is the only argument passed to the OriSetting "selectLeftMenuItem" action, and
		// the item id names the page to select.
		msg.put("itemid", "OriExplorer.ISInitFieldValueSettingPage");
		OAppManager.getInstance().execAction("OriSetting","selectLeftMenuItem", new Object[]{msg}, true);
	}

	/**
	 * @return the scrollPane
	 */
	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	/**
	 * @param scrollPane
	 *            the scrollPane to set
	 */
	public void setScrollPane(JScrollPane scrollPane) {
		this.scrollPane = scrollPane;
	}
	
	public OButtonEx getDeleteBtn(){
		return deleteBtn;
	}
	
	public void setDeleteBtn(OButtonEx deleteBtn){
		this.deleteBtn = deleteBtn;
	}
	
	/**
	 * 显示提示框
	 * 
	 * @param alterMessage
	 */
	public void showAlertFrame(String alterMessage) {
		// The alert locks this frame while it is shown.
		OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"),
				this.getFrameClass(), alterMessage, OConfirmFrame.ConfirmType.WARN);
		alert.open();
		alert.lockFrame(this);
	}

	/**
	 * 显示确认框
	 * 
	 * @param content
	 */
	public OConfirmFrame showConfirmFrame(String content) {
		String titleTip = UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert");
		// Returned so callers can attach their own handling to its yes button, as save and the
		// delete branch do.
		OConfirmFrame frame = new OConfirmFrame(titleTip, this.getFrameClass(), content,
				OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true, false });
		frame.setMaximizable(false);
		frame.setIconifiable(false);
		frame.open();
		frame.lockFrame(this);
		return frame;
	}

	/**
	 * 按钮事件处理
	 * 
	 * @param e
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if ("YES".equals(cmd)) {
			save();
		} else if ("DELETE".equals(cmd)) {
			// The confirm's yes button closes the dialog first, then remove fires "delete" and
			// closes this frame. Cancelling leaves the lesson untouched.
			final OConfirmFrame confirmFrame = showConfirmFrame(adapter
					.getLocalString("Lesson_Info_DeleteTip"));
			confirmFrame.getBtnYes().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					confirmFrame.close();
					remove();
				}
			});
		} else if ("SETTING".equals(cmd)) {
			skipSetting();
		}
	}
}
