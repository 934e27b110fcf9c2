/*
 * Gives ResultCallback implementers empty start and finish hooks to override only when needed.
 */
package callbacks;

public abstract class AbstractResultCallback implements ResultCallback {

    public void onStart() {

    }

    public void onFinish() {

    }
}
