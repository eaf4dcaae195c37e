package android.databinding;

/**
 * Stand-in for the data binding runtime's DynamicUtil, which the served library 1.3.1 lacks:
 * unboxing for generated bindings, where null reads as the type's default.
 */
public class DynamicUtil {

    public static int safeUnbox(Integer boxed) {
        return boxed == null ? 0 : boxed;
    }

    public static long safeUnbox(Long boxed) {
        return boxed == null ? 0L : boxed;
    }

    public static boolean safeUnbox(Boolean boxed) {
        return boxed != null && boxed;
    }
}
