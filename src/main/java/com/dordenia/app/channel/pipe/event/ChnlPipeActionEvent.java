package com.dordenia.app.channel.pipe.event;

/**
 * An action of a pipe (connect, send, poll ...) told to a ChnlPipeActionListener.
 */
public class ChnlPipeActionEvent extends ChnlPipeEvent {
}
