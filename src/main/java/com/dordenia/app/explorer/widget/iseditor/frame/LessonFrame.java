/*
 * Edits one lesson inside a frame: an OLessonPane is wrapped in a scroll pane, Setting and Delete
 * buttons join the function pane, and results reach registered ActionListeners as events whose
 * source is the Lesson and whose command is "save", "merge" or "delete". The Yes button runs save,
 * which compares the trimmed title with the other lesson names, while Delete asks for confirmation
 * before remove. Closing while the pane is dirty is held back until the user confirms, so save and
 * remove clear the dirty flag before they close.
 */
package com.dordenia.app.explorer.widget.iseditor.frame;

import com.dordenia.app.explorer.widget.basic.OLessonPane;
import com.dordenia.app.explorer.widget.basic.model.Lesson;
import com.dordenia.app.explorer.widget.basic.model.LessonModel;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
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
import javax.swing.JScrollPane;
import javax.swing.Timer;

public class LessonFrame extends ONormalFrame
    implements ActionListener {
  private UIAdapterUtil adapter;
  private int space;
  private OLessonPane lessonPane;
  private LessonModel model;
  private OButtonEx settingBtn;
  private OButtonEx deleteBtn;
  private JScrollPane scrollPane;
  private OScrollBar vBar;
  private List<ActionListener> listeners;
  /**
   * Largest scrollbar maximum recorded during TRACK adjustments; it stays zero until the first
   * one.
   */
  private int maxValue;
  private boolean createState;  //新建状态

  public LessonFrame(LessonModel model) {
    super("", "", true, new boolean[]{true, false, true});
    this.setMaximizable(false);
    this.setIconifiable(false);
    this.adapter = UIAdapterUtil.getInstance();
    this.space = this.adapter.getGlobalBaseSize("SPACING");
    this.model = model;
    String title = model.getLesson().getLocalTitle();
    // A lesson with a null or blank title counts as new. The flag is set once here and is not
    // recomputed when the title is edited later, and it decides between merge and alert in save.
    createState = title == null || title.trim().isEmpty();
    this.lessonPane = new OLessonPane(model, this);
    this.listeners = new ArrayList();

    initComponents();
  }

  private void initComponents() {
    setBackground(Color.WHITE);
    this.scrollPane = new JScrollPane(this.lessonPane);
    this.scrollPane.setVerticalScrollBarPolicy(20);

    this.vBar = new OScrollBar(1, Color.GRAY);
    this.scrollPane.setVerticalScrollBar(this.vBar);
    // While tracking, the first event only records the maximum. Later, if the maximum has grown
    // past the record, the bar jumps to the new maximum. For example, with 500 recorded and
    // content grown to 650, the value is set to 650 and the record becomes 650.
    this.vBar.addAdjustmentListener(new AdjustmentListener() {
      public void adjustmentValueChanged(AdjustmentEvent e) {
        if (e.getAdjustmentType() == AdjustmentEvent.TRACK) {
          if (LessonFrame.this.maxValue <= 0) {
            LessonFrame.this.maxValue = LessonFrame.this.vBar.getMaximum();
          } else if (LessonFrame.this.vBar.getMaximum() >
              LessonFrame.this.maxValue) {
            LessonFrame.this.vBar.setValue(LessonFrame.this.vBar.getMaximum());
            LessonFrame.this.maxValue = LessonFrame.this.vBar.getMaximum();
          }
        }
      }
    });
    this.scrollPane.setBorder(null);
    setWorkPane(this.scrollPane);

    // All three buttons share this frame as listener and are told apart by action command in
    // actionPerformed.
    getBtnYes().setActionCommand("YES");
    getBtnYes().addActionListener(this);

    getBtnClose().setText(this.adapter.getGlobalString("Global_Button_Cancel"));
    JPanel funcPane = getFuncpane();

    this.settingBtn = new OButtonEx(this.adapter.getLocalString("Lesson_Info_Btn_Setting"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
    this.settingBtn.setActionCommand("SETTING");
    this.settingBtn.addActionListener(this);

    this.deleteBtn = new OButtonEx(this.adapter.getLocalString("Lesson_Info_Btn_Delete"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
    this.deleteBtn.setActionCommand("DELETE");
    this.deleteBtn.addActionListener(this);

    funcPane.add(this.settingBtn);
    funcPane.add(this.deleteBtn);

    // If the pane is dirty, closing is disabled and a confirmation is shown. Only its Yes button
    // restores closing, turns off this before-close step and closes again, so declining leaves the
    // frame open. A clean pane closes directly.
    setFrameExecuter(new OBaseFrameExecuter() {
      public void doBeforeClose() {
        if (LessonFrame.this.lessonPane.isDirty()) {
          OConfirmFrame frame = LessonFrame.this.showConfirmFrame(LessonFrame.this.adapter.getLocalString("LessonTable_Info_CancelTip"));
          getFrame().setCloseEnabled(false);
          frame.getBtnYes().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              frame.close();
              setDoBeforeCloseEnabled(false);
              getFrame().setCloseEnabled(true);
              getFrame().close();
            }
          });
        }
        else {
          getFrame().setCloseEnabled(true);
        }
      }

      public void doAfterClose() {
      }
    });
  }

  protected void layoutComponents() {
    super.layoutComponents();

    // Setting and Delete go left to right on the Yes button's row with its height. For example,
    // space 8 and a Setting width of 80 put Setting at x 16 and Delete at 16 + 80 + 16 = 112.
    int x = this.space * 2;
    int y = getBtnYes().getBounds().y;

    if (this.settingBtn != null) {
      this.settingBtn.setBounds(x, y, this.adapter.getButtonW(OButtonExModel.ButtonLevel.FUNCTION.toString(), this.settingBtn.getBtnFont(), this.settingBtn.getText()), getBtnYes().getBounds().height);

      x = (int) (x + (this.settingBtn.getBounds().getWidth() + this.space * 2));
    }

    if (this.deleteBtn != null)
      this.deleteBtn.setBounds(x, getBtnYes().getBounds().y, this.adapter.getButtonW(OButtonExModel.ButtonLevel.FUNCTION.toString(), this.deleteBtn.getBtnFont(), this.deleteBtn.getText()), getBtnYes().getBounds().height);
  }

  public void setOtherLessonNameList(List<String> otherLessonNameList) {
    this.lessonPane.setOtherLessonNameList(otherLessonNameList);
  }

  public void addActionListener(ActionListener l) {
    this.listeners.add(l);
  }

  public void removeActionListener(ActionListener l) {
    this.listeners.remove(l);
  }

  /**
   * Listeners are called synchronously in registration order; a listener added twice receives each
   * event twice.
   */
  protected void fireActionEvent(Object source, String cmd) {
    ActionEvent event = new ActionEvent(source, 1, cmd);

    for (ActionListener l : this.listeners)
      l.actionPerformed(event);
  }

    /**
     * When getData returns null, nothing is fired and the frame stays open. The duplicate check
     * reads names from the model, trims only the edited title and compares case-sensitively, so "
     * Math " matches "Math" but "math" does not.
     */
    public void save() {
        Lesson lesson = this.lessonPane.getData();
        if (lesson != null) {
            final String localTitle = lesson.getLocalTitle();
            //判断课程名称是否重复
            List<String> otherNames = model.getOtherLessonNameList();
            if (otherNames != null && !otherNames.isEmpty()) {
                for (String oName : otherNames) {
                    if (localTitle.trim().equals(oName)) {
                        if (createState) {
                            // For a new lesson, a duplicate name offers a merge. Only Yes fires
                            // "merge" with the edited lesson and closes the frame; otherwise the
                            // frame stays open.
                            OConfirmFrame confirmFrame = this.showConfirmFrame(adapter.getLocalString("LessonPane_Info_RenameAndMergeTip"));
                            confirmFrame.getBtnYes().addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    confirmFrame.close();
                                    fireActionEvent(lesson, "merge");
                                    lessonPane.setDirty(false);
                                    close();
                                }
                            });
                        } else {
                            // An existing lesson may not take another lesson's name, so the alert
                            // is shown and the frame stays open.
                            showAlertFrame(adapter.getLocalString("LessonPane_Info_RenameTip"));
                        }
                        // Stops at the first match, so neither "save" nor a second prompt follows.
                        return;
                    }
                }
            }
            fireActionEvent(lesson, "save");
            // Clearing the dirty flag first lets the close pass the before-close check without a
            // prompt.
            lessonPane.setDirty(false);
            close();
        }
    }

  public void remove() {
    // Deletes the lesson held by the model, not the data read back from the pane.
    Lesson lesson = this.model.getLesson();
    if (lesson != null) {
      fireActionEvent(lesson, "delete");
      this.lessonPane.setDirty(false);
      close();
    }

  }

  Timer timer;

  public void lockFrame(OBaseFrame lockFrame) {
    super.lockFrame(lockFrame);
    // Defers setInitFocus by 100 ms after the lock. The timer stops itself on its first tick, so
    // focus is set once, and each call replaces the field with a new timer.
    this.timer = new Timer(100, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        LessonFrame.this.lessonPane.setInitFocus();
        LessonFrame.this.timer.stop();
      }
    });
    this.timer.start();
  }

  public void skipSetting() {
    HashMap msg = new HashMap();
    msg.put("itemid", "OriExplorer.ISInitFieldValueSettingPage");
    // Asks the app manager to run the selectLeftMenuItem action of OriSetting, with the map
    // holding the itemid entry as its only argument.
    OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[]{msg}, true);
  }

  public JScrollPane getScrollPane() {
    return this.scrollPane;
  }

  public void setScrollPane(JScrollPane scrollPane) {
    this.scrollPane = scrollPane;
  }

  public OButtonEx getDeleteBtn() {
    return this.deleteBtn;
  }

  public void setDeleteBtn(OButtonEx deleteBtn) {
    this.deleteBtn = deleteBtn;
  }

  /**
   * Shows a warning alert locked to this frame. It returns nothing, so callers cannot react to its
   * dismissal.
   */
  public void showAlertFrame(String alterMessage) {
    OAlertFrame alert = new OAlertFrame(this.adapter.getGlobalString("Global_Title_Alert"), getFrameClass(), alterMessage, OConfirmFrame.ConfirmType.WARN);
    alert.open();
    alert.lockFrame(this);
  }

  public OConfirmFrame showConfirmFrame(String content) {
    String titleTip = UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert");
    OConfirmFrame frame = new OConfirmFrame(titleTip, getFrameClass(), content, OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, true, false});
    frame.setMaximizable(false);
    frame.setIconifiable(false);
    frame.open();
    frame.lockFrame(this);
    // The confirm is returned so callers can attach their own Yes handler; closing it any other
    // way triggers nothing here.
    return frame;
  }

  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();
    if ("YES".equals(cmd))
      save();
    else if ("DELETE".equals(cmd)) {
      // Delete is confirmed first; only the confirm's Yes button closes it and calls remove.
      final OConfirmFrame confirmFrame = showConfirmFrame(this.adapter.getLocalString("Lesson_Info_DeleteTip"));
      confirmFrame.getBtnYes().addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          confirmFrame.close();
          LessonFrame.this.remove();
        }
      });
    }
    else if ("SETTING".equals(cmd))
      skipSetting();
  }
}
