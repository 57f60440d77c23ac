package sk.rentario.corvus;

import d.q.b;

/**
 * Defines no startup work beyond the base class onCreate.
 */
public class CorvusApplication extends b {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
