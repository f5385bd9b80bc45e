/*
 * Runs the route entry screen. It has start and destination autocomplete fields, and each field
 * has its own suggestion list, clear button and chosen IndoorGraph.Node. Choosing a suggestion,
 * swapping the fields, tapping an autofill button, setDestinationText, or pressing Done on the
 * destination field each call showMap. showMap drops any node whose display name no longer matches
 * its field's text and passes the pair to MapsActivity. Suggestion lookups share one single-thread
 * executor, which onViewCreated creates and onDestroyView shuts down. The views are bound in
 * onViewCreated, so the public methods that reach into the fields or buttons need the view to
 * exist.
 */
package com.norverix.android.maps;

import android.animation.Animator;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.priviza.android.content.AsyncOperation;
import com.priviza.android.content.AsyncQuery;
import com.priviza.android.cursor.BasicReader;
import com.norverix.android.FirebaseEventsSender;
import com.norverix.android.R;
import com.norverix.android.maps.graph.GraphRestClient;
import com.norverix.android.maps.graph.IndoorGraph;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DirectionsFragment extends Fragment {

    private AutoCompleteTextView startingPoint, destination;
    private View startClear, destinationClear;
    /**
     * This one worker serves both suggestion sources. A new one is made for each created view.
     */
    private ExecutorService service;
    private ListView destinationList, startList;
    /**
     * These are null while no node is chosen. showMap keeps each one only while its displayName
     * equals the text in its field.
     */
    private IndoorGraph.Node destinationNode, startNode;
    private SwapAnimator swapAnimator = new SwapAnimator();
    private View.OnClickListener swapOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With both fields empty there is nothing to swap.
            if(TextUtils.isEmpty(startingPoint.getText()) && TextUtils.isEmpty(destination.getText())){
             // do nothing
            }else{
                // The texts and nodes are exchanged only when the animation ends, so showMap runs
                // once, after both have moved.
                swapAnimator.startAnimation(getView().findViewById(R.id.startContainer),
                        getView().findViewById(R.id.destinationContainer),
                        new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // Both the texts and the nodes are swapped before showMap runs, so
                                // each node is compared against the text that moved with it and
                                // survives the check.
                                String tempStartPoint = destination.getText().toString();
                                destination.setText(startingPoint.getText());
                                startingPoint.setText(tempStartPoint);

                                IndoorGraph.Node tempStartNode = destinationNode;
                                destinationNode = startNode;
                                startNode = tempStartNode;

                                showMap();
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_direction, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is created here rather than in the constructor because onDestroyView shuts it down,
        // and a view that is created again needs a fresh executor.
        service = Executors.newSingleThreadExecutor();
        destinationList = view.findViewById(R.id.destinationList);
        startList = view.findViewById(R.id.startList);
        startClear = view.findViewById(R.id.startClear);
        destinationClear = view.findViewById(R.id.destinationClear);

        startClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is emptied and the keyboard forced up. requestFocus then shows the
                // matching suggestion list through onFocusChanged.
                startingPoint.setText("");
                InputMethodManager imm = (InputMethodManager) DirectionsFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInputFromWindow(startingPoint.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                startingPoint.requestFocus();
            }
        });

        destinationClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                destination.setText("");
                InputMethodManager imm = (InputMethodManager) DirectionsFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInputFromWindow(destination.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                destination.requestFocus();
            }
        });

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        startingPoint = view.findViewById(R.id.start);
        startingPoint.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                onFocusChanged(hasFocus, startList);
            }
        });

        // When a suggestion is picked, the field gets its display_name and a Node is built from
        // the reader row. showMap then keeps that node only if its displayName equals the text
        // just set.
        SuggestionsUtil.add(startingPoint, startList, service, new SuggestionsUtil.OnSuggestionClickListener() {
            @Override
            public void onSuggestionClick(AutoCompleteTextView display, BasicReader reader) {
                display.setText(reader.get("display_name"));
                startNode = new IndoorGraph.Node(reader);
                startList.setVisibility(View.GONE);
                showMap();
            }
        });
        startingPoint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear button shows only while the field holds text. Programmatic setText
                // calls also pass through here.
                if (TextUtils.isEmpty(charSequence)) {
                    startClear.setVisibility(View.GONE);
                } else {
                    startClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        destination = view.findViewById(R.id.destination);
        destination.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                onFocusChanged(hasFocus, destinationList);
            }
        });
        SuggestionsUtil.add(destination, destinationList, service, new SuggestionsUtil.OnSuggestionClickListener() {
            @Override
            public void onSuggestionClick(AutoCompleteTextView display, BasicReader reader) {
                display.setText(reader.get("display_name"));
                destinationNode = new IndoorGraph.Node(reader);
                destinationList.setVisibility(View.GONE);
                showMap();

                // Only destination choices send an add-destination event. Picking a start
                // suggestion sends none.
                FirebaseEventsSender.getInstance().sendAddDestination(getContext().getContentResolver(),
                        destinationNode.id,
                        destinationNode.name);
            }
        });

        destination.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Done on the keyboard sends whatever nodes still match their text. Returning true
                // consumes the action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    showMap();
                    return true;
                }
                return false;
            }
        });
        destination.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (TextUtils.isEmpty(charSequence)) {
                    destinationClear.setVisibility(View.GONE);
                } else {
                    destinationClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        view.findViewById(R.id.swap).setOnClickListener(swapOnClick);
    }


    @Override
    public void onDestroyView() {
        // shutdownNow interrupts suggestion work still pending before the view is torn down.
        service.shutdownNow();
        super.onDestroyView();
    }

    /**
     * Any edit to a field after choosing drops that node. For example, picking "Room 12" and then
     * typing "Room 1" sends null as the destination. The host activity must be a MapsActivity,
     * because of the cast.
     */
    public void showMap() {
        if (destinationNode != null && !destination.getText().toString().equals(destinationNode.displayName)) {
            destinationNode = null;
        }
        if (startNode != null && !startingPoint.getText().toString().equals(startNode.displayName)) {
            startNode = null;
        }
        destinationList.setVisibility(View.GONE);
        startList.setVisibility(View.GONE);
        ((MapsActivity) getActivity()).showMap(startNode, destinationNode);
    }

    /**
     * A suggestion list is visible exactly while its field has focus.
     */
    private void onFocusChanged(boolean hasFocus, ListView listView) {
        if (hasFocus) {
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks the node up by id and idType and fills the destination. Does nothing before the view
     * exists or when id is empty. An empty result, or one after the fragment is detached, changes
     * nothing.
     */
    public void setDestinationText(String id, String idType) {
        if (destination != null && !TextUtils.isEmpty(id)) {
            Uri uri = new GraphRestClient(getContext(), "data_search").getNodeByHZId(id, idType);
            new AsyncQuery<BasicReader>(getContext(), uri).query(new AsyncOperation.ResultListener<BasicReader>() {
                @Override
                public void onResult(BasicReader reader) {
                    // Rewinds the reader so moveToNext lands on the first row; only that row is
                    // used. A result that arrives after the fragment has left its activity is
                    // dropped.
                    reader.reset();
                    if (isAdded() && reader.moveToNext()) {
                        destination.setText(reader.get("display_name"));
                        destinationNode = new IndoorGraph.Node(reader);
                        showMap();
                    }
                }
            });
        }
    }

    /**
     * Offers node as a one-tap fill for each field that is empty at the time of the call. The
     * destination button also hides both buttons and sends an add-destination event. The start
     * button only shrinks itself.
     */
    public void showAutoFillButton(final IndoorGraph.Node node) {
        final View startingButton = getView().findViewById(R.id.fromButton);
        final View destinationButton = getView().findViewById(R.id.toButton);
        if (TextUtils.isEmpty(destination.getText())) {
            // The listener is replaced even if the button is already showing, so a visible button
            // now fills with this newer node.
            destinationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    destinationNode = node;
                    destination.setText(destinationNode.displayName);
                    hideAutoFillButtons();
                    shrinkView(destinationButton);
                    showMap();

                    FirebaseEventsSender.getInstance().sendAddDestination(getActivity().getContentResolver(),
                            node.id,
                            node.name);
                }
            });
            growView(destinationButton);
        }
        if (TextUtils.isEmpty(startingPoint.getText())) {
            startingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startNode = node;
                    startingPoint.setText(startNode.displayName);
                    showMap();
                    shrinkView(startingButton);
                }
            });
            growView(startingButton);
        }
    }

    /**
     * Shrinks both buttons whatever the fields hold. A button that is not visible is left alone.
     */
    public void hideAutoFillButtons() {
        shrinkView(getView().findViewById(R.id.fromButton));
        shrinkView(getView().findViewById(R.id.toButton));
    }

    /**
     * Does nothing if the button is already visible. Otherwise it starts from scale 0, becomes
     * VISIBLE when the animation starts, and grows to full size over 400 ms.
     */
    private void growView(final View button) {
        if (button.getVisibility() != View.VISIBLE) {
            button.setScaleX(0);
            button.setScaleY(0);
            button.animate().scaleX(1f).scaleY(1f).setDuration(400).
                    setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            button.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).start();
        }
    }

    /**
     * Does nothing unless the button is visible. It shrinks to scale 0 over 400 ms and then turns
     * INVISIBLE, so it keeps its layout space.
     */
    private void shrinkView(final View button) {
        if (button.getVisibility() == View.VISIBLE) {
            button.animate().scaleX(0).scaleY(0).setDuration(400).
                    setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            button.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    })
                    .start();
        }
    }
}
