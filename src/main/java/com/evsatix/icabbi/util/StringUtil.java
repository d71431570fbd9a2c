/*
 * Null-tolerant string helpers built around isEmpty, which treats null, blank text and the literal
 * word "null" (after trimming) as empty. The appenders, compare, isBooleanTrue, isEmailAddress and
 * contains all rely on it, so any of those inputs behaves like a missing value.
 */
package com.evsatix.icabbi.util;

import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    public static final String EMPTY = "";
    public static final String NULL = "null";
    public static final String TRUE = "true";
    public static final String FALSE = "false";

    /**
     * Regex fragments for contains, which succeeds on a match anywhere in the string. The special
     * class excludes letters, digits, the caret and whitespace, so "a b^" has no special character
     * while "a-b" does.
     */
    public static final String PATTERN_LOWERCASE_CHARACTERS = "[a-z]+";
    public static final String PATTERN_UPPERCASE_CHARACTERS = "[A-Z]+";
    public static final String PATTERN_DIGIT_CHARACTERS = "[0-9]+";
    public static final String PATTERN_SPECIAL_CHARACTERS = "[^a-zA-Z0-9^\\s]+";

    public static boolean isEmpty(String str){
        return (str == null  || str.trim().equals(EMPTY) || str.trim().equals(NULL));
    }

    /**
     * Joins the non-empty items with connector in list order. valuesToAppend caps how many items
     * are joined, and null means no cap. Example: connector ", " with cap 2 and items "a", "",
     * "b", "c" gives "a, b", and a cap of 0 gives "". The result is trimmed, so outer spaces are
     * dropped.
     */
    public static String stringAppender(String connector, Integer valuesToAppend, List<String> list){
        StringBuilder sb = new StringBuilder();
        boolean limitedAppend = (valuesToAppend != null);
        int counter = 0;

        for(int i=0, size = list.size(); i<size; i++){
            String item = list.get(i);
            if (isEmpty(item)){
                continue;
            }

            if (limitedAppend && counter == valuesToAppend){
                break;
            }

            counter++;

            if (!isEmpty(sb.toString())){
                sb.append(connector).append(item);
            }else{
                sb.append(item);
            }
        }

        return sb.toString().trim();
    }

    /**
     * Varargs form with the same skipping, cap and trimming rules as the list version.
     */
    public static String stringAppender(String connector, Integer valuesToAppend, String... items){
        StringBuilder sb = new StringBuilder();
        boolean limitedAppend = (valuesToAppend != null);
        int counter = 0;

        for(String str : items){
            if (isEmpty(str)){
                continue;
            }

            if (limitedAppend && counter == valuesToAppend){
                break;
            }

            counter++;

            if (!isEmpty(sb.toString())){
                sb.append(connector).append(str);
            }else{
                sb.append(str);
            }
        }

        return sb.toString().trim();
    }

    /**
     * Drops exact, case-sensitive repeats and keeps first occurrences, so ("a","b","a") joins as
     * "a, b"; the cap applies after removal.
     */
    public static String stringWithoutRepeatAppender(String connector, Integer valuesToAppend, String... items){
        List<String> tempList = new ArrayList<>();

        for(String str : items){
            if (!tempList.contains(str)){
                tempList.add(str);
            }
        }

        return stringAppender(connector, valuesToAppend, tempList);
    }

    /**
     * Case-insensitive but untrimmed: "TRUE" gives true, while " true " gives false.
     */
    public static boolean isBooleanTrue(String str){
        if (isEmpty(str)){
            return false;
        }

        return str.equalsIgnoreCase(TRUE);
    }

    /**
     * Any two empty values count as equal, so null, "" and "null" all match each other; otherwise
     * it uses a case-sensitive equals on whichever argument is non-null.
     */
    public static boolean compare(String itemOne, String itemTwo){
        //if both are empty or null returns true
        if (isEmpty(itemOne) && isEmpty(itemTwo))
            return true;

        //if are not empty or null, but first param (string) not null and equal then returns true
        if (itemOne != null)
            return itemOne.equals(itemTwo);

        //if are not empty or null, but second param (string) not null and equal then returns true
        return itemTwo.equals(itemOne);
    }

    public static boolean isEmailAddress(String email){
        return !isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean contains(String s, String pattern){
        boolean ret = false;

        if(!isEmpty(s)){
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(s);
            ret = m.find();
        }

        return ret;
    }
}
