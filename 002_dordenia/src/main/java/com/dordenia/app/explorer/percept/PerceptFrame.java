/*
 * Builds and runs an explorer window. One ExplorerModel is shared by a navigation animation pane,
 * a table pane, a waiting indicator and a toolbar, and init registers several controllers as their
 * listeners. A static reference to the most recently built frame is what the close hook and
 * callers use to reach it. Outside requests come in through location and perceptAction. Both
 * refuse while the frame is locked or the model is updating, set the shared
 * ExplorerUIModel.running flag, and end with a direct model.changePath. Closing goes through the
 * executer's doBeforeClose, which either blocks on open owned frames or tears everything down and
 * closes.
 */
package com.dordenia.app.explorer.percept;

import com.dordenia.app.explorer.percept.apputil.ExplorerUtil;
import com.dordenia.app.explorer.percept.apputil.MethodSpacExecuter;
import com.dordenia.app.explorer.percept.comp.AnimationPane;
import com.dordenia.app.explorer.percept.comp.TableShowPane;
import com.dordenia.app.explorer.percept.controller.BusinessOperationController;
import com.dordenia.app.explorer.percept.controller.ExternalController;
import com.dordenia.app.explorer.percept.controller.NavegateController;
import com.dordenia.app.explorer.percept.controller.OTabbedPaneController;
import com.dordenia.app.explorer.percept.controller.PerceptFrameUIController;
import com.dordenia.app.explorer.percept.model.ExplorerModel;
import com.dordenia.app.explorer.percept.model.ExplorerUIModel;
import com.dordenia.app.explorer.percept.view.DataShowPanel;
import com.dordenia.app.explorer.percept.view.MainPanel;
import com.dordenia.app.explorer.percept.view.NavigationPanel;
import com.dordenia.app.explorer.percept.view.PerceptToolBar;
import com.dordenia.app.explorer.widget.ball.PerceptBall;
import com.dordenia.app.explorer.widget.iseditor.OISEditor;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.UserLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLayeredPane;

import org.apache.log4j.Logger;

public class PerceptFrame extends OAppFrame{
    
    /**
     * Set in init on every construction, so it always points at the newest instance;
     * getPerceptFrame returns null until the first frame is built.
     */
    private static PerceptFrame perceptFrame;
    
    /**
     * The same instance is passed to the navigation and table panes and used by the controllers.
     * setModel replaces only this field, so those panes keep the instance created in init.
     */
    private ExplorerModel model;
    
    private MainPanel workPane;
    
    private DataShowPanel dataShowPane;
    
    private PerceptToolBar toolBar;
    
    private NavigationPanel navigationPane;
    
    private PerceptFrameUIController uiController;
    
    private BusinessOperationController businessController;
    
    private ExternalController externalController;
    
    private NavegateController navegateController;
    
    private OTabbedPaneController tabbedPaneController;
    
    private UIAdapterUtil adapter;
    
    private OWaiting waiting;
    
    private OBaseFrameExecuter executer;
    
    protected static Logger logger = OriLog.getLogger(PerceptFrame.class);
    
    protected static UserLogger userLogger =OriLog.getUserLogger("OriExplorer");
    
    /**
     * Passing null leaves selectedWhenMaximum at whatever the superclass sets.
     */
    public PerceptFrame(){
        this(null);
    }
    
    public PerceptFrame(Object[] objs){
        super("", "OriExplorerFrame",false,true);
        // Only a Boolean in the first slot is used; any other array content is ignored.
        if(objs!=null&&objs.length>0&&objs[0]!=null&&objs[0] instanceof Boolean){
            boolean selectedWhenMaximum =(Boolean)objs[0];
            this.setSelectedWhenMaximum(selectedWhenMaximum);
        }
        init();
        userLogger.record(UserLogger.UserAction.openApp);
    }

