/*
 * Empty base type that Location2 extends; it declares no members.
 */
package app.poi;

public class Item {
}
