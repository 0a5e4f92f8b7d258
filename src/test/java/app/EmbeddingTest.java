/*
 * Robolectric tests that build SpannedText, AppExecutors and BrowserChannelHandler directly, set
 * their public fields by hand, and check the results through Android span and view classes. Log
 * output is read from ShadowLog, which records each Android Log call by tag. The Flutter types
 * come from the stub packages, so these tests show only how this app's code uses them.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.SpannableString;
import android.text.style.LocaleSpan;
import android.text.style.TtsSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.browser.BrowserChannelHandler;
import app.executor.AppExecutors;
import app.spans.SpanList;
import app.spans.SpannedText;

import io.flutter.view.LocaleAttribute;
import io.flutter.view.TextAttribute;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import kinds.SpanKind;
import logging.LogSink;
import messaging.KeyEventReceiver;
import store.EntryStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EmbeddingTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void buildsSpannable() {
        SpannedText t = new SpannedText();
        // With no text set, no spannable is built and null comes back.
        assertNull(t.buildSpannable());
        t.text = "Bonjour 42";
        TextAttribute spell = new TextAttribute();
        spell.start = 8;
        spell.end = 10;
        spell.kind = SpanKind.SPELL_OUT;
        LocaleAttribute locale = new LocaleAttribute();
        // start keeps its default of 0, so the locale covers Bonjour, characters 0 to 7.
        locale.end = 7;
        locale.kind = SpanKind.LOCALE;
        locale.languageTag = "fr-FR";
        t.spans = Arrays.asList(spell, locale);
        t.url = "https://a.example/";
        // An empty language adds no locale span of its own, which is why exactly one LocaleSpan is
        // expected below.
        t.language = "";
        SpannableString s = t.buildSpannable();
        TtsSpan tts = s.getSpans(0, 10, TtsSpan.class)[0];
        assertEquals(TtsSpan.TYPE_VERBATIM, tts.getType());
        assertEquals(8, s.getSpanStart(tts));
        LocaleSpan[] locales = s.getSpans(0, 10, LocaleSpan.class);
        assertEquals(1, locales.length);
        assertEquals(Locale.FRANCE, locales[0].getLocale());
        assertEquals(7, s.getSpanEnd(locales[0]));
        URLSpan link = s.getSpans(0, 10, URLSpan.class)[0];
        assertEquals("https://a.example/", link.getURL());
        // The link spans the whole text, since Bonjour 42 has 10 characters.
        assertEquals(10, s.getSpanEnd(link));
        t.spans = null;
        t.url = "";
        t.language = "de";
        s = t.buildSpannable();
        // An empty url gives no URLSpan, and language de on its own yields a German LocaleSpan.
        assertEquals(0, s.getSpans(0, 10, URLSpan.class).length);
        assertEquals(Locale.GERMAN, s.getSpans(0, 10, LocaleSpan.class)[0].getLocale());
    }

    @Test
    public void comparesSets() {
        Set<String> ab = new TreeSet<>(Arrays.asList("a", "b"));
        assertTrue(SpannedText.setsEqual(ab, ab));
        assertTrue(SpannedText.setsEqual(ab, new HashSet<>(Arrays.asList("b", "a"))));
        assertFalse(SpannedText.setsEqual(ab, new HashSet<>(Arrays.asList("a"))));
        // Equal elements are not enough: a List holding the same strings does not count as equal
        // to the set.
        assertFalse(SpannedText.setsEqual(ab, Arrays.asList("a", "b")));
        assertFalse(SpannedText.setsEqual(ab, new HashSet<>(Arrays.asList(1, 2))));
    }

    @Test
    public void worksThroughTheEntryStore() {
        EntryStore store = new EntryStore();
        // Pairs sit flat, key then value: a to 1, b to 2, c to 3, with room for one more pair.
        store.entries = new Object[] {"a", 1, "b", 2, "c", 3, null, null};
        store.count = 3;
        SpannedText t = new SpannedText(store);
        // Pair 1, slot 1 is entries[1 * 2 + 1], the value 2.
        assertEquals(2, t.getEntry(1, 1));
        t.removeEntry(0);
        // Removing pair 0 moves b, 2, c, 3 down two slots and nulls slots 4 and 5, which held c
        // and 3.
        assertArrayEquals(new Object[] {"b", 2, "c", 3, null, null, null, null}, store.entries);
        String[] keys = {"x", "x", "x", "x"};
        assertSame(keys, t.toObjectArray(keys, 0));
        // With room to spare, the keys (slot 0) are written in place, a null follows the last one,
        // and the slot after it keeps its x.
        assertArrayEquals(new String[] {"b", "c", null, "x"}, keys);
        // An array too short for the 2 values is replaced by a new one of length 2.
        assertArrayEquals(new Integer[] {2, 3}, t.toObjectArray(new Integer[1], 1));
    }

    @Test
    public void findsLibraryFileAndLogs() {
        SpannedText t = new SpannedText();
        assertThrows(NullPointerException.class, () -> t.getLibraryFile(app));
        t.spans = new SpanList();
        // Any SpanList in spans lets the path resolve to libflutter.so in the app's lib directory.
        assertEquals(new File(app.getDir("lib", 0), "libflutter.so"), t.getLibraryFile(app));
        Locale.setDefault(Locale.FRANCE);
        t.logFormatted("%.1f", 1.5);
        assertTrue(ShadowLog.getLogsForTag("flutter").isEmpty());
        t.url = new LogSink() {};
        t.logFormatted("%.1f", 1.5);
        // Only once url holds a LogSink is the message logged; with url null nothing was. 1.5
        // rather than 1,5 shows the format ignores the French default locale.
        assertEquals("1.5", ShadowLog.getLogsForTag("flutter").get(0).msg);
    }

    @Test
    public void makesExecutorLocks() {
        // Argument 1 gives a plain Object as lock; argument 2 gives an AppExecutors.
        assertEquals(Object.class, new AppExecutors(1).lock.getClass());
        assertEquals(AppExecutors.class, new AppExecutors(2).lock.getClass());
    }

    @Test
    public void repliesToKeyEvents() throws Exception {
        List<Boolean> replies = new ArrayList<>();
        // A handler wrapping a handler wrapping the receiver: replies still pass through both
        // layers into the list.
        BrowserChannelHandler keys =
                new BrowserChannelHandler(new BrowserChannelHandler((KeyEventReceiver) replies::add));
        keys.onKeyMessage(new JSONObject("{\"handled\":true}"));
        keys.onKeyMessage(null);
        keys.onKeyMessage(new JSONObject("{\"handled\":false}"));
        keys.onKeyMessage(new JSONObject("{}"));
        // Only handled true yields true; a null message, handled false and a missing key all reply
        // false, and exactly one of the four leaves a log entry under KeyEventChannel.
        assertEquals(Arrays.asList(true, false, false, false), replies);
        assertEquals(1, ShadowLog.getLogsForTag("KeyEventChannel").size());
    }

    @Test
    public void filtersViewsByClass() {
        BrowserChannelHandler filter = new BrowserChannelHandler(new Class[] {ImageView.class, TextView.class});
        // Button is matched as a subclass of TextView, so the filter accepts subclasses; a plain
        // View matches neither class.
        assertTrue(filter.isFilteredView(new Button(app)));
        assertFalse(filter.isFilteredView(new View(app)));
    }
}
