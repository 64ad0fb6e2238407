/*
 * Drives the timer service singleton and the detect engine under real time: timers registered
 * through the service reach the listener of their module, and listeners hand fired contents to
 * blocking queues that are polled with timeouts. Overdue timers are checked per policy, batch
 * registration per id, cycle timers per next turn, and a moved timer per status. Each service test
 * uses its own module id, so its queue gathers only its own timers.
 */
package com.dordenia.framework.timer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.dordenia.framework.timer.data.Timer;
import com.dordenia.framework.timer.manager.TimerDetectEngine;
import com.dordenia.framework.timer.service.TimerService;

/** The reminders' clock: a timer fires its module's listener; overdue timers follow their policy. */
class TimerTest {

    /**
     * Every timer starts with status 1. Callers pass the type, the overdue policy and the wish
     * time, and they set the cycle fields themselves on type-2 timers.
     */
    private static Timer timer(String module, int type, int policy, Date wish, String content) {
        Timer t = new Timer();
        t.setModuleId(module);
        t.setType(type);
        t.setOverduePolicy(policy);
        t.setStatus(1);
        t.setWishNotifyTime(wish);
        t.setContent(content);
        return t;
    }

    @Test
    void dueAndOverdueTimersReachTheListenerAndLateOnesAreDropped() throws Exception {
        // The listener may fire on another thread, so the test reads fired contents from a
        // thread-safe queue with a timeout instead of checking them right after registering.
        BlockingQueue<String> fired = new LinkedBlockingQueue<>();
        TimerService service = TimerService.getInstance();
        service.registerListener("timer-test", e -> fired.add(e.getTimer().getContent()));
        long now = System.currentTimeMillis();

        // policy 1: an overdue specified timer is dropped; policy 2: it fires at once
        String dropped = service.registerTimer(timer("timer-test", 1, 1, new Date(now - 60000), "late-drop"));
        // registerTimer returns the new id. A policy-1 timer that is 60000 ms overdue is expected
        // to be in status 3 immediately after registration.
        assertEquals(3, service.getTimerById(dropped).getStatus());
        service.registerTimer(timer("timer-test", 1, 2, new Date(now - 60000), "late-now"));
        // The policy-2 timer, also 60000 ms overdue, must reach the listener within 5 s. If the
        // dropped timer had fired, its content would be first in the queue and this would fail.
        assertEquals("late-now", fired.poll(5, TimeUnit.SECONDS));

        // a timer due soon fires when due; policy 2, as the engine drops a policy-1 timer whose wait
        // ends more than 10 ms late, which a loaded machine can cause
        service.registerTimer(timer("timer-test", 1, 2, new Date(now + 400), "{\"pipsid\":\"p1\"}"));
        assertEquals("{\"pipsid\":\"p1\"}", fired.poll(5, TimeUnit.SECONDS));
        // After the due timer fires, 300 ms more of silence checks that nothing else, such as a
        // second ring, arrives.
        assertEquals(null, fired.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    void timersRegisteredAtOnceGetTheirOwnIds() {
        TimerService service = TimerService.getInstance();
        Date wish = new Date(System.currentTimeMillis() + 3600000);
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < 5; i++) {
            // All five timers share one wish time an hour ahead, so only the ids tell them apart.
            // If two shared an id, the set would hold fewer than 5.
            ids.add(service.registerTimer(timer("timer-ids", 1, 1, wish, "reminder " + i)));
        }
        assertEquals(5, ids.size());
        for (String id : ids) {
            // Removing the timers keeps these hour-ahead entries out of the shared singleton.
            service.removeTimer(id);
        }
    }

    @Test
    void overdueCycleTimerMovesToItsNextTurnByDayMonthOrYear() {
        // The engine is used without the service, so addTimer's rescheduling shows up on each
        // Timer object through getRealNotifyTime.
        TimerDetectEngine engine = new TimerDetectEngine();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -3);
        c.set(Calendar.HOUR_OF_DAY, 8);
        Timer daily = timer("m", 2, 1, c.getTime(), "daily");
        daily.setCycleType(1);
        daily.setCycleNumber(1);
        engine.addTimer(daily);
        Date next = daily.getRealNotifyTime();
        assertTrue(next.after(new Date()));
        // The wish is 3 days back at 8 o'clock, so the next daily turn must be in the future and
        // no more than 86400000 ms (one day) away.
        assertTrue(next.getTime() - System.currentTimeMillis() <= 86400000L);

        // monthly from the 31st of a month: every turn is counted from the wish, so months without
        // a 31st end on their last day and a later 31st is kept
        Calendar jan31 = Calendar.getInstance();
        jan31.set(jan31.get(Calendar.YEAR) - 1, Calendar.JANUARY, 31, 9, 0, 0);
        Timer monthly = timer("m", 2, 1, jan31.getTime(), "monthly");
        monthly.setCycleType(2);
        monthly.setCycleNumber(1);
        engine.addTimer(monthly);
        Calendar got = Calendar.getInstance();
        got.setTime(monthly.getRealNotifyTime());
        assertTrue(got.getTime().after(new Date()));
        // The expected day is min(31, last day of the month reached). For example, landing in
        // April gives 30, and landing in May gives 31.
        assertEquals(Math.min(31, got.getActualMaximum(Calendar.DAY_OF_MONTH)), got.get(Calendar.DAY_OF_MONTH));

        Calendar feb29 = Calendar.getInstance();
        feb29.set(2024, Calendar.FEBRUARY, 29, 9, 0, 0);
        Timer yearly = timer("m", 2, 1, feb29.getTime(), "yearly");
        yearly.setCycleType(3);
        yearly.setCycleNumber(1);
        engine.addTimer(yearly);
        got.setTime(yearly.getRealNotifyTime());
        assertEquals(Calendar.FEBRUARY, got.get(Calendar.MONTH));
        // The next yearly turn stays in February on its last day: 29 in a leap year, 28 otherwise.
        assertEquals(got.getActualMaximum(Calendar.DAY_OF_MONTH), got.get(Calendar.DAY_OF_MONTH));

        // policy 2: the overdue cycle timer rings now instead
        Timer now = timer("m", 2, 2, c.getTime(), "now");
        now.setCycleType(1);
        now.setCycleNumber(1);
        engine.addTimer(now);
        // Within 5000 ms of now, allowing for the time the test itself takes.
        assertTrue(Math.abs(now.getRealNotifyTime().getTime() - System.currentTimeMillis()) < 5000);
    }

    @Test
    void reminderMovedIntoThePastWithPolicyOneNoLongerRings() throws Exception {
        BlockingQueue<String> fired = new LinkedBlockingQueue<>();
        TimerService service = TimerService.getInstance();
        service.registerListener("timer-moved", e -> fired.add(e.getTimer().getContent()));
        long now = System.currentTimeMillis();
        String id = service.registerTimer(timer("timer-moved", 1, 1, new Date(now + 1500), "moved"));
        Timer moved = timer("timer-moved", 1, 1, new Date(now - 60000), "moved");
        moved.setId(id);
        // The timer starts 1500 ms ahead, and then an update with the same id moves it 60 s into
        // the past. With policy 1 it should end in status 3, and the 3 s poll outlasts the
        // original 1500 ms.
        assertTrue(service.updateTimer(moved));
        assertEquals(3, service.getTimerById(id).getStatus());
        assertEquals(null, fired.poll(3, TimeUnit.SECONDS), "the old time no longer rings");
    }
}
