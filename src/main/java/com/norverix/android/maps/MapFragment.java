/*
 * Shows an indoor map with two floors, street and concourse, on a Google Map. Floor tiles come
 * from assets, node markers come from the graph callbacks, and street labels come from
 * StreetMarkerCreator. onMapReady stores mMap, sets the style, zoom cap and listeners, lays the
 * street tiles, and passes this fragment to IndoorGraph as its callbacks; until
 * onGraphLoadComplete runs, indoorGraph is null and the graph-dependent actions do nothing.
 * Switching floors clears the whole map and rebuilds tiles, labels and street markers. Tapping a
 * node marker places a pin and slides the info card, floor buttons and accessibility toggle up
 * together; hideInfoCard slides them back.
 */
package com.norverix.android.maps;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.norverix.android.FirebaseEventsSender;
import com.norverix.android.R;
import com.norverix.android.maps.graph.Direction;
import com.norverix.android.maps.graph.IndoorGraph;
import com.norverix.android.maps.graph.StreetMarker;

import java.util.HashMap;
import java.util.Map;

public class MapFragment extends Fragment implements OnMapReadyCallback, IndoorGraph.GraphCallbacks, GoogleMap.OnMarkerClickListener, Direction.TransitionNodeCallback {

    /**
     * Label sizes before scaling by display density, so at density 3 the landmark text is drawn at
     * 36 px and street text at 45 px.
     */
    public final static int MARKER_TEXT_SIZE = 12;
    public final static int STREET_TEXT_SIZE = 15;

    /**
     * Half-extents, in degrees, of the area the camera target may move in at MIN_ZOOM_LEVEL; the
     * east edge is cut by a further 12 in the camera listener.
     */
    public final static int BOUND_WIDTH = 115;
    public final static int BOUND_HEIGHT = 84;

    /**
     * Degrees added to each east and west edge per zoom level above MIN_ZOOM_LEVEL; latitude stays
     * fixed at plus or minus 84.
     */
    private final static int BOUND_INCREASE_RATE = 35;

    private final static int MIN_ZOOM_LEVEL = 2;

    private TextView streetLevel;
    private TextView concourse;
    private IndoorGraph indoorGraph;
    /**
     * Node markers keyed by display name, each tagged with its IndoorGraph.Node; two nodes with
     * the same display name overwrite each other here.
     */
    private Map<String, Marker> markers = new HashMap<>();
    /**
     * Label markers currently on the map; its keys are always a subset of textMarkerOptions.
     */
    private Map<String, Marker> textMarkers = new HashMap<>();
    /**
     * Label options for every landmark added on the current floor, kept so a label can be re-added
     * each time the zoom climbs past its node's zoomLevel.
     */
    private Map<String, MarkerOptions> textMarkerOptions = new HashMap<>();
    private GoogleMap mMap;
    /**
     * Pin showing the chosen node; null whenever no pin is on the map.
     */
    private Marker selectedMarker;
    private static final String STREET_LEVEL = "street";
    private static final String CONCOURSE_LEVEL = "concourse";
    private MapInfoCard mapInfoCard;
    /**
     * True while the card is raised, so the slide animations run once per show and once per hide.
     */
    private boolean isInfoCardDisplayed = false;
    private View floorContainer;
    private ImageView accessibility;
    /**
     * The one floor tile overlay on the map, replaced by each addTileProvider call.
     */
    private TileOverlay tileOverlay;

