/*
 * Converts and formats Persian and Arabic text. It shapes letters held as chars in the
 * U+0080–U+00FF range into Unicode Arabic presentation forms in visual (reversed) order, maps
 * Arabic-Indic and extended Arabic-Indic digits to ASCII, and formats amounts, dates and grouped
 * numbers. It also filters and splits strings, tests password strength and moves between byte
 * arrays and strings. All methods are static and none keeps state between calls.
 * toPresentationForms first runs groupDigitRuns, then picks each letter's form from
 * isJoiningBefore on the previous char and isRightJoining on the next; formatAmount chains
 * stripLeadingZeros into groupThousands, and reverseRtlRuns relies on isExtendedArabicDigit, which
 * goes through toUnicodeEscape.
 */
package com.com.isc.util;

import java.util.Vector;

public class PersianText {

  /**
   * The ten Arabic-Indic digits U+0660 to U+0669 in ascending order, so each digit's value equals
   * its index.
   */
  static char arabicIndicDigits[] = {'\u0660','\u0661','\u0662','\u0663',
  '\u0664','\u0665','\u0666','\u0667','\u0668','\u0669'};

  /**
   * Keeps only the chars that isPrintableAscii accepts, '!' through '~', so spaces, tabs and all
   * non-ASCII letters are dropped: "a b" followed by U+06F3 and "c" becomes "abc". A null input
   * gives null.
   */
  public static String filterAscii(String data){
    String strprint;
    if(data == null){
      strprint = null;
    } else {
      try{
        strprint = "";
        for (int i = 0; i < data.length(); i++) {
          //only printable characters are returned
          if (isPrintableAscii(data.charAt(i))){
            strprint += data.charAt(i);
          }
        }
      } catch (Exception x) {
        // If anything in the loop throws, the untouched input is returned instead of a partial
        // result.
        strprint = data; //on error, return full data
      }
    }
    return strprint;
  }

   // Removes unicode control chars
  public static String removeControlChars(String data){
    // \p{C} is the Unicode "Other" category, so besides control chars it also removes format chars
    // such as the zero-width non-joiner U+200C, plus private-use and unassigned code points. A
    // null data makes replaceAll throw; the exception is swallowed and null is returned.
    try {
      data = data.replaceAll("\\p{C}", "");
    } catch (Exception e) {}
    return data;
  }


  // Asserts that the dataIn String obj is a four digits eg '1705', where first two digits represents
  // year, from 00 to 99, and last two represents month, from 01 to 12
  public static boolean isValidYearMonth(String dataIn) {
    boolean isValid = false;
    // The length and digit checks run first, so the regex only ever sees four ASCII digits. With
    // exactly four chars its optional "0?" must match, which limits months to 01 through 12:
    // "1705" passes, while "1713" and "1700" fail. A null argument throws NullPointerException.
    if (dataIn.length() == 4 && isAllDigits(dataIn)) {
      isValid = dataIn.matches("^\\d{2}(1[0-2]|(0?[1-9]))$");
    }
    return isValid;
  }

  /**
   * Compares the lowercase escape text from toUnicodeEscape with the ten code points U+06F0 to
   * U+06F9, ignoring case. It is true only for extended Arabic-Indic digits: U+06F3 matches, while
   * the Arabic-Indic U+0663 does not.
   */
  public static boolean isExtendedArabicDigit(char newChar) {
    String unicodeChar = toUnicodeEscape(newChar);
    return ("\\u06F0".equalsIgnoreCase(unicodeChar)
            || "\\u06F1".equalsIgnoreCase(unicodeChar)
            || "\\u06F2".equalsIgnoreCase(unicodeChar)
            || "\\u06F3".equalsIgnoreCase(unicodeChar)
            || "\\u06F4".equalsIgnoreCase(unicodeChar)
            || "\\u06F5".equalsIgnoreCase(unicodeChar)
            || "\\u06F6".equalsIgnoreCase(unicodeChar)
            || "\\u06F7".equalsIgnoreCase(unicodeChar)
            || "\\u06F8".equalsIgnoreCase(unicodeChar)
            || "\\u06F9".equalsIgnoreCase(unicodeChar));
  }

  /**
   * Reverses each maximal run of ASCII digits, '.', ',' and '/' in place and copies every other
   * char unchanged, so "ab12.5c" becomes "ab5.21c". toPresentationForms later reverses the whole
   * string, which puts these runs back in reading order. cflag is true while outside a run, and
   * strorder holds the current run, built backwards by prepending.
   */
  private static String groupDigitRuns(String strdata) {
    String newdata = "",strorder = "";
    char newchr;
    boolean cflag = true;
    int strlen = strdata.length();
    for (int i = 0; i < strlen; i++) {
      newchr = strdata.charAt(i);
      if ((newchr >= '0' && newchr <= '9') || (newchr == '.') || (newchr == ',') || (newchr == '/')){
        if (cflag){ //not in digit run
          strorder = String.valueOf(newchr);
          cflag = false;
        }else { //in digit run
          strorder = newchr + strorder;
        }
      }else { //not in digit run
        if (cflag){
          newdata += newchr; //writing a persian char directly (not in a digit run)
        }else {
          // A char outside the run set closes the run: the reversed run is written before that
          // char and the state resets.
          newdata += strorder + newchr; //writing ordered digit run, and the persian char
          strorder = "";
          cflag = true;
        }
      }
    }
    // A run that reaches the end of the input is still pending in strorder and is flushed here, so
    // "x12" gives "x21".
    return newdata + strorder; //order the residual digit run
  }

