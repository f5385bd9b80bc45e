/*
 * Describes a list view built from cell definitions and sets up a RecyclerView for it. One
 * CellsInfo holds the cells, max span and orientation. setupRecyclerView passes it, with the
 * cursors and arguments, to a replaceable configurator whose default builds a CellAdapter.
 * finishInflating and setActions walk every cell's layout once the page is known.
 */
package com.priviza.android.model;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.priviza.android.action.ActionInfo;
import com.priviza.android.bind.OnContentChangeListener;
import com.priviza.android.bind.RecyclerViewConfigurator;
import com.priviza.android.cell.CellAdapter;
import com.priviza.android.data.ResponseTransformer;
import com.priviza.android.form.FormSubmitter;
import com.priviza.android.util.Alias;
import com.priviza.android.util.JSONOperation;

import java.util.List;
import java.util.Map;

public class AdapterViewInfo extends ViewInfo
{
    private Page.CellsInfo cellsInfo = new Page.CellsInfo();
    private ResponseTransformer responseTransformer;
    private List<Alias> publishedFields;
    private JSONOperation dataPath;
    private Page page;
    private OnContentChangeListener listener;
    /**
     * Order matters here: the adapter is sized by max span, given the extra cursor and its
     * position, initialized, attached and given the form submitter. Only after all that does
     * swapCursor supply the rows.
     */
    protected RecyclerViewConfigurator recyclerViewConfigurator = ( recyclerView, cursor, cellsInfo, additionalCursor, cursorPosition, arguments, formsSubmitter ) ->
    {
        CellAdapter adapter = new CellAdapter( cellsInfo.getMaxSpan() );
        adapter.addAdditionalCursor(additionalCursor, cursorPosition );
        adapter.initialize( recyclerView.getContext(), arguments, cellsInfo );
        adapter.setupView( recyclerView );
        adapter.setFormSubmitter( formsSubmitter );
        adapter.swapCursor( cursor );
    };

    public void setPage( Page page )
    {
        this.page = page;
    }

    public void setupRecyclerView( RecyclerView recyclerView, Cursor cursor, Cursor additionalCursor, int cursorPosition, Bundle arguments, FormSubmitter formsSubmitter)
    {
        recyclerViewConfigurator.onConfigure( recyclerView, cursor, cellsInfo, additionalCursor, cursorPosition, arguments, formsSubmitter );
    }

    /**
     * Replaces the default for every later setupRecyclerView call.
     */
    public void setConfigurator( RecyclerViewConfigurator configurator )
    {
        recyclerViewConfigurator = configurator;
    }

    @Override
    public void finishInflating( Page page )
    {
        for ( CellInfo cellInfo: cellsInfo.getCells() )
        {
            // Passing the cell's own layout means a cell without one stays without one. A cell
            // that has one gets the page set and finishes inflating.
            cellInfo.setLayoutIfNull(cellInfo.getLayout(), page, null, null );
        }
    }

    /**
     * Max span and orientation are written into the current CellsInfo, so a later setCells call
     * discards them.
     */
    public void setMaxSpan( int maxSpan )
    {
        cellsInfo.setMaxSpan(maxSpan);
    }

    public int getMaxSpan()
    {
        return cellsInfo.getMaxSpan();
    }

    public void setCells( Page.CellsInfo cellsInfo )
    {
        this.cellsInfo = cellsInfo;
    }

    public List<CellInfo> getCells()
    {
        return cellsInfo.getCells();
    }

    public void setOrientation( int orientation )
    {
        cellsInfo.setOrientation(orientation);
    }

    public void setActions( Map<Object,ActionInfo> actions )
    {
        // Every cell must already have a layout here.
        for ( CellInfo cellInfo: cellsInfo.getCells() )
        {
            cellInfo.getLayout().setActions(actions);
        }
    }

    public Page.CellsInfo getCellsInfo()
    {
        return cellsInfo;
    }

    public void setResponseTransformer( ResponseTransformer responseTransformer )
    {
        this.responseTransformer = responseTransformer;
    }

    public ResponseTransformer getResponseTransformer()
    {
        return responseTransformer;
    }

    public void setPublishedFields( List<Alias> publishedFields )
    {
        this.publishedFields = publishedFields;
    }

    public List<Alias> getPublishedFields()
    {
        return publishedFields;
    }

    public void setDataPath( JSONOperation dataPath )
    {
        this.dataPath = dataPath;
    }

    public JSONOperation getDataPath()
    {
        return dataPath;
    }
}
