// Stand-in for the CompGeom library's Rational (package compgeom), which is not served by the
// registries: an exact fraction of two big integers, or NaN for text that is no finite number.
package compgeom;

import java.math.BigDecimal;
import java.math.BigInteger;

public final class Rational implements Comparable<Rational> {
    private final BigInteger numerator;
    private final BigInteger denominator; // > 0, or 0 for NaN

    /** Parses a decimal number such as "-12.5" or "1.0E-5"; anything else gives NaN. */
    public Rational(String text) {
        BigInteger num = BigInteger.ZERO;
        BigInteger den = BigInteger.ZERO;
        try {
            BigDecimal value = new BigDecimal(text.trim());
            if (value.scale() > 0) {
                num = value.unscaledValue();
                den = BigInteger.TEN.pow(value.scale());
            } else {
                num = value.toBigIntegerExact();
                den = BigInteger.ONE;
            }
        } catch (NumberFormatException | ArithmeticException e) {
            // NaN
        }
        BigInteger[] reduced = reduce(num, den);
        numerator = reduced[0];
        denominator = reduced[1];
    }

    private Rational(BigInteger num, BigInteger den) {
        BigInteger[] reduced = reduce(num, den);
        numerator = reduced[0];
        denominator = reduced[1];
    }

    private static BigInteger[] reduce(BigInteger num, BigInteger den) {
        if (den.signum() == 0) {
            return new BigInteger[] {BigInteger.ZERO, BigInteger.ZERO};
        }
        if (den.signum() < 0) {
            num = num.negate();
            den = den.negate();
        }
        BigInteger gcd = num.gcd(den);
        return new BigInteger[] {num.divide(gcd), den.divide(gcd)};
    }

    public boolean isNaN() {
        return denominator.signum() == 0;
    }

    public Rational subtract(Rational other) {
        return new Rational(numerator.multiply(other.denominator).subtract(other.numerator.multiply(denominator)),
                denominator.multiply(other.denominator));
    }

    public Rational multiply(Rational other) {
        return new Rational(numerator.multiply(other.numerator), denominator.multiply(other.denominator));
    }

    /** -1, 0 or 1 as this is negative, zero or positive (0 for NaN). */
    public int signum() {
        return numerator.signum();
    }

    @Override
    public int compareTo(Rational other) {
        return subtract(other).signum();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Rational && numerator.equals(((Rational) o).numerator)
                && denominator.equals(((Rational) o).denominator);
    }

    @Override
    public int hashCode() {
        return 31 * numerator.hashCode() + denominator.hashCode();
    }

    @Override
    public String toString() {
        return isNaN() ? "NaN" : denominator.equals(BigInteger.ONE) ? numerator.toString() : numerator + "/" + denominator;
    }
}
