package org.greenrobot.greendao.c;

import org.greenrobot.greendao.query.WhereCondition;

import java.util.List;

/**
 * Stand-in for greenDAO's where condition under the obfuscated name the app's code calls
 * (org.greenrobot.greendao.c.j); hands on to greenDAO 3.3.0's WhereCondition.
 */
public class j implements WhereCondition {
    private final WhereCondition condition;

    public j(WhereCondition condition) {
        this.condition = condition;
    }

    @Override
    public void appendTo(StringBuilder builder, String tableAlias) {
        condition.appendTo(builder, tableAlias);
    }

    @Override
    public void appendValuesTo(List<Object> values) {
        condition.appendValuesTo(values);
    }
}
