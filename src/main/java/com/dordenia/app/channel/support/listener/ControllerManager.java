/*
 * Keeps one controller instance per controller class, created on first request through the class's
 * no-argument constructor and reused on later calls. getController reads the concurrent map
 * without locking, and only on a miss enters a synchronized block that checks again before
 * creating, so two racing first calls still yield one instance.
 */
package com.dordenia.app.channel.support.listener;

import java.util.EventObject;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache controllers according to their types to ensure that controllers will
 * not be initialized repeatedly.
 *
 */
final class ControllerManager {

	static final ControllerManager INSTANCE = new ControllerManager();

	private volatile Map<Class<?>, ChnlController<?, ?>> controllers;

	public <E extends EventObject, R> ChnlController<E, R> getController(final Class<ChnlController<E, R>> controllerClass) {
		ChnlController<?, ?> controller = controllers.get(controllerClass);
		if (controller != null) {
			@SuppressWarnings("unchecked")
			final ChnlController<E, R> controllerResult = (ChnlController<E, R>) controller;
			return controllerResult;
		}
		synchronized (this) {
			@SuppressWarnings("unchecked")
			final ChnlController<E, R> existingController = (ChnlController<E, R>) controllers.get(controllerClass);
			controller = existingController;
			if (controller == null) {
				try {
					controller = controllerClass.newInstance();
					controllers.put(controllerClass, controller);
				} catch (Exception e) {
					// Any creation failure, such as no accessible no-argument constructor, becomes
					// an IllegalStateException and nothing is cached, so the next call tries
					// again.
					throw new IllegalStateException("Unable to create controller instance.", e);
				}
			}
			@SuppressWarnings("unchecked")
			ChnlController<E, R> controllerResult = (ChnlController<E, R>) controller;
			return controllerResult;
		}
	}

	private ControllerManager() {
		controllers = new ConcurrentHashMap<Class<?>, ChnlController<?, ?>>();
	}
}
