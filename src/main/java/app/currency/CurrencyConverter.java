/*
 * Contract for turning a recognized note into a Conversion against a base ISO 4217 code, with
 * rates refreshed through a listener and their current state readable.
 */
package app.currency;

import com.valdanex.selrarex.sdk.conversion.Conversion;
import com.valdanex.selrarex.sdk.conversion.ConversionRatesState;
import com.valdanex.selrarex.sdk.conversion.UpdateConversionListener;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;

public interface CurrencyConverter {

    void updateConversionRates(UpdateConversionListener listener);

    Conversion convertCurrency(Denomination denomination1, String baseIso4217);

    ConversionRatesState getConversionRateState();
}
