// Stand-in for the Flutter embedding's kinds of text attribute.
package kinds;

public enum SpanKind {
    SPELL_OUT, LOCALE;

    /** 0 for spell-out, 1 for locale. */
    public static int kindOf(SpanKind kind) {
        return kind.ordinal();
    }
}
