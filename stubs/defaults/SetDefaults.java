// Stand-in for the Flutter embedding's shared empty set; java.util gives it.
package defaults;

import java.util.Collections;
import java.util.Set;

public final class SetDefaults {
    public static final Set EMPTY = Collections.emptySet();
}
