package org.zaltanor.core.util;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Reflection helpers that read and write bean properties by dotted paths with optional subscripts,
 * such as "flavor[3].color", and pick a method or constructor by scoring the given arguments.
 */
public abstract class BeanUtils 
{
	/**
	 * Logger engine
	 */
	private static final Logger log = Logger.getLogger(BeanUtils.class);

	/**
	 * Setter prefix
	 */
	private static final String SETTER_PREFIX = "set";

	/**
	 * Allowed name pattern
	 */
	private static final Pattern PROPERTY_NAME_PATTERN = Pattern.compile("([\\p{Alnum}_](\\[.*\\])?)+(\\.[\\p{Alnum}_]+(\\[.*\\])?)*");

	/**
	 * Primitive type map
	 */
	private static final Map<Class, Class> PRIMITIVE_TYPE_MAP = new HashMap<Class, Class>();
	static 
	{
		// Lets primitive parameter types accept boxed argument values, so int.class is matched as
		// Integer.class.
		Class[][] typeMap = { 
				{ byte.class, Byte.class }, 
				{ short.class, Short.class },
				{ int.class, Integer.class }, 
				{ long.class, Long.class },
				{ float.class, Float.class }, 
				{ double.class, Double.class },
				{ char.class, Character.class }, 
				{ boolean.class, Boolean.class } };
		for (Class[] types: typeMap) 
		{
			PRIMITIVE_TYPE_MAP.put(types[0], types[1]);
		}
	}

	/**
	 * Create a new instance based on given constructor arguments.
	 * This alternative permits referencing primitive types instead of wrappers.
	 * 
	 * @param clazz_ class to instantiate
	 * @param arguments_ to create instance
	 * @return new instance
	 */
	public static <T> T newInstance(Class<T> clazz_, Object... arguments_) 
	{
		// Declared constructors are searched, so non-public ones qualify; Accessible opens the
		// chosen one for the call and restores its flag afterwards.
		Constructor<T> ctor = (Constructor<T>) matchArguments(
				clazz_.getDeclaredConstructors(), arguments_);

		if (ctor == null) 
		{
			throw new RuntimeException("Constructor matching " + Arrays.asList(arguments_) + " cannot be found");
		}

		try 
		{
			Accessible<Constructor> accessible = new Accessible<Constructor>(ctor);

			try
			{
				return ctor.newInstance(convertArguments(arguments_, ctor.getParameterTypes()));			
			}
			finally 
			{
				accessible.restore();
			}
		}
		catch (Exception e) 
		{
			throw new RuntimeException(
					"Failed to create an instance of " + clazz_.getName(), e);
		}
	}

	/**
	 * Set one or more bean property values.
	 * The property can be designated as a suffix (i.e. last token) in a dot separated list.
	 * The value can also be subscripted to specify list or map type.
	 * For map types, a key must be provided.  For list types, an index must be provided.
	 * 
	 * @param bean_ to which the property is assigned
	 * @param propertyName_ name (e.g. flavor[3].color)
	 * @param values_ to assign
	 */
	public static void setProperty(Object bean_, String propertyName_, Object... values_) 
	throws RuntimeException
	{
		validatePropertyName(propertyName_);
		Object targetBean = getTargetBean(bean_, propertyName_);
		PropertyName name = new PropertyName(getTargetProperty(propertyName_));

		try 
		{
			Object[] arguments;
			Method method;

			if (name.getKey() == null) 
			{

				// A null values array is treated as one null argument for a one-parameter setter.
				if (values_ == null)
				{
					arguments = new Object[] { null };
				}
				else
				{
					arguments = values_;
				}

				method = (Method)matchArguments(getSetters(
						targetBean.getClass(), name.getBaseName()), arguments);
			} 
			else 
			{
				// With a subscript, a keyed setter is tried first with the key prepended, so
				// "color[red]" with value v tries setColor("red", v).
				arguments = new Object[values_.length + 1];
				System.arraycopy(values_, 0, arguments, 1, values_.length);
				arguments[0] = name.getKey();
				method = (Method)matchArguments(getSetters(
						targetBean.getClass(), name.getBaseName()), arguments);

				// With no keyed setter, the plain getter is used and the returned list or map is
				// changed in place; null arguments mark this path below.
				if (method == null) 
				{
					arguments = null;
					method = getReadMethod(targetBean, name.getBaseName(), null);
				}
			}

			if (method == null)
			{
				throw new RuntimeException("Property '" + bean_.getClass().getName() + "#" 
						+ propertyName_ + "' not found.");				
			}

			Accessible<Method> accessible = new Accessible<Method>(method);

			try
			{
				if (arguments != null)
				{
					method.invoke(targetBean, 
							convertArguments(arguments, method.getParameterTypes()));					
				}
				else 
				{
					// Element assignment takes exactly one value.
					if (values_.length != 1)
					{
						throw new IllegalArgumentException("Invalid number of parameters.");
					}

					// Anything not a Map is cast to List; the key must parse as an int within the
					// list's current size, since List.set does not grow the list.
					if (Map.class.isAssignableFrom(method.getReturnType())) 
					{
						Map map = (Map) method.invoke(targetBean);
						map.put(name.getKey(), values_[0]);
					}
					else 
					{
						List list = (List) method.invoke(targetBean);
						list.set(Integer.parseInt(name.getKey()), values_[0]);
					}					
				}
			}
			finally 
			{
				accessible.restore();
			}
		}
		catch  (Exception e) 
		{
			// Every failure, including the not-found case above, is logged and rethrown as a
			// RuntimeException carrying only the cause's text.
			String message = "Failed to set property '" + name.getBaseName() + "' = '" + Arrays.asList(values_) 
			+ "' on " + targetBean.getClass().getName();

			log.error(message, e);
			throw new RuntimeException(message + ": cause = " + e.toString());
		} 
	}

