/*
 * Answers the filter-names request locally with fixed data, and passes every other method to
 * DirectoryRequestExecutor. The local reply holds four filters, each with an id, an English
 * "label" and one translated label per language key.
 */
package com.norverix.android.viewfinder;

import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.JSONBuilder;
import com.priviza.android.net.JSONDataAccessor;
import com.priviza.android.net.RequestResult;
import com.norverix.android.directory.DirectoryRequestExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Responsible for doing requests for filters in the View Finder.
 */

public class FiltersRequestExecutor extends DirectoryRequestExecutor {

  public FiltersRequestExecutor() {

  }

  @Override
  public RequestResult<DataAccessor> doRequest(String method, DataAccessor params, int flags,
                                               Map<String, String> headers,
                                               Map<String, String> pathSegments) {
    // Any method ending in "/names" gets {"filters":[...]} with landmarks, architecture,
    // pop_culture and neighborhoods in that order, built without calling the parent.
    if(method.endsWith("/names")) {
      JSONDataAccessor jda = new JSONDataAccessor(new JSONBuilder().putArray("filters",
          addLabels(getLandmarkTranslations()).put("id", "landmarks").put("label", "Landmarks")
              .build(),
          addLabels(getArchitectureTranslations()).put("id", "architecture").put("label",
              "Architecture").build(),
          addLabels(getPopCultureTranslations()).put("id", "pop_culture").put("label",
              "Pop Culture").build(),
          addLabels(getNeighborhooodsTranslations()).put("id", "neighborhoods").put("label",
              "Neighborhoods").build()).build());

      RequestResult<DataAccessor> requestResult = new RequestResult<>();
      requestResult.setResult(jda);

      return requestResult;
    } else {
      return super.doRequest(method, params, flags, headers, pathSegments);
    }
  }

  /**
   * Pairs the lists by index, so translation i is stored under label key i; for example, index 1,
   * "Architektur", goes under "label_de". A translation list longer than the key list throws, and
   * a shorter one leaves the remaining languages out.
   */
  public JSONBuilder addLabels(List<String> translations) {
    List<String> labels = getLabels();
    JSONBuilder jsonBuilder = new JSONBuilder();
    for(int i = 0; i < translations.size(); i++) {
      jsonBuilder.put(labels.get(i), translations.get(i));
    }
    return jsonBuilder;
  }

  /**
   * The suffixes match the language keys in LanguageSelectionAdapter, so FilterDialogFragment's
   * "label_" lookups find these columns.
   */
  public List<String> getLabels() {
    List<String> labels = new ArrayList<>();
    labels.add("label_en");
    labels.add("label_de");
    labels.add("label_es");
    labels.add("label_fr");
    labels.add("label_it");
    labels.add("label_ja");
    labels.add("label_ko");
    labels.add("label_br");
    labels.add("label_cn");
    labels.add("label_tw");
    return labels;
  }

  /**
   * Every translation list has ten entries in getLabels order: en, de, es, fr, it, ja, ko, br, cn,
   * tw.
   */
  public List<String> getArchitectureTranslations() {
    List<String> words = new ArrayList<>();
    words.add("Architecture");
    words.add("Architektur");
    words.add("Arquitectura");
    words.add("Architecture");
    words.add("Architettura");
    words.add("建造物");
    words.add("건축물");
    words.add("Arquitetura");
    words.add("建筑");
    words.add("建築");
    return words;
  }

  public List<String> getLandmarkTranslations() {
    List<String> words = new ArrayList<>();
    words.add("Landmarks");
    words.add("Wahrzeichen");
    words.add("Lugares emblemáticos");
    words.add("Monuments");
    words.add("Monumenti");
    words.add("史跡");
    words.add("랜드마크");
    words.add("Monumentos");
    words.add("地標建築");
    words.add("地标");
    return words;
  }

  public List<String> getPopCultureTranslations() {
    List<String> words = new ArrayList<>();
    words.add("Pop Culture");
    words.add("Pop-Kultur");
    words.add("Cultura Pop");
    words.add("Pop Culture");
    words.add("Cultura di massa");
    words.add("ポップカルチャー");
    words.add("대중문화");
    words.add("Cultura Pop");
    words.add("流行文化");
    words.add("流行文化");
    return words;
  }

  public List<String> getNeighborhooodsTranslations() {
    List<String> words = new ArrayList<>();
    words.add("Neighborhoods");
    words.add("Stadtviertel");
    words.add("Barrios");
    words.add("Quartiers");
    words.add("Quartieri");
    words.add("地区");
    words.add("주변 지역");
    words.add("Bairros");
    words.add("邻近地区");
    words.add("鄰域");
    return words;
  }

}
