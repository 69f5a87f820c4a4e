/*
 * Builds a RectangularRegion from its north-west and south-east corners. Each corner is a
 * TwoDLocation whose int latitude and longitude are wrapped in Latitude and Longitude as given.
 * This class does no range or ordering check of its own.
 */
package com.ralvalor.pki.itsca.oer.cert;

import com.ralvalor.pki.itsca.oer.asn1.Latitude;
import com.ralvalor.pki.itsca.oer.asn1.Longitude;
import com.ralvalor.pki.itsca.oer.asn1.RectangularRegion;
import com.ralvalor.pki.itsca.oer.asn1.TwoDLocation;

public class RectangularRegionBuilder {

    /**
     * Arguments come in latitude-then-longitude pairs, north-west corner first. Each call returns
     * a new region that shares no state with earlier calls.
     */
    public RectangularRegion build(int northWestLatitude, int northWestLongitude, int southEastLatitude,
                                   int southEastLongitude) {
        RectangularRegion rectangularRegion = new RectangularRegion();

        TwoDLocation northWest = new TwoDLocation();
        northWest.setLatitude(new Latitude(northWestLatitude));
        northWest.setLongitude(new Longitude(northWestLongitude));
        rectangularRegion.setNorthWest(northWest);

        TwoDLocation southEast = new TwoDLocation();
        southEast.setLatitude(new Latitude(southEastLatitude));
        southEast.setLongitude(new Longitude(southEastLongitude));
        rectangularRegion.setSouthEast(southEast);

        return rectangularRegion;
    }
}
