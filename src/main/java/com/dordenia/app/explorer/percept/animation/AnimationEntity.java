/*
 * Keyframe of an animated shape: location, width, height, alpha and tilt angle from the
 * constructor, plus an overall scale and a rotation that are set afterwards.
 */
package com.dordenia.app.explorer.percept.animation;

import java.awt.Point;

public class AnimationEntity {

    private Point location;
    private Double width;
    private Double height;
    private float alph;
    private Double angle;
    /**
     * overAllScale stays 0 and rotaAng stays null until their setters run; CircleSwitchAnimation
     * sets both rotations in its before hooks before it interpolates them.
     */
    private float overAllScale;
    private Double rotaAng;

    /**
     * Arguments in order: location, width, height, alpha, angle.
     */
    public AnimationEntity(Point location, Double width, Double hegiht, float alph,Double angle) {
        this.location = location;
        this.width = width;
        this.alph = alph;
        this.angle = angle;
        this.height = hegiht;
    }

    public float getAlph() {
        return alph;
    }

    public Double getAngle() {
        return angle;
    }

    public Point getLocation() {
        return location;
    }

    public Double getWidth() {
        return width;
    }

    public Double getHeight() {
        return height;
    }

    public float getOverAllScale() {
        return overAllScale;
    }

    public void setOverAllScale(float overAllScale) {
        this.overAllScale = overAllScale;
    }

    public Double getRotaAng() {
        return rotaAng;
    }

    public void setRotaAng(Double rotaAng) {
        this.rotaAng = rotaAng;
    }

}
