package com.dordenia.app.timeflow.client.comp.editor;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.comp.pane.PostponeFrame;
import com.dordenia.app.timeflow.client.controller.TimeFlowController;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.util.VipUtils;
import com.dordenia.app.timeflow.constant.TimeFlowConstants;
import com.dordenia.app.timeflow.constant.TimeFlowConstants.ActionType;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang.StringUtils;

public class TodoHandler {

    /**
     * Shared UI adapter that every handler uses to look up localized local and global strings.
     */
    public static UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    /**
     * Holds the "info deleted" alert that doOpen opens, and is set back to null when that alert
     * closes; a second doOpen before then replaces the reference.
     */
    private static OConfirmFrame alertFrame = null;

    public static void doOpen(TimeCard card, OBaseFrame lockFrame) {
        if (card != null && TimeFlowUtil.isTodo(card.getInfocat())) {

            // Both flags are Boolean objects, so the null checks keep unboxing from throwing, and
            // null counts as not deleted.
            if ((card.getInfoDeleted() != null && card.getInfoDeleted())
                    || (card.getDeleted() != null && card.getDeleted())) {
                String msg = adapter.getLocalString("TimeFlow_Info_Deleted");
                alertFrame = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
                        "TimeFlowFrame",
                        msg, OConfirmFrame.ConfirmType.INFORMATION);
                alertFrame.open();
                // The executer is set after open() and only clears the static field on close, so
                // later calls do not keep a closed frame.
                alertFrame.setFrameExecuter(new OBaseFrameExecuter() {

                    @Override
                    public void doBeforeClose() {

                    }

                    @Override
                    public void doAfterClose() {
                        alertFrame = null;
                    }
                });
                if (lockFrame != null) {
                    alertFrame.lockFrame(lockFrame);
                }
            }
            // Locking to lockFrame is optional here; a null frame leaves the editor free.
            TimeFlowEditor editor = TimeFlowEditorFactory.newProcessEditor(card);
            if (lockFrame != null) {
                editor.lockFrame(lockFrame);
            }
        } else {
            String msg = UIAdapterUtil.getInstance().getLocalString("TimeFlow_CommuMessage_Deleted");
            OAlertFrame alertdialog = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
                    "TimeFlowFrame",
                    msg, OConfirmFrame.ConfirmType.WARN);
            alertdialog.open();
            if (lockFrame != null) {
                alertdialog.lockFrame(lockFrame);
            }
        }
    }

    /**
     * Requires VIP access to function code 002002001; without it lookVipRights is shown and
     * nothing else happens. With access, a PostponeFrame is opened and its change event triggers
     * the postpone in the background.
     */
    public static void doPostpone(TimeCard card, OBaseFrame lockFrame) {
        if (VipUtils.hasFuncAccess("002002001")) {
            if (card != null) {
                boolean create = false;
                // Loads every card sharing this card's isid, ordered by start time; the isid is
                // concatenated straight into the condition string.
                List<TimeCard> cards = TimeFlowServiceUtils.getTimeCardByCondition("isid ='" + card.getIsid() + "' order by starttime asc");
                InfoSnippet infoSnippet = TfExplorerProcessor.getInfoSnippet(card.getIsid());
                if (card.getCycle().getCycleId() != 1) {
                    // When the recurring series already holds a card of type ActionType.One,
                    // postponing works on a fresh clone of the snippet in the same node, stamped
                    // with the current time, and create=true is passed to the frame.
                    if (TimeFlowUtils.hasCard(cards, ActionType.One)) {
                        create = true;

                        String nodeId = TimeFlowUtils.getNodeIdByPath(card.getInfocat());
                        infoSnippet = TfExplorerProcessor.saveasInfoSnippet(infoSnippet, nodeId, true);
                        Date current = new Date();
                        infoSnippet.getMainstruct().put("createdtime", current);
                        infoSnippet.getMainstruct().put("updatedtime", current);
                    }
                    // For recurring cards the snippet's process times are set to this occurrence's
                    // start and end, so the frame edits this occurrence rather than the series.
                    infoSnippet.getMainstruct().put("procstarttime", card.getStart());
                    infoSnippet.getMainstruct().put("procendtime", card.getEnd());
                }
                String title = adapter.getLocalString("TimeFlow_CardFunc_Postpone");
                PostponeFrame postponeFrame = new PostponeFrame(title, infoSnippet, card, create);
                postponeFrame.open();
                postponeFrame.lockFrame(lockFrame);
                // Runs when the postpone frame reports a change; it reads the edited snippet and
                // card back from the frame instead of using the outer variables.
                postponeFrame.addChangeListener(new ChangeListener() {
                    @Override
                    public void stateChanged(ChangeEvent e) {
                        PostponeFrame frame = (PostponeFrame) e.getSource();
                        final InfoSnippet info = frame.getInfoSnippet();
                        final TimeCard relatedCard = frame.getTimeCard();
                        // Recurrence is decided again from the frame's card, with the same cycle
                        // id 1 rule as above.
                        boolean cycle = relatedCard.getCycle().getCycleId() != 1;
                        if (cycle) {
                            final TimeInfo timeInfo = new TimeInfo();
                            timeInfo.setInfoSnippet(info);
                            timeInfo.setRelateCard(relatedCard);
                            timeInfo.setAfterTimeLen(relatedCard.getAfterTimeLen());
                            // A created clone must pass the before-save check on the current
                            // thread first; only then is doPostponeByOneCreate queued, otherwise
                            // doPostponeByOneUpdate changes the existing occurrence.
                            if (frame.isCreate()) {
                                //prepare the infosnippet before saving; stop if it is rejected
                                if (!TfExplorerProcessor.handleInfoSnippetBeforeSave(info)) {
                                    return;
                                }
                                // Controller calls go to the fixed thread pool so the Swing event
                                // thread is not blocked by the save.
                                FixedThreadPool.getInstance().execute(new Runnable() {

                                    @Override
                                    public void run() {
                                        TimeFlowController.doPostponeByOneCreate(timeInfo);
                                    }
                                });
                            } else {
                                FixedThreadPool.getInstance().execute(new Runnable() {

                                    @Override
                                    public void run() {
                                        TimeFlowController.doPostponeByOneUpdate(timeInfo);
                                    }
                                });
                            }
                        } else {
                            // Non-recurring cards are always updated in place through
                            // doPostponeByUpdate.
                            final TimeInfo timeInfo = new TimeInfo();
                            timeInfo.setInfoSnippet(info);
                            timeInfo.setRelateCard(relatedCard);
                            timeInfo.setAfterTimeLen(relatedCard.getAfterTimeLen());
                            FixedThreadPool.getInstance().execute(new Runnable() {

                                @Override
                                public void run() {
                                    TimeFlowController.doPostponeByUpdate(timeInfo);
                                }
                            });
                        }
                    }
                });
            }
        } else {
            VipUtils.lookVipRights("002002001");
        }
    }

    public static void doCopyOne(TimeCard card, OBaseFrame lockFrame) {
        if (card != null) {
            String tfid = card.getId();
            String isid = card.getIsid();
            String nodeId = TimeFlowUtils.getNodeIdByPath(card.getInfocat());
            // Without a node id the clone has nowhere to be saved, so nothing happens.
            if (nodeId == null || nodeId.isEmpty()) {
                return;
            }
            InfoSnippet infoSnippet = TfExplorerProcessor.getInfoSnippet(isid);
            // The card is reloaded by id so the copy takes the stored start and end times rather
            // than the caller's copy of the card.
            TimeCard operateCard = TimeFlowServiceUtils.getTimeCardById(tfid);
            if (infoSnippet != null && operateCard != null) {

                // The clone gets this occurrence's process times, so the copy starts as a one-off
                // at the same slot.
                InfoSnippet newInfo = TfExplorerProcessor.saveasInfoSnippet(infoSnippet, nodeId);
                newInfo.getMainstruct().put("procstarttime", operateCard.getStart());
                newInfo.getMainstruct().put("procendtime", operateCard.getEnd());
                //reset the create and update time for the infosnippet
                Date current = new Date();
                newInfo.getMainstruct().put("createdtime", current);
                newInfo.getMainstruct().put("updatedtime", current);

                //prepare the infosnippet before saving; stop if it is rejected
                if (!TfExplorerProcessor.handleInfoSnippetBeforeSave(newInfo)) {
                    return;
                }

                TimeInfo timeInfo = new TimeInfo();
                timeInfo.setInfoSnippet(newInfo);
                timeInfo.setRelateCard(operateCard);
                timeInfo.setAfterTimeLen(operateCard.getAfterTimeLen());

                // Saves with ActionType.One against operateCard; the returned string is the new
                // snippet's id, and null or empty means there is nothing to open.
                String result = TimeFlowServiceUtils.updateTodoInfo(timeInfo, ActionType.One, operateCard, true, true, false, false);

                if (result != null && !result.isEmpty()) {
                    // Looks up the type 3 cards of the new snippet in start-time order and opens
                    // the earliest one.
                    List<TimeCard> list = TimeFlowServiceUtils.getTimeCardByCondition("isid = '" + result + "' and type = " + 3 + " order by starttime asc");
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    final TimeCard timeCard = list.get(0);

                    final OAlertFrame copyFrame = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"),
                            "TimeFlowFrame",
                            adapter.getLocalString("TimeFlow_Editor_ToolBar_CopySuccess"), OConfirmFrame.ConfirmType.OK);
                    copyFrame.open(2);
                    copyFrame.lockFrame(lockFrame);

                    // Whether the user closes the alert or the timer does, doAfterClose queues
                    // doOpen with invokeLater, so the editor opens only after the alert has gone.
                    copyFrame.setFrameExecuter(new OBaseFrameExecuter() {

                        @Override
                        public void doBeforeClose() {

                        }

                        @Override
                        public void doAfterClose() {
                            //open todo for copy
                            SwingUtilities.invokeLater(new Runnable() {

                                @Override
                                public void run() {
                                    doOpen(timeCard, lockFrame);
                                }
                            });
                        }
                    });
                    // Closes the success alert after 2000 ms if the user has not already closed
                    // it, and closing runs doAfterClose, which opens the copy. The Swing timer
                    // fires only once, and the isClosed check keeps it from closing the alert
                    // again.
                    Timer timer = new Timer(2000, new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            if (!copyFrame.isClosed()) {
                                copyFrame.close();
                            }
                        }
                    });
                    timer.setRepeats(false);
                    timer.start();
                }
            }
        }
    }

    /**
     * 复制全部
     *
     * @param card
     */
    public static void doCopyAll(TimeCard card, OBaseFrame lockFrame) {
        // Copies the whole series of the card's snippet into a new snippet, then opens the
        // occurrence of the copy in the same position as the card the user acted on. Stops
        // silently on a null card, an empty node id, a missing snippet, no main card, a rejected
        // save or an empty result.
        if (card != null) {
            String tfid = card.getId();
            // Index of the occurrence to open in the copy; it stays 0 when the card is the series'
            // main card.
            int serialNumber = 0;
            String isid = card.getIsid();
            String nodeId = TimeFlowUtils.getNodeIdByPath(card.getInfocat());
            if (nodeId == null || nodeId.isEmpty()) {
                return;
            }
            InfoSnippet infoSnippet = TfExplorerProcessor.getInfoSnippet(isid);
            // The main card of the series is the type 3 card with ismaincard = 1; the first match
            // is used as the template.
            List<TimeCard> operateCards = TimeFlowServiceUtils.getTimeCardByCondition("isid ='" + isid + "' and type = " + 3 + " and ismaincard = 1");
            if (infoSnippet != null && operateCards != null && !operateCards.isEmpty()) {
                TimeCard operateCard = operateCards.get(0);
                // For a non-main card the last six characters of its id are parsed as its
                // position, for example an id ending in "000004" gives 4, the fifth card. The id
                // must be at least six characters long and end in digits, or substring or parseInt
                // throws.
                if (!operateCard.getId().equals(tfid)) {
                    String numberStr = tfid.substring(tfid.length() - 6);
                    if (numberStr != null && !numberStr.isEmpty()) {
                        serialNumber = Integer.parseInt(numberStr);
                    }
                }
                // Unlike doCopyOne, no process times are set, so the clone keeps the snippet's own
                // series times.
                InfoSnippet newInfo = TfExplorerProcessor.saveasInfoSnippet(infoSnippet, nodeId);
                //reset the create and update time for the infosnippet
                Date current = new Date();
                newInfo.getMainstruct().put("createdtime", current);
                newInfo.getMainstruct().put("updatedtime", current);

                //prepare the infosnippet before saving; stop if it is rejected
                if (!TfExplorerProcessor.handleInfoSnippetBeforeSave(newInfo)) {
                    return;
                }

                TimeInfo timeInfo = new TimeInfo();
                timeInfo.setInfoSnippet(newInfo);
                timeInfo.setRelateCard(operateCard);
                timeInfo.setAfterTimeLen(operateCard.getAfterTimeLen());

                // ActionType.All with no single card copies every occurrence of the series.
                String result = TimeFlowServiceUtils.updateTodoInfo(timeInfo, ActionType.All, null, true, true, false, false);

                if (result != null && !result.isEmpty()) {
                    List<TimeCard> list = TimeFlowServiceUtils.getTimeCardByCondition("isid = '" + result + "' and type = " + 3 + " order by starttime asc");
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    // Falls back to the first card when the position is past the end, for example
                    // position 4 with three copied cards opens index 0.
                    final TimeCard timeCard = list.size() > serialNumber ? list.get(serialNumber) : list.get(0);

                    final OAlertFrame copyFrame = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"),
                            "TimeFlowFrame",
                            adapter.getLocalString("TimeFlow_Editor_ToolBar_CopySuccess"), OConfirmFrame.ConfirmType.OK);
                    copyFrame.open(2);
                    copyFrame.lockFrame(lockFrame);

                    copyFrame.setFrameExecuter(new OBaseFrameExecuter() {

                        @Override
                        public void doBeforeClose() {

                        }

                        @Override
                        public void doAfterClose() {
                            //open todo for copy
                            FixedThreadPool.getInstance().execute(new Runnable() {

                                @Override
                                public void run() {
                                    SwingUtilities.invokeLater(new Runnable() {

                                        @Override
                                        public void run() {
                                            doOpen(timeCard, lockFrame);
                                        }
                                    });
                                }
                            });
                        }
                    });
                    // Same one-shot auto-close as in doCopyOne: after 2000 ms an alert still open
                    // is closed, which runs doAfterClose and opens the copy.
                    Timer timer = new Timer(2000, new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            if (!copyFrame.isClosed()) {
                                copyFrame.close();
                            }
                        }
                    });
                    timer.setRepeats(false);
                    timer.start();
                }
            }
        }
    }

    public static void doCommu() {
    }

    /**
     * operateType has the form "type-action", and only type "5" is handled. For example
     * "5-deleteOne" splits into "5" and "deleteOne", giving ActionType.One with flag 2, so the
     * occurrence is deleted at once; "5-delete" gives ActionType.All with flag 1, so a confirm
     * dialog comes first. Any other part count, type or action leaves the flag at 0 and deletes
     * nothing.
     */
    public static void doDelete(TimeCard card, final OBaseFrame lockFrame, String operateType) {
        if (!StringUtils.isEmpty(operateType) && card != null) {

            // Deletion is refused while the snippet is open in either editor cache; the user gets
            // an alert instead.
            if (OISEditorCache.getISEditorFromCache(card.getIsid()) != null
                    || TimeFlowCacheManager.getEditor(card.getIsid()) != null) {
                TimeFlowUtils.showAlertFrame(adapter.getLocalString("TimeFlow_Warn_Memo_DeleteAlert"), lockFrame);
                return;
            }
            String[] splits = operateType.split("-");
            if (splits.length == 2) {
                String type = splits[0];
                String action = splits[1];

                ActionType actionType = ActionType.All;
                if (type != null && action != null) {
                    if ("5".equals(type)) {
                        int deleteFlag = 0;
                        if ("delete".equals(action)) {
                            actionType = ActionType.All;
                            deleteFlag = 1;
                        } else if ("deleteAll".equals(action)) {
                            actionType = ActionType.All;
                            deleteFlag = 2;
                        } else if ("deleteOne".equals(action)) {
                            actionType = ActionType.One;
                            deleteFlag = 2;
                        } else if ("deleteOneAndAfter".equals(action)) {
                            actionType = ActionType.OneAndAfter;
                            deleteFlag = 2;
                        } else if ("deleteCompleted".equals(action)) {
                            actionType = ActionType.Completed;
                            deleteFlag = 2;
                        }
                        // Flag 1 deletes only from the confirm dialog's Yes button; flag 2 deletes
                        // without asking.
                        if (deleteFlag == 1) {
                            // actionType is reassigned above, so the lambda needs this final copy.
                            final ActionType finalActionType = actionType;
                            OConfirmFrame deleteFrame = showDeleteConfirm(lockFrame);
                            deleteFrame.getBtnYes().addActionListener(e -> deleteTodo(card, finalActionType));
                        } else if (deleteFlag == 2) {
                            deleteTodo(card, actionType);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the delete confirm frame with localized content and title, adds the delete tip, and
     * returns it so the caller can attach the Yes action.
     */
    static OConfirmFrame showDeleteConfirm(OBaseFrame baseFrame) {
        OConfirmFrame confirmFrame = TimeFlowUtils.showConfirmFrame(adapter.getLocalString("TimeFlow_Warn_Edit_DeleteContent"),
                adapter.getLocalString("TimeFlow_Warn_Topic_DeleteWarn"), baseFrame);
        TimeFlowUtils.setDelConfirmTip(confirmFrame);
        return confirmFrame;
    }

    /**
     * Does nothing when the card has no isid. Each call creates a fresh global operation id; the
     * card's pipsid and id are passed only when the id is non-blank, otherwise pipsid stays null
     * and the id list is empty. deleteByActionType then deletes by the given action type.
     */
    static void deleteTodo(TimeCard card, ActionType actionType) {
        if (!StringUtils.isEmpty(card.getIsid())) {
            String operid = DataStoreUtil.createGlobalSimpleID();
            String infoId = card.getIsid();
            String pipsid = null;
            List<String> ids = new ArrayList<>();
            if (card != null && card.getId() != null
                    && !card.getId().trim().isEmpty()) {
                pipsid = card.getPipsid();
                ids.add(card.getId());
            }
            TimeFlowUtils.deleteByActionType(infoId, pipsid, ids, actionType, operid, false);
        }
    }
}
