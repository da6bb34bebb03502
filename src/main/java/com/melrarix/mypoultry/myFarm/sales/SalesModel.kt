/*
 * Mutable holder for one sales row whose nullable fields allow partly filled records, with
 * companion constants naming the table and columns that SalesRepo uses to build its SQL.
 */
package com.melrarix.mypoultry.myFarm.sales

class SalesModel {

    /**
     * Null until the row is read back, because the database assigns this key.
     */
    var saleId: Int? = null
    var userId: Int? = null
    var batchId: Int? = null
    var dateEntered: String? = null
    var item: String? = null
    var quantity: Int? = null
    var rate: Int? = null


    companion object {
        const val TABLE = "sales"

        //columns for table salesModel
        const val COLUMN_SALE_ID = "sales_id"
        const val COLUMN_USER_ID = "user_id"
        const val COLUMN_BATCH_ID = "batch_id"
        const val COLUMN_DATE_ENTERED = "date_entered"
        const val COLUMN_ITEM = "item"
        const val COLUMN_QUANTITY = "quantity"
        const val COLUMN_RATE = "rate"

    }
}
