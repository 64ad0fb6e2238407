/*
 * Plays a frame-by-frame picture animation on a transparent, focusable panel, using the Universal
 * Tween Engine. init builds the model with its images, a TweenManager and an
 * AnimatorUpdateManager, then builds a sequence Timeline whose tweens drive this panel's value;
 * setValue truncates that value to a picture index and repaints. A controller registered as the
 * mouse listener works on the same model. The model also holds a tip popup that a delayed
 * SwingWorker shows only while the model still reports hover. Nothing moves until setAutoStart
 * starts both the timeline and the animator.
 */
package com.dordenia.framework.desktop.widget.view;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Linear;

import com.dordenia.framework.base.view.DordeniaBasePanel;
import com.dordenia.framework.desktop.widget.controller.OPicAnimatorContorller;
import com.dordenia.framework.desktop.widget.model.OPicAnimatorModel;
import com.dordenia.framework.desktop.widget.plaf.OPicAnimatorUI;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.animation.AnimatorUpdateManager;
import com.dordenia.framework.widget.animation.SubjectAccessor;
import com.dordenia.framework.widget.animation.SubjectAnimator;
import com.dordenia.framework.widget.basic.OTipPanel;
import com.dordenia.framework.widget.basic.event.ComplexTipListener;
import com.sun.awt.AWTUtilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JWindow;
import javax.swing.SwingWorker;

