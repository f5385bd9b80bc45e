/*
 * Shows a full-screen search overlay in a container of the host activity, animates it open and
 * closed, and lists suggestions and recent searches loaded by a SuggestionsSearchDelegate. Static
 * helpers find the instance through its fragment tag to show it, close it, read its text or
 * forward search intents to it. onAttach takes the listener and configurator from the activity,
 * and onActivityCreated reads the spec page and builds the delegate. The opening animation started
 * in onViewCreated later attaches the adapter and starts loading. Each text change goes to the
 * delegate, and a submitted query is saved as recent, passed to OnSearchListener, and then the
 * overlay closes.
 */
package com.priviza.android.search;

import android.animation.Animator;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.priviza.android.R;
import com.priviza.android.content.ListDelegate;
import com.priviza.android.content.SuggestionsSearchDelegate;
import com.priviza.android.logging.Logger;
import com.priviza.android.model.CellInfo;
import com.priviza.android.model.Page;
import com.priviza.android.parse.Specs;
import com.priviza.android.util.CursorUtil;
import com.priviza.android.view.CircuitryLayoutInflaterFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fragment backing a CoreUX-styled search interface.
 */
public class CoreUXSearchFragment extends Fragment {

  /**
   * Tag under which show adds the fragment; every static lookup finds the instance by this tag, so
   * a fragment added under another tag is not seen by them.
   */
  private static final String TAG_SEARCH = "@SearchFrag";
  /**
   * Argument key for the search Uri; onActivityCreated reads it back and expects it to be present,
   * so instances should come from newInstance.
   */
  private static final String ARG_URI = "com.priviza.uri";
  public static final String ARG_HEADER = "@ht";

  private View mBackground;
  private View mCloseIcon;
  private View mVoiceSearchIcon;
  private EditText mInputEditText;
  private View mHintView;
  private View mUpNavigate;
  private RecyclerView mSuggestionsRecyclerView;
  View mBackgroundOverlay;

  final VoiceSearchDelegate mVoiceSearchDelegate = new VoiceSearchDelegate();
  /**
   * Single adapter kept for the fragment's life; it is attached only when the list's opening
   * animation ends and is detached at the start of close.
   */
  final LocalSearchAdapter mAdapter = new LocalSearchAdapter();
  private SuggestionsSearchDelegate suggestionsSearchDelegate;
  private Uri uri;
  /**
   * Cell definitions are taken from the spec page by position: index 0 for suggestions, 1 for
   * recent searches and 2 for a header; the last two stay null when the page has fewer cells.
   */
  private CellInfo headerCellInfo;
  private CellInfo recentCellInfo;
  private CellInfo suggestionCellInfo;
  private Cursor mData;
  private LayoutInflater layoutInflater;
  private OnSearchListener searchListener;
  private SearchConfigurator searchConfigurator;
  /**
   * Extra callbacks that should be notified even if they maybe can't be configured directly through
   * a {@link SearchConfigurator}.
   */
  private ListDelegate.ListCallbacks additionalCallbacks;

  /**
   *
   * @param uri
   *        the pre-built uri for the search (useful in the case of a search configurator)
   *
   * @return a new instance of {@link CoreUXSearchFragment}
   */
  public static CoreUXSearchFragment newInstance(final Uri uri) {
    Bundle args = new Bundle();
    args.putParcelable(ARG_URI, uri);
    CoreUXSearchFragment fragment = new CoreUXSearchFragment();
    fragment.setArguments(args);
    return fragment;
  }

  public static CoreUXSearchFragment newInstance(@NonNull final Uri baseUri, String title) {
    Uri uri = baseUri.buildUpon().appendQueryParameter("header_title", title).build();
    return newInstance(uri);
  }

