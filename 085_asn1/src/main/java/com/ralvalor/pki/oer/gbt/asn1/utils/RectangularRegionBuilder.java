/*
 * Assembles a RectangularRegion from the integer latitude and longitude of its north-west and
 * south-east corners, wrapping each value unchanged in a Latitude or Longitude.
 */
package com.ralvalor.pki.oer.gbt.asn1.utils;

import com.ralvalor.pki.oer.gbt.asn1.Latitude;
import com.ralvalor.pki.oer.gbt.asn1.Longitude;
import com.ralvalor.pki.oer.gbt.asn1.RectangularRegion;
import com.ralvalor.pki.oer.gbt.asn1.TwoDLocation;

public class RectangularRegionBuilder {

    /**
     * This method does not check corner order or value ranges; whatever the Latitude and Longitude
     * constructors accept is stored.
     */
    public RectangularRegion build(int northWestLatitude, int northWestLongitude, int southEastLatitude, int southEastLongitude){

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
