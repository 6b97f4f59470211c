package app.map3;

import i.a.h.c_2;
import i.a.h.e.e_2;
import i.a.h.e.f_2;
import i.a.h.e.h.b;

import app.map4.VectorResource;

/**
 * Vector tile source with a fixed default tile endpoint.
 */
public class OpenScienceMapSource extends f_2 {
	private String tileUrl;
	
	public OpenScienceMapSource() {
		this("http://opensciencemap.org/tiles/vtm");
	}
	
	public OpenScienceMapSource(final String value) {
		super(value, "");
		tileUrl = value;
	}


	@Override
	public c_2 b() {
		// Each call builds a new tile source instance.
		return new e_2(this, new b(), new VectorResource(tileUrl));
	}
}
