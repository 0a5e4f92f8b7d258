// Stand-in for the Flutter embedding's shared empty map; java.util gives it.
package defaults;

import java.util.Collections;
import java.util.Map;

public final class MapDefaults {
    public static final Map EMPTY = Collections.emptyMap();
}
