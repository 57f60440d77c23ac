package d.q;

/**
 * Stand-in for the obfuscated multidex application base (androidx.multidex.MultiDexApplication)
 * that CorvusApplication extends. On API 21+ multidex needs no work, so this is a plain Application.
 */
public class b extends android.app.Application {
}
