/*
 * Shows an animated info card for the attribute list of a clicked LabelledViewGroup item. The
 * attribute with order 0 becomes the card title and every other attribute becomes a key/value row,
 * both in the selected language. Clicking the same item again, or pressing back, hides the card.
 * setImages must be called to receive clicks, and onViewCreated must have run before toggleHud,
 * because that is where card and cardTitle are looked up.
 */
package com.norverix.android.viewfinder;

import android.animation.Animator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norverix.android.R;
import com.norverix.android.viewfinder.data.Attribute;
import com.norverix.android.viewfinder.widget.LabelledViewGroup;

import java.util.List;

public class CardInfoFragment extends Fragment  implements LabelledViewGroup.OnItemClickListener<List<Attribute>> {

  private static String DEFAULT_LANGUAGE_KEY = "en";

  private LinearLayout card;
  private TextView cardTitle;
  /**
   * Non-null only while the card is shown for a clicked view; onBackPressed and
   * setSelectedLanguage use it to tell whether a card is open.
   */
  private View currentlySelectedView;
  private LabelledViewGroup[] imageArray;
  private String selectedLanguage;
  private List<Attribute> attributes;

  public static CardInfoFragment newInstance() {
    Bundle args = new Bundle();
    CardInfoFragment fragment = new CardInfoFragment();
    // The view does not exist yet, so this only stores the language.
    fragment.setSelectedLanguage(DEFAULT_LANGUAGE_KEY);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.info_card, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    card = (LinearLayout) view.findViewById(R.id.card);
    cardTitle = (TextView) card.findViewById(R.id.card_title);
  }

  @Override
  public void onItemClicked(View view, List<Attribute> item) {
    toggleHud(item, view);
  }

  /**
   * The title is taken from the last attribute with order 0, or stays empty. The list is stored
   * before the hide check, so a later language change can rebuild from it. Example: click item A
   * and the card shows A; click A again and the titles match while visible, so the card hides;
   * click B and A's rows are replaced.
   */
  public void toggleHud(List<Attribute> attributes, View view) {
    String title = "";
    if (attributes != null) {
      this.attributes = attributes;
      for (Attribute attribute : attributes) {
        if(Integer.valueOf(0).equals(attribute.getOrder()))
          title = attribute.getValue(selectedLanguage);
      }
    }

    if(attributes == null || (isVisible() && cardTitle.getText().equals(title))) {
      currentlySelectedView = null;
      cardTitle.setText("");
      hideCard();
      removeChildrenFromCard();
      return;
    }

    currentlySelectedView = view;

    // Old rows must go first; otherwise rows from the previous item would stay above the new ones.
    removeChildrenFromCard();

    addAttributesToCard(attributes);
    showCard();
  }

  /**
   * Each row is inflated with card as parent only for its layout parameters, then added
   * explicitly. The order-0 attribute updates the title instead of adding a row.
   */
  public void addAttributesToCard(List<Attribute> attributes) {
    if(attributes == null)
      return;
    for (Attribute attribute : attributes) {
      if(Integer.valueOf(0).equals(attribute.getOrder())) {
        cardTitle.setText(attribute.getValue(selectedLanguage));
        continue;
      }

      View row = LayoutInflater.from(getActivity()).inflate(R.layout.row_filter_attribute, card,
          false);

      TextView rowKey = (TextView) row.findViewById(R.id.row_key);
      TextView rowValue = (TextView) row.findViewById(R.id.row_value);

      rowKey.setText(attribute.getKey(selectedLanguage));
      rowValue.setText(attribute.getValue(selectedLanguage));

      card.addView(row);
    }
  }

  /**
   * Shrinks and fades the activity's info_card over 400 ms. Visibility becomes GONE only when the
   * animation ends, so the shrink stays visible.
   */
  private void hideCard() {
    getActivity().findViewById(R.id.info_card)
        .animate()
        .scaleX(0)
        .scaleY(0)
        .alpha(0)
        .setDuration(400)
        .setListener(new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {

          }

          @Override
          public void onAnimationEnd(Animator animation) {
            getActivity().findViewById(R.id.info_card).setVisibility(View.GONE);
          }

          @Override
          public void onAnimationCancel(Animator animation) {

          }

          @Override
          public void onAnimationRepeat(Animator animation) {

          }
        })
        .start();
  }

  /**
   * Makes the view VISIBLE when the animation starts, so the grow and fade-in can be seen even
   * after hideCard set it to GONE.
   */
  private void showCard() {
    getActivity().findViewById(R.id.info_card)
        .animate()
        .scaleX(1)
        .scaleY(1)
        .alpha(1)
        .setDuration(400)
        .setListener(new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {
            getActivity().findViewById(R.id.info_card).setVisibility(View.VISIBLE);
          }

          @Override
          public void onAnimationEnd(Animator animation) {
          }

          @Override
          public void onAnimationCancel(Animator animation) {

          }

          @Override
          public void onAnimationRepeat(Animator animation) {

          }
        })
        .start();
  }

  /**
   * Keeps the first two children of card and removes everything after them, which is where
   * addAttributesToCard appends its rows.
   */
  private void removeChildrenFromCard() {
    int childCount = card.getChildCount();
    card.removeViews(2, childCount - 2);
  }

  /**
   * Keeps the groups for onBackPressed and registers this fragment as the click listener of each
   * one.
   */
  public void setImages(LabelledViewGroup[] imageArray) {
    this.imageArray = imageArray;
    for (LabelledViewGroup iv : imageArray) {
      iv.setOnItemClickListener(this);
    }
  }

  /**
   * While a card is open, hands the selected view to every group's tryOnClick and reports the back
   * press as handled; otherwise it returns false so normal back handling runs.
   */
  public boolean onBackPressed() {
    if(isVisible() && currentlySelectedView != null) {
      for (LabelledViewGroup lvg : imageArray) {
        lvg.tryOnClick(currentlySelectedView);
      }
      return true;
    }
    return false;
  }

  /**
   * While no card is shown, only the language is stored. Otherwise the rows are rebuilt in the
   * new language from the last attribute list.
   */
  public void setSelectedLanguage(String selectedLanguage) {
    this.selectedLanguage = selectedLanguage;
    // Before onCreateView, getView is null, so only the language is stored.
    if(getView() != null && currentlySelectedView != null) {
      getView().invalidate();
      removeChildrenFromCard();
      addAttributesToCard(attributes);
    }
  }

}
