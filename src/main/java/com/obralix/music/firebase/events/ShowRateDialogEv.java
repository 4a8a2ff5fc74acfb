/*
 * Fixed analytics labels for the rate dialog: each enum constant carries the exact string to be
 * sent as its action or placement name.
 */
package com.obralix.music.firebase.events;

/**
 * The rate dialog's analytics values: where it was shown and what the user chose.
 */
public final class ShowRateDialogEv {

    /**
     * Log the label, not the constant's name; for example, RATE_US gives "RateUs".
     */
    public static enum Action {
        RATE_US("RateUs"),
        I_DONT_LIKE("IDontLike"),
        CLOSE_D_BY_BACK("CloseDByBack"),
        GIVE_ME_MORE_TIME("GiveMeMoreTime");

        private final String actionName;

        Action(String actionName) {
            this.actionName = actionName;
        }

        public String getActionName() {
            return actionName;
        }
    }

    public static enum Where {
        HOME_BACK_TIME("Home_Back_Time");
        private final String whereName;

        Where(String whereName) {
            this.whereName = whereName;
        }

        public String getWhereName() {
            return whereName;
        }
    }
}
