/*
 * A two-level cascading selector. A top combo box lists the keys of the model's data, and one
 * CycleComboBox for the chosen key sits beside it. CycleController listens to the top box and
 * updates the CycleModel. The model's "selectitem_changed" property event brings the pane back
 * through propertyChange, which swaps or creates the cascade box, fills in its text, sets the
 * dirty flag and notifies the ChangeListeners. refleshData loads new data without counting it as a
 * user edit. An inner layout manager splits the width evenly among whatever children are present.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.basic.controller.CycleController;
import com.dordenia.app.explorer.widget.basic.model.CycleModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComboBoxNoBorder;
import com.dordenia.framework.widget.util.LocalResCache;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listens to its own CycleModel, so model changes drive every rebuild of the second-level box.
 */
public class CyclePane extends JComponent implements PropertyChangeListener {

    private OComboBoxNoBorder comboBox;
    /**
     * Cache of cascade boxes keyed by parent name. Boxes are reused when the user returns to an
     * earlier top-level item, and the cache is emptied on each data refresh.
     */
    private List<CycleComboBox> cascadeBoxs = new ArrayList<CycleComboBox>();
    private CycleComboBox currComboBox;
    private CycleLayoutManager layout;
    private CycleModel model;
    private CycleController controller;
    private int space;
    /**
     * Set only by a model change that follows the first one after construction or refresh. Callers
     * reset it with clearDirty.
     */
    private boolean dirty = false;
    private List<ChangeListener> listeners;
    private ChangeEvent event;
    /**
     * True until the first "selectitem_changed" event after construction or refleshData, so that
     * event does not mark the pane dirty.
     */
    private boolean pInit;

    public CyclePane() {
        setOpaque(true);
        pInit = true;
        space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
        layout = new CycleLayoutManager();
        listeners = new ArrayList<ChangeListener>();
        event = new ChangeEvent(this);
        setLayout(layout);
        model = new CycleModel();
        model.addPropertyChangeListener(this);
        comboBox = new OComboBoxNoBorder() {
            @Override
            public JToolTip createToolTip() {
                return LocalResCache.getInstance().getTip();
            }

            @Override
            public Point getToolTipLocation(MouseEvent e) {
                Point mpt = e.getPoint();
                return new Point(mpt.x, mpt.y + 22);
            }
        };
        comboBox.setOpaque(false);
        comboBox.setHasBorder(true);
        add(comboBox);
        cascadeBoxs = new ArrayList<CycleComboBox>();
        controller = new CycleController(this, model);
        comboBox.addItemListener(controller);
    }

    /**
     * Only keys present in the model's data get a second-level box. Otherwise the current box is
     * removed and the pane shows the top combo alone.
     */
    public void updateComponent(String selectItem) {
        CycleComboBox _currComboBox = null;
        if (model.getAllData() != null && model.getAllData().get(selectItem) != null) {
            // There is no break, so if two cached boxes share a parent name, the last one wins.
            for (CycleComboBox box : cascadeBoxs) {
                if (box.getParentName().equals(selectItem)) {
                    _currComboBox = box;
                }
            }
            if (_currComboBox == null) {
                _currComboBox = new CycleComboBox(selectItem, model);
                cascadeBoxs.add(_currComboBox);
                if (currComboBox != null) {
                    remove(currComboBox);
                }
                currComboBox = _currComboBox;
                add(currComboBox);
                currComboBox.showPopupMenu(true);
            } else {
                if (_currComboBox == currComboBox) {
                    // Returning here also skips revalidate and repaint, because the visible
                    // children are unchanged.
                    return;
                } else {
                    if (currComboBox != null) {
                        remove(currComboBox);
                    }
                    currComboBox = _currComboBox;
                    add(currComboBox);
                    currComboBox.showPopupMenu(true);
                }
            }
        } else {
            if (currComboBox != null) {
                remove(currComboBox);
            }
            currComboBox = null;
        }
        revalidate();
        repaint();
    }

