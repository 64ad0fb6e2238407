package com.dordenia.app.channel.support.eventbus;

import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Centralize event processing.
 *
 * <p>
 * There's a static variable {@link #INSTANCE} used to hold the global unique
 * event bus instance. To dispatch an event to the bus, call {@link #post(Object)} .
 * </p>
 *
 * <p>
 * When registering and posting, the obsolete subscribers will be removed
 * automatically.
 * </p>
 *
 */
public final class EventBus {

	/**
	 * Get the {@link EventBus} instance.
	 *
	 * @return {@link EventBus} instance.
	 */
	public static EventBus getInstance() {
		return INSTANCE;
	}

	/**
	 * Eagerly created singleton. The constructor is private, so every caller shares this bus.
	 */
	private static final EventBus INSTANCE = new EventBus();

	/**
	 * Receives Subscriber references once their target object is collected. processQueue drains
	 * it.
	 */
	private final ReferenceQueue<Object> queue = new ReferenceQueue<Object>();
	private final ReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * Keyed by the exact parameter class of the handler. post looks up only event.getClass(), so a
	 * handler declared for a supertype or interface never receives subclass events.
	 */
	private final Map<Class<?>, Set<Subscriber>> subscriberByEventType = new HashMap<Class<?>, Set<Subscriber>>();

	/**
	 * Register a subscriber into this EventBus.
	 *
	 * <p>
	 * Instead of holding the strong reference of the subscriber, the EventBus
	 * keeps weak references for it. So once a subscriber has been out of scope,
	 * it will be garbage collected, no need to unsubscribe it actively.
	 * </p>
	 *
	 * @param subscriber
	 *            Notice it will do nothing if it's null.
	 */
	public void register(final Object subscriber) {
		if (subscriber == null) {
			return;
		}

		lock.writeLock().lock();
		try {
			// A Component gets exactly one HierarchyListenerImpl, even if registered repeatedly.
			// It unregisters the component when it loses its parent.
			if (subscriber instanceof Component) {
				final Component component = (Component) subscriber;
				boolean addHierarchyListener = true;
				final HierarchyListener[] hierarchyListeners = component.getHierarchyListeners();
				for (HierarchyListener hierarchyListener : hierarchyListeners) {
					if (hierarchyListener instanceof HierarchyListenerImpl) {
						addHierarchyListener = false;
						break;
					}
				}
				if(addHierarchyListener) {
					component.addHierarchyListener(new HierarchyListenerImpl());
				}
			}
			final List<Method> subscribeMethods = new ArrayList<Method>();
			final Class<?> subscriberClass = subscriber.getClass();
			// getMethods returns only public methods, including inherited ones, so non-public
			// @Subscribe methods are ignored.
			for (final Method method : subscriberClass.getMethods()) {
				if (method.isAnnotationPresent(Subscribe.class)) {
					// Validation happens before anything is stored, so a class with one bad
					// handler registers nothing.
					if (method.getParameterTypes().length != 1) {
						throw new IllegalArgumentException(
								"Method [" + method.getName() + "] of class [" + subscriberClass.getName()
										+ "] should have one and only parameter.");
					}
					subscribeMethods.add(method);
				}
			}

			if (subscribeMethods.isEmpty()) {
				throw new IllegalArgumentException("There's no method annotated with @" + Subscribe.class.getName() + " for class [" + subscriberClass.getName() + "].");
			}

			for (final Method method : subscribeMethods) {
				final Class<?> eventType = method.getParameterTypes()[0];
				processQueue();
				Set<Subscriber> subscribers = subscriberByEventType.get(eventType);
				if (subscribers == null) {
					subscribers = new HashSet<EventBus.Subscriber>();
					subscriberByEventType.put(eventType, subscribers);
				}
				// Set membership uses the method's hash and the target's identity, so registering
				// the same object again adds no duplicates.
				subscribers.add(new Subscriber(method, subscriber, queue));
			}
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * Unregister a subscriber from the event bus.
	 *
	 * @param subscriber
	 *            Notice it will do nothing if it's null.
	 */
	public void unregister(final Object subscriber) {
		if (subscriber == null) {
			return;
		}
		lock.writeLock().lock();
		try {
			removeSubscribers(subscriber);
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * Post an event to the bus.
	 *
	 * <p>
	 * The event handling methods should be marked with annotation
	 * {@link Subscribe}. And one and only parameter is necessary, which is the
	 * event type. The event bus will dispatch different types of events to
	 * different methods, and the return value will be ignored.
	 * </p>
	 *
	 * @param event
	 *            Event to be posted. Notice the event couldn't be null or an
	 *            {@link IllegalArgumentException} will be thrown.
	 */
	public void post(final Object event) {
		if (event == null) {
			throw new IllegalArgumentException("Event is null.");
		}
		// Handlers run after the lock is released, on a copy of the subscribers, so a handler
		// may call register or unregister.
		final List<Subscriber> subscribers = new ArrayList<Subscriber>();
		lock.writeLock().lock();
		try {
			Class<?> eventType = event.getClass();
			processQueue();
			final Set<Subscriber> registered = subscriberByEventType.get(eventType);
			if (registered != null) {
				subscribers.addAll(registered);
			}
		} finally {
			lock.writeLock().unlock();
		}
		// An exception from one handler leaves post, and the remaining subscribers for
		// this event are not called.
		for (final Subscriber subscriber : subscribers) {
			subscriber.invoke(event);
		}
	}

	private void processQueue() {
		Subscriber subscriber;
		while ((subscriber = (Subscriber) queue.poll()) != null) {
			removeSubscribers(subscriber);
		}
	}

	/**
	 * obj is either a queued Subscriber, matched with equals, or a subscriber object, matched by
	 * identity against each referent. Event types whose set becomes empty are dropped.
	 */
	private void removeSubscribers(final Object obj) {
		final List<Class<?>> toBeRemovedSubscribers = new ArrayList<Class<?>>();
		for (final Map.Entry<Class<?>, Set<Subscriber>> entrySet : subscriberByEventType.entrySet()) {
			final Set<Subscriber> subscribers = entrySet.getValue();
			final Iterator<Subscriber> iterator = subscribers.iterator();
			while (iterator.hasNext()) {
				if (obj instanceof Subscriber) {
					if (obj.equals(iterator.next())) {
						iterator.remove();
					}
				} else {
					if (obj == iterator.next().get()) {
						iterator.remove();
					}
				}
			}
			if (subscribers.isEmpty()) {
				toBeRemovedSubscribers.add(entrySet.getKey());
			}
		}
		// Removal happens after the loop. Removing map entries while iterating entrySet would
		// throw ConcurrentModificationException.
		for (final Class<?> toBeRemovedEventType : toBeRemovedSubscribers) {
			subscriberByEventType.remove(toBeRemovedEventType);
		}
	}

	private EventBus() {
	}

	/**
	 * Holds the subscriber weakly, so the bus alone never keeps it alive.
	 */
	private static class Subscriber extends WeakReference<Object> {

		private final Method method;

		public Subscriber(final Method method, final Object obj, final ReferenceQueue<Object> queue) {
			super(obj, queue);
			this.method = method;
		}

		public Object invoke(final Object... args) {
			Object obj = this.get();
			// The target has already been collected but not yet purged, so the event is silently
			// skipped.
			if (obj == null) {
				return null;
			}
			try {
				return method.invoke(obj, args);
			} catch (Exception e) {
				// Reflection wraps handler failures. Runtime exceptions are rethrown unchanged.
				// Checked exceptions and errors are wrapped in IllegalStateException.
				Throwable target;
				if (e instanceof InvocationTargetException) {
					target = ((InvocationTargetException) e).getTargetException();
				} else {
					target = e;
				}
				if (target instanceof RuntimeException) {
					throw (RuntimeException) target;
				} else {
					throw new IllegalStateException(target);
				}
			}
		}

		@Override
		public int hashCode() {
			// The hash uses only the method, never the referent. The referent can be cleared while
			// the object sits in a HashSet, and the hash must not change then.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((method == null) ? 0 : method.hashCode());
			return result;
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			final Subscriber other = (Subscriber) obj;
			// Compares referents by identity only. Two cleared references count as equal.
			Object thisObject = this.get();
			Object otherObject = other.get();
			if (thisObject == null) {
				if (otherObject != null) {
					return false;
				}
			} else if (thisObject != otherObject) {
				return false;
			}
			return true;
		}
	}
	private static class HierarchyListenerImpl implements HierarchyListener {
		@Override
		public void hierarchyChanged(HierarchyEvent e) {
			// Only parent changes where the component ends with no parent, that is, removal from
			// its container, trigger unregistering.
			if (e.getID() == HierarchyEvent.HIERARCHY_CHANGED && (e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0) {
				final Component component = e.getComponent();
				if (component != null && component.getParent() == null) {
					EventBus.getInstance().unregister(component);
				}
			}
		}
	}
}
