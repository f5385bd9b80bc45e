/*
 * Scroll listener that pages data into a RecyclerView. It keeps the page number in the caller's
 * arguments Bundle under ARG_PAGE and builds each page URI through the onCreateUri hook, caching
 * the most recent one. It calls loadMore when the last visible row comes near the end of the
 * adapter. reset rewinds to page 0 and queries that page at once.
 */
package com.priviza.android.pager;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v7.widget.RecyclerView;

import com.priviza.android.content.ResolverFactory;

public class DataPager extends RecyclerView.OnScrollListener {

	public interface PagerListener {

		public void onPageRequested(int offset, Object slug, Uri uri);

	}

	public static final String ARG_PAGE = "@p";
	public static final int PAGE_SIZE = 20;

	private int mCurrentPage;

	private PagerListener mPagerListener;

	private final Object mSlug;
	private final Bundle mArguments;

	private Uri mUri;
	private CursorLoader mLoader;

	/**
	 * Cleared by requestCompleted.
	 */
	private boolean mRequesting;

	public DataPager(Bundle arguments, Object slug) {
		mArguments = arguments;
		mSlug = slug;
	}

	protected Bundle getArguments() {
		return mArguments;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		int visibleItemCount = recyclerView.getChildCount();
		int viewHolderPosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(visibleItemCount - 1));
		int totalItemCount = recyclerView.getAdapter().getItemCount();

		// Example: with 5 rows visible and the last at position 16 of 20 items, 20 - 16 = 4 < 5,
		// so loadMore runs; if it is at position 10, 10 is not below 5, so nothing happens.
		if (totalItemCount - viewHolderPosition < visibleItemCount) {
			loadMore(recyclerView.getContext());
		}
	}

	public synchronized void loadMore(Context context) {
	}

	public void requestCompleted() {
		mRequesting = false;
	}

	protected Uri getNextUri() {
		// Each call returns a URI for the stored page and writes back page + 1, so two calls in a
		// row move past two pages.
		mCurrentPage = getArguments().getInt(ARG_PAGE, 0);

		String currentPage = mCurrentPage + "";

		getArguments().putInt(ARG_PAGE, mCurrentPage + 1);

		mUri = onCreateUri(currentPage);
		return mUri;
	}

	protected Uri getUri() {
		if (mUri == null) {
			mUri = getNextUri();
		}

		return mUri;
	}

	protected void reset(Context context) {
		// Clearing the cached URI and the stored page makes the following getNextUri build page 0.
		mUri = null;
		getArguments().putInt(ARG_PAGE, 0);

		Uri uri = getNextUri();
		ResolverFactory.create(context).query(uri);
	}

	public void setPageListener(PagerListener pagerListener) {
		mPagerListener = pagerListener;
	}

	public boolean isRequesting() {
		return mRequesting;
	}

	public void setLoader(CursorLoader loader) {
		mLoader = loader;
	}

	/**
	 * Subclasses supply the URI for a page; the base returns null.
	 */
	protected Uri onCreateUri(String currentPage) {
		return null;
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
	}

}
