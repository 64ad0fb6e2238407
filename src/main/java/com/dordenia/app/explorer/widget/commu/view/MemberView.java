/*
 * Pairs one CommuMember with a Rectangle area, which starts at zero origin and size. setArea
 * stores the given Rectangle itself rather than copying its values into the old one.
 */
package com.dordenia.app.explorer.widget.commu.view;

import com.dordenia.framework.commu.entity.CommuMember;

import java.awt.Rectangle;

/**
 * 查看群成员信息View
 */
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
