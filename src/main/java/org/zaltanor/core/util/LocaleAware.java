package org.zaltanor.core.util;

import java.util.Locale;

/**
 * Common interface for locale aware components.
 */
public interface LocaleAware {

    /**
     * @return Current locale.
     */
    Locale getLocale();

    /**
     * @param locale Current locale.
     */
    void setLocale(final Locale locale);

}