  /**
   * Closes only a fragment that is still added; close itself also returns early when the fragment
   * is not visible, so true means close was called, not that the overlay went away.
   */
  public static boolean closeIfVisible(FragmentActivity activity) {
    FragmentManager fragmentManager = activity.getSupportFragmentManager();
    if (fragmentManager != null) {
      Fragment frag = fragmentManager.findFragmentByTag(TAG_SEARCH);
      if (frag instanceof CoreUXSearchFragment && frag.isAdded()) {
        ((CoreUXSearchFragment) frag).close();
        return true;
      }
    }
    return false;
  }

  @Nullable
  public static CoreUXSearchFragment get(FragmentActivity activity) {
    FragmentManager fragmentManager = activity.getSupportFragmentManager();
    if (fragmentManager != null) {
      Fragment frag = fragmentManager.findFragmentByTag(TAG_SEARCH);
      if (frag instanceof CoreUXSearchFragment) {
        return (CoreUXSearchFragment) frag;
      }
    }
    return null;
  }

  @NonNull
  public static String getSearchTextIfAvailable(FragmentActivity activity) {
    FragmentManager fragmentManager = activity.getSupportFragmentManager();
    if (fragmentManager != null) {
      Fragment frag = fragmentManager.findFragmentByTag(TAG_SEARCH);
      if (frag instanceof CoreUXSearchFragment) {
        return ((CoreUXSearchFragment) frag).getSearchText();
      }
    }
    return "";
  }

  @NonNull
  public static String getSearchTextIfAvailable(CoreUXSearchFragment fragment) {
    return fragment == null ? "" : fragment.getSearchText();
  }

  public static boolean closeIfVisible(CoreUXSearchFragment fragment) {
    if (fragment != null && fragment.isAdded()) {
      fragment.close();
      return true;
    }
    return false;
  }

  @NonNull
  private String getSearchText() {
    // The input field is null until onViewCreated runs, which is why an empty string is returned
    // then.
    return mInputEditText != null ? mInputEditText.getText().toString() : "";
  }

  /**
   * Unlike the activity variant, this does not check isAdded before calling close and leaves that
   * to the visibility check inside close.
   */
  public static boolean closeIfVisible(FragmentManager fragmentManager) {
    if (fragmentManager != null) {
      Fragment frag = fragmentManager.findFragmentByTag(TAG_SEARCH);
      if (frag instanceof CoreUXSearchFragment) {
        ((CoreUXSearchFragment) frag).close();
        return true;
      }
    }
    return false;
  }

  public static void show(FragmentManager fm, Uri uri, int containerId, String title) {
    show(fm, uri, containerId, title, false);
  }