	/**
	 * Navigate to specific bean from name supplied 
	 * 
	 * @param bean_ to navigate
	 * @param propertyName_ complete property name
	 * @return bean from root of name to complete name, excluding leaf item
	 */
	private static Object getTargetBean(Object bean_, String propertyName_)
	{
		StringTokenizer tok = new StringTokenizer(propertyName_, ".");
		Object obj = bean_;

		try
		{
			// Walks every segment but the last, so for "a.b.c" it resolves a, then a.b, and
			// returns that bean.
			for (int cParts = tok.countTokens(); cParts > 1; cParts--)
			{
				String part = tok.nextToken();
				Object parent = obj;

				obj = getSingleProperty(parent, part);

				// A null intermediate is created with the no-arg constructor of its getter's
				// return type and stored through its setter; if that fails, the cause is thrown.
				if (obj == null)
				{
					try 
					{
						obj = getPropertyType(parent, part).newInstance();
						setProperty(parent, part, obj);						
					}
					catch (Exception e)
					{
						log.error("Parent property is null and cannot be initialized", e);
						throw new RuntimeException("Parent property '" + part + "' is null and cannot be initialized", e);
					}
				}	
			}

			return obj;
		} 
		catch (RuntimeException e) 
		{
			log.error("Failed to get property " + propertyName_ 
					+ " on " + bean_.getClass().getName(), e);
			throw e;
		}
	}

	/**
	 * Get last token of property name
	 * @param propertyName_ complete name
	 * @return last token
	 */
	private static String getTargetProperty(String propertyName_)
	{
		int sep = propertyName_.lastIndexOf('.');

		return (sep < 0) ? propertyName_ : propertyName_.substring(sep + 1);		
	}

	/**
	 * Validate the property name string
	 * 
	 * @param propertyName_ to validate
	 */
	static void validatePropertyName(String propertyName_)
	{
		if (! PROPERTY_NAME_PATTERN.matcher(propertyName_).matches())
		{
			throw new IllegalArgumentException("Invalid property name: '" + propertyName_ + "'");
		}
	}

	/**
	 * Get setters allowing methods matching naming convention
	 *
	 * @param clazz_ to inspect
	 * @param property_ base property name
	 * @return one or more matching methods
	 */
	private static Method[] getSetters(Class clazz_, String property_) 
	{
		// getMethods returns only public methods, inherited ones included, so non-public setters
		// are never found.
		Method[] methods = clazz_.getMethods();
		List<Method> setters = new LinkedList<Method>();

		for (Method method: methods) 
		{
			if (isPropertySetter(method, property_))
			{
				setters.add(method);
			}
		}

		return setters.toArray(new Method[setters.size()]);
	}

