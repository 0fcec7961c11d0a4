/*
 * A mutable double-precision 2D vector whose setters and arithmetic change it in place and return
 * it, so calls chain. For example, new Vertex().set(a).sub(b).distance() is the distance from b to
 * a.
 */
package game.geometry;

import android.graphics.PointF;

public class Vertex {
    public double x = 0;
    public double y = 0;

    public Vertex set(PointF p) {
        return set(p.x, p.y);
    }

    public Vertex set(double x, double y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public Vertex sub(PointF p) {
        x -= p.x;
        y -= p.y;
        return this;
    }

    public Vertex add(Vertex v) {
        x += v.x;
        y += v.y;
        return this;
    }

    /** The length of the vector. */
    public double distance() {
        return Math.sqrt(x * x + y * y);
    }
}
