package com.pelnenix.bearing.client.model;

import com.j256.ormlite.table.DatabaseTable;

/** A named value of the selected event's settings. */
@DatabaseTable(tableName = "event_settings")
public class EventSetting extends AppSetting {
    public static String settingValueForName(String name) {
        return valueForName(EventSetting.class, name);
    }

    /** Saves [value] under [name]; an existing value is kept unless [overwrite]. */
    public static void saveSettingValueForName(String value, String name, boolean overwrite) {
        if (!overwrite && settingValueForName(name) != null) {
            return;
        }
        EventSetting setting = new EventSetting();
        setting.setOid(name);
        setting.put("value", value);
        setting.save();
    }
}
