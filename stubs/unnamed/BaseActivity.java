package unnamed;

import android.app.Activity;

/** Stand-in for the Flutter engine's activity: a plain Activity that hosts the app. */
public class BaseActivity extends Activity {
}
