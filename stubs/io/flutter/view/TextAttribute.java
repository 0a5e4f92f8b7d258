// Stand-in for the Flutter embedding's text attribute: a range from start to end, of a kind.
package io.flutter.view;

import kinds.SpanKind;

public class TextAttribute {
    public int start;
    public int end;
    public SpanKind kind;
}
