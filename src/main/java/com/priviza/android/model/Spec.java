/*
 * Holds the pages and request modifiers that make up one resource definition, and wires them
 * together once it is fully built. The page setters and addPage all register pages in one shared
 * list, and request modifiers are collected in another. finishInflating then gives each registered
 * page the spec host where the page has none, attaches every collected modifier and finishes the
 * page. Modifiers added after that call are pushed straight to the pages already registered, so
 * setAuthorization works before or after inflating.
 */
package com.priviza.android.model;

import com.priviza.android.auth.Authorization;
import com.priviza.android.data.RequestModifier;
import com.priviza.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Spec {
    private String name;
    private Page listPageSpec;
    private Page detailPageSpec;
    private Page searchPageSpec;
    private Page filterPageSpec;
    private int id;
    private String host;
    private Authorization authorization;
    /**
     * Every page registered through the setters or addPage, in registration order; finishInflating
     * and any later addRequestModifier calls walk this list.
     */
    private List<Page> pages = new ArrayList<>();
    private List<RequestModifier> modifiers = new ArrayList<>();
    /**
     * Name lookup for pages added through addPage only. It is created lazily, so it stays null
     * until the first addPage call. Pages sharing a name replace each other here but all stay in
     * pages.
     */
    private Map<String, Page> pageMap;
    private Page tabsPage;
    /**
     * Set by finishInflating; decides whether addRequestModifier applies a new modifier to the
     * pages immediately.
     */
    private boolean inflated;

    /**
     * Appends the query to the search page URL exactly as given, with no encoding or separator.
     * For example, a URL ending in "q=" with the query "cats" gives "...q=cats". A search page
     * must have been set first.
     */
    public String getSearchUrl(String query) {
        return searchPageSpec.getUrl() + query;
    }

    public Page getListPage() {
        return listPageSpec;
    }

    public Page getDetailPage() {
        return detailPageSpec;
    }

    public String getResourceName() {
        return name;
    }

    private int filterResourceId;

    public int getFilterResourceId() {
        return filterResourceId;
    }

    /**
     * Only the detail and list pages get the host here; other pages pick it up in finishInflating,
     * and only when their own host is not usable.
     */
    public void setHost(String host) {
        this.host = host;
        if (detailPageSpec != null) detailPageSpec.setHost(host);
        if (listPageSpec != null) listPageSpec.setHost(host);
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Each page setter also appends to pages, so calling one again keeps the earlier page in the
     * list as well.
     */
    public void setDetailPage(Page detailPageSpec) {
        this.detailPageSpec = detailPageSpec;
        this.pages.add(detailPageSpec);
    }

    public void setTabsPage(Page tabsPage) {
        this.tabsPage = tabsPage;
        this.pages.add(tabsPage);
    }

    public void setListPage(Page listPageSpec) {
        this.listPageSpec = listPageSpec;
        this.pages.add(listPageSpec);
    }

    public void setSearchPage(Page searchPageSpec) {
        this.searchPageSpec = searchPageSpec;
        this.pages.add(searchPageSpec);
    }

    public void setFilterPage(Page filterPage) {
        this.filterPageSpec = filterPage;
        this.pages.add(filterPageSpec);
    }

    private void addModifiers(Page page) {
        for (RequestModifier modifier: this.modifiers) {
            page.addRequestModifier(modifier);
        }
    }

    public Page getSearchPage() {
        return searchPageSpec;
    }

    public void addRequestModifier(RequestModifier modifier) {
        this.modifiers.add(modifier);
        modifier.setScope("spec");

        // Once inflating has finished, registered pages get the modifier now. Before that, every
        // page gets it through addModifiers in finishInflating.
        if (inflated) {
            for (Page page: this.pages) {
                page.addRequestModifier(modifier);
            }
        }
    }

    /**
     * Runs once all pages and modifiers are set; a second call would attach every collected
     * modifier to each page again.
     */
    public void finishInflating() {
        boolean validHost = StringUtil.isUsable(host);

        for (Page page: this.pages) {
            // A page's own usable host wins over the spec host.
            if (validHost && !StringUtil.isUsable(page.getHost())) page.setHost(host);
            addModifiers(page);
            page.finishInflating();
        }
        inflated = true;
    }

    public void setAuthorization(Authorization authorization) {
        this.authorization = authorization;
        // The authorization is also a request modifier, so it is stored in modifiers and reaches
        // the pages like any other modifier.
        this.authorization.setScope("spec");
        this.addRequestModifier(authorization);
    }

    public Authorization getAuthorization() {
        return this.authorization;
    }

    public Page getFilterPage() {
        return this.filterPageSpec;
    }

    public void setFilterResourceId(int filterResourceId) {
        this.filterResourceId = filterResourceId;
    }

    public boolean hasListPage() {
        return listPageSpec != null;
    }

    public boolean hasDetailPage() {
        return detailPageSpec != null;
    }

    public boolean hasFilterPage() {
        return filterPageSpec != null;
    }

    public boolean hasSearchPage() {
        return searchPageSpec != null;
    }

    public Page getTabsPage() {
        return tabsPage;
    }

    public void addPage(Page page) {
        if (this.pageMap == null)
            this.pageMap = new HashMap<>();
        this.pages.add(page);
        this.pageMap.put(page.getName(), page);
    }

    /**
     * Returns null when no page has been added by name or when no page matches.
     */
    public Page getPage(String pageName) {
        return pageMap == null ? null : pageMap.get(pageName);
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return "Spec Name: " + name + ", Spec Id: " + id;
    }
}
