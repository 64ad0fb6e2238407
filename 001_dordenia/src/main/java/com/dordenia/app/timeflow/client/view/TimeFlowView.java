/*
 * Builds the main frame of the time-flow app: a toolbar of command buttons and a search field
 * above a main panel that has an animation glass pane, all wired to the shared TimeFlowController
 * singleton, which receives the button clicks and search-field events. The constructor builds the
 * UI, registers a data-sync listener with the "mobile" synchronizer, and creates the new-message
 * model and controller, whose model events rewrite the new-message button's caption with a count.
 * Festival, QR-code sync and warning frames are opened on demand and locked to this frame, and
 * while this frame is locked the main panel's animation sleeps. The close hook stops the time
 * axis, unregisters the sync listener and clears the message controller.
 */
package com.dordenia.app.timeflow.client.view;

import com.dordenia.app.timeflow.client.comp.glasspane.AnimationGlassPane;
import com.dordenia.app.timeflow.client.controller.TimeFlowController;
import com.dordenia.app.timeflow.common.TimeFlowFestivals;
import com.dordenia.app.timeflow.cychnl.TimeFlowCyChnlUtils;
import com.dordenia.app.timeflow.cychnl.newmsg.TimeFlowNewMsgController;
import com.dordenia.app.timeflow.cychnl.newmsg.TimeFlowNewMsgModel;
import com.dordenia.app.timeflow.cychnl.newmsg.TimeFlowNewMsgModelEvent;
import com.dordenia.app.timeflow.cychnl.newmsg.TimeFlowNewMsgModelListener;
import com.dordenia.app.timeflow.datasync.QRCodeFrame;
import com.dordenia.app.timeflow.datasync.TimeFlowDataSyncListener;
import com.dordenia.framework.datasync.service.DataSyncService;
import com.dordenia.framework.datasync.synchronizer.MobileDataSynchronizer;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.UserLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public final class TimeFlowView extends OAppFrame {
    private TimeFlowViewPanel mMainPanel;
    /**
     * Non-null only between doShowFestivals and doHideFestivals; doUpdateFestivals checks it
     * before touching the panel.
     */
    TimeFlowFestivalPanel mFestivalsPanel;
    private OToolBarButton btnNewToDo;
    private OToolBarButton btnNewNotice;
    private OToolBarButton btnNewMemorial;
    private OToolBarButton btnFestivals;
    private OToolBarButton btnDataSync;
    private OToolBarButton btnNewMessage;
    private OToolBarButton btnCloudMessage;
    private OToolBarButton btnNewReport;
    /**
     * Holds the eight command buttons, docked west in the toolbar.
     */
    private JPanel leftBar = null;
    /**
     * Holds the search area and the setting button, docked east in the toolbar.
     */
    private JPanel rightBar = null;
    private OSearchField searchField;
    private OToolBarButton settingBtn;
	private JPanel searchArea = null;

    /**
     * The same controller instance is handed to every button, the glass pane, the festival panel
     * and the main panel, so all UI events meet in one object.
     */
    private TimeFlowController mTimeFlowController = TimeFlowController
            .getInstance();
    private UIAdapterUtil mUIAdapter;
    /**
     * Base spacing unit read once in init; the setting button's size constraint is seven of these
     * units.
     */
    private int space;
    
	private OBaseFrameExecuter executer;
    private TimeFlowDataSyncListener datasyncListener;
    /**
     * Assigned only in doshowDataSync; isQCFrameOpen and closeQrFrame read it, so they need that
     * method to have run first.
     */
    private QRCodeFrame ipqcFrame;
    
    protected Logger logger = OriLog.getLogger(TimeFlowView.class);
	protected static UserLogger userLogger = OriLog.getUserLogger("OriTimeFlow");
    
	/**
	 * Field initializers run right after the superclass constructor and before init(), so dataSync
	 * already exists when the constructor registers the listener.
	 */
	DataSyncService syncService = DataSyncService.getInstance();
	MobileDataSynchronizer dataSync = (MobileDataSynchronizer) syncService
			.getDataSynchronizer("mobile"); 
	
	/**
	 * Package-private so the inner NewMsgModelHandler can read the message count; set to null when
	 * the frame closes.
	 */
	TimeFlowNewMsgModel newMsgModel;
    private TimeFlowNewMsgController newMsgController;
    
    /**
     * Passing null params makes the other constructor load all new messages on startup.
     */
    public TimeFlowView() {
    	this(null);
    }
    
    /**
     * params is only tested for null: any non-null array, even an empty one, skips the initial
     * loadAllNewMsgs call.
     */
    public TimeFlowView(Object[] params) {
        super("", "", false, true);
        init();
        datasyncListener = new TimeFlowDataSyncListener();
        // The same key string is passed to unRegister in doBeforeClose; the two must stay
        // identical or the listener stays registered after close.
        dataSync.register("a3447940-3682-1350-c354-47e751052", datasyncListener);
        userLogger.record(UserLogger.UserAction.openApp);
        newMsgModel = new TimeFlowNewMsgModel();
		newMsgController = new TimeFlowNewMsgController(this, newMsgModel);
		// The handler is added before loadAllNewMsgs runs, so any model events fired by that first
		// load already reach the new-message button.
		newMsgModel.addTimeFlowNewMsgModelListener(new NewMsgModelHandler());
		
		if(params == null) {
		    newMsgController.loadAllNewMsgs(false);
		}
    }

    public MobileDataSynchronizer getDataSync() {
    	return this.dataSync;
    }

    /**
     * Order matters: the adapter and spacing must exist before buildUI uses them, and the
     * controller gets this view only after its panels and buttons are built.
     */
    private void init() {
        mUIAdapter = UIAdapterUtil.getInstance();
        space = mUIAdapter.getGlobalBaseSize("SPACING");
        setTitle(mUIAdapter.getGlobalString("Global_Topic_TimeFlow"));
        setFrameIcon(new ImageIcon(mUIAdapter
                .getLocalImage("/timeflow/app/timeflow.png")));
        setFrameClass("TimeFlowFrame");
        buildUI();
        mTimeFlowController.setTimeFlowView(this);
        requestFocus();
		initFrameExecuter();
    }

    private void buildUI() {
        createFuncBar();
        // The work pane fills the screen minus the taskbar, e.g. a 1080-pixel screen with a
        // 40-pixel taskbar gives 1040.
        int sWidth = mUIAdapter.screenWidth;
        int sHeight = mUIAdapter.screenHeight
                - mUIAdapter.getGlobalBaseSize("TASKBAR_HEIGHT");
        Dimension workPaneSize = new Dimension(sWidth, sHeight);
        // The glass pane covers the whole work area and reports its changes to the controller; the
        // main panel keeps a reference so it can drive the animation.
        AnimationGlassPane animationGlassPane = new AnimationGlassPane();
        animationGlassPane.setBounds(0, 0, workPaneSize.width, workPaneSize.height);
        mMainPanel = new TimeFlowViewPanel(workPaneSize, this);
        mMainPanel.setAnimationGlassPane(animationGlassPane);
        animationGlassPane.addChangeListener(mTimeFlowController);
        this.setGlassPane(animationGlassPane);
        this.setWorkPane(mMainPanel);
        mMainPanel.setTimeFlowController(mTimeFlowController);
        mTimeFlowController.setTimeFlowViewPanel(mMainPanel);

    }

    public TimeFlowViewPanel getmMainPanel() {
        return mMainPanel;
    }

    /**
     * Every button gets a two-entry icon array holding the same image twice; the shared images
     * array is cloned per button, so refilling it for the next button does not change an array
     * already handed to an earlier one.
     */
    private void createFuncBar() {
        Image[] images = new Image[2];

        images[0] = mUIAdapter
                .getLocalImage("/timeflow/toolbar/create.png");
        images[1] = images[0];
        
        btnNewToDo = createToolBarBtn(
                (Image[]) images.clone(),
                mUIAdapter.getLocalString("TimeFlow_View_Toolbar_Newtodo"),
                "", 
                "NEW_TODO",
                mUIAdapter.getGlobalFont("DESCRIPTION_FONT"),
                mUIAdapter.getGlobalColor("SYSTEM_BLUE"));
        // Centres the button vertically in the top bar, e.g. a 60-pixel bar and a 40-pixel button
        // give a 10-pixel top offset; the same offset is reused for every button.
        int paddingTop = (mUIAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT") - btnNewToDo
                .getPreferredSize().height) / 2;
        btnNewToDo.setLocation(mUIAdapter.getGlobalBaseSize("SPACING"),
                paddingTop);
        btnNewToDo.setSize(btnNewToDo.getPreferredSize());

        images[0] = mUIAdapter
                .getLocalImage("/timeflow/toolbar/create.png");
        images[1] = images[0];
        btnNewNotice = createToolBarBtn(
                (Image[]) images.clone(),
                mUIAdapter.getLocalString("TimeFlow_View_Toolbar_Newnotice"),
                "", 
                "NEW_NOTICE",
                mUIAdapter.getGlobalFont("DESCRIPTION_FONT"),
                mUIAdapter.getGlobalColor("SYSTEM_BLUE"));
        // Each button is placed one SPACING gap to the right of the previous one, so the x offsets
        // accumulate along the chain in creation order.
        btnNewNotice.setLocation(btnNewToDo.getX() + btnNewToDo.getWidth()
                + mUIAdapter.getGlobalBaseSize("SPACING"), paddingTop);
        btnNewNotice.setSize(btnNewNotice.getPreferredSize());

        images[0] = mUIAdapter
                .getLocalImage("/timeflow/toolbar/create.png");
        images[1] = images[0];
        btnNewMemorial = createToolBarBtn(
                (Image[]) images.clone(),
                mUIAdapter
                        .getLocalString("TimeFlow_View_Toolbar_Newmemorial"),
                "", 
                "NEW_MEMORIAL",
                mUIAdapter.getGlobalFont("DESCRIPTION_FONT"),
                mUIAdapter.getGlobalColor("SYSTEM_BLUE"));
        btnNewMemorial.setLocation(btnNewNotice.getX()
                + btnNewNotice.getWidth()
                + mUIAdapter.getGlobalBaseSize("SPACING"), paddingTop);
        btnNewMemorial.setSize(btnNewMemorial.getPreferredSize());

        images[0] = mUIAdapter
        		.getLocalImage("/timeflow/toolbar/create.png");
        images[1] = images[0];
        btnNewReport = createToolBarBtn(
        		(Image[]) images.clone(),
                mUIAdapter.getLocalString("TimeFlow_View_Toolbar_Newreport"),
                "", "NEW_REPORT",
                mUIAdapter.getGlobalFont("DESCRIPTION_FONT"),
                mUIAdapter.getGlobalColor("SYSTEM_BLUE"));
        btnNewReport.setLocation(btnNewMemorial.getX()
                + btnNewMemorial.getWidth()
                + mUIAdapter.getGlobalBaseSize("SPACING"), paddingTop);
        btnNewReport.setSize(btnNewReport.getPreferredSize());
        
        images[0] = mUIAdapter
        		.getLocalImage("/timeflow/toolbar/festivals.png");
        images[1] = images[0];
        btnFestivals = createToolBarBtn(
        		(Image[]) images.clone(),
                mUIAdapter.getLocalString("TimeFlow_View_Toolbar_Showfestivals"),
                "", "SHOW_FESTIVALS",
                mUIAdapter.getGlobalFont("DESCRIPTION_FONT"),
                mUIAdapter.getGlobalColor("SYSTEM_BLUE"));
        btnFestivals.setLocation(btnNewReport.getX()
                + btnNewReport.getWidth()
                + mUIAdapter.getGlobalBaseSize("SPACING"), paddingTop);
        btnFestivals.setSize(btnFestivals.getPreferredSize());      
        

        images[0] = mUIAdapter
        		.getLocalImage("/timeflow/toolbar/datasync.png");
        images[1] = images[0];
        btnDataSync = createToolBarBtn(
        		(Image[]) images.clone(),
                mUIAdapter.getLocalString("TimeFlow_View_Toolbar_DataSync"),
                "",
                "SHOW_DATASYNC",
                mUIAdapter.getGlobalFont("DESCRIPTION_FONT"),
                mUIAdapter.getGlobalColor("SYSTEM_BLUE"));
        btnDataSync.setLocation(btnFestivals.getX()
                + btnFestivals.getWidth()
                + mUIAdapter.getGlobalBaseSize("SPACING"), paddingTop);
        btnDataSync.setSize(btnDataSync.getPreferredSize());   
        
        images[0] = mUIAdapter
                .getLocalImage("/timeflow/toolbar/newmessage.png");
        images[1] = images[0];
        btnNewMessage = createToolBarBtn(
        		(Image[]) images.clone(),
                mUIAdapter.getLocalString("TimeFlow_View_Toolbar_NewMessage"),
                "",
                "SHOW_NEWMESSAGE",
                mUIAdapter.getGlobalFont("DESCRIPTION_FONT"),
                mUIAdapter.getGlobalColor("SYSTEM_BLUE"));
        btnNewMessage.setLocation(btnDataSync.getX()
                + btnDataSync.getWidth()
                + mUIAdapter.getGlobalBaseSize("SPACING"), paddingTop);
        btnNewMessage.setSize(btnNewMessage.getPreferredSize());  
        
		images[0] = mUIAdapter
				.getLocalImage("/timeflow/toolbar/cloudmessage.png");
		images[1] = images[0];
		btnCloudMessage = createToolBarBtn(
				(Image[]) images.clone(),
				mUIAdapter
						.getLocalString("TimeFlow_View_Toolbar_CloudMessage"),
				"", "SHOW_CLOUDMESSAGE", mUIAdapter
						.getGlobalFont("DESCRIPTION_FONT"), mUIAdapter
						.getGlobalColor("SYSTEM_BLUE"));
		btnCloudMessage.setLocation(btnNewMessage.getX()
				+ btnNewMessage.getWidth()
				+ mUIAdapter.getGlobalBaseSize("SPACING"), paddingTop);
		btnCloudMessage.setSize(btnCloudMessage.getPreferredSize());
		
		// Transparent container that docks the search field on its east side.
		this.searchArea = new JPanel();
		searchArea.setOpaque(false);
		searchArea.setLayout(new BorderLayout());
		
		searchField = new OSearchField();
		searchField.setCaption(mUIAdapter.getLocalString("TimeFLow_OIsListPane_Tip_Init"));
		searchField.setIsSearchAndSet(false);
		// Fixed 300x30 preferred size, regardless of the adapter's base sizes.
		searchField.setPreferredSize(new Dimension(300, 30));
		searchField.setIsSmall(true);
		searchArea.add(searchField,BorderLayout.EAST);
        
		images[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/setting.png");
		images[1] = images[0];
		settingBtn = createToolBarBtn((Image[])images.clone(), mUIAdapter.getLocalString("TimeFlow_SetBtn_Words"), "", 
				"SETTING_BUTTON", mUIAdapter.getGlobalFont("DESCRIPTION_FONT"), mUIAdapter.getGlobalColor("SYSTEM_BLUE"));
		settingBtn.setLocation(searchArea.getX() + searchArea.getWidth()
				+ mUIAdapter.getGlobalBaseSize("SPACING"), paddingTop);
		settingBtn.setSize(settingBtn.getPreferredSize());        
		
		// BorderLayout with left and right groups puts the command buttons at the west edge and
		// search plus settings at the east edge.
		JPanel toolBar = new JPanel();
		toolBar.setBorder(null);
		toolBar.setOpaque(false);
		toolBar.setLayout(new BorderLayout());

		leftBar = new JPanel();
		rightBar = new JPanel();
		leftBar.setOpaque(false);
		rightBar.setOpaque(false);
		toolBar.add(leftBar,BorderLayout.WEST);
		toolBar.add(rightBar,BorderLayout.EAST);
		
		leftBar.setLayout(new FlowLayout());
		leftBar.add(btnNewToDo);
		leftBar.add(btnNewNotice);
		leftBar.add(btnNewMemorial);
		leftBar.add(btnNewReport);
		leftBar.add(btnFestivals);
		leftBar.add(btnDataSync);
		leftBar.add(btnNewMessage);
		leftBar.add(btnCloudMessage);
		
		int comH = mUIAdapter.getGlobalBaseSize("COMP_HEIGHT");

		// The constraint strings carry a fixed height of comH for the search area and a square of
		// 7*space for the setting button, e.g. space 4 gives 28 by 28 with a 5-pixel right gap.
		rightBar.add(searchArea, "cell 0 0 , growx , h " + comH + "!");
		rightBar.add(settingBtn, "cell 1 0 ," + "w " + (7 * space) + "!," + "h "
				+ (7 * space) + "!" + ",gapright 5");

		btnNewToDo.setVisible(true);
		btnNewNotice.setVisible(true);
		btnNewMemorial.setVisible(true);
		btnFestivals.setVisible(true);		
		btnDataSync.setVisible(true);	
		btnNewMessage.setVisible(true);
		btnCloudMessage.setVisible(true);
		btnNewReport.setVisible(true);
		searchArea.setVisible(true);
		settingBtn.setVisible(true);
		
		// Listeners are attached only after every button and the search field exist, since
		// registerBtnController dereferences all of them.
		this.setToolBar(toolBar);
        registerBtnController();
    }

    /**
     * A null text becomes an empty string; every caller in this class passes an empty tooltip.
     */
    private OToolBarButton createToolBarBtn(Image[] images, String text,
    		String tipTxt, String cmd, Font font, Color textColor) {
        OToolBarButton btnToolBar = new OToolBarButton();
        btnToolBar.setButtonIcons(images);
        btnToolBar.setText(text == null ? "" : text);
        btnToolBar.setActionCommand(cmd);
        btnToolBar.setTextColor(textColor);
        btnToolBar.setFont(font);
        btnToolBar.setToolTipText(tipTxt);
        return btnToolBar;
    }

    /**
     * Each button carries the action command set in createFuncBar, which is what separates one
     * click from another in the shared controller.
     */
    private void registerBtnController() {
        btnNewToDo.addActionListener(mTimeFlowController);
        btnNewNotice.addActionListener(mTimeFlowController);
        btnNewMemorial.addActionListener(mTimeFlowController);
        btnFestivals.addActionListener(mTimeFlowController);
        btnNewReport.addActionListener(mTimeFlowController);
        btnDataSync.addActionListener(mTimeFlowController);
        btnNewMessage.addActionListener(mTimeFlowController);
        btnCloudMessage.addActionListener(mTimeFlowController);
		searchField.addOTextFieldListener(mTimeFlowController);
		settingBtn.addActionListener(mTimeFlowController);
    }

    /**
     * Repeated calls do nothing to the already-cleared panel, but the glass pane is hidden on
     * every call.
     */
    public void doHideFestivals() {
        if (mFestivalsPanel != null) {
            mFestivalsPanel.setVisible(false);
            mFestivalsPanel.removeAll();
            mFestivalsPanel = null;
        }
        this.getGlassPane().setVisible(false);
    }


    /**
     * Updates arriving while the festival panel is missing or hidden are dropped without effect.
     */
    public void doUpdateFestivals(List<TimeFlowFestivals> days,
            TimeFlowFestivalPanel.UpdateType type) {
    	if (mFestivalsPanel != null && mFestivalsPanel.isVisible()) {
    		TimeFlowFestivalPanel tp = mFestivalsPanel;
            if (tp != null) {
                // For a previous-page update only the tail is kept: 12 festivals give indices 4 to
                // 11, while 8 or fewer are passed through unchanged.
                if (type == TimeFlowFestivalPanel.UpdateType.PRE_PAGE) {
                    // Previous page: show only the last eight festivals
                    List<TimeFlowFestivals> newDays = new ArrayList<TimeFlowFestivals>();
                    if (days.size() > 8) {
                        for (int i = days.size() - 8; i < days.size(); i++) {
                            newDays.add(days.get(i));
                        }
                        tp.setFestivals(newDays);
                    } else {
                        tp.setFestivals(days);
                    }
                } else {
                    tp.setFestivals(days);
                }
            }
        }

    }

    
    /**
     * Each call builds a new 900x400 frame and replaces mFestivalsPanel; today is optional and
     * only set when non-null.
     */
    public void doShowFestivals(List<TimeFlowFestivals> days,
            TimeFlowFestivals recentFestivals, String today) {
        ONormalFrame frame = new ONormalFrame(
                mUIAdapter.getLocalString("TimeFlow_View_Label_Festival"),
                "TimeFlowFrame", false, null);
        frame.setMaximizable(false);
        frame.setIconifiable(false);
        frame.setFrameIcon(new ImageIcon(mUIAdapter
                .getLocalImage("/timeflow/app/timeflow.png")));
        Dimension size = new Dimension(900, 400);
        frame.setSize(size);
        mFestivalsPanel = new TimeFlowFestivalPanel(size);
        mFestivalsPanel.setFestivals(days);
        mFestivalsPanel.setRecentFestival(recentFestivals);
        mFestivalsPanel.setTimeFlowController(mTimeFlowController);
        
        if (today != null) {
            mFestivalsPanel.setTodayFestival(today);
        }
        
        frame.setWorkPane(mFestivalsPanel);
        frame.open();
        // Locking is applied after open, tying the festival frame to this frame until it closes.
        frame.lockFrame(this);
    }

    /**
     * The listener is given the synchronizer, the new QR frame and this view before the frame
     * opens, so it already holds them once the frame is showing; each call replaces ipqcFrame with
     * a new frame.
     */
    public void doshowDataSync() {
    	this.datasyncListener.setDataSynchronizer(dataSync);
    	ipqcFrame = new QRCodeFrame(this);
    	this.datasyncListener.setQrCodeFrame(ipqcFrame);
    	this.datasyncListener.setmMainView(this);
		ipqcFrame.open();
		ipqcFrame.lockFrame(this);
    }
    /**
     * Closes the QR frame only if it is on screen; needs doshowDataSync to have assigned
     * ipqcFrame.
     */
    public void isQCFrameOpen(){
    	if(ipqcFrame.isShowing()){
    		ipqcFrame.close();
    	}
    }
    /**
     * Without a cloud user stored under the "cydowuser" property, an HTML alert built from three
     * localized strings (the third in grey) is shown and the message frame is not opened.
     */
    public void doshowNewMessage() {
    	DordeniaCloudUser cloudUser = (DordeniaCloudUser) DordeniaSystem.getInstance().getProperty(
				"cydowuser");
    	if (cloudUser == null) {
    		String alertContent = "<html>" + mUIAdapter.getLocalString("TimeFlow_NewMessage_Tip_NoDordeniaCloudID1");
			alertContent = alertContent + mUIAdapter.getLocalString("TimeFlow_NewMessage_Tip_NoDordeniaCloudID2") + "<br><br>";
			alertContent = alertContent + "<font color = '#606060'>" + mUIAdapter.getLocalString("TimeFlow_NewMessage_Tip_NoDordeniaCloudID3") + "</font>"; 
	    	TimeFlowCyChnlUtils.showNoCloudIdAlert(alertContent, this);
	    	return;
		}
		newMsgController.showNewMsgFrame();
    }
    
	/**
	 * Warning dialog opened and locked to this frame; the empty anonymous subclass body adds no
	 * behaviour.
	 */
	public void showNullNodeTips() {
    	OConfirmFrame alert = new OConfirmFrame(mUIAdapter.getLocalString("TimeFlow_Warn_Topic_NullNodeWarn"), "TimeFlowFrame", 
				mUIAdapter.getLocalString("TimeFlow_Warn_Memo_NullNodeWarn"), OConfirmFrame.ConfirmType.WARN, new boolean[]{true, false, false}) {
		};
		alert.open();
		alert.lockFrame(this);
	}
    
    public void setSleepAnimation(boolean sleep) {
        mMainPanel.setSleep(sleep);
    }
    
	/**
	 * Registers the close hook with the base frame; doAfterClose is left empty.
	 */
	private void initFrameExecuter() {
		executer = new OBaseFrameExecuter() {
			@Override
			public void doBeforeClose() {
				log.info("doBeforeClose start");
				// Teardown runs in a fixed order: stop the time axis, unregister the sync listener
				// with the constructor's key, log the close, clear the message controller, then
				// drop the references, so getNewMsgController returns null after close.
				mMainPanel.getmTimeAxis().stopAutoFlowing();
				dataSync.unRegister("a3447940-3682-1350-c354-47e751052");
				userLogger.record(UserLogger.UserAction.closeApp);
				newMsgController.clear();
				newMsgController = null;
				newMsgModel = null;
				log.info("doBeforeClose end");
			}

			@Override
			public void doAfterClose() {

			}
		};

		this.setFrameExecuter(executer);
	}

	public OSearchField getSearchField() {
		return searchField;
	}

	/**
	 * Returns the search field's current text as the query.
	 */
	public String getQueryCondition() {
		String text = this.getSearchField().getText();

		return text;

	}

	/**
	 * Needs doshowDataSync to have run first, since ipqcFrame is only assigned there.
	 */
	public void closeQrFrame() {
		this.ipqcFrame.close();
	}
	
	public TimeFlowNewMsgController getNewMsgController() {
		return newMsgController;
	}

	
	/**
	 * The superclass records the lock state first, then the main panel's animation sleeps while
	 * locked and resumes when unlocked.
	 */
	@Override
	public void setFrameLocking(boolean locking) {
		super.setFrameLocking(locking);
		
		// Pause the main panel's animation while this frame is locked
		setSleepAnimation(locking);
	}

	/**
	 * Rewrites the new-message button caption whenever the message model reports a change.
	 */
	class NewMsgModelHandler implements TimeFlowNewMsgModelListener {
		private String append = "";

		@Override
		public void modelStateChanged(TimeFlowNewMsgModelEvent event) {
			// The suffix is reset on each event so a stale count is not carried over.
			append = "";
			int type = event.getType();
			// Because && binds tighter than ||, type 1 always appends the count, even 0, while
			// type 2 appends it only when it is above zero; e.g. type 2 with 3 messages gives
			// "<color>(3)</color>".
			if (type == 1
					|| type == 2
					&& newMsgModel.getMsgCount() > 0) {
				append = "<color>("
						+ newMsgModel.getMsgCount()
						+ ")</color>";
			}

			// The caption change is queued onto the Swing event thread, since model events may
			// arrive on another thread; the runnable reads append when it runs, not when it was
			// queued.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					btnNewMessage.setText(mUIAdapter
							.getLocalString("TimeFlow_View_Toolbar_NewMessage")
							+ append);
					btnNewMessage.revalidate();
					btnNewMessage.repaint();
				}
			});
		}
	}

}
