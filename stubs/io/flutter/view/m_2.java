// Stand-in for the Flutter embedding's text attribute: a range from a to b, of kind c.
package io.flutter.view;

import kinds.SpanKind;

public class m_2 {
    public int a;
    public int b;
    public SpanKind c;
}
