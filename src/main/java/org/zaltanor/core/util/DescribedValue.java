/*
 * Pairs a value with a text description; the value is what AbstractProxy hashes, compares and
 * tests for equality, so the description never affects equals or hashCode.
 */
package org.zaltanor.core.util;

public class DescribedValue<T> extends AbstractProxy<T>
{
    private final T value;
    private final String description;

    ////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////

    public DescribedValue(T value_, String description_)
    {
        value = value_;
        description = description_;
    }

    ////////////////////////////////////////////////////////////////////////
    // Methods
    ////////////////////////////////////////////////////////////////////////

    public String getDescription()
    {
        return description;
    }

    public T getProxiedObject()
    {
        return value;
    }

    @Override
    public String toString() 
    {
    	// A null or empty description falls back to the value's own string, or "null" when the
    	// value is null.
    	if (description == null || description.length() == 0)
    	{
    		return super.toString();
    	}
    	else 
    	{
        	return description;
    	}
    }
}
