/*
 * Builds a desktop taskbar whose children are placed by absolute bounds. The constructor creates
 * the model and a controller listening for mouse events, then addMainMenu creates each button with
 * a tooltip and icon from UIAdapterUtil. The right-hand widgets are placed leftward from the
 * screen width, the left-hand buttons rightward from a margin, and the frame icon pane fills the
 * gap between them. Each click handler ignores right-button clicks and calls an action method,
 * which runs an Action looked up by name in this component's ActionMap.
 */
package com.dordenia.framework.desktop.taskbar.view;

import com.dordenia.framework.desktop.taskbar.controller.OTaskbarController;
import com.dordenia.framework.desktop.taskbar.model.OTaskbarModel;
import com.dordenia.framework.desktop.taskbar.plaf.OTaskbarUI;
import com.dordenia.framework.desktop.taskbar.widget.view.OInputMethodSwitcher;
import com.dordenia.framework.desktop.taskbar.widget.view.ONotificationButton;
import com.dordenia.framework.desktop.taskbar.widget.view.OTaskBarUserBack;
import com.dordenia.framework.desktop.taskbar.widget.view.OTaskbarButton;
import com.dordenia.framework.desktop.taskbar.widget.view.OTaskbarTimeperiod;
import com.dordenia.framework.internalframe.FrameIconPane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComponent;

import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

/**
 * Dordenia Taskbar.
 */
public class OTaskbar extends OComponent {

    private static final long serialVersionUID = -6497888280847098839L;

    /** This identifies the UI class for this component. */
    private static final String uiClassID = "OTaskbarUI";

    /**
     * Left-side button that runs the "backDesktop" action; its width also fixes where the second
     * separator and the active pane begin.
     */
    private OTaskbarButton backDesktopBtn;

    /**
     * Leftmost button, which runs the "showMenu" action.
     */
    private OTaskbarButton menuDesktopBtn;

    /**
     * The active pane holding frame icons.
     */
    private FrameIconPane taskBarActivePane = null;

    /**
     * Icon-sized notification widget, fourth from the right edge; exposed through
     * getNotificationButton.
     */
    private ONotificationButton taskbarNotificationBtn;

    // input method switcher button.
    private OInputMethodSwitcher taskButtonInputMethod;

    // button to mini dordenia.
    private OTaskbarButton taskButtonMinDordenia;

    // button to show virtual keyboard.
    private OTaskbarButton taskbarKeyboard;

    // taskbar time period.
    private OTaskbarButton taskbarTimeperiod;

    // taskbar user feedback button.
    private OTaskBarUserBack taskbarUserFeedback;

    /**
     * The dordenia taskbar model.
     */
    private OTaskbarModel model;

    /**
     * The dordenia taskbar controller.
     */
    private OTaskbarController dordeniaTaskbarController;

    /**
     * Adapter util.
     */
    private UIAdapterUtil adapterUtil;

    /**
     * Base gap in pixels from the "SPACING" size; every offset in addMainMenu is a multiple of it
     * plus icon widths.
     */
    private int space;

    /**
     * Full taskbar height, used as the height of the time widget and the left buttons and to
     * centre the icon-sized widgets.
     */
    private int tastbarHeight;
    
    /**
     * X positions of separator marks, appended in addMainMenu: first the gap left of the user
     * feedback widget, then the gap right of the back-desktop button.
     */
    private List<Integer> seperator;

    public OTaskbar() {
        initComp();
    }
    
    
    /**
     * The order matters: adapterUtil must exist before addMainMenu reads sizes, and the model must
     * exist before the controller is built and before addMainMenu stores the time widget in it.
     */
    private void initComp() {
        adapterUtil = UIAdapterUtil.getInstance();

        model = new OTaskbarModel(this);
        
        seperator = new ArrayList<Integer>();

        dordeniaTaskbarController = new OTaskbarController(this.model);
        // One controller receives both motion and button events for the whole taskbar surface.
        this.addMouseMotionListener(this.dordeniaTaskbarController);
        this.addMouseListener(this.dordeniaTaskbarController);

        setModel(model);

        // With no layout manager, the bounds set in addMainMenu are final positions, and nothing
        // moves the children on resize.
        setLayout(null);

        setOpaque(false);

        addMainMenu();

        setResizable(false);
    }

