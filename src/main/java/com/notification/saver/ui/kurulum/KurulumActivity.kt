/*
 * Runs the app's first-run setup as a vertical ViewPager2 of pages built by createList, and locks
 * swiping and the next button on each page until that page's condition holds. A page's condition
 * is checked in three places: when the adapter reports a check, when the page is selected, and for
 * the permission page again in onResume. If the INSTALL preference is already true and the
 * activity was not opened from settings, it skips setup, starts MyNotificationListener and opens
 * HomeActivity. The final page writes INSTALL, and every screen uses the language stored by
 * LanguageUtility.
 */
package com.notification.saver.ui.kurulum

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.navigation.navArgs
import androidx.viewpager2.widget.ViewPager2

import com.notification.saver.R
import com.notification.saver.common.LanguageUtility
import com.notification.saver.common.Logger
import com.notification.saver.common.MyContextWrapper
import com.notification.saver.common.Utility
import com.notification.saver.databinding.ActivityKurulumBinding
import com.notification.saver.enums.KurulumType
import com.notification.saver.helper.SharedKey
import com.notification.saver.helper.SharedPreferencesManager
import com.notification.saver.manager.Constants
import com.notification.saver.model.Kurulum
import com.notification.saver.service.MyApplication
import com.notification.saver.service.MyNotificationListener
import com.notification.saver.sqlite.DbDao
import com.notification.saver.sqlite.DbRepository
import com.notification.saver.sqlite.DbRoomDatabase
import com.notification.saver.ui.HomeActivity

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the page list, its adapter and the binding, and reads from a repository that is built when
 * the activity is constructed.
 */
class KurulumActivity : AppCompatActivity() {
    private lateinit var kurulumAdapter: KurulumAdapter
    /**
     * Each page's id equals its index in this list, and onResume relies on that to turn a page
     * type into a pager position.
     */
    lateinit var kurulumList: MutableList<Kurulum>
    var binding: ActivityKurulumBinding? = null
    /**
     * True only when the intent carries a coming_setting argument that is true; it picks the
     * shorter page list and makes the final page finish instead of opening HomeActivity.
     */
    var comingSetting: Boolean? = false
    /**
     * Shared by the early skip path and the final page so both start the same listener service.
     */
    lateinit var mServiceIntent: Intent
    var dbRepository: DbRepository?

    init {
        // The application context is used because the activity's own base context is not attached
        // yet while its constructor runs.
        val db: DbRoomDatabase = DbRoomDatabase.getDatabase(MyApplication.applicationContext())
        val dao: DbDao = db.dbDao()
        dbRepository = DbRepository(dao)
    }

