/*
 * Four fixed Mode instances; the private constructor prevents any others, so modes are compared by
 * identity.
 */
package fendelor.apps.common;

public class Mode {

    public static final Mode MODE_ONE = new Mode();
    public static final Mode MODE_TWO = new Mode();
    public static final Mode MODE_THREE = new Mode();
    public static final Mode MODE_FOUR = new Mode();

    private Mode() {
        ;
    }
}
