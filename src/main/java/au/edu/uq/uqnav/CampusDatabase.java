/*
 * Serves every database read the app makes through one shared instance, which wraps a read-only
 * SQLite connection prepared by DatabaseHelper. The constructor first has the helper make sure the
 * bundled database file exists, then opens the connection that all query methods share. Most
 * queries are SQL strings built by concatenation and are limited to the campus id that AppSession
 * currently reports. Methods that return a Cursor leave closing it to the caller. Methods that
 * return strings, counts or UqLocation objects read the rows themselves and close their cursor.
 */
package au.edu.uq.uqnav;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.provider.BaseColumns;
import android.util.Log;

import au.edu.uq.uqnav.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wrapper for the myriad of SQL queries needed to locate data we need.
 */
public class CampusDatabase
{
    /**
     * Created on the first getInstance call. There is no locking around the null check.
     */
    private static CampusDatabase instance;

    /**
     * Copies the bundled database into place if needed and hands out the SQLiteDatabase.
     */
    private final DatabaseHelper helper;
    /**
     * Used to build android.resource URIs that point at the per-type icon drawables.
     */
    private final String packageName;
    /**
     * Connection shared by every query method. It is assigned in the constructor through
     * getDatabase, so queries assume it is already set.
     */
    private SQLiteDatabase database;

