/*
 * Appends one list's elements to another and returns how many were added.
 */
package com.calraria.myigreens.utils;

import java.util.List;

public class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * 将appendFrom数据追加到appendTarget中
     * @param appendTarget 目标数组, 追加数据目标集合
     * @param appendFrom 追加数组, 准备追加的数据
     * @return 追加成功array的长度
     */
    public static <T> int appendData(List<T> appendTarget, List<T> appendFrom) {
        int appendCount = 0;
        // A null target, a null source or an empty source adds nothing, so the result is 0;
        // otherwise the count is the source's size.
        if (appendTarget != null && appendFrom != null && !appendFrom.isEmpty()) {
            appendTarget.addAll(appendFrom);
            appendCount = appendFrom.size();
        }
        return appendCount;
    }
}
