package com.melrarix.mypoultry.myFarm.vaccination

class VaccinationModel {
    //Entity Class for Vaccine Table

    //vaccineId, batchId, vaccineName, adminDate, status

    var vaccineId : Int? = null
    var batchId : Int? = null
    var vaccineName : String? = null
    var adminDate : String? = null
    /**
     * Unlike the other fields this is never null; it holds "not_set" until a status is assigned.
     */
    var status : String = "not_set"

    companion object {
        //table name
        const val TABLE = "vaccination"

        //column names
        const val COLUMN_VACCINE_ID = "vaccine_id"
        const val COLUMN_BATCH_ID = "batch_id"
        const val COLUMN_VACCINE_NAME = "vaccine_name"
        const val COLUMN__ADMIN_DATE = "admin_date"
        const val COLUMN_STATUS = "status"
    }

}
