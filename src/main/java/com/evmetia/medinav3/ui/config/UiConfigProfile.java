/*
 * Holds the list of profile rows. Rows are either filled by Gson from @Expose fields or built by
 * hand through the deprecated parse method. That method reads an org.json object, accepts older
 * alternative key names and sorts the result by each row's order value.
 */
package com.evmetia.medinav3.ui.config;

import android.util.Log;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile-related configuration data
 */
public class UiConfigProfile {
    @Expose private List<UiConfigProfileRow> rows;

    public List<UiConfigProfileRow> getRows() {
        return rows;
    }

    public void setRows(List<UiConfigProfileRow> rows) {
        this.rows = rows;
    }

    /**
     * Parse loosely-formatted data into a configuration object
     *
     * @param json JSON object representation of the configuration data
     */
    @Deprecated
    public void parse(JSONObject json) {
        try {
            // Read first, so a missing rows array throws before this.rows is replaced and any
            // earlier list is kept. A failure inside the loop, by contrast, leaves a partly built,
            // unsorted list, because sorting comes last.
            JSONArray rows = json.getJSONArray("rows");
            this.rows = new ArrayList<>();

            // Parse JSON data into beans
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                UiConfigProfileRow r = new UiConfigProfileRow();

                // order and name are required: getInt and getString throw JSONException when
                // either is absent, which ends the whole parse.
                r.setOrder(row.getInt("order"));
                r.setName(row.getString("name"));

                // The newer key wins: bgColor is used if present, else the older bg. fontColor
                // likewise falls back to addressFontColor.
                if (row.has("bgColor")) {
                    r.setBgColor(row.getString("bgColor"));
                } else if (row.has("bg")) {
                    r.setBgColor(row.getString("bg"));
                }

                if (row.has("fontColor")) {
                    r.setFontColor(row.getString("fontColor"));
                } else if (row.has("addressFontColor")) {
                    r.setFontColor(row.getString("addressFontColor"));
                }

                if (row.has("buttonBgColor")) {
                    r.setButtonBgColor(row.getString("buttonBgColor"));
                }

                if (row.has("buttonFontColor")) {
                    r.setButtonFontColor(row.getString("buttonFontColor"));
                }

                if (row.has("subTitleFontColor")) {
                    r.setSubTitleFontColor(row.getString("subTitleFontColor"));
                }

                if (row.has("topTitleFontColor")) {
                    r.setTopTitleFontColor(row.getString("topTitleFontColor"));
                }

                if (row.has("imgUrl")) {
                    r.setImgUrl(row.getString("imgUrl"));
                }

                this.rows.add(r);
            }

            // Sort data by order
            Collections.sort(this.rows);
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), "Failed to parse JSON data", e);
        }
    }
}
