/*
 * Pairs a CommuMember with a mutable Rectangle for its on-screen area; the area starts empty and
 * can be replaced.
 */
package com.dordenia.app.timeflow.client.comp.commu;

import com.dordenia.framework.commu.entity.CommuMember;

import java.awt.Rectangle;

public class MemberView {
    private CommuMember member;
    private Rectangle area;

    public MemberView(CommuMember member) {
        this.member = member;
        area = new Rectangle();
    }

    public Rectangle getArea() {
        return area;
    }

    public void setArea(Rectangle area) {
        this.area = area;
    }

    public CommuMember getMember() {
        return member;
    }

    public void setMember(CommuMember member) {
        this.member = member;
    }

}
