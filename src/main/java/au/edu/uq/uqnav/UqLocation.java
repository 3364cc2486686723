/*
 * Holds the attributes of a campus location, with -1 in the ids and coordinates meaning "not set"
 * until a setter runs. Callers fill it through setters and read it back through getters. The query
 * helpers treat a parent id above zero as a real parent, a building number other than empty or "0"
 * as present, and certain codes as buildings.
 */
package au.edu.uq.uqnav;

import com.google.android.maps.GeoPoint;

/**
 * Location object model containing attributes of a UQnav location
 */
public class UqLocation {

    /**
     * Every int id and both coordinates start at -1 as the unset marker, and UqEvent tests for
     * these values to decide what to fill from the database.
     */
    private int id = -1;
    private int parentId = -1;
    private int campusId = -1;
    private int coordId = -1;
    private String locationTitle;
    private String text;
    private String code;
    private double longitude = -1;
    private double latitude = -1;
    private String image;
    private String dynamicAttribute;
    public String infoDesc;

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setCampusId(int campusId) {
        this.campusId = campusId;
    }

    public void setCoordId(int coordId) {
        this.coordId = coordId;
    }

    public int getId() {
        return this.id;
    }

    public int getParentId() {
        return this.parentId;
    }

    public void setLocationTitle(String locationTitle) {
        this.locationTitle = locationTitle;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public GeoPoint toGeoPoint() {
        // Degrees are scaled to microdegrees and truncated toward zero, so -27.4975 becomes
        // -27497500; unset coordinates give (-1000000, -1000000).
        return new GeoPoint((int) (latitude * 1e6) , (int) (longitude * 1e6));
    }

    public int getCampusId() {
        return campusId;
    }

    public void setDynamicAttribute(String dynamicAttribute) {
        this.dynamicAttribute = dynamicAttribute;
    }

    public boolean hasParent() {
		// Both the default -1 and 0 count as having no parent.
		return parentId > 0;
	}

    public int getCoordId() {
        return coordId;
    }

    public String getLocationTitle() {
        return locationTitle;
    }

    public String getCode() {
        return code;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getDynamicAttribute() {
        return dynamicAttribute;
    }

    /**
     * The list queries format a missing building number as "0", which counts as none.
     */
    public boolean hasBuildingNumber() {
        // A null or empty value also counts as no number.
        return dynamicAttribute != null && dynamicAttribute.length() > 0 && !dynamicAttribute.equals("0");
    }

    public boolean isBuilding() {

        // A code counts as a building if it contains "bld" anywhere or is exactly "4".
        return code != null && (code.contains("bld") || code.equals("4"));
    }

    @Override
    public String toString() {
        return "UqLocation{" +
                "id=" + id +
                ", parentId=" + parentId +
                ", campusId=" + campusId +
                ", coordId=" + coordId +
                ", locationTitle='" + locationTitle + '\'' +
                ", text='" + text + '\'' +
                ", code='" + code + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", image='" + image + '\'' +
                ", dynamicAttribute='" + dynamicAttribute + '\'' +
                ", info_desc='" + infoDesc + '\'' +
                '}';
    }
}
