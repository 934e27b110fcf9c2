/*
 * Mutable holder for a mode character, an enabled flag, a label and an untyped entries list.
 */
package model;

import java.util.ArrayList;

public final class FormData {
    public char mode;
    public boolean enabled;
    public String label;
    public ArrayList entries;
}
