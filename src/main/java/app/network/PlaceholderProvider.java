/*
 * Declares a class with a no-argument constructor and one int-returning method.
 */
package app.network;

public class PlaceholderProvider {

    public PlaceholderProvider() {
        super();
    }
    
    public int getValue() {
        throw null;
    }

}
