/*
 * Defines an ordered list of setup steps, each carrying an integer value, and turns a stored
 * integer back into its step; codes 1 to 8 map to one constant each.
 */
package com.notification.saver.enums

enum class KurulumType(var value: Int) {

    BOS(0),
    UYARI(1),
    ACIKLAMA(2),
    UYGULAMA_SECİMİ(3),
    UYGULAMA_TANITIM(4),
    UYARILAR(5),
    DOSYA_BULMA_OZELLIGI(6),
    İZİNLER(7),
    KURULUM_BITTI(8);

    companion object {
        /**
         * Code 0 and any out-of-range code, such as 9 or -1, return BOS, so a bad code looks the
         * same as the empty step.
         */
        fun GetType(value: Int): KurulumType {
            return when (value) {
                1 -> {
                    UYARI
                }
                2 -> {
                    ACIKLAMA
                }
                3 -> {
                    UYGULAMA_SECİMİ
                }
                4 -> {
                    UYGULAMA_TANITIM
                }
                5 -> {
                    UYARILAR
                }
                6 -> {
                    DOSYA_BULMA_OZELLIGI
                }
                7 -> {
                    İZİNLER
                }
                8 -> {
                    KURULUM_BITTI
                }
                else -> BOS
            }
        }
    }
}
