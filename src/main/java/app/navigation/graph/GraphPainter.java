/*
 * Renders a track's altitude profile as a line chart with a distance grid, axis labels and an
 * optional position cursor. The constructor does all the scaling once: it sizes the chart, finds
 * the altitude range, picks a distance step per column and an altitude step per row, and converts
 * every sample to pixels in points. paint draws the grid, curve, labels and cursor onto any
 * CanvasGraphics, and createImage renders the same into a fresh bitmap. Samples come from the
 * packed recentPoints when there are any; otherwise they come from the full point list.
 */
package app.navigation.graph;

import app.draw.Brush;
import app.draw.CanvasTransforms;
import app.track.Track;
import app.track.TrackPoint;
import app.ui.BitmapImage;
import app.ui.CanvasGraphics;
import app.ui2.DisplayController2;
import app.util.ObjectList;
import shared.onyx.microedition.lcdui.GraphicsSurface;

public class GraphPainter
{
	private int paddingX;
	private String title;
	public int leftMargin;
	public int topMargin;
	public int graphWidth;
	public int graphHeight;
	private int titleHeight;
	private int fontHeight;
	/**
	 * Horizontal scroll applied by paint to the vertical grid lines, the curve, the distance
	 * labels and the cursor.
	 */
	public int shiftX;
	private int gridColumns= 6;
	private int gridRows= 5;
	private int cursorX;
	public int gridColor= 0x505050;
	public int textColor= 0xff;
	/**
	 * Holds the altitude covered by one grid row, chosen in the constructor.
	 */
	private int xStep;
	/**
	 * Holds the distance covered by one grid column; the x-axis labels divide it by 1000 for the
	 * km axis.
	 */
	private int yStep;
	private int maxValue;
	/**
	 * Holds the altitude at the bottom grid line: the lowest altitude truncated to a multiple of
	 * xStep.
	 */
	private int rangeStart;
	private int pointCount;
	/**
	 * Holds pixel coordinates as x,y pairs relative to the margins, filled once by the
	 * constructor.
	 */
	private int[] points;
	private Brush pathShape;
	private TrackPoint firstPoint; 
	private String positionText;
	private String secondaryText;
	private String timeText;
	private int distanceValue;
	private int elapsedSeconds;
	private int altitudeValue;
	private int cursorMargin;
 
