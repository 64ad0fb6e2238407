/*
 * Builds a Swing panel for editing one lesson: a name field above one row per lesson time, with
 * remove and add icon buttons in a narrow right column. Rows come from the lesson in the shared
 * LessonModel. The add and remove buttons change the model first, then reLayout clears the panel
 * and rebuilds every row, reusing time panes whose ids are still present. When the model holds no
 * times, building the panel creates one, so at least one row is shown. getData reads the widgets
 * back into a new Lesson and returns null, after a warning frame, on the first missing required
 * value.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.basic.model.Lesson;
import com.dordenia.app.explorer.widget.basic.model.LessonModel;
import com.dordenia.app.explorer.widget.basic.model.LessonTime;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.frame.LessonFrame;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.mainstruct.util.MainContConstants;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The panel is the listener for every add and remove button it creates and tells them apart by
 * action command.
 */
public class OLessonPane extends JPanel implements ActionListener
{
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * Base unit for layout: every inset, gap and fixed column width below is a multiple of it.
     */
    private int space = adapter.getGlobalBaseSize("SPACING");

    private Image iamgeAdd;

    private Image iamgeMove;

    private Color colorBg;

    private Color colorTxt;

    private java.awt.Font contentFont = adapter.getGlobalFont("DESCRIPTION_FONT");

    /**
     * Fixes the height of the name row and the side of each square control button.
     */
    private int compHeight = adapter.getGlobalBaseSize("COMP_HEIGHT");

    private LessonModel model;

    private JLabel lessonNameTip;

    private OTextField lessonName;

    /**
     * Time panes in display order. It is rebuilt on each layout pass and read by getData and
     * initLessonTime, whose template is the last entry.
     */
    private List<OLessonTimePane> timePaneList;

    /**
     * Revalidated and repainted after each rebuild so the enclosing frame picks up the new size.
     */
    private LessonFrame parent;

    public OLessonPane(LessonModel model, LessonFrame parent)
    {
        adapter = UIAdapterUtil.getInstance();
        iamgeAdd = adapter.getLocalImage("/isEditor/widget/plus_blue_enabled.png");
        iamgeMove = adapter.getLocalImage("/isEditor/widget/minus_blue_enabled.png");
        colorBg = adapter.getGlobalColor("WHITE");
        colorTxt = adapter.getGlobalColor("BLACK");
        this.setBackground(Color.white);
        this.model = model;
        this.parent = parent;
        // Must exist before initComponents, which copies it on every pass, the first one included.
        timePaneList = new ArrayList<OLessonTimePane>();
        initComponents();
    }

