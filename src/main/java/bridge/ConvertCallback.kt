/*
 * Pairs a name with a no-argument function; invoke runs the function and drops its return value.
 */
package bridge

/**
 * A named AppConvert job. MainActivity queues it until the SDK's init is confirmed; whichever of
 * ConvertReadyTask, CallbackRunnable kind 3 or EventTask kind 1 comes first runs it.
 */
class ConvertCallback(
    val name: String,
    private val function: Function0<*>,
) {
    fun invoke() {
        function.invoke()
    }
}
