/*
 * Wraps a QueryBuilder so that SQL text is produced on demand through both buildSql and toString.
 */
package com.samsung.android.widget.pictureframe.dal.abstraction.query

class Query(private val mQueryBuilder: QueryBuilder) {

    constructor(fromQuery: Query) : this(QueryBuilder()) {
        // Wraps the source query's SQL in parentheses so it can serve as a subquery table.
        val query = "(" + fromQuery.buildSql() + ")"
        mQueryBuilder.addTable(query)
    }

    fun buildSql(): String {
        return toString()
    }

    val queryBuilder: QueryBuilder
        get() = mQueryBuilder

    override fun toString(): String {
        return mQueryBuilder.build()
    }
}