    /**
     * <p> Creates and lays out the taskbar buttons and panes.
     */
    public void addMainMenu() {
        // Both sizes are read on each call, so a change in the adapter's base sizes takes effect
        // only when this method runs again.
        this.space = adapterUtil.getGlobalBaseSize("SPACING");
        this.tastbarHeight = adapterUtil.getGlobalBaseSize("TASKBAR_HEIGHT");

        // add back desktop button.
        backDesktopBtn = new OTaskbarButton();
        // Every tooltip and label here is a lookup key into UIAdapterUtil's global strings, not
        // literal text.
        backDesktopBtn.setToolTipText(UIAdapterUtil.getInstance().getGlobalString(
                "Widget_Tooltip_Desktop"));

        Image[] icons = new Image[3];
        icons[0] = adapterUtil
                .getGlobalImage("/desktop/taskbar/home.png");
        icons[1] = adapterUtil
                .getGlobalImage("/desktop/taskbar/home.png");
        icons[2] = adapterUtil
                .getGlobalImage("/desktop/taskbar/home.png");

        // The home image's size sets the back-desktop button's width and the vertical offset used
        // by the left-side buttons.
        int imageHomeBtnW = icons[0].getWidth(null);
        int imageHomeBtnH = icons[0].getHeight(null);

        int offsetx = 0;
        int offsety = 0;

        int imageH = adapterUtil.getGlobalBaseSize("TASKBARICON_HEIGHT");
        // Both dimensions come from TASKBARICON_HEIGHT, so every icon-sized widget gets a square
        // slot.
        int imageW = adapterUtil.getGlobalBaseSize("TASKBARICON_HEIGHT");

        // Only the first entry of each three-image array is applied as the button icon.
        getBackDesktopBtn().setIcon(icons[0]);

        getBackDesktopBtn().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // AWT reports right-button clicks with the meta modifier, so right-clicks never
                // trigger the action; the same guard appears in every handler below.
                if (e.isMetaDown())
                    return;

                actionBackDesktop(e);
            }
        });

        taskbarNotificationBtn = new ONotificationButton();
        taskbarNotificationBtn.setToolTipText(UIAdapterUtil.getInstance().getGlobalString(
                "Widget_Tip_Notification"));

        // add menu button.
        menuDesktopBtn = new OTaskbarButton();
        menuDesktopBtn.setToolTipText(UIAdapterUtil.getInstance().getGlobalString(
                "Widget_Tip_ShortcutMenu"));

        icons = new Image[3];
        icons[0] = adapterUtil
                .getGlobalImage("/desktop/taskbar/exit.png");
        icons[1] = adapterUtil
                .getGlobalImage("/desktop/taskbar/exit.png");
        icons[2] = adapterUtil
                .getGlobalImage("/desktop/taskbar/exit.png");

        // The cast requires getGlobalImage to return a BufferedImage here; any other Image type
        // throws ClassCastException.
        int imageStartmenuW = ((BufferedImage) icons[0]).getWidth();

        menuDesktopBtn.setIcon(icons[0]);

        menuDesktopBtn.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.isMetaDown())
                    return;

                actionMenu(e);
            }
        });

        // add input method switcher
        taskButtonInputMethod = new OInputMethodSwitcher();
        taskButtonInputMethod.setToolTipText(UIAdapterUtil.getInstance().getGlobalString(
                "Widget_Tip_InputMethod"));

        // add min dordenia button.
        taskButtonMinDordenia = new OTaskbarButton();
        taskButtonMinDordenia.setToolTipText(adapterUtil.getGlobalString("Widget_Tip_MinDordenia"));

        icons = new Image[3];
        icons[0] = adapterUtil
                .getGlobalImage("/desktop/taskbar/mincydow.png");
        icons[1] = adapterUtil
                .getGlobalImage("/desktop/taskbar/mincydow.png");
        icons[2] = adapterUtil
                .getGlobalImage("/desktop/taskbar/mincydow.png");

        int imageMinDordeniaWidth = ((BufferedImage) icons[0]).getWidth();

        taskButtonMinDordenia.setIcon(icons[0]);

        taskButtonMinDordenia.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.isMetaDown())
                    return;

                actionMinDordenia(e);
            }
        });

        // add show virtual keyboard button.
        taskbarKeyboard = new OTaskbarButton();
        taskbarKeyboard.setToolTipText(UIAdapterUtil.getInstance().getGlobalString(
                "Widget_Tip_Keyboard"));

        icons = new Image[3];
        icons[0] = adapterUtil
                .getGlobalImage("/desktop/taskbar/keyboard.png");

        taskbarKeyboard.setIcon(icons[0]);
        taskbarKeyboard.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.isMetaDown())
                    return;

                actionShowKeyboard(e);
            }
        });

        // add taskbar time and time period button.
        model.setTaskbarTime(new OTaskbarTimeperiod());

        taskbarTimeperiod = new OTaskbarButton();
        taskbarTimeperiod.setText(UIAdapterUtil.getInstance().getGlobalString(
                "Widget_Tip_CurTimeperiod"));
        taskbarTimeperiod.setToolTipText(UIAdapterUtil.getInstance().getGlobalString(
                "Widget_Tip_Timeperiod"));

        // The width is read after setText, and it sets both this button's bounds and, through its
        // x, the right edge of the active pane.
        int taskbarTimeperiodWidth = getTaskbarTimeperiod().getCompWidth();

        // add the active frame icon pane.
        setTaskBarActivePane(new FrameIconPane());

        // add user feedback button.
        setTaskbarUserFeedback(new OTaskBarUserBack());
        getTaskbarUserFeedback().setToolTipText(adapterUtil.getGlobalString("Widget_Tip_Feedback"));

        Image[] blinkIcons = new Image[3];
        blinkIcons[0] = adapterUtil.getGlobalImage("/desktop/taskbar/userfeed-orange.png");
        blinkIcons[1] = adapterUtil.getGlobalImage("/desktop/taskbar/userfeed-orange.png");
        blinkIcons[2] = adapterUtil.getGlobalImage("/desktop/taskbar/userfeed-lightgreen.png");

        // Three durations, the same count as the three blink images set below.
        int[] blinkDuration = {2, 3, 5};

        getTaskbarUserFeedback().getModel().setBlinkDuration(blinkDuration);

        // The widget starts out showing the third blink image.
        getTaskbarUserFeedback().setIcon(blinkIcons[2]);
        getTaskbarUserFeedback().setBlinkImages(blinkIcons);

        getTaskbarUserFeedback().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);

                if (e.isMetaDown())
                    return;

                actionUserFeedback(e);
            }
        });

        // lay out the right-side components, starting from the screen edge.
        offsetx = adapterUtil.screenWidth;
        offsety = 0;

        // Vertical offset that centres an icon-height widget in the taskbar; for a height of 40
        // and an icon of 24 it is 8.
        int centerY = (tastbarHeight - imageH) / 2;

        // The time widget's width is reserved as the rendered width of the string "yyyy-MM-dd" in
        // DESCRIPTION_FONT.
        int timeW = adapterUtil.getStringW(adapterUtil.getGlobalFont("DESCRIPTION_FONT"),
                "yyyy-MM-dd");

        offsetx -= timeW;
        offsetx -= this.space;
        // Unlike the icon widgets, the time widget spans the full taskbar height from y = 0.
        model.getTaskbarTime().setBounds(offsetx, offsety, timeW, tastbarHeight);

        offsetx -= imageW;
        offsetx -= this.space;
        taskbarKeyboard.setBounds(offsetx, centerY, imageW, imageH);

        offsetx -= imageW;
        offsetx -= this.space;
        taskButtonInputMethod.setBounds(offsetx, centerY, imageW, imageH);

        offsetx -= imageW;
        offsetx -= this.space;
        taskbarNotificationBtn.setBounds(offsetx, centerY, imageW, imageH);

        offsetx -= imageW;
        offsetx -= this.space;
        getTaskbarUserFeedback().setBounds(offsetx, centerY, imageW, imageH);
        
        offsetx -= this.space;
        seperator.add(offsetx);

        // The time-period button sits one space left of the first separator, and its x is where
        // the active pane ends.
        offsetx -= taskbarTimeperiodWidth;
        offsetx -= this.space;
        taskbarTimeperiod.setBounds(offsetx, centerY, taskbarTimeperiodWidth, imageH);

        // lay out the left-side buttons.
        offsetx = this.space * 2;
        offsety = (tastbarHeight - imageHomeBtnH) / 2;
        menuDesktopBtn.setBounds(offsetx, offsety, imageStartmenuW + 2 * this.space, tastbarHeight);

        // Equals the menu button's right edge (2s + W + 2s) plus one space.
        offsetx = this.space * 2 + imageStartmenuW + this.space * 2 + this.space;
        offsety = (tastbarHeight - imageHomeBtnH) / 2;
        taskButtonMinDordenia.setBounds(offsetx, offsety, imageMinDordeniaWidth + 2 * this.space,
                tastbarHeight);

        offsetx = this.space * 2 + imageStartmenuW + this.space * 2 + this.space + imageMinDordeniaWidth
                + this.space * 2 + this.space;

        backDesktopBtn.setBounds(offsetx, offsety, imageHomeBtnW + 2 * this.space, tastbarHeight);
        
        // Moves past the back-desktop button's right edge plus 2 more spaces; in the example
        // above, 72 + 20 + 16 = 108 becomes the second separator.
        offsetx += imageHomeBtnW + 4 * this.space;
        
        // add position mark line for sub Task Bar.
        seperator.add(offsetx);

        offsetx += this.space;
        // The pane starts one space after the second separator and stretches to the time-period
        // button's x, so its width goes negative if the two sides meet.
        taskBarActivePane.setBounds(offsetx, offsety, taskbarTimeperiod.getBounds().x - offsetx,
                tastbarHeight);

        add(menuDesktopBtn);
        add(backDesktopBtn);
        add(taskBarActivePane);
        add(taskbarNotificationBtn);
        add(taskButtonInputMethod);
        add(taskbarKeyboard);
        add(model.getTaskbarTime());
        // Hidden before being added, but its bounds still fix the active pane's right edge.
        taskbarTimeperiod.setVisible(false);
        add(taskbarTimeperiod);
        add(getTaskbarUserFeedback());
        add(taskButtonMinDordenia);

    }

    public ONotificationButton getNotificationButton() {
        return this.taskbarNotificationBtn;
    }

    /**
     * The mouse event is not passed on; the Action is called with a null ActionEvent, so
     * registered actions must not read their event. The action methods below follow the same
     * pattern. A "showMenu" entry must already be in the ActionMap when a click arrives.
     */
    public void actionMenu(MouseEvent e) {
        Action action = getActionMap().get("showMenu");

        action.actionPerformed(null);
    }

    public void actionBackDesktop(MouseEvent e) {
        Action action = getActionMap().get("backDesktop");

        action.actionPerformed(null);
    }

    public void actionMessageCenter(MouseEvent e) {
        Action action = getActionMap().get("showMessageCenter");

        action.actionPerformed(null);
    }

    public void actionUserFeedback(MouseEvent e) {
        Action action = getActionMap().get("userFeedback");

        action.actionPerformed(null);
    }

    public void actionMinDordenia(MouseEvent e) {
        Action action = getActionMap().get("minDordenia");

        action.actionPerformed(null);
    }

    public void actionShowKeyboard(MouseEvent e) {
        Action action = getActionMap().get("showKeyboard");

        action.actionPerformed(null);
    }

    /**
     *
     * @param model a OTaskbarModel.
     */
    public void setModel(OTaskbarModel model) {
        // Only the field is replaced; the controller keeps the model it was given in initComp.
        this.model = model;

    }

    /**
     *
     * @return current model.
     */
    public OTaskbarModel getModel() {
        return this.model;
    }

    /**
     * Gets the UI object which implements the L&F for this component.
     *
     * @return the OTaskbarUI object that renders this component
     */
    public OTaskbarUI getUI() {
        // Casts the inherited ui field, so it throws ClassCastException if a delegate of another
        // type was installed.
        return (OTaskbarUI)ui;
    }

    /**
     * Sets the UI delegate to use.
     *
     * @param ui the new UI delegate
     */
    public void setUI(OTaskbarUI ui) {
        super.setUI(ui);
    }

    /**
     * Returns a string that specifies the name of the Look and Feel class that renders this
     * component.
     *
     * @return "OTaskbarUI"
     */
    @Override
    public String getUIClassID() {
        // UIManager uses this key to find the delegate class for this component.
        return uiClassID;
    }

    /**
     * get back desktop button.
     *
     * @return the backDesktopBtn
     */
    public OTaskbarButton getBackDesktopBtn() {
        return backDesktopBtn;
    }

    /**
     * set backDesktopBtn
     *
     * @param backDesktopBtn the backDesktopBtn to set
     */
    public void setBackDesktopBtn(OTaskbarButton backDesktopBtn) {
        this.backDesktopBtn = backDesktopBtn;
    }

    /**
     * get menu desktop button.
     *
     * @return the menuDesktopBtn
     */
    public OTaskbarButton getMenuDesktopBtn() {
        return this.menuDesktopBtn;
    }

    /**
     * set menuDesktopBtn
     *
     * @param menuDesktopBtn the menuDesktopBtn to set
     */
    public void setMenuDesktopBtn(OTaskbarButton menuDesktopBtn) {
        this.menuDesktopBtn = menuDesktopBtn;
    }

    /**
	 * get the taskbar active pane.
	 * @return the taskBarActivePane
	 */
    public FrameIconPane getTaskBarActivePane() {
        return taskBarActivePane;
    }

    /**
	 * set the taskbar active pane.
	 * @param taskBarActivePane the taskBarActivePane to set
	 */
    public void setTaskBarActivePane(FrameIconPane taskBarActivePane) {
        this.taskBarActivePane = taskBarActivePane;
    }

    /**
     * @return the taskButtonInputMethod
     */
    public OTaskbarButton getTaskButtonInputMethod() {
        return taskButtonInputMethod;
    }

    /**
     * @return the taskbarTimeperiod
     */
    public OTaskbarButton getTaskbarTimeperiod() {
        return taskbarTimeperiod;
    }

    /**
     * Positions of the separator lines.
     *
     * @return the seperator
     */
    public List<Integer> getSeperator() {
        // Returns the list itself, so callers see later additions and can change it.
        return seperator;
    }

    /**
     * @return the taskbarUserFeedback
     */
    public OTaskbarButton getTaskbarUserFeedback() {
        return taskbarUserFeedback;
    }

    /**
     * @param taskbarUserFeedback the taskbarUserFeedback to set
     */
    public void setTaskbarUserFeedback(OTaskBarUserBack taskbarUserFeedback) {
        this.taskbarUserFeedback = taskbarUserFeedback;
    }

    /**
     * The controller is also registered as this component's mouse and motion listener.
     */
    public OTaskbarController getController() {
        return this.dordeniaTaskbarController;
    }
}
