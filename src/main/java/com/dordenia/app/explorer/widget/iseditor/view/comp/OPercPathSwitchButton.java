/*
 * Button panel that shows a tree path and lets the user switch levels of it through a popup. init
 * wires a button controller to the button and a pane controller to the popup pane and the popup,
 * and puts the pane in the popup. The pane shares the button model, so both see the same nodes.
 * setPath turns hyphen-joined path text into a chain of nodes and display names in that model.
 * Each size or bounds change copies the new size into the model and keeps the pane as wide as the
 * button.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.widget.iseditor.controller.OPercPathSwitchButtonController;
import com.dordenia.app.explorer.widget.iseditor.controller.OPercPathSwitchPaneController;
import com.dordenia.app.explorer.widget.iseditor.view.model.OPercNode;
import com.dordenia.app.explorer.widget.iseditor.view.model.OPercPathSwitchButtonModel;
import com.dordenia.app.explorer.widget.iseditor.view.plaf.OPercPathSwitchButtonUI;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.OPathSwitchButtonMouseEvent;
import com.dordenia.framework.widget.basic.event.OPathSwitchButtonMouseListener;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * 模型树路径切换按钮控件。
 */
public class OPercPathSwitchButton extends JPanel {
    private static final String uiClassID = "OPercPathSwitchButtonUI";
    private OPercPathSwitchButtonModel buttonModel;
    private OPercPathSwitchPane switchPane;

    /**
     * Popup pane height and initial width, read once from UIAdapterUtil. Later resizes change only
     * the pane width.
     */
    private int preferH;
    private int preferW;

    private OPercPathSwitchPopupMenu pop;

    /**
     * Kept in an ArrayList, so a listener added twice is called twice, and remove drops one copy.
     */
    private List<OPathSwitchButtonMouseListener> pathSwitchButtonMouseListeners;

    public OPercPathSwitchButton() {
        init();
    }

    private void init() {
        setOpaque(false); // 设置透明.
        buttonModel = new OPercPathSwitchButtonModel();
        // 设置监听器.
        OPercPathSwitchButtonController controller = new OPercPathSwitchButtonController(this);
        addMouseListener(controller);
        addMouseMotionListener(controller);

        // The pane is given this same model object, and setButtonModel hands it the new one too.
        switchPane = new OPercPathSwitchPane();
        switchPane.setModel(buttonModel);

        preferH = UIAdapterUtil.getInstance().getLocalBaseSize("OPATHSWITCHPANE_MENU_HEIGHT");// baseHeight
        preferW = UIAdapterUtil.getInstance().getLocalBaseSize("OPATHSWITCHPANE_MENU_WIDTH");// baseWidth

        switchPane.setPreferredSize(new Dimension(preferW, preferH));

        // Add Pane Controller.
        OPercPathSwitchPaneController panecontroll = new OPercPathSwitchPaneController();
        panecontroll.setComp(OPercPathSwitchButton.this);
        switchPane.addMouseListener(panecontroll);
        switchPane.addMouseMotionListener(panecontroll);

        pop = new OPercPathSwitchPopupMenu();
        pop.add(switchPane);
        // The pane controller also listens on the popup itself, not only on the pane inside it.
        pop.addMouseListener(panecontroll);

        pathSwitchButtonMouseListeners = new ArrayList<OPathSwitchButtonMouseListener>();
    }

    public void setUI(OPercPathSwitchButtonUI ui) {
        super.setUI(ui);
    }

