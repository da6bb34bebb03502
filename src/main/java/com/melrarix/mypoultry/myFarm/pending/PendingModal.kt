/*
 * Holds one pending row, with its id, a table name and a batch id, plus the table and column names
 * PendingRepo uses.
 */
package com.melrarix.mypoultry.myFarm.pending

class PendingModal {
    var id: Int? = null
    var tableName: String? = null
    var batchId: Int? = null

    companion object {
        const val TABLE = "pending"
        const val COLUMN_PENDING_ID = "pending_id"
        const val COLUMN_TABLE_NAME = "table_name"
        const val COLUMN_BATCH_ID = "batch_id"
    }
}
