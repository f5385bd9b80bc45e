/*
 * Adapts a CellInfo to the CellAdapter.Cell contract, so most calls pass straight through to the
 * wrapped info. initialize gives the info its own copy of the extras. onCreateViewHolder inflates
 * the cell layout through a lazily created inflater and applies fonts set by tag. It then builds a
 * SimpleCellViewHolder, or, when the info names a holder class, creates that class by reflection
 * with a four-argument constructor.
 */
package com.priviza.android.cell;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priviza.android.bind.Layout;
import com.priviza.android.model.CellInfo;
import com.priviza.android.parse.AbstractInfoFactory;
import com.priviza.android.parse.Specs;
import com.priviza.android.script.AccessUtil;
import com.priviza.android.script.Behavior;
import com.priviza.android.view.CircuitryLayoutInflaterFactory;
import com.priviza.android.view.FontSetter;

public class CardCell implements CellAdapter.Cell {
    private LayoutInflater layoutInflater;
    private CellInfo cellInfo;

    public CardCell(String name) {
        this.cellInfo = new CellInfo();
        this.cellInfo.setLayout(Specs.getListLayout(name));
    }

    public CardCell() {
        this.cellInfo = new CellInfo();
    }

    public CardCell(Layout layout) {
        this.cellInfo = new CellInfo();
        cellInfo.setLayout(layout);
    }

    public CardCell(CellInfo cell) {
        // The info is built by the factory from the given cell instead of being kept as passed.
        this.cellInfo = AbstractInfoFactory.getFactory().createCellInfo(cell);
    }

    public void setCell(CellInfo cellInfo) {
        this.cellInfo = cellInfo;
    }

    protected CellInfo getCell() {
        return cellInfo;
    }

    @Override
    public void initialize(Bundle extras) {
        if (extras != null) {
            // The Bundle copy constructor is shallow, so the nested published_fields bundle is
            // copied as well. This keeps later changes to the cell's arguments from reaching the
            // caller's bundle. A null extras is passed on as null.
            Bundle arguments = new Bundle(extras);
            final Bundle fields = arguments.getBundle("published_fields");
            if (fields != null) {
                arguments.putBundle("published_fields", new Bundle(fields));
            }
            extras = arguments;
        }
        cellInfo.setArguments(extras);
    }

    @Override
    public boolean accepts(Object cellData, Cursor data) {
        // cellData is ignored; only the cursor row decides acceptance.
        return cellInfo.accepts(data);
    }

    @Override
    public Behavior getBehavior() {
        return cellInfo.getBehavior();
    }

    @Override
    public boolean behaviorMatches(int position) {
        return cellInfo.behaviorMatches(position);
    }

    @Override
    public void onCursorChange(Cursor newCursor) {
    }

    @Override public CellAdapter.CellViewHolder onCreateViewHolder(Object cellData,
            CellAdapter.IndexResolver resolver,
            String query, ViewGroup container, int viewType) {
        String holder = cellInfo.getHolder();
        // A named holder class needs a constructor taking View, Object, IndexResolver and CellInfo
        // in that order. The view is inflated here the same way in both branches.
        return TextUtils.isEmpty(holder) ?
                new SimpleCellViewHolder(inflateView(container), cellData, resolver, cellInfo) :
                (CellAdapter.CellViewHolder) AccessUtil.newInstance(holder,
                        new Class[]{
                                View.class,
                                Object.class,
                                CellAdapter.IndexResolver.class,
                                CellInfo.class},
                        new Object[]{inflateView(container), cellData, resolver, cellInfo});
    }

    @Override public int getSpanSize(int maxSpan) {
         // A span of zero or less means the full width. For example, span 0 with maxSpan 3 returns
         // 3, and span 2 returns 2.
         return cellInfo.getSpan() > 0 ? cellInfo.getSpan() : maxSpan;
    }

    protected View inflateView(ViewGroup container) {
        // The inflater is taken from the first container's context and reused for every later
        // inflate.
        if (layoutInflater == null) {
            layoutInflater = CircuitryLayoutInflaterFactory.getInstance(container.getContext());
        }
        View view = layoutInflater.inflate(getLayoutId(), container, false);
        FontSetter.setFontUsingTag(view);
        return view;
    }

    protected int getLayoutId() {
        return cellInfo.getLayout().getId();
    }
}
