/*
 * Wraps values in Proxy instances and strips such wrappers again, recursing through nested proxies
 * and through the elements of collections.
 */
package org.zaltanor.core.util;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.PredicateUtils;
import org.apache.commons.collections.Transformer;

public abstract class ProxyUtils {

    public static <T> Proxy<T> create(final T value) {
        return new AbstractProxy<T>() {
            public T getProxiedObject() {
                return value;
            }
        };
    }

    @SuppressWarnings({"unchecked"})
    public static final Object unproxy(final Object obj) {
        if (obj instanceof Proxy) {
            return unproxy(((Proxy) obj).getProxiedObject());
        }

        // A collection is copied only when it holds at least one Proxy. The copy is always an
        // ArrayList, even for a Set, and each element is unproxied recursively. Anything else,
        // null included, is returned as is.
        if (obj instanceof Collection
                && CollectionUtils.find((Collection) obj, PredicateUtils.instanceofPredicate(Proxy.class)) != null) {

            final ArrayList listUnproxied = new ArrayList((Collection) obj);
            CollectionUtils.transform(listUnproxied, unproxingTransformer);
            return listUnproxied;
        }

        return obj;
    }

    public static final Transformer unproxingTransformer = new Transformer() {
        public Object transform(final Object input) {
            return unproxy(input);
        }
    };
}
