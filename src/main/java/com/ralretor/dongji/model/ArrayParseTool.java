package com.ralretor.dongji.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * 
 * @descption 数组解析
 * 
 */
public class ArrayParseTool
{
    /**
     * Convert the string with delimiter ';' or '；' to arraylist
     * @param originalstr string to split
     * @return arraylist
     */
    public static ArrayList<String> parseString(String originalstr)
    {
        if (originalstr == null)
        {
            return null;
        }
        if ((originalstr != null) && (originalstr.length() == 0))
        {
            return null;
        }

        String tmpstr;
        ArrayList<String> arr;
        StringTokenizer token;

        arr = null;
        // Spaces are stripped before splitting, so "a ; b" yields "a" and "b", and a blank input
        // returns null rather than an empty list.
        tmpstr = originalstr.replace(" ", "");
        if (tmpstr.length() == 0)
        {
            return arr;
        }

        arr = new ArrayList<String>();
        // Both the ASCII and full-width semicolons act as delimiters, and consecutive delimiters
        // produce no empty entries.
        token = new StringTokenizer(tmpstr, ";；");
        while (token.hasMoreTokens())
        {
            arr.add(token.nextToken());
        }

        return arr;
    }

    /**
     * Convert the arraylist to the csv string
     * @param arr ArrayList
     * @return comma separated string
     */
    public static String parseStringArr(ArrayList<String> arr)
    {
        String str;

        // A null list yields null, while an empty list yields an empty string.
        str = null;

        if (arr == null)
        {
            return str;
        }

        str = "";
        Iterator<String> iterator = arr.iterator();
        while (iterator.hasNext())
        {
            String tmp = iterator.next();
            str += tmp + ",";
        }

        // Drops the trailing comma, so ["a","b"] becomes "a,b"; an element that itself contains a
        // comma cannot be told apart after joining.
        if (str.length() > 0)
        {
            str = str.substring(0, str.length() - 1);
        }

        return str;
    }
}
