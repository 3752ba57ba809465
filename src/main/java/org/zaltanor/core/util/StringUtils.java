package org.zaltanor.core.util;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.text.EditorKit;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * A few common utility operations on strings.
 */
public class StringUtils {

  public static final String NULL = "<null>";

  /**
   * Truncates a string.
   *
   * @param s string to truncate
   * @param cchStart length of beginning of string
   * @param cchEnd length of end of string
   * @return truncated string
   */
  public static String truncate(String s, int cchStart, int cchEnd) {
    StringBuffer snew = new StringBuffer(s);
    String sStart = snew.length() >= cchStart ? snew.substring(0, cchStart) : snew.toString();
    snew.delete(0, sStart.length());
    String sEnd = snew.length() >= cchEnd ? snew.substring(snew.length() - cchEnd) : snew.toString();
    // Cuts only when the kept parts are shorter than the input: "abcdefghij" with 3 and 2 gives
    // "abc...ij".
    if (sStart.length() + sEnd.length() < s.length())
      return sStart + "..." + sEnd;
    return s;
  }

  /**
   * Pads a string.
   *
   * @param s string being padded
   * @param chPad pad character
   * @param cchResult total length of result
   * @return result of padding
   */
  public static String pad(String s, char chPad, int cchResult) {
    // Adds padding on the right only; a longer string is returned unchanged.
    int cchPad = cchResult - s.length();
    if (cchPad > 0) {
      char rgPadding[] = new char[cchPad];
      Arrays.fill(rgPadding, chPad);
      s += new String(rgPadding);
    }
    return s;
  }

  /**
   * Replace all occurrences of a string within a string.
   *
   * @param s string
   * @param sSearch what to replace
   * @param sReplace with what
   * @return result
   */
  public static String replaceAll(String s, String sSearch, String sReplace) {
    StringBuffer snew = new StringBuffer(s);
    int i = 0;
    while (true) {
      i = snew.indexOf(sSearch, i);
      if (i < 0)
        return snew.toString();
      snew.replace(i, i + sSearch.length(), sReplace);
      // Scanning resumes after the inserted text, so a replacement that contains the search
      // string, such as "a" to "aa", is not matched again.
      i += sReplace.length();
    }
  }

  /**
   * Escape a string
   *
   * @param s string to escape
   * @param sToEscape characters to escape
   * @param chEscape escape character
   * @return result
   */
  public static String escape(String s, String sToEscape, char chEscape) {
    StringBuffer sbuf = new StringBuffer(s);
    for (int i = 0; i < sbuf.length(); i++) {
      if (sToEscape.indexOf(sbuf.charAt(i)) != -1) {
        // The post-increment plus the loop increment step over both the inserted escape and the
        // original character, so "a,b" with ',' and '\\' gives "a\,b".
        sbuf.insert(i++, chEscape);  // inc i
      }
    }
    return sbuf.toString();
  }

  /**
   * Gets a string filled with a given character.
   *  
   * @param ch character
   * @param cch number of characters
   * @return string
   */
  public static String toString(char ch, int cch) {
    char[] rg = new char[cch];
    Arrays.fill(rg, ch);
    return new String(rg);
  }

  /**
   * Use this to customize how strings are made for objects.
   */
  public interface ToStringConverter {
    public String toString(Object obj);
  }
  public static final ToStringConverter DEFAULT_TO_STRING =
    new ToStringConverter() {
      public String toString(Object obj) { return obj == null ? NULL : obj.toString(); }
    };
  public static final ToStringConverter REFLECTION_TO_STRING =
    new ToStringConverter() {
      public String toString(Object obj) { return ToStringBuilder.reflectionToString(obj); }
    };

  public static String toString(Object obj, ToStringConverter converter) {
    if (converter == null)
      converter = DEFAULT_TO_STRING;
    return converter.toString(obj);
  }

  /**
   * Convert a collection to a string.
   *
   * @param col collection
   * @param separator separator between elements
   * @return string
   */
  public static String toString(Collection col, String separator, boolean fEscape, ToStringConverter converter) {
    StringBuffer buffer = new StringBuffer();
    for (Iterator it = col.iterator(); it.hasNext(); ) {
      String s = toString(it.next(), converter);
      if (fEscape) {
        // escape the separator, so the elements can be split apart again
        s = replaceAll(s, separator, "\\" + separator);
      }
      buffer.append(s);
      buffer.append(separator);
    }
    // Drops the trailing separator; an empty collection gives "".
    if (buffer.length() > 0) {
      int cch = buffer.length();
      buffer.delete(cch - separator.length(), cch);
    }
    return buffer.toString();
  }

