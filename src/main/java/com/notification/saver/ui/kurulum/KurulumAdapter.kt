/*
 * Runs a multi-page setup flow as a RecyclerView adapter. Each Kurulum item's type picks one of
 * five holder layouts, and onBindViewHolder fills that holder. The warning page turns marked parts
 * of a terms text into links that open dialogs. The explanation and finish pages show a title,
 * message and icon. The app-selection page loads installed packages on an IO coroutine into a
 * nested KurulumUygulamalarAdapter, with search filtering and a select-all toggle stored through
 * DbRepository, and the permissions page builds a device-dependent PermissionModel list for
 * PermissionsAdapter. Page events leave the adapter only through checkListener, and they are
 * dropped while it is null.
 */
package com.notification.saver.ui.kurulum

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.text.Spannable
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.notification.saver.R
import com.notification.saver.common.Logger
import com.notification.saver.common.Utility
import com.notification.saver.enums.KurulumType
import com.notification.saver.enums.PermissionType
import com.notification.saver.helper.AutoStartHelper
import com.notification.saver.model.Kurulum
import com.notification.saver.model.PermissionModel
import com.notification.saver.service.MyApplication
import com.notification.saver.sqlite.DbRepository
import com.notification.saver.sqlite.DbRoomDatabase

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The context is used to inflate layouts, read strings, show dialogs and start settings screens,
 * and the two media-permission helpers cast it to Activity. The list is held by reference and is
 * never changed here.
 */
