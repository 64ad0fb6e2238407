/*
 * Builds, opens and returns a localized contacts dialog chosen by an integer alert code. The two
 * shorter overloads supply defaults (no format arguments, locking on) and hand off to the
 * four-argument method. That method first builds an empty placeholder dialog, then lets at most
 * one matching branch rebuild it from localized strings, a ConfirmType and a three-slot button
 * mask, sometimes relabelling buttons or adding a smaller bottom tip line. Last, when locking is
 * requested, it ties the dialog to the caller's frame or the cached application frame, copies that
 * frame's window mode and opens it. The only shared state is the static string and font lookup
 * helper set up once when the class loads.
 */
package com.dordenia.app.contacts.common.alert;

import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame.ConfirmType;

/**
 * Static-only helper with no instance state; every call builds a new dialog and opens it before
 * returning, so callers get an already visible frame to attach listeners to or query.
 */
public class ContactsAlertFactoty {
    /**
     * Set once by the static initializer and shared by all calls; it supplies localized text
     * (getLocalString and getGlobalString) and fonts (getGlobalFont) for every branch.
     */
    private static UIAdapterUtil adapterUtil;
    /**
     * Passed as the second constructor argument of every dialog built here, including the
     * placeholder, so all contacts alerts carry the same frame class value.
     */
    private static final String frameClass = "ContactsIFrame";

    static {
        // Runs once, when the class is first initialized and before any alert method can run, so
        // adapterUtil is never null inside alert.
        adapterUtil = UIAdapterUtil.getInstance();
    }

    /**
     * Shortest form: no format arguments and locking on. Only safe for codes that do not read
     * errArgs; codes 8, 9, 12, 33 and 34 index errArgs[0] and would throw NullPointerException
     * when reached through this overload.
     */
    public static OConfirmFrame alert(int alertType, OBaseFrame appFrame) {
        return alert(alertType, appFrame, null);
    }

    /**
     * Keeps locking on and forwards errArgs unchanged. Codes 8, 9, 12, 33 and 34 need a non-null
     * array with at least one element; for example errArgs = {"Ann"} supplies "Ann" as the single
     * format argument, and any later elements are ignored.
     */
    public static OConfirmFrame alert(int alertType, OBaseFrame appFrame, String[] errArgs) {
        return alert(alertType, appFrame, true, errArgs);
    }

