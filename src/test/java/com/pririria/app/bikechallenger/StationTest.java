/*
 * Checks that a Station written to JSON and read back gives the same JSON, and that its park value
 * is worked out from its fields, not read from the JSON.
 */
package com.pririria.app.bikechallenger;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A station's JSON both ways. */
@RunWith(RobolectricTestRunner.class)
public class StationTest {

	@Test
	public void jsonRoundTripKeepsTheStationAndDerivesPark() throws Exception {
		Station station = new Station("0002", "國父紀念館", "光復南路", "S.Y.S. Hall", "Guangfu S. Rd.", 48, 21,
				25.041254f, 121.55742f, "20141201120000", 1058, 13, 1);
		JSONObject json = station.getJsonObject();
		json.put("park", "99");
		Station back = new Station(json);
		assertEquals(station.getJsonObject().toString(), back.getJsonObject().toString());
		// 48 − 21 = 27, not the 99 written into the JSON.
		assertEquals(27, back.getPark());
		assertEquals(25.041254f, back.getLat(), 0);
		assertEquals(1, back.getArrayId());
	}
}
