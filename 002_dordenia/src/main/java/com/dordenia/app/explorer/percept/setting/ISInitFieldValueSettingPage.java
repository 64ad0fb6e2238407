/*
 * Hosts the initial field value editor as a settings page driven by
 * ISInitFieldValueSettingPageModel. The constructor registers the page with the model and with
 * OISEditorProcessor, then starts the model's load thread. The model reports StartInit,
 * CompleteInit and CompleteSave, and the page shows or hides a waiting pane, building its
 * components only once loading completes. A combo change enables the save button, and saving
 * collects only the changed values and hands them to the model's save thread. An explorer event of
 * type 6 relabels the rows with refreshed node names.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.app.explorer.data.entity.ISInitFieldValue;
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
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class ISInitFieldValueSettingPage extends OSettingBasePane implements ActionListener, ModelChangeListener,ExplorerListener {
    
    /**
     * 显示接口信息的自定义容器
     */
    private ISInitFieldValuePanel     panelFieldvalue;
    /**
     * 字段展示scrollpane
     */
    private JScrollPane               scrollPane;
    /**
     * Title
     */
    private OTitleLine                title;
    /**
     * title下方的简单描述标签
     */
    private JLabel                    labelSubtitle;
    /**
     * 保存按钮
     */
    private OButtonEx                 btnOk;
    /**
     * 保存按钮上面的灰色线
     */
    private JPanel                    line;
    private OWaitingGlassPane         waittingPane;
    /**
     * 数据model
     */
    private ISInitFieldValueSettingPageModel model;
    /**
     * 界面适配器
     */
    private UIAdapterUtil             adapter = UIAdapterUtil.getInstance();
    /**
     * 页面内容宽度
     */
    private int                       pageContentWidth;
    
    /**
     * No components are built here; they wait for the CompleteInit event, so panelFieldvalue and
     * the other widgets stay null until then. Listeners are registered before the load thread
     * starts so its first event can reach this page.
     */
    public ISInitFieldValueSettingPage() {
        model = new ISInitFieldValueSettingPageModel();
        
        model.addModelChangeListener(this);
        OISEditorProcessor.addExplorerListener(this);
        model.startInitDataThread();
        
    }
    
    /**
     * Each call creates a new glass pane and keeps only the latest in waittingPane, which
     * closeWaitingPane hides. This must have run at least once before a close.
     */
    private void showWaitingPane(String text) {
        
        this.waittingPane = new OWaitingGlassPane(this);
        waittingPane.setText(text);
        waittingPane.setVisible(true);
        
    }
    
    private void closeWaitingPane() {
        
        waittingPane.setVisible(false);
        
    }
    
    /**
     * Runs on the event thread after loading completes. The layout is installed before the
     * components are added, and it touches them only once the page has a positive size. The panel
     * gets pageContentWidth, which is SettingUtil's width plus 100.
     */
    private void initCompnents() {
        
        this.setVisible(true);
        this.setOpaque(false);
        this.setLayout(new ISInitFieldValueSettingPageLayout());
        
        title = new OTitleLine();
        title.setPreferredSize(new Dimension(200, 200));
        title.setNameText(adapter.getLocalString("Setting_ISInitFieldValueSettingPage_Title"));
        title.setLineColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
        title.setTextColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
        
        labelSubtitle = new JLabel(adapter.getLocalString("Setting_ISInitFieldValueSettingPage_SubTitle"));
        labelSubtitle.setForeground(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
        labelSubtitle.setFont(adapter.getGlobalFont("BODY_FONT"));
        
        pageContentWidth = SettingUtil.getPageContentWidth() + 100;
        
        panelFieldvalue = new ISInitFieldValuePanel(model.getListISInitFieldValuePanelData(), pageContentWidth);
        panelFieldvalue.setActionListener(this);
        panelFieldvalue.setVisible(true);
        
        scrollPane = new JScrollPane(panelFieldvalue);
        scrollPane.setOpaque(false);
        
        scrollPane.setVerticalScrollBar(new OScrollBar(SwingConstants.VERTICAL));
        scrollPane.setHorizontalScrollBar(null);
        scrollPane.setBorder(null);
        
        // Save starts disabled and is enabled only by an itemchanged event from the panel.
        btnOk = new OButtonEx(adapter.getGlobalString("Global_Button_Save"), OButtonExModel.ButtonLevel.FUNCTION,
            OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnOk.setEnabled(false);
        
        line = createLinePanel();
        
        btnOk.setActionCommand("ok");
        btnOk.addActionListener(this);
        btnOk.setEnabled(false);
        
        this.add(title);
        this.add(labelSubtitle);
        this.add(scrollPane);
        this.add(line);
        this.add(btnOk);
    }
    
    private JPanel createLinePanel() {
        
        JPanel panel = new JPanel();
        panel.setBackground(UIAdapterUtil.getInstance().getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
        return panel;
    }
    
    /**
     * Stacks title, subtitle, scroll pane, separator line and save button from the top, using
     * spacing from the model. Preferred and minimum sizes are a fixed 500 by 500 whatever the
     * content.
     */
    public class ISInitFieldValueSettingPageLayout implements LayoutManager {
        
        public void addLayoutComponent(String name, Component comp) {
        }
        
        public void removeLayoutComponent(Component comp) {
        }
        
        public Dimension preferredLayoutSize(Container parent) {
            
            Dimension dim = new Dimension(500, 500);
            return dim;
        }
        
        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }
        
        /**
         * <b>功能：</b>布局超类布局方法<br>
         */
        public void layoutContainer(Container parent) {
            
            // Example with space 5, title line height 16, page height 600 and a 30 pixel button.
            // offsetx is 30 and offsety starts at 20. The title spans 20 to 52 and offsety becomes
            // 62. The subtitle spans 62 to 78 and offsety becomes 88.
            int offsetx = model.getSpace() * 6;
            int offsety = model.getSpace() * 4;
            
            int width = ISInitFieldValueSettingPage.this.getWidth();
            int height = ISInitFieldValueSettingPage.this.getHeight();
            
            // Before the page has a size, nothing is placed.
            if (width > 0 && height > 0) {
                
                int titleLineH = adapter.getStringH(title.getNameTextFont());
                title.setBounds(offsetx, offsety, width - offsetx * 2, titleLineH * 2);
                offsety = offsety + titleLineH * 2;
                offsety = offsety + 2 * model.getSpace();
                
                labelSubtitle.setBounds(offsetx, offsety, width - offsetx * 2, titleLineH);
                offsety = offsety + titleLineH;
                offsety = offsety + 2 * model.getSpace();
                
                // Recomputed on every layout, while the panel keeps the column widths it was built
                // with.
                pageContentWidth = SettingUtil.getPageContentWidth() + 100;
                
                /**
                 * scrollpane 高度，最大值为页面剩余空间，最小值为展示字段的合理高度
                 */
                int scrollPaneHeight = height - adapter.getButtonH("FUNCTION") - offsety - 3 * model.getSpace() * 4;
                int minHeight = panelFieldvalue.getMinHeight();
                if (minHeight < scrollPaneHeight) {
                    scrollPaneHeight = minHeight;
                }
                scrollPane.setBounds(4 * model.getSpace(), offsety, pageContentWidth, scrollPaneHeight);
                line.setPreferredSize(new Dimension(pageContentWidth, 1));
                // The line sits one space below the scroll pane, and the button sits four spaces
                // below the line, right-aligned at pageContentWidth minus 2*offsetx. In the
                // example the line is at 215 and the button at 235.
                line.setBounds(10 * model.getSpace(), scrollPane.getY() + scrollPane.getHeight() + model.getSpace(),
                    pageContentWidth, 2);
                
                int btnOKW = adapter.getButtonW("FUNCTION", btnOk.getFont(), btnOk.getText());
                btnOk.setBounds(pageContentWidth - 2 * offsetx - btnOKW, line.getY() + 4 * model.getSpace(), btnOKW,
                    adapter.getButtonH("FUNCTION"));
                
                ISInitFieldValueSettingPage.this.revalidate();
                ISInitFieldValueSettingPage.this.repaint();
            }
        }
    }
    
    /*
     * (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // On "ok", the waiting pane stays up while the model saves and is closed by the
        // CompleteSave event. When getValue finds no change, the pane is closed at once and save
        // is disabled again.
        String actionCommand = e.getActionCommand();
        if (actionCommand.equals("ok")) {
            
            showWaitingPane("正在保存...");
            List<ISInitFieldValue> value = panelFieldvalue.getValue();
            if (value.isEmpty()) {
                closeWaitingPane();
                btnOk.setEnabled(false);
                return;
            } else {
                // The entities in value already carry their new codes, because getValue wrote them
                // before returning.
                model.startSaveDataThread(value);
            }
            
        } else if (actionCommand.equals("itemchanged")) {
            
            btnOk.setEnabled(true);
        }
        
    }
    
    /*
     * (non-Javadoc)
     * @see com.dordenia.app.explorer.percept.event.ModelChangeListener#modelChanged(com.dordenia.app.explorer.percept.event.ModelChangeEvent)
     */
    public void modelChanged(ModelChangeEvent e) {
        // Each event is handled through invokeLater, so the Swing work runs on the event dispatch
        // thread whichever thread raised it. Other change types are ignored.
        String changeType = e.getChangeType();
        if (changeType.equals("StartInit")) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    showWaitingPane("请稍等...");
                }
            });
            
        } else if (changeType.equals("CompleteInit")) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    closeWaitingPane();
                    initCompnents();
                }
            });
            
        } else if (changeType.equals("CompleteSave")) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    closeWaitingPane();
                    btnOk.setEnabled(false);
                    
                    OConfirmFrame.ConfirmType confirmtype = OConfirmFrame.ConfirmType.OK;
                    // A return code of 1 gives an OK alert and any other value gives a warning;
                    // the message comes from the model either way.
                    if (model.getReturncode() != 1) {
                        confirmtype = OConfirmFrame.ConfirmType.WARN;
                    }
                    
                    OBaseFrame parentFrame = FrameUtil.getParentFrame(ISInitFieldValueSettingPage.this);
                    // Without a parent frame no alert appears, but the pane is still closed and
                    // save is disabled.
                    if (parentFrame != null) {
                        OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"),
                            parentFrame.getFrameClass(), model.getReturnmsg(), confirmtype);
                        alert.setFrameIcon(parentFrame.getFrameIcon());
                        alert.lockFrame(parentFrame);
                        alert.open();
                    }
                    
                }
            });
            
        }
        
    }


	public void explorerStateChanged(ExplorerEvent ee) {
		//刷新节点名称
		if(ee.getEventType() == 6){
			 // Node names are refreshed in the data first, then the labels are updated from that
			 // data. Before the components exist there is nothing to refresh.
			 SwingUtilities.invokeLater(new Runnable() {
				 public void run() {
					 if (panelFieldvalue == null) {
						 return;
					 }
					 List<ISInitFieldValuePanelData> listdata = model.getListISInitFieldValuePanelData();
					 for (int i = 0; i < listdata.size(); i++) {
						 listdata.get(i).refreshNodename();
					 }
					 panelFieldvalue.refresh(listdata);
				 }
			 });
		}
		
	}
    
}
