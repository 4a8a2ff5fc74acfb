/*
 * Pairs an EventSetting with its arguments; passing only the setting stores an empty array.
 */
package app.events;

import com.obralix.music.evenbus.EventSetting;

public class EventSettingCall {
    private final EventSetting setting;
    private final Object[] args;

    public EventSettingCall(EventSetting setting, Object... args) {
        this.setting = setting;
        this.args = args;
    }
}
