package com.sollenex.temp.stock;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a list into consecutive parts of at most a given size, in order.
 */
public class ListPartitioner {

    public static <T> List<List<T>> partition(List<T> list, int size) {
        List<List<T>> parts = new ArrayList<>();
        for (int start = 0; start < list.size(); start += size) {
            parts.add(new ArrayList<>(list.subList(start, Math.min(list.size(), start + size))));
        }
        return parts;
    }
}
