/*
 * Immutable debug options for consent requests, made through the nested Builder. The Builder
 * collects test device ids and a geography value. build() decides the debug flag once, and the
 * constructor copies the geography through a static accessor.
 */
package consent;

import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.internal.consent_sdk.g1_2;
import com.google.android.gms.internal.consent_sdk.o1_2;

import java.util.ArrayList;
import java.util.List;

public class ConsentDebugSettings {

    private final boolean debugEnabled;
    private final int geography;

    /**
     * Package-private, so instances come only from Builder.build().
     */
    ConsentDebugSettings(boolean debugEnabled, Builder builder) {
        this.debugEnabled = debugEnabled;
        this.geography = Builder.getGeography(builder);
    }

    public int getGeography() {
        return this.geography;
    }

    public boolean isDebugEnabled() {
        return this.debugEnabled;
    }

    public static class Builder {

        private final Context context;
        /**
         * Only membership matters; duplicate ids are harmless.
         */
        private final List testDeviceIds = new ArrayList();
        /**
         * Zero stays in place unless setGeography is called.
         */
        private int geography = 0;
        private boolean forceDebug = false;

        public Builder(@RecentlyNonNull Context context) {
            // Storing the application context keeps the builder from holding an Activity.
            this.context = context.getApplicationContext();
        }

        /**
         * Static accessor read by the ConsentDebugSettings constructor.
         */
        static int getGeography(Builder builder) {
            return builder.geography;
        }

        @RecentlyNonNull
        public Builder addTestDeviceId(@RecentlyNonNull String deviceId) {
            this.testDeviceIds.add(deviceId);
            return this;
        }

        @RecentlyNonNull
        public ConsentDebugSettings build() {
            // Debug is on if o1_2.a(true) returns true, if any added id equals what g1_2.a returns
            // for this context, or if forceDebug is set; the result is fixed at build time.
            boolean debugEnabled = o1_2.a(true) || this.testDeviceIds.contains(g1_2.a(this.context)) || this.forceDebug;
            return new ConsentDebugSettings(debugEnabled, this);
        }

        @RecentlyNonNull
        public Builder setGeography(int geography) {
            // Stored as given, with no range check.
            this.geography = geography;
            return this;
        }
    }

}
