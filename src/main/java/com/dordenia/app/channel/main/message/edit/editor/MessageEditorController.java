/*
 * Drives a message editor. It handles the editor's buttons, the sender account choice and
 * attachment events, and moves data between the MessageEditorPane and its MessageEditorModel.
 * Cancel, save-draft and send each read the pane's values into the model first. They may then ask
 * the user through a confirm frame, hand the message to ChannelProcessor on the FixedThreadPool,
 * and drop the edit entry from ChannelAppModel. Attachments come from local files copied into the
 * app save path, or from chosen info snippets exported to files on a worker thread. Both paths
 * check a size total against the model before adding items and refreshing the pane's attachment
 * list.
 */
package com.dordenia.app.channel.main.message.edit.editor;

import com.dordenia.app.channel.ChannelIFrame;
import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.app.channel.executer.ChannelExecutor;
import com.dordenia.app.channel.main.message.editor.FileAttachURIItem;
import com.dordenia.app.channel.main.message.editor.FileAttachmentEvent;
import com.dordenia.app.channel.main.message.editor.FileAttachmentListener;
import com.dordenia.app.channel.main.message.editor.MessageEditorModel;
import com.dordenia.app.channel.main.message.editor.MessageEditorPane;
import com.dordenia.app.channel.main.message.send.MessageSendProgress;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.app.channel.util.ChannelAppFileUtil;
import com.dordenia.app.channel.util.ChannelShowUtil;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowListener;
import com.dordenia.app.explorer.widget.iseditor.frame.ChooseExportFormatFrame;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow;
import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.data.FileItemManager;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowEvent;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;

/**
 * Implements the three listener interfaces so that one instance handles the pane's commands, the
 * account selection and attachment changes, all against one model.
 */
