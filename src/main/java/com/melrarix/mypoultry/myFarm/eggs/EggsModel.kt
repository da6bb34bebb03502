/*
 * Holds one egg-collection record, with every field nullable and null by default, plus constants
 * naming the eggs table and its columns.
 */
package com.melrarix.mypoultry.myFarm.eggs

/**
 * EggsAdapter's save builds a new instance and fills only the id, date, egg count and damaged
 * count.
 */
class EggsModel(

    var eggsId : Int? = null,
    var userId : Int? = null,
    var batchId : Int? = null,
    var numberOfEggs : Int? = null,
    var damagedEggs : Int? = null,
    var dateEntered : String? = null
){

    companion object{
        const val TABLE = "eggs"
        const val COLUMN_EGGS_ID = "eggs_id"
        const val COLUMN_USER_ID = "user_id"
        const val COLUMN_BATCH_ID = "batch_id"
        const val COLUMN_NUMBER_OF_EGGS = "number_of_eggs"
        const val COLUMN_DAMAGED_EGGS = "damaged_eggs"
        const val COLUMN_DATE_ENTERED = "date_entered"
    }


}
