package util;

/**
 * An assortment of comparison and precondition checks.
 */
public final class Preconditions {

    static {
        new Holder();
    }

    /**
     * Returns only -1, 0 or 1; subtracting instead could overflow, e.g. Integer.MIN_VALUE - 1
     * wraps to a positive value.
     */
    public static int compare(int lhs, int rhs) {
        return lhs < rhs ? -1 : lhs > rhs ? 1 : 0;
    }

    public static int compare(long lhs, long rhs) {
        return lhs < rhs ? -1 : lhs > rhs ? 1 : 0;
    }

    /**
     * Compares two possibly null objects for equality. Null equality is on the basis of
     * identity.
     */
    public static boolean equal(Object lhs, Object rhs) {
        // Two nulls are equal by identity; a null lhs against a non-null rhs gives false without
        // calling equals.
        return lhs == rhs || lhs != null && lhs.equals(rhs);
    }

    public static <T> T checkNotNull(T target, String message) {
        if (target == null) {
            throw new NullPointerException(message);
        }
        return target;
    }

    public static int checkPositive(int n, String name) {
        // Zero is rejected as well as negatives.
        if (n <= 0) {
            throw new IllegalArgumentException(name + " > 0 required but it was " + n);
        }
        return n;
    }

    static final class Holder {}
}
