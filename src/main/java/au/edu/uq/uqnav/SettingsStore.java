/*
 * Keeps user settings in the private SharedPreferences file "UQnavSettings" through a single
 * shared instance. The boolean getters default to false when a key is unset, so the "disable" keys
 * are inverted to make GPS and the shake gesture enabled by default. The map view type is stored
 * as the text "satellite" or "standard".
 */
package au.edu.uq.uqnav;

import android.content.Context;
import android.content.SharedPreferences;

import au.edu.uq.uqnav.util.BooleanPreferenceWriter;
import au.edu.uq.uqnav.util.IntPreferenceWriter;

public class SettingsStore
{
    private static SettingsStore instance = null;

    private SharedPreferences prefs = null;

    private SettingsStore(Context context)
    {
        this.prefs =
                context.getSharedPreferences("UQnavSettings", Context.MODE_PRIVATE);
    }

    /**
     * Only the context from the first call is used to open the preferences.
     */
    public static SettingsStore getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new SettingsStore(context);
        }
        return instance;
    }

    public int getCurrentCampus()
    {
        // Returns -1 when no campus has been saved.
        return prefs.getInt("CURRENT_CAMPUS", -1);
    }

    public void setCurrentCampus(int id)
    {
        SharedPreferences.Editor editor = prefs.edit();
        new IntPreferenceWriter(editor, "CURRENT_CAMPUS").save(id);
    }

    public void setBoolean(String key, boolean value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        new BooleanPreferenceWriter(editor, key).save(value);
    }

    /**
     * commit writes synchronously; its boolean result is not checked.
     */
    public void setSatelliteView(boolean aIsSatelliteView)
    {
        SharedPreferences.Editor editor = prefs.edit();
        if (aIsSatelliteView)
        {
            editor.putString("MAP_VIEW_TYPE", "satellite");
        }
        else
        {
            editor.putString("MAP_VIEW_TYPE", "standard");
        }
        editor.commit();
    }


    public boolean getBoolean(String key)
    {
        return prefs.getBoolean(key, false);
    }

    public boolean isSatelliteView()
    {
        // An unset value counts as "standard", so this returns false.
        return "satellite".equals(prefs.getString("MAP_VIEW_TYPE", "standard"));
    }

    public boolean isGpsEnabled()
    {
        // The stored flag means disabled, so an unset key leaves GPS enabled.
        return !getBoolean("MAP_DISABLE_GPS");
    }

    public boolean isShakeGestureEnabled()
    {
        // Inverted the same way as isGpsEnabled: an unset key leaves the shake gesture enabled.
        return !getBoolean("MAP_DISABLE_SHAKE_GESTURE");
    }

    public boolean isAutoZoomAndCentre()
    {
        return getBoolean("MAP_AUTO_ZOOM_AND_CENTRE");
    }

    public boolean isWayfinderArrowRotating()
    {
        return getBoolean("MAP_WAYFINDER_BAR_ROTATING_ARROW");
    }

    public boolean isCarParkingOverlayShown()
    {
        return getBoolean("MAP_SHOW_CAR_PARKING_OVERLAYS");
    }

    public boolean isMotorcycleParkingOverlayShown()
    {
        return getBoolean("MAP_SHOW_MOTORCYCLE_PARKING_OVERLAYS");
    }

    public boolean isDisabledParkingOverlayShown()
    {
        return getBoolean("MAP_SHOW_DISABLED_PARKING_OVERLAYS");
    }

    public boolean isConstructionOverlayShown()
    {
        return getBoolean("MAP_SHOW_CONSTRUCTION_OVERLAYS");
    }

    public boolean isSafePathsOverlayShown()
    {
        return getBoolean("MAP_SHOW_SAFE_PATHS_OVERLAYS");
    }
}
