package org.zaltanor.core.util;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

import junit.framework.TestCase;

import org.apache.log4j.BasicConfigurator;

// -----------------------------------------------------------------------
/**
 * Tests <code>NumberUtils</code>.
 * 
 * @see NumberUtils
 */
public class NumberUtilsTest
  extends TestCase
{
  // Overrides TestCase ----------------------------------------------------

  @Override
  protected void setUp() throws Exception
  {
    BasicConfigurator.configure();
  }

  @Override
  protected void tearDown() throws Exception
  {
    BasicConfigurator.resetConfiguration();
  }

  // Public ----------------------------------------------------------------

  /**
   * Tests conversion to long unsigned.
   */
  public void testUnsignedLong()
  {
    // Some number that is more then allowed maximum by 128
    BigInteger numberOriginal = BigInteger.valueOf(Long.MAX_VALUE);
    // Long.MAX_VALUE + 128 = 2^63 + 127 = 9223372036854775935. Read as unsigned, this fits in 64
    // bits as the signed long -9223372036854775681.
    numberOriginal  = numberOriginal.add(BigInteger.valueOf(128));
    // Convert to long
    // Check parse overloading
    long signed = NumberUtils.parseUnsignedLong(numberOriginal.toString(10), 10);
    // The overload without a radix must give the same result as radix 10.
    assertEquals(signed, NumberUtils.parseUnsignedLong(numberOriginal.toString(10)));
    // Reverse
    BigInteger numberRestored = new BigInteger(
        NumberUtils.toUnsignedLongString(signed, 10));
    assertEquals(numberRestored, new BigInteger(
        NumberUtils.toUnsignedLongString(signed)));
    // Same
    assertEquals(numberOriginal, numberRestored);
    // Negative unsigned
    try
    {
      // A minus sign is not accepted for an unsigned value.
      NumberUtils.parseUnsignedLong("-1", 10);
      fail();
    }
    catch(NumberFormatException e)
    {
      // Expected
    }
    // Reflow
    try
    {
      // Long.MAX_VALUE * 10 is about 9.2e19, above the unsigned maximum 2^64 - 1 (about 1.8e19),
      // so parsing must fail rather than wrap around.
      NumberUtils.parseUnsignedLong(BigInteger.valueOf(Long.MAX_VALUE).
          multiply(BigInteger.TEN).toString(), 10);
      fail();
    }
    catch(NumberFormatException e)
    {
      // Expected
    }
  }

  /**
   * Tests conversion to int unsigned.
   */
  public void testUnsignedInt()
  {
    // Some number that is more then allowed maximum by 128
    BigInteger numberOriginal = BigInteger.valueOf(Integer.MAX_VALUE);
    // Integer.MAX_VALUE + 128 = 2147483775, stored as the signed int -2147483521.
    numberOriginal  = numberOriginal.add(BigInteger.valueOf(128));
    // Convert to int
    // Check parse overloading
    int signed = NumberUtils.parseUnsignedInt(numberOriginal.toString(10), 10);
    assertEquals(signed, NumberUtils.parseUnsignedInt(numberOriginal.toString(10)));
    // Reverse
    BigInteger numberRestored = new BigInteger(
        NumberUtils.toUnsignedIntString(signed, 10));
    assertEquals(numberRestored, new BigInteger(
        NumberUtils.toUnsignedIntString(signed)));
    // Same
    assertEquals(numberOriginal, numberRestored);
    // Negative unsigned
    try
    {
      NumberUtils.parseUnsignedInt("-1", 10);
      fail();
    }
    catch(NumberFormatException e)
    {
      // Expected
    }
    // Reflow
    try
    {
      // Integer.MAX_VALUE * 10 = 21474836470, above 4294967295, so parsing must fail.
      NumberUtils.parseUnsignedInt(BigInteger.valueOf(Integer.MAX_VALUE).
          multiply(BigInteger.TEN).toString(), 10);
      fail();
    }
    catch(NumberFormatException e)
    {
      // Expected
    }
  }

  /**
   * Tests byte arrey converstion to Hex string.
   */
  public void testByteArray()
  {
    // All possible bytes with gaps
    byte[] rgBytes = new byte[255];
    for(int i = 0; i < rgBytes.length; i++)
    {
      // Values 128 to 254 become negative bytes, which checks that the sign is not carried into
      // the hex digits.
      rgBytes[i] = (byte)i;
    }
    // Convert and check
    String string = NumberUtils.toByteArrayString(rgBytes);
    // Two hex digits per byte: 255 bytes give 510 characters.
    assertEquals(rgBytes.length*2, string.length());
    // The first 17 bytes, 0x00 to 0x10, give 34 characters; case is ignored on both sides.
    assertEquals("000102030405060708090A0B0C0D0E0F10", string.substring(0, 34).toUpperCase());
    byte[] rgResult = NumberUtils.parseByteArrayString(string);
    assertEquals(rgBytes.length, rgResult.length);
    for(int i = 0; i < rgBytes.length; i++)
    {
      assertEquals("Index " + i, rgBytes[i], rgResult[i]);
    }
    // Zero length
    assertEquals("", NumberUtils.toByteArrayString(new byte[0]));
    rgResult = NumberUtils.parseByteArrayString("");
    assertEquals(0, rgResult.length);
    // Check corner cases
    try
    {
      // A "0x" prefix is not part of the accepted format.
      NumberUtils.parseByteArrayString("0x");
      fail();
    }
    catch(NumberFormatException e)
    {
      // Expected
    }
    try
    {
      // An odd number of digits cannot form whole bytes and must be rejected.
      NumberUtils.parseByteArrayString("01a");
      fail();
    }
    catch(NumberFormatException e)
    {
      // Expected
    }
  }

  /**
   * MD5 calculation.
   * 
   * @throws UnsupportedEncodingException 
   */
  public void testMD5()
      throws UnsupportedEncodingException
  {
    String  MD5 = "86fb269d190d2c85f6e0468ceca42a20";
    // The digest is compared as hex with case ignored.
    byte[] rgMD5 = NumberUtils.MD5("Hello world!".getBytes("UTF-8"));
    assertEquals(MD5.toUpperCase(), NumberUtils.toByteArrayString(rgMD5).toUpperCase());
  }
}
