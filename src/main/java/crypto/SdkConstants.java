package crypto;

public final class SdkConstants {
    /** Read where the Android API level is checked; the value itself is not used. */
    public static int VALUE;
}
