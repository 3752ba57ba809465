/*
 * Exercises BeanUtils against small private beans defined at the end of the class: object creation
 * with constructor selection, property-name parsing and validation, argument conversion, and
 * reflective get and set over plain, primitive, overloaded, multi-argument, indexed, keyed and
 * dotted properties. Each test builds its own bean, drives BeanUtils through its static methods
 * and checks the result through the bean's own getters or through BeanUtils.getProperty. Logging
 * is configured before and reset after every test, so tests share no logging setup. The nested
 * Bean class shadows any package-level Bean, so each Bean reference in this file means the nested
 * one.
 */
package org.zaltanor.core.util;

import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import junitx.framework.ArrayAssert;

import org.apache.log4j.BasicConfigurator;

/** @see BeanUtils */
public class BeanUtilsTest extends TestCase
{
  /**
   * Configures log4j's root logger with a console appender so any log output during a test has a
   * target.
   */
  protected void setUp() throws Exception
  {
    BasicConfigurator.configure();
  }

  /**
   * Resetting removes the appender added in setUp; without it every configure() call would add
   * another console appender and each log line would repeat.
   */
  protected void tearDown() throws Exception
  {
    BasicConfigurator.resetConfiguration();
  }

  /** Verify that repeated instantiation yields objects of the same class. */
  public void testNewInstanceSemantics()
  {
    Object bean = BeanUtils.newInstance(Bean.class);
    Object bean2 = BeanUtils.newInstance(Bean.class);

    // Comparing Class objects with == checks that both calls produce the identical runtime class,
    // not merely equal instances.
    assertTrue(bean.getClass() == bean2.getClass());
  }

  /** @see BeanUtils#newInstance(Class, Object[]) */
  public void testNewInstance()
  {
    Object bean = BeanUtils.newInstance(Bean.class);
    assertTrue(bean instanceof Bean);

    // The Integer 1 and the String must be matched to the Bean(int, String) constructor, which
    // needs the first argument unboxed.
    Object[] initial = new Object[] { /* id */ 1, /* name */ "name" };
    bean = BeanUtils.newInstance(Bean.class, initial);
    assertEquals(1, ((Bean)bean).getID());
    assertEquals("name", ((Bean)bean).getName());

    // String has a public no-argument constructor, so the class alone with no arguments is enough.
    assertTrue(BeanUtils.newInstance(String.class) != null);

    // Only a class name is passed; asserting that type is String.class requires the String to be
    // converted to a Class for the StringConversionBean(Class) constructor.
    bean = BeanUtils.newInstance(StringConversionBean.class, String.class.getName());
    assertTrue(bean instanceof StringConversionBean);
    assertTrue(((StringConversionBean)bean).getType() == String.class);

    // The exact String constructor outscores the int and long ones that tie before it.
    assertEquals("5", BeanUtils.newInstance(NumberBean.class, "5").value);
  }

  /** @see BeanUtils#validatePropertyName(String) */
  public void testValidateFullPropertyName()
  {
    // Accepted names include a bare digit, a lone underscore, empty and nested brackets, and
    // dotted chains of keyed segments; the second list holds empty segments and unbalanced
    // brackets.
    String[] properties = new String[] {
      "name",
      "_",
      "1",
      "name.name",
      "name[]",
      "name[0]",
      "name[123]",
      "name[a]",
      "name[ ]",
      "name[abc[123]]",
      "name[key].name[key]",
    };

    for (String property: properties)
    {
      assertFullPropertyName(true, property);
    }

    properties = new String[] {
      "",
      ".",
      "name.",
      ".name",
      "[]",
      "a[",
      "a]",
    };

    for (String property: properties)
    {
      assertFullPropertyName(false, property);
    }
  }

  private void assertFullPropertyName(boolean valid, String name)
  {
    // fail() throws JUnit's AssertionFailedError, which is not a RuntimeException, so the catch
    // below cannot swallow a name that wrongly passes.
    try
    {
      BeanUtils.validatePropertyName(name);

      if (!valid)
      {
        fail(name + " must fail validation.");
      }
    }
    catch (RuntimeException e)
    {
      if (valid)
      {
        fail(name + " must pass validation.");
      }
    }
  }

