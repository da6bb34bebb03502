/*
 * Holds one mortality record as nullable fields set one by one after construction; the companion
 * constants give the table and column names under which these records are stored.
 */
package com.melrarix.mypoultry.myFarm.mortality

class MortalityModel {

    var mortalityId: Int? = null
    var numberDied: Int? = null
    var batchId: Int? = null
    var dateEntered: String? = null
    var deathCause: String? = null
    var userId: Int? = null

    companion object {

        const val TABLE = "mortality"

        const val COLUMN_MORTALITY_ID = "mortality_id"
        const val COLUMN_NUMBER_DIED = "number_died"
        const val COLUMN_BATCH_ID = "batch_id"
        const val COLUMN_DATE_ENTERED = "date_entered"
        const val COLUMN_DEATH_CAUSE = "death_cause"
        const val COLUMN_USER_ID = "user_id"
    }
}
