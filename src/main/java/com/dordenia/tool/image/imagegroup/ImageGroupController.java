/*
 * Reacts to change events fired by thumbnail panes in an image group. stateChanged reads the
 * pane's operate string: "open" builds a new ONormalFrame based on the group's parent frame, fills
 * it with the tool pane that ToolManager returns for the file path, and registers a close hook
 * that calls closeTool. "delete" hands the file to the model. Blank operations are ignored, and
 * actionPerformed does nothing.
 */
package com.dordenia.tool.image.imagegroup;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.tool.toolmanager.OBaseToolPane;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.tool.constants.ImageHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ImageGroupController implements ChangeListener, ActionListener {

    UIAdapterUtil uiAdapter = UIAdapterUtil.getInstance();

    private ImageGroup group;

    private ImageGroupModel model;

    public ImageGroupController(ImageGroup group, ImageGroupModel model) {
        this.group = group;
        this.model = model;
    }

    public void actionPerformed(ActionEvent e) {

    }

    public void stateChanged(ChangeEvent e) {

        // Events must come from an ImageGroupElementPane; any other source fails this cast with a
        // ClassCastException.
        ImageGroupElementPane elementPane = (ImageGroupElementPane) e
                .getSource();

        String operate = elementPane.getOperate();

        // The pane resets operate to "" on every click, so a click that hits neither the delete
        // icon nor a double-click is dropped here.
        if (operate != null && !operate.trim().equals("")) {

            if (operate.equals(ImageHelper.OPERATE_OPEN)) {

                try {
                    ToolManager tool = ToolManager.getToolManager();
                    String path = elementPane.getElement().getFile()
                            .getAbsolutePath();
                    // The tool pane is chosen by the file's absolute path.
                    OBaseToolPane pane = tool.getToolPane(path);

                    OBaseFrame baseFrame = FrameUtil.getParentFrame(group);

                    // The new frame takes its frame class and icon from the internal frame that
                    // contains the group.
                    ONormalFrame frame = new ONormalFrame(
                            uiAdapter.getLocalString("Image_Open"), baseFrame
                                    .getFrameClass(), false, new boolean[]{
                            false, false, false});

                    frame
                            .setSize(
                                    uiAdapter
                                            .getGlobalBaseSize("TOOLMANAGER_DIALOG_DEFAULT_WIDTH"),
                                    uiAdapter
                                            .getGlobalBaseSize("TOOLMANAGER_DIALOG_DEFAULT_HEIGHT"));

                    frame.setFrameIcon(baseFrame.getFrameIcon());

                    // Closing the frame first calls closeTool on the pane, so the tool releases
                    // its image before the frame goes away.
                    OBaseFrameExecuter executer = new OBaseFrameExecuter() {

                        public void doBeforeClose() {
                            pane.closeTool();
                        }

                        public void doAfterClose() {

                        }
                    };

                    frame.setFrameExecuter(executer);

                    // The pane is placed in the frame before openTool, so error or editor content
                    // that openTool adds appears inside the frame.
                    frame.setWorkPane(pane);

                    pane.openTool(path);

                    frame.revalidate();

                    frame.repaint();

                    // The frame is opened only after it has been sized, given its work pane and
                    // laid out again.
                    frame.open();

                } catch (Exception ex) {
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(group, uiAdapter.getLocalString("Image_Open_Fail"),
                            uiAdapter.getLocalString("Image_Open"),
                            JOptionPane.ERROR_MESSAGE);
                }

            } else if (operate.equals(ImageHelper.OPERATE_DELETE)) {

                // Only the model is told; no confirmation is asked for before the delete request.
                model.delete(elementPane.getElement().getFile());

            }

        }

    }

}
