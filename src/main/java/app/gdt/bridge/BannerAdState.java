package app.gdt.bridge;

/**
 * The GDT express ad whose video events go to the mediation. The mediation sets its event callback with number 40009.
 */
public final class BannerAdState extends MediationCallbackTarget {
}