	public GraphPainter(Track data, int x, int y, int width, int height, int trackLength, String theTitle)
	{
	 ObjectList<TrackPoint> trackData= data.getPoints();
	 firstPoint= trackData.elementAt(0);
	 this.title= theTitle;
	 // With a track length and no explicit width, the chart uses two pixels per unit of
	 // trackLength. When total distance exceeds 50000 it uses three, with three times the columns.
	 // maxValue keeps the unscaled length, and a height of -1 becomes half of it. Example:
	 // trackLength 400 over 20000 gives width 800, 12 columns and height 200.
	 if(trackLength>0 && width== -1){
	   if(data.stats.totalDistance > 50000.0F){
		  graphWidth= trackLength*3 ;
		  gridColumns*= 3;
	   }
	   else
	   {
		graphWidth= trackLength * 2;
		gridColumns*= 2;
	   }
	   maxValue= trackLength;
	 }
	 else{graphWidth= width;
	      maxValue= width;
	 }
     topMargin= y;
	 leftMargin= x;
	 graphHeight= height==-1?maxValue/2:height;
	 // The left padding reserves room for four-digit altitude labels plus 3 pixels.
	 paddingX= DisplayController2.plainFontA.stringWidth("0000") + 3;
	 fontHeight= DisplayController2.plainFontA.getLineHeight();
	 titleHeight= title== null ? 0 : fontHeight;
	 float startValue= data.firstPoint.getAltitude();
	 int trackWidth= data.recentPoints.size();
	 // The altitude range starts from the first and last points and widens over every sample;
	 // packed samples carry the altitude above bit 18.
	 float topValue= Math.max(startValue, data.lastPoint.getAltitude());
	 startValue= Math.min(startValue, data.lastPoint.getAltitude());
	 for(int i= 0; i<(trackWidth>0 ? trackWidth : trackData.size()); i++)
	   {
	    float alt= trackWidth>0 ? (data.recentPoints.elementAt(i)).intValue()>>18 : trackData.elementAt(i).getAltitude();
	    if(alt<startValue){startValue= alt;}
	    if(alt>topValue){topValue= alt;}
	   }
	 float trackHeight= topValue - startValue;
	 // A flat track still gets a height of at least 50, so the row-step search below can find a
	 // step.
	 if(trackHeight<50){trackHeight= 50;}
	 yStep= 0;
	 // Tries the distance steps 40000, 20000, 10000, 5000, 2500, 2000, 1000, 500, 250, 200, 100,
	 // 50 and 25; the two jumps replace 1250 and 125. It keeps the first step that yields at least
	 // gridColumns columns and then uses that count. Example: a total of 12000 with 6 columns gets
	 // only 5 columns at 2500, so it takes 2000 with 7 columns.
	 for(int step=40000; step>=25; step/= 2)
	   {
		if(step==1250){step= 2000;}
		if(step==125){step= 200;}
	    int count= (int) (data.stats.totalDistance/step) + 1;
	    // If no step fits, the smallest step of 25 is used below.
	    if(count< gridColumns) continue;
	    yStep= step;
		gridColumns= count;
	    break;
	   }
	 if(yStep==0){yStep= 25;}
	 float scaleX= (float) (graphWidth - paddingX)/(float) (gridColumns * yStep);
	 xStep= 0;
	 // Tries the altitude steps 400, 200, 100, 50, 25, 20, 10, 5, 2 and 1, keeping the first that
	 // gives at least gridRows rows and then adding two spare rows. Example: a range of 300 takes
	 // step 50 with 6 + 2 = 8 rows. Because the range is at least 50, step 10 always gives 5 rows,
	 // so xStep is never left at 0.
	 for(int step= 400; step>= 1; step/= 2)
	   {
	    if(step==12){step= 20;}
	    int count= (int) trackHeight/step;
	    if(count<gridRows)continue;
		else{
		 xStep= step;
		 count+= 2;
		 gridRows= count;
		 break;
		}
	   }
	 float scaleY= (float) (this.graphHeight - titleHeight)/(float) (gridRows * xStep);
     this.rangeStart= ((int) (startValue/xStep)) * xStep;
	 // min is the same truncated altitude as rangeStart, kept as a float; y values are measured
	 // from it.
	 float min= startValue - (startValue%xStep);

	 if(trackWidth>0)
	 {points= new int[trackWidth * 2];
	  // packed sample: low 18 bits distance / 4, upper bits altitude
	  for(int i= 0; i<trackWidth; i++)
	   {
	    // Example: a sample of (500 << 18) | 250 lies 1000 along the track at altitude 500, so x =
	    // 1000 * scaleX + paddingX.
	    int dec= (data.recentPoints.elementAt(i)).intValue();
		 int dec1=   (dec&0x0003FFFF)       ;
		 int dec2= (int) (((dec>>18) - min) * scaleY);
		 points[pointCount++] = (int) (dec1*4*scaleX) + paddingX;
		 points[pointCount++] = graphHeight - dec2;
        }
	 }
	 else
	 {
	  // Without packed samples, the x position is the running sum of distances between consecutive
	  // points; the first point is measured against itself.
	  TrackPoint lastPoint= firstPoint;
	  int numPoints= trackData.size();
	  points= new int[numPoints * 2];
	  float distance= 0;
	  for(int i= 0; i<numPoints; i++)
	    {
	     TrackPoint point= trackData.elementAt(i);
	     distance+= (float) point.distanceTo((app.geo.Coordinate) lastPoint);
	     lastPoint= point;
	     int xPos= (int) (distance * scaleX)+ paddingX;
	     points[pointCount++] = xPos;
	     xPos= (int) ((point.getAltitude() - min) * scaleY);
	     points[pointCount++] = graphHeight - xPos;
	    }
	 }
	}
	
	
	/**
	 * Shows hours and minutes and drops the seconds: 3725 gives "01h02", and 300 gives "05min"
	 * with big or "05" without it.
	 */
	private String formatTime(int seconds, boolean big){
		     int restSeconds= seconds, hour, min;
		     hour= restSeconds / 3600; restSeconds-= hour * 3600;
		     min= restSeconds / 60;
		     StringBuffer buffer= new StringBuffer();
		     if(hour>0)
		      {if(hour<10) buffer.append('0');
		       buffer.append(String.valueOf(hour));
		       buffer.append("h");
		       if(min<10) buffer.append('0');
		       buffer.append(String.valueOf(min));
		      }
		     else
		      {if(min<10) buffer.append('0');
		       buffer.append(String.valueOf(min));
		       if(big)buffer.append("min");
		      }
		     return buffer.toString();
	}
			