public class OPicAnimator extends DordeniaBasePanel implements SubjectAnimator,
        ComplexTipListener {

    private static final String uiClassID = "OPicAnimatorUI";
    private OPicAnimatorModel model;
    private OPicAnimatorContorller contorller;
    /**
     * Read only by createAnimation, which runs inside init, to choose which repeat call the
     * timeline gets.
     */
    private REPEAT_MODEL repeatModel;
    private ActionListener listener;

    public static enum REPEAT_MODEL {

        DIRECT, YOYO, NONE
    };
    /**
     * Static, so each instance's init assigns it again from UIAdapterUtil.getInstance();
     * setBgImage resolves image paths through it.
     */
    private static UIAdapterUtil adapter;
    private OTipPanel tipPane;

    @Override
    public boolean isFocusTraversable() {
        // Returning true lets this panel receive keyboard focus through focus traversal.
        return true;
    }

    @Override
    public OPicAnimatorUI getUI() {
        return (OPicAnimatorUI) ui;
    }

    public void setUI(OPicAnimatorUI ui) {
        super.setUI(ui);
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    public OPicAnimator() {
        init(null);
    }

    public OPicAnimator(InputStream file) {
        init(file);
    }

    private void init(InputStream file) {
        adapter = UIAdapterUtil.getInstance();
        // Registering the accessor for this class lets Tween.to(this, ...) drive this panel's
        // value. The registration is global to the engine and is repeated by every instance.
        Tween.registerAccessor(OPicAnimator.class, new SubjectAccessor());
        model = new OPicAnimatorModel(file);
        model.setTweenManager(new TweenManager());
        model.setAnimator(new AnimatorUpdateManager(model.getTweenManager(), 16l));
        repeatModel = REPEAT_MODEL.DIRECT;
        // The controller is built only after the model holds its tween manager and animator, and
        // it is then added below as this panel's mouse listener.
        contorller = new OPicAnimatorContorller(model, this);
        // Runs while repeatModel is still DIRECT; a later setRepeatModel does not rebuild the
        // timeline.
        createAnimation();
        setOpaque(false);
        super.addMouseListener(contorller);

        // Once the popup is shown, any JWindow ancestor is re-shown as non-opaque so the
        // transparent tip panel shows through; a popup without a JWindow ancestor is left as it
        // is.
        model.setPopup(new JPopupMenu() {
            @Override
            public void show(Component invoker, int x, int y) {
                super.show(invoker, x, y);
                JWindow window = getPWindow(model.getPopup());
                if (window != null) {
                    window.setVisible(false);
                    AWTUtilities.setWindowOpaque(window, false);
                    window.setVisible(true);
                }
            }
        });
        model.getPopup().setBorder(null);
        model.getPopup().setOpaque(false);
        model.getPopup().setBorderPainted(false);
        tipPane = new OTipPanel();
        model.getPopup().add(tipPane);
    }

    public void startShowPopupThread() {
        // Only builds the worker and stores it in the model. The one-second wait starts once the
        // worker is executed.
        model.setWorker(new SwingWorker() {
            @Override
            protected Object doInBackground() throws Exception {
                Thread.sleep(1000);
                return true;
            }

            @Override
            protected void done() {
                // done runs on the event dispatch thread, and hover is checked again there, so a
                // pointer that left during the wait gets no tip. For a 200x80 panel the popup
                // opens at (50, 40).
                if (model.isHover()) {
                    model.getPopup().show(OPicAnimator.this, getWidth() / 4,
                            getHeight() / 2);
                }
            }
        });
    }

    public JWindow getPWindow(JComponent comp) {
        Container container = comp.getParent();
        while (container != null) {
            if (container instanceof JWindow) {
                return (JWindow) container;
            } else {
                container = container.getParent();
            }
        }
        return null;
    }

    private void createAnimation() {
        model.setTimeLine(Timeline.createSequence());
        for (OPicAnimatorModel.ControlModel cdata : model.getCtrData()) {
            // Each ControlModel adds one linear tween from the current value to endIndex - 1 over
            // its duration, after its delay; for example, endIndex 10 targets 9. In a sequence,
            // each tween starts from where the previous one ended. The callback does nothing.
            model.getTimeLine().push(Tween
                    .to(this, 0, cdata.getDuration())
                    .delay(cdata.getDelay()).ease(Linear.INOUT).target(cdata.getEndIndex() - 1)
                    .setCallback(new TweenCallback() {
                        @Override
                        public void onEvent(int i, BaseTween<?> bt) {
                        }
                    }));
        }

        // repeat(-1, 0) loops without end and with no pause; repeatYoyo also loops without end but
        // plays every second pass backwards; repeat(0, 0) plays the sequence once.
        switch (repeatModel) {
            case DIRECT:
                model.getTimeLine().repeat(-1, 0);
                break;
            case YOYO:
                model.getTimeLine().repeatYoyo(-1, 0);
                break;
            case NONE:
                model.getTimeLine().repeat(0, 0);
                break;
        }

    }

    public OPicAnimatorModel getModel() {
        return this.model;
    }

    public void setBgImage(String[] bgFilePath) {
        for (String path : bgFilePath) {
            // Each path is resolved through the adapter and cast to BufferedImage, and the images
            // are appended in array order.
            model.addBgPic((BufferedImage) adapter.getGlobalImage(path));
        }
    }

    public Map<String, Object> getAttachInfo() {
        return model.getAttachInfo();
    }

    public void addAttachInfo(String key, Object val) {
        model.addAttachInfo(key, val);
    }

    public void setTitle(String title) {
        model.setTitle(title);
    }

    public float getValue() {
        return model.getPicIndex();
    }

    public void setValue(float val) {
        // The cast truncates toward zero, so a tweened 3.7 shows picture 3; getValue then reads
        // back that whole index.
        model.setPicIndex((int) val);
        repaint();
    }

    public void setRepeatModel(REPEAT_MODEL rptModel) {
        this.repeatModel = rptModel;
    }

    public void setAutoStart() {
        model.setIsAutoAmination(true);
        // The timeline is started on the model's own TweenManager, and then the model's animator
        // is started.
        model.getTimeLine().start(model.getTweenManager());
        model.getAnimator().start();
    }

    public void stop() {
        // Only the animator is stopped; the timeline is neither reset nor killed, and restart
        // starts the same animator again.
        model.getAnimator().stop();
    }

    public void restart() {
        model.getAnimator().start();
    }

    public void addActionListener(ActionListener listener) {
        // Only one listener is kept, and each call replaces the previous one.
        this.listener = listener;
    }

    public OTipPanel getTipPanel() {
        return tipPane;
    }

    public JPopupMenu getPopupMenu() {
        return model.getPopup();
    }
}
