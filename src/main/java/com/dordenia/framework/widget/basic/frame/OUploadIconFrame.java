/*
 * A modal-style dialog for choosing a new head image, built on an internal frame with an upload
 * panel as its work pane. Confirming closes the frame and passes the panel's current selection to
 * a HeadImageChangeHandler. An optional delete button passes null to the same handler instead. The
 * handler field is read when a button is clicked, so a handler set later through the setter
 * replaces the one given to the constructor.
 */
package com.dordenia.framework.widget.basic.frame;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OUploadIconPanel;
import com.dordenia.framework.widget.basic.data.HeadImageChangeHandler;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.image.BufferedImage;

/**
 * The frame wraps an OUploadIconPanel and forwards the user's outcome to a handler: the chosen
 * image, or null for delete.
 */
public class OUploadIconFrame extends ONormalFrame {
    private OUploadIconPanel oUploadIconPanel;
    /**
     * Used by both the confirm and the delete listeners; it can be swapped after construction.
     */
    private HeadImageChangeHandler handler;
    private OButtonEx btnDelete;

    /**
     * oldimg is the current head image, or null if there is none; it is preloaded into the panel
     * and decides whether delete is enabled.
     */
    public OUploadIconFrame(String title, BufferedImage oldimg, HeadImageChangeHandler handler) {
        super(title, "", true, new boolean[]{true, true, false});
        this.handler = handler;
        UIAdapterUtil adapter = UIAdapterUtil.getInstance();
        setSize(adapter.getGlobalBaseSize("USERHEAD_CHOOSE_WIDTH"), adapter.getGlobalBaseSize("USERHEAD_CHOOSE_HEIGHT"));
        setIconifiable(false);
        setMaximizable(false);

        // The panel can close its host frame by itself through this override of closeFrame.
        oUploadIconPanel = new OUploadIconPanel() {
            @Override
            public void closeFrame() {
                OUploadIconFrame.this.close();
            }
        };
        setWorkPane(oUploadIconPanel);
        // The panel is given a back-reference to this frame, in addition to being set as the work
        // pane.
        oUploadIconPanel.setParentFrame(this);
        //给确定按钮添加事件
        getBtnYes().setEnabled(false);
        // Closes the frame first, then passes the panel's current selection to the current
        // handler. That selection may be null.
        getBtnYes().addActionListener(e -> {
                close();
                BufferedImage selectedImage = oUploadIconPanel.getSelectedImage();
                this.handler.procSelectedImage(selectedImage);
        });
        // Cancel only closes the frame; the handler is not called.
        getBtnNo().addActionListener(e -> close());


        // The delete button sits in the function pane but stays hidden until showButtonDelete is
        // called.
        btnDelete = new OButtonEx(
                adapter.getGlobalString("Global_Button_Del"),
                OButtonExModel.ButtonLevel.FUNCTION,
                OButtonExModel.ButtonUsage.LIGHTBACKGROUND
        );
        getFuncpane().add(btnDelete);
        // Delete closes the frame and then reports a null image, the same value the confirm path
        // can pass when nothing is selected.
        btnDelete.addActionListener(e -> {
            close();
            this.handler.procSelectedImage(null);
        });
        btnDelete.setVisible(false);
        // Delete is enabled only when there was an existing image to remove.
        if( oldimg != null ) {
            oUploadIconPanel.loadHeadIcon(oldimg);
            btnDelete.setEnabled(true);
        } else {
            btnDelete.setEnabled(false);
        }
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);

    }

    /**
     * Later clicks use this handler, since the listeners read the field and not the constructor
     * argument.
     */
    public void setImgSelectHanlder(HeadImageChangeHandler handler){
        this.handler = handler;
    }

    public OButtonEx getBtnDelete() {
        return btnDelete;
    }

    /**
     * Call this to reveal delete; whether it can be clicked still depends on the oldimg check in
     * the constructor.
     */
    public void showButtonDelete(){
        // Places the button at (2·space, 2·space), with its width measured from its font and text
        // and its height taken from the frame's standard button height.
        btnDelete.setBounds(2 * getSpace() , 2 * getSpace(), UIAdapterUtil.getInstance().getButtonW("FUNCTION", btnDelete.getBtnFont(), btnDelete.getText()), getButtonh() );
        btnDelete.setVisible(true);
    }
}