    private void initComponents()
    {
        // Insets are space*3; column 0 grows and holds the name and time panes; column 1 takes 10%
        // for buttons. Fixed gaps of space*15 and space*10 sit on either side. Example: space 5
        // gives inset 15 and gaps 75 and 50.
        this.setLayout(new MigLayout("inset " + space * 3, space * 15 + "[grow][10%]" + space * 10, "[]0[]"));
        // The running preferred height starts at space*6, the top and bottom insets of space*3
        // each.
        int height = space * 6;
        // Label and field are created once and kept across rebuilds, so a name typed before an add
        // or remove survives reLayout.
        if (lessonNameTip == null)
        {
            lessonNameTip = new JLabel(adapter.getLocalString("LessonPane_Info_Name"));
            lessonNameTip.setFont(contentFont);
        }
        if (lessonName == null)
        {
            lessonName = new OTextField();
            lessonName.setFocusCycleRoot(true);
            lessonName.setText(model.getLesson().getLocalTitle());
        }
        // Label and field share cell 0 0, so they sit side by side in row 0 at the fixed height
        // compHeight.
        add(lessonNameTip, "cell 0 0,gapright " + space * 2 + ",growy,gaptop 0, h " + compHeight + "!");
        add(lessonName, "cell 0 0,grow,gaptop 0,h " + compHeight + "!");
        height += compHeight;

        // Reuse the existing time panes by id so their entered state is kept
        List<OLessonTimePane> tempPane = new ArrayList<OLessonTimePane>(timePaneList);
        // Cleared after the copy so the list ends up holding only panes for times still in the
        // model; panes for removed ids are dropped.
        timePaneList.clear();
        if (model.getLesson().getLessonTimes() != null&& !model.getLesson().getLessonTimes().isEmpty())
        {
            for (int i = 0; i < model.getLesson().getLessonTimes().size(); i++)
            {
                LessonTime lt = model.getLesson().getLessonTimes().get(i);
                OLessonTimePane comp = getLessonTimePane(tempPane,lt.getId());
                if(comp == null){
                    comp = createLessonTimePane(lt);
                }
                // Time i goes in row i+1, its height pinned to the pane's minimum height, which is
                // also added to the running total.
                this.add(comp, "cell 0 " + (i + 1) + ",grow,gaptop " + space * 2 + ", h " + comp.getMinimumSize().height + "!");
                height += comp.getMinimumSize().height + space * 2;
                timePaneList.add(comp);
                // A remove button appears only when more than one time exists, so the panel never
                // offers to remove the last one.
                if(model.getLesson().getLessonTimes().size() != 1){
                    JButton del = createCtrlButton(false,model.getLesson().getLessonTimes().get(i).getId(), null);
                    this.add(del, "cell 1 " + (i + 1) + ",left,gapleft " + space * 2);
                }
                // The add button goes on the last row, sharing cell 1 with that row's remove
                // button. Example: three times give remove buttons on rows 1 to 3 plus an add on
                // row 3; one time gives only an add button.
                if(i == model.getLesson().getLessonTimes().size() -1){
                    JButton add = createCtrlButton(true,model.getLesson().getLessonTimes().get(i).getId(), null);
                    this.add(add, "cell 1 " + (i + 1) + ",left,gapleft " + space * 2);
                }
            }
        }
        else
        {
            // timePaneList was emptied just above, so initLessonTime finds no pane to copy from at
            // this point.
            String id = DataStoreUtil.createGlobalID();
            LessonTime lessonTime = model.createLessonTime(id);

            initLessonTime(lessonTime);
            model.addLessonTime(lessonTime);
            OLessonTimePane comp = createLessonTimePane(lessonTime);
            this.add(comp, "cell 0 1,grow,gaptop " + space * 2 + ", h " + comp.getMinimumSize().height + "!");
            timePaneList.add(comp);
            height += comp.getMinimumSize().height + space * 2;

            JButton add = createCtrlButton(true,id, null);
            this.add(add, "cell 1 1,left,gapleft " + space * 2);
        }
        // Width is fixed at 400. Example: space 5, compHeight 30 and two panes of minimum height
        // 100 give 30 + 30 + 2 × (100 + 10) = 280.
        this.setPreferredSize(new Dimension(400, height));
        this.setMinimumSize(this.getPreferredSize());
    }

    /**
     * Linear search by lesson time id, returning the first match. It returns null for a null or
     * empty list or when no id matches.
     */
    private OLessonTimePane getLessonTimePane(List<OLessonTimePane> list,String id){
        if(list !=null && !list.isEmpty()){
            for (OLessonTimePane pane :list){
                if(pane.getLessonTime().getId().equals(id))
                    return pane;
            }
        }
        return null;
    }

    public OLessonTimePane createLessonTimePane(LessonTime lessonTime)
    {
        return new OLessonTimePane(model, lessonTime);
    }

    /**
     * The action command selects add or remove. The lesson time id and clazz travel as client
     * properties, which actionPerformed reads back and hands to dynamicOper.
     */
    public JButton createCtrlButton(boolean isAdd, String id, Object clazz)
    {
        final JButton button = new JButton();
        button.setMargin(new Insets(0, 0, 0, 0));
        if (isAdd)
        {
            button.setActionCommand("ENTITY_ADD");
        }
        else
        {
            button.setActionCommand("ENTITY_DEL");
        }
        button.addActionListener(this);
        if (isAdd)
        {
            button.setIcon(new ImageIcon(iamgeAdd));
        }
        else
        {
            button.setIcon(new ImageIcon(iamgeMove));
        }
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        button.setFocusable(true);
        button.setPreferredSize(new Dimension(compHeight, compHeight));
        button.setMinimumSize(button.getPreferredSize());
        button.setCursor(MainContConstants.HAND_CURSOR);
        button.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
        button.setForeground(UIAdapterUtil.getInstance().getGlobalColor("BLACK"));
        button.putClientProperty("ENTITY_INDEX", id);
        button.putClientProperty("ENTITY_CLAZZ", clazz);
        return button;
    }