  /**
   * Remove HTML formatting and get just the contents as plain text.
   *
   * @param sHTML HTML string
   * @return plain text
   */
  public static String toPlainText(String sHTML) {
    sHTML = sHTML.replaceAll("<br>", "<p>");
    JEditorPane pane = new JEditorPane("text/html", sHTML);
    StringWriter writer = new StringWriter();
    try {
      EditorKit kit = pane.getEditorKitForContentType("text/plain");
      kit.write(writer, pane.getDocument(), 0, pane.getDocument().getLength());
    } catch (Exception e) {
      // On failure the input comes back with its "<br>" tags already replaced.
      return sHTML;
    }
    return writer.toString().trim();
  }

  /**
   * Make an HTML string valid for display.
   *
   * @param sHTML HTML string
   * @return fixed HTML string
   */
  public static String normalizeHTML(String sHTML) {
    sHTML = StringUtils.replaceAll(sHTML, "<body>", "");
    sHTML = StringUtils.replaceAll(sHTML, "</body>", "");
    sHTML = StringUtils.replaceAll(sHTML, "<html>", "");
    sHTML = StringUtils.replaceAll(sHTML, "</html>", "");
    // Only exact lowercase tags are stripped, so wrapping an already normalized string again
    // yields the same string.
    return "<html><body>" + sHTML + "</body></html>";
  }

  /**
   * Wrap a plain text string as HTML.
   *
   * @param sPlain plain text string
   * @return HTML string
   */
  public static String toHTML(String sPlain) {
    // The ampersand goes first so the entities added below are not escaped again; "<" becomes
    // "&lt;", not "&amp;lt;".
    sPlain = StringUtils.replaceAll(sPlain, "&", "&amp;");
    sPlain = StringUtils.replaceAll(sPlain, "\"", "&quot;");
    sPlain = StringUtils.replaceAll(sPlain, "<", "&lt;");
    sPlain = StringUtils.replaceAll(sPlain, ">", "&gt;");
    sPlain = sPlain.replaceAll("\n", "<br>");
    return "<html><body>" + sPlain + "</body></html>";
  }

  /**
   * Get a byte array as a hex string.
   *
   * @param rgBytes byte array
   * @param separator use to separate bytes
   * @return string
   */
  public static String toHexString(byte[] rgBytes, char separator) {
    StringBuffer sbuf = new StringBuffer();
    for (int i = 0; i < rgBytes.length; i++) {
      byte b = rgBytes[i];
      // Masking after the shift drops sign extension, so byte -1 gives "FF". A separator of 0
      // means none, and none follows the last byte.
      sbuf.append(Integer.toHexString((b >> 4) & 0x0F));
      sbuf.append(Integer.toHexString(b & 0x0F));
      if (i < rgBytes.length - 1 && separator != 0) {
        sbuf.append(separator);
      }
    }
    return sbuf.toString().toUpperCase();
  }

  /**
   * Convert a string (created with {@link #toString}) to a list of strings.
   * @param s string to convert
   * @return list of strings
   */
  public static List<String> toList(String s) {
    if (s.length() == 0)
      return Collections.emptyList();
    // Splits only on commas not preceded by a backslash, so "a\,b,c" gives two parts, and keeps
    // empty first and last parts; trimming drops the space after a ", " separator, and "\," is
    // turned back into ",".
    String[] rgsParts = s.split("(?<!\\\\),", -1);
    List<String> listOut = new LinkedList<String>();
    for (int i = 0; i < rgsParts.length; i++) {
      String sPart = rgsParts[i].trim().replaceAll("\\\\,", "\\,");
      // The NULL marker written by DEFAULT_TO_STRING comes back as a real null element.
      listOut.add(NULL.equals(sPart) ? null : sPart);
    }
    return listOut;
  }

  /**
   * Disallow creation.
   */
  private StringUtils() { }

  /**
   * Static-esque method to determine if a string is null or empty.
   *
   * @param str the string to test
   * @return true if the string is null or empty
   */
  public static boolean isEmpty(final String str) {
    return str == null || str.length() == 0;
  }

}