public class MessageEditorController
  implements ActionListener, ItemListener, FileAttachmentListener
{
  private MessageEditorPane editor;
  private MessageEditorModel model;
  private UIAdapterUtil adapterUtil;
  /**
   * Holds the most recently opened confirm frame. The Yes and No listeners read this field when
   * clicked and close whatever frame it holds at that moment.
   */
  private ONormalFrame tempFrame;
  
  /**
   * Takes the model from the pane once, so the pane and this controller keep working on the same
   * model reference.
   */
  public MessageEditorController(MessageEditorPane editor)
  {
    this.editor = editor;
    this.model = editor.getModel();
    this.adapterUtil = UIAdapterUtil.getInstance();
  }
  
  /**
   * Dispatches on the action command text. The checks are independent ifs, but the five command
   * strings are distinct, so one event runs at most one branch. Every branch that reads the
   * message first calls editor.getEditedValue(); cancel and save-draft also call
   * requireMessageData() before the model is used.
   */
  public void actionPerformed(ActionEvent e)
  {
    if (e.getActionCommand().equals("addLocal")) {
      addAttachment();
    }
    if (e.getActionCommand().equals("addIS")) {
      addAttachment_IS();
    }
    if (e.getActionCommand().equals("cancelEdit"))
    {
      this.editor.getEditedValue();
      this.model.requireMessageData();
      // When checkNeedSave is false, the edit entry is dropped at once and nothing is saved.
      boolean needSave = this.model.checkNeedSave();
      if (needSave)
      {
        this.tempFrame = new OConfirmFrame(this.adapterUtil.getLocalString("Channel_Alert_Title"), null, this.adapterUtil.getLocalString("Channel_EditMsg_IsSaveMsg"), OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true, false });
        
        this.tempFrame.getBtnYes().setText(this.adapterUtil.getLocalString("Channel_EditMsg_Yes"));
        // Yes saves: the message goes to backOutMessage on a pool thread, while the edit entry is
        // removed right away on this thread without waiting for that work.
        this.tempFrame.getBtnYes().addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            MessageEditorController.this.tempFrame.close();
            FixedThreadPool.getInstance().execute(new ChannelExecutor(false)
            {
              public void work()
              {
                ChannelProcessor.backOutMessage(MessageEditorController.this.model.getMessage());
              }
            });
            ChannelCache.getClassSingle(ChannelAppModel.class).removeEditMessage(MessageEditorController.this.model.getSrcMessage());
          }
        });
        this.tempFrame.getBtnNo().setText(this.adapterUtil.getLocalString("Channel_EditMsg_No"));
        // No discards the changes and only removes the edit entry.
        this.tempFrame.getBtnNo().addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            MessageEditorController.this.tempFrame.close();
            ChannelCache.getClassSingle(ChannelAppModel.class).removeEditMessage(MessageEditorController.this.model.getSrcMessage());
          }
        });
        ChannelShowUtil.showFrameInApp(this.tempFrame);
      }
      else
      {
        ChannelCache.getClassSingle(ChannelAppModel.class).removeEditMessage(this.model.getSrcMessage());
      }
    }
    // Saving a draft runs the same backOutMessage call as the Yes choice on cancel, but with no
    // prompt.
    if (e.getActionCommand().equals("saveDraft"))
    {
      this.editor.getEditedValue();
      this.model.requireMessageData();
      
      FixedThreadPool.getInstance().execute(new ChannelExecutor(false)
      {
        public void work()
        {
          ChannelProcessor.backOutMessage(MessageEditorController.this.model.getMessage());
        }
      });
      ChannelCache.getClassSingle(ChannelAppModel.class).removeEditMessage(this.model.getSrcMessage());
    }
    // Send checks run in order and stop at the first failure: no recipient, then an address in
    // error, then an empty subject. Only the empty subject asks for confirmation instead of
    // refusing.
    if (e.getActionCommand().equals("sendMail"))
    {
      this.editor.getEditedValue();
      if (this.model.getToContactItems().isEmpty()) {
        OAlertFrame alertFrame = new OAlertFrame(this.adapterUtil.getLocalString("Channel_Alert_Title"), null, this.adapterUtil.getLocalString("Channel_EditMsg_NoToaddr"), OConfirmFrame.ConfirmType.WARN);
        
        ChannelShowUtil.showFrameInApp(alertFrame);
        return;
      }
      // An empty string means no address was reported. A non-empty one is formatted into the
      // warning text.
      String errAddr = this.model.getErrAddr();
      if (!errAddr.isEmpty())
      {
        OAlertFrame alertFrame = new OAlertFrame(this.adapterUtil.getLocalString("Channel_Alert_Title"), null, String.format(this.adapterUtil.getLocalString("Channel_EditMsg_AddrError"), new Object[] { errAddr }), OConfirmFrame.ConfirmType.WARN);
        
        ChannelShowUtil.showFrameInApp(alertFrame);
        return;
      }
      if (this.model.getMessage().getSubject().isEmpty())
      {
        this.tempFrame = new OConfirmFrame(this.adapterUtil.getLocalString("Channel_Alert_Title"), null, this.adapterUtil.getLocalString("Channel_EditMsg_NoSbuject"), OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true, false });
        
        // Only Yes gets a listener here. On Yes the localized default subject is set before the
        // attachment check, so on this path the message is not sent with an empty subject.
        this.tempFrame.getBtnYes().addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            MessageEditorController.this.tempFrame.close();
            
            MessageEditorController.this.model.getMessage().setSubject(MessageEditorController.this.adapterUtil.getLocalString("Channel_EditMsg_DefaultSubject"));
            MessageEditorController.this.checkAttachAndsend();
          }
        });
        ChannelShowUtil.showFrameInApp(this.tempFrame);
      }
      else
      {
        checkAttachAndsend();
      }
    }
  }
  
  /**
   * Second stage of sending, reached straight from sendMail or after the empty-subject confirm.
   * requireMessageData runs here because the sendMail branch did not call it. When
   * checkInputInAttach returns true, one more confirm comes before send().
   */
  private void checkAttachAndsend()
  {
    this.model.requireMessageData();
    if (this.model.checkInputInAttach())
    {
      this.tempFrame = new OConfirmFrame(this.adapterUtil.getLocalString("Channel_Alert_Title"), null, this.adapterUtil.getLocalString("Channel_EditMsg_NoAttcah"), OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true, false });
      
      this.tempFrame.getBtnYes().addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          MessageEditorController.this.tempFrame.close();
          MessageEditorController.this.send();
        }
      });
      ChannelShowUtil.showFrameInApp(this.tempFrame);
    }
    else
    {
      send();
    }
  }
  
  /**
   * Opens the progress frame before queuing the work. On the pool thread backOutMessage runs
   * before sendMessage, and the edit entry is removed on the calling thread without waiting for
   * either.
   */
  private void send()
  {
    new MessageSendProgress(this.model.getSender(), this.model.getMessage(), true, true).open();
    
    FixedThreadPool.getInstance().execute(new ChannelExecutor(false)
    {
      public void work()
      {
        ChannelProcessor.backOutMessage(MessageEditorController.this.model.getMessage());
        ChannelProcessor.sendMessage(MessageEditorController.this.model.getMessage(), true);
      }
    });
    ChannelCache.getClassSingle(ChannelAppModel.class).removeEditMessage(this.model.getSrcMessage());
  }
  
  /**
   * Copies the selected item's text into the model as the account name and asks the pane to update
   * the sender. Deselection events are ignored.
   */
  public void itemStateChanged(ItemEvent e)
  {
    // 1 is ItemEvent.SELECTED
    if (e.getStateChange() == 1)
    {
      this.model.setAccountName(e.getItem().toString());
      this.editor.updateSender();
    }
  }
  
  /**
   * Only delete and empty operations that carry an item remove it from the model and refresh the
   * pane. Other operation types, or a missing item, change nothing.
   */
  public void fileAttachChange(FileAttachmentEvent event)
  {
    if (((event.getOperType().equals(FileAttachmentEvent.FILEATTACH_OPER.ATTCAH_DELETE)) || (event.getOperType().equals(FileAttachmentEvent.FILEATTACH_OPER.ATTACH_EMPTY))) && (event.getOperItem() != null))
    {
      FileAttachURIItem operItem = event.getOperItem();
      this.model.removeAttachItem(operItem);
      this.editor.refreshAttachments();
    }
  }
  
  /**
   * Opens a local multi-file picker limited to files. Its listener does the size check, copying
   * and attaching when the user completes the choice.
   */
  private void addAttachment()
  {
    OLocalSelectFilesWindow fileChose = new OLocalSelectFilesWindow(UIAdapterUtil.getInstance().getLocalString("Channel_EditMsg_SelectAtt"));
    
    fileChose.setIsHasCheckBox(false);
    fileChose.setMultipleChoice(true);
    fileChose.setIsHasSearchBox(true);
    fileChose.setChooseDataType(OLocalSelectFilesWindow.ChooseDataType.FILE);
    fileChose.naviToDefaultPath();
    fileChose.addWindowListener(new OLocalSelectFilesWindowListener()
    {
      public void actionCompleted(OLocalSelectFilesWindowEvent olsfwe)
      {
        List<FileItem> fileItems = olsfwe.getFiles();
        List<String> filePathes = new ArrayList();
        List<FileAttachURIItem> attachURIItems = new ArrayList();
        boolean sizeAllow = true;
        boolean fileGet = true;
        long fileSizeSum = 0L;
        // The whole selection is size-checked once, before any copy. For example, files of 3 and 4
        // megabytes give a fileSizeSum of 7 megabytes, and checkAttachSize accepts or rejects all
        // of them together.
        for (FileItem fileItem : fileItems) {
          fileSizeSum += fileItem.getSize().longValue();
        }
        if (!MessageEditorController.this.model.checkAttachSize(fileSizeSum)) {
          sizeAllow = false;
        }
        if (sizeAllow)
        {
          // The loop stops at the first file that cannot be copied or is not an existing regular
          // file. Any attachURIItems built so far are then dropped, and only the load-failure
          // alert is shown.
          for (FileItem fileItem : fileItems)
          {
            File file = fileItem.getFile();
            // Files from a phone are copied off the device into the save path. Other sources are
            // copied there under their own name, in a numbered subfolder when that name is taken,
            // and the attachment then points at the copy.
            if (fileItem.getSource().equals(DataSource.Phone)) {
              try
              {
                FileItemManager manager = new FileItemManager();
                List<FileItem> items = new ArrayList();
                items.add(fileItem);
                String tempDir = ChannelAppFileUtil.getSavePath();
                filePathes = manager.copyFilesFromDevice(items, tempDir);
                file = new File(filePathes.get(0));
                if ((filePathes == null) || (!file.exists()))
                {
                  fileGet = false;
                  break;
                }
              }
              catch (Exception e)
              {
                OriLog.getLogger(getClass()).error(e);
                
                fileGet = false;
                break;
              }
            } else {
              try
              {
                File saveFile = ChannelAppFileUtil.uniqueSaveFile(file.getName());
                
                OFileTool.copyFile(file, saveFile);
                file = saveFile;
              }
              catch (Exception e)
              {
                OriLog.getLogger(getClass()).error(e);
                
                fileGet = false;
                break;
              }
            }
            // This check applies to the file after copying, so a copy that did not produce a
            // regular file also aborts the batch.
            if ((!file.isFile()) || (!file.exists()))
            {
              fileGet = false;
              break;
            }
            // The attachment records the copy's file URI, name and length, not those of the picked
            // original.
            attachURIItems.add(new FileAttachURIItem(file.toURI().toString(), file.getName(), file.length()));
          }
          if (!fileGet)
          {
            OAlertFrame oAlertFrame = new OAlertFrame(MessageEditorController.this.adapterUtil.getLocalString("Channel_Alert_Title"), null, MessageEditorController.this.adapterUtil.getLocalString("Channel_EditMsg_AddAttach_Load_Fail"), OConfirmFrame.ConfirmType.WARN);
            ChannelShowUtil.showFrameInApp(oAlertFrame);
            return;
          }
          // Items are added only when every file succeeded; the pane then refreshes its attachment
          // list.
          MessageEditorController.this.model.addAttachItems(attachURIItems);
          MessageEditorController.this.editor.refreshAttachments();
        }
        else
        {
          OAlertFrame oAlertFrame = new OAlertFrame(MessageEditorController.this.adapterUtil.getLocalString("Channel_Alert_Title"), null, MessageEditorController.this.adapterUtil.getLocalString("Channel_EditMsg_AddAttach_Size_Error"), OConfirmFrame.ConfirmType.WARN);
          
          ChannelShowUtil.showFrameInApp(oAlertFrame);
        }
      }
    });
    ChannelShowUtil.showFrameInApp(fileChose);
  }
  
  /**
   * Opens the info-snippet picker. On completion, its listener size-checks the chosen snippets,
   * then shows a format chooser. The chooser's Yes button reopens this picker, and its No button,
   * relabeled as add, starts the export.
   */
  private void addAttachment_IS()
  {
    String treePath = "[1]";
    final OPipsSelectFilesWindow exFileWin = new OPipsSelectFilesWindow(UIAdapterUtil.getInstance().getLocalString("Channel_EditMsg_AddAttach_SelectIs"), OISEditorProcessor.getDefaultPercPath(), 1, 
      UIAdapterUtil.getInstance().getLocalString("Channel_EditMsg_AddAttach_FileNameLabel"), true, "", 
      UIAdapterUtil.getInstance().getLocalString("Channel_EditMsg_AddAttach_Next"), false, false, "", true, 
      true);
    
    exFileWin.setTreePath(treePath);
    exFileWin.setFrameIcon(ChannelAppConstant.FRAMEICON_CHANNEL);
    exFileWin.setFrameClass("ChannelIFrame");
    exFileWin.addListeners(new OPipsSelectFilesWindowListener()
    {
      public void actionCompleted(OPipsSelectFilesWindowEvent opsfwe)
      {
        // Raw ids may hold several comma-separated ids. The map is keyed by each part, and
        // transferIsids then splits, trims and dedups the id list in first-seen order.
        List<String> ids = MessageEditorController.this.getInfoSnippetIDAppend((List)opsfwe.getInfors());
        HashMap<String, String> mapTpids = MessageEditorController.this.getInfoTpidAppend((List)opsfwe.getInfors());
        ids = MessageEditorController.this.transferIsids(ids);
        long fileSizeSum = 0L;
        // Only snippets whose template enables unstructured data count. Their dsize, when it is a
        // Long, adds to a running total that is checked after each one, so the alert can appear
        // before all snippets are read. Example: sizes 2 and 5 give checks at 2, then at 7.
        for (String isid : ids)
        {
          InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(isid, mapTpids.get(isid), false);
          if (infoSnippet != null)
          {
            boolean isEnableUnsc = InfoSnippetHelper.isEnableUnstrucData(infoSnippet.getIstemplate());
            if (isEnableUnsc)
            {
              Object dsize = infoSnippet.getMainstruct().get("dsize");
              if ((dsize != null) && ((dsize instanceof Long))) {
                fileSizeSum += ((Long)dsize).longValue();
              }
              if (!MessageEditorController.this.model.checkAttachSize(fileSizeSum))
              {
                OAlertFrame oAlertFrame = new OAlertFrame(MessageEditorController.this.adapterUtil.getLocalString("Channel_Alert_Title"), null, MessageEditorController.this.adapterUtil.getLocalString("Channel_EditMsg_AddAttach_Size_Error"), OConfirmFrame.ConfirmType.WARN);
                
                ChannelShowUtil.showFrameInApp(oAlertFrame);
                return;
              }
            }
          }
        }
        final List<String> resultIds = ids;
        final HashMap<String, String> resultMapTpid = mapTpids;
        String filetype = "";
        // filetype sets the chooser's default. Several ids give "org"; a single id gives that
        // snippet's dformat property text, or an empty string when the property is absent.
        if (ids.size() > 1)
        {
          filetype = "org";
        }
        else
        {
          InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(ids.get(0), "", false);
          
          Object objDformat = infoSnippet.getProperty().get("dformat");
          if (objDformat == null) {
            filetype = "";
          } else {
            filetype = objDformat.toString();
          }
        }
        final ChooseExportFormatFrame chooseFormatframe = new ChooseExportFormatFrame(UIAdapterUtil.getInstance().getLocalString("Channel_EditMsg_AddAttach_Format"), UIAdapterUtil.getInstance().getLocalString("Channel_EditMsg_AddAttach_Format_RadioButton"), filetype);
        
        chooseFormatframe.setTitle(UIAdapterUtil.getInstance().getLocalString("Channel_EditMsg_AddAttach_Format_Title"));
        if (chooseFormatframe.getBtnNo() != null) {
          chooseFormatframe.getBtnNo().setText(UIAdapterUtil.getInstance().getLocalString("Channel_EditMsg_AddAttach_Add"));
        }
        // Yes goes back to the snippet picker by showing the same window again.
        chooseFormatframe.getBtnYes().addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            chooseFormatframe.close();
            if (exFileWin != null) {
              ChannelShowUtil.showFrameInApp(exFileWin);
            }
          }
        });
        // The format choice is read before the frame closes. The ids and timeperiod map captured
        // after the size check are passed on unchanged.
        chooseFormatframe.getBtnNo().addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            boolean dordeniaFormat = chooseFormatframe.isDordeniaFormat();
            chooseFormatframe.close();
            MessageEditorController.this.exportInfoToLocal(resultIds, resultMapTpid, dordeniaFormat);
          }
        });
        chooseFormatframe.setFrameIcon(ChannelAppConstant.FRAMEICON_CHANNEL);
        chooseFormatframe.setFrameClass("ChannelIFrame");
        // The chooser is opened first and then locked to the channel frame taken from
        // ChannelCache; the picker below uses the same order.
        chooseFormatframe.open();
        chooseFormatframe.lockFrame((OBaseFrame)ChannelCache.getClassSingle(ChannelIFrame.class));
      }
      
    });
    exFileWin.open();
    exFileWin.lockFrame((OBaseFrame)ChannelCache.getClassSingle(ChannelIFrame.class));
  }
  
  /**
   * Collects each view's id as is, in order; ids that contain commas stay whole here.
   */
  private List<String> getInfoSnippetIDAppend(List<IsView> items)
  {
    List<String> idlist = new ArrayList();
    for (IsView item : items) {
      idlist.add(item.getId());
    }
    return idlist;
  }
  
  /**
   * Maps every non-empty comma-separated part of an id to the view's timeperiod text. A missing
   * value becomes the text "null" through string concatenation. A later view with the same id part
   * overwrites the earlier value. Example: id "a,b" with timeperiod 3 gives a->3 and b->3.
   */
  private HashMap<String, String> getInfoTpidAppend(List<IsView> items)
  {
    HashMap<String, String> map = new HashMap();
    for (IsView item : items)
    {
      String id = item.getId();
      String tpid = item.get("timeperiod") + "";
      if (id.contains(","))
      {
        String[] strs = id.split(",");
        for (String str : strs) {
          if ((str != null) && (!str.equals(""))) {
            map.put(str, tpid);
          }
        }
      }
      else
      {
        map.put(id, tpid);
      }
    }
    return map;
  }
  
  /**
   * Returns a null or empty list as the same object. Otherwise it builds a new list of trimmed,
   * non-empty ids split on commas, dropping duplicates and keeping the first occurrence. Example:
   * ["a, b", "b", " "] gives ["a", "b"].
   */
  public List<String> transferIsids(List<String> isids)
  {
    if ((isids == null) || (isids.isEmpty())) {
      return isids;
    }
    List<String> ret = new ArrayList();
    for (int i = 0; i < isids.size(); i++)
    {
      String indexId = isids.get(i);
      if ((indexId != null) && (!indexId.trim().isEmpty()))
      {
        indexId = indexId.trim();
        String[] splitIds = indexId.split(",");
        for (int j = 0; j < splitIds.length; j++) {
          if ((splitIds[j] != null) && (!splitIds[j].trim().isEmpty()) && (!ret.contains(splitIds[j].trim()))) {
            ret.add(splitIds[j].trim());
          }
        }
      }
    }
    return ret;
  }
  
  /**
   * Shows the waiting pane on the calling thread, then exports each snippet on a pool thread and
   * attaches the written files. UI work after the export goes back to the Swing thread through
   * invokeLater. Both the early return and the normal end hide the waiting pane again.
   */
  private void exportInfoToLocal(final List<String> listIsid, final HashMap<String, String> mapTpids, final boolean dordeniaFormat)
  {
    ChannelCache.getClassSingle(ChannelIFrame.class).showWaitingPane(true);
    FixedThreadPool.getInstance().execute(new ChannelExecutor(false)
    {
      public void work()
      {
        HashMap<String, String> isidAndTpid = new HashMap();
        List<String> filePathes = new ArrayList();
        List<String> isids = new ArrayList();
        for (int j = 0; j < listIsid.size(); j++)
        {
          String isid = listIsid.get(j);
          // Snippets that cannot be loaded are skipped without an alert and add nothing to either
          // list.
          InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(isid, mapTpids.get(isid), false);
          if (infoSnippet != null)
          {
            StringBuilder fullPath = new StringBuilder();
            
            String fileName = OISEditorTool.createExportFileName(infoSnippet, dordeniaFormat);
            fullPath.append(ChannelAppFileUtil.getSavePath());
            File tempFile = new File(fullPath.toString());
            // Creates the save directory when it is missing. mkdir creates only the last level of
            // the path.
            if (!tempFile.exists()) {
              tempFile.mkdir();
            }
            fullPath.append(fileName);
            if (dordeniaFormat)
            {
              // The dordenia format stamps the snippet with email delivery and the default email
              // account before it is written.
              infoSnippet.setDeliveryChannelType(ChannelType.EMAIL);
              infoSnippet.setDeliveryChannelAccount(OISEditorProcessor.getDefaultEMailAccount());
              OISEditorProcessor.exportInfoSnippet(infoSnippet, fullPath.toString());
            }
            else
            {
              // A failed original-format export stops the whole job. The alert names the snippet
              // title and its file type text, and the return skips attaching files already
              // exported for earlier snippets.
              boolean exportFlag = OISEditorTool.exportIsByOriginalFormat(infoSnippet, fullPath.toString());
              if (!exportFlag)
              {
                Object objDformat = infoSnippet.getProperty().get("dformat");
                String showTextByFiletype = OISEditorTool.getShowTextByFiletype(objDformat == null ? "" : objDformat.toString());
                
                final String alertMsg = String.format(MessageEditorController.this.adapterUtil.getLocalString("Channel_EditMsg_AddAttach_ISNoUnstrucData"), new Object[] { InfoSnippetHelper.getLocalTitleByInfo(infoSnippet), showTextByFiletype });
                SwingUtilities.invokeLater(new Runnable()
                {
                  public void run()
                  {
                    ChannelCache.getClassSingle(ChannelIFrame.class).showWaitingPane(false);
                    OAlertFrame alertFrame = new OAlertFrame(MessageEditorController.this.adapterUtil.getLocalString("Channel_Alert_Title"), null, alertMsg, OConfirmFrame.ConfirmType.WARN);
                    
                    ChannelShowUtil.showFrameInApp(alertFrame);
                  }
                });
                return;
              }
            }
            // ".htmlx" exports are attached as the matching ".txt" file
            if (fileName.endsWith(".htmlx"))
            {
              String htmlFilepath = fullPath.toString().substring(0, fullPath.toString().lastIndexOf(".")) + ".txt";
              filePathes.add(htmlFilepath);
            }
            else
            {
              filePathes.add(fullPath.toString());
            }
            // filePathes and isids grow together, one entry per exported snippet, so index i in
            // both lists refers to the same snippet.
            isids.add(isid);
          }
        }
        List<FileAttachURIItem> attachURIItems = new ArrayList();
        // Attachments are built only when the two lists are non-empty and of equal length, and
        // only for paths that exist as regular files; a missing file is skipped silently.
        if ((!filePathes.isEmpty()) && (filePathes.size() == isids.size())) {
          for (int i = 0; i < filePathes.size(); i++)
          {
            String filePath = filePathes.get(i);
            String isid = isids.get(i);
            File file = new File(filePath);
            if ((file.isFile()) && (file.exists())) {
              // The last argument is "0" for the dordenia format and "1" for the original format.
              attachURIItems.add(new FileAttachURIItem(null, file.toURI().toString(), file.getName(), file.length(), Boolean.valueOf(false), isid, 
                dordeniaFormat ? "0" : "1"));
            }
          }
        }
        // The model is updated on the pool thread. Only the pane refresh and hiding the waiting
        // pane run on the Swing thread.
        MessageEditorController.this.model.addAttachItems(attachURIItems);
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            MessageEditorController.this.editor.refreshAttachments();
            ChannelCache.getClassSingle(ChannelIFrame.class).showWaitingPane(false);
          }
        });
      }
    });
  }
}
