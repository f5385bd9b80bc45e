/*
 * Builds a fixed list of five street label markers by projecting hard-coded pixel positions on the
 * indoor map into LatLng. The float and boolean arguments pass unchanged to StreetMarker. The
 * three cross streets share x = 1846 with the flag true, and the two avenues share y = 1825 with
 * the flag false.
 */
package com.norverix.android.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.geometry.Point;
import com.google.maps.android.projection.SphericalMercatorProjection;
import com.norverix.android.maps.graph.IndoorGraph;
import com.norverix.android.maps.graph.StreetMarker;

import java.util.ArrayList;
import java.util.List;

public class StreetMarkerCreator
{
    public List<StreetMarker> getStreetMarkers()
    {
        List<StreetMarker> streetMarkers = new ArrayList<>();
        streetMarkers.add(new StreetMarker("Sixth Avenue", convertToLatLong(46, 1825), 0.5f, false));
        streetMarkers.add(new StreetMarker("Fifth Avenue", convertToLatLong(3588, 1825), 0.5f, false));
        streetMarkers.add(new StreetMarker("50th Street", convertToLatLong(1846, 1343), 0.5f, true));
        streetMarkers.add(new StreetMarker("49th Street", convertToLatLong(1846, 2280), 0.5f, true));
        streetMarkers.add(new StreetMarker("48th Street", convertToLatLong(1846, 3224), 0.5f, true));
        return streetMarkers;
    }

    /**
     * Longitude grows linearly with x: x = MAP_WIDTH / 2 gives longitude 0 and x = MAP_WIDTH gives
     * 180. Latitude falls as y grows, so a marker with a smaller y lands further north, and y =
     * MAP_WIDTH / 2 gives latitude 0.
     */
    private LatLng convertToLatLong(int x, int y)
    {
        // Every pixel position passed in assumes this map size; changing it moves every marker.
        SphericalMercatorProjection sphericalMercatorProjection = new SphericalMercatorProjection(IndoorGraph.MAP_WIDTH);
        return sphericalMercatorProjection.toLatLng(new Point(x, y));
    }

}