class KurulumAdapter(val context: Context, arrayList: List<Kurulum>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is read at event time through a safe call, so it can be set after binding. It receives
     * UYGULAMA_SECİMİ when the app selection changes and KURULUM_BITTI when the finish button is
     * tapped.
     */
    var checkListener: CheckListener? = null
    private var kurulumList: List<Kurulum> = arrayList
    /**
     * Built once in init from the application-wide database, so every bind of this adapter shares
     * one repository.
     */
    private var dbRepository: DbRepository? = null

    init {
         dbRepository = DbRepository(DbRoomDatabase.getDatabase(MyApplication.applicationContext()).dbDao())

    }


    /**
     * The view type comes from getItemViewType and is turned back into a KurulumType. Any type
     * without its own branch, BOS included, reuses the warning layout and holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (KurulumType.GetType(viewType)) {
            KurulumType.UYARI -> {
                Kurulum1Holder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.kurulum_1, parent, false)
                )
            }

            KurulumType.ACIKLAMA -> {
                KurulumAciklamaHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.kurulum_aciklama, parent, false)
                )
            }

            KurulumType.UYGULAMA_SECİMİ -> {
                KurulumUygulamaSecimiHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.kurulum_uygulama_secimi, parent, false)
                )
            }

            KurulumType.İZİNLER -> {
                KurulumIzinHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.kurulum_izinler, parent, false)
                )
            }

            KurulumType.KURULUM_BITTI -> {
                KurulumBittiHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.kurulum_bitti, parent, false)
                )
            }

            else -> {
                Kurulum1Holder(LayoutInflater.from(context).inflate(R.layout.kurulum_1, parent, false))
            }
        }
    }

    /**
     * This holder binds the page title and turns the terms text into two clickable links once,
     * when the holder is created, not on each bind.
     */
    inner class Kurulum1Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView
        /**
         * Declared non-null, so kurulum_1 must contain chkTermsTxt for the holder to be created.
         */
        var tvChkTerms: TextView = itemView.findViewById(R.id.chkTermsTxt)

        init {
            tvName = itemView.findViewById(R.id.textView9)
            useragreementAndPrivacyPolicy()
        }

        /**
         * The terms text marks the terms link between two "*" and the privacy link between two
         * "-". Both markers are stripped, and ClickableSpans are laid over the words they
         * enclosed, each opening a MaterialAlertDialog with the matching title and body.
         */
        fun useragreementAndPrivacyPolicy() {
            val termsClick: ClickableSpan = object : ClickableSpan() {

                override fun onClick(widget: View) {
                    MaterialAlertDialogBuilder(context)
                        .setTitle(context.resources.getString(R.string.termsandcondition_title))
                        .setMessage(context.resources.getString(R.string.termsandcondition))
                        .show()
                }

            }
            val privacyClick: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    MaterialAlertDialogBuilder(context)
                        .setTitle(context.resources.getString(R.string.privacy_policy_title))
                        .setMessage(context.resources.getString(R.string.privacy_policy))
                        .show()
                }
            }

            try {

                // The indexes are worked out on the marked text and shifted for the markers
                // removed before them. For "Accept *Terms* and -Privacy-", the first "*" is at 7
                // and the last at 13, giving a span of 7 to 12, which is exactly "Terms" in
                // "Accept Terms and Privacy".
                val iBt1 = tvChkTerms.text.toString().indexOf("*")
                val eBt1 = tvChkTerms.text.toString().lastIndexOf("*") - 1

                // The "-" indexes subtract the two stars that come before them, and the end index
                // also subtracts the opening dash. In the same example the dashes sit at 19 and
                // 27, giving 17 to 24, which is "Privacy" after stripping. This works only when
                // both stars come before both dashes.
                val iBt2 = tvChkTerms.text.toString().indexOf("-") - 2
                val eBt2 = tvChkTerms.text.toString().lastIndexOf("-") - 3

                var txt = tvChkTerms.text.toString()
                txt = txt.replace("\\*".toRegex(), "")
                // Every "-" in the text is removed, not only the two markers.
                txt = txt.replace("-".toRegex(), "")

                val spannable = Spannable.Factory.getInstance().newSpannable(txt)

                spannable.setSpan(
                    termsClick,
                    iBt1,
                    eBt1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )


                spannable.setSpan(
                    privacyClick,
                    iBt2,
                    eBt2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )


                // LinkMovementMethod is needed for the TextView to pass taps on to the
                // ClickableSpans.
                tvChkTerms.text = spannable
                tvChkTerms.movementMethod = LinkMovementMethod.getInstance()

            } catch (e: Exception) {
                // If a marker is missing, indexOf gives -1, the span range goes negative and
                // setSpan throws. The fallback still strips the markers and shows plain text with
                // no links.
                Logger.e(Logger.TAG, e)
                var txt2 = tvChkTerms.text.toString()
                txt2 = txt2.replace("\\*".toRegex(), "")
                txt2 = txt2.replace("-".toRegex(), "")
                tvChkTerms.text = txt2
            }
        }

    }

    /**
     * btnBattery is nullable, so a layout without btn_battery still binds. Every use of it goes
     * through a safe call.
     */
    inner class KurulumAciklamaHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvBaslik: TextView = itemView.findViewById(R.id.aciklama_baslik_tv)
        var tvAciklama: TextView = itemView.findViewById(R.id.aciklama_tv)
        var ivRule: ImageView = itemView.findViewById(R.id.rule_iv)
        var btnBattery: Button? = itemView.findViewById(R.id.btn_battery)

    }

    /**
     * Shares view ids with the explanation layout, but it has a finish button that must exist in
     * kurulum_bitti.
     */
    inner class KurulumBittiHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvBaslik: TextView = itemView.findViewById(R.id.aciklama_baslik_tv)
        var tvAciklama: TextView = itemView.findViewById(R.id.aciklama_tv)
        var ivRule: ImageView = itemView.findViewById(R.id.rule_iv)
        var btnKurulumBitti: Button = itemView.findViewById(R.id.btn_kurulum_bitti)

    }


    /**
     * All three views are nullable, and every access in onBindViewHolder is a safe call, so any of
     * them may be missing from the layout.
     */
    inner class KurulumUygulamaSecimiHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var apps_rv: RecyclerView? = itemView.findViewById(R.id.apps_rv)
        var app_search: SearchView? = itemView.findViewById(R.id.app_search)
        var btn_all_select_app: ImageView? = itemView.findViewById(R.id.btn_all_select_app)

    }

    inner class KurulumIzinHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var rvPermissions: RecyclerView = itemView.findViewById(R.id.rv_permissions)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Each branch below indexes the list by adapterPosition, except the finish page, which
        // uses position.
        val data = kurulumList[holder.adapterPosition]
        // These locals are new on every bind and are shared by the coroutines and listeners
        // created below. The select-all state, the loaded packages and the nested adapter
        // therefore belong to one bind only.
        var isAllSelect = false
        var installPackages: List<ApplicationInfo> = mutableListOf()
        var appsAdapter: KurulumUygulamalarAdapter? = null
        when (data.type) {
            KurulumType.UYARI -> {
                val kurulum1 = holder as Kurulum1Holder
                kurulum1.tvName.text = kurulumList[kurulum1.adapterPosition].title
            }

            KurulumType.ACIKLAMA -> {
                val aciklama = holder as KurulumAciklamaHolder
                aciklama.tvBaslik.text = kurulumList[aciklama.adapterPosition].title
                aciklama.tvAciklama.text = kurulumList[aciklama.adapterPosition].message

                kurulumList[aciklama.adapterPosition].icon?.let {
                    aciklama.ivRule.setImageResource(
                        it
                    )
                }

                // The button is hidden first because a recycled holder may still show it from an
                // earlier item. It is shown again only when btn is true.
                aciklama.btnBattery?.visibility = View.GONE

                if (kurulumList[aciklama.adapterPosition].btn == true) {
                    aciklama.btnBattery?.visibility = View.VISIBLE
                    aciklama.btnBattery?.setOnClickListener {
                        Utility.openPowerSettings(context)
                    }
                }

            }

            KurulumType.UYGULAMA_SECİMİ -> {

                val uygulamasecimi = holder as KurulumUygulamaSecimiHolder
                // A rebound page starts unselected, so the icon starts unchecked with it.
                uygulamasecimi.btn_all_select_app?.setImageResource(R.drawable.ic_unchecked)

                // The installed apps are loaded off the main thread. If the result is not a
                // MutableList, the cast fails softly and an empty list is used.
                CoroutineScope(Dispatchers.IO).launch {


                    installPackages = Utility.getInstallPackages(context) as? MutableList<ApplicationInfo> ?: mutableListOf()

                    // The list is passed as the adapter's data. Each item click reports
                    // UYGULAMA_SECİMİ so the host can react to a changed selection.
                    appsAdapter = KurulumUygulamalarAdapter(installPackages as MutableList<Any?>)
                    appsAdapter?.clickListener = object : ClickListener {
                        override fun onClick() {
                            checkListener?.onCheck(KurulumType.UYGULAMA_SECİMİ)
                        }
                    }
                    appsAdapter?.activity = context
                    // The nested adapter is attached through post so the RecyclerView is changed
                    // on its UI thread rather than on the IO thread.
                    uygulamasecimi.apps_rv?.post(Runnable {
                        uygulamasecimi.apps_rv?.adapter = appsAdapter
                    })
                }

                // The keyboard request is sent to the main thread for the search field. The focus
                // request below runs right away during bind.
                GlobalScope.launch {

                    withContext(Dispatchers.Main) {
                        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                        inputMethodManager?.showSoftInput(uygulamasecimi.app_search, 0)
                    }
                }
                uygulamasecimi.app_search?.requestFocusFromTouch()
                uygulamasecimi.app_search?.setOnQueryTextFocusChangeListener { v, hasFocus ->
                    if (hasFocus)
                        // Once the query field gains focus, the keyboard is shown after a 200 ms
                        // delay.
                        v.postDelayed({
                            Utility.showInputMethod(context, v)
                        }, 200)
                }
                uygulamasecimi.app_search?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String?): Boolean {
                        return false
                    }

                    override fun onQueryTextChange(newText: String): Boolean {
                        // Filtering is handed to the nested adapter's Filter. Until the IO load
                        // assigns appsAdapter, the safe call skips it and the typing has no effect
                        // on the list.
                        appsAdapter?.filter?.filter(newText)
                        return false
                    }

                })

                // The button toggles between two states. When nothing is selected it stores every
                // loaded package, otherwise it deletes all stored selections. If it is tapped
                // before the IO load finishes, installPackages is still the empty initial list.
                uygulamasecimi.btn_all_select_app?.setOnClickListener {
                    if (!isAllSelect) {

                        CoroutineScope(Dispatchers.Main).launch {
                            val deferred = async {
                                dbRepository?.safeInsertAppData(installPackages as? MutableList<ApplicationInfo>)
                            }

                            // The adapter is refreshed only after the database call finishes, and
                            // isAllSelect flips only after that. The icon update is posted to the
                            // button's UI thread.
                            deferred.await()
                            appsAdapter?.notifyDataSetChanged()
                            isAllSelect = true
                            uygulamasecimi.btn_all_select_app?.post(Runnable {
                                uygulamasecimi.btn_all_select_app?.setImageResource(R.drawable.ic_checked)
                                checkListener?.onCheck(KurulumType.UYGULAMA_SECİMİ)

                            })
                        }


                    } else {
                        CoroutineScope(Dispatchers.Main).launch {
                            val deferred = async {
                                // The reverse of the insert above: all stored package selections
                                // are cleared, then the same refresh and icon reset follow.
                                dbRepository?.deleteAllSelectPackages()
                            }

                            deferred.await()
                            appsAdapter?.notifyDataSetChanged()
                            isAllSelect = false
                            uygulamasecimi.btn_all_select_app?.post(Runnable {
                                uygulamasecimi.btn_all_select_app?.setImageResource(R.drawable.ic_unchecked)
                            })
                            checkListener?.onCheck(KurulumType.UYGULAMA_SECİMİ)
                        }

                    }


                }
            }

            KurulumType.İZİNLER -> {

                val izinler = holder as KurulumIzinHolder
                // The base list is ordered AUTOSTART, MULTIMEDIA, READNOTIFICATION. The Samsung
                // branch depends on AUTOSTART being first when it calls removeFirst.
                val models = mutableListOf(
                    PermissionModel(
                        text = context.getString(R.string.otomatik_baslatma),
                        aciklama = context.getString(R.string.otomatik_baslatma_aciklama),
                        type = PermissionType.AUTOSTART
                    ),
                    PermissionModel(
                        text = context.getString(R.string.multimedya_dosyalari),
                        aciklama = context.getString(R.string.dosya_okuma_izini_aciklama),
                        type = PermissionType.MULTIMEDIA
                    ),
                    PermissionModel(
                        text = context.getString(R.string.bildirim_okuma),
                        aciklama = context.getString(R.string.bildirimleri_okuma_ve_yedekleme_izin_aciklamasi),
                        type = PermissionType.READNOTIFICATION
                    )

                )
                // On Samsung, the helper's auto-start call runs during bind, and the AUTOSTART row
                // is dropped from the list.
                if (Build.MANUFACTURER.equals("samsung", ignoreCase = true)) {
                    AutoStartHelper.getInstance().getAutoStartPermission(context)
                    models.removeFirst()
                }
                // S_V2 is API 32, so POSTNOTIFICATION is added from API 33 on. For example, a
                // Samsung device on API 33 ends with MULTIMEDIA, READNOTIFICATION,
                // POSTNOTIFICATION and WHATSAPPURI.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {

                    models.add(
                        PermissionModel(
                            text = context.getString(R.string.bildirim_izni),
                            aciklama = context.getString(R.string.bildirimlerin_cihaz_n_zda_g_r_nmesi_i_in_bildirim_g_sterme_izni_vermelisiniz),
                            type = PermissionType.POSTNOTIFICATION
                        )
                    )
                }
                // WHATSAPPURI is added on every device and is always the last row.
                models.add(
                    PermissionModel(
                        text = context.getString(R.string.whatsapp_izni),
                        aciklama = context.getString(R.string.foto_raf_ses_video_vb_dosyalar_n_kaybolup_kaybolmad_g_n_kontrol_etmesi_i_in_bu_izni_vermelisiniz),
                        type = PermissionType.WHATSAPPURI
                    )
                )


                // A new PermissionsAdapter is built on every bind, so the rows follow the device
                // state at that moment.
                izinler.rvPermissions.adapter = PermissionsAdapter(context, models)

            }

            KurulumType.KURULUM_BITTI -> {
                val bitti = holder as KurulumBittiHolder
                bitti.tvBaslik.text = kurulumList[position].title
                bitti.tvAciklama.text = kurulumList[position].message

                kurulumList[position].icon?.let {
                    bitti.ivRule.setImageResource(
                        it
                    )
                }

                // The finish button does nothing here besides reporting KURULUM_BITTI to the
                // listener.
                bitti.btnKurulumBitti.setOnClickListener {
                    checkListener?.onCheck(KurulumType.KURULUM_BITTI)
                }

            }

            else -> {}

        }

    }

    /**
     * On API 33 and up this is true only when all three READ_MEDIA permissions are granted. Below
     * that it checks WRITE_EXTERNAL_STORAGE alone.
     */
    private fun checkReadMedia(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permissions = arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO
            )

            val ungrantedPermissions = permissions.filter {
                ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
            }

            return ungrantedPermissions.isEmpty()
        } else {
            val permission = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            return permission == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * This returns true only on API 33 and up, when all three media permissions are already
     * granted. In every other case it asks for the permissions and returns false, and the answer
     * reaches the Activity's permission-result callback under request code 1001 or 100. The
     * context must be an Activity, or the cast throws.
     */
    private fun requestMediaPermissions(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permissions = arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO
            )

            val ungrantedPermissions = permissions.filter {
                ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
            }

            if (ungrantedPermissions.isNotEmpty()) {
                ActivityCompat.requestPermissions(context as Activity, ungrantedPermissions.toTypedArray(), 1001)
                false // Izinler henüz verilmedi
            } else {
                true // Tüm izinler verildi
            }
        } else {
            // Android 12 ve öncesi için
            ActivityCompat.requestPermissions(
                context as Activity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                100 /* code */
            )
            false // Eski sürümlerde doğrudan izin isteniyor
        }
    }



    override fun getItemViewType(position: Int): Int {
        // A null type maps to BOS. onCreateViewHolder then falls back to the warning layout, and
        // onBindViewHolder binds nothing.
        return kurulumList[position].type?.value ?: KurulumType.BOS.value
    }

    /**
     * The count comes straight from the list passed to the constructor. With an empty list,
     * nothing is shown.
     */
    override fun getItemCount(): Int {

        return kurulumList.count()

    }

}
