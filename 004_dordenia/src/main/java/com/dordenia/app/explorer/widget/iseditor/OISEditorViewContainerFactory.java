/*
 * Creates the OISEditor frame that hosts an editor of a given type, through a single shared
 * instance. Its sizes come from four width and height pairs that UIAdapterUtil supplies once, when
 * the class initializes. Each branch makes a new OISEditor(false), sets the same frame class and
 * icon, and applies the size pair for that type. The dialog-style types (the import group, MOVE,
 * COPY and SHARE) are also made neither iconifiable nor maximizable, and EXPORT only
 * non-maximizable. WHOLE_CREATE, OPEN, FREE_CREATE, BATCH, READONLY and OPEN_DELETED keep the
 * frame's defaults for both.
 */
package com.dordenia.app.explorer.widget.iseditor;

import com.dordenia.app.explorer.widget.iseditor.util.OISEditorConstant;
import com.dordenia.framework.utils.UIAdapterUtil;

/**
 * View Container 定义工厂类
 */

public class OISEditorViewContainerFactory {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static OISEditorViewContainerFactory frameFactory;
    /**
     * Holds the last container created. When no branch matches the type, that earlier container is
     * returned again, or null if none was made yet.
     */
    private OISEditor frameEditor;
    private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * The large pair uses local base sizes and the other three use global ones. The "Normal" pair
     * reads the DIALOG_LARGE keys. All eight values are read once, during class initialization,
     * and every later container uses the cached numbers.
     */
    private static int widthLargeDialog = adapter.getLocalBaseSize("DIALOG_IS_WIDTH");
    private static int heightLargeDialog = adapter.getLocalBaseSize("DIALOG_IS_HEIGHT");
    private static int widthNormalDialog = adapter.getGlobalBaseSize("DIALOG_LARGE_WIDTH");
    private static int heightNormalDialog = adapter.getGlobalBaseSize("DIALOG_LARGE_HEIGHT");
    private static int widthSimpleDialog = adapter.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH");
    private static int heightSimpleDialog = adapter.getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT");
    private static int widthSmallDialog = adapter.getGlobalBaseSize("DIALOG_SMALL_WIDTH");
    private static int heightSmallDialog = adapter.getGlobalBaseSize("DIALOG_SMALL_HEIGHT");

    /**
     * Private, so getInstance is the only way to obtain the factory.
     */
    private OISEditorViewContainerFactory() {
    }

    /**
     * 获取当前ViewContainerFactory实例
     *
     * @return OISEditorViewContainerFactory 工厂
     */
    public static OISEditorViewContainerFactory getInstance() {
        if (frameFactory == null) {
            frameFactory = new OISEditorViewContainerFactory();
        }
        return frameFactory;
    }

    /**
     * 创建指定类型的Container
     *
     * @param editorType  OISEditorFactory.OISEditorType 编辑器类型
     * @return OISEditor 编辑器容器View类
     */
    public OISEditor createISEditorContainer(OISEditorFactory.OISEditorType editorType) {
        // The four import-style types get the normal size and a frame that cannot be iconified or
        // maximized. MOVE and COPY below are set up identically.
        if (editorType.equals(OISEditorFactory.OISEditorType.IMPORT) || editorType.equals(OISEditorFactory.OISEditorType.LOAD_INFO) || editorType.equals(OISEditorFactory.OISEditorType.IMPORT_INFO) || editorType.equals(OISEditorFactory.OISEditorType.SAVEAS)) {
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
        } else if (editorType.equals(OISEditorFactory.OISEditorType.WHOLE_CREATE) || editorType.equals(OISEditorFactory.OISEditorType.OPEN) || editorType.equals(OISEditorFactory.OISEditorType.FREE_CREATE)) {
            frameEditor = new OISEditor(false);
            frameEditor.setFrameClass("OISEditor");
            frameEditor.setFrameIcon(OISEditorConstant.ICON_OISEDITOR);
            frameEditor.setSize(widthLargeDialog, heightLargeDialog);
        } else if (editorType.equals(OISEditorFactory.OISEditorType.BATCH)) {
            frameEditor = new OISEditor(false);
            frameEditor.setFrameClass("OISEditor");
            frameEditor.setFrameIcon(OISEditorConstant.ICON_OISEDITOR);
            frameEditor.setSize(widthLargeDialog, heightLargeDialog);
        } else if (editorType.equals(OISEditorFactory.OISEditorType.READONLY) || editorType.equals(OISEditorFactory.OISEditorType.OPEN_DELETED)) {
            frameEditor = new OISEditor(false);
            frameEditor.setFrameClass("OISEditor");
            frameEditor.setFrameIcon(OISEditorConstant.ICON_OISEDITOR);
            frameEditor.setSize(widthLargeDialog, heightLargeDialog);
        } else if (editorType.equals(OISEditorFactory.OISEditorType.COPY)) {
            frameEditor = new OISEditor(false);
            frameEditor.setFrameClass("OISEditor");
            frameEditor.setFrameIcon(OISEditorConstant.ICON_OISEDITOR);
            frameEditor.setSize(widthNormalDialog, heightNormalDialog);
            frameEditor.setIconifiable(false);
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
            // SHARE combines the normal width with the small height rather than using one matching
            // pair.
            frameEditor.setSize(widthNormalDialog, heightSmallDialog);
            frameEditor.setIconifiable(false);
            frameEditor.setMaximizable(false);
        }
        return frameEditor;
    }

}
