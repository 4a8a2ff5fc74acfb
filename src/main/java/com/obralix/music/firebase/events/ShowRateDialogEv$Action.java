package com.obralix.music.firebase.events;

/**
 * Each constant carries the name reported to analytics, so renaming a constant leaves the reported
 * value unchanged.
 */
public enum ShowRateDialogEv$Action {
        RATE_US("RateUs"),
        I_DONT_LIKE("IDontLike"),
        CLOSE_D_BY_BACK("CloseDByBack"),
        GIVE_ME_MORE_TIME("GiveMeMoreTime");

        private final String actionName;

        ShowRateDialogEv$Action(String actionName) {
            this.actionName = actionName;
        }

        public String getActionName() {
            return actionName;
        }
    }
