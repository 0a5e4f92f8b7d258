package app.browser;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * La politique du navigateur : adresses acceptées et domaines bloqués, lus dans
 * l'asset blocked_domains.txt (un domaine par ligne).
 */
public final class BrowserPolicy {
    public final Set<String> blockedDomains = new HashSet<>();

    public BrowserPolicy(Context context) {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                context.getAssets().open("blocked_domains.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                blockedDomains.add(normalizeHost(line.trim()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Une adresse HTTPS avec un hôte. */
    public static boolean isAllowedUrl(String url) {
        Uri uri = Uri.parse(url);
        return "https".equals(uri.getScheme()) && !normalizeHost(uri.getHost()).isEmpty();
    }

    /** L'hôte en minuscules, ou "" s'il manque. */
    public static String normalizeHost(String host) {
        return host == null ? "" : host.toLowerCase(Locale.ROOT);
    }
}
