package com.valdavia.app.data;

import java.util.ArrayList;
import java.util.List;

/** A list of items as the servers send it: {"items":[..]}. */
public class AppListResponse {
  private ArrayList<AppItem> items;

  public List<AppItem> getItems() {
    return items;
  }
}