    /**
     * On add, a new time gets a fresh global id, copies the last pane's settings and is appended
     * to the model. On remove, the time with the given id leaves the model. Either way the whole
     * panel is rebuilt from the model.
     */
    public void dynamicOper(boolean isAdd, String id, Object entity)
    {
        if (isAdd)
        {
            String newId= DataStoreUtil.createGlobalID();
            LessonTime newTime = model.createLessonTime(newId);
            initLessonTime(newTime);
            model.addLessonTime(newTime);
        }
        else
        {
            model.removeLessonTime(id);
        }
        reLayout();
    }

    // Copies the settings of the last time pane into the new lesson time
    private void initLessonTime(LessonTime lessonTime){
        // Nothing is copied when there are no panes. Week index and lesson index are not copied,
        // so each new row starts without them.
        if(timePaneList != null && !timePaneList.isEmpty()){
            OLessonTimePane timePane = timePaneList.get(timePaneList.size() - 1);

            int[] weeks = timePane.getLessonWeeks().getData();
            lessonTime.setLessonWeeks(weeks);

            String schoolTimeTableId = (String) timePane.getSchoolTimeTable().getValue();
            lessonTime.setSchoolTimeTableId(schoolTimeTableId);

            String minute = (String)timePane.getBeforeRemindMinutes().getValue();
            // The remind-minutes value must be a decimal string, or parseInt throws
            // NumberFormatException.
            Integer minuteInt = Integer.parseInt(minute);
            lessonTime.setBeforeRemindMinutes(minuteInt);

            String classRoom = timePane.getLabelAddress().getText();
            lessonTime.setLabelAddress(classRoom);

            List<OContactItem> value = (List<OContactItem>) timePane.getLabelPersonName().getValue();
            lessonTime.setListContactPersonName(value);
            // Contacts are stored twice, as the item list and as the string OISEditorTool builds
            // from it.
            String contactsXml = OISEditorTool.transferContactItemToMainstructSave(value);
            lessonTime.setLabelPersonName(contactsXml);

        }
    }

    public void reLayout()
    {
        // removeAll drops every child, old buttons included. initComponents then re-adds the kept
        // label, field and surviving panes and creates fresh buttons.
        this.removeAll();
        initComponents();
        parent.revalidate();
        parent.repaint();
    }

