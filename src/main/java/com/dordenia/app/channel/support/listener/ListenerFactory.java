package com.dordenia.app.channel.support.listener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

/**
 * Create UI listener proxy object using the controller.
 * <p>
 * The factory uses Java dynamic proxy to create the listeners, you should give
 * the controller class for the factory. In the proxy object, the factory will
 * build the corresponding {@link ExecutionContext} and {@link Result} and
 * deliver them with the {@link EventObject} to the controller methods.
 * </p>
 * <p>
 * When creating the listener objects, the factory uses a manager to hold the
 * created controllers for reusing. So the controller only will be created once.
 * </p>
 */
public final class ListenerFactory {

	/**
	 * One object is both the ExecutionContext given to execute and the Result given to done, so
	 * values put during execute are visible in done.
	 */
	private static final class ResultImpl<E extends EventObject, R> implements Result<E, R> {
		private final Map<String, Object> contextMap = new HashMap<String, Object>();
		private E eventObject;
		private R resultObject;
		private Exception targetException;

		public void setEventObject(final E eventObject) {
			this.eventObject = eventObject;
		}

		public void setResultObject(final R resultObject) {
			this.resultObject = resultObject;
		}

		public void setTargetException(final Exception targetException) {
			this.targetException = targetException;
		}

		@Override
		public E getEventObject() {
			return eventObject;
		}

		@Override
		public R getResultObject() {
			return resultObject;
		}

		@Override
		public Exception getTargetException() {
			return targetException;
		}

		@Override
		public Object get(final String key) {
			return contextMap.get(key);
		}

		@Override
		public void put(final String key, final Object value) {
			contextMap.put(key, value);
		}

		@Override
		public Set<String> keys() {
			return Collections.unmodifiableSet(contextMap.keySet());
		}

	}

	/**
	 * Invocation handler behind every generated listener proxy. It turns listener callbacks into
	 * controller execute/done calls.
	 */
	private static class ListenerHandler implements InvocationHandler {

		private static final String MOUSE_CLICKED = "mouseClicked";
		private final ChnlController<EventObject, Object> controller;
		private final Class<?> listenerInterface;

		public ListenerHandler(final ChnlController<EventObject, Object> controller, final Class<?> listenerInterface) {
			super();
			this.controller = controller;
			this.listenerInterface = listenerInterface;
		}

		@Override
		public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
			// equals and hashCode answer by identity. Only calls whose first argument is an
			// EventObject reach the controller. Every other call on the proxy returns null.
			if (method.getDeclaringClass() == Object.class) {
				if ("equals".equals(method.getName())) {
					return proxy == args[0];
				}
				if ("hashCode".equals(method.getName())) {
					return System.identityHashCode(proxy);
				}
			}
			if (args != null && args[0] instanceof EventObject) {
				// Mouse listeners only react to clicks
				if (MouseListener.class.equals(listenerInterface) && !MOUSE_CLICKED.equals(method.getName())) {
					return null;
				}
				// Asynchronous controllers run execute on a SwingWorker background thread, and
				// done on the event dispatch thread.
				if (controller.isAsynchronous()) {
					new SwingWorker<Result, Object>() {
						@Override
						protected Result doInBackground() throws Exception {
							return ListenerHandler.this.execute((EventObject) args[0]);
						}

						@Override
						protected void done() {
							try {
								// execute already captures exceptions in the Result, so get fails
								// only on an Error or on interruption. On interruption done is not
								// called; an Error reaches done wrapped in the ExecutionException
								// that is set as the target exception.
								controller.done(get());
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							} catch (ExecutionException e) {
								final ResultImpl resultImpl = new ResultImpl();
								resultImpl.setEventObject((EventObject) args[0]);
								resultImpl.setTargetException(e);
								controller.done(resultImpl);
							}
						}
					}.execute();
				} else {
					// Synchronous path: execute and done both run on the thread that fired the
					// event.
					Result result = execute((EventObject) args[0]);
					controller.done(result);
				}
			}
			return null;
		}

		@SuppressWarnings("unchecked")
		private Result execute(final EventObject eventObject) {
			// A fresh context for every event, so shared data never carries over between events.
			final ResultImpl resultImpl = new ResultImpl();
			resultImpl.setEventObject(eventObject);
			try {
				Object resultObject = controller.execute(eventObject, resultImpl);
				resultImpl.setResultObject(resultObject);
			} catch (Exception e) {
				// The exception is stored, not thrown. Controllers see failures only through
				// getTargetException in done.
				resultImpl.setTargetException(e);
			}
			return resultImpl;
		}
	}

	/**
	 * Get a general {@link OEventListener} instance for the controller.
	 *
	 * @param <E>
	 *            EventObject type.
	 * @param <R>
	 *            Returned object type.
	 * @param controllerClass
	 *            ChnlController class.
	 * @return EventListener instance.
	 * @see OEventListener
	 */
	public static <E extends EventObject, R> OEventListener getEventListener(final Class<ChnlController<E, R>> controllerClass) {
		// Each call returns a new proxy, but all proxies for one controller class share the same
		// controller instance.
		return (OEventListener) createListener(ControllerManager.INSTANCE.getController(controllerClass),OEventListener.class);
	}

	/**
	 * Get a new {@link ActionListener} instance for the controller.
	 *
	 * @param <R>
	 *            Returned object type.
	 * @param controllerClass
	 *            ChnlController class.
	 * @return ActionListener instance.
	 */
	public static <R> ActionListener getActionListener(final Class<ChnlController<ActionEvent, R>> controllerClass) {
		return (ActionListener) createListener(ControllerManager.INSTANCE.getController(controllerClass),ActionListener.class);
	}

	/**
	 * Get a new {@link MouseListener} instance for the controller.
	 *
	 * @param <R>
	 *            Returned object type.
	 * @param controllerClass
	 *            ChnlController class.
	 * @return MouseListener instance.
	 */
	public static <R> MouseListener getMouseListener(final Class<ChnlController<MouseEvent, R>> controllerClass) {
		return (MouseListener) createListener(ControllerManager.INSTANCE.getController(controllerClass),MouseListener.class);
	}

	private static Object createListener(final ChnlController<?, ?> controller,final Class<?> listenerInterface) {
		// The proxy implements only the given interface and is defined in that interface's class
		// loader.
		return Proxy.newProxyInstance(listenerInterface.getClassLoader(),
				new Class[] { listenerInterface },
				new ListenerHandler((ChnlController<EventObject, Object>) controller,listenerInterface));
	}

	private ListenerFactory() {
		// DO NOTHING
	}
}
