package com.dordenia.app.channel.model;

/**
 * The role of sort 
 */
public enum SortRole {

    ASC,DESC
}
