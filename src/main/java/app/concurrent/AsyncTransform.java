/*
 * One step that maps an input to a SourceFuture and may throw.
 */
package app.concurrent;

/** Turns a value into a future of the next value. */
public interface AsyncTransform {
    SourceFuture apply(Object input) throws Exception;
}
