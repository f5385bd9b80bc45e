/*
 * Holds process-wide static registries of parsed specs, pages and layouts, with lookup, load and
 * bind helpers built on them. SpecParser fills the spec, id and layout maps after each parse,
 * while namedPages is filled both by SpecParser and by the private loadPage used for single page
 * resources. Page lookups fall back from a spec's own pages to the global namedPages map. The
 * async helpers parse on the AsyncTask thread pool and deliver results in onPostExecute on the
 * main thread, or call back at once when a layout is already cached.
 */
package com.priviza.android.parse;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.priviza.android.assets.AssetsRequest;
import com.priviza.android.bind.BundleCursor;
import com.priviza.android.bind.Layout;
import com.priviza.android.common.Result;
import com.priviza.android.content.ResolverFactory;
import com.priviza.android.content.ResolverProxy;
import com.priviza.android.cursor.SimpleErrorCursor;
import com.priviza.android.data.Request;
import com.priviza.android.data.RequestBuilder;
import com.priviza.android.filter.FilterUIBinder;
import com.priviza.android.form.FormDelegate;
import com.priviza.android.form.FormPageParser;
import com.priviza.android.logging.Logger;
import com.priviza.android.model.Page;
import com.priviza.android.model.Spec;
import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.DataAccessorCursor;
import com.priviza.android.net.RequestExecutor;
import com.priviza.android.net.RequestResult;
import com.priviza.android.util.RequestUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Specs {
    /**
     * Specs by resource name, written by SpecParser.onParseComplete and emptied entry by entry
     * through removeSpec.
     */
    static final Map<String, Spec> specs = new HashMap<>();
    /**
     * Resource id to spec resource name, kept only for ids above zero, so a spec can be found
     * again by the id it was parsed from.
     */
    static final Map<Integer, String> specNames = new HashMap<>();
    /**
     * List, detail and filter layouts are keyed by spec resource name and filled in
     * SpecParser.onParseComplete.
     */
    static final Map<String, Layout> listLayouts = new HashMap<>();
    static final Map<String, Layout> detailLayouts = new HashMap<>();
    static final Map<String, FilterUIBinder> filterLayouts = new HashMap<>();
    static final Map<String, Layout> allLayouts = new HashMap<>();
    /**
     * Pages by name across all specs; the only synchronized map here, since asyncBind's background
     * tasks write it through loadPage on pool threads while lookups can run on the main thread.
     */
    static final Map<String, Page> namedPages = Collections.synchronizedMap(new HashMap<>());
    /**
     * Names that getPage resolves through fixed Spec slots instead of Spec.getPage.
     */
    private static final List<String> RESERVED_PAGE_NAMES = Arrays.asList("list", "search", "detail", "tabs", "filter");

    public static Layout getListLayout(String name) {
        return listLayouts.get(name);
    }

    public static Layout getDetailLayout(String name) {
        return detailLayouts.get(name);
    }

    public static FilterUIBinder getFilterLayout(String name) {
        return filterLayouts.get(name);
    }

    public static Spec removeSpec(String name) {
        return specs.remove(name);
    }

    /**
     * Requires a spec registered under name; otherwise specs.get returns null and this throws
     * NullPointerException.
     */
    public static Page getListPage(String name) {
        return specs.get(name).getListPage();
    }

    public static Spec getSpec(String name) {
        return specs.get(name);
    }

    /**
     * An empty spec name searches only namedPages; otherwise getPage(Spec, String) is used, which
     * also falls back to namedPages when the spec is unknown or lacks the page.
     */
    public static Page getPage(String name, String specName) {
        return TextUtils.isEmpty(specName) ? getPageByName(name) : getPage(specs.get(specName), name);
    }

    public static Page getPageByName(String name) {
        return namedPages.get(name);
    }

    /**
     * A String is used as the key directly, any other object its fully qualified class name, so an
     * activity of class x.y.HomeActivity finds a page named x.y.HomeActivity; a null object throws
     * NullPointerException.
     */
    public static Layout getLayoutForObject(Object object) {
        final String name;
        if (object instanceof String) {
            name = (String) object;
        } else {
            name = object.getClass().getName();
        }
        final Page page = namedPages.get(name);
        return page == null ? null : page.getLayout();
    }

    /**
     * Reserved names read the matching Spec slot and other names call spec.getPage; a null result
     * falls back to namedPages, so a spec without a tabs page still returns a global page named
     * tabs. A null name with a non-null spec returns null.
     */
    public static Page getPage(Spec spec, String name) {
        Page result = null;
        if (spec == null) {
            result = getPageByName(name);
        } else if (name != null) {
            switch (name) {
                case "list":
                    result = spec.getListPage();
                    break;
                case "detail":
                    result = spec.getDetailPage();
                    break;
                case "search":
                    result = spec.getSearchPage();
                    break;
                case "tabs":
                    result = spec.getTabsPage();
                    break;
                case "filter":
                    result = spec.getFilterPage();
                    break;
                default:
                    result = spec.getPage(name);
                    break;
            }
            if (result == null) {
                result = getPageByName(name);
            }
        }
        return result;
    }

    public static boolean isSpecialPage(String pageName) {
        return RESERVED_PAGE_NAMES.contains(pageName);
    }

    /**
     * Parses and binds the page synchronously on the calling thread, then starts a background
     * request and returns at once; the Result holds null when parsing failed.
     */
    public static Result<Page> loadPage(final Activity activity, final int resourceId, RequestExecutor requestExecutor) {
        final Page page = loadPage(PageParser.class, activity, resourceId);
        if (page != null) {
            final Layout layout = page.getLayout();
            if (layout != null) {
                layout.bind(activity);
            }

            // A page URL starting with assets swaps in a fresh AssetsRequest even when no executor
            // was passed, so such pages are still fetched; a null URL throws NullPointerException
            // here.
            if (!(requestExecutor instanceof AssetsRequest)) {
                if (page.getUrl().startsWith("assets")) {
                    requestExecutor = new AssetsRequest();
                    requestExecutor.initialize(activity);
                }
            }
            if (requestExecutor != null) {
                final ResolverProxy resolverProxy = ResolverFactory.create(activity);
                // Effectively final copy for the anonymous task, since requestExecutor may be
                // reassigned above.
                final RequestExecutor requestExecutor2 = requestExecutor;
                new AsyncTask<Void, Void, RequestResult<DataAccessor>>() {
                    @Override
                    protected RequestResult<DataAccessor> doInBackground(Void[] params) {
                        final RequestBuilder requestBuilder = page.newRequestBuilder(null);
                        final Request request = requestBuilder.build();
                        RequestUtil.build(resolverProxy, requestBuilder, page.getModifiers(),
                                requestExecutor2, activity.getClass().getName());
                        return requestExecutor2.doRequest(request.getUrl(), request.getBody(), request.getParameters(), request.getHeaders());
                    }

                    @Override
                    protected void onPostExecute(RequestResult<DataAccessor> dataAccessor) {
                        // Results for a finishing activity are dropped; otherwise success becomes
                        // a DataAccessorCursor and failure a SimpleErrorCursor carrying the error,
                        // bound to the page layout on the main thread.
                        if (!activity.isFinishing()) {
                            final Cursor cursor;
                            if (dataAccessor.isSuccess()) {
                                cursor = new DataAccessorCursor(dataAccessor.getResult());
                            } else {
                                cursor = new SimpleErrorCursor(dataAccessor.getError());
                            }
                            final Layout layout = page.getLayout();
                            if (layout != null) {
                                layout.bind(activity, cursor);
                            }
                        }
                    }

                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        return new Result<>(page);
    }

    /**
     * With no executor, a request is made only when the page URL starts with assets.
     */
    public static void loadPage(final Activity activity, final int resourceId) {
        loadPage(activity, resourceId, null);
    }

    /**
     * An empty page name falls back to defaultPage, and an empty spec name makes the lookup
     * global.
     */
    public static Page resolvePage(Bundle bundle, String defaultPage) {
        final String specName = bundle.getString("com.priviza.spec_name");
        String pageName = bundle.getString("com.priviza.page_name");
        if (TextUtils.isEmpty(pageName)) {
            pageName = defaultPage;
        }
        return Specs.getPage(pageName, specName);
    }

    /**
     * Loads the spec if needed, picks defaultPage from it or from the global pages, and binds that
     * page's layout: with shouldMeasure the activity and bundle go to bind, otherwise root is
     * bound against a cursor built from the bundle. Any field of the result may be null.
     */
    public static BindResult bindIfPossible(Activity context, View root, Bundle bundle, int resourceId, String specName, String defaultPage, boolean shouldMeasure) {
        final Spec spec = Specs.loadIfNecessary(context, specName, resourceId);
        final Page page;
        if (spec != null) {
            page = Specs.getPage(spec, defaultPage);
        } else {
            page = Specs.getPageByName(defaultPage);
        }
        Layout layout = null;
        if (page != null) {
            layout = page.getLayout();
            if (layout != null) {
                if (shouldMeasure) {
                    layout.bind(context, bundle, context);
                } else {
                    layout.bind(root, BundleCursor.create(bundle));
                }
            }
        }
        return new BindResult(spec, page, layout);
    }

    public static Spec getSpecById(int resourceId) {
        final String name = specNames.get(resourceId);
        if (!TextUtils.isEmpty(name)) {
            return specs.get(name);
        } else {
            return null;
        }
    }

    /**
     * Looks up by name, then by resource id through specNames, then parses resourceId afresh,
     * which registers the spec through onParseComplete. A resourceId of 0 never parses, and a
     * parse failure is logged and yields null.
     */
    public static Spec loadIfNecessary(Context context, String specName, int resourceId) {
        Spec spec = specs.get(specName);
        if (spec == null) {
            if (resourceId != 0) {
                final String name = specNames.get(resourceId);
                if (!TextUtils.isEmpty(name)) {
                    spec = specs.get(name);
                }
                if (spec == null) {
                    try {
                        spec = ParserFactory.newSpecParser().parse(context, resourceId);
                    } catch (Throwable e) {
                        Logger.getGlobal().log("Error parsing spec.", e);
                    }
                }
            }
        }
        return spec;
    }

    /**
     * Binds the activity with its intent extras once the layout is ready; a failed load is only
     * logged.
     */
    public static void asyncBindActivity(Activity context, int resId) {
        asyncBind(context, context, resId,
                layout -> {
                    if (layout != null) {
                        layout.bind(context, context.getIntent().getExtras(), context);
                    } else {
                        Log.e("Circuitry", "Parsing Layout failed.");
                    }
                });
    }

    public static void asyncBindActivityWithPublishedFields(Activity context, int resId) {
        asyncBind(context, context, resId,
                layout -> {
                    if (layout != null) {
                        layout.bindWithPublishedFields(context, context);
                    } else {
                        Log.e("Circuitry", "Parsing Layout failed.");
                    }
                });
    }

    /**
     * Unlike the two-argument form, onPage is called in every case, with null when loading failed.
     */
    public static void asyncBindActivity(Activity context, int resId, OnLayoutLoadedListener onPage) {
        asyncBind(context, context, resId,
                layout -> {
                    if (layout != null) {
                        layout.bind(context, context.getIntent().getExtras(), context);
                    } else {
                        Log.e("Circuitry", "Parsing Layout failed.");
                    }
                    onPage.onLayoutLoaded(layout);
                });
    }

    /**
     * FragmentActivity hosts go through FormDelegate and report to onFormLoadedListener; other
     * activities parse with FormPageParser and report to onPageLoadedListener, which is skipped
     * when loading fails or the activity is finishing. The cast to R is unchecked.
     */
    public static <R extends Page> void bindForm(Activity activity, int resId, FormDelegate.OnFormLoadedListener onFormLoadedListener, OnPageLoadedListener<R> onPageLoadedListener) {
        if (activity instanceof FragmentActivity) {
            final FormDelegate formDelegate =
                    new FormDelegate((FragmentActivity) activity, resId, onFormLoadedListener);
            formDelegate.start();
        } else {
            asyncBind(activity, activity, resId,
                    layout -> {
                        if (layout != null && !activity.isFinishing()) {
                            layout.bind(activity, activity.getIntent().getExtras(), activity);
                            onPageLoadedListener.onPageLoaded((R) layout.getPage());
                        } else {
                            Log.e("Circuitry", "Parsing Layout failed.");
                        }
                    }, FormPageParser.class);
        }
    }

    public static void asyncBind(Context context, Object context2, int resId, OnLayoutLoadedListener onLayoutLoadedListener) {
        asyncBind(context, context2, resId, onLayoutLoadedListener, PageParser.class);
    }

    /**
     * Parses with a new parser of the given class, finishes inflating and registers the page by
     * name. Any Throwable is printed and swallowed: a failure in parse returns null, while a later
     * failure returns the page unregistered.
     */
    private static <R extends Page, T extends PageParser<R>> R loadPage(Class<T> pageParserClass,
                                                                        Context context, int pageOrSpecId) {
        R page = null;
        try {
            page = ParserFactory.newParser(pageParserClass)
                    .parse(context, pageOrSpecId);
            page.finishInflating(true);
            namedPages.put(page.getName(), page);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return page;
    }

    /**
     * A layout already cached under context2's key from getLayoutForObject goes to the listener
     * synchronously on the calling thread. Otherwise the page is parsed on the thread pool with
     * the application context, and the listener runs in onPostExecute, with null on failure. A
     * later cache hit needs the page's name to equal that key, since loadPage registers under
     * page.getName().
     */
    private static <T extends PageParser> void asyncBind(final Context context, Object context2, final int resId, final OnLayoutLoadedListener listener, final Class<T> pageParserClass) {
        final Context appContext = context.getApplicationContext();
        final Layout layout = getLayoutForObject(context2);
        if (layout == null) {
            new AsyncTask<Void, Layout, Layout>() {
                @Override
                protected Layout doInBackground(Void[] params) {
                    final Page page = loadPage(pageParserClass, appContext, resId);
                    return page != null ? page.getLayout() : null;
                }

                @Override
                protected void onPostExecute(Layout loadedLayout) {
                    listener.onLayoutLoaded(loadedLayout);
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            listener.onLayoutLoaded(layout);
        }
    }

    public interface OnPageLoadedListener<T extends Page> {
        void onPageLoaded(T t);
    }

    public interface OnLayoutLoadedListener {
        void onLayoutLoaded(Layout layout);
    }

    /**
     * Holds what bindIfPossible found; any of its fields may be null.
     */
    public static class BindResult {
        public final Spec spec;
        public final Page page;
        public final Layout layout;

        public BindResult(Spec spec, Page page, Layout layout) {
            this.spec = spec;
            this.page = page;
            this.layout = layout;
        }
    }
}
