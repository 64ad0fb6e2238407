/*
 * An animated picture panel: a Universal Tween Engine Timeline moves the integer picture index
 * held in OPicAnimatorModel through getValue and setValue, and each setValue repaints so the UI
 * delegate can draw the current frame. init builds the model, gives it a TweenManager and an
 * AnimatorUpdateManager wrapped around that manager, attaches the controller as mouse listener,
 * and creates a transparent popup that holds an OTipPanel. createAnimation rebuilds the timeline
 * from the model's control data and the repeat mode. setAutoStart must then start the timeline on
 * the manager and start the animator. startShowPopupThread only stores a SwingWorker in the model;
 * it does not execute it.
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

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JWindow;
import javax.swing.SwingWorker;

public class OPicAnimator extends DordeniaBasePanel implements SubjectAnimator, ComplexTipListener {

    private static final String uiClassID = "OPicAnimatorUI";
    private OPicAnimatorModel model;
    private OPicAnimatorContorller contorller;
    /**
     * Read only by createAnimation, so a change takes effect only after the timeline is rebuilt,
     * as setRepeatModel does.
     */
    private REPEAT_MODEL repeatModel;
    private ActionListener listener;
    /**
     * Static, so every instance shares it; each constructor assigns the UIAdapterUtil singleton
     * again, and setBgImage uses it to load images.
     */
    private static UIAdapterUtil adapter;

    public static enum REPEAT_MODEL {

        DIRECT, YOYO, NONE;
    }

    //用以使能TAB  键，以快速聚焦
    @Override
    public boolean isFocusTraversable() {
        return true;
    }

    public OPicAnimatorUI getUI() {
        return (OPicAnimatorUI) ui;
    }

    public void setUI(OPicAnimatorUI ui) {
        super.setUI(ui);
    }

    public String getUIClassID() {
        return uiClassID;
    }

    public OPicAnimator(int endIndex, int duration, int delay, Image[] imgs) {
        init(endIndex, duration, delay, imgs);
    }

    private void init(int endIndex, int duration, int delay, Image[] imgs) {
        this.adapter = UIAdapterUtil.getInstance();
        //注册动画属主
        Tween.registerAccessor(OPicAnimator.class, new SubjectAccessor());
        this.model = new OPicAnimatorModel(endIndex, duration, delay, imgs);
        model.setTweenManager(new TweenManager());
        model.setAnimator(new AnimatorUpdateManager(model.getTweenManager(), 16));
        //默认方向，动画效果:有方向，无反弹
        repeatModel = REPEAT_MODEL.DIRECT;
        contorller = new OPicAnimatorContorller(model, this);
        // Depends on the model and repeatModel set above; called earlier, the model would be null.
        createAnimation();
        //控件面板设为透明，并使其可以接收鼠标事件
        setOpaque(false);
        addMouseListener(contorller);
        //start 透明
        model.setPopup(new JPopupMenu() {
            @Override
            public void show(Component invoker, int x, int y) {
                super.show(invoker, x, y);
                //start 透明
                JWindow window = getPWindow(OPicAnimator.this.model.getPopup());
                if (window != null) {
                    window.setVisible(false);
                    window.setBackground(new java.awt.Color(0, 0, 0, 0));
                    window.setVisible(true);
                }
                //end 透明
            }
        });
        model.getPopup().setBorder(null);
        model.getPopup().setOpaque(false);
        model.getPopup().setBorderPainted(false);
        tipPane = new OTipPanel();
        model.getPopup().add(tipPane);
    }
    private OTipPanel tipPane;

    /**
     * The worker stored here does nothing until something executes it.
     */
    public void startShowPopupThread() {
        // 延迟显示提示，等待期间鼠标若已退出则不再显示
        model.setWorker(new SwingWorker() {
            @Override
            protected Object doInBackground() throws Exception {
                Thread.sleep(1000);
                return true;
            }

            @Override
            protected void done() {
                // done runs on the event dispatch thread after the one-second sleep; if the model
                // no longer reports hover, nothing is shown. A 80x60 panel shows the tip at (20,
                // 30).
                if (model.isHover()) {
                    //显示提示
                    model.getPopup().show(OPicAnimator.this, OPicAnimator.this.getWidth() / 4, OPicAnimator.this.getHeight() / 2);
                    //end 显示提示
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

    /**
     * Pushes one linear tween per control entry into a sequence, so the entries play one after
     * another; an entry with endIndex 10 tweens the index toward 9. An empty control list gives an
     * empty sequence.
     */
    private void createAnimation() {
        model.setTimeLine(Timeline.createSequence());
        for (OPicAnimatorModel.ControlModel cdata : model.getCtrData()) {
            model.getTimeLine().push(Tween.to(this, SubjectAccessor.CHANGE_STATE, cdata.getDuration()).delay(cdata.getDelay()).ease(Linear.INOUT).target((float) cdata.getEndIndex() - 1).setCallback(new TweenCallback() {
                //在该动画的一个限制内（可用于控制限制内的播放行为）
                @Override
                public void onEvent(int type, BaseTween<?> source) {
                }
            }));
        }
        //动画重复模式：直达、弹跳或不重复
        switch (repeatModel) {
            // A count of -1 repeats without end with no pause; YOYO plays alternately forward and
            // backward; a count of 0 plays the sequence once.
            case DIRECT:
                model.getTimeLine().repeat(-1, 0f);
                break;
            case YOYO:
                model.getTimeLine().repeatYoyo(-1, 0f);
                break;
            case NONE:
                model.getTimeLine().repeat(0, 0f);
                break;
        }
    }

    public OPicAnimatorModel getModel() {
        return model;
    }

    public void setBgImage(String[] bgFilePath) {
        for (String path : bgFilePath) {
            // Each image loaded through the adapter must be a BufferedImage, or this cast throws
            // ClassCastException.
            model.addBgPic((BufferedImage) adapter.getGlobalImage(path));
        }
    }

    public Map<String, Object> getAttachInfo() {
        return model.getAttachInfo();
    }

    public void addAttachInfo(String key, Object val) {
        model.addAttachInfo(key, val);
    }
    
    public void setTitle(String title){
        model.setTitle(title);
    }

    public void setDefaultImage(BufferedImage defaultImage) {
        model.setDefaultImage(defaultImage);
    }

    @Override
    public float getValue() {
        return (float) model.getPicIndex();
    }

    @Override
    public void setValue(float val) {
        // The float from the tween is truncated, so 3.7 shows frame 3 and the frame changes only
        // when an integer is crossed.
        model.setPicIndex((int) val);
        repaint();
    }

    public void setRepeatModel(REPEAT_MODEL rptModel) {
        this.repeatModel = rptModel;
        // The new timeline replaces the model's old one but is not started; setAutoStart must be
        // called again to play it.
        createAnimation();
    }

    public void setAutoStart() {
        model.setIsAutoAmination(true);
        // The timeline is started on the model's manager before the animator starts updating that
        // manager.
        model.getTimeLine().start(model.getTweenManager());
        model.getAnimator().start();
    }

    public void stop() {
        // Only the animator stops; the timeline is not killed, and restart starts the animator
        // again.
        model.getAnimator().stop();
    }

    public void restart() {
        model.getAnimator().start();
    }

    public void addActionListener(ActionListener listener) {
        // Holds only one listener; a later call replaces the earlier one.
        this.listener = listener;
    }

    public OTipPanel getTipPanel() {
        return tipPane;
    }

    public JPopupMenu getPopupMenu() {
        return model.getPopup();
    }
}
