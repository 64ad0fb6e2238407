/*
 * Gives sub-entities a default two-way conversion to and from a string-keyed map by handing the
 * whole object to BeanUtils.
 */
package com.dordenia.app.addressbook.data.entity;

import com.dordenia.app.channel.data.util.BeanUtils;

import java.util.Map;

/**
 * 子实体基类
 *
 */
public class SubEntity implements SubEntityInterface {

    @Override
    public Map<String, Object> entityToDataMap() {
        return BeanUtils.transBean2Map(this, true);
    }

    @Override
    public void dataMaptoEntity(Map<String, Object> map) {
        BeanUtils.transMapToBean(map, this, true);
    }
}
