/*
 * Turns each tile the Maps SDK requests into a plain HTTP URL on one fixed host. The tile's x, y
 * and zoom, plus the graph name given at construction, are sent as query parameters.
 */
package com.norverix.android.maps;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

public class RemoteTileProvider extends UrlTileProvider
{
    private final String name;

    public RemoteTileProvider(String name, int width, int height)
    {
        super(width, height);
        this.name = name;
    }

    @Override
    public URL getTileUrl(int x, int y, int zoom)
    {
        // Stays null if building the URL throws. A null return tells UrlTileProvider there is no
        // tile for this coordinate.
        URL tileUrl = null;
        try
        {
            tileUrl = new URL("http", "tiles.example", 80, "/maps/tile?x=" + x + "&y=" + y + "&zoom=" + zoom + "&graph=" + name );
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }

        return tileUrl;
    }
}
