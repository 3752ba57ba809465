package org.zaltanor.core.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.TestCase;

import junitx.framework.Assert;

import org.apache.log4j.BasicConfigurator;

// -----------------------------------------------------------------------
/**
 * Tests {@link DynamicProxyUtils}.
 */
public class DynamicProxyUtilsTest
  extends TestCase
{
  // Overrides TestCase ----------------------------------------------------

  @Override
  protected void setUp() throws Exception
  {
    // Each call adds another console appender to the root logger, so tearDown must reset it or log
    // lines repeat across tests.
    BasicConfigurator.configure();
  }

  @Override
  protected void tearDown() throws Exception
  {
    // Removes the appender added in setUp so the next test starts with one.
    BasicConfigurator.resetConfiguration();
  }

  // Public ----------------------------------------------------------------

  /**
   * Tests <code>implement</code> basic functionality.
   */
  public void testImplementBasic()
  {
    // Basic bean implementation
    BasicBean basicBeanProxy = DynamicProxyUtils.implement(BasicBean.class);
    // Int property
    int int_ = 1;
    // The proxy must store setter values and return them from the matching getter, with no
    // implementing class written by hand.
    basicBeanProxy.setId(int_);
    assertEquals(int_, basicBeanProxy.getId());
    // String property
    String string = "basic bean";
    basicBeanProxy.setName(string);
    assertEquals(string, basicBeanProxy.getName());
    // boolean property
    boolean boolean_ = basicBeanProxy.isFlag();
    basicBeanProxy.setFlag(!boolean_);
    assertEquals(!boolean_, basicBeanProxy.isFlag());
    // Boolean property
    boolean boolean_2 = basicBeanProxy.getFlag2();
    basicBeanProxy.setFlag2(!boolean_2);
    assertEquals(!boolean_2, basicBeanProxy.getFlag2());
    // Can't implement class
    try
    {
      // implement accepts only interfaces; a concrete class such as BasicBeanImpl must be rejected
      // with IllegalArgumentException.
      DynamicProxyUtils.implement(BasicBeanImpl.class);
      fail();
    }
    catch(IllegalArgumentException e)
    {
      // Expected
    }
  }

  /**
   * Tests <code>implement</code> vases with given superceding class.
   */
  public void testImplementsWithSuperclass()
  {
    // The second argument is the superclass of the generated proxy, so the proxy is also an
    // instance of Bean.
    BasicBean basicBeanProxy = DynamicProxyUtils.implement(
        BasicBean.class, Bean.class);
    // Complete proxy with superclass
    String ownName = "name";
    basicBeanProxy.setName(ownName);
    assertTrue(basicBeanProxy instanceof Bean);

    // hashCode() and equals() use superclass
    BasicBean basicBeanProxy2 = DynamicProxyUtils.implement(
        BasicBean.class, Bean.class);
    // Two fresh proxies differ until their names match, so equality follows the state kept through
    // the superclass, not identity alone.
    Assert.assertNotEquals(basicBeanProxy, basicBeanProxy2);
    basicBeanProxy2.setName(basicBeanProxy.getName());
    assertEquals(basicBeanProxy, basicBeanProxy2);
    assertEquals(basicBeanProxy.hashCode(), basicBeanProxy2.hashCode());
  }

  /**
   * Tests <code>Class</code> handling semantics.
   */
  public void testClassSemantics()
  {
    Class<BasicBean> class_ = BasicBean.class;

    // Same class for same inheritance
    BasicBean proxy1 = DynamicProxyUtils.implement(class_);
    BasicBean proxy2 = DynamicProxyUtils.implement(class_);
    // The generated class is reused for the same interface, so repeated calls must not create new
    // classes.
    assertSame(proxy1.getClass(), proxy2.getClass());
    
    // Class with some superclass is not equals
    BasicBean proxy3 = DynamicProxyUtils.implement(class_, Bean.class);
    // A different superclass must give a distinct generated class, even for the same interface.
    Assert.assertNotEquals(proxy1.getClass(), proxy3.getClass());
  }

  /**
   * Tests <code>implement</code> vases with inhereted interfaces.
   */
  public void testImplementInherited()
  {
    // Multiple inherited bean
    MultipleInheritanceBean multipleInheritanceBeanProxy =
      DynamicProxyUtils.implement(MultipleInheritanceBean.class);
    // String property
    String name = "basic bean";
    // Accessors from every super-interface must be implemented, not only those declared on
    // MultipleInheritanceBean.
    multipleInheritanceBeanProxy.setName(name);
    assertEquals(name, multipleInheritanceBeanProxy.getName());
    // Another bean
    String anotherName = "another bean";
    multipleInheritanceBeanProxy.setAnotherName(anotherName);
    assertEquals(anotherName, multipleInheritanceBeanProxy.getAnotherName());
    // Multiple
    String multiName = "yet another bean";
    multipleInheritanceBeanProxy.setMultiName(multiName);
    assertEquals(multiName, multipleInheritanceBeanProxy.getMultiName());
  }

  /**
   * Tests <code>implement</code> with a property met twice, a getter-only property and two
   * interfaces with the same properties.
   */
  public void testImplementHierarchy()
  {
    DynamicProxyUtils.implement(MultipleInheritanceBean.class);
    DiamondBean diamondBeanProxy = DynamicProxyUtils.implement(DiamondBean.class);
    diamondBeanProxy.setAnotherName("another bean");
    assertEquals("another bean", diamondBeanProxy.getAnotherName());
    assertNull(DynamicProxyUtils.implement(ReadOnlyBean.class).getLabel());
  }

	/**
	 * Tests implementation of <tt>Collection</tt>, <tt>List</tt>, <tt>Set</tt>
	 * and <tt>Map</tt> values.
	 */
  public void testImplementCollectionBean()
  {
    // instanceof is false for null, so these checks require the getters to return non-null List,
    // Set and Map instances before any setter is called.
    CollectionBean collectionBeanProxy = DynamicProxyUtils.
        implement(CollectionBean.class);

    // Collection vs list
    List list = collectionBeanProxy.getList();
    assertTrue(list instanceof List);
	  Set set = collectionBeanProxy.getSet();
    assertTrue(set instanceof Set);
	  Map map = collectionBeanProxy.getMap(); 
    assertTrue(map instanceof Map);
  }

  /**
   * Tests <code>extractUnimplemented</code>.
   */
  public void testExtractUnimplementedInterfaces()
  {
    // No one inerfaces are implemented
    List<Class<?>> interfaces = DynamicProxyUtils.extractUnimplementedInterfaces(
        new OneTwoImpl(), new OneTwoDecoratorImpl());
    // Returns the decorator's interfaces that the object lacks, in the decorator's declaration
    // order, because list equality depends on order.
    assertEquals(Arrays.asList(new Class[] {OneDecorator.class, TwoDecorator.class}), interfaces);

    interfaces = DynamicProxyUtils.extractUnimplementedInterfaces(new OneDecorator() {
			public String getDecoratedOne()
      {
	      return null;
      }
    }, new OneTwoDecoratorImpl());
    // The anonymous object already implements OneDecorator, so only TwoDecorator remains.
    assertEquals(Arrays.asList(new Class[] {TwoDecorator.class}), interfaces);

    interfaces = DynamicProxyUtils.extractUnimplementedInterfaces(
        new OneTwoDecoratorImpl(), new OneTwoDecoratorImpl());
    // When the object implements every decorator interface, the result is an empty list, not null.
    assertEquals(Collections.emptyList(), interfaces);
  }

  // Decorate --------------------------------------------------------------

	/**
	 * Tests regular decoration.
	 */
  public void testDecorate()
  {
    // Decorate
    OneTwoImpl original = new OneTwoImpl();
    OneTwoDecoratorImpl decorator = new OneTwoDecoratorImpl();
    Object decorated = DynamicProxyUtils.decorate(original, decorator);
    // The result must still be an instance of the original class, so the decorated object is a
    // subtype of OneTwoImpl and not only an interface proxy.
    assertTrue(decorated instanceof OneTwoImpl);
    assertEquals(original.getOne(), ((One)decorated).getOne());
    assertEquals(original.getTwo(), ((Two)decorated).getTwo());
    assertDecorated(decorator, decorated);
    // Identity methods stay the original's
    assertEquals(original.hashCode(), decorated.hashCode());
    assertTrue(decorated.equals(original));
    // Decorate twice
    Object decorated2 = DynamicProxyUtils.decorate(decorated, decorator);
    // Decorating an object that already has all the decorator's interfaces returns the same
    // instance, with no second wrapper.
    assertSame(decorated2, decorated);
  }

	/**
	 * Tests decoration of <tt>String</tt>.
	 */
  public void testDecorateString()
  {
    try
    {
      // A String cannot be decorated and must be rejected with IllegalArgumentException.
      DynamicProxyUtils.decorate("string", new OneTwoDecoratorImpl());
      fail();
    }
    catch(IllegalArgumentException e)
    {
      // Expected
    }
  }

  /**
   * Tests decoration of <code>null</code> simple case.
   */
  public void testDecorateWithNull()
  {
    try
    {
      OneTwoImpl object = new OneTwoImpl();
      // A null decorator must fail with NullPointerException.
      DynamicProxyUtils.decorate(object, null);
      fail();
    }
    catch(NullPointerException e)
    {
      // Expected
    }
  }

  /**
   * Tests decoration of duplicate interfaces.
   */
  public void testDuplicateInterface()
  {
    // Unobstructed no problem
    Object object = DynamicProxyUtils.decorate(new OneTwoImpl(), new DuplicateImpl());
    // Both object and decorator now implement Duplicate; decorating one with the other must accept
    // the shared interface without throwing.
    Object decorator = DynamicProxyUtils.decorate(new OneTwoDecoratorImpl(),
        new DuplicateImpl());
    try
    {
      DynamicProxyUtils.decorate(object, decorator);
    }
    catch(Exception e)
    {
      fail();
    }
  }

  // Mix -------------------------------------------------------------------

	/**
	 * Tests regular mix.
	 */
  public void testMixed()
  {
    // Mix
    OneTwoImpl original = new OneTwoImpl();
    OneTwoDecoratorImpl decorator = new OneTwoDecoratorImpl();
    // Unlike decorate, the mixed result is only checked against the interfaces One and Two, not
    // the class OneTwoImpl.
    Object mixed = DynamicProxyUtils.mix(original, decorator);
    assertTrue(mixed instanceof One);
    assertEquals(original.getOne(), ((One)mixed).getOne());
    assertTrue(mixed instanceof Two);
    assertEquals(original.getTwo(), ((Two)mixed).getTwo());
    assertDecorated(decorator, mixed);
    // Decorate twice
    Object decorated2 = DynamicProxyUtils.decorate(mixed, decorator);
    // An object that is already mixed counts as decorated, so decorate returns it unchanged.
    assertSame(decorated2, mixed);
  }

	// Private ---------------------------------------------------------------

  /**
   * Asserts that <tt>object</tt> implements all properties of <tt>decorator</tt>.
   * 
   * @param decorator The decorator
   * @param object The object
   */
  private static void assertDecorated(
      OneTwoDecoratorImpl decorator, Object object)
  {
    // Each decorator interface must be present and forward its call to the decorator instance.
    assertTrue(object instanceof OneDecorator);
    assertEquals(decorator.getDecoratedOne(), ((OneDecorator)object).getDecoratedOne());
    assertTrue(object instanceof TwoDecorator);
    assertEquals(decorator.getDecoratedTwo(), ((TwoDecorator)object).getDecoratedTwo());
  }
  
	// Inner Classes ---------------------------------------------------------

	/**
	 * A simple bean implementation.
	 */
	private static class BasicBeanImpl
      implements BasicBean
	{
    /**
     * In this test this class is only used to check that implement rejects a concrete class.
     */
    private int id;
		private String name;

    private boolean flag;

		private boolean flag2;

		public BasicBeanImpl()
		{
			this(0, "");
		}

		public BasicBeanImpl(int id, String name)
		{
			this.id = id;
			this.name = name;
		}

		public int getId()
		{
			return id;
		}

		public void setId(int id)
		{
			this.id = id;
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
   * A <tt>One</tt> and <tt>Two</tt> implementation.
   */
  static class OneTwoImpl
      implements One, Two
  {
    /**
     * One
     */
    public String getOne()
    {
      return "one";
    }
  
    /**
     * Two
     */
    public String getTwo()
    {
      return "two";
    }
  }
  
  /**
   * Just a dummy implementation.
   */
  static class DuplicateImpl
      implements Duplicate
  {
  }
  
  /**
   * A decorator for <tt>One</tt> and <tt>Two</tt>.
   */
  static class OneTwoDecoratorImpl
      implements OneDecorator, TwoDecorator
  {
    /**
     * One. Will be duplicated with <tt>OneTwoImpl.getOne()</tt>.
     */
    public String getDecoratedOne()
    {
      return "decoratedOne";
    }
  
    /**
     * Two. Will be added on <tt>OneTwoImpl.getTwo()</tt>.
     */
    public String getDecoratedTwo()
    {
      return "decoratedTwo";
    }
  }
  
	// Inner Interfaces ------------------------------------------------------

  /**
   * Just an interface for dummy implementation.
   */
  interface Duplicate
  {
  }
  
  /**
   * An interface for decoration.
   */
  interface TwoDecorator
  {
    /**
     * Two. Will be added on <tt>OneTwoImpl.getTwo()</tt>.
     */
    String getDecoratedTwo();
  }
  
  /**
   * An interface for decoration.
   */
  interface OneDecorator
  {
    /**
     * One. Will be duplicated with <tt>OneTwoImpl.getOne()</tt>.
     */
    String getDecoratedOne();
  }

	/**
	 * An interface for implementation.
	 */
	interface Two
	{
		/**
		 * Two.
		 */
		String getTwo();
	}

	/**
	 * An interface for implementation.
	 */
	interface One
	{
		/**
		 * One.
		 */
		String getOne();
	}

  // ----------------------------------------------------------------------
  /**
   * A not so bean simple interface.
   */
	public interface BasicBean
	{
		int getId();
		void setId(int id);

		String getName();
		void setName(String name);

    /**
     * isFlag and getFlag2 cover both getter name forms for a boolean property.
     */
    boolean isFlag();
    void setFlag(boolean flag);

    boolean getFlag2();
    void setFlag2(boolean flag);
	}

  // ----------------------------------------------------------------------
  /**
   * Yet another bean.
   */
	public interface AnotherBasicBean
	{
		String getAnotherName();
		void setAnotherName(String anotherName);
	}

  // ----------------------------------------------------------------------
  /**
   * The bean consists of multiple inherited interfaces.
   */
	public interface MultipleInheritanceBean
      extends BasicBean, AnotherBasicBean
	{
		String getMultiName();
		void setMultiName(String multiName);
	}

  // ----------------------------------------------------------------------
  /**
   * Reaches AnotherBasicBean twice and redeclares its getter, so it has the same properties as
   * MultipleInheritanceBean.
   */
  public interface DiamondBean
      extends MultipleInheritanceBean, AnotherBasicBean
  {
    String getAnotherName();
  }

  // ----------------------------------------------------------------------
  /**
   * A bean with a getter-only property.
   */
  public interface ReadOnlyBean
  {
    String getLabel();
  }

  //-------------------------------------------------------------------------
  /**
   * A bean with collection properties.
   */
  public interface CollectionBean
  {
	  List getList();

	  void setList(List list);

	  Set getSet();

	  void setSet(Set set);

	  Map getMap();

	  void setMap(Map map);

	  Collection getCollection();

	  void setCollection(Collection collection);
  }
}
