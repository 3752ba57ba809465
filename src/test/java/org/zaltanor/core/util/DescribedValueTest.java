/*
 * Runs the BeanTestCase contract against a DescribedValue built from fixed value and description
 * strings, then checks its toString.
 */
package org.zaltanor.core.util;

import java.util.Arrays;
import java.util.List;

/**
 * A {@link BeanTestCase} for a {@link DescribedValue}.
 */
public class DescribedValueTest extends BeanTestCase
{
  private static final String VALUE = "Value";
  private static final String DESCRIPTION = "Description";

  // BeanTestCase Methods ============================================================================================

  @Override
  protected Object newBean()
  {
    return new DescribedValue(VALUE, DESCRIPTION);
  }

  @Override
  protected List<Check> getPropertyChecks()
  {
    // Both checks are read-only, so testBean only confirms the constructor's values, with the
    // value exposed as proxiedObject.
    return Arrays.asList(
      Check.newReadOnly("proxiedObject", VALUE),
      Check.newReadOnly("description", DESCRIPTION));
  }

  // Test Methods ====================================================================================================

  /** Verify that instances implement {@code toString()} properly. */
  public void testToString()
  {
    assertEquals(DESCRIPTION, bean.toString());

    // With a null description, toString is expected to return the value instead.
    assertEquals(VALUE, new DescribedValue(VALUE, null).toString());
  }
}
