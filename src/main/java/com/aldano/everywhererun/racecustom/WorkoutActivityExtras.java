/*
 * Extends the database WorkoutActivity record with three extra values, two flags and an int, which
 * are set only through the full constructor and read back through getters. The long constructor
 * forwards its first fifteen arguments to the WorkoutActivity constructor unchanged and keeps the
 * last three here. The no-argument constructor leaves the three extras at false, false and 0.
 */
package com.aldano.everywhererun.racecustom;

import com.aldano.everywhererun.db.WorkoutActivity;

public class WorkoutActivityExtras
extends WorkoutActivity
{
    private boolean count;
    private boolean started;
    private int ended;

    public WorkoutActivityExtras()
    {

    }

    public int getCount()
    {
        return ended;
    }

    public boolean isStarted()
    {
        return started;
    }

    public boolean isEnded()
    {
        return count;
    }

    /**
     * Argument order matters: the fifteen leading values are passed positionally, so they must
     * follow the WorkoutActivity constructor's parameter order.
     */
    public WorkoutActivityExtras(long id,
                                 long localSessionId,
                                 long externalSessionId,
                                 WorkoutActivityTypes type,
                                 long time,
                                 double distance,
                                 double speed,
                                 int pace,
                                 WorkoutActivityLabels label,
                                 String comment,
                                 boolean isCommentRead,
                                 int forwardTraitLabelIndex,
                                 boolean isAWorkoutItem,
                                 boolean isAWorkoutItemIsDeleted,
                                 long externalActivityId,
                                 boolean count,
                                 boolean started,
                                 int ended)
    {
        super(id, localSessionId, externalSessionId, type, time, distance, speed, pace, label, comment, isCommentRead, forwardTraitLabelIndex, isAWorkoutItem, isAWorkoutItemIsDeleted, externalActivityId);

        this.count = count;
        this.started = started;
        this.ended = ended;
    }
}
