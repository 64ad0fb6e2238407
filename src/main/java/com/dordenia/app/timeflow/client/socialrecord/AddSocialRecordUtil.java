/*
 * Offers to log a social record once a to-do time card is completed, and builds that record from
 * the card. The entry method checks the card and then opens a confirm dialog. On OK it reads the
 * card's info snippet, collects the destination and own contact items, and works out an event time
 * from the card's end or start. It then passes the prefilled record to the contact new-record
 * flow. The dialog's checkbox state is stored in the "skipsocialrecord" property whenever it
 * differs from the state the dialog opened with.
 */
package com.dordenia.app.timeflow.client.socialrecord;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Person;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.util.SocialRecordManager;
import com.dordenia.app.explorer.widget.toolimport.ToolImportUtil;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.data.entity.AppProperty;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.OToolBar;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Holds only static helpers and keeps no state between calls.
 */
public class AddSocialRecordUtil {

    /**
     * Returns without showing anything when the id finds no card, the card is not completed, or it
     * has no destination person name, so the dialog appears only for finished to-dos that have
     * someone to record.
     */
    public static void addSocialRecordAfterCompleteTodo(String id, OBaseFrame parentFrame) {
        //联系人：
        TimeCard timeCard = TimeFlowServiceUtils.getTimeCardById(id);
        if (timeCard == null) {
            return;
        }
        if (!timeCard.getCompleted()) {
            return;
        }
        String param = timeCard.getDestPersonName();
        if (param == null || param.isEmpty()) {
            return;
        }
        confirmAddSocialRecord(timeCard, parentFrame);
    }



    /**
     * Type null or 0 returns the date unchanged. Type 1 keeps the date's calendar day but replaces
     * hour, minute and second with the current clock, so a 00:00:00 date read at 14:30:05 becomes
     * 14:30:05 that day. Any other type gives null.
     */
    public static Date getTodoTime(Date timeDate, Integer timeType) {
        if (timeDate == null) {
            return null;
        }
        if (timeType == null) {
            return timeDate;
        }
        if (timeType == 0) {
            return timeDate;
        }
        if (timeType == 1) {
            Calendar ret = Calendar.getInstance();
            ret.setTime(timeDate);
            Calendar now = Calendar.getInstance();
            now.setTime(new Date());
            ret.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
            ret.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
            // Milliseconds are not set, so they stay as they were in timeDate.
            ret.set(Calendar.SECOND, now.get(Calendar.SECOND));
            return ret.getTime();
        }
        return null;
    }

    /**
     * Tries the end time first, then the start time, then falls back to now. An end type that
     * getTodoTime does not recognise yields null, so the start time is used instead.
     */
    public static Date getEventtime(TimeCard timeCard) {
        Date date = getTodoTime(timeCard.getEnd(), timeCard.getEndTimeType());
        if (date != null) {
            return date;
        }
        date = getTodoTime(timeCard.getStart(), timeCard.getStartTimeType());
        if (date != null) {
            return date;
        }
        return new Date();
    }

    /**
     * Looks up the persons stored under the scene ids "destpersonname" and "affipersonal" in the
     * card's snippet and turns each into contact items. The destination contacts seed the new
     * record along with the card's title, address and derived event time.
     */
    private static void showSocialRecordNewFrame(TimeCard timeCard, boolean locateToContact) {
        //获取联系人
        InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(timeCard.getIsid(), "", false);
        Person p = OISEditorTool.getPersonBySceneid("destpersonname", infoSnippet.getPersons());
        List<OContactItem> contactPersonItems = OISEditorTool.getContactItems(p, infoSnippet.getMainstruct().get("destpersonname"));
        Person myp = OISEditorTool.getPersonBySceneid("affipersonal", infoSnippet.getPersons());
        List<OContactItem> myContactItems = OISEditorTool.getContactItems(myp, infoSnippet.getMainstruct().get("affipersonal"));
        Date eventtime = getEventtime(timeCard);
        InfoSnippet info = SocialRecordManager.getInstance().initSocialRecordInfo(timeCard.getTitle(), null, eventtime, contactPersonItems, timeCard.getAddress(), "");
        // The own-side contacts are written to both the mainstruct and the person list, and only
        // when some exist.
        if (myContactItems != null && !myContactItems.isEmpty()) {
            info.getMainstruct().put("affipersonal", OISEditorTool.transferContactItemToMainstructSave(myContactItems));
            OISEditorTool.addPerson(info, "affipersonal", myContactItems);
        }
        if (locateToContact) {
            ToolImportUtil.callContactNewRecord(info, timeCard.getIsid(), locateToContact);
        } else {
            ToolImportUtil.callContactNewRecord(info, timeCard.getIsid(), false);
        }
    }


