/*
 * Base for platform services. Subclasses supply the raw carrier name, a UI-thread runner and the
 * platform kind. From these the base derives a cached carrier, a UI executor and platform tests.
 * getCarrier resolves the carrier once and then returns the same object.
 */
package app.platform2;

import app.schedule.TaskExecutor;
import app.util.Logger2;
import app.util.PropertyMap2;

public abstract class CarrierProvider {

	public static class Carrier {
		
		private String name;
		private String rawName;

		public Carrier (String name, String displayName) {
			this.name = name;
		}
		
		public String getName () {
			return name;
		}
		
		/**
		 * Writes the normalized name, and the raw name only when one was set; a null map is
		 * ignored.
		 */
		public void writeTo (PropertyMap2 eventAttrs) {
			if (eventAttrs != null) {
				eventAttrs.putString("carrier.name", getName());
				if (rawName != null) {
					eventAttrs.putString("carrier.rawname", getRawName());
				}
			}
		}
		/**
		 * @return the rawName
		 */
		public String getRawName () {
			return rawName;
		}

		/**
		 * @param rawName the rawName to set
		 */
		public void setRawName (String rawName) {
			this.rawName = rawName;
		}
		
		@Override
		public String toString() {
			return "Carrier: " + getName();
		}
	}

	/**
	 * Shared carrier instances. getCarrier stores the raw name on whichever one it picks, so every
	 * lookup of that carrier sees it.
	 */
	public static Carrier TMOBILE_AT = new Carrier("t-mobile-at","T-Mobile Austria");
	public static Carrier TELERING = new Carrier("telering","Telering");
	public static Carrier OTHER = new Carrier("Other","Other");
	
	public CarrierProvider () {
		super();
	}
	
	Carrier cachedCarrier;
	
	public Carrier getCarrier () {
		// The first call classifies the subclass's name and attaches that name as the raw name;
		// later calls skip both steps.
		if (cachedCarrier == null) {
			String name = getCarrierName();
			cachedCarrier = carrierFromName(name);
			cachedCarrier.setRawName(name);
		}
		return cachedCarrier;
	}
	
	protected abstract String getCarrierName ();
	
	protected Carrier carrierFromName (String carrierName)
	{
		Carrier carrier = null;
		if (carrierName != null) 
		{
			carrierName = carrierName.toLowerCase();
			// Matching is a case-insensitive substring search, and "telering" is tested first, so
			// "Telering T-Mobile A" maps to TELERING. Null or unmatched names give OTHER.
			if (carrierName.indexOf("telering") != -1)
			{
				carrier = TELERING;
			}
			else if (carrierName.indexOf("t-mobile a") != -1)
			{
				carrier = TMOBILE_AT;
			}
		}
		else
		{
			Logger2.warn("getCarrierFromName, carrierName == null!");
		}
		if (carrier == null)
		{
			carrier = OTHER;
		}
		return carrier;
	}
	
	public Bounds emptyBounds () {
		return Bounds.emptyBounds();
	}
	
	
	public abstract void runOnUi (Runnable r);
	
	public abstract Platform getPlatform();
	
	public boolean isAndroid () {
		return (getPlatform() == Platform.Android);
	}
	
	public boolean isIPhone () {
		return (getPlatform() == Platform.iPhone);
	}

	public boolean isPc () {
		return (getPlatform() == Platform.Pc);
	}

	public boolean isWeb () {
		return (getPlatform() == Platform.Web);
	}

	public TaskExecutor createExecutor () {
		// Every task submitted here goes to runOnUi.
		return new TaskExecutor() {
			@Override
			public void execute (Runnable r) {
				runOnUi (r);
			}
		};
	}
	
	protected double scale = 1.0;

	public void setScale (double scale) {
		this.scale = scale;
	}

	public String decorateName (String name) {
		return name;
	}
	
	public String getRawName () {
		return null;
	}
	
}
