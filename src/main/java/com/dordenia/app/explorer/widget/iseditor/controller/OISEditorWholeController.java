/*
 * Controller for the whole-info-snippet editor, wiring the editor panel to its model. It handles
 * the toolbar and menu commands: save, save-as, attachments, share, export, communication and the
 * More menu. Before saving it runs a naming/version conflict check, and it applies whatever
 * resolution the user picks. Most post-save actions work by storing an event in the model and then
 * re-dispatching a NEW_SAVE command. The saveMode field is shared state: save() uses it to choose
 * the save or save-as thread, and conflictResolved uses it to choose which snippet to edit. It
 * also reacts to fold, maximize, path-switch and unstructured-editor load events, so setPage and
 * setModel must be called before any event reaches it.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedListener;
import com.dordenia.app.explorer.widget.iseditor.event.HorizontalFolderEvent;
import com.dordenia.app.explorer.widget.iseditor.event.HorizontalFolderListener;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorListener;
import com.dordenia.app.explorer.widget.iseditor.event.OPathSwitchButtonEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPathSwitchButtonListener;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowListener;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorBusinessEvent;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorImportModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorWholeModel;
import com.dordenia.app.explorer.widget.iseditor.util.AttachInfoParser;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerVipUtils;
import com.dordenia.app.explorer.widget.iseditor.util.InfoBussinessUtil;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorWholePanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolveFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolvePanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.app.explorer.widget.iseditor.view.model.PipsConflictResolveModel;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.IUnstruEditor;
import com.dordenia.app.explorer.widget.mainstruct.event.MaxEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.MaxEditorListener;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.app.explorer.widget.mainstruct.event.VerticalFolderEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.VerticalFolderListener;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.event.OPercPathSwitchEvent;
import com.dordenia.framework.widget.basic.event.OPercPathSwitchListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.PerformLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;

/**
 * Registered as the listener for several widget event types. None of the handlers checks page or
 * model for null, so both must be set first.
 */
