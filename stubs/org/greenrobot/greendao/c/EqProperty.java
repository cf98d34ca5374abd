package org.greenrobot.greendao.c;

import org.greenrobot.greendao.Property;

/**
 * Stand-in for greenDAO's Property under the obfuscated call the app's code makes:
 * a(value) is greenDAO 3.3.0's eq(value).
 */
public class EqProperty extends Property {

    public EqProperty(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName) {
        super(ordinal, type, name, primaryKey, columnName);
    }

    public j a(Object value) {
        return new j(eq(value));
    }
}