  public static void show(FragmentManager fm, Uri uri, int containerId, String title,
      boolean addToBackStack) {
    // The back stack entry lets the Back key pop the overlay; commitAllowingStateLoss lets the
    // transaction run even after the activity saved its state, and any exception is logged rather
    // than thrown.
    FragmentTransaction transaction = fm.beginTransaction();
    if (addToBackStack) {
      transaction.addToBackStack("Search");
    }

    try {
      transaction
          .add(containerId, CoreUXSearchFragment.newInstance(uri, title), TAG_SEARCH)
          .commitAllowingStateLoss();
    } catch (Throwable t) {
      Logger.getGlobal().log(t);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.coreux_fragment_search, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    mVoiceSearchDelegate.setupVoice(getActivity());

    // Consuming every touch keeps taps on the overlay from reaching views underneath.
    view.setOnTouchListener(((v, event) -> true));

    mVoiceSearchIcon = view.findViewById(R.id.search_voice_btn);
    mVoiceSearchIcon.setOnClickListener(v -> mVoiceSearchDelegate.onVoiceClicked());

    mUpNavigate = view.findViewById(R.id.up_navigate);
    mUpNavigate.setOnClickListener(v -> close());
    mCloseIcon = view.findViewById(R.id.search_close_btn);
    mCloseIcon.setOnClickListener(v -> clearText());

    mSuggestionsRecyclerView = (RecyclerView) view.findViewById(R.id.suggestions_recyclerview);
    mSuggestionsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    // Runs when the list reaches full height: focus and keyboard go to the input, the adapter is
    // attached and content loading begins. By then onActivityCreated has built
    // suggestionsSearchDelegate, which this callback needs.
    mSuggestionsRecyclerView.animate()
        .scaleY(1f)
        .setListener(new SimpleAnimatorListener() {
          @Override
          public void onAnimationEnd(Animator animation) {
            mInputEditText.requestFocus();
            InputMethodManager im = getInputMethodManager();
            if (im != null) {
              im.showSoftInput(mInputEditText, 0);
            }
            mSuggestionsRecyclerView.setAdapter(mAdapter);
            suggestionsSearchDelegate.loadContent();
          }
        })
        .start();
    mHintView = view.findViewById(R.id.search_hint);

    mInputEditText = (EditText) view.findViewById(R.id.search_input);
    setupInputEditText(view);

    mBackground = view.findViewById(R.id.search_background);
    // The background grows fiftyfold, and only after that do the up arrow and hint fade in.
    mBackground.animate()
        .scaleX(50f)
        .scaleY(50f)
        .setListener(new SimpleAnimatorListener() {
          @Override
          public void onAnimationEnd(Animator animation) {
            animateAlpha(mUpNavigate, 1f, null);
            animateAlpha(mHintView, 1f, null);
          }
        })
        .start();

    mBackgroundOverlay = view.findViewById(R.id.background_overlay);
    mBackgroundOverlay.setOnClickListener(v -> close());
    animateBackground(1f);

    // The configurator is called only after all views are found and their listeners set, so it can
    // adjust them.
    if (searchConfigurator != null) {
      searchConfigurator.onFragmentViewCreated(this);
    }
  }

  @Nullable
  private InputMethodManager getInputMethodManager() {
    Context context = getContext();
    if (context != null) {
      return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    return null;
  }

  /**
   * Clears any listener left on the view's shared animator, such as the opening callbacks, so they
   * cannot run again when a closing animation ends. With no counting listener the animation starts
   * now; otherwise the listener becomes its end callback.
   */
  void animateAlpha(View view, float alpha, CountingAnimatorListener listener) {
    ViewPropertyAnimator animator =
        view.animate().setListener(null).alpha(alpha);
    if (listener == null) {
      animator.start();
    } else {
      listener.add(animator);
    }
  }

  /**
   * Same contract as animateAlpha: the old listener is cleared, then either the animation starts
   * now or a counting listener takes it over.
   */
  void animateScale(View view, float scaleX, float scaleY, CountingAnimatorListener listener) {
    ViewPropertyAnimator animator =
        view.animate().scaleX(scaleX).scaleY(scaleY).setListener(null);
    if (listener == null) {
      animator.start();
    } else {
      listener.add(animator);
    }
  }

  void animateBackground(float val) {
    mBackgroundOverlay.animate().alpha(val)
        .start();
  }

  void setupInputEditText(View view) {
    mInputEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text shows the hint and voice button; the first character hides them and shows the
        // clear button, and the visibility check skips that work for later characters.
        if (s.length() == 0) {
          mHintView.setVisibility(View.VISIBLE);
          mCloseIcon.setVisibility(View.GONE);
          mVoiceSearchIcon.setVisibility(View.VISIBLE);
        } else if (mHintView.getVisibility() == View.VISIBLE) {
          mHintView.setVisibility(View.INVISIBLE);
          mCloseIcon.setVisibility(View.VISIBLE);
          mVoiceSearchIcon.setVisibility(View.GONE);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Every edit, clearing included, asks the delegate for matching suggestions.
        suggestionsSearchDelegate.updateSuggestions(s.toString());
      }
    });

    mInputEditText.setOnEditorActionListener((v, actionId, event) -> {
      boolean handled = false;
      // Either the keyboard's search action or a hardware Enter submits; other actions stay
      // unhandled so the system applies its default.
      if (actionId == EditorInfo.IME_ACTION_SEARCH ||
          (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
        search(v.getText().toString());
        handled = true;
      }
      return handled;
    });
  }

  public void close() {
    // Does nothing when the fragment is not visible, for instance before it is added.
    if (!isVisible()) {
      return;
    }

    InputMethodUtil.hideKeyboard(getActivity());
    // Removes the fragment only after all five animations below have ended; the counting listener
    // runs doOperation on the fifth end callback.
    CountingAnimatorListener listener = new CountingAnimatorListener() {
      @Override
      public void doOperation() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
          try {
            fragmentManager
                .beginTransaction()
                .remove(CoreUXSearchFragment.this)
                .commitAllowingStateLoss();
          } catch (Throwable t) {
            Logger.getGlobal().log(t);
          }
        }
      }
    };

