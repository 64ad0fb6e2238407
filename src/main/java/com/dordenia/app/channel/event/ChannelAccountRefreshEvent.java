/*
 * Empty event with no fields; its type alone signals a refresh to ChannelAccountRefreshListener.
 */
package com.dordenia.app.channel.event;

public class ChannelAccountRefreshEvent {
    
}
