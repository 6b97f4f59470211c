/*
 * Draws a track's altitude as a chart line. layout turns each packed recent sample into a pixel
 * pair in points, and draw strokes those pairs with a reused Brush in the series colour.
 */
package app.navigation.graph;

import app.draw.Brush;
import app.draw.CanvasTransforms;
import app.track.Track;
import app.ui.CanvasGraphics;
import shared.onyx.lang.StringTable;

public class ElevationLine extends ChartSeries
{
	private int[] points;
	private Track data;
	private Brush path;

	public ElevationLine(Track track)
	{
  	   // Scale runs from the lowest to the highest altitude over the total distance: TrackRecorder
  	   // keeps those points as firstPoint and lastPoint. The 80.0 is passed as is.
  	   super(track.firstPoint.getAltitude(), track.lastPoint.getAltitude(), track.stats.totalDistance, 80.0);
	   data= track;
	   points= new int[track.recentPoints.size() * 2];
	   name= StringTable.altitudeMetersLabel;
	   color= 0xff;
	}

	@Override
	public void draw(CanvasGraphics canvas)
	{
		canvas.setColor(color);
		if(path==null){path= new Brush();
		}else{path.reset();
		}
		if(points==null || points.length== 0){return;}
		path.moveTo(points[0], points[1]);
		for(int i= 0; i<points.length - 1; i+= 2){path.lineTo(points[i], points[i + 1]);
		}
		CanvasTransforms.getFontHeight(canvas, 2);
		path.applyPaint(1, canvas);
		path.draw(canvas);
		path.applyPaint(0, canvas);
		CanvasTransforms.getFontHeight(canvas, 1);
	}


	/**
	 * Lazily rounds the first altitude down to a multiple of getStep(); for example, 437 with step
	 * 50 gives 400. layout recomputes this value on every call.
	 */
	@Override
	public int getOffset()
	{	if(offset==0)
		  {offset= (int) (((int) (data.firstPoint.getAltitude()/getStep())) * getStep());
		  }
		return offset;
	}
	
	

	@Override
	public void layout(int width, int height, int yPos)
	{
	 int len= data.recentPoints.size();
	 // The array is reallocated when the number of samples has changed since the last allocation.
	 if(points.length != len * 2){points= new int[len * 2];}
	 float startValue= data.firstPoint.getAltitude();
	 float scaleY= ((float) height)/((float) (getStep() * panel.gridDensity));
	 float scaleX= (float) width/(float) (panel.divisions * panel.valueStep);
	 // extra is the first altitude's remainder above that multiple, converted to pixels. With 437
	 // and step 50 it is 37 * scaleY, so the first sample sits 37 units above the bottom grid line
	 // at 400.
	 float extra= ((((int)startValue)%( (int)getStep()))) * scaleY;
	
	 offset= (int) (((int) (startValue/getStep())) * getStep());
	   // packed sample: low 18 bits distance / 4, upper bits altitude
	   for(int i= 0, j= 0; i<len; i++, j+= 2)
	    {int point= data.recentPoints.elementAt(i).intValue();
		 // The distance field is multiplied by 4 to undo the packing, then scaled to the width.
		 points[j]= (int) ((point&0x3ffff)*4*scaleX);
		 points[j+1]= height - (int) (((point>>18) - startValue) * scaleY) - (int) extra + yPos;
		}
	}
}