  /**
   * Adds a '-' after every fourth char, counted by k. "123456" becomes "1234-56", and "12345678"
   * becomes "1234-5678-", ending in a dash because its length is a multiple of four. Empty input
   * returns "".
   */
  public static String groupByFour(String phoneno) {
    StringBuffer phnobuf = new StringBuffer();
    int k = 0;
    for (int j = 0; j < phoneno.length(); j++) {
      k++;
      phnobuf.append(phoneno.substring(j, j + 1));
      if (k % 4 == 0) {
        phnobuf.append("-");
      }
    }
    return phnobuf.toString();
  }

  // Removes a general char from beginning of a supplied string
  public static String trimLeadingChar(String source,char ch){
      char chr = ch;
      int i=0;
      String res;

      // Counts the leading run of ch. An empty source throws StringIndexOutOfBoundsException on
      // the first charAt.
      while(source.charAt(i)==chr){
          i++;
          // When every char equals ch, one ch is returned instead of an empty string. So ("000",
          // '0') gives "0", while "00120" gives "120".
          if(i==source.length()){
              res = String.valueOf(ch);
              return res;
          }
      }
      res = source.substring(i);
      return res;
  }

  // Padd a character on left of a string, to posLen size
  public static String padLeft(String data, char ch, int posLen) {
    int strlen = data.length();
    // Prepends one ch per missing position, so ("42", '0', 5) gives "00042". Input already at or
    // beyond posLen comes back unchanged and is never truncated.
    if (strlen < posLen) {
      for (int i = strlen; i < posLen; i++) {
        data = ch + data;
      }
    }
    return data;
  }

  // Removes all instances of regex from data string
  public static String removeMatches(String data, String regex) {
    // regex follows java.util.regex syntax, so metacharacters such as '.' or '+' must be escaped
    // to be removed literally.
    return data.replaceAll(regex, "");
  }

  // Replace all instances of regex from data string with replacement
  public static String replaceAllMatches(String data, String regex, 
          String replacement) {
    // As in String.replaceAll, '$' in replacement refers to groups and a backslash escapes the
    // next char.
    return data.replaceAll(regex, replacement);
  }

  public static String decodeBytes(byte[] data) {
    // Only the result of org.b.b.a.d.a is turned into text. The length test below checks the
    // original data.
    byte[] converted = org.b.b.a.d.a(data);
    String output = null;

    // output stays null for an empty data array and starts as an empty string otherwise.
    if (data.length > 0) {
      output = "";
    }

    for (int i = 0; i < converted.length; i++) {
      // A plain byte-to-char cast sign-extends, so bytes 0x80 to 0xFF become chars U+FF80 to
      // U+FFFF; bytesToLatin1 masks with 0xff instead.
      output = output + (char) converted[i];
    }
    return output;
  }

  public static String[] splitByDelimiters(String data, String[] delimeters) {

    // Returns an empty array for null or empty data or a null or empty delimiter list. Delimiters
    // are located with indexOf as whole strings, but a delimiter at the front is stripped with
    // substring(1), one char at a time.
    if (data == null || data.length() == 0 || delimeters == null
            || delimeters.length == 0) {
      return new String[]{};
    }

    Vector<String> tokens = new Vector<String>();

    int[] locDelims = new int[delimeters.length];
    String remaining = data;

    //trim any leading delimeter
    for (String delim : delimeters) {
      if (remaining.startsWith(delim)) {
        remaining = remaining.substring(1);
      }
    }

    // Each pass cuts the token that comes before the nearest delimiter. For "a,b;c" with "," and
    // ";", locDelims is [1,3], so the token is "a" and ",b;c" is trimmed to "b;c". The next passes
    // give "b" and then "c", which has no delimiter left and is taken whole, so the result is [a,
    // b, c].
    while (!remaining.equals("")) {

      // This trim and the one at the end of the previous pass each remove one delimiter char. Two
      // adjacent delimiters, as in "a,,b", therefore yield no empty token.
      for (String delim : delimeters) {
        if (remaining.startsWith(delim)) {
          remaining = remaining.substring(1);
        }
      }

      boolean newDelimExists = false;

      for (int i = 0; i < delimeters.length; i++) {
        locDelims[i] = remaining.indexOf(delimeters[i]);
      }

      // The search starts at the last index and skips indices at or beyond it. A delimiter that is
      // the final char still sets newDelimExists but leaves foundDelimIdx at length-1: "ab," gives
      // the token "ab" and an empty remainder.
      int foundDelimIdx = remaining.length() - 1;

      //find the minimum index of any possible entries of delimeters
      for (int dIdx : locDelims) {
        if (dIdx != -1) {
          newDelimExists = true;
        }

        if (dIdx == -1 || dIdx >= foundDelimIdx) {
          continue;
        } else {
          foundDelimIdx = dIdx;
        }
      }

      if (newDelimExists) {
        String newToken = remaining.substring(0, foundDelimIdx);

        // Here the only delimiter found is the last char, so it is discarded by clearing
        // remaining. Otherwise remaining keeps the delimiter at its front for the trim below.
        if (foundDelimIdx == remaining.length() - 1) {
          remaining = "";
        } else {
          remaining = remaining.substring(foundDelimIdx);
        }

        tokens.add(newToken);
      } else {
        tokens.add(remaining);
        remaining = "";
      }

      //trim any leading delimeter
      for (String delim : delimeters) {
        if (remaining.startsWith(delim)) {
          remaining = remaining.substring(1);
        }
      }
    }

    // Copies the collected tokens into the array in the order they were found.
    String[] returnTokens = new String[tokens.size()];

    for (int i = 0; i < tokens.size(); i++) {
      returnTokens[i] = tokens.get(i);
    }

    return returnTokens;

  }