  /** @see BeanUtils.PropertyName */
  public void testPropertyName()
  {
    // Each row is full name, expected base name, expected key: a name without brackets has a null
    // key, empty brackets give an empty key, and key text such as -1 is kept as written.
    String[][] checks = new String[][] {
      {"name", "name", null},
      {"na_m0", "na_m0", null},
      {"_name", "_name", null},
      {"name_", "name_", null},
      {"name[0]", "name", "0"},
      {"name[123]", "name", "123"},
      {"name[a]", "name", "a"},
      {"name[-1]", "name", "-1"},
      {"name[]", "name", ""},
    };

    for (String[] check: checks)
    {
      verifyPropertyName(check[0], check[1], check[2]);
    }

    // A hyphen, an empty string or an unpaired bracket must make the PropertyName constructor
    // throw.
    String[] properties = new String[] {
      "",
      "na-me",
      "name[",
      "name]",
    };

    for (String property: properties)
    {
      assertInvalidPropertyName(property);
    }
  }

  private static void verifyPropertyName(String fullName, String baseName, String key)
  {
    BeanUtils.PropertyName name = new BeanUtils.PropertyName(fullName);

    assertEquals(baseName, name.getBaseName());
    assertEquals(key, name.getKey());
  }

  private static void assertInvalidPropertyName(String fullName)
  {
    try
    {
      new BeanUtils.PropertyName(fullName);

      fail(fullName);
    }
    catch (RuntimeException e)
    {
    }
  }

  /** @see BeanUtils#convertArguments(Object[], Class[]) */
  public void testArgumentConversion()
  {
    // Each argument pairs with the type at the same index: String to String stays as is, String to
    // byte[] goes through getBytes(), byte[] to String through new String(bytes), and byte[] to
    // BigInteger through new BigInteger(bytes), so {0} converts to zero.
    Object[] arguments = new Object[] {
      "value",
      "123",
      "abc".getBytes(),
      new byte[]{0}
    };

    Class[] types = new Class[] {
      String.class,
      byte[].class,
      String.class,
      BigInteger.class,
    };

    Object[] typedArguments = BeanUtils.convertArguments(arguments, types);

    assertEquals(arguments[0], typedArguments[0]);
    ArrayAssert.assertEquals(((String)arguments[1]).getBytes(), (byte[])typedArguments[1]);
    assertEquals(new String((byte[])arguments[2]), typedArguments[2]);
    assertEquals(new BigInteger((byte[])arguments[3]), typedArguments[3]);
  }

  /** @see BeanUtils#getPropertyType(Object, String) */
  public void testGetPropertyType()
  {
    Bean bean = BeanUtils.newInstance(Bean.class);
    bean.setID(1);
    assertEquals(int.class, BeanUtils.getPropertyType(bean, "ID"));
    assertEquals(String.class, BeanUtils.getPropertyType(bean, "name"));
    // name was never set, so getPropertyType must report String from the property's declared type
    // rather than from the null value it holds.
    assertNull(BeanUtils.getProperty(bean, "name"));
  }

  /** @see BeanUtils#getProperty(Object, String) */
  public void testGet()
  {
    Bean bean = BeanUtils.newInstance(Bean.class);
    bean.setID(1);
    bean.setName("test");

    // Reading an int property yields a boxed Integer, hence the Integer.valueOf comparison.
    assertEquals(Integer.valueOf(1), BeanUtils.getProperty(bean, "ID"));
    assertEquals("test", BeanUtils.getProperty(bean, "name"));

    // Bean has no foo property, so the read must throw; any Exception type is accepted.
    try
    {
      BeanUtils.getProperty(bean, "foo");
      fail("Invalid property");
    }
    catch (Exception e)
    {
      // Swallow the expected exception
    }
  }

  /** @see BeanUtils#setProperty(Object, String, Object...) */
  public void testSet()
  {
    Bean bean = BeanUtils.newInstance(Bean.class);
    bean.setID(0);
    bean.setName("");

    BeanUtils.setProperty(bean, "ID", 1);
    assertEquals(1, bean.getID());

    // A String value for an int setter is expected to be parsed, so 2 ends up in the field.
    BeanUtils.setProperty(bean, "ID", "2");
    assertEquals(2, bean.getID());

    BeanUtils.setProperty(bean, "name", "test");
    assertEquals("test", bean.getName());

    // The cast matters because setProperty takes varargs: a bare null would be passed as the whole
    // Object[] array instead of as one null argument.
    BeanUtils.setProperty(bean, "name", (Object)null);
    assertNull(bean.getName());

    try
    {
      // A name with no setter must surface as a RuntimeException.
      BeanUtils.setProperty(bean, "foo", 1);
      fail("Invalid property name");
    }
    catch (RuntimeException e)
    {
    }
  }

