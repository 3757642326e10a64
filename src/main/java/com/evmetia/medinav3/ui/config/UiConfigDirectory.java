/*
 * Describes the directory screen: a top title, a list of tiles, a background colour and a top
 * image URL. The fields are filled either by Gson, through the @Expose fields, or by the manual
 * parse method, which sets topTitle, tiles and bgColor but not topImgUrl.
 */
package com.evmetia.medinav3.ui.config;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UiConfigDirectory {
  private static final String TAG = UiConfigDirectory.class.getSimpleName();

  @Expose private UiConfigLabel topTitle;
  @Expose private UiConfigDirectoryTileList tiles;
  @Expose private String bgColor;
  @Expose private String topImgUrl;

  /**
   * Private, so instances come from Gson or from code inside this class.
   */
  private UiConfigDirectory() {
  }

  public UiConfigLabel getTopTitle() {
    return topTitle;
  }

  public void setTopTitle(UiConfigLabel topTitle) {
    this.topTitle = topTitle;
  }

  public UiConfigDirectoryTileList getTiles() {
    return tiles;
  }

  public void setTiles(UiConfigDirectoryTileList tiles) {
    this.tiles = tiles;
  }

  public String getBgColor() {
    return bgColor;
  }

  private void setBgColor(String bgColor) {
    this.bgColor = bgColor;
  }

  public String getTopImgUrl() {
    return topImgUrl;
  }

  public void setTopImgUrl(String imgUrl){
    this.topImgUrl = imgUrl;
  }


  /**
   * Manual parser. optString returns "" for missing keys, so absent colours and labels leave the
   * fields unset. optJSONObject returns null when "topTitle" is missing. getJSONObject throws when
   * "tiles" is missing, which skips everything after that point, so its null check never runs.
   * This is the only parser in these
   * files that sets bgColor.
   */
  @Deprecated
  public void parse(JSONObject directory) {
    if (directory != null) {
      try {
        String bgColor = directory.optString("bgColor");
        if (!TextUtils.isEmpty(bgColor)) {
          this.setBgColor(bgColor);
        }
        JSONObject topTitleObj = directory.optJSONObject("topTitle");
        if (topTitleObj != null) {
          // A new label is created only when "topTitle" is an object, and it replaces any earlier
          // title.
          this.topTitle = new UiConfigLabel();
          String fontColor = topTitleObj.optString("fontColor");
          if (!TextUtils.isEmpty(fontColor)) {
            this.topTitle.setFontColor(fontColor);
          }
          String label = topTitleObj.optString("label");
          if (!TextUtils.isEmpty(label)) {
            this.topTitle.setLabel(label);
          }
        }
        JSONObject tilesObj = directory.getJSONObject("tiles");
        if (tilesObj != null) {
          // Replaces any tile list Gson set earlier, even if the rows fail to parse later.
          this.tiles = new UiConfigDirectoryTileList();
          String fontColor = tilesObj.optString("fontColor");
          if (!TextUtils.isEmpty(fontColor)) {
            this.tiles.setFontColor(fontColor);
          }

          // Throws when "rows" is missing, and the outer catch then leaves tiles with only its
          // font colour and no rows.
          JSONArray rowsObj = tilesObj.getJSONArray("rows");
          if (rowsObj != null) {
            ArrayList<UiConfigDirectoryTile> tiles = new ArrayList<>();
            for (int j = 0; j< rowsObj.length(); j++) {
              // Throws when an element is not an object. The outer catch then ends the loop, and
              // setRows is never reached.
              JSONObject rowObj = rowsObj.getJSONObject(j);
              if (rowObj != null) {
                try
                {
                  // Each row needs imgUrl, label, order, query_key and target. If one is missing,
                  // only that row is skipped. With one complete row and one without "target", the
                  // list holds one tile. url, query_key2, localizedLabel and message are not read
                  // here.
                  UiConfigDirectoryTile tile = new UiConfigDirectoryTile();
                  String imageUrl = rowObj.getString("imgUrl");
                  tile.setImgUrl(imageUrl);
                  String label = rowObj.getString("label");
                  tile.setLabel(label);
                  int order = rowObj.getInt("order");
                  tile.setOrder(order);
                  String queryKey = rowObj.getString("query_key");
                  tile.setQueryKey(queryKey);
                  String target = rowObj.getString("target");
                  tile.setTarget(target);
                  tiles.add(tile);
                }
                catch (JSONException je)
                {
                  Log.e(TAG, "skipped " + rowObj.toString(), je);
                }
              }
            }
            this.tiles.setRows(tiles);
          }
        }
      } catch (JSONException e) {
        Log.e(TAG, "Failed to parse JSON data", e);
      }
    }
  }
}
