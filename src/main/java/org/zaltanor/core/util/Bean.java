package org.zaltanor.core.util;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Gives subclasses equals, hashCode and toString built from their readable bean properties, found
 * by introspection on the runtime class.
 */
public class Bean
{
	/**
	 * Enumerator
	 */
	private interface PropertyHandler 
	{
		public void handle(String property, Object value);
	}
	/**
	 * Compute hash code based on properties of this class.
	 * 
	 * @return hash code
	 */
	@Override
	public int hashCode() 
	{
		HashCodeBuilder builder = new HashCodeBuilder();

		enumerateProperties(new PropertyHandler() 
		{
			public void handle(String property, Object value) 
			{
				builder.append(value);
			}
		});

		return builder.toHashCode();
	}

	/**
	 * Compare with another object.  Note that the comparison is 
	 * based on equality of properties in this class and the target class.
	 * 
	 * @param obj_
	 * @return true if equals
	 */
	@Override
	public boolean equals(final Object obj_) 
	{
		if (obj_ == this) return true;
		// An exact class match keeps equals symmetric, and the other object is read through the
		// same property names found on this class.
		if (obj_ == null || getClass() != obj_.getClass()) return false;

		final EqualsBuilder builder = new EqualsBuilder();

		PropertyHandler enumerator = new PropertyHandler() 
		{
			public void handle(String property, Object value) 
			{
				Object other = BeanUtils.getProperty(obj_, property);
				builder.append(value, other);
			}
		};

		enumerateProperties(enumerator);

		return builder.isEquals();
	}

	/**
	 * Convert to string.
	 * @return string representation
	 */
	@Override
	public String toString() 
	{
		final ToStringBuilder builder = new ToStringBuilder(this);

		enumerateProperties(new PropertyHandler() 
		{
			public void handle(String property, Object value) 
			{
				builder.append(property, value);
			} 
		});

		return builder.toString();
	}

	/**
	 * Get property descriptors.  Used by equals, hashCode, and toString
	 * 
	 * @return array of property descriptors
	 */
	private PropertyDescriptor[] getPropertyDescriptors() 
	{
		try 
		{
			return Introspector.getBeanInfo(getClass()).getPropertyDescriptors();
		}
		catch (IntrospectionException e) 
		{
			// Introspection failure surfaces as an Error rather than a checked exception, so
			// callers of equals and hashCode need no handling.
			throw new InternalError("Introspection failed.");
		}
	}

	/**
	 * Enumerate properties while providing abstraction for property names.
	 * 
	 * @param handler on demand property reference
	 */
	private void enumerateProperties(PropertyHandler handler) 
	{
		for (PropertyDescriptor descriptor: getPropertyDescriptors()) 
		{
			Method method = descriptor.getReadMethod();

			// Skips properties without a getter and those read through Object, such as getClass,
			// so the class itself is never compared.
			if (method != null && method.getDeclaringClass() != Object.class) 
			{
				String property = descriptor.getName();
				Object value = BeanUtils.getProperty(this, property);
				handler.handle(property, value);
			}
		}
	}
}
