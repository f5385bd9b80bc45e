/*
 * Reshapes a directory response into one object whose "directory" array holds a history section, a
 * tickets section and an audio tour section. transformObject walks the response's fields through
 * forEachField and first flags each item with noSubTitle or audioTour. For the fields
 * "attractions", "audio" and "historical_events" it then builds a section object with id, label
 * and items, using addIfNotEmpty to copy items and addLabel to stamp them. History is added to the
 * list during the walk, while tickets and audio are held in instance fields and appended after it,
 * so history comes first. The static audioIDList is rebuilt on each call with the audio tour item
 * ids in order.
 */
package com.norverix.android.directory;

import android.content.Context;
import android.net.Uri;

import com.priviza.android.data.ResponseTransformer;
import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.FieldFilter;
import com.priviza.android.net.JSONBuilder;
import com.priviza.android.net.JSONDataAccessor;
import com.norverix.android.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the tickets and audio sections between the field callback and the final assembly, so these
 * fields are overwritten by each call.
 */
public class DirectoryTransformation implements ResponseTransformer {
    public static final String AUDIO_TOUR = "audioTour";

    /**
     * Ticket section from the last attractions field seen. It is not reset at the start of
     * transformObject, so a response without attractions appends the previous call's section, or
     * this empty object on the first call.
     */
    private JSONObject tickets = new JSONObject();
    public static final String DURATION = "duration";
    public static final String AUDIO_FILE = "audioFile";
    /**
     * Audio tour section. It is reset to an empty object on each call, so the later length() > 0
     * check tells whether an audio field produced a section.
     */
    private JSONObject audio = new JSONObject();

    /**
     * Ids of the audio tour items as strings, in the order they appear in the audio field. It is
     * static and public, so every instance shares it and other classes can read it. It is cleared
     * at the start of each transformObject call.
     */
    public static ArrayList<String> audioIDList = new ArrayList<>();

