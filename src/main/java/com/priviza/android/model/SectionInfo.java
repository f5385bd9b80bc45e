/*
 * Describes one section (tab): title and URI templates, a spec name and an event id. A static
 * section stands for one tab, while a dynamic one expands into one tab per item of a named list in
 * the data, optionally filtered and with items matching exclude pairs skipped.
 * Page.getSectionCursor drives updateCursorExtras to record each tab's values in the cursor
 * extras.
 */
package com.priviza.android.model;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.priviza.android.net.DataAccessor;
import com.priviza.android.script.VariableUtil;

import java.util.ArrayList;
import java.util.List;

public class SectionInfo
{

   /**
    * Column order matches toArray: position as _id, title, uri, spec as layout, then event id.
    */
   public static final String[] COLUMN_NAMES = { "_id", "title", "uri", "layout", "event_id" };
   String title;
   String uri;
   String spec;
   String eventId;
   String list;
   Display display;
   Filter filter;
   private boolean isDynamic;
   private String itemsKey;
   private String sectionIdKey;
   private List<Pair<String,String>> exclude = new ArrayList<Pair<String,String>>();

   public String getEventId()
   {
      return eventId;
   }

   public void setEventId( String eventId )
   {
      this.eventId = eventId;
   }

   public String getTitle()
   {
      return title;
   }

   public void setTitle( String title )
   {
      this.title = title;
   }

   public String getUri()
   {
      return uri;
   }

   public void setUri( String uri )
   {
      this.uri = uri;
   }

   public String getSpec()
   {
      return spec;
   }

   public void setSpec( String spec )
   {
      this.spec = spec;
   }

   public String getList()
   {
      return list;
   }

   public Display getDisplay()
   {
      return display;
   }

   public void setDisplay( Display display )
   {
      this.display = display;
   }

   public Filter getFilter()
   {
      return filter;
   }

   public void setDynamic( boolean isDynamic )
   {
      this.isDynamic = isDynamic;
   }

   public List<Pair<String,String>> getExclude()
   {
      return exclude;
   }

   public void setExclude( List<Pair<String,String>> exclude )
   {
      this.exclude = exclude;
   }

   /**
    * Setting a non-empty list also marks the section dynamic; a null or empty list leaves the flag
    * unchanged.
    */
   public void setList( String list )
   {
      this.list = list;
      if ( !TextUtils.isEmpty( list ) ) {
         isDynamic = true;
      }
   }

   public Object[] toArray(int position)
   {
      return new Object[]{position,title,uri,spec,eventId};
   }

   public Object[] toArray( DataAccessor item, int position )
   {
      // Title and URI have their variables filled from the item; spec and event id are copied as
      // is.
      return new Object[]{position, VariableUtil.replaceInString( title, item ),
                  VariableUtil.replaceInString( uri, item ), spec, eventId};
   }

   /**
    * Stores the tab's values in a new bundle under the section index as a string key, such as "0".
    */
   public void updateCursorExtras( Cursor result, DataAccessor item, int sectionIndex )
   {
      Bundle extras = result.getExtras();
      // Skips the shared Bundle.EMPTY so nothing is written into that shared instance; cursors
      // without their own extras get no per-section data.
      if ( extras != Bundle.EMPTY ) {
         Bundle sectionBundle = new Bundle();
         extras.putBundle( String.valueOf( sectionIndex ), sectionBundle );
         sectionBundle.putString( "title", VariableUtil.replaceInString( title, item ) );
         sectionBundle.putString( "com.priviza.uri", VariableUtil.replaceInString( uri, item ) );
         sectionBundle.putString( "com.priviza.spec_name", spec );
         sectionBundle.putString( "com.priviza.event_id", eventId );
      }
   }

   public boolean isDynamic()
   {
      return isDynamic;
   }

   public void setItemsKey( String key )
   {
      this.itemsKey = key;
   }

   public String getItemsKey()
   {
      return itemsKey;
   }

   public String getSectionIdKey()
   {
      return sectionIdKey;
   }

   public void setFilter( Filter filter )
   {
      this.filter = filter;
   }

   public void setSectionIdKey( String sectionValueKey )
   {
      // A null or empty key falls back to "id".
      this.sectionIdKey = TextUtils.isEmpty( sectionValueKey ) ? "id" : sectionValueKey;
   }

   public void setIsDynamic( boolean isDynamic )
   {
      this.isDynamic = isDynamic;
   }

   /**
    * Without a filter the reader is returned unchanged.
    */
   public DataAccessor filterSections( DataAccessor reader )
   {
      DataAccessor result;
      if ( filter != null )
      {
         result = filter.filter( reader );
      }
      else
      {
         result = reader;
      }

      return result;
   }

   public void addExclude(String key, String value)
   {
      // Adds to whatever list setExclude last installed.
      exclude.add( new Pair<String,String>( key, value ) );
   }

   public List<Pair<String,String>> getExcludes()
   {
      return exclude;
   }

   public static interface Filter
   {
      /**
       * Returns the subset of the section list items that become tabs.
       */
      public DataAccessor filter( DataAccessor reader );
   }

   public static interface Display
   {
      public boolean isVisible( SectionInfo info );
   }

}
