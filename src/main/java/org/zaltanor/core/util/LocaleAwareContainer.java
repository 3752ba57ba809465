package org.zaltanor.core.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.ObjectUtils;

/**
 * Parent component of all locale aware subcomponents.
 */
public class LocaleAwareContainer implements LocaleAware {

    /**
     * Starts as the JVM default locale, and only changes through setLocale.
     */
    private Locale locale;

    private final List<LocaleAware> children;

    public LocaleAwareContainer() {
        locale = Locale.getDefault();
        children = new ArrayList<LocaleAware>();
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(final Locale locale) {
        // Null-safe comparison; an unchanged locale returns early without notifying children.
        if (ObjectUtils.equals(this.locale, locale)) {
            return;
        }
        this.locale = locale;

        // forward to children
        for (final LocaleAware child : children) {
            child.setLocale(locale);
        }

    }

    /**
     * @return Sub components.
     */
    public List<LocaleAware> getChildren() {
        // Read-only view backed by the live list, so later additions show through it.
        return Collections.unmodifiableList(children);
    }

    /**
     * Adds a child component and passes it the current locale.
     *
     * @param child Added child component.
     */
    public final void addChild(final LocaleAware child) {

        if (null == child) {
            throw new NullPointerException("Child may not be null.");
        }

        // send current locale
        child.setLocale(locale);
        children.add(child);

    }

    /**
     * Removes a child component.
     *
     * @param child Removed child component.
     */
    public final void removeChild(final LocaleAware child) {
        // Removes only the first occurrence; a child added twice stays once.
        children.remove(child);
    }

}