    /**
     * Builds a confirm dialog with a toolbar holding OK, the checkbox and Cancel, and wires a
     * close hook that persists the checkbox.
     */
    private static void confirmAddSocialRecord(TimeCard timeCard, OBaseFrame parentFrame) {
        String titleTip = UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert");
        String contentTip = UIAdapterUtil.getInstance().getLocalString("AddSocialRecord_Confirm_After_TodoComplete");
        UIAdapterUtil adapter = UIAdapterUtil.getInstance();
        int space = adapter.getGlobalBaseSize("SPACING");
        int buttonh = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");

        final OToolBar toolBar = new OToolBar(40, 60);
        toolBar.setOpaque(false);
        final OCheckBox checkBox = new OCheckBox(adapter.getLocalString("AddSocialRecord_Confirm_After_Check"));
        checkBox.setSelected(true);

        OConfirmFrame confirm = new OConfirmFrame(titleTip, "OriContacts",
                contentTip,
                OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{false, false, false}, false, true);

        //获取复选框默认选中状态的设置项
        AppProperty property = TimeFlowServiceUtils.getProperty("skipsocialrecord");
        // With no stored property the default "1" applies, and only an exact "0" clears the
        // checkbox, so it starts checked unless it was explicitly turned off.
        String value = "1";
        if (property != null) {
            value = property.getProValue();
        }
        if (value != null && value.equals("0")) {
            checkBox.setSelected(false);
        }
        // Captured after the stored setting is applied, so the close hook writes only when the
        // user actually toggles the box.
        boolean oldSelected = checkBox.isSelected();


        OButtonEx btnYes = new OButtonEx(adapter.getGlobalString("Global_Button_Ok"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        // The checkbox is read before the dialog closes, and its value decides whether the new
        // record is opened located on the contact.
        btnYes.addActionListener(e -> {
            boolean newSelected = checkBox.isSelected();
            confirm.close();
            showSocialRecordNewFrame(timeCard, newSelected);
        });
        int btnYesW = adapter.getButtonW("FUNCTION", btnYes.getBtnFont(), btnYes.getText());
        btnYes.setMinimumSize(new Dimension(btnYesW, buttonh));
        toolBar.addItem(btnYes, 4, space * 2);

        checkBox.setFont(btnYes.getBtnFont());
        // Matches the checkbox's minimum height to the buttons' height while keeping its own
        // width.
        checkBox.setMinimumSize(new Dimension(checkBox.getMinimumSize().width, buttonh));
        toolBar.addItem(checkBox, 2);

        OButtonEx btnNo = new OButtonEx(adapter.getGlobalString("Global_Button_Cancel"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnNo.addActionListener(e -> {
            confirm.close();
        });
        int btnNoW = adapter.getButtonW("FUNCTION", btnNo.getBtnFont(), btnNo.getText());
        btnNo.setMinimumSize(new Dimension(btnNoW, buttonh));
        toolBar.addItem(btnNo, 4, space * 2);

        confirm.getFuncpane().setLayout(new BorderLayout());
        confirm.getFuncpane().add(toolBar);

        confirm.open();

        confirm.lockFrame(parentFrame);


        confirm.setFrameExecuter(new OBaseFrameExecuter() {
            @Override
            public void doBeforeClose() {
                // Writes "1" for checked and "0" for unchecked, the same encoding that is read
                // back above.
                boolean newSelected = checkBox.isSelected();
                if (oldSelected != newSelected) {
                    String newSelectValue = newSelected ? "1" : "0";
                    AppProperty newProperty = new AppProperty("skipsocialrecord", newSelectValue);
                    TimeFlowServiceUtils.setProperty(newProperty);
                }
            }

            @Override
            public void doAfterClose() {

            }
        });
    }

}
