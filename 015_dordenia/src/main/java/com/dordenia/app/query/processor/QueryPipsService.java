/*
 * Runs a keyword search through QueryService one keyword at a time and combines the per-keyword
 * hits into one list of IsView records. getDataList picks the query mode from type, queries once
 * per keyword with the same page settings, and folds each later result into the running list with
 * retainAll. The totalPage and totalSize fields are reached only through their getters and
 * setters.
 */
package com.dordenia.app.query.processor;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.query.service.QueryService;
import com.dordenia.framework.widget.basic.element.ListViewPage;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class QueryPipsService {

  private int totalPage;

  private int totalSize;

  protected static Logger log = OriLog.getLogger(QueryPipsService.class);

  public List<IsView> getDataList(List<String> keywords, String type, String tpid,
      ListViewPage page) {
    log.info("keywords = " + keywords + ",type= " + type + ",tpid = " + tpid + ",page = " + page);

    // Without a page, the query asks for page 1 with up to 10000 rows per page.
    int npage = 1;
    int nPerpgae = 10000;

    if (page != null) {
      npage = page.getPageNo();
      nPerpgae = page.getPageSize();
    }

    // Stays null, and is returned as null, when keywords is null or empty; type must be non-null
    // once keywords has entries.
    List<IsView> resultList = null;
    List<IsView> list = null;

    if (keywords != null && !keywords.isEmpty()) {
      // A type holding a comma is passed through as the query type with an empty pattern; any
      // other type becomes the annotation pattern under the fixed type annotation.
      if (type.contains(",")) {

        for (int i=0; i<keywords.size(); i++) {
          log.info("queryInfoSnippet by title,keyword = " + keywords.get(i).trim() + ",type = " + type + ",npage = "
              + npage + ",nPerpgae" + nPerpgae + ",tpid = " + tpid);

          // The first keyword's hits seed the running list, and each later keyword's hits are
          // merged into it.
          if (i==0) {
            resultList = QueryService.queryInfoSnippet(keywords.get(i).trim(), type, "", "", npage,
                nPerpgae, tpid);
          } else {
            list = QueryService.queryInfoSnippet(keywords.get(i).trim(), type, "", "", npage,
                nPerpgae, tpid);
            resultList = retainAll(resultList, list);
          }
        }
      } else { // by annotype
        String annotype = type;

        for (int i=0; i<keywords.size(); i++) {
          log.info("queryInfoSnippet by annotype,keyword = " + keywords.get(i).trim()
                  + ",type = annotation "
                  + ",annopattern = " + annotype
                  + ",npage = " + npage + ",nPerpgae" + nPerpgae + ",tpid = " + tpid);

          if (i==0) {
            resultList = QueryService.queryInfoSnippet(keywords.get(i).trim(), "annotation",
                    annotype, "", npage, nPerpgae, tpid);
          } else {
            list = QueryService.queryInfoSnippet(keywords.get(i).trim(), "annotation",
                    annotype, "", npage, nPerpgae, tpid);
            resultList = retainAll(resultList, list);
          }

        }
      }

    }

    log.info("resultList = " + resultList);

    return resultList;
  }

  public int getTotalPage() {
    return totalPage;
  }

  public int getTotalSize() {
    return totalSize;
  }

  // Merges both lists, dropping items of the first whose id also occurs in the second.
  public List<IsView> retainAll(List<IsView> first, List<IsView> second) {
    List<IsView> resultList = new ArrayList<IsView>();
    List<IsView> sameItems = new ArrayList<IsView>();

    // Ids are compared as strings, so every item in both lists needs an id; first is changed in
    // place because the matched items are removed from it.
    for (IsView va : first) {
      String vaid = va.get("id").toString();

      for (IsView vb : second) {
        String vbid = vb.get("id").toString();

        if (vaid.equals(vbid)) {
          sameItems.add(va);
        }
      }
    }

    first.removeAll(sameItems);

    // Example: first ids [a, b] and second ids [b, c] give [a, b, c], where b is the item from
    // second; duplicates within second stay.
    resultList.addAll(first);
    resultList.addAll(second);

    return resultList;
  }


  public void setTotalPage(int totalPage) {
    this.totalPage = totalPage;
  }

  public void setTotalSize(int totalSize) {
    this.totalSize = totalSize;

  }

}
