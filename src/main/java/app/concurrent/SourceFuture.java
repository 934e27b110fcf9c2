/*
 * The read side of a future; ResultFuture implements it, and get may block or throw.
 */
package app.concurrent;

/** A future whose value a transform reads. */
public interface SourceFuture {
    Object get() throws Exception;
}
