package mediation;

/**
 * A GroMore custom full-screen video ad; its show and click reach the mediation as a native ad's do.
 */
public class FullScreenVideoImpl extends BasicAdSlot {
}
