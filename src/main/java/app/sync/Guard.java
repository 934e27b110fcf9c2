package app.sync;

/** The same guard as CriticalSectionGuard, under the name the uploader uses. */
public interface Guard extends CriticalSectionGuard {
}
