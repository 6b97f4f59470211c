/*
 * Receives location updates from a JSR-179 platform provider through a listener and turns each
 * valid update into a Fix. Each fix is handed to a FixUpdate task on SAVE_THREAD, which parses any
 * NMEA extra info and broadcasts the result through the shared instance. After two retried invalid
 * updates, a third sets state 2 and queues this object's run(), which fires a null location.
 * doStart creates the provider and listener on first use, preferring a criteria-based provider and
 * falling back to a default one. doStop detaches them and resets state to 3. The state field,
 * lastFix and staleCount are shared between the listener callback and the FixUpdate tasks.
 */
package app.location2;

import java.util.Date;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.Orientation;
import javax.microedition.location.QualifiedCoordinates;

import app.core.PropertyManager;
import app.gps.nmea.NmeaReader;
import app.gps.nmea.NmeaSentence;
import app.geo.Coordinate;
import app.geo.Fix;
import app.geo.Label;
import app.ui.toggle.Switchable;
import app.ui2.Alerts;
import app.util.DateUtils;
import java.util.StringTokenizer;
import app.util.ElementId;
import app.util.Logger2;
import app.util.TaskExecutor;

import lombok.SneakyThrows;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.DeviceInfo;

/**
 * Feeds fixes from a platform location provider to the shared LocationProvider instance. The state
 * values 1, 2, 3 and 4 are those this class itself sets: 1 means fixing, 2 means searching, 3
 * means stopped, and 4 means a fix whose location method is 131072 (network based).
 */
public class GpsLocationSource extends LocationProvider implements Runnable {
	/**
	 * Null while stopped; getLastLocation and getProviderState treat null as stopped.
	 */
	private javax.microedition.location.LocationProvider	provider;
	private LocationListener	listener;
	/**
	 * Remembered altitude filter setting, applied when doStart creates the provider, so a setting
	 * made while stopped is kept.
	 */
	private boolean	sensing;
	/**
	 * Static and starts true, so the background update hint appears at most once for the whole
	 * process.
	 */
	private static boolean	firstWarningShown	= true;
	/**
	 * Starts at 3, the stopped state.
	 */
	private int	state	= 3;
	private NmeaReader	nmeaParser;
	private Switchable	gpsStatus;
	/**
	 * Consecutive updates that produced no fix; after more than 10, lastFix is discarded.
	 */
	private int	staleCount;
	/**
	 * Invalid updates in a row; reset to 0 by a valid update or by the fallback after the third.
	 */
	public int	retries;
	/**
	 * When false, course is reported as -1 and restarts skip the criteria-based provider lookup.
	 */
	private boolean	accuracyAvailable;
	private Fix	lastFix;
	/**
	 * When true, getProviderState reports the provider's own state instead of the state field.
	 */
	private boolean	useProviderState;
	/**
	 * Holds whether the previous start3 call saw state 1.
	 */
	private boolean wasUnavailable = false;

	public GpsLocationSource() {
		this.nmeaParser = new NmeaReader();
		// True only when this system property is absent.
		accuracyAvailable = System.getProperty("com.sonyericsson.imei") == null;
	}

	/**
	 * Status is available only from providers that also implement Switchable; reportStatus runs at
	 * once so a hint appears as soon as the provider is adopted.
	 */
	private void adoptGpsStatus() {
		final javax.microedition.location.LocationProvider p = provider;

		if (p != null) {
			if (p instanceof Switchable) {
				gpsStatus = (Switchable) p;
				reportStatus();
			}
		}
	}

	/**
	 * Moves values from a buildFix result into the NMEA sentence, which is returned as the new
	 * fix; in both calls here fix comes from buildFix. getBearing goes to altitude, getAccuracy
	 * (the speed in buildFix) to setSpeed, and getSpeed (the horizontal accuracy) to setHdop. NaN,
	 * zero or negative values leave the sentence's own values.
	 */
	private Fix applyFixDetails(final Fix fix, NmeaSentence nmea) {
		nmea.setPosition(fix.getPosition());
		float altitude = fix.getBearing();
		float course = fix.getAccuracy();
		float speed = fix.getSpeed();

		// A bearing of -1, used when accuracyAvailable is false, fails the test and is not copied.
		if (!Float.isNaN(altitude) && altitude > 0f && altitude <= 360) {
			nmea.setAltitude(altitude);
		}

		if (!Float.isNaN(course) && course > 0f) {
			nmea.setSpeed(course);
		}

		if (!Float.isNaN(speed) && speed > 0f) {
			nmea.setHdop(speed);
		}

		return nmea;
	}

