/*
 * Describes one page: where its data comes from (host plus path, and a JSON path into the
 * response), how it is laid out, and its cells, sections, request modifiers and actions. Setters
 * fill it in, then finishInflating must run once to put spec-scoped modifiers ahead of page-scoped
 * ones and hand host, modifiers and actions to the layout, form submitter, window info and cells.
 * After that, newRequestBuilder builds requests, the getResponse methods and transformResponse
 * pull data from a DataAccessor, and getSectionCursor turns section definitions into a tab cursor.
 * CellsInfo and SectionsInfo are nested holders for the cell and section setup.
 */
package com.priviza.android.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.priviza.android.action.Action;
import com.priviza.android.action.ActionInfo;
import com.priviza.android.bind.Layout;
import com.priviza.android.cell.CursorViewHandler;
import com.priviza.android.cursor.SimpleErrorCursor;
import com.priviza.android.data.RequestBuilder;
import com.priviza.android.data.RequestBuilderImpl;
import com.priviza.android.data.RequestModifier;
import com.priviza.android.data.ResponseTransformer;
import com.priviza.android.form.FormActionInfo;
import com.priviza.android.logging.Logger;
import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.DataAccessorCursor;
import com.priviza.android.net.ThereIsNoResultAccessor;
import com.priviza.android.parse.AbstractInfoFactory;
import com.priviza.android.script.AccessUtil;
import com.priviza.android.script.VariableUtil;
import com.priviza.android.util.Alias;
import com.priviza.android.util.DataMapper;
import com.priviza.android.util.JSONOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Page
{
   private boolean isLocal;
   /**
    * Path part of the address; starts as "" so getUrl never concatenates a null.
    */
   private String url = "";
   /**
    * Starts as "" and setHost maps null back to "", for the same reason.
    */
   private String host = "";
   private String type;
   private String name;
   /**
    * JSON path locating the data inside a response; when null, the whole response is used.
    */
   private JSONOperation dataPath;
   private Layout layout;
   private WindowInfo windowInfo = new WindowInfo();
   private DataMapper dataMapper = new DataMapper();
   private CellsInfo cellsInfo = new CellsInfo();
   private SectionsInfo sections;
   /**
    * Every added modifier by name, whatever its scope; a later modifier with the same name
    * replaces the earlier entry.
    */
   private Map<String, RequestModifier> modifiers = new HashMap<>();
   private List<RequestModifier> specModifiers = new ArrayList<>();
   /**
    * Page-scoped modifiers; after finishInflating it also holds the spec-scoped ones at its front,
    * and it is the list request builders receive.
    */
   private List<RequestModifier> pageModifiers = new ArrayList<>();
   private Map<String, String> keyAdapters = new HashMap<>();
   private FormActionInfo formSubmitter;
   private boolean multiplier;
   private int pageSize;
   /**
    * Set by finishInflating; decides whether actions and the form submitter get the full page
    * modifier list or only the spec-scoped one.
    */
   private boolean usePageModifiersForActions;
   private Map<Object, ActionInfo> actions;
   private boolean requiresFilters;
   private List<Alias> publishedFields;
   private String source;
   private Map<String, Uri> requiredUris;
   private ResponseTransformer responseTransformer;
   private boolean filteringLocal;
   private boolean searchLocal;


   public Page()
   {
   }


   /**
    * Copies layout, cells, the action map and both modifier lists, but shares window info, data
    * mapper, modifier map, sections, published fields, required URIs, form submitter and
    * transformer with the source. Key adapters always start empty.
    */
   public Page( Page other )
   {
      this.url = other.url;
      this.host = other.host;
      this.isLocal = other.isLocal;
      this.dataPath = other.dataPath;
      if ( other.layout != null ) {
         this.layout = new Layout( other.layout );
         // The copied layout is pointed back at this page only when it was already attached to a
         // page.
         if ( this.layout.getPage() != null ) {
            this.layout.setPage( this );
         }
      }
      this.windowInfo = other.windowInfo;
      this.dataMapper = other.dataMapper;
      this.modifiers = other.modifiers;
      this.specModifiers.addAll( other.specModifiers );
      this.pageModifiers.addAll( other.pageModifiers );
      this.keyAdapters = new HashMap<>();
      this.multiplier = other.multiplier;
      this.pageSize = other.pageSize;
      if ( other.actions != null ) {
         this.actions = new HashMap<>( other.actions );
      }
      if ( other.cellsInfo != null ) {
         this.cellsInfo = new CellsInfo( other.cellsInfo );
      }
      this.sections = other.sections;
      this.requiresFilters = other.requiresFilters;
      this.publishedFields = other.publishedFields;
      this.name = other.name;
      this.requiredUris = other.requiredUris;
      this.formSubmitter = other.formSubmitter;
      this.responseTransformer = other.responseTransformer;
      this.filteringLocal = other.filteringLocal;
      this.searchLocal = other.searchLocal;
   }


   public boolean isUsePageModifiersForActions()
   {
      return usePageModifiersForActions;
   }

   /**
    * Uses the data path's array when a path is set, otherwise the accessor itself.
    */
   public DataAccessor getResponseList( DataAccessor accessor )
   {
      DataAccessor result;
      if ( dataPath != null )
      {
         result = dataPath.getArray( accessor );
      }
      else
      {
         result = accessor;
      }
      return result;
   }

   /**
    * Resolves a dynamic data path with values from the URI; never returns null, since a missing
    * path or failed lookup yields a ThereIsNoResultAccessor.
    */
   public DataAccessor getResponseList( DataAccessor accessor, Uri data )
   {
      DataAccessor result;
      if ( dataPath == null )
      {
         Logger.getGlobal().log( "No response path set for " + url + ". Cannot get list." );
         result = null;
      }
      else
      {
         result = dataPath.getArrayFromDynamicPath( accessor, data );
      }
      if ( result == null )
      {
         result = new ThereIsNoResultAccessor();
      }
      return result;
   }

   public boolean isLocal()
   {
      return isLocal;
   }

   public DataAccessor getResponse( DataAccessor accessor )
   {
      DataAccessor result;
      if ( dataPath != null ) {
         // The path's target is used only when it is itself a DataAccessor; if it lands on a plain
         // value such as a string, the whole accessor is returned instead.
         Object obj = dataPath.get( accessor );
         if ( obj instanceof DataAccessor ) {
            result = (DataAccessor)obj;
         } else {
            result = accessor;
         }
      } else {
         result = accessor;
      }
      return result;
   }

   public String getUrl()
   {
      // Plain concatenation: host "h" and path "/items" give "h/items".
      return host + url;
   }

   public String getHost()
   {
      return host;
   }

   public String getUrlWithAppendedPath( String extraPath )
   {
      // Adds one slash before the extra path, so "h" + "/items" + "/7" gives "h/items/7".
      return host + url + "/" + extraPath;
   }

   public void setPath( String url )
   {
      this.url = url;
   }

   public void setHost( String host )
   {
      this.host = (host == null ? "" : host);
   }

   public void setDataPath( JSONOperation path )
   {
      this.dataPath = path;
   }

   public void setLayout( Layout layout )
   {
      this.layout = layout;
   }

   public Layout getLayout()
   {
      return layout;
   }

   public void setWindowInfo( WindowInfo windowInfo )
   {
      this.windowInfo = windowInfo;
   }

   public WindowInfo getWindowInfo()
   {
      return windowInfo;
   }

   public DataMapper getDataMapper()
   {
      return dataMapper;
   }

   public void setDataMapper( DataMapper dataMapper )
   {
      this.dataMapper = dataMapper;
   }

   /**
    * Should run after finishInflating so the spec-scoped modifiers are already at the front of the
    * list passed to the builder.
    */
   public RequestBuilder newRequestBuilder( Uri uri )
   {
      RequestBuilderImpl builder = new RequestBuilderImpl();
      String baseUrl = getUrl();
      if ( uri != null )
      {
         // Fills variables in the URL from the URI; without a URI the URL is used as is.
         baseUrl = VariableUtil.replaceInString( baseUrl, uri );
      }
      builder.setBaseUrl( baseUrl );
      builder.setMultiplier( multiplier );
      builder.setModifiers( pageModifiers );
      // Passes this page's own map, so adapters added later through setKeyAdapter also reach this
      // builder.
      builder.setKeyAdapters( keyAdapters );
      return builder;
   }

   public void setKeyAdapter( String from, String to )
   {
      // A second mapping for the same key replaces the first.
      keyAdapters.put( from, to );
   }

   public void setPagination( int pageSize, boolean multiplier )
   {
      this.pageSize = pageSize;
      this.multiplier = multiplier;
   }

   public void addRequestModifier( RequestModifier modifier )
   {
      // Only the exact scope "spec" goes to the spec list; any other scope, including null, counts
      // as page scope.
      if ( "spec".equals( modifier.getScope() ) )
      {
         specModifiers.add( modifier );
      }
      else
      {
         pageModifiers.add( modifier );
      }
      modifiers.put( modifier.getName(), modifier );
   }

   public void setActions( Map<Object, ActionInfo> actions )
   {
      // The first map given is kept as is, not copied, so later calls add entries into that
      // caller's map and overwrite any duplicate keys.
      if ( this.actions == null ) {
         this.actions = actions;
      } else {
         this.actions.putAll( actions );
      }
   }

   public void finishInflating()
   {
      finishInflating( false );
   }

   /**
    * Order matters: modifiers are merged first so every action and the form submitter see the
    * final lists, and actions are handed to the layout before it finishes. A second call would
    * prepend the spec modifiers again.
    */
   public void finishInflating( boolean withPageModifiers )
   {
      usePageModifiersForActions = withPageModifiers;
      pageModifiers.addAll( 0, specModifiers );

      if ( layout != null )
      {
         layout.setPage( this );
         // The form submitter is configured only when a layout exists.
         if ( formSubmitter != null )
         {
            if ( usePageModifiersForActions )
            {
               formSubmitter.setHost( host, pageModifiers );
            }
            else
            {
               formSubmitter.setHost( host, specModifiers );
            }
         }
         layout.setFormSubmitter( null );
      }

      if ( actions != null )
      {
         for ( ActionInfo info : actions.values() ) {
            if ( usePageModifiersForActions ) {
               info.setHost( host, pageModifiers );
            } else {
               info.setHost( host, specModifiers );
            }
         }
         if ( layout != null )
         {
            layout.setActions( actions );
            layout.finishInflating( this );
         }
         // Window info resolves its action references against the same map the layout got.
         windowInfo.resolveActionInfos( actions );
      }

      if ( layout != null ) {
         layout.finishInflating( this );
      }
      // Cells that have no layout yet take this page's layout and actions.
      if ( !cellsInfo.cells.isEmpty() ) {
         Iterator<CellInfo> it = cellsInfo.cells.iterator();
         while ( it.hasNext() ) {
            CellInfo cellInfo = it.next();
            cellInfo.setLayoutIfNull( layout, this, null, actions );
         }
      }
   }

   /**
    * Wires a layout to this page and its actions the same way finishInflating does, but without
    * touching modifiers or finishing the layout.
    */
   protected void configureLayout( Layout layout )
   {
      if ( layout != null ) {
         layout.setPage( this );
         layout.setFormSubmitter( null );
         if ( actions != null ) {
            layout.setActions( actions );
         }
      }
   }

   protected Map<Object, ActionInfo> getActions()
   {
      return actions;
   }

   public List<RequestModifier> getModifiers()
   {
      return pageModifiers;
   }

   public void setCells( CellsInfo cellsInfo )
   {
      this.cellsInfo = cellsInfo;
   }

   public void setSections( SectionsInfo sectionsInfo )
   {
      this.sections = sectionsInfo;
   }

   /**
    * Throws if no sections were set; check hasSections first.
    */
   public List<SectionInfo> getSections()
   {
      return sections.sectionInfos;
   }

   public SectionsInfo getSectionsInfo()
   {
      return sections;
   }

   public List<CellInfo> getCells()
   {
      return cellsInfo.cells;
   }

   public CellsInfo getCellsInfo()
   {
      return cellsInfo;
   }

   /**
    * False both when sections were never set and when the set is empty.
    */
   public boolean hasSections()
   {
      return sections != null && !sections.sectionInfos.isEmpty();
   }

   /**
    * True only when a data path exists and reports itself dynamic; the URI is not consulted.
    */
   public boolean hasDynamicDataPath( Uri uri )
   {
      boolean result = dataPath != null;
      if ( result ) {
         result = dataPath.isDynamic();
      }
      return result;
   }

   public boolean isList()
   {
      return "list".equals( type );
   }

   public boolean isTabs()
   {
      return "tabs".equals( type );
   }

   public void setIsLocal( boolean isLocal )
   {
      this.isLocal = isLocal;
   }

   public boolean isRequiresFilters()
   {
      return requiresFilters;
   }

   public void setRequiresFilters( boolean requiresFilters )
   {
      this.requiresFilters = requiresFilters;
   }

   public void setPublishedFields( List<Alias> publishedFields )
   {
      this.publishedFields = publishedFields;
   }

   public List<Alias> getPublishedFields()
   {
      return publishedFields;
   }

   public void setName( String name )
   {
      this.name = name;
   }

   public String getName()
   {
      return name;
   }

   public String getPageIdentifier()
   {
      // Falls back to the type when the name is null or empty.
      return !TextUtils.isEmpty( name ) ? name : type;
   }

   public void setRequiredUris( Map<String, Uri> requiredUris )
   {
      this.requiredUris = requiredUris;
   }

   public Map<String, Uri> getRequiredUris()
   {
      return requiredUris;
   }

   public void setFormActionInfo( FormActionInfo formActionInfo )
   {
      this.formSubmitter = formActionInfo;
   }

   public void setResponseTransformer( ResponseTransformer responseTransformer )
   {
      this.responseTransformer = responseTransformer;
   }

   public Object getResponseTransformer()
   {
      return this.responseTransformer;
   }

   public DataAccessor transformResponse( Context context, Uri uri, DataAccessor object )
   {
      DataAccessor result;
      // Without a transformer the response is returned unchanged.
      if ( responseTransformer != null ) {
         result = responseTransformer.transformObject( context, uri, object );
      } else {
         result = object;
      }
      return result;
   }

   public boolean isFilteringLocal()
   {
      return filteringLocal;
   }

   public boolean isSearchLocal()
   {
      return searchLocal;
   }

   public void setFilteringLocal( boolean filteringLocal )
   {
      this.filteringLocal = filteringLocal;
   }

   public void setSearchLocal( boolean searchLocal )
   {
      this.searchLocal = searchLocal;
   }

   /**
    * Builds the tab cursor: each dynamic section opens a DataAccessorCursor over its filtered
    * list, so the cursor returned is the one from the last dynamic section. Static sections and
    * each kept dynamic item add one extras bundle under a running index.
    */
   public Cursor getSectionCursor(  DataAccessor accessor )
   {
      Cursor result = null;
      if ( accessor != null )
      {
         int sectionIndex = -1; // index of the cursor row
         for ( SectionInfo info : getSections() )
         {
            if ( info.isDynamic() )
            {
               DataAccessor reader = accessor.getReader( info.list );
               List<Pair<String, String>> excludes = info.getExcludes();
               result = new DataAccessorCursor( info.filterSections( reader ), excludes );
               for ( int i = 0 ; i < reader.size() ; ++i )
               {
                  DataAccessor item = reader.getItemAt( i );
                  boolean shouldSkip = false;
                  if ( excludes != null && item != null ) {
                      for ( Pair<String, String> exclude : excludes ) {
                          // Example: with the exclude ("type","hidden") and items typed a, hidden,
                          // b, only a and b get extras, under indexes 0 and 1. Exclude values must
                          // not be null.
                          if ( exclude.second.equals( item.getAsString( exclude.first ) ) ) {
                              shouldSkip = true;
                              break;
                          }
                      }
                  }
                  if ( !shouldSkip ) {
                     sectionIndex++;
                     info.updateCursorExtras( result, item, sectionIndex );
                  }
               }
            }
            else
            {
               sectionIndex++;
               info.updateCursorExtras( result, accessor, sectionIndex );
            }
         }
      }

      // A null accessor or a page with no dynamic sections yields an error cursor instead of null.
      if ( result == null )
      {
         result = new SimpleErrorCursor( new NullPointerException( "We cannot return a section cursor over the given accessor." ) );
      }
      return result;
   }

   public FormActionInfo getFormActionInfo()
   {
      return formSubmitter;
   }

   public void setSource( String source )
   {
      this.source = source;
   }

   public void setType( String type )
   {
      this.type = type;
   }

   public String getType()
   {
      return type;
   }

   public String getSource()
   {
      return source;
   }

   /**
    * Holds the section list and the class name of the action run when the selected section
    * changes.
    */
   public static class SectionsInfo
   {
      public final List<SectionInfo> sectionInfos = new ArrayList<SectionInfo>();
      String onChangeAction;

      public void setOnChangeAction( String actionName )
      {
         this.onChangeAction = actionName;
      }

      public List<SectionInfo> getSectionInfos()
      {
         return sectionInfos;
      }

      public boolean hasAction()
      {
         // True for any non-empty action class name.
         return !TextUtils.isEmpty( onChangeAction );
      }

      public Action newChangeTabAction()
      {
         // Instantiates the named class through AccessUtil and casts it to Action, so the name
         // must refer to an Action type.
         return (Action)AccessUtil.newInstance( onChangeAction );
      }

      public String getOnChangeAction()
      {
         return onChangeAction;
      }
   }

   /**
    * Holds the cells and how they are laid out; maxSpan starts at 1.
    */
   public static class CellsInfo
   {
      private List<CellInfo> cells = new ArrayList<>( 0 );
      private int maxSpan = 1;
      private int orientation;
      private boolean ignoreAcceptanceRules;
      private String cursorViewHandlerName;

      public CellsInfo()
      {
      }

      public CellsInfo( CellsInfo other )
      {
         for ( CellInfo c : other.cells )
         {
            // Each cell is recreated through the info factory rather than shared with the source.
            cells.add( AbstractInfoFactory.getFactory().createCellInfo( c ) );
         }
         this.orientation = other.orientation;
         this.maxSpan = other.maxSpan;
         this.ignoreAcceptanceRules = other.ignoreAcceptanceRules;
         this.cursorViewHandlerName = other.cursorViewHandlerName;
      }

      public void setOrientation( int orientation )
      {
         this.orientation = orientation;
      }

      /**
       * Empty input changes nothing, and the first non-empty list is taken in order. Later lists
       * are merged by CellInfoRules: the input is walked from last to first, and a new id is
       * inserted at the front, so existing [X] plus new [A,B] becomes [A,B,X]. A known id replaces
       * its entry in place. Unless acceptance rules are ignored, a cell with no accept value moves
       * to the end and replaces the last cell if that one also has no accept value.
       */
      public void setCells( List<CellInfo> cells )
      {
         if ( cells.isEmpty() )
         {
            return;
         }
         if ( this.cells.isEmpty() )
         {
            this.cells.addAll( cells );
            return;
         }

         if ( !this.ignoreAcceptanceRules )
         {
            CellInfoRules.mergeInto( this.cells, cells );
         }
         else
         {
            CellInfoRules.mergeIgnoringAcceptance( this.cells, cells );
         }
      }

      public void setIgnoreAcceptanceRules( boolean ignoreAcceptanceRules )
      {
         this.ignoreAcceptanceRules = ignoreAcceptanceRules;
      }

      public int getMaxSpan()
      {
         return maxSpan;
      }

      public List<CellInfo> getCells()
      {
         return cells;
      }

      public int getOrientation()
      {
         return orientation;
      }

      public void setMaxSpan( int maxSpan )
      {
         this.maxSpan = maxSpan;
      }

      public void setCursorViewHandlerName( String cursorViewHandlerName )
      {
         this.cursorViewHandlerName = cursorViewHandlerName;
      }

      public Class<? extends CursorViewHandler> getCursorViewHandlerClass()
      {
         // Returns null when no handler name was set.
         Class<? extends CursorViewHandler> cursorHandlerClass = null;

         if ( cursorViewHandlerName != null )
         {
            cursorHandlerClass = AccessUtil.<CursorViewHandler>getClassForName( cursorViewHandlerName );
         }
         return cursorHandlerClass;
      }
   }
}
