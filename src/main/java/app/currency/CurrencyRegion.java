/*
 * Pairs an AWS SDK Region with an endpoint string, and supplies thirteen nested subclasses, one
 * per Regions constant, that the currency sets in this package hand to CurrencySet. Each subclass
 * gets its Region from Region.getRegion and its endpoint from StringCipher.lookupString with its
 * own key. It passes both up through the marker-taking constructor, which forwards to the
 * two-argument one that fills the final fields. A subclass's shared object is created in its
 * static block, so it exists from the first time that class is touched, such as when a currency
 * set constructor reads its instance field.
 */
package app.currency;

import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Both fields are final and are set only through the constructor, so a region object never changes
 * after it is created.
 */
public abstract class CurrencyRegion {
    public final Region region;
    public final String endpoint;

    /**
     * Stores the two arguments as given, with no null check.
     */
    public CurrencyRegion(Region region, String endpoint) {
        this.region = region;
        this.endpoint = endpoint;
    }

    // Synthetic variant; the marker argument is always null
    public CurrencyRegion(Region region, String endpoint, DefaultConstructorMarker marker) {
        // Ignores the marker and delegates, so both constructor forms produce the same object
        // state.
        this(region, endpoint);
    }

    /**
     * Each nested region class has this shape: a public no-argument constructor calling the
     * three-argument parent constructor with a null marker, and a static block that keeps one
     * object in instance; LrdCurrencySet uses this one.
     */
    public static final class AfSouth1Region extends CurrencyRegion {
        public static final AfSouth1Region instance;

        public AfSouth1Region() {
            // Region.getRegion turns the Regions constant into a Region object; the lookupString
            // key, different in each subclass, selects the endpoint string.
            super(Region.getRegion(Regions.AF_SOUTH_1), StringCipher.lookupString(-4926691292817L), null);
        }

        static {
            // The constructor is public, so new AfSouth1Region() elsewhere makes a separate
            // object; only this field holds the shared one.
            AfSouth1Region region = new AfSouth1Region();
            instance = region;
        }
    }

    public static final class ApEast1Region extends CurrencyRegion {
        public static final ApEast1Region instance;

        public ApEast1Region() {
            super(Region.getRegion(Regions.AP_EAST_1), StringCipher.lookupString(-7598160950929L), null);
        }

        static {
            ApEast1Region region = new ApEast1Region();
            instance = region;
        }
    }

    public static final class ApNortheast1Region extends CurrencyRegion {
        public static final ApNortheast1Region instance;

        public ApNortheast1Region() {
            super(Region.getRegion(Regions.AP_NORTHEAST_1), StringCipher.lookupString(-9122874341009L), null);
        }

        static {
            ApNortheast1Region region = new ApNortheast1Region();
            instance = region;
        }
    }

    public static final class ApNortheast2Region extends CurrencyRegion {
        public static final ApNortheast2Region instance;

        public ApNortheast2Region() {
            super(Region.getRegion(Regions.AP_NORTHEAST_2), StringCipher.lookupString(-9303262967441L), null);
        }

        static {
            ApNortheast2Region region = new ApNortheast2Region();
            instance = region;
        }
    }

    public static final class ApSoutheast1Region extends CurrencyRegion {
        public static final ApSoutheast1Region instance;

        public ApSoutheast1Region() {
            super(Region.getRegion(Regions.AP_SOUTHEAST_1), StringCipher.lookupString(-8534463821457L), null);
        }

        static {
            ApSoutheast1Region region = new ApSoutheast1Region();
            instance = region;
        }
    }

    public static final class ApSoutheast2Region extends CurrencyRegion {
        public static final ApSoutheast2Region instance;

        public ApSoutheast2Region() {
            super(Region.getRegion(Regions.AP_SOUTHEAST_2), StringCipher.lookupString(-8732032317073L), null);
        }

        static {
            ApSoutheast2Region region = new ApSoutheast2Region();
            instance = region;
        }
    }

    public static final class ApSouth1Region extends CurrencyRegion {
        public static final ApSouth1Region instance;

        public ApSouth1Region() {
            super(Region.getRegion(Regions.AP_SOUTH_1), StringCipher.lookupString(-4308216002193L), null);
        }

        static {
            ApSouth1Region region = new ApSouth1Region();
            instance = region;
        }
    }

    public static final class CaCentral1Region extends CurrencyRegion {
        public static final CaCentral1Region instance;

        public CaCentral1Region() {
            super(Region.getRegion(Regions.CA_CENTRAL_1), StringCipher.lookupString(-3973208553105L), null);
        }

        static {
            CaCentral1Region region = new CaCentral1Region();
            instance = region;
        }
    }

    /**
     * CzkCurrencySet and RubCurrencySet both pass this same instance.
     */
    public static final class EuCentral1Region extends CurrencyRegion {
        public static final EuCentral1Region instance;

        public EuCentral1Region() {
            super(Region.getRegion(Regions.EU_CENTRAL_1), StringCipher.lookupString(-7443542128273L), null);
        }

        static {
            EuCentral1Region region = new EuCentral1Region();
            instance = region;
        }
    }

    /**
     * Passed by ScpCurrencySet.
     */
    public static final class EuWest2Region extends CurrencyRegion {
        public static final EuWest2Region instance;

        public EuWest2Region() {
            super(Region.getRegion(Regions.EU_WEST_2), StringCipher.lookupString(-3788524959377L), null);
        }

        static {
            EuWest2Region region = new EuWest2Region();
            instance = region;
        }
    }

    public static final class MeSouth1Region extends CurrencyRegion {
        public static final MeSouth1Region instance;

        public MeSouth1Region() {
            super(Region.getRegion(Regions.ME_SOUTH_1), StringCipher.lookupString(-8006182844049L), null);
        }

        static {
            MeSouth1Region region = new MeSouth1Region();
            instance = region;
        }
    }

    public static final class SaEast1Region extends CurrencyRegion {
        public static final SaEast1Region instance;

        public SaEast1Region() {
            super(Region.getRegion(Regions.SA_EAST_1), StringCipher.lookupString(-8929600812689L), null);
        }

        static {
            SaEast1Region region = new SaEast1Region();
            instance = region;
        }
    }

    /**
     * Passed by ArubaCurrencySet.
     */
    public static final class UsWest1Region extends CurrencyRegion {
        public static final UsWest1Region instance;

        public UsWest1Region() {
            super(Region.getRegion(Regions.US_WEST_1), StringCipher.lookupString(-4488604628625L), null);
        }

        static {
            // Runs on first use of UsWest1Region, which ArubaCurrencySet's constructor triggers by
            // reading instance.
            UsWest1Region region = new UsWest1Region();
            instance = region;
        }
    }
}