	/**
	 * Only the first failing check shows an alert, in this order: not locked, not visible,
	 * read-only, then not active. The last one is shown once per process.
	 */
	private void reportStatus() {
		final Switchable gpsStatus = this.gpsStatus;

		if (gpsStatus != null) {
			if (!gpsStatus.isLocked()) {
				Alerts.showAlertOrNav(StringTable.hint, StringTable.enableGpsSettings, false);
			} else if (!gpsStatus.isVisible()) {
				Alerts.showAlertOrNav(StringTable.hint, StringTable.enableGpsPermission, false);
			} else if (gpsStatus.isReadOnly()) {
				Alerts.showAlertOrNav(StringTable.hint, StringTable.gpsLocationFailed, false);
			} else if (!gpsStatus.isActive() && firstWarningShown) {
				Alerts.showAlertOrNav(StringTable.hint, StringTable.backgroundUpdateHint, false);

				firstWarningShown = false;
			}
		}
	}

	/**
	 * Snapshots every value from the Location into finals, so the returned Fix never reads loc
	 * again. Returns null when latitude or longitude lies within 0.0001 of zero.
	 */
	private Fix buildFix(final Location loc) {
		final QualifiedCoordinates coordinates = loc.getQualifiedCoordinates();
		final Integer routeId = loc.getBarometricAltitude();
		final Label label = new Label();

		double lat = coordinates.getLatitude();
		double lon = coordinates.getLongitude();

		if (isNearZero(lat) || isNearZero(lon)) {
			// Verwerfen wenn keine gültigen Koordinaten!
			return null;
		}

		int satellites =
				Integer.valueOf(loc.getSatelliteCount());
		final Coordinate position = new Coordinate(lat, lon, coordinates.getAltitude());
		// -1 marks an unknown course when accuracy data is not available.
		final float bearing = accuracyAvailable ? loc.getCourse() : -1f;
		final float speed = loc.getSpeed();
		final long time = loc.getTimestamp();
		float rawAccuracy = coordinates.getHorizontalAccuracy();
		float rawMeta = coordinates.getVerticalAccuracy();
		// NaN becomes 0, which getQuality treats as no usable accuracy.
		final float accuracy = Float.isNaN(rawAccuracy) ? 0 : rawAccuracy;
		final float meta = Float.isNaN(rawMeta) ? 0 : rawMeta;
		final int sequence = loc.getLocationMethod();

		return new Fix() {
			@Override
			public long getTime() {
				return time;
			}


			@Override
			public app.geo.Label getLabel() {
				return label;
			}


			@Override
			public Integer getRouteId() {
				return routeId;
			}


			@Override
			public float getSpeed() {
				return accuracy;
			}


			@Override
			public float getDistance() {
				return meta;
			}


			@Override
			public Coordinate getPosition() {
				return position;
			}


			@Override
			public float getBearing() {
				return bearing;
			}


			@Override
			public float getAccuracy() {
				return speed;
			}


			@Override
			public int getSatelliteCount() {
				return satellites;
			}


			// Reads the outer state at call time and returns -1 unless it is 1, so network fixes
			// (state 4) rate -1. With a known satellite count, both accuracy and satellites count:
			// accuracy 120 with 4 satellites fails the first tier (needs under 50 and more than 4)
			// and passes the second, giving 3. With 0 accuracy and 5 satellites only the last tier
			// matches, giving 1.
			@Override
			public int getQuality() {
				boolean goodAccuracy = accuracy > 0;

				if (satellites != -1) {
					if (state == 1) {
						if (goodAccuracy && accuracy < 50 && satellites > 4) {
							return 4;
						} else if (goodAccuracy && accuracy < 150 && satellites > 3) {
							return 3;
						} else if (goodAccuracy && accuracy < 300
								&& satellites > 2) {
							return 2;
						} else if ((goodAccuracy && accuracy < 1500) || satellites > 2) {
							return 1;
						} else
							return 0;
					}
				} else if (state == 1) {
					if (goodAccuracy && accuracy < 50) {
						return 4;
					} else if (goodAccuracy && accuracy < 150) {
						return 3;
					} else if (goodAccuracy && accuracy < 300) {
						return 2;
					} else if (goodAccuracy && accuracy < 1500) {
						return 1;
					} else
						return 0;
				}

				return -1;
			}


			@Override
			public int getSequence() {
				return sequence;
			}


			@Override
			public String toString() {
				return "lat=" + position.getLatitude() + ";lon=" + position.getLongitude() + ";alt=" + position.getAltitude() + ";accuracy=" + accuracy + ";course=" + bearing + ";speed=" + speed + ";satellites=" + satellites + ";state=" + state + ";vertical_accuracy=" + meta;
			}


			@Override
			public boolean isFixed() {
				return true;
			}
		};
	}

