/*
 * Holds a barometer offset measured at a reference position and time, and judges whether it still
 * applies to a new fix. It persists the values in the settings under one key as a
 * semicolon-separated string. create restores any saved values, calibrate replaces them, and
 * getStatus grades them by age and by distance from the reference point against full and reduced
 * limits. It also keeps the two status lines that getInfoText returns for display.
 */
package app.location2;

import app.geo.Coordinate;
import app.geo.Fix;
import shared.onyx.microedition.lcdui.PropertyStore;

public class BaroCalibration
{
	private long calibratedAt;
	private int offset;
	private int maxDrift;
	private Coordinate referencePoint;
	private long maxAge;
	private int almostMaxDrift;
	private long almostMaxAge;
	private int threshold;
	/**
	 * Last graded status. getStatus reuses VALID without rechecking for up to ten calls, counted
	 * in validCount.
	 */
	private CalibrationStatus status;
	private int validCount;
	private String offsetText;
	private String statusText;
	
	public enum CalibrationStatus
	{
		VALID,ALMOSTINVALID,INVALID;
	}		
	
	private BaroCalibration()
	{
	}
	
	/**
	 * INVALID when never calibrated or when age or drift exceeds the full limits; ALMOSTINVALID
	 * when only a reduced limit is exceeded; otherwise VALID. Age is checked before drift at each
	 * level, which only changes the status text.
	 */
	private BaroCalibration.CalibrationStatus evaluateStatus(Fix fix)
	{                       			
		if (this.referencePoint == null || this.calibratedAt == 0)
		{
			statusText="\n Status: Ungültig: Wird kalibriert";
			return CalibrationStatus.INVALID;
		}
		
		long now = System.currentTimeMillis();
		Coordinate coord = fix.getPosition();
		// Milliseconds, since both sides come from System.currentTimeMillis.
		long age = now - this.calibratedAt;
		double drift = coord.greatCircleDistance(this.referencePoint);
		
		if (age > this.maxAge)
		{
			statusText="\n Status: Ungültig: wird kalibriert";
			return CalibrationStatus.INVALID;
		}
		
		if (drift > this.maxDrift)
		{
			statusText="\n Status: Ungültig: wird kalibriert";
			return CalibrationStatus.INVALID;
		}
		
		if (age > this.almostMaxAge)
		{
			statusText="\n Status: Halbgültig: Wird kalibriert";
			return CalibrationStatus.ALMOSTINVALID;
		}
		
		if (drift > this.almostMaxDrift)
		{
			statusText="\n Status: Halbgültig: Wird kalibrier";
			return CalibrationStatus.ALMOSTINVALID;
		}
		
		statusText="\n Status: Gültig";
		return CalibrationStatus.VALID;
	}
			
	public static BaroCalibration create(PropertyStore settings, int maxDrift, long maxAge, float threshold)
	{
		BaroCalibration calibration = new BaroCalibration();
		calibration.maxDrift = maxDrift;
		calibration.maxAge = maxAge;
		// The reduced limits are the full ones scaled by threshold; example: maxDrift 100000 and
		// maxAge 72000000 with 0.8 give 80000 and 57600000.
		calibration.almostMaxDrift = (int)(maxDrift * threshold);
		calibration.almostMaxAge = (int)(maxAge * threshold);
		calibration.validCount = 0;
		String serialized = settings.getValue("baroCalibration");
		if (serialized != null)
		{
			calibration.restore(serialized);
		}
		// Set after restore, so the texts restore wrote are overwritten here.
		calibration.offsetText="\n Offset Unavailable";
		calibration.statusText="\n Status: Unavailable";
		return calibration;
	}
	
	void restore(String serialized)
	{
		// The expected field order is latitude, longitude, altitude, offset, calibration time and
		// threshold, matching serialize. With fewer than five parts nothing is set, so
		// evaluateStatus reports INVALID.
		String[] parts = serialized.split(";");
		if (parts.length >= 5)
		{
			Double lat = Double.parseDouble(parts[0]);
			Double lon = Double.parseDouble(parts[1]);
			Float alt = Float.parseFloat(parts[2]);
			this.referencePoint = new Coordinate(lat.doubleValue(), lon.doubleValue(), alt.floatValue());
			this.offset = Integer.parseInt(parts[3]);
			this.calibratedAt = Long.parseLong(parts[4]);
			this.threshold = Integer.parseInt(parts[5]);
			
			offsetText="\n BaroOffset = "+this.offset+ " m";
			statusText="\n Offsetstatus: Ungültig";
		}
	}
	
	public String getInfoText()
	{
		return offsetText+statusText;
	}
	
	public int getThreshold()
	{
		return threshold;
	}
	
	public int getOffset()
	{
		return offset;
	}
	
	public CalibrationStatus getStatus(Fix fix)
	{
		// A VALID result is returned unchanged for up to ten further calls before the fix is
		// graded again; any other status is regraded on every call.
		if (this.status != null && this.status == CalibrationStatus.VALID && this.validCount < 10)
		{
			this.validCount++;
			return this.status;
		}
		
		this.status = evaluateStatus(fix);
		return this.status;
	}
	
	public void save(PropertyStore settings)
	{
		String serialized = serialize();
		settings.putValue("baroCalibration", serialized);
	}
	
	String serialize()
	{
		// Reads the reference point; BarometerCalibrator calls save right after calibrate, which
		// sets that point.
		String result = this.referencePoint.getLatitude() + ";" + this.referencePoint.getLongitude() + ";" + this.referencePoint.getAltitude() + ";";
		result += this.offset + ";";
		result += this.calibratedAt + ";";
		result += this.threshold;
		return result;
	}
	
	public void calibrate(Fix fix, int offset,int threshold)
	{
		this.referencePoint = fix.getPosition().copy();
		this.calibratedAt = System.currentTimeMillis();
		this.offset = offset;
		// Status is set to VALID directly and the counter reset, so the next ten getStatus calls
		// skip grading.
		this.status = CalibrationStatus.VALID;
		validCount = 0;
		this.threshold=threshold;
		
		offsetText="\n BaroOffset = "+offset+ " m";
		statusText="\n Offsetstatus: Gültig";
	}
}
