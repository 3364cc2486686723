/*
 * Shows the settings screen from R.xml.settings, saves every change into SettingsStore, and logs
 * each change as an analytics event. onCreatePreferences calls setupPreferences, which loads the
 * XML, gets the store and attaches a change listener to nine keys, and then sets the map-type list
 * from the stored satellite flag. Each boolean listener writes the new value under the same key it
 * listens to and reports it through trackPreferenceToggle or trackOverlayToggle. The map-type
 * listener stores true for "satellite" and false for any other value. The tracker those listeners
 * use is fetched in onResume.
 */
package au.edu.uq.uqnav;

import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class PreferencesFragment extends PreferenceFragmentCompat
{
    /**
     * Assigned in setupPreferences; onCreatePreferences reads it right after, so that call must
     * come first.
     */
    private SettingsStore mapSettings;
    private Tracker analyticsTracker;

    /**
     * Every key passed to findPreference must exist in R.xml.settings once it has been loaded.
     */
    private void setupPreferences()
    {
        addPreferencesFromResource(R.xml.settings);
        mapSettings = SettingsStore.getInstance(getActivity());

        // These listeners call analyticsTracker, which is set in onResume(), not here. A change
        // that arrives before onResume() has run would hit a null tracker.
        findPreference("MAP_VIEW_TYPE").setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener(){
                    @Override
                    public boolean onPreferenceChange(Preference listPreference, Object newValue){
                        // Any value other than "satellite", for example "standard", gives false.
                        Boolean value = "satellite".equals(newValue);
                        mapSettings.setSatelliteView(value);

                        analyticsTracker.send(
                                new HitBuilders.EventBuilder()
                                        .setCategory(getString(R.string.analytics_category_settings))
                                        .setAction(getString(R.string.analytics_action_map_type))
                                        .setLabel(value ? getString(R.string.analytics_label_satellite) : getString(R.string.analytics_label_standard))
                                        .build()
                        );

                        // Returning true lets the list preference keep the new value and update
                        // its display.
                        return true;
                    }
                }
        );

        findPreference("MAP_DISABLE_GPS").setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener(){
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue){
                        // Casts newValue to Boolean, so this key must belong to a preference that
                        // reports a Boolean.
                        mapSettings.setBoolean("MAP_DISABLE_GPS", (Boolean) newValue);
                        trackPreferenceToggle(getString(R.string.analytics_label_disable_gps), (Boolean) newValue);
                        return true;
                    }
                }
        );

        findPreference("MAP_DISABLE_SHAKE_GESTURE").setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener(){
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue){
                        mapSettings.setBoolean("MAP_DISABLE_SHAKE_GESTURE", (Boolean) newValue);
                        trackPreferenceToggle(getString(R.string.analytics_label_disable_shake_gesture), (Boolean) newValue);
                        return true;
                    }
                }
        );

        findPreference("MAP_WAYFINDER_BAR_ROTATING_ARROW").setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener(){
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue){
                        mapSettings.setBoolean("MAP_WAYFINDER_BAR_ROTATING_ARROW", (Boolean) newValue);
                        trackPreferenceToggle(getString(R.string.analytics_label_small_wayfinder_arrow), (Boolean) newValue);
                        return true;
                    }
                }
        );

        findPreference("MAP_SHOW_CAR_PARKING_OVERLAYS").setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // These overlay listeners save the value under their own key and report it
                        // as an overlay enable or disable.
                        Boolean value = (Boolean) newValue;

                        mapSettings.setBoolean("MAP_SHOW_CAR_PARKING_OVERLAYS", value);
                        trackOverlayToggle(getString(R.string.analytics_label_overlay_parking), value);
                        return true;
                    }
                }
        );

        findPreference("MAP_SHOW_MOTORCYCLE_PARKING_OVERLAYS").setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        Boolean value = (Boolean) newValue;

                        mapSettings.setBoolean("MAP_SHOW_MOTORCYCLE_PARKING_OVERLAYS", value);
                        trackOverlayToggle(getString(R.string.analytics_label_overlay_motorcycle_parking), value);
                        return true;
                    }
                }
        );

        findPreference("MAP_SHOW_DISABLED_PARKING_OVERLAYS").setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        Boolean value = (Boolean) newValue;

                        mapSettings.setBoolean("MAP_SHOW_DISABLED_PARKING_OVERLAYS", value);
                        trackOverlayToggle(getString(R.string.analytics_label_overlay_disabled_parking), value);
                        return true;
                    }
                }
        );

        findPreference("MAP_SHOW_SAFE_PATHS_OVERLAYS").setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        Boolean value = (Boolean) newValue;

                        mapSettings.setBoolean("MAP_SHOW_SAFE_PATHS_OVERLAYS", value);
                        trackOverlayToggle(getString(R.string.analytics_label_overlay_safe_paths), value);
                        return true;
                    }
                }
        );

        findPreference("MAP_SHOW_CONSTRUCTION_OVERLAYS").setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        Boolean value = (Boolean) newValue;

                        mapSettings.setBoolean("MAP_SHOW_CONSTRUCTION_OVERLAYS", value);
                        trackOverlayToggle(getString(R.string.analytics_label_overlay_construction_zones), value);
                        return true;
                    }
                }
        );
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        // setupPreferences must run before mapSettings is read to set the map-type list's value.
        setupPreferences();
        ((ListPreference) findPreference("MAP_VIEW_TYPE")).setValue(mapSettings.isSatelliteView() ? "satellite" : "standard");
    }

    /**
     * Chooses the enable-overlay action when enabled is true and the disable-overlay action
     * otherwise, with the overlay's label, under the settings category.
     */
    protected void trackOverlayToggle(String overlayLabel, Boolean enabled)
    {
        String action = enabled ? getString(R.string.analytics_action_enable_overlay) : getString(R.string.analytics_action_disable_overlay);

        analyticsTracker.send(
                new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.analytics_category_settings))
                        .setAction(action)
                        .setLabel(overlayLabel)
                        .build()
        );
    }

    /**
     * Same pattern as trackOverlayToggle, with the activate or deactivate preference actions.
     */
    protected void trackPreferenceToggle(String prefLabel, Boolean enabled)
    {
        String action = enabled ? getString(R.string.analytics_action_activate_pref) : getString(R.string.analytics_action_deactivate_pref);

        analyticsTracker.send(
                new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.analytics_category_settings))
                        .setAction(action)
                        .setLabel(prefLabel)
                        .build()
        );
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Fetched every time the fragment resumes, from the application's shared tracker.
        analyticsTracker = ((UqNavApplication)getActivity().getApplication()).getTracker();
    }
}
