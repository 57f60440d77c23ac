package androidx.appcompat.app;

/**
 * Stand-in for androidx.appcompat's AppCompatActivity (androidx.appcompat:appcompat), the base of
 * UIUniversalActivity and the activity BaseActivity holds. The real one needs its Theme.AppCompat
 * resources and some fifteen more .aar libraries, which this aapt build does not merge, so it cannot
 * run here. The app uses it only as a plain Activity.
 */
public class AppCompatActivity extends android.app.Activity {
}
