/*
 * Names the one-letter age-range marks and a preference key, and sorts a mark into adult or
 * younger by its first character's code.
 */
package com.renmelix.newCalendarDiary.adapters

object NeutralAgeGroup {

    const val SH_PR_AGE_GROUP = "age_group_v1"
    const val A1_8 = "a"
    const val A9_12 = "b"
    const val A13_17 = "c"
    const val A18_25 = "d"
    const val A26_40 = "e"
    const val A41_64 = "f"
    const val A65 = "g"

    fun isAdult(neutralAgeGroupMark: String): Boolean {
        // "a" to "c" have codes 97 to 99 and "d" onward 100 or more; an empty mark throws.
        return neutralAgeGroupMark[0].code >= 100
    }
    fun isUnderAgeOfConsent(neutralAgeGroupMark: String): Boolean {
        return neutralAgeGroupMark[0].code < 100
    }

}