    /**
     * Wraps the base context with the saved language; a null newBase passes a null language to
     * MyContextWrapper.wrap.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(
            MyContextWrapper.wrap(
                newBase, newBase?.let { LanguageUtility.getInstance(it).getLanguage() }
            )
        )
    }

    /**
     * Forces the saved language onto the override configuration as well, so resources resolve in
     * that locale even if the wrapped context's configuration is replaced.
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        val language: String =
            LanguageUtility.getInstance(getApplicationContext()).getLanguage()
        val locale = Locale(language)
        overrideConfiguration!!.setLocale(locale)
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    /**
     * Acts only on an OK result for request code 6 that carries a tree Uri; other codes, cancels
     * and a null Uri are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK) {
            if (requestCode == 6) {
                if (data != null) {
                    val treeUri: Uri? = data?.data

                    if (treeUri != null) {
                        // Only a tree whose path equals Constants.WHATSAPP_PATH is accepted; any
                        // other folder just shows a short toast and saves nothing.
                        if (Constants.WHATSAPP_PATH != treeUri.path) {
                            Toast.makeText(this, "wrong path", Toast.LENGTH_SHORT).show()
                        } else {
                            // A persistable grant keeps read and write access to the tree after
                            // the app restarts, which is why the Uri string can be stored and
                            // reused later.
                            contentResolver.takePersistableUriPermission(
                                treeUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            )

                            SharedPreferencesManager(this).save(
                                SharedKey.WHATSAPP_URI,
                                treeUri.toString()
                            )
                        }
                    }
                }
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mServiceIntent = Intent(getApplicationContext(), MyNotificationListener::class.java)


        // navArgs is read only when the extra exists; any failure is logged and comingSetting
        // stays false, so the full setup flow is shown.
        try {
            if (this.intent.hasExtra("coming_setting") ) {
                val args: KurulumActivityArgs by navArgs()
                comingSetting = args.comingSetting
            }
        } catch (e: Exception) {
            Logger.e(Logger.TAG, e)
            e.printStackTrace()
        }
        val sharedPreferencesManager = SharedPreferencesManager(this)
        val install = sharedPreferencesManager.getValueBoolean(SharedKey.INSTALL, false)
        // Shows the loading layout, starts the service and opens home; the return keeps the setup
        // layout and the page list from being built.
        if (install && comingSetting == false) {
            binding =
                DataBindingUtil.setContentView(this, R.layout.activity_loading)
            Utility.startServiceFunc(this , mServiceIntent)
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
            return
        }
        binding =
            DataBindingUtil.setContentView(this, R.layout.activity_kurulum)
        // Must run before the adapter is created and before offscreenPageLimit is set, since both
        // read kurulumList.
        createList(comingSetting)
        kurulumAdapter = KurulumAdapter(this, kurulumList)

        // The adapter reports a page type, and each branch unlocks navigation (swipe enabled,
        // lavActionBar visible) only when that page's condition is met, otherwise it locks it.
        kurulumAdapter.checkListener = object : CheckListener {
            override fun onCheck(kurulumType: KurulumType?) {
                // The database query runs on the IO dispatcher, and every view change is switched
                // back to Main.
                CoroutineScope(Dispatchers.IO).launch {
                    when (kurulumType) {
                        KurulumType.UYGULAMA_SECİMİ -> {
                            var control = false
                            if(dbRepository != null){
                                // hasSelectApp decides whether the user has picked at least one
                                // app, which is what unlocks the app-selection page.
                                control = dbRepository!!.hasSelectApp()
                            }

                            if (control) {
                                withContext(Dispatchers.Main) {
                                    binding?.pager?.isUserInputEnabled = true
                                    binding?.lavActionBar?.visibility = View.VISIBLE
                                }
                            } else {
                                withContext(Dispatchers.Main) {
                                    binding?.pager?.isUserInputEnabled = false
                                    binding?.lavActionBar?.visibility = View.GONE
                                }
                            }
                        }

                        KurulumType.İZİNLER -> {
                            withContext(Dispatchers.Main) {
                                if (Utility.permissionControl(this@KurulumActivity)) {
                                    binding?.pager?.isUserInputEnabled = true
                                    binding?.lavActionBar?.visibility = View.VISIBLE
                                } else {
                                    binding?.pager?.isUserInputEnabled = false
                                    binding?.lavActionBar?.visibility = View.GONE
                                }
                            }
                        }
                        // INSTALL is saved before leaving, so the next launch takes the skip path
                        // in onCreate. When opened from settings the activity only finishes and
                        // returns to its caller.
                        KurulumType.KURULUM_BITTI -> {
                            val sharedPreferencesManager = SharedPreferencesManager(this@KurulumActivity)
                            sharedPreferencesManager.save(SharedKey.INSTALL, true)

                            withContext(Dispatchers.Main) {
                                binding?.pager?.isUserInputEnabled = false
                                binding?.lavActionBar?.visibility = View.GONE

                                if (comingSetting == true) {
                                    finish()
                                } else {
                                    startActivity(Intent(this@KurulumActivity, HomeActivity::class.java))
                                    finish()
                                }
                            }
                        }
                        else -> {}
                    }
                }
            }
        }

        binding?.pager?.apply {
            // The limit equals the page count, so every page stays bound; for the first-run list
            // that is six pages.
            this.orientation = ViewPager2.ORIENTATION_VERTICAL
            this.offscreenPageLimit = kurulumList.size
            this.adapter = kurulumAdapter

            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
                // Reapplies the same locking rules each time a page becomes current, so moving
                // back onto a gated page locks it again.
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)

                    Logger.i("Selected_Page", "$position")

                    CoroutineScope(Dispatchers.IO).launch {
                        // position is used directly as an index into kurulumList, which holds
                        // because the adapter is backed by the same list.
                        if (KurulumType.UYGULAMA_SECİMİ == kurulumList.get(position).type) {
                            var control = false
                            if(dbRepository != null) {
                                control = dbRepository!!.hasSelectApp()
                            }
                            if (control) {
                                withContext(Dispatchers.Main) {
                                    binding?.pager?.isUserInputEnabled = true
                                    binding?.lavActionBar?.visibility = View.VISIBLE
                                }
                            } else {
                                withContext(Dispatchers.Main) {
                                    binding?.pager?.isUserInputEnabled = false
                                    binding?.lavActionBar?.visibility = View.GONE
                                }
                            }
                        }



                        withContext(Dispatchers.Main) {
                            if(KurulumType.İZİNLER == kurulumList.get(position).type){
                                if (Utility.permissionControl(this@KurulumActivity)) {
                                    binding?.pager?.isUserInputEnabled = true
                                    binding?.lavActionBar?.visibility = View.VISIBLE
                                } else {
                                    binding?.pager?.isUserInputEnabled = false
                                    binding?.lavActionBar?.visibility = View.GONE
                                }
                            }
                        }
                        withContext(Dispatchers.Main) {
                            // On the final page, navigation is locked and the listener service is
                            // started before the user confirms.
                            if(KurulumType.KURULUM_BITTI == kurulumList.get(position).type){
                                binding?.pager?.isUserInputEnabled = false
                                binding?.lavActionBar?.visibility = View.GONE
                                Utility.startServiceFunc(this@KurulumActivity , mServiceIntent)
                            }

                        }


                    }
                }
            })

        }


        // Moves one page forward; this button is visible only while the current page is unlocked.
        binding?.lavActionBar?.setOnClickListener { v: View? ->
            val position = binding?.pager?.currentItem
            if (position != null) {
                binding?.pager?.setCurrentItem(position + 1)
            }
        }
    }

    /**
     * Runs after the user returns from system permission screens. It redraws the first permission
     * page and unlocks it only if that page is current and Utility.permissionControl now passes.
     */
    override fun onResume() {
        super.onResume()
        Logger.i(Logger.TAG, "onResume")

        // Uses the page id as its position; for example, from settings with permissions missing,
        // the permission page has id 0 and is position 0.
        var position = kurulumList.find{ it.type == KurulumType.İZİNLER }?.id

        if(position != null) {
            kurulumAdapter.notifyItemChanged(position!!)
            if( Utility.permissionControl(this)) {
                if (binding?.pager?.currentItem == position) {
                    binding?.pager?.isUserInputEnabled = true
                    binding?.lavActionBar?.visibility = View.VISIBLE
                }
            }
        }

    }


