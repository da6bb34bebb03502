/*
 * Carries one expense record, with every field nullable so a partly filled instance can be built,
 * as the edit dialog does.
 */
package com.melrarix.mypoultry.myFarm.expenses

class ExpensesModel(

    var expenseId: Int? = null,
    var userId: Int? = null,
    var batchId: Int? = null,
    var dateEntered: String? = null,
    var itemDesc: String? = null,
    var amount: Int? = null
) {

    /**
     * Table and column names for the expenses table.
     */
    companion object {
        const val TABLE = "expenses"
        const val COLUMN_EXPENSE_ID = "expense_id"
        const val COLUMN_USER_ID = "user_id"
        const val COLUMN_BATCH_ID = "batch_id"
        const val COLUMN_DATE_ENTERED = "date_entered"
        const val COLUMN_ITEM_DESC = "item_desc"
        const val COLUMN_AMOUNT = "amount"
    }
}
