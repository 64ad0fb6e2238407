package com.dordenia.app.channel.support.listener;

import java.util.EventObject;

/**
 * Controller interface for handling UI events.
 * <p>
 * The controller class should parameterize with an {@link EventObject}, a
 * subcalss of it, such as {@link java.awt.event.ActionEvent} .
 *
 * @param <E>
 *            The EventObject type that the implementation is interested with.
 * @param <R>
 *            The returned object type.
 * @see Result
 */
public interface ChnlController<E extends EventObject, R> {

	/**
	 * Process the corresponding event.
	 *
	 * @param event
	 *            The event to be processed.
	 * @param executionContext
	 *            Used to share data between methods and controllers.
	 * @return Result of the processing.
	 */
	public R execute(E event, ExecutionContext executionContext);

	/**
	 * Callback after complete processing the event. You should handle the
	 * result of the processing method of the UI framework , such as class
	 * {@link javax.swing.SwingWorker} in Swing, in this method.
	 *
	 * @param result
	 *            Result of the processing method.
	 * @see Result
	 */
	public void done(Result result);

	/**
	 * Whether the event processing should be asynchronous.
	 *
	 * @return True if asynchronous.
	 */
	public boolean isAsynchronous();
}
