/*
 * A marker interface with no methods, used as a parameter type by SessionListener.
 */
package k.a.service;

public interface ServiceMarker {

}
