/*
 * A card view for a tapped map node, showing the title alone or the title with an image and tags
 * from an asynchronous directory query. It inflates its layout, then moves itself below its own
 * height after the first layout, ready for MapFragment to slide it up. Tapping it opens a detail
 * screen for nodes that have a directory entry. show() must have been called before a tap, since
 * the click handler reads node.
 */
package com.norverix.android.maps;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.priviza.android.app.DetailFragment;
import com.priviza.android.content.AsyncOperation;
import com.priviza.android.content.AsyncQuery;
import com.priviza.android.coreux.DetailActivity;
import com.priviza.android.cursor.BasicReader;
import com.priviza.android.model.ViewInfo;
import com.priviza.android.util.UriUtil;
import com.norverix.android.R;
import com.norverix.android.directory.binders.ImageBinder;
import com.norverix.android.directory.binders.TagBinder;
import com.norverix.android.maps.graph.IndoorGraph;

/**
 * A class that delegates responsibilities for the card found when
 * a user clicks on a marker and the location is a place.
 */
public class MapInfoCard extends RelativeLayout {

    private TextView subTitle;
    private NetworkImageView imageView;
    /**
     * The node last passed to show(); null until then.
     */
    private IndoorGraph.Node node;

    public MapInfoCard(Context context) {
        super(context);
        init();
    }

    public MapInfoCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapInfoCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addView(LayoutInflater.from(getContext())
                .inflate(R.layout.layout_map_card, this, false));

        imageView = (NetworkImageView) findViewById(R.id.image);
        subTitle = (TextView) findViewById(R.id.subTitle);

        // Hide the card so we can move it off below the screen.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call so later layouts do not push the card down again.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // A zero-length animation shifts the card down by its own height at once, taking
                // it off its resting place.
                ObjectAnimator hide = ObjectAnimator.ofFloat(MapInfoCard.this, "translationY", 0, MapInfoCard.this.getHeight());
                hide.setDuration(0);
                hide.start();
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A node with id 0, an empty type or the literal string "null" has no directory
                // entry, so the tap does nothing.
                if (node.hzId == 0 || TextUtils.isEmpty(node.hzType) || node.hzType.matches("null")) {
                    return;
                }
                Context context = view.getContext();
                // Opens the directory detail screen for this node's type, passing the id as text.
                DetailActivity.launchActivity(context,
                        UriUtil.make(context, "directory").buildUpon()
                                .appendQueryParameter("section_key", "id")
                        .appendQueryParameter("section_value", node.hzType)
                                .appendQueryParameter("com.priviza.spec_res_id", "2131951618")
                                .appendQueryParameter("com.priviza.spec_name", "home")
                        .fragment("detail").build(),
                        DetailFragment.class,
                        "directory", String.valueOf(node.hzId));
            }
        });
    }

    /**
     * A node with no entry shows only its title. Otherwise the title, image and tags are set
     * after the query returns at least one row; an empty result shows only the title, as for a
     * node with no entry.
     */
    private void setupViews() {
        // Uses the same no-entry test as the click handler.
        if (node.hzId == 0 || TextUtils.isEmpty(node.hzType) || node.hzType.matches("null")) {
            showTitleOnly();
        } else {
            imageView.setVisibility(View.VISIBLE);
            subTitle.setVisibility(View.VISIBLE);
            Context context = getContext();
            Uri uri = UriUtil.make(context, "directory").buildUpon()
                    .appendQueryParameter("section_key", "id")
                    .appendQueryParameter("section_value", node.hzType)
                    .appendQueryParameter("id", node.hzId + "")
                    .fragment("detail")
                    .build();
            // A result that arrives after show() was called with another node is dropped, so a
            // slow query cannot overwrite the newer card.
            final IndoorGraph.Node queried = node;
            new AsyncQuery<BasicReader>(context, uri).query(new AsyncOperation.ResultListener<BasicReader>() {
                @Override
                public void onResult(BasicReader reader) {
                    if (queried == node && reader.toCursor().getCount() > 0) {
                        bindDataToViews(reader);
                    } else if (queried == node) {
                        showTitleOnly();
                    }
                }
            });
        }
    }

    private void showTitleOnly() {
        ((TextView) findViewById(R.id.title)).setText(node.displayName);
        // Hidden rather than cleared, so old images or tags stay out of view.
        imageView.setVisibility(View.GONE);
        subTitle.setVisibility(View.GONE);
    }

    private void bindDataToViews(BasicReader reader) {
        // Rewinds the reader and moves it to the first row, which onResult has already checked
        // exists.
        reader.reset();
        reader.moveToNext();
        // Build out the image view.
        ImageBinder imageBinder = new ImageBinder();
        ViewInfo imageViewInfo = new ViewInfo();

        imageViewInfo.setName("image");
        // Each binder fills its view from the cursor according to the ViewInfo name.
        imageBinder.onBind(imageView, imageViewInfo, reader.toCursor());

        // Build out the sub title view.
        TagBinder tagBinder = new TagBinder();
        ViewInfo subTitleViewInfo = new ViewInfo();

        subTitleViewInfo.setName("tags");
        tagBinder.onBind((TextView) findViewById(R.id.subTitle), subTitleViewInfo, reader.toCursor());
        ((TextView) findViewById(R.id.title)).setText(node.displayName);
    }

    public void show(IndoorGraph.Node node) {
        // The node is stored before the views are set up, because both setupViews and the click
        // handler read it.
        this.node = node;
        setupViews();
    }
}
