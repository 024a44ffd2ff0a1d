package com.xiaomi.channel.lbs;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The result of getPoiList. Pois is null on failure, and an empty list means the call succeeded
 * with no entries.
 */
public class LbsUtils$PoiListGotten implements Serializable {
	public String errorMessage = "";
	public ArrayList<LbsUtils$POI> pois = null;
	
	private void reset() {
		errorMessage = "";
		pois = new ArrayList<LbsUtils$POI>();
	}
	
	private void readFrom(ObjectInputStream in) {
	}
	
	private void writeTo(ObjectOutputStream out) throws IOException {
	    // writeChars writes each character as two bytes, so a reader must decode the stream the
	    // same way.
	    out.writeChars(new Gson().toJson(this));
	}
}
