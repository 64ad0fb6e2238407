/*
 * Schedules timer notifications on its own thread. Callers add, update or delete Timer objects in
 * one shared list, kept sorted by real notify time, and the thread waits on that list until the
 * earliest timer is due. It then hands a copy of the timer to the listener registered for the
 * timer's module. The list's monitor is the lock for every change, and each change calls notify so
 * a sleeping thread recomputes its wait. Type 1 timers fire once and leave the list, while other
 * types are rescheduled by their cycle.
 */
package com.dordenia.framework.timer.manager;

import com.dordenia.framework.timer.data.Timer;
import com.dordenia.framework.timer.event.TimerEvent;
import com.dordenia.framework.timer.event.TimerListener;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * The thread does nothing until start() runs mainLoop; listenerManager is read when a timer comes
 * due, so it needs to be set before then.
 */
public class TimerDetectEngine extends Thread {

	private Logger logger = OriLog.getLogger(this.getClass());

	private TimerListenerManager listenerManager;

	/**
	 * Sorted ascending by realNotifyTime after every change, so index 0 is the next timer to fire;
	 * it also serves as the wait/notify monitor between callers and the engine thread.
	 */
	private ArrayList<Timer> timerList = new ArrayList<Timer>();

	private TimeComparator timeComparator = new TimeComparator();

	public TimerDetectEngine() {
		super.setName("TimerDetectEngineThread");


	}

