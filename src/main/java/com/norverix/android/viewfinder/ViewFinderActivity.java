/*
 * Shows a wide panoramic image that scrolls flat or in a VR panorama view, with labels from a
 * filter list drawn over three image groups, plus a card fragment, a language picker and a
 * day/dusk switch. onCreate wires views, fragments and the list delegate, then starts an AsyncTask
 * that decodes the image asset at a memory-based sample size and scales it to cover the screen.
 * onPostExecute gives the bitmap to the groups and reloads labels for the active filter. Filter
 * and language choices both go through delegate.reloadDataWithModifier, whose onListLoaded
 * callback rebuilds each group's labels. The static start() passes a preview bitmap and split
 * positions to the next onCreate through static fields.
 */
package com.norverix.android.viewfinder;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.priviza.android.content.ListDelegate;
import com.priviza.android.data.ParameterModifier;
import com.priviza.android.util.UriUtil;
import com.priviza.android.widget.SplitScreenView;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.vr.sdk.widgets.pano.VrPanoramaView;
import com.norverix.android.FirebaseEventsSender;
import com.norverix.android.R;
import com.norverix.android.util.AnalyticsUriBuilder;
import com.norverix.android.viewfinder.data.LabelledImageAdapter;
import com.norverix.android.viewfinder.data.LanguageSelectionFragment;
import com.norverix.android.viewfinder.widget.FlatVrRenderer;
import com.norverix.android.viewfinder.widget.HorizontalVRScrollView;
import com.norverix.android.viewfinder.widget.LabelledViewGroup;
import com.norverix.android.viewfinder.widget.VerticalVRScrollView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * This activity presents a panoramic image of New York city in vr mode. It also
 * places location labels on top of panorama, which are updated with a list of
 * filters {@link FilterDialogFragment}
 */
