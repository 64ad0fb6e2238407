/*
 * Hosts one OISEditorPanel inside an internal frame and listens to that frame itself. setView must
 * run before the frame opens or activates, because both handlers read the view and the model taken
 * from it. Closing goes through a frame executer whose hooks ask the view, at call time, whether
 * it may close, and tell it before and after. On opening, editors of an open type with return code
 * 1 register any of their ids not yet cached. On each activation after the first, the view is told
 * to re-switch the explorer path, and a finished Office editor inside it is refreshed.
 */
package com.dordenia.app.explorer.widget.iseditor;

import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorBatchPanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorFreePanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorPanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorReadOnlyPanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorWholePanel;
import com.dordenia.app.explorer.widget.mainstruct.MainContentPanel;
import com.dordenia.app.explorer.widget.mainstruct.comp.EditorPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.IUnstruEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficeExcelEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficePptEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficeWordEditor;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.widget.basic.event.OInternalFrameEvent;
import com.dordenia.framework.widget.basic.event.OInternalFrameListener;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.InternalFrameEvent;

/**
 * ISEditor是一个内部窗口，内部嵌入的view对象可为Office编辑器或内容框组件编辑器等。
 * ISEditor主要负责对所拥有的view对象的生命周期进行管理。
 */
public class OISEditor extends ONormalFrame implements OInternalFrameListener {

    //编辑面板控件View
    private OISEditorPanel view;

    //编辑面板控件模型Model
    private OISEditorPanelModel model;

    //ISEditor内嵌窗体管理器
    private OBaseFrameExecuter executer;

    //标识ISEditor是否为首次激活
    private boolean isFirst;

    /**
     * The executer's hooks read the view field only when they run, so a view set later through
     * setView still receives the close calls. Close starts disabled; the factory turns it back on
     * when it handles the close event.
     */
    public OISEditor(Boolean hasOperButton) {
        super("", "", hasOperButton, null);
        addInternalFrameListener(this);

        executer = new OBaseFrameExecuter() {
            @Override
            public void doBeforeClose() {
                view.doBeforeClosed();
            }

            public void doAfterClose() {
                view.doAfterClosed();
            }

            public Boolean canClose() {
                return view.canClose();
            }
        };
        setFrameExecuter(executer);
        setCloseEnabled(false);

        isFirst = true;
    }

    public OISEditorPanel getView() {
        return view;
    }

    /**
     * The model is always taken from the new view's parent model, so the view must be non-null and
     * replacing it also replaces the model.
     */
    public void setView(OISEditorPanel view) {
        this.view = view;
        this.model = this.view.getParentModel();
    }


    @Override
    public void internalFrameMaxed(OInternalFrameEvent oife) {
    }

    @Override
    public void internalFrameRestor(OInternalFrameEvent oife) {
    }

    @Override
    public void internalFrameLocked(OInternalFrameEvent oife) {
    }

    @Override
    public void internalFrameUnLocked(OInternalFrameEvent oife) {
    }

    @Override
    public void internalFrameOpened(InternalFrameEvent e) {
        // An id that is already cached keeps pointing at its existing editor, and only unclaimed
        // ids are mapped to this frame. For these three types the model's id list must be
        // non-null.
        if (model.getReturncode() == 1) {
            //缓存中没有的话，在缓存中注册
            OISEditorFactory.OISEditorType editorType = model.getEditorType();
            if (editorType.equals(OISEditorFactory.OISEditorType.OPEN) || editorType.equals(OISEditorFactory.OISEditorType.BATCH) ||
                    editorType.equals(OISEditorFactory.OISEditorType.OPEN_AND_COMMU)) {
                List<String> listIsid = model.getListIsid();
                for (int i = 0; i < listIsid.size(); i++) {
                    JComponent editor = OISEditorCache.getISEditorFromCache(listIsid.get(i));
                    if (editor == null) {
                        OISEditorCache.putISEditorToCache(listIsid.get(i), this);
                    }
                }

            }
        }

    }


    @Override
    public void internalFrameClosing(InternalFrameEvent e) {
    }


    @Override
    public void internalFrameClosed(InternalFrameEvent e) {
    }

    @Override
    public void internalFrameIconified(InternalFrameEvent e) {
    }

    @Override
    public void internalFrameDeiconified(InternalFrameEvent e) {
    }

    @Override
    public void internalFrameActivated(InternalFrameEvent e) {
        // The constructor sets isFirst, so the first activation, which comes with opening, skips
        // the switch and refresh; every later activation runs them.
        if (!isFirst) {
            if (null != view.getParentModel().getSwitchPath()) {
                view.fireISEditorChanged(new ISEditorEvent(ISEditorEvent.EXPLORER_SWITCH, view.getParentModel().getSwitchPath()));
            }

            // Batch and whole panels hold a composite MainContentPanel, while free and read-only
            // panels expose their editor directly.
            MainContentPanel panel = null;
            JComponent unstrucComp = null;
            if (view instanceof OISEditorBatchPanel) {
                panel = ((OISEditorBatchPanel) view).getCompositeEditor();

            }
            if (view instanceof OISEditorWholePanel) {
                panel = ((OISEditorWholePanel) view).getCompositeEditor();
            }

            if (view instanceof OISEditorFreePanel) {
                unstrucComp = (JComponent) ((OISEditorFreePanel) view).getCommonEditor();
            }
            if (view instanceof OISEditorReadOnlyPanel) {
                unstrucComp = (JComponent) ((OISEditorReadOnlyPanel) view).getCommonEditor();
            }

            if (panel != null) {
                // A composite without an "unstrudata" entry leaves unstrucComp null, and the
                // instanceof test below then skips the refresh.
                if (panel.getParser().getCompMap().get("unstrudata") != null) {
                    unstrucComp = panel.getParser().getCompMap().get("unstrudata");
                }

            }
            //已加载完成的Office编辑器重新激活时刷新
            if (unstrucComp instanceof IUnstruEditor) {
                IUnstruEditor unstrucEditor = (IUnstruEditor) unstrucComp;
                // Only editors in the END state are refreshed. An IUnstruEditor that is not a
                // Word, PPT or Excel editor is left as it is.
                if (unstrucEditor.getEditorState().equals(EditorPane.EditorState.END)) {
                    if (unstrucComp instanceof OfficeWordEditor) {
                        ((OfficeWordEditor) unstrucComp).refreshOffice();
                    } else if (unstrucComp instanceof OfficePptEditor) {
                        ((OfficePptEditor) unstrucComp).refreshOffice();
                    } else if (unstrucComp instanceof OfficeExcelEditor) {
                        ((OfficeExcelEditor) unstrucComp).refreshOffice();
                    }
                }
            }
        }
        // Cleared after the first activation too, so from then on every activation runs the block
        // above.
        isFirst = false;
    }

    @Override
    public void internalFrameDeactivated(InternalFrameEvent e) {
    }


    /**
     * Forwards to the current view, so setView must have run first.
     */
    public void setCommuRoomUnReadState(String infoid, boolean show) {
        view.setCommuRoomUnReadState(infoid, show);
    }
}