    private CampusDatabase(Context context)
    {
        packageName = context.getPackageName();

        this.helper = new DatabaseHelper(context);
        try
        {
            // If the file is absent, this copies the asset database into place. Exceptions are
            // printed and construction continues, but an Error thrown by the helper is not an
            // Exception, so it passes through this catch.
            helper.ensureDatabase();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Opens the connection now so later query methods can use the field directly.
        getDatabase();
    }

    /**
     * Only the context passed on the first call is used. The context arguments of later calls are
     * ignored.
     */
    public static CampusDatabase getInstance(Context context)
    {
        if (instance == null) instance = new CampusDatabase(context);
        return instance;
    }

    /**
     * Builds a SQL IN list of quoted values, for example [3, 7] gives "('3','7',", which the trim
     * below turns into "('3','7')". An empty list returns null.
     */
    private String idListToSql(List<Integer> ids)
    {
        if (ids.size() == 0) return null;

        String result = "(";
        for (int i = 0; i < ids.size(); i++)
        {
            result += "'" + String.valueOf(ids.get(i)) + "',";
        }
        // Drops the trailing comma left by the loop before closing the parenthesis.
        return result.substring(0, result.length() - 1) + ")";
    }

    /*
          Querying methods for database data
          */
    public Cursor searchLocations(String search)
    {
        // Each output column is aliased to its own name. Callers that need other column names use
        // searchLocationsWithColumns directly.
        Map<String, String> outputColumnMap = new HashMap<String, String>();
        outputColumnMap.put("title", "title");
        outputColumnMap.put("image", "image");
        outputColumnMap.put("data", "data");

        return searchLocationsWithColumns(search, outputColumnMap);
    }

    /**
     * outputColumnMap must map the keys "title", "data" and "image" to the alias wanted for each;
     * a missing key puts the text null into the SQL. A null or empty search returns null instead
     * of a cursor.
     */
    public Cursor searchLocationsWithColumns(String search,
                                             Map<String, String> outputColumnMap)
    {
        if (search == null || search.length() == 0) return null;
        // Doubling single quotes keeps the term inside the SQL string literals below, for example
        // "O'Brien" becomes "O''Brien".
        String cleansed = search.replaceAll("'", "''");

        StringBuilder query = new StringBuilder();
        query.append("SELECT l.id as ");
        query.append(BaseColumns._ID);
        query.append(", title as ");
        query.append(outputColumnMap.get("title"));
        query.append(", l.id as ");
        query.append(outputColumnMap.get("data"));
        query.append(", building_num, word");
        query.append(", 'android.resource://");
        query.append(packageName);
        query.append("/drawable/icon_type_' || t.code as ");
        query.append(outputColumnMap.get("image"));

        query.append(" FROM locations l  ");
        // The left joins keep locations that have no type or no keywords. The keyword joins can
        // produce one row per keyword, and GROUP BY l.id later folds these back to one row per
        // location.
        query.append(" LEFT JOIN types t ON(t.id = l.primary_type_id) ");
        query.append(" LEFT JOIN keywords_locations kl ON(l.id = kl.location_id) ");
        query.append(" LEFT JOIN keywords k ON(kl.keyword_id = k.id) ");
        query.append(" WHERE campus_id = '");
        query.append(getCurrentCampusId());
        query.append("' AND (");

        String building_num = "";
        // matches() needs the whole term to fit, so "building 078a" and "78" match with group 3
        // being "078a" and "78". "Building 5", which has a capital B, and "78 lab" do not match.
        // Only the title and keyword tests then apply.
        Pattern pattern = Pattern.compile("^(building)?( )?([0-9]+[a-z]?)");
        Matcher matcher = pattern.matcher(cleansed);
        if (matcher.matches())
        {
            // we're probably looking for a building number
            building_num = matcher.group(3);

            // strip out leading zero
            while (building_num.startsWith("0"))
            {
                building_num = building_num.substring(1);
            }
            // Campus 0 matches building numbers by prefix and other campuses by substring. For
            // "78", campus 0 finds "78" and "781", while other campuses also find "178". In LIKE,
            // "%%" acts as a single wildcard.
            if (getCurrentCampusId() == 0)
            {
                query.append(" building_num LIKE '");
                query.append(building_num);
                query.append("%%' OR ");
            }
            else
            {
                query.append(" building_num LIKE '%%");
                query.append(building_num);
                query.append("%%' OR ");
            }
        }
        // The title matches when it starts with the term or has a word after a space that starts
        // with it. For "lib", "Library" and "Main Library" match. A keyword matches when it starts
        // with the term.
        query.append(" l.title LIKE '");
        query.append(cleansed);
        query.append("%%' OR l.title LIKE '%% ");
        query.append(cleansed);
        query.append("%%' ");
        query.append(" OR kl.keyword_id IN (SELECT id FROM keywords WHERE word LIKE '");
        query.append(cleansed);
        query.append("%%' )) ");
        query.append(" GROUP BY l.id ");

        if (!building_num.isEmpty())
        {
            // t.code <> 'bld' is 0 for buildings and 1 for everything else, so buildings come
            // first, then rows are ordered by building number and title.
            query.append(" ORDER BY t.code <> 'bld', building_num , l.title ");
        }
        else
        {
            query.append(" ORDER BY l.title ");
        }

        // The caller owns the returned cursor and must close it.
        return database.rawQuery(query.toString(), null);
    }

    /**
     * Returns null for a null or empty list. Rows are ordered by campus, then title, and carry the
     * primary type's code as type_code, which is null when no type row joins.
     */
    public Cursor queryLocationsByIds(List<Integer> ids)
    {
        if (ids == null || ids.size() == 0) return null;

        String queryIds = idListToSql(ids);

        String sql = "SELECT DISTINCT " +
                "l.id AS " + BaseColumns._ID + ", " +
                "t.code AS type_code, " + " " +
                " l.primary_type_id, " +
                "l.campus_id AS campus_id, " +
                "l.title AS title " +
                " FROM locations l " +
                " LEFT JOIN types t ON (t.id = l.primary_type_id) " +
                " WHERE l.id IN " + queryIds +
                " ORDER BY campus_id, title";

        return database.rawQuery(sql, null);
    }

    /**
     * Opens the helper's readable database on the first call and reuses it afterwards.
     */
    public SQLiteDatabase getDatabase()
    {
        if (database == null)
        {
            this.database = helper.getReadableDatabase();
        }
        return this.database;
    }

    /**
     * Reads campus_name from the first row that the id matches.
     */
    public String getCampusName(int campusId)
    {
        String result = null;

        Cursor c = database.rawQuery("SELECT id AS " + BaseColumns._ID + ", " +
                                             "campus_name FROM campuses " +
                                             "WHERE id = '" + campusId + "'", null);
        if (c != null)
        {
            c.moveToFirst();
            result = c.getString(c.getColumnIndex("campus_name"));
            c.close();
        }

        return result;
    }

    /**
     * Expands typeId into itself plus its child types. A location counts when its primary type or
     * any type listed for it in locations_types is in that set, on the current campus. The keyword
     * is only checked for emptiness and is never put into the SQL.
     */
    public List<Integer> getLocationIdsByType(int typeId,
                                              String keyword)
    {
        List<Integer> result = null;

        String typeIds = idListToSql(getTypeIdsWithChildren(typeId));
        StringBuilder query = new StringBuilder();
        query.append("SELECT DISTINCT ");
        query.append("l.id as " + BaseColumns._ID);
        query.append(", type_id, title, building_num, code ");
        // The outer join lets a location with no secondary types still match on its primary type
        // alone.
        query.append(" FROM locations l LEFT OUTER JOIN locations_types lt ON(l.id = lt.location_id) ");
        query.append(" JOIN types t ON(l.primary_type_id = t.id) ");
        query.append(" WHERE l.campus_id = '");
        query.append(getCurrentCampusId());
        query.append("' AND ");
        query.append(" ((lt.type_id IN ");
        query.append(typeIds);
        query.append(") ");
        query.append(" OR (primary_type_id IN ");
        query.append(typeIds);
        query.append(")) ");

        // the query only runs when a keyword is given; otherwise null is returned
        if (!StringUtils.isEmpty(keyword))
        {
            Cursor c = database.rawQuery(query.toString(), null);
            result = new ArrayList<Integer>();

            // Collects the _ID of every row into the result list.
            c.moveToFirst();
            while (!c.isAfterLast())
            {
                result.add(c.getInt(c.getColumnIndex(BaseColumns._ID)));
                c.moveToNext();
            }

            c.close();
        }

        return result;
    }

    /**
     * The title is bound as a parameter and must match exactly. The inner join with coordinates
     * yields one UqLocation for each coordinate row, so a location with several coordinates
     * appears several times.
     */
    public List<UqLocation> getLocationsByTitle(String title, int campusId)
    {

        Cursor c = database.rawQuery("SELECT " +
                                             "l.id AS " + BaseColumns._ID + ", " +
                                             "l.primary_type_id, " +
                                             "l.campus_id AS campus_id, " +
                                             "l.title AS title, " +
                                             "l.building_num, " +
                                             " longitude, " +
                                             "latitude, " +
                                             "c.id AS coord_id, " +
                                             " ifnull(parent_loc.building_num, -1) as parent_bnum " +
                                             " FROM locations l " +
                                             "JOIN coordinates c ON(l.id = c.location_id) " +
                                             " LEFT JOIN locations parent_loc ON(c.parent_location_id = parent_loc.id) " +
                                             " WHERE l.title = ?" +
                                             " AND l.campus_id = '" + campusId + "'" +
                                             " ORDER BY " +
                                             "l.campus_id, l.title",
                                     new String[]{String.valueOf(title)});

        List<UqLocation> list = new ArrayList<UqLocation>();
        if (c != null)
        {
            c.moveToFirst();
            while (!c.isAfterLast())
            {
                UqLocation location = new UqLocation();
                location.setId(c.getInt(c.getColumnIndex(BaseColumns._ID)));
                // The code field here receives the primary type id as text, not an icon URI.
                location.setCode(c.getString(c.getColumnIndex("primary_type_id")));
                location.setLocationTitle(c.getString(c.getColumnIndex("title")));
                // building_num is read as an integer and stored as its decimal text.
                location.setDynamicAttribute(String.format("%d",
                                                           c.getInt(c.getColumnIndex("building_num"))));
                location.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
                location.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
                location.setCoordId(c.getInt(c.getColumnIndex("coord_id")));
                // parent_bnum is the parent location's building number, or -1 when there is no
                // parent. Unlike getLocationById, the value stored here is not a location id.
                location.setParentId(c.getInt(c.getColumnIndex("parent_bnum")));
                list.add(location);
                c.moveToNext();
            }
            c.close();
        }

        return list;
    }

    /**
     * Counts the campuses other than AppSession.EXCLUDED_CAMPUS_ID. COUNT(*) always returns one
     * row, so column 0 of the first row holds the answer.
     */
    public int getOtherCampusCount()
    {
        Cursor cursor = database.rawQuery("SELECT COUNT(*) from campuses where id != " +
                                                  AppSession.EXCLUDED_CAMPUS_ID,
                                          null);
        cursor.moveToFirst();
        int result = cursor.getInt(0);
        cursor.close();
        return result;
    }

    /**
     * Builds a Location with the provider name "Campus" from the campus row's latitude and
     * longitude.
     */
    public Location getCampusLocation(int campusId)
    {
        Cursor cursor = database.rawQuery("SELECT id AS " + BaseColumns._ID + ", " +
                                                  "campus_name, latitude, longitude " +
                                                  "FROM campuses " +
                                                  "WHERE id = '" + campusId + "'", null);
        Location location = null;
        if (cursor != null)
        {
            location = new Location("Campus");
            cursor.moveToFirst();
            location.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
            location.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
            cursor.close();
        }
        return location;
    }

    /**
     * Returns an immutable empty list when queryLocationsByIds gives null, which happens for a
     * null or empty id list. Here the code field is set to the type icon URI, not the type id.
     */
    public List<UqLocation> getLocationsByIds(List<Integer> ids)
    {
        Cursor cursor = queryLocationsByIds(ids);
        if (cursor == null)
        {
            return Collections.emptyList();
        }
        else
        {
            List<UqLocation> locations = new ArrayList<UqLocation>();
            UqLocation location;
            // The cursor starts before the first row, so moveToNext visits every row in turn.
            while (cursor.moveToNext())
            {
                location = new UqLocation();
                location.setId(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
                location.setCampusId(cursor.getInt(cursor.getColumnIndex("campus_id")));
                location.setLocationTitle(cursor.getString(cursor.getColumnIndex("title")));
                location.setCode(String.format(
                        "android.resource://%s/drawable/icon_type_%s",
                        packageName,
                        cursor.getString(cursor.getColumnIndex("type_code"))));
                locations.add(location);
            }
            cursor.close();
            return locations;
        }
    }

    /**
     * Read from AppSession on each call, so every query follows the latest campus selection.
     */
    public int getCurrentCampusId()
    {
        return AppSession.getInstance().getCurrentCampusId();
    }

    /**
     * For example, type 4 with child types 9 and 12 gives a list holding 4, 9 and 12. An unknown
     * id gives an empty list.
     */
    public List<Integer> getTypeIdsWithChildren(int typeId)
    {
        // First get a cursor that returns both the passed type, and any children of that type.
        // We assume that currently only primary types will have children, and it's all
        // one-way (no grandchildren).
        Cursor cursor = database.rawQuery("SELECT t.id AS " + BaseColumns._ID + " FROM types t" +
                                                  " LEFT JOIN types pt " +
                                                  " ON (t.parent_type_id = pt.id) " +
                                                  "WHERE '" + typeId + "' = pt.id " +
                                                  " OR '" + typeId + "' = t.id", null);
        List<Integer> typeIds = new ArrayList<Integer>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            typeIds.add(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
            cursor.moveToNext();
        }
        cursor.close();
        return typeIds;
    }

    /**
     * Uses the same type and campus filter as getLocationIdsByType but returns the cursor itself,
     * with type_id, title, building_num and code columns.
     */
    public Cursor queryLocationsByType(int typeId)
    {
        String typeIds = idListToSql(this.getTypeIdsWithChildren(typeId));

        StringBuilder query = new StringBuilder();
        query.append("SELECT DISTINCT ");
        query.append("l.id as " + BaseColumns._ID);
        query.append(", type_id, title, building_num, code ");
        query.append(" FROM locations l LEFT OUTER JOIN locations_types lt ON(l.id = lt.location_id) ");
        query.append(" JOIN types t ON(l.primary_type_id = t.id) ");
        query.append(" WHERE l.campus_id = '");
        query.append(getCurrentCampusId());
        query.append("' AND  ");
        query.append(" ((lt.type_id IN ");
        query.append(typeIds);
        query.append(") ");
        query.append(" OR (primary_type_id IN ");
        query.append(typeIds);
        query.append(")) ");

        // On campus 1, adding 0 makes SQLite compare building numbers as numbers, so "9" sorts
        // before "10". Other campuses sort by title.
        if (getCurrentCampusId() == 1)
        {
            query.append(" ORDER BY building_num + 0 ");
        }
        else
        {
            query.append(" ORDER BY title ");
        }
        return database.rawQuery(query.toString(), null);
    }

    public String getCurrentCampusName()
    {
        return this.getCampusName(getCurrentCampusId());
    }

    /**
     * Lists only top-level types (parent_type_id null) that are the primary type of at least one
     * location on the current campus, sorted by name.
     */
    public Cursor queryPrimaryTypes()
    {
        return database.rawQuery("SELECT id AS " + BaseColumns._ID + ", " +
                                         "t.code AS type_code, " +
                                         "t.name AS type_name " +
                                         "FROM types t " +
                                         " WHERE id IN (SELECT DISTINCT primary_type_id " +
                                         "FROM locations" +
                                         " WHERE campus_id = '"
                                         + getCurrentCampusId() + "') AND t.parent_type_id IS NULL"
                                         +
                                         " ORDER BY name", null);
    }

    /**
     * Builds the same rows and mapping as getLocationsByTitle, but selects by location id. One
     * entry is produced for each coordinate of that location.
     */
    public List<UqLocation> queryLocationsById(int id)
    {
        Cursor cursor = database.rawQuery("SELECT l.id AS " + BaseColumns._ID + ", " +
                                                  "l.primary_type_id, " +
                                                  "l.campus_id AS campus_id, " +
                                                  "l.title AS title, " +
                                                  "l.building_num, " +
                                                  " longitude, " +
                                                  "latitude, " +
                                                  "c.id AS coord_id, " +
                                                  " ifnull(parent_loc.building_num, -1) as parent_bnum " +
                                                  " FROM locations l " +
                                                  "JOIN coordinates c ON(l.id = c.location_id) " +
                                                  " LEFT JOIN locations parent_loc ON(c.parent_location_id = parent_loc.id) " +
                                                  " WHERE l.id = '" + id + "'" +
                                                  " ORDER BY " +
                                                  "l.campus_id, l.title", null);

        List<UqLocation> list = new ArrayList<UqLocation>();
        if (cursor != null)
        {
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                UqLocation location = new UqLocation();
                location.setId(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
                location.setCode(cursor.getString(cursor.getColumnIndex("primary_type_id")));
                location.setLocationTitle(cursor.getString(cursor.getColumnIndex("title")));
                location.setDynamicAttribute(String.format("%d",
                                                           cursor.getInt(cursor.getColumnIndex("building_num"))));
                location.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
                location.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                location.setCoordId(cursor.getInt(cursor.getColumnIndex("coord_id")));
                location.setParentId(cursor.getInt(cursor.getColumnIndex("parent_bnum")));
                list.add(location);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Returns only links flagged show_on_android = 1, in id order.
     */
    public Cursor queryLinks()
    {
        return database.rawQuery("SELECT id AS " + BaseColumns._ID + ", " +
                                         "name, url, show_url FROM links " +
                                         "WHERE show_on_android = 1 ORDER BY id", null);
    }

    /**
     * Only the first joined row is used. Unlike the list methods, the parent id here is the
     * coordinate's parent_location_id, or 0 when there is none, and building_num is kept as text.
     * A UqLocation is returned even when the query is not run.
     */
    public UqLocation getLocationById(int aLocId)
    {
        UqLocation location = new UqLocation();
        Cursor cursor = database.rawQuery("SELECT l.id AS " + BaseColumns._ID + ", " +
                                                  "l.primary_type_id, " +
                                                  "l.title, " +
                                                  "l.building_num, " +
                                                  " co.longitude, " +
                                                  "co.latitude, " +
                                                  "co.id AS coord_id, " +
                                                  " ifnull(co.parent_location_id, 0) AS parent_location_id " +
                                                  " FROM locations l " +
                                                  "JOIN coordinates co " +
                                                  " ON (l.id = co.location_id)" +
                                                  " WHERE l.id= '" + aLocId + "'", null);
        if (cursor != null)
        {
            cursor.moveToFirst();
            location.setId(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
            location.setParentId(cursor.getInt(cursor.getColumnIndex("parent_location_id")));
            location.setCode(cursor.getString(cursor.getColumnIndex("primary_type_id")));
            location.setLocationTitle(cursor.getString(cursor.getColumnIndex("title")));
            location.setDynamicAttribute(cursor.getString(cursor.getColumnIndex("building_num")));
            location.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
            location.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
            location.setCoordId(cursor.getInt(cursor.getColumnIndex("coord_id")));
            cursor.close();
        }
        return location;
    }

    /**
     * Looks up the location that owns the given coordinate, using the same mapping as
     * getLocationById.
     */
    public UqLocation getLocationByCoordinateId(int aCoordId)
    {
        UqLocation location = new UqLocation();
        Cursor cursor = database.rawQuery("SELECT l.id AS " + BaseColumns._ID + ", " +
                                                  "l.primary_type_id, " +
                                                  " l.title, " +
                                                  "l.building_num, " +
                                                  " co.longitude, " +
                                                  "co.latitude, " +
                                                  "co.id AS coord_id, " +
                                                  " ifnull(co.parent_location_id, 0) AS parent_location_id " +
                                                  " FROM locations l " +
                                                  "JOIN coordinates co " +
                                                  " ON (l.id = co.location_id)" +
                                                  " WHERE co.id = '" + aCoordId + "'", null);
        if (cursor != null)
        {
            cursor.moveToFirst();
            Log.d("CURSOR", "size = " + cursor.getCount());
            // Column 1 of this select is primary_type_id.
            Log.d("DB", cursor.getString(1));
            location.setId(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
            location.setParentId(cursor.getInt(cursor.getColumnIndex("parent_location_id")));
            location.setCode(cursor.getString(cursor.getColumnIndex("primary_type_id")));
            location.setLocationTitle(cursor.getString(cursor.getColumnIndex("title")));
            location.setDynamicAttribute(cursor.getString(cursor.getColumnIndex("building_num")));
            location.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
            location.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
            location.setCoordId(cursor.getInt(cursor.getColumnIndex("coord_id")));
            cursor.close();
        }
        return location;
    }

    /**
     * Selects overlays whose type code starts with "walk" and that have more than two points.
     * Columns come in the order point_count, points, hex_colour, geometry_type and rows in id
     * order.
     */
    public Cursor queryWalkOverlays(int campusId)
    {
        return database.rawQuery("SELECT o.point_count, o.points, ot.hex_colour, o.geometry_type " +
                                         " FROM overlays o INNER JOIN overlay_types ot ON o.overlay_type_id = ot.id " +
                                         " WHERE o.campus_id = " + campusId +
                                         " AND ot.code LIKE 'walk%' AND o.point_count > 2 ORDER BY o.id", null);
    }

    /**
     * With no wildcard, this LIKE is an exact match on 'const02', ignoring ASCII letter case.
     */
    public Cursor queryConstOverlays(int campusId)
    {
        return database.rawQuery("SELECT o.point_count, o.points, ot.hex_colour, o.geometry_type " +
                                         " FROM overlays o INNER JOIN overlay_types ot ON o.overlay_type_id = ot.id " +
                                         " WHERE o.campus_id = " + campusId +
                                         " AND ot.code LIKE 'const02' AND o.point_count > 2 ORDER BY o.id", null);
    }

    /**
     * Returns the name and value pairs attached to a coordinate, in ordered_by order.
     */
    public Cursor queryMetaData(int coordId)
    {
        return database.rawQuery("SELECT id AS " + BaseColumns._ID + ", " +
                                         "name, value FROM meta_data " +
                                         " WHERE coordinate_id = '" + coordId + "'" +
                                         " ORDER BY ordered_by", null);
    }

    /**
     * Returns the name from the first matching type row.
     */
    public String getTypeName(int type_id)
    {
        String result = null;

        Cursor c = database.rawQuery("SELECT name AS type_name FROM " +
                                             "types WHERE id = '" + type_id + "'",
                                     null);

        if (c != null)
        {
            c.moveToFirst();
            result = c.getString(c.getColumnIndex("type_name"));
            c.close();
        }

        return result;
    }

    /**
     * Returns the title from the first matching location row.
     */
    public String getLocationTitle(int location_id)
    {
        String result = null;

        Cursor c = database.rawQuery("SELECT title FROM locations " +
                                             "WHERE id = '" + location_id + "'", null);

        if (c != null)
        {
            c.moveToFirst();
            result = c.getString(c.getColumnIndex("title"));
            c.close();
        }

        return result;
    }


}
