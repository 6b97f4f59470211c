/*
 * Plain mutable holder for an item array and two int counters, size and count.
 */
package app.util;

class ArrayHolder {

    int size = 0;

    Object[] items = null;
    int count = 0;
}
