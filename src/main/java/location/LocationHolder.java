/*
 * Owns a single LocationData whose values map starts as null and is replaced as a whole when it is
 * assigned.
 */
package location;

import java.util.Map;

/**
 * The last location the app was told, as values by name ("latitude", "longitude").
 */
public final class LocationHolder {
    public final LocationData locationData = new LocationData();

    public static final class LocationData {
        public Map<String, Object> values;
    }
}
