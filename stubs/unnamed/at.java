package unnamed;

import androidx.core.content.ContextCompat;

/** Stand-in for androidx.core's ContextCompat under its short name: checkSelfPermission is its own. */
public final class at extends ContextCompat {
}
