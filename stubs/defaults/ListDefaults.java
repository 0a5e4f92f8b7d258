// Stand-in for the Flutter embedding's shared empty list; java.util gives it.
package defaults;

import java.util.Collections;
import java.util.List;

public final class ListDefaults {
    public static final List EMPTY = Collections.emptyList();
}