    /**
     * Builds a fresh Lesson, keeping the model lesson's id, and adds one new LessonTime per pane
     * in display order. It returns null on a blank name, a blank week index, a null lesson index,
     * or when there are no panes. Only the first failure is reported.
     */
    public Lesson getData()
    {
        Lesson lesson = new Lesson();
        lesson.setId(this.model.getLesson().getId());
        String name = lessonName.getText();
        if (name == null || name.trim().isEmpty())
        {
            showAlertFrame(adapter.getLocalString("LessonPane_Info_NameRequiredTip"));
            return null;
        }
        // The title is stored trimmed, so a padded name such as "  Math " is saved as "Math".
        lesson.setLocalTitle(name.trim());

        if (timePaneList != null && !timePaneList.isEmpty())
        {
            for (int i = 0; i < timePaneList.size(); i++)
            {
                LessonTime lessonTime = new LessonTime();
                OLessonTimePane pane = timePaneList.get(i);
                lessonTime.setId(pane.getLessonTime().getId());
                int[] lessonWeeks = pane.getLessonWeeks().getData();
                lessonTime.setLessonWeeks(lessonWeeks);

                String lessonWeekIndex = (String)pane.getLessonWeekIndex().getValue();
                if(lessonWeekIndex == null || lessonWeekIndex.trim().isEmpty()){
                    showAlertFrame(adapter.getLocalString("LessonPane_Info_WeekAndLessonIndexRequiredTip"));
                    return null;
                }
                lessonTime.setLessonWeekIndex(lessonWeekIndex);


                String schoolTimeTableId = (String) pane.getSchoolTimeTable().getValue();
                lessonTime.setSchoolTimeTableId(schoolTimeTableId);

                int[] lessonIndex = pane.getLessonIndex().getData();
                if(lessonIndex == null){
                    showAlertFrame(adapter.getLocalString("LessonPane_Info_WeekAndLessonIndexRequiredTip"));
                    return null;
                }
                lessonTime.setLessonIndex(lessonIndex);

                // A non-numeric remind-minutes value makes parseInt throw instead of returning
                // null.
                Integer remindMinute =  Integer.parseInt((String)pane.getBeforeRemindMinutes().getValue())  ;
                if(remindMinute == null){
                    remindMinute = -1;
                }
                lessonTime.setBeforeRemindMinutes(remindMinute);

                String address = pane.getLabelAddress().getText();
                lessonTime.setLabelAddress(address.trim());

                // Contact data comes from the pane's own LessonTime object, not from its contact
                // widget as in initLessonTime.
                String personName = pane.getLessonTime().getLabelPersonName();
                lessonTime.setLabelPersonName(personName);

                lessonTime.setListContactPersonName(pane.getLessonTime().getListContactPersonName());

                lesson.getLessonTimes().add(lessonTime);
            }
        }
        else {
            return null;
        }
        return lesson;
    }

    public void setData() {

    }
    public void setOtherLessonNameList(List<String> otherLessonNameList)
    {
        this.model.setOtherLessonNameList(otherLessonNameList);
    }

    public void showAlertFrame(String alterMessage)
    {
        // The alert is opened and then locked to this panel's enclosing frame, which
        // getParentFrame looks up.
        OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), FrameUtil.getParentFrame(this).getFrameClass(), alterMessage, OConfirmFrame.ConfirmType.WARN);
        alert.open();
        alert.lockFrame(FrameUtil.getParentFrame(this));
    }

    public OConfirmFrame showConfirmFrame(String content)
    {
        String title = UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert");
        String frameclass = FrameUtil.getParentFrame(this).getFrameClass();
        // The confirm frame is opened, locked to the enclosing frame and returned, so callers can
        // attach listeners to its buttons.
        OConfirmFrame frame = new OConfirmFrame(title, frameclass, content, OConfirmFrame.ConfirmType.CONFIRM, new boolean[] {true, true, false});
        frame.setMaximizable(false);
        frame.setIconifiable(false);
        frame.open();
        frame.lockFrame(FrameUtil.getParentFrame(this));
        return frame;
    }

    public void actionPerformed(ActionEvent e)
    {
        // The source is cast to JButton, so only buttons from createCtrlButton should call this
        // listener.
        final JButton btn = (JButton) e.getSource();
        if ("ENTITY_ADD".equals(btn.getActionCommand()))
        {
            dynamicOper(true, (String) btn.getClientProperty("ENTITY_INDEX"), btn.getClientProperty("ENTITY_CLAZZ"));
        }
        else if ("ENTITY_DEL".equals(btn.getActionCommand()))
        {
            // Removal waits for confirmation: only the Yes button's listener, added here, calls
            // dynamicOper.
            OConfirmFrame confirmFrame = showConfirmFrame(adapter.getLocalString("LessonPane_Info_DeleteLessonTimeTip"));
            confirmFrame.getBtnYes().addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    dynamicOper(false, (String) btn.getClientProperty("ENTITY_INDEX"), btn.getClientProperty("ENTITY_CLAZZ"));
                }
            });
        }
    }

    public void setInitFocus()
    {
        // Requests focus only once the name field exists, which it does after construction.
        if (lessonName != null)
        {
            lessonName.requestFocusInWindow();
        }
    }

    /**
     * Changed in this class only through setDirty.
     */
    private boolean dirty;

    /** Whether the lesson was changed since it was shown or saved. */
    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
