package com.valdavia.app.data;

/**
 * Plain holder for one config entry. RecommendAppActivity reads type, count and key from it to
 * weigh solbedor.
 */
public class AppEntry {
  private String type;
  private String label;
  private int count;
  private String key;

  public String getType() {
    return type;
  }
  public void setType(String type) {
    this.type = type;
  }

  public String getLabel() {
    return label;
  }
  public void setLabel(String label) {
    this.label = label;
  }

  public int getCount() {
    return count;
  }
  public void setCount(int count) {
    this.count = count;
  }

  public String getKey() {
    return key;
  }
  public void setKey(String key) {
    this.key = key;
  }
}
