/*
 * Builds OISEditor frames from an editor type and an initdata map, then listens to each editor's
 * view. For OPEN, BATCH and OPEN_AND_COMMU it first looks each requested id up in OISEditorCache,
 * reactivating cached editors and building a frame only for an uncached id. A frame is built by
 * calling the container, model and view factories in that order and wiring the results together in
 * init. After that, ISEditorEvents from the view act on the shared viewContainer, view and model
 * fields: swapping in a new view, closing the frame, updating the title or close button, caching
 * ids, or notifying the explorer app.
 */
package com.dordenia.app.explorer.widget.iseditor;

import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorListener;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorPanel;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * 类描述 编辑框创建工厂实现类
 */
public class OISEditorFactory implements ISEditorListener {

    private Logger log = OriLog.getLogger(this.getClass());

    //ISEditor作为内部窗口的父容器
    private OISEditor viewContainer;
    //ISEditor的功能面板View
    private OISEditorPanel view;
    //ISEditor功能面板View所对应的模型
    private OISEditorPanelModel model;


    //支持的编辑框的类型
    public enum OISEditorType {
        FREE_CREATE,//自由创建编辑框
        WHOLE_CREATE,//整体创建编辑框
        READONLY,//只读模式
        OPEN_COMMUINFO,//从微群打开文档
        OPEN,//打开
        OPEN_DELETED,//打开回收站中的档
        IMPORT,//引入本地档
        IMPORT_INFO,//引入来自微信息的档
        LOAD_INFO,//加载微信息
        MOVE,//移动
        COPY,//复制
        EXPORT,//导出档
        SHARE,//分享
        BATCH,//批量打开文档
        SAVEAS,//另存为
        GROUP,//创建微群
        OPEN_AND_COMMU,//打开文件的同时开启微讯
    }


    /**
     * All three fields stay null until createViewContainer fills them.
     */
    public OISEditorFactory() {

    }


    /**
     * 创建OISEditor的函数入口，OISEditorFactory的单实例对象可以用来创建多个OISEditor的实例
     */
    public OISEditor createOISEditor(OISEditorType editorType, Map<String, Object> initdata) {
        // The "isid" value may be a comma-separated String or an ArrayList of such Strings; any
        // other type, or none, leaves paramIds empty and returns null. Cached ids are activated at
        // once, and the rest are collected. For example, "a,b,c" with b cached activates b and
        // collects "a,c".
        if (editorType.equals(OISEditorType.OPEN) || editorType.equals(OISEditorType.BATCH) ||
                editorType.equals(OISEditorType.OPEN_AND_COMMU)) {
// 支持打开多个档
            StringBuilder paramIds = new StringBuilder();
            Object isidobj = initdata.get("isid");
            if (isidobj != null) {
                //参数为String
                if (isidobj instanceof String) {
                    String isids = (String) isidobj;
                    String[] arrayIds = isids.split(",");
                    if (arrayIds != null && arrayIds.length > 0) {
                        int lenth = arrayIds.length;
                        String isid = "";
                        for (int i = 0; i < lenth; i++) {
                            isid = arrayIds[i];
                            JComponent compFromCache = OISEditorCache.getISEditorFromCache(isid);
                            if (compFromCache != null) {   //激活在缓存里面的编辑器
                                activeOISEditor(editorType, initdata, isid, compFromCache);
                            } else {
                                paramIds.append(arrayIds[i]);
                                // A comma is left out only after the last element, so "a,b,c" with
                                // c cached collects "a,b,", and the trailing comma is removed
                                // further down.
                                if (i != lenth - 1) {
                                    paramIds.append(",");
                                }
                            }
                        }
                    }
                    //参数为Arraylist
                } else if (isidobj instanceof ArrayList) {
                    ArrayList listIds = (ArrayList) isidobj;
                    for (int j = 0; j < listIds.size(); j++) {
                        String isids = (String) listIds.get(j);
                        String[] arrayIds = isids.split(",");
                        if (arrayIds != null && arrayIds.length > 0) {
                            int lenth = arrayIds.length;
                            String isid = "";
                            for (int i = 0; i < lenth; i++) {
                                isid = arrayIds[i];
                                JComponent compFromCache = OISEditorCache.getISEditorFromCache(isid);
                                if (compFromCache != null) {   //激活在缓存里面的编辑器
                                    activeOISEditor(editorType, initdata, isid, compFromCache);
                                } else {
                                    paramIds.append(arrayIds[i]);
                                    // This branch always appends a comma and depends on the
                                    // trailing-comma removal below; for example ["a,b","c"]
                                    // collects "a,b,c,".
                                    paramIds.append(",");
                                }
                            }
                        }
                    }

                }
            }

//重新设置initdata
            if (paramIds.toString().isEmpty()) {
                // Nothing remains to open when every id was already cached.
                return null;
            }
            if (paramIds.toString().endsWith(",")) {
                paramIds.deleteCharAt(paramIds.length() - 1);
            }

            String[] ids = paramIds.toString().split(",");
            if (ids.length == 1) {
                // The caller's map is changed in place: "showisid" is set only when exactly one id
                // remains.
                initdata.put("showisid", ids[0]);
            }
            // Returns at the first id still uncached, after narrowing "isid" in the map to that
            // one id, and builds a single frame for it. Null is returned only if every collected
            // id has been cached since it was collected.
            for (int i = 0; i < ids.length; i++) {
                JComponent compFromCache = OISEditorCache.getISEditorFromCache(ids[i]);
                if (compFromCache == null) {   //缓存中没有时创建新的编辑器
                    initdata.put("isid", ids[i]);
                    return createViewContainer(editorType, initdata);
                }
            }
            return null;

        } else {
            return createViewContainer(editorType, initdata);
        }
    }


