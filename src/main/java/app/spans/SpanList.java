package app.spans;

/** Ce que {@link SpannedText#spans} tient quand il sert à {@link SpannedText#getLibraryFile}. */
public final class SpanList {
}