  /** @see BeanUtils#setProperty(Object, String, Object...) */
  public void testOverloadedSet()
  {
    OverloadedSetterBean bean = new OverloadedSetterBean();
    String strValue = "Value";
    boolean fValue = true;

    // Two setProperty(...) overloads exist on the bean; the setter is chosen by the argument's
    // type, String for the first call and the boxed Boolean for the second.
    BeanUtils.setProperty(bean, "property", strValue);
    BeanUtils.setProperty(bean, "property", fValue);

    assertEquals(strValue, bean.getString());
    assertEquals(fValue, bean.getBoolean());
  }

  /** @see BeanUtils#setProperty(Object, String, Object...) */
  public void testPrimitiveSet()
  {
    PrimitiveTypeBean bean = new PrimitiveTypeBean();
    // Every value is boxed to the wrapper matching its setter's primitive, from Byte through
    // Boolean, so each row must reach exactly one setter.
    Object[][] properties = new Object[][] {
      {"byte",(byte)0},
      {"short",(short)1},
      {"int",2},
      {"long",(long)3},
      {"float",(float)4},
      {"double",(double)5},
      {"char",'a'},
      {"boolean",true},
    };

    for (Object[] property: properties)
    {
      BeanUtils.setProperty(bean, (String)property[0], property[1]);
    }

    assertEquals(0, bean.getByte());
    assertEquals(1, bean.getShort());
    assertEquals(2, bean.getInt());
    assertEquals(3L, bean.getLong());
    // Comparing with == keeps the check exact; JUnit 3's float and double assertEquals overloads
    // take a tolerance.
    assertTrue(4 == bean.getFloat());
    assertTrue(5 == bean.getDouble());
    assertEquals('a', bean.getChar());
    assertEquals(true, bean.isBoolean());
  }

  /** @see BeanUtils#setProperty(Object, String, Object...) */
  public void testStringConversionSet() throws ClassNotFoundException
  {
    StringConversionBean bean = new StringConversionBean();

    String value = String.class.getName();
    String property = "type";
    // The class name must become a Class here, and the same String then becomes char[] and byte[]
    // for the next two properties.
    BeanUtils.setProperty(bean, property, value);
    assertEquals(Class.forName(value), BeanUtils.getProperty(bean, property));

    property = "chars";
    BeanUtils.setProperty(bean, property, value);
    assertEquals(value, new String((char[])BeanUtils.getProperty(bean, property)));

    property = "bytes";
    BeanUtils.setProperty(bean, property, value);
    assertEquals(value, new String((byte[])BeanUtils.getProperty(bean, property)));

    property = "date";
    // A Date is expected from a string of epoch milliseconds, checked by reading getTime() back as
    // text.
    value = Long.toString(System.currentTimeMillis());
    BeanUtils.setProperty(bean, property, value);
    assertEquals(value, Long.toString(((Date)BeanUtils.getProperty(bean, property)).getTime()));
  }

  /** @see BeanUtils#setProperty(Object, String, Object...) */
  public void testMultipleArgumentSet()
  {
    MultiArgSetterBean bean = new MultiArgSetterBean();

    // With one argument the single-String setFoo runs; with two, the two-argument overload
    // concatenates them, giving foobar.
    BeanUtils.setProperty(bean, "foo", "bar");
    assertEquals("bar", bean.getFoo());

    BeanUtils.setProperty(bean, "foo", "foo", "bar");
    assertEquals("foobar", bean.getFoo());
  }

  /** @see BeanUtils#getProperty(Object, String) */
  public void testIndexedGet()
  {
    // value[i] resolves to getValue(int), while values[i] reads the List from getValues() and
    // indexes it; both must give the same element.
    IndexedPropertyBean bean = new IndexedPropertyBean();

    String value = "value";
    String value2 = "value2";
    bean.getValues().add(value);
    bean.getValues().add(value2);

    // The getter was explicitly defined
    assertEquals(value, BeanUtils.getProperty(bean, "value[0]"));
    assertEquals(value2, BeanUtils.getProperty(bean, "value[1]"));

    // The value is read through the list property
    assertEquals(value, BeanUtils.getProperty(bean, "values[0]"));
    assertEquals(value2, BeanUtils.getProperty(bean, "values[1]"));
  }

