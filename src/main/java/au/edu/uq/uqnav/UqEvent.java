/*
 * Builds an event from a JSON object and fills in its place from the campus database. fromJson
 * rejects an object only when both its event fields and its location fields are incomplete.
 * Otherwise the private constructor copies each present field. If a location id was given, it then
 * looks that location up and fills the parent id, code and coordinate id, plus latitude, longitude
 * and location title wherever the JSON left them unset.
 */
package au.edu.uq.uqnav;

import android.content.Context;
import android.util.Log;

import au.edu.uq.uqnav.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event object model containing attributes returned by json response
 */
public class UqEvent extends UqLocation {

    private String title;
    private String info;
    private String locationInfo;
    private String startDate;
    private String startTime;
    private String endDate;
    private String endTime;
    private String icon;
    private String url;
    private JSONObject jsonEventObject;

    /**
     * Constructor for instantiating and populating an Event object from a JSON Object
     *
     * @param context
     * @param object  JSON Object used to populate Event
     * @throws JSONException
     */
    private UqEvent(Context context, JSONObject object) throws JSONException {
        // This assignment must come first, because hasField reads jsonEventObject.
        jsonEventObject = object;
        // A null object leaves every field at its default, including id -1, so no database lookup
        // happens.
        if (object != null) {
            if (hasField("title")) setTitle(object.getString("title"));
            if (hasField("info")) setInfo(object.getString("info"));
            if (hasField("location_info")) setLocationInfo(object.getString("location_info"));
            if (hasField("location_title"))
                setLocationTitle(object.getString("location_title"));
            // The id arrives as a string, so "123" becomes 123; a non-numeric value throws
            // NumberFormatException, which escapes fromJson uncaught.
            if (hasField("uqnav_id")) setId(Integer.parseInt(object.getString("uqnav_id")));
            if (hasField("latitude")) {
                String latString = object.getString("latitude");
                setLatitude(Double.parseDouble(latString));
            }
            if (hasField("longitude")) {
                String lonString = object.getString("longitude");
                setLongitude(Double.parseDouble(lonString));
            }
            if (hasField("start_date")) setStartDate(object.getString("start_date"));
            if (hasField("start_time")) setStartTime(object.getString("start_time"));
            if (hasField("end_date")) setEndDate(object.getString("end_date"));
            if (hasField("end_time")) setEndTime(object.getString("end_time"));
            if (hasField("icon")) setIcon(object.getString("icon"));
            if (hasField("url")) setUrl(object.getString("url"));
            // -1 is UqLocation's default id, so this branch runs only when the JSON supplied a
            // uqnav_id other than -1.
            if (getId() != -1) {
                try {
                    final UqLocation uq = CampusDatabase.getInstance(context).getLocationById(getId());
                    setParentId(uq.getParentId());
                    setCode(uq.getCode());
                    setCoordId(uq.getCoordId());
                    // -1.0 is the inherited "unset" default. With uqnav_id "123" and no latitude
                    // in the JSON, latitude stays -1.0 and the database value replaces it; a real
                    // coordinate of exactly -1.0 is replaced the same way.
                    if (getLatitude() == -1.0) setLatitude(uq.getLatitude());
                    if (getLongitude() == -1.0) setLongitude(uq.getLongitude());
                    if (!StringUtils.hasText(getLocationTitle()))
                        setLocationTitle(uq.getLocationTitle());
                } catch (RuntimeException rte) {
                    Log.d("myLog", "Error getting UQnav Location. ID: " + getId());
                }
            }
        }
    }

    /**
     * An object with title, start_date and start_time is always built, and so is one lacking
     * start_time that has a uqnav_id. One lacking start_time, uqnav_id and latitude gives null. A
     * null json skips every check and yields an event with only default fields.
     */
    public static UqEvent fromJson(Context ctx, JSONObject json) throws JSONException {
        if (json != null && (!isPresent("title", json) || !isPresent("start_date", json) || !isPresent("start_time", json))) {
            Log.d("myLog", "Malformed JSON Object - Failed Title, Start Date &/or Start Time");
            if (!isPresent("uqnav_id", json) && (
                    !isPresent("location_title", json) || !isPresent("latitude", json) || !isPresent("longitude", json))) {
                Log.d("myLog", "Malformed JSON Object - Failed UQnav ID [OR] Location Title, Latitude, &/or Longitude");
                return null;
            }
        }
        return new UqEvent(ctx, json);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Assign the description of the event's location as provided by the response
     *
     * @param locationInfo
     */
    public void setLocationInfo(String locationInfo) {
        this.locationInfo = locationInfo;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Convenience method - determine if a particular field is present and not null in the JSON Object
     *
     * @param field field being queried
     * @return true or false, depending on whether field has an assigned value
     */
    private boolean hasField(String field) throws JSONException {
        // A key counts as set when it exists and is not JSON null; a null value counts only if its
        // string form is not "null".
        return jsonEventObject.has(field) && (!jsonEventObject.isNull(field) || !jsonEventObject.getString(field).equals("null"));
    }

    /**
     * Static form of hasField for use before an instance exists; the object passed in must be
     * non-null.
     */
    private static boolean isPresent(String field, JSONObject event) throws JSONException {
        return event.has(field) && (!event.isNull(field) || !event.getString(field).equals("null"));
    }

    @Override
    public String toString() {
        // The location fields inherited from UqLocation are left out.
        return "UqEvent{" +
                "jsonEventObject=" + jsonEventObject +
                ", eventTitle='" + title + '\'' +
                ", eventInfo='" + info + '\'' +
                ", locationInfo='" + locationInfo + '\'' +
                ", startDate='" + startDate + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endDate='" + endDate + '\'' +
                ", endTime='" + endTime + '\'' +
                ", eventIcon='" + icon + '\'' +
                ", eventUrl='" + url + '\'' +
                '}';
    }
}
