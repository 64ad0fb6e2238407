/*
 * Creates the OISEditor frame for each editor type. The dialog sizes are read once from
 * UIAdapterUtil when the class loads. Every branch sets the same frame class and icon and differs
 * only in size and in which window buttons stay enabled. One shared instance keeps the last frame
 * it built in frameEditor.
 */
package com.dordenia.app.explorer.widget.iseditor;

import com.dordenia.app.explorer.widget.iseditor.util.OISEditorConstant;
import com.dordenia.framework.utils.UIAdapterUtil;

/**
 *
 *
 * Description:ISEditor容器创建简单工厂类<br />
 */

public class OISEditorViewContainerFactory {
    private static OISEditorViewContainerFactory frameFactory;

    private OISEditor frameEditor;

    /**
     * The large size comes from the local DIALOG_IS keys. The normal size is read from the global
     * DIALOG_LARGE keys, and the simple and small sizes come from their global keys of the same
     * names.
     */
    private static int widthLargeDialog;

    private static int heightLargeDialog;

    private static int widthNormalDialog;

    private static int heightNormalDialog;

    private static int widthSimpleDialog;

    private static int heightSimpleDialog;

    private static int widthSmallDialog;

    private static int heightSmallDialog;

    private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    static {
        widthLargeDialog = adapter.getLocalBaseSize("DIALOG_IS_WIDTH");
        heightLargeDialog = adapter.getLocalBaseSize("DIALOG_IS_HEIGHT");
        widthNormalDialog = adapter.getGlobalBaseSize("DIALOG_LARGE_WIDTH");
        heightNormalDialog = adapter.getGlobalBaseSize("DIALOG_LARGE_HEIGHT");
        widthSimpleDialog = adapter.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH");
        heightSimpleDialog = adapter.getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT");
        widthSmallDialog = adapter.getGlobalBaseSize("DIALOG_SMALL_WIDTH");
        heightSmallDialog = adapter.getGlobalBaseSize("DIALOG_SMALL_HEIGHT");
    }

    private OISEditorViewContainerFactory() {
    }

    public static OISEditorViewContainerFactory getInstance() {
        if (frameFactory == null) {
            frameFactory = new OISEditorViewContainerFactory();
        }
        return frameFactory;
    }

    /**
     * IMPORT and MOVE get the normal size with no iconify or maximize. WHOLE_CREATE, OPEN,
     * FREE_CREATE, BATCH and READONLY get the large size and keep the default buttons. COPY and
     * EXPORT get the simple size with no maximize.
     */
    public OISEditor createISEditorContainer(OISEditorFactory.OISEditorType editorType) {
        if (editorType.equals(OISEditorFactory.OISEditorType.IMPORT)) {
            frameEditor = new OISEditor(false);
            frameEditor.setFrameClass("OISEditor");
            frameEditor.setFrameIcon(OISEditorConstant.ICON_OISEDITOR);
            frameEditor.setSize(widthNormalDialog, heightNormalDialog);
            frameEditor.setIconifiable(false);
            frameEditor.setMaximizable(false);
        } else if (editorType.equals(OISEditorFactory.OISEditorType.MOVE)) {
            frameEditor = new OISEditor(false);
            frameEditor.setFrameClass("OISEditor");
            frameEditor.setFrameIcon(OISEditorConstant.ICON_OISEDITOR);
            frameEditor.setSize(widthNormalDialog, heightNormalDialog);
            frameEditor.setIconifiable(false);
            frameEditor.setMaximizable(false);
        } else if (editorType.equals(OISEditorFactory.OISEditorType.WHOLE_CREATE)
                || editorType.equals(OISEditorFactory.OISEditorType.OPEN)
                || editorType.equals(OISEditorFactory.OISEditorType.FREE_CREATE)) {
            frameEditor = new OISEditor(false);
            frameEditor.setFrameClass("OISEditor");
            frameEditor.setFrameIcon(OISEditorConstant.ICON_OISEDITOR);
            frameEditor.setSize(widthLargeDialog, heightLargeDialog);
        } else if (editorType.equals(OISEditorFactory.OISEditorType.BATCH)) {
            frameEditor = new OISEditor(false);
            frameEditor.setFrameClass("OISEditor");
            frameEditor.setFrameIcon(OISEditorConstant.ICON_OISEDITOR);
            frameEditor.setSize(widthLargeDialog, heightLargeDialog);
        } else if (editorType.equals(OISEditorFactory.OISEditorType.READONLY)) {
            frameEditor = new OISEditor(false);
            frameEditor.setFrameClass("OISEditor");
            frameEditor.setFrameIcon(OISEditorConstant.ICON_OISEDITOR);
            frameEditor.setSize(widthLargeDialog, heightLargeDialog);
        } else if (editorType.equals(OISEditorFactory.OISEditorType.COPY)) {
            frameEditor = new OISEditor(false);
            frameEditor.setFrameClass("OISEditor");
            frameEditor.setFrameIcon(OISEditorConstant.ICON_OISEDITOR);
            frameEditor.setSize(widthSimpleDialog, heightSimpleDialog);
            frameEditor.setMaximizable(false);
        } else if (editorType.equals(OISEditorFactory.OISEditorType.EXPORT)) {
            frameEditor = new OISEditor(false);
            frameEditor.setFrameClass("OISEditor");
            frameEditor.setFrameIcon(OISEditorConstant.ICON_OISEDITOR);
            frameEditor.setSize(widthSimpleDialog, heightSimpleDialog);
            frameEditor.setMaximizable(false);
        } else if (editorType.equals(OISEditorFactory.OISEditorType.SHARE)) {
            frameEditor = new OISEditor(false);
            frameEditor.setFrameClass("OISEditor");
            frameEditor.setFrameIcon(OISEditorConstant.ICON_OISEDITOR);
            // SHARE combines the normal width with the small height, and it cannot be iconified or
            // maximized.
            frameEditor.setSize(widthNormalDialog, heightSmallDialog);
            frameEditor.setIconifiable(false);
            frameEditor.setMaximizable(false);
        }
        // This returns a new frame on every call for the types handled above.
        return frameEditor;
    }
}
