package com.priviza.android.cell;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.priviza.android.R;
import com.priviza.android.bind.BindPassResult;
import com.priviza.android.bind.Layout;
import com.priviza.android.content.ListDelegate;
import com.priviza.android.content.Parameter;
import com.priviza.android.content.Reloadable;
import com.priviza.android.content.ResolverFactory;
import com.priviza.android.coreux.ActionTriggers;
import com.priviza.android.data.RequestModifier;
import com.priviza.android.dialog.DialogFactory;
import com.priviza.android.form.FormSubmitter;
import com.priviza.android.model.CellInfo;
import com.priviza.android.model.Page;
import com.priviza.android.pager.DataPager;
import com.priviza.android.parse.Specs;
import com.priviza.android.rumba.AnimationProvider;
import com.priviza.android.script.AccessUtil;
import com.priviza.android.util.UriUtil;
import com.priviza.android.view.CircuitryLayoutInflaterFactory;
import com.priviza.android.view.FontSetter;
import com.priviza.android.view.StatusView;

import java.util.Map;
import java.util.Objects;

/**
 * Base Fragment for managing a list of cells on the Circuitry platform.
 */
public class CellListFragment extends Fragment implements ListDelegate.ListCallbacks, Reloadable {
	public static final String ARG_CURSOR_VIEW_HANDLER_CLASS = "__cvh";
	public static final String ARG_LAYOUT_RES_ID = "@lrid";
	public static final String ARG_BG_RES_ID = "@bg";
	public static final String ARG_SHOW_ERROR_DIALOGS = "@sed";
	public static final String ARG_DIVIDER = "@dcls";
	public static final String ARG_ID_MASK = "@idm";
	public static final String ARG_SHOW_DIVIDER = "@sdiv";
	private static final String ARG_LAYOUT ="@lay";
	public static final String ARG_ANIMATION_PROVIDER ="@anipr";
	public static final int ID_DEFAULT_TABLE = 0;
	private boolean showErrorDialog;
	private Layout layout;
	private CursorViewHandler adapter;
	private View primaryList;
	private ListDelegate.RefreshCallback refreshCallback;
	private View fixedBottom;
	private View fixedTop;
	private StatusView progress;
    private int maxSpan = 1;
	private DataPager mDataPager;

	private boolean bindWithActivity;

	private Page page;

	int footer;
	int header;
	String motion;
	private int listContentHeight;
	private String listAlign;
	AnimationProvider animationProvider= new AnimationProvider(){

		@Override
		public Animation createEntranceAnimation(View view) {
			// Starts one full parent height below its final place (RELATIVE_TO_PARENT, 1) and
			// slides up to zero over 500 ms.
			TranslateAnimation slide = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0.0f,
					TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 1, TranslateAnimation.ABSOLUTE, 0.0f);

			slide.setDuration(500);
			slide.setInterpolator(new AccelerateInterpolator());
			return slide;
		}

		@Override
		public Animation createExitAnimation(View view) {
			// Slides down by the view's own height, measured when the animation is created.
			TranslateAnimation slide = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0.0f,
					TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, view.getHeight());

