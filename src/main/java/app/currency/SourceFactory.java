/*
 * Hands out a fresh CurrencyCatalog2, typed as CurrencyCatalog, on every createProvider call.
 */
package app.currency;

public final class SourceFactory {
    public static final SourceFactory instance = new SourceFactory();

    public final CurrencyCatalog createProvider() {
        return new CurrencyCatalog2();
    }

}
