/*
 * Lays out and paints a chart whose x axis has `divisions` columns of `valueStep` units and whose
 * y axis has `gridDensity` rows, shared by every ChartSeries. addSeries chooses the columns from
 * the new series' baseline and the rows from all series, and setScale changes which column counts
 * are tried. layoutLegend must run before drawLegend and drawValueLabels, which advance by the
 * widths it stores, and resize must run before drawChart so each series has mapped its points.
 */
package app.navigation.graph;

import app.ui.CanvasGraphics;
import app.draw.CanvasTransforms;
import app.ui2.DisplayController2;
import app.util.Logger2;

import java.util.ArrayList;

import shared.onyx.lang.StringTable;

class ChartPanel {
    public int divisions;
    public int valueStep;
    public int width;
    public int gridDensity;
    public int height;
    private ArrayList<ChartSeries> series =new ArrayList<ChartSeries>();
    private int minDivision;
    private int maxDivision;

    private double averagePercentScale(){
        double ps=0;
        for (ChartSeries graphSeries : series) {
            ps+=graphSeries.getPercentScale();
        }
        return ps/series.size();
    }

    private void advanceSeries(){
        for (ChartSeries graphSeries : series) {
            graphSeries.shiftSteps();
        }
    }

    /**
     * Keeps the column count in [minDivision, maxDivision) whose niceStep-rounded columns
     * overshoot rrange least, with the smaller count winning ties. For rrange 10000 and counts
     * 4..6, count 4 gives step 3000 and overshoot 2000, 5 gives 3000 and 5000, and 6 gives 2000
     * and 2000, so divisions becomes 4 and valueStep 3000.
     */
    private void chooseGrid(double rrange){
        if (rrange<=0){
            return;
        }
        double dq=rrange;
        for (int tdiv = minDivision; tdiv < maxDivision; tdiv++) {
            double dd=ChartSeries.niceStep(rrange/tdiv);
            double rx=(tdiv*dd)-rrange;
            if (dq>rx){
                dq=rx;
                valueStep =(int)dd;
                divisions =tdiv;
            }
        }
    }

    private double averageScaleFor(int veltck){
        double ps=0;
        for (ChartSeries graphSeries : series) {
            graphSeries.computeSteps(veltck);
            ps+=graphSeries.getPercentScale();
        }
        return ps/series.size();
    }

    /**
     * The last series added with a positive baseline decides divisions and valueStep; panel is the
     * reference its layout reads the grid from.
     */
    public void addSeries(ChartSeries graphSeries){
        if (graphSeries!=null) {
            chooseGrid(graphSeries.getBaseline());
            series.add(graphSeries);
            chooseGridDensity();
            graphSeries.panel =this;
        }
    }

    public void drawLegend(CanvasGraphics c){
        c.setFont(DisplayController2.plainFontA);
        int xp=4;
        for (ChartSeries graphSeries : series) {
            c.setColor(graphSeries.color);
            c.drawTextAligned(graphSeries.name,xp,0,20);
            xp+=graphSeries.nameWidth+10;
        }
    }

    public void drawChart(CanvasGraphics c){
        if (gridDensity!=0 && divisions!=0) {
            int sh = c.getHeight();
            int h = this.height;
            int y0 = h / gridDensity;
            int x0 = 0;
            sh=this.width;
            int x2 = x0 + sh;
            // With width 200 and 4 divisions, columns are 50 px wide and labelled 0.0, 3.0, 6.0
            // and 9.0 for valueStep 3000, since v is divided by 1000. With height 120 and 6 rows,
            // rows are 20 px high and drawn one font line down.
            int stepWidth = sh / divisions;
            if (y0 != 0 && stepWidth != 0) {
                float v = 0;
                int y1=DisplayController2.plainFontA.getLineHeight();
                c.setFont(DisplayController2.plainFontA);
                c.setColor(0xc0c0c0);
                for (int j = h; j >= 0; j -= y0) {
                    int y = j + y1;
                    c.drawLine(0, y, x2, y);
                    if (j == h)
                        CanvasTransforms.drawRegion(c,0, y, x2, y,3);
                    else
                        CanvasTransforms.drawRegion(c,0, y, x2, y,1);
                }
                for (int x = x0; x < x2; x += stepWidth) {
                    CanvasTransforms.drawRegion(c,x, y1, x, h+y1,1);
                }
                for (int x = x0; x < x2; x += stepWidth) {
                    c.drawTextAligned(""+v/1000,x,h+y1+3,20);
                    v +=valueStep;
                }
                c.drawTextAligned(StringTable.km, x2,h+y1+3,24);

                for (ChartSeries graphSeries : series) {
                    graphSeries.draw(c);
                }
            }
        }
    }