  public static String toUnicodeEscape(char inputChar) {
    // Writes a backslash, 'u' and the char's code as four lowercase hex digits, so 'A' ends in
    // 0041 and U+06F3 ends in 06f3. This lowercase output is why isExtendedArabicDigit compares
    // while ignoring case.
    return String.format("\\u%04x", (int) inputChar);
  }

  // Shapes the supplied text into presentation forms, in reversed (visual) order
  public static String toPresentationForms(String spdata) {
    String newdata, order = "";

    int strlen = 0;
    char newchr;
    // prevchr starts as a space, which isJoiningBefore rejects, so the first letter never takes a
    // form joined to a previous letter.
    char prevchr = ' ';

    // A trailing space is added as a sentinel. strlen excludes it, so it is never output, but
    // newdata.charAt(a+1) always exists and the last letter sees a neighbour that does not join.
    newdata = groupDigitRuns(spdata) + " ";

    strlen = newdata.length() - 1;
    // Each output char is prepended to order, so the result comes out reversed in visual order.
    // Example: for U+00C8 then U+00C7, the first letter has the space before it and a
    // right-joining char after it, giving U+FE91. The second letter follows U+00C8, which joins
    // before it, giving U+FE8E. The result is U+FE8E U+FE91.
    for (int a = 0; a < strlen; a++) {
      newchr = newdata.charAt(a);
      switch (newchr)
      {
        // A letter that never joins to the following letter tests only the previous char and picks
        // one of two forms.
        case '\u008e':
        if (isJoiningBefore(prevchr))
          order = "\uFB8B" + order; //joining before
        else
          order = "\uFB8A" + order; //non joining before
        break;

        // Each four-form letter maps to consecutive code points from a base: base+0 when neither
        // neighbour joins, base+1 when only the previous one joins, base+2 when only the next one
        // joins, and base+3 when both join. These match the isolated, final, initial and medial
        // presentation forms; here the base is U+FB7A.
        case '\u008d':
        if (isJoiningBefore(prevchr))
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFB7D" + order; //joining before / joining after
          }
          else
          {
            order = "\uFB7B" + order; //joining before / non-joining after
          }
        }
        else
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFB7C" + order; //non-joining before / joining after
          }
          else
          {
            order = "\uFB7A" + order; //non-joining before / non-joining after
          }
        }
        break;

        case '\u0090':
        if (isJoiningBefore(prevchr))
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFB95" + order; //joining before / joining after
          }
          else
          {
            order = "\uFB93" + order; //joining before / non-joining after
          }
        }
        else
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFB94" + order; //non-joining before / joining after
          }
          else
          {
            order = "\uFB92" + order; //non-joining before / non-joining after
          }
        }
        break;

        case '\u0081':
        if (isJoiningBefore(prevchr))
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFB59" + order; //joining before / joining after
          }
          else
          {
            order = "\uFB57" + order; //joining before / non-joining after
          }
        }
        else
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFB58" + order; //non-joining before / joining after
          }
          else
          {
            order = "\uFB56" + order; //non-joining before / non-joining after
          }
        }
        break;

        // U+00DF and U+0098 share one set of outputs, as do U+00EC and U+00ED further down.
        case '\u00df':
        case '\u0098':
        if (isJoiningBefore(prevchr))
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFEDC" + order; //joining before / joining after
          }
          else
          {
            order = "\uFEDA" + order; //joining before / non-joining after
          }
        }
        else
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFEDB" + order; //non-joining before / joining after
          }
          else
          {
            order = "\uFED9" + order; //non-joining before / non-joining after
          }
        }
        break;

        // These two codes map to one fixed form with no neighbour checks.
        case '\u00c1':
        order = "\uFE80" + order;
        break;

        case '\u00c2':
        order = "\uFE81" + order;
        break;

        case '\u00c7':
        if (isJoiningBefore(prevchr))
          order = "\uFE8E" + order;
        else
          order = "\uFE8D" + order;
        break;

        case '\u00c6':
        if (isJoiningBefore(prevchr))
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFE8C" + order;
          }
          else
          {
            order = "\uFE8A" + order;
          }
        }
        else
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFE8B" + order;
          }
          else
          {
            order = "\uFE89" + order;
          }
        }
        break;

        case '\u00c8':
        if (isJoiningBefore(prevchr))
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFE92" + order;
          }
          else
          {
            order = "\uFE90" + order;
          }
        }
        else
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFE91" + order;
          }
          else
          {
            order = "\uFE8F" + order;
          }
        }
        break;

        case '\u00ca':
        if (isJoiningBefore(prevchr))
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFE98" + order;
          }
          else
          {
            order = "\uFE96" + order;
          }
        }
        else
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFE97" + order;
          }
          else
          {
            order = "\uFE95" + order;
          }
        }
        break;

        case '\u00cb':
        if (isJoiningBefore(prevchr))
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFE9C" + order;
          }
          else
          {
            order = "\uFE9A" + order;
          }
        }
        else
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFE9B" + order;
          }
          else
          {
            order = "\uFE99" + order;
          }
        }
        break;

        case '\u00cc':
        if (isJoiningBefore(prevchr))
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFEA0" + order;
          }
          else
          {
            order = "\uFE9E" + order;
          }
        }
        else
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFE9F" + order;
          }
          else
          {
            order = "\uFE9D" + order;
          }
        }
        break;

        case '\u00cd':
        if (isJoiningBefore(prevchr))
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFEA4" + order;
          }
          else
          {
            order = "\uFEA2" + order;
          }
        }
        else
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFEA3" + order;
          }
          else
          {
            order = "\uFEA1" + order;
          }
        }
        break;

        case '\u00ce':
        if (isJoiningBefore(prevchr))
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFEA8" + order;
          }
          else
          {
            order = "\uFEA6" + order;
          }
        }
        else
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFEA7" + order;
          }
          else
          {
            order = "\uFEA5" + order;
          }
        }
        break;

        case '\u00cf':
        if (isJoiningBefore(prevchr))
          order = "\uFEAA" + order;
        else
          order = "\uFEA9" + order;
        break;

        case '\u00d0':
        if (isJoiningBefore(prevchr))
          order = "\uFEAC" + order;
        else
          order = "\uFEAB" + order;
        break;

        case '\u00d1':
        if (isJoiningBefore(prevchr))
          order = "\uFEAE" + order;
        else
          order = "\uFEAD" + order;
        break;

        case '\u00d2':
        if (isJoiningBefore(prevchr))
          order = "\uFEB0" + order;
        else
          order = "\uFEAF" + order;
        break;

        case '\u00d3':
        if (isJoiningBefore(prevchr))
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFEB4" + order;
          }
          else
          {
            order = "\uFEB2" + order;
          }
        }
        else
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFEB3" + order;
          }
          else
          {
            order = "\uFEB1" + order;
          }
        }
        break;

        case '\u00d4':
        if (isJoiningBefore(prevchr))
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFEB8" + order;
          }
          else
          {
            order = "\uFEB6" + order;
          }
        }
        else
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFEB7" + order;
          }
          else
          {
            order = "\uFEB5" + order;
          }
        }
        break;

        case '\u00d5':
        if (isJoiningBefore(prevchr))
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFEBC" + order;
          }
          else
          {
            order = "\uFEBA" + order;
          }
        }
        else
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFEBB" + order;
          }
          else
          {
            order = "\uFEB9" + order;
          }
        }
        break;

        case '\u00d6':
        if (isJoiningBefore(prevchr))
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFEC0" + order;
          }
          else
          {
            order = "\uFEBE" + order;
          }
        }
        else
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFEBF" + order;
          }
          else
          {
            order = "\uFEBD" + order;
          }
        }
        break;

        case '\u00d8':
        if (isJoiningBefore(prevchr))
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFEC4" + order;
          }
          else
          {
            order = "\uFEC2" + order;
          }
        }
        else
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFEC3" + order;
          }
          else
          {
            order = "\uFEC1" + order;
          }
        }
        break;

        case '\u00d9':
        if (isJoiningBefore(prevchr))
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFEC8" + order;
          }
          else
          {
            order = "\uFEC6" + order;
          }
        }
        else
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFEC7" + order;
          }
          else
          {
            order = "\uFEC5" + order;
          }
        }
        break;

        case '\u00da':
        if (isJoiningBefore(prevchr))
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFECC" + order;
          }
          else
          {
            order = "\uFECA" + order;
          }
        }
        else
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFECB" + order;
          }
          else
          {
            order = "\uFEC9" + order;
          }
        }
        break;

        case '\u00db':
        if (isJoiningBefore(prevchr))
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFED0" + order;
          }
          else
          {
            order = "\uFECE" + order;
          }
        }
        else
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFECF" + order;
          }
          else
          {
            order = "\uFECD" + order;
          }
        }
        break;

        case '\u00dd':
        if (isJoiningBefore(prevchr))
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFED4" + order;
          }
          else
          {
            order = "\uFED2" + order;
          }
        }
        else
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFED3" + order;
          }
          else
          {
            order = "\uFED1" + order;
          }
        }
        break;

        case '\u00de':
        if (isJoiningBefore(prevchr))
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFED8" + order;
          }
          else
          {
            order = "\uFED6" + order;
          }
        }
        else
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFED7" + order;
          }
          else
          {
            order = "\uFED5" + order;
          }
        }
        break;

        case '\u00e1':
        if (isJoiningBefore(prevchr))
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFEE0" + order;
          }
          else
          {
            order = "\uFEDE" + order;
          }
        }
        else
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFEDF" + order;
          }
          else
          {
            order = "\uFEDD" + order;
          }
        }
        break;

        case '\u00e3':
        if (isJoiningBefore(prevchr))
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFEE4" + order;
          }
          else
          {
            order = "\uFEE2" + order;
          }
        }
        else
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFEE3" + order;
          }
          else
          {
            order = "\uFEE1" + order;
          }
        }
        break;

        case '\u00e4':
        if (isJoiningBefore(prevchr))
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFEE8" + order;
          }
          else
          {
            order = "\uFEE6" + order;
          }
        }
        else
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFEE7" + order;
          }
          else
          {
            order = "\uFEE5" + order;
          }
        }
        break;

        case '\u00e5':
        if (isJoiningBefore(prevchr))
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFEEC" + order;
          }
          else
          {
            order = "\uFEEA" + order;
          }
        }
        else
        {
          if (isRightJoining(newdata.charAt(a+1)))
          {
            order = "\uFEEB" + order;
          }
          else
          {
            order = "\uFEE9" + order;
          }
        }
        break;

        case '\u00e6':
        if (isJoiningBefore(prevchr))
          order = "\uFEEE" + order;
        else
          order = "\uFEED" + order;
        break;

        case '\u00ec':
        case '\u00ed':
          if (isJoiningBefore(prevchr))
          {
            if (isRightJoining(newdata.charAt(a+1)))
            {
              order = "\uFEF4" + order;
            }
            else
            {
              order = "\uFEF2" + order;
            }
          }
          else
          {
            if (isRightJoining(newdata.charAt(a+1)))
            {
              order = "\uFEF3" + order;
            }
            else
            {
              order = "\uFEF1" + order;
            }
          }
          break;

          // Parentheses are swapped because the string is reversed, so "(x)" comes out as "(x)"
          // rather than ")x(".
          case '(':
            order = ")" + order;
          break;
          case ')':
            order = "(" + order;
          break;

        // Every other char, including ASCII letters, digits and Unicode Arabic letters, is copied
        // unchanged; only its position is reversed.
        default:
          order = String.valueOf(newchr) + order;
      }
      // prevchr keeps the raw input char rather than the shaped form, which is the coding that
      // isJoiningBefore tests.
      prevchr = newchr;
    }
    return order;
  }

  public static String bytesToLatin1(byte[] data) {
    String out = null;

    // An empty array returns null, not "".
    if(data.length > 0){
      out = "";
    } 

    for (int i = 0; i < data.length; i++) {
      // proper treatment of strings containing unsigned byte values:
      out  = out + (char)((data[i])&0xff);
    }

    /*Binary-compatible with ISO 8859-1 encoding (which is a one byte encoding)*/
    return out;
  }
  public static byte[] encodeBytes(String data) {
    // getBytes() with no argument uses the platform default charset, so the bytes passed to
    // org.b.b.a.d.b depend on JVM settings.
    return org.b.b.a.d.b(data.getBytes());
  }
  public static String transcodeBytes(byte[] data) {
    String strpkt;

    // Follows the same steps as decodeBytes but goes through org.b.b.a.a_2.a: strpkt is null for
    // empty input, and each converted byte is cast to a char.
    byte[] converted=org.b.b.a.a_2.a(data);

    if(data.length > 0){
    strpkt = "";
    }else{
      strpkt = null;
    }

    for (int l = 0; l < converted.length; l++)
    {
      // cast byte to char
      strpkt += (char) converted[l];
    }
    return strpkt;
  }

  public static boolean isPrintableAscii(char newChar){
    // Accepts chars strictly between space and DEL, that is '!' through '~'; the space itself does
    // not count.
    return (newChar >' ' && newChar < '\u007F');
  }

  // Binary-compatible with ISO 8859-1 encoding (which is a one byte encoding)
  public static byte[] stringToBytes(String data) {
    byte[] converted = new byte[data.length()];

    for (int m = 0; m < data.length(); m++) {
      // Keeps only the low 8 bits of each char, so U+06F3 becomes byte 0xF3 and loses its upper
      // byte.
      converted[m] = (byte) ((data.charAt(m)) & 0xff);
    }
    return converted;
  }

  private static boolean isPersianLetter(char newChar) {
    // True for the Unicode letters U+0626–U+063A and U+0640–U+064A plus six Persian letters. It
    // tests real Unicode code points, unlike the U+0080–U+00FF codes handled by
    // toPresentationForms.
    return ((newChar >= '\u0626' && newChar <= '\u063A') || //Arabic
            (newChar >= '\u0640' && newChar <= '\u064A') || //Arabic
            (newChar == '\u0698') || (newChar == '\u06AF') || //Persian
            (newChar == '\u067E') || (newChar == '\u06CC') || //Persian
            (newChar == '\u0686') || (newChar == '\u06A9')); //Persian
  }

  private static boolean isDualJoining(char newChar) {
    // Tests membership in a fixed list of Unicode letters marked as dual joining, including
    // Persian U+067E, U+0686, U+06A9, U+06AF and U+06CC.
    return ((newChar == '\u0626') || (newChar == '\u0628') || //Dual Joining
            (newChar == '\u067E') || (newChar == '\u062A') || //Dual Joining
            (newChar == '\u062B') || (newChar == '\u062C') || //Dual Joining
            (newChar == '\u0686') || (newChar == '\u062D') || //Dual Joining
            (newChar == '\u062E') || (newChar == '\u0633') || //Dual Joining
            (newChar == '\u0634') || (newChar == '\u0635') || //Dual Joining
            (newChar == '\u0636') || (newChar == '\u0637') || //Dual Joining
            (newChar == '\u0638') || (newChar == '\u0639') || //Dual Joining
            (newChar == '\u063A') || (newChar == '\u0641') || //Dual Joining
            (newChar == '\u0642') || (newChar == '\u0643') || //Dual Joining
            (newChar == '\u06A9') || (newChar == '\u06AF') || //Dual Joining
            (newChar == '\u0644') || (newChar == '\u0645') || //Dual Joining
            (newChar == '\u0646') || (newChar == '\u0647') || //Dual Joining
            (newChar == '\u06CC') || (newChar == '\u0649') || //Dual Joining
            (newChar == '\u064A'));                           //Dual Joining
  }

  public static boolean isAllDigits(String data) {
    boolean is_digits= false;
    // Only ASCII '0' to '9' count. An empty string returns true because the loop never runs, and
    // stripTrailingNote depends on that.
    int strlen = data.length();
    for(int i = 0; i < strlen; i++){
      if (!(data.charAt(i) >= '0' && data.charAt(i) <= '9')){
        return is_digits;
      }
    }
    is_digits = true;
    return is_digits;
  }

  // Keeps only digits and '+' chars of supplied string
  public static String filterDigitsAndPlus(String data) {
    int strlen = data.length();
    String out = "";
    for (int i = 0; i < strlen; i++) {
      // '+' is kept wherever it appears, not only at the front: "+1 (2) 3+4" gives "+123+4".
      if ((data.charAt(i) >= '0' && data.charAt(i) <= '9') || data.charAt(i) == '+') {
        out += data.substring(i, i + 1);
      }
    }
    return out;
  }

  private static boolean isRightJoining(char newChar) {
    // Tests whether the char after the current letter, in the same U+0080–U+00FF coding as the
    // input, can join back to it. The sentinel space, digits and punctuation fall outside these
    // ranges, so a letter before them takes a form that does not join after.
    return ((newChar >= '\u00CA' && newChar <= '\u00DB') || //Right Joining 
            (newChar >= '\u00DD' && newChar <= '\u00DF') || //Right Joining
            (newChar >= '\u00E3' && newChar <= '\u00E6') || //Right Joining
            (newChar == '\u00C6') || (newChar == '\u00C7') || //Right Joining
            (newChar == '\u00C8') || (newChar == '\u0081') || //Right Joining
            (newChar == '\u008D') || (newChar == '\u008E') || //Right Joining
            (newChar == '\u0090') || (newChar == '\u00E1') || //Right Joining
            (newChar == '\u00ED') || (newChar == '\u00EC') || //Right Joining
            (newChar == '\u0098'));                           //Right Joining
  }

  // Strips leading zeros and groups the number by thousands
  public static String formatAmount(String data) {
    // "00123456" becomes "123456" and then "123,456". Leading non-digits are dropped first, so
    // "-0042" gives "42".
    return groupThousands(stripLeadingZeros(data));
  }

  private static boolean isJoiningBefore(char newChar) {
    // Tests whether the previous char connects onward to the current letter. Right-joining-only
    // codes such as U+00C7, U+00CF–U+00D2, U+00E6 and U+008E are absent, so a letter after them
    // takes a form not joined before.
    return ((newChar == '\u00C6') || (newChar == '\u00C8') || //Joining Before
            (newChar == '\u0081') || (newChar == '\u00CA') || //Joining Before
            (newChar == '\u00CB') || (newChar == '\u00CC') || //Joining Before
            (newChar == '\u008D') || (newChar == '\u00CD') || //Joining Before
            (newChar == '\u00CE') || (newChar == '\u00D3') || //Joining Before
            (newChar == '\u00D4') || (newChar == '\u00D5') || //Joining Before
            (newChar == '\u00D6') || (newChar == '\u00D8') || //Joining Before
            (newChar == '\u00D9') || (newChar == '\u00DA') || //Joining Before
            (newChar == '\u00DB') || (newChar == '\u00DD') || //Joining Before
            (newChar == '\u00DE') || (newChar == '\u00DF') || //Joining Before
            (newChar == '\u0098') || (newChar == '\u0090') || //Joining Before
            (newChar == '\u00E1') || (newChar == '\u00E3') || //Joining Before
            (newChar == '\u00E4') || (newChar == '\u00E5') || //Joining Before
            (newChar == '\u00ED') || (newChar == '\u00EC'));  //Joining Before
  }

  public static String groupThousands(String data) {
    String ordered = "";
    String newstr = data;
    // Takes three chars at a time from the right, with commas between groups. For "1234567" it
    // builds "567", then "234,567", and the leftover "1" makes "1,234,567". Input of up to three
    // chars, including "", comes back unchanged. Every char fills a slot, including a sign or a
    // decimal point.
    while (newstr.length() > 3) {
      if (!"".equals(ordered)) {
        ordered = newstr.substring(newstr.length()-3,newstr.length()) + "," + ordered;
      }else {
        ordered = newstr.substring(newstr.length()-3,newstr.length());
      }
      newstr = newstr.substring(0,newstr.length()-3);
    }
    if (!"".equals(ordered)) {
      ordered = newstr + "," + ordered;
    }else {
      ordered = newstr;
    }
    return ordered;
  }

  private static boolean isSafeAsciiChar(char newChar){
    // Uses the same range as isPrintableAscii but also rejects '+' and '-'.
    return (newChar > ' ' && newChar < '\u007F' && newChar != '+' && newChar != '-');
  }

  // Format date, suppplied in yyyymmdd format, in yyyy/mm/dd format
  public static String formatDateSlashes(String inputDate){
		// Splits by position only: the first four chars, the next two, and everything from index 6
		// on. "ABCDEFGH" gives "ABCD/EF/GH", and input shorter than six chars throws
		// StringIndexOutOfBoundsException.
		String yyyy = inputDate.substring(0, 4);
		String mm = inputDate.substring(4, 6);
        String dd = inputDate.substring(6);

        return yyyy + "/" + mm + "/" + dd;
  }

  // Strips zeros from beginning of a number string
  public static String stripLeadingZeros(String numText) {
    int s=0;
    //Remove any leading non-numeric characters
    while(numText.charAt(s)<'0' || numText.charAt(s)>'9'){
      s++;
    };
    numText = numText.substring(s);

    // parseLong throws NumberFormatException if a non-digit follows the first digit or the value
    // exceeds Long.MAX_VALUE. An all-zero string returns "0" here, before the zero-skipping loop
    // below.
    if (Long.parseLong(numText)==0) return "0";

    //Now remove zeros
    s=0;
    while(numText.charAt(s)<'1' || numText.charAt(s)>'9'){ s++;};

    // The value is known to be non-zero, so the loop stops at the first non-zero digit: "000120"
    // returns "120".
    return numText.substring(s);
  }

  // Converts two-digit numcodes in a string to their correspondig char-forms
  public static String decodeTwoDigitCodes(String code_hex){
    String code_str = "";
    int len = code_hex.length();
    for (int i = 0; i < len; i += 2) {
      // Reads two decimal digits at a time as a char code, so "6566" gives "AB". Only codes 0 to
      // 99 fit, and an odd length makes the last substring run past the end and throw.
      int idec = Integer.parseInt(code_hex.substring(i, (i + 2)));
      code_str += (char) idec;
    }
    return code_str;
  }

  // Transforms the string code_str to a string code_hex in which its chars are coded
  // with their two- or three- digit numcode forms
  public static String toPaddedCodes(String code_str){
    char cchar;
    String code_hex = "";

    for (int j = 0; j < code_str.length(); j++) {
      cchar = code_str.charAt(j);
      // The padding 0 is added since the numcodes are at least two digits
      if (cchar < 10) {
        // Writes each char's decimal code and pads with one zero only below 10. A char of code 5
        // followed by 'A' gives "0565", but U+06F3 gives "1779". The output therefore decodes with
        // decodeTwoDigitCodes only when every code is below 100.
        code_hex += "0" + String.valueOf((int) cchar);
      } else {
        code_hex += String.valueOf((int) cchar);
      }
    }
    return code_hex;
  }

  // Parse padded code-prefixed string
  public static String parseCodePrefixed(String code){
    // The first char is always dropped as a prefix. With prefix 'p', the first digit of the
    // encoded result is dropped too: "pAB" gives "566", while "xAB" gives "6566". An empty code
    // throws at substring(1).
    if(code.startsWith("p")){
      return PersianText.toPaddedCodes(code.substring(1)).substring(1);
    } else {
      return PersianText.toPaddedCodes(code.substring(1));
    }
  }
  
  // Reverse strings
  public static String reverse(String data) {
    int  i;
    String out;
    if(data==null){
      out = null;
    }else{
      out = "";
      // Reverses UTF-16 units one at a time; null gives null.
      for(i=data.length()-1; i>=0; i--){
        out += data.charAt(i);
      }
    }
    return(out);
  }

  // Reverses supplied data, keeping runs of Persian digits in their original order
  public static String reverseRtlRuns(String data) {
    String out;
    if(data == null){
      out = null;
    } else {
      out = "";
      int rtlStartIdx = -1;
      int start = -1;
      // Walks from the end and copies non-digit chars one at a time. A run of extended
      // Arabic-Indic digits U+06F0–U+06F9 is tracked by rtlStartIdx (its rightmost index) and
      // start (its leftmost), then copied as one substring in its original order once a non-digit
      // ends it. For 'a', U+06F1, U+06F2, 'b' the output is 'b', U+06F1, U+06F2, 'a'.
      for (int i = data.length() - 1; i >= 0; i--) {
        if (isExtendedArabicDigit(data.charAt(i))) {
          if (rtlStartIdx == -1) {
            rtlStartIdx = i;
          }
          start = i;
        } else {
          if (start != -1) {
            out += data.substring(start, rtlStartIdx + 1);
            start = -1;
            rtlStartIdx = -1;
          }
          out += data.charAt(i);
        }
      }
      // Flushes a digit run that reaches index 0, since no later non-digit would close it.
      if (start != -1) {
        out += data.substring(start, rtlStartIdx + 1);
      }
    }
    return (out);
  }
 
  // Weak password conditions
  public static boolean isWeakPassword(String data){
    // A password is weak if it has no ASCII digit, or no ASCII letter of either case. "abc123" and
    // "ABC1" pass, while "123456" and "abcdef" are weak. The ".*" around each class is needed
    // because matches tests the whole string.
    return (!data.matches(".*[0-9].*") || (!data.matches(".*[A-Z].*") && !data.matches(".*[a-z].*")));
  }

  // Infere whether data contains repeated characters
  public static boolean hasRepeatedChars(String data){
    int cnt = 0;
    boolean isSequenced = false;

    for (int i = 0; i < data.length() - 1; i++) {
      // cnt counts adjacent equal pairs in the current stretch and resets when the char changes,
      // so three identical chars in a row return true. "aab" is false and "xaaab" is true; strings
      // shorter than three are always false.
      if(data.charAt(i) == data.charAt(i + 1)) {
        cnt++;
        if(cnt >= 2){
          return true;
        }
      } else {
        cnt = 0;
      }
    }
    return isSequenced;
  }

  // Infere whether data has an ascending sequence
  public static boolean hasAscendingSequence(String data){
    int cnt = 0;
    boolean isSequenced = false;

    for (int i = 0; i < data.length() - 1; i++) {
      // Returns true for three chars that each rise by one code point, such as "abc" or "789";
      // "12" and "135" are false. The comparison uses raw char values, so any script counts.
      if((data.charAt(i + 1) - data.charAt(i)) == 1) {
        cnt++;
        if(cnt >= 2){
          return true;
        }
      } else {
        cnt = 0;
      }
    }
    return isSequenced;
  }

  // Infere whether data has a descending sequence
  public static boolean hasDescendingSequence(String data){
    int cnt = 0;
    boolean isSequenced = false;

    for (int i = 0; i < data.length() - 1; i++) {
      // Works like hasAscendingSequence in the other direction: three chars each one below the
      // previous, such as "cba" or "321", return true.
      if((data.charAt(i) - data.charAt(i + 1)) == 1) {
        cnt++;
        if(cnt >= 2){
          return true;
        }
      } else {
        cnt = 0;
      }
    }
    return isSequenced;
  }

    // Asserts if dataIn String obj was all safe chars
  public static boolean isAllSafeChars(String dataIn) {

    boolean isSafe = false;

    // Compare every character of String obj
    for (int i = 0; i < dataIn.length(); i++) {
      // The first char that fails isSafeAsciiChar ends the check with false, so "a+b" fails. An
      // empty string passes because the loop never runs.
      if (!PersianText.isSafeAsciiChar(dataIn.charAt(i))) {
        return isSafe;
      }
    }

    isSafe = true;
    return isSafe;
  }

    // Removes ',' char from supplied string,
  // according to treatment of comma as a thousand separator delimiter
  public static String removeCommas(String stc) {

      String fr = "";

      // The "," pattern matches literally, and joining the pieces drops every comma: "1,234,567"
      // gives "1234567", and ",," gives "".
      String[] array = stc.split(",");
      StringBuilder sb = new StringBuilder();

      if (array != null) {
          for (String str : array) {
              sb.append(str);
          }
      }

      fr = sb.toString();
      return fr;
  }
  public static byte[] toBytesAlt(String data) {
    // getBytes() again uses the platform default charset before the bytes reach org.b.b.a.a_2.b.
    return org.b.b.a.a_2.b(data.getBytes());
  }

  public static boolean isAllArabicIndicDigits(String dataIn){
    boolean areDigits= false;
    int strlen = dataIn.length();
    for(int i = 0; i < strlen; i++){
      // Only U+0660 to U+0669 pass, so an extended Arabic-Indic digit such as U+06F3 makes the
      // result false. An empty string returns true.
      if (!(dataIn.charAt(i) >= '\u0660' && dataIn.charAt(i) <= '\u0669')){ // Arabic-Indic digits
        return areDigits;
      }
    }
    areDigits = true;
    return areDigits;
  }

  public static String arabicDigitsToAscii(String data) {
    StringBuilder sb = new StringBuilder(); // need to append to a sb for speed
    for (int i = 0; i < data.length(); i++) {
        // 1632 is 0x0660, the code of the first Arabic-Indic digit, so U+0663 becomes '3'. Chars
        // outside U+0660–U+0669 are shifted as well rather than kept; for example, U+06F3 becomes
        // U+00C3. Only input that passes isAllArabicIndicDigits turns into ASCII digits.
        sb.append( (char) (data.charAt(i) - 1632 + '0') );// append desired char
    }
    return sb.toString();
  }

  public static String extendedDigitsToAscii(String data){
    int strlen = data.length();
    char nextChar;

    StringBuilder sb = new StringBuilder();

    for (int i = 0; i < strlen; i++) {
      nextChar = data.charAt(i);

      // Maps U+06F0–U+06F9 to '0' through '9' and copies every other char unchanged, including
      // Arabic-Indic U+0660–U+0669. U+06F1, U+06F2, 'a' gives "12a".
      if (nextChar == '\u06F0') { // Eastern Arabic-Indic 0
          sb.append('0');
      } else if (nextChar == '\u06F1') { // Eastern Arabic-Indic 1
          sb.append('1');
      } else if (nextChar == '\u06F2') { // Eastern Arabic-Indic 2
          sb.append('2');
      } else if (nextChar == '\u06F3') { // Eastern Arabic-Indic 3
          sb.append('3');
      } else if (nextChar == '\u06F4') { // Eastern Arabic-Indic 4
          sb.append('4');
      } else if (nextChar == '\u06F5') { // Eastern Arabic-Indic 5
          sb.append('5');
      } else if (nextChar == '\u06F6') { // Eastern Arabic-Indic 6
          sb.append('6');
      } else if (nextChar == '\u06F7') { // Eastern Arabic-Indic 7
          sb.append('7');
      } else if (nextChar == '\u06F8') { // Eastern Arabic-Indic 8
          sb.append('8');
      } else if (nextChar == '\u06F9') { // Eastern Arabic-Indic 9
          sb.append('9');
      }

      else {
          sb.append(nextChar);
      }
    }

    return sb.toString();
  }

  public static String stripTrailingNote(String data) {
    // Every '-' in the string is removed first, so "1-2 : 3-4" is handled as "12 : 34" and yields
    // "34".
    data = data.replace("-", "");
    String separator = " : ";
    int idx = data.indexOf(separator);
    // Only the first " : " counts. If the text after it is all ASCII digits or all Arabic-Indic
    // digits, that tail becomes the result; otherwise the part before the separator is kept. "Ref
    // : 123" gives "123" and "123 : note" gives "123". Input ending in " : " gives "", because an
    // empty tail counts as digits. A tail of extended Arabic-Indic digits is not treated as
    // digits.
    if (idx != -1) {
        String temp = data.substring(idx + separator.length());
        if (!isAllArabicIndicDigits(temp) && !isAllDigits(temp)) {
          data = data.substring(0, idx);
        }   
        else {
          data = temp;
        }
    }
    return data;
  }

}