    /*
    * 激活编辑器
    * */
    private void activeOISEditor(OISEditorType editorType, Map<String, Object> initdata, String isid, JComponent compFromCache) {
        // Each of the three optional flags defaults to false when absent. A present value must be
        // a Boolean, or the cast throws ClassCastException.
        boolean openAndCreateCommu = false;
        Object objHasOpenCreateCommu = initdata.get("openAndCreateCommu");
        if (objHasOpenCreateCommu != null) {
            openAndCreateCommu = (Boolean) objHasOpenCreateCommu;
        }
        boolean openAndLookCommu = false;
        Object objHasOpenLookCommu = initdata.get("openAndLookCommu");
        if (objHasOpenLookCommu != null) {
            openAndLookCommu = (Boolean) objHasOpenLookCommu;
        }

        boolean openAndLookThatCommu = false;
        Object objHasOpenLookThatCommu = initdata.get("openAndLookThatCommuRoom");
        if (objHasOpenLookThatCommu != null) {
            openAndLookThatCommu = (Boolean) objHasOpenLookThatCommu;
        }
        //激活在缓存里面的编辑器
        final OISEditor editor = (OISEditor) compFromCache;
        editor.getView().getParentModel().setIsid(isid);

        // The events fire in the order create, look, look-that, and only the look-that event
        // carries the initdata map. The editor is activated afterwards whatever its type.
        if (editorType.equals(OISEditorType.OPEN_AND_COMMU)) {
            if (openAndCreateCommu) {
                editor.getView().getParentModel().fireISEditorModelChanged(new ISEditorModelChangeEvent(ISEditorModelChangeEvent.CREATE_COMMU, this));
            }
            if (openAndLookCommu) {
                editor.getView().getParentModel().fireISEditorModelChanged(new ISEditorModelChangeEvent(ISEditorModelChangeEvent.LOOK_COMMU, this));
            }
            if (openAndLookThatCommu) {
                ISEditorModelChangeEvent event = new ISEditorModelChangeEvent(ISEditorModelChangeEvent.LOOK_THAT_COMMU, this);
                event.setData(initdata);
                editor.getView().getParentModel().fireISEditorModelChanged(event);
            }

        }
        editor.active();


    }

