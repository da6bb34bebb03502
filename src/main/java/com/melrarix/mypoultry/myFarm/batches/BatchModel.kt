/*
 * Holds one row of the batches table as nullable fields, with the companion naming the table and
 * columns that BatchRepo builds its SQL from.
 */
package com.melrarix.mypoultry.myFarm.batches

class BatchModel {

    var batchId: Int? = null
    var userId: Int? = null
    var batchOld: String? = null
    var name: String? = null
    var breed: String? = null
    var nBirds: Int? = null
    var costPerBird: Int? = null
    var supplier: String? = null
    var totalEggs: Int? = null
    /**
     * Defaults to 1, the status the batch list asks for; getAllBatches never reads the status
     * column, so listed models keep this default.
     */
    var status: Int = 1

    companion object{
        const val TABLE = "batches"
        const val COLUMN_BATCH_ID = "batch_id"
        const val COLUMN_BATCH_USER_ID = "batch_user_id"
        const val COLUMN_BATCH_OLD = "batch_old"
        const val COLUMN_BATCH_NAME = "batch_name"
        const val COLUMN_BATCH_BREED = "batch_breed"
        const val COLUMN_BATCH_NUMBER_BIRDS = "number_birds"
        const val COLUMN_BATCH_COST_PER_BIRD = "cost_per_bird"
        const val COLUMN_BATCH_SUPPLIER = "bitch_supplier"
        const val COLUMN_TOTAL_EGGS = "total_eggs"
        const val COLUMN_STATUS = "status"
    }
}
