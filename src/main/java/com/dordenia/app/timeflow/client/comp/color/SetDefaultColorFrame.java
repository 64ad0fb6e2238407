/*
 * Shows a frame where the user picks a default color index for each node, loading saved indices
 * from a JSON string in a config record and writing changed ones back. The constructor reads the
 * saved map with getDefaultColor, keeps one copy in cacheDefaultColorMap as the baseline and gives
 * another to SetDefaultColorPane, which owns the editing. The preset button only fills the pane
 * with preset indices, while the confirm button saves through updateDefaultColor and closes.
 * setEditor must be called before confirming for an open editor to be refreshed after a save.
 */
package com.dordenia.app.timeflow.client.comp.color;

import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditor;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.data.entity.TimeFlowConfig;
import com.dordenia.app.timeflow.data.entity.TimePercnode;
import com.dordenia.app.timeflow.util.ColorTools;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.apache.commons.lang.StringUtils;

public class SetDefaultColorFrame extends ONormalFrame {

    private JScrollPane scrollPane;
    private SetDefaultColorPane pane;

    /**
     * Node id to color index as last loaded or saved; updateDefaultColor compares the pane's map
     * against it to find changes.
     */
    private Map<String, Integer> cacheDefaultColorMap;
    private List<TimePercnode> nodes;
    private TimeFlowEditor editor;

    public SetDefaultColorFrame(List<TimePercnode> nodes, TimePercnode currentNode) {
        super("", "TimeFlowFrame", true, new boolean[]{true, true, false});
        this.setIconifiable(false);
        this.setMaximizable(false);

        UIAdapterUtil adapter = UIAdapterUtil.getInstance();
        int space = adapter.getGlobalBaseSize("SPACING");

        this.setTitle(adapter.getLocalString("TimeFlow_Color_DefaultColor_Title"));
        this.setFrameIcon(new ImageIcon(adapter.getLocalImage("/timeflow/content/editor/color_frameicon.png")));
        this.setSize(adapter.getLocalBaseSize("TF_COLOR_DEFAULT_FRAME_WIDTH"), adapter.getLocalBaseSize("TF_COLOR_DEFAULT_FRAME_HEIGHT"));

        this.nodes = new ArrayList<>(nodes);

        Map<String, Integer> defaultColorMap = this.getDefaultColor();
        // Copied so later edits in the pane, which keeps its own copy, cannot alter this baseline.
        this.cacheDefaultColorMap = new HashMap<>(defaultColorMap);
        this.pane = new SetDefaultColorPane(nodes, currentNode, defaultColorMap);

        scrollPane = new JScrollPane(pane);
        OScrollBar vBar = new OScrollBar(1, Color.GRAY);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBar(vBar);
        scrollPane.setBorder(null);
        this.setWorkPane(scrollPane);

        this.getBtnYes().setText(adapter.getLocalString("TimeFlow_Color_DefaultColor_PresetColor"));
        // This button does not close the frame or save anything; the preset colors stay only in
        // the pane until the confirm button is pressed.
        this.getBtnYes().addActionListener(e -> {
            this.usePresetColor();
        });

        this.getBtnNo().setText(adapter.getGlobalString("Global_Button_Ok"));
        this.getBtnNo().addActionListener(e -> {
            this.updateDefaultColor();
            this.close();
        });
    }

    public SetDefaultColorPane getPane() {
        return pane;
    }

    public void setPane(SetDefaultColorPane pane) {
        this.pane = pane;
    }

    public void setEditor(TimeFlowEditor editor) {
        this.editor = editor;
    }

    private void setDefaultColorMap(Map<String, Integer> map) {
        pane.setDefaultColorMap(map);
    }

    private void usePresetColor() {
        Map<String, Integer> map = new HashMap<>();
        boolean todo = TimeFlowUtil.isTodo(nodes.get(0).getNodeId());
        if (todo) {
            map.putAll(ColorTools.getTodoPresetNodeToIndex());
        } else {
            map.putAll(ColorTools.getMemoPresetNodeToIndex());
        }
        setDefaultColorMap(map);
    }