  /** @see BeanUtils#setProperty(Object, String, Object...) */
  public void testIndexedSet()
  {
    IndexedPropertyBean bean = new IndexedPropertyBean();
    // Two placeholder elements are needed first because setValue calls List.set, which throws
    // IndexOutOfBoundsException on an empty list.
    bean.getValues().add("");
    bean.getValues().add("");

    String value = "value";
    BeanUtils.setProperty(bean, "value[0]", value);

    String value2 = "value2";
    BeanUtils.setProperty(bean, "value[1]", value2);

    // The setter was explicitly defined
    assertEquals(value, BeanUtils.getProperty(bean, "value[0]"));
    assertEquals(value2, BeanUtils.getProperty(bean, "value[1]"));

    // The value is written through the list property
    value = "value.new";
    // There is no indexed setter named for values, so these writes must update the list returned
    // by getValues() in place.
    BeanUtils.setProperty(bean, "values[0]", value);

    value2 = "value2.new";
    BeanUtils.setProperty(bean, "values[1]", value2);

    assertEquals(value, BeanUtils.getProperty(bean, "values[0]"));
    assertEquals(value2, BeanUtils.getProperty(bean, "values[1]"));
  }

  /** @see BeanUtils#getProperty(Object, String) */
  public void testKeyedGet()
  {
    KeyedPropertyBean bean = new KeyedPropertyBean();

    String value = "value";
    bean.getMap().put("key", "value");

    // The text between the brackets is used as a String map key, so map[key] reads the entry
    // stored under key.
    assertEquals(value, BeanUtils.getProperty(bean, "map[key]"));
  }

  /** @see BeanUtils#setProperty(Object, String, Object...) */
  public void testKeyedSet()
  {
    KeyedPropertyBean bean = new KeyedPropertyBean();

    String key = "key";
    String value = "value";
    // KeyedPropertyBean has no setter for map, so the write must replace the old entry inside the
    // map returned by getMap().
    bean.getMap().put(key, "old");

    BeanUtils.setProperty(bean, "map[key]", "value");

    assertEquals(value, BeanUtils.getProperty(bean, "map[key]"));
  }

  /** @see BeanUtils#setProperty(Object, String, Object...) */
  public void testDottedPropertyNotation()
  {
    ParentBean bean = new ParentBean();
    Integer id = 10;

    // A dotted name walks child first, then ID on the returned Bean; the value read back is a
    // boxed Integer equal to the one written.
    BeanUtils.setProperty(bean, "child.ID", id);
    assertEquals(id, BeanUtils.getProperty(bean, "child.ID"));
    assertEquals(id.intValue(), bean.getChild().getID());

    // An empty segment before or after a dot, or a lone dot, must be rejected with a
    // RuntimeException.
    try
    {
      BeanUtils.getProperty(bean, "child.");
      fail();
    }
    catch (RuntimeException e)
    {
    }

    try
    {
      BeanUtils.getProperty(bean, ".ID");
      fail();
    }
    catch (RuntimeException e)
    {
    }

    try
    {
      BeanUtils.getProperty(bean, ".");
      fail();
    }
    catch (RuntimeException e)
    {
    }
  }

  /** @see BeanUtils#setProperty(Object, String, Object...) */
  public void testParentPropertyNullSet()
  {
    ParentBean bean = new ParentBean();
    bean.setChild(null);

    // With child null, reading through it must throw NullPointerException specifically.
    try
    {
      BeanUtils.getProperty(bean, "child.ID");
      fail();
    }
    catch (NullPointerException e)
    {
      // expected
    }

    Integer id = 10;
    // Writing the same path must still succeed, and getChild() being non-null afterwards shows
    // setProperty supplies a child object before setting ID.
    BeanUtils.setProperty(bean, "child.ID", id);
    assertEquals(id, BeanUtils.getProperty(bean, "child.ID"));
    assertEquals(id.intValue(), bean.getChild().getID());
  }

  /**
   * Offers a no-argument and an (int, String) constructor for the newInstance tests, plus int,
   * String and two boolean properties, one read through isFlag and one through getFlag2.
   */
  private static class Bean
  {
    int ID;
    String name;
    boolean flag;
    boolean flag2;

    public Bean()
    {
    }

    public Bean(int id, String name)
    {
      ID = id;
      this.name = name;
    }

    public int getID()
    {
      return ID;
    }

    public void setID(int ID)
    {
      this.ID = ID;
    }

    public String getName()
    {
      return name;
    }

    public void setName(String name)
    {
      this.name = name;
    }

    public boolean isFlag()
    {
      return flag;
    }

    public void setFlag(boolean value)
    {
      this.flag = value;
    }

    public boolean getFlag2()
    {
      return flag2;
    }

    public void setFlag2(boolean value)
    {
      this.flag2 = value;
    }
  }

  /**
   * The int and long constructors come first and tie for a String argument.
   */
  private static class NumberBean
  {
    /**
     * Holds the argument of whichever constructor ran, boxed, so its type and value show which
     * overload was chosen: "5" only if the String one ran.
     */
    Object value;

