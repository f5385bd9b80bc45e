/*
 * Serves map tiles packaged in the app's assets. For each requested x, y and zoom it builds an
 * asset path, reads the whole file into memory through streamToBytes and copy, and wraps the bytes
 * in a Tile of the size given at construction. A read that throws IOException returns null instead
 * of a tile.
 */
package com.norverix.android.maps;

import android.content.res.AssetManager;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class AssetsTileProvider implements TileProvider {
    /**
     * The arguments fill in as name, zoom, x, y, so name "campus" at zoom 17, x 3, y 5 gives
     * tiles/campus/17/3_5.png.
     */
    private static final String MAP_URL_FORMAT = "tiles/%s/%d/%d_%d.png";
    private final AssetManager manager;
    private final int width, height;
    private final String name;

    public AssetsTileProvider(AssetManager assets, String name, int tileWidth, int tileHeight) {
        manager = assets;
        width = tileWidth;
        height = tileHeight;
        this.name = name;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        // Locale.US keeps the numbers in ASCII digits whatever the device locale is, so the path
        // matches the asset file names.
        final String path = String.format(Locale.US, MAP_URL_FORMAT, name, zoom, x, y);
        if (path == null) return NO_TILE;
        Tile tile = null;
        // Try-with-resources closes the asset stream even if reading fails. The IOException is
        // then swallowed, so tile stays null.
        try (final InputStream in = manager.open(path)) {
            tile = new Tile(width, height, streamToBytes(in));
        }
        catch(IOException ignored) {}
        return tile;
    }

    private byte[] streamToBytes(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }


    /**
     * Reads up to 4096 bytes at a time until read returns -1. Only the r bytes actually read are
     * written. It returns the total byte count, which streamToBytes does not use.
     */
    private long copy(InputStream in, OutputStream out) throws IOException {
        long count = 0;
        int r;
        byte[] buffer = new byte[4096];
        while ((r = in.read(buffer)) != -1) {
            out.write(buffer, 0, r);
            count += r;
        }
        return count;
    }
}
