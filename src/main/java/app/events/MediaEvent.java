package app.events;

/**
 * Playback progress posted on the event bus while a song plays.
 */
public class MediaEvent {
    public enum Type {
        CURRENT_POSITION
    }

    public final Type event;
    public final long position;

    public MediaEvent(Type event, long position) {
        this.event = event;
        this.position = position;
    }
}