    public NumberBean(int value)
    {
      this.value = value;
    }

    public NumberBean(long value)
    {
      this.value = value;
    }

    public NumberBean(String value)
    {
      this.value = value;
    }
  }

  /**
   * One property per primitive type; the accessor names drop the field prefixes, so the properties
   * are named byte, short, int and so on, with isBoolean as the boolean getter.
   */
  private static class PrimitiveTypeBean
  {
    byte aByte;
    short aShort;
    int anInt;
    long aLong;
    float aFloat;
    double aDouble;
    char aChar;
    boolean aBoolean;

    public byte getByte()
    {
      return aByte;
    }

    public void setByte(byte aByte)
    {
      this.aByte = aByte;
    }

    public short getShort()
    {
      return aShort;
    }

    public void setShort(short aShort)
    {
      this.aShort = aShort;
    }

    public int getInt()
    {
      return anInt;
    }

    public void setInt(int anInt)
    {
      this.anInt = anInt;
    }

    public long getLong()
    {
      return aLong;
    }

    public void setLong(long aLong)
    {
      this.aLong = aLong;
    }

    public float getFloat()
    {
      return aFloat;
    }

    public void setFloat(float aFloat)
    {
      this.aFloat = aFloat;
    }

    public double getDouble()
    {
      return aDouble;
    }

    public void setDouble(double aDouble)
    {
      this.aDouble = aDouble;
    }

    public char getChar()
    {
      return aChar;
    }

    public void setChar(char aChar)
    {
      this.aChar = aChar;
    }

    public boolean isBoolean()
    {
      return aBoolean;
    }

    public void setBoolean(boolean aBoolean)
    {
      this.aBoolean = aBoolean;
    }
  }

  /**
   * Setters whose parameter types are not String, used to test conversion from String; the Class
   * constructor serves the newInstance conversion test.
   */
  private static class StringConversionBean
  {
    Class type;
    byte[] bytes;
    char[] chars;
    Date date;

    public StringConversionBean()
    {
    }

    public StringConversionBean(Class type)
    {
      this.type = type;
    }

    public Class getType()
    {
      return type;
    }

    public void setType(Class type)
    {
      this.type = type;
    }

    public byte[] getBytes()
    {
      return bytes;
    }

    public void setBytes(byte[] bytes)
    {
      this.bytes = bytes;
    }

    public char[] getChars()
    {
      return chars;
    }

    public void setChars(char[] chars)
    {
      this.chars = chars;
    }

    public Date getDate()
    {
      return date;
    }

    public void setDate(Date date)
    {
      this.date = date;
    }
  }

  /**
   * Two setFoo overloads that differ only in parameter count.
   */
  private static class MultiArgSetterBean
  {
    String foo;

    public String getFoo()
    {
      return foo;
    }

    public void setFoo(String foo)
    {
      this.foo = foo;
    }

    public void setFoo(String foo, String bar)
    {
      this.foo = foo + bar;
    }
  }

  private static class ParentBean
  {
    /**
     * child starts as a Bean with ID 0 and an empty name, so dotted access works without setup
     * unless a test clears it.
     */
    Bean child = new Bean(0, "");

    public Bean getChild()
    {
      return child;
    }

    public void setChild(Bean child)
    {
      this.child = child;
    }
  }

  /**
   * Both setters share the name property but take different types; no getter matches that name, so
   * the test reads back through getString and getBoolean directly.
   */
  private static class OverloadedSetterBean
  {
    String string;
    boolean flag;

    public void setProperty(String string)
    {
      this.string = string;
    }

    public void setProperty(boolean flag)
    {
      this.flag = flag;
    }

    public String getString()
    {
      return string;
    }

    public boolean getBoolean()
    {
      return flag;
    }
  }

  /**
   * Exposes an indexed property, value, through getValue(int) and setValue(int, String), and a
   * List property, values; both operate on the same list.
   */
  private static class IndexedPropertyBean
  {
    // Fields ========================================================================================================

    List<String> values = new LinkedList<String>();

    // Public ========================================================================================================

    public String getValue(int index)
    {
      return values.get(index);
    }

    public void setValue(int index, String value)
    {
      values.set(index, value);
    }

    public List<String> getValues()
    {
      return values;
    }

    public void setValues(List<String> values)
    {
      this.values = values;
    }
  }
  
  /**
   * Only a getter over a final field, so the map itself is never replaced and keyed access must go
   * through the returned map.
   */
  private static class KeyedPropertyBean
  {
    final Map<String, String> map = new HashMap<String, String>();

    public Map<String, String> getMap()
    {
      return map;
    }
  }
}
