package com.dordenia.platform.json;

import java.util.Date;

/** The 12-byte object id of the records; the served org.bson.types.ObjectId does the work. */
public class ObjectId extends org.bson.types.ObjectId {
    public ObjectId() {
        super();
    }

    public ObjectId(String s) {
        super(s);
    }

    public ObjectId(Date time) {
        super(time);
    }
}
