/*
 * Checks Pair's equals and hashCode through the base test case, which compares instances built by
 * the two factory methods, then checks the getters and that pairs with null on either side stay
 * consistent.
 */
package org.zaltanor.core.util;

import junitx.extensions.EqualsHashCodeTestCase;

// -----------------------------------------------------------------------
/**
 * Tests {@code Pair}.
 * 
 * @see Pair
 */
public class PairTest
  extends EqualsHashCodeTestCase
{
  // Overrides EqualsHashCodeTestCase--------------------------------------

  public PairTest(String name)
  {
    super(name);
  }

  @Override
  protected Object createInstance()
      throws Exception
  {
    return new Pair<String, String>("left", "right");
  }

  @Override
  protected Object createNotEqualInstance()
      throws Exception
  {
    // The left value matches createInstance, so inequality has to come from the right element,
    // which here is an Integer.
    return new Pair<String, Integer>("left", 1);
  }

  // Public ----------------------------------------------------------------

  /**
   * POJO bean check.
   */
  public void testBean()
  {
    int id = 10;
    String description = "ten";
    Pair<Integer, String> pair = new Pair<Integer, String>(id, description);
    // The cast unboxes the Integer so the int overload of assertEquals is used.
    assertEquals(id, (int)pair.getLeft());
    assertEquals(description, pair.getRight());
  }

  /**
   * Single value use case.
   */
  public void testSingle()
  {
    // Pair w/o right
    String value = "value";
    Pair<String, String> pair = Pair.create(value, null);
    // Each pair is built separately, so equality and hashing must compare contents and cope with a
    // null element.
    assertEquals(Pair.create(value, null).hashCode(), pair.hashCode());
    assertEquals(Pair.create(value, null), pair);
    // Pair w/o left
    pair = Pair.create(null, value);
    assertEquals(Pair.create(null, value).hashCode(), pair.hashCode());
    assertEquals(Pair.create(null, value), pair);
    // Pair with nulls
    pair = Pair.create(null, null);
    assertEquals(Pair.create(null, null).hashCode(), pair.hashCode());
    assertEquals(Pair.create(null, null), pair);
  }
}
