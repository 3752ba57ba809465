package org.zaltanor.core.util;

import junitx.extensions.EqualsHashCodeTestCase;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * A {@link Bean}-based JavaBean contract test.
 */
public class BeanTest extends EqualsHashCodeTestCase
{
  // Constructors ====================================================================================================

  /**
   * Create an instance with the test's name.
   */
  public BeanTest()
  {
    super("BeanTest");
  }

  // EqualsHashCodeTestCase methods ==================================================================================

  protected Object createInstance()
  {
    // Each call builds a new bean with the same name and ID 0, so two calls must yield equal
    // instances.
    return new TestBean("equal instance");
  }

  /**
   * Differs from the bean of createInstance in both name and ID (1 against the default 0).
   */
  protected Object createNotEqualInstance()
  {
    TestBean bean = new TestBean("not equal instance");
    bean.setID(1);
    return bean;
  }

  // Test methods ====================================================================================================

  /** Verify that bean implements {@code toString()} properly. */
  public void testToString()
  {
    TestBean bean = new TestBean("instance");
    // The expected text is built by reflection over the bean's fields, so toString must match that
    // format exactly.
    assertEquals(ToStringBuilder.reflectionToString(bean), bean.toString());
  }

  // Inner Classes ===================================================================================================

  /** A {@link Bean} subclass for testing {@link Bean}'s methods. */
  class TestBean extends Bean
  {
    private int ID;
    private String name;

    public TestBean(String name)
    {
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
  }
}
