/*
 * Holds one chart line's value range and baseline, and turns the range into a round step per grid
 * row. Slot 0 of steps and percentScales is what the getters read, and shiftSteps replaces it with
 * slot 1.
 */
package app.navigation.graph;

import app.ui.CanvasGraphics;

public abstract class ChartSeries {
    public String name;
    protected int offset;
    protected ChartPanel panel;
    public int color;
    public int nameWidth;
    public int valueWidth;
    private double range;
    private double baseline;
    private double[] steps=new double[2];
    private double[] percentScales=new double[2];
    private double minRange;

    public ChartSeries(){
    }

    /**
     * Returns the first multiple i*10^k (i from 1 to 10) strictly above rn, so 2500 and 2000 both
     * give 3000; above 5 and below 10 it jumps to 10. Zero, negative or NaN input falls through to
     * 1.0.
     */
    public static double niceStep( double rn) {
        double m1=Math.pow(10,Math.floor(Math.log10(rn)));
        if (m1 == 1 && rn>5)
            m1*=5;
        for (int i = 1; i <= 10; ++i) {
            double r2 = i * m1;
            if (rn < r2)
                return r2;
        }
        return 1.0;
    }

    public double getStep(){
        return ((int)steps[0])==0? 1: steps[0];
    }

    public double getBaseline() {
        return baseline;
    }

    public double getPercentScale() {
        return percentScales[0];
    }

    public int getOffset() {
        return offset;
    }

    public void shiftSteps() {
        steps[0] = steps[1];
        percentScales[0] = percentScales[1];
    }

    public void setBaseline(double max) {
        baseline = max;
    }

    public void setRange(double min, double max) {
        double range=max-min;
        if (range<minRange){
            range=minRange;
        }
        this.range=range;
    }

    /**
     * With range 950 and 5 rows, the step is niceStep(237.5) = 300 and the percent scale is
     * 950*100/1500 ≈ 63.3, the share of the rows the range fills.
     */
    public void computeSteps(int veltck) {
        steps[0] = niceStep(range /(veltck-1));
        percentScales[0] = (100d / (veltck*steps[0]))* range;
    }

    public abstract void draw(CanvasGraphics gc);

    @Override
    public String toString() {
        return "Div = " + range + " " + getStep();
    }

    public abstract void layout(int layoutWidth, int layoutHeight, int n);

    public ChartSeries(double range, double baseline,double primaryBaseline,double minRange) {
        this.minRange = minRange;
        setRange(range,baseline);
        setBaseline(primaryBaseline);
    }
}
