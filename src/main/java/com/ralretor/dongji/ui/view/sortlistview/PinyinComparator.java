/*
 * Orders SortModel items by sort letters, putting the "#" group after every letter group.
 */
package com.ralretor.dongji.ui.view.sortlistview;

import java.util.Comparator;

/**
 * 按拼音首字母排序，"#" 排在最后
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        boolean other1 = o1.getSortLetters().equals("#");
        boolean other2 = o2.getSortLetters().equals("#");
        if (other1 || other2) {
            // Boolean.compare ranks false first, so "#" sorts last and two "#" items are equal.
            return Boolean.compare(other1, other2);
        }
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }
}
