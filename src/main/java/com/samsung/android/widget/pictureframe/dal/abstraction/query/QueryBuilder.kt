/*
 * Collects the parts of one SELECT statement in separate ordered lists and turns them into SQL
 * text only in build(), so callers may add tables, joins, conditions, grouping and ordering in
 * whatever order suits them. Each addProjection appends to both the projection list and the alias
 * list, keeping them index for index. getAliasedProjections then lets an outer query select this
 * one's columns by name. All parts are pasted in as raw text; nothing is quoted or bound as a
 * parameter.
 */
package com.samsung.android.widget.pictureframe.dal.abstraction.query

/**
 * Builds one SQL SELECT statement: SELECT projections FROM tables [LEFT OUTER JOIN ...] [WHERE
 * conditions joined with AND] [GROUP BY ...] [ORDER BY ...] [LIMIT ...].
 */
class QueryBuilder {
    private val mProjections = ArrayList<String>()
    /**
     * Runs parallel to mProjections: entry i is the name that projection i is known by.
     */
    private val mAliases = ArrayList<String>()
    private val mTables = ArrayList<String>()
    private val mJoins = ArrayList<String>()
    private val mConditions = ArrayList<String>()
    private val mGroupBy = ArrayList<String>()
    private val mOrderBy = ArrayList<String>()
    private var mLimit: String? = null

    fun addTable(table: String) {
        mTables.add(table)
    }

    fun addTable(table: String, alias: String) {
        mTables.add("$table AS $alias")
    }

    fun addLeftOuterJoin(tableAsAlias: String, on: String) {
        mJoins.add("LEFT OUTER JOIN $tableAsAlias ON $on")
    }

    fun addProjection(column: String, alias: String) {
        mProjections.add("$column AS $alias")
        mAliases.add(alias)
    }

    /**
     * A projection without an alias is named by its own text.
     */
    fun addProjection(column: String) {
        mProjections.add(column)
        mAliases.add(column)
    }

    fun addProjection(columns: List<String>) {
        columns.forEach { addProjection(it) }
    }

    fun clearProjection() {
        mProjections.clear()
        mAliases.clear()
    }

    /**
     * The names of the projected columns as a query built on this one sees them.
     */
    fun getAliasedProjections(): List<String> {
        // A copy, so a later addProjection or clearProjection does not change a list the caller
        // already holds.
        return ArrayList(mAliases)
    }

    fun andCondition(condition: String): QueryBuilder {
        mConditions.add(condition)
        return this
    }

    fun addGroupBy(column: String) {
        mGroupBy.add(column)
    }

    fun addOrderBy(order: String) {
        mOrderBy.add(order)
    }

    fun clearOrderBy() {
        mOrderBy.clear()
    }

    fun addLimit(limit: String) {
        mLimit = limit
    }

    /**
     * Clauses come out in fixed SQL order, whatever the call order was. Example: table "images AS
     * I", condition "I.widget_id = 3", order "I._id DESC" and no projections give "SELECT * FROM
     * images AS I WHERE I.widget_id = 3 ORDER BY I._id DESC".
     */
    fun build(): String {
        val sql = StringBuilder("SELECT ")
        sql.append(if (mProjections.isEmpty()) "*" else mProjections.joinToString(", "))
        sql.append(" FROM ").append(mTables.joinToString(", "))
        mJoins.forEach { sql.append(" ").append(it) }
        if (mConditions.isNotEmpty()) {
            sql.append(" WHERE ").append(mConditions.joinToString(" AND "))
        }
        if (mGroupBy.isNotEmpty()) {
            sql.append(" GROUP BY ").append(mGroupBy.joinToString(", "))
        }
        if (mOrderBy.isNotEmpty()) {
            sql.append(" ORDER BY ").append(mOrderBy.joinToString(", "))
        }
        // Only the last addLimit value is kept, appended as written, so "10" gives " LIMIT 10".
        mLimit?.let { sql.append(" LIMIT ").append(it) }
        return sql.toString()
    }
}
