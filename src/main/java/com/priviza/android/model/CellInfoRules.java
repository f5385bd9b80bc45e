package com.priviza.android.model;

import java.util.List;

/**
 * If you have special rules for how {@link CellInfo} elements are added to a page, then please
 * encapsulate those rules here.
 *
 */
class CellInfoRules
{
    public static void mergeIgnoringAcceptance( List<CellInfo> destination, List<CellInfo> origin )
    {
        // Walks origin from last to first, so the cells pushed to the front still end up in
        // origin's order.
        for ( int i = origin.size() - 1 ; i >= 0 ; --i ) {
            CellInfo cellInfo = origin.get( i );
            placeInList( cellInfo, destination, false );
        }
    }

    public static void mergeInto( List<CellInfo> destination, List<CellInfo> origin )
    {
        for ( int i = origin.size() - 1 ; i >= 0; --i )
        {
            CellInfo cellInfo = origin.get( i );
            // A cell without an acceptance is an end cell, and end cells are kept at the tail of
            // the list.
            boolean isEndCell = cellInfo.getAccept() == null;
            placeInList( cellInfo, destination, isEndCell );
        }
    }


    private static void placeInList( CellInfo cellInfo, List<CellInfo> destination, boolean endCell )
    {
        String id = cellInfo.getId();
        // A cell without an id never matches, so it is always added and never replaces an existing
        // cell.
        int targetIndex = id != null ? indexOf( destination, id ) : -1;
        if ( endCell )
        {
            if ( targetIndex != -1 )
            {
                destination.remove( targetIndex );
            }

            // Only one end cell stays at the tail: a new end cell takes the place of an end cell
            // already there.
            CellInfo lastCell = getLast( destination );
            if ( lastCell != null && lastCell.getAccept() == null ) // replace the last cell IFF last cell is an end cell
            {
                destination.set( destination.size() - 1, cellInfo );
            }
            else
            {
                destination.add( cellInfo );
            }
        }
        else if ( targetIndex != -1 ) // replace targeted element
        {
            destination.set( targetIndex, cellInfo );
        }
        else // unknown or missing IDs go to the front
        {
            destination.add( 0, cellInfo );
        }
    }


    static <T> T getLast( List<T> list )
    {
        return !list.isEmpty() ? list.get( list.size() - 1 ) : null;
    }

    static int indexOf( List<CellInfo> list, String id )
    {
        int length = list.size();
        for ( int i = 0 ; i < length ; ++i )
        {
            if ( id.equals( list.get( i ).getId() ) )return i ;
        }
        return -1;
    }
}