    @Override
    public DataAccessor transformObject(final Context context, final Uri requestUri, final DataAccessor response) {
        final JSONBuilder directoryBuilder = new JSONBuilder();
        final JSONArray directoryList = new JSONArray();
        directoryBuilder.put("directory", directoryList);
        // Reset before the walk so that ids and the audio section from a previous response don't
        // carry over into this one.
        audioIDList.clear();
        audio = new JSONObject();

        response.forEachField(new FieldFilter<JSONArray>() {
            @Override
            public boolean accept(String name, JSONArray value) {
                // Flags each object element of the array. An item with a tags key gets noSubTitle
                // only when that array is empty, and never gets audioTour. An item without tags
                // gets audioTour when a category equals "Audio" exactly, case-sensitive, and gets
                // noSubTitle when it has no categories either. For example
                // {"categories":["Food","Audio"]} gets audioTour at j = 1, while {"tags":[]} and
                // {} both get noSubTitle.
                for (int i = 0; i < value.length(); i++) {
                    // A non-object element, or a tags or categories value that is not an array,
                    // throws here. That element is skipped with its flags unset, and the loop goes
                    // on to the next one.
                    try {
                        JSONObject obj = value.getJSONObject(i);
                        if (obj.has("tags")) {
                            JSONArray tagsArray = value.getJSONObject(i).getJSONArray("tags");
                            if (tagsArray == null || tagsArray.length() == 0) {
                                value.getJSONObject(i).put("noSubTitle", true);
                            }

                        } else {
                            if (obj.has("categories")) {
                                JSONArray categoriesArray = obj.getJSONArray("categories");
                                for (int j = 0; j < categoriesArray.length(); j++) {
                                    if ("Audio".equals(categoriesArray.getString(j))) {
                                        value.getJSONObject(i).put(AUDIO_TOUR, true);
                                        break;
                                    }
                                }
                            } else {
                                value.getJSONObject(i).put("noSubTitle", true);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // "attractions", "audio" and "historical_events" produce sections. Other fields
                // only receive the flags set above.
                switch (name) {
                    // Builds the tickets section: a header row titled from the buy_tickets_header
                    // string, followed by attraction items picked out by their numeric id.
                    case "attractions":
                        JSONArray attractions = new JSONArray();
                        attractions.put(createHeaderObject(context.getString(R.string.buy_tickets_header)));
                        // Each slot starts as an empty object, so an id missing from the response
                        // leaves its slot keyless and addIfNotEmpty drops it.
                        JSONObject topRock = new JSONObject();
                        JSONObject skylight = new JSONObject();
                        JSONObject obsDeck = new JSONObject();
                        JSONObject rooftopTerrace = new JSONObject();
                        JSONObject sharkRoom = new JSONObject();
                        JSONObject musicPlayground = new JSONObject();
                        JSONObject ladiesRoom = new JSONObject();
                        JSONObject messageWall = new JSONObject();
                        JSONObject tGiantSlide = new JSONObject();
                        JSONObject tZipline = new JSONObject();
                        JSONObject tROLLER = new JSONObject();

                        // Walks backwards, so when two items share an id the one nearest the start
                        // wins. Ids [11, 11] at indexes 0 and 1 assign index 1 first, then index
                        // 0. An item without an integer id throws and is skipped, and ids not
                        // listed below are ignored.
                        for (int i = value.length() - 1; i > -1; i--) {
                            try {
                                int attractionId = value.getJSONObject(i).getInt("id");
                                switch (attractionId) {
                                    case 8:
                                        obsDeck = value.getJSONObject(i);
                                        break;
                                    case 22:
                                        skylight = value.getJSONObject(i);
                                        break;
                                    case 24:
                                        rooftopTerrace = value.getJSONObject(i);
                                        break;
                                    case 11:
                                        topRock = value.getJSONObject(i);
                                        break;
                                    case 12:
                                        sharkRoom = value.getJSONObject(i);
                                        break;
                                    case 14:
                                        tZipline = value.getJSONObject(i);
                                        break;
                                    case 15:
                                        tGiantSlide = value.getJSONObject(i);
                                        break;
                                    case 16:
                                        musicPlayground = value.getJSONObject(i);
                                        break;
                                    case 17:
                                        ladiesRoom = value.getJSONObject(i);
                                        break;
                                    case 18:
                                        messageWall = value.getJSONObject(i);
                                        break;
                                    case 19:
                                        tROLLER = value.getJSONObject(i);
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        // The order of these calls is the display order after the header. Each
                        // item is added as a copy, so addLabel below stamps the copies and leaves
                        // the response objects unchanged.
                        addIfNotEmpty(attractions, topRock);
                        addIfNotEmpty(attractions, rooftopTerrace);
                        addIfNotEmpty(attractions, tROLLER);
                        addIfNotEmpty(attractions, skylight);
                        addIfNotEmpty(attractions, sharkRoom);
                        addIfNotEmpty(attractions, obsDeck);
                        addIfNotEmpty(attractions, tZipline);
                        addLabel("Buy Tickets", name, attractions);
                        // Replaces any ticket section from an earlier field or call. It is
                        // appended to the directory only after the walk finishes.
                        tickets = new JSONBuilder()
                                .put("id", name)
                                .put("label", "Buy Tickets")
                                .put("items", attractions)
                                .build();
                        break;
                    case "audio":
                        // Items flagged audioTour above make the audio tour, in response order.
                        JSONArray audioItems = new JSONArray();
                        for (int i = 0; i < value.length(); i++) {
                            JSONObject item = value.optJSONObject(i);
                            if (item != null && item.optBoolean(AUDIO_TOUR)) {
                                // Writes the fixed duration and file name onto the response item
                                // itself before copying it, so both the original and the copy
                                // carry them.
                                addDurationAndFileName(item);
                                addIfNotEmpty(audioItems, item);
                                // optString gives "" for an item without an id. Every flagged item
                                // has keys and is therefore added, so this list stays the same
                                // length as audioItems.
                                audioIDList.add(item.optString("id"));
                            }
                        }
                        addLabel("Audio Tour", name, audioItems);
                        // Stored rather than appended so that it lands after the tickets section.
                        // An audio field with no flagged items still yields a section, with an
                        // empty items array.
                        audio = new JSONBuilder().put("id", "audio").put("label", "Audio Tour")
                                .put("items", audioItems).build();
                        break;
                    case "historical_events":
                        // Unlike the other sections, the response array itself is labelled and
                        // used as items. Its objects are changed in place, and the section is
                        // added to the directory straight away.
                        addLabel("History", name, value);
                        directoryList.put(new JSONBuilder().put("id", name).put("label", "History")
                                .put("items", value).build());
                        break;
                }
                return false;
            }
        });
        // Tickets is appended whether or not this response had attractions. Audio is appended only
        // when an audio field built a section, since it was reset to an empty object above.
        directoryList.put(tickets);
        if (audio.length() > 0) {
            directoryList.put(audio);
        }
        return new JSONDataAccessor(directoryBuilder.build());
    }

    /**
     * Sets the same fixed duration and audio file name on every audio tour item, overwriting any
     * values the item already had. A put failure is only printed.
     */
    private void addDurationAndFileName(JSONObject jsonObject) {
        try {
            jsonObject.put(DURATION, "00:27");
            jsonObject.put(AUDIO_FILE, "file_example_mp3_700kb.mp3");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JSONArray extraData() {
        try {
            return new JSONArray("[{ \n" +
                    "         \"description\":\"The Transcript could go here 2\",\n" +
                    "         \"id\":2147483648,\n" +
                    "         \"audioTour\":true,\n" +
                    "         \"slug\":\"aldo-shoes\",\n" +
                    "         \"image\":{ \n" +
                    "            \"variants\":{ \n" +
                    "               \"landscape\":{ \n" +
                    "                  \"large\":\"https://media-cdn.example/media/CACHE/images/image-previews/landscape/Aldo/974c531031076a736238820c5a828ccf.jpg\",\n" +
                    "                  \"small\":\"https://media-cdn.example/media/CACHE/images/image-previews/landscape/Aldo/acc8df6d9f171f3fbd899d89822b530e.jpg\",\n" +
                    "                  \"medium\":\"https://media-cdn.example/media/CACHE/images/image-previews/landscape/Aldo/db72a0210918eb25b43efab1305190e6.jpg\"\n" +
                    "               },\n" +
                    "               \"square\":{ \n" +
                    "                  \"large\":\"https://media-cdn.example/media/CACHE/images/image-previews/squares/Aldo/97214072259c14480de0af18646e0660.jpg\",\n" +
                    "                  \"small\":\"https://media-cdn.example/media/CACHE/images/image-previews/squares/Aldo/520cea8c26c3c9175b70abece5cda493.jpg\",\n" +
                    "                  \"medium\":\"https://media-cdn.example/media/CACHE/images/image-previews/squares/Aldo/64703072af5b9f9af48034558b91ef6b.jpg\"\n" +
                    "               }\n" +
                    "            },\n" +
                    "            \"loading_colors\":[ \n" +
                    "               \"#d48952\",\n" +
                    "               \"#212b4e\"\n" +
                    "            ]\n" +
                    "         },\n" +
                    "         \"categories\":[ \n" +
                    "            \"Audio\"\n" +
                    "         ],\n" +
                    "         \"audioFile\":\"Audiofile1\",\n" +
                    "         \"title\":\"You have arrived welcome to the top of the rock.\"\n" +
                    "      },{ \n" +
                    "         \"description\":\"The Transcript could go here 3\",\n" +
                    "         \"id\":2147483649,\n" +
                    "         \"audioTour\":true,\n" +
                    "         \"slug\":\"aldo-shoes\",\n" +
                    "         \"image\":{ \n" +
                    "            \"variants\":{ \n" +
                    "               \"landscape\":{ \n" +
                    "                  \"large\":\"https://media-cdn.example/media/CACHE/images/image-previews/landscape/Aldo/974c531031076a736238820c5a828ccf.jpg\",\n" +
                    "                  \"small\":\"https://media-cdn.example/media/CACHE/images/image-previews/landscape/Aldo/acc8df6d9f171f3fbd899d89822b530e.jpg\",\n" +
                    "                  \"medium\":\"https://media-cdn.example/media/CACHE/images/image-previews/landscape/Aldo/db72a0210918eb25b43efab1305190e6.jpg\"\n" +
                    "               },\n" +
                    "               \"square\":{ \n" +
                    "                  \"large\":\"https://media-cdn.example/media/CACHE/images/image-previews/squares/Aldo/97214072259c14480de0af18646e0660.jpg\",\n" +
                    "                  \"small\":\"https://media-cdn.example/media/CACHE/images/image-previews/squares/Aldo/520cea8c26c3c9175b70abece5cda493.jpg\",\n" +
                    "                  \"medium\":\"https://media-cdn.example/media/CACHE/images/image-previews/squares/Aldo/64703072af5b9f9af48034558b91ef6b.jpg\"\n" +
                    "               }\n" +
                    "            },\n" +
                    "            \"loading_colors\":[ \n" +
                    "               \"#d48952\",\n" +
                    "               \"#212b4e\"\n" +
                    "            ]\n" +
                    "         },\n" +
                    "         \"categories\":[ \n" +
                    "            \"Audio\"\n" +
                    "         ],\n" +
                    "         \"audioFile\":\"Audiofile1\",\n" +
                    "         \"title\":\"You have arrived welcome to the top of the rock.\"\n" +
                    "      }]");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONArray();

    }

    /**
     * Skips null and keyless objects, which is how unfilled attraction slots drop out. Other
     * objects are copied by serializing and reparsing, so later changes to the list entry don't
     * touch the source object. A parse failure is printed and the item is left out.
     */
    private void addIfNotEmpty(JSONArray attractions, JSONObject obj) {
        if (obj == null || !obj.keys().hasNext()) return;
        try {
            attractions.put(new JSONObject(obj.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A header row carries header true and a title. addLabel keeps that value true because it only
     * adds header false when the key is absent.
     */
    private JSONObject createHeaderObject(String title) {
        JSONObject header = new JSONObject();
        try {
            header.put("header", true);
            header.put("title", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return header;

    }

    /**
     * Stamps each object in list with the section name as hzType, the given label, and header
     * false unless header is already set, so every row records its section and whether it is a
     * header. It changes the objects in place, and a non-object element throws and is skipped.
     */
    public void addLabel(String label, String sectionName, JSONArray list) {
        for (int i = 0; i < list.length(); i++) {
            try {
                list.getJSONObject(i).put("hzType", sectionName);
                list.getJSONObject(i).put("label", label);
                if (!list.getJSONObject(i).has("header")) {
                    list.getJSONObject(i).put("header", false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