	/**
	 * Drops the last digit, then shows hundredths: 12345 becomes 1234 and prints as 12.34.
	 */
	private  String formatDistance(int distance)
	{
		distance/= 10;
		double dist= (double)distance / 100.0;      
		return String.valueOf(dist);
	}
    	

	public void paint(CanvasGraphics g)
	{
	 int rowHeight= (graphHeight - titleHeight)/gridRows;
	 // Nothing is drawn when rows would be less than one pixel high.
	 if(rowHeight==0)return;
	 int yBottom= topMargin + graphHeight;
	 int xRight= leftMargin + graphWidth;
	 int xLeft= leftMargin + paddingX;
	 int yTop= topMargin + titleHeight;
	 g.setFont(DisplayController2.plainFontA);
	 g.setColor(textColor);
	 int xDist;
	 // With a title row, the unit labels sit on it. The horizontal grid lines end at maxValue +
	 // leftMargin when that is left of the right edge; otherwise they end at the right edge.
	 if(titleHeight>0)
	  {
		g.drawTextAligned(" m", leftMargin+1,  topMargin, 20);
		if(maxValue< xRight)
		  {xDist= maxValue + leftMargin;
		   g.drawTextAligned("km", xDist,  topMargin, 24);
		   if(title!= null){
		      g.drawTextAligned(title, xDist/2,  topMargin, 17);}
          }
	    else{g.drawTextAligned("km", xRight, topMargin, 24);
	         if(title!= null){
	            g.drawTextAligned(title, xRight/2, topMargin, 17);}
	         xDist= xRight;
	    }
	}
	 else{xDist= xRight;
	 }
	g.setColor(0xd0d0d0);
	int yPos= yTop;
	for(int i= 0; i<gridRows; i++)
	  {g.drawLine(xLeft, yPos, xDist, yPos);
	   yPos+= rowHeight;
	  }
	// The clip is saved here and set back with clipRect after the shifted drawing below.
	int clipX= g.getClipX();
	int clipY= g.getClipY();
	int clipWidth= g.getClipWidth();
	int clipHeight= g.getClipHeight();
	// On a GraphicsSurface, pending drawing is flushed before the shifted part and refreshed after
	// it.
	final boolean flicker= g instanceof GraphicsSurface;
	GraphicsSurface runway = null;
	if(flicker){
    	runway =(GraphicsSurface) g;        
    	runway.flush();
	}
	// The vertical grid lines and the curve are shifted left by shiftX; the horizontal lines drawn
	// above are not.
	g.translate(-shiftX, 0);
	
	int stepWidth= (graphWidth - paddingX)/gridColumns;
	g.setColor(0xd0d0d0);
	for(int xPos=xLeft; xPos<xRight; xPos+= stepWidth)
	 {g.drawLine(xPos, yTop, xPos, yBottom);
	 }
	g.setColor(textColor);
	if(pathShape==null){pathShape= new Brush();
	}else{ pathShape.reset();}
	pathShape.moveTo(leftMargin + points[0], topMargin +  points[1]);
	for(int i= 0;i<points.length - 1;i+= 2){
	 pathShape.lineTo(leftMargin + points[i], topMargin + points[i+1]);
	}
	CanvasTransforms.getFontHeight(g, 5);
	pathShape.applyPaint(1, g);
	pathShape.draw(g);
	pathShape.applyPaint(0, g);
	CanvasTransforms.getFontHeight(g, 1);
	
	g.translate(shiftX, 0);
	if(flicker){
    	runway.refresh();
		runway.flush();	
	}
	g.translate(-shiftX, 0);
	// Distance labels need paddingX + 4 pixels. A column wider than that labels every column (case
	// 0), and one more than half as wide labels every second column (case 1). Narrower columns
	// show only 0 and the total distance.
	int dist= xLeft-leftMargin+4;
	int scaleWidth= stepWidth;
	int xOff= dist /scaleWidth;
	  g.setColor(gridColor);
	  switch(xOff)
	   {default: int yLabel= yBottom + 3;
		 g.drawTextAligned("0",  xLeft, yLabel , 20);
		 g.drawTextAligned("" + yStep * gridColumns / 1000f,  leftMargin-paddingX+scaleWidth * gridColumns, yLabel , 20);
         break;
	    case 1:float distances= 0;
		     for(int xPos= xLeft; xPos<xRight; xPos+= scaleWidth * 2)
		      {g.drawTextAligned("" +distances/ 1000f,  xPos, yBottom+3 , 20);
	           distances+= yStep * 2;
	          }
		     break;
	    case 0:distances= 0;
	     for(int xPos= xLeft; xPos<xRight; xPos+= scaleWidth * 1)
	      {g.drawTextAligned("" +distances/ 1000f,  xPos, yBottom+3 , 20);
	       distances+= yStep * 1;
          }
	   }
	// A positive cursorX draws a red marker at that offset from the plot's left edge. With
	// positionText set, a four-line block of distance, altitude and time appears beside the
	// marker. The block moves to the cursor's left when the cursor is closer than cursorMargin to
	// the right edge.
	if(cursorX>0)
	  {int xPos= xLeft+cursorX;
	   g.setColor(0xff0000);
	   CanvasTransforms.drawRegion(g, xPos, yTop, cursorX+xLeft, yBottom, 2);
	   if(positionText!=null)
		{
		 int rowHeight1= DisplayController2.plainFontA.getLineHeight();
		 int alignWay;
		 int dP;
		 int wp= graphWidth-xPos-cursorMargin;
		 if(wp<0)
		  {alignWay= 8|0x40;
		   dP= -2;
		  }
		 else
		  {alignWay= 4|0x40;
		   dP= 2;
		  }
		 g.drawTextAligned("Position",xPos+dP, yBottom- rowHeight1*4, alignWay );
		 g.drawTextAligned(formatDistance(distanceValue)+ positionText,xPos+dP, yBottom- rowHeight1*3, alignWay);
         if(secondaryText!=null)g.drawTextAligned(altitudeValue+secondaryText,xPos+dP,yBottom-rowHeight1*2, alignWay);
         if(timeText!=null)g.drawTextAligned(formatTime(elapsedSeconds,false)+ timeText, xPos+dP, yBottom- rowHeight1*1, alignWay);
	   }
	  else{
		 g.drawTextAligned("POS.",xPos+1,yBottom-2,68);
	  }
	}
	g.translate(shiftX, 0);
	g.clipRect(clipX, clipY, clipWidth, clipHeight);
	if(flicker){
    	  runway.refresh();
	}
	// scale is the number of rows one altitude label needs: 0 labels every row, 1 every second
	// row, 2 the bottom, middle and top, and more only the bottom and top. Labels count down from
	// rangeStart + xStep * gridRows at the top.
	int sStart= fontHeight+4;
	int scale= sStart/rowHeight;
	  int current= xStep*gridRows;
	  g.setColor(gridColor);
	  switch(scale)
	    {default: g.drawTextAligned("" + (current+rangeStart), leftMargin+1,  yTop, 20);
		          g.drawTextAligned("" + rangeStart, leftMargin+1,  yBottom , 20);
		          break;
		 case 1: for(int yLabel= yTop; yLabel<yBottom; yLabel+= rowHeight*2)
                  {g.drawTextAligned("" + (rangeStart+current), leftMargin+1,  yLabel, 20);
                   current-= xStep*2;
                  }
        		  break;
         case 2: g.drawTextAligned("" +(current/2+rangeStart), leftMargin+1,  yTop + (graphHeight - titleHeight)/2, 20);
                 g.drawTextAligned("" +(current+rangeStart), leftMargin+1,  yTop, 20);
		         g.drawTextAligned("" +rangeStart, leftMargin+1,  yBottom , 20);
                 break;
	   case 0: for(int yLabel= yTop; yLabel<yBottom; yLabel+= rowHeight*1)
                {g.drawTextAligned("" + (rangeStart+current), leftMargin+1,  yLabel, 20);
            	 current-= xStep*1;
                }
	}
	g.setColor(0xd0d0d0);
	
	CanvasTransforms.drawRegion(g, xLeft, yBottom, xDist, yBottom, 3);
	CanvasTransforms.drawRegion(g, xLeft, yTop, xLeft, yBottom, 3);
	}

	  public BitmapImage createImage()
	  {
	      // The bitmap covers the chart plus two title heights, and the translate maps the margins
	      // to the bitmap origin so paint's coordinates land inside it.
	      BitmapImage route= BitmapImage.createBlank(graphWidth, graphHeight + titleHeight * 2);
	      CanvasGraphics g= route.getCanvas();
	      
	      g.translate(-leftMargin, -topMargin);
	      this.paint(g);
	      return route;
	  }
  }