    /**
     * Draws one column of row values per series, each valueWidth+6 wide. Rows read top-down from
     * gridDensity*step+offset, one step less each, so 6 rows of step 100 over h 120 show 600 down
     * to 100, and y1 (minus about half a line) drops each label about half a line.
     */
    public void drawValueLabels(CanvasGraphics c){
        c.setFont(DisplayController2.plainFontA);
        int h = this.height;
        int y0 = h / gridDensity;
        int xp=4;
        int height=DisplayController2.plainFontA.getLineHeight();
        int y1=height/2-height;
        for (ChartSeries graphSeries : series) {
            int dv=getSeriesStep(graphSeries);
            int v=gridDensity*dv+graphSeries.getOffset();

            c.setColor(graphSeries.color);
            for(int y=0;y0>0 && y<h;y+=y0){
                c.drawTextAligned(""+v,xp,y-y1,20);
                v-=dv;
            }
            xp+=graphSeries.valueWidth +6;
        }
    }

    /**
     * The widest value measured is the top row's; the returned sum of value widths is what
     * ProfileView reserves for the label column.
     */
    public int layoutLegend() {
        int ti=0;
        int c=0xff;
        for (ChartSeries graphSeries : series) {
            double tk=gridDensity;
            double dv=graphSeries.getStep();
            double dq=graphSeries.getOffset();
            graphSeries.nameWidth=DisplayController2.plainFontA.stringWidth(graphSeries.name);
            graphSeries.valueWidth=DisplayController2.plainFontA.stringWidth("" +(int)((tk *dv)+dq));
            ti+=graphSeries.valueWidth;
            // series without a color get blue, green, red, ... in turn
            if (graphSeries.color==0xffffffff) {
                graphSeries.color = c;
                c <<= 8;
            }
        }
        return ti;
    }

    public int getSeriesStep(ChartSeries series){
        return (int)series.getStep();
    }

    /**
     * Plot height is h less two font lines and 4 px, and the old height is kept when that is not
     * positive; exceptions are logged, not thrown.
     */
    public void resize(int w, int h) {
        try{
            int height=DisplayController2.plainFontA.getLineHeight();
            int c = h-2*height-4;
            if (c<=0){
                c=this.height;
            }
            this.height =c;
            this.width=w;
            for (ChartSeries graphSeries : series) {
                graphSeries.layout(this.width, this.height,height);
            }
        }catch(Exception e){
            Logger2.logErrorDetail("initSize failed "+e.getMessage(),e);
        }
    }

    public ChartPanel(){
        setScale(1);
    }

    public boolean hasNoSeries() {
        return series.isEmpty();
    }

    /**
     * Rounds v to c and, only when c changes, tries c*4 to c*7-1 columns, regridded from the first
     * series. For example, v 1.6 gives 8..13, while v below 0.5 gives an empty range that leaves
     * the grid as it is.
     */
    public void setScale(double v) {
        int veltck=(minDivision/4);
        int c=(int)(v+0.5);
        if (c!=veltck) {
            minDivision=c*4;
            maxDivision =c*7;
            if (series.size()>0)
                chooseGrid(series.get(0).getBaseline());
        }
    }

    /**
     * Each try of 4, 5 or 6 rows recomputes every series for that count, then either shifts each
     * series' second step slot into the first or sets gridDensity to the count.
     */
    void chooseGridDensity(){
        for (int veltck = 4; veltck < 7; ++veltck) {
            double cd=averageScaleFor(veltck);
            if (cd<averagePercentScale())
                advanceSeries();
            else
                gridDensity =veltck;
        }
    }
}