	/**
	 * Builds the fix on the listener thread but parses NMEA and delivers it on SAVE_THREAD. A fix
	 * with quality -1 is dropped, unless the location method is 131072.
	 */
	private class FixUpdate implements Runnable {
		/**
		 * Stays null when loc is null, when buildFix rejects it, or when quality is -1 and the fix
		 * is not network based.
		 */
		private Fix	fix	= null;
		private String	nmea	= null;

		public FixUpdate(Location loc) {
			if (loc != null) {
				fix = buildFix(loc);

				// Runs on the listener thread right after state was set to 1 or 4, so getQuality
				// sees that state.
				if (fix != null && (fix.getQuality() != -1 || loc.getLocationMethod() == Location.MTY_NETWORKBASED)) {
					nmea =
							loc.getExtraInfo("application/X-jsr179-location-nmea");
				} else {
					fix = null;
				}
			}
		}

		@Override
		public void run() {
			if (fix != null) {
				try {
					// Extra info of 10 characters or fewer is ignored.
					if (nmea != null && nmea.length() > 10) {
						Logger2.writeNmea(nmea);

						// Splitting on '$' yields one sentence per token without its leading '$';
						// the array is sized from countTokens before iterating.
						StringTokenizer tok = new StringTokenizer(nmea, "$");
						String[] list = new String[tok.countTokens()];
						int idx = 0;

						while (tok.hasMoreTokens()) {
							list[idx++] = tok.nextToken();
						}

						// A null result keeps the fix built from the Location.
						NmeaSentence nmea = nmeaParser.parseBatch(list);

						if (fix != null && nmea != null) {
							fix = applyFixDetails(fix, nmea);
						}
					}
				} catch (Exception e) {
					// Any parsing failure discards the whole fix, so this update counts as stale
					// below.
					Logger2.logErrorDetail("ERROR:", e);
					fix = null;
				}

				if (Logger2.isNmeaLogging()) {
					Logger2.writeNmea(
							(provider != null && provider.isAltitudeFilterOn() ? "SPEC " : "")
								+ DateUtils.formatGermanDateTime(new Date()) + " LOC: " + fix);
				}

				// A fix not built from NMEA takes its extra fields from a copy of the last NMEA-based
				// fix, so that sentence stays as it was and the new fix is processed as new.
				if (fix != null && !(fix instanceof NmeaSentence) && lastFix instanceof NmeaSentence) {
					fix = applyFixDetails(fix, (NmeaSentence) ((NmeaSentence) lastFix).copy());
				}
			}

			if (fix != null) {
				// A delivered fix resets the stale counter.
				staleCount = 0;

				// An identity comparison, so processAltitude runs once per distinct fix object
				// while heading and listeners see every delivery.
				if (lastFix != fix) {
					lastFix = fix;
					instance.processAltitude(fix);
				}

				HeadingTracker.processSample(fix);
				instance.fireLocation(fix);
			} else {
				// Up to 10 failures in a row re-send lastFix; the 11th clears it, so listeners
				// then get null.
				if (++staleCount > 10) {
					staleCount = 0;
					lastFix = null;
				}

				instance.fireLocation(lastFix);
			}
		}
	}

