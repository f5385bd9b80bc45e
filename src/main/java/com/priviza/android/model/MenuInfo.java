/*
 * Holds a menu's resource ids, its type and the spec or page it points to, all fixed at
 * construction. The type passes through StringUtil.firstNonEmpty with TYPE_CHROME as the fallback,
 * and isViable checks that type together with which target names are present.
 */
package com.priviza.android.model;

import com.priviza.android.util.StringUtil;

/**
 * Information about an available menu.
 * 
 */
public class MenuInfo
{
	
	public static final String TYPE_CHROME = "chrome";
	public static final String TYPE_CONTEXTUAL = "contextual";
	public static final String TYPE_DRAWER = "drawer";
	/**
	 * Only these three values pass isViable.
	 */
	private static final String[] APPROVED_TYPES = {TYPE_CHROME,TYPE_CONTEXTUAL,TYPE_DRAWER};
	private final int menuResId;
	private final int anchorViewResId;
	private final String menuType;
	private final String specName;
	private final String pageName;
	
	
	
	public MenuInfo(int menuResId, int anchorViewResId, String menuType, String specName, String pageName )
	{
		this.menuResId = menuResId;
		this.anchorViewResId = anchorViewResId;
		this.menuType = StringUtil.firstNonEmpty( menuType, TYPE_CHROME );
		this.specName = specName;
		this.pageName = pageName;
		
		
	}
	
	public boolean isViable()
	{
		// Since && binds tighter than ||, a page name alone is enough, while a spec name alone
		// counts only for chrome menus: a drawer menu with only a spec name is not viable, a
		// chrome one is.
		return StringUtil.containsElement( APPROVED_TYPES, menuType ) && (pageName != null || specName != null && menuType.equals( TYPE_CHROME ));
	}
	
	public int getMenuResId()
	{
		return menuResId;
	}
	
	public int getAnchorViewResId()
	{
		return anchorViewResId;
	}
	
	public String getMenuType()
	{
		return menuType;
	}
	
	public String getSpecName()
	{
		return specName;
	}
	
	public String getPageName( String def )
	{
		// Returns def only when no page name was given.
		return pageName != null?pageName:def;
	}
	
}
