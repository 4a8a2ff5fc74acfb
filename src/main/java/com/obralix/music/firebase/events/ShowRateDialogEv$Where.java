package com.obralix.music.firebase.events;

/**
 * Each constant carries the location name reported to analytics.
 */
public enum ShowRateDialogEv$Where {
        HOME_BACK_TIME("Home_Back_Time");
        private final String whereName;

        ShowRateDialogEv$Where(String whereName) {
            this.whereName = whereName;
        }

        public String getWhereName() {
            return whereName;
        }
    }