public class ViewFinderActivity extends AppCompatActivity implements ListDelegate.ItemSelectedListener,
    ListDelegate.ListCallbacks, FilterDialogFragment.OnItemClickListener, SubsamplingScaleImageView.OnImageEventListener {

  /**
   * Fraction of the loaded width the horizontal scroll jumps to after each image load; with width
   * 11320 the scroll x is (int) 7188.2 = 7188.
   */
  public static final float EMPIRE_LOCATION_RATION = 0.635f;
  public static final String DAYTIME = "viewfinder/daytime.png";
  public static final String DUSK = "viewfinder/dusk.png";

  /**
   * Laid-out panorama size; onPostExecute replaces it with the loaded, scaled size, and
   * onImageLoaded sizes every group with it.
   */
  int height = 1696;
  int width = 10000;

  ContentLoadingProgressBar progressBar;
  SplitScreenView splitScreenView;
  private VerticalVRScrollView verticalScrollView;
  HorizontalVRScrollView horizontalVRScrollView;
  LabelledViewGroup[] imageArray = new LabelledViewGroup[3];
  Button filterTitle;
  VrPanoramaView panoramaView;
  CardInfoFragment cardInfoFragment;
  private FilterDialogFragment filterDialogFragment;
  /**
   * Screen size, read on the background thread during each image load and used later for label
   * animation and landscape layout.
   */
  private int deviceHeight;
  float scale;
  private int deviceWidth;
  /**
   * Set by start() just before launching and read once by setupSplitView in the new instance's
   * onCreate.
   */
  private static Bitmap bitmap;
  private static int position1;
  private static int position2;
  private static int bitmapOffset;
  private String selectedLanguage = "en";
  LanguageSelectionFragment languageSelectionFragment;
  private ListDelegate delegate;
  /**
   * The last chosen filter row, kept so a language change can reread its label column in the new
   * language.
   */
  Cursor selectedItem = null;
  /**
   * Card layout from before the switch to landscape, put back when the orientation returns to
   * portrait.
   */
  private ViewGroup.LayoutParams savedParams;
  private String reviewCount = "reviewCount";

  private View.OnClickListener languageSelectionListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      languageSelectionFragment.show(getSupportFragmentManager(),
          "Language Selection");
    }
  };

  /**
   * The clicked view becomes the toggle for the other mode: its listener and icon are swapped, and
   * the split screen and progress bar cover the panorama until onImageLoaded hides them.
   */
  private void switchImage(View view, String imageAsset, View.OnClickListener nextClickListener, int iconResId, boolean isDusk) {
    progressBar.show();
    splitScreenView.show();
    loadImage(imageAsset);
    filterTitle.setVisibility(View.GONE);
    view.setOnClickListener(nextClickListener);
    ((ImageView) view).setImageDrawable(VectorDrawableCompat.create(getResources(), iconResId, getTheme()));
    for (LabelledViewGroup labelledViewGroup : imageArray) {
      labelledViewGroup.setIsDusk(isDusk);
    }
  }

  private void loadImage(String imageSource) {
    new ImageLoaded().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageSource);
  }

  /**
   * Loads the daytime image and arms the toggle to switch to dusk next, showing the moon icon.
   */
  private View.OnClickListener sunClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      switchImage(v, DAYTIME, duskClickListener, R.drawable.ic_moon, false);
    }
  };


  /**
   * Loads the dusk image and arms the toggle to switch back to daytime, showing the sun icon.
   */
  private View.OnClickListener duskClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      switchImage(v, DUSK, sunClickListener, R.drawable.ic_sun, true);
    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    {

      // The order matters: imageArray must be filled before the card fragment takes it, and
      // delegate and filterDialogFragment must exist before the language listener or the image
      // task's onPostExecute uses them, so the image load starts last.
      setContentView(R.layout.activity_huge_pic);
      progressBar = (ContentLoadingProgressBar) findViewById(R.id.progress_bar);
      splitScreenView = (SplitScreenView) findViewById(R.id.split_screen);
      verticalScrollView = (VerticalVRScrollView) findViewById(R.id.verticalScroll);
      horizontalVRScrollView = (HorizontalVRScrollView) findViewById(R.id.container);
      imageArray[0] = (LabelledViewGroup) findViewById(R.id.image1);
      imageArray[1] = (LabelledViewGroup) findViewById(R.id.image2);
      imageArray[2] = (LabelledViewGroup) findViewById(R.id.image3);
      // The groups' language is shared across instances: a new viewfinder starts in its own.
      imageArray[0].setSelectedLanguage(selectedLanguage);
      filterTitle = (Button) findViewById(R.id.filterTitle);
      panoramaView = (VrPanoramaView) findViewById(R.id.pano_view);
      findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          onBackPressed();
        }
      });
      findViewById(R.id.imageSwitch).setOnClickListener(duskClickListener);
      findViewById(R.id.languageSelection).setOnClickListener(languageSelectionListener);

      setupSplitView();

      addCardInfoFragment();

      setupScrollViews();

      setupListDelegate();

      setupDialogFragments();

      languageSelectionFragment = new LanguageSelectionFragment();
      languageSelectionFragment.setLanguageClickListener(new LanguageSelectionAdapter.OnLanguageClickListener() {
        @Override public void onLanguageClicked(final String languageCode) {
          selectedLanguage = languageCode;
          if (selectedItem != null) {
            // The label column name is built from the language code, so "fr" reads column
            // "label_fr".
            @SuppressLint("ResourceType") String label = selectedItem.getString(selectedItem.getColumnIndex("label_" + selectedLanguage));
            filterTitle.setText(label);
          }
          cardInfoFragment.setSelectedLanguage(languageCode);
          for (LabelledViewGroup labelledViewGroup : imageArray) {
            labelledViewGroup.setSelectedLanguage(languageCode);
          }
          // Labels take the language when built, so the current filter's labels are built again.
          delegate.reloadDataWithModifier(new ParameterModifier("filter_type", "filter_type", filterDialogFragment.getActiveId()));
        }
      });

      loadImage(DAYTIME);

    }
  }

  /**
   * The dialog starts on "landmarks", matching the filter setupListDelegate loads first, so
   * getActiveId() agrees with the labels on screen.
   */
  private void setupDialogFragments() {
    filterDialogFragment = new FilterDialogFragment();
    filterDialogFragment.setActiveId("landmarks");
    filterDialogFragment.setItemSelectedListener(this);

    filterTitle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Logs a content-selection event through the content resolver before the dialog opens, and
        // the dialog gets the current language each time it is shown.
        getContentResolver().insert(new AnalyticsUriBuilder("select_content").build(), new ContentValues());
        filterDialogFragment.setSelectedLanguage(selectedLanguage);
        filterDialogFragment.show(getSupportFragmentManager(), "FilterDialogFragment");
      }
    });
  }

  private void setupSplitView() {
    progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_ATOP);
    ((ImageView) findViewById(R.id.directory_image)).setImageBitmap(bitmap);
    bitmap = null;
    splitScreenView.setPositions(position1, position2);

    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) splitScreenView.getLayoutParams();
    layoutParams.topMargin = bitmapOffset;
  }

  private void setupScrollViews() {
    ((GLSurfaceView) findViewById(R.id.gl_surface_view)).setRenderer(
        new FlatVrRenderer(panoramaView, verticalScrollView, horizontalVRScrollView));

    // Each scroll moves the labels of all three groups; in landscape the stored width and height
    // are passed swapped.
    horizontalVRScrollView.setViewportChangedListener(new HorizontalVRScrollView.ViewportChangedListener() {
      @Override public void onViewportChanged(int l, int t) {

        for (int i = 0; i < imageArray.length; i++) {

          if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            imageArray[i].animateLabels(l, t, deviceWidth, deviceHeight);
          } else {
            imageArray[i].animateLabels(l, t, deviceHeight, deviceWidth);

          }
        }
      }

    });
  }

  private void setupListDelegate() {
    // Loads the filter rows through the loader manager; the forced "landmarks" modifier and title
    // give the first label set before any user choice.
    delegate = new ListDelegate(UriUtil.make(this, "filters"));
    delegate.initialize(this, getSupportLoaderManager());
    delegate.setListCallbacks(this);
    delegate.loadContent();
    filterTitle.setText("Landmarks");
    delegate.reloadDataWithModifier(new ParameterModifier("filter_type", "filter_type", "landmarks"));
  }

  private void addCardInfoFragment() {
    // After recreation the fragment manager may already hold the card by tag, so it is reused and
    // only added when not yet attached.
    cardInfoFragment = (CardInfoFragment) getSupportFragmentManager().findFragmentByTag("CardInfoFragment");
    if (cardInfoFragment == null) {
      cardInfoFragment = CardInfoFragment.newInstance();
    }
    if (!cardInfoFragment.isAdded()) {
      getSupportFragmentManager().beginTransaction().add(R.id.info_card, cardInfoFragment, "CardInfoFragment").commit();
    }
    cardInfoFragment.setImages(imageArray);
  }

  @Override public void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      // In landscape the card becomes a deviceHeight/3 wide column of full deviceHeight; with
      // deviceHeight 1920 that is 640 by 1920.
      ViewGroup.LayoutParams cardInfoFragmentParams = new RelativeLayout.LayoutParams(deviceHeight / 3, deviceHeight);
      savedParams = findViewById(R.id.info_card).getLayoutParams();
      findViewById(R.id.info_card).setLayoutParams(cardInfoFragmentParams);

      // Zero-duration animations reposition at once; with deviceWidth 1080 the switch moves down
      // 1080 - 240 = 840 px, and with deviceHeight 1920 the back button moves right 1920 - 137 =
      // 1783 px.
      findViewById(R.id.imageSwitch).animate().translationY(deviceWidth - deviceWidth / 4.5f).setDuration(0).start();
      findViewById(R.id.back_button).animate().translationX(deviceHeight - deviceHeight / 14).setDuration(0).start();

    } else {
      if (savedParams != null) {
        findViewById(R.id.info_card).setLayoutParams(savedParams);
      }
      findViewById(R.id.imageSwitch).animate().translationY(0).setDuration(0).start();
      findViewById(R.id.back_button).animate().translationX(0).setDuration(0).start();
    }

  }

  /**
   * apply() updates the in-memory preferences at once, so checkAndAskForReview reads the new count
   * right after.
   */
  private void incrementAppOpenedCount() {
    SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();

    int appOpenCount = settings.getInt(reviewCount, 0);
    editor.putInt(reviewCount, ++appOpenCount);

    editor.apply();
  }

  private boolean checkAndAskForReview() {
    incrementAppOpenedCount();

    SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);

    int appOpenedCount = settings.getInt(reviewCount, 0);
    // Counts every call: the prompt is due on the first call and on each multiple of five, so
    // counts 1, 5, 10 prompt while 2 to 4 do not.
    return appOpenedCount == 1 || appOpenedCount % 5 == 0;
  }

  @Override
  public void onBackPressed() {
    // The card fragment gets the back press first; the activity only goes on when the fragment
    // does not consume it.
    if (cardInfoFragment == null || !cardInfoFragment.onBackPressed()) {
      final SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);

      // Once the "seen it" flag is set the prompt never shows again; otherwise the counter is
      // advanced and the activity only finishes when no prompt is due.
      if (sharedPref.getBoolean("seen it", false) || !checkAndAskForReview()) {
        FirebaseEventsSender.getInstance().sendExitViewFinder(getContentResolver());
        super.onBackPressed();
      } else {
        new AlertDialog.Builder(this).setTitle("Enjoying Top of the Rock?")
           .setPositiveButton("Yes!", new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
        // Accepting sets the flag first, then opens the store page, falling back to a web address
        // when no app handles the market scheme.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("seen it", true);
        editor.apply();
        try
        {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.norverix.android")));
        }
        catch (ActivityNotFoundException ex)
        {
          startActivity(new Intent(
                  Intent.ACTION_VIEW,
                  Uri.parse("https://play.google.com/store/apps/details?id=com.norverix.android")));
        }
        }
      })
      .setNegativeButton("Not really", new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
          // Declining runs onBackPressed again, which bumps the count once more; from 1 it goes to
          // 2 and from 5 to 6, neither of which prompts, so the activity then finishes.
          onBackPressed();
        }
      })
      .setIcon(android.R.drawable.ic_dialog_alert)
      .show();
      }
    }
  }

  @Override protected void onResume() {
    super.onResume();
    // The panorama's rendering follows the activity lifecycle: resumed here, paused in onPause and
    // shut down in onDestroy before the superclass call.
    panoramaView.resumeRendering();
  }

  @Override protected void onPause() {
    super.onPause();
    panoramaView.pauseRendering();
  }

  @Override protected void onDestroy() {
    panoramaView.shutdown();
    super.onDestroy();
  }

  @Override public void onItemSelected(final Cursor cursor) {
    // Reads the row's id for the filter modifier and its label in the current language for the
    // title button, and keeps the cursor for later language changes.
    final String id = cursor.getString(cursor.getColumnIndex("id"));
    @SuppressLint("ResourceType") String label = cursor.getString(cursor.getColumnIndex("label_" + selectedLanguage));
    selectedItem = cursor;
    filterTitle.setText(label);
    delegate.reloadDataWithModifier(new ParameterModifier("filter_type", "filter_type", id));
  }

  @Override
  public void onListDestroyed() {

  }

  @Override
  public void onListLoadFailed(final Throwable e) {
    Toast.makeText(this, R.string.no_data_available, Toast.LENGTH_LONG).show();
  }

  @Override public void onListLoaded(final Cursor cursor) {

  }

  @Override
  public void onListLoaded(final Cursor cursor, final Map<String, Object> extras) {
    // The middle group stands in for all three; when it is not ready, labels are set on every
    // group once after 500 ms, without checking again.
    if (!imageArray[1].isReady()) {
      imageArray[1].postDelayed(new Runnable() {
        @Override public void run() {
          for (final LabelledViewGroup labelledViewGroup : imageArray) {
            labelledViewGroup.setLabels(new LabelledImageAdapter(cursor));
          }
        }
      }, 500);
    } else {
      for (final LabelledViewGroup labelledViewGroup : imageArray) {
        labelledViewGroup.setLabels(new LabelledImageAdapter(cursor));
      }
    }
  }

  /**
   * Hands the preview bitmap, split positions and top offset to the next onCreate through static
   * fields, then starts the activity with no transition animation.
   */
  public static void start(final Context context, Bitmap bitmap, int position1, int position2, int bitmapOffset) {
    ViewFinderActivity.bitmap = bitmap;
    ViewFinderActivity.position1 = position1;
    ViewFinderActivity.position2 = position2;
    ViewFinderActivity.bitmapOffset =bitmapOffset;
    ActivityCompat.startActivity(
        context,
        new Intent(context, ViewFinderActivity.class),
        ActivityOptionsCompat.makeCustomAnimation(context, R.anim.no_animation, R.anim.no_animation).toBundle());
  }

  /**
   * A dialog click is handled the same way as a list selection.
   */
  @Override public void onItemClicked(final View view, final Cursor c) {
    onItemSelected(c);
  }

  @Override
  public void onReady() {

  }

  @Override
  public void onImageLoaded() {
    // From here on the screen orientation follows the sensor.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    for (LabelledViewGroup labelledViewGroup : imageArray) {
      // Every group is sized to the scaled image, and the scroll view gets the same width, so
      // scrolling and labels share one coordinate space.
      labelledViewGroup.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }

    horizontalVRScrollView.setWidth(width);

    progressBar.hide();
    filterTitle.setVisibility(View.VISIBLE);
    splitScreenView.hide(new SplitScreenView.OnHideListener() {
      @Override
      public void onHideComplete() {

      }
    });
  }

  @Override
  public void onPreviewLoadError(final Exception e) {

  }

  @Override
  public void onImageLoadError(final Exception e) {

  }

  @Override
  public void onTileLoadError(final Exception e) {

  }

  @Override
  public void onPreviewReleased() {

  }

  private class ImageLoaded extends AsyncTask<String, String, Bitmap> {

    /**
     * Computed on the background thread and copied to the activity's fields in onPostExecute on
     * the main thread.
     */
    private int loadedWidth;
    private int loadedHeight;
    private float loadedScale;

    @Override protected Bitmap doInBackground(String... photos) {
      InputStream ims = null;
      Bitmap bitmap = null;
      try {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Devices with less memory decode a smaller bitmap; sizes are multiplied back by the same
        // factor to get the full-image size.
        options.inSampleSize = getScaleOption();
        ims = getAssets().open(photos[0]);
        bitmap = BitmapFactory.decodeStream(ims, null, options);
        deviceHeight = getResources().getDisplayMetrics().heightPixels;
        deviceWidth = getResources().getDisplayMetrics().widthPixels;
        loadedHeight = bitmap.getHeight() * getScaleOption();
        loadedWidth = bitmap.getWidth() * getScaleOption();

        double scaleX = 0;
        double scaleY = 0;

        // Scaling happens only when the screen is larger than the image in one dimension, using
        // the larger ratio so the image covers both. With a 1080x1920 screen and a 10000x1696
        // image, only the height ratio applies: 1920/1696 ≈ 1.132, giving about 11320x1920.
        if (deviceWidth > loadedWidth) {
          scaleX = (double) deviceWidth / (double) loadedWidth;
        }

        if (deviceHeight > loadedHeight) {
          scaleY = (double) deviceHeight / (double) loadedHeight;
          scaleX = Math.max(scaleX, scaleY);
        }

        loadedScale = (float) scaleX;

        // A zero factor means the image already covers the screen, so the scale stays 1 and the
        // sizes are unchanged.
        if (scaleX > 0) {
          loadedWidth *= scaleX;
          loadedHeight *= scaleX;
        }else {
          loadedScale = 1f;
        }

      } catch (IOException ex) {
        ex.printStackTrace();
      } finally {
        if (ims != null) {
          try {
            ims.close();
          } catch (IOException ignored) {
          }
        }
      }
      return bitmap;
    }

    protected void onPostExecute(final Bitmap bitmap) {
      // On success the new size and scale go live, the groups get the bitmap, and the active
      // filter's labels are reloaded so they are placed against the new image.
      if (bitmap != null) {
        width = loadedWidth;
        height = loadedHeight;
        scale = loadedScale;
        for (LabelledViewGroup labelledViewGroup : imageArray) {
          labelledViewGroup.setImageAsset(bitmap, scale);
        }
        onImageLoaded();
        delegate.reloadDataWithModifier(new ParameterModifier("filter_type", "filter_type", filterDialogFragment.getActiveId()));
      }

      // The one-shot layout listener removes itself so the jump to the start position happens only
      // once per load, after the new width is laid out.
      horizontalVRScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          horizontalVRScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          horizontalVRScrollView.scrollTo(((int) (width * EMPIRE_LOCATION_RATION)), 0);
        }
      });
    }
  }

  /**
   * Picks the decode sample size from total device memory: under 2,000,000,000 bytes gives 3,
   * under 3,000,000,000 gives 2, otherwise 1.
   */
  public int getScaleOption() {
    ActivityManager actManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
    actManager.getMemoryInfo(memInfo);
    long totalMem = memInfo.totalMem;
    if (totalMem < 2000000000) {
      return 3;
    } else if (totalMem < 3000000000L) {
      return 2;
    } else {
      return 1;
    }
  }
}
