/*
 * Holds one save file's JSON in memory with a cursor of selected region and route. The readers and
 * writers act on whatever getRegionAt or getRegion and getRouteAt or getRoute last selected, so a
 * loop over regions moves that cursor and callers must select again by name afterwards. Changes
 * stay in memory until saveFile writes the whole JSON over the file. Route getters fall back to
 * -1, "empty" or "", so a route holding only its name reads as having no encounter.
 * setRegionRoutesFrom opens other Save objects over the app's .json files to copy a template
 * region's route names.
 */
package com.calrinia.routechart;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One save file in internal storage. Its JSON is {"Save": {"Version", "TotalDeaths", "Regions":
 * [{"Region", "Template", "Deletable", "Badges": [{"Badge", "Status"}], "Routes": [{"Route",
 * ...}]}]}}. A region and then a route are selected first, and the getters and setters act on that
 * selection. A route field that is missing reads as its empty value.
 */
public class Save {

    private Context context;
    private String fileName;
    private JSONObject json;
    /**
     * Null when "Regions" is empty, since optJSONObject(0) then gives null instead of throwing.
     */
    private JSONObject region;
    /**
     * Stays null until getRouteAt or getRoute runs, so a route getter must follow a route
     * selection.
     */
    private JSONObject route;

    /**
     * Opens a file of getFilesDir(), or for "current" the one named by "current_save_full". The
     * first region is selected.
     */
    public Save(Context context, String name) {
        this.context = context;
        if (name.equals("current"))
            name = context.getSharedPreferences(Constants.MY_PREFS_NAME, Context.MODE_PRIVATE)
                    .getString("current_save_full", "");
        fileName = name;
        String text = "";
        try {
            Scanner in = new Scanner(context.openFileInput(fileName), "UTF-8");
            // The lines are joined without separators; JSON needs no newlines between tokens, so
            // the parse is unaffected.
            while (in.hasNextLine()) {
                text = text.concat(in.nextLine());
            }
            in.close();
            json = new JSONObject(text);
            // When the file reads but has no "Save" or "Regions", getRegionsArray throws
            // JSONException, which lands in the catch below.
            region = getRegionsArray().optJSONObject(0);
        } catch (FileNotFoundException | JSONException e) {
            // A save that can't be read holds no regions, so every getter of the JSON throws.
            e.printStackTrace();
            json = new JSONObject();
        }
    }

