/*
 * Turns a track into a polyline series. The constructor takes the values a subclass extracts,
 * using the largest as the range and the total distance as the baseline; layout maps them into
 * interleaved x,y pixel pairs in points, and draw strokes that path.
 */
package app.navigation.graph;

import app.draw.Brush;
import app.draw.CanvasTransforms;
import app.track.Track;
import app.track.TrackPoint;
import app.ui.CanvasGraphics;
import app.util.ObjectList;

public abstract class ElevationSeries extends ChartSeries {
    protected float[] elevations;
    protected Track track;
    private Brush brush;
    protected int[] points;

    public ElevationSeries(Track track,String name){
        super();
        setBaseline(track.stats.totalDistance);
        this.track =track;
        elevations=extractValues(track.getPointList());
        float matl=0;
        for (int i = 0; i < elevations.length; i++) {
            float l = elevations[i];
            if (matl < l) {
                matl = l;
            }
        }
        // The range runs from 0 to the largest value, so all-negative values give a range of 0.
        setRange(0,matl);
        points=new int[elevations.length*2];
        this.name=name;
    }

    @Override
    public void draw(CanvasGraphics c){
        c.setColor(this.color);
        if (brush==null)
            brush =new Brush();
        else
            brush.reset();
        brush.moveTo(points[0],points[1]);
        for (int i = 0; i < points.length-1; i+=2) {
            brush.lineTo(points[i],points[i+1]);
        }
        CanvasTransforms.getFontHeight(c,2);
        brush.applyPaint(1,c);
        brush.draw(c);
        brush.applyPaint(0,c);
        CanvasTransforms.getFontHeight(c,1);
    }

    public abstract float[] extractValues(ObjectList<TrackPoint> pointList);

    @Override
    public void layout(int w, int h,int y0){
        // ky is pixels per value over the gridDensity rows, and kh is pixels per x unit over the
        // panel's column span; x comes from each point's altitude2 times kh. With h 120, step 100
        // and 6 rows, ky is 0.2, so a value of 350 sits 70 px above the bottom, shifted down by
        // y0. Null points keep their previous pair.
        double v=getStep();
        float ky=(float)h/(float)(v*panel.gridDensity);
        float kh=(float) w/(float)(panel.divisions*panel.valueStep);
        ObjectList<TrackPoint> pointList = track.getPointList();
        if (pointList.size()!=elevations.length){
            elevations=extractValues(pointList);
            points=new int[elevations.length*2];
        }
        for (int i = 0,j=0; i < elevations.length; i++,j+=2) {
            float el = elevations[i];
            TrackPoint trackPoint = pointList.elementAt(i);
            if (trackPoint!=null) {
                points[j] = (int) (trackPoint.altitude2 * kh);
                points[j + 1] = h - ((int) (el * ky)) + y0;
            }
        }
    }
}
