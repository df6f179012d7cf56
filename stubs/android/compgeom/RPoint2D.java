// Stand-in for the CompGeom library's RPoint2D (package compgeom): a point with exact rational
// coordinates.
package compgeom;

public final class RPoint2D implements Comparable<RPoint2D> {
    public final Rational x;
    public final Rational y;

    public RPoint2D(Rational x, Rational y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The sign of the cross product (b - this) x (c - this): 1 when this, b, c turn
     * counter-clockwise, -1 when clockwise, 0 when they are collinear.
     */
    public int orientation(RPoint2D b, RPoint2D c) {
        Rational cross = b.x.subtract(x).multiply(c.y.subtract(y))
                .subtract(b.y.subtract(y).multiply(c.x.subtract(x)));
        return cross.signum();
    }

    /** Orders by x, then by y. */
    @Override
    public int compareTo(RPoint2D other) {
        int byX = x.compareTo(other.x);
        return byX != 0 ? byX : y.compareTo(other.y);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RPoint2D && x.equals(((RPoint2D) o).x) && y.equals(((RPoint2D) o).y);
    }

    @Override
    public int hashCode() {
        return 31 * x.hashCode() + y.hashCode();
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
