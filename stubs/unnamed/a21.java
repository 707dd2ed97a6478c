package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Kotlin's mapOf: the pairs in their order. */
public final class a21 {
    public static Map E(nc1[] pairs) {
        Map map = new LinkedHashMap();
        for (nc1 pair : pairs) {
            map.put(pair.a, pair.b);
        }
        return map;
    }
}
