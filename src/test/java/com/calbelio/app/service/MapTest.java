/*
 * Tests the two map screens by reading the titles of markers drawn on screen: the nearby-providers
 * map and the single-point map.
 */
package com.calbelio.app.service;

import android.content.Intent;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.calbelio.app.R;
import com.calbelio.app.ui.view.GaoDemap_Activity_;
import com.calbelio.app.ui.view.GaoMapViewActivity_;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MapTest extends ServiceTest {

    /**
     * Only markers within the visible screen are returned, so the map needs a size and a zoom
     * before this means anything.
     */
    static List<String> titles(MapView map) {
        List<String> out = new ArrayList<>();
        for (Marker m : map.getMap().getMapScreenMarkers()) out.add(m.getTitle());
        return out;
    }

    /** Providers near the member on the map, as the services tab's map opens it. */
    @Test
    public void nearbyProvidersOnTheMap() {
        at(23.2001, 113.2455);
        GaoDemap_Activity_ a = start(GaoDemap_Activity_.class, new Intent().putExtra("type", "1").putExtra("title", "附近的服务"));
        final MapView map = (MapView) a.findViewById(R.id.mapview);
        // Gives the view a size and zoom level 11; at that view the test expects exactly six
        // nearby markers, with the far provider absent.
        map.layout(0, 0, 480, 800);
        map.getMap().moveCamera(CameraUpdateFactory.zoomTo(11));
        waitFor(() -> titles(map).size() == 6);
        List<String> t = titles(map);
        assertTrue(t.contains("孙阿姨家政"));
        assertFalse(t.contains("周师傅水电维修"));
    }

    /** One point on the map. */
    @Test
    public void onePointOnTheMap() {
        GaoMapViewActivity_ a = start(GaoMapViewActivity_.class, new Intent().putExtra("title", "江南水果批发市场")
                .putExtra("lat", 23.196).putExtra("lng", 113.241));
        // A single marker, titled with the "title" extra.
        assertEquals("[江南水果批发市场]", titles((MapView) a.findViewById(R.id.mapview)).toString());
    }
}
