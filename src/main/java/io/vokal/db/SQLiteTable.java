package io.vokal.db;

import java.util.ArrayList;
import java.util.List;

/**
 * The SQL that creates a table, or the statements that upgrade it. Instances come from
 * {@link Builder} and {@link Upgrader}.
 */
public class SQLiteTable {

    private final String mCreateSQL;
    private final String[] mUpdateSQL;

    private SQLiteTable(String aCreateSQL, String[] aUpdateSQL) {
        mCreateSQL = aCreateSQL;
        mUpdateSQL = aUpdateSQL;
    }

    /**
     * @return the CREATE TABLE statement, or null for a table made by an {@link Upgrader}.
     */
    public String getCreateSQL() {
        return mCreateSQL;
    }

    /**
     * @return the upgrade statements, in order; never null, empty when nothing changes.
     */
    public String[] getUpdateSQL() {
        return mUpdateSQL;
    }

    /**
     * Describes a table's schema for a new database and its changes for an upgrade.
     */
    public interface TableCreator {

        public SQLiteTable buildTableSchema(Builder builder);

        public SQLiteTable updateTableSchema(Upgrader upgrader, int version);
    }

    /**
     * Collects columns in order for a "CREATE TABLE IF NOT EXISTS" statement.
     */
    public static class Builder {

        private final String mTable;
        private final List<String> mColumns = new ArrayList<>();

        public Builder(String aTable) {
            mTable = aTable;
        }

        public Builder addIntegerColumn(String aName) {
            mColumns.add(aName + " INTEGER");
            return this;
        }

        public Builder addStringColumn(String aName) {
            mColumns.add(aName + " TEXT");
            return this;
        }

        /**
         * Makes the last added column the primary key.
         */
        public Builder primaryKey() {
            int last = mColumns.size() - 1;
            mColumns.set(last, mColumns.get(last) + " PRIMARY KEY");
            return this;
        }

        public SQLiteTable build() {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mTable).append(" (");
            for (int i = 0; i < mColumns.size(); i++) {
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(mColumns.get(i));
            }
            return new SQLiteTable(sql.append(")").toString(), new String[0]);
        }
    }

    /**
     * Collects the changes to an existing table; with none, the upgrade runs no statements.
     */
    public static class Upgrader {

        /**
         * @param aTable the table to upgrade; no change for it is described yet.
         */
        public Upgrader(String aTable) {
        }

        public SQLiteTable build() {
            return new SQLiteTable(null, new String[0]);
        }
    }
}