    /**
     * 创建ISEditorModel及对应的ISEditorView的实际工作的接口
     */
    private OISEditor createViewContainer(OISEditorType editorType, Map<String, Object> initdata) {

        // Built in a fixed order: container, then a model from initdata, then a view from that
        // model, and init last, since init needs all three.
        OISEditorFactory editorFactory = new OISEditorFactory();

        //生成ISEditor的父所对应的容器
        editorFactory.viewContainer = OISEditorViewContainerFactory.getInstance().createISEditorContainer(editorType);

        //生成对应的Model
        OISEditorModelFactory modelFactory = new OISEditorModelFactory();
        // Each editor gets its own listening factory holding its container, model and view; the
        // fields of this factory record the most recently created editor.
        editorFactory.model = modelFactory.createISEditorModel(editorType, initdata);

        //生成对应的view
        editorFactory.view = OISEditorViewFactory.getInstance().createOISEditorView(editorType, editorFactory.model);

        //初始化ISEditor的容器管理器的一些基本属性
        editorFactory.init();
        viewContainer = editorFactory.viewContainer;
        model = editorFactory.model;
        view = editorFactory.view;
        // init registered the new factory, not this one, as the view's listener, so later events
        // from that view reach the new factory's fields.
        return this.viewContainer;
    }

    /**
     * 初始化
     */
    private void init() {

        //对ISEditor内嵌窗口容器进行初始化
        viewContainer.setView(view);

        // init runs again after each view swap below, so every new view gets this factory as a
        // listener.
        view.addISEditorListener(this);

        // setView must come before this, because OISEditor.setView also sets the frame's model,
        // and the title below is read from the view's parent model.
        viewContainer.setWorkPane(view);
        viewContainer.revalidate();
        viewContainer.repaint();

        viewContainer.setTitle(view.getParentModel().getFrameTitle());
    }