    private Map<String, Integer> getDefaultColor() {
        Map<String, Integer> map = new HashMap<>();
        TimeFlowConfig conf = TimeFlowServiceUtils.getTimeFlowConfig("64216ae03f3c1de4c4338ea3");
        JSONObject json = new JSONObject();
        if (conf != null && !StringUtils.isEmpty(conf.getStatus())) {
            try {
                json = new JSONObject(conf.getStatus());
            } catch (JSONException e1) {

            }
        }
        boolean todo = TimeFlowUtil.isTodo(nodes.get(0).getNodeId());
        int defaultColorIndex = todo ? ColorTools.PROCESS_FIX_COLORINDEX.getIndex() : ColorTools.MEMO_FIX_COLORINDEX.getIndex();
        for (TimePercnode node : nodes) {
            String nodeId = node.getNodeId();
            int index = json.optInt(nodeId, defaultColorIndex);
            map.put(nodeId, index);
        }
        return map;
    }

    /**
     * Merges the pane's changed entries into the cache and saves only when at least one value
     * differs, so confirming without edits does not write to the service.
     */
    private void updateDefaultColor() {
        Map<String, Integer> defaultColorMap = pane.getDefaultColorMap();
        boolean update = false;
        for (Map.Entry<String, Integer> entry : defaultColorMap.entrySet()) {
            if (!Objects.equals(cacheDefaultColorMap.get(entry.getKey()), entry.getValue())) {
                cacheDefaultColorMap.put(entry.getKey(), entry.getValue());
                update = true;
            }
        }
        if (update) {
            TimeFlowConfig conf = TimeFlowServiceUtils.getTimeFlowConfig("64216ae03f3c1de4c4338ea3");
            String nodeId = null;
            Integer oldDefault = null;
            Integer newDefault = null;
            // The editor's current node is tracked so its old and new default can be compared
            // after the save.
            if (editor != null && !editor.isClosed()) {
                nodeId = editor.getPanel().getModel().getCurrentType().getNode().getNodeId();
            }
            JSONObject json = null;
            if (conf != null && !StringUtils.isEmpty(conf.getStatus())) {
                try {
                    json = new JSONObject(conf.getStatus());
                    oldDefault = json.optInt(nodeId, TimeFlowUtil.isTodo(nodes.get(0).getNodeId())
                            ? ColorTools.PROCESS_FIX_COLORINDEX.getIndex() : ColorTools.MEMO_FIX_COLORINDEX.getIndex());
                } catch (JSONException e) {
                }
            }
            // Without a readable stored object the save starts empty; otherwise keys already
            // stored for other nodes are kept and only this frame's nodes are overwritten.
            if (json == null) {
                json = new JSONObject();
            }
            for (Map.Entry<String, Integer> entry : cacheDefaultColorMap.entrySet()) {
                try {
                    json.put(entry.getKey(), entry.getValue());
                    if (nodeId != null && entry.getKey().equals(nodeId)) {
                        newDefault = entry.getValue();
                    }
                } catch (JSONException e) {
                }
            }
            // No record exists yet, so a new one is created under the same fixed id that is read
            // above.
            if (conf == null) {
                conf = new TimeFlowConfig();
                conf.setId("64216ae03f3c1de4c4338ea3");
            }
            conf.setStatus(json.toString());
            conf.setUpdateTime(new Date());
            boolean ret = TimeFlowServiceUtils.setTimeFlowConfig(conf, 0);
            // The editor repaints colors only when the save succeeded and its current node's
            // default index changed, for example from 2 to 5.
            if (ret) {
                if (editor != null && !editor.isClosed()) {
                    if (!Objects.equals(oldDefault, newDefault)) {
                        editor.getPanel().refreshColor();
                    }
                }
            }
        }

    }
}
