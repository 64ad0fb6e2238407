/*
 * Creates and sizes the OISEditor frame that holds an editor of a given type. Dialog sizes are
 * read once in the static initializer from UIAdapterUtil and shared by all calls. The factory is a
 * lazily created singleton; each call builds a new OISEditor, stores it in frameEditor and returns
 * it, so a type matching no branch returns the frame from the previous call, or null. Import-like,
 * move, copy and share frames are made neither iconifiable nor maximizable, export only
 * non-maximizable, and the open, create, batch and read-only frames keep OISEditor's own defaults.
 */
package com.dordenia.app.explorer.widget.iseditor;

import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory.OISEditorType;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorConstant;
import com.dordenia.framework.utils.UIAdapterUtil;

/** 
 * @ClassName: OISEditorViewContainerFactory 
 * @Description: ISEditor视图工厂类,根据不同业务类型创建不同的巢体类
 */
public class OISEditorViewContainerFactory {
	//单例对象
	private static OISEditorViewContainerFactory frameFactory;
	//工厂所创建的ISEditor巢体对象
	private OISEditor frameEditor = null;
	//本地ISEditor窗体大小
	private static int widthLargeDialog, heightLargeDialog, widthNormalDialog, heightNormalDialog, widthSimpleDialog, heightSimpleDialog, widthSmallDialog, heightSmallDialog;
	
    //UI适配类
    private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    
    static {
        // Only the large size comes from local base sizes; the "normal" size reads the
        // DIALOG_LARGE keys from the global sizes.
        widthLargeDialog = adapter.getLocalBaseSize("DIALOG_IS_WIDTH");
        heightLargeDialog = adapter.getLocalBaseSize("DIALOG_IS_HEIGHT");
        widthNormalDialog = adapter.getGlobalBaseSize("DIALOG_LARGE_WIDTH");
        heightNormalDialog = adapter.getGlobalBaseSize("DIALOG_LARGE_HEIGHT");
        widthSimpleDialog = adapter.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH");
        heightSimpleDialog = adapter.getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT");
        widthSmallDialog = adapter.getGlobalBaseSize("DIALOG_SMALL_WIDTH");
        heightSmallDialog = adapter.getGlobalBaseSize("DIALOG_SMALL_HEIGHT");
    }
    
	/**
	 * @Title: OISEditorViewContainerFactory
	 * @Description: 私有构造方法
	 */
	private OISEditorViewContainerFactory() {
		;
	}
	
	/**
	 * @Title: getInstance
	 * @return: OISEditorViewContainerFactory
	 */
	public static OISEditorViewContainerFactory getInstance() {
		// Created on first call; later calls return the same object, so frameEditor is shared by
		// all callers.
		if (frameFactory == null) {
			frameFactory = new OISEditorViewContainerFactory();
		}
		return frameFactory;
	}
	
	/**
	 * @Title: createISEditorContainer
	 * @Description: 根据类型创建对应的巢体对象
	 * @param editorType
	 * @return: OISEditor
	 */
	public OISEditor createISEditorContainer(OISEditorType editorType) {
		// A null editorType throws NullPointerException here.
		if (editorType.equals(OISEditorType.IMPORT)
				|| editorType.equals(OISEditorType.LOAD_INFO)
				|| editorType.equals(OISEditorType.IMPORT_INFO)
				|| editorType.equals(OISEditorType.SAVEAS)) {
			frameEditor = new OISEditor(false);
			frameEditor.setFrameClass("OISEditor");
			frameEditor.setFrameIcon(OISEditorConstant.ICON_OISEDITOR);//依赖现有资源
			// Import, load-info, import-info and save-as frames use the normal size and are fixed
			// in size state.
			frameEditor.setSize(widthNormalDialog, heightNormalDialog);
			frameEditor.setIconifiable(false);
			frameEditor.setMaximizable(false);
		} else if (editorType.equals(OISEditorType.MOVE)) {
			frameEditor = new OISEditor(false);
			frameEditor.setFrameClass("OISEditor");
			frameEditor.setFrameIcon(OISEditorConstant.ICON_OISEDITOR);//依赖现有资源
			//当前调整为正常大小窗口
			frameEditor.setSize(widthNormalDialog, heightNormalDialog);
			frameEditor.setIconifiable(false);
			frameEditor.setMaximizable(false);
		} else if (editorType.equals(OISEditorType.WHOLE_CREATE)
				|| editorType.equals(OISEditorType.OPEN)
				|| editorType.equals(OISEditorType.FREE_CREATE) 
				|| editorType.equals(OISEditorType.OPEN_AND_COMMU)){
			frameEditor = new OISEditor(false);
			frameEditor.setFrameClass("OISEditor");
			frameEditor.setFrameIcon(OISEditorConstant.ICON_OISEDITOR); //依赖现有资源
			// Open and create frames use the large size and keep the default iconify and maximize
			// settings.
			frameEditor.setSize(widthLargeDialog, heightLargeDialog); // 默认大窗口大小
		} else if (editorType.equals(OISEditorType.BATCH)) {
			frameEditor = new OISEditor(false);
			frameEditor.setFrameClass("OISEditor");
			frameEditor.setFrameIcon(OISEditorConstant.ICON_OISEDITOR); //依赖现有资源
			frameEditor.setSize(widthLargeDialog, heightLargeDialog); // 默认大窗口大小
		} else if (editorType.equals(OISEditorType.READONLY)
				|| editorType.equals(OISEditorType.OPEN_DELETED)
				|| editorType.equals(OISEditorType.OPEN_COMMUINFO)) {
			frameEditor = new OISEditor(false);
			frameEditor.setFrameClass("OISEditor");
			frameEditor.setFrameIcon(OISEditorConstant.ICON_OISEDITOR); //依赖现有资源
			frameEditor.setSize(widthLargeDialog, heightLargeDialog);
		} else if (editorType.equals(OISEditorType.COPY)) {
			frameEditor = new OISEditor(false);
			frameEditor.setFrameClass("OISEditor");
			frameEditor.setFrameIcon(OISEditorConstant.ICON_OISEDITOR);//依赖现有资源
			//当前设置为正常窗口
			frameEditor.setSize(widthNormalDialog, heightNormalDialog);
			frameEditor.setIconifiable(false);
			frameEditor.setMaximizable(false);
		} else if (editorType.equals(OISEditorType.EXPORT)) {
			frameEditor = new OISEditor(false);
			frameEditor.setFrameClass("OISEditor");
			frameEditor.setFrameIcon(OISEditorConstant.ICON_OISEDITOR);//依赖现有资源
			// Export uses the simple size and stays iconifiable.
			frameEditor.setSize(widthSimpleDialog, heightSimpleDialog);
			frameEditor.setMaximizable(false);
		} else if (editorType.equals(OISEditorType.SHARE)) {
			frameEditor = new OISEditor(false);
			frameEditor.setFrameClass("OISEditor");
			frameEditor.setFrameIcon(OISEditorConstant.ICON_OISEDITOR);//依赖现有资源
			// Share mixes the normal width with the small height.
			frameEditor.setSize(widthNormalDialog, heightSmallDialog);
			frameEditor.setIconifiable(false);
			frameEditor.setMaximizable(false);
		}
		
		// Also returns the earlier frame when no branch above matched.
		return frameEditor;
	}

}
