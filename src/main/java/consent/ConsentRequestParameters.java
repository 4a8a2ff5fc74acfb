/*
 * Immutable consent-request options copied from the nested Builder when build() runs. The
 * constructor reads each builder field through the builder's static accessors. The debug settings
 * and app id are nullable, and tagForUnderAge defaults to false.
 */
package consent;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

public class ConsentRequestParameters {

    private final boolean tagForUnderAge;
    private final String appId;
    private final ConsentDebugSettings debugSettings;

    /**
     * Package-private; instances come only from Builder.build().
     */
    ConsentRequestParameters(Builder builder) {
        this.tagForUnderAge = Builder.isTagForUnderAge(builder);
        this.appId = Builder.getAppId(builder);
        this.debugSettings = Builder.getDebugSettings(builder);
    }

    /**
     * Null unless setDebugSettings was given a value before build().
     */
    @RecentlyNullable
    public ConsentDebugSettings getDebugSettings() {
        return this.debugSettings;
    }

    public boolean isTagForUnderAge() {
        return this.tagForUnderAge;
    }

    /**
     * Returns the builder's appId field as it was at build time, which stays null when that field
     * was never assigned.
     */
    @RecentlyNullable
    public final String getAppId(){
        return this.appId;
    }

    public static final  class Builder {

        private ConsentDebugSettings debugSettings;
        private boolean tagForUnderAge = false;
        private String appId;

        /**
         * These static accessors exist so the outer constructor can read the builder's private
         * fields.
         */
        static ConsentDebugSettings getDebugSettings(Builder builder) {
            return builder.debugSettings;
        }
        static String getAppId(Builder builder) {
            return builder.appId;
        }

        static boolean isTagForUnderAge(Builder builder) {
            return builder.tagForUnderAge;
        }

        @RecentlyNonNull
        public ConsentRequestParameters build() {
            // Each call copies the current field values, so a builder can be changed and reused
            // without affecting objects already built.
            return new ConsentRequestParameters(this);
        }

        @RecentlyNonNull
        public Builder setDebugSettings(ConsentDebugSettings consentDebugSettings) {
            // Null is accepted and leaves the request without debug settings.
            this.debugSettings = consentDebugSettings;
            return this;
        }

        @RecentlyNonNull
        public Builder setTagForUnderAge(boolean tagForUnderAge) {
            this.tagForUnderAge = tagForUnderAge;
            return this;
        }
    }

}
