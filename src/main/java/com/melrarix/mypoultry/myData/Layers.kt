package com.melrarix.mypoultry.myData

class Layers {
    companion object {

        // Newcastle Vaccination
        const val newcastle_layer = "New castle"

        // Infectious disease
        const val infectious_layers = "Infectious disease"

        // Mareks & Fowl Vaccination
        const val mareks = "Mareks disease"
        const val fowl_pox = "Fowl Pox"
        const val fowl_typhoid_1 = "Fowl Typhoid"
        const val fowl_typhoid_2 = "Fowl Typhoid"

        // Chick and Duck Mash
        const val chick_and_duck_mash = "Chick and Duck Mash"

        // Pre Grower Mash
        const val pre_grower_mash = "Pre Grower Mash"

        // Grower Mash
        const val grower_mash = "Grower Mash"

        // Pre Layer Mash
        const val pre_layer = "Pre Layer Mash"

        // Layer Finisher
        const val layer_finisher = "Layer Finisher"
    }
}