			slide.setDuration(500);
			slide.setInterpolator(new AccelerateInterpolator());
			return slide;
		}

		@Override
		public Animation createAnimation(View view, boolean entering) {
			return entering ? createEntranceAnimation(view) : createExitAnimation(view);
		}
	};

	/**
	 * Build a {@link Builder} to create a single instance.
	 */
	public static class Builder {

		Class<? extends CursorViewHandler> cls;
		Class<? extends CellListFragment> fragmentClass;
		String layout;
		Uri uri;
		Bundle extras= new Bundle();
		private int spec;
		private boolean doNotCreateDelegate;
		private int layoutResId;
		private String animationProvider;

		private String pageName = "list";

		public Builder setFragmentClass(Class<? extends CellListFragment> fragmentClass) {
			this.fragmentClass = fragmentClass;
			return this;
		}

		public Builder setAdapterClass(Class<? extends CursorViewHandler> cls) {
			this.cls = cls;
			return this;
		}

		/**
		 * Any extras to be added to the builder
		 */
		public Builder setExtras(Bundle b) {
			this.extras = b;
			return this;
		}

		/**
		 * Set the spec name
		 */
		public Builder setSpecName(String name){
			this.layout=name;
			return this;
		}

		public Builder setLayoutResId(int layoutResId) {
			this.layoutResId = layoutResId;
			return this;
		}

		public Builder setAnimationProvider(Class<? extends AnimationProvider> animationProvider) {
			this.animationProvider = animationProvider.getName();
			return this;
		}

		/**
		 * Set the Circuitry spec id
		 */
		public Builder setSpec(int i){
			this.spec=i;
			return this;
		}

		/**
		 * Set the Uri that will be loaded for this list fragment
		 */
		public Builder setUri(Uri uri) {
			this.uri = uri;
			return this;
		}

		/**
		 * Set the type of page for the Uri, Defaults to "list"
		 */
		public Builder setPageName(String pageName){
			this.pageName = pageName;
			return this;
		}

		/**
		 * Lists can adopt an existing uri (with filters) and not override them by
		 * sending the uri through the Circuitry Data pipeline.
		 */
		public Builder setDoNotCreateDelegate(boolean do_not_create_delegate) {
			this.doNotCreateDelegate = do_not_create_delegate;
			return this;
		}

		public CellListFragment build() {

			if (cls == null) {
				cls = HomogeneousAdapter.class;
			}
			if (fragmentClass == null) {
				fragmentClass = CellListFragment.class;
			}

			CellListFragment frag = CellListFragment.newInstance(fragmentClass, cls, uri, layout, extras);

			// The spec id is always written, and 0 when unset equals ID_DEFAULT_TABLE. The layout
			// res id is written only when non-zero, so onCreateView falls back to
			// getLayoutResId().
			frag.getArguments().putInt("com.priviza.spec_res_id", spec);
			frag.getArguments().putString("com.priviza.page_name", pageName);
			frag.getArguments().putBoolean("com.priviza.do_not_create_delegate", doNotCreateDelegate);
			if (layoutResId != 0) {
				frag.getArguments().putInt(ARG_LAYOUT_RES_ID, layoutResId);
			}
			if (animationProvider != null) {
				frag.getArguments().putString(ARG_ANIMATION_PROVIDER, animationProvider);
			}
			return frag;
		}

	}

	/**
	 * Create a cell list fragment.
	 *
	 * @param cls the class of the adapater to be used
	 */
	public static CellListFragment newInstance(Class<? extends CursorViewHandler> cls) {
		return newInstance(CellListFragment.class, cls, null, null, null);
	}

	/**
	 * Create a cell list fragment.
	 *
	 * @param cls the class of the adapater to be used to display cells
	 * @return a cell list fragment
	 */
	public static CellListFragment newInstance(Class<? extends CellListFragment> fragmentClass, Class<? extends CursorViewHandler> cls) {
		return newInstance(fragmentClass, cls, null, null, null);
	}

	/**
	 * Create a cell list fragment.
	 *
	 * @param cls the class of the adapater to be used to display cells
	 * @param uri the Circuitry uri to be used to provide cells
	 * @return a cell list fragment
	 */
	public static CellListFragment newInstance(Class<? extends CursorViewHandler> cls, Uri uri, String name,
											   Bundle extras) {
		return newInstance(CellListFragment.class, cls, uri, name, extras);
	}

	/**
	 * Create a cell list fragment.
	 *
	 * @param uri the Circuitry uri to be used to provide cells
	 * @return a cell list fragment
	 */
	public static CellListFragment newInstance(Uri uri, String name, Bundle extras) {
		return newInstance(CellListFragment.class, HomogeneousAdapter.class, uri, name, extras);
	}

    static Uri.Builder addParameters(Uri.Builder builder, Bundle extras) {
        if (extras != null) {
            for (String key : extras.keySet()) {
                if (key.startsWith("@") || key.startsWith("__")
                    || key.startsWith("status_view")) { // Don't add Circuitry parameters
                    continue;
                } else {
                    Object value = extras.get(key);
                    if ((value instanceof String) || (value instanceof Number)) {
                        builder.appendQueryParameter(key, String.valueOf(value));
                    } else if (value instanceof Bundle) {
                        addParameters(builder, (Bundle)value);
                    }
                }
            }
        }

        return builder;
    }

	/**
	 * Create a cell list fragment.
	 *
	 * @param cls the class of the adapater to be used to display cells
	 * @param uri the Circuitry uri to be used to provide cells
	 * @return a cell list fragment
	 */
	public static CellListFragment newInstance(Class<? extends CellListFragment> fragmentClass, Class<? extends CursorViewHandler> cls, Uri uri, String name, Bundle extras) {

		Bundle b;

		if (extras != null) {
			// Copies the extras, so later puts do not change the caller's Bundle.
			b = new Bundle(extras);
		} else {
			b = new Bundle();
		}

		b.putSerializable(ARG_CURSOR_VIEW_HANDLER_CLASS, cls);

		if (uri != null) {
            // This runs after the adapter class has been stored under "__cvh", but that key starts
            // with "__", so it never reaches the query.
            b.putParcelable("com.priviza.uri", addParameters(uri.buildUpon(), b).build());
		}

		if (name != null) {
			// The name is stored under both keys. onActivityCreated and HomogeneousAdapter read
			// "com.priviza.spec_name".
			b.putString(ARG_LAYOUT, name);

			b.putString("com.priviza.spec_name", name);
		}

		CellListFragment frag;
		try {
			// fragmentClass needs a public no-argument constructor. Any failure is printed and
			// null is returned to the caller.
			frag = fragmentClass.newInstance();
			frag.setArguments(b);
		} catch (Throwable e) {
			frag = null;
			e.printStackTrace();
		}

		return frag;
	}

    @Override
    public Animation onCreateAnimation(final int transit,
                                       final boolean enter,
                                       final int nextAnim) {
		// The transit and nextAnim values are not used. Enter and exit both come from the
		// animation provider.
		return getAnimationProvider().createAnimation(getView(), enter);
	}

	/**
	 * Returns the arguments of this fragment, failing if none were set.
	 */
	public final Bundle requireArguments() {
		return Objects.requireNonNull(getArguments(), "As a fragment of circuitry, this must have arguments.");
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            showErrorDialog = args.getBoolean(ARG_SHOW_ERROR_DIALOGS, false);
            String name=args.getString(ARG_ANIMATION_PROVIDER);
            // The default slide provider is replaced only when a class name was given through the
            // Builder or XML.
            if(!TextUtils.isEmpty(name)) {
                animationProvider = (AnimationProvider) AccessUtil.newInstance(name);
            }
        }
    }

	protected void destroyLoader() {
		if (listDelegate !=null) {
			listDelegate.destroy();
		}
	}

	@Override
	public void onListLoadFailed(Throwable error) {
		progress.setState(StatusView.ERROR, error);
		progress.setVisibility(View.VISIBLE);
		if (showErrorDialog) {
			DialogFactory.showErrorDialog(getContext(), error);
		}
		// Dismiss the loading spinner
		dismissRefreshSpinner();
	}

	@Override
	public void onListLoaded(Cursor data) {
		onListLoaded(data, null);
	}

	@Override
	public void onListLoaded(Cursor cursor, Map<String, Object> bundle) {
		if (cursor != null) {
			// reloading starts true, so the first loaded cursor also rebinds the layout. It is
			// re-armed by reload(). The rebind happens before swapCursor.
			if (reloading) {
				reloading = false;
				rebindWithCursor(cursor, bundle);
			}

			// Cursors without their own extras return the shared Bundle.EMPTY, which cannot be
			// written to, so the fragment arguments are merged only into a cursor's own extras.
			if (cursor.getExtras()!=Bundle.EMPTY) {
				cursor.getExtras().putAll(requireArguments());

				Bundle publishedFields = requireArguments().getBundle("published_fields");
				// An empty "published_fields" copied in by putAll would be the very Bundle held in
				// the arguments. A fresh instance gives the cursor its own copy.
				if (publishedFields != null && publishedFields.isEmpty()) {
					cursor.getExtras().putBundle("published_fields", new Bundle());
				}
			}

			adapter.swapCursor(cursor, bundle);

			if (adapter.getItemCount()==0) {
				progress.setState(StatusView.EMPTY);
				progress.setVisibility(View.VISIBLE);
			} else {
				progress.setVisibility(View.GONE);
			}

			// Dismiss the loading spinner
			dismissRefreshSpinner();
			if (mDataPager != null) {
				mDataPager.requestCompleted();
			}
		}
	}

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);

        Bundle args = getArguments();

        // XML attributes are written into the arguments, so values set here replace those of the
        // same keys set through newInstance or the Builder.
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CellListFragment, 0, 0);
        try {
            String uriStr = null;
            uriStr = a.getString(R.styleable.CellListFragment_list_uri);
            uriStr = UriUtil.resolvePackageName(context, uriStr);
            if (!TextUtils.isEmpty(uriStr)) {
                args.putParcelable("com.priviza.uri", Uri.parse(uriStr));
            }

            maxSpan = a.getInt(R.styleable.CellListFragment_maxSpan, 1);
            boolean showDivider = a.getBoolean(R.styleable.CellListFragment_showDivider, false);
            String cls = a.getString(R.styleable.CellListFragment_adapterClass);
            String specName = a.getString(R.styleable.CellListFragment_specName);
            int specId = a.getResourceId(R.styleable.CellListFragment_specId, 0);
            int listResId = a.getResourceId(R.styleable.CellListFragment_layout, 0);

            if(listResId != 0) {
                args.putInt(ARG_LAYOUT_RES_ID, listResId);
            }
            if (!TextUtils.isEmpty(cls)) {
                args.putSerializable(ARG_CURSOR_VIEW_HANDLER_CLASS, AccessUtil.getClassForName(cls));
            }

            // This is written even when the attribute is absent, which stores null for the spec
            // name.
            args.putString("com.priviza.spec_name", specName);
            args.putInt("com.priviza.spec_res_id", specId);
            args.putBoolean(ARG_SHOW_DIVIDER, showDivider);

            footer=a.getResourceId(R.styleable.CellListFragment_footer, 0);
            header=a.getResourceId(R.styleable.CellListFragment_header, 0);
            motion=a.getString(R.styleable.CellListFragment_motion);

            listContentHeight = a.getDimensionPixelSize(R.styleable.CellListFragment_list_content_height, -1);
            listAlign = a.getString(R.styleable.CellListFragment_list_align);

            args.putBoolean("com.priviza.bind_with_activity", a.getBoolean(R.styleable.CellListFragment_bind_with_activity, false));

            args.putString(ARG_DIVIDER, a.getString(R.styleable.CellListFragment_cell_divider));

            String animationProviderName=a.getString(R.styleable.CellListFragment_animationProvider);
            if(!TextUtils.isEmpty(animationProviderName)) {
                args.putString(ARG_ANIMATION_PROVIDER, animationProviderName);
            }
        } finally {
            a.recycle();
        }
    }

	@Override
	public void onListDestroyed() {
		adapter.swapCursor(null);
	}

	void createFixedBottomChild(LayoutInflater inflater, final View rootView, int id) {
		ViewGroup fixedViewParent = (ViewGroup)rootView.findViewById(id);
		fixedBottom = onCreateFixedBottomView(inflater, fixedViewParent);
		if (fixedBottom != null) {
			fixedViewParent.addView(fixedBottom);
		}
	}

	void createFixedTopChild(LayoutInflater inflater, final View rootView, int id) {
		ViewGroup fixedViewParent = (ViewGroup)rootView.findViewById(id);
		fixedTop = onCreateFixedTopView(inflater, fixedViewParent);
		if (fixedTop != null) {
			fixedViewParent.addView(fixedTop);
		}
	}

	/*
	 * This accesses the spec from the Arguments and requires arguments to be set. If it is not set, spec=0 = no spec.
	 */
	protected int getPageSpec(){
		return requireArguments().getInt("com.priviza.page_spec");
	}


	/**
	 * Fetch the layout resource
	 */
	protected int getLayoutResId(){
		return R.layout.screen_list;
	}

    protected AnimationProvider getAnimationProvider() {
        return animationProvider;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		inflater = CircuitryLayoutInflaterFactory.getInstance(inflater);

        int defaultLayout = getLayoutResId();
		Bundle b = requireArguments();

		int viewToInflate = b.getInt(ARG_LAYOUT_RES_ID, defaultLayout);
		int backgroundResId = b.getInt(ARG_BG_RES_ID, 0);
		View result = inflater.inflate(viewToInflate, container, false);

		//Handle Background elements
		if(backgroundResId != 0) {
			result.setBackgroundResource(backgroundResId);
			Drawable background = result.getBackground();
			// A frame animation background does not run until started.
			if (background instanceof AnimationDrawable) {
				AnimationDrawable frameAnimation = (AnimationDrawable) background;
				frameAnimation.start();
			}
		}


		/*
		 * Create the fixed Top and bottom components
		 */
		createFixedTopChild(inflater, result, R.id.fixed_list_top);
		createFixedBottomChild(inflater, result, R.id.fixed_list_bottom);

		/*
		 * If we have a spec, bind it and bind the activity
		 */
		if(getPageSpec() != 0){
			// Binding is asynchronous. The callback binds against this inflated view with whatever
			// arguments hold by then, and attaches activity triggers only if a ListDelegate exists
			// by that time.
			Specs.asyncBind(requireContext(), this, getPageSpec(), layout -> {
				BindPassResult bindPassResult = layout.bind(result, requireArguments(), CellListFragment.this);
				if (listDelegate != null) {
					ActionTriggers.bindActivityTriggers(listDelegate, bindPassResult, requireArguments());
				}
			});
		}

		/*
		 * Handle the "primary list" assignments
		 */
		primaryList = result.findViewById(android.R.id.list);
		// -1 means list_content_height was not set in XML. When it is set, the fixed area opposite
		// listAlign is later used as a spacer that pushes the list toward the aligned edge.
		if (listContentHeight != -1) {
			View backStop = null;
			View refreshLayout = result.findViewById(R.id.refresh_layout);
			if ("bottom".equals(listAlign)) {
				backStop = result.findViewById(R.id.fixed_list_top);
			} else if ("top".equals(listAlign)) {
				backStop = result.findViewById(R.id.fixed_list_bottom);
			}
			if (backStop != null) {
				backStop.setVisibility(View.GONE);
			}
			if (refreshLayout != null) {
				// INVISIBLE, not GONE, so the refresh layout is still measured and has a real
				// height once the posted task runs.
				refreshLayout.setVisibility(View.INVISIBLE);
				final View finalBackStop = backStop;
				refreshLayout.post(() -> {
                    // For example, a 1200px refresh layout with a 400px content height gives an
                    // 800px spacer.
                    int spacerHeight = refreshLayout.getHeight() - listContentHeight;
                    if (finalBackStop != null) {
                        finalBackStop.getLayoutParams().height = spacerHeight;
                        finalBackStop.setVisibility(View.VISIBLE);
                    }
					refreshLayout.setVisibility(View.VISIBLE);
				});
			}
		}

		if (b.getBoolean(ARG_SHOW_DIVIDER, false) && primaryList instanceof RecyclerView) {
			final Paint paint = new Paint();

            paint.setColor(Color.LTGRAY);
			paint.setStrokeWidth(1);
			((RecyclerView) primaryList).addItemDecoration(new RecyclerView.ItemDecoration() {
				@Override
				public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
					// Draws a 1px light gray line along the bottom of every attached child, over
					// the cell content.
					int childCount = parent.getChildCount();

					for (int i = 0; i < childCount; i++) {
						View child = parent.getChildAt(i);
						c.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), paint);
					}
				}

			});
		}

		// After this call progress is never null, even when the layout has no R.id.status view.
		setupErrorView(result);

		return result;
	}


	protected View onCreateFixedTopView(LayoutInflater inflater, ViewGroup container) {
		if (header != 0) {
			return inflater.inflate(header, container, false);
		} else {
			return null;
		}
	}

	protected View onCreateFixedBottomView(LayoutInflater inflater, ViewGroup container) {
		if (footer != 0) {
			return inflater.inflate(footer, container, false);
		} else {
			return null;
		}
	}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity becomes the refresh fallback only if it implements RefreshCallback.
        if (context instanceof ListDelegate.RefreshCallback) {
            refreshCallback = (ListDelegate.RefreshCallback) context;
        }
    }

	public boolean onBackPressed(AppCompatActivity activity) {
		boolean onBackPressed = false;
		// Without a ListDelegate no replacement back action runs, and false is returned.
		if (listDelegate !=null) {
			onBackPressed = ActionTriggers.invokeReplacementBackAction(activity, this, listDelegate, getArguments());
		}
		return onBackPressed;
	}

	protected void setupErrorView(View root) {
		progress = (StatusView) root.findViewById(R.id.status);
		if (progress == null) {
			// This StatusView is not attached to the hierarchy, so its state changes are not
			// shown.
			progress = new StatusView(root.getContext(), null);
		}
		progress.onCreate(requireArguments());
		FontSetter.setFontUsingTag(progress);
	}

	protected boolean rebindWithCursor(Cursor cursor, Map<String, Object> bundle) {
		boolean onListLoaded = false;
		if (layout != null) {
			if (bundle != null) {
				FormSubmitter submitter = (FormSubmitter)bundle.get(FormSubmitter.class.getName());
				layout.setFormSubmitter(submitter);
			}
			if (bindWithActivity) {
				BindPassResult bindPassResult = layout.bind(getActivity(), cursor);
				if (listDelegate != null) {
					ActionTriggers.bindActivityTriggers(listDelegate, bindPassResult, getArguments());
				}
			} else {
				layout.bind(getView(), cursor);
			}

			layout.setFormSubmitter(null);
			onListLoaded = true;
		}
		return onListLoaded;
	}

	private ListDelegate listDelegate;

	/**
	 * Handle the entirety of the list assignment.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Harvest all the variables we need to determine if we should load a spec.
		Bundle b = requireArguments();
		FragmentActivity activity = requireActivity();

		int specResId = b.getInt("com.priviza.spec_res_id", ID_DEFAULT_TABLE);
		String specName = b.getString("com.priviza.spec_name", "");
		String pageName = b.getString("com.priviza.page_name", "list");
		bindWithActivity = b.getBoolean("com.priviza.bind_with_activity", false);

		/*
		 * Using the Specs.bindIfPossible we are able to handle the situations where specs are at play and
		 * where no specs are in use
		 */
		Specs.BindResult result = Specs.bindIfPossible(activity, getView(), b, specResId, specName, pageName, bindWithActivity);

		// Keep the bound layout.
		layout = result.layout;

		// Get the adapter.
		adapter = getAdapter();

		// Get our refresh
		SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh_layout);

		// If we have one
		if (swipeLayout != null) {
			// The spinner is set explicitly and the status view enters the progress state before the reload
			// starts.
			swipeLayout.setOnRefreshListener(() -> {
				swipeLayout.setRefreshing(true);
				progress.setState(StatusView.PROGRESS);
				reload();
			});
		}
		// Setup the view
		if (adapter.canHandleView(primaryList)) {
			adapter.setupView(primaryList);
		}

		if (primaryList instanceof RecyclerView) {
			String cls = b.getString(ARG_DIVIDER);
			if (!TextUtils.isEmpty(cls)) {
                RecyclerView.ItemDecoration r = (RecyclerView.ItemDecoration) AccessUtil.newInstance(cls);
				if (r != null) {
					((RecyclerView) primaryList).addItemDecoration(r);
				} else {
					Log.e("Circuitry", "Could not add ItemDecoration: " + cls);
				}
			}
			// mDataPager exists only for a RecyclerView list. onListLoaded calls requestCompleted
			// on it, when there is one, for every non-null cursor.
			mDataPager = new DataPager(b, null);
			if (activity instanceof DataPager.PagerListener) {
				mDataPager.setPageListener((DataPager.PagerListener) activity);
			}
			((RecyclerView) primaryList).addOnScrollListener(mDataPager);
		}

		Uri uri = b.getParcelable("com.priviza.uri");
		int idMask = b.getInt(ARG_ID_MASK, 0);
		String pageType = b.getString("com.priviza.page_name");
		if(TextUtils.isEmpty(pageType)) {
			pageType = "list";
		}

		// With this flag set no ListDelegate is created. reload() then goes to the host's
		// RefreshCallback, and back handling returns false.
		if (!b.getBoolean("com.priviza.do_not_create_delegate")) {
			if (uri == null) {
				// Falls back to the page source. The page identifier becomes the uri fragment only
				// when the source has none.
				uri = Uri.parse(result.page.getSource());
				// Do not treat the path segments within a source as one that should be
				// mapped via the internal map.
				if (TextUtils.isEmpty(uri.getFragment())) {
					uri = uri.buildUpon()
							.fragment(result.page.getPageIdentifier())
							.build();
				}
			}

			listDelegate = new ListDelegate(uri, idMask);
			loadWithDelegate(listDelegate, pageType);
		}
	}

	/**
	 * Using a delegate model, we can let other list packages also handle data without
	 * reimplimenting all the logic.
	 *
	 * The Cellist Fragment implementation should handle the all the state and cursor facing data
	 * and the Delegate should handle all the data and communication with the outside world.
	 *
	 * @param d Delegate with which this fragment will establish its communication channel.
	 */
	protected void loadWithDelegate(ListDelegate d, String pageType){
		d.setType(pageType);
		d.setArguments(requireArguments());
		d.setListCallbacks(this);
		d.initialize(requireContext(), getLoaderManager());
	}

	/**
	 * Hook for subclasses to obtain the list which we attached to the adapter.
	 */
	protected <T extends View> T getList() {
		return (T)primaryList;
	}

	protected void dismissRefreshSpinner() {
		// The spinner is left on while hidden, or when a subclass reports isRefreshing() as true.
		if (!isVisible() || isRefreshing()) {
			return;
		}
		SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh_layout);
		if (swipeLayout != null) {
			swipeLayout.setRefreshing(false);
		}
	}

	/**
	 * Clients must invoke reset before the CursorViewHandler has decoration (thus the need to call
	 * setupView.
	 */
	protected void onReset() {
		if (adapter.canHandleView(primaryList)) {
			adapter.setupView(primaryList);
		}
		// Forces the loader with id ID_DEFAULT_TABLE (0) to reload.
		getLoaderManager().getLoader(ID_DEFAULT_TABLE).forceLoad();
	}

	protected CursorViewHandler createAdapter(Activity activity) {
		// The adapter class comes from the arguments first, then from the page's cells info.
		// HomogeneousAdapter is the last fallback.
		Class cls = (Class) requireArguments().getSerializable(ARG_CURSOR_VIEW_HANDLER_CLASS);

		try {
			Page.CellsInfo cellsInfo = getPage().getCellsInfo();

			if (cls == null) {
				cls = cellsInfo.getCursorViewHandlerClass();
			}

			// Stored before initialize, so the adapter can read this fragment's tag from its
			// arguments.
			requireArguments().putString("fragment", getTag());

			CursorViewHandler adapter;

			if (cls != null) {
				adapter = (CursorViewHandler) cls.newInstance();
			} else {
				adapter = new HomogeneousAdapter();
				((HomogeneousAdapter)adapter).setMaxSpan(maxSpan);
			}

			adapter.initialize(activity, getArguments(), cellsInfo);
			return adapter;
		} catch (Throwable e) {
			// Any failure to resolve the page or create the adapter is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	private Page getPage() {
		if (page == null) {
			// The page is resolved once and cached for later adapter creation.
			page = Specs.resolvePage(requireArguments(), "list");
		}
		return page;
	}

	protected final CursorViewHandler getAdapter() {
		if (adapter == null) {
			Activity activity = getActivity();
			if (activity != null) {
				// Off the main thread, creation is posted to the UI thread and the current value,
				// possibly null, is returned at once.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					adapter = createAdapter(activity);
				} else {
					activity.runOnUiThread(this::getAdapter);
				}
			}
		}

		return adapter;
	}

	private boolean reloading = true;

	@Override
	public void reload() {
		// Marks the next loaded cursor to rebind the layout. A Reloadable parent fragment is
		// reloaded before this list.
		reloading = true;

		// Propagate the message through to a reloadable parent fragment.
		Fragment f = getParentFragment();
		if (f instanceof Reloadable) {
			((Reloadable) f).reload();
		}

		if (listDelegate != null) {
			listDelegate.reload();
		} else if (refreshCallback != null) {
			refreshCallback.refreshList();
		}
	}

	public void clearFilters() {
		Bundle b = requireArguments();
		Uri uri = b.getParcelable("com.priviza.uri");
		if (uri != null) {
			// Asks the resolver to clear every filter stored for this uri.
			ResolverFactory.create(requireContext()).update(uri, null, "@clear_all");
		}
	}

	public void reloadDataWithModifier(RequestModifier modifier) {
		if (listDelegate != null) {
			listDelegate.reloadDataWithModifier(modifier);
		}
	}

	public void reloadDataWithParameter(Parameter parameter) {
		if (listDelegate != null) {
			listDelegate.reloadDataWithParameter(parameter);
		}
	}

	/**
	 * Return whether or not our fragment should have an attached refresh spinner.
	 * <p>
	 * This controls whether or not {@link #dismissRefreshSpinner()} will do its dance of turning off the
	 * spinner.
	 *
	 * @return whether or not we should show refresh gestures that don't actually reload data.
	 */
	protected boolean isRefreshing() {
		return false;
	}

	/**
	 * A default list adapter that uses a CardCell for each cell of the page.
	 */
	public static class HomogeneousAdapter extends CellAdapter<Object> {

		public HomogeneousAdapter() {
			// Passes a span of 1. setMaxSpan is applied later only by createAdapter.
			super(null, 1);
		}

		@Override
		protected void onCreateCells(Context context, Bundle arguments, Page.CellsInfo cellsInfo) {
			String specName = arguments.getString("com.priviza.spec_name");

			// With no cells declared, a single card cell is built from the spec name.
			if (cellsInfo.getCells().isEmpty()) {
				addCell(new CardCell(specName));
			} else {
				for (CellInfo ci : cellsInfo.getCells()) {
					CardCell proxy = new CardCell(ci);
					proxy.initialize(arguments);
					// Cells with bottom behavior become footer cells. All others are regular cells
					// in declared order.
					if (ci.hasBehavior() && ci.getBehavior().isBottom()) {
						addFooterCell(proxy);
					} else {
						addCell(proxy);
					}
				}
			}
		}
	}
}