	/**
	 * Sets realNotifyTime from the wish time, type and overdue policy, then inserts. An overdue
	 * type 1 timer with policy 1 gets status 3 and is never added, yet the result is still true;
	 * false comes only from a thrown exception, such as a null wish time.
	 */
	public boolean addTimer(Timer timer) {
		boolean ret = false;
		try {
			Date wishTime = timer.getWishNotifyTime();
			int type = timer.getType();
			int overduePolicy = timer.getOverduePolicy();

			if (type == 1) {
				Date curTime = new Date();
				if (wishTime.getTime() < curTime.getTime()) {
					if (overduePolicy == 1) {
						timer.setStatus(3);
						ret = true;
						logger.info("add timer success : specified timer ["
								+ timer.getContent() + "] is overdue");
					}
					else {
						// Any policy other than 1 keeps an overdue one-shot timer and fires it as
						// soon as the engine thread reaches it.
						timer.setRealNotifyTime(curTime);
						addToList(timer);
						ret = true;
						logger
								.info("add timer success : specified timer ["
										+ timer.getContent()
										+ "] is overdue,will notify at "
										+ OriDate.formatDate(curTime,
												"yyyy-MM-dd HH:mm:ss"));
					}
				}
				else {
					timer.setRealNotifyTime(wishTime);
					addToList(timer);
					ret = true;
					logger.info("add timer success : specified timer ["
							+ timer.getContent() + "] will notify at "
							+ OriDate.formatDate(wishTime, "yyyy-MM-dd HH:mm:ss"));
				}
			}
			else {
				Date curTime = new Date();
				if (wishTime.getTime() < curTime.getTime()) {
					if (overduePolicy == 1) {
						// Policy 1 on an overdue cycle timer skips the missed runs and goes to the
						// first cycle point after now.
						Date nextTime = calNextTimeForCycle(timer
								.getWishNotifyTime(), timer.getCycleType(),
								timer.getCycleNumber());
						timer.setRealNotifyTime(nextTime);
						addToList(timer);
						ret = true;
						logger.info("add timer success : cycle timer ["
								+ timer.getContent()
								+ "] is overdue,change to next time "
								+ OriDate.formatDate(nextTime,
										"yyyy-MM-dd HH:mm:ss"));
					}
					else {
						timer.setRealNotifyTime(curTime);
						addToList(timer);
						ret = true;
						logger.info("add timer success : cycle timer ["
								+ timer.getContent()
								+ "] is overdue,will notify at "
								+ OriDate.formatDate(curTime,
										"yyyy-MM-dd HH:mm:ss"));
					}
				}
				else {
					timer.setRealNotifyTime(wishTime);
					addToList(timer);
					ret = true;
					logger.info("add timer success : cycle timer ["
							+ timer.getContent() + "] will notify at "
							+ OriDate.formatDate(wishTime, "yyyy-MM-dd HH:mm:ss"));
				}
			}
		} catch (Throwable ex) {
			ret = false;
			logger.info("add timer meet an exception");
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	/**
	 * No result is returned; an unknown id is only logged as an error.
	 */
	public void deleteTimer(String id) {
		removeFromList(id);
	}

	/**
	 * Applies the same overdue rules as addTimer, but re-sorts instead of adding, and removes an
	 * overdue specified timer with policy 1 from the list. The timer object must already
	 * be in the list, because it is never added here.
	 */
	public boolean updateTimer(Timer timer) {
		boolean ret = false;
		try {
			// The whole update runs under the list lock, so the engine thread never reads a timer
			// whose time is half changed or a list that is out of order.
			synchronized (timerList) {
			Date wishTime = timer.getWishNotifyTime();
			int type = timer.getType();
			int overduePolicy = timer.getOverduePolicy();
			if (type == 1) {
				Date curTime = new Date();
				if (wishTime.getTime() < curTime.getTime()) {
					if (overduePolicy == 1) {
						timer.setStatus(3);
						timerList.remove(timer);
						// Wakes the engine thread in case it was waiting on the timer just
						// removed.
						timerList.notify();
						ret = true;
						logger.info("update timer success : specified timer ["
								+ timer.getContent() + "] is overdue");
					}
					else {
						timer.setRealNotifyTime(curTime);
						refreshList();
						ret = true;
						logger
								.info("update timer success : specified timer ["
										+ timer.getContent()
										+ "] is overdue,will notify at "
										+ OriDate.formatDate(curTime,
												"yyyy-MM-dd HH:mm:ss"));
					}
				}
				else {
					timer.setRealNotifyTime(wishTime);
					refreshList();
					ret = true;
					logger.info("update timer success : specified timer ["
							+ timer.getContent() + "] will notify at "
							+ OriDate.formatDate(wishTime, "yyyy-MM-dd HH:mm:ss"));
				}
			}
			else {
				Date curTime = new Date();
				if (wishTime.getTime() < curTime.getTime()) {
					if (overduePolicy == 1) {
						Date nextTime = calNextTimeForCycle(timer
								.getWishNotifyTime(), timer.getCycleType(),
								timer.getCycleNumber());
						timer.setRealNotifyTime(nextTime);
						refreshList();
						ret = true;
						logger.info("update timer success : cycle timer ["
								+ timer.getContent()
								+ "] is overdue,change to next time "
								+ OriDate.formatDate(nextTime,
										"yyyy-MM-dd HH:mm:ss"));
					}
					else {
						timer.setRealNotifyTime(curTime);
						refreshList();
						ret = true;
						logger.info("update timer success : cycle timer ["
								+ timer.getContent()
								+ "] is overdue,will notify at "
								+ OriDate.formatDate(curTime,
										"yyyy-MM-dd HH:mm:ss"));
					}
				}
				else {
					timer.setRealNotifyTime(wishTime);
					refreshList();
					ret = true;
					logger.info("update timer success : cycle timer ["
							+ timer.getContent() + "] will notify at "
							+ OriDate.formatDate(wishTime, "yyyy-MM-dd HH:mm:ss"));
				}
			}
			}
		} catch (Throwable ex) {
			ret = false;
			logger.info("update timer meet an exception");
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	public void run() {
		mainLoop();
	}

	private void mainLoop() {
		while (true) {
			try {
				Timer timer = null;
				Timer notifiedTimer = null;
				TimerListener listener = null;
				synchronized (timerList) {
					// Loops rather than waiting once, because a wakeup does not guarantee a timer
					// was added.
					while (timerList.isEmpty()) {
						logger.info("no timer to detect,just waiting");
						timerList.wait();
					}
					timer = timerList.get(0);
					long waitLen = timer.getRealNotifyTime().getTime()
							- System.currentTimeMillis();
					// Up to 10 ms late (or overdue policy 2) still fires now;
					// later than that, the timer is dropped or rescheduled
					if (waitLen < 0) {
						// Policy 2 fires late timers however late they are.
						if (timer.getOverduePolicy() == 2
								|| waitLen > -10)
						{
							waitLen = 0;
						}
						else if (timer.getType() == 1) {
							timer.setStatus(2);
							timerList.remove(timer);
							logger.info("before wait,specified timer ["
									+ timer.getContent()
									+ "] is overdue,has been removed");
							// Restarts the loop so the new head of the list is examined.
							continue;
						} else {
							Date nextTime = calNextTimeForCycle(timer
									.getWishNotifyTime(), timer.getCycleType(),
									timer.getCycleNumber());
							timer.setRealNotifyTime(nextTime);
							Collections.sort(timerList, timeComparator);
							logger.info("before wait,cycle timer ["
									+ timer.getContent()
									+ "] is overdue,will notify at "
									+ OriDate.formatDate(nextTime,
											"yyyy-MM-dd HH:mm:ss"));
							continue;
						}
					}

					if (waitLen > 0) {
						logger.info("timer [" + timer.getContent()
								+ "] start to wait " + waitLen + " ms");
						// Releases the lock while waiting, so add, update and delete can run; each
						// of them calls notify, which ends the wait early.
						timerList.wait(waitLen);

						// Recomputed for the same timer after waking. If a notify cut the wait
						// short, the value is still positive, no branch below matches, and the
						// loop restarts with whatever is now first in the list.
						waitLen = timer.getRealNotifyTime().getTime()
								- System.currentTimeMillis();
						if (waitLen < 0) {
							if (timer.getOverduePolicy() == 2
									|| waitLen > -10) {
								waitLen = 0;
							}
							else if (timer.getType() == 1) {
								timer.setStatus(2);
								timerList.remove(timer);
								logger.info("after wait,timer ["
										+ timer.getContent()
										+ "] is overdue,has been removed");
								continue;
							} else {
								Date nextTime = calNextTimeForCycle(timer
										.getWishNotifyTime(), timer
										.getCycleType(), timer.getCycleNumber());
								timer.setRealNotifyTime(nextTime);
								Collections.sort(timerList, timeComparator);
								logger.info("after wait,cycle timer ["
										+ timer.getContent()
										+ "] is overdue,will notify at "
										+ OriDate.formatDate(nextTime,
												"yyyy-MM-dd HH:mm:ss"));
								continue;
							}
						}
					}
					// Status, removal and rescheduling happen under the lock; only the listener
					// call happens after it is released.
					if (waitLen == 0) {
						listener = listenerManager.getListener(timer
								.getModuleId());
						timer.setStatus(2);
						if (timer.getType() == 1) {
							timerList.remove(timer);
							logger.info("specified timer ["
									+ timer.getContent()
									+ "] becomes due,start to execute notify");
						}
						else {
							Date nextTime = calNextTimeForCycle(timer
									.getWishNotifyTime(), timer.getCycleType(),
									timer.getCycleNumber());
							// The timer is rescheduled before the notification is sent, so the
							// copy below carries the next notify time, not the one that just
							// fired.
							timer.setRealNotifyTime(nextTime);
							Collections.sort(timerList, timeComparator);
							logger
									.info("cycle timer ["
											+ timer.getContent()
											+ "] becomes due,start to execute notify. next notifytime will be "
											+ OriDate.formatDate(nextTime,
													"yyyy-MM-dd HH:mm:ss"));
						}
					}
				}
				// The listener runs outside the lock, so a slow listener blocks only this thread
				// and not callers. It receives a copy made with setters, so setter calls on the
				// event's timer leave the scheduled one unchanged. If no listener is found,
				// nothing is sent, but the timer has already been removed or rescheduled.
				if (listener != null) {
					notifiedTimer = new Timer();
					notifiedTimer.setId(timer.getId());
					notifiedTimer.setModuleId(timer.getModuleId());
					notifiedTimer.setOverduePolicy(timer.getOverduePolicy());
					notifiedTimer.setRealNotifyTime(timer.getRealNotifyTime());
					notifiedTimer.setStatus(timer.getStatus());
					notifiedTimer.setType(timer.getType());
					notifiedTimer.setWishNotifyTime(timer.getWishNotifyTime());
					notifiedTimer.setContent(timer.getContent());
					notifiedTimer.setCycleType(timer.getCycleType());
					notifiedTimer.setCycleNumber(timer.getCycleNumber());
					listener.timeNotify(new TimerEvent(notifiedTimer));
					timer = null;
					listener = null;
				}
			} catch (Throwable ex) {
				// Catching Throwable keeps the loop alive, for example when listenerManager is
				// still null.
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * Sorting after each insert keeps index 0 the earliest. The notify makes a waiting engine
	 * thread recompute its wait, in case the new timer is due sooner.
	 */
	private void addToList(Timer timer) {
		synchronized (timerList) {
			timerList.add(timer);
			Collections.sort(timerList, timeComparator);
			timerList.notify();
		}
	}

	/**
	 * Scans the whole list; if several timers share the id, only the last match is removed.
	 */
	private void removeFromList(String id) {
		synchronized (timerList) {
			Timer toDelTimer = null;
			for (int i = 0; i < timerList.size(); i++) {
				if (timerList.get(i).getId().equals(id))
					toDelTimer = timerList.get(i);
			}
			if (toDelTimer != null) {
				timerList.remove(toDelTimer);
				timerList.notify();
				logger.info("delete timer [" + toDelTimer.getContent()
						+ "] success");
			} else
				logger.error("delete timer failed : does not exist");
		}
	}

	/**
	 * Used after a timer's realNotifyTime is changed in place. The monitor is reentrant, so
	 * calling this while updateTimer already holds the lock is fine.
	 */
	private void refreshList() {
		synchronized (timerList) {
			Collections.sort(timerList, timeComparator);
			timerList.notify();
		}
	}

	public TimerListenerManager getListenerManager() {
		return listenerManager;
	}

	public void setListenerManager(TimerListenerManager listenerManager) {
		this.listenerManager = listenerManager;
	}

	/**
	 * Orders by realNotifyTime ascending and treats any non-Timer pair as equal. Collections.sort
	 * is stable, so timers with equal times keep their insertion order.
	 */
	class TimeComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			if (o1 instanceof Timer && o2 instanceof Timer) {
				Timer timer1 = (Timer) o1;
				Timer timer2 = (Timer) o2;
				return timer1.getRealNotifyTime().compareTo(
						timer2.getRealNotifyTime());
			} else
				return 0;
		}
	}

	/**
	 * Returns the first time after now reached by adding whole cycles to the wish time. Example: a
	 * day cycle (cycleType 1) with cycleNumber 2, wish time day 1 10:00, now day 4 12:00. Count 1
	 * gives day 3 10:00, not after now; count 2 gives day 5 10:00, which is returned.
	 */
	private Date calNextTimeForCycle(Date wishTime, int cycleType,
			int cycleNumber) {
		Calendar wishCal = Calendar.getInstance();
		wishCal.setTime(wishTime);
		Calendar curCal = Calendar.getInstance();
		Date curTime = new Date();
		curCal.setTime(curTime);

		int field = 0;
		if (cycleType == 3)
			field = Calendar.YEAR;
		else if (cycleType == 2)
			field = Calendar.MONTH;
		else if (cycleType == 1)
			field = Calendar.DATE;

		int count = 1;
		while (true) {
			wishCal.add(field, cycleNumber * count);
			if (wishCal.getTime().compareTo(curTime) > 0)
				break;
			count++;
			// Restarts from the wish time and adds cycleNumber*count in one step, instead of
			// adding repeatedly. This stops month-end clamping from piling up: Jan 31 plus two
			// months gives Mar 31, while two single month steps would give Mar 28 or 29.
			wishCal.setTime(wishTime);
		}
		return wishCal.getTime();
	}

}
