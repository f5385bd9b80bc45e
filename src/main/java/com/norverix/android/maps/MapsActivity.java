/*
 * Hosts the map and directions fragments and relays between them. Chosen start and destination
 * nodes go to MapFragment.showDirections. Marker taps and card hiding show or hide the directions
 * fragment's autofill buttons. An id and type passed through start() prefill the destination, and
 * the back button sends an exit event and clears the route.
 */
package com.norverix.android.maps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.InputMethodManager;

import com.norverix.android.FirebaseEventsSender;
import com.norverix.android.R;
import com.norverix.android.maps.graph.IndoorGraph;

public class MapsActivity extends AppCompatActivity {
    /**
     * Both extras are always set, so onCreate takes the prefill branch whenever the activity is
     * launched through here.
     */
    public static void start(Context context, String hzId, String hzType) {
        Intent intent = new Intent(context, MapsActivity.class);
        intent.putExtra(HZ_ID, hzId);
        intent.putExtra(HZ_TYPE, hzType);
        context.startActivity(intent);
    }

    private static final String HZ_ID = "hz_id";
    private static final String HZ_TYPE = "hz_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        // Without extras, an entry event is sent and the destination is set from empty strings.
        if (getIntent().getExtras() != null) {
            String hzId = getIntent().getExtras().getString(HZ_ID);
            String hzType = getIntent().getExtras().getString(HZ_TYPE);
            showDirection(hzId, hzType);
        } else {
            FirebaseEventsSender.getInstance().sendEnterViewFinding(getContentResolver());
            showDirection("", "");
        }
    }


    public void showMap(IndoorGraph.Node starting, IndoorGraph.Node destination) {
        // The keyboard is closed before the map pans to the chosen nodes.
        hideKeyboard();
        MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
        mapFragment.showDirections(starting, destination);
    }

    public void showDirection(String hzId, String hzType) {
        DirectionsFragment directionFragment = (DirectionsFragment) getSupportFragmentManager().findFragmentById(R.id.directionFragment);
        directionFragment.setDestinationText(hzId, hzType);

    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view's window token works here; the content root is used.
        imm.hideSoftInputFromWindow(findViewById(R.id.content).getWindowToken(), 0);
    }

    public void onMarkerClicked(IndoorGraph.Node node) {
        DirectionsFragment directionFragment = (DirectionsFragment) getSupportFragmentManager().findFragmentById(R.id.directionFragment);
        directionFragment.showAutoFillButton(node);
    }

    public void onHideInfoCard() {
        DirectionsFragment directionFragment = (DirectionsFragment) getSupportFragmentManager().findFragmentById(R.id.directionFragment);
        directionFragment.hideAutoFillButtons();
    }

    @Override
    public void onBackPressed() {
        FirebaseEventsSender.getInstance().sendExitWayFinding(getContentResolver());
        MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
        // The route is cleared before super.onBackPressed, while the fragment is still attached.
        mapFragment.clearPath();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
