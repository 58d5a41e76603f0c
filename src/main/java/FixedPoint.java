/**
 * Converts between whole numbers and signed fixed-point longs with 24 fraction bits, and divides
 * two such values. fixedToInt rounds to nearest through refine, which computes one half with
 * fixedDivide and adds it before the shift drops the fraction.
 */
public abstract class FixedPoint {
    private static int FRACTION_BITS = 24;
    private static long ONE = 16777216L;
    private static long FRACTION_MASK = 16777215L;
    private static long CONST_C = 52707178L;
    private static long[] SERIES = new long[]{ONE, 45605201L, 123967790L, 336979391L, 916004956L};

    public static long fixedToInt(long fpInput) {
        if (fpInput < 0L) {
            // Rounds half away from zero: -2.5 becomes 2.5 + 0.5 = 3.0, shifts to 3, then is
            // negated to -3.
            return -(FixedPoint.refine(-fpInput, 0) >> FRACTION_BITS);
        }
        return FixedPoint.refine(fpInput, 0) >> FRACTION_BITS;
    }

    public static long intToFixed(long number) {
        return number << FRACTION_BITS;
    }

    // adds one half (5 / 10) so that the following shift rounds to nearest
    private static long refine(long delta, int digit) {
        long five = 5L;
        long term = five << FRACTION_BITS;
        long ten = 10L;
        long divisor = ten << FRACTION_BITS;
        long result = FixedPoint.fixedDivide(term, divisor);
        if (delta < 0L) {
            result = -result;
        }
        return delta + result;
    }

    public static long fixedDivide(long numerator, long denominator) {
        int negativeResult = 0;
        int shift = FRACTION_BITS;
        if (denominator == ONE) {
            return numerator;
        }
        // A whole-number denominator divides the fixed numerator directly and keeps its scale, so
        // 3.0 / 2.0 is (3<<24)/2 = 1.5. A zero denominator also lands here and throws
        // ArithmeticException.
        if ((denominator & FRACTION_MASK) == 0L) {
            return numerator / (denominator >> shift);
        }
        if (numerator < 0L && denominator > 0L || numerator > 0L && denominator < 0L) {
            negativeResult = 1;
        }
        if (numerator < 0L) {
            numerator = -numerator;
        }
        if (denominator < 0L) {
            denominator = -denominator;
        }
        // scale both operands down until the larger one fits the shift without overflow
        while ((numerator < denominator ? denominator : numerator) >= 1L << 63 - shift) {
            numerator >>= 1;
            denominator >>= 1;
            --shift;
        }
        // Shifting the numerator first keeps fraction bits through the division, so 1.0 / 0.5 is
        // (2^24<<24)/2^23 = 2^25 = 2.0. Any shift given up while scaling is restored by the final
        // shift.
        long result = numerator << shift;
        result /= denominator;
        if (negativeResult != 0) {
            return -(result <<= FRACTION_BITS - shift);
        }
        return result << FRACTION_BITS - shift;
    }
}
