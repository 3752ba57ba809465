package org.zaltanor.core.util;

/**
 * Get the unproxied object.
 */
public interface Proxy<T> extends Comparable<Proxy<T>> {

  /**
   * Implementers must also supply compareTo, which is inherited from Comparable.
   */
  T getProxiedObject();

}