    /**
     * Builds the pages in order, giving each page an id equal to its index.
     */
    private fun createList(comingSetting: Boolean?) {
        kurulumList = ArrayList()


        // From settings, only the steps still needed are added, each with id kurulumList.size.
        // With permissions granted but the service stopped, this gives an İZİNLER page at 0 and
        // KURULUM_BITTI at 1.
        if (comingSetting == true) {

            if (!Utility.permissionControl(this)) {
                kurulumList.add(
                    Kurulum(
                        0,
                        getString(R.string.uyari),
                        getString(R.string.uyari),
                        R.drawable.bir,
                        null,
                        false,
                        KurulumType.İZİNLER
                    )
                )
            }

            // A second İZİNLER page is added when the listener service is not running, even if a
            // permission page was already added above.
            if (!Utility.isMyServiceRunning(this, MyNotificationListener::class.java)) {
                kurulumList.add(Kurulum(kurulumList.size,  getString(R.string.uyari), getString(R.string.uyari), R.drawable.bir, null, false  , KurulumType.İZİNLER  ))
            }

            kurulumList.add(Kurulum(kurulumList.size,getString(R.string.kurulum_tamamlandi), getString(R.string.her_sey_yolunda_gorunuyor_dot), R.drawable.ic_checked, null, false  , KurulumType.KURULUM_BITTI  ))
            return
        }


        // The first-run list always has six pages with ids 0 to 5: intro, app selection, two
        // explanation pages, permissions and finish.
        kurulumList.add(Kurulum(0,
            getString(R.string.merhaba),
            getString(R.string.uyari),
            R.drawable.bir,
            null,
            false,
            KurulumType.UYARI
        ))

        kurulumList.add(Kurulum(1, getString(R.string.uyari), getString(R.string.uyari), R.drawable.iki, null, false, KurulumType.UYGULAMA_SECİMİ
        ))

        kurulumList.add(Kurulum(2,getString(R.string.dikkat), getString(R.string.warning_bildirim_aciklamasi_1), R.drawable.uc, null, false  , KurulumType.ACIKLAMA	  ))

        kurulumList.add(
            Kurulum(
                3,
                getString(R.string.dikkat),
                getString(R.string.warning_bildirim_aciklamasi_2),
                R.drawable.dort,
                null,
                true  ,
                KurulumType.ACIKLAMA   ))



        kurulumList.add(
            Kurulum(
                4,
                getString(R.string.uyari),
                getString(R.string.uyari),
                R.drawable.bes,
                null,
                false,
                KurulumType.İZİNLER
            )
        )
        kurulumList.add(Kurulum(5,getString(R.string.kurulum_tamamlandi), getString(R.string.her_sey_yolunda_gorunuyor_dot), R.drawable.ic_checked, null, false  , KurulumType.KURULUM_BITTI  ))
    }

