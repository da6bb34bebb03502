/*
 * Holds the display labels for broiler vaccinations and feeds as compile-time constants.
 */
package com.melrarix.mypoultry.myData

class Broilers {
    companion object {

        // Newcastle Vaccination
        const val newcastle_1 = "New castle 1"
        const val newcastle_2 = "New castle 2"

        // Gumburo Vaccination
        const val gumburo_1 = "Gumburo disease"
        /**
         * Same text as gumburo_1, so the two doses cannot be told apart by value.
         */
        const val gumburo_2 = "Gumburo disease"

        // Infectious disease
        const val infectious_broiler = "Infectious disease"

        // Starter
        const val starter = "Broiler Starter"

        // Grower Mash // Broiler Starter
        const val grower = "Grower Mash/Broiler Starter"

        // Finisher
        const val finisher = "Broiler Finisher"
    }
}
