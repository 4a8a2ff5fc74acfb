package app.theme;

/**
 * Compile-time constant; users inline the value, so changing it means recompiling them.
 */
public final class AccentAttrRes {
    // Attribute resource id of the accent color
    public static final int accentAttr = 2130968847;
}
