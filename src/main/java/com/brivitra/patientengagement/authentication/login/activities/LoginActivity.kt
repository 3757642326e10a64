package com.brivitra.patientengagement.authentication.login.activities

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment

/**
 * The login screen: hosts the LoginFragment, which shows the organisations and their login
 * methods.
 */
class LoginActivity : AppCompatActivity() {

    /**
     * The login screen's view models (the organizations, each card's state) keep no saved state, so
     * a plain factory makes them and hands the shared ones back to every card.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory = ViewModelProvider.NewInstanceFactory()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.wp_login_activity_container })
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.wp_login_activity_container, LoginFragment())
                .commit()
        }
    }
}
