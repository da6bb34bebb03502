/*
 * Holds one feeding-stage row as mutable nullable fields. Its companion holds the table and column
 * names that FeedingRepo uses to build its SQL.
 */
package com.melrarix.mypoultry.myFarm.feeding

class FeedingModel {
    var feedId: Int? = null
    var batchId: Int? = null
    var feedName: String? = null
    var startDate: String? = null
    var endDate: String? = null
    var status: String? = null

    companion object {
        const val TABLE = "feeding"

        const val COLUMN_FEEDING_ID = "feed_id"
        const val COLUMN_BATCH_ID = "batch_id"
        const val COLUMN_FEED_NAME = "feed_name"
        const val COLUMN_START_DATE = "start_date"
        const val COLUMN_END_DATE = "end_date"
        const val COLUMN_STATUS = "status"
    }
}
