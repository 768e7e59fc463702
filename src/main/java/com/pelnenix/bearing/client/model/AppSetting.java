/*
 * Stores settings in the global database's app_settings table as SyncObject rows with an extra
 * value column, and finds a value by the row whose oid equals the setting name.
 */
package com.pelnenix.bearing.client.model;

import com.j256.ormlite.table.DatabaseTable;
import com.pelnenix.bearing.client.annotation.DBContext;

import java.util.LinkedHashMap;

/** A named value of the app's settings. */
@DBContext(DBContext.DBContextType.GLOBAL)
@DatabaseTable(tableName = "app_settings")
public class AppSetting extends SyncObject {
    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // The parent's columns come first, so value is added after them in the map's order.
        LinkedHashMap<String, Class<?>> names = super.propertyNamesAndTypes();
        names.put("value", String.class);
        return names;
    }

    public static String settingValueForName(String name) {
        return valueForName(AppSetting.class, name);
    }

    /** The setting's oid is its name. */
    static String valueForName(Class<? extends SyncObject> clazz, String name) {
        SyncObject setting = findFirstByField(clazz, "oid", name);
        // A name with no row gives null, which isFeatureEnabled reads as false.
        return setting == null ? null : setting.getAsString("value");
    }
}
