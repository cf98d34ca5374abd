package org.greenrobot.greendao.c;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * Stand-in for greenDAO's QueryBuilder and Query under the obfuscated calls the app's code makes:
 * a(c1, c2, more) is whereOr, a() is build() and its c() is list(), all of greenDAO 3.3.0.
 */
public class OrQueryBuilder<T> extends QueryBuilder<T> {

    public OrQueryBuilder(AbstractDao<T, ?> dao) {
        super(dao);
    }

    public OrQueryBuilder<T> a(j cond1, j cond2, j... more) {
        whereOr(cond1, cond2, more);
        return this;
    }

    public Built<T> a() {
        return new Built<>(build());
    }

    public static class Built<T> {
        private final Query<T> query;

        Built(Query<T> query) {
            this.query = query;
        }

        public List<T> c() {
            return query.list();
        }
    }
}
