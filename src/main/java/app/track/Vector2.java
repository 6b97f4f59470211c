package app.track;

import app.geo.Coordinate;

  public class Vector2
  {
    public double x, y;

    public Vector2()
    {
    }

    public Vector2(double x, double y)
    {
      this.x = x;
      this.y = y;
    }

    public Vector2(Coordinate c)
    {
      this.x = c.getLongitude();
      this.y = c.getLatitude();
    }

    public Vector2 subtract(Vector2 v)
    {
      return new Vector2(x - v.x, y - v.y);
    }

    public Vector2 add(Vector2 v)
    {
      return new Vector2(x + v.x, y + v.y);
    }

    public Vector2 scale(double s)
    {
      return new Vector2(x * s, y * s);
    }

    public double dot(Vector2 v)
    {
      return x * v.x + y * v.y;
    }

    public double length()
    {
      return Math.sqrt(x * x + y * y);
    }

    public double lengthSquared()
    {
      return x * x + y * y;
    }

    // squared distance to the segment v-w
    public double segmentDistanceSquared(Vector2 v, Vector2 w)
    {
      return distanceSquared(closestPointOnSegment(v, w));
    }

    public double distanceSquared(Vector2 v)
    {
      return (x - v.x) * (x - v.x) + (y - v.y) * (y - v.y);
    }

    Vector2 closestPointOnSegment(Vector2 v, Vector2 w)
    {
      Vector2 p = subtract(v);
      Vector2 u = w.subtract(v); // direction pointing towards w

      // A zero-length segment has no direction, so its single endpoint is the closest
      // point.
      double lu = u.length();
      if (lu == 0) return v;
      Vector2 unit = u.scale(1.0 / lu);

      // length of the projection of p onto the segment direction
      double d = unit.dot(p);
      // Projections before v or beyond w are clamped to the nearer endpoint.
      if (d < 0) return v;
      if (d > lu) return w;
      return v.add(unit.scale(d));
    }


    public String toString()
    {
      return x + ":" + y;
    }

    public int hashCode()
    {
      // Truncation to ints means coordinates that differ by less than one unit share a hash.
      return (int)x ^ (int)y;
    }

    public boolean equals(Object o)
    {
      // Returns false for any non-Vector2 argument.
      if (!(o instanceof Vector2)) return false;
      Vector2 v = (Vector2)o;
      return x == v.x && y == v.y;
    }
  }
