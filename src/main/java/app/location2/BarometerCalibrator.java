/*
 * Corrects the barometric altitude carried by each fix with a stored offset and recalibrates that
 * offset from an elevation model. update is the entry point: it asks BaroCalibration for a status,
 * adds the offset when that status is valid or almost valid, and lets StabilityChecker flag
 * divergence between corrected and GPS height. While recalibration is needed it feeds samples to
 * applyCalibration, which smooths model, barometric and GPS heights and stores a new offset after
 * five samples. The result is written into the fix's altitude and appended as text to its label.
 */
package app.location2;

import app.elevation.ElevationSource;
import filter.WeightedAverageFilter;
import app.geo.Coordinate;
import app.geo.Fix;
import app.geo.Label;
import shared.onyx.microedition.lcdui.PropertyStore;

public class BarometerCalibrator {
	private WeightedAverageFilter baroSmoother;
	private WeightedAverageFilter gpsSmoother;
	private WeightedAverageFilter heightSmoother;
	private ElevationSource altitudeModel;
	private PropertyStore settings;
	private BaroCalibration calibration;
	private StabilityChecker stabilityChecker;
	private int calibrationLevel;
	/**
	 * Static, so this flag and sampleCount are shared by all calibrator instances.
	 */
	private static boolean calibrated=false;
	private long invalidSince;
	private static int sampleCount=0;

	public BarometerCalibrator(ElevationSource altitudeModel,
			PropertyStore settings) {
		// maxAge 72000000 ms is 20 hours; threshold 0.8 sets the reduced limits used for the
		// ALMOSTINVALID grade.
		this(altitudeModel, settings, 100000, 72000000L, 0.8f);
	}

	public BarometerCalibrator(ElevationSource altitudeModel,
			PropertyStore settings, int maxDrift, long maxAge, float threshold) {
		this.altitudeModel = altitudeModel;
		this.baroSmoother = new WeightedAverageFilter(5);
		this.gpsSmoother = new WeightedAverageFilter(5);
		this.heightSmoother = new WeightedAverageFilter(5);
		this.settings = settings;
		this.calibration = BaroCalibration.create(settings, maxDrift, maxAge,
				threshold);
		calibrationLevel = 4;
		// Window of 5 samples, at most one check per 15 minutes, minimum squared difference 2500,
		// minimum fix quality 4.
		stabilityChecker = new StabilityChecker(5, 15 * 60000L, 2500, 4);
	}

	private void applyCalibration(Fix fix) {
		// The fix's route id is read as the raw barometric altitude; without it no sample is
		// taken.
		Integer altitude = fix.getRouteId();
		
		int gpsAlti=(int)fix.getPosition().getAltitude();
		if (altitude != null) {
			int m = getModelAltitude(fix);

			if (m >= 0) {
				int a = gpsSmoother.addSample(m, 1);
				int t = baroSmoother.addSample(altitude, 1);
				int b = heightSmoother.addSample(gpsAlti, 1);
				sampleCount++;

				// Every fifth usable sample commits: the offset is model minus barometer and the
				// threshold is model minus GPS height, both smoothed. Example: model 500,
				// barometer 480 and GPS 520 give offset 20 and threshold -20.
				if (sampleCount == 5) {
					calibration.calibrate(fix, a - t, a - b);
					calibration.save(settings);
					// Resetting invalidSince and calibrationLevel restores the stricter quality
					// requirement after a calibration.
					invalidSince = 0;
					calibrationLevel = 4;
					sampleCount=0;
					calibrated=false;
				}
			}
		}
	}

	private int getModelAltitude(Fix fix) {
		ElevationSource altitudeModel = this.altitudeModel;
		if (altitudeModel != null) {
			Coordinate coord = fix.getPosition();
			if (coord != null) {
				try {
					int[] mList = altitudeModel.getOffsets(coord);
					int m = mList[0];
					int quality = mList[1];

					// The model height counts only when the fix has no positive altitude or the
					// returned quality is below 40. Otherwise -1 is returned, which
					// applyCalibration treats like a missing model.
					if (coord.getAltitude() <= 0 || quality < 40) {
						return m;
					}
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
		}
		return -1;
	}

	public void update(Fix fix) {
		Coordinate coord = fix.getPosition();
		Integer altitude = fix.getRouteId();
		if (altitude == null) {
			return;
		}

		int h = altitude; // h=H+o
		float gpsAlti=coord.getAltitude();
		String foo = "";

		if (fix.getSequence() == 0x20000) {
			foo += "\n \n --- Barometer Test Infos ---- \n";
			foo += "\n GPS Höhe: "+"---";
		} else {
			foo += "\n \n --- Barometer Test Infos ---- \n";
			foo += "\n GPS Höhe: "+(int)gpsAlti;
		}

		// Called on every update, so the ten-call VALID reuse in BaroCalibration is used up here.
		BaroCalibration.CalibrationStatus status = calibration.getStatus(fix);
		int quality = fix.getQuality();

		if (status == BaroCalibration.CalibrationStatus.VALID
				|| status == BaroCalibration.CalibrationStatus.ALMOSTINVALID) {
			int offset = calibration.getOffset();
			// The offset applies only for VALID and ALMOSTINVALID; INVALID leaves h as the raw
			// barometer value.
			h = offset + altitude;

			if (status == BaroCalibration.CalibrationStatus.VALID) {
				int a = (int) coord.getAltitude();
				int b = h;

				// calibrated is only recomputed under VALID and otherwise keeps its last value. A
				// true result means corrected and GPS heights diverged, and it triggers
				// recalibration below.
				calibrated = stabilityChecker.isStable(a, b, quality,
						calibration);
			}
		}

		if (status == BaroCalibration.CalibrationStatus.ALMOSTINVALID
				|| status == BaroCalibration.CalibrationStatus.INVALID
				|| calibrated) {
			// Samples are taken only from fixes of at least calibrationLevel quality. That level
			// drops from 4 to 3 once recalibration has been needed for over five minutes.
			if (quality >= calibrationLevel) {
				applyCalibration(fix);
			}
			
			if (invalidSince == 0) {
				invalidSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - invalidSince > 60 * 5 * 1000) {
				// Reduced quality if no calibration for more than 5 minutes
				calibrationLevel = 3;
			}
		}
		
		// Overwrites the fix's coordinate altitude with the barometric height.
		coord.setAltitude(h);
		foo += "\n Höhe (Baro): "+(int)coord.getAltitude(); 
		Label label = fix.getLabel();
		
		label.setText(label.getText()+foo+calibration.getInfoText());
		
	}
}
