/*
 * Passes eligible WorkSpecs from the database to a list of schedulers. Both lists are read, and
 * each entry in the first is marked scheduled with one timestamp, between workDatabase.c() and
 * h(), with f() in finally. Schedulers are called only after that. Schedulers with limited slots
 * get getEligibleForScheduling(configuration.h); the rest get getAllEligibleForScheduling.
 */
package unnamed;

import androidx.work.impl.WorkDatabase;

import java.util.List;

public abstract class SchedulerUtil {
    public static final String TAG = Logger.tagWithPrefix("Schedulers");

    public static void dispatchWork(androidx.work.a configuration,
                                    WorkDatabase workDatabase,
                                    List<Scheduler> schedulers) {
        // Early check to make sure we don't do unnecessary operations.
        if (schedulers == null || schedulers.size() == 0) {
            return;
        }
        WorkSpecDao dao = workDatabase.n();
        List<WorkSpec> eligibleWorkSpecs;
        List<WorkSpec> allEligibleWorkSpecs;
        workDatabase.c();
        try {
            eligibleWorkSpecs = dao.getEligibleForScheduling(configuration.h);
            allEligibleWorkSpecs = dao.getAllEligibleForScheduling();
            if (eligibleWorkSpecs.size() > 0) {
                long now = System.currentTimeMillis();
                for (WorkSpec workSpec : eligibleWorkSpecs) {
                    dao.markScheduled(workSpec.id, now);
                }
            }
            workDatabase.h();
        } finally {
            // Runs even when a query or markScheduled throws; the exception then propagates before
            // any scheduler is called.
            workDatabase.f();
        }
        if (eligibleWorkSpecs.size() > 0) {
            WorkSpec[] eligibleWorkSpecsArray =
                    eligibleWorkSpecs.toArray(new WorkSpec[eligibleWorkSpecs.size()]);
            // Delegate to the underlying schedulers.
            for (Scheduler scheduler : schedulers) {
                // Each scheduler receives at most one of the two lists, chosen by
                // hasLimitedSchedulingSlots; an empty list is never dispatched.
                if (scheduler.hasLimitedSchedulingSlots()) {
                    scheduler.schedule(eligibleWorkSpecsArray);
                }
            }
        }
        if (allEligibleWorkSpecs.size() > 0) {
            WorkSpec[] allEligibleWorkSpecsArray =
                    allEligibleWorkSpecs.toArray(new WorkSpec[allEligibleWorkSpecs.size()]);

            // Delegate to the underlying schedulers.
            for (Scheduler scheduler : schedulers) {
                if (!scheduler.hasLimitedSchedulingSlots()) {
                    scheduler.schedule(allEligibleWorkSpecsArray);
                }
            }
        }
    }
}