    private void init(){
        
        // The static reference is stored before any pane or controller is created, so code reached
        // during construction through getPerceptFrame sees this instance.
        setPerceptFrame(this);
        model = new ExplorerModel();
        
        adapter=UIAdapterUtil.getInstance();
        
        // The executer is built and registered before the panes exist. Its close hook reads
        // dataShowPane and the navigation pane only when it runs, which is after init has
        // finished.
        initFrameExecuter();
        setFrameExecuter(executer);
        
        setFrameIcon(new ImageIcon(adapter.getLocalImage("/explorer/logo/pips.png")));
        setTitle(adapter.getGlobalString("Global_Topic_Pips"));
        // This order is required: initControllers casts and subscribes to the panes and the
        // toolbar, so calling it before these steps would fail with a NullPointerException.
        initWorkPane();
        
        initToolBar();
        
        initControllers();
        
    }
    
    private void initFrameExecuter(){
        executer = new OBaseFrameExecuter(){
         
            // Has two outcomes: with owned frames open it blocks and shows an alert, otherwise it
            // performs the full teardown and closes the frame.
            public void doBeforeClose(){
                logger.info("doBeforeClose start");
                // Closing is disabled and the alert locks this frame, so the window stays open
                // until the owned frames are dealt with.
                if(getFrame().getOwnedFrameList()!=null&&!getFrame().getOwnedFrameList().isEmpty()){
                    PerceptFrame.getPerceptFrame().setCloseEnabled(false);
                    OAlertFrame alertdialog = new OAlertFrame(adapter
                    .getLocalString("Pips_Operation_Dialog_Title"),
                    "OriExplorerFrame", adapter.getLocalString("Pips_AlertDialog_Confirm"));
                    alertdialog.open();
                    alertdialog.lockFrame(PerceptFrame.getPerceptFrame());
                    logger.info("open alertdialog");
                }else{
                    // The teardown first detaches the external controller that initControllers
                    // attached, then stops thumbnail loading in every tab's list pane, clears
                    // MethodSpacExecuter and stops all three navigation animations.
                    OISEditorProcessor.removeExplorerListener(PerceptFrame.getPerceptFrame().getExternalController());
                    // These casts hold because initDataShowPane and initNavigationPane always
                    // create a TableShowPane and an AnimationPane.
                    TableShowPane showPane = (TableShowPane)dataShowPane;
                    Map<String,OIsListPane> tableMap= showPane.getTableMap();
                    Iterator iter = tableMap.entrySet().iterator(); 
                    OIsListPane isListPane=null;
                    Map.Entry entry = null;
                    while (iter.hasNext()) { 
                        entry = (Map.Entry) iter.next(); 
                        isListPane = (OIsListPane)entry.getValue();
                        isListPane.getModel().stopLoadThumbnail();
                    } 
                    MethodSpacExecuter.clearExecuter();
                    AnimationPane animPane = (AnimationPane)PerceptFrame.getPerceptFrame().getNavigationPane();
                    animPane.getFirstCircle().clearAnimation();
                    animPane.getSecondCircle().clearAnimation();
                    animPane.clearAnimation();
                    // Clears the flag that location and perceptAction check and set, so a later
                    // frame does not find it stuck on true.
                    ExplorerUIModel.running = false;
                    System.gc();
                    // The hook is switched off and closing re-enabled before close() runs. Closing
                    // may have been disabled by an earlier attempt that hit the owned-frame
                    // branch.
                    this.setDoBeforeCloseEnabled(false);
                    PerceptFrame.getPerceptFrame().setCloseEnabled(true);
                    PerceptFrame.getPerceptFrame().close();
                    logger.info("perceptframe close");
                    userLogger.record(UserLogger.UserAction.closeApp);
                }
                logger.info("doBeforeClose end");
            }
            
            public void doAfterClose(){
            }
            
        };
    }
    
    /**
     * With a null layout every child is placed by explicit setBounds. The three children are added
     * with the layer constants DRAG_LAYER (400), PALETTE_LAYER (100) and DEFAULT_LAYER (0).
     */
    private void initWorkPane(){
        workPane = new MainPanel();
        workPane.setLayout(null);
        this.setWorkPane(workPane);
        initWaiting();
        initNavigationPane();
        initDataShowPane();
        
    }
    
