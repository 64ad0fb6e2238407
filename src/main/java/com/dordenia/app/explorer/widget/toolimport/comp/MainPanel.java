/*
 * Main content panel that stacks, from top to bottom, a create-info title and body, an import-info
 * title and body, and the toolbar. It builds a model and a controller, registers the controller
 * for the actions of both titles and both bodies, and makes the whole panel a drop target handled
 * by the import body's controller. All heights and gaps come from the model.
 */
package com.dordenia.app.explorer.widget.toolimport.comp;

import com.dordenia.app.explorer.widget.toolimport.controller.MainPanelController;
import com.dordenia.app.explorer.widget.toolimport.model.InfoTitleModel;
import com.dordenia.app.explorer.widget.toolimport.model.MainPanelModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;

import javax.swing.JPanel;

/**
 * 主界面
 */
public class MainPanel extends JPanel {

    private MainPanelController controller;

    private MainPanelModel model;

    private UIAdapterUtil adapter;

    // 创建信息标题
    private InfoTitlePanel panelCreateTitle;
    // 创建信息
    private InfoCreatePanel panelCreate;
    // 导入信息
    private InfoImportPanel panelImport;

    private InfoTitlePanel panelImportTitle;

    // 工具栏
    private InfoToolPanel panelTool;

    public MainPanel() {
        try {
            // Any exception from init is logged and not rethrown, so the constructor always
            // returns, even if later fields were never set.
            init();
        }
        catch (Exception e) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(e));
        }
    }

    private void init() {
        model = new MainPanelModel();
        controller = new MainPanelController(this, model);
        // The one controller receives both the model's change events and the child panels'
        // actions.
        model.addChangeListener(controller);

        adapter = UIAdapterUtil.getInstance();

        setBackground(adapter.getGlobalColor("WHITE"));
        setLayout(new MainPaneLayout());

        panelCreateTitle = new InfoTitlePanel(InfoTitleModel.PanelType.CREATE);
        panelCreate = new InfoCreatePanel();

        panelImportTitle = new InfoTitlePanel(InfoTitleModel.PanelType.IMPORT);
        panelImport = new InfoImportPanel();

        // The toolbar gets no controller listener; it handles its own commands.
        panelTool = new InfoToolPanel();

        panelCreate.addActionListener(controller);
        panelCreateTitle.addActionListener(controller);

        panelImportTitle.addActionListener(controller);
        panelImport.addActionListener(controller);

        add(panelCreateTitle);
        add(panelCreate);
        add(panelImportTitle);
        add(panelImport);
        add(panelTool);

        // 导入窗口注册拖拽事件
        DropTarget dropTarget = new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, panelImport.getController(), true);

        // The drop target covers this whole panel, not only the import body, so a drop anywhere on
        // it reaches the import controller; both copy and move are accepted.
        dropTarget.setActive(true);
    }

    public InfoImportPanel getPanelImport() {
        return panelImport;
    }

    public InfoCreatePanel getPanelCreate() {
        return panelCreate;
    }

    public InfoTitlePanel getPanelCreateTitle() {
        return panelCreateTitle;
    }

    public InfoTitlePanel getPanelImportTitle() {
        return panelImportTitle;
    }

    public InfoToolPanel getPanelTool() {
        return panelTool;
    }

    class MainPaneLayout implements LayoutManager {

        @Override
        public void addLayoutComponent(String name, Component comp) {

        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            return new Dimension(600, 800);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {

            return preferredLayoutSize(parent);
        }

        @Override
        public void layoutContainer(Container parent) {

            // 获得父容器尺寸
            int w = parent.getWidth();
            int h = parent.getHeight();

            // Vertical gap placed after the create body and after the import body.
            int space = model.getSpace();

            int offsetx = 0;
            int offsety = 0;

            // Every child sits at x 0 with this width. Example: w = 400 and left space 10 give
            // 380, which leaves 20 px free on the right.
            int contentW = w - model.getLeftSpace() * 2;

            // 创建面板标题
            panelCreateTitle.setBounds(offsetx, offsety, contentW, model.getTitleH());
            // getBounds().height is the height just set, so each panel starts where the previous
            // one ends. Example: title 30, create body 200 and space 8 put the import title at y
            // 238.
            offsety += panelCreateTitle.getBounds().height;
            // 创建面板
            panelCreate.setBounds(offsetx, offsety, contentW, model.getPanelCreateH());
            offsety += panelCreate.getBounds().height;

            offsety += space;

            // 导入面板标题
            panelImportTitle.setBounds(offsetx, offsety, contentW, model.getTitleH());
            offsety += panelImportTitle.getBounds().height;

            // 导入面板
            panelImport.setBounds(offsetx, offsety, contentW, model.getPanelImportH());
            offsety += panelImport.getBounds().height;

            offsety += space;

            // 工具栏
            panelTool.setBounds(offsetx, offsety, contentW, model.getPanelToolH());
        }
    }

}