    /**
     * Returns true only when the auto-start preference is saved, the media check passes and this
     * package is an enabled notification listener. Because of checkReadMedia, calling it can open
     * a permission dialog.
     */
    private fun permissionControl(): Boolean {
        val sharedPreferencesManager = SharedPreferencesManager(this)
        val autoStart =
            sharedPreferencesManager.getValueBoolean(SharedKey.PREF_KEY_APP_AUTO_START, false)
        val mediaGranted = checkReadMedia()
        val listener = NotificationManagerCompat.getEnabledListenerPackages(this)
            .contains(this.packageName)

        return autoStart && mediaGranted && listener
    }

    /**
     * On API 33 and above, it checks the image, video and audio read permissions, asks for any
     * missing ones with request code 1001 and returns false without waiting for the answer. Below
     * 33, it checks only WRITE_EXTERNAL_STORAGE and never asks.
     */
    private fun checkReadMedia(): Boolean {
        val sdkInt = Build.VERSION.SDK_INT


        val REQUEST_CODE = 1001

        if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
            val media_permissions = arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO,
            )

            val missing_permissions = arrayListOf<String>()

            for (per in media_permissions) {
                val control = ContextCompat.checkSelfPermission(this, per) == PackageManager.PERMISSION_GRANTED
                   if (!control) {
                       missing_permissions.add(per)
                   }
            }

            if (missing_permissions.isNotEmpty()) {
                ActivityCompat.requestPermissions(this, missing_permissions.toTypedArray(), REQUEST_CODE)
                return false
            }


            return true
        } else {
            val writePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE
            val control = ContextCompat.checkSelfPermission(this, writePermission) == PackageManager.PERMISSION_GRANTED

            if (!control) {
                return false
            }

            return true
        }

    }


}
