/*
 * Builds, opens and returns a localized confirm, warning or information dialog for the contacts
 * screens, chosen by an integer alert code. The matching branch looks up title, message and button
 * labels through the shared UIAdapterUtil. It also picks a confirm type and a three-entry button
 * visibility array, and constructs an OConfirmFrame from them. The dialog is then tied to the
 * caller's frame or, when that is null, to the frame cached in ContactsCacheManager, and opened
 * before it is returned. Codes 8, 9 and 12 also need a message argument for their text.
 */
package com.dordenia.app.contacts.view.alert;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

/**
 * Holds no instance state; both entry points are static and share only the adapterUtil field.
 */
public class ContactsAlertFactoty {
    /**
     * Fetched once when the class initializes and reused for every string and font lookup in every
     * call.
     */
    private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    /**
     * Passes null for msgArgs, which works for every code except 8, 9 and 12. Those read
     * msgArgs[0] and would throw a NullPointerException through this overload.
     */
    public static OConfirmFrame alert(final int alertType, OBaseFrame frame) {
        return alert(alertType, frame, null);
    }

    /**
     * Recognized codes are 0 to 9 and 11 to 32. Code 10 and any other value match no branch, but
     * still produce an opened dialog. The method never returns null, because a frame object exists
     * before any branch is tested.
     */
    public static OConfirmFrame alert(final int alertType, OBaseFrame frame, String[] msgArgs) {
        // These defaults are only seen when no branch matches; every matching branch overwrites
        // all four values before building its own frame.
        String title = "";
        String frameClass = "ContactsIFrame";
        String msg = "";
        OConfirmFrame.ConfirmType confirmType = OConfirmFrame.ConfirmType.CONFIRM;
        // A new boolean array is all false, so the placeholder frame below is built with no button
        // marked visible.
        boolean[] btnShowState = new boolean[3];
        // This placeholder, with empty title and message, is the frame that gets locked and opened
        // for an unmatched code such as 10. Otherwise it is replaced by the branch's own frame and
        // never opened.
        OConfirmFrame oConfirmFrame = new OConfirmFrame(title, frameClass, msg, confirmType, btnShowState);
        // The branches are separate if statements, not else-if. Because each tests a distinct
        // code, at most one runs. If two branches ever shared a code, the later one would replace
        // the earlier one's frame. Code 0 is the only one that marks all three entries true and
        // relabels all three buttons.
        if (alertType == 0){
            // 保存联系人确认
            title = adapterUtil.getLocalString("Contacts_Alert_Title");
            msg = adapterUtil.getLocalString("Contacts_Alert_Msg_Save");
            confirmType = OConfirmFrame.ConfirmType.CONFIRM;
            btnShowState = new boolean[]{true, true, true};
            oConfirmFrame = new OConfirmFrame(title, frameClass, msg, confirmType, btnShowState);
            oConfirmFrame.getBtnYes().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Yes"));
            oConfirmFrame.getBtnNo().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_No"));
            oConfirmFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Cancel"));
        }
        // Codes 1, 21 and 16 are identical in shape and differ only in the message key. Each shows
        // the single {false, false, true} layout, and only the close button is relabelled.
        if (alertType == 1){
            title = adapterUtil.getLocalString("Contacts_Alert_Title");
            msg = adapterUtil.getLocalString("Contacts_Alert_Msg_Del_No");
            confirmType = OConfirmFrame.ConfirmType.WARN;
            btnShowState = new boolean[]{false, false, true};
            oConfirmFrame = new OConfirmFrame(title, frameClass, msg, confirmType, btnShowState);
            oConfirmFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        // Same single-button warning as code 1, with a message key for contacts.
        if (alertType == 21){
            title = adapterUtil.getLocalString("Contacts_Alert_Title");
            msg = adapterUtil.getLocalString("Contacts_Alert_Msg_Del_No_Contacts");
            confirmType = OConfirmFrame.ConfirmType.WARN;
            btnShowState = new boolean[]{false, false, true};
            oConfirmFrame = new OConfirmFrame(title, frameClass, msg, confirmType, btnShowState);
            oConfirmFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        // Same single-button warning as code 1, with a message key for groups.
        if (alertType == 16){
            title = adapterUtil.getLocalString("Contacts_Alert_Title");
            msg = adapterUtil.getLocalString("Contacts_Alert_Msg_Del_No_Groups");
            confirmType = OConfirmFrame.ConfirmType.WARN;
            btnShowState = new boolean[]{false, false, true};
            oConfirmFrame = new OConfirmFrame(title, frameClass, msg, confirmType, btnShowState);
            oConfirmFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        // The confirm branches 2, 31, 14, 3, 32, 4 and 15 use the {true, true, false} layout. They
        // call no setText, so the yes and no buttons keep whatever labels OConfirmFrame gives
        // them.
        if (alertType == 2){
            // 删除联系人确认
            title = adapterUtil.getLocalString("Contacts_Alert_Title");
            msg = adapterUtil.getLocalString("Contacts_Alert_Msg_Del_NoVcard");
            confirmType = OConfirmFrame.ConfirmType.CONFIRM;
            btnShowState = new boolean[]{true, true, false};
            oConfirmFrame = new OConfirmFrame(title, frameClass, msg, confirmType, btnShowState);
        }
        // Differs from code 2 only in its message key.
        if (alertType == 31){
            // 删除正在编辑的联系人确认
            title = adapterUtil.getLocalString("Contacts_Alert_Title");
            msg = adapterUtil.getLocalString("Contacts_Alert_Msg_Del_Edit_NoVcard");
            confirmType = OConfirmFrame.ConfirmType.CONFIRM;
            btnShowState = new boolean[]{true, true, false};
            oConfirmFrame = new OConfirmFrame(title, frameClass, msg, confirmType, btnShowState);
        }
        // Differs from code 2 only in its message key, which is the groups variant.
        if (alertType == 14){
            // 删除某个分组联系人的确认
            title = adapterUtil.getLocalString("Contacts_Alert_Title");
            msg = adapterUtil.getLocalString("Contacts_Alert_Msg_Del_NoVcard_Groups");
            confirmType = OConfirmFrame.ConfirmType.CONFIRM;
            btnShowState = new boolean[]{true, true, false};
            oConfirmFrame = new OConfirmFrame(title, frameClass, msg, confirmType, btnShowState);
        }
        // Same layout as code 2, with a message key that ends in NoContact rather than NoVcard.
        if (alertType == 3) {
            title = adapterUtil.getLocalString("Contacts_Alert_Title");
            msg = adapterUtil.getLocalString("Contacts_Alert_Msg_Del_NoContact");
            confirmType = OConfirmFrame.ConfirmType.CONFIRM;
            btnShowState = new boolean[]{true, true, false};
            oConfirmFrame = new OConfirmFrame(title, frameClass, msg, confirmType, btnShowState);
        }
        // Paired with code 3 as code 31 is paired with code 2, using the Edit variant of the same
        // message key.
        if (alertType == 32) {
            title = adapterUtil.getLocalString("Contacts_Alert_Title");
            msg = adapterUtil.getLocalString("Contacts_Alert_Msg_Del_Edit_NoContact");
            confirmType = OConfirmFrame.ConfirmType.CONFIRM;
            btnShowState = new boolean[]{true, true, false};
            oConfirmFrame = new OConfirmFrame(title, frameClass, msg, confirmType, btnShowState);
        }
        // Same confirm layout as code 2, with the delete-all message.
        if (alertType == 4) {
            // 删除所有联系人
            title = adapterUtil.getLocalString("Contacts_Alert_Title");
            msg = adapterUtil.getLocalString("Contacts_Alert_Msg_Del_All");
            confirmType = OConfirmFrame.ConfirmType.CONFIRM;
            btnShowState = new boolean[]{true, true, false};
            oConfirmFrame = new OConfirmFrame(title, frameClass, msg, confirmType, btnShowState);
        }
        // Groups counterpart of code 4, with an identical layout.
        if (alertType == 15) {
            // 删除所有分组
            title = adapterUtil.getLocalString("Contacts_Alert_Title");
            msg = adapterUtil.getLocalString("Contacts_Alert_Msg_Del_All_Groups");
            confirmType = OConfirmFrame.ConfirmType.CONFIRM;
            btnShowState = new boolean[]{true, true, false};
            oConfirmFrame = new OConfirmFrame(title, frameClass, msg, confirmType, btnShowState);
        }
        // Codes 5, 6 and 7 repeat the single-button warning pattern of code 1 and differ only in
        // message key.
        if (alertType == 5) {
          // 保存联系人,姓名为空
            title = adapterUtil.getLocalString("Contacts_Alert_Title");
            msg = adapterUtil.getLocalString("Contacts_Alert_Msg_Save_NoName");
            confirmType = OConfirmFrame.ConfirmType.WARN;
            btnShowState = new boolean[]{false, false, true};
            oConfirmFrame = new OConfirmFrame(title, frameClass, msg, confirmType, btnShowState);
            oConfirmFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        // The message key says GoodsName while the branch concerns group names. The key is used as
        // written and must match the resource entry exactly.
        if (alertType == 6) {
            // 保存分组,分组名称为空
            title = adapterUtil.getLocalString("Contacts_Alert_Title");
            msg = adapterUtil.getLocalString("Contacts_Alert_Msg_Save_NoGoodsName");
            confirmType = OConfirmFrame.ConfirmType.WARN;
            btnShowState = new boolean[]{false, false, true};
            oConfirmFrame = new OConfirmFrame(title, frameClass, msg, confirmType, btnShowState);
            oConfirmFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        // Same single-button warning layout, with the message key for the app not closing.
        if (alertType == 7){
            // 正在编辑,不可退出
            title = adapterUtil.getLocalString("Contacts_Alert_Title");
            msg = adapterUtil.getLocalString("Contacts_Alert_Msg_App_CantClose");
            confirmType = OConfirmFrame.ConfirmType.WARN;
            btnShowState = new boolean[]{false, false, true};
            oConfirmFrame = new OConfirmFrame(title, frameClass, msg, confirmType, btnShowState);
            oConfirmFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }

        // Codes 8 and 9 are the only branches with both a formatted message and a bottom tip. They
        // also use the seven-argument constructor.
        if (alertType == 8) {
            // 冲突信息提示, 重名提示
            title = adapterUtil.getLocalString("Contacts_Alert_Title");
            // String.format inserts msgArgs[0] into the localized pattern, and extra array
            // elements are ignored. An empty msgArgs throws ArrayIndexOutOfBoundsException. A
            // pattern with more than one format specifier throws MissingFormatArgumentException.
            msg = String.format(adapterUtil.getLocalString("Contacts_Alert_Msg_Conflict_Name"), msgArgs[0]);
            confirmType = OConfirmFrame.ConfirmType.CONFIRM;
            btnShowState = new boolean[]{true, true, false};
            // Every branch that later calls getMsgBottom builds its frame with this seven-argument
            // constructor and passes true as the last argument. Those branches are 8, 9, 20, 23,
            // 24 and 25.
            oConfirmFrame = new OConfirmFrame(title, frameClass, msg, confirmType, btnShowState, false, true);
            // The bottom tip text is set first, and the next line shrinks the bottom label to the
            // global SMALL_FONT.
            oConfirmFrame.setBottomTipMsg(adapterUtil.getLocalString("ConflictResolveDialog_Tip_Bottom"));
            oConfirmFrame.getMsgBottom().setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
        }
        // Identical to code 8 except for the message key, which is the group-name conflict pattern
        // filled from msgArgs[0].
        if (alertType == 9) {
            // 冲突信息提示, 分组重名提示
            title = adapterUtil.getLocalString("Contacts_Alert_Title");
            msg = String.format(adapterUtil.getLocalString("Contacts_Alert_Msg_Conflict_GoodName"), msgArgs[0]);
            confirmType = OConfirmFrame.ConfirmType.CONFIRM;
            btnShowState = new boolean[]{true, true, false};
            oConfirmFrame = new OConfirmFrame(title, frameClass, msg, confirmType, btnShowState, false, true);
            oConfirmFrame.setBottomTipMsg(adapterUtil.getLocalString("ConflictResolveDialog_Tip_Bottom"));
            oConfirmFrame.getMsgBottom().setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
        }

        // Unlike 8 and 9, code 20 takes no argument for its message and uses its own bottom key
        // instead of the shared ConflictResolveDialog tip.
        if (alertType == 20) {
            // 重复分组
            title = adapterUtil.getLocalString("Contacts_Alert_Title");
            msg = adapterUtil.getLocalString("Contacts_Alert_Msg_Conflict_Group");
            confirmType = OConfirmFrame.ConfirmType.CONFIRM;
            btnShowState = new boolean[]{true, true, false};
            oConfirmFrame = new OConfirmFrame(title, frameClass, msg, confirmType, btnShowState, false, true);
            // This bottom key belongs to code 20 alone.
            oConfirmFrame.setBottomTipMsg(adapterUtil.getLocalString("Contacts_Alert_Msg_Conflict_Group_Bottom"));
            oConfirmFrame.getMsgBottom().setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
        }

        // Same single-button warning as code 1, with a message key from the Share family.
        if (alertType == 22) {
            // 该组没有联系人, 不能分享
            title = adapterUtil.getLocalString("Contacts_Alert_Title");
            msg = adapterUtil.getLocalString("Contacts_Share_Tip_No_Contacts");
            confirmType = OConfirmFrame.ConfirmType.WARN;
            btnShowState = new boolean[]{false, false, true};
            oConfirmFrame = new OConfirmFrame(title, frameClass, msg, confirmType, btnShowState);
            oConfirmFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }

        // Code 23 is a two-button confirm built through the seven-argument constructor.
        if (alertType == 23) {
            // 开始同步给出确认提示
            title = adapterUtil.getLocalString("Contacts_Alert_Title");
            msg = adapterUtil.getLocalString("Contacts_Sync_StartConfirm");
            confirmType = OConfirmFrame.ConfirmType.CONFIRM;
            btnShowState = new boolean[]{true, true, false};
            oConfirmFrame = new OConfirmFrame(title, frameClass, msg, confirmType, btnShowState, false, true);
            // Only the bottom label's font is set here; its text is never assigned in this branch.
            oConfirmFrame.getMsgBottom().setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
        }

        // Codes 24 and 25 are the only WARN branches built through the seven-argument constructor.
        // They share the same bottom text key and differ only in the main message key.
        if (alertType == 24) {
            // 同步数据提示(转码失败)
            title = adapterUtil.getLocalString("Contacts_Alert_Title");
            msg = adapterUtil.getLocalString("Contacts_DataSync_Fail_Transcode");
            confirmType = OConfirmFrame.ConfirmType.WARN;
            btnShowState = new boolean[]{false, false, true};
            oConfirmFrame = new OConfirmFrame(title, frameClass, msg, confirmType, btnShowState, false, true);
            oConfirmFrame.getMsgBottom().setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
            // The bottom text is set on the label returned by getMsgBottom, whereas codes 8, 9 and
            // 20 use setBottomTipMsg instead.
            oConfirmFrame.getMsgBottom().setText(adapterUtil.getLocalString("Contacts_DataSync_Fail_Transcode_More"));
            oConfirmFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }

        // Uses the same bottom text key as code 24, Contacts_DataSync_Fail_Transcode_More.
        if (alertType == 25) {
            // 版本不支持提示
            title = adapterUtil.getLocalString("Contacts_Alert_Title");
            msg = adapterUtil.getLocalString("Contacts_Msg_Alert_Unversion");
            confirmType = OConfirmFrame.ConfirmType.WARN;
            btnShowState = new boolean[]{false, false, true};
            oConfirmFrame = new OConfirmFrame(title, frameClass, msg, confirmType, btnShowState, false, true);
            oConfirmFrame.getMsgBottom().setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
            oConfirmFrame.getMsgBottom().setText(adapterUtil.getLocalString("Contacts_DataSync_Fail_Transcode_More"));
            oConfirmFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        // Two-button confirm for saving a duplicate name. It passes false for both extra
        // constructor flags and does not touch the bottom label.
        if (alertType == 26) {
            // 重名添加时添加提示
            title = adapterUtil.getLocalString("Contacts_Alert_Title");
            msg = adapterUtil.getLocalString("Contacts_Msg_Alert_SaveSame");
            confirmType = OConfirmFrame.ConfirmType.CONFIRM;
            btnShowState = new boolean[]{true, true, false};
            // This is the only call that passes false as the last constructor argument.
            oConfirmFrame = new OConfirmFrame(title, frameClass, msg, confirmType, btnShowState, false, false);
        }
        // Codes 27, 28 and 11 use the INFORMATION type with the same single relabelled close
        // button as the WARN branches.
        if (alertType == 27) {
            // 网络请求中提示
            title = adapterUtil.getLocalString("Contacts_Alert_Title");
            msg = adapterUtil.getLocalString("Contacts_Msg_Handled_Tip");
            confirmType = OConfirmFrame.ConfirmType.INFORMATION;
            btnShowState = new boolean[]{false, false, true};
            oConfirmFrame = new OConfirmFrame(title, frameClass, msg, confirmType, btnShowState);
            oConfirmFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        // Same INFORMATION layout as code 27; only the message key differs.
        if (alertType == 28) {
            // 过期提示
            title = adapterUtil.getLocalString("Contacts_Alert_Title");
            msg = adapterUtil.getLocalString("Contacts_Msg_Expired_Tip");
            confirmType = OConfirmFrame.ConfirmType.INFORMATION;
            btnShowState = new boolean[]{false, false, true};
            oConfirmFrame = new OConfirmFrame(title, frameClass, msg, confirmType, btnShowState);
            oConfirmFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        // Codes 29 and 30 go back to the WARN type with the single close button.
        if (alertType == 29) {
            // 网络错误提示
            title = adapterUtil.getLocalString("Contacts_Alert_Title");
            msg = adapterUtil.getLocalString("Contacts_Msg_NetWork_Err_Tip");
            confirmType = OConfirmFrame.ConfirmType.WARN;
            btnShowState = new boolean[]{false, false, true};
            oConfirmFrame = new OConfirmFrame(title, frameClass, msg, confirmType, btnShowState);
            oConfirmFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        // Same as code 29 apart from the message key.
        if (alertType == 30) {
            // 未知错误提示
            title = adapterUtil.getLocalString("Contacts_Alert_Title");
            msg = adapterUtil.getLocalString("Contacts_Msg_Unknown_Err_Tip");
            confirmType = OConfirmFrame.ConfirmType.WARN;
            btnShowState = new boolean[]{false, false, true};
            oConfirmFrame = new OConfirmFrame(title, frameClass, msg, confirmType, btnShowState);
            oConfirmFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        // Same INFORMATION layout as code 27, with a message key from the Share family.
        if (alertType == 11) {
            // 无网络情况下的分享提示
            title = adapterUtil.getLocalString("Contacts_Alert_Title");
            msg = adapterUtil.getLocalString("Contacts_Share_Tip_NoNetWork");
            confirmType = OConfirmFrame.ConfirmType.INFORMATION;
            btnShowState = new boolean[]{false, false, true};
            oConfirmFrame = new OConfirmFrame(title, frameClass, msg, confirmType, btnShowState);
            oConfirmFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        // Like codes 8 and 9, this branch needs a non-null msgArgs with at least one element.
        if (alertType == 12) {
            // 信息已打开，不能删除
            title = adapterUtil.getLocalString("Contacts_Alert_Title");
            // The localized pattern is filled from msgArgs[0], with the same format rules as code
            // 8.
            msg = String.format(adapterUtil.getLocalString("Contacts_Alert_Msg_CantDel_InfoOpen"), msgArgs[0]);
            confirmType = OConfirmFrame.ConfirmType.WARN;
            btnShowState = new boolean[]{false, false, true};
            oConfirmFrame = new OConfirmFrame(title, frameClass, msg, confirmType, btnShowState);
            oConfirmFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        // Codes 13, 17, 18 and 19 all use the single-button warning pattern of code 1.
        if (alertType == 13) {
            // 分组不能分享
            title = adapterUtil.getLocalString("Contacts_Alert_Title");
            msg = adapterUtil.getLocalString("Contacts_Groups_Tip_CantShare");
            confirmType = OConfirmFrame.ConfirmType.WARN;
            btnShowState = new boolean[]{false, false, true};
            oConfirmFrame = new OConfirmFrame(title, frameClass, msg, confirmType, btnShowState);
            oConfirmFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        // Same single-button warning as code 13, with its own message key.
        if (alertType == 17) {
            // 不能移除提示
            title = adapterUtil.getLocalString("Contacts_Alert_Title");
            msg = adapterUtil.getLocalString("Contacts_Alert_Msg_Remove_No");
            confirmType = OConfirmFrame.ConfirmType.WARN;
            btnShowState = new boolean[]{false, false, true};
            oConfirmFrame = new OConfirmFrame(title, frameClass, msg, confirmType, btnShowState);
            oConfirmFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        // Codes 18 and 19 take their message keys from the ConflictResolveDialog family, the same
        // family as the bottom tip of codes 8 and 9.
        if (alertType == 18) {
            // 需要重命名提示
            title = adapterUtil.getLocalString("Contacts_Alert_Title");
            msg = adapterUtil.getLocalString("ConflictResolveDialog_Tip_Need_Rename");
            confirmType = OConfirmFrame.ConfirmType.WARN;
            btnShowState = new boolean[]{false, false, true};
            oConfirmFrame = new OConfirmFrame(title, frameClass, msg, confirmType, btnShowState);
            oConfirmFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        // Same as code 18 apart from the message key.
        if (alertType == 19) {
            // 重命名内容为空提示
            title = adapterUtil.getLocalString("Contacts_Alert_Title");
            msg = adapterUtil.getLocalString("ConflictResolveDialog_Tip_Rename_Null");
            confirmType = OConfirmFrame.ConfirmType.WARN;
            btnShowState = new boolean[]{false, false, true};
            oConfirmFrame = new OConfirmFrame(title, frameClass, msg, confirmType, btnShowState);
            oConfirmFrame.getBtnClose().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }


        // An explicit frame takes precedence. For example, alert(5, null) falls back to
        // ContactsCacheManager.getAppFrame(), while alert(5, someFrame) uses someFrame.
        OBaseFrame lockFrame = frame != null? frame : ContactsCacheManager.getAppFrame();
        // When both the argument and the cached app frame are null, the dialog is neither locked
        // nor given a showInWindow value, and it is opened all the same.
        if (lockFrame != null) {
            // The owner expression is evaluated again here and selects the same source as
            // lockFrame above.
            oConfirmFrame.lockFrame(frame != null? frame : ContactsCacheManager.getAppFrame());
            // Copies the owner's showInWindow flag so the dialog uses the same display mode as the
            // frame it is locked to.
            oConfirmFrame.setShowInWindow(lockFrame.isShowInWindow());
        }
        // open runs for every code, matched or not, so the returned frame has already been opened
        // when the caller receives it.
        oConfirmFrame.open();
        return oConfirmFrame;
    }
}
