// Stand-in for the CompGeom library's ShamosHoey (package compgeom.algorithms), which is not
// served by the registries. It answers the same question, whether any two segments of a set
// intersect, by checking every pair with exact rational arithmetic (the inputs are small).
package compgeom.algorithms;

import compgeom.RLineSegment2D;
import compgeom.RPoint2D;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class ShamosHoey {

    private ShamosHoey() {
    }

    /**
     * @param ignoreEndPointIntersections when true, two segments that meet only in a point that
     *                                    is an end point of both (as neighbouring edges of a
     *                                    polygon do) do not count as intersecting
     */
    public static boolean intersectionExists(Set<RLineSegment2D> segments, boolean ignoreEndPointIntersections) {
        List<RLineSegment2D> list = new ArrayList<>(segments);
        for (int i = 0; i < list.size(); i++) {
            for (int j = i + 1; j < list.size(); j++) {
                if (intersect(list.get(i), list.get(j), ignoreEndPointIntersections)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean intersect(RLineSegment2D a, RLineSegment2D b, boolean ignoreEndPoints) {
        RPoint2D p = a.p1, q = a.p2, r = b.p1, s = b.p2;
        int o1 = p.orientation(q, r);
        int o2 = p.orientation(q, s);
        int o3 = r.orientation(s, p);
        int o4 = r.orientation(s, q);

        if (o1 == 0 && o2 == 0) {
            // Collinear: they meet in a stretch, in one point (an end of both) or not at all.
            RPoint2D aLow = min(p, q), aHigh = max(p, q), bLow = min(r, s), bHigh = max(r, s);
            int overlap = min(aHigh, bHigh).compareTo(max(aLow, bLow));
            return overlap > 0 || (overlap == 0 && !ignoreEndPoints);
        }
        if (o1 * o2 < 0 && o3 * o4 < 0) {
            return true; // they cross inside both
        }
        // Otherwise they can only touch where an end of one lies on the other.
        RPoint2D touch = null;
        if (o1 == 0 && a.containsCollinear(r)) {
            touch = r;
        } else if (o2 == 0 && a.containsCollinear(s)) {
            touch = s;
        } else if (o3 == 0 && b.containsCollinear(p)) {
            touch = p;
        } else if (o4 == 0 && b.containsCollinear(q)) {
            touch = q;
        }
        if (touch == null) {
            return false;
        }
        return !(ignoreEndPoints && a.hasEndPoint(touch) && b.hasEndPoint(touch));
    }

    private static RPoint2D min(RPoint2D a, RPoint2D b) {
        return a.compareTo(b) <= 0 ? a : b;
    }

    private static RPoint2D max(RPoint2D a, RPoint2D b) {
        return a.compareTo(b) <= 0 ? b : a;
    }
}