    @Override
    public void fireISEditorChanged(ISEditorEvent editorEvent) {
        // When the event carries a model, it replaces this.model before dispatch, so every branch
        // below acts on the new model.
        Object data = editorEvent.getData();
        if (data != null) {
            if (data instanceof OISEditorPanelModel) {
                model = (OISEditorPanelModel) data;
            }
        }

        // For type 5 the data must be non-null because its text is sent as the path. Only
        // FREE_CREATE models send the action and window along with it.
        if (editorEvent.getType() == 5) {
            if (model.getEditorType().equals(OISEditorType.FREE_CREATE)) {
                //如果是自由创建模型
                notifyExplorerApp(data.toString(), true);
            } else {
                notifyExplorerApp(data.toString(), false);
            }
        } else if (editorEvent.getType() == ISEditorEvent.ISEDITOR_CHANGE) {

            log.info("execute ISEditorEvent.ISEDITOR_CHANGE");

            //在缓存中注册isid
            if (model.getIsid() != null) {
                OISEditorCache.putISEditorToCache(model.getIsid(), viewContainer);
            }

            OISEditorType editortype = model.getEditorType();

            List<ISEditorListener> editorListeners = view.getEditorListeners();

            view = OISEditorViewFactory.getInstance().createOISEditorView(editortype, model);

            // Factory listeners are not copied to the new view; init adds this factory instead,
            // and all other listeners are carried over.
            if (editorListeners == null || editorListeners.isEmpty()) {

            } else {
                for (ISEditorListener listener : editorListeners) {
                    if (listener instanceof OISEditorFactory) {
                        view.removeISEditorListener(listener);
                    } else {
                        view.addISEditorListener(listener);
                    }
                }
            }

            // Unlike the SWITCHIS branch, the swap runs later on the Swing event thread, and it
            // reads the view and model fields as they stand at that time.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // The old content is cleared first, then init installs the new view as the
                    // work pane; the EXPLORER_SWITCH event is fired only after the title and
                    // layout are updated.
                    viewContainer.getWorkpane().removeAll();
                    init();

                    viewContainer.setTitle(model.getFrameTitle());
                    viewContainer.revalidate();

                    log.info("fire ISEditorEvent.EXPLORER_SWITCH when ISEditorEvent.ISEDITOR_CHANGE");
                    view.fireISEditorChanged(new ISEditorEvent(ISEditorEvent.EXPLORER_SWITCH, model.getSwitchPath()));
                    log.info("completed ISEditorEvent.ISEDITOR_CHANGE");

                }
            });


        } else if (editorEvent.getType() == ISEditorEvent.ISEDITOR_SWITCHIS) {
            // Rebuilds the view for the same model like the branch above, but without writing the
            // cache and synchronously on the current thread.
            log.info("execute ISEditorEvent.ISEDITOR_SWITCHIS");

            OISEditorType editortype = model.getEditorType();

            List<ISEditorListener> editorListeners = view.getEditorListeners();

            view = OISEditorViewFactory.getInstance().createOISEditorView(editortype, model);

            if (editorListeners == null || editorListeners.isEmpty()) {

            } else {
                for (ISEditorListener listener : editorListeners) {

                    if (listener instanceof OISEditorFactory) {
                        view.removeISEditorListener(listener);
                    } else {
                        view.addISEditorListener(listener);
                    }

                }
            }

            //将容器原先的内容删除
            viewContainer.getWorkpane().removeAll();

            //重新初始化
            init();

            viewContainer.setTitle(model.getFrameTitle());

            viewContainer.revalidate();

            log.info("fire ISEditorEvent.EXPLORER_SWITCH when ISEditorEvent.ISEDITOR_SWITCHIS");
            view.fireISEditorChanged(new ISEditorEvent(ISEditorEvent.EXPLORER_SWITCH, model.getSwitchPath()));
            log.info("completed ISEditorEvent.ISEDITOR_SWITCHIS");
        } else if (editorEvent.getType() == ISEditorEvent.ISEDITOR_CLOSE) {
            // The log line reads the model before viewContainer is checked, so model must be
            // non-null here.
            log.info("Close OISEditor,EditorType:" + model.getEditorType());
            if (viewContainer == null) {
                return;
            }
            // Close is enabled again here after the OISEditor constructor turned it off. The
            // before-close step is switched off, then any anti-select frame is closed before the
            // main frame, and finally the container is dropped from OISEditorContainerManager.
            viewContainer.setCloseEnabled(true);
            viewContainer.getFrameExecuter().setDoBeforeCloseEnabled(false);
            if (viewContainer.getAntiSelectFrame() != null) {
                viewContainer.getAntiSelectFrame().close();
            }
            viewContainer.getFrameExecuter().getFrame().close();

            //从容器管理器删除
            OISEditorContainerManager.getInstance().removeContainer(model.getEditorType(), viewContainer);

            log.info("Close OISEditor Completed");
        } else if (editorEvent.getType() == 4) {
            //当Model数据发生变化时更新
            viewContainer.setTitle(model.getFrameTitle());
        } else if (editorEvent.getType() == -7) {
            //禁用关闭按钮
            viewContainer.setCloseButtonEnabled(false);
        } else if (editorEvent.getType() == 7) {
            //启用关闭按钮
            viewContainer.setCloseButtonEnabled(true);
        } else if (editorEvent.getType() == -1) {

            // A String id is cached unconditionally and overwrites any existing entry, while ids
            // in a List are cached only when still unclaimed. The List's elements must be Strings.
            if (data == null) {
                return;
            }
            if (data instanceof String) {
                String isid = (String) data;
                OISEditorCache.putISEditorToCache(isid, viewContainer);
            } else if (data instanceof List) {
                List<String> isids = (List<String>) data;
                for (int i = 0; i < isids.size(); i++) {
                    JComponent editorFromCache = OISEditorCache.getISEditorFromCache(isids.get(i));
                    if (editorFromCache == null) {
                        OISEditorCache.putISEditorToCache(isids.get(i), viewContainer);
                    }
                }
            }
        }
    }


    /**
     * 通知对应APP
     */
    private void notifyExplorerApp(String percpath, boolean withAction) {

        // The path is always sent. With withAction the message also gets the lowercased
        // FREE_CREATE name as "actiontype" and a "data" map holding this factory's frame under
        // "window". The message is passed to the "OriExplorer" app's "perceptAction" as the only
        // argument.
        HashMap<String, Object> msg = new HashMap<>();
        msg.put("percpath", percpath);
        if (withAction) {

            msg.put("actiontype", OISEditorType.FREE_CREATE.toString().toLowerCase());

            HashMap<String, Object> data = new HashMap<>();
            data.put("window", viewContainer);

            msg.put("data", data);

        }
        log.info("execAction:OriExplorer perceptAction " + percpath);
        OAppManager.getInstance().execAction("OriExplorer", "perceptAction", new Object[]{msg}, true);
    }

    @Override
    protected void finalize() {
        // Drops the three references after the superclass finalizer. Any Throwable is logged and
        // not rethrown.
        try {
            super.finalize();
            viewContainer = null;
            view = null;
            model = null;

        } catch (Throwable ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }


    /**
     * Returns the view of the frame this factory last built or swapped in, or null before the
     * first build.
     */
    public OISEditorPanel getOISEditorView() {
        return view;
    }
}
