/*
 * A settings page that loads a list of initial field values on a background model thread and shows
 * a waiting overlay while that runs. Its components are built only when the model reports that
 * loading has finished. Edits in the panel enable the Save button. Saving hands the panel's values
 * to another model thread and ends with an alert showing the model's result. The page also listens
 * for explorer events so that matching nodes in the loaded data are refreshed, and it must be
 * closed through doBeforeClosed to stop that listening.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.app.explorer.data.entity.ISInitFieldValue;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.percept.apputil.SettingUtil;
import com.dordenia.app.explorer.percept.event.ModelChangeEvent;
import com.dordenia.app.explorer.percept.event.ModelChangeListener;
import com.dordenia.app.explorer.percept.setting.model.ISInitFieldValuePanelData;
import com.dordenia.app.explorer.percept.setting.model.ISInitFieldValueSettingPageModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.setting.base.view.OSettingBasePane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OTitleLine;
import com.dordenia.framework.widget.basic.OWaitingGlassPane;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class ISInitFieldValueSettingPage extends OSettingBasePane implements ActionListener, ModelChangeListener, ExplorerListener
{
    /**
     * Editable field-value panel; it is created only in initCompnents, so it stays null until the
     * model reports CompleteInit.
     */
    private ISInitFieldValuePanel panelFieldvalue;
    private JScrollPane scrollPane;

    private OTitleLine title;

    private JLabel labelSubtitle;

    private OButtonEx btnOk;

    private JPanel line;
    /**
     * Overlay shown during loading and saving; each show creates a new instance, and a close hides
     * only the most recent one.
     */
    private OWaitingGlassPane waittingPane;

    /**
     * Owns the data and the init and save threads, and reports progress back through modelChanged.
     */
    private ISInitFieldValueSettingPageModel model;


    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    /**
     * Set to SettingUtil's content width plus 100, and recomputed on every layout pass so it
     * follows the current setting.
     */
    private int pageContentWidth;

    private boolean listenedSettingFrame;

    public ISInitFieldValueSettingPage()
    {
        super();
        this.model = new ISInitFieldValueSettingPageModel();
        // The listener is registered before the init thread starts, so the thread's StartInit and
        // CompleteInit events are not lost.
        this.model.addModelChangeListener(this);
        model.startInitDataThread();
        // Pairs with the removal in doBeforeClosed; without that removal, explorer events would
        // keep reaching a closed page.
        OISEditorProcessor.addExplorerListener(this);
    }
    
    @Override
    public void doBeforeClosed()
    {
    	super.doBeforeClosed();
    	OISEditorProcessor.removeExplorerListener(this);
    }

    private void showWaitingPane(String text)
    {
        waittingPane = new OWaitingGlassPane(this);
        waittingPane.setText(text);
        waittingPane.setVisible(true);
    }

    private void closeWaitingPane()
    {
        waittingPane.setVisible(false);
    }

    /**
     * Runs on the event thread after CompleteInit. It installs the custom layout last among the
     * settings, and that layout reads title, panelFieldvalue, scrollPane, line and btnOk, so
     * layout cannot run before these exist.
     */
    private void initCompnents()
    {
        setVisible(true);
        setOpaque(false);
        setLayout(new ISInitFieldValueSettingPageLayout());

        title = new OTitleLine();
        title.setPreferredSize(new Dimension(200,200));
        title.setNameText(adapter.getLocalString("Setting_ISInitFieldValueSettingPage_Title"));
        title.setLineColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
        title.setTextColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));

        labelSubtitle = new JLabel(adapter.getLocalString("Setting_ISInitFieldValueSettingPage_SubTitle"));
        labelSubtitle.setFont(adapter.getGlobalFont("BODY_FONT"));

        pageContentWidth = SettingUtil.getPageContentWidth()+100;

        panelFieldvalue = new ISInitFieldValuePanel(model.getListISInitFieldValuePanelData(), pageContentWidth);
        panelFieldvalue.setActionListener(this);
        panelFieldvalue.setVisible(true);
        
        scrollPane = new JScrollPane(panelFieldvalue);
        scrollPane.setOpaque(false);
        scrollPane.setVerticalScrollBar(new OScrollBar(JScrollBar.VERTICAL));
        scrollPane.setHorizontalScrollBar(null);
        scrollPane.setBorder(null);

        btnOk = new OButtonEx(adapter.getGlobalString("Global_Button_Save"), OButtonExModel.ButtonLevel.FUNCTION,
                OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        // Save starts disabled and is enabled only by the panel's "itemchanged" command.
        btnOk.setEnabled(false);

        line = createLinePanel();

        btnOk.setActionCommand("ok");
        btnOk.addActionListener(this);
        btnOk.setEnabled(false);

        add(title);
        add(labelSubtitle);
        add(scrollPane);
        add(line);
        add(btnOk);
    }

    private JPanel createLinePanel() {
        JPanel panel = new JPanel();
        panel.setBackground(UIAdapterUtil.getInstance().getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
        return panel;
    }

    /**
     * 按钮动作响应
     * @param e ActionEvent
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        // "ok" comes from the Save button; "itemchanged" comes from the panel through
        // setActionListener.
        if(actionCommand.equals("ok"))
        {
            showWaitingPane("正在保存...");
            List<ISInitFieldValue> value = panelFieldvalue.getValue();
            // An empty list means nothing to save: the overlay closes and Save is disabled without
            // calling the model. Otherwise the overlay stays up until CompleteSave.
            if(value.isEmpty())
            {
                closeWaitingPane();
                btnOk.setEnabled(false);
                return;
            }
            model.startSaveDataThread(value);

        }
        else if(actionCommand.equals("itemchanged"))
        {
            btnOk.setEnabled(true);
        }
    }

    @Override
    public void modelChanged(ModelChangeEvent e)
    {
        // These events arrive from the model's threads, so every UI step is posted to the event
        // thread with invokeLater.
        String changeType = e.getChangeType();

        if(changeType.equals("StartInit"))
        {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    showWaitingPane("请稍等...");
                }
            });
        }
        else if(changeType.equals("CompleteInit"))
        {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    closeWaitingPane();
                    initCompnents();
                }
            });
        }
        else if(changeType.equals("CompleteSave"))
        {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    closeWaitingPane();
                    btnOk.setEnabled(false);
                    OConfirmFrame.ConfirmType confirmtype = OConfirmFrame.ConfirmType.OK;
                    // A return code of 1 gives an OK alert, and any other code gives a warning;
                    // the model's message is shown in both cases.
                    if(model.getReturncode() != 1)
                    {
                        confirmtype = OConfirmFrame.ConfirmType.WARN;
                    }
                    OBaseFrame parentFrame = FrameUtil.getParentFrame(ISInitFieldValueSettingPage.this);
                    // Without a parent frame no alert appears, although the overlay has already
                    // closed and Save is disabled.
                    if(parentFrame != null)
                    {
                        OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), parentFrame.getFrameClass(),model.getReturnmsg(), confirmtype);
                        alert.setFrameIcon(parentFrame.getFrameIcon());
                        alert.lockFrame(parentFrame);
                        alert.open();
                    }
                }
            });

        }
    }

    @Override
    public void explorerStateChanged(ExplorerEvent ee) {
        // Only event type 4 is handled, and it must carry a Percnode under "node". Every entry
        // with the same id is refreshed, and the panel repaint runs on the event thread.
        if(ee.getEventType() == 4)
        {
            try
            {
                Percnode node = (Percnode) ee.getParams().get("node");
                boolean needRefresh = false;
                final List<ISInitFieldValuePanelData> listdata = model.getListISInitFieldValuePanelData();
                for(int i=0;i<listdata.size(); i++)
                {
                    if(listdata.get(i).getPercnode() != null && listdata.get(i).getPercnode().getId().equals(node.getId()))
                    {
                        listdata.get(i).refreshNode(node);
                        needRefresh = true;
                    }
                }        
                if(needRefresh)
                {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // Before the components exist there is nothing to refresh.
                            if (panelFieldvalue == null) {
                                return;
                            }
                            panelFieldvalue.refresh(listdata);
                        }

                    });
                }
            }
            catch (Exception ex)
            {

            }
        }
    }

    /**
     * ISInitFieldValueSettingPage的layout格式
     */
    public class ISInitFieldValueSettingPageLayout implements LayoutManager
    {
        @Override
        public void addLayoutComponent(String name, Component comp) {

        }

        @Override
        public void removeLayoutComponent(Component comp) {

        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            // A fixed 500 by 500 size that is also returned as the minimum.
            return new Dimension(500, 500);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        @Override
        public void layoutContainer(Container parent) {
            // Margins scale with the model spacing. For example, a space of 5 gives x 30 and y 20;
            // with a 16-pixel title line height, the title covers y 20 to 52 and the subtitle
            // starts at 62.
            int offsetx = model.getSpace()*6;
            int offsety = model.getSpace()*4;

            int width = getWidth();
            int height = getHeight();
            // Before the page has a size there is nothing to place.
            if(width <= 0 || height <= 0)
            {
                return;
            }
            int titleLineH = adapter.getStringH(title.getNameTextFont());
            title.setBounds(offsetx,offsety,width - offsetx*2,titleLineH*2);

            // Continuing the example, offsety becomes 20 + 32 + 10 = 62 here, and 62 + 16 + 10 =
            // 88 after the subtitle.
            offsety += titleLineH*2;
            offsety += 2*model.getSpace();

            labelSubtitle.setBounds(offsetx,offsety,width - offsetx*2,titleLineH);
            offsety += titleLineH;
            offsety += 2*model.getSpace();
            
            pageContentWidth = SettingUtil.getPageContentWidth()+100;
            
            // Room is left for the button and for twelve spacing units. With a height of 600, a
            // button height of 30 and a space of 5, this gives 600 − 30 − 88 − 60 = 422.
            int scrollPaneHeight = height - adapter.getButtonH("FUNCTION")-offsety - 3 * model.getSpace() * 4;
            int minHeight = panelFieldvalue.getMinHeight();
            // The value is capped at the panel's minimum height, so a short list gives a shorter
            // scroll pane and the line and button move up with it.
            if(minHeight < scrollPaneHeight)
            	scrollPaneHeight = minHeight;
            scrollPane.setBounds(4*model.getSpace(), offsety, pageContentWidth, scrollPaneHeight);

            line.setPreferredSize(new Dimension(pageContentWidth, 1));
            // The divider is drawn one space below the scroll pane, 2 pixels high, with its left
            // edge at ten spaces while the scroll pane starts at four.
            line.setBounds(model.getSpace()*10, scrollPane.getY()+scrollPane.getHeight()+model.getSpace(),
            		pageContentWidth, 2);

            int btnOKW = adapter.getButtonW("FUNCTION",
                    btnOk.getFont(),
                    btnOk.getText());

            // The button is right-aligned against the content width, less twice the horizontal
            // margin, and sits four spaces below the divider. For example, with a content width of
            // 700, a margin of 30 and a button width of 80, x is 700 − 60 − 80 = 560.
            btnOk.setBounds(pageContentWidth - 2*offsetx - btnOKW, line.getY() + 4*model.getSpace(),
                    btnOKW, adapter.getButtonH("FUNCTION"));

            revalidate();
            repaint();

        }
    }


}
