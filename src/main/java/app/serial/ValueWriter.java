/*
 * Declares typed writes for double, long, int, boolean and Object values. Each write takes a
 * SerialWriter, returns a ValueWriter and may throw IOException.
 */
package app.serial;

import java.io.IOException;

public interface ValueWriter
{
    public abstract ValueWriter writeDouble(SerialWriter serialwriter, double value)
        throws IOException;

    public abstract ValueWriter writeLong(SerialWriter serialwriter, long value)
        throws IOException;

    public abstract ValueWriter writeInt(SerialWriter serialwriter, int value)
        throws IOException;

    public abstract ValueWriter writeBoolean(SerialWriter serialwriter, boolean value)
        throws IOException;

    public abstract ValueWriter writeObject(SerialWriter serialwriter, Object value)
        throws IOException;
}
