/*
 * Holds the sort letters that PinyinComparator orders by; "#" marks the group placed last.
 */
package com.ralretor.dongji.ui.view.sortlistview;

public class SortModel {

    private String sortLetters; // 显示数据拼音的首字母

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
