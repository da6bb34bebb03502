/*
 * Holds shared keys: preference names, language codes, keys passed between screens, notification
 * channel settings and category labels. Helper.formatDateBack treats TILL_SELL_OFF as a value that
 * is not a date.
 */
package com.melrarix.mypoultry

const val NOT_SET = "not_set"
const val LOG_IN = "login"
const val LOGGED_IN = "logged"

//Languages
const val LANGUAGE_KEY_ENGLISH = "en"
const val LANGUAGE_KEY_LUGANDA = "lg"
const val LANGUAGE_KEY_SWAHILI = "sw"
const val LANGUAGE_KEY_FRENCH = "fr"
const val LANGUAGE_KEY_SPANISH = "es"

//Edits
const val BATCH_ID = "batch_id"
const val BATCH_NAME = "batch_name"
const val PAGER_COUNT = "pager_count"

//Notification
const val NOTIFICATION_ID = 20
const val CHANNEL_NAME = "MY_POULTRY"
const val CHANNEL_ID_ANDROID = "com.melrarix.mypoultry.ANDROID"

//Categories
const val TILL_SELL_OFF = "Till Sell Off"
const val CHICKEN = "Chicken"
const val EGGS = "Eggs"
const val OTHERS = "Others"
