// Stand-in for the CompGeom library's RLineSegment2D (package compgeom): a segment between two
// points with exact rational coordinates. Segments are equal whatever the order of their ends.
package compgeom;

public final class RLineSegment2D {
    public final RPoint2D p1;
    public final RPoint2D p2;

    public RLineSegment2D(RPoint2D p1, RPoint2D p2) {
        this.p1 = p1;
        this.p2 = p2;
    }

    public boolean hasEndPoint(RPoint2D p) {
        return p1.equals(p) || p2.equals(p);
    }

    /** Whether p, known to be collinear with this segment, lies on it. */
    public boolean containsCollinear(RPoint2D p) {
        RPoint2D low = p1.compareTo(p2) <= 0 ? p1 : p2;
        RPoint2D high = low == p1 ? p2 : p1;
        return low.compareTo(p) <= 0 && p.compareTo(high) <= 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RLineSegment2D)) {
            return false;
        }
        RLineSegment2D s = (RLineSegment2D) o;
        return (p1.equals(s.p1) && p2.equals(s.p2)) || (p1.equals(s.p2) && p2.equals(s.p1));
    }

    @Override
    public int hashCode() {
        return p1.hashCode() + p2.hashCode();
    }

    @Override
    public String toString() {
        return p1 + "-" + p2;
    }
}
