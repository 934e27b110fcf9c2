/*
 * Declares no retention, so by Java's default it stays in class files but can't be read by
 * reflection.
 */
package com.lorradex.annotation;

/**
 * Version of the annotated class, as its dotted parts (e.g. {0, 1, 1809, 34}).
 */
public @interface Version {
    int[] parts();
}
