/*
 * Computes and draws an indoor route on two levels, concourse and street. buildGraph must run
 * first: it turns reader rows (a node name plus a JSON "edges" array of name and weight) into an
 * undirected weighted graph. find runs Dijkstra and keeps the path's nodes in points, flagging
 * each level the path touches. updateMap is then called per level: it clears earlier drawings and
 * either animates that level's part through the shared MapAnimator or draws it as a polyline with
 * an end marker. The callback hears when the shown part starts at a transition node or continues
 * on the other level.
 */
package com.norverix.android.maps.graph;

import android.graphics.Color;

import com.priviza.android.cursor.BasicReader;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;
import com.norverix.android.maps.CircleBitmap;
import com.norverix.android.maps.GoogleMapUtil;

import es.usc.citius.hipster.algorithm.Algorithm;
import es.usc.citius.hipster.algorithm.Hipster;
import es.usc.citius.hipster.graph.GraphBuilder;
import es.usc.citius.hipster.graph.GraphSearchProblem;
import es.usc.citius.hipster.graph.HipsterGraph;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Direction
{
    /**
     * Lookup from node name to Node, held by reference from buildGraph. find resolves every path
     * name through it.
     */
    private Map<String, IndoorGraph.Node> nodes;
    private HipsterGraph<String, Double> graph;
    private float strokeWidth = 10;
    private Polyline polyline;
    /**
     * Nodes of the last route found, in order from start to destination.
     */
    private List<IndoorGraph.Node> points = new ArrayList<>();
    private int color = Color.BLUE;
    private IndoorGraph.Node lastDestination;
    private IndoorGraph.Node lastStartingPoint;
    /**
     * Set by find for each level the route touches. Each animatePath call clears one flag, street
     * before concourse, whichever level it animated. Once both are clear, updateMap draws
     * statically.
     */
    private boolean pendingStreetAnimation = false;
    private boolean pendingConcourseAnimation = false;
    private TransitionNodeCallback callback;
    private GroundOverlay circle;
    private Circle centerCircle;

    public void setColor(int color)
    {
        this.color = color;
    }
    
    /**
     * Rewinds the reader, then adds edges named from each kept row. The graph is undirected, so
     * every edge can be walked both ways.
     */
    public void buildGraph(Map<String, IndoorGraph.Node> cachedNodes, BasicReader basicReader, boolean isAccessible)
    {
        nodes = cachedNodes;
        GraphBuilder<String, Double> graphBuilder = GraphBuilder.create();
        basicReader.reset();
        while (basicReader.moveToNext())
        {
            // With isAccessible true, only rows whose "handicap" column is true are used;
            // otherwise every row is used. A skipped row's node can still enter the graph through
            // edges listed by rows that are kept.
            if (isAccessible && basicReader.getBoolean("handicap"))
                createConnection(basicReader, graphBuilder);
            else if(!isAccessible)
                createConnection(basicReader, graphBuilder);

        }
        graph = graphBuilder.createUndirectedGraph();
    }

    private void createConnection(BasicReader basicReader, GraphBuilder<String, Double> graphBuilder)
    {
        try
        {
            // If the array fails to parse, the row adds no edges. If element i fails, edges 0 to
            // i−1 are already connected and remain.
            JSONArray jsonArray = new JSONArray(basicReader.get("edges"));
            for (int i = 0; i < jsonArray.length(); i++)
            {
                graphBuilder.connect(basicReader.getName()).to(jsonArray.getJSONObject(i).getString("name")).withEdge(jsonArray.getJSONObject(i).getDouble("weight"));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Repeats find with the endpoints of the previous call, for example after buildGraph rebuilds
     * with other accessibility. It needs an earlier find.
     */
    public void performLastSearch()
    {
        find(lastStartingPoint, lastDestination);
    }

    /**
     * The endpoints are recorded even when no path exists. In that case points and the pending
     * flags keep their earlier values.
     */
    public void find(IndoorGraph.Node startingPoint, IndoorGraph.Node endingPoint)
    {
        lastDestination = endingPoint;
        lastStartingPoint = startingPoint;
        Algorithm.SearchResult result = Hipster.createDijkstra(GraphSearchProblem
                .startingFrom(startingPoint.name)
                .in(graph)
                .takeCostsFromEdges()
                .build()).search(endingPoint.name);

        if(!result.getOptimalPaths().isEmpty())
        {
            // Only the first optimal path is used. Its entries are node names, and each must be a
            // key in nodes.
            List<String> paths = (List<String>) result.getOptimalPaths().get(0);
            points.clear();
            // Every node of the path, start and destination included.
            for (int i = 0; i < paths.size(); i++)
            {
                String s = paths.get(i);
                if(nodes.get(s).isOnConcourse)
                {
                    pendingConcourseAnimation = true;
                }
                else if(!nodes.get(s).isOnConcourse)
                {
                    pendingStreetAnimation = true;
                }
                points.add(nodes.get(s));
            }
        }
    }

    public void setCallback(TransitionNodeCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Removes the previous polyline, markers and animation, then keeps, in route order, the nodes
     * on the requested level. Returns the polyline field, which only drawPath sets.
     */
    public Polyline updateMap(GoogleMap map, boolean currentConcourse)
    {
        if (polyline != null)
            polyline.remove();
        if(circle != null)
            circle.remove();
        if(centerCircle != null)
            centerCircle.remove();
        MapAnimator.getInstance().clearAnimator();
        PolylineOptions polylineOptions = new PolylineOptions();
        List<IndoorGraph.Node> floorNodes = new ArrayList<>();
        for (IndoorGraph.Node node : points)
        {
            // && binds tighter than ||, so a node is kept exactly when its level matches
            // currentConcourse.
            if(node.isOnConcourse && currentConcourse || !node.isOnConcourse && !currentConcourse)
            {
                polylineOptions.add(node.latLng);
                floorNodes.add(node);
            }
        }

        if(!floorNodes.isEmpty())
        {
            IndoorGraph.Node endingNode = floorNodes.get(floorNodes.size()-1);
            // A segment that starts at a transition node means the route arrived on this level
            // through it. The callback must be set before this point.
            if(floorNodes.get(0).isTransition)
            {
                callback.onUserMovedThroughTransitionNode(floorNodes.get(0));
            }

            // A segment with a single point draws nothing. Example: a route over both levels sets
            // both flags, so the first two updateMap calls whose level has at least two points
            // animate, and later calls draw statically.
            if((pendingStreetAnimation || pendingConcourseAnimation) && polylineOptions.getPoints().size() > 1)
            {
                animatePath(map, polylineOptions.getPoints(), currentConcourse, endingNode);
            }
            else if (polylineOptions.getPoints().size() > 1)
            {
                drawPath(map, polylineOptions, polylineOptions.getPoints(), currentConcourse, endingNode);
            }
        }
        return polyline;
    }

    /**
     * Hands the level's points to the shared MapAnimator, together with whether the whole route
     * ends on this level and the callback. It then clears one pending flag.
     */
    private void animatePath(GoogleMap map, List<LatLng> latLngs, boolean mConcourse, IndoorGraph.Node endingNode)
    {
        MapAnimator.getInstance().setDuration(MapAnimator.DEFAULT_DURATION);
        MapAnimator.getInstance().setColor(color);
        MapAnimator.getInstance().animateRoute(map, latLngs, endingNode, polyLineEndsOnCurrentFloor(mConcourse), callback);
        if(pendingStreetAnimation)
        {
            pendingStreetAnimation = false;
        }
        else if(pendingConcourseAnimation)
        {
            pendingConcourseAnimation = false;
        }
    }

    private void drawPath(GoogleMap map, PolylineOptions polyLineOptions, List<LatLng> polyLineOptionsList, boolean mConcourse, IndoorGraph.Node endingNode)
    {
        // The marker sits on the last point of this level's segment.
        LatLng drawPosition = polyLineOptions.getPoints().get(polyLineOptions.getPoints().size() - 1);
        // If the route ends on this level, a ring overlay and a filled circle mark the
        // destination. Otherwise the route continues on the other level, and the callback gets the
        // last node shown here.
        if (polyLineEndsOnCurrentFloor(mConcourse))
        {
            circle = map.addGroundOverlay(new GroundOverlayOptions()
                    .position(drawPosition, (float) GoogleMapUtil.getWidthForLat(8 * 100000f, (polyLineOptionsList.get(polyLineOptionsList.size() - 1).latitude)))
                    .image(BitmapDescriptorFactory.fromBitmap(new CircleBitmap(color, 0).getBitmap(360))));
            centerCircle = map.addCircle(new CircleOptions()
                    .radius((float) GoogleMapUtil.getWidthForLat(6 * 10000f, (polyLineOptionsList.get(polyLineOptionsList.size() - 1).latitude)))
                    .fillColor(this.color)
                    .strokeColor(this.color)
                    .center(drawPosition));
        }
        else
        {
            callback.onUserMovedThroughTransitionNode(endingNode);
        }
        polyline = map.addPolyline(polyLineOptions.width(strokeWidth).color(color));
    }

    /**
     * Steps mLatLngEnd toward mLatLngStart with RouteEvaluator, raising progress by 0.005 per
     * step. It stops once the distance falls to the width getWidthForLat returns. Each step starts
     * from the point already moved, so the moves compound.
     */
    private LatLng circleLatLng(LatLng mLatLngEnd, LatLng mLatLngStart)
    {
        RouteEvaluator latLngEvaluator = new RouteEvaluator();
        float progress = 0;
        while (SphericalUtil.computeDistanceBetween(mLatLngEnd, mLatLngStart) > GoogleMapUtil.getWidthForLat(2 * 100000f, mLatLngEnd.latitude))
        {
            mLatLngEnd = latLngEvaluator.evaluate(progress, mLatLngEnd, mLatLngStart);
            progress += .005;
        }
        return mLatLngEnd;
    }

    /**
     * Only the last route node decides the result, so points must be non-empty. Example: a route
     * ending on the concourse gives true for mConcourse true and false otherwise.
     */
    public boolean polyLineEndsOnCurrentFloor(boolean mConcourse)
    {
        if (points.get(points.size() - 1).isOnConcourse && mConcourse)
        {
            return true;
        }
        else if (!points.get(points.size() - 1).isOnConcourse && !mConcourse)
        {
            return true;
        }
        return false;
    }

    /**
     * Only points and the map drawings are cleared. The last endpoints stay, so performLastSearch
     * still works after a reset, and the pending flags are left as they were.
     */
    public void resetDirection()
    {
        points = new ArrayList<>();
        if (polyline != null)
        {
            polyline.remove();
        }
        if(circle != null)
            circle.remove();
        if(centerCircle != null)
            centerCircle.remove();
        MapAnimator.getInstance().clearAnimator();
    }

    /**
     * Called with the node at which the displayed segment enters or leaves the current level.
     */
    public interface TransitionNodeCallback
    {
        public void onUserMovedThroughTransitionNode(IndoorGraph.Node node);
    }
}
