/*
 * Declares the two-way conversion between a sub-entity and a string-keyed data map.
 */
package com.dordenia.app.addressbook.data.entity;

import java.util.Map;

public interface SubEntityInterface {

    Map<String, Object> entityToDataMap();

    void dataMaptoEntity(Map<String, Object> map);

}
