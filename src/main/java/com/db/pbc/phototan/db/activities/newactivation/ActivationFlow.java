/*
 * Lists the four activation flows, plus the step numbers and per-flow step totals that the
 * activation presenter passes to the header subtitle: the full flow has 5 steps, set-PIN-only has
 * 3 and second activation has 2.
 */
package com.db.pbc.phototan.db.activities.newactivation;

public enum ActivationFlow {
    SECOND_ACTIVATION,
    SECOND_ACTIVATION_SCANNED,
    SET_PIN_ONLY,
    FULL_FLOW;

    public static final int STEP_ONE = 1;
    public static final int STEP_TWO = 2;
    public static final int STEP_THREE = 3;
    public static final int STEP_FOUR = 4;
    public static final int STEP_FIVE = 5;

    public static final int ALL_STEPS_FULL_FLOW = 5;
    public static final int ALL_STEPS_SET_PIN_ONLY = 3;
    public static final int ALL_STEPS_SECOND_ACTIVATION = 2;
}
