/*
 * Adds InputFilters that strip disallowed characters from EditText input as it is typed or pasted.
 * Each public method passes a regex of forbidden characters to addFilter, which appends a filter
 * removing every match.
 */
package com.ralretor.dongji.model.tool;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.Arrays;

/**
 * 输入框过滤：输入时直接去掉不允许的字符（保留输入框原有的过滤器，如最大长度）
 */
public class InputCheckFilter {

    /** 密码不能输入空白字符 */
    public static void setPwdEditTextInhibitInputSpace(EditText et) {
        addFilter(et, "\\s");
    }

    /** 账号只能输入字母、数字、下划线和汉字 */
    public static void setUserNameEditTextInhibitInputSpeChat(EditText et) {
        addFilter(et, "[^a-zA-Z0-9_\\u4e00-\\u9fa5]");
    }

    /** 文件名不能输入 \ / : * ? " < > | */
    public static void setFileNameEditTextInhibitInputSpeChat(EditText et) {
        addFilter(et, "[\\\\/:*?\"<>|]");
    }

    private static void addFilter(EditText et, final String inhibitRegex) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only the inserted slice from start to end is checked; the text already in dest
                // is left alone.
                String input = source.subSequence(start, end).toString();
                String kept = input.replaceAll(inhibitRegex, "");
                // Returning null tells Android to accept the inserted text unchanged; otherwise
                // the stripped text replaces it. Example with the whitespace filter: pasting "ab
                // c" yields "abc".
                return kept.equals(input) ? null : kept;
            }
        };
        InputFilter[] old = et.getFilters();
        // Copies the existing filters and appends this one, so limits such as a maximum length
        // stay in effect. Each call adds another filter, even for a rule already present.
        InputFilter[] filters = Arrays.copyOf(old, old.length + 1);
        filters[old.length] = filter;
        et.setFilters(filters);
    }
}
