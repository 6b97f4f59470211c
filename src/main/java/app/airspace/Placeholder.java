/*
 * Declares an empty public class with no fields or methods.
 */
package app.airspace;

public class Placeholder {
}
