/*
 * Delegates hashCode, equals, toString and compareTo to getProxiedObject(), so two instances of
 * any Proxy implementation are equal when their proxied objects are equal or both null.
 */
package org.zaltanor.core.util;

public abstract class AbstractProxy<T> implements Proxy<T>
{
	@Override
	public int hashCode()
	{
		Object object = getProxiedObject();
		return object == null ? 0 : object.hashCode();
	}

	@Override
	public boolean equals(Object other)
	{
		if (this == other)
			return true;
		else if (! (other instanceof Proxy))
			return false;

		Object proxied = getProxiedObject();
		Object proxiedOther = ((Proxy) other).getProxiedObject();
		return proxied == null && proxiedOther == null || proxied != null && proxied.equals(proxiedOther);
	}

	@Override
	public String toString()
	{
		Object object = getProxiedObject();
		return object == null ? "null" : object.toString();
	}

	public int compareTo(Proxy<T> other) 
	{
		// Throws ClassCastException if the proxied object is not Comparable, and
		// NullPointerException if it is null.
		return ((Comparable) getProxiedObject()).compareTo(ProxyUtils.unproxy(other));
	}
}
