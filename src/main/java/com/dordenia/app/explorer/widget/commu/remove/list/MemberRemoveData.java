/*
 * Pairs one room member with a flag saying whether their mobile is private; both are set once in
 * the constructor and only read afterwards.
 */
package com.dordenia.app.explorer.widget.commu.remove.list;

import com.dordenia.framework.commu.entity.CommuMember;

/**
 * 群成员业务数据
 *
 */
public class MemberRemoveData {

    /** 私密手机号 */
    private boolean isPrivatePhone;

    /** 群成员 */
    private CommuMember member;

    /**
     * 构造方法
     *
     * @param member
     * @param isPrivatePhone
     */
    public MemberRemoveData(CommuMember member, boolean isPrivatePhone) {
        this.member = member;
        // MemberRemovePane sets the flag, and never sets it for the current user.
        this.isPrivatePhone = isPrivatePhone;
    }

    /**
     * 返回是否是私密手机号
     *
     * @return boolean
     */
    public boolean isIsPrivatePhone() {
        return isPrivatePhone;
    }

    /**
     * 返回群成员
     *
     * @return CommuMember
     */
    public CommuMember getMember() {
        return member;
    }
}
