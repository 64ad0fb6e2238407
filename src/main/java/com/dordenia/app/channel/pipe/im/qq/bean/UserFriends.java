/*
 * Friend list cached in the session, held as an ordered list plus two lookup maps, one keyed by
 * account and one by uin, all three filled together by addMember.
 */
package com.dordenia.app.channel.pipe.im.qq.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通道所用缓存的好友列表对象
 *
 * @description UserFriends
 */
public class UserFriends {

    public UserFriends() {

    }

    /**
     * 缓存当前的好友列表
     */
    List<Member> _friends = new ArrayList<Member>();
    /**
     * 根据用户的登录名为索引缓存成员对象的Map对象
     */
    Map<String, Member> _index = new HashMap<String, Member>();
    /**
     * 根据用户的唯一id为索引缓存成员对象的Map对象
     */

    Map<String, Member> _index2 = new HashMap<String, Member>();

    /**
     * A repeated account or uin keeps both entries in the list but only the latest in each map;
     * HashMap accepts a null account, so members without one share that key.
     */
    public void addMember(Member member) {
        this._friends.add(member);
        this._index.put(member.getAccount(), member);
        this._index2.put(member.uin, member);
    }

    public Member fetchMemberByAccount(String account) {
        if (this._index.containsKey(account)) {
            return this._index.get(account);
        }

        return null;

    }

    public Member fetchMemberByUin(String uin) {
        if (this._index2.containsKey(uin)) {
            return this._index2.get(uin);
        }

        return null;
    }

}
