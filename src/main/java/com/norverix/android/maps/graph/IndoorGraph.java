/*
 * Loads the indoor map's nodes once per process from a REST provider on a background thread, keeps
 * them keyed by name, and hands them to a Direction for routing. getInstance creates the shared
 * graph and starts fetchNodes, whose onPostExecute calls initialize on the main thread: each
 * cursor row becomes a Node and is reported through onAddMarker, then the routing graph is built
 * and the reader is kept for later rebuilds. The static client, instance and loading flag are
 * shared by every method, including Node.addNeighbor. The add methods post a new node to the
 * "concourse" store and report the created node as a marker.
 */
package com.norverix.android.maps.graph;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Pair;

import com.priviza.android.cursor.BasicReader;
import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.JSONBuilder;
import com.priviza.android.net.JSONDataAccessor;
import com.priviza.android.net.RequestResult;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.geometry.Point;
import com.google.maps.android.projection.SphericalMercatorProjection;
import com.norverix.android.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndoorGraph {

    /**
     * Receives the loaded graph and each node to draw. It is set through getInstance and detached
     * by clearCallbacks.
     */
    public interface GraphCallbacks {
        void onGraphLoadComplete(IndoorGraph indoorGraph);
        boolean onAddMarker(Node node);
    }

    /**
     * onAddInBackgroundComplete runs on the worker thread, and only after a successful post.
     * onUpdateUI runs afterwards on the main thread with the node, or with null if the post
     * failed.
     */
    public interface OnAddListener {
        void onUpdateUI(Node node);
        void onAddInBackgroundComplete(Node node);
    }

    /**
     * Data access used by the graph. getData returns the node rows, postData creates a record in
     * the named store, and putData updates the record named by its first argument.
     */
    public interface Provider {
        RequestResult<Cursor> getData(String query);
        RequestResult<DataAccessor> postData(String dbName, DataAccessor reader);
        RequestResult<DataAccessor> putData(String dbName,DataAccessor reader);
    }

    /**
     * Assigned only when the first getInstance call creates the graph, so add and addNeighbor need
     * that call to have happened first.
     */
    private static Provider client;
    /**
     * World width passed to SphericalMercatorProjection, so node x and y coordinates are read in
     * units of this width.
     */
    public static final double MAP_WIDTH = 3640;
    private static IndoorGraph instance;
    /**
     * Starts true and turns false only when initialize reads at least one row. An empty or failed
     * load drops the instance, so the next getInstance call fetches again.
     */
    private static boolean loading = true;

    /**
     * Keyed by node name. A later row with the same name replaces the earlier node.
     */
    private Map<String,Node> nodeMap;
    private Direction direction;
    private GraphCallbacks callbacks;
    /**
     * Kept so accessibilityChanged can rebuild the routing graph. It stays null until initialize
     * runs.
     */
    private BasicReader basicReader;

    private IndoorGraph() {
        direction = new Direction();
        nodeMap = new HashMap<>();
    }

    /**
     * Passes no callbacks, so on an existing instance this call does nothing.
     */
    public static synchronized void getInstance(Context context) {
        getInstance(context,null);
    }

    /**
     * The first call creates the graph and starts the fetch. Later calls with callbacks keep them;
     * once loading is false they also re-deliver onGraphLoadComplete and replay markers. Callbacks
     * passed while still loading get the graph when the fetch completes.
     */
    public static synchronized void getInstance(Context context,
            GraphCallbacks graphCallbacks) {
        if (instance == null) {
            instance = new IndoorGraph();
            // Callbacks are stored before the fetch starts so that the onAddMarker calls made
            // inside initialize reach them.
            instance.callbacks = graphCallbacks;
            client = new GraphRestClient(context,"list");
            fetchNodes();
        } else if (graphCallbacks != null){
            instance.callbacks = graphCallbacks;
            if (!loading) {
                instance.callbacks.onGraphLoadComplete(instance);
                instance.addMarkers();
            }
        } 
    }

    /**
     * The rows are fetched with an empty query on the thread-pool executor, and the graph is
     * initialized in onPostExecute on the main thread, where the callbacks are invoked.
     */
    private static void fetchNodes() {
        new AsyncTask<Void,Void,Pair<IndoorGraph,BasicReader>>() {

            protected Pair<IndoorGraph,BasicReader> doInBackground(Void... params) {
                IndoorGraph g = instance;
                RequestResult result = client.getData("");

                if (!result.isError()) {
                    Cursor cursor = (Cursor) result.getResult();
                    BasicReader reader = new BasicReader(cursor);
                    return new Pair<>(g,reader);
                }
              // A null result marks a failed request, so onPostExecute skips initialize.
              return null;
            }

            protected void onPostExecute(Pair<IndoorGraph,BasicReader> result) {
                if (result != null) {
                    // result.first is the same object as instance, which was captured in
                    // doInBackground.
                    result.first.initialize(result.second);

                    if (instance.callbacks != null)
                        instance.callbacks.onGraphLoadComplete(instance);
                }
                // A load that read no node is dropped, so the next getInstance fetches again.
                if (loading) {
                    instance = null;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Every row becomes a Node and is reported to the callbacks as soon as it is stored, before
     * any routing exists. Only after all rows are read does buildGraph receive the full map and
     * the same reader, with the accessibility option off. The reader is then kept for rebuilds.
     */
    private void initialize(BasicReader reader) {
        reader.reset();

        while (reader.moveToNext()) {
            // Set inside the loop, so an empty cursor leaves loading true and fetchNodes drops the
            // instance.
            loading = false;
            Node node = new Node(reader);
            nodeMap.put(node.name,node);

            if (callbacks != null)
            {
                callbacks.onAddMarker(node);
            }
        }
        direction.buildGraph(nodeMap,reader,false);
        basicReader = reader;
    }

    /**
     * Replays every stored node as a marker before Direction redraws for the chosen floor.
     */
    public void refresh(GoogleMap map, boolean isOnConcourse) {
        addMarkers();
        direction.updateMap(map,isOnConcourse);
    }

    /**
     * Rebuilds the graph with the stored reader, repeats the last search on the new graph, then
     * redraws. It needs a completed load, because basicReader is null before initialize.
     */
    public void accessibilityChanged(GoogleMap map, boolean isConcourse, boolean forAccessibility) {
        direction.buildGraph(nodeMap,basicReader,forAccessibility);
        direction.performLastSearch();
        refresh(map,isConcourse);
    }

    public void moveToNode(String hardwareId, GoogleMap map, float zoomLevel) {
        // hardwareId must be a node name present in nodeMap. An unknown key returns null, and
        // reading node.latLng then throws NullPointerException.
        Node node = nodeMap.get(hardwareId);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(node.latLng,zoomLevel);
        map.animateCamera(cameraUpdate);
    }

    public String getFloorName(String id) {
        // Nodes whose floor column is 0 are the concourse; every other floor is reported as
        // street. The id must be present in nodeMap.
        return nodeMap.get(id).isOnConcourse ? "concourse" : "street";
    }

    private void addMarkers() {

        if (callbacks != null) {
            for (Node node : nodeMap.values()) {
                callbacks.onAddMarker(node);
            }
        }
    }

    public Direction directions() {
        return direction;
    }

    public static synchronized void clearCallbacks() {

        if (instance != null) {
            instance.callbacks = null;
        }
    }

    /**
     * Builds the payload and posts it on the default AsyncTask executor. On success, a node is
     * built from the returned name and passed to onAddMarker.
     */
    public void add(LatLng location, String hzId, boolean isShop, String directoryIt) {
        final DataAccessor reader = createNodeDataAccessor(location,hzId,directoryIt,isShop);

        new AsyncTask<Void,Void,RequestResult<DataAccessor>>() {
            public RequestResult<DataAccessor> doInBackground(Void... voids) {
                return client.postData("concourse",reader);
            }

            public void onPostExecute(RequestResult<DataAccessor> requestResult) {
                if (!requestResult.isError()) {
                    IndoorGraph.Node node = createNode(location,requestResult,reader);
                    if (callbacks != null) {
                        callbacks.onAddMarker(node);
                    }
                }
            }

        }.execute();
    }

    /**
     * Same post as the other add, but with an empty directory id and isShop false. Node creation
     * and onAddInBackgroundComplete happen on the worker thread, before the main-thread callbacks.
     */
    public void add(final LatLng location, final String hzId, final OnAddListener listener) {
        final DataAccessor nodeAccessor = createNodeDataAccessor(location,hzId,"",false);

        new AsyncTask<Void,Void,Node>() {
            @Override
            protected Node doInBackground(Void... voids) {
                RequestResult<DataAccessor> requestResult = client.postData("concourse",nodeAccessor);
                Node node = null;

                if (!requestResult.isError()) {
                    node = createNode(location,requestResult,nodeAccessor);
                    listener.onAddInBackgroundComplete(node);
                }

                return node;
            }

            @Override
            protected void onPostExecute(Node node) {
                if (node != null && callbacks != null) {
                    callbacks.onAddMarker(node);
                }

                // Called even when the post failed, with node null.
                listener.onUpdateUI(node);
            }
        }.execute();
    }

    private DataAccessor createNodeDataAccessor(LatLng loc, String hzId, String direId, boolean isShop) {

        // The hzId argument is sent as the record's "title", which addNeighbor later reads to link
        // nodes.
        return new JSONBuilder().put("latitude",loc.latitude).
                put("longitude",loc.longitude).put("title",hzId)
                .put("is_shop",isShop).put("directory_id",direId).accessor();
    }

    private Node createNode(LatLng loc, RequestResult<DataAccessor> requestResult, DataAccessor accessor) {
        Node node = new Node();
        // The name is a fixed prefix, a slash, and the name the server returned, so a returned
        // "n7" becomes that prefix followed by "/n7".
        node.name = "2131755075/" + requestResult.getResult().getAsString("name");
        node.latLng = loc;
        // The posted accessor becomes the node's properties, so its "title" and "connections" are
        // available to addNeighbor.
        node.properties = accessor;

        return node;
    }

    /**
     * One graph vertex. It is built either from a provider row or empty by createNode, in which
     * case only name, latLng and properties are set.
     */
    public static class Node {
        public int icon;
        public int selectedIcon;
        public LatLng latLng;
        public boolean isLandMark;
        public String name;
        public String displayName;
        public DataAccessor properties;
        public boolean isTransition;
        public float zoomLevel;
        public boolean isDestination;
        public String id;
        public JSONArray connections;
        /**
         * Stays -1 for nodes built by createNode.
         */
        public int hzId = -1;
        public String hzType;
        public boolean isOnConcourse;
        public boolean isAccessible;

        public Node() {
            //empty constructor for creating a concourse node
        }

        /**
         * Reads a single provider row. The icon_type and zoom_behavior columns must be non-null,
         * because a switch on a null String throws NullPointerException.
         */
        public Node(BasicReader reader) {
            this.zoomLevel = getZoomLevel(reader.get("zoom_behavior"));
            this.isLandMark = reader.getBoolean("landmark");
            this.isAccessible = reader.getBoolean("handicap");
            this.name = reader.get("name");
            this.displayName = reader.get("display_name");
            this.hzId = reader.getInt("hz_id");
            this.hzType = reader.get("hz_type");
            // Floor 0 sets isOnConcourse. Any other value leaves it false.
            this.isOnConcourse = reader.getInt("floor") == 0 ? true : false;
            this.isDestination = reader.getBoolean("destination");
            this.isTransition = reader.getBoolean("transition");
            this.id = reader.getId();
            String type = reader.get("icon_type");
            setIcon(type);

            // These two ids replace the icon chosen by setIcon, but selectedIcon keeps the value
            // from setIcon.
            if (hzId == 51) {
                icon = R.drawable.atlas;
            } else if (hzId == 47) {
                icon = R.drawable.prometheus;
            }

            try {
                // Coordinates are a JSON object with x and y. For example, x = y = 1820, half of
                // MAP_WIDTH, projects to LatLng(0, 0). Missing keys give NaN through optDouble,
                // and malformed JSON leaves latLng null.
                JSONObject location = new JSONObject(reader.get("coordinates"));
                this.latLng = new SphericalMercatorProjection(MAP_WIDTH)
                        .toLatLng(new Point(location.optDouble("x"),location.optDouble("y")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private float getZoomLevel(String zoom) {

            // "always" gives 0, "half" gives 2.5, and any other value gives 3.5.
            switch (zoom) {
                case "always":
                    return 0;

                case "half":
                    return 2.5f;

                default:
                    return 3.5f;
            }
        }

        private void setIcon(String type) {

            // Only these four types get drawables. Any other type sets both icons to -1.
            switch (type) {
                case "elevator":
                    icon = R.drawable.elivators;
                    selectedIcon = R.drawable.elevators_selected;
                    break;

                case "restroom":
                    icon = R.drawable.restrooms;
                    selectedIcon = R.drawable.restrooms_selected;
                    break;

                case "stairs":
                    icon = R.drawable.stairs;
                    selectedIcon = R.drawable.stairs_selected;
                    break;

                case "escalator":
                    icon = R.drawable.escalator;
                    selectedIcon = R.drawable.escalator_selected;
                    break;

                default:
                    icon = -1;
                    selectedIcon = -1;
            }
        }

        /**
         * properties must be a JSONDataAccessor, otherwise the cast throws ClassCastException. The
         * neighbor's properties must contain a "title".
         */
        public void addNeighbor(Node node) {
            //lazily take the connections array from the node's JSON properties,
            //attaching a new one if the properties have none yet.
            if (connections == null) {
                JSONObject nodeJson = ((JSONDataAccessor)properties).toJSONObject();
                connections = nodeJson.optJSONArray("connections");
                if (connections == null) {
                    connections = new JSONArray();
                    try {
                        nodeJson.put("connections",connections);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Appends the neighbor's title, then sends this node's properties through putData
            // under this node's name, on the calling thread.
            connections.put(node.properties.getAsString("title"));
            client.putData(name,properties);
        }

        public boolean equals(Object o) {
            // Compares names only. An argument that is not a Node throws ClassCastException.
            Node node = (Node) o;
            return node.name.equals(name);
        }
    }

}
