/*
 * Holds one session: an id, the object returned by the clock argument's a() call, and a flag that
 * turns on gauge collection. createSession strips hyphens from the id and sets the flag by random
 * sampling against the config. toProto turns a session into an h_2 message, and reorderSessions
 * does this for a whole list so that a gauge-enabled session comes first. As a Parcelable, the
 * session writes and reads its three fields in one fixed order.
 */
package app.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.perf.util.i_2;
import com.google.firebase.perf.v1.SessionVerbosity;
import com.google.firebase.perf.v1.h_2;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SessionData implements Parcelable {
    private final String sessionId;
    private final i_2 clock;
    private boolean gaugeEnabled;

    public SessionData(String sessionId, com.google.firebase.perf.util.a_2 clock) {
        this.gaugeEnabled = false;
        this.sessionId = sessionId;
        // Keeps the value returned by a() on the given object, not the passed object itself, so
        // getClock and isOverMaxAge work on that result.
        this.clock = clock.a();
    }

    //<editor-fold desc="Parcelable">
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the string, then one flag byte, then the clock object, in the order writeToParcel
     * writes them; changing either side alone misaligns the read.
     */
    private SessionData(Parcel in) {
        this.gaugeEnabled = false;
        this.sessionId = in.readString();
        this.gaugeEnabled = in.readByte() != 0;
        this.clock = (i_2)in.readParcelable(i_2.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sessionId);
        dest.writeByte((byte)(this.gaugeEnabled ? 1 : 0));
        dest.writeParcelable(this.clock, 0);
    }

    public static final Creator<SessionData> CREATOR = new Creator<SessionData>() {
        @Override
        public SessionData createFromParcel(Parcel source) {
            return new SessionData(source);
        }

        @Override
        public SessionData[] newArray(int size) {
            return new SessionData[size];
        }
    };
    //</editor-fold>

    //<editor-fold desc="Factory methods">
    public static SessionData createSession(String sessionId) {
        // Hyphens are removed before storing, so an id such as "ab-cd-ef" becomes "abcdef".
        final String rawSessionId = sessionId.replace("-", "");
        final SessionData session = new SessionData(rawSessionId, new com.google.firebase.perf.util.a_2());
        session.setGaugeEnabled(shouldCollect());
        return session;
    }

    /**
     * Returns true only when K() on the shared config is true and a Math.random() draw, which lies
     * in [0, 1), is below D(); with D() at 0.25 about one call in four returns true, and with 0
     * none do.
     */
    public static boolean shouldCollect() {
        final com.google.firebase.perf.config.a_2 config = com.google.firebase.perf.config.a_2.g();
        if (config.K()) {
            final double random = Math.random();
            final double samplingRate = config.D();
            if (random < samplingRate) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty list gives null, not an empty array. Index 0's own flag is not checked: the first
     * later gauge-enabled session swaps places with it, and the others keep their index, so [A
     * off, B off, C on, D on] becomes [C, B, A, D].
     */
    public static h_2[] reorderSessions(List<SessionData> subagentSessions) {
        if (subagentSessions.isEmpty()) {
            return null;
        }
        final h_2[] sessions = new h_2[subagentSessions.size()];
        final h_2 firstProto = subagentSessions.get(0).toProto();
        boolean swapped = false;
        for (int i = 1; i < subagentSessions.size(); ++i) {
            final h_2 proto = subagentSessions.get(i).toProto();
            if (!swapped && subagentSessions.get(i).isGaugeEnabled()) {
                swapped = true;
                sessions[0] = proto;
                sessions[i] = firstProto;
            } else {
                sessions[i] = proto;
            }
        }
        // Without a swap, slot 0 is still empty after the loop, so the first message goes back
        // there.
        if (!swapped) {
            sessions[0] = firstProto;
        }
        return sessions;
    }
    //</editor-fold>

    //<editor-fold desc="Accessors">
    public h_2 toProto() {
        final h_2.c_2 proto = h_2.i0()
                .N(this.sessionId);
        // Verbosity is set only for gauge-enabled sessions; otherwise the builder's default stays.
        if (this.gaugeEnabled) {
            proto.M(SessionVerbosity.GAUGES_AND_SYSTEM_EVENTS);
        }
        return proto.a();
    }

    public i_2 getClock() {
        return this.clock;
    }

    public boolean isOverMaxAge() {
        // The value from c() is read as microseconds and truncated to whole minutes, so
        // 119,999,999 becomes 1; the session counts as over age only when this exceeds A(), not
        // when it is equal.
        final long duration = TimeUnit.MICROSECONDS.toMinutes(this.clock.c());
        return duration > com.google.firebase.perf.config.a_2.g().A();
    }

    public boolean isGaugeEnabled() {
        return this.gaugeEnabled;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public boolean getGaugeEnabled() {
        return this.gaugeEnabled;
    }

    public void setGaugeEnabled(boolean gaugeManagerEnabled) {
        this.gaugeEnabled = gaugeManagerEnabled;
    }
    //</editor-fold>
}
