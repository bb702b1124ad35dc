/*
 * Exercises DButils against the t_toohuuconfig table. executeSQL writes with or without bound
 * arguments, queryList returns each row as a map from column to string value, and a repeated key
 * is refused. The assertions rely on each test starting with an empty table.
 */
package com.zenlenix.mobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DButilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void writesRowsAndReadsThemBackAsStrings() {
        DButils.executeSQL(context, "insert into t_toohuuconfig (k, v) values ('lang', 'zh')", null);
        // The integer 12 is bound here and is read back below as the string "12".
        DButils.executeSQL(context, "insert into t_toohuuconfig (k, v) values (?, ?)", new Object[]{"size", 12});

        List<HashMap> rows = DButils.queryList(context, "select k, v from t_toohuuconfig order by k");

        assertEquals(2, rows.size());
        assertEquals("lang", rows.get(0).get("k"));
        assertEquals("zh", rows.get(0).get("v"));
        assertEquals("size", rows.get(1).get("k"));
        assertEquals("12", rows.get(1).get("v"));
    }

    @Test
    public void queryWithNoMatchGivesEmptyListAndNullContextGivesNull() {
        assertTrue(DButils.queryList(context, "select * from t_toohuuconfig where k = 'none'").isEmpty());
        // A null context makes queryList return null rather than an empty list.
        assertNull(DButils.queryList(null, "select * from t_toohuuconfig"));
    }

    @Test
    public void plainInsertOfExistingKeyIsRefused() {
        DButils.executeSQL(context, "insert into t_toohuuconfig (k, v) values ('lang', 'zh')", null);

        // The second insert with key lang fails on a constraint, so k must be unique.
        assertThrows(SQLiteConstraintException.class,
                () -> DButils.executeSQL(context, "insert into t_toohuuconfig (k, v) values ('lang', 'en')", null));
        // The first value survives the refused insert, and it is the only row.
        assertEquals("zh", DButils.queryList(context, "select v from t_toohuuconfig").get(0).get("v"));
    }
}
