/*
 * A Swing panel that acts as a path-switch button: it keeps one model, shared with a switch pane
 * that is shown inside a popup menu, and turns dash-separated path strings into node entries in
 * that model. init builds the model first, attaches one controller to the button and another to
 * both the pane and the popup, and creates the listener list. setPath splits comma lists, records
 * the displayed path for a key through setShowPath, and adds one node per path prefix. The size
 * and bounds overrides copy the new width and height into the model and give the pane the same
 * width at a fixed height of 200.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.widget.iseditor.controller.OPercPathSwitchButtonController;
import com.dordenia.app.explorer.widget.iseditor.controller.OPercPathSwitchPaneController;
import com.dordenia.app.explorer.widget.iseditor.view.model.OPercNode;
import com.dordenia.app.explorer.widget.iseditor.view.model.OPercPathSwitchButtonModel;
import com.dordenia.app.explorer.widget.iseditor.view.plaf.OPercPathSwitchButtonUI;
import com.dordenia.framework.widget.basic.event.OPathSwitchButtonMouseEvent;
import com.dordenia.framework.widget.basic.event.OPathSwitchButtonMouseListener;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class OPercPathSwitchButton extends JPanel {

    /**
     * Returned by getUIClassID; Swing's UIManager uses this key to look up the look-and-feel
     * delegate.
     */
    private static final String uiClassID = "OPercPathSwitchButtonUI";
    /**
     * The model holding the button's state.
     */
    private OPercPathSwitchButtonModel buttonModel;
    /**
     * The switch pane.
     */
    private OPercPathSwitchPane switchPane;

    /**
     * The switch pane's popup menu.
     */
    private OPercPathSwitchPopupMenu pop;
    /**
     * Listeners called by fireOPathSwitchButtonMouseListeners; the list is created in init, so
     * adding never meets a null list.
     */
    private List<OPathSwitchButtonMouseListener> PathSwitchButtonMouseListeners;

    /**
     * Creates the button.
     */
    public OPercPathSwitchButton() {
        init();
    }

    /**
     * The model must exist before switchPane.setModel, so that the pane and the button start out
     * sharing the same model object.
     */
    private void init() {
        this.setOpaque(false);
        buttonModel = new OPercPathSwitchButtonModel();
        OPercPathSwitchButtonController controller = new OPercPathSwitchButtonController(this);
        this.addMouseListener(controller);
        this.addMouseMotionListener(controller);
        switchPane = new OPercPathSwitchPane();
        switchPane.setModel(buttonModel);
        // The pane starts at 500 by 200; any later size or bounds call on the button replaces the
        // width and keeps the height of 200.
        switchPane.setPreferredSize(new Dimension(500, 200));
        OPercPathSwitchPaneController panecontroll = new OPercPathSwitchPaneController();
        panecontroll.setComp(this);
        switchPane.addMouseListener(panecontroll);
        switchPane.addMouseMotionListener(panecontroll);
        pop = new OPercPathSwitchPopupMenu();
        // The switch pane is the popup's content, and the pane controller also listens on the
        // popup itself.
        pop.add(switchPane);
        pop.addMouseListener(panecontroll);
        PathSwitchButtonMouseListeners = new ArrayList<OPathSwitchButtonMouseListener>();
    }

    public void setUI(OPercPathSwitchButtonUI ui) {
        super.setUI(ui);
    }

    @Override
    public OPercPathSwitchButtonUI getUI() {
        // The cast expects the installed delegate to be an OPercPathSwitchButtonUI; any other
        // delegate type throws ClassCastException.
        return (OPercPathSwitchButtonUI) ui;
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    /**
     * Returns the model associated with this button.
     *
     * @return the <code>OPercPathSwitchButtonModel</code> that holds the state
     * @see #setButtonModel
     */
    public OPercPathSwitchButtonModel getButtonModel() {
        return buttonModel;
    }

    /**
     * Sets the model that this button represents.
     *
     * @param buttonModel the new model
     * @see #getButtonModel
     */
    public void setButtonModel(OPercPathSwitchButtonModel buttonModel) {
        // The switch pane is given the same model, so both keep sharing one model object.
        this.buttonModel = buttonModel;
        switchPane.setModel(buttonModel);
    }

    /**
     * Sets the given path into model which has been splited.
     */
    public void setPath(Integer current, String path) {
        // A null or empty path adds no nodes and leaves the displayed path unchanged.
        if (path == null || path.isEmpty()) {
            return;
        }
        String[] chiledPath = null;
        // Each comma part is handled by a recursive call, and each call also sets the show path;
        // the show path is then reset to the first part. Example: "a-b,c-d" adds nodes a, a-b, c
        // and c-d, and the button shows a-b.
        if (path.contains(",")) {
            chiledPath = path.split(",");
            for (int i = 0; i < chiledPath.length; i++) {
                setPath(current, chiledPath[i]);
            }
            setShowPath(current, chiledPath[0]);
            return;
        }
        setShowPath(current, path);
        ArrayList<String> pathes = buttonModel.splitPath("-", path);
        for (int i = 0; i < pathes.size(); i++) {
            // One node per segment; for "a-b-c" at i = 1 the name is b and the full name is the
            // prefix "a-b".
            OPercNode node = new OPercNode();
            node.setName(pathes.get(i));
            StringBuilder builder = new StringBuilder();
            for (int j = 0; j <= i; j++) {
                builder.append(pathes.get(j));
                if (j != i) {
                    builder.append("-");
                }
            }
            node.setFullName(builder.toString());
            // The child entry holds only the next segment's short name, not its full path; the
            // last segment gets no child.
            if (i != pathes.size() - 1) {
                node.getChildren().add(pathes.get(i + 1));
            }
            // The parent name is the full name of the previous prefix ("a" for b in "a-b-c"); the
            // first segment's parent is "root".
            if (i != 0) {
                builder = new StringBuilder();
                for (int j = 0; j < i; j++) {
                    builder.append(pathes.get(j));
                    if (j != i - 1) {
                        builder.append("-");
                    }
                }
                node.setParentName(builder.toString());
            } else {
                node.setParentName("root");
            }
            // Levels count from 1, so the level equals the segment's position in the path.
            node.setLevel(i + 1);
            buttonModel.add(node);
            if (current == OPercPathSwitchButtonModel.SEMANTIC) {
                // a semantic path gets an extra leaf repeating its last segment
                if (i == pathes.size() - 1) {
                    // Example for "a-b": the extra leaf has parent "a-b", full name "a-b-b", name
                    // b and level 3, one level below the last real node.
                    node = new OPercNode();
                    builder = new StringBuilder();
                    for (int j = 0; j <= i; j++) {
                        builder.append(pathes.get(j));
                        if (j != i) {
                            builder.append("-");
                        }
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

    /**
     * Sets the given path and it will show on the button.
     */
    public void setShowPath(Integer current, String showPath) {
        // For the SEMANTIC key the last segment is appended a second time, matching the extra leaf
        // that setPath adds; "a-b" is stored as [a, b, b].
        ArrayList<String> showPathes = buttonModel.splitPath("-", showPath);
        if (current == OPercPathSwitchButtonModel.SEMANTIC) {
            showPathes.add(showPathes.get(showPathes.size() - 1));
        }
        // The segment list is stored under the given key and replaces any earlier list for that
        // key.
        buttonModel.getShowName().put(current, showPathes);
    }

    /**
     * Returns the switch pane which is in the popup menu.
     */
    public OPercPathSwitchPane getSwitchPane() {
        return switchPane;
    }

    /**
     * Returns the popup menu.
     */
    public OPercPathSwitchPopupMenu getPop() {
        return pop;
    }

    @Override
    public void setPreferredSize(Dimension preferredSize) {
        super.setPreferredSize(preferredSize);
        // The model receives both dimensions; the popup pane follows only the width and keeps a
        // height of 200.
        buttonModel.setCompWidth(preferredSize.width);
        buttonModel.setCompHeight(preferredSize.height);
        switchPane.setPreferredSize(new Dimension(preferredSize.width, 200));
    }

    @Override
    public void setSize(int width, int height) {
        // Same sync as setPreferredSize, so a direct size change also reaches the model and the
        // pane.
        super.setSize(width, height);
        buttonModel.setCompWidth(width);
        buttonModel.setCompHeight(height);
        switchPane.setPreferredSize(new Dimension(width, 200));

    }

    @Override
    public void setSize(Dimension preferredSize) {
        super.setSize(preferredSize);
        buttonModel.setCompWidth(preferredSize.width);
        buttonModel.setCompHeight(preferredSize.height);
        switchPane.setPreferredSize(new Dimension(preferredSize.width, 200));
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        // Layout managers size components through setBounds, so this override keeps the model in
        // step with the laid-out size.
        super.setBounds(x, y, width, height);
        buttonModel.setCompWidth(width);
        buttonModel.setCompHeight(height);
        switchPane.setPreferredSize(new Dimension(width, 200));
    }

    @Override
    public void setBounds(Rectangle r) {
        // Rectangle form of the same update.
        super.setBounds(r);
        buttonModel.setCompWidth(r.width);
        buttonModel.setCompHeight(r.height);
        switchPane.setPreferredSize(new Dimension(r.width, 200));
    }

    @Override
    public void setEnabled(boolean enable) {
        // Only the model's flag changes; super.setEnabled is not called, so the component's own
        // enabled state keeps its previous value.
        buttonModel.setEnable(enable);
    }

    /**
     * Empties the data in model.
     */
    public void clearData() {
        // Both the show names and the nodes are cleared; listeners, size and the popup stay as
        // they are.
        buttonModel.getShowName().clear();
        buttonModel.getNodes().clear();
    }

    /**
     * Fires the OPathSwitchButtonMouseEvents.
     *
     * @param e the OPathSwitchButtonMouseEvent
     */
    public void fireOPathSwitchButtonMouseListeners(OPathSwitchButtonMouseEvent e) {
        // Every registered listener receives the same event, in the order it was added.
        if (PathSwitchButtonMouseListeners != null && !PathSwitchButtonMouseListeners.isEmpty()) {
            for (OPathSwitchButtonMouseListener listener : PathSwitchButtonMouseListeners) {
                listener.mouseClick(e);
            }
        }
    }

    /**
     * Adds a OPathSwitchButtonMouseListener to the button.
     */
    public void addOPathSwitchButtonMouseListener(OPathSwitchButtonMouseListener listener) {
        // Duplicates are kept, so a listener added twice is called twice on each event.
        PathSwitchButtonMouseListeners.add(listener);
    }

    /**
     * Removes an OPathSwitchButtonMouseListener from the button.
     */
    public void removeOPathSwitchButtonMouseListener(OPathSwitchButtonMouseListener listener) {
        if (PathSwitchButtonMouseListeners != null && !PathSwitchButtonMouseListeners.isEmpty()) {
            // List.remove drops only the first matching entry.
            PathSwitchButtonMouseListeners.remove(listener);
        }
    }
}
