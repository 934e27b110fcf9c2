// Stand-in for androidx.window's WindowLayoutInfo (window is not a dependency): a window's layout,
// which the app only hands on.
package androidx.window.layout;

/**
 * Empty; the library's holds a list of display features.
 */
public final class WindowLayoutInfo {
}
