/*
 * Moves and resizes a PerceptBall between two AnimationEntity keyframes, keeping it centered
 * horizontally on the screen. It also swaps the ball's icon for a small image before going along
 * and a big one before going back.
 */
package com.dordenia.app.explorer.percept.animation;

import com.dordenia.app.explorer.widget.ball.PerceptBall;
import com.dordenia.app.explorer.widget.ball.model.PerceptBallModel;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.image.BufferedImage;

public class BallAnimation extends Animation<AnimationEntity, PerceptBall> {

    @Override
    synchronized void setTransValue(float value) {
        // 获取当前属性
        AnimationEntity start = getStart();
        // Each size and position uses getFuncValue with value shifted by trStart, so trStart gives
        // the start entity and trEnd the end: with -1..1, start y 100, end y 300 and value 0 give
        // y 200.
        AnimationEntity end = getEnd();
        PerceptBall ball = getAnimationObject();
        int y = (int) getFuncValue(start.getLocation().y, end.getLocation().y, 0, getTrEnd() - getTrStart(), value - getTrStart());
        int w = (int) getFuncValue(start.getWidth().floatValue(), end.getWidth().floatValue(), 0, getTrEnd() - getTrStart(), value - getTrStart());
        int h = (int) getFuncValue(start.getHeight().floatValue(), end.getHeight().floatValue(), 0, getTrEnd() - getTrStart(), value - getTrStart());
        // x comes from the interpolated width so the ball stays centered: screen width 1000 and w
        // 200 give x 400.
        int x = (UIAdapterUtil.getInstance().screenWidth-w)/2;
        ball.setBallBounds(x, y, w, h);
    }

    @Override
    protected void afterBack() {
        // setIcon(true) is set before going along and cleared only here, when the way back ends.
        getAnimationObject().setIcon(false);
    }


    @Override
    protected void beforeBack() {
        // The name joins the action commands of the OUT, CURRENT and IN categories with
        // underscores and ends in _BIG.png; beforeGoAlong builds the same name ending in
        // _SMALL.png.
        StringBuilder imageName = new StringBuilder();
        PerceptBallModel model = getAnimationObject().getModel();
        imageName.append(model.getFondCategory(PerceptBallModel.ElementState.OUT).getActionCommand());
        imageName.append("_");
        imageName.append(model.getFondCategory(PerceptBallModel.ElementState.CURRENT).getActionCommand());
        imageName.append("_");
        imageName.append(model.getFondCategory(PerceptBallModel.ElementState.IN).getActionCommand());
        imageName.append("_BIG.png");
        BufferedImage icon = model.getLoImage(imageName.toString());
        model.setBallIcon(icon);
    }

    @Override
    protected void beforeGoAlong() {
        getAnimationObject().setIcon(true);
        StringBuilder imageName = new StringBuilder();
        PerceptBallModel model = getAnimationObject().getModel();
        imageName.append(model.getFondCategory(PerceptBallModel.ElementState.OUT).getActionCommand());
        imageName.append("_");
        imageName.append(model.getFondCategory(PerceptBallModel.ElementState.CURRENT).getActionCommand());
        imageName.append("_");
        imageName.append(model.getFondCategory(PerceptBallModel.ElementState.IN).getActionCommand());
        imageName.append("_SMALL.png");
        BufferedImage icon = model.getLoImage(imageName.toString());
        model.setBallIcon(icon);
    }


}