    @Override
    public OPercPathSwitchButtonUI getUI() {
        return (OPercPathSwitchButtonUI) ui;
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    public OPercPathSwitchButtonModel getButtonModel() {
        return buttonModel;
    }

    public void setButtonModel(OPercPathSwitchButtonModel buttonModel) {
        this.buttonModel = buttonModel;
        switchPane.setModel(buttonModel);
    }

    /**
     * 设置路径,controller.
     */
    public void setPath(Integer current, String path) {
        String[] chiledPath = null;

        // Comma-separated paths are each added in turn, and then the show path is reset to the
        // first part. For example, "A,B" ends with A shown even though B was added last. Null or
        // empty text adds nothing.
        if (path != null && path.contains(",")) {
            chiledPath = path.split(",");
            for (int i = 0; i < chiledPath.length; i++) {
                setPath(current, chiledPath[i]);
            }

            setShowPath(current, chiledPath[0]);
        } else if (path != null && !path.isEmpty()) {
            setShowPath(current, path);
            // For pieces A, B, C the loop adds A (full name A, parent root, child B, level 1), B
            // (A-B, parent A, child C, level 2) and C (A-B-C, parent A-B, no child, level 3).
            // Nodes accumulate across calls until clearData.
            ArrayList<String> pathes = buttonModel.splitPath("-", path);
            /**
             * 层级结构.
             */
            for (int i = 0; i < pathes.size(); i++) {
                OPercNode node = new OPercNode();
                node.setName(pathes.get(i));
                StringBuilder builder = null;
                /**
                 * 全路径.
                 */
                builder = new StringBuilder();
                for (int j = 0; j <= i; j++) {
                    builder.append(pathes.get(j));
                    if (j != i)
                        builder.append("-");
                }
                node.setFullName(builder.toString());

                if (i != pathes.size() - 1) {
                    /**
                     * 设置子层级.
                     */
                    node.getChildren().add(pathes.get(i + 1));
                }
                if (i != 0) {
                    /**
                     * 设置父层级.
                     */
                    builder = new StringBuilder();
                    for (int j = 0; j < i; j++) {
                        builder.append(pathes.get(j));
                        if (j != i - 1)
                            builder.append("-");
                    }
                    node.setParentName(builder.toString());
                } else
                    node.setParentName("root");

                node.setLevel(i + 1);
                buttonModel.add(node);

                // For the semantic kind, the last piece gets an extra child that repeats its name.
                // With A, B, C this adds C with full name A-B-C-C, parent A-B-C and level 4.
                if (current == buttonModel.SEMANTIC && i == pathes.size() - 1) {
                    node = new OPercNode();
                    builder = new StringBuilder();
                    for (int j = 0; j <= i; j++) {
                        builder.append(pathes.get(j));
                        if (j != i)
                            builder.append("-");
                    }
                    node.setParentName(builder.toString());

                    builder.append("-");
                    builder.append(pathes.get(i));
                    node.setFullName(builder.toString());
                    node.setName(pathes.get(i));
                    node.setLevel(i + 2);
                    buttonModel.add(node);
                }
            }
        }
    }

    public void setShowPath(Integer current, String showPath) {
        ArrayList<String> showPathes = buttonModel.splitPath("-", showPath);
        // The semantic kind repeats the last name, so A, B, C becomes A, B, C, C, matching the
        // extra node that setPath adds. The entry for current replaces any earlier one.
        if(current == buttonModel.SEMANTIC)
            showPathes.add(showPathes.get(showPathes.size() - 1));
        buttonModel.getShowName().put(current, showPathes);
    }

    public OPercPathSwitchPane getSwitchPane() {
        return switchPane;
    }


    public OPercPathSwitchPopupMenu getPop() {
        return pop;
    }

    @Override
    public void setPreferredSize(Dimension preferredSize) {
        // This and each size or bounds override below record the new width and height in the
        // model. They set the pane's preferred width to the button width and keep its height at
        // preferH.
        super.setPreferredSize(preferredSize);
        buttonModel.setCompWidth(preferredSize.width);
        buttonModel.setCompHeight(preferredSize.height);
        switchPane.setPreferredSize(new Dimension(preferredSize.width, preferH));
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        buttonModel.setCompWidth(width);
        buttonModel.setCompHeight(height);
        switchPane.setPreferredSize(new Dimension(width, preferH));
    }

    @Override
    public void setSize(Dimension preferredSize) {
        super.setSize(preferredSize);
        buttonModel.setCompWidth(preferredSize.width);
        buttonModel.setCompHeight(preferredSize.height);
        switchPane.setPreferredSize(new Dimension(preferredSize.width, preferH));
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        buttonModel.setCompWidth(width);
        buttonModel.setCompHeight(height);
        switchPane.setPreferredSize(new Dimension(width, preferH));
    }

    @Override
    public void setBounds(Rectangle r) {
        super.setBounds(r);
        buttonModel.setCompWidth(r.width);
        buttonModel.setCompHeight(r.height);
        switchPane.setPreferredSize(new Dimension(r.width, preferH));
    }

    @Override
    public void setEnabled(boolean enable) {
        // Only the model flag changes. super.setEnabled is not called, so the component's
        // isEnabled keeps its old value.
        buttonModel.setEnable(enable);
    }


    public void clearData() {
        // Empties the show names and nodes of the current model, which the pane shares.
        buttonModel.getShowName().clear();
        buttonModel.getNodes().clear();
    }

    public void fireOPathSwitchButtonMouseListeners(OPathSwitchButtonMouseEvent e) {
        // Listeners are called in the order they were added, each with the same event.
        if (pathSwitchButtonMouseListeners != null&&!pathSwitchButtonMouseListeners.isEmpty()) {
            for (OPathSwitchButtonMouseListener listener : pathSwitchButtonMouseListeners) {
                listener.mouseClick(e);
            }//end for;
        }//end if;
    }//end method;

    public void addOPathSwitchButtonMouseListener(OPathSwitchButtonMouseListener listener) {
        pathSwitchButtonMouseListeners.add(listener);
    }

    public void removeOPathSwitchButtonMouseListener(OPathSwitchButtonMouseListener listener) {
        if (pathSwitchButtonMouseListeners != null && !pathSwitchButtonMouseListeners.isEmpty())
            pathSwitchButtonMouseListeners.remove(listener);
    }
}
