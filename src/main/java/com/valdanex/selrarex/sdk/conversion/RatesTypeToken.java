/*
 * Captures the generic list-of-ConversionRate type so that Gson can parse the downloaded rates
 * array.
 */
package com.valdanex.selrarex.sdk.conversion;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class RatesTypeToken extends TypeToken<List<? extends ConversionRate>> {}
