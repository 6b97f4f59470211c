/*
 * Empty abstract base type; it declares no fields or methods.
 */
package shared.onyx.microedition.lcdui;

public abstract class BaseComponent {
	
}