	/**
	 * Does method conform to setter convention?
	 * 
	 * @param method_ to inspect
	 * @param property_ base property name
	 * @return true if setter for given property name
	 */
	private static boolean isPropertySetter(Method method_, String property_) 
	{
		// Builds "set" plus the name with its first letter upper-cased, so "color" gives
		// "setColor"; only the name is compared, so a setter with any parameter count qualifies.
		int iName = SETTER_PREFIX.length();
		StringBuffer sbExpectedName = new StringBuffer(SETTER_PREFIX);
		sbExpectedName.append(property_);
		sbExpectedName.setCharAt(iName, 
				Character.toUpperCase(sbExpectedName.charAt(iName)));

		return sbExpectedName.toString().equals(method_.getName()); 
	}

	/**
	 * Match call arguments to a method or constructor
	 * 
	 * @param methodsOrCtors_ candidate methods or constructors to interrogate
	 * @param arguments_ for method or constructor
	 * @return matching method or constructor or null if no match
	 */
	private static Object matchArguments(Object[] methodsOrCtors_, Object... arguments_) 
	{
		// The highest score wins and non-matching candidates (-1) are ignored. A tie for the
		// highest score throws once every candidate is scored.
		int bestScore = -1;
		Object methodBest = null;
		Object methodTied = null;

		for (Object method: methodsOrCtors_) 
		{
			Class[] types;

			if (method instanceof Method)
			{
				types = ((Method)method).getParameterTypes();
			}
			else if (method instanceof Constructor)
			{
				types = ((Constructor)method).getParameterTypes();
			}
			else 
			{
				throw new RuntimeException(method + " is neither method nor constructor");								
			}

			int score = matchArguments(types, arguments_);

			if (score > bestScore) 
			{
				methodBest = method;
				bestScore = score;
				methodTied = null;
			} 
			else if (score > -1 && score == bestScore) 
			{
				methodTied = method;
			}
		}

		if (methodTied != null)
		{
			throw new RuntimeException("Cannot resolve between " + 
					methodBest + " and " + methodTied);
		}

		return methodBest;
	}

	/**
	 * Match arguments with types
	 * 
	 * @param types_ to inspect
	 * @param values_ arguments to fit
	 * @return score or -1 if no match
	 */
	private static int matchArguments(Class[] types_, Object... values_) 
	{
		// Scoring per argument: null fits any type and adds 0, an assignable value adds 2, and a
		// value the type has a constructor for adds 1. A String also adds 1 for char[], byte[] or
		// a loadable class name; anything else rejects the candidate. For parameters (String,
		// int), ("a", 5) scores 4 and ("a", "5") scores 3 through Integer(String).
		if (types_.length != values_.length)
		{
			return -1;
		}

		int score = 0;

		for (int i = 0; i < types_.length; i++) 
		{
			Object value = values_[i];

			if (value == null)
			{
				continue;
			}

			Class<?> type = wrapPrimitiveType(types_[i]);

			if (type.isAssignableFrom(value.getClass()))
			{
				score += 2;
			} 
			else 
			{
				try 
				{
					type.getConstructor(value.getClass());
					score++;
				}
				catch (NoSuchMethodException e) 
				{
					if (value instanceof String)
					{
						if (type == char[].class || type == byte[].class)
						{
							score++;
							continue;
						}
						else if (type == Class.class)
						{
							try 
							{
								// Class.forName loads and initialises the named class during
								// scoring.
								Class.forName((String) value);
								score++;
								continue;
							}
							catch (Exception e1)
							{
								/* don't complain */
							}
						}						
					}

					return -1;
				}
			}
		}

		return score;
	}

	/**
	 * Convert arguments to match input types
	 * 
	 * @param arguments_ supplied
	 * @param parameterTypes_ needed to store arguments
	 * @return arguments converted as necessary
	 * @throws RuntimeException 
	 */
	static Object[] convertArguments(Object[] arguments_, Class... parameterTypes_) 
	throws RuntimeException 
	{
		// A null argument array yields an empty one for a no-arg call; otherwise there must be at
		// least as many parameter types as arguments.
		if (arguments_ == null)
		{
			return new Object[0];
		}
		
		Object[] typedArguments = new Object[arguments_.length];

		for (int i = 0; i < typedArguments.length; i++) 
		{
			Class type = wrapPrimitiveType(parameterTypes_[i]);
			Object value = arguments_[i];
			typedArguments[i] = convertArgument(value, type);
		}

		return typedArguments;
	}

