/*
 * Robolectric tests that reach the viewfinder the way a user does, through ViewFinderRun.open, and
 * then tap its panorama labels, dialogs and back button. Almost every tap is followed by idle so
 * that the main looper and background loads settle before anything is read. Results are read
 * straight off the views: panoramaPixels samples each panorama copy's picture, labels and label
 * walk the children of the LabelledViewGroup copies in vf.imageArray, and text reads a TextView.
 * Expected strings are the app's own filter, label and language texts, and the positions rely on
 * the fixed screen qualifiers in @Config.
 */
package com.norverix.android.viewfinder;

import static com.norverix.android.viewfinder.ViewFinderRun.idle;
import static com.norverix.android.viewfinder.ViewFinderRun.openDialog;
import static com.norverix.android.viewfinder.ViewFinderRun.rowTexts;
import static com.norverix.android.viewfinder.ViewFinderRun.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norverix.android.R;
import com.norverix.android.viewfinder.widget.LabelledViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The viewfinder, each job reached from the app's start. A 1080x1920 phone screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ViewFinderTest {

  @Test
  public void homeButtonOpensViewFinderOverHomeSnapshot() throws Exception {
    ViewFinderActivity vf = ViewFinderRun.open();
    // Only checks that some drawable was set on the directory image, not what it shows.
    assertNotNull(((ImageView) vf.findViewById(R.id.directory_image)).getDrawable());
  }

  @Test
  public void panoramaShowsDaytimeAndSwitchesToDusk() throws Exception {
    ViewFinderActivity vf = ViewFinderRun.open();
    // panoramaPixels joins the distinct colours, so a single colour means every copy shows the
    // same picture; copies that disagree would give a comma-joined pair and fail.
    assertEquals("" + Color.rgb(135, 190, 235), panoramaPixels(vf));
    vf.findViewById(R.id.imageSwitch).performClick();
    // Lets the switch's reload finish before sampling the pictures again.
    idle();
    assertEquals("" + Color.rgb(60, 40, 95), panoramaPixels(vf));
  }

  @Test
  public void landmarkLabelsStandOnTheirPlaces() throws Exception {
    ViewFinderActivity vf = ViewFinderRun.open();
    // Every copy in imageArray must carry the same labels, in the same child order.
    for (LabelledViewGroup group : vf.imageArray) {
      assertEquals("HARBOR LIGHTHOUSE,FOUNDERS BRIDGE,OLD CLOCK TOWER", labels(group));
    }
    // raw/locations_landmarks: Old Clock Tower's line ends at (6800, 1180) of the 10000x1696 image
    View clockTower = vf.imageArray[1].getChildAt(3);
    // The label's horizontal centre must land on the source x scaled by vf.scale, within 2 px; for
    // a scale of 0.2, 6800 maps to a centre of 1360.
    assertEquals(6800 * vf.scale, clockTower.getLeft() + clockTower.getWidth() / 2, 2);
    // The bottom edge of the label, not its centre, sits on the line's end y.
    assertEquals(1180 * vf.scale, clockTower.getBottom(), 2);
  }

  @Test
  public void pickedFilterRelabelsTitleAndReloadsLabels() throws Exception {
    ViewFinderActivity vf = ViewFinderRun.open();
    assertEquals("Landmarks", text(vf.findViewById(R.id.filterTitle)));
    // A clickId of 0 makes tapRow click the whole row whose R.id.title reads "Pop Culture"; tapRow
    // idles afterwards, so the labels have reloaded by the next assertion.
    tapRow(openDialog(vf, R.id.filterTitle, "FilterDialogFragment"), R.id.title, 0, "Pop Culture");
    assertEquals("Pop Culture", text(vf.findViewById(R.id.filterTitle)));
    // The landmark labels are replaced by the picked filter's places; only the middle copy is
    // checked.
    assertEquals("RIVERSIDE FILM LOT,RECORD ARCADE", labels(vf.imageArray[1]));
  }

  @Test
  public void languageReachesFilterTitleDialogAndCard() throws Exception {
    ViewFinderActivity vf = ViewFinderRun.open();
    // A filter other than the first is picked, and a card is opened on the second label, so the
    // language change below has a title and a card row to refill.
    tapRow(openDialog(vf, R.id.filterTitle, "FilterDialogFragment"), R.id.title, 0, "Architecture");
    label(vf, 2).performClick();
    idle();
    // Here the language row is tapped on its R.id.text_cell view rather than on the row itself.
    tapRow(openDialog(vf, R.id.languageSelection, "Language Selection"), R.id.text, R.id.text_cell,
        "DEUTSCHE");
    // The translated title shows that the picked filter survives the language change, and row_key
    // shows that the open card was refilled.
    assertEquals("Architektur", text(vf.findViewById(R.id.filterTitle)));
    assertEquals("Entfernung", text(vf.findViewById(R.id.row_key)));
    // Reopening the filter dialog lists every filter in the new language, in the dialog's order.
    assertEquals("Wahrzeichen,Architektur,Pop-Kultur,Stadtviertel",
        rowTexts(openDialog(vf, R.id.filterTitle, "FilterDialogFragment"), R.id.title));
  }

  @Test
  public void languageReachesTheLabels() throws Exception {
    ViewFinderActivity vf = ViewFinderRun.open();
    tapRow(openDialog(vf, R.id.languageSelection, "Language Selection"), R.id.text, R.id.text_cell,
        "DEUTSCHE");
    for (LabelledViewGroup group : vf.imageArray) {
      // The translation reaches the labels of every copy, not only the visible one.
      assertEquals("HAFENLEUCHTTURM,GRÜNDERBRÜCKE,ALTER UHRTURM", labels(group));
    }
  }

  /** A configuration change (say, dark mode) rebuilds the viewfinder over its restored card. */
  @Test
  public void recreatedViewFinderKeepsOneCard() throws Exception {
    // open is called only for the openingIntent it stores; a second activity is then built from
    // that intent so that its controller can recreate it.
    ViewFinderRun.open();
    ActivityController<ViewFinderActivity> vf =
        Robolectric.buildActivity(ViewFinderActivity.class, ViewFinderRun.openingIntent).setup();
    idle();
    vf.recreate();
    idle();
    // A card restored from saved state plus a freshly added one would count 2 here.
    assertEquals(1, vf.get().getSupportFragmentManager().getFragments().stream()
        .filter(fragment -> fragment instanceof CardInfoFragment).count());
  }

  @Test
  public void tappingLabelShowsItsCardAndTappingAgainHidesIt() throws Exception {
    ViewFinderActivity vf = ViewFinderRun.open();
    // Label 3 is the third label child, Old Clock Tower, because child 0 of a group is the
    // picture.
    label(vf, 3).performClick();
    idle();
    assertEquals(View.VISIBLE, vf.findViewById(R.id.info_card).getVisibility());
    assertEquals("Old Clock Tower", text(vf.findViewById(R.id.card_title)));
    assertEquals("Distance", text(vf.findViewById(R.id.row_key)));
    assertEquals("1.6 km", text(vf.findViewById(R.id.row_value)));
    // A second tap on the same label toggles the card away.
    label(vf, 3).performClick();
    idle();
    assertEquals(View.GONE, vf.findViewById(R.id.info_card).getVisibility());
  }

  /** A language change while the card was hidden refilled its title, so the next tap hid it. */
  @Test
  public void cardShowsAfterLanguageChangeWhileHidden() throws Exception {
    ViewFinderActivity vf = ViewFinderRun.open();
    label(vf, 3).performClick();
    idle();
    // The card is now hidden, and it stays hidden across the language change below.
    label(vf, 3).performClick();
    idle();
    tapRow(openDialog(vf, R.id.languageSelection, "Language Selection"), R.id.text, R.id.text_cell,
        "ESPAÑOL");
    label(vf, 3).performClick();
    idle();
    // The tap after the language change must show the card, not treat it as already shown.
    assertEquals(View.VISIBLE, vf.findViewById(R.id.info_card).getVisibility());
  }

  @Test
  public void backClosesCardThenPromptsForReviewThenReturns() throws Exception {
    ViewFinderActivity vf = ViewFinderRun.open();
    label(vf, 3).performClick();
    idle();
    // The first back press only closes the card; the activity keeps running.
    vf.findViewById(R.id.back_button).performClick();
    idle();
    assertEquals(View.GONE, vf.findViewById(R.id.info_card).getVisibility());
    assertFalse(vf.isFinishing());
    // With no card open, back shows the review prompt instead of finishing.
    vf.findViewById(R.id.back_button).performClick();
    idle();
    AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(prompt.isShowing());
    assertFalse(vf.isFinishing());
    Button notReally = prompt.getButton(DialogInterface.BUTTON_NEGATIVE);
    assertEquals("Not really", text(notReally));
    // The negative answer is the one that leaves the viewfinder.
    notReally.performClick();
    idle();
    assertTrue(vf.isFinishing());
  }

  /** The colour of each panorama copy's picture, the distinct ones joined. */
  private static String panoramaPixels(ViewFinderActivity vf) {
    // A TreeSet drops duplicate colours and sorts the rest, so the result does not depend on the
    // order of the copies.
    java.util.Set<String> pixels = new java.util.TreeSet<>();
    for (LabelledViewGroup group : vf.imageArray) {
      ImageView picture = (ImageView) group.getChildAt(0);
      // Only the top-left pixel is sampled, as the colour of the whole picture.
      pixels.add("" + ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0));
    }
    return String.join(",", pixels);
  }

  private static String labels(LabelledViewGroup group) {
    StringBuilder labels = new StringBuilder();
    // Starts at 1 to skip the picture at child 0; each remaining child holds one label_text.
    for (int i = 1; i < group.getChildCount(); i++) {
      View label = group.getChildAt(i).findViewById(R.id.label_text);
      labels.append(i == 1 ? "" : ",").append(text(label));
    }
    return labels.toString();
  }

  /** The label text of the i-th label (from 1) of the middle panorama copy. */
  private static View label(ViewFinderActivity vf, int i) {
    // Index 1 of imageArray is the middle copy; i is a child index, so 1 is the first label.
    return vf.imageArray[1].getChildAt(i).findViewById(R.id.label_text);
  }

  private static String text(View view) {
    // Throws ClassCastException if the view is not a TextView.
    return ((TextView) view).getText().toString();
  }
}