    public void saveFile() {
        try {
            // MODE_PRIVATE replaces the whole file. Autoflush is off, and close flushes the text.
            PrintStream fout = new PrintStream(context.openFileOutput(fileName, Context.MODE_PRIVATE), false, "UTF-8");
            fout.print(json.toString());
            fout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public double getSaveVersion() throws JSONException {
        // A save without "Version" reads as 0.
        return json.getJSONObject("Save").optDouble("Version", 0);
    }

    public int getTotalDeaths() throws JSONException {
        return json.getJSONObject("Save").optInt("TotalDeaths", 0);
    }

    public void setTotalDeaths(int totalDeaths) throws JSONException {
        json.getJSONObject("Save").put("TotalDeaths", totalDeaths);
    }

    public JSONArray getRegionsArray() throws JSONException {
        return json.getJSONObject("Save").getJSONArray("Regions");
    }

    public int getRegionsSize() throws JSONException {
        return getRegionsArray().length();
    }

    /**
     * Selects region i and returns its name.
     */
    public String getRegionAt(int i) throws JSONException {
        // getJSONObject throws on an index out of range before the assignment, so the earlier
        // selection stays.
        region = getRegionsArray().getJSONObject(i);
        return getRegionName();
    }

    /**
     * Selects the first region with that name. When none matches, it throws, and the last region
     * tried stays selected.
     */
    public void getRegion(String name) throws JSONException {
        for (int i = 0; i < getRegionsSize(); i++) {
            if (getRegionAt(i).equals(name))
                return;
        }
        throw new JSONException("No region " + name);
    }

    public String getRegionName() throws JSONException {
        return region.getString("Region");
    }

    public boolean isTemplate() {
        return region.optBoolean("Template");
    }

    public boolean isDeletable() {
        return region.optBoolean("Deletable");
    }

    /**
     * Puts every route of the given region back at its empty values, keeping only its name.
     */
    public JSONObject resetRegionRoutes(JSONObject regionObj) throws JSONException {
        // Changes the given object in place and returns that same object. Each route becomes a new
        // object holding only "Route", so every route getter then returns its default.
        JSONArray routes = regionObj.getJSONArray("Routes");
        for (int i = 0; i < routes.length(); i++) {
            routes.put(i, new JSONObject().put("Route", routes.getJSONObject(i).getString("Route")));
        }
        return regionObj;
    }

    /**
     * Replaces the selected region's routes with those of the template region of that name, found
     * among the saves in getFilesDir(), at their empty values.
     */
    public void setRegionRoutesFrom(String name) throws JSONException {
        // Files are searched in the order list() gives them, and the first template region with
        // the name wins. If none matches, the routes stay as they were, with no error.
        String[] files = context.getFilesDir().list();
        for (int i = 0; i < files.length; i++) {
            if (files[i].contains(".json")) {
                Save template = new Save(context, files[i]);
                for (int k = 0; k < template.getRegionsSize(); k++) {
                    if (template.getRegionAt(k).equals(name) && template.isTemplate()) {
                        // template.region is the region getRegionAt(k) just selected. Only the
                        // template's in-memory copy is reset, because template.saveFile is never
                        // called.
                        region.put("Routes", resetRegionRoutes(template.region).getJSONArray("Routes"));
                        return;
                    }
                }
            }
        }
    }

    public boolean containsBadges() {
        return region.has("Badges");
    }

    /**
     * The selected region's badges, name to "on" or "off", in their stored order.
     */
    public Map<String, String> getBadges() throws JSONException {
        Map<String, String> badges = new LinkedHashMap<>();
        // optJSONArray yields null for a region without "Badges", which gives an empty map instead
        // of an exception.
        JSONArray badges_arr = region.optJSONArray("Badges");
        for (int i = 0; badges_arr != null && i < badges_arr.length(); i++) {
            JSONObject badge = badges_arr.getJSONObject(i);
            // A duplicated badge name keeps its first position in the map but takes the last
            // status read.
            badges.put(badge.getString("Badge"), badge.getString("Status"));
        }
        return badges;
    }

    public void insertBadges(List<String> names) throws JSONException {
        JSONArray badges_arr = new JSONArray();
        for (String name : names) {
            // Every inserted badge starts "off", and the new array replaces any badges the region
            // had.
            badges_arr.put(new JSONObject().put("Badge", name).put("Status", "off"));
        }
        region.put("Badges", badges_arr);
    }

    public void setBadge(int index, String status) throws JSONException {
        // index is the position in the stored "Badges" array; it matches getBadges' order only
        // while names are unique.
        region.getJSONArray("Badges").getJSONObject(index).put("Status", status);
    }

    public void replaceBadge(String oldName, String newName) throws JSONException {
        JSONArray badges_arr = region.getJSONArray("Badges");
        for (int i = 0; i < badges_arr.length(); i++) {
            // Renames every badge named oldName, not just the first one.
            if (badges_arr.getJSONObject(i).getString("Badge").equals(oldName))
                badges_arr.getJSONObject(i).put("Badge", newName);
        }
    }

    public int getRoutesSize() throws JSONException {
        return region.getJSONArray("Routes").length();
    }

    public void getRouteAt(int j) throws JSONException {
        route = region.getJSONArray("Routes").getJSONObject(j);
    }

    /**
     * Searches only the selected region. On no match it throws, and the last route tried stays
     * selected.
     */
    public void getRoute(String name) throws JSONException {
        for (int j = 0; j < getRoutesSize(); j++) {
            getRouteAt(j);
            if (getRouteName().equals(name))
                return;
        }
        throw new JSONException("No route " + name);
    }

    public String getRouteName() throws JSONException {
        return route.getString("Route");
    }

    public int getRouteCatchNum() {
        // -1 means no catch number; Tab1 relies on this when it looks for the highest number.
        return route.optInt("CatchNum", -1);
    }

    public void setRouteCatchNum(int catchNum) throws JSONException {
        route.put("CatchNum", catchNum);
    }

    public int getRouteFailNum() {
        return route.optInt("FailNum", -1);
    }

    public void setRouteFailNum(int failNum) throws JSONException {
        route.put("FailNum", failNum);
    }

    public int getRouteDeathNum() {
        return route.optInt("DeathNum", -1);
    }

    public void setRouteDeathNum(int deathNum) throws JSONException {
        route.put("DeathNum", deathNum);
    }

    public String getRoutePkmnCaught() {
        // "empty" is also the encounter-status default, and Tab1 treats a route with that status
        // as having no encounter.
        return route.optString("PkmnCaught", "empty");
    }

    public void setRoutePkmnCaught(String pkmn) throws JSONException {
        route.put("PkmnCaught", pkmn);
    }

    public String getRoutePkmnState() {
        return route.optString("PkmnState", "empty");
    }

    public void setRoutePkmnState(String state) throws JSONException {
        route.put("PkmnState", state);
    }

    public String getRoutePkmnNickname() {
        return route.optString("PkmnNickname", "empty");
    }

    public void setRoutePkmnNickname(String nickname) throws JSONException {
        route.put("PkmnNickname", nickname);
    }

    public String getRouteEncounterStatus() {
        return route.optString("EncounterStatus", "empty");
    }

    public void setRouteEncounterStatus(String status) throws JSONException {
        route.put("EncounterStatus", status);
    }

    public String getRouteNotes() {
        return route.optString("Notes", "");
    }

    public void setRouteNotes(String notes) throws JSONException {
        route.put("Notes", notes);
    }

    public int getRoutePkmnColor() {
        return route.optInt("PkmnColor", -1);
    }

    public void setRoutePkmnColor(int color) throws JSONException {
        route.put("PkmnColor", color);
    }
}
