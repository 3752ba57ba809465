package org.zaltanor.core.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Resource accessor.
 * <p/>
 * Resources are addressed as <code>bundle.name:key</code>; strings not in this form
 * are returned unchanged. Bundles are read as properties files in the configured charset
 * and cached per name.
 */
public class Resources implements LocaleAware {

    /**
     * Logger.
     */
    private static final Logger log = Logger.getLogger(Resources.class);

    /**
     * Context property pattern <code><b>context:</b>property</code>.
     */
    private static final Pattern pattern =
            Pattern.compile("^((?:\\p{Alpha}[\\w$]*\\.)*\\p{Alpha}[\\w$]*)\\:(.+)$");

    /**
     * Cache valid for the current locale only. A bundle that is not found is stored as null, so
     * lookup is not repeated until the locale changes.
     */
    private final Map<String, ResourceBundle> bundles;

    /**
     * Current locale.
     */
    private Locale locale;

    private Charset charset;

    public Resources() {
        this(Locale.getDefault());
    }

    public Resources(final Locale locale) {
        this(locale, null);
    }

    public Resources(final Locale locale, final Charset charset) {
        bundles = new HashMap<String, ResourceBundle>();

        // Null arguments fall back to the JVM defaults, so both fields are non-null after
        // construction.
        this.locale = (locale == null ? Locale.getDefault() : locale);
        this.charset = (charset == null ? Charset.defaultCharset() : charset);
    }

    /**
     * Current locale.
     *
     * @return Current locale.
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * Set locale. No change will occur, if the current one is the same.
     *
     * @param locale Current locale.
     */
    public void setLocale(final Locale locale) {
        if (!this.locale.equals(locale)) {
            this.locale = locale;
            // Cached bundles were loaded for the old locale, so they are dropped and reloaded on
            // demand.
            bundles.clear();
        }
    }

    /**
     * @return Cached bundles.
     */
    public Map<String, ResourceBundle> getBundles() {
        // Returns the live cache, not a copy.
        return bundles;
    }

    /**
     * Get cached or look up.
     *
     * @param name Resource bundle name.
     * @return Resource bundle.
     */
    public ResourceBundle lookUpBundle(final String name) {
        if (bundles.containsKey(name)) {
            return bundles.get(name);
        }

        ResourceBundle bundle = null;
        try {
            bundle = loadBundle(name, locale, charset);
        } catch (MissingResourceException e) {
            log.warn("Resource bundle " + name + " not found");
        }
        // Stores null too, so a missing bundle is not reported again.
        bundles.put(name, bundle);
        return bundle;
    }

    static ResourceBundle loadBundle(
            final String name, final Locale locale, final Charset charset
    ) {
        if (log.isDebugEnabled()) {
            log.debug("Loading " + name + " resources for " + locale + " using " + charset);
        }
        return ResourceBundle.getBundle(name, locale, new ResourceBundle.Control() {
            @Override
            public ResourceBundle newBundle(final String baseName, final Locale locale,
                                            final String format, final ClassLoader loader,
                                            final boolean reload)
                    throws IllegalAccessException, InstantiationException, IOException {
                // Only the properties format is read with the configured charset; class bundles go
                // through the default handling.
                if (!"java.properties".equals(format)) {
                    return super.newBundle(baseName, locale, format, loader, reload);
                }

                final String bundleName = toBundleName(baseName, locale);
                final String resourceName = toResourceName(bundleName, "properties");
                final URL url = loader.getResource(resourceName);
                if (url == null) {
                    // Null tells ResourceBundle to try the next candidate locale.
                    return null;
                }

                final URLConnection connection = url.openConnection();
                // A reload request bypasses URL connection caching so that changed files are read
                // again.
                connection.setUseCaches(!reload);

                final Reader reader = new InputStreamReader(connection.getInputStream(), charset);
                try {
                    return new PropertyResourceBundle(reader);
                } finally {
                    reader.close();
                }

            }
        });
    }

    /**
     * Get resource string.
     *
     * @param resource Resource.
     * @return Resource value or the original String passed in.
     */
    public String getString(final String resource) {
        final Matcher matcher = pattern.matcher(resource);
        if (!matcher.matches()) {
            // Strings that are not of the form bundle:key are returned as is.
            return resource;
        }

        // The full original string is the fallback, so a missing key shows up as "bundle:key".
        return this.getString(matcher.group(1), matcher.group(2), resource);
    }

    /**
     * String format.
     *
     * @param resource Resource key <code>context:demo.test</code>.
     * @param args     Format arguments.
     * @return Formatted string.
     */
    public String formatString(final String resource, final Object... args) {
        // The resolved text is a MessageFormat pattern, so single quotes in it act as quote
        // characters.
        return new MessageFormat(getString(resource)).format(args);
    }

    /**
     * String resource.
     *
     * @param context      Resource bundle.
     * @param key          Resource key.
     * @param defaultValue Default, if the key isn't found.
     * @return String resource.
     */
    public String getString(final String context, final String key, final String defaultValue) {
        final ResourceBundle bundle = lookUpBundle(context);

        if (bundle != null) {
            try {
                return bundle.getString(key);
            } catch (MissingResourceException e) {
                log.warn("Resource " + key + " not found in " + context + " bundle.");
            }
        }
        // Returned when the bundle or the key is missing; the two cases log differently.
        return defaultValue;
    }
}
