/*
 * Runs a caller's Predicate over a list in three ways: asking whether any item matches, collecting
 * the matches into a new list, or running an Action on each item that does not match. A null list
 * behaves like an empty one in all three.
 */
package tv.huan.cloud.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表的筛选工具，null 列表不匹配任何项
 */
public final class ConvertUtils {

    public interface Predicate<T> {
        boolean test(T item);
    }

    public interface Action<T> {
        void run(T item);
    }

    /**
     * 是否有任一项满足条件
     */
    public static <T> boolean filter(List<T> list, Predicate<T> predicate) {
        if (list != null) {
            for (T item : list) {
                // Returns at the first match, so the items after it are never tested.
                if (predicate.test(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 满足条件的项
     */
    public static <T> List<T> filterList(List<T> list, Predicate<T> predicate) {
        // The list is created before the null check, so a null input gives an empty, modifiable
        // list rather than null.
        List<T> result = new ArrayList<>();
        if (list != null) {
            for (T item : list) {
                if (predicate.test(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * 对不满足条件的项执行 action
     */
    public static <T> void filterNotWithDo(List<T> list, Predicate<T> predicate, Action<T> action) {
        if (list != null) {
            for (T item : list) {
                if (!predicate.test(item)) {
                    action.run(item);
                }
            }
        }
    }

    private ConvertUtils() {
    }
}