	/**
	 * Convert argument to its declared type
	 * @param value_ to convert
	 * @param type_ to which to convert value
	 * @return converted value
	 */
	public static Object convertArgument(Object value_, Class<?> type_)
	{
		// Conversion order: the value unchanged if null or assignable; else a target constructor
		// taking the value's exact runtime class; else toString for String targets; else a String
		// becomes char[], byte[] in the platform charset, a Class, or a Date from epoch
		// milliseconds ("1000" is one second after the epoch). Otherwise it throws.
		if (value_ == null || type_.isAssignableFrom(value_.getClass()))
		{
			return value_;
		}
		else 
		{
			try 
			{
				Constructor ctor = type_.getConstructor(value_.getClass());
				return ctor.newInstance(value_);					
			}
			catch (Exception e) 
			{
				if (type_ == String.class) 
				{
					try 
					{
						Method method = value_.getClass().getMethod("toString");
						return method.invoke(value_);						
					}
					catch (Exception e1)
					{
						/* don't complain */
					}
				}
				
				if (value_ instanceof String)
				{
					if (type_ == char[].class) 
					{
						return ((String)value_).toCharArray();						
					}
					else if (type_ == byte[].class)
					{
						return ((String)value_).getBytes();
					}
					else if (type_ == Class.class)
					{
						try 
						{
							return Class.forName((String) value_);
						}
						catch (ClassNotFoundException e1) 
						{
							/* don't complain */
						}						
					}
					else if (type_ == Date.class)
					{
						try 
						{
							return new Date(Long.parseLong((String)value_));
						}
						catch (NumberFormatException e3) 
						{
							// ignore
						}
					}
				}
				
				String message = 	"Value conversion failed for type " + type_ + 
						" from " + value_.getClass();
				log.error(message);
				throw new RuntimeException(message);
			}			
		}
	}

	/**
	 * If class is primitive, wrap and return corresponding object class.  If argument
	 * is not a primitive type class, return the argument.
	 * 
	 * @param class_ to unwrap
	 * @return possibly wrapped class
	 */
	public static Class wrapPrimitiveType(Class class_)
	{
		Class wrapperType = PRIMITIVE_TYPE_MAP.get(class_);
		return wrapperType == null ? class_ : wrapperType;
	}

	/**
	 * Get the property type.
	 * 
	 * @param bean_ to interrogate
	 * @param propertyName_ for which to get class
	 * @return class for property
	 */
	public static Class getPropertyType(Object bean_, String propertyName_) 
	{
		validatePropertyName(propertyName_);
		bean_ = getTargetBean(bean_, propertyName_);

		propertyName_ = getTargetProperty(propertyName_);
		PropertyName name = new PropertyName(propertyName_);

		// Returns the getter's return type, so for "items[0]" on a list property this is List, not
		// the element type.
		Method method = getReadMethod(bean_, name.getBaseName(), name.getKey());
		return method.getReturnType();
	}

	/**
	 * Return the value of an identified bean.property.
	 * 
	 * @param bean_ for which the property is requested
	 * @param propertyName_ (hierarchical)
	 * @return property value
	 */
	public static Object getProperty(Object bean_, String propertyName_) 
	{
		validatePropertyName(propertyName_);
		Object obj = bean_;

		try 
		{
			StringTokenizer tok = new StringTokenizer(propertyName_, ".");

			// Each segment is read from the previous result. A null before the last segment
			// throws, a null final value is returned, and nothing is created along the way.
			while (tok.hasMoreTokens()) 
			{
				String part = tok.nextToken();

				if (obj == null)
				{
					throw new NullPointerException(
							"Encountered null ancestor of " + part + 
							" when setting " + propertyName_ + 
							" on " + bean_.getClass().getName());
				}

				obj = getSingleProperty(obj, part);
			}

			return obj;
		}
		catch (RuntimeException e) 
		{
			log.error("Failed to get property " + bean_.getClass().getName() 
					+"#" + propertyName_, e);
			throw e;
		}
	}