    /**
     * On every camera move, widens the allowed target area with zoom and then shows or hides
     * landmark labels for the new zoom.
     */
    private GoogleMap.OnCameraMoveListener cameraMoveListener = new GoogleMap.OnCameraMoveListener() {
        @Override
        public void onCameraMove() {
            float z = mMap.getCameraPosition().zoom;
            float boundOffset = getBoundsZoomOffset(z);
            Log.d("TAG", "onCameraMove: " + mMap.getCameraPosition());

            // At zoom 2 the offset is 0, giving longitude -115 to 103; at zoom 3 it is 35, giving
            // -150 to 138. Latitude is always -84 to 84.
            LatLngBounds tightestBounds = new LatLngBounds(new LatLng(-BOUND_HEIGHT, -BOUND_WIDTH + (-boundOffset)), new LatLng(BOUND_HEIGHT, BOUND_WIDTH - 12 + (boundOffset)));
            mMap.setLatLngBoundsForCameraTarget(tightestBounds);

            updateDisplayOfTextMarkers();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager attaches the returned view
        // itself.
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.maps)).getMapAsync(this);
        // getView() returns the view that was just inflated, so these lookups match the view-based
        // ones below.
        mapInfoCard = (MapInfoCard) getView().findViewById(R.id.infoCard);
        floorContainer = getView().findViewById(R.id.floorContainer);
        accessibility = (ImageView) getView().findViewById(R.id.accessibility);

        streetLevel = (TextView) view.findViewById(R.id.streetLevelButton);
        concourse = (TextView) view.findViewById(R.id.concourseButton);
        // The street button starts active to match the street tile overlay that onMapReady lays
        // first.
        streetLevel.setActivated(true);

        streetLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchFloors(STREET_LEVEL);
            }
        });
        concourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchFloors(CONCOURSE_LEVEL);
            }
        });

        accessibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle flips only once the graph has loaded, but the event below is still
                // sent with the current state.
                if (indoorGraph != null) {
                    accessibility.setActivated(!accessibility.isActivated());
                    // The graph redraws using the active floor and the new accessibility state.
                    indoorGraph.accessibilityChanged(mMap, concourse.isActivated(), accessibility.isActivated());
                    if (accessibility.isActivated()) {
                        accessibility.setColorFilter(ContextCompat.getColor(getActivity(), R.color.accessibility_blue));
                    } else {
                        accessibility.setColorFilter(Color.WHITE);
                    }
                }
                FirebaseEventsSender.getInstance().sendSelectAccessibility(getActivity().getContentResolver(), accessibility.isActivated());
            }
        });
    }

    /**
     * Acts only when the requested floor differs from the active one; a repeat request for the
     * current floor leaves the map untouched. For example, with concourse active, "street" passes
     * the test.
     */
    private void switchFloors(String floorType) {
        if ((streetLevel.isActivated() && !floorType.matches(STREET_LEVEL)) || (concourse.isActivated() && !floorType.matches(CONCOURSE_LEVEL))) {
            FirebaseEventsSender.getInstance().sendSelectFloor(getActivity().getContentResolver(), floorType);
            // clear() removes every marker and overlay, including the pin and the tile overlay, so
            // the references to them are reset below.
            mMap.clear();
            streetLevel.setActivated(floorType.matches(STREET_LEVEL));
            concourse.setActivated(floorType.matches(CONCOURSE_LEVEL));
            // Tiles sit at the lowest z-index so markers and routes draw above them.
            addTileProvider(floorType, 256).setZIndex(Integer.MIN_VALUE);
            selectedMarker = null;
            // New maps drop the label markers that were just cleared; onAddMarker refills them for
            // the new floor.
            textMarkers = new HashMap<>();
            textMarkerOptions = new HashMap<>();
            if (indoorGraph != null) {
                // The graph redraws its nodes and route for the floor now active.
                indoorGraph.refresh(mMap, concourse.isActivated());
            }
            if (streetLevel.isActivated()) {
                // Street-name labels exist only on the street floor.
                addStreetMarkers();
            }
        }
    }

    @Override
    public void onGraphLoadComplete(IndoorGraph graph) {
        // From here on, showDirections, the accessibility toggle and clearPath use the graph; the
        // route colour is set once here.
        indoorGraph = graph;
        indoorGraph.directions().setColor(ContextCompat.getColor(getActivity(), R.color.map_blue));
    }

    @Override
    public boolean onAddMarker(IndoorGraph.Node node) {
        MarkerOptions markerOptions = new MarkerOptions();
        MarkerOptions textMarkerOption = new MarkerOptions();
        boolean onCorrectFloor = false;
        if (streetLevel.isActivated() && !node.isOnConcourse) {
            onCorrectFloor = true;
        }
        if (!streetLevel.isActivated() && node.isOnConcourse) {
            onCorrectFloor = true;
        }
        if (!onCorrectFloor) {
            return true;
        }
        // Set the marker's icon dependent on its node type.
        if (node.isTransition) {
            // The node tag lets onMarkerClick and resetTransitionNodes read the node back from the
            // marker.
            Marker marker = mMap.addMarker(markerOptions.title(node.displayName).icon(createNonSelectedIcon(node.icon)).anchor(.5f, .5f).position(node.latLng));
            marker.setTag(node);
            markers.put(node.displayName, marker);
        } else if (node.isLandMark) {

            // An icon of -1 means the default marker drawable at its default anchor, with the
            // label just below the point (v = -0.1). A real icon is centred, and the label drops
            // further (v = -1.1) to clear it.
            if (node.icon != -1) {
                markerOptions.anchor(.5f, .5f);
                textMarkerOption.anchor(.5f, -1.1f);
            } else {
                textMarkerOption.anchor(.5f, -.1f);
            }
            Marker marker = mMap.addMarker(markerOptions.title(node.displayName).icon(createNonSelectedIcon(node.icon)).position(node.latLng).zIndex(1));
            marker.setTag(node);
            float scale = getContext().getResources().getDisplayMetrics().density;
            // The label bitmap is built once and stored, so showing and hiding it with zoom needs
            // no redraw.
            textMarkerOptions.put(node.displayName, textMarkerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapUtil.textAsBitmap(node.displayName, scale * MARKER_TEXT_SIZE, Color.BLACK))).position(node.latLng).zIndex(1));
            // The label shows at once only if the zoom is already past the node's zoomLevel;
            // otherwise the camera listener adds it later.
            if (mMap.getCameraPosition().zoom > node.zoomLevel) {
                textMarkers.put(node.displayName, mMap.addMarker(textMarkerOptions.get(node.displayName)));
            }
            markers.put(node.displayName, marker);
        }
        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Every method that touches mMap assumes this callback has already run.
        mMap = googleMap;
        loadPlainMapStyle(googleMap);
        // With MIN_ZOOM_LEVEL 2, this cap limits the bounds offset to 0 through 66.5 degrees (1.9
        // × 35).
        mMap.setMaxZoomPreference(3.9f);
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                hideInfoCard();
            }
        });
        mMap.setOnMarkerClickListener(this);
        mMap.setOnCameraMoveListener(cameraMoveListener);
        // The first street tiles use 512 as texture size; later floor switches use 256.
        addTileProvider(STREET_LEVEL, 512).setZIndex(Integer.MIN_VALUE);
        // Passes this fragment as the graph callbacks that add node markers and deliver the loaded
        // graph.
        IndoorGraph.getInstance(getActivity(), this);

        // Rebuilds markers on this map for every node already held in markers.
        for (Marker marker : markers.values()) {
            onAddMarker((IndoorGraph.Node) marker.getTag());
        }
        addStreetMarkers();
    }

    private void addStreetMarkers() {
        // Street labels carry no tag, so onMarkerClick ignores taps on them.
        StreetMarkerCreator streetMarkerCreator = new StreetMarkerCreator();
        for (StreetMarker marker : streetMarkerCreator.getStreetMarkers()) {
            float scale = getContext().getResources().getDisplayMetrics().density;
            mMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapUtil.textAsBitmap(marker.getName(), scale * STREET_TEXT_SIZE, Color.BLACK, marker.isHorizontal())))
                    .position(marker.getPosition())
                    .anchor(marker.getXAnchor(), .5f)
                    .zIndex(1));
        }
    }

    /**
     * For each stored landmark label, adds it when zoom reaches the node's zoomLevel and removes
     * it below. With zoomLevel 3, moving from 2.8 to 3.1 adds it, and moving back to 2.9 removes
     * it. Every key is expected to have a tagged entry in markers, which onAddMarker puts for each
     * landmark.
     */
    private void updateDisplayOfTextMarkers() {
        for (String name : textMarkerOptions.keySet()) {
            IndoorGraph.Node node = (IndoorGraph.Node) markers.get(name).getTag();
            if (mMap.getCameraPosition().zoom >= node.zoomLevel && !textMarkers.containsKey(name)) {
                textMarkers.put(name, mMap.addMarker(textMarkerOptions.get(node.displayName)));
            } else if (mMap.getCameraPosition().zoom < node.zoomLevel && textMarkers.containsKey(name)) {
                textMarkers.get(name).remove();
                textMarkers.remove(name);
            }
        }
    }

    private void loadPlainMapStyle(GoogleMap googleMap) {
        try {
            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            boolean success = googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            getActivity(), R.raw.style_json));

            // A style that fails to parse is only logged, and the map keeps its default look.
            if (!success) {
                Log.e(getClass().getSimpleName(), "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e(getClass().getSimpleName(), "Can't find style. Error: ", e);
        }
    }

    /**
     * Keeps a single floor overlay by removing the previous one first; textureWidth is used as
     * both tile width and height.
     */
    private TileOverlay addTileProvider(String floor, int textureWidth) {
        if (tileOverlay != null) tileOverlay.remove();
        TileProvider tileProvider = new AssetsTileProvider(getActivity().getAssets(), floor, textureWidth, textureWidth);
        tileOverlay = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
        return tileOverlay;
    }

    /**
     * Returns null until onMapReady has run.
     */
    public GoogleMap getMap() {
        return mMap;
    }

    /**
     * With both nodes set, pans to the start at zoom 2.5, finds the route, registers for
     * transition events, draws it on the active floor and shows the accessibility toggle. With one
     * node or none, it clears the route, hides the toggle and zooms to whichever node was given at
     * 3.5. Transition icons are reset in every case, and nothing happens before the graph loads.
     */
    public void showDirections(IndoorGraph.Node startingNode, IndoorGraph.Node destinationNode) {
        if (indoorGraph != null) {
            hideInfoCard();
            if (startingNode != null && destinationNode != null) {
                // Runs before the route is drawn, because a floor switch inside it clears the map
                // and would erase a route drawn earlier.
                moveToMarker(startingNode, 2.50f);
                indoorGraph.directions().find(startingNode, destinationNode);
                indoorGraph.directions().setCallback(MapFragment.this);
                indoorGraph.directions().updateMap(mMap, concourse.isActivated());
                accessibility.setVisibility(View.VISIBLE);
            } else {
                // We don't have a starting and destination present.
                indoorGraph.directions().resetDirection();
                accessibility.setVisibility(View.GONE);
                if (destinationNode != null) {
                    moveToMarker(destinationNode, 3.50f);
                } else if (startingNode != null) {
                    moveToMarker(startingNode, 3.50f);
                }
            }
            // Reverts any icons that onUserMovedThroughTransitionNode switched to the selected
            // variant.
            resetTransitionNodes();
        }
    }

    private void resetTransitionNodes() {
        for (String key : markers.keySet()) {
            IndoorGraph.Node node = (IndoorGraph.Node) markers.get(key).getTag();
            if (node != null && node.isTransition) {
                markers.get(key).setIcon(createNonSelectedIcon(node.icon));
            }
        }
    }

    private void moveToMarker(IndoorGraph.Node node, float zoom) {
        moveToMarker(node.name, node.displayName, zoom);
    }

    private void moveToMarker(String fullName, String displayName, float zoom) {
        // The floor switch comes first because it clears the map; if the floor changes,
        // selectedMarker becomes null and a new pin is made below. A marker under displayName is
        // expected to exist.
        switchFloors(indoorGraph.getFloorName(fullName));
        // Place the selection pin on the chosen marker.
        Marker marker = markers.get(displayName);

        if (selectedMarker == null) {
            // The anchor v of 1.2 sets the pin slightly above the marker's point.
            selectedMarker = mMap.addMarker(new MarkerOptions()
                    .anchor(.35f, 1.2f)
                    .zIndex(1)
                    .position(marker.getPosition())
                    .icon(createSelectedIcon()));
        }
        selectedMarker.setPosition(marker.getPosition());
        // Camera movement to the node is left to the graph.
        indoorGraph.moveToNode(fullName, mMap, zoom);
    }

    public BitmapDescriptor createSelectedIcon() {
        return GoogleMapUtil.createDescriptorFromSvg(getResources(), R.drawable.ic_touch_pin, getActivity().getTheme());
    }

    public BitmapDescriptor createNonSelectedIcon(int embeddedIconResource) {
        // -1 is the marker for a node with no embedded icon.
        if (embeddedIconResource == -1) {
            return BitmapDescriptorFactory.fromResource(R.drawable.marker);
        } else {
            return GoogleMapUtil.createDescriptorFromSvg(getResources(), embeddedIconResource, getActivity().getTheme());
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.getTag() != null) {
            IndoorGraph.Node node = (IndoorGraph.Node) marker.getTag();
            FirebaseEventsSender.getInstance().sendSelectWFLocation(getActivity().getContentResolver(), node.id, node.name);
            if (node.isTransition) {
                switchFloors(concourse.isActivated() ? STREET_LEVEL : CONCOURSE_LEVEL);
            } else {
                moveToMarker(node.name, node.displayName, 3.00f);
                ((MapsActivity) getActivity()).onMarkerClicked((IndoorGraph.Node) marker.getTag());
                mapInfoCard.show((IndoorGraph.Node) marker.getTag());
                if (!isInfoCardDisplayed) {
                    // The card rises from one card-height down to 0 while the floor buttons and
                    // toggle rise by the same height, all over 400 ms.
                    ObjectAnimator mapCardSlideUp = ObjectAnimator.ofFloat(mapInfoCard, "translationY", (float) mapInfoCard.getHeight(), 0);
                    ObjectAnimator mapFloorSlideUp = ObjectAnimator.ofFloat(floorContainer, "translationY", 0, -mapInfoCard.getHeight());
                    ObjectAnimator accessibilitySlideUp = ObjectAnimator.ofFloat(accessibility, "translationY", 0, -mapInfoCard.getHeight());
                    AnimatorSet up = new AnimatorSet();
                    up.playTogether(mapCardSlideUp, mapFloorSlideUp, accessibilitySlideUp);
                    up.setDuration(400);
                    up.start();
                    isInfoCardDisplayed = true;
                }
            }
        }
        return true;
    }

    public void hideInfoCard() {
        // The pin is removed even when the card is already down.
        if (selectedMarker != null) {
            selectedMarker.remove();
            selectedMarker = null;
        }
        if (isInfoCardDisplayed) {
            ((MapsActivity) getActivity()).onHideInfoCard();
            // floorContainer sits at minus the card height while raised, so the card slides from 0
            // back down by that height; with a 300 px card it moves from 0 to 300.
            ObjectAnimator mapCardSlideDown = ObjectAnimator.ofFloat(mapInfoCard, "translationY", 0, -floorContainer.getTranslationY());
            ObjectAnimator mapFloorSlideDown = ObjectAnimator.ofFloat(floorContainer, "translationY", floorContainer.getTranslationY(), 0);
            ObjectAnimator accessibilitySlideDown = ObjectAnimator.ofFloat(accessibility, "translationY", floorContainer.getTranslationY(), 0);
            AnimatorSet down = new AnimatorSet();
            down.playTogether(mapCardSlideDown, mapFloorSlideDown, accessibilitySlideDown);
            down.setDuration(400);
            down.start();
            isInfoCardDisplayed = false;
        }
    }

    public void clearPath() {
        // With no graph loaded there is no route to reset, so IndoorGraph.clearCallbacks is called
        // instead.
        if (indoorGraph != null) {
            indoorGraph.directions().resetDirection();
        } else {
            IndoorGraph.clearCallbacks();
        }
    }

    @Override
    public void onUserMovedThroughTransitionNode(IndoorGraph.Node node) {
        // Switches a passed transition marker to its selected icon; resetTransitionNodes switches
        // it back.
        markers.get(node.displayName).setIcon(createNonSelectedIcon(node.selectedIcon));
    }

    private float getBoundsZoomOffset(float zoom) {
        // Grows linearly from 0 at zoom 2; for example, zoom 3.5 gives 52.5 degrees.
        return (zoom - MIN_ZOOM_LEVEL) * BOUND_INCREASE_RATE;
    }
}