    private void initWaiting(){
        waiting = new OWaiting("");
        
        // Example for a 1920x1080 screen: width 640 and height 216, placed at x=(1920-640)/2=640
        // and y=(1080-216)/3=288. The box is centred horizontally and sits in the upper third.
        int width = adapter.screenWidth/3;
        int height = adapter.screenHeight/5;
        waiting.setBounds((adapter.screenWidth-width)/2, (adapter.screenHeight-height)/3, width, height);
        waiting.setVisible(false);
        workPane.add(waiting,JLayeredPane.DRAG_LAYER);
    }
    
    private void initDataShowPane(){
        dataShowPane = new TableShowPane(model);
        // Full screen width and 60% of the height minus 20; on a 1080-pixel screen that is
        // 648-20=628. The pane starts hidden.
        dataShowPane.setBounds(0,0,adapter.screenWidth,(int)(adapter.screenHeight*0.6-20));
        dataShowPane.setVisible(false);
        workPane.add(dataShowPane,JLayeredPane.PALETTE_LAYER);
    }
    
    private void initNavigationPane(){
        navigationPane = new AnimationPane(model);
        // Fills the screen height minus the configured taskbar, top work pane and title bar sizes.
        navigationPane.setBounds(0,0,adapter.screenWidth,adapter.screenHeight-adapter.getGlobalBaseSize("TASKBAR_HEIGHT")-adapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT")-adapter.getGlobalBaseSize("TITLEBAR_HEIGHT"));
        workPane.add(navigationPane,JLayeredPane.DEFAULT_LAYER);
    }
    
    private void initToolBar(){
        
        toolBar =new PerceptToolBar(this);
        // The toolbar starts hidden.
        toolBar.setVisible(false);
        this.setToolBar(toolBar);
    }
    
    /**
     * uiController listens to model events, to two second-circle animations and to the ball.
     * businessController listens to the toolbar and the table views. The tabbed controller listens
     * to table actions and tab selection. navegateController listens to navigation and the
     * toolbar's upper control. externalController is registered globally and removed again in
     * doBeforeClose.
     */
    private void initControllers(){
        uiController = new PerceptFrameUIController(this);
        model.addExplorerModelListener(uiController);
        
        ((AnimationPane)navigationPane).getSecondCircle().getsCsAnim().addAnimationListener(uiController);
        ((AnimationPane)navigationPane).getSecondCircle().getEleSwRotateAnim().addAnimationListener(uiController);
        ((AnimationPane)navigationPane).getBall().addballAnimationListener(uiController);
        
        businessController = new BusinessOperationController(this);
        toolBar.addListener(businessController);
        ((TableShowPane)dataShowPane).addIsListViewListener(businessController);
        ((TableShowPane)dataShowPane).addIsListPaneModelListener(businessController);
        
        tabbedPaneController = new OTabbedPaneController(this);
        ((TableShowPane)dataShowPane).addActionListener(tabbedPaneController);
        ((TableShowPane)dataShowPane).getTabbedpane().getTablist().addItemSelectionListener(tabbedPaneController);
        
        navegateController = new NavegateController(navigationPane);
        ((AnimationPane)navigationPane).addNavegationListener(navegateController);
        toolBar.getUpper().addActionListener(navegateController);
        
        externalController= new ExternalController(this);
        OISEditorProcessor.addExplorerListener(externalController);
    }
    
    /**
     * Only obj[0] is read. Each early return happens before the running flag is set, and this
     * method never clears the flag itself.
     */
    public void location(Object[] obj){
       logger.info("location,explorer direct navigation");
        if(obj==null||obj.length==0){
            return ;
        }
        
        if(isFrameLocking()){
            return;
        }
        
        // A non-String first element throws ClassCastException here.
        String path = (String)obj[0];
        logger.info("location,path="+path);
        if(model.getUimodel().isUpdate()){
            logger.info("model.getUimodel().isUpdate() is true,return");
            return;
        }
        if(ExplorerUIModel.isRunning()){
            logger.info("ExplorerUIModel.isRunning() is true,return");
            return;
        }
        ExplorerUIModel.running = true;
        PerceptBall destopBall = null;
        // A null or empty path falls back to the desktop ball's current category. For example, if
        // the category has not changed, the model is asked to switch to that same category's path.
        if(path==null||path.equals("")){
            destopBall = PerceptBall.getDesktopBall();
            path = ExplorerUtil.getCategary(destopBall.getCutCategory());
            logger.info("categary is not change,no animation,path="+path);
        }
        // The direct flag is set before changePath so the model treats this as a direct
        // navigation.
        model.getUimodel().setDirect(true);
        model.changePath(path);
        logger.info("model.changePath path="+path);
    }
    
    /**
     * Synchronized, so per frame only one caller at a time runs the wait loop and parsing below.
     * Only objs[0] is used; it must be a HashMap for anything beyond the flag handling to happen.
     */
    public synchronized void perceptAction(Object[] objs){
        logger.info("perceptAction");
       if(objs==null||objs.length==0){
           logger.info("Object[] objs is empty,return");
            return;
        }
        Object obj = objs[0];
        if(model.getUimodel().isUpdate()){
            logger.info("model.getUimodel().isUpdate() is true,return");
            return;
        }
        if(isFrameLocking()){
            // This early return clears the running flag, as does the empty-path return below. The
            // other returns leave it as it is.
            ExplorerUIModel.running = false;
            return;
        }
        if(obj==null){
            logger.info("obj is null,return");
            return;
        }
        // spin until the running flag clears, at most 10000 rounds
        boolean flag = true;
        int i = 0;
        // This is a busy loop with no sleep. Once i reaches 10000 it stops waiting even if the
        // flag is still set, and the next line takes the flag over regardless.
        while(flag){
            i++;
            if(ExplorerUIModel.isRunning()&&i!=10000){
                continue;
            }
            flag = false;
        }
        
        // From here only the empty-path return clears the flag. A non-HashMap obj, or a normal
        // completion, leaves it true.
        ExplorerUIModel.running = true;
        if(obj instanceof HashMap){
            logger.info("Analytic parameter,obj  instanceof HashMap ");
            HashMap map = (HashMap)obj;
            // percpath is required; without it nothing else in the map is read.
            String path = (String)map.get("percpath");
            logger.info("percpath = "+path);
            if(path==null||path.equals("")){
                ExplorerUIModel.running = false;
                return;
            }
            logger.info("init model");
            Object actionObj = map.get("actiontype");
            if(actionObj!=null){
                // The action type is compared case-insensitively with the editor type names. An
                // absent or unknown type skips straight to the background and path change.
                String actionType = actionObj.toString().toLowerCase();
                //import
                if(actionType.equals(OISEditorFactory.OISEditorType.IMPORT.toString().toLowerCase())){
                    Object data = map.get("data");
                    logger.info("actionType=IMPORT,data="+data);
                    if(data!=null){
                        HashMap datamap = (HashMap)data;
                        String filePath = (String)datamap.get("filePath");
                        // issequence is optional and defaults to false; a present value that is
                        // not a Boolean throws ClassCastException.
                        boolean isSequence = false;
                        Object sequence = datamap.get("issequence");
                        if(sequence!=null){
                            isSequence = (Boolean)sequence;
                        }
                        this.importIs(path, filePath, isSequence);
                        logger.info("IMPORT,path="+path+",filepath="+filePath+",isSequence="+isSequence);
                        sequence = null;
                        data = null;
                        filePath =null;
                    }
                }//open
                else if(actionType.equals(OISEditorFactory.OISEditorType.OPEN.toString().toLowerCase())){
                    Object data = map.get("data");
                    logger.info("actionType=OPEN,data="+data);
                    if(data!=null){
                        HashMap datamap = (HashMap)data;
                        // ids and tpids are unchecked casts passed through unchanged, so nulls
                        // reach showISViewer as-is.
                        List<String> ids = (List<String>)datamap.get("ids");
                        HashMap<String, String> tpids = (HashMap<String, String>)datamap.get("tpids");
                        this.showISViewer(ids, tpids, path);
                        logger.info("OPEN,ids="+ids+",tpids="+tpids+",SwitchPath="+path);
                        ids =null;
                        tpids = null;
                        data = null;
                    }
                }//freecreate
                else if(actionType.equals(OISEditorFactory.OISEditorType.FREE_CREATE.toString().toLowerCase())){
                    Object data = map.get("data");
                    logger.info("actionType=FREE_CREATE,data="+data);
                    if(data!=null){
                        HashMap datamap = (HashMap)data;
                        // The supplied editor is owned by this frame, activated, and given
                        // externalController as its listener so its events come back here.
                        OISEditor window = (OISEditor)datamap.get("window");
                        window.setFrameOwner(this);
                        window.active();
                        window.getView().addISEditorListener(externalController);
                        data = null;
                    }
                }//wholecreate
                else if(actionType.equals(OISEditorFactory.OISEditorType.WHOLE_CREATE.toString().toLowerCase())){
                    Object data = map.get("data");
                    logger.info("actionType=WHOLE_CREATE,data="+data);
                    if(data!=null){
                        HashMap datamap = (HashMap)data;
                        HashMap initdata = (HashMap)datamap.get("initdata");
                        businessController.newISViewer(initdata, OISEditorFactory.OISEditorType.WHOLE_CREATE);
                        logger.info("WHOLE_CREATE,initdata="+initdata);
                        data = null;
                    }
                }//wholeattachcreate
                else if(actionType.equals("attach_wholecreate")){
                    Object data = map.get("data");
                    logger.info("actionType=attach_wholecreate,data="+data);
                    if(data!=null){
                        HashMap datamap = (HashMap)data;
                        HashMap initdata = (HashMap)datamap.get("initdata");
                        businessController.newISViewer(initdata, OISEditorFactory.OISEditorType.WHOLE_CREATE);
                        logger.info("attach_wholecreate,initdata="+initdata);
                        data = null;
                    }
                }
                actionObj =null;
            }
            
            // Whatever action ran, the background is switched to the path and repainted before the
            // direct path change, the same final step location uses.
            model.getUimodel().changeBackground(path);
            ((AnimationPane)navigationPane).getBackgroundPane().repaint();
            
            model.getUimodel().setDirect(true);
            model.changePath(path);
            logger.info("model.changepath,path="+path);
            
            obj = null;
            path =null;
        }
    }
    
    /**
     * Polls isUpdate every 100 ms while updatei runs from 1 to 9, so it waits at most about 900
     * ms. An interrupt is logged without incrementing updatei, so it only extends the wait. The
     * result is true whether or not updating finished.
     */
    private boolean modelUpdate(){
        boolean update = true;
        int updatei = 1;
        while(update){
            if(model.getUimodel().isUpdate()&&updatei!=10){
                try {
                    Thread.sleep(100);
                    updatei++;
                } catch (InterruptedException ex) {
                    logger.error(OriLog.logStack(ex));
                }
                continue;
            }
            update = false;
        }
        return true;
    }
    
    /**
     * Like the two methods below, this passes its arguments unchanged to businessController.
     */
    private void showISViewer(List<String> ids ,HashMap<String, String> tpids ,String switchpath){
        businessController.showISViewer(ids, tpids, switchpath);
    }
    
    private void newISViewer(String path,String fileType,OISEditorFactory.OISEditorType iseType){
        businessController.newISViewer(path, fileType, iseType);
    }
    
    private void importIs(String path,String filePath,boolean isSequence){
        businessController.importIs(path, filePath, isSequence);
    }

    public ExplorerModel getModel() {
        return model;
    }

    /**
     * Panes and controllers built in init keep the previous model after this call.
     */
    public void setModel(ExplorerModel model) {
        this.model = model;
    }
    
    /**
     * Returns the MainPanel that initWorkPane also passed to setWorkPane.
     */
    @Override
    public MainPanel getWorkPane(){
        return workPane;
    }
    
    public DataShowPanel getDataShowPane(){
        return dataShowPane;
    }
    
    public NavigationPanel getNavigationPane(){
        return navigationPane;
    }
    
    public BusinessOperationController getBusinessController() {
        return businessController;
    }
    
     public ExternalController getExternalController() {
        return externalController;
    }
    
    public PerceptToolBar getPercToolBar() {
        return toolBar;
    }
    
    public OWaiting getWaiting() {
        return waiting;
    }

    /**
     * Returns the frame stored by the newest construction, or null if none has been built.
     */
    public static PerceptFrame getPerceptFrame() {
        return perceptFrame;
    }

    public static void setPerceptFrame(PerceptFrame perceptFrame) {
        PerceptFrame.perceptFrame = perceptFrame;
    }
    
}