    private void createComp() {
        List<String> options = new ArrayList<String>();
        if (model.getAllData() == null || model.getAllData().isEmpty()) {
            return;
        }
        for (Map.Entry<String, List<String>> entry : model.getAllData().entrySet()) {
            options.add(entry.getKey());
        }
        comboBox.setModel(new DefaultComboBoxModel<Object>(options.toArray()));
        // getSelectItem must hold at least one entry here, or iterator().next() throws
        // NoSuchElementException. Only its first key is used as the selection.
        String select = model.getSelectItem().entrySet().iterator().next().getKey();
        List<String> subItem = model.getSelectItem().get(select);
        comboBox.setSelectedItem(select);
        comboBox.setToolTipText(select);
        cascadeBoxs.clear();
        // The cache is already cleared, so with no sub-items no new box is built and a later
        // selection creates one on demand.
        if (subItem == null || subItem.isEmpty()) {
            return;
        }
        if (currComboBox != null) {
            remove(currComboBox);
            currComboBox = null;
        }
        CycleComboBox cycleBox = new CycleComboBox(select, model);
        currComboBox = cycleBox;
        add(currComboBox);
        cascadeBoxs.add(cycleBox);
        // The displayed text joins sub-items with a full-width comma. The name and tooltip use an
        // ASCII comma.
        currComboBox.setText(CycleModel.transferString(model.getSelectItem().get(select), "，"));
        currComboBox.setName(CycleModel.transferString(model.getSelectItem().get(select), ","));
        currComboBox.setToolTipText(currComboBox.getName());
    }

    /**
     * The controller is detached while the model and the combo model are replaced, so
     * setSelectedItem in createComp does not feed back into the model as a user choice.
     */
    public void refleshData(HashMap<String, List<String>> map, String select) {
        comboBox.removeItemListener(controller);
        pInit = true;
        model.refleshData(map, select);
        createComp();
        comboBox.addItemListener(controller);
    }

    public void setDefaultValue(String item, String defaultvalue) {
        model.setDefaultValue(item, defaultvalue);
    }

    public String getText() {
        return model.getSelectContent();
    }

    public boolean isDirty() {
        return dirty;
    }

    public void clearDirty() {
        dirty = false;
    }

    public List<ChangeListener> getChangeListeners() {
        return listeners;
    }

    public void addChangeListener(ChangeListener l) {
        listeners.add(l);
    }

    public void removeChangeListener(ChangeListener l) {
        listeners.remove(l);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Other property names from the model are ignored entirely, with no rebuild, dirty change
        // or notification.
        if (evt.getPropertyName().equals("selectitem_changed")) {
            String selectItem = model.getSelectItem().entrySet().iterator().next().getKey();
            updateComponent(selectItem);
            if (currComboBox != null) {
                List<String> selectList = model.getSelectItem().get(selectItem);
                // The visible text is shortened by cutString, while the name and tooltip keep the
                // full joined list.
                String showName = currComboBox.cutString(CycleModel.transferString(selectList, "，"));
                String name = CycleModel.transferString(selectList, ",");
                currComboBox.setText(showName);
                currComboBox.setName(name);
                currComboBox.setToolTipText(name);
                currComboBox.repaint();
            }
            // the first change after a data refresh is not a user edit
            if (!pInit) {
                dirty = true;
            } else {
                pInit = false;
            }
            // Every listener receives the same shared ChangeEvent. Listeners are notified even for
            // the initial change that does not set dirty.
            for (ChangeListener l : listeners) {
                l.stateChanged(event);
            }
        }
    }

    /**
     * Ignores preferred sizes and gives every child the same width and the full height, separated
     * by the global spacing.
     */
    class CycleLayoutManager implements LayoutManager {

        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            // The pane reports only a token 1x1 size, so its real size must come from the
            // enclosing layout.
            return new Dimension(1, 1);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(1, 1);
        }

        @Override
        public void layoutContainer(Container parent) {
            final int count = parent.getComponentCount();
            final int width = parent.getSize().width;
            final int height = parent.getSize().height;
            int cmpW = 0;
            if (count != 0) {
                // Example: width 300, space 8 and two children give (300 - 8) / 2 = 146. The
                // children sit at x = 0 and x = 154, and integer division can leave a few pixels
                // unused at the right.
                cmpW = (width - space * (count - 1)) / count;
            }
            int x = 0;                        
            for (int i = 0; i < count; i++) {
                final Component cmp = parent.getComponent(i);
                cmp.setBounds(x, 0, cmpW, height);
                x += cmpW + space;
            }
        }
    }
}
