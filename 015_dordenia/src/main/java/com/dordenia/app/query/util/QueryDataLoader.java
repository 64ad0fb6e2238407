/*
 * Holds the latest query result and tells registered listeners each time it is replaced. loadPage
 * fetches the list through its own QueryPipsService, stores it, then calls notifiyAll, which sends
 * each listener, in registration order, a QueryDataLoaderEvent whose source is this loader.
 */
package com.dordenia.app.query.util;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.query.event.QueryDataLoaderEvent;
import com.dordenia.app.query.event.QueryDataLoaderListener;
import com.dordenia.app.query.processor.QueryPipsService;
import com.dordenia.framework.widget.basic.element.ListViewPage;

import java.util.ArrayList;
import java.util.List;

public class QueryDataLoader {

  private List<IsView> data = new ArrayList<IsView>();

  private QueryPipsService qif;

  private List<QueryDataLoaderListener> dataLoaderListeners;


  public QueryDataLoader() {
    qif = new QueryPipsService();
    dataLoaderListeners = new ArrayList<QueryDataLoaderListener>();
  }


  public void loadPage(List<String> keywords, String type, String tpid, ListViewPage page) {
    // Replaces the previous data even with null, which getDataList returns for null or empty
    // keywords.
    data = qif.getDataList(keywords, type, tpid, page);

    notifiyAll();
  }


  /**
   * Returns the stored list itself, so callers share it with the loader.
   */
  public List<IsView> getData() {
    return data;
  }

  public void addDataLoaderListener(QueryDataLoaderListener listener) {
    dataLoaderListeners.add(listener);
  }

  public void removeDataLoaderListener(QueryDataLoaderListener listener) {
    dataLoaderListeners.remove(listener);
  }

  public void notifiyAll() {
    QueryDataLoaderEvent e = new QueryDataLoaderEvent(this);
    for (QueryDataLoaderListener listener : dataLoaderListeners) {
      listener.dataChange(e);
    }
  }
}
