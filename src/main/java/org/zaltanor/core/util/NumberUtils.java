/*
 * Converts between signed int and long values and their unsigned readings as text, turns byte
 * arrays into two-digit lowercase hex and back, and computes MD5 digests. Unsigned parsing goes
 * through BigInteger so that sign and width can be checked before the value is truncated. Unsigned
 * formatting reads the two's-complement bits back through a hex string.
 */
package org.zaltanor.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Number utilities
 */
public abstract class NumberUtils {

    public static long parseUnsignedLong(String str) throws NumberFormatException {
        return parseUnsignedLong(str, 10);
    }

    public static long parseUnsignedLong(String str, int radix) throws NumberFormatException {
        BigInteger val = new BigInteger(str, radix);

        // A negative value is rejected outright, and a bitLength above 64 means more than 64 bits
        // are needed, so the largest value accepted is 2^64 - 1.
        if (val.signum() < 0)
            throw new NumberFormatException("Negative value.");
        if (val.bitLength() > 64)
            throw new NumberFormatException("Exceeds 64 bits.");

        // longValue keeps only the low 64 bits, so values above Long.MAX_VALUE come back negative:
        // "18446744073709551615" returns -1.
        return val.longValue();
    }

    public static int parseUnsignedInt(String str) throws NumberFormatException {
        return parseUnsignedInt(str, 10);
    }

    public static int parseUnsignedInt(String str, int radix) throws NumberFormatException {
        BigInteger val = new BigInteger(str, radix);

        if (val.signum() < 0)
            throw new NumberFormatException("Negative value");
        if (val.bitLength() > 32)
            throw new NumberFormatException("Exceeds 32 bits");

        // The same truncation applies on 32 bits: "4294967295" returns -1.
        return val.intValue();
    }

    public static String toUnsignedLongString(long lValue) {
        return toUnsignedLongString(lValue, 10);
    }

    public static String toUnsignedLongString(long lValue, int radix) {

        // Long.toHexString prints the bits as unsigned, so -1 becomes "ffffffffffffffff".
        // BigInteger reads that as 18446744073709551615 before printing it in the requested radix.
        BigInteger bigInt = new BigInteger(Long.toHexString(lValue), 16);

        return bigInt.toString(radix);
    }

    public static String toUnsignedIntString(int value) {
        return toUnsignedIntString(value, 10);
    }

    public static String toUnsignedIntString(int value, int radix) {

        BigInteger bigInt = new BigInteger(Integer.toHexString(value), 16);

        return bigInt.toString(radix);
    }

    /**
     * Returns hex string representation of byte[].
     *
     * @param rgBytes Input byte array.
     * @return Hex string.
     */
    public static String toByteArrayString(byte[] rgBytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < rgBytes.length; i++) {
            // Masking with 0xFF undoes sign extension, so byte -1 gives "ff". Values under 16 give
            // one digit, such as 10 giving "a", which is padded to "0a".
            String toHex = Integer.toHexString(0xFF & rgBytes[i]);
            if (toHex.length() == 1) {
                sb.append('0').append(toHex);
            } else {
                sb.append(toHex);
            }
        }
        return sb.toString();
    }

    /**
     * Parses a hex string into a byte[].
     *
     * @param string Hex string.
     * @return Byte array.
     * @throws NumberFormatException If the string is not a sequence of two-digit hex values.
     */
    public static byte[] parseByteArrayString(String string) throws NumberFormatException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        StringReader reader = new StringReader(string);
        char[] chByte = new char[2];
        try {
            // Each pass reads two characters. An odd-length string leaves a one-character last
            // read, which is rejected. Non-hex pairs fail in Integer.parseInt with a
            // NumberFormatException, and an empty string yields an empty array.
            for (int read; (read = reader.read(chByte)) != -1; ) {
                if (read != chByte.length) {
                    throw new NumberFormatException("Not a byte array: " + string);
                }
                os.write(Integer.parseInt(new String(chByte), 16));
            }
        } catch (IOException e) {
            throw new InternalError(); // impossible
        }
        return os.toByteArray();
    }

    public static byte[] MD5(byte[] rgInput) {
        MessageDigest digester;
        try {
            digester = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new InternalError("Failed to get MD5 digester");
        }
        digester.update(rgInput);
        // Returns the 16-byte digest of the whole input.
        return digester.digest();
    }

}