    animateAlpha(mBackgroundOverlay, 0, listener);
    animateAlpha(mHintView, 0, listener);
    animateAlpha(mUpNavigate, 0, listener);
    // The list loses its adapter before it shrinks, so no rows rebind while it animates away.
    mSuggestionsRecyclerView.setAdapter(null);
    animateScale(mSuggestionsRecyclerView, 1f, 0f, listener);
    animateScale(mBackground, 0f, 0f, listener);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Bundle args = getArguments();
    uri = args.getParcelable(ARG_URI);
    layoutInflater = CircuitryLayoutInflaterFactory.getInstance(getContext());

    // Strips the app package and a dot from the authority, e.g. package a.b and authority
    // a.b.music give spec name music.
    String specName = uri.getAuthority().replace(getContext().getPackageName() + '.', "");
    args.putString("com.priviza.spec_name", specName);

    String pageName = args.getString("com.priviza.page_name");

    // A page_name argument picks the page; otherwise the suggestions page is used, and when the
    // spec has none, its list page.
    Page page = Specs.getPage(TextUtils.isEmpty(pageName) ? "suggestions" : pageName, specName);
    if (page == null) {
      page = Specs.getListPage(specName);
    }

    List<CellInfo> cells = page.getCells();
    if (!cells.isEmpty()) {
      suggestionCellInfo = cells.get(0);
      suggestionCellInfo.setArguments(args);
      if (cells.size() > 1) {
        recentCellInfo = cells.get(1);
      }
      if (recentCellInfo != null) {
        recentCellInfo.setArguments(args);
      }
      if (cells.size() > 2) {
        headerCellInfo = cells.get(2);
      }
      if (headerCellInfo != null) {
        headerCellInfo.setArguments(args);
      }
    }
    suggestionsSearchDelegate = new SuggestionsSearchDelegate(uri);
    suggestionsSearchDelegate.setType(page.getName());
    Bundle bundle = new Bundle();
    bundle.putString("header", "false");
    Bundle fullBundle = new Bundle();
    fullBundle.putBundle("published_fields", bundle);
    suggestionsSearchDelegate.setArguments(fullBundle);
    suggestionsSearchDelegate.initialize(getContext(), getLoaderManager());
    // Each event goes first to the configurator's callbacks when it supplied them, then updates
    // the adapter; destroying the list swaps in an empty cursor so the adapter reports zero items.
    suggestionsSearchDelegate.setListCallbacks(new ListDelegate.ListCallbacks() {
      @Override
      public void onListLoadFailed(Throwable t) {
        if (additionalCallbacks != null) {
          additionalCallbacks.onListLoadFailed(t);
        }
      }

      @Override
      public void onListLoaded(Cursor cursor) {
        if (additionalCallbacks != null) {
          additionalCallbacks.onListLoaded(cursor);
        }
        onListLoaded(cursor, null);
      }

      @Override
      public void onListLoaded(Cursor cursor, Map<String, Object> metadata) {
        if (additionalCallbacks != null) {
          additionalCallbacks.onListLoaded(cursor, metadata);
        }
        mAdapter.swapCursor(cursor);
      }

      @Override
      public void onListDestroyed() {
        if (additionalCallbacks != null) {
          additionalCallbacks.onListDestroyed();
        }
        mAdapter.swapCursor(CursorUtil.emptyCursor());
      }
    });
  }

  Uri getUri() {
    return uri;
  }


  /**
   * Adds q and save to the existing parameters, e.g. query jazz with saveQuery true adds q=jazz
   * and save=true after header_title.
   */
  private Uri updateQuery(String query, boolean saveQuery) {
      return getUri().buildUpon()
              .appendQueryParameter("q", query)
              .appendQueryParameter("save", String.valueOf(saveQuery))
              .build();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Activities that do not implement OnSearchListener still get the overlay, but submitted
    // queries reach no listener.
    if (context instanceof OnSearchListener) {
      searchListener = (OnSearchListener) context;
    } else {
      Logger.getGlobal()
          .log("CoreUX: CoreUXSearchFragment works best when the activity is a OnSearchListener");
    }

    if (context instanceof SearchAppearanceAware) {
      searchConfigurator = ((SearchAppearanceAware) context).getConfigurator();
      // A configurator that also implements ListCallbacks receives every list event before the
      // adapter does.
      if (searchConfigurator instanceof ListDelegate.ListCallbacks) {
        additionalCallbacks = (ListDelegate.ListCallbacks) searchConfigurator;
      }
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Dropping these references keeps the fragment from holding the detached activity or its
    // configurator.
    searchListener = null;
    searchConfigurator = null;
    additionalCallbacks = null;
  }

  public void clearText() {
    mInputEditText.setText("");
  }

  protected void search(String query) {
    // Empty queries and searches while not visible are ignored; otherwise the query is recorded as
    // recent before the listener runs, and then the overlay closes.
    if (!isVisible() || query.isEmpty()) {
      return;
    }
    suggestionsSearchDelegate.addToRecentSearches(query);
    if (searchListener != null) {
      searchListener.onSearch(query);
    }
    close();
  }

  public static void onCursorChange(Cursor cursor) {
  }

  public static void handleIntentIfNecessary(FragmentManager fm, Intent intent) {
    // Routes the query of a system ACTION_SEARCH intent to the tagged fragment, if there is one,
    // through the same path as pressing Enter.
    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
      String query = intent.getStringExtra(SearchManager.QUERY);
      if (fm != null) {
        Fragment frag = fm.findFragmentByTag(TAG_SEARCH);
        if (frag instanceof CoreUXSearchFragment) {
          CoreUXSearchFragment.class.cast(frag).search(query);
        }
      }
    }
  }

  public void setSearchableInfo(SearchableInfo si) {
    // this can be overriden in subclasses
  }

  /**
   * Holder for one row; viewType, fixed at creation, chooses the click behaviour and how the
   * cursor row is bound.
   */
  class SearchSuggestionViewHolder extends RecyclerView.ViewHolder {

    int viewType;

    TextView title;

    public SearchSuggestionViewHolder(View itemView, int viewType) {
      super(itemView);
      this.viewType = viewType;
      title = (TextView) itemView.findViewById(R.id.Title);
      setClickListener(itemView);
    }

    private void setClickListener(View itemView) {
      // Recent rows run a search with their displayed text, header rows are made non-clickable,
      // and suggestion rows keep their default clickability.
      if (viewType == LocalSearchAdapter.RECENT) {
        itemView.setOnClickListener(v -> search(title.getText().toString()));
      } else if (viewType != LocalSearchAdapter.SUGGESTION) {
        itemView.setClickable(false);
      }
    }

    public void setData(Cursor cursor) {
      // Header and recent rows let their cell bind first, then replace the title with column 0
      // parsed as HTML; suggestion rows rely entirely on the suggestion cell.
      if (viewType == LocalSearchAdapter.HEADER) {
        if (headerCellInfo != null) {
          headerCellInfo.bind(itemView, cursor);
        }
        title.setText(Html.fromHtml(cursor.getString(0)));
      } else if (viewType == LocalSearchAdapter.RECENT) {
        if (recentCellInfo != null) {
          recentCellInfo.bind(itemView, cursor);
        }
        title.setText(Html.fromHtml(cursor.getString(0)));
      } else {
        suggestionCellInfo.bind(itemView, cursor);
      }
    }
  }

  /**
   * Shows the current cursor; the row type is read from the cursor's column layout rather than
   * stored separately.
   */
  class LocalSearchAdapter extends RecyclerView.Adapter<SearchSuggestionViewHolder> {

    static final int SUGGESTION = 0;
    static final int RECENT = 1;
    static final int HEADER = 2;
    Cursor mCursor;

    @Override
    public SearchSuggestionViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
      // Recent and header rows fall back to built-in layouts when the page defines no cell for
      // them; suggestion rows use the suggestion cell's layout.
      int layoutId;
      switch (viewType) {
        case RECENT:
          layoutId = R.layout.search_recent_cell;
          if (recentCellInfo != null) {
            layoutId = recentCellInfo.getLayout().getId();
          }
          break;
        case HEADER:
          layoutId = R.layout.search_header_cell;
          if (headerCellInfo != null) {
            layoutId = headerCellInfo.getLayout().getId();
          }
          break;
        default:
          layoutId = suggestionCellInfo.getLayout().getId();
      }
      View view = layoutInflater.inflate(layoutId, container, false);
      return new SearchSuggestionViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(SearchSuggestionViewHolder holder, int position) {
      // Positions the shared cursor on the row; getItemViewType also moves it, so the move is
      // repeated here before reading.
      mCursor.moveToPosition(position);
      holder.setData(mCursor);
    }

    @Override
    public int getItemViewType(int position) {
      mCursor.moveToPosition(position);
      // The type depends on which column comes first: column 0 named query gives recent rows,
      // column 0 named header gives header rows, and anything else gives suggestions. Because
      // every row shares the cursor's columns, all rows of one cursor get the same type.
      if (mCursor.getColumnIndex("query") == 0) {
        return RECENT;
      } else if (mCursor.getColumnIndex("header") == 0) {
        return HEADER;
      }
      return SUGGESTION;
    }

    @Override
    public int getItemCount() {
      // Zero until the first cursor arrives.
      return mCursor == null ? 0 : mCursor.getCount();
    }

    public void swapCursor(Cursor cursor) {
      mCursor = cursor;
      CoreUXSearchFragment.onCursorChange(mCursor);
      notifyDataSetChanged();
    }
  }

  /**
   * Counts registered animations and runs doOperation once all have ended. Each end removes one
   * entry without regard to which animator finished, so only the count matters: with five added,
   * the fifth end triggers doOperation.
   */
  abstract class CountingAnimatorListener extends SimpleAnimatorListener {

    ArrayList<ViewPropertyAnimator> animatorArrayList = new ArrayList<>();

    public void add(ViewPropertyAnimator animator) {
      animatorArrayList.add(animator);
      // Becoming the animator's listener is what lets this object see that animation end.
      animator.setListener(this);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
      animatorArrayList.remove(0);
      if (animatorArrayList.isEmpty()) {
        doOperation();
      }
    }

    public void start() {
      for (ViewPropertyAnimator vpa : animatorArrayList) {
        vpa.start();
      }
    }

    public abstract void doOperation();
  }

  /**
   * No-op base for all four callbacks, so subclasses override only the ones they need, here
   * onAnimationEnd.
   */
  class SimpleAnimatorListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {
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
  }


  /**
   * Object that gets notified when an actual search should be executed.
   */
  public interface OnSearchListener {
    /**
     * Callback used to notify that a search should be executed.
     * @param query
     *        the text that a search should be executed for
     */
    void onSearch(String query);
  }
}
