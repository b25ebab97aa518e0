package com.valdavia.app.data;

/**
 * One app of the recommendations, or one content of the hub: its title, image, icon, link and
 * category.
 */
public class AppItem {
  private String title;
  private String imageUrl;
  private String iconUrl;
  private String linkUrl;
  private String category;

  public String getTitle() {
    return title;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public String getIconUrl() {
    return iconUrl;
  }

  public String getLinkUrl() {
    return linkUrl;
  }

  public String getCategory() {
    return category;
  }
}
