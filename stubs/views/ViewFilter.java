// Stand-in for the Flutter embedding's filter of views by class.
package views;

import android.view.View;

public interface ViewFilter {
    boolean isFilteredView(View view);
}
