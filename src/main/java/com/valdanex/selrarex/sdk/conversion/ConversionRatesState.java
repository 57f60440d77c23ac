/*
 * Closed hierarchy reporting whether exchange rates are available.
 */
package com.valdanex.selrarex.sdk.conversion;

import com.valdanex.selrarex.sdk.annotation.PublicApi;

import kotlin.jvm.internal.Intrinsics;

import java.util.Date;

/**
 * Represents the state of the exchange rates being available.
 */
@PublicApi
public abstract class ConversionRatesState {
    /**
     * The private constructor lets only the nested classes extend this type.
     */
    private ConversionRatesState() {}

    /**
     * Has no equals of its own, so an instance made through the public constructor is not equal to
     * INSTANCE.
     */
    public static final class Unavailable extends ConversionRatesState {
        public static final Unavailable INSTANCE = new Unavailable();
        public Unavailable() {}
    }

    public static final class Available extends ConversionRatesState {
        public final Date lastUpdate;

        /**
         * The date is held as given, not copied.
         */
        public Available(Date lastUpdate) {
            this.lastUpdate = lastUpdate;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Available)) {
                return false;
            }
            Available other = (Available) o;
            if (!Intrinsics.areEqual(lastUpdate, other.lastUpdate)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Requires a non-null lastUpdate, although equals accepts null.
            return lastUpdate.hashCode();
        }

        @Override
        public String toString() {
            return "Available(lastUpdate=" + lastUpdate + ")";
        }
    }
}