    /**
     * Returns the opened dialog. appFrame is only consulted when lockFrame is true; with lockFrame
     * false it is ignored and the dialog is opened without being locked to anything.
     */
    public static OConfirmFrame alert(int alertType, OBaseFrame appFrame, boolean lockFrame, String[] errArgs) {
        OConfirmFrame alertFrame;
        // The title, message, type and mask start as neutral values so that the placeholder below
        // can be built before the alert code is examined.
        String alertTitle = "";
        String alertMsg = "";
        ConfirmType confirmType = ConfirmType.CONFIRM;
        // A new boolean array starts all false, so the placeholder shows none of the three
        // buttons.
        boolean[] btnFlags = new boolean[3];
        // Built before any branch so alertFrame is never null at the locking step. Codes that
        // match no branch (10, negatives, anything above 44) open this empty, buttonless CONFIRM
        // dialog; for every recognized code it is replaced by the dialog the matching branch
        // builds.
        alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
        // The branches are separate if statements rather than else-if, but each tests a different
        // constant, so at most one runs for a given code. Every branch uses the same
        // Contacts_Alert_Title key; only the message, type, mask and button text differ. Here all
        // three buttons show and each gets its own localized label.
        if (alertType == 0) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getLocalString("Contacts_Alert_Msg_Save");
            confirmType = ConfirmType.CONFIRM;
            btnFlags = new boolean[]{true, true, true};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
            // In every branch the buttons that receive new text are exactly those whose mask slot
            // is true when the array is read in the order yes, no, close; keep that order if a
            // branch's mask or labels change.
            alertFrame.getBtnYes().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Yes"));
            alertFrame.getBtnNo().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_No"));
            alertFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Cancel"));
        }
        // Codes 1, 21, 16 and 37 share one shape: a WARN dialog showing only the close button,
        // relabelled with the Contacts_Alert_Btn_Sure text; they differ only in the message key.
        if (alertType == 1) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getLocalString("Contacts_Alert_Msg_Del_No");
            confirmType = ConfirmType.WARN;
            btnFlags = new boolean[]{false, false, true};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
            alertFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        if (alertType == 21) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getLocalString("Contacts_Alert_Msg_Del_No_Contacts");
            confirmType = ConfirmType.WARN;
            btnFlags = new boolean[]{false, false, true};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
            alertFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        if (alertType == 16) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getLocalString("Contacts_Alert_Msg_Del_No_Groups");
            confirmType = ConfirmType.WARN;
            btnFlags = new boolean[]{false, false, true};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
            alertFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        if (alertType == 37) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getLocalString("Contacts_Alert_Msg_Add_No_Groups_Contacts");
            confirmType = ConfirmType.WARN;
            btnFlags = new boolean[]{false, false, true};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
            alertFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        // Codes 2, 31, 3, 32, 4, 15 and 42 form the plain CONFIRM group: yes and no buttons, no
        // close button, and no relabelling, so the buttons keep whatever text the OConfirmFrame
        // constructor gives them.
        if (alertType == 2) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getLocalString("Contacts_Alert_Msg_Del_NoVcard");
            confirmType = ConfirmType.CONFIRM;
            btnFlags = new boolean[]{true, true, false};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
        }
        if (alertType == 31) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getLocalString("Contacts_Alert_Msg_Del_Edit_NoVcard");
            confirmType = ConfirmType.CONFIRM;
            btnFlags = new boolean[]{true, true, false};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
        }
        // Codes 14, 44 and 36 add a bottom tip beneath the main message and set it in the small
        // global font; 14 and 44 show the same tip key with different main messages.
        if (alertType == 14) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getLocalString("Contacts_Alert_Msg_Del_NoVcard_Groups");
            confirmType = ConfirmType.CONFIRM;
            btnFlags = new boolean[]{true, true, false};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
            // The tip text is set before its font is changed; both calls act on the bottom message
            // of the frame just built, not on the placeholder.
            alertFrame.setBottomTipMsg(adapterUtil.getLocalString("Contacts_Alert_Msg_Del_NoVcard_Groups_BottomTip"));
            alertFrame.getMsgBottom().setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
        }
        if (alertType == 44) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getLocalString("Contacts_Alert_Msg_Del_Search_Groups");
            confirmType = ConfirmType.CONFIRM;
            btnFlags = new boolean[]{true, true, false};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
            alertFrame.setBottomTipMsg(adapterUtil.getLocalString("Contacts_Alert_Msg_Del_NoVcard_Groups_BottomTip"));
            alertFrame.getMsgBottom().setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
        }
        if (alertType == 36) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getLocalString("Contacts_Alert_Msg_Remove_Group_Contacts");
            confirmType = ConfirmType.CONFIRM;
            btnFlags = new boolean[]{true, true, false};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
            alertFrame.setBottomTipMsg(adapterUtil.getLocalString("Contacts_Alert_Msg_Remove_Group_Contacts_Tip"));
            alertFrame.getMsgBottom().setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
        }
        if (alertType == 3) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getLocalString("Contacts_Alert_Msg_Del_NoContact");
            confirmType = ConfirmType.CONFIRM;
            btnFlags = new boolean[]{true, true, false};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
        }
        if (alertType == 32) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getLocalString("Contacts_Alert_Msg_Del_Edit_NoContact");
            confirmType = ConfirmType.CONFIRM;
            btnFlags = new boolean[]{true, true, false};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
        }
        if (alertType == 4) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getLocalString("Contacts_Alert_Msg_Del_All");
            confirmType = ConfirmType.CONFIRM;
            btnFlags = new boolean[]{true, true, false};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
        }
        if (alertType == 15) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getLocalString("Contacts_Alert_Msg_Del_All_Groups");
            confirmType = ConfirmType.CONFIRM;
            btnFlags = new boolean[]{true, true, false};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
        }
        // Codes 5, 6 and 43 are single-button WARN dialogs for save attempts, each with its own
        // message key and the shared Sure label.
        if (alertType == 5) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getLocalString("Contacts_Alert_Msg_Save_NoName");
            confirmType = ConfirmType.WARN;
            btnFlags = new boolean[]{false, false, true};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
            alertFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        if (alertType == 6) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getLocalString("Contacts_Alert_Msg_Save_NoGoodsName");
            confirmType = ConfirmType.WARN;
            btnFlags = new boolean[]{false, false, true};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
            alertFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        if (alertType == 43) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getLocalString("Contacts_Alert_Msg_Save_NoEventName");
            confirmType = ConfirmType.WARN;
            btnFlags = new boolean[]{false, false, true};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
            alertFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        if (alertType == 42) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getLocalString("Contacts_Record_Delete_Confirm");
            confirmType = ConfirmType.CONFIRM;
            btnFlags = new boolean[]{true, true, false};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
        }
        // Same single-button WARN shape as code 5, with the App_CantClose message.
        if (alertType == 7) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getLocalString("Contacts_Alert_Msg_App_CantClose");
            confirmType = ConfirmType.WARN;
            btnFlags = new boolean[]{false, false, true};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
            alertFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        // The localized text is used as a String.format pattern. The Object[] is passed straight
        // through as the varargs array, so errArgs[0] becomes the only format argument; a pattern
        // expecting more arguments would throw at runtime.
        if (alertType == 8) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = String.format(adapterUtil.getLocalString("Contacts_Alert_Msg_Conflict_Name"), new Object[]{errArgs[0]});
            confirmType = ConfirmType.CONFIRM;
            btnFlags = new boolean[]{true, true, false};
            // Codes 8, 9, 20, 23, 24, 25, 34 and 35 use the seven-argument constructor with false
            // and true as the extra values; the other branches use the five-argument form, and
            // code 26 passes false and false.
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags, false, true);
            alertFrame.setBottomTipMsg(adapterUtil.getLocalString("ConflictResolveDialog_Tip_Bottom"));
            alertFrame.getMsgBottom().setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
        }
        if (alertType == 9) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            // Mirrors code 8 with a different message key but the same bottom tip and font, so
            // both conflict dialogs look alike.
            alertMsg = String.format(adapterUtil.getLocalString("Contacts_Alert_Msg_Conflict_GoodName"), new Object[]{errArgs[0]});
            confirmType = ConfirmType.CONFIRM;
            btnFlags = new boolean[]{true, true, false};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags, false, true);
            alertFrame.setBottomTipMsg(adapterUtil.getLocalString("ConflictResolveDialog_Tip_Bottom"));
            alertFrame.getMsgBottom().setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
        }
        // Formats errArgs[0] like code 8 and sets the small font on the bottom message, but sets
        // no bottom tip text.
        if (alertType == 34) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = String.format(adapterUtil.getLocalString("Contacts_Alert_Msg_City_Update"), new Object[]{errArgs[0]});
            confirmType = ConfirmType.CONFIRM;
            btnFlags = new boolean[]{true, true, false};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags, false, true);
            alertFrame.getMsgBottom().setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
        }
        // Codes 11, 13, 17, 18, 19 and 22 are further single-button WARN notices with the Sure
        // label; code 12 below has the same shape but formats errArgs[0] into its message.
        if (alertType == 11) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getLocalString("Contacts_Share_Tip_NoNetWork");
            confirmType = ConfirmType.WARN;
            btnFlags = new boolean[]{false, false, true};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
            alertFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        if (alertType == 12) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            // Needs errArgs[0] like code 8, even though the result is a warning with only a close
            // button.
            alertMsg = String.format(adapterUtil.getLocalString("Contacts_Alert_Msg_CantDel_InfoOpen"), new Object[]{errArgs[0]});
            confirmType = ConfirmType.WARN;
            btnFlags = new boolean[]{false, false, true};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
            alertFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        if (alertType == 13) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getLocalString("Contacts_Groups_Tip_CantShare");
            confirmType = ConfirmType.WARN;
            btnFlags = new boolean[]{false, false, true};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
            alertFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        if (alertType == 17) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getLocalString("Contacts_Alert_Msg_Remove_No");
            confirmType = ConfirmType.WARN;
            btnFlags = new boolean[]{false, false, true};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
            alertFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        if (alertType == 18) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getLocalString("ConflictResolveDialog_Tip_Need_Rename");
            confirmType = ConfirmType.WARN;
            btnFlags = new boolean[]{false, false, true};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
            alertFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        if (alertType == 19) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getLocalString("ConflictResolveDialog_Tip_Rename_Null");
            confirmType = ConfirmType.WARN;
            btnFlags = new boolean[]{false, false, true};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
            alertFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        // Codes 20 and 35 share the extended constructor, the same bottom tip key and the small
        // font; only the main message key differs.
        if (alertType == 20) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getLocalString("Contacts_Alert_Msg_Conflict_Group");
            confirmType = ConfirmType.CONFIRM;
            btnFlags = new boolean[]{true, true, false};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags, false, true);
            alertFrame.setBottomTipMsg(adapterUtil.getLocalString("Contacts_Alert_Msg_Conflict_Group_Bottom"));
            alertFrame.getMsgBottom().setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
        }
        if (alertType == 35) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getLocalString("Contacts_Alert_Msg_Conflict_Group_Child");
            confirmType = ConfirmType.CONFIRM;
            btnFlags = new boolean[]{true, true, false};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags, false, true);
            alertFrame.setBottomTipMsg(adapterUtil.getLocalString("Contacts_Alert_Msg_Conflict_Group_Bottom"));
            alertFrame.getMsgBottom().setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
        }
        if (alertType == 22) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getLocalString("Contacts_Share_Tip_No_Contacts");
            confirmType = ConfirmType.WARN;
            btnFlags = new boolean[]{false, false, true};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
            alertFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        // CONFIRM dialog with yes and no, built with the extended constructor; the bottom message
        // gets the small font but no text of its own.
        if (alertType == 23) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getLocalString("Contacts_Sync_StartConfirm");
            confirmType = ConfirmType.CONFIRM;
            btnFlags = new boolean[]{true, true, false};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags, false, true);
            alertFrame.getMsgBottom().setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
        }
        // Codes 24 and 27 to 30 take their main message from getGlobalString instead of
        // getLocalString, while the title and button text still come from the local strings.
        if (alertType == 24) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getGlobalString("DataSync_Process_Alert_Abort_TransCode_Msg");
            confirmType = ConfirmType.WARN;
            btnFlags = new boolean[]{false, false, true};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags, false, true);
            alertFrame.getMsgBottom().setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
            // Unlike the branches that call setBottomTipMsg, this one writes its extra line
            // directly into the bottom message component.
            alertFrame.getMsgBottom().setText(adapterUtil.getGlobalString("DataSync_Process_Alert_Abort_TransCode_TipMore"));
            alertFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        if (alertType == 25) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getLocalString("Contacts_Msg_Alert_Unversion");
            confirmType = ConfirmType.WARN;
            btnFlags = new boolean[]{false, false, true};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags, false, true);
            alertFrame.getMsgBottom().setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
            alertFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        // Yes and no with the extended constructor's extra values both false, the only branch to
        // pass that pair.
        if (alertType == 26) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getLocalString("Contacts_Msg_Alert_SaveSame");
            confirmType = ConfirmType.CONFIRM;
            btnFlags = new boolean[]{true, true, false};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags, false, false);
        }
        // Mask {true, false, true} shows yes and close but no no-button, and the close button is
        // relabelled Cancel; the message needs errArgs[0].
        if (alertType == 33) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = String.format(adapterUtil.getLocalString("Contacts_Msg_Alert_SaveSender"), new Object[]{errArgs[0]});
            confirmType = ConfirmType.CONFIRM;
            btnFlags = new boolean[]{true, false, true};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
            alertFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Cancel"));
        }
        // Codes 27 and 28 use the INFORMATION type instead of WARN for their single close button;
        // codes 29 and 30 below return to WARN with the same layout.
        if (alertType == 27) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getGlobalString("Transmit_Msg_Handled_Tip");
            confirmType = ConfirmType.INFORMATION;
            btnFlags = new boolean[]{false, false, true};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
            alertFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        if (alertType == 28) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getGlobalString("Transmit_Msg_Expired_Tip");
            confirmType = ConfirmType.INFORMATION;
            btnFlags = new boolean[]{false, false, true};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
            alertFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        if (alertType == 29) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getGlobalString("Transmit_Msg_NetWork_Err_Tip");
            confirmType = ConfirmType.WARN;
            btnFlags = new boolean[]{false, false, true};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
            alertFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        if (alertType == 30) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getGlobalString("Transmit_Msg_Unknown_Err_Tip");
            confirmType = ConfirmType.WARN;
            btnFlags = new boolean[]{false, false, true};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
            alertFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        // INFORMATION dialog that still shows a yes button next to close; only the close button is
        // relabelled, so yes keeps its constructor text.
        if (alertType == 38) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getLocalString("AddSocialRecord_Confirm_After_TodoComplete");
            confirmType = ConfirmType.INFORMATION;
            btnFlags = new boolean[]{true, false, true};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
            alertFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        // Codes 39 and 40 show yes and close and relabel both, with a shared close label and
        // different yes labels; 39 uses CONFIRM and 40 INFORMATION.
        if (alertType == 39) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getLocalString("Contacts_Add_InitialRecord_Tip");
            confirmType = ConfirmType.CONFIRM;
            btnFlags = new boolean[]{true, false, true};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
            alertFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Confirm_Close_Later"));
            alertFrame.getBtnYes().setText(adapterUtil.getLocalString("Contacts_Confirm_Yes_Add"));
        }
        if (alertType == 40) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            alertMsg = adapterUtil.getLocalString("Contacts_Add_InitialRecord_Tip2");
            confirmType = ConfirmType.INFORMATION;
            btnFlags = new boolean[]{true, false, true};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
            alertFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Confirm_Close_Later"));
            alertFrame.getBtnYes().setText(adapterUtil.getLocalString("Contacts_Confirm_Yes_Add2"));
        }
        if (alertType == 41) {
            alertTitle = adapterUtil.getLocalString("Contacts_Alert_Title");
            // The format argument is the fixed Integer 500 instead of an errArgs element, so this
            // code works even when errArgs is null.
            alertMsg = String.format(adapterUtil.getLocalString("Contacts_Alert_Msg_Select_Group_NoMoreThan"), new Object[]{Integer.valueOf(500)});
            confirmType = ConfirmType.INFORMATION;
            btnFlags = new boolean[]{false, false, true};
            alertFrame = new OConfirmFrame(alertTitle, frameClass, alertMsg, confirmType, btnFlags);
            alertFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        // Runs after the switch-like chain so it applies to whichever dialog was built,
        // placeholder included.
        if (lockFrame) {
            OBaseFrame _appFrame = appFrame;
            // Fall back to the cached application frame when the caller passed none; if that is
            // also null, the dialog is neither locked nor given a window mode but is still opened
            // below.
            if (_appFrame == null) {
                _appFrame = ContactsCacheManager.getAppFrame();
            }
            if (_appFrame != null) {
                // lockFrame receives the caller's frame when one was given, otherwise a fresh
                // getAppFrame() result, while the window mode is read from _appFrame, so the
                // dialog shows in a window exactly when that frame does.
                alertFrame.lockFrame(appFrame == null ? ContactsCacheManager.getAppFrame() : appFrame);
                alertFrame.setShowInWindow(_appFrame.isShowInWindow());
            }
        }
        // Opened before returning, so callers receive a dialog that is already showing and should
        // not call open again.
        alertFrame.open();
        return alertFrame;
    }
}
