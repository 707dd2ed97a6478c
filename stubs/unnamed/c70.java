package unnamed;

import java.util.Collections;
import java.util.Map;

/** Stand-in for Kotlin's empty map. */
public final class c70 {
    public static final Map a = Collections.emptyMap();
}
