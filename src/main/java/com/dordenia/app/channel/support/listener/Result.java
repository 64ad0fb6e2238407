package com.dordenia.app.channel.support.listener;

import java.util.EventObject;

/**
 * Return the result of the event processing.
 *
 * @param <E> EventObject type
 * @param <R> Returned object type.
 * @see ChnlController#execute(EventObject, ExecutionContext)
 * @see ChnlController#done(Result)
 */
public interface Result<E extends EventObject, R> extends ExecutionContext {
	/**
	 * @return EventObject instance.
	 */
	public E getEventObject();

	/**
	 * The computed result.
	 *
	 * @return Result object.
	 */
	public R getResultObject();

	/**
	 * Exceptions maybe thrown during the processing.
	 *
	 * @return Exception object.
	 */
	public Exception getTargetException();
}
