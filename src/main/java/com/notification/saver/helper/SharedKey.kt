/*
 * Each constant's name is the literal key SharedPreferencesManager stores under, so renaming a
 * constant orphans values already saved.
 */
package com.notification.saver.helper

enum class SharedKey {
   /* preference key*/
   PREF_KEY_APP_AUTO_START,
   LANGUAGE,
   PASS_CODE,
   PASS_CODE_ACTIVE_STATUS,
   INSTALL,
   FILTERDATE,
   MEDIARECEIVER,
   AD_COUNT,
   FIREBASE_DB,
    TRANSFER,
    ISPREMIUM,
    WHATSAPP_URI
}
