package app.spans;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.LocaleSpan;
import android.text.style.TtsSpan;
import android.text.style.URLSpan;

import store.EntryStore;
import logging.LogSink;
import kinds.SpanKind;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.view.LocaleAttribute;
import io.flutter.view.TextAttribute;

import java.io.File;
import java.lang.reflect.Array;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Texte accompagné de ses attributs (lecture verbatim, langue), d'une langue et
 * d'un lien pour le texte entier.
 *
 * <p>La méthode {@link #buildSpannable()} produit une instance de
 * {@link android.text.SpannableString} qui décrit ces attributs dans
 * le format utilisé par Android.
 */
public final class SpannedText {
    /**
     * Texte ({@code String}).
     */
    public Object text;

    /**
     * Attributs du texte (liste de {@link TextAttribute}), ou {@link SpanList} selon l'usage.
     */
    public Object spans;

    /**
     * Étiquette de langue du texte entier.
     */
    public Object language;

    /**
     * Lien du texte entier, ou magasin d'entrées / journal selon l'usage.
     */
    public Object url;

    /**
     * This constructor puts the store in url; getEntry, removeEntry and toObjectArray cast url
     * back to EntryStore, so only those methods apply to objects built this way.
     */
    public SpannedText(final EntryStore list) {
        this.url = list;
    }

    /**
     * Vérifie si deux ensembles sont égaux : même objet, ou {@code second} est un ensemble
     * de même taille dont tous les éléments se trouvent dans le premier.
     */
    public static boolean setsEqual(final Set first, Object second) {
        // Identity returns true first, and a non-Set argument returns false. Otherwise equal size
        // plus containsAll means equal: {a, b} against {b, a} gives 2 == 2 and all contained, so
        // true.
        if (first != second) {
            if (second instanceof Set) {
                final Set another = (Set) second;
                try {
                    return first.size() == another.size() &&
                            first.containsAll(another);
                } catch (final NullPointerException | ClassCastException e) {
                    // Ensembles non comparables : considérés comme différents.
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Construit le texte enrichi : lecture verbatim ou langue pour chaque attribut de
     * {@link #spans}, puis lien et langue sur le texte entier.
     *
     * @return Le texte enrichi, ou {@code null} si le texte est {@code null}.
     */
    public SpannableString buildSpannable() {
        final String text = (String) this.text;
        if (text == null){
            return null;
        }
        final SpannableString spannable = new SpannableString(text);
        // Kinds other than 0 and 1 are skipped. The span's start and end must lie within the
        // text.
        final List<TextAttribute> spans = (List<TextAttribute>) this.spans;
        if (spans != null) {
            for (final TextAttribute span : spans) {
                switch (SpanKind.kindOf(span.kind)) {
                    case 1:
                        final LocaleAttribute localeAttribute = (LocaleAttribute) span;
                        final Locale lang = Locale.forLanguageTag(localeAttribute.languageTag);
                        spannable.setSpan(new LocaleSpan(lang), span.start, span.end, 0);
                        break;
                    case 0:
                        final TtsSpan tts = new TtsSpan.Builder<>(TtsSpan.TYPE_VERBATIM).build();
                        spannable.setSpan(tts, span.start, span.end, 0);
                        break;
                    default:
                        break;
                }
            }
        }
        // Whole-text spans are added after the per-range ones. A null or empty url or language
        // adds nothing.
        final String url = (String) this.url;
        if (url!=null && !url.isEmpty()) {
            spannable.setSpan(new URLSpan(url), 0, text.length(), 0);
        }
        final String language = (String) this.language;
        if (language!=null && !language.isEmpty()) {
            final Locale lang = Locale.forLanguageTag(language);
            spannable.setSpan(new LocaleSpan(lang), 0, text.length(), 0);
        }
        return spannable;
    }

    /**
     * Retourne l'élément {@code column} (0 ou 1) de la paire numéro {@code index} du magasin.
     */
    public Object getEntry(final int index, final int column) {
        final EntryStore list = (EntryStore) this.url;
        // Pairs are stored flat, two slots each: pair 3, column 1 reads slot (3 << 1) + 1 = 7.
        return list.entries[(index << 1) + column];
    }

    public void removeEntry(final int index) {
        EntryStore list = (EntryStore) this.url;
        list.remove(index);
    }

    /**
     * Retourne le fichier de la bibliothèque native « flutter » dans le répertoire
     * privé {@code lib} de l'application.
     *
     * @param context Le contexte de l'application.
     * @return Le fichier de la bibliothèque.
     */
    public File getLibraryFile(final Context context) {
        final SpanList spanList = (SpanList) this.spans;
        // getClass() throws NullPointerException when spans is null, before any path is built.
        spanList.getClass();
        // On Android this gives the platform file name, libflutter.so.
        final String filename = System.mapLibraryName("flutter");
        File dir = context.getDir("lib", Context.MODE_PRIVATE);
        return new File(dir, filename);
    }

    /**
     * Formate le message spécifié et le transmet au journal natif si un journal
     * est associé à cet objet.
     *
     * @param message Message à formater.
     * @param args Arguments du formatage.
     */
    public void logFormatted(final String message, final Object... args)
    {
        // Locale.US keeps number formatting the same on every device. The message is formatted
        // even when no sink is set.
        final String text = String.format(Locale.US, message, args);
        final LogSink listener = (LogSink) this.url;
        if (listener != null) {
            FlutterJNI.log(text);
        }
    }

    /**
     * Copie la colonne {@code id} de chaque entrée dans {@code array}, ou dans un nouveau
     * tableau du même type s'il est trop court ; la case qui suit la dernière entrée
     * est mise à {@code null}.
     */
    public Object[] toObjectArray(final Object[] array, final int id) {
        final EntryStore list = (EntryStore) this.url;
        final int len = list.count;
        // A long enough array is filled in place and returned. Otherwise a new array with the same
        // component type and length count is made. With a 5-slot array and 3 entries, slots 0 to 2
        // are filled, slot 3 is set to null and slot 4 is left as it was.
        final Object output[] = (array.length >= len) ? array : (Object[]) Array.newInstance(
                array.getClass().getComponentType(), len);
        for (int i = 0; i < len; i++) {
            output[i] = getEntry(i, id);
        }
        if (output.length > len) {
            output[len] = null;
        }
        return output;
    }

    public SpannedText() {
    }
}
