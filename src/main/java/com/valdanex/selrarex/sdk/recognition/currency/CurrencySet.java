/*
 * Describes one set of recognizable banknotes: its denominations, model names and settings, and a
 * map from integer ids to denominations. The denominations allowed in the free version are
 * computed lazily, once, from the denominations list. getFreeVersionRestrictionDescription turns
 * that list into a localized text. The mask constructor fills in the code and the local model
 * asset name from the other arguments when their bits are set.
 */
package com.valdanex.selrarex.sdk.recognition.currency;

import android.content.Context;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.annotation.PublicApi;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import app.currency.CurrencyRegion;
import app.currency.DenominationComparator;
import app.currency.StringTable;
import text.codec.table.EncodedStrings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@PublicApi
public class CurrencySet {

    private final int nameRes;
    private final List<Denomination> denominations;
    /**
     * When true, denominations may belong to different currencies, so the default code is a fixed
     * table string and each free-version entry carries its own ISO code.
     */
    private final boolean isMixedDifferentCurrencies;
    private final String remoteModelName;

    /**
     * Looks up a Denomination by integer id; exposed only through its suffixed getter.
     */
    private final HashMap<Integer, Denomination> neuralNetworkIdMapper;
    private final NeuralNetworkSetting neuralNetworkSetting;

    private final String code;
    private final String localModelAssetName;
    private final CurrencyRegion cloudConfig;

    /**
     * Holds the filtered and sorted free-version list, built on the first getFreeDenomination call
     * and then cached, so later changes to the denominations list are not reflected.
     */
    private final Lazy freeDenomination;

    public CurrencySet(int nameRes, List<Denomination> denominations, boolean isMixedDifferentCurrencies, String remoteModelName, HashMap<Integer, Denomination> neuralNetworkIdMapper, NeuralNetworkSetting neuralNetworkSetting, String code, String localModelAssetName, CurrencyRegion cloudConfig) {
        this.nameRes = nameRes;
        this.denominations = denominations;
        this.isMixedDifferentCurrencies = isMixedDifferentCurrencies;
        this.remoteModelName = remoteModelName;

        this.neuralNetworkIdMapper = neuralNetworkIdMapper;
        this.neuralNetworkSetting = neuralNetworkSetting;

        this.code = code;
        this.localModelAssetName = localModelAssetName;
        this.cloudConfig = cloudConfig;

        // Keeps only denominations recognizable in the free version, ordered by
        // DenominationComparator; an empty denominations list gives an empty result.
        this.freeDenomination = LazyKt.lazy(() -> {
            List<Denomination> allowedInFreeVersion = new ArrayList<>();
            for (Denomination element : getDenominations()) {
                if (element.isRecognizableInFreeVersion()) {
                    allowedInFreeVersion.add(element);
                }
            }
            List<Denomination> mutableSorted = CollectionsKt.sortedWith(allowedInFreeVersion, new DenominationComparator<>());
            return mutableSorted;
        });
    }

    /**
     * Mask bits choose defaults: bit 64 replaces code and bit 128 replaces localModelAssetName,
     * while other bits are ignored. Example: mask 192 with remoteModelName "model", not mixed,
     * yields the first denomination's ISO code and "model.tflite". With bit 64 set and not mixed,
     * an empty denominations list fails on get(0).
     */
    public CurrencySet(int nameRes, List denominations, boolean isMixedDifferentCurrencies, String remoteModelName, HashMap neuralNetworkIdMapper, NeuralNetworkSetting neuralNetworkSetting, String code, String localModelAssetName, CurrencyRegion cloudConfig, int mask, DefaultConstructorMarker marker) {
        this(nameRes, denominations, isMixedDifferentCurrencies, remoteModelName, neuralNetworkIdMapper, neuralNetworkSetting, (mask & 64) != 0 ? isMixedDifferentCurrencies ? StringTable.lookupString(-18644816836241L) : ((Denomination)denominations.get(0)).getCurrency().getIso4217() : code, (mask & 128) != 0 ? remoteModelName + ".tflite" : localModelAssetName, cloudConfig);
    }

    public final CurrencyRegion getCloudConfig$cashreadersdk_corvusRelease() {
        return this.cloudConfig;
    }

    public final String getCode() {
        return this.code;
    }

    public final List<Denomination> getDenominations() {
        return this.denominations;
    }

    /**
     * The first call runs the filter and sort; later calls return the same list instance.
     */
    public final List<Denomination> getFreeDenomination() {
        return (List)this.freeDenomination.getValue();
    }

    /**
     * Each free denomination becomes its formatted value, followed by a space and its ISO code
     * when currencies are mixed, so a value text "10" becomes "10 EUR". The joined text is the
     * format argument of the free-version resource string.
     */
    public final String getFreeVersionRestrictionDescription(Context context) {
        List<String> values = new ArrayList();
        for (Denomination allowed : this.getFreeDenomination()) {
            if (isMixedDifferentCurrencies) {
                values.add(allowed.formatValue() + " " + allowed.getCurrency().getIso4217());
            } else {
                values.add(allowed.formatValue());
            }
        }
        // Prefix, limit, truncated and transform keep their defaults. Only the separator and
        // postfix are taken from the table.
        return context.getString(R.string.mainscreen_freeversion_info, CollectionsKt.joinToString(values, EncodedStrings.decode(-18649111803537L, StringTable.entries), "", EncodedStrings.decode(-18661996705425L, StringTable.entries), -1, "...", null));
    }

    public final String getLocalModelAssetName$cashreadersdk_corvusRelease() {
        return this.localModelAssetName;
    }

    public final String getName(Context context) {
        return context.getString(nameRes);
    }

    public final int getNameRes() {
        return this.nameRes;
    }

    public final HashMap<Integer, Denomination> getNeuralNetworkIdMapper$cashreadersdk_corvusRelease() {
        return this.neuralNetworkIdMapper;
    }

    public final NeuralNetworkSetting getNeuralNetworkSetting$cashreadersdk_corvusRelease() {
        return this.neuralNetworkSetting;
    }

    public final String getRemoteModelName$cashreadersdk_corvusRelease() {
        return this.remoteModelName;
    }

    public final boolean isMixedDifferentCurrencies() {
        return this.isMixedDifferentCurrencies;
    }
}