public class OISEditorWholeController
  implements ActionListener, ConflictResolvedListener, OPathSwitchButtonListener, HorizontalFolderListener, OPercPathSwitchListener, UnstruEditorListener, VerticalFolderListener, MaxEditorListener
{
  private OISEditorWholePanel page;
  private OISEditorWholeModel model;
  private UnstruData dataPack;
  private CommonEditor nonStructEditor;
  /**
   * Shared across every controller instance because it is static.
   */
  private static boolean saved = false;
  /**
   * Holds either "save" or "saveas". save() and conflictResolved branch on this value, and any
   * other value makes save() do nothing.
   */
  private String saveMode = "save";
  private UIAdapterUtil adapter;
  /**
   * Handed to the model as its switch path just before a save-as thread starts.
   */
  private String tempSwitchpath;
  private PerformLogger performLogger = new PerformLogger();
  
  /**
   * Built lazily on the first Communication click and reused for every later click.
   */
  private OPopupMenu popupMenuCommu;
  
  /**
   * Built lazily on the first More click and reused afterwards.
   */
  private OPopupMenu popupMenuMore;
  
  /**
   * Fires the "start_commu" command back into actionPerformed.
   */
  private OMenuItem menuItemStartCommu;
  
  private OMenuItem menuItemLookCommu;
  /**
   * Destination path for selecting existing attachment info. It is set both by relation commands
   * and by clickAttachInfo.
   */
  private String pathSelectAttachInfo;
  /**
   * The button last passed to clickAttachInfo. Relation commands anchor the add-attach popup to
   * it, so it stays null until ATTACH has been handled once.
   */
  private JComponent compAddAttachInfo;
  
  /**
   * Caches the shared adapter used for localized strings, images, fonts and base sizes.
   */
  public OISEditorWholeController()
  {
    this.adapter = UIAdapterUtil.getInstance();
  }
  
  public void setPage(OISEditorWholePanel page)
  {
    this.page = page;
  }
  
  public void setModel(OISEditorWholeModel model)
  {
    this.model = model;
  }
  
  /**
   * Single entry point for every button and menu item that registers this controller. Attachment
   * relation commands are resolved first; all other commands go through the switch.
   */
  public void actionPerformed(ActionEvent e)
  {
    String command = e.getActionCommand();
    
    // The source is disabled immediately to block repeated clicks while the command runs. Events
    // whose source is not a component are ignored, and each branch is responsible for re-enabling
    // the component when it is done.
    JComponent comp = null;
    if ((e.getSource() instanceof JComponent)) {
      comp = (JComponent)e.getSource();
      comp.setEnabled(false);
    }
    if (comp == null) {
      return;
    }
    String destpath = null;
    // Any command that AttachInfoParser maps to a destination path under the current node's life
    // path is treated as an attachment relation. The path and relation are stored in the model,
    // the add-attach-way popup opens, and the switch is never reached.
    String lifepath = PercNodeHelper.getLifePath(this.model.getPercnode().getFullPathList());
    if ((destpath = AttachInfoParser.getInstance().getDestPercpath(lifepath, 
      command)) != null)
    {
      this.model.setPathAttach(destpath);
      this.model.setRelation(command);
      this.pathSelectAttachInfo = AttachInfoParser.getInstance().getDestSelectPercpath(lifepath, command);
      comp.setEnabled(true);
      showSelectAddAttachWay(this.compAddAttachInfo);
      return;
    }
    switch (command)
    {
    // The button stays disabled on the success path; saveInfo re-enables it only when validation
    // fails or a conflict is found.
    case "NEW_SAVE": 
      this.performLogger.record("start OISEditorNew save info");
      
      saveInfo(comp);
      break;
    case "SAVE_AS": 
      // Predefined cursor 3 is AWT's wait cursor. It is cleared again once the save-as window has
      // been opened.
      comp.setCursor(Cursor.getPredefinedCursor(3));
      saveAsInfo();
      comp.setCursor(null);
      comp.setEnabled(true);
      break;
    case "ATTACH": 
      // For to-do category snippets, users who are neither VIP nor granted function code
      // "002002006" see the rights prompt instead of the attach menu.
      if ((PercNodeHelper.isToDoNode(this.model.getInfoSnippet().getMainstruct().get("infocat").toString())) && (!ExplorerVipUtils.isVip()) && (!ExplorerVipUtils.hasFuncAccess("002002006")))
      {
        comp.setEnabled(true);
        ExplorerVipUtils.lookVipRights("002002006");
        return;
      }
      clickAttachInfo(comp);
      comp.setCursor(null);
      comp.setEnabled(true);
      break;
    // The three attach choices record which attachment action should follow the save, then
    // re-dispatch NEW_SAVE. Because of this, the same validation, conflict check and save path run
    // before attaching.
    case "attach_select": 
      this.model.setEventAfterSave(OISEditorBusinessEvent.ATTACH_INFO_SELECT);
      actionPerformed(new ActionEvent(comp, 0, "NEW_SAVE"));
      comp.setCursor(null);
      comp.setEnabled(true);
      break;
    case "attach_new": 
      this.model.setEventAfterSave(OISEditorBusinessEvent.ATTACH_INFO_NEW);
      actionPerformed(new ActionEvent(comp, 0, "NEW_SAVE"));
      comp.setCursor(null);
      comp.setEnabled(true);
      break;
    case "attach_import": 
      this.model.setEventAfterSave(OISEditorBusinessEvent.ATTACH_INFO_IMPORT);
      actionPerformed(new ActionEvent(comp, 0, "NEW_SAVE"));
      comp.setCursor(null);
      comp.setEnabled(true);
      break;
    // Opens the attach popup just below the arrow button, using the COMP_HEIGHT base size as the
    // vertical offset.
    case "arrow": 
      if (this.page.getPopupMenuAttach() != null)
      {
        this.page.getPopupMenuAttach().show((JComponent)e.getSource(), 0, this.adapter.getGlobalBaseSize("COMP_HEIGHT"));
        comp.setEnabled(true);
      }
      break;
    // Share, export and start_commu follow the same pattern as the attach choices: store the
    // post-save event, then save through NEW_SAVE.
    case "SHARE": 
      comp.setCursor(Cursor.getPredefinedCursor(3));
      this.model.setEventAfterSave(OISEditorBusinessEvent.SHARE);
      actionPerformed(new ActionEvent(comp, 0, "NEW_SAVE"));
      comp.setCursor(null);
      comp.setEnabled(true);
      break;
    case "EXPORT": 
      comp.setCursor(Cursor.getPredefinedCursor(3));
      this.model.setEventAfterSave(OISEditorBusinessEvent.EXPORT);
      actionPerformed(new ActionEvent(comp, 0, "NEW_SAVE"));
      comp.setCursor(null);
      comp.setEnabled(true);
      break;
    // Communication requires a logged-in user; otherwise the login frame opens over the editor's
    // parent frame.
    case "COMMU": 
      comp.setEnabled(true);
      if (!DordeniaUtil.isLogin())
      {
        comp.setEnabled(true);
        
        DordeniaUtil.showLoginFrame(OISEditorTool.getParentFrame(this.page));
        return;
      }
      showCommuPopupMenu(comp);
      
      break;
    case "MORE": 
      showMorePopupMenu(comp);
      comp.setEnabled(true);
      break;
    case "start_commu": 
      comp.setCursor(Cursor.getPredefinedCursor(3));
      this.model.setEventAfterSave(OISEditorBusinessEvent.COMMU);
      actionPerformed(new ActionEvent(comp, 0, "NEW_SAVE"));
      comp.setCursor(null);
      comp.setEnabled(true);
      break;
    // Calls saveInfo directly, so unlike the re-dispatched commands it does not reset the cursor
    // or re-enable the button here.
    case "SAVE_AND_ADD_INITIALRECORD": 
      this.model.setEventAfterSave(OISEditorBusinessEvent.ADD_INITIAL_RECORD);
      saveInfo(comp);
    }
  }
  
  /**
   * Validates the title and the field input, copies the editor values into the snippet, then
   * either shows the conflict frame or saves straight away.
   */
  private void saveInfo(JComponent comp)
  {
    // An empty title produces an alert that names the template's title field, and the button is
    // re-enabled.
    if (this.page.getCurTopic().isEmpty())
    {
      OISEditorTool.showAlertFrame(this.page, String.format(this.adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Null"), new Object[] { InfoSnippetHelper.getFieldShowName(
        
        InfoSnippetHelper.getLocalTitleKey(this.model.getInfoSnippet().getIstemplate()), 
        this.model.getInfoSnippet()) }));
      comp.setEnabled(true);
      return;
    }
    // Runs the composite editor's own input checks; a false result aborts the save without any
    // alert from this method.
    if (!this.page.getCompositeEditor().beforeGetResultInputValidate())
    {
      comp.setEnabled(true);
      return;
    }
    // The panel values are copied into the snippet before the conflict data is built, so the check
    // sees the current title and version.
    this.model.setInfoSnippet(this.page.getValue(this.model.getInfoSnippet()));
    
    // Resets the mode so that a later conflictResolved edits the model's snippet rather than the
    // save-as copy.
    this.saveMode = "save";
    boolean isconflict = false;
    // Inputs for the conflict checker: the editor type, the target path, the current title, the
    // snippet's version and the file type.
    Map<String, Object> mapdata = new HashMap();
    mapdata.put("usetype", OISEditorFactory.OISEditorType.WHOLE_CREATE);
    mapdata.put("percpath", this.model.getPath());
    mapdata.put("localtitle", this.page.getCurTopic());
    mapdata.put("version", 
    

      InfoSnippetHelper.getVersionByInfo(this.model.getInfoSnippet()));
    mapdata.put("filetype", this.model.getFileType());
    
    ConflictResolutionEx conflict = new ConflictResolutionEx(mapdata);
    conflict.startcheck();
    isconflict = conflict.isConflict();
    // On a conflict the title field gets focus and the resolution frame opens. Saving then
    // continues in conflictResolved after the user chooses.
    if (isconflict)
    {
      this.page.selectTopicComp();
      if (comp != null) {
        comp.setEnabled(true);
      }
      showISConflictFrame(conflict);
    }
    else
    {
      if (!doBeforeSave()) {
        return;
      }
      save();
    }
  }
 /**
  * Prepares a snippet before saving. For contact-category snippets with an empty city, the city
  * extracted by InfoBussinessUtil is written into the model, but only when the extraction returns
  * a non-empty JSON object. Every path returns true.
  */
 private boolean doBeforeSave()
  {
    boolean ret = true;
    if (PercNodeHelper.isContactNode(this.model.getInfoSnippet().getMainstruct().get("infocat").toString())) {
      String cityValue = (String)this.model.getInfoSnippet().getMainstruct().get("city");
      if (StringUtils.isEmpty(cityValue)) {
        JSONObject extractCityObj = InfoBussinessUtil.extractCity(this.model.getInfoSnippet());
        if ((extractCityObj != null) && (extractCityObj.length() > 0)) {
          this.model.replaceCity(extractCityObj);
        }
      }
    }
    return ret;
  }
  /**
   * Starts the model's background save that matches saveMode. In save-as mode the switch path is
   * pushed to the model before the thread starts.
   */
  public void save()
  {
    if (this.saveMode.equals("saveas"))
    {
      this.model.setSwitchPath(this.tempSwitchpath);
      this.model.startSaveAsInfoThread();
    }
    else if (this.saveMode.equals("save"))
    {
      this.model.startSaveInfoThread();
    }
  }
  
  /**
   * Shows the communication menu under the anchor. The popup width is the label's text width plus
   * the icon width plus 10 spaces; for example, 60 px text, a 16 px icon and a space of 4 give 116
   * px.
   */
  private void showCommuPopupMenu(JComponent c)
  {
    if (this.popupMenuCommu == null)
    {
      this.popupMenuCommu = new OPopupMenu();
      
      String text = this.adapter.getLocalString("Pips_Operation_StartCommu");
      
      Image image = this.adapter.getLocalImage("/explorer/toolbar/commu_start_enabled.png");
      
      this.menuItemStartCommu = LayoutUtil.createMenuItem(text, "start_commu", image, this.adapter
        .getLocalImage("/explorer/toolbar/commu_start_enabled.png"));
      this.menuItemStartCommu.addActionListener(this);
      this.popupMenuCommu.add(this.menuItemStartCommu);
      
      int width = this.adapter.getStringW(this.menuItemStartCommu.getFont(), text) + image
        .getWidth(null) + 10 * this.model.getSpace();
      
      this.popupMenuCommu.setPopupSize(width, 
        this.popupMenuCommu.getPreferredSize().height);
    }
    this.popupMenuCommu.show(c, 0, c.getHeight());
  }
  
  /**
   * Shows the More menu, whose Save As and Export items route back into actionPerformed. Its width
   * is fixed at 25 spaces, so a space of 4 gives 100 px.
   */
  private void showMorePopupMenu(JComponent c)
  {
    if (this.popupMenuMore == null)
    {
      this.popupMenuMore = new OPopupMenu();
      
      OMenuItem menuItem = LayoutUtil.createMenuItem(this.adapter
        .getLocalString("Pips_Operation_Saveas"), "SAVE_AS", 
        this.adapter.getLocalImage("/explorer/toolbar/saveas_enabled.png"), this.adapter
        .getLocalImage("/explorer/toolbar/saveas_enabled.png"));
      
      menuItem.addActionListener(this);
      this.popupMenuMore.add(menuItem);
      
      menuItem = LayoutUtil.createMenuItem(this.adapter
        .getLocalString("Pips_Operation_Export"), "EXPORT", 
        this.adapter.getLocalImage("/explorer/toolbar/export_s_enabled.png"), 
        this.adapter.getLocalImage("/explorer/toolbar/export_s_enabled.png"));
      
      menuItem.addActionListener(this);
      this.popupMenuMore.add(menuItem);
      
      this.popupMenuMore.setPopupSize(25 * this.model.getSpace(), 
        this.popupMenuMore.getPreferredSize().height);
    }
    this.popupMenuMore.show(c, 0, c.getHeight());
  }
  
  /**
   * Sets the model's send flag from the destination-person field(s) in the editor. A String value
   * means a single field, and send is true only when that field is null or empty. Any other value
   * type leaves the flag unchanged.
   */
  private void setProcessmark(String destPersonnameKey, Object get)
  {
    if ((get instanceof String))
    {
      Object value = 
        
        OISEditorTool.getCompByFieldname(this.page.getCompositeEditor(), destPersonnameKey).getValue();
      if ((value != null) && (!value.toString().isEmpty())) {
        this.model.setSend(false);
      } else {
        this.model.setSend(true);
      }
    }
    else if ((get instanceof MainStruct))
    {
      MainStruct destMainStruct = (MainStruct)get;
      List<Map<String, Object>> values = null;
      // For a MainStruct, each sub-key is read from the editor as "key.subkey"; for example, key
      // "dest" with entries name and id reads "dest.name" and "dest.id".
      for (Map.Entry<Object, Object> entry : destMainStruct.entrySet())
      {
        String key = entry.getKey().toString();
        if (values == null) {
          values = new ArrayList();
        }
        StringBuilder strkey = new StringBuilder();
        strkey.append(destPersonnameKey);
        strkey.append(".");
        strkey.append(key);
        key = strkey.toString();
        Object value = OISEditorTool.getCompByFieldname(this.page.getCompositeEditor(), key)
          .getValue();
        Map<String, Object> data = new HashMap();
        data.put(key, value);
        
        values.add(data);
      }
      // Send becomes true only if every sub-field is null or empty; one filled field, such as
      // "dest.id" = "7", makes it false. An empty MainStruct leaves the flag unchanged.
      if ((values != null) && (!values.isEmpty()))
      {
        boolean flag = true;
        List<String> keys = new ArrayList();
        for (Map<String, Object> data : values)
        {
          Set<Map.Entry<String, Object>> entrySet = data.entrySet();
          for (Map.Entry<String, Object> entry : entrySet)
          {
            keys.add(entry.getKey());
            Object value = entry.getValue();
            boolean isNull = false;
            if ((value == null) || (value.toString().isEmpty())) {
              isNull = true;
            }
            flag = (flag) && (isNull);
          }
        }
        if (flag) {
          this.model.setSend(true);
        } else {
          this.model.setSend(false);
        }
      }
    }
  }
  
  /**
   * Returns the third '-'-separated segment, so "a-b-c-d" gives "c". A null or empty path, or one
   * with fewer than three segments, gives "".
   */
  private String getRelation(String path)
  {
    if ((path == null) || (path.isEmpty())) {
      return "";
    }
    String[] split = path.split("-");
    if (split.length < 3) {
      return "";
    }
    return split[2];
  }
  
  /**
   * Splits on ']' and returns the third piece with its bracket restored, so "[1][2][3]" gives
   * "[3]". Because String.split drops trailing empty pieces, "[1][2]" yields only two pieces and
   * returns "".
   */
  public String getTwoLevelPath(String path)
  {
    if ((path == null) || (path.isEmpty())) {
      return "";
    }
    String[] split = path.split("\\]");
    if (split.length < 3) {
      return "";
    }
    return split[2] + "]";
  }
  
  
  /**
   * Opens the add-attach-way popup below the given component, offset by COMP_HEIGHT.
   */
  private void showSelectAddAttachWay(JComponent comp)
  {
    this.page.getPopupMenuAddAttachWay().show(comp, 0, this.adapter.getGlobalBaseSize("COMP_HEIGHT"));
  }
  
  /**
   * Decides the attachment relation for an ATTACH click and remembers the clicked component for
   * later relation commands.
   */
  private void clickAttachInfo(JComponent comp)
  {
    this.compAddAttachInfo = comp;
    // With no attach popup, the relation defaults to the third ']' segment of the life path. The
    // first relation from the parser overrides that default when the parser returns any relations.
    // The destination paths are then looked up with an empty relation.
    if (this.page.getPopupMenuAttach() == null)
    {
      String percpath = PercNodeHelper.getLifePath(this.model.getPercnode().getFullPathList());
      


      String relationship = getTwoLevelPath(percpath);
      List<String> relations = AttachInfoParser.getInstance().getRelations(percpath);
      if (!relations.isEmpty()) {
        relationship = relations.get(0);
      }
      this.model.setRelation(relationship);
      String destPercpath = AttachInfoParser.getInstance().getDestPercpath(percpath, "");
      this.model.setPathAttach(destPercpath);
      
      String destSelectPercpath = AttachInfoParser.getInstance().getDestSelectPercpath(percpath, "");
      setPathSelectAttachInfo(destSelectPercpath);
      showSelectAddAttachWay(comp);
      return;
    }
    // The body of a drop-down button uses the first parser relation directly. Any other component
    // opens the attach popup so the user can choose a relation.
    if ((comp instanceof ODropDownButton))
    {
      String percpath = PercNodeHelper.getLifePath(this.model.getPercnode().getFullPathList());
      List<String> relations = AttachInfoParser.getInstance().getRelations(percpath);
      String destpercpath = AttachInfoParser.getInstance().getDestPercpath(percpath, 
        relations.get(0));
      this.model.setRelation(relations.get(0));
      this.model.setPathAttach(destpercpath);
      
      String destSelectPercpath = AttachInfoParser.getInstance().getDestSelectPercpath(percpath, relations.get(0));
      setPathSelectAttachInfo(destSelectPercpath);
      showSelectAddAttachWay(comp);
    }
    else
    {
      this.page.getPopupMenuAttach().show(comp, 0, this.adapter.getGlobalBaseSize("COMP_HEIGHT"));
    }
  }
  
  /**
   * Runs save-as. It checks the title, then lets the user pick a target in a file-selection window
   * rooted at the current life path, with the current title prefilled. When the user confirms, it
   * builds a copy of the snippet and opens it in a new SAVEAS editor.
   */
  private void saveAsInfo()
  {
    if (this.page.getCurTopic().isEmpty())
    {
      showAlertRenameFrame(String.format(this.adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Null"), new Object[] { InfoSnippetHelper.getFieldShowName(
        
        InfoSnippetHelper.getLocalTitleKey(this.model.getInfoSnippet().getIstemplate()), 
        this.model.getInfoSnippet()) }));
      return;
    }
    String pathchoole = 
    
      PercNodeHelper.getLifePath(this.model.getPercnode().getFullPathList());
    
    OPipsSelectFilesWindow infoChoose = 
      new OPipsSelectFilesWindow(this.adapter.getLocalString("ISEditor_OISEditorBatchController_Function_Saveas"), 
      pathchoole, 1, 
      this.adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Filename"), true, "", this.adapter
      .getGlobalString("Global_Button_Save"), true, false, null, false, false);
    

    infoChoose.setFileName(this.page.getCurTopic());
    infoChoose.setTreePath("[1]");
    infoChoose.addListeners(new OPipsSelectFilesWindowListener()
    {
      public void actionCompleted(OPipsSelectFilesWindowEvent e)
      {
        // Switching to save-as mode here means a conflict resolved later is applied to
        // model.getInfoSaveAs.
        OISEditorWholeController.this.saveMode = "saveas";
        String wholePath = e.getPath();
        String path = OISEditorTool.translate(
          PercNodeHelper.getSimplePath(wholePath));
        
        InfoSnippet infoNew = 
          OISEditorProcessor.saveasInfoSnippet(OISEditorWholeController.this.page.getValue(OISEditorWholeController.this.model.getInfoSnippet()), path);
        // Inside a serial group, the copy gets the next serial number (a group maximum of 4 gives
        // 5). Inside a version group, it gets a fixed default version label if its version is
        // empty. Outside any group, serialno is reset to 0 and version to "".
        if ((e.isInGroup()) && (e.getGroupView() != null))
        {
          IsView groupView = e.getGroupView();
          if (groupView.isSerialGroup())
          {
            infoNew.setSerialGroupId(groupView.getId());
            infoNew.getMainstruct().put("serialno", 
            

              OISEditorProcessor.getMaxSerialNo(groupView.getId()) + 1);
          }
          else if (groupView.isVersionGroup())
          {
            infoNew.setVersionGroupId(groupView.getId());
            Object objVer = infoNew.getMainstruct().get("version");
            if ((objVer == null) || (objVer.toString().isEmpty())) {
              infoNew.getMainstruct().put("version", "版本");
            }
          }
        }
        else
        {
          infoNew.getMainstruct().put("serialno", 0);
          infoNew.getMainstruct().put("version", "");
        }
        OISEditorFactory factory = new OISEditorFactory();
        HashMap<String, Object> initdata = new HashMap();
        initdata.put("percpath", path);
        initdata.put("infosnippet", infoNew);
        
        // The new editor starts from the translated simple path and the copied snippet.
        final ONormalFrame iseditor = factory.createOISEditor(OISEditorFactory.OISEditorType.SAVEAS, initdata);
        
        factory.getOISEditorView().addISEditorListener(new ISEditorListener()
        {
          public void fireISEditorChanged(ISEditorEvent editorEvent)
          {
            // After the new editor reports an explorer update, the explorer is asked, on the event
            // thread, to open the first saved id at the target path's life path. This assumes the
            // import model holds at least one id.
            if (editorEvent.getType() == ISEditorEvent.EXPLORER_UPDATE) {
              SwingUtilities.invokeLater(() -> {
                OISEditorImportModel importmodel = (OISEditorImportModel)factory.getOISEditorView().getParentModel();
                
                List<String> listIids = new ArrayList();
                listIids.add(importmodel.getListIsid().get(0));
                HashMap<String, Object> msg = new HashMap();
                
                StringBuilder percpath = new StringBuilder();
                percpath.append(
                  PercNodeHelper.getLifePath(OISEditorProcessor.getPercNode("", path, false, false).getFullPathList()));
                msg.put("percpath", percpath.toString());
                msg.put("actiontype", "open");
                HashMap<String, Object> data = new HashMap();
                data.put("ids", listIids);
                msg.put("data", data);
                OAppManager.getInstance().execAction("OriExplorer", "perceptAction", new Object[] { msg }, true);
              });
            }
          }
        });
        // The new editor is locked to this editor's parent frame, so it sits over it.
        OBaseFrame editor = OISEditorTool.getParentFrame(OISEditorWholeController.this.page);
        iseditor.open();
        iseditor.lockFrame(editor);
      }
    });
    // The selection window is likewise opened and locked to this editor's parent frame.
    OBaseFrame parentFrame = OISEditorTool.getParentFrame(this.page);
    infoChoose.open();
    infoChoose.lockFrame(parentFrame);
  }
  
  
  /**
   * Shows an alert whose OK button also moves focus to the title field, so the user can type a
   * name straight away.
   */
  private void showAlertRenameFrame(String msg)
  {
    OBaseFrame parentFrame = OISEditorTool.getParentFrame(this.page);
    OAlertFrame alertFrame = new OAlertFrame(
      this.adapter.getGlobalString("Global_Title_Alert"), parentFrame.getFrameClass(), 
      msg)
    {
      public void btnOkClick()
      {
        super.btnOkClick();
        OISEditorWholeController.this.page.selectTopicComp();
      }
    };
    alertFrame.open();
    alertFrame.lockFrame(parentFrame);
  }
  
  /**
   * Wraps the checker's resolution types and data in a dialog model. This controller listens for
   * the user's choice, and the dialog is locked to the editor's parent frame.
   */
  public void showISConflictFrame(ConflictResolutionEx conflict)
  {
    PipsConflictResolveModel modelConflict = new PipsConflictResolveModel(
      conflict.getMapResolutionType(), conflict.getMapResolutionData());
    modelConflict.setIsConflictSingleInfo(conflict.isConflictSingleInfo());
    OConflictResolvePanel panel = new OConflictResolvePanel(modelConflict);
    panel.addConflictResolvedListener(this);
    OConflictResolveFrame frame = new OConflictResolveFrame(panel);
    frame.setTitle(this.adapter.getGlobalString("Global_Title_Alert"));
    frame.open();
    OBaseFrame parent = OISEditorTool.getParentFrame(this.page);
    frame.lockFrame(parent);
  }
  
  /**
   * Applies the user's conflict choice to the snippet selected by saveMode, then saves. A null
   * type or value means cancel: needClose is cleared and nothing is saved.
   */
  public void conflictResolved(ConflictResolvedEvent event)
  {
    ConflictResolutionEx.ResolutionType resolutionType = event.getResolutionType();
    Object value = event.getValue();
    if ((resolutionType == null) || (value == null))
    {
      this.model.setNeedClose(false);
      return;
    }
    InfoSnippet info = null;
    if (this.saveMode.equals("save")) {
      info = this.model.getInfoSnippet();
    } else if (this.saveMode.equals("saveas")) {
      info = this.model.getInfoSaveAs();
    }
    // If saveMode selects a missing snippet, closing and the pending post-save event are both
    // cancelled.
    if (info == null)
    {
      this.model.setNeedClose(false);
      

      this.model.setEventAfterSave(null);
      return;
    }
    Map<String, Object> mapdata = (Map)value;
    // RENAME and COPY both just replace the title with the one returned by the dialog.
    if (resolutionType.equals(ConflictResolutionEx.ResolutionType.RENAME))
    {
      OISEditorTool.setTopicValue(info, mapdata.get("localtitle"));
    }
    else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.COPY))
    {
      OISEditorTool.setTopicValue(info, mapdata.get("localtitle"));
    }
    else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.COVER))
    {
      // COVER reuses the id of the existing record, so the save overwrites that record.
      String coverid = mapdata.get("coverid").toString();
      info.setId(coverid);
    }

    else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.MERGE2GROUP))
    {
      // MERGE2GROUP takes the serial number from the dialog. When no group id is supplied, a
      // default serial group is created from the conflicting snippet; if that returns null, the
      // snippet is saved without a group.
      MainStruct maincontent = info.getMainstruct();
      maincontent.put("serialno", mapdata.get("serialno"));
      
      Object objSergroupid = mapdata.get("sergroupid");
      if (objSergroupid == null)
      {
        String infoidSer = mapdata.get("infoid_ser").toString();
        InfoSnippet infoSer = OISEditorProcessor.getInfoSnippet(infoidSer, "", false);
        
        String defaultSerialGroup = OISEditorProcessor.createDefaultSerialGroup(infoSer);
        if (defaultSerialGroup != null) {
          info.setSerialGroupId(defaultSerialGroup);
        }
      }
      else
      {
        info.setSerialGroupId(objSergroupid.toString());
      }
    }
    else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.VERSION))
    {
      // VERSION works the same way for version groups: it stores the chosen version and joins the
      // given or a newly created default group.
      MainStruct maincontent = info.getMainstruct();
      maincontent.put("version", mapdata.get("version"));
      
      Object objVergroupid = mapdata.get("vergroupid");
      if (objVergroupid == null)
      {
        String infoidVer = mapdata.get("infoid_ver").toString();
        InfoSnippet infoVer = OISEditorProcessor.getInfoSnippet(infoidVer, "", false);
        
        String defaultVerGroup = OISEditorProcessor.createDefaultVersionGroup(infoVer);
        if (defaultVerGroup != null) {
          info.setVersionGroupId(defaultVerGroup);
        }
      }
      else
      {
        info.setVersionGroupId(objVergroupid.toString());
      }
    }
    if (!doBeforeSave()) {
      return;
    }
    
    save();
  }
  
  /**
   * Asks whether to save before closing. No closes without saving, and Yes runs the same checks
   * and conflict flow as saveInfo with needClose set.
   */
  public void showAskSave()
  {
    OConfirmFrame alertFrame = new OConfirmFrame(
      this.adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_CloseAlert"), 
      "OISEditor", this.adapter.getLocalString("ISEditor_OISEditorWholeController_Tip_CloseSaveAlert"), 
      OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true, true })
    {
      public void btnNoClick()
      {
        super.btnNoClick();
        OISEditorWholeController.this.page.doClose();
      }
      
      public void btnOkClick()
      {
        super.btnOkClick();
        // A visible waiting panel means a save is already running, so the click is ignored.
        if (OISEditorWholeController.this.page.getWaitingPanel().isVisible()) {
          return;
        }
        if (OISEditorWholeController.this.page.getCurTopic().isEmpty())
        {
          OISEditorWholeController.this.showAlertRenameFrame(String.format(
            OISEditorWholeController.this.adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Null"), new Object[] { InfoSnippetHelper.getFieldShowName(
            
            InfoSnippetHelper.getLocalTitleKey(OISEditorWholeController.this.model
            .getInfoSnippet().getIstemplate()), 
            
            OISEditorWholeController.this.model.getInfoSnippet()) }));
          return;
        }
        if (!OISEditorWholeController.this.page.getCompositeEditor().beforeGetResultInputValidate()) {
          return;
        }
        // When the template defines a destination-person field, setProcessmark sets the send flag
        // before the save.
        String destPersonnameKey = InfoSnippetHelper.getDestPersonnameKey(OISEditorWholeController.this.model
          .getInfoSnippet().getIstemplate());
        if ((destPersonnameKey != null) && (!destPersonnameKey.isEmpty()))
        {
          MainStruct mainStruct = InfoSnippetHelper.getMainStruct(
            destPersonnameKey, OISEditorWholeController.this.model.getInfoSnippet().getMainstruct());
          Object get = mainStruct == null ? null : mainStruct.get(destPersonnameKey);
          if (get != null) {
            OISEditorWholeController.this.setProcessmark(destPersonnameKey, get);
          }
        }
        boolean isconflict = false;
        OISEditorWholeController.this.saveMode = "save";
        

        // The return value is discarded here, unlike in saveInfo; the conflict data below is read
        // from the model's snippet.
        OISEditorWholeController.this.page.getValue(OISEditorWholeController.this.model.getInfoSnippet());
        
        Map<String, Object> mapdata = new HashMap();
        mapdata.put("usetype", OISEditorFactory.OISEditorType.WHOLE_CREATE);
        mapdata.put("percpath", OISEditorWholeController.this.model.getPath());
        mapdata.put("localtitle", OISEditorWholeController.this.page.getCurTopic());
        mapdata.put("version", 
        
          InfoSnippetHelper.getVersionByInfo(OISEditorWholeController.this.model.getInfoSnippet()));
        mapdata.put("filetype", OISEditorWholeController.this.model.getFileType());
        

        ConflictResolutionEx conflict = new ConflictResolutionEx(mapdata);
        conflict.startcheck();
        isconflict = conflict.isConflict();
        if (isconflict)
        {
          OISEditorWholeController.this.page.selectTopicComp();
          // needClose is set on both branches, and conflictResolved clears it again if the user
          // cancels.
          OISEditorWholeController.this.model.setNeedClose(true);
          OISEditorWholeController.this.showISConflictFrame(conflict);
        }
        else
        {
          if (!OISEditorWholeController.this.doBeforeSave()) {
            return;
          }
          OISEditorWholeController.this.model.setNeedClose(true);
          
          OISEditorWholeController.this.save();
        }
      }
    };
    // Relabels the three buttons with the editor's own Yes/No/Cancel strings.
    alertFrame.getBtnYes().setText(this.adapter.getLocalString("ISEditor_Button_True"));
    alertFrame.getBtnNo().setText(this.adapter.getLocalString("ISEditor_Button_False"));
    alertFrame.getBtnClose().setText(this.adapter.getLocalString("Pips_Warn_Cancel"));
    OBaseFrame editor = OISEditorTool.getParentFrame(this.page);
    alertFrame.open();
    alertFrame.lockFrame(editor);
  }
  
  /**
   * Ignores empty paths. Listeners are told about the switch before the path is stored in the
   * model.
   */
  public void pathSwitch(OPathSwitchButtonEvent e)
  {
    if ((e.getPath() == null) || (e.getPath().isEmpty())) {
      return;
    }
    this.page.fireISEditorChanged(new ISEditorEvent(ISEditorEvent.EXPLORER_SWITCH, e
      .getPath()));
    this.model.setSwitchPath(e.getPath());
  }
  
  /**
   * Records which side is folded. The max-editor button state is refreshed only for events raised
   * by a component other than the page.
   */
  public void hironzontalFolded(HorizontalFolderEvent e)
  {
    this.model.setRight(e.isRight());
    if (!e.getSource().equals(this.page)) {
      this.page.setMaxEditorButtonState();
    }
  }
  
  /**
   * Maps the displayed path to its node-id path through the model. Unknown or empty mappings are
   * ignored, and here the model is updated before listeners are notified.
   */
  public void pathSwitch(OPercPathSwitchEvent e)
  {
    if ((e.getPath() == null) || (e.getPath().isEmpty())) {
      return;
    }
    String nodeidPercpath = this.model
      .getMapPercpath().get(e.getPath());
    if ((nodeidPercpath != null) && (!nodeidPercpath.isEmpty()))
    {
      this.model.setSwitchPath(nodeidPercpath);
      this.page.fireISEditorChanged(new ISEditorEvent(ISEditorEvent.EXPLORER_SWITCH, nodeidPercpath));
    }
  }
  
  /**
   * Handled on the Swing event thread. Load state 0 hands the loaded editor to the page, and any
   * other state makes both the model and the view read-only.
   */
  public void loadUnstruDataCompleted(UnstruEditorEvent uee)
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        if (0 == uee.getLoadState()) {
          OISEditorWholeController.this.page.loadUnstrucEditorSuccess((IUnstruEditor)uee.getSource());
        } else {
          OISEditorWholeController.this.model.setEditable(false);
          OISEditorWholeController.this.page.setViewEditable(false);
        }
      }
    });
  }
  
  /**
   * Returns true and shows an alert when the process time span is at least one full cycle. The
   * check applies only to snippets whose full path list contains "2005" and whose cycle_type is a
   * String other than "1".
   */
  private boolean checkCycleTypeAndTimeScopeRelation(InfoSnippet info)
  {
    boolean ret = false;
    if (!info.getFullpathList().contains("2005")) {
      return ret;
    }
    Object cycletype = this.page.getCompositeEditor().getCompByFieldname("cycle_type").getValue();
    if ((cycletype == null) || (!(cycletype instanceof String))) {
      return ret;
    }
    String type = (String)cycletype;
    if ((type == null) || (type.equals("1"))) {
      return ret;
    }
    Date start = (Date)this.page.getCompositeEditor().getCompByFieldname("procstarttime").getValue();
    Date end = (Date)this.page.getCompositeEditor().getCompByFieldname("procendtime").getValue();
    String[] arrType = type.split("-");
    if ((arrType == null) || (arrType.length < 1)) {
      return ret;
    }
    // The part before the first '-' chooses the period: "3" is 7 days, "4" is 14, "5" is 30, "6"
    // is 90, "7" is 365/2 days (15768000000 ms), "8" is 365, and anything else is 1 day. For
    // example, type "3-x" with an 8-day span gives true.
    String _type = arrType[0];
    long scope = end.getTime() - start.getTime();
    long daytime = 86400000L;
    long typescope = daytime;
    if (_type.equals("3")) {
      typescope = daytime * 7L;
    } else if (_type.equals("4")) {
      typescope = daytime * 14L;
    } else if (_type.equals("5")) {
      typescope = daytime * 30L;
    } else if (_type.equals("6")) {
      typescope = daytime * 90L;
    } else if (_type.equals("7")) {
      typescope = daytime * 365L / 2L;
    } else if (_type.equals("8")) {
      typescope = daytime * 365L;
    }
    if ((typescope != 0L) && (scope >= typescope))
    {
      ret = true;
      showAlertDialogWithRemark(this.adapter.getLocalString("ConflictResolveDialog_Tip_Cycle"),
        this.adapter.getLocalString("ConflictResolveDialog_Tip_Cycle_Remark"), 
        FrameUtil.getParentFrame(this.page));
    }
    return ret;
  }
  
  /**
   * Builds a warning frame sized by the simple dialog base sizes. It has a white top strip one
   * ninth of the height, a centered message label with a warning icon, and a gray remark area one
   * third of the height. The frame is locked to the given frame.
   */
  public static void showAlertDialogWithRemark(String alertcontent, String remark, OBaseFrame pane)
  {
    ONormalFrame alertframe = new ONormalFrame(
      UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), pane
      .getFrameClass(), true, new boolean[] { false, false, true });
    
    alertframe.setSize(
      UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"), 
      UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));
    alertframe.setFrameIconShowed(false);
    alertframe.setMaximizable(false);
    alertframe.setIconifiable(false);
    
    JPanel workPane = new JPanel(new BorderLayout());
    

    JPanel panelNorth = new JPanel();
    panelNorth.setOpaque(true);
    panelNorth.setBackground(Color.WHITE);
    panelNorth.setPreferredSize(new Dimension(1, alertframe.getHeight() / 9));
    
    JLabel panelCenter = new JLabel();
    panelCenter.setIconTextGap(20);
    panelCenter.setOpaque(true);
    panelCenter.setBackground(Color.WHITE);
    
    panelCenter.setHorizontalAlignment(0);
    panelCenter.setFont(UIAdapterUtil.getInstance().getGlobalFont("SUBJECT_FONT"));
    panelCenter.setIcon(new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage("/basic/dialog/warning.png")));
    panelCenter.setText(alertcontent);
    
    alertframe.getContentPane().remove(panelCenter);
    
    JTextArea panelSouth = new JTextArea(remark);
    panelSouth.setPreferredSize(new Dimension(1, alertframe.getHeight() / 3));
    panelSouth.setMargin(new Insets(20, 50, 0, 40));
    // Disabling the text area makes the remark read-only; it is drawn in the disabled text color
    // set below.
    panelSouth.setEnabled(false);
    panelSouth.setLineWrap(true);
    panelSouth.setFont(UIAdapterUtil.getInstance().getGlobalFont("DATE_SMALL_FONT"));
    
    panelSouth.setDisabledTextColor(UIAdapterUtil.getInstance().getLocalColor("TIP_GRAY"));
    
    workPane.add(panelNorth, "North");
    workPane.add(panelCenter, "Center");
    workPane.add(panelSouth, "South");
    
    alertframe.setWorkPane(workPane);
    alertframe.open(2);
    alertframe.lockFrame(pane);
  }
  
  /**
   * Both branches store the fold state. As with horizontal folding, only events from other sources
   * refresh the max-editor button.
   */
  public void verticalFolded(VerticalFolderEvent e)
  {
    boolean up = e.isUp();
    if (e.getSource().equals(this.page))
    {
      this.model.setShowStruct(up);
    }
    else
    {
      this.model.setShowStruct(up);
      this.page.setMaxEditorButtonState();
    }
  }
  
  /**
   * Maximizing hides the structured part and enlarges both the unstructured editor and the parent
   * frame. Restoring shows the structure again and shrinks only the editor, leaving the parent
   * frame's size as it is.
   */
  public void maxEditorChanged(MaxEditorEvent e)
  {
    this.model.setMaxEditor(e.isMax());
    if (e.isMax())
    {
      this.model.setShowStruct(false);
      this.page.maxUnstrucEditor(true);
      this.page.maxParentFrame();
    }
    else
    {
      this.model.setShowStruct(true);
      this.page.maxUnstrucEditor(false);
    }
  }

	public String getPathSelectAttachInfo() {
		return pathSelectAttachInfo;
	}

	/**
	 * Also called from clickAttachInfo; the relation branch of actionPerformed writes the field
	 * directly.
	 */
	public void setPathSelectAttachInfo(String pathSelectAttachInfo) {
		this.pathSelectAttachInfo = pathSelectAttachInfo;
	}
}