	/**
	 * Find the read method of a property; with a key, the property must be
	 * a list or map, or have an indexed getter taking an int.
	 * 
	 * @param bean_ to inspect
	 * @param baseName_ property name without subscript
	 * @param key_ subscript or null
	 * @return read method
	 */
	private static Method getReadMethod(Object bean_, String baseName_, String key_)
	{
		try 
		{
			BeanInfo info = Introspector.getBeanInfo(bean_.getClass());
			PropertyDescriptor[] descriptors = info.getPropertyDescriptors();

			// Matches Introspector property names, which decapitalise the getter name, so getColor
			// gives "color".
			for (PropertyDescriptor pd: descriptors)
			{
				if (pd.getName().equals(baseName_))
				{
					Method method = pd.getReadMethod();
					Class type = pd.getPropertyType();

					if (key_ != null)
					{
						// Introspector reports a null type when only an indexed getter exists;
						// then a getName(int) declared on the bean's own class is required.
						if (type == null) 
						{
							char[] chars = baseName_.toCharArray();
							chars[0] = Character.toUpperCase(chars[0]);

							try
							{
								method = bean_.getClass().getDeclaredMethod("get" + new String(chars), 
										int.class);
							}
							catch (NoSuchMethodException e)
							{
								method = null;
							}
						}
						else if (! (List.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type)))
						{
							method = null;
						}
					}

					if (method != null)
					{
						return method;			
					}
					else
					{
						throw new NullPointerException("No read method found for property.  Check property spelling.");
					}
				}
			}

			throw new RuntimeException("Property " + baseName_ + " not found");
		}
		catch (Exception e) 
		{
			// The missing-getter NullPointerException and every other failure here end up as this
			// RuntimeException with a generic message.
			String message = "Failed to find '" + baseName_ + "' getter on " 
			+ (bean_ == null ? null : bean_.getClass().getName());

			log.error(message, e);
			throw new RuntimeException(message);
		}		
	}

	/**
	 * Get a property known to be in the current object.
	 * 
	 * @param bean_ for which property is requested
	 * @param propertyName_ name of single property (no hierarchy)
	 * @return bean property value
	 */
	private static Object getSingleProperty(Object bean_, String propertyName_)
	{
		try 
		{
			PropertyName name = new PropertyName(propertyName_);
			String key = name.getKey();
			Method method = getReadMethod(bean_, name.getBaseName(), key);
			Accessible<Method> accessible = new Accessible<Method>(method);

			try
			{
				if (key == null)
				{
					return method.invoke(bean_);
				}
				else 
				{
					// List keys must parse as int, and map lookups use the raw string key, so maps
					// keyed by other types return null. Anything else calls the indexed getter.
					if (List.class.isAssignableFrom(method.getReturnType()))
					{
						List list = (List) method.invoke(bean_);
						return list.get(Integer.parseInt(key));						
					}
					else if (Map.class.isAssignableFrom(method.getReturnType())) 
					{
						Map map = (Map) method.invoke(bean_);
						return map.get(key);
					}
					else 
					{
						return method.invoke(bean_, Integer.parseInt(key));
					}
				}						
			}
			finally 
			{
				accessible.restore();
			}
		}
		catch (RuntimeException e) 
		{
			// RuntimeExceptions pass through unchanged; only checked exceptions from invoke are
			// logged and wrapped.
			throw e;
		}
		catch (Exception e) 
		{
			String message = "Failed to get property '" + propertyName_ + "' on " 
					+ (bean_ == null ? null : bean_.getClass().getName());

			log.error(message, e);
			throw new RuntimeException(message);
		} 
	}

	/**
	 * Property name abstraction
	 */
	static class PropertyName 
	{
		/**
		 * Splits "name[key]" into a base name and a key. The key is null without brackets, and
		 * "name[]" gives an empty key. Matching is greedy, so "a[b][c]" has the key "b][c".
		 */
		private static final Pattern PATTERN = Pattern.compile("([\\p{Alnum}_]+)(?:\\[(.*)\\])?");

		final String baseName;
		final String key;

		public PropertyName(String name_) 
		{
			Matcher matcher = PATTERN.matcher(name_);

			if (! matcher.matches()) 
			{
				throw new RuntimeException("Invalid property name: " + name_);
			}

			baseName = matcher.group(1);
			key = matcher.group(2);
		}

		public String getBaseName() 
		{
			return baseName;
		}

		public String getKey() 
		{
			return key;
		}
	}
	
	/**
	 * Accessible abstraction
	 */
	static class Accessible<T extends AccessibleObject & Member>
	{
		private final T object;
		private final boolean isPublic;
		private final boolean wasAccessible;

		/**
		 * Only members that are non-public, or belong to a non-public class, are opened; restore
		 * puts back the earlier flag, so callers call it in a finally block.
		 */
		public Accessible(T object_)
		{
			object = object_;

			isPublic = Modifier.isPublic(object_.getModifiers()) && 
				Modifier.isPublic(object_.getDeclaringClass().getModifiers());           
			wasAccessible = object.isAccessible();

			if (! isPublic) 
			{
				object.setAccessible(true);
			}
		}

		public void restore() 
		{
			if (! isPublic)
			{
				object.setAccessible(wasAccessible);
			}
		}		
	}
}
