/*
 * Checked exception with no fields or message of its own.
 */
package app.gps2;

public class GpsException extends Exception {}
