/*
 * Loads images into a NetworkImageView through a Volley ImageLoader that is created once, on first
 * bind. Every request the loader makes carries an HTTP Basic Authorization header. The image URL
 * comes from an "imageUrl" column when present; otherwise it comes from the JSON in the ViewInfo's
 * value at variants.square.medium.
 */
package com.norverix.android.directory.binders;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.priviza.android.bind.Binder;
import com.priviza.android.model.ViewInfo;
import com.priviza.android.util.CursorUtil;
import com.priviza.android.util.MapUtil;
import com.priviza.android.volley.ImageLoaderFactory;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;

public class ImageBinder implements Binder<NetworkImageView>
{
	/**
	 * Joined as "username:password" and Base64-encoded into the Basic header in init.
	 */
	private static final String USERNAME = "YOUR_API_USERNAME";
    private static final String PASSWORD = "YOUR_API_PASSWORD";

	/**
	 * Created lazily in onBind through init and then reused for every later bind on this instance.
	 */
	private ImageLoader loader;

	private void init(Context context)
	{
        String credentials = USERNAME + ":" + PASSWORD;
        try
        {
            // NO_WRAP keeps the encoded value on one line, as a header value needs. If the
            // encoding fails, the raw "user:pass" string without the "Basic " prefix is used.
            credentials = "Basic " + Base64.encodeToString(credentials.getBytes("utf-8"), Base64.NO_WRAP);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        final String basic_encoded_credentials = credentials;

		loader = ImageLoaderFactory.createLoader(context, new ImageLoaderFactory.ImageRequestModifier()
		{
			public Map<String, String> onUpdateHeaders(Map<String, String> headers)
			{
                // The returned map holds only the Authorization entry, so any headers passed in
                // are not carried over.
                return MapUtil.newStringMap("Authorization", basic_encoded_credentials);
			}

			public void onNetworkResponse(NetworkResponse response)
			{
				// Every response is marked cacheable for 86400 seconds (24 hours), with stale
				// reuse allowed for another 24 hours, so Volley's cache serves repeat images.
				response.headers.put("Cache-Control", "max-age=86400,stale-while-revalidate=86400");
			}

			public Map<String, String> onUpdateParams(Map<String, String> params)
			{
				return params;
			}

		});
	}

	public boolean onBind(NetworkImageView image, ViewInfo viewInfo, Cursor cursor)
	{
		String src = CursorUtil.getValue("imageUrl", cursor);

		if (TextUtils.isEmpty(src))
		{
			String json = viewInfo.getValue(cursor);

			try
			{
				if (!TextUtils.isEmpty(json))
				{
					// For example, {"variants":{"square":{"medium":"u"}}} loads "u". A missing key
					// makes the chain throw, which the catch absorbs, leaving the image unchanged.
					src = new JSONObject(json).optJSONObject("variants").optJSONObject("square").getString("medium");

					if (loader == null)
						init(image.getContext());

					image.setImageUrl(src, loader);
				}
			}
			catch (Throwable e)
			{
				// Ignore JSON parsing error
			}
		}
		else
		{
			if (loader == null)
				init(image.getContext());

			image.setImageUrl(src, loader);
		}

		return true;
	}

}
