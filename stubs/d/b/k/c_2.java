package d.b.k;

/**
 * Stand-in for the obfuscated AppCompat activity base (androidx.appcompat.app.AppCompatActivity)
 * that UIUniversalActivity extends and BaseActivity holds. The app uses it only as a plain Activity.
 */
public class c_2 extends android.app.Activity {
}