	@Override
	@SneakyThrows
	protected void doStart(int interval) {
		retries = 0;

		if (provider == null) {
			// The boolean passed to Orientation is true only when "direction pointer" is not 4 and
			// "compass" is 0.
			Orientation oh = 4 != PropertyManager.getInstance().getInt("direction pointer")
				&& PropertyManager.getInstance().getInt("compass") == 0 ? new Orientation(0f, true,
					0f, 0f) : new Orientation(0f, false, 0f, 0f);
			Criteria crit = new Criteria();

			listener =
					new LocationListener() {

						@Override
						public void locationUpdated(javax.microedition.location.LocationProvider prov, Location loc) {
							// A null instance means the shared source is gone, so the else branch
							// detaches and resets everything as doStop does, but fires no
							// location.
							if (instance != null) {
								LocationProvider.toggleBlink();

								try {
									if (HeadingTracker.isActive()) {
										HeadingTracker.updateHeading(Orientation.getOrientation().getCompassAzimuth());
									}
								} catch (Exception e) {
								}
								QualifiedCoordinates pos = null;

								if (loc != null) {
									// An exception here leaves pos null, which is treated as an
									// invalid update.
									try {
										pos = loc.getQualifiedCoordinates();
									} catch (Exception ign) {
									}

									if (pos != null && loc.isValid()) {
										retries = 0;
										state =
												loc.getLocationMethod() == Location.MTY_NETWORKBASED ? 4
														: 1;

										TaskExecutor.executeOn(new FixUpdate(loc),
											ElementId.SAVE_THREAD);
									} else if (retries < 2) {
										// Example: three invalid updates in a row set retries to
										// 1, then 2, then reset it to 0 and switch to state 2.
										retries++;

										try {
											Thread.sleep(10);
										} catch (Exception sleep) {
										}
									} else if (instance != null) {
										retries = 0;
										state = 2;
										TaskExecutor.executeOn((GpsLocationSource) instance,
											ElementId.SAVE_THREAD);
									}
								} else {
									// A null Location reports a state change instead, with null
									// when the provider is also null.
									if (prov == null) {
										instance.fireStateChange(null);
									} else if (instance != null) {
										instance.fireStateChange(instance);
									}
								}
							} else if (provider != null) {
								provider.setLocationListener(null, 0, 0,
									0);

								state = 3;
								listener = null;
								provider = null;
								gpsStatus = null;
							}
						}

					};

			if (accuracyAvailable) {
				// Cost is allowed only when the "agps" property exists; devices with flag 2 also
				// request power consumption level 3.
				crit.setCostAllowed(PropertyManager.getInstance().contains("agps"));
				crit.setSpeedAndCourseRequired(true);
				crit.setAltitudeRequired(true);

				if (DeviceInfo.getInstance().hasFlag(2)) {
					crit.setPreferredPowerConsumption(3);
				}

				provider = javax.microedition.location.LocationProvider.getInstance(crit);
				adoptGpsStatus();
			}

			if (provider == null) {
				provider = javax.microedition.location.LocationProvider.getInstance(null);
				adoptGpsStatus();

				// After this fallback, course is reported as -1 and later starts skip the criteria
				// lookup.
				accuracyAvailable = false;
			}

			if (provider == null) {
				throw new Exception("No LocationProvider found!");
			}

			// The interval argument is not used; JSR-179 takes -1 as the provider default for
			// timeout and maximum age.
			provider.setLocationListener(listener,
				1, -1, -1);
			// Searching until the first valid update sets 1 or 4.
			state = 2;
			provider.setAltitudeFilter(sensing);
			log("alt_values");
			// the compass, released with the previous provider, is switched on again if it was on
			if (HeadingTracker.isActive()) {
				setOrientation(true);
			}
			oh.makeCurrent();
		} else {
			provider.setLocationListener(listener, 1, -1, -1);

			if (state == 3) {
				state = 2;
			}
		}
	}

	public void stopProvider() {
		// Does nothing when listeners is null; devices with flag 4 skip the provider reset.
		if (listeners == null) {
			return;
		}

		if (provider != null) {
			synchronized (listeners) {
				if (!DeviceInfo.getInstance().hasFlag(4)) {
					provider.reset();
				}
			}
		}
	}

	@Override
	protected void doStop() {
		// Resets the provider before detaching the listener, then fires a null location so
		// listeners drop the last fix.
		synchronized (listeners) {
			if (provider != null) {
				stopProvider();
				provider.setLocationListener(null, 0, 0, 0);
				state = 3;
				listener = null;
				provider = null;
				gpsStatus = null;
				instance.fireLocation(null);
				AppContext.init();
			}
		}
	}

	@Override
	public String getName() {
		// Shows the disabled text only when status is known and not locked.
		return ((gpsStatus != null && !gpsStatus.isLocked())
			? StringTable.gpsDisabled
			: StringTable.searchingSatellitesAlt);
	}


	@Override
	public void start3() {
		int state = getProviderState();
		final boolean connected = state == 1;

		if (!connected && wasUnavailable) {
			wasUnavailable = false;
			reportStatus();
		} 
		wasUnavailable = connected;
	}

	@Override
	public boolean setOrientation(boolean active) {
		// Returns false when the provider exposes no status.
		return gpsStatus != null ? gpsStatus.setActive(active) : false;
	}

	@Override
	public boolean setBarometerEnabled(boolean active) {
		return gpsStatus != null ? gpsStatus.setLocked(active) : false;
	}

	@Override
	public void setAltitudeFilterEnabled(boolean filter) {
		sensing = filter;

		if (provider != null) {
			provider.setAltitudeFilter(filter);
		}
	}

	@Override
	public Fix getLastLocation() {
		if (provider == null) {
			return null;
		} else {
			return lastFix;
		}
	}

	@Override
	public void run() {
		instance.fireLocation(null);
	}

	@Override
	protected int getProviderState() {
		// 3 whenever there is no provider.
		return provider == null ? 3
				: (useProviderState
					? provider.getState()
					: state);
	}

	/**
	 * Strict bounds: 0.00009 counts as zero, 0.0001 does not.
	 */
	private static boolean isNearZero(double d) {
		return -0.0001 < d && d < 0.0001;
	}

	@Override
	public boolean isAvailable() {
		try {
			return PropertyManager.getInstance().contains("use orientation");
		} catch (Exception e) {
		}

		return false;
	}

	@Override
	public boolean isBusy() {
		return listener != null;
	}
}
